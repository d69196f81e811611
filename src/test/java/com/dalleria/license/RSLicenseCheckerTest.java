package com.dalleria.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RSLicenseCheckerTest {
	private static final String BODY = "[LICENSE]\nlicenseType=SITE\n[LICENSE_INFO]\nexpireDate=2099-12-31\n"
			+ "[LICENSE_SCHEMA]\nappId=kr.co.milalor.pp\noptions=MAGISK\n";

	private static byte[] licence(byte[] signature) {
		return (BODY + "SIGNATURE=" + Base64.getEncoder().encodeToString(signature) + "\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static void assertRefused(RSLicenseChecker checker, byte[] data) {
		assertTrue(checker.checkLicenseData(data) < 0);
		assertFalse(checker.doubleCheckLicense());
		assertNull(checker.getExpireDate());
		assertNull(checker.getSchema_Options());
		assertNull(checker.getLicenseData());
	}

	@Test
	public void refusesEmptyTruncatedAndTamperedLicenceData() {
		RSLicenseChecker checker = RSLicenseChecker.getInstance(RuntimeEnvironment.getApplication());
		byte[] signature = new byte[256];
		Arrays.fill(signature, (byte) 0x5a);
		byte[] whole = licence(signature);

		assertRefused(checker, null);
		assertRefused(checker, new byte[0]);
		assertRefused(checker, BODY.getBytes(StandardCharsets.UTF_8));
		assertRefused(checker, Arrays.copyOf(whole, whole.length - 40));
		byte[] tampered = whole.clone();
		tampered[BODY.indexOf("2099") + 3]++;
		assertRefused(checker, tampered);
		assertRefused(checker, whole);
	}
}
