/*
 * RSLicenseChecker.read fills it by field name; lines from both [LICENSE] and [LICENSE_INFO] land
 * in this one object.
 */
package com.dalleria.license;

/** The LICENSE and LICENSE_INFO sections of a licence. */
class LicenseFields {
	String licenseType;
	String productName;
	String productVersion;
	String issuer;
	String issuedDate;
	String expireDate;
	String siteCode;
	String siteName;
	String licenseCode;

	LicenseFields(LicenseInfo info) {
	}
}
