/*
 * RSLicenseChecker.read fills it by field name. String[] fields take comma-separated lists, and
 * doubleCheckLicense reads appId.
 */
package com.dalleria.license;

/** The LICENSE_SCHEMA section of a licence. */
class SchemaFields {
	String[] appId;
	String[] browser;
	String[] hostId;
	String[] mac;
	String[] ip;
	String[] os;
	String[] domain;
	String cpuCoreCount;
	String wasInstanceCount;
	String deviceCount;
	String userCount;
	String options;

	SchemaFields(LicenseInfo info) {
	}
}
