package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetInstance() {
        DBManager.instance.close();
        DBManager.instance = null;
    }

    @Test
    public void storesListsAndDeletesScanRowsAndWorksAgainAfterClosing() {
        DBManager db = DBManager.getInstance(context, "vlist.db", null, 2);
        assertSame(db, DBManager.open(context, "vlist.db", null, 2));
        db.deleteVList();
        db.insertVList("/data/app/a.apk", "k1", "com.example.a", DBManager.KIND_MALWARE);
        db.insertVList("/data/app/b.apk", "k2", "com.example.b", "safe");
        db.insertVList("/data/app/c.apk", "k3", "com.example.c", DBManager.KIND_MALWARE);

        assertTrue(db.checkVList("k2"));
        assertFalse(db.checkVList("k9"));
        assertFalse(db.checkVList(null));
        ArrayList all = db.getVList();
        assertEquals(3, all.size());
        Map<String, String> first = (Map<String, String>) all.get(0);
        assertEquals("com.example.a", first.get(DBManager.PACKAGE));
        assertEquals("/data/app/a.apk", first.get(DBManager.PATH));
        assertEquals(2, db.getMalwareList().size());
        assertEquals(2, db.getVListWithLimit(2).size());
        assertEquals(1, db.getMalwareListWithLimit(1).size());

        // one screen closes the shared database; the next caller still works
        db.closeDatabase();
        db.deleteVList("/data/app/a.apk");
        assertEquals(2, db.getVList().size());
        assertEquals(1, db.getMalwareList().size());

        db.deleteVList();
        assertTrue(db.getVList().isEmpty());
    }

    @Test
    public void renewalKeepsInstalledPackagesAndDeletesTheRest() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.kept";
        shadowOf(context.getPackageManager()).installPackage(info);
        DBManager db = DBManager.getInstance(context, "vlist.db", null, 2);
        db.insertVList("", "k1", "com.example.kept", DBManager.KIND_MALWARE);
        db.insertVList("", "k2", "com.example.removed", DBManager.KIND_MALWARE);

        ArrayList rows = db.renewalVList(context.getPackageManager(), db.getVList());

        assertEquals(1, rows.size());
        assertEquals("com.example.kept", ((Map) rows.get(0)).get(DBManager.PACKAGE));
        assertEquals(1, db.getVList().size());
        assertFalse(db.checkVList("k2"));
    }

    @Test
    public void hiddenDatabaseNameStopsWhenTheDatabaseOpens() {
        DBManager db = DBManager.getInstance(context, "", null, 2);
        try {
            db.deleteVList();
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }
}
