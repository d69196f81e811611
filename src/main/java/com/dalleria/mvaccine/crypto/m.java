/*
 * Identity helper: whatever String goes in, null included, comes straight back out.
 */
package com.dalleria.mvaccine.crypto;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class m {
    public static String anyValidIdentifierName(String s) {
        return s;
    }
}
