/*
 * Stand-in for the app-integrity client's result (com.barun.appiron.android). The stand-in's
 * check never passes, so no result is ever made.
 */
package com.barun.appiron.android;

public class AppIronResult {
}
