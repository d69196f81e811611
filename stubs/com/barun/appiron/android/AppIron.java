/*
 * Stand-in for the app-integrity client (com.barun.appiron.android); its verification server can't
 * be had here, so the check never passes: where the server can't be reached it throws a network
 * code (11xx), otherwise a verification-failure code.
 */
package com.barun.appiron.android;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppIron {

    public static final int ERROR_NETWORK = 1101;
    public static final int ERROR_VERIFICATION = 2001;

    public static AppIron getInstance(Context context) {
        return new AppIron();
    }

    public AppIronResult authenticateApp(String url, int timeoutMs) throws AppIronException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            throw new AppIronException(ERROR_NETWORK, "network: " + e);
        }
        throw new AppIronException(ERROR_VERIFICATION, "app not verified");
    }
}
