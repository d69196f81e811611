/*
 * Callback contract between banner downloads and the screen showing them: downloads are asked for
 * under a file path and name, and the bitmaps come back under that same name.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import java.util.List;

/** Banner callbacks of the about screen (BackgroundScanActivity). */
public interface BannerListener {

    /**
     * Entries are Bitmap objects, null where a download failed.
     */
    void onSetBannerImage(String filePathAndName, List bitmaps);

    void onExeBannerDownloadAsyncTask(String filePathAndName, String url);

    void onExeBannerDownloadAsyncTask(String filePathAndName, String[] urls);
}
