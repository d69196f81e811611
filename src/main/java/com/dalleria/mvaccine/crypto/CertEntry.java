/*
 * Wraps a certificate's bytes and the path they were read from, and reads the first twelve
 * characters of the inherited data as a year, month, day, hour, minute, second timestamp.
 * getExpiryStatus and isValid each parse that timestamp on their own and compare it with the
 * current time. The subject, issuer, DN and validity-string getters delegate to the parent's
 * readers and store the result in a field on every call.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

public final class CertEntry extends LicenseFile {
    private String dn;
    private boolean enabled;
    /**
     * Holds -1, 0 or 1 once getExpiryStatus has run, and 0 before that.
     */
    private int expiryStatus;
    private String issuer;
    private String path;
    private String subject;
    private boolean valid;
    private String validUntil;

    public int getExpiryStatus() {
        // The first twelve characters are read as two-digit fields. Fewer than twelve characters
        // throws StringIndexOutOfBoundsException, and non-digit characters throw
        // NumberFormatException.
        String dateStr = new String(data);
        // The two year digits are appended to a decoded prefix before parsing, so the final year
        // depends on that prefix.
        int parsedYear = Integer.parseInt(AesCipher.decode("") + dateStr.substring(0, 2));
        // Calendar months are zero-based, so "03" becomes 2 for March.
        int parsedMonth = Integer.parseInt(dateStr.substring(2, 4)) - 1;
        int parsedDay = Integer.parseInt(dateStr.substring(4, 6));
        int parsedHour = Integer.parseInt(dateStr.substring(6, 8));
        int parsedMinute = Integer.parseInt(dateStr.substring(8, 10));
        int parsedSecond = Integer.parseInt(dateStr.substring(10, 12));
        GregorianCalendar targetDate = new GregorianCalendar(parsedYear, parsedMonth, parsedDay);
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, set after construction
        // because the constructor used only takes a date.
        targetDate.set(11, parsedHour);
        targetDate.set(12, parsedMinute);
        targetDate.set(13, parsedSecond);
        GregorianCalendar now = new GregorianCalendar();
        long diffMillis = targetDate.getTimeInMillis() - now.getTimeInMillis();
        if (diffMillis < 0) {
            if (diffMillis < 0) {
                expiryStatus = -1;
            }
        } else if (diffMillis > 2678400000L) {
            expiryStatus = 1;
        } else {
            expiryStatus = 0;
        }
        return expiryStatus;
    }

    public String getSubject() {
        subject = super.readSubject();
        return subject;
    }

    public String getIssuer() throws UnsupportedEncodingException {
        issuer = super.readIssuer();
        return issuer;
    }

    @Override
    public String getDn() throws CryptoException {
        dn = super.getDn();
        return dn;
    }

    /**
     * Parsing of the bytes is left to the LicenseFile constructor. The path is kept so
     * NpkiCertStore can later reread files beside it.
     */
    public CertEntry(byte[] data, String filePath) throws CryptoException {
        super(data);
        path = filePath;
    }

    public boolean isValid() {
        String dateStr = new String(data);
        int parsedYear = Integer.parseInt(LogTextB.decode("") + dateStr.substring(0, 2));
        int parsedMonth = Integer.parseInt(dateStr.substring(2, 4)) - 1;
        int parsedDay = Integer.parseInt(dateStr.substring(4, 6));
        int parsedHour = Integer.parseInt(dateStr.substring(6, 8));
        int parsedMinute = Integer.parseInt(dateStr.substring(8, 10));
        int parsedSecond = Integer.parseInt(dateStr.substring(10, 12));
        GregorianCalendar targetDate = new GregorianCalendar(parsedYear, parsedMonth, parsedDay);
        targetDate.set(11, parsedHour);
        targetDate.set(12, parsedMinute);
        targetDate.set(13, parsedSecond);
        GregorianCalendar now = new GregorianCalendar();
        // True when the parsed moment is now or earlier, that is, not after the current time.
        valid = !targetDate.after(now);
        return valid;
    }

    public String getValidUntil() throws UnsupportedEncodingException {
        validUntil = super.readValidUntil();
        return validUntil;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPath() {
        return path;
    }
}
