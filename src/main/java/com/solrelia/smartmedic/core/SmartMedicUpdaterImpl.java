/*
 * Keeps the engine data file up to date from one source address. checkUpdate sends a HEAD request
 * and compares the header version with the installed one. downloadUpdate saves the body to a
 * separate file and records its version as pending, and applyUpdate renames that file over the
 * data and makes the pending version current. Versions and dates live in a private
 * SharedPreferences file, and every step records its outcome in Util.state. The combined calls
 * chain these steps in that order.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

// Updates the engine data from the update source: the source's address serves the data file,
// and its ETag (or Last-Modified) header is the data's version.
public final class SmartMedicUpdaterImpl implements SmartMedicUpdater {

    static final String DATA_FILE = "smartmedic.dat";
    private static final String PREFS = "smartmedic_update";
    /**
     * One shared client for all instances, so they reuse its connections.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final File dataFile;
    private final File downloadFile;
    private final SharedPreferences prefs;
    private String source;
    private String foundVersion;
    private Handler handler;
    private int scanLevel;
    private String updateText;

    public SmartMedicUpdaterImpl(Context context) {
        dataFile = new File(context.getFilesDir(), DATA_FILE);
        // Downloads go to a separate file, so a failed download never touches installed data.
        downloadFile = new File(context.getFilesDir(), DATA_FILE + ".download");
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void setServerUrl(String url) {
        source = url;
    }

    @Override
    public void setSource(String url) {
        setServerUrl(url);
    }

    @Override
    public void setCustomSource(String url) {
        setServerUrl(url);
    }

    // true when the source offers data of another version than the installed one
    @Override
    public boolean checkUpdate() throws NetworkNotAvailableException {
        // With no source, no request is sent and the state is left unchanged.
        if (source == null || source.isEmpty()) {
            return false;
        }
        try (Response response = client.newCall(new Request.Builder().url(source).head().build()).execute()) {
            // A failed response or missing headers leave foundVersion null, which counts as no
            // update.
            foundVersion = response.isSuccessful() ? versionOf(response) : null;
        } catch (IOException e) {
            Util.state = "network";
            throw new NetworkNotAvailableException();
        }
        // Example: installed "" and found "abc" give true; equal versions give false.
        boolean newer = foundVersion != null && !foundVersion.equals(getEngineVersion());
        Util.state = newer ? "found" : "latest";
        return newer;
    }

    @Override
    public void downloadUpdate() throws NetworkNotAvailableException {
        if (source == null || source.isEmpty()) {
            return;
        }
        try (Response response = client.newCall(new Request.Builder().url(source).build()).execute()) {
            if (!response.isSuccessful()) {
                Util.state = "failed";
                return;
            }
            // The body overwrites any earlier download; its version waits under "pending" until
            // applyUpdate.
            FileUtils.copyInputStreamToFile(response.body().byteStream(), downloadFile);
            prefs.edit().putString("pending", versionOf(response)).apply();
            Util.state = "downloaded";
        } catch (IOException e) {
            // A partly written file is removed before the exception is raised.
            downloadFile.delete();
            Util.state = "network";
            throw new NetworkNotAvailableException();
        }
    }

    // installs downloaded data, when there is any
    @Override
    public void applyUpdate() {
        // Without a download, or if the rename fails, the installed data and versions stay as they
        // were.
        if (!downloadFile.exists() || !downloadFile.renameTo(dataFile)) {
            return;
        }
        prefs.edit().putString("version", prefs.getString("pending", ""))
                .putString("date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())).apply();
        Util.state = "updated";
    }

    @Override
    public boolean isUpdateApplied() {
        // foundVersion is null before any check or after a failed one, and then data on disk alone
        // counts as applied.
        return dataFile.exists() && (foundVersion == null || foundVersion.equals(getEngineVersion()));
    }

    @Override
    public void retryUpdate() throws NetworkNotAvailableException {
        // Downloads without checkUpdate, so it fetches whatever the source serves now.
        downloadUpdate();
        applyUpdate();
    }

    @Override
    public void update() throws NetworkNotAvailableException {
        if (checkUpdate()) {
            downloadUpdate();
            applyUpdate();
        }
    }

    @Override
    public void applyLocalUpdate() {
        applyUpdate();
    }

    @Override
    public void restart() throws NetworkNotAvailableException {
        update();
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    // the second engine takes the installed data
    @Override
    public void syncDb() {
        // Copies the install date to "dual_date"; "" when nothing has been applied yet.
        prefs.edit().putString("dual_date", prefs.getString("date", "")).apply();
    }

    @Override
    public void updateEngine() throws NetworkNotAvailableException {
        update();
    }

    @Override
    public void updateSignatures() throws NetworkNotAvailableException {
        update();
    }

    @Override
    public String getDbInfo() {
        return getPatternVersion();
    }

    @Override
    public String getVersion() {
        return Constants.product_version;
    }

    @Override
    public String getEngineVersion() {
        // "" until applyUpdate has run once.
        return prefs.getString("version", "");
    }

    public String getPatternVersion() {
        return getEngineVersion();
    }

    public String getDualEngineDate() {
        return prefs.getString("dual_date", "");
    }

    @Override
    public void setScanLevel(int level) {
        scanLevel = level;
    }

    @Override
    public boolean findUpdate() throws NetworkNotAvailableException {
        return checkUpdate();
    }

    @Override
    public boolean isDataInstalled() {
        return dataFile.exists();
    }

    @Override
    public void setUpdateText(String text) {
        updateText = text;
    }

    @Override
    public void fetchUpdate() throws NetworkNotAvailableException {
        downloadUpdate();
    }

    @Override
    public void installUpdate() {
        applyUpdate();
    }

    @Override
    public boolean isDeepScanDataInstalled() {
        return isUpdateApplied();
    }

    @Override
    public boolean isFileCheckDataInstalled() {
        return isUpdateApplied();
    }

    private static String versionOf(Response response) {
        // ETag wins; with neither header the result is null.
        String version = response.header("ETag");
        return version != null ? version : response.header("Last-Modified");
    }
}
