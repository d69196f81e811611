/*
 * Runs one device security check from an intent. onCreate copies dozens of intent extras into
 * fields and Global statics, may build an about screen with engine versions and promotional
 * banners, and may ask for notification permission before calling startScan. startScan either
 * reads results already stored in the shared DBManager or starts a worker thread. Under a static
 * lock, that thread runs update and state checks, the license check, a root check that can block
 * until rootCheckResult is set elsewhere, and finally the scanner. The thread mostly reaches the
 * UI by sending handler message codes, which handleMessage turns into toasts, dialogs,
 * notifications, or a hand-off to BackgroundScan once this activity is finishing. Outcomes return
 * to the caller as numeric result codes through ResultHelper or setResult, and the finished field
 * records that one has been sent.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.BannerDownloadAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.BannerListener;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.PrefStore;
import com.WellaVik.mVaccine.b2b2c.util.RenewalThread;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.dalleria.license.RSLicenseChecker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class BackgroundScanActivity extends Activity implements BannerListener {

    static String TAG = "";
    private TextView summaryTextView = null;
    private TextView versionTextView = null;
    private TextView engineTextView = null;
    private TextView labelTextView = null;

    private TextView statusTextView = null;

    private TextView dbTextView = null;

    private AlertDialog resultAlert = null;
    private AlertDialog infoDialog = null;
    private AlertDialog otherDialog = null;

    /**
     * This option and the fields after it are filled from intent extras in onCreate. Most are
     * copied again into the extras of the intents built for notifications, ResultLogActivity and
     * BackgroundScan, so a relaunch carries the same settings.
     */
    private boolean autoScan;
    boolean enableNotice;
    boolean checkPermission;
    private boolean doScan;
    private boolean listAll;
    private boolean checkRmControl;
    /**
     * Bit 0x2 both binds the isolated service in onCreate and lets scanRooting consult that
     * service. The whole value is also handed to the engine as a static setting just before the
     * root check.
     */
    private int scanFlags;
    private boolean scanOnStart;
    boolean showReport;
    private boolean uninstallCheck;

    private boolean toastEnabled = true;
    private boolean warningEnabled = true;

    /**
     * startedFlag, pendingReboot and pendingWarning gate and steer the root check. With doScan
     * set, scanRooting checks only if at least one of them is true, and on a positive result it
     * picks message 98, 96 or 95 in that order of precedence. startScan sets pendingReboot when
     * all three are false, so doScan alone is enough to run the check.
     */
    private boolean startedFlag = false;
    private boolean pendingReboot = false;
    private boolean pendingWarning = false;

    /**
     * Static, so a listener installed through SetScanListener before launch is seen by the
     * instance that finishes the scan. Case 97 passes it the result list.
     */
    private static ScanResultListener scanResultListener;
    public final static int MODE_FULL = 1;
    public final static int MODE_QUICK = 2;

    private boolean showAbout = false;
    private boolean bannerReady = false;
    private boolean fromExternal = false;
    private boolean forceMode = false;
    private boolean sendAlarm = false;

    String sourceText = "";

    /**
     * Passed to runStateChecks as its stage. The default 1 matches none of the ACTION_SKIP
     * constants, so every step there stays eligible.
     */
    int scanType = 1;

    private int scanLevel = 1;
    /**
     * Seconds read from the intent. onCreate raises 1 or 2 to 3, and scanRooting hands the value
     * to the engine and uses it to time cancelling the alert notification.
     */
    private int delaySeconds;

    String sourceId = "";

    private boolean autoStart;

    private boolean aboutEnabled = false;
    private boolean deepScan;
    private boolean backgroundEnabled = true;
    private boolean fullScan;
    private boolean allowRoot;
    public boolean aboutOnly = true;

    boolean cancelled = false;

    private boolean autoUpdate = true;
    /**
     * runStateChecks reads these three to decide whether to show progress, run the updater's
     * update and restart, and dismiss the progress dialog.
     */
    boolean scanning = false;
    boolean needsUpdate = false;
    boolean needsRestart = false;
    private boolean runInBackground;
    /**
     * Steps of the worker thread mostly report by sending what codes here, and those codes match
     * the cases of handleMessage. This keeps them from touching views themselves.
     */
    final BackgroundScanActivityHandler handler = new BackgroundScanActivityHandler(this);
    boolean scannerStarted = false;

    public String scanMessage = "";
    public String warningMessage = "";
    public String notifyMessage = "";
    public String dialogTitle = "";

    boolean skipLicense;

    /**
     * Stage values for runStateChecks: 101 skips the wait, local update, restart and state-check
     * steps, while 103 skips only the update step. 102 is not tested there.
     */
    public final static int ACTION_SKIP_RESTART = 101;

    public final static int ACTION_SKIP_SETUP = 102;

    public final static int ACTION_SKIP_CLEANUP = 103;
    AlertDialog stopDialog;

    private ProgressDialog progressDialog;
    private AlertDialog scanStartDialog;
    private AlertDialog resultDialog;

    IMvcIsolService mvcService;
    boolean serviceBound;

    Map extras;

    int scanProgress;
    int resultCode;
    int scanIndex;

    SmartMedicUpdater updater;
    SmartMedicScannerImpl scanner;

    /**
     * The two notification ids replace each other. showScanNotification posts under
     * ALERT_NOTIFICATION_ID and cancels SCAN_NOTIFICATION_ID, and postResultNotification does the
     * reverse, so at most one of the two stays posted from these methods.
     */
    private static final int SCAN_NOTIFICATION_ID = 123456;
    static final int ALERT_NOTIFICATION_ID = 12345;

    /**
     * Together these give the requested custom toast duration: retryCount * timeUnitMs = 10 * 1000
     * = 10000 ms in foreground mode, and timeUnitMs * 2 = 2000 ms in background mode.
     */
    public static long retryCount = 10L;

    public static long timeUnitMs = 1000L;

    /**
     * Static, so at most one custom toast is held across instances. showCustomToast builds it only
     * while this is null, and cancelToast clears it.
     */
    public static Toast toast;
    public static final int STATUS_IDLE = 0;

    /**
     * Outcome of the root check, shared between threads. scanRooting resets it to STATUS_IDLE and
     * sets 1 itself when no check or no positive result applies; otherwise it polls until another
     * thread writes it. volatile makes those writes visible to the polling worker, and only the
     * value 1 lets the scan continue.
     */
    public static volatile int rootCheckResult;


    /**
     * Request code for ResultLogActivity. onActivityResult forwards that activity's result code as
     * this activity's own result.
     */
    public final static int REQUEST_RESULT_CODE = 777;

    /**
     * List of Map entries from DBManager.renewalVList. postResultNotification adds package details
     * to each Map in place through loadBaseInfo.
     */
    ArrayList scanResults;
    String scanTargetPackage;

    private boolean exportAppList = false;

    private String appListPath = "";

    private boolean showToast = true;

    private boolean notifyEnabled = true;

    String resultPackage = "";

    private NotificationManager notificationManager;

    /**
     * Static, so one DBManager is created per process and reused by later instances. onDestroy
     * calls closeDatabase on it without clearing the reference.
     */
    static DBManager dbManager;

    private String scanTarget;

    private String rootAppName = "";

    String resultSummary = "";
    /**
     * Bound in onCreate when doScan and bit 0x2 of scanFlags are both set. onDestroy unbinds it
     * only while serviceBound is true.
     */
    private ServiceConnection serviceConnection = new ScanServiceConnection(this);

    /**
     * Registered in onCreate only on API levels above TIRAMISU, and unregistered in onDestroy when
     * non-null.
     */
    BroadcastReceiver scanReceiver;
    /**
     * While this is false, checkLicense returns at once. onCreate also copies it into the engine's
     * static license flag.
     */
    private boolean licenseCheckEnabled = false;

    private String targetAction;
    private boolean showDetailText;

    /**
     * Listener handed to each BannerDownloadAsyncTask. Both download methods default it to this
     * activity when it is unset.
     */
    private BannerListener bannerCallback;
    private boolean notifyPermission = false;

    /**
     * Copies the intent options into fields and Global, prepares the about screen when asked, and
     * ends by either requesting notification permission or calling startScan. A null intent stops
     * setup right after the window settings, with no content view and no scan.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Constants.product_version = "";

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Zero animation ids suppress the enter transition; onPause does the same for the exit.
        this.overridePendingTransition(0, 0);

        Intent intent = getIntent();
        if (intent == null) return;

        // Created only on the first launch in the process. deleteVList then runs on every
        // creation, before any path below reads getVList or getMalwareList.
        if(dbManager == null){
            dbManager = DBManager.getInstance(getApplicationContext(), ScanOption.decode(""), null, 2);
        }
        dbManager.deleteVList();
        // Chained assignment: the engine's static autoUpdate and this field get the same value,
        // which is true when the extra is absent.
        SmartMedic.autoUpdate = autoUpdate = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        SmartMedic.licenseCheckEnabled = licenseCheckEnabled;

        // Built-in texts for the root dialogs. The extras tested further down can replace the
        // first three.
        scanMessage = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
        warningMessage = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
        notifyMessage = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));

        dialogTitle = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));

        boolean bFromExternal;
        bFromExternal = intent.getBooleanExtra(ScanOption.decode(""), false);
        this.fromExternal = bFromExternal;

        showAbout = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);

        // Global.bShowAbout is assigned only later in this method, so this test sees the value it
        // held before this launch. A value of 1 builds the about screen, -1 finishes and clears
        // the alert notification, and any other value falls through without a content view.
        if (showAbout) {
            if (Global.bShowAbout == 1) {
                // getIdentifier returns 0 for an unknown resource, so a zero theme id is never
                // applied.
                if (getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")) != 0) {
                    setTheme(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                }

                setContentView(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));

                TextView device_name = (TextView) findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                ImageView device_image = (ImageView) findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                RelativeLayout tdcBanner = (RelativeLayout) findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                device_name.setText(DeviceSecurityUtil.getDeviceModelInfo(getApplicationContext()));
                // The device image shows this application's own icon.
                device_image.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));

                tdcBanner.setOnClickListener(new AboutClickListener(this));

                bannerCallback = this;

                VLog.log(TAG, ScanOption.decode("") + DeviceSecurityUtil.isWifiOrMobile(getApplicationContext()));

                engineTextView = (TextView) findViewById(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode("")));
                versionTextView = (TextView) findViewById(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode("")));
                updater = new SmartMedicUpdaterImpl(getApplicationContext());
                // Only launches flagged as external show the database info line; otherwise that
                // view is hidden.
                if (bFromExternal) {
                    dbTextView = (TextView) findViewById(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode("")));
                    if (dbTextView != null) {
                        dbTextView.setText(CheckRemoteOption.decode("") + updater.getDbInfo());
                    }
                } else {
                    dbTextView = (TextView) findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                    if (dbTextView != null) {
                        dbTextView.setVisibility(View.GONE);
                    }

                }
                versionTextView.setText(ScanOption.decode("") + updater.getVersion());
                engineTextView.setText(CheckRemoteOption.decode("") + updater.getEngineVersion());
                // Marks the about screen as built. onBackPressed lets back close the activity only
                // after this is set.
                bannerReady = true;
            }
            else if (Global.bShowAbout == -1) {
                finish();
                NotificationHelper.cancelNotification(getApplicationContext(), ALERT_NOTIFICATION_ID);
            }
        }

        autoStart = intent.getBooleanExtra(ScanOption.decode(""), false);

        autoScan = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        enableNotice = intent.getBooleanExtra(ScanOption.decode(""), true);
        checkPermission = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        doScan = intent.getBooleanExtra(ScanOption.decode(""), true);
        listAll = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        scanFlags = intent.getIntExtra(ScanOption.decode(""), 0);
        scanOnStart = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        showReport = intent.getBooleanExtra(ScanOption.decode(""), false);
        uninstallCheck = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);


        exportAppList = intent.getBooleanExtra(ScanOption.decode(""), false);

        appListPath = intent.getStringExtra(CheckRemoteOption.decode(""));

        cancelled = intent.getBooleanExtra(ScanOption.decode(""), false);

        resultPackage = intent.getStringExtra(CheckRemoteOption.decode(""));

        skipLicense = intent.getBooleanExtra(ScanOption.decode(""), true);

        fullScan = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);

        deepScan = intent.getBooleanExtra(ScanOption.decode(""), false);

        aboutOnly = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);

        startedFlag = intent.getBooleanExtra(ScanOption.decode(""), false);

        pendingReboot = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);

        pendingWarning = intent.getBooleanExtra(ScanOption.decode(""), false);

        scanTargetPackage = intent.getStringExtra(CheckRemoteOption.decode(""));

        runInBackground = intent.getBooleanExtra(ScanOption.decode(""), false);

        allowRoot = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);

        showDetailText = intent.getBooleanExtra(ScanOption.decode(""), true);


        // A second extra overwrites the fromExternal value read above, and the license test below
        // can clear it again.
        this.fromExternal = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);

        notifyEnabled = intent.getBooleanExtra(ScanOption.decode(""), true);

        toastEnabled = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);

        warningEnabled = intent.getBooleanExtra(ScanOption.decode(""), true);

        // Defaults to the field's current value, which is true on a new instance.
        backgroundEnabled = intent.getBooleanExtra(CheckRemoteOption.decode(""), backgroundEnabled);

        sourceText = intent.getStringExtra(ScanOption.decode(""));

        scanType = intent.getIntExtra(CheckRemoteOption.decode(""), 1);
        scanLevel = intent.getIntExtra(ScanOption.decode(""), 1);

        delaySeconds = intent.getIntExtra(CheckRemoteOption.decode(""), 0);

        checkRmControl = intent.getBooleanExtra(ScanOption.decode(""), false);

        sourceId = intent.getStringExtra(CheckRemoteOption.decode(""));

        forceMode = intent.getBooleanExtra(ScanOption.decode(""), false);

        sendAlarm = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);

        showToast = intent.getBooleanExtra(ScanOption.decode(""), true);

        aboutEnabled = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        notifyPermission = intent.getBooleanExtra(ScanOption.decode(""), false);

        latestVersion = intent.getStringExtra(CheckRemoteOption.decode(""));

        targetAction = intent.getStringExtra(ScanOption.decode(""));
        // Removes one extra after the reads, so later reads of this same intent object no longer
        // find it.
        intent.removeExtra(CheckRemoteOption.decode(""));

        // Each override replaces a default text only when its extra is present.
        if (intent.getStringExtra(ScanOption.decode("")) != null) {
            scanMessage = intent.getStringExtra(CheckRemoteOption.decode(""));
        }
        if (intent.getStringExtra(ScanOption.decode("")) != null) {
            warningMessage = intent.getStringExtra(CheckRemoteOption.decode(""));
        }
        if (intent.getStringExtra(ScanOption.decode("")) != null) {
            notifyMessage = intent.getStringExtra(CheckRemoteOption.decode(""));
        }

        // Positive delays below 3 seconds are raised to 3, so 1 or 2 becomes 3. A value of 0 keeps
        // the delay off, and negative or larger values pass through unchanged.
        if (delaySeconds > 0 && delaySeconds < 3) {
            delaySeconds = 3;
        }

        boolean hasLicense;
        // A license is detected either by the engine's own hasLicense or by a file under the data
        // path, depending on usesLicenseFile.
        if (!SmartMedic.usesLicenseFile(getApplicationContext())) {
            hasLicense = SmartMedic.hasLicense(getApplicationContext());
        } else {
            hasLicense = (new File(DeviceSecurityUtil.findDataPath(getApplicationContext()) + ScanOption.decode("")
            )).exists();
        }

        VLog.log(TAG, CheckRemoteOption.decode("") + hasLicense);

        // Order matters here. A license clears fromExternal first, so the next test forces
        // backgroundEnabled on only for unlicensed external launches.
        if (hasLicense) {
            fromExternal = false;
            VLog.log(TAG, ScanOption.decode(""));
        }

        if (fromExternal) {
            backgroundEnabled = true;
        }

        // Published into Global so that startScan, startScanner, showScanResultDialog and later
        // launches read the same mode. bShowAbout becomes 1 or 0 here, never -1.
        Global.isAppToApp = notifyPermission;
        Global.bShowAbout = aboutEnabled ? 1 : 0;
        Global.bBackgroundScan = backgroundEnabled ? 1 : 0;
        Global.bShowToast = toastEnabled;
        Global.bShowWarning = warningEnabled;

        // The isolated service is used only by the extra root test in scanRooting, which also
        // requires bit 0x2.
        if (doScan && (scanFlags & 0x2) == 0x2) {
            DeviceSecurityUtil.bindIsolService(getApplicationContext(), serviceConnection);
        }

        if (Global.debug) {
            Log.d(TAG, CheckRemoteOption.decode("") + autoScan);
            Log.d(TAG, ScanOption.decode("") + enableNotice);
            Log.d(TAG, CheckRemoteOption.decode("") + checkPermission);
            Log.d(TAG, ScanOption.decode("") + doScan);
            Log.d(TAG, CheckRemoteOption.decode("") + scanFlags);
            Log.d(TAG, ScanOption.decode("") + scanOnStart);
            Log.d(TAG, CheckRemoteOption.decode("") + showReport);
            Log.d(TAG, ScanOption.decode("") + uninstallCheck);
            Log.d(TAG, CheckRemoteOption.decode("") + skipLicense);
            Log.d(TAG, ScanOption.decode("") + fullScan);
            Log.d(TAG, CheckRemoteOption.decode("") + deepScan);
            Log.d(TAG, ScanOption.decode("") + runInBackground);
            Log.d(TAG, CheckRemoteOption.decode("") + allowRoot);
            Log.d(TAG, ScanOption.decode("") + showDetailText);
            Log.d(TAG, CheckRemoteOption.decode("") + notifyEnabled);
            Log.d(TAG, ScanOption.decode("") + toastEnabled);
            Log.d(TAG, CheckRemoteOption.decode("") + warningEnabled);

            Log.d(TAG, ScanOption.decode("") + toastEnabled);
            Log.d(TAG, CheckRemoteOption.decode("") + showAbout);
            Log.d(TAG, ScanOption.decode("") + forceMode);
            Log.d(TAG, CheckRemoteOption.decode("") + sendAlarm);
            Log.d(TAG, ScanOption.decode("") + showToast);
            Log.d(TAG, CheckRemoteOption.decode("") + exportAppList);

            Log.d(TAG, ScanOption.decode("") + appListPath);
            Log.d(TAG, CheckRemoteOption.decode("") + autoUpdate);

            Log.d(TAG, ScanOption.decode("") + cancelled);
            Log.d(TAG, CheckRemoteOption.decode("") + notifyPermission);
        }

        // The receiver exists only above TIRAMISU. There the inner O check is always true, so it
        // is registered as not exported.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ScanOption.decode(""));
            scanReceiver = new ScanActionReceiver(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.registerReceiver(scanReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(scanReceiver, filter);
            }
        }


        // Permission is requested only when notifyPermission is set and isAllowedNoti is not
        // already true. The outer else also runs when isAllowedNoti was true; it resets the flag
        // to false and starts the scan directly.
        if (notifyPermission && !Global.isAllowedNoti) {
            boolean isGranted = CommonUtil.checkNotiPermission(getApplicationContext());
            if (!isGranted) {
                VLog.log(TAG, CheckRemoteOption.decode(""));
                if (notifyPermission) {
                    // Request code 12233 is matched in onRequestPermissionsResult, which either
                    // starts the scan or ends with result code 1300.
                    ActivityCompat.requestPermissions(BackgroundScanActivity.this, new String[]{ScanOption.decode("")}, 12233);
                } else {
                    finished = true;
                    ResultHelper.sendResultCode(this, 1300, new String[0]);
                }
            } else {
                Global.isAllowedNoti = true;
                startScan();
            }
        } else {
            Global.isAllowedNoti = false;
            startScan();
        }
    }

    /**
     * Handles only request 12233. An empty grantResults, as when the request is interrupted,
     * counts as a denial: PermissionAlertActivity is opened and result 1300 is sent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12233) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Global.isAllowedNoti = true;
                startScan();
            } else {
                Global.isAllowedNoti = false;
                Intent intent = new Intent(this, PermissionAlertActivity.class);
                this.startActivity(intent);
                finished = true;
                ResultHelper.sendResultCode(this, 1300, new String[0]);
                finish();
            }
        }
    }

    /**
     * The dialog is non-cancelable, so it stays until message 11 or onDestroy dismisses it. It is
     * shown only while the activity is not finishing.
     */
    public void showScanStartDialog() {
        scanStartDialog = new AlertDialog.Builder(this).setTitle("").setMessage(getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))))
                .setCancelable(false).create();

        if (!isFinishing() && scanStartDialog != null) {
            scanStartDialog.show();
        }
    }

    /**
     * Chooses how this launch proceeds after permission handling. Outside about mode it first
     * shows a feedback toast and notification. It then either jumps to the results step for a
     * matching targetAction, starts a new worker thread when no other scan is running, or reads
     * results already stored in the database.
     */
    public void startScan() {
        // A null target becomes empty, so the equals test below and the extras built later never
        // see null.
        if (scanTargetPackage == null || scanTargetPackage.equals(""))
            scanTargetPackage = "";
        if (showAbout || CheckRemoteOption.decode("").equals(scanTargetPackage) ) {


            CommonUtil.isRunFgOrBg = runInBackground;
        } else {
            // A false showToast selects the plain system toast, shown only if Global allows
            // toasts. A true value selects the centred custom layout.
            if (!showToast) {

                if (Global.bShowToast) {
                    Toast.makeText(getApplicationContext(), getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if (Global.bBackgroundScan == 1) {
                    showCustomToast(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")), (int) (timeUnitMs * 2));
                } else {
                    showCustomToast(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")), (int) (retryCount * timeUnitMs));
                }

            }

            showScanNotification();
        }

        // With doScan on and none of the three root flags set, pendingReboot is turned on.
        // scanRooting then still runs its check, and a positive result leads to message 96.
        if (doScan && !startedFlag && !pendingReboot && !pendingWarning) {
            pendingReboot = true;
        }
        if (uninstallCheck) {
            scanTarget = "";
        } else {
            scanTarget = "";
        }

        // When targetAction contains the marker text, no scan is run. The entry is recorded under
        // latestVersion unless checkVList already finds it, and message 97 reports from the
        // database.
        if (targetAction != null && !"".equals(targetAction) && targetAction.indexOf(ScanOption.decode("")) > -1) {
            if (!dbManager.checkVList(latestVersion))
                dbManager.insertVList("", latestVersion, targetAction, CheckRemoteOption.decode(""));

            handler.sendEmptyMessage(97);
            return;
        }

        if (Global.debug) {
            Log.d(TAG, ScanOption.decode("") + Global.isAppToApp);
            Log.d(TAG, CheckRemoteOption.decode("") + Global.bShowAbout);
            Log.d(TAG, ScanOption.decode("") + CommonUtil.isRun);
        }

        // The two CommonUtil flags mark a scan already in progress from this or the other scan
        // activity. In that case, or in about mode, only stored results are read instead of
        // starting a second worker.
        if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity && !showAbout) {
            // finish() does not stop this method, so the worker thread below is still started
            // after result 1400 is set.
            if (!doScan && backgroundEnabled) {
                finished = true;
                setResult(1400);
                finish();
            }

            try {

                // The worker's order is fixed: state checks, then the license check that may clear
                // doScan, then the root check. The scanner starts only if scanRooting returns
                // true. The static lock keeps workers of different instances from overlapping, and
                // scanRooting may hold it for as long as a root dialog is open.
                new Thread() {
                    @Override
                    public void run() {
                        lock.lock();
                        CommonUtil.isRunFromBackgroundScanActivity = true;
                        runStateChecks(scanType);
                        checkLicense();
                        if (scanRooting(false)) {
                            startScanner();
                        }
                        lock.unlock();
                        CommonUtil.isRunFromBackgroundScanActivity = false;
                    }
                }.start();
            } catch (OutOfMemoryError e) {
                finished = true;
                ResultHelper.sendResultCode(this, 1000, new String[0]);
                finish();
            }
        } else {
            // Fallback when a scan is already running or the about screen is shown. listAll picks
            // the full list or only the malware list, and any exception leaves scanResults
            // unchanged.
            try {
                PackageManager pm = getApplicationContext().getPackageManager();
                if (listAll) {
                    scanResults = dbManager.renewalVList(pm, dbManager.getVList());
                } else {
                    scanResults = dbManager.renewalVList(pm, dbManager.getMalwareList());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored results go through message 97, which runs after finish() has been requested.
            // The foreground result dialog is therefore skipped there, while background mode still
            // hands off to BackgroundScan.
            if (scanResults != null && scanResults.size() > 0) {
                handler.sendEmptyMessage(97);
                finish();
                return;
            }
            // With nothing stored, the run ends with 1000 unless the about screen is on display,
            // in which case it stays open.
            if (Global.bShowAbout == 0) {
                finished = true;
                ResultHelper.sendResultCode(this, 1000, new String[0]);
                finish();
            } else {
                if (!showAbout) {
                    finished = true;
                    ResultHelper.sendResultCode(this, 1000, new String[0]);
                    finish();
                }

            }
        }
    }

    /**
     * Static, so every instance shares it. The worker thread holds it through the checks, the root
     * wait and the scanner start.
     */
    static ReentrantLock lock = new ReentrantLock();
    /**
     * Read from an extra in onCreate and used as the key for checkVList and insertVList in
     * startScan.
     */
    private String latestVersion;

    /**
     * Adds three values to the given Map and returns the same Map: the APK source path, its size
     * in bytes from the file channel, and the application label. The package name comes from the
     * Map itself. If the package is missing or the file cannot be read, the exception is printed
     * and the Map keeps only what was already added; for example, only the path is added when
     * opening the file fails.
     */
    Map loadBaseInfo(Map info) {
        String packageName = (String) info.get(ScanOption.decode(""));
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            info.put(CheckRemoteOption.decode(""), appInfo.sourceDir);
            FileInputStream fis = new FileInputStream(appInfo.sourceDir);
            long fileSize = fis.getChannel().size();
            info.put(ScanOption.decode(""), String.valueOf(fileSize));
            info.put(CheckRemoteOption.decode(""), appInfo.loadLabel(getApplicationContext().getPackageManager()).toString());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only the ResultLogActivity request is handled. Its result code becomes this activity's
     * result, so this activity's caller sees what the log screen returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Global.debug) {
            Log.d(TAG, CheckRemoteOption.decode("") + resultCode);
        }
        if (requestCode == REQUEST_RESULT_CODE) {
            setResult(resultCode);
            finished = true;
            finish();
        }
    }

    /**
     * Set just before a result is sent or finish is called. startScanner tests it so background
     * mode does not set result 1400 a second time.
     */
    public boolean finished = false;

    /**
     * Dismisses every dialog this activity may have created, since a dialog still attached when
     * the activity is destroyed leaks its window. It then closes the shared database, unbinds the
     * service and unregisters the receiver.
     */
    @Override
    protected void onDestroy() {
        if (stopDialog != null) {
            stopDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        if (scanStartDialog != null) {
            scanStartDialog.dismiss();
        }
        if (resultAlert != null) {
            resultAlert.dismiss();
        }
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (otherDialog != null) {
            otherDialog.dismiss();
        }



        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if ((serviceConnection != null) && (serviceBound)) {
            getApplicationContext().unbindService(serviceConnection);
        }
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
        super.onDestroy();
    }

    String resultLogInfo = "";

    /**
     * Opens the result log for this run and waits for its answer under REQUEST_RESULT_CODE, which
     * onActivityResult turns into this activity's result.
     */
    final void openResultLog() {

        Intent intent = new Intent(getApplicationContext(), ResultLogActivity.class);

        intent.putExtra(ScanOption.decode(""), scanTargetPackage);
        intent.putExtra(CheckRemoteOption.decode(""), false);
        intent.putExtra(ScanOption.decode(""), deepScan);
        intent.putExtra(CheckRemoteOption.decode(""), forceMode);
        intent.putExtra(ScanOption.decode(""), sendAlarm);
        intent.putExtra(CheckRemoteOption.decode(""), notifyEnabled);
        intent.putExtra(ScanOption.decode(""), listAll);

        intent.putExtra(CheckRemoteOption.decode(""), aboutEnabled);

        startActivityForResult(intent, REQUEST_RESULT_CODE);
    }

    /**
     * Back is ignored until the about screen has been built, so a running check cannot be left
     * with the back key.
     */
    @Override
    public void onBackPressed() {
        if (bannerReady) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Suppresses the exit transition to match the zero transition in onCreate.
        this.overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Runs on the worker thread after the root check has passed. It stops early with message 200
     * when remote-control apps are found. Otherwise it registers a ScanResultCallback and starts a
     * normal, extended or report scan as the options select. In background mode the activity
     * finishes with result 1400 before the scan starts, and the scan goes on without it.
     */
    final void startScanner() {

        if (scanner == null) {
            scanner = new SmartMedicScannerImpl(getApplicationContext());
        }

        // Any package returned by the remote-control check ends the run before scanning. Its list
        // becomes resultSummary for the dialog or the BackgroundScan hand-off in case 200.
        if (checkRmControl) {
            Set remoteControlApps = ManagerController.CheckRmControl(getApplicationContext());
            if (remoteControlApps.size() > 0) {
                VLog.log(TAG, ScanOption.decode("") + remoteControlApps.toString());
                resultSummary = remoteControlApps.toString();
                handler.sendEmptyMessage(200);
                return;
            }
        }

        scanner.setScanListener(new ScanResultCallback(this));




        scanner.setScanTarget(scanTarget);
        // With neither scan kind requested there is nothing to run, and message 5 finishes with
        // result 1000.
        if (!scanOnStart && !showReport) {
            handler.sendEmptyMessage(5);
        }

        // The finished test keeps result 1400 from being set when another path has already ended
        // the activity.
        if (Global.bBackgroundScan == 1) {
            if (!finished) {
                finished = true;

                setResult(1400);

                finish();
            }
        }

        if (scanOnStart) {
            // External launches use the extended scan with the configured level; other launches
            // use the plain scan.
            if (this.fromExternal) {
                scanner.setScanLevel(scanLevel);
                scanner.startExtendedScan();
            } else {
                scanner.startScan();
            }
        }

        if (showReport) {
            scanner.startReportScan();
        }
        // started() is called on a fresh ScanResultCallback, separate from the one registered on
        // the scanner above.
        if (scanOnStart || showReport) {
            new ScanResultCallback(this).started();
        }

    }

    /**
     * Runs updater steps on the worker thread, each skipped for certain stage values. The steps
     * are a one-second pause with a progress dialog, an update followed by a new scanner, a local
     * update for external launches, a restart, and two state checks that raise toasts 13 and 9.
     * Thread.sleep here blocks only the worker, not the UI thread.
     */
    private void runStateChecks(int stage) {

        VLog.log(TAG, ScanOption.decode("") + stage + CheckRemoteOption.decode(""));

        if (updater == null) {
            updater = new SmartMedicUpdaterImpl(getApplicationContext());
        }

        if (autoScan) {

            // Message 10 shows the spinner and the worker then waits one second; message 11
            // further down dismisses it.
            if (scanning && (stage != ACTION_SKIP_RESTART)) {
                handler.sendEmptyMessage(10);
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        // A failed network update is only printed, and a new scanner is still created and the
        // dialog dismissed.
        if (needsUpdate && (stage != ACTION_SKIP_CLEANUP)) {

            try {
                updater.update();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            scanner = new SmartMedicScannerImpl(getApplicationContext());
            handler.sendEmptyMessage(11);
        }

        if (fromExternal && (stage != ACTION_SKIP_RESTART) && enableNotice) {
            updater.applyLocalUpdate();
        }

        if (needsRestart && (stage != ACTION_SKIP_RESTART)) {

            try {
                updater.restart();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(11);
        }

        if (autoScan && scanning && (stage != ACTION_SKIP_RESTART)) {
            handler.sendEmptyMessage(11);
        }

        try {
            // Util.getState is compared with two fixed values. Any exception, including one from a
            // null state, is swallowed so the run continues to the license check.
            if (!scanning && autoScan && enableNotice && (stage != ACTION_SKIP_RESTART) && (!Util.getState().equals(ScanOption.decode("")))) {
                handler.sendEmptyMessage(13);
            }

            if (!scanning && autoScan && checkPermission && (stage != ACTION_SKIP_RESTART) && (!Util.getState().equals(CheckRemoteOption.decode("")))) {
                handler.sendEmptyMessage(9);
            }
        } catch (Exception e) {

        }

        VLog.log(TAG, ScanOption.decode("") + stage + CheckRemoteOption.decode(""));

    }

    /**
     * Posts the result notification first. In foreground mode it then shows a two-button result
     * dialog; in background mode it hands the result to BackgroundScan and does not show the
     * dialog. Without notification permission, the background path also sends 1300 and returns.
     */
    public void showScanResultDialog() {
        postResultNotification();
        resultDialog = new AlertDialog.Builder(this).setTitle(getString(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode(""))))
                .setMessage(getString(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode(""))))
                .setCancelable(false).setPositiveButton(CheckRemoteOption.decode(""), new ScanResultPositiveListener(this))
                .setNegativeButton(ScanOption.decode(""), new ScanResultNegativeListener(this)).create();

        if (Global.bBackgroundScan == 1) {
            Intent intent = new Intent(getApplicationContext(), BackgroundScan.class);
            intent.putExtra(CheckRemoteOption.decode(""), scanTargetPackage);
            intent.putExtra(ScanOption.decode(""), false);
            intent.putExtra(CheckRemoteOption.decode(""), forceMode);
            intent.putExtra(ScanOption.decode(""), sendAlarm);
            intent.putExtra(CheckRemoteOption.decode(""), notifyEnabled);
            intent.putExtra(ScanOption.decode(""), listAll);
            intent.putExtra(CheckRemoteOption.decode(""), notifyPermission);

            ResultHelper.startResultIntent(this, intent);

            boolean granted = CommonUtil.checkNotiPermission(getApplicationContext());
            if (!granted) {

                VLog.log(TAG, ScanOption.decode(""));
                finished = true;
                ResultHelper.sendResultCode(this, 1300, new String[0]);
                return;
            }

        } else {
            if (!isFinishing() && resultDialog != null) {
                resultDialog.show();
            }
        }
    }

    /**
     * Used by the dialog cases of handleMessage once the activity is finishing and cannot show its
     * own dialog. The action code and message travel to BackgroundScan, together with the first
     * target value if one is given. For example, case 93 sends 1200 with the root-app text and
     * resultSummary, and 1200 also adds FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void openBackgroundScan(int action, String message, String... target) {

        Intent intent = new Intent(getApplicationContext(), BackgroundScan.class);
        intent.putExtra(ScanOption.decode(""), true);
        intent.putExtra(CheckRemoteOption.decode(""), scanTargetPackage);
        intent.putExtra(ScanOption.decode(""), false);
        intent.putExtra(CheckRemoteOption.decode(""), forceMode);
        intent.putExtra(ScanOption.decode(""), sendAlarm);
        intent.putExtra(CheckRemoteOption.decode(""), action);
        intent.putExtra(ScanOption.decode(""), message);
        intent.putExtra(CheckRemoteOption.decode(""), listAll);
        intent.putExtra(ScanOption.decode(""), notifyPermission);
        if (action == 1200) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (target != null && target.length > 0) {
            intent.putExtra(CheckRemoteOption.decode(""), target[0]);
        }

        ResultHelper.startResultIntent(this, intent);

        boolean granted = CommonUtil.checkNotiPermission(getApplicationContext());
        if (!granted) {

            VLog.log(TAG, ScanOption.decode(""));
            finished = true;
            ResultHelper.sendResultCode(this, 1300, new String[0]);
        }
    }

    /**
     * Returns true only when the scan may proceed. With checkOnly false it runs the engine root
     * check, stores the result and root app name in resultSummary, and sends the matching dialog
     * message. It may then block the calling thread until rootCheckResult leaves STATUS_IDLE. With
     * checkOnly true, a positive result returns false at once without sending any message.
     */
    private boolean scanRooting(boolean checkOnly) {
        // An engine that is not ready ends the check with false. Only a real run shows the retry
        // dialog, through message 92.
        if (!SmartMedic.isEngineReady(getApplicationContext(), true)) {
            if (!checkOnly) {
                handler.sendEmptyMessage(92);
            }
            return false;
        }

        if (checkOnly) {
            VLog.log(TAG, CheckRemoteOption.decode(""));
        }
        VLog.log(TAG, ScanOption.decode(""));
        if (scanner == null) {
            scanner = new SmartMedicScannerImpl(getApplicationContext());
        }
        scanner.setScanTarget(scanTarget);
        // Reset before any branch runs, so the wait loop below keeps waiting unless a branch sets
        // 1.
        rootCheckResult = STATUS_IDLE;

        // Without doScan, or with all three root flags off, no check is done and the result is 1.
        if (doScan && (startedFlag || pendingReboot || pendingWarning)) {
            VLog.log(TAG, CheckRemoteOption.decode(""));
            // These two engine statics are set immediately before checkRooting is called.
            SmartMedicJni.checkSUFile = scanFlags;

            SmartMedicJni.rooting_DelayExit = delaySeconds;


            String[] appNames = new String[2];
            // checkRooting returns a numeric string and may write a root app name into
            // appNames[0]. parseInt below throws NumberFormatException for any non-numeric result.
            String result = scanner.checkRooting(allowRoot, appNames);
            if (Integer.parseInt(result) < 1) {
                // A result below 1 can still be overridden by the bound service check when bit 0x2
                // is set.
                if (serviceBound && (scanFlags & 0x2) == 0x2) {
                    if (DeviceSecurityUtil.checkMagiskService(mvcService)) {
                        result = ScanOption.decode("");
                    }
                }
            }

            VLog.log(TAG, CheckRemoteOption.decode(""));
            // When Global.checkRootProcess is off, one specific result value is mapped to another
            // before the name lookup.
            if ((!Global.checkRootProcess) && (ScanOption.decode("").equals(result))) {
                result = CheckRemoteOption.decode("");
            }

            // appNames[0] is dereferenced without a null test, so checkRooting is expected to fill
            // it. A non-empty name is kept as rootAppName.
            if (!appNames[0].isEmpty() && !appNames[0].equals("")) {
                rootAppName = appNames[0];
                if (Global.debug) {
                    Log.d(TAG, ScanOption.decode("") + rootAppName);
                }
            }

            // For one result value the name is looked up again through CommonUtil. When no name is
            // found, the result is replaced.
            if (CheckRemoteOption.decode("").equals(result)) {
                rootAppName = CommonUtil.findRootingAppName(getApplicationContext(), rootAppName);
                if (rootAppName == null) {
                    result = ScanOption.decode("");
                }
            }
            // Joins the result and app name with a separator. resultSummary is later sent as the
            // target extra to BackgroundScan.
            resultSummary = result + CheckRemoteOption.decode("") + rootAppName;

            VLog.log(TAG, ScanOption.decode(""));
            if (Integer.parseInt(result) > 0) {
                if (checkOnly) {
                    return false;
                }
                // Schedules message 20 to cancel the alert notification 4 seconds before the delay
                // ends, never below zero. A delay of 10 gives 6 seconds, while the minimum of 3
                // gives 0.
                if (delaySeconds > 0) {
                    int delaySec = delaySeconds;
                    if (delaySec < 4) {
                        delaySec = 0;
                    } else {
                        delaySec -= 4;
                    }
                    handler.sendEmptyMessageDelayed(20, delaySec * 1000);
                }
                // Results 3 and 4 have their own dialogs (94 and 93) and end the check with false.
                // Other positive results pick a dialog from the root flags.
                if (Integer.parseInt(result) == 3) {
                    handler.sendEmptyMessage(94);
                    return false;
                }
                if (Integer.parseInt(result) == 4) {
                    handler.sendEmptyMessage(93);
                    return false;
                }

                // startedFlag returns false right after message 98. Messages 96 and 95 instead
                // fall through to the wait loop, so the scan can still proceed if rootCheckResult
                // is later set to 1.
                if (startedFlag) {
                    handler.sendEmptyMessage(98);
                    return false;
                } else {

                    if (pendingReboot) {

                        handler.sendEmptyMessage(96);

                    } else if (pendingWarning) {
                        handler.sendEmptyMessage(95);
                    }
                }

            } else {
                // A non-positive result passes the check immediately.
                rootCheckResult = 1;
            }
        } else {
            rootCheckResult = 1;
        }

        VLog.log(TAG, CheckRemoteOption.decode(""));
        // block until another component sets rootCheckResult
        while (rootCheckResult == STATUS_IDLE) {
            try {
                // Polled every 300 ms on the worker thread while the static lock is held, so no
                // other worker can start meanwhile. Interrupts are ignored.
                Thread.sleep(300);
            } catch (Exception e) {
            }
        }
        VLog.log(TAG, ScanOption.decode("") + rootCheckResult);
        VLog.log(TAG, CheckRemoteOption.decode(""));

        return (rootCheckResult == 1);
    }

    /**
     * Stops the scanner first when scannerStarted is set, then shows a non-cancelable dialog with
     * positive and negative listeners.
     */
    public void showScanStopDialog() {
        if (scanner != null && scannerStarted) {
            scanner.stopScan();
        }

        stopDialog = new AlertDialog.Builder(this).setTitle(CheckRemoteOption.decode(""))
                .setMessage(ScanOption.decode(""))
                .setCancelable(false).setPositiveButton(CheckRemoteOption.decode(""), new ScanStopPositiveListener(this))
                .setNegativeButton(ScanOption.decode(""), new ScanStopNegativeListener(this)).create();

        if (!isFinishing() && stopDialog != null) {
            stopDialog.show();
        }
    }

    /**
     * Fills each result Map with package details, then posts the result notification; tapping it
     * reopens ResultLogActivity with this run's options. It cancels the alert notification first,
     * so only the result notification remains. It reports 1300 when notifications are not
     * permitted.
     */
    void postResultNotification() {
        if (Global.debug) {
            Log.d(TAG, ScanOption.decode(""));
        }

        String message = getString(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode("")));
        String title = getString(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode("")));
        String ticker = getString(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode("")));

        Intent intent = new Intent(getApplicationContext(), ResultLogActivity.class);

        // loadBaseInfo changes the Maps held by scanResults in place, so its return value is not
        // needed here.
        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); i++) {
                loadBaseInfo((Map) scanResults.get(i));
            }
        }

        intent.putExtra(CheckRemoteOption.decode(""), scanTargetPackage);
        intent.putExtra(ScanOption.decode(""), false);
        intent.putExtra(CheckRemoteOption.decode(""), autoScan);
        intent.putExtra(ScanOption.decode(""), enableNotice);
        intent.putExtra(CheckRemoteOption.decode(""), checkPermission);
        intent.putExtra(ScanOption.decode(""), doScan);
        intent.putExtra(CheckRemoteOption.decode(""), listAll);
        intent.putExtra(ScanOption.decode(""), uninstallCheck);
        intent.putExtra(CheckRemoteOption.decode(""), scanOnStart);
        intent.putExtra(ScanOption.decode(""), showReport);
        intent.putExtra(CheckRemoteOption.decode(""), skipLicense);
        intent.putExtra(ScanOption.decode(""), deepScan);
        intent.putExtra(CheckRemoteOption.decode(""), fullScan);
        intent.putExtra(ScanOption.decode(""), pendingReboot);
        intent.putExtra(CheckRemoteOption.decode(""), pendingWarning);
        intent.putExtra(ScanOption.decode(""), notifyEnabled);
        intent.putExtra(CheckRemoteOption.decode(""), forceMode);
        intent.putExtra(ScanOption.decode(""), sendAlarm);

        intent.putExtra(CheckRemoteOption.decode(""), fromExternal);

        intent.putExtra(ScanOption.decode(""), backgroundEnabled);
        intent.putExtra(CheckRemoteOption.decode(""), notifyEnabled);
        intent.putExtra(ScanOption.decode(""), listAll);
        intent.putExtra(CheckRemoteOption.decode(""), aboutEnabled);
        intent.putExtra(ScanOption.decode(""), CheckRemoteOption.decode(""));

        // CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing ResultLogActivity
        // instead of stacking another. NEW_TASK lets the intent start from a notification, outside
        // any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
        // request code 0 and target. FLAG_IMMUTABLE meets the requirement, from API 31 on, that
        // pending intents declare their mutability.
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        ScanOption.decode("");
        String channelId = CheckRemoteOption.decode("");

        Notification noti = NotificationHelper.buildNotification(getApplicationContext(),
                pending, title, message, ticker, getResourceId(ScanOption.decode(""), channelId), forceMode, deepScan);

        notificationManager = (NotificationManager) getSystemService(CheckRemoteOption.decode(""));
        notificationManager.cancel(ALERT_NOTIFICATION_ID);
        notificationManager.notify(SCAN_NOTIFICATION_ID, noti);

        boolean granted = CommonUtil.checkNotiPermission(getApplicationContext());
        if (!granted) {
            VLog.log(TAG, ScanOption.decode(""));
            finished = true;
            ResultHelper.sendResultCode(this, 1300, new String[0]);
        }
    }

    /**
     * Loads a drawable from a class-path resource under a fixed prefix. BitmapDrawable decodes the
     * stream in its constructor, so the stream is closed afterwards, and the drawable is returned
     * even if closing fails. A missing resource gives a null stream, on which close throws
     * NullPointerException.
     */
    public static Drawable loadDrawableFromResource(Class clazz, String drawableName) {
        InputStream inputStream = clazz.getResourceAsStream(CheckRemoteOption.decode("") + drawableName);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(inputStream);

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return bitmapDrawable;
        }

        return bitmapDrawable;
    }

    /**
     * Looks up a resource id by name, returning 0 when no such resource exists. The arguments are
     * type then name, the reverse of getIdentifier's order.
     */
    private int getResourceId(String type, String name) {
        return (getApplicationContext().getResources().getIdentifier(name, type, getApplicationContext().getPackageName()));
    }

    /**
     * Fills the bottom banner area once bitmaps are ready, but only for the one file name it
     * handles. It adds up to the stored banner count of views in a circular walk over
     * Global.mainBtmBanners. Bitmaps and BannerItems are matched by position, so both lists must
     * be the same size or nothing is added. Banners whose link points to an installed package are
     * skipped.
     */
    @Override
    public void onSetBannerImage(String filePathAndName, List bitmaps) {

        // A null list and an empty list are both ignored, leaving the banner area as it was.
        if (bitmaps == null) {
            return;
        }
        if (bitmaps != null) {
            if (bitmaps.size() < 1) {
                return;
            }
        }

        if (filePathAndName.equals(ScanOption.decode(""))) {
            VLog.log(TAG, CheckRemoteOption.decode(""));

            LinearLayout mainBtmBanner = (LinearLayout) findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
            LinearLayout res_banner_ll = (LinearLayout) findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
            mainBtmBanner.setVisibility(View.VISIBLE);
            res_banner_ll.setVisibility(View.VISIBLE);

            // A stored count below 1, or a size mismatch below, adds no banner views after the
            // containers have been made visible.
            if (PrefStore.getBannerCount(getApplicationContext()) >= 1) {
                int startIndex = 0;
                int maxSize = Global.mainBtmBanners.size();
                if (maxSize != bitmaps.size()) {
                    return;
                }

                int addedCount = 0;
                startIndex = getBannerStartIndex(bitmaps.size());

                // Walks from startIndex, wrapping to 0 at the end, until it returns to startIndex
                // or enough banners are added. With 4 bitmaps, start 3, count 2 and nothing
                // installed: index 3 is added and stored, index 0 is added, and the loop stops.
                int i = startIndex;
                do {
                    if (!DeviceSecurityUtil.isPackageInstalledFromUri(getApplicationContext(), Global.mainBtmBanners.get(i).getLinkUri())) {
                        Bitmap bitmap = (Bitmap) bitmaps.get(i);
                        BannerItem banner = Global.mainBtmBanners.get(i);
                        LinearLayout bannerView = (LinearLayout) getLayoutInflater().inflate(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")), null);

                        TextView textViewBannerTitle = (TextView) bannerView.findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                        TextView textViewBannerDesc = (TextView) bannerView.findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                        ImageView imageViewBannerImage = (ImageView) bannerView.findViewById(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                        imageViewBannerImage.setClipToOutline(true);

                        textViewBannerTitle.setText(banner.getTitle());
                        textViewBannerDesc.setText(banner.getDescription());
                        imageViewBannerImage.setImageBitmap(bitmap);

                        ++addedCount;

                        bannerView.setOnClickListener(new BannerClickListener(this, banner));

                        mainBtmBanner.addView(bannerView);
                    }

                    // This runs on every pass while exactly one banner has been added, so the
                    // stored index is the last position visited before a second one is added. For
                    // example, adding 3 and then skipping 0 as installed stores 0.
                    if (addedCount == 1) {
                        PrefStore.setBannerIndex(getApplicationContext(), i);
                    }

                    if (addedCount >= PrefStore.getBannerCount(getApplicationContext())) {
                        break;
                    }

                    if (++i >= bitmaps.size()) {
                        i = 0;
                    }
                }
                while (i != startIndex);

                // When no banner is eligible, both containers are hidden again.
                if (addedCount < 1) {
                    mainBtmBanner.setVisibility(View.GONE);
                    res_banner_ll.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Runs on the worker thread between runStateChecks and scanRooting, and can only turn doScan
     * off. That needs a readable license file whose data and double check pass and whose schema
     * options are non-empty; a scan run then requires one token in the upper-cased options.
     * Clearing doScan here makes scanRooting skip its root check and pass. A disabled check,
     * missing file, failed check, empty options or exception all leave doScan as it was.
     */
    final void checkLicense() {
        boolean valid = false;
        if (!licenseCheckEnabled) {
            return;
        }

        VLog.log(TAG, ScanOption.decode(""));
        byte[] buffer = null;
        try {
            String path = getFilesDir().getAbsolutePath() + "" +  Util.getLicenseFileName()+ CheckRemoteOption.decode("");
            File license = new File(path);
            if (license != null && license.exists()) {
                RSLicenseChecker rsLicenseChecker = RSLicenseChecker.getInstance(getApplicationContext());


                buffer = DeviceSecurityUtil.readFileBytes(license);

                if (rsLicenseChecker.checkLicenseData(buffer) < 0) {
                    return;
                }

                if (!rsLicenseChecker.doubleCheckLicense()) {

                    return;
                }

                String schemas = rsLicenseChecker.getSchema_Options();
                VLog.log(TAG, ScanOption.decode("") + schemas);

                if (schemas != null && schemas.length() > 0) {
                    if (doScan) {
                        if (schemas.toUpperCase().contains(CheckRemoteOption.decode(""))) {
                            valid = true;
                        } else {
                            valid = false;
                        }
                    } else {
                        valid = true;
                    }

                    if (!valid) {
                        doScan = false;
                        return;
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posts the in-progress alert notification, whose tap relaunches this activity with the same
     * options, and cancels the result notification. Posting is skipped when notifyEnabled is off.
     * Independently, with sendAlarm set, message 20 cancels the alert notification again after 2
     * seconds.
     */
    final void showScanNotification() {
        String message = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
        String title = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
        String ticker = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));

        Intent intent = new Intent(getApplicationContext(), BackgroundScanActivity.class);
        intent.putExtra(ScanOption.decode(""), autoScan);
        intent.putExtra(CheckRemoteOption.decode(""), enableNotice);
        intent.putExtra(ScanOption.decode(""), checkPermission);
        intent.putExtra(CheckRemoteOption.decode(""), doScan);
        intent.putExtra(ScanOption.decode(""), listAll);
        intent.putExtra(CheckRemoteOption.decode(""), uninstallCheck);
        intent.putExtra(ScanOption.decode(""), scanOnStart);
        intent.putExtra(CheckRemoteOption.decode(""), showReport);
        intent.putExtra(ScanOption.decode(""), skipLicense);
        intent.putExtra(CheckRemoteOption.decode(""), deepScan);
        intent.putExtra(ScanOption.decode(""), fullScan);
        intent.putExtra(CheckRemoteOption.decode(""), pendingReboot);
        intent.putExtra(ScanOption.decode(""), pendingWarning);
        intent.putExtra(CheckRemoteOption.decode(""), notifyEnabled);

        intent.putExtra(ScanOption.decode(""), backgroundEnabled);
        intent.putExtra(CheckRemoteOption.decode(""), fromExternal);
        intent.putExtra(ScanOption.decode(""), showToast);
        intent.putExtra(CheckRemoteOption.decode(""), autoUpdate);
        intent.putExtra(ScanOption.decode(""), aboutEnabled);
        intent.putExtra(CheckRemoteOption.decode(""), true);
        intent.putExtra(ScanOption.decode(""), notifyPermission);

        // CLEAR_TOP with SINGLE_TOP lets a tap reach an existing instance of this activity instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (notifyEnabled) {
            CheckRemoteOption.decode("");
            String channelId = ScanOption.decode("");
            VLog.log(TAG, CheckRemoteOption.decode("") + Build.VERSION.SDK_INT);
            Notification noti = NotificationHelper.buildNotification(getApplicationContext(), pending, title, message, ticker, getResourceId(ScanOption.decode(""), channelId), forceMode, deepScan);

            notificationManager = (NotificationManager) getSystemService(CheckRemoteOption.decode(""));
            notificationManager.notify(ALERT_NOTIFICATION_ID, noti);
            notificationManager.cancel(SCAN_NOTIFICATION_ID);
        }


        if (sendAlarm) {
            handler.sendEmptyMessageDelayed(20, 2000);
        }
    }

    /**
     * Shows the inflated layout centred as a long toast, and only when no toast is already held.
     * The duration argument is only logged, since the toast is set to LENGTH_LONG. Running out of
     * memory during inflation is caught and printed.
     */
    private void showCustomToast(int layoutId, int duration) {
        if (Global.debug) {
            Log.d(TAG, CheckRemoteOption.decode("") + duration);
        }
        try {
            if (toast == null) {
                toast = new Toast(getApplicationContext());
                toast.setView(LayoutInflater.from(getApplicationContext()).inflate(layoutId, null));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one past the stored banner offset and wraps to 0 past the last index. With size 4, a
     * stored 2 gives 3 and a stored 3 gives 0.
     */
    private int getBannerStartIndex(int size) {
        int last = size - 1;
        int offset = PrefStore.getBannerOffset(getApplicationContext()) + 1;
        if (last < offset) {
            return 0;
        } else {
            return offset;
        }

    }

    /**
     * Downloads a single banner address on the thread pool executor, so several downloads can run
     * in parallel. bannerCallback, defaulting to this activity, is passed as the task's listener.
     */
    @Override
    public void onExeBannerDownloadAsyncTask(String filePathAndName, String bannerAddress) {
        if (bannerCallback == null) {
            bannerCallback = this;
        }
        VLog.log(TAG, CheckRemoteOption.decode(""));
        new BannerDownloadAsyncTask(getApplicationContext(), filePathAndName, bannerCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bannerAddress);
    }

    /**
     * Cancels and drops the shared static toast, so the next showCustomToast can build a new one.
     */
    private void cancelToast() {
        if(toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * End point for a run with nothing found: drops the toast, reports 1000 and closes.
     */
    void onScanClean() {
        cancelToast();
        finished = true;
        ResultHelper.sendResultCode(this, 1000, new String[0]);
        finish();
    }


    /**
     * Array form of the download: all addresses go to one task.
     */
    @Override
    public void onExeBannerDownloadAsyncTask(String filePathAndName, String[] bannerAddress) {
        VLog.log(TAG, ScanOption.decode(""));
        if (bannerCallback == null) {
            bannerCallback = this;
        }
        new BannerDownloadAsyncTask(getApplicationContext(), filePathAndName, bannerCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bannerAddress);
    }




    /**
     * Static setter, so the listener applies to every later instance until it is replaced.
     */
    public static void SetScanListener(ScanResultListener listener) {
        scanResultListener = listener;
    }

    /**
     * Runs the UI side of the flow for each what code sent to handler. Result codes sent here are
     * 1000 for a clean or empty run, 1001 when results exist, and 1100 for code 99. Cases 92 to
     * 96, 98 and 200 show a non-cancelable dialog while the activity is alive. Once it is
     * finishing, they instead pass the same text to BackgroundScan through openBackgroundScan with
     * an action code.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {

            // Sent by startScanner when neither scan kind is requested.
            case 5:
                Global.ToastMessage(getApplicationContext(), msg.what);
                finished = true;
                ResultHelper.sendResultCode(this, 1000, new String[0]);
                cancelToast();
                finish();
                break;

            case 6:
                showScanStartDialog();
                break;

            // Cancels the alert notification; the manager lookup only checks that the system
            // service is available.
            case 20:
                notificationManager = (NotificationManager) getSystemService(ScanOption.decode(""));
                if (notificationManager != null) {
                    NotificationHelper.cancelNotification(getApplicationContext(), ALERT_NOTIFICATION_ID);
                }
                break;

            // Remote-control apps were found, and resultSummary holds their list for
            // BackgroundScan.
            case 200:
                cancelToast();
                String remoteControlMessage = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                String remoteControlTitle = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                this.infoDialog = new AlertDialog.Builder(this).setTitle(remoteControlTitle).setMessage(remoteControlMessage).setCancelable(false).setPositiveButton(
                        getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))), new BackgroundScanFinishListener(this)).create();

                if (!isFinishing() && infoDialog != null) {
                    infoDialog.show();
                }

                if (isFinishing()) {
                    openBackgroundScan(1250, remoteControlMessage, resultSummary);
                }
                break;

            case 9:
                Global.ToastMessage(getApplicationContext(), msg.what);
                break;

            // Messages 10 and 11 pair up around the updater steps of runStateChecks: 10 opens a
            // spinner, and 11 closes it together with the scan start dialog.
            case 10:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(ScanOption.decode(""));
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
                break;

            case 11:

                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                if (scanStartDialog != null && !isFinishing()) {
                    scanStartDialog.dismiss();
                }
                break;

            // With showToast off, a spinner opens instead of a toast; it stays until message 11 or
            // onDestroy dismisses it.
            case 12:
                if (showToast) {
                    Global.ToastMessage(getApplicationContext(), msg.what);
                } else {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(CheckRemoteOption.decode(""));
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }
                }
                break;

            case 13:
                Global.ToastMessage(getApplicationContext(), msg.what);
                break;
            case 14:
            case 15:
                Global.ToastMessage(getApplicationContext(), msg.what);
                break;

            // Engine not ready, reported by scanRooting; the retry listener handles the button.
            case 92:
                cancelToast();
                String engineErrorMessage = getString(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode("")));
                this.resultAlert = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(engineErrorMessage).setCancelable(false).setPositiveButton(
                        getString(getResourceId(CheckRemoteOption.decode(""), ScanOption.decode(""))), new ResultRetryListener(this)).create();

                if (!isFinishing() && resultAlert != null) {
                    resultAlert.show();
                }

                if (isFinishing()) {
                    openBackgroundScan(1240, engineErrorMessage);
                }
                break;

            // Root result 4. The text includes rootAppName only when showDetailText is set.
            case 93:

                cancelToast();
                String rootingAppMessage = "";
                if (showDetailText) {
                    rootingAppMessage = rootAppName + CheckRemoteOption.decode("") + getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                } else {
                    rootingAppMessage = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                }

                this.resultAlert = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(rootingAppMessage).setCancelable(false).setPositiveButton(
                        getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))), new BackgroundScanNotifyListener(this)).create();

                if (!isFinishing() && resultAlert != null) {
                    resultAlert.show();
                }
                if (isFinishing()) {
                    openBackgroundScan(1200, rootingAppMessage, resultSummary);
                }
                break;

            // Root result 3, which uses a fixed text with no app name.
            case 94:
                cancelToast();
                String rootingMessage = getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode("")));
                this.resultAlert = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(rootingMessage).setCancelable(false).setPositiveButton(
                        getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))), new BackgroundScanExitNotifyListener(this)).create();

                if (!isFinishing() && resultAlert != null) {
                    resultAlert.show();
                }
                if (isFinishing()) {
                    openBackgroundScan(1200, rootingMessage, resultSummary);
                }
                break;

            // Positive root result with pendingWarning as the deciding flag. notifyMessage may
            // come from an extra.
            case 95:
                cancelToast();
                this.resultAlert = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(notifyMessage).setCancelable(false).setPositiveButton(
                        getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))), new BackgroundScanErrorListener(this)).create();

                if (!isFinishing() && resultAlert != null) {
                    resultAlert.show();
                }
                if (isFinishing()) {
                    openBackgroundScan(1220, notifyMessage, resultSummary);
                }

                break;

            // Positive root result with pendingReboot, which startScan also sets by default. This
            // is the only root dialog with two buttons.
            case 96:
                cancelToast();
                this.resultAlert = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(warningMessage).setCancelable(false).setPositiveButton(
                        getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))), new BackgroundScanPositiveListener(this)).setNegativeButton(
                        getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))), new BackgroundScanRetryListener(this)).create();

                if (!isFinishing() && resultAlert != null) {
                    resultAlert.show();
                }
                if (isFinishing()) {
                    openBackgroundScan(1210, warningMessage, resultSummary);
                }
                break;

            // Result step. If export is requested and appListPath is non-empty, it exports the
            // full list on a RenewalThread. It then reloads results and reports 1001 with the
            // result dialog, or 1000 when the list is empty. The exported list is always the full
            // one, while scanResults follows listAll.
            case 97:
                cancelToast();

                PackageManager pm = getApplicationContext().getPackageManager();
                if (exportAppList) {
                    if (appListPath != null && !appListPath.equalsIgnoreCase("")) {
                        ArrayList appList = dbManager.renewalVList(pm, dbManager.getVList());

                        if (appList != null && appList.size() > 0) {
                            new RenewalThread(getApplicationContext(), appListPath, appList).start();
                        }

                    }
                }
                if (listAll) {
                    scanResults = dbManager.renewalVList(pm, dbManager.getVList());
                } else {
                    scanResults = dbManager.renewalVList(pm, dbManager.getMalwareList());
                }

                // The listener is told before the result code is sent and before
                // postResultNotification adds package details to the Maps.
                if (scanResults != null && scanResults.size() >= 1) {

                    if (scanResultListener != null) {
                        scanResultListener.onScanComplete(scanResults);
                    }


                    finished = true;

                    ResultHelper.sendResultCode(this, 1001, new String[0]);

                    showScanResultDialog();

                } else {
                    finished = true;
                    ResultHelper.sendResultCode(this, 1000, new String[0]);

                    finish();
                }
                break;

            // Positive root result with startedFlag set. scanRooting has already returned false,
            // so the scan does not start.
            case 98:
                cancelToast();

                this.resultAlert = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(scanMessage).setCancelable(false).setPositiveButton(
                        getString(getResourceId(ScanOption.decode(""), CheckRemoteOption.decode(""))), new BackgroundScanCancelListener(this)).create();

                if (!isFinishing() && resultAlert != null) {
                    resultAlert.show();
                }
                if (isFinishing()) {
                    openBackgroundScan(1200, scanMessage, resultSummary);
                }
                break;

            // Ends the run with result code 1100.
            case 99:
                cancelToast();
                finished = true;
                ResultHelper.sendResultCode(BackgroundScanActivity.this, 1100, new String[0]);
                finish();
                break;
        }
    }

}
