/*
 * Sends one POST to a report server on its own thread and keeps the parsed JSON answer for the
 * caller to read after the thread ends. Without a package the body is the JSON as UTF-8; with one,
 * the body is multipart form data holding the JSON in a json part and the package's APK in a file
 * part. Any failure, whether connection, HTTP error status or an answer that is not JSON, is
 * printed and leaves the response null.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.pm.PackageManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Posts a JSON request to a report server and keeps its JSON answer (null on failure). Given a package,
 * it sends the JSON and the package's APK together as multipart form data.
 */
final class HttpRequestThread extends Thread {
    private final String url;
    private final String json;
    private final String packageName;
    private final PackageManager pm;
    /**
     * volatile so a caller reading from another thread sees what run() wrote.
     */
    private volatile JSONObject response;

    /**
     * JSON-only request: packageName and pm stay null, which selects the plain body.
     */
    HttpRequestThread(String url, String json) {
        this(url, json, null, null);
    }

    /**
     * pm must be non-null whenever packageName is, because writeMultipart looks the package up
     * through it.
     */
    HttpRequestThread(String url, String json, String packageName, PackageManager pm) {
        this.url = url;
        this.json = json;
        this.packageName = packageName;
        this.pm = pm;
    }

    JSONObject getResponse() {
        return response;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A random UUID per request makes a clash between the boundary and the JSON or APK
            // bytes unlikely.
            String boundary = packageName == null ? null : UUID.randomUUID().toString();
            connection.setRequestProperty("Content-Type",
                    boundary == null ? "application/json; charset=utf-8" : "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                if (boundary == null) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                } else {
                    writeMultipart(out, boundary);
                }
            }
            // Reading the input stream completes the request and waits for the answer; an HTTP
            // error status throws here.
            try (InputStream in = connection.getInputStream()) {
                response = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void writeMultipart(OutputStream out, String boundary) throws Exception {
        // publicSourceDir is the readable APK path; an unknown package throws, which ends the
        // request with a null response.
        File apk = new File(pm.getApplicationInfo(packageName, 0).publicSourceDir);
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n\r\n" + json + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + apk.getName() + "\"\r\n"
                + "Content-Type: application/vnd.android.package-archive\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        FileUtils.copyFile(apk, out);
        // The delimiter with two trailing dashes closes the multipart body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
