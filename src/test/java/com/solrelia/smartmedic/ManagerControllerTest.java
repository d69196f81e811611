package com.solrelia.smartmedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ManagerControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsInstalledAppsOnTheEnginesRemoteControlLists() throws Exception {
        assertTrue(ManagerController.CheckRmControl(context).isEmpty());

        install("com.example.remote");
        install("com.example.viewer");
        install("com.example.notes");
        write(ManagerController.RM_LIST, "com.example.remote\ncom.example.absent\n");
        write(ManagerController.RM_INTERNAL_LIST, "com.example.viewer\n");

        Set<String> found = ManagerController.CheckRmControl(context);
        assertEquals(Collections.singleton("com.example.remote"), found);
        found.addAll(ManagerController.checkRmInternal(context));
        assertEquals(2, found.size());
        assertEquals("com.example.remote,com.example.viewer",
                new ManagerController(context).checkRmAllPkg(context, "", ""));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void write(String name, String text) throws Exception {
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), name))) {
            out.write(text);
        }
    }
}
