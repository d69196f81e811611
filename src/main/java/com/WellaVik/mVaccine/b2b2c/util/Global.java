/*
 * Mutable static switches and the bottom banner list, read and written across the scan code
 * without synchronization.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.data.ScanOption;

import java.util.ArrayList;
import java.util.List;

/** Switches shared by the scan screens and helpers. */
public final class Global {
    public static boolean debug = false;
    public static boolean checkRootProcess = false;
    public static boolean bShowToast = true;
    public static boolean bShowWarning = true;
    public static boolean bDualEngine = false;
    public static boolean isAppToApp = false;
    public static boolean isAllowedNoti = false;
    public static boolean useBroadcast = false;
    public static int bShowAbout = 0;
    public static int bBackgroundScan = 0;
    public static List<BannerItem> mainBtmBanners = new ArrayList<>();

    /** Shows the scan screens' toast for a message code when toasts are on. */
    public static void ToastMessage(Context context, int code) {
        // bShowToast is read at call time, so clearing it silences every later toast.
        if (bShowToast) {
            Toast.makeText(context, ScanOption.decode(""), Toast.LENGTH_SHORT).show();
        }
    }
}
