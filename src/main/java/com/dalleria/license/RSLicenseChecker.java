/*
 * Process-wide singleton that verifies a licence blob and, only if its signature holds, parses it
 * into the fields, schema and features it inherits from LicenseInfo. checkLicenseData runs first
 * and sets accepted; doubleCheckLicense then applies the expiry and app-id checks to what was
 * parsed. Both methods synchronize on the instance, so neither sees a half-parsed licence.
 */
package com.dalleria.license;

import android.content.Context;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks licence data signed by the licence issuer.
 *
 * Licence data is UTF-8 text: sections headed [LICENSE], [LICENSE_INFO], [LICENSE_SCHEMA] and
 * [FEATURE] (one per feature) hold name=value lines (lists comma-separated), and a last line
 * SIGNATURE=Base64 holds the issuer's SHA256withRSA signature over every byte before it.
 * Nothing is read from data whose signature does not verify under the issuer's public key.
 */
public class RSLicenseChecker extends LicenseInfo {
	/**
	 * The leading newline means the marker counts only at the start of a line; lastIndexOf picks
	 * the final one.
	 */
	private static final String SIGNATURE = "\nSIGNATURE=";

	/** The issuer's RSA public key (X.509 SubjectPublicKeyInfo); it is not in this tree, so no licence verifies. */
	private static final byte[] ISSUER_PUBLIC_KEY = new byte[0];

	private static RSLicenseChecker instance;

	private final Context context;
	/**
	 * Reset at the start of every check, so a failed check cancels an earlier success.
	 */
	private boolean accepted;

	private RSLicenseChecker(Context context) {
		this.context = context;
	}

	public static synchronized RSLicenseChecker getInstance(Context context) {
		if (instance == null) {
			instance = new RSLicenseChecker(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return 0 when the licence data verifies and is read; -1 no data, -2 no signature,
	 *         -3 the signature does not verify, -4 the signed text cannot be read
	 */
	public synchronized int checkLicenseData(byte[] data) {
		accepted = false;
		if (data == null || data.length == 0) {
			return -1;
		}
		String text = new String(data, StandardCharsets.UTF_8);
		int mark = text.lastIndexOf(SIGNATURE);
		if (mark < 0) {
			return -2;
		}
		// The signed part ends with the newline before SIGNATURE. For "A=1\nSIGNATURE=xyz", mark
		// is 3 and the signed text is "A=1\n", encoded as UTF-8.
		byte[] signed = text.substring(0, mark + 1).getBytes(StandardCharsets.UTF_8);
		try {
			byte[] signature = Base64.getMimeDecoder().decode(text.substring(mark + SIGNATURE.length()).trim());
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(ISSUER_PUBLIC_KEY));
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(key);
			verifier.update(signed);
			if (!verifier.verify(signature)) {
				return -3;
			}
		} catch (Exception e) {
			// Malformed Base64, an unusable key or an unknown algorithm all count as a signature
			// that does not verify.
			return -3;
		}
		try {
			// Parsing runs only on verified text, without the SIGNATURE line.
			read(new String(signed, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return -4;
		}
		licenseData = text;
		accepted = true;
		return 0;
	}

	/** True only after an accepted licence that has not expired and, when it names apps, names this one. */
	public synchronized boolean doubleCheckLicense() {
		if (!accepted || fields.expireDate == null) {
			return false;
		}
		// Keeps only the digits, so 2030-01-31 and 2030.01.31 both become 20300131; equal-length
		// digit strings then compare as dates.
		String expiry = fields.expireDate.replaceAll("[^0-9]", "");
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// The expiry day itself still passes, because only a strictly earlier date fails; fewer
		// than eight digits fails.
		if (expiry.length() < 8 || expiry.substring(0, 8).compareTo(today) < 0) {
			return false;
		}
		// With no appId list, any app passes; otherwise this app's package name must be listed
		// exactly.
		return schema.appId == null || Arrays.asList(schema.appId).contains(context.getPackageName());
	}

	/**
	 * Trims each line and skips blank ones. A [section] header picks the object that the following
	 * name=value lines fill, and every FEATURE header starts a new entry. An unknown section, a
	 * line before the first header, or a line with no name before '=' throws, which
	 * checkLicenseData turns into -4.
	 */
	private void read(String text) throws Exception {
		LicenseFields newFields = new LicenseFields(this);
		SchemaFields newSchema = new SchemaFields(this);
		List<FeatureEntry> newFeatures = new ArrayList<>();
		Object target = null;
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String section = line.substring(1, line.length() - 1);
				if (section.equals(LICENSE) || section.equals(LICENSE_INFO)) {
					target = newFields;
				} else if (section.equals(LICENSE_SCHEMA)) {
					target = newSchema;
				} else if (section.equals(FEATURE)) {
					target = new FeatureEntry();
					newFeatures.add((FeatureEntry) target);
				} else {
					throw new IllegalArgumentException(section);
				}
				continue;
			}
			int eq = line.indexOf('=');
			if (target == null || eq < 1) {
				throw new IllegalArgumentException(line);
			}
			// The name must be a field declared on the target's class, or getDeclaredField throws;
			// a repeated name overwrites the earlier value.
			Field field = target.getClass().getDeclaredField(line.substring(0, eq).trim());
			String value = line.substring(eq + 1).trim();
			// For String[] fields, "a, b ,c" becomes {a, b, c}.
			field.set(target, field.getType() == String[].class ? value.split("\\s*,\\s*") : value);
		}
		// These are assigned only after every line has parsed, so a failure leaves the previous
		// values in place.
		fields = newFields;
		schema = newSchema;
		features = newFeatures.toArray(new FeatureEntry[0]);
	}
}
