package com.WellaVik.mVaccine.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {

    private DBManager dbManager;

    @Before
    public void setUp() {
        dbManager = DBManager.getInstance(RuntimeEnvironment.getApplication(), "scan-test.db", null, 2);
        dbManager.deleteVList();
        BackgroundScanActivity.dbManager = dbManager;
        ScanActivity.dbManager = dbManager;
    }

    // onCreate stops at the hidden database name, so the screens are built without it
    private static BackgroundScanActivity backgroundScan() {
        return Robolectric.buildActivity(BackgroundScanActivity.class).get();
    }

    private static DialogInterface dialog(android.app.Activity activity) {
        return new AlertDialog.Builder(activity).create();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handlerAnswersStopWith1100AndFinishes() {
        BackgroundScanActivity activity = backgroundScan();
        activity.handler.sendEmptyMessage(99);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1100, shadowOf(activity).getResultCode());
        assertTrue(activity.finished);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanOfNoFileEndsWithCleanReport() throws Exception {
        SmartMedic.init(RuntimeEnvironment.getApplication());
        BackgroundScanActivity activity = backgroundScan();
        set(activity, "doScan", true);
        set(activity, "scanOnStart", true);
        activity.startScan();
        idleUntil(activity::isFinishing);

        // the scan target is a hidden string, so the scan has no file and no result:
        // the watcher started with the scan sends 97, which reports clean
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(activity.scannerStarted);
    }

    @Test
    public void scanAlreadyRunningAnswersFromTheStoredResults() throws Exception {
        CommonUtil.isRunFromScanActivity = true;
        try {
            // the database can't be read: nothing found, clean
            BackgroundScanActivity.dbManager = null;
            BackgroundScanActivity noDatabase = backgroundScan();
            noDatabase.startScan();
            assertEquals(1000, shadowOf(noDatabase).getResultCode());
            assertTrue(noDatabase.isFinishing());

            // stored findings: message 97 reports them, with no clean code before it
            BackgroundScanActivity.dbManager = dbManager;
            BackgroundScanActivity activity = backgroundScan();
            set(activity, "listAll", true);
            new ScanResultCallback(activity).onScanResult(activity.getApplicationInfo().sourceDir, "found");
            activity.startScan();
            assertTrue(activity.handler.hasMessages(97));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertFalse(activity.finished);
        } finally {
            CommonUtil.isRunFromScanActivity = false;
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void findingIsStoredWithItsPackage() {
        BackgroundScanActivity activity = backgroundScan();
        String sourceDir = activity.getApplicationInfo().sourceDir;
        new ScanResultCallback(activity).onScanResult(sourceDir, "found");

        ArrayList rows = dbManager.renewalVList(activity.getPackageManager(), dbManager.getVList());
        assertEquals(1, rows.size());
        assertTrue(((Map) rows.get(0)).containsValue(sourceDir));
    }

    @Test
    public void scanActionWithoutFindingsReportsClean() {
        BackgroundScanActivity activity = backgroundScan();
        new ScanActionReceiver(activity).onReceive(activity, new Intent(""));

        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void workerChecksRootingThenStartsScanner() throws Exception {
        SmartMedic.init(RuntimeEnvironment.getApplication());
        BackgroundScanActivity activity = backgroundScan();
        activity.startScan();
        idleUntil(() -> activity.scanner != null && !BackgroundScanActivity.lock.isLocked());

        // no rooting sign lets the scanner start; with no scan asked for, message 5 reports clean
        assertEquals(1, BackgroundScanActivity.rootCheckResult);
        assertFalse(BackgroundScanActivity.lock.isLocked());
        assertFalse(CommonUtil.isRunFromBackgroundScanActivity);
        assertEquals(1000, shadowOf(activity).getResultCode());
    }

    // runs scanRooting on a worker thread the way startScan's worker does, on a device that shows su
    private static FutureTask<Boolean> rootingCheck(BackgroundScanActivity activity) throws Exception {
        set(activity, "doScan", true);
        set(activity, "pendingReboot", true);
        Method scanRooting = BackgroundScanActivity.class.getDeclaredMethod("scanRooting", boolean.class);
        scanRooting.setAccessible(true);
        FutureTask<Boolean> task = new FutureTask<>(() -> (Boolean) scanRooting.invoke(activity, false));
        Thread worker = new Thread(task);
        worker.setDaemon(true);
        worker.start();
        // message 96 asks the user, then the worker waits for the answer
        for (int i = 0; i < 100 && !activity.handler.hasMessages(96); i++) {
            Thread.sleep(50);
        }
        assertTrue(activity.handler.hasMessages(96));
        assertFalse(task.isDone());
        return task;
    }

    @Test
    public void rootingAnswerReleasesTheWait() throws Exception {
        SmartMedic.init(RuntimeEnvironment.getApplication());
        File bin = Files.createTempDirectory("rooted").toFile();
        assertTrue(new File(bin, "su").createNewFile());
        Field suDirectories = SmartMedicJni.class.getDeclaredField("suDirectories");
        suDirectories.setAccessible(true);
        Object deviceDirectories = suDirectories.get(null);
        suDirectories.set(null, new String[]{bin.getPath()});
        try {
            BackgroundScanActivity activity = backgroundScan();
            FutureTask<Boolean> goOn = rootingCheck(activity);
            new BackgroundScanRetryListener(activity).onClick(dialog(activity), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(goOn.get(5, TimeUnit.SECONDS));
            assertEquals(1210, shadowOf(activity).getResultCode());
            assertFalse(activity.isFinishing());

            FutureTask<Boolean> stop = rootingCheck(activity);
            new BackgroundScanPositiveListener(activity).onClick(dialog(activity), DialogInterface.BUTTON_POSITIVE);
            assertFalse(stop.get(5, TimeUnit.SECONDS));
            assertEquals(1200, shadowOf(activity).getResultCode());
            assertEquals(activity.resultSummary, shadowOf(activity).getResultIntent().getStringExtra("message"));
            assertTrue(activity.isFinishing());
        } finally {
            suDirectories.set(null, deviceDirectories);
        }
    }

    @Test
    public void backgroundScanDialogAnswersWithItsCode() {
        BackgroundScan scan = Robolectric.buildActivity(BackgroundScan.class, new Intent().putExtra("", 1210)).setup().get();
        BackgroundScanActivity.rootCheckResult = 0;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1210, shadowOf(scan).getResultCode());
        assertEquals(1, BackgroundScanActivity.rootCheckResult);
        assertTrue(scan.isFinishing());

        // no answer is kept for 1240: the screen just closes
        BackgroundScan other = Robolectric.buildActivity(BackgroundScan.class, new Intent().putExtra("", 1240)).setup().get();
        assertTrue(other.isFinishing());
    }

    @Test
    public void cureButtonOnResultLogFinishesWithItsCode() {
        // onCreate stops at its hidden layout, so the screen is built without it
        ResultLogActivity activity = Robolectric.buildActivity(ResultLogActivity.class).get();
        activity.finishOnBack = true;
        activity.hasDangerous = true;
        new CureButtonClickListener(activity).onClick(null);

        assertEquals(1230, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanActivityCleanResultReports1000() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).get();
        activity.handler.sendEmptyMessage(97);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanThreadUpdatesChecksAndScans() throws Exception {
        SmartMedic.init(RuntimeEnvironment.getApplication());
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).get();
        activity.smartMedicUpdater = new SmartMedicUpdaterImpl(activity);
        new ScanThread(activity).run();
        shadowOf(Looper.getMainLooper()).idle();

        // no rooting check asked for and no scan to run: message 5 reports clean
        assertEquals(1, activity.rootingCheckState);
        assertFalse(ScanActivity.lock.isLocked());
        assertFalse(CommonUtil.isRunFromScanActivity);
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // a dual-engine scan that may be aborted, of a folder of ten files (onCreate takes the path from a hidden string)
    private static ScanActivity abortableScan(File folder) throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).get();
        set(activity, "scanPath", folder.getPath());
        activity.runScan = true;
        activity.dualEngine = true;
        activity.abortableScan = true;
        return activity;
    }

    @Test
    public void abortableScanRunsToItsEndUnlessAStopIsAsked() throws Exception {
        SmartMedic.init(RuntimeEnvironment.getApplication());
        File folder = Files.createTempDirectory("scan").toFile();
        for (int i = 0; i < 10; i++) {
            Files.write(new File(folder, i + ".apk").toPath(), new byte[]{'P', 'K', 3, 4});
        }
        ScanActivity activity = abortableScan(folder);
        activity.startScan();
        assertEquals(10, activity.currentProgress);

        // a stop aborts the scan; the worker waits for the answer and ends once the exit is confirmed
        ScanActivity stopped = abortableScan(folder);
        stopped.stopRequested = true;
        Thread worker = new Thread(stopped::startScan);
        worker.setDaemon(true);
        worker.start();
        Thread.sleep(1000);
        new ExitConfirmListener(stopped).onClick(dialog(stopped), DialogInterface.BUTTON_POSITIVE);
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertTrue(stopped.currentProgress < 10);
    }

    @Test
    public void exitDialogConfirmStopsAndCancelResumes() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).get();
        activity.stopRequested = true;
        activity.exitRequested = true;
        new ExitCancelListener(activity).onClick(dialog(activity), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.stopRequested);
        assertFalse(activity.exitRequested);
        assertFalse(activity.isFinishing());

        new ExitConfirmListener(activity).onClick(dialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1100, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
