/*
 * Reports whether the device has a usable network and can try to bring Wi-Fi up, using the
 * platform ConnectivityManager and WifiManager. The constructor looks up the system services, and
 * each check re-reads the current Wi-Fi and mobile NetworkInfo into fields, so every call
 * overwrites the cached flags from the previous one. isNetworkAvailable is the main path:
 * connected Wi-Fi wins at once, then tryWifi runs if autoWifi is set, and mobile state is the last
 * fallback. The autoWifi and pending flags are only set and read from outside through the
 * accessors.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalleria.mvaccine.crypto.c;
import com.dalleria.mvaccine.crypto.qa;

public final class AutoConnections {

    private boolean unusedFlag;
    private TelephonyManager  telephonyManager;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private NetworkInfo wifiInfo;
    private NetworkInfo mobileInfo;
    /**
     * Cached connection flags, refreshed by isNetworkAvailable and tryWifi and kept between calls.
     */
    private boolean wifiConnected;
    private boolean mobileConnected;
    private boolean wifiAvailable;
    private boolean mobileAvailable;
    /**
     * Only stored and returned through getPending and setPending in this class.
     */
    private boolean pending;
    private boolean retryFlag;
    private boolean autoWifi;

    /**
     * Returns true if Wi-Fi is connected or a mobile network exists and is connected, and false on
     * every other path; getNetworkInfo gives null for a network type the device lacks, hence the
     * null check on mobile.
     */
    public boolean isConnected() {
        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(wifiInfo.isConnected() || (mobileInfo != null && mobileInfo.isConnected()) || wifiInfo.isConnected()){
            return true;
        }else if(mobileInfo != null && mobileInfo.isConnected()) {
            return false;
        }
        return false;
    }

    public boolean isNetworkAvailable() {
    	wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiAvailable = wifiInfo.isAvailable();
        wifiConnected = wifiInfo.isConnected();
        // A connected Wi-Fi returns true before any attempt to switch radios or read mobile state.
        if(wifiConnected) {
            return true;
        }
        boolean ok = false;

        if(Constants.debug) {
            Log.d("SmartMedic", c.anyValidIdentifierName("") + wifiConnected);
            Log.d("SmartMedic", qa.anyValidIdentifierName("") + wifiAvailable);
            Log.d("SmartMedic", c.anyValidIdentifierName("") + autoWifi);
        }

        // Try switching Wi-Fi on when automatic Wi-Fi is allowed
        if(autoWifi) {
            // Any exception from tryWifi is printed and leaves ok false, so the check falls
            // through to the mobile state.
            try {
                ok = tryWifi(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(ok) return true;

        // With no mobile NetworkInfo, mobileConnected and mobileAvailable keep the values from an
        // earlier call.
        if(mobileInfo != null) {
            mobileConnected = mobileInfo.isConnected();
            mobileAvailable = mobileInfo.isAvailable();

        }
        if(Constants.debug) {
            Log.d("SmartMedic", qa.anyValidIdentifierName("")+ mobileAvailable);
            Log.d("SmartMedic", c.anyValidIdentifierName("")+ mobileConnected);

        }
        // Example: Wi-Fi off, autoWifi false, mobile connected gives ok false, then
        // mobileConnected true, so the method returns true.
        if(mobileConnected) return true;
        return ok;
    }

    /**
     * With enable true and Wi-Fi already on, returns the connected state just read; otherwise it
     * requests Wi-Fi on and returns true only if the snapshot taken before that request already
     * showed Wi-Fi available and connected. With enable false it turns Wi-Fi off if it is on and
     * returns true.
     */
    public boolean tryWifi(boolean enable) throws Exception {
    	NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifiAvailable = info.isAvailable();
        wifiConnected = info.isConnected();

        if(enable) {
            if(wifiManager.isWifiEnabled()) return wifiConnected;
            wifiManager.setWifiEnabled(true);

            if(!wifiAvailable ||
                    !info.isConnectedOrConnecting() ||
                    !info.isConnected()) {
                return false;
            }
        }
        else {
            if(wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }
        return true;
    }

    /**
     * Each system service is looked up by a name string returned from a helper call and cast to
     * its manager type.
     */
    public AutoConnections(Context context) {
        telephonyManager = (TelephonyManager)context.getSystemService(qa.anyValidIdentifierName(""));
        wifiManager = (WifiManager)context.getSystemService(c.anyValidIdentifierName(""));
        connectivityManager = (ConnectivityManager)context.getSystemService(qa.anyValidIdentifierName(""));
    }

    public boolean getPending() {
        return pending;
    }

    public void setAutoWifi(boolean autoWifi) {
        this.autoWifi = autoWifi;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean getAutoWifi() {
        return autoWifi;
    }

}
