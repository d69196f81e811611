package com.solrelia.smartmedic;

import android.os.Handler;

public interface SmartMedicUpdater {

    void setServerUrl(String url);

    void setSource(String url);

    void e(String url);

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
    void anyValidIdentifierName(int level);

    // update found (as checkUpdate)
    boolean A_2() throws NetworkNotAvailableException;

    // update data installed on the device
    boolean L_2();

    // text shown while updating
    void anyValidIdentifierName(String text);

    // download (as downloadUpdate)
    void H_3() throws NetworkNotAvailableException;

    // install (as applyUpdate)
    void anyValidIdentifierName_4();

    // deep-scan data installed
    boolean k();

    // file-check data installed
    boolean e_5();
}
