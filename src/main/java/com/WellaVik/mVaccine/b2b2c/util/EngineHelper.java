package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** The engine's allow-list and pattern update. */
final class EngineHelper {
    /** The engine's allow-list, one package name a line, which engine updates put in the app's files directory. */
    static final String WHITE_LIST = "whiteapp.list";

    static boolean isWhiteApp(Context context, String packageName) {
        File list = new File(context.getFilesDir(), WHITE_LIST);
        if (!list.exists()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().equals(packageName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Updates the pattern data, blocking until done; the updater takes no nation, so it runs its own source. */
    static void updatePatternData(Context context, String nation) {
        DeviceSecurityUtil.updateEngine(context, null);
    }
}
