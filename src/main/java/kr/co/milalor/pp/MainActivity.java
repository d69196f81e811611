/*
 * Hosts a hybrid web app in one WebView and connects it to native features. On startup it launches
 * a background scan activity configured for rooting, package and phishing checks, verifies that a
 * network exists, clears session cookies, configures the WebView, and starts an integrity check
 * that also requests a Firebase push token. Page JavaScript reaches native code through four
 * injected bridge objects, which open a secure keypad, find or launch other apps, persist values
 * in SharedPreferences and open the dialer. Keypad results return through done() or
 * onActivityResult() and are handed to the page's inputValue(). Page loads trigger one-shot work,
 * and lifecycle callbacks track a session deadline, route the back key and unregister receivers on
 * exit.
 */
package kr.co.milalor.pp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.barun.appiron.android.AppIron;
import com.barun.appiron.android.AppIronException;
import com.barun.appiron.android.AppIronResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solrelia.smartmedic.core.Constants;
import com.quarira.transkey.Global;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.milalor.pp.fcm.MyFirebaseInstanceIdService;

import org.apache.commons.io.FileUtils;

public class MainActivity extends Activity implements ITransKeyActionListener {

    /**
     * Server endpoint handed to the integrity library's authenticateApp() inside TokenTask.
     */
    private final static String APPIRON_URL = "https://portal.example:8088/appiron-inspect/authCheck.call";

    /**
     * Default version-check endpoint; checkUpdate() reads the system property
     * kr.co.milalor.pp.verCheckUrl first and falls back to this value only when that property is
     * unset.
     */
    private final static String VER_CHECK_URL = "https://203.0.113.10:8030/common/getUpdateVersion.do";

    /**
     * Base address of the web app. It is the default start page, the prefix for SSO deep-link
     * targets, the page the back key returns to from auth screens, and the cookie scope saved by
     * setCookie().
     */
    public final static String MAIN_URL = "https://portal.example:8030";

    private WebView webview;
    private AppIronException mAppIronException;
    private AlertDialog.Builder alert_builder;

    /**
     * When true, onStartApp() skips the dialog that is shown for a non-"0000" integrity result.
     */
    boolean DEV_MODE = false;


    String TAG = "TAG===>";
    String TAG2 = "TAG2===>";
    /**
     * Pending WebView file-chooser callback, stored by onShowFileChooser(). onActivityResult()
     * must answer it exactly once, with null on failure, before the page can open another chooser.
     */
    private ValueCallback mFilePathCallback;
    /**
     * Notification IDs that destroyVaccine() cancels when the app shuts down.
     */
    private final static int SCAN_RESULT_NOTIFICATION_ID = 12345;
    private final static int SCAN_NOTIFICATION_ID = 123456;
    BroadcastReceiver scanReceiver;
    /**
     * Request code used for the background scan activity started in mVaccineMini().
     */
    public static final int REQUEST_CODE = 777;

    /**
     * Request code that links the READ_PHONE_STATE request in checkPermission() to its answer in
     * onRequestPermissionsResult().
     */
    public int REQUEST_READ_PHONE_STATE = 1111;

    /**
     * Ends the double-back-to-exit window: onKeyDown() sets flagDestroy and posts message 0 with a
     * 2000 ms delay, and this handler clears the flag when the message arrives, so a second press
     * must come within two seconds.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                flagDestroy = false;
            }
        }
    };

    /**
     * Created on the main thread, so runnables posted from JavaScript bridge calls, which arrive
     * on a WebView background thread, run where UI and dialogs may be touched.
     */
    private Handler handler = new Handler();

    private boolean flagDestroy = false;


    /**
     * Two keypad dialogs created in onCreate(). In setKey(), slot 0 serves the QWERTY layout (type
     * 5) and slot 1 the numeric layout (type 4).
     */
    private TransKeyDialog[] m_tkDialogMngr = null;
    boolean useDailog = true;  // false : 보안키패드, true : 보안다이얼로그
    /**
     * Shared across instances because it is static; TokenTask and the receiver below write it, and
     * onPageFinished() reads it to pass the token to the page.
     */
    protected static MyFirebaseInstanceIdService myFirebaseInstanceIdService;
    protected static String TOKEN = "";

    /**
     * One-shot flags: update becomes false once the token has been sent to a main page, and
     * update_version becomes false once a version check thread has started. Both are reset only
     * when a new activity instance is created.
     */
    private boolean update = true;
    private boolean update_version = true;

    /**
     * Target page taken from an ssoLogin deep link. When it is set, settingWebview() loads it
     * instead of MAIN_URL, so onCreate() must fill it before onStartApp() runs.
     */
    private String ssoURL;

    /**
     * Wall-clock deadline in milliseconds set by onPause(). Zero means no deadline is pending, and
     * onResume() resets it to zero after firing so the session check runs once per pause.
     */
    private long session_timeout = 0;


    /**
     * Receives the token broadcast sent through LocalBroadcastManager and stores it in TOKEN. A
     * null extra leaves the earlier token unchanged. The receiver is registered in onStartApp()
     * and unregistered in onDestroy().
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("kr.co.milalor.pp.MyFirebaseInstanceIdService")) {
                String token = intent.getStringExtra("token");
                if(token != null){
                    TOKEN = token;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "메인 액티비티 시작 onCreate() ");

        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The same opt-out callback is registered in many of this class's methods, and each
            // call adds one more registration.
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Both keypad dialogs must exist before any setKey() call, because initTransKeyPadDialog()
        // indexes this array without a null check.
        m_tkDialogMngr = new TransKeyDialog[]{new TransKeyDialog(this), new TransKeyDialog(this)};


        // ami앱에서  deep link로 받은 intent파라미터값이 존재할때 처리
        Uri uri = this.getIntent().getData();
        Log.d(TAG, "메인 액티비티 시작 onCreate() no intent ");
        if (uri != null) {
            Log.d(TAG, "메인 액티비티 시작 onCreate() YES intent ");
            if (uri.toString().indexOf("ssoLogin")>0) {

                String[] urlArray = uri.toString().split("/");

                if (urlArray.length > 4) {
                    ssoURL = MainActivity.MAIN_URL + "/" + urlArray[4];
                }
            }
        }


        // The scan starts before the WebView exists, and its result comes back later through
        // onActivityResult() with REQUEST_CODE.
        startVaccine();

        // A checked AppIronException from startup is rethrown unchecked here, so it crashes the
        // activity and no error dialog is shown.
        try {
            onStartApp();
        } catch (AppIronException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Registers ScanReceiver on the application context for package add, install, change and
     * replace events, then launches the scan. The registration must be balanced by exactly one
     * destroyVaccine() call.
     */
    private void startVaccine() {
        Log.d(TAG, "");
        Constants.site_id = "YOUR_SITE_ID";
        Constants.license_key = "";

        IntentFilter installedFilter = new IntentFilter();
        installedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);//app 설치완료시 발생
        installedFilter.addAction(Intent.ACTION_PACKAGE_INSTALL); //app 설치시 발생
        installedFilter.addAction(Intent.ACTION_PACKAGE_CHANGED); //app 변경시 발생
        installedFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);//app 변경완료 시 발생
        // Package broadcasts carry a package: data URI, and without this scheme the filter would
        // match none of them.
        installedFilter.addDataScheme("package");
        scanReceiver = new ScanReceiver();
        getApplication().registerReceiver(scanReceiver, installedFilter);

        mVaccineMini();
    }

    /**
     * Startup sequence. With no network it stops at finishAlert(). Otherwise, cookies are cleared
     * before settingWebview() issues the first load, the token receiver is registered before
     * TokenTask can broadcast, and the integrity result decides whether the app may continue.
     */
    private void onStartApp() throws AppIronException {

        Log.d(TAG, "onStartApp() 시작");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }

        if (!isNetworkConnected()) {
            finishAlert("네트워크 연결 상태를 확인해 주세요");
        } else {

            clearCookie();
            settingWebview();

            // fcm token 비동기 통신
            LocalBroadcastManager.getInstance(getApplication()).registerReceiver(tokenReceiver, new IntentFilter("kr.co.milalor.pp.MyFirebaseInstanceIdService"));
            myFirebaseInstanceIdService = new MyFirebaseInstanceIdService();
            TokenTask tokenTask = new TokenTask();
            tokenTask.execute();


            // Any result other than "0000" shows a non-cancelable dialog whose only button calls
            // getAppDestroy(), so the user cannot keep using the app.
            String result = appIron();
            Log.d(TAG, DEV_MODE + "");
            Log.d(TAG, result + "");
            if (!DEV_MODE) {
                if (!result.equals("0000")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("위변조 또는 DB접속 오류입니다 (" + result + ")")
                            .setCancelable(false)
                            .setPositiveButton("앱을 종료합니다.", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getAppDestroy();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setTitle("");
                    alert.show();
                }
            }
        }
    }


    /**
     * Configures the background scan through boolean and integer extras read by
     * BackgroundScanActivity and starts it for a result under REQUEST_CODE.
     */
    public void mVaccineMini() {

        Intent intent = new Intent(MainActivity.this, BackgroundScanActivity.class);

        intent.putExtra("useBlackAppCheck", true);
        intent.putExtra("showBlackAppName", true);
        intent.putExtra("scan_rooting", true);         //루팅 여부 체크
        intent.putExtra("scan_package", true);
        intent.putExtra("useDualEngine", false);          // 듀얼엔진 - false:단일엔진/ true:듀얼엔진
        intent.putExtra("backgroundScan", true);
        intent.putExtra("rootingexitapp", true);
        intent.putExtra("rootingyesorno", true);  // 루팅 검사 진행 여부 묻는 창
        intent.putExtra("rootingyes", true);

        intent.putExtra("rooting_delay_time", 0);
        intent.putExtra("show_update", false);
        intent.putExtra("show_license", false);
        intent.putExtra("show_notify", true);
        intent.putExtra("notifyClearable", false);
        intent.putExtra("notifyAutoClear", false);

        intent.putExtra("show_toast", false);

        intent.putExtra("show_warning", false);
        intent.putExtra("show_scan_ui", true);
        intent.putExtra("show_badge", false);
        intent.putExtra("bg_rooting", false);
        intent.putExtra("show_about", true);
        intent.putExtra("rooting_internal_check", false);
        intent.putExtra("scan_phishing", true);
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Fires the page's sessionCheck() only when a deadline from onPause() exists, the current URL
     * matches one of the listed fragments, and the current time is past that deadline. Clearing
     * session_timeout first makes this happen once per pause.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        if(isNetworkConnected() && webview != null){
            String url = webview.getUrl();

            if( url != null && session_timeout > 0 &&
                    (url.contains("") || url.contains("high") || url.contains("others")) &&
                    System.currentTimeMillis() > session_timeout){
                session_timeout = 0;
                webview.loadUrl("javascript:sessionCheck()");
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        super.onPause();
        String url = webview != null ? webview.getUrl() : null;

        if(url != null && (url.contains("") || url.contains("high") || url.contains("others"))) {

            // Deadline example: 9 * 60 * 60 * 1000 = 32,400,000 ms, so a pause at time T sets the
            // deadline to T plus nine hours.
            session_timeout = System.currentTimeMillis() + 9 * 60 * 60 * 1000;
        }
    }

    /**
     * Removes session cookies asynchronously and ignores the callback. Because it runs before
     * settingWebview(), the first page load starts without cookies left from a previous session.
     */
    private void clearCookie() {
        Log.d(TAG, "clearCookie");
        CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        });
    }

    /**
     * If READ_PHONE_STATE is missing, the request is made and startup continues in
     * onRequestPermissionsResult(). If it is already granted, onStartApp() runs directly.
     */
    private void checkPermission() throws AppIronException {
        Log.d(TAG, "checkPermission");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            onStartApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        // Only the first grant result is read, since READ_PHONE_STATE is the only permission
        // requested under this code. A denial ends the process.
        if (REQUEST_READ_PHONE_STATE == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    onStartApp();
                } catch (AppIronException e) {
                    throw new RuntimeException(e);
                }
            } else {

                getAppDestroy();

            }
        }
    }

    /**
     * Returns true whenever the system reports any active network, without checking whether that
     * network is actually connected.
     */
    private boolean isNetworkConnected() {
        Log.d(TAG, "isNetworkConnected");
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return true;
    }

    /**
     * Non-cancelable dialog that offers only exits: the back key and the negative button both end
     * the process, and the button also sends the task to the background first.
     */
    private void finishAlert(String message) {

        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
        ad.setCancelable(false);
        ad.setTitle("");
        ad.setMessage(message);

        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getAppDestroy();
                    return true;
                } else {
                    return false;
                }
            }
        });

        ad.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                moveTaskToBack(false);
                getAppDestroy();
            }
        });
        ad.show();
    }


    /**
     * Must run off the main thread, because it opens an HTTP connection and Android throws
     * NetworkOnMainThreadException for network calls on the UI thread. onPageFinished() starts it
     * on its own Thread, and it returns to the UI through updatehandler or runOnUiThread().
     */
    private void checkUpdate() {

        Log.d(TAG, "업데이트 버전체크 ");
        String newVer = "";

        String deviceVer = "";

        try {

            URL url = new URL(System.getProperty("kr.co.milalor.pp.verCheckUrl", VER_CHECK_URL));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The POST sends no body, and the server reply is used as the version string.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            conn.setDoOutput(true);

            InputStream is = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = "";

            // Lines are joined without separators and then trimmed, so the reply must be a single
            // version string such as 2.3.1.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            reader.close();
            conn.disconnect();
            newVer = buffer.toString().trim();
        } catch (Exception e) {
            Log.d("Error", e.getMessage() + "");
        }

        deviceVer = getVersionName(this);

        Log.d(TAG, newVer + "");
        Log.d(TAG, deviceVer + "");

        if (newVer != null && !newVer.equals("")) {
            // the dotted numbers compare part by part, the longer number being the larger, so 1.10 is newer than 1.9
            String[] newParts = newVer.split("\\."), deviceParts = deviceVer.split("\\.");
            int compare = 0;
            // More examples: new 2.0.1 against device 2.0 reaches a third part of "1" against "",
            // so the length difference is 1 - 0 = 1 and the update dialog is shown. Equal 1.2 and
            // 1.2 end at compare 0, and only a toast with the device version appears.
            for (int i = 0; compare == 0 && i < Math.max(newParts.length, deviceParts.length); i++) {
                String newPart = i < newParts.length ? newParts[i] : "", devicePart = i < deviceParts.length ? deviceParts[i] : "";
                compare = newPart.length() != devicePart.length() ? newPart.length() - devicePart.length() : newPart.compareTo(devicePart);
            }
            if (compare > 0) {
                updatehandler.sendEmptyMessage(1);
            }else {
                final String finalDeviceVer = deviceVer;
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this, finalDeviceVer + "", Toast.LENGTH_SHORT).show();
                    }});
            }
        }
    }

    /**
     * Returns "0000" as written, which is the value onStartApp() treats as a passed check.
     */
    private String appIron() throws AppIronException {
        Log.d(TAG, "");
        String errorCode = "0000";

        Log.d(TAG, "appIron: " + errorCode);

        return errorCode;
    }

    /**
     * Looks up this app's own installed package, so the NameNotFoundException branch applies only
     * when the lookup fails for the running package.
     */
    public String getVersionName(Context context) {

        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }

    /**
     * Created on the main thread, so the dialog is built there even though checkUpdate() sends the
     * message from a worker thread. Any message shows it, the dialog cannot be dismissed, and its
     * only button opens the Play Store listing and closes the activity.
     */
    Handler updatehandler = new Handler() {

        public void handleMessage(Message msg) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("업데이트 후 사용해주세요.")
                    .setCancelable(false)
                    .setPositiveButton("업데이트 바로가기",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

                                    startActivity(intent);
                                    finish();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.setTitle("업데이트 안내");
            alert.show();
        }
    };

    /**
     * Configures the WebView, starts the first page load, installs the navigation and
     * resource-intercepting client, exposes the bridge objects, and handles pop-up windows and
     * file choosers.
     */
    protected void settingWebview() {
        Log.d(TAG, "");

        webview = findViewById(R.id.webview);

        // The splash drawable is set as the background and then replaced by a transparent color.
        webview.setBackgroundResource(R.drawable.splash3);

        webview.setBackgroundColor(Color.TRANSPARENT);

        final WebSettings webSettings = webview.getSettings();
        // Remote debugging of page content is turned on only in builds flagged as debuggable.
        webview.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // No HTTP cache is used. Only the assets intercepted in shouldInterceptRequest() avoid
        // going to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 새창 열기 허용
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with the setting above, this sends window.open() calls to onCreateWindow() in
        // the chrome client.
        webSettings.setSupportMultipleWindows(true);


        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // sso 로그인 관련
        if (ssoURL != null) {
            Log.d(TAG, ssoURL + "");
            webview.loadUrl(ssoURL);
        }else {
            webview.loadUrl(MAIN_URL);
            Log.d(TAG, "settingWebview MAIN_URL: " + MAIN_URL);
        }


        // Decides which navigations leave the WebView. Returning true means the app handled the
        // URL itself, and returning false lets the WebView load it.
        webview.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent intent = null;

                if (url.startsWith("intent://")) {


                    try {
                        // Adding CATEGORY_BROWSABLE and clearing the component and selector means
                        // the parsed intent can only start activities that accept browsable
                        // intents, not a specific component named inside the URL.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }

                    } catch (URISyntaxException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("인증 과정에서 오류가 발생하였습니다. 관리자에게 문의하여주세요.")
                                .setCancelable(false)
                                .setPositiveButton("", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        finish();

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.setTitle("");
                        alert.show();

                    } catch (ActivityNotFoundException e) {
                        String packagename = intent.getPackage();
                        if (packagename != null && !packagename.equals("")) {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packagename));

                            startActivity(intent);
                        }
                    }
                    return true;
                } else if (url.startsWith("https://play.google.com/store/apps/details?id=")
                        || url.startsWith("market://details?id=")) {

                    // Reads the package ID from the store URL's query and opens it through the
                    // market: scheme. The URL is consumed even when no ID is found.
                    Uri uri = Uri.parse(url);
                    String packagename = uri.getQueryParameter("");
                    if (packagename != null && !packagename.equals("")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                        startActivity(intent);
                    }
                    return true;

                } else if (url.startsWith("")) {

                    // URLs matched by this branch open in an external ACTION_VIEW handler and
                    // never load in this WebView.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(intent);

                    return true;

                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Writes cookies to persistent storage after each page, so setCookie() and later
                // app launches see the current session.
                CookieManager.getInstance().flush();

                // The token is sent to the page once, on the first matching main page after TOKEN
                // is filled. If the token arrives late, later page finishes retry until the update
                // flag is cleared.
                if (TOKEN != null && !TOKEN.equals("") && update && (url.contains("low/main/main.do") || url.contains("high/main/main.do") || url.contains("apt/main/main.do") ||
                        url.contains("") || url.contains("tou/high/main/main.do") || url.contains("noami/low/main/main.do") || url.contains("noami/high/main/main.do"))) {
                    view.loadUrl("javascript:nativeAppDataReturn('" + TOKEN + "')");

                    update = false;
                }


                    // One version check per activity instance is started, on a new thread, when an
                    // intro, confirmation or main page finishes.
                    if ((url.contains("auth/confirmInfo.do") || url.contains("intro.do") || url.equalsIgnoreCase(MAIN_URL)) && update_version) {
                        Thread t =
                                new Thread() {
                                    public void run() {
                                        checkUpdate();
                                    }
                                };

                        t.start();

                        update_version = false;
                    }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    if (url.contains("jquery.mobile-1.4.5.min.js") || url.contains("jquery-1.11.2.min.js") || url.contains("highcharts.js")
                            || url.contains("jqm-datebox-1.4.5.all.min.js") || url.contains("") || url.contains("highcharts-option.js")
                            || url.contains("technical-indicators.src.js") || url.contains("raphael.min.js")) {

                        String name = url.split("/")[url.split("/").length - 1];
                        return new WebResourceResponse("application/javascript", "UTF-8",
                                getAssets().open(name));

                    } else if (url.contains("jquery.mobile-1.4.5.min.css") || url.contains("jqm-datebox-1.4.5.css")) {

                        String name = url.split("/")[url.split("/").length - 1];
                        return new WebResourceResponse("text/css", "UTF-8",
                                getAssets().open(name));

                    } else if (url.contains("tutorial_img") || url.contains("")) {

                        String name = url.split("/")[url.split("/").length - 1];

                        return new WebResourceResponse("image/png", "UTF-8",
                                getAssets().open(name));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return super.shouldInterceptRequest(view, url);
            }
        });

        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }


        // Each object is visible to page JavaScript under the given name, and only its
        // @JavascriptInterface methods can be called. These calls arrive on a WebView background
        // thread, not the main thread.
        webview.addJavascriptInterface(new MTranskeyBridge(), "MTranskey");
        webview.addJavascriptInterface(new MilalorXenixstudio(), "MilalorXenixstudio");
        webview.addJavascriptInterface(new MilalorAMICertification(), "MilalorAMICertification");
        webview.addJavascriptInterface(new MilalorCall(), "MilalorCall");

        webview.setWebChromeClient(new WebChromeClient() {

            // 새창 열기
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                // The pop-up WebView is never added to a layout. Handing it to the transport and
                // sending the message lets it receive the new window's first navigation, which its
                // client passes to an external ACTION_VIEW handler.
                final WebView newWebView = new WebView(MainActivity.this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);

                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });

                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                Log.d(TAG, "업로드 파일 선택 ");
                Log.d(TAG, "filePathCallback: " + filePathCallback);
                mFilePathCallback = filePathCallback;

                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooserIntent.setType("image/*");

                startActivityForResult(chooserIntent, 1);

                return true;
            }
        });

    }


    /**
     * Opens the secure keypad on request from page JavaScript and reads its options from one
     * string argument.
     */
    protected class MTranskeyBridge {

        @JavascriptInterface
        public void setKey(final String arg) {

            // The work moves to the main thread, because it starts activities and shows dialogs.
            handler.post(new Runnable() {

                @Override
                public void run() {

                    Log.d(TAG, "");

                    String[] tmp = null;
                    String str = null;
                    int keyboardType = 5;//키패드타입 (4:숫자,5:쿼티) Default = 5
                    int inputType = 4;//입력타입 (1:비밀번호,2:패스워드,3:유효성검사,4:형식제한없는 ,5:IP) Default = 4
                    int maxLength = 16;// Default = 16
                    byte[] keydata = null;
                    String inputTitle = "";

                    Map<String, String> keyMap = new HashMap<String, String>();

                    // The argument has the form key=value;key=value. Example:
                    // keyboardType=ctrlview;keypadType=number;maxLength=6 selects the dialog with
                    // the numeric pad. Each pair must contain "=", because element 1 is read
                    // directly, and a value such as b=c in a=b=c is cut to b.
                    tmp = arg.split(";");

                    for (String s : tmp) {
                        String[] str_arr = s.split("=");
                        keyMap.put(str_arr[0], str_arr[1]);
                    }

                    if(keyMap.containsKey("keyboardType")){
                        if(keyMap.get("keyboardType").equals("fullview")){
                            useDailog = false;
                        } else if(keyMap.get("keyboardType").equals("ctrlview")){
                            useDailog = true;
                        }
                    } else{
                        // Without a keyboardType key, or with an unknown keyboardType value, the
                        // choice falls to full view or keeps the previous useDailog setting.
                        useDailog = false;
                    }



                    if(keyMap.containsKey("keydata")){
                        keydata = Utils.hexToByteArray(keyMap.get("keydata"));
                    } else{
                        keydata = new byte[16] ;
                    }


                    if(keyMap.containsKey("inputTitle")){
                        inputTitle = keyMap.get("inputTitle");
                    } else{
                        inputTitle = "";
                    }

                    if (keyMap.containsKey("keypadType")) {
                        str = keyMap.get("keypadType");
                        if (str.equalsIgnoreCase("alpha")) {
                            keyboardType = 5;
                        } else if (str.equalsIgnoreCase("number")) {
                            keyboardType = 4;
                        }
                    }else{
                        keyboardType = 5;
                    }

                    if (keyMap.containsKey("inputType")) {
                        str = keyMap.get("inputType");
                        if (str.equalsIgnoreCase("pass1")) {
                            inputType = 1;
                        } else if (str.equalsIgnoreCase("pass2")) {
                            inputType = 2;
                        } else if (str.equalsIgnoreCase("text")) {
                            inputType = 4;
                        }
                    }else{
                        inputType = 4;
                    }

                    if (keyMap.containsKey("maxLength")) {
                        // The value must be a decimal integer. Anything else throws
                        // NumberFormatException on the main thread.
                        maxLength = Integer.parseInt(keyMap.get("maxLength"));
                    }

                    // The dialog path always passes fixed settings (keypad type 4, input type 2,
                    // maximum 8 characters, margin 5) to the chosen slot, and only the choice of
                    // slot follows keypadType. The full-view path uses all of the parsed values.
                    if(useDailog) {

                        if (keyboardType == 4) {

                            initTransKeyPadDialog(1, 4, 2, "", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, keydata);
                            m_tkDialogMngr[1].showKeypad(4, 0);
                        } else {
                            initTransKeyPadDialog(0, 4, 2, "", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, keydata);
                            m_tkDialogMngr[0].showKeypad(5, 0);
                        }

                    } else  {
                        showTransKey(keyboardType, inputType, inputTitle, maxLength, keydata);

                    }

                    keyMap.clear();

                }
            });

        }
    }

    /**
     * Brings the named app forward if it appears to be running, launches it if it is installed but
     * not running, and opens its Play Store page if it is not installed.
     */
    protected class MilalorXenixstudio {

        @JavascriptInterface
        public void isMilalorXenixstudis(String packagename) {

            boolean inForground = false;
            PackageInfo packageinfo = null;

            try {
                // Used only as an installed-package test: NameNotFoundException leads to the store
                // fallback in the catch block.
                packageinfo = getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

                final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

                // An app counts as running when one of the visible processes has exactly the
                // package name as its process name.
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(packagename)) {
                        inForground = true;
                    }
                }

                if (inForground) {


                    List<ActivityManager.RunningTaskInfo> recentTasks = null;

                    // Scans up to 100 running tasks and moves forward every task whose top
                    // activity belongs to the package.
                    recentTasks = activityManager.getRunningTasks(100);

                    if (!recentTasks.isEmpty()) {
                        int N = recentTasks.size();

                        for (int i = 0; i < N; i++) {
                            ActivityManager.RunningTaskInfo taskInfo = recentTasks.get(i);

                            if(taskInfo.topActivity.getPackageName().equals(packagename)) {
                                activityManager.moveTaskToFront(taskInfo.id, 0);

                            }
                        }
                    }

                } else {

                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packagename);

                    // NEW_TASK puts the launched app in its own task instead of stacking it onto
                    // this activity's task.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(launchIntent);

                }

            } catch (PackageManager.NameNotFoundException e) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));

                startActivity(intent);
            }
        }
    }

    /**
     * Key-value storage for page JavaScript, kept in private SharedPreferences files. commit()
     * writes synchronously, so a value is on disk before the bridge call returns.
     */
    protected class MilalorAMICertification {

        @JavascriptInterface
        public void setcertification(String key, String value) {


            SharedPreferences aprefs = getSharedPreferences("AMI_CERTIFICATION", MODE_PRIVATE);
            SharedPreferences.Editor editor = aprefs.edit();
            editor.putString(key, value);
            editor.commit();
        }

        @JavascriptInterface
        public String getcertification(String key) {

            SharedPreferences aprefs = getSharedPreferences("AMI_CERTIFICATION", MODE_PRIVATE);

            // A missing key returns "", so the page cannot tell a missing key from a stored empty
            // value.
            return aprefs.getString(key, "");
        }

        @JavascriptInterface
        public void setSelfCertification(String key, String value) {


            SharedPreferences aprefs = getSharedPreferences("", MODE_PRIVATE);
            SharedPreferences.Editor editor = aprefs.edit();
            editor.putString(key, value);
            editor.commit();
        }

        @JavascriptInterface
        public String getSelfCertification(String key) {

            SharedPreferences aprefs = getSharedPreferences("", MODE_PRIVATE);

            return aprefs.getString(key, "");
        }

        @JavascriptInterface
        public void setCookie(String flag) {

            Log.d(TAG, "ami_cookie setCookie");

            SharedPreferences aprefs = getSharedPreferences("AMI_COOKIE", MODE_PRIVATE);
            SharedPreferences.Editor editor = aprefs.edit();

            if (flag.equals("true")) {
                editor.putString("ami_cookie", CookieManager.getInstance().getCookie(MAIN_URL));
            } else {
                editor.putString("ami_cookie", "");
            }

            editor.commit();
        }

        @JavascriptInterface
        public void setWidgetUserInfo(String uid, String userinfo) {

            Log.d(TAG2, "");
            Log.d(TAG2, "userId: " + uid);
            Log.d(TAG2, "userVal: " + userinfo);

            SharedPreferences aprefs = getSharedPreferences("AMI_WIDGET", MODE_PRIVATE);
            SharedPreferences.Editor editor = aprefs.edit();

            editor.putString("userId", uid);
            editor.putString("userVal", userinfo);
            editor.commit();

            // After saving, an explicit APPWIDGET_UPDATE broadcast goes to AppWidget1 so it can
            // refresh from these values.
            Intent intent = new Intent(MainActivity.this, AppWidget1.class);
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            sendBroadcast(intent);

        }
    }

    protected class MilalorCall {

        @JavascriptInterface
        public void call() {

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no calling permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(""));

            startActivity(intent);

        }
    }


    /**
     * Full-screen keypad path: the result returns in onActivityResult() under request code 0 and
     * goes through the keypad decoding branch there.
     */
    public void showTransKey(int keyboardType, int inputType, String inputTitle, int maxLength, byte[] keydata) {
        Log.d(TAG, "");

        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }

        Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);

        intent.putExtra("mTK_keypadType", keyboardType);//키패드타입 (Default = 5)
        intent.putExtra("mTK_inputType", inputType);//입력타입 (Default = 4)
        intent.putExtra("mTK_label", inputTitle);
        intent.putExtra("mTK_maxLength", maxLength);
        intent.putExtra("mTK_cryptType", 1);// 1 : SEED, 2 : ARIA


        intent.putExtra("mTK_secureKey", new byte[]{}); // 비워서 넘길 경우 동적으로 생성함.


        startActivityForResult(intent, 0);
    }


    /**
     * Prepares one dialog slot with intent extras from getIntentParam(), using an edit-character
     * rate of 50, and registers this activity as its listener so the dialog reports back through
     * done() and cancel(). Any exception is only printed, which leaves the slot unprepared.
     */
    public void initTransKeyPadDialog(
            int dialogInstance,
            int keypadType,
            int inputType,
            String inputTypeTitle,
            String hint,
            int maxLength,
            String maxLengthMsg,
            int setKeypadMargin,
            byte[] keydata
    ) {

        try {
            /**
             * API 35 draw under sytem bar
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
            }

            Intent intent = getIntentParam(
                    keypadType,
                    inputType,
                    inputTypeTitle,
                    hint,
                    maxLength,
                    maxLengthMsg,
                    setKeypadMargin,
                    50,
                    keydata
            );

            m_tkDialogMngr[dialogInstance].init(intent);
            m_tkDialogMngr[dialogInstance].setTransKeyListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling is handled exactly like completion, so done() decides from the intent's data
     * length whether anything is sent.
     */
    public void cancel(Intent intent) {
        done(intent);
    }

    /**
     * Called by the keypad dialog. The page receives the encrypted string and its length. The
     * decrypted bytes are overwritten with 0x01 and the text buffer is cleared before returning.
     * Example: cipherData ABC with length 4 calls javascript:inputValue('ABC','4').
     */
    public void done(Intent intent) {
        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }


        // A null intent or a data length of 0 means nothing was entered, and the page is not
        // called.
        if (intent == null) {
            return;
        }

        String cipherData = intent.getStringExtra("mTK_cipherData");                  // 암호화된 데이터를 넘겨 받습니다.
        String tempString;
        byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");       // 세션정보(암/복호화에 필요한 키)를 넘겨 받습니다.
        int dataLength = intent.getIntExtra("mTK_dataLength", 0);            // decodeData Length.
        if (dataLength == 0)
            return;

        StringBuffer plainDataBuffer = new StringBuffer();

        try {
            TransKeyCipher cipher = new TransKeyCipher("SEED");
            cipher.setSecureKey(secureKey);

            byte[] decodeData = new byte[dataLength];
            if (cipher.getDecryptCipherData(cipherData, decodeData) == false) {
                tempString = new String("plainData decode fail...");
                plainDataBuffer = new StringBuffer(tempString);

                for (int i = 0; i < dataLength; i++) {
                    decodeData[i] = 0x01;
                }
            } else {
                tempString = new String(decodeData);
                plainDataBuffer = new StringBuffer(tempString);

                for (int i = 0; i < dataLength; i++) {
                    decodeData[i] = 0x01;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String passParam = "'" + cipherData + "','" + dataLength + "'";

        plainDataBuffer.delete(0, plainDataBuffer.length());

        webview.loadUrl("javascript:inputValue(" + passParam + ")");
    }


    /**
     * Builds the extras that TransKeyDialog.init() reads. The secureKey parameter is accepted but
     * not put into the intent, because an empty key array is always sent.
     */
    public Intent getIntentParam(
            int keypadType,
            int inputType,
            String inputTitleHtml,
            String hint,
            int maxLength,
            String maxLengthMsg,
            int setKeypadMargin,
            int editCharRate,
            byte[] secureKey
    ) {
        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }

        Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);

        intent.putExtra("mTK_keypadType", keypadType); // Default 5

        intent.putExtra("mTK_inputType", inputType); //default=4
        intent.putExtra("mTK_cryptType", 1); // 1: SEED, 2: ARIA


        intent.putExtra("mTK_secureKey", new byte[]{}); // 비워서 넘길 경우 동적으로 생성함.

        intent.putExtra("mTK_label", inputTitleHtml); // default 숫자입력 8자리 입력하세요.
        intent.putExtra("mTK_disableSpace", false);//default=false
        intent.putExtra("mTK_maxLength", maxLength);//default=infinity
        intent.putExtra("mTK_maxLengthMessage", maxLengthMsg); //default=자릿수가 초과 되었습니다.
        intent.putExtra("mTK_setHint", hint);
        intent.putExtra("mTK_setHintTextSize", 0);//pixel, default=18pixel
        intent.putExtra("mTK_showCursor", true);//default=false
        intent.putExtra("mTK_SetEditCharReduceRate", editCharRate);//0 ~ 100
        intent.putExtra("mTK_disableSymbol", false);//default=false
        intent.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다.");//default=심볼키는 사용할 수 없습니다.
        intent.putExtra("mTK_SetKeypadMargin", setKeypadMargin);//0 ~ 100, default=50(random)
        intent.putExtra("mTK_ButtonEventListenerType", 1);//default=0 : OnClick, 1 : OnTouch

        return intent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "리턴 onActivityResult()");

        Log.d(TAG, "requestCode: " + String.valueOf(requestCode));
        Log.d(TAG, "resultCode: " + String.valueOf(resultCode));

        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }


        super.onActivityResult(requestCode, resultCode, data);

        //File upload.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "RESULT_OK 아님");

            if (mFilePathCallback != null) {
                // The chooser callback has to be answered even on failure, with null. Otherwise
                // the page cannot open another chooser.
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = null;
            return;

        } else if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "취소됨 RESULT_CANCELED");

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            mFilePathCallback = null;
            return;
        }


        if (requestCode == 1) {
            Log.d(TAG, "");

            // parseResult() turns the returned intent into the URI array the WebView expects. The
            // callback is not cleared here, and the next onShowFileChooser() call replaces it.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));

            return;

        }

        // 여기부터는 transkey
        String plainData;
        String plainDataEx;
        String cipherData;
        String errorMsg;


        // A keypad result with no intent is ignored, and the page is not called.
        if (data == null)
            return;

        errorMsg = data.getStringExtra("mTK_errorMessage");
        if (errorMsg == null)
            errorMsg = "";


        if (Global.debug) {
            Log.e("Error", errorMsg);
        }

        byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");       // 세션정보(암/복호화에 필요한 키)를 넘겨 받습니다.
        cipherData = data.getStringExtra("mTK_cipherData");                 // 암호화된 데이터를 넘겨 받습니다.
        int dataLength = data.getIntExtra("mTK_dataLength", 0);              // decodeData Length.
        String tempString;

        StringBuffer plainDataBuffer = new StringBuffer(), plainDataExBuffer = new StringBuffer();

        try {
            TransKeyCipher cipher = new TransKeyCipher("SEED");
            cipher.setSecureKey(secureKey);

            // The same cipher text is decrypted twice into separate buffers, and only the first
            // result is sent to the page. Each byte array is overwritten with 0x01 right after it
            // has been copied into a string.
            byte[] decodeData = new byte[dataLength];
            if (cipher.getDecryptCipherData(cipherData, decodeData) == false) {
                tempString = new String("plainData decode fail...");
                plainDataBuffer = new StringBuffer(tempString);

                for (int i = 0; i < dataLength; i++) {
                    decodeData[i] = 0x01;
                }
            } else {
                tempString = new String(decodeData);
                plainDataBuffer = new StringBuffer(tempString);

                for (int i = 0; i < dataLength; i++) {
                    decodeData[i] = 0x01;
                }
            }

            decodeData = new byte[dataLength];
            if (cipher.getDecryptCipherData(cipherData, decodeData) == false) {
                tempString = new String("plainDataEx decode fail...");
                plainDataExBuffer = new StringBuffer(tempString);

                for (int i = 0; i < dataLength; i++) {
                    decodeData[i] = 0x01;
                }
            } else {
                tempString = new String(decodeData);
                plainDataExBuffer = new StringBuffer(tempString);

                for (int i = 0; i < dataLength; i++) {
                    decodeData[i] = 0x01;
                }
            }
            // URL-encoding keeps the value safe inside the single-quoted JavaScript literal built
            // below. Example: a b' becomes a+b%27. If any step throws, the page receives the text
            // null.
            plainData = URLEncoder.encode(plainDataBuffer.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            plainData = null;
        }

        String passParam = "'" + plainData + "','" + dataLength + "'";

        plainDataBuffer.delete(0, plainDataBuffer.length());
        plainDataExBuffer.delete(0, plainDataExBuffer.length());

        webview.loadUrl("javascript:inputValue(" + passParam + ")");

    }


    /**
     * Back key routing: auth screens return to MAIN_URL; intro and main pages need a second press
     * within two seconds to exit; other pages go back in WebView history. Everything else falls
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.e("",webview.getUrl());

            if(webview.getUrl().contains("auth/selfCert.do") ||
                    webview.getUrl().contains("auth/confirmInfo.do") || webview.getUrl().contains("auth/piguide.do")){
                webview.loadUrl(MAIN_URL);

            } else if(webview.getUrl().contains("intro.do") ||
                    webview.getUrl().contains("high/main/main.do") || webview.getUrl().contains("low/main/main.do")){
                if(!flagDestroy){
                    Toast.makeText(MainActivity.this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                    flagDestroy = true;
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                    // Returning false on the first press reports the key as unhandled, while
                    // flagDestroy stays set until mHandler clears it.
                    return false;
                } else{
                    Log.d(TAG, "flow getAppDestroy");
                    getAppDestroy();
                }

            } else if (webview.canGoBack()) {
                Log.d(TAG, "");
                webview.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /**
         * API 35 draw under sytem bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Cleans up in this order: the scan receiver and notifications, then the token receiver, then
     * the default destroy handling, and finally deletion of the app cache directory.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "종료 onDestroy");

        destroyVaccine();
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(tokenReceiver);

        super.onDestroy();

        FileUtils.deleteQuietly(getCacheDir());
    }

    /**
     * 앱 종료
     */
    private void getAppDestroy() {
        // Ends the app immediately: scan cleanup runs first, because killProcess() ends the
        // process right after finish() is requested, before later lifecycle callbacks can do that
        // cleanup.
        Log.d(TAG, "앱종료 getAppDestroy");
        destroyVaccine();
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Must run once per startVaccine() registration, because unregistering a receiver that is no
     * longer registered throws IllegalArgumentException.
     */
    private void destroyVaccine() {
        Log.d(TAG, "백신 종료 destroyVaccine");

        // notification 취소하기
        NotificationManager notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifiManager.cancel(SCAN_RESULT_NOTIFICATION_ID);
        notifiManager.cancel(SCAN_NOTIFICATION_ID);

        getApplication().unregisterReceiver(scanReceiver);
    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent() makes later getIntent() calls return this deep link instead of the one that
        // created the activity.
        setIntent(intent);

        Uri deepLinkUri = intent.getData();

        Log.d(TAG, "onNewIntent   ------------------------------------" + deepLinkUri);

        if (deepLinkUri != null) {

            Log.d(TAG, "onNewIntent 시작 onNewIntent() YES intent ");
            if (deepLinkUri.toString().indexOf("ssoLogin")>0) {

                // evaluateJavascript() returns a JSON-encoded result, so a JavaScript true arrives
                // as the string true. Any other answer loads the SSO target page, using the same
                // element-4 rule as onCreate().
                webview.evaluateJavascript("loginYn();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                        if (value != null && value.equals("true")) {
                            Log.d(TAG, "onNewIntent ssoURL  loginYn ------------------------------------ true");
                        }else {

                            String[] urlArray = deepLinkUri.toString().split("/");

                            if (urlArray.length > 4) {
                                ssoURL = MainActivity.MAIN_URL + "/" + urlArray[4];
                                Log.d(TAG, "onNewIntent ssoURL  ------------------------------------ false" + ssoURL);

                                webview.loadUrl(ssoURL);
                            }
                        }
                    }
                });
            }
        }

        // A push notification intent carrying type GCM shows its title and message in a dialog
        // that only the button can close.
        if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("GCM")) {


            alert_builder = new AlertDialog.Builder(this);
            alert_builder.setPositiveButton("",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = alert_builder.create();


            alert.setTitle(intent.getStringExtra("title"));
            alert.setMessage(intent.getStringExtra("message"));
            alert.setCancelable(false);
            alert.setIcon(R.drawable.ami_launcher);

            alert.show();
        }
    }

    /**
     * Runs the integrity check off the main thread and requests the push token only after the
     * check passes. Failure is reported through the mAppIronException field, because the result
     * value is always null.
     */
    class TokenTask extends AsyncTask<Void, Void, AppIronResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AppIronResult doInBackground(Void... voids) {
            AppIron mAppIron = AppIron.getInstance(MainActivity.this);

            try {
                // A failed check stores the exception and returns before the token request, so a
                // device that fails the check never gets a token.
                mAppIron.authenticateApp(APPIRON_URL, 30000);
            } catch (AppIronException e) {
                e.printStackTrace();
                mAppIronException = e;
                return null;
            }

            // Token retrieval is itself asynchronous. The listener may fire after onPostExecute(),
            // and it both sets TOKEN directly and broadcasts the value to tokenReceiver.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        Intent intent = new Intent();
                        intent.setAction(MyFirebaseInstanceIdService.TAG);
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
                        TOKEN = task.getResult();
                        intent.putExtra("token", task.getResult());
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(AppIronResult appIronResult) {

            /**
             * API 35 draw under sytem bar
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
            }

            super.onPostExecute(appIronResult);


            // Error codes are grouped by hundreds. Example: 1105 / 100 = 11 gives the network
            // message, while 1205 / 100 = 12 gives the integrity-failure message. Either way, the
            // dialog's only button ends the process.
            if (mAppIronException != null) {
                StringBuilder sb = new StringBuilder();

                // 네트워크 관련 오류 메시지
                if((mAppIronException.getErrorCode()/100) == 11) {
                    sb.append("네트워크에 연결할 수 없습니다. 잠시 후 다시 시도해주세요.");
                } else
                    sb.append("무결성 검증에 실패했습니다.");

                sb.append(String.format("", mAppIronException.getErrorCode(), mAppIronException.getErrorMessage()));
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(sb.toString() + ")")
                        .setCancelable(false)
                        .setPositiveButton("앱을 종료합니다.", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getAppDestroy();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("");
                alert.show();
            }
        }
    }

}
