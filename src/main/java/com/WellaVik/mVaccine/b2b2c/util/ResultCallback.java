/*
 * A single method receives the report's result code, message and JSON data array.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import org.json.JSONArray;

/** Gets the server's answer to a package report. */
public interface ResultCallback {

    void onResult(int resultCode, String resultMessage, JSONArray data);
}
