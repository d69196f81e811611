/*
 * Plain holder with public fields and no checks; segmentCount is set on its own, and nothing here
 * keeps it equal to segments.length.
 */
package com.dalleria.mvaccine.crypto;

/**
 * A distinguished name by its attribute values in DER order: finalPart the first (country),
 * lastPart the second (organisation), segments those in between, rawValue the last (common name).
 */
public final class SegmentRecord {
    public byte[] rawValue;
    public byte[] lastPart;
    public byte[] finalPart;
    public int segmentCount;
    public byte[][] segments;
}
