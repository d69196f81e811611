/*
 * Callback that receives a list of scan results in one call.
 */
package com.solrelia.smartmedic;

import java.util.ArrayList;

public interface ScanResultListener {

    void onScanComplete(ArrayList results);
}
