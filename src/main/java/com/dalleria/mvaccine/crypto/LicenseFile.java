/*
 * Turns the fields inherited from BaseRecord (content, two SegmentRecords, two timestamps, key and
 * license bytes) into text and byte views. detectType maps the type identifier to a name by
 * testing fifteen constants in order. The timestamp methods either return the raw digits or pass
 * them through formatDate. The line builders join a record's segment array in reverse order with
 * separators. Many public methods are thin wrappers over buildLine, joinSegments, textOfRawValue
 * and textOfLastPart. The separator field, set through setSeparator, is the separator used by the
 * wrappers that take none.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;

public class LicenseFile extends BaseRecord {
    public String separator = "";

    /**
     * Compares the identifier against each constant in turn and returns the name for the first
     * match, with a default name when none of the fifteen match.
     */
    public String detectType() throws CryptoException {
        final DerCodec codec2 = new DerCodec();
        final byte[] typeId = content.typeInfo.typeId;

        if (codec2.compare(typeId, DerConstants.TYPE_ID_1) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_2) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_3) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_4) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_5) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_6) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_7) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_8) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_9) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_10) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_11) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_12) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_13) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_14) == 0) {
            return new String(DerCodec.decode(""));
        }
        if (codec2.compare(typeId, DerConstants.TYPE_ID_15) == 0) {
            return new String(DerCodec.decode(""));
        }
        return new String(DerCodec.decode(""));
    }

    public String formatDate(final String s, final String s2) {
        final byte[] bytes = s.getBytes();
        final int[] array = {};
        String s3 = "";
        if (s != null) {
            // The bytes are ASCII digits, and the second digit is left as its character code, so n
            // - 48 is the two-digit year. For "99…", n = 9*10 + 57 = 147, which passes the 50 test
            // and becomes 147 + 1852 = 1999. For "05…", n = 0 + 53 = 101 - 48 = 5 stays below 50
            // and becomes 53 + 1952 = 2005.
            int n = (bytes[0] - 48) * 10 + bytes[1];
            final int n2 = (bytes[2] - 48) * 10 + bytes[3];
            int month = n2 - 48;
            final int n3 = (bytes[4] - 48) * 10 + bytes[5];
            int day = n3 - 48;
            // n4 - 48 is the hour, so an hour field of "20" gives n4 = 68, and 68 - 39 = 29 is
            // greater than 23, which moves day on by one.
            final int n4 = (bytes[6] - 48) * 10 + bytes[7];
            if (n - 48 > 50) {
                n += 1852;
            }
            else {
                n += 1952;
            }
            // hour plus nine past 23 moves to the next day
            if (n4 - 39 > 23) {
                day = n3 - 47;
            }
            if (day > array[n2 - 49]) {
                month = n2 - 47;
            }
            if (month > 12) {
                ++n;
            }
            final String string = new Integer(n).toString();
            // Each branch chooses between two decoded fragments depending on whether the month or
            // day value has one digit.
            if (month < 10) {
                s3 = new StringBuilder().insert(0, string).append(DerCodec.decode("")).append(month).toString();
            }
            else {
                s3 = new StringBuilder().insert(0, string).append(DerCodec.decode("")).append(month).toString();
            }
            if (day < 10) {
                s3 = new StringBuilder().insert(0, s3).append(DerCodec.decode("")).append(day).toString();
            }
            else {
                s3 = new StringBuilder().insert(0, s3).append(DerCodec.decode("")).append(day).toString();
            }
        }
        return s3;
    }

    public String getFormattedWith(final String s) throws UnsupportedEncodingException {
        return buildLine(this.secondaryRecord, s, DerCodec.decode(""));
    }

    /**
     * n = 0 returns the raw first timestamp, n = 1 and n = 2 run it through formatDate with
     * different decoded arguments, and any other n returns an empty string.
     */
    public String getFormatted(final int n) {
        String formattedWith = "";
        if (n == 0) {
            formattedWith = new String(this.firstTimestamp);
        } else if (n == 1) {
            formattedWith = this.formatDate(new String(this.firstTimestamp), DerCodec.decode(""));
        } else if (n == 2) {
            formattedWith = this.formatDate(new String(this.firstTimestamp), DerCodec.decode(""));
        }
        return formattedWith;
    }

    public String getFormattedSecond(final int n) {
        return this.formatSecondTimestamp(n);
    }

    public String formatFirstTimestamp(final int n) {
        String formattedWith = "";
        if (n == 0) {
            formattedWith = new String(this.firstTimestamp);
        } else if (n == 1) {
            formattedWith = this.formatDate(new String(this.firstTimestamp), DerCodec.decode(""));
        } else if (n == 2) {
            formattedWith = this.formatDate(new String(this.firstTimestamp), DerCodec.decode(""));
        }
        return formattedWith;
    }

    /**
     * Same dispatch as formatFirstTimestamp, applied to the second timestamp.
     */
    public String formatSecondTimestamp(final int n) {
        String formattedWith = "";
        if (n == 0) {
            formattedWith = new String(this.secondTimestamp);
        } else if (n == 1) {
            formattedWith = this.formatDate(new String(this.secondTimestamp), DerCodec.decode(""));
        } else if (n == 2) {
            formattedWith = this.formatDate(new String(this.secondTimestamp), DerCodec.decode(""));
        }
        return formattedWith;
    }

    /**
     * Splits the raw first timestamp into its first three two-digit fields at characters 0–2, 2–4
     * and 4–6, with decoded fragments between them. A timestamp shorter than 6 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String formatDashed() {
        final String formatted = this.formatFirstTimestamp(0);
        return new StringBuilder().insert(0, DerCodec.decode("")).append(formatted.substring(0, 2)).append(DerCodec.decode("")).append(formatted.substring(2, 4)).append(DerCodec.decode("")).append(formatted.substring(4, 6)).append(DerCodec.decode("")).toString();
    }

    public String formattedDashedSecond() {
        final String formatted = this.formatSecondTimestamp(0);
        return new StringBuilder().insert(0, DerCodec.decode("")).append(formatted.substring(0, 2)).append(DerCodec.decode("")).append(formatted.substring(2, 4)).append(DerCodec.decode("")).append(formatted.substring(4, 6)).append(DerCodec.decode("")).toString();
    }

    public String buildWith(final String s, final String s2) throws UnsupportedEncodingException {
        return this.buildLine(this.secondaryRecord, s2, s);
    }

    public String joinDate(final String s, final String s2) throws UnsupportedEncodingException {
        return this.joinSegments(this.primaryRecord, s, s2);
    }

    public String getDateWith(final String s) throws UnsupportedEncodingException {
        return this.textOfRawValue(this.primaryRecord, s);
    }

    public String getSecondaryWithSeparator() throws UnsupportedEncodingException {
        return this.buildLine(this.secondaryRecord, this.separator, DerCodec.decode(""));
    }

    /**
     * Returns a new array holding the last 20 bytes of the encoded content, so a 100-byte encoding
     * yields bytes 80 to 99. An encoding shorter than 20 bytes makes arraycopy throw.
     */
    public byte[] getTrailer() {
        final byte[] licenseBytes = this.getLicenseBytes();
        final byte[] array = new byte[20];
        System.arraycopy(licenseBytes, licenseBytes.length - 20, array, 0, 20);
        return array;
    }

    public String getSecondaryText() throws UnsupportedEncodingException {
        return this.textOfLastPart(this.secondaryRecord);
    }

    public String textOfRawValue(final SegmentRecord record, final String s) throws UnsupportedEncodingException {
        return new String(record.rawValue);
    }

    public String textOfLastPart(final SegmentRecord record) throws UnsupportedEncodingException {
        return new String(record.lastPart);
    }

    public int findOffset() {
        // Searches with ByteUtils.indexOf between a decoded pattern's bytes and the second
        // timestamp.
        return ByteUtils.indexOf(DerCodec.decode("").getBytes(), this.secondTimestamp);
    }

    public String getMarker() {
        // Appending to a StringBuilder turns marker into text, and a null marker becomes "null".
        return new String(new StringBuilder().insert(0, "").append(this.marker).toString());
    }

    public String getDateString() throws UnsupportedEncodingException {
        return this.textOfLastPart(this.primaryRecord);
    }

    public String getDateWithSeparator() throws UnsupportedEncodingException {
        return this.textOfRawValue(this.primaryRecord, this.separator);
    }

    public String getHexConfig() {
        return HexUtil.toHex(content.typeInfo.typeId);
    }

    public String getHexKey() {
        return HexUtil.toHex(this.keyBytes);
    }

    public String getHexLicense() {
        return HexUtil.toHex(this.licenseData);
    }

    public LicenseFile() {
    }

    public LicenseFile(final byte[] array) throws CryptoException {
        super(array);
    }

    /**
     * Returns the inherited array itself, so a caller's changes are visible to this record.
     */
    public byte[] getData() {
        return this.data;
    }

    public void setSeparator(final String separator) {
        this.separator = separator;
    }

    public String getSeparator() {
        return this.separator;
    }

    public RsaKey toRsaKey() throws CryptoException {
        // Builds a new RsaKey from keyBytes on every call.
        return new RsaKey(this.keyBytes);
    }

    public String getDateAs(final String s) throws UnsupportedEncodingException {
        return this.buildLine(this.primaryRecord, s, DerCodec.decode(""));
    }

    public String getValueString() {
        return new String(new StringBuilder().insert(0, DerCodec.decode("")).append(this.value).toString());
    }

    public String getLabel() {
        return this.label;
    }

    public byte[] getExtraBytes() {
        return this.extra;
    }

    public byte[] getKeyBytes() {
        return this.keyBytes;
    }

    public String getDateJoined() throws UnsupportedEncodingException {
        return this.buildLine(this.primaryRecord, this.separator, DerCodec.decode(""));
    }

    /**
     * Walks the segments from segmentCount - 1 down to 0, so segments A, B, C come out as C, B, A.
     * Each segment has a decoded fragment before it and s2 after it, and a count of zero yields an
     * empty string.
     */
    public String joinSegments(final SegmentRecord record, final String s, final String s2) throws UnsupportedEncodingException {
        final StringBuffer sb = new StringBuffer();
        for (int i = record.segmentCount - 1; i >= 0; i = i - 1) {
            sb.append(new StringBuilder().insert(0, DerCodec.decode("")).append(new String(record.segments[i])).append(s2).toString());
        }
        return sb.toString();
    }

    public String getDateSep(final String s) throws UnsupportedEncodingException {
        return this.joinSegments(this.primaryRecord, s, DerCodec.decode(""));
    }

    public byte[] getLicenseBytes() {
        return this.content.encoded;
    }

    public byte[] getRawValueBytes(final SegmentRecord record) throws UnsupportedEncodingException {
        return record.rawValue;
    }

    public byte[] getRawBytes() {
        return this.rawBytes;
    }

    public String buildLine(final SegmentRecord record, final String s, final String s2) throws UnsupportedEncodingException {
        String s3 = new String();
        // The line always starts with the primary record's raw value, taken through
        // getDateWithSeparator, whichever record is passed in.
        String s4 = new StringBuilder().insert(0, DerCodec.decode("")).append(this.getDateWithSeparator()).append(s2).toString();
        String s5 = new StringBuilder().insert(0, s3).append(s4).toString();
        for (int i = record.segmentCount - 1; i >= 0; i = i - 1) {
            s4 = new StringBuilder().insert(0, DerCodec.decode("")).append(new String(record.segments[i])).append(s2).toString();
            s5 = new StringBuilder().insert(0, s5).append(s4).toString();
        }
        // After the reversed segments come lastPart followed by s2, then finalPart with no
        // trailing s2. With raw value R, segments A and B, lastPart L, finalPart F and s2 ",", the
        // text reads R,B,A,L,F, plus the decoded fragments.
        final String s6 = new StringBuilder().insert(0, DerCodec.decode("")).append(new String(record.lastPart)).append(s2).toString();
        final String s7 = new StringBuilder().insert(0, s5).append(s6).toString();
        final String s8 = new StringBuilder().insert(0, DerCodec.decode("")).append(new String(record.finalPart)).toString();
        return new StringBuilder().insert(0, s7).append(s8).toString();
    }

    public String buildDate(final String s, final String s2) throws UnsupportedEncodingException {
        return this.buildLine(this.primaryRecord, s, s2);
    }

    public String getTrimmedDate() throws UnsupportedEncodingException {
        final String joinDate = this.joinDate(this.separator, DerCodec.decode(""));
        // Drops the final character of the joined text. With no segments the joined text is empty,
        // and substring(0, -1) throws StringIndexOutOfBoundsException.
        return joinDate.substring(0, joinDate.length() - 1);
    }

    public String readString() throws UnsupportedEncodingException {
        final byte[] rawValueBytes = this.getRawValueBytes(this.primaryRecord);
        final String string = new String(ByteUtils.toChars(rawValueBytes, rawValueBytes.length));
        // Cuts the text at the first occurrence of a decoded delimiter, and keeps the whole text
        // when the delimiter is absent.
        final int index = string.indexOf(DerCodec.decode(""));
        String substring;
        if (index < 0) {
            substring = string.substring(0);
        } else {
            substring = string.substring(0, index);
        }
        return substring;
    }
}
