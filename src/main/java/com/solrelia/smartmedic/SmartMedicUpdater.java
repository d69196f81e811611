/*
 * Declares the steps for updating the engine data: setting the source, checking, downloading and
 * applying, one-call combinations of these, version queries and settings. Methods that reach the
 * network throw NetworkNotAvailableException when the source cannot be reached. In
 * SmartMedicUpdaterImpl, checkUpdate, downloadUpdate and applyUpdate run in that order, and update
 * runs all three.
 */
package com.solrelia.smartmedic;

import android.os.Handler;

public interface SmartMedicUpdater {

    void setServerUrl(String url);

    void setSource(String url);

    void setCustomSource(String url);

    /**
     * True when an update is available.
     */
    boolean checkUpdate() throws NetworkNotAvailableException;

    void downloadUpdate() throws NetworkNotAvailableException;

    void applyUpdate();

    boolean isUpdateApplied();

    void retryUpdate() throws NetworkNotAvailableException;

    void update() throws NetworkNotAvailableException;

    void applyLocalUpdate();

    void restart() throws NetworkNotAvailableException;

    void setHandler(Handler handler);

    void syncDb();

    void updateEngine() throws NetworkNotAvailableException;

    void updateSignatures() throws NetworkNotAvailableException;

    String getDbInfo();

    String getVersion();

    String getEngineVersion();

    // scan level
    void setScanLevel(int level);

    // update found (as checkUpdate)
    boolean findUpdate() throws NetworkNotAvailableException;

    // update data installed on the device
    boolean isDataInstalled();

    // text shown while updating
    void setUpdateText(String text);

    // download (as downloadUpdate)
    void fetchUpdate() throws NetworkNotAvailableException;

    // install (as applyUpdate)
    void installUpdate();

    // deep-scan data installed
    boolean isDeepScanDataInstalled();

    // file-check data installed
    boolean isFileCheckDataInstalled();
}
