/*
 * Callback for the scanner with one file's path and scan result.
 */
package com.solrelia.smartmedic;

public interface OnScanListener {

    // result is "" when the file is clean
    void onScanResult(String path, String result);
}
