/*
 * Runs MainActivity under Robolectric and checks its behaviour through the WebView and the
 * shadows. It covers the start sequence, the no-network path, SSO and push intents, each
 * JavaScript bridge, the secure-keypad round trip, back-key handling, the file chooser, the
 * version check, the session timeout, link routing and clean-up on exit. launch waits for the
 * dialog every start ends with, so each test begins from a settled state. waitFor idles the main
 * looper between polls so posted work runs. A version-check server is passed in through a system
 * property that tearDown clears.
 */
package kr.co.milalor.pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A package: URI for the PACKAGE_ADDED broadcast. It is only used to ask which receivers would
     * match that intent.
     */
    private static final String PACKAGE_ADDED_PROBE = "package:com.example.app";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webview;
    private IntentForResult scan;
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        // Cleared after every test so a server address from one test never reaches the next
        // launch. The server is shut down only when a test created one.
        System.clearProperty("kr.co.milalor.pp.verCheckUrl");
        if (server != null) server.shutdown();
    }

    /** Starts MainActivity with the given intent; the start ends at the integrity dialog. */
    private void launch(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webview = activity.findViewById(R.id.webview);
        // Start must ask for the scan activity. It is taken from the queue here, so later reads of
        // started-for-result intents see only what each test itself triggers.
        scan = shadowOf(activity).getNextStartedActivityForResult();
        // The dialog appears after asynchronous start-up work, so waiting for it ensures that work
        // has run before the test acts.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private void launch() throws InterruptedException {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. If the condition is still false, the
        // final assert fails the test rather than letting it continue.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String loaded() {
        return shadowOf(webview).getLastLoadedUrl();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Object bridge(String name) {
        return shadowOf(webview).getJavascriptInterface(name);
    }

    private boolean back() {
        // Calls onKeyDown directly, because the back tests check its return value: true means the
        // key was consumed.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startLoadsMainPageAsksForScanAndEndsAtIntegrityDialog() throws Exception {
        launch();

        assertEquals(MainActivity.MAIN_URL, loaded());
        List<?> receivers = shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse(PACKAGE_ADDED_PROBE)));
        assertTrue(receivers.get(0) instanceof ScanReceiver);
        assertEquals(MainActivity.REQUEST_CODE, scan.requestCode);
        assertEquals(BackgroundScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan request must carry exactly 23 extras, with rooting scan on and the dual engine
        // off. The getBooleanExtra defaults are the opposite of the expected values, so a missing
        // extra fails.
        assertEquals(23, scan.intent.getExtras().size());
        assertTrue(scan.intent.getBooleanExtra("scan_rooting", false));
        assertFalse(scan.intent.getBooleanExtra("useDualEngine", true));
        // Only the opening of the dialog's message is fixed, so any trailing detail may vary.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("네트워크에 연결할 수 없습니다"));
    }

    @Test
    public void noNetworkShowsAlertAndLoadsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the activity see no connection at start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        launch();

        assertEquals("네트워크 연결 상태를 확인해 주세요", shadowOf(dialog()).getMessage().toString());
        // With no network, the WebView loads nothing at all.
        assertNull(loaded());
    }

    @Test
    public void ssoLinkLoadsItsPageAtStartAndWhenLoggedOut() throws Exception {
        // A VIEW link whose path holds /sso/ loads the same page with that segment removed.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.MAIN_URL + "/sso/ssoLogin.do")));
        assertEquals(MainActivity.MAIN_URL + "/ssoLogin.do", loaded());

        // A link that arrives while the activity runs first asks the page loginYn(). The test
        // answers "false" through the stored callback, and only then is the page loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.MAIN_URL + "/sso/ssoLogin2.do")));
        assertEquals("loginYn();", shadowOf(webview).getLastEvaluatedJavascript());
        shadowOf(webview).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(MainActivity.MAIN_URL + "/ssoLogin2.do", loaded());
    }

    @Test
    public void pushIntentShowsItsTitleAndMessage() throws Exception {
        launch();

        // An intent whose type extra is GCM shows its title and message in a dialog.
        controller.newIntent(new Intent().putExtra("type", "GCM").putExtra("title", "Notice").putExtra("message", "Meter read"));

        assertEquals("Notice", shadowOf(dialog()).getTitle().toString());
        assertEquals("Meter read", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void keypadBridgeStartsFullKeypadOrOpensDialogKeypad() throws Exception {
        launch();
        MainActivity.MTranskeyBridge keypad = (MainActivity.MTranskeyBridge) bridge("MTranskey");

        // The bridge takes semicolon-separated key=value pairs. fullview starts TransKeyActivity
        // with request code 0, number becomes keypad type 4, pass1 becomes input type 1, and
        // maxLength is passed through.
        keypad.setKey("keyboardType=fullview;keypadType=number;inputType=pass1;maxLength=6");
        // The main looper is idled so any work the bridge posted to the main thread has run before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult full = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TransKeyActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(0, full.requestCode);
        assertEquals(4, full.intent.getIntExtra("mTK_keypadType", 0));
        assertEquals(1, full.intent.getIntExtra("mTK_inputType", 0));
        assertEquals(6, full.intent.getIntExtra("mTK_maxLength", 0));

        // ctrlview opens the dialog keypad inside the activity, so no activity is started for a
        // result.
        keypad.setKey("keyboardType=ctrlview;keypadType=alpha");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Cipher text as the keypad makes it: one SEED block per typed character of the qwerty pad. */
    private static String cipherText(TransKeyCipher cipher, String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            // For each character, key indexes 1 to 63 on pad byte 6 are tried until one block
            // decrypts to that character. A character with no match adds nothing to the text.
            for (int index = 1; index < 64; index++) {
                byte[] block = new byte[16];
                block[0] = 6;
                block[1] = (byte) index;
                String blockHex = TransKeyCipher.asHexString(cipher.encryptData(block, 16));
                byte[] plain = new byte[1];
                if (cipher.getDecryptCipherData(blockHex, plain) && plain[0] == c) {
                    hex.append(blockHex);
                    break;
                }
            }
        }
        return hex.toString();
    }

    @Test
    public void keypadResultComesBackToThePageAsTypedText() throws Exception {
        launch();
        ((MainActivity.MTranskeyBridge) bridge("MTranskey")).setKey("keyboardType=fullview");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult full = shadowOf(activity).getNextStartedActivityForResult();
        // The key and cipher text travel in the result intent, just as the keypad returns them.
        byte[] key = "0123456789abcdef".getBytes();
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(key);
        String cipherData = cipherText(cipher, "pass");
        Intent result = new Intent().putExtra("mTK_cipherData", cipherData).putExtra("mTK_secureKey", key)
                .putExtra("mTK_dataLength", 4);

        // The page receives the decrypted text and its length through inputValue.
        shadowOf(activity).receiveResult(full.intent, Activity.RESULT_OK, result);
        assertEquals("javascript:inputValue('pass','4')", loaded());

        // a result without its key can't be decrypted: the page gets null instead of the app crashing
        shadowOf(activity).receiveResult(full.intent, Activity.RESULT_OK, new Intent().putExtra("mTK_cipherData", cipherData).putExtra("mTK_dataLength", 4));
        assertEquals("javascript:inputValue('null','4')", loaded());

        // done passes the raw cipher data to the page, not the decrypted text.
        activity.done(result);
        assertEquals("javascript:inputValue('" + cipherData + "','4')", loaded());
    }

    @Test
    public void appBridgeOpensStorePageForMissingApp() throws Exception {
        launch();

        ((MainActivity.MilalorXenixstudio) bridge("MilalorXenixstudio")).isMilalorXenixstudis("com.example.missing");

        // The package is not installed, so the bridge opens its store details page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.missing", nextStarted().getDataString());
    }

    @Test
    public void certificationBridgeKeepsValuesAndUpdatesWidget() throws Exception {
        launch();
        MainActivity.MilalorAMICertification store = (MainActivity.MilalorAMICertification) bridge("MilalorAMICertification");

        store.setcertification("cert", "c-1");
        store.setSelfCertification("self", "s-1");
        store.setWidgetUserInfo("user1", "secret");

        // Values are stored by key and read back through the same bridge.
        assertEquals("c-1", store.getcertification("cert"));
        assertEquals("s-1", store.getSelfCertification("self"));
        // setWidgetUserInfo stores userId in AMI_WIDGET and sends an update broadcast aimed at
        // AppWidget1. That broadcast is the last one sent.
        assertEquals("user1", activity.getSharedPreferences("AMI_WIDGET", Context.MODE_PRIVATE).getString("userId", ""));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(AppWidget1.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void callBridgeOpensDialer() throws Exception {
        launch();

        ((MainActivity.MilalorCall) bridge("MilalorCall")).call();

        // call() opens the dialer with ACTION_DIAL; it does not place a call.
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
    }

    @Test
    public void backKeyLeavesAuthPagesAndExitsFromMainOnSecondPress() throws Exception {
        launch();

        // Back on an /auth/ page loads the main URL instead of going back through history.
        webview.loadUrl(MainActivity.MAIN_URL + "/auth/selfCert.do");
        back();
        assertEquals(MainActivity.MAIN_URL, loaded());

        webview.loadUrl(MainActivity.MAIN_URL + "/news/list.do");
        // On a page with history, back goes back exactly once and reports the key as consumed.
        shadowOf(webview).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(webview).getGoBackInvocations());

        // On the main menu page, the first press only shows the exit toast and returns false.
        webview.loadUrl(MainActivity.MAIN_URL + "/high/main/main.do");
        assertFalse(back());
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After three seconds have passed, the next press counts as a first press again: it shows
        // one more toast and does not finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int toasts = ShadowToast.shownToastCount();
        assertFalse(back());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press soon after the toast finishes the activity and kills the process.
        back();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void fileChooserAsksForImageAndAnswersThePage() throws Exception {
        launch();
        // Starts non-null, so a null after the cancel proves the page's callback was really
        // called.
        Uri[][] picked = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = value -> picked[0] = value;

        shadowOf(webview).getWebChromeClient().onShowFileChooser(webview, callback, null);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1, asking for content of any image type.
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        // a picked file is parsed by the WebView provider, which the host lacks; a cancelled pick answers null
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        assertNull(picked[0]);
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialog() throws Exception {
        server = new MockWebServer();
        // The server answers 1.10 while 1.9 is installed. Compared as text or as one decimal, 1.10
        // would not be newer, so the dialog appearing shows the parts are compared as numbers. The
        // trailing newline must be tolerated.
        server.enqueue(new MockResponse().setBody("1.10\n"));
        server.start();
        // The check URL is read from this system property, which lets the test point it at the
        // mock server.
        System.setProperty("kr.co.milalor.pp.verCheckUrl", server.url("/common/getUpdateVersion.do").toString());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        launch();

        // Finishing the main page triggers the version check, which is sent as a POST.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, MainActivity.MAIN_URL);

        assertEquals("POST", server.takeRequest(10, TimeUnit.SECONDS).getMethod());
        waitFor(() -> "업데이트 안내".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        // The positive button opens the app's own store page.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=kr.co.milalor.pp", nextStarted().getDataString());
    }

    @Test
    @Config(instrumentedPackages = "kr.co.milalor.pp")
    public void sessionIsCheckedOnReturnAfterTimeout() throws Exception {
        launch();

        // A quick pause and resume leaves the loaded page unchanged.
        controller.pause().resume();
        assertEquals(MainActivity.MAIN_URL, loaded());

        controller.pause();
        // Ten hours away counts as a timeout, so on resume the activity runs sessionCheck() on the
        // page.
        ShadowSystemClock.advanceBy(Duration.ofHours(10));
        controller.resume();
        assertEquals("javascript:sessionCheck()", loaded());
    }

    @Test
    public void linksOpenOutsideAndIntentLinksFallBackToStore() throws Exception {
        launch();
        WebViewClient client = shadowOf(webview).getWebViewClient();
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pay"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "com.example.store";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        assertTrue(client.shouldOverrideUrlLoading(webview, "intent://pay#Intent;scheme=payapp;package=com.example.pay;end"));
        assertEquals("market://details?id=com.example.pay", nextStarted().getDataString());

        // With the check off, an ordinary https link is handed out of the WebView and opened as a
        // VIEW intent.
        shadowOf(activity.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://news.example/page"));
        assertEquals("https://news.example/page", nextStarted().getDataString());

        // A child window is delivered through the transport, and its own client must also send
        // links outside.
        WebView.WebViewTransport transport = webview.new WebViewTransport();
        Message message = Message.obtain(new android.os.Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webview).getWebChromeClient().onCreateWindow(webview, false, true, message));
        WebView window = transport.getWebView();
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://popup.example/");
        assertEquals("https://popup.example/", nextStarted().getDataString());
    }

    @Test
    public void exitCancelsNotificationsUnregistersScanAndClearsCache() throws Exception {
        launch();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any posted notification will do; exit must cancel it.
        notifications.notify(12345, new Notification());
        File cached = new File(activity.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());

        // Destroying the activity must cancel all notifications, unregister the PACKAGE_ADDED
        // receiver and delete files in the cache folder.
        controller.pause().stop().destroy();

        assertEquals(0, shadowOf(notifications).size());
        assertFalse(shadowOf(activity.getApplication())
                .hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse(PACKAGE_ADDED_PROBE))));
        assertFalse(cached.exists());
    }
}
