/*
 * Plain holder that RSLicenseChecker.read fills by reflection, one object per [FEATURE] header.
 * The String[] fields take comma-separated values; the others take the raw text.
 */
package com.dalleria.license;

/** One FEATURE section of a licence. */
class FeatureEntry {
	String   name;
	String[] appId;
	String[] browser;
	String   options;
	String   userCount;
	String   expiredDate;

	String   getFeatureName() { return name;        }
	String[] getAppId()       { return appId;       }
	String[] getBrowser()     { return browser;     }
	String   getOptions()     { return options;     }
	String   getUserCount()   { return userCount;   }
	String   getExpiredDate() { return expiredDate; }
}
