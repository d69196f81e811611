/*
 * Identity string decoder: resolve returns its argument unchanged, null included.
 */
package com.runtime.strings.table;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class ItemStateStrings {
    public static String resolve(String s) {
        return s;
    }
}
