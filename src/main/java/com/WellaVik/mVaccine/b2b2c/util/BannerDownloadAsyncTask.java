/*
 * Fetches each URL on AsyncTask's background thread, then hands the list, keyed by the file path
 * and name it was built with, to the BannerListener on the UI thread.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Downloads the banner images, one bitmap per URL in order (null where one fails), and hands them back. */
public class BannerDownloadAsyncTask extends AsyncTask<String, Void, List<Bitmap>> {
    private final String filePathAndName;
    private final BannerListener callback;

    /**
     * The context is not kept; only the name and the callback are used later.
     */
    public BannerDownloadAsyncTask(Context context, String filePathAndName, BannerListener callback) {
        this.filePathAndName = filePathAndName;
        this.callback = callback;
    }

    @Override
    protected List<Bitmap> doInBackground(String... urls) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String url : urls) {
            Bitmap bitmap = null;
            // Any failure, network or decoding, leaves this slot null so positions stay aligned
            // with the URL order; decodeStream also returns null for data it cannot decode.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(List<Bitmap> bitmaps) {
        // Runs on the UI thread, so the callback may touch views directly.
        callback.onSetBannerImage(filePathAndName, bitmaps);
    }
}
