/*
 * Checks SmartMedicUpdaterImpl against a MockWebServer standing in for the update source. An
 * update must check the version, fetch the data once, store it under the app's files folder, and
 * record the server's ETag as both engine version and database info. With no source set there is
 * no update. An unreachable source must surface as NetworkNotAvailableException and leave nothing
 * installed.
 */
package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solrelia.smartmedic.NetworkNotAvailableException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SmartMedicUpdaterImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void updateInstallsNewerDataOnceAndRecordsItsVersion() throws Exception {
        // Three responses are queued in order: the first version check, the download, and the
        // later check made by findUpdate. Only the first two requests are inspected, and they must
        // be HEAD then GET.
        server.enqueue(new MockResponse().setHeader("ETag", "\"v2\""));
        server.enqueue(new MockResponse().setHeader("ETag", "\"v2\"").setBody("engine data"));
        server.enqueue(new MockResponse().setHeader("ETag", "\"v2\""));
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(context);
        updater.setServerUrl(server.url("/engine").toString());

        updater.update();

        // The ETag is kept exactly as sent, quotes included.
        assertEquals("\"v2\"", updater.getEngineVersion());
        assertEquals("\"v2\"", updater.getDbInfo());
        assertEquals("updated", Util.getState());
        assertTrue(updater.isUpdateApplied());
        assertArrayEquals("engine data".getBytes(), Files.readAllBytes(
                new File(context.getFilesDir(), SmartMedicUpdaterImpl.DATA_FILE).toPath()));
        // The server still sends the installed ETag, so findUpdate finds nothing new.
        assertFalse(updater.findUpdate());
        assertEquals("HEAD", server.takeRequest().getMethod());
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void unreachableSourceIsNetworkNotAvailableAndNoSourceIsNoUpdate() throws Exception {
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(context);
        // With no source set, checkUpdate returns false.
        assertFalse(updater.checkUpdate());

        // Starting and then shutting down the server gives a real local address with nothing
        // listening, so the connection is refused.
        server.start();
        String url = server.url("/engine").toString();
        server.shutdown();
        updater.setSource(url);
        try {
            updater.updateEngine();
            fail("no network error");
        } catch (NetworkNotAvailableException expected) {
        }
        // After the failure, the engine version stays empty and no data counts as installed.
        assertEquals("", updater.getEngineVersion());
        assertFalse(updater.isDataInstalled());
    }
}
