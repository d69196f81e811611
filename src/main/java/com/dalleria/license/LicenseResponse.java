/*
 * Holder for response text in its single package-visible body field.
 */
package com.dalleria.license;

/** The licence server's answer. */
class LicenseResponse {
	String body;
}
