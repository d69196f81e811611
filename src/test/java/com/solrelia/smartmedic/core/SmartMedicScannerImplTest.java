/*
 * Exercises the scanner over temporary folders of small files. It covers a full folder scan
 * through SmartMedicScannerImpl with a listener, single scans driven directly through
 * BDScanThread, an abort with files still queued, and the su-binary rooting check. The rooting
 * test points the static SmartMedicJni.suDirectories at a temporary folder, so the original array
 * is saved when each test instance is built and restored after every test.
 */
package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bitdefender.antimalware.BDOfflineAVScanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmartMedicScannerImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String[] suDirectories = SmartMedicJni.suDirectories;

    @After
    public void restoreSuDirectories() {
        SmartMedicJni.suDirectories = suDirectories;
    }

    @Test
    public void scanOfAFolderReportsEachFileToTheListener() throws Exception {
        File folder = Files.createTempDirectory("scan").toFile();
        File top = write(new File(folder, "a.apk"));
        File nested = write(new File(new File(folder, "sub"), "b.apk"));
        // Synchronized because the listener may be called from the scanning thread while the test
        // thread reads the map.
        Map<String, String> results = Collections.synchronizedMap(new HashMap<>());

        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
        scanner.setScanListener(results::put);
        scanner.setScanTarget(folder.getPath());
        scanner.startScan();
        // Polls up to 100 times at 50 ms, about five seconds. stopScan then ends any run still
        // going, so isScanning must read false either way.
        for (int i = 0; i < 100 && scanner.isScanning(); i++) {
            Thread.sleep(50);
        }
        scanner.stopScan();

        assertFalse(scanner.isScanning());
        assertEquals(2, results.size());
        // Results are keyed by full path, and the nested file is reported just like the top-level
        // one. Both must get an empty result string.
        assertEquals("", results.get(top.getPath()));
        assertEquals("", results.get(nested.getPath()));
    }

    @Test
    public void scanThreadReportsAnUnreadableFileAndAnswersItsHandler() throws Exception {
        File folder = Files.createTempDirectory("scan").toFile();
        String missing = new File(folder, "gone.apk").getPath();
        Map<String, String> results = new HashMap<>();
        BDScanThread queue = new BDScanThread();
        // The path was never created, so the engine has nothing to read. scanNext runs the queued
        // item on the test thread.
        queue.addScan(missing, new BDOfflineAVScanner(), "gone.apk", 0, results::put);
        assertTrue(queue.scanNext());
        // the engine could not read the file: that is no clean result
        assertFalse(results.get(missing).isEmpty());

        Handler handler = new Handler(Looper.getMainLooper());
        BDScanThread handed = new BDScanThread();
        // The handler variant posts a message whose what is the id passed in, 7 here. hasMessages
        // still finds it because the main looper is never idled.
        handed.addScanWithHandler(write(new File(folder, "a.apk")).getPath(), new BDOfflineAVScanner(), "a.apk", 7, handler);
        assertTrue(handed.scanNext());
        assertTrue(handler.hasMessages(7));
    }

    @Test
    public void stopScanEndsARunWithFilesStillQueued() throws Exception {
        File folder = Files.createTempDirectory("scan").toFile();
        for (int i = 0; i < 50; i++) {
            write(new File(folder, i + ".apk"));
        }
        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
        // Fifty files make the run long enough that abort arrives while files are still waiting.
        scanner.setScanPath(folder.getPath());
        scanner.start();
        assertTrue(scanner.isScanning());

        scanner.abort();

        assertFalse(scanner.isScanning());
    }

    @Test
    public void rootingCheckFindsAnSuBinaryAndGivesNoAppName() throws Exception {
        File bin = Files.createTempDirectory("bin").toFile();
        SmartMedicJni.suDirectories = new String[]{bin.getPath()};
        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
        String[] out = new String[2];

        // checkRooting returns "0" while the folder has no su file. scanRooting returns "1" once
        // one exists. out[0] stays empty in both cases.
        assertEquals("0", scanner.checkRooting(false, out));
        assertEquals("", out[0]);

        write(new File(bin, "su"));
        assertEquals("1", scanner.scanRooting(true, out));
        assertEquals("", out[0]);
    }

    /**
     * Creates any missing parent folders, then writes the four bytes that open a zip file so each
     * file looks like a package.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        return file;
    }
}
