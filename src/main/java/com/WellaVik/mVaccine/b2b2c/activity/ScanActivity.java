/*
 * Drives one security scan screen. onCreate copies dozens of launch extras into fields,
 * initialises the engine, and then does one of two things: it records a single package and posts
 * message 97, or it starts a ScanThread. startScan builds a scanner, may check for remote-control
 * apps, and may run scanRooting. It then waits until another thread moves rootingCheckState from 0
 * to 1 (continue) or 2 (stop), and only then runs the scan proper. Progress, updates and dialogs
 * go through integer codes posted to handler, and onScanDone runs the update steps afterwards. The
 * static dbManager and scanResultListener, plus several Global and SmartMedic statics, are shared
 * with other code.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.StringUnscrambler;
import com.dalleria.license.RSLicenseChecker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class ScanActivity extends Activity
{
    private static final int DB_MODE_WRITE = 2;
    private static final int MODE_NONE = 0;
    /**
     * Created lazily in onCreate with mode 2 and shared by every instance of this activity;
     * onDestroy closes its database.
     */
    static DBManager dbManager;
    /**
     * Request code for ResultLogActivity; onActivityResult reacts only to this value.
     */
    public static final int RESULT_LOG_REQUEST_CODE = 777;
    static String TAG;
    /**
     * Static, so a listener set through SetScanListener is shared by all instances and stays until
     * it is replaced.
     */
    static ScanResultListener scanResultListener;
    private static final int MODE_DEFAULT = 1;
    static ReentrantLock lock;

    TextView textViewThird;
    boolean stopAfterScan;
    boolean reportEnabled;
    boolean showShadow;
    private String scanPath;
    int statusValue;
    private boolean showProgress;
    String source;
    private boolean deepScan;
    Button scanButton;
    private AlertDialog alertDialog;
    /**
     * Denominator for progressMaxTerm; together with currentProgress it sets the wheel angle and
     * the percentage text.
     */
    int maxProgress;
    String resultMessage;
    ProgressWheel progressWheel;
    int currentProgress;
    boolean alertEnabled;
    TextView textViewFirst;
    long scanStartTime;
    TextView textViewSecond;
    ArrayList resultList;
    int itemCount;
    private String packageName;
    boolean checkPatternState;
    private AlertDialog confirmDialog;
    Map baseInfo;
    private boolean showPopup;
    private boolean useMagisk;
    /**
     * Set through the service connection; in this class every call that uses it is guarded by
     * serviceBound being true.
     */
    IMvcIsolService mvcIsolService;
    private boolean initialized;
    private int rootingDelayExit;
    boolean runScan;
    private boolean showNotiFlag;
    private boolean checkRmControl;
    private String vListKey;
    boolean checkUpdateState;
    SmartMedicUpdater smartMedicUpdater;
    SmartMedicScannerImpl scanner;
    TextView textViewFourth;
    private int scanFlags;
    boolean autoFinish;
    ProgressDialog progressDialog;
    private boolean updateEnabled;
    /**
     * Gates unbinding in onDestroy, because unbindService rejects a connection that was never
     * registered with an IllegalArgumentException.
     */
    boolean serviceBound;
    AlertDialog alertDialogExit;
    private boolean backgroundMode;
    private boolean rootingActionExit;
    private boolean rootingActionWarn;
    private boolean rootingActionNotify;
    private boolean showToast;
    private boolean showWarning;
    boolean dualEngine;
    String scanOption;
    int scanMode;
    private int scanType;
    private String updateSource;
    boolean forceUpdate;
    boolean engineUpdateNeeded;
    boolean signatureUpdateNeeded;
    boolean scanStarted;
    boolean exitRequested;
    boolean engineReady;
    // 루팅 검사 상태: 0 = 처리 대기, 1 = 검사 계속, 2 = 중단
    int rootingCheckState;
    /**
     * Set by showExitDialog; the abortable dual-engine loop in startScan polls it and aborts a
     * scan that is still running.
     */
    boolean stopRequested;
    String messageText;
    String titleText;
    String detailText;
    String rootingAppName;
    String detectionInfo;
    boolean dialogShown;
    Dialog dialog;
    TextView dialogTextView;
    int retryCount;
    boolean resultShown;
    Button dialogButton;
    /**
     * parallelScan and abortableScan come from extras; onCreate clears parallelScan when
     * dualEngine and both are set, so the abortable path wins.
     */
    boolean parallelScan;
    boolean abortableScan;
    boolean hideScanButton;
    boolean protectorMode;
    String callerPackage;
    boolean installCheck;
    String extraPackage;
    private boolean startOption;
    private boolean licenseCheck;
    boolean needsRefresh;
    boolean deepScanFailed;
    boolean checkFailed;
    boolean deepScanEnabled;
    boolean fileCheckEnabled;
    boolean refreshOnUpdate;
    boolean autoScan;
    String customPath;
    String siteUrl;
    int scanLevel = 1;
    /**
     * Receives the integer message codes posted throughout this class; it is created in the
     * constructor, so it exists before onCreate posts anything.
     */
    Handler handler;
    private ServiceConnection serviceConnection;

    static {
        ScanActivity.TAG = "";
        ScanActivity.lock = new ReentrantLock();
    }

    /**
     * Sets defaults before onCreate, which overwrites most of them from extras; the handler and
     * service connection are built here so onCreate can post and bind at once.
     */
    public ScanActivity() {
        super();
        this.rootingActionExit = false;
        this.rootingActionWarn = false;
        this.rootingActionNotify = false;
        this.showToast = true;
        this.showWarning = true;
        this.dualEngine = false;
        this.scanOption = "";
        this.scanMode = 1;
        this.scanType = 1;
        this.updateSource = "";
        this.forceUpdate = false;
        this.engineUpdateNeeded = false;
        this.signatureUpdateNeeded = false;
        this.scanStarted = false;
        this.exitRequested = false;
        this.engineReady = false;
        this.rootingCheckState = 0;
        this.stopRequested = false;
        this.messageText = "";
        this.titleText = "";
        this.detailText = "";
        this.rootingAppName = "";
        this.detectionInfo = "";
        this.dialogShown = false;
        this.dialog = null;
        this.dialogTextView = null;
        this.retryCount = 0;
        this.resultShown = false;
        this.dialogButton = null;
        this.parallelScan = false;
        this.abortableScan = false;
        this.hideScanButton = false;
        this.protectorMode = false;
        this.callerPackage = "";
        this.installCheck = false;
        this.extraPackage = "";
        this.startOption = true;
        this.licenseCheck = false;
        this.handler = new ScanHandler(this);
        this.serviceConnection = new IsolServiceConnection(this);
    }

    /**
     * Looks up three string resources by type and name at runtime and places them in the first
     * three text views; the fourth keeps what the layout gives it.
     */
    private void updateTexts() {
        this.textViewFirst.setText(this.getString(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString(""))));
        this.textViewSecond.setText(this.getString(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString(""))));
        this.textViewThird.setText(this.getString(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString(""))));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads orientation from the system-wide configuration rather than this activity's
        // resources; portrait and landscape each resolve their own layout by name.
        final Configuration configuration = Resources.getSystem().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
        }
        else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setContentView(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
        }
        // Created only on first use; later instances reuse the same static manager.
        if (ScanActivity.dbManager == null) {
            ScanActivity.dbManager = DBManager.getInstance(this.getApplicationContext(), StringUnscrambler.decryptString(""), null, 2);
        }
        // Clears stored VList entries before this launch may insert its own further down.
        ScanActivity.dbManager.deleteVList();
        CommonUtil.isRunFgOrBg = true;
        final Intent intent = this.getIntent();
        // The chained assignment sets both the field and SmartMedic.startOption; a missing extra
        // gives true.
        SmartMedic.startOption = (this.startOption = intent.getBooleanExtra(StringDecoder.decryptString(""), true));
        SmartMedic.licenseCheck = this.licenseCheck;
        try {
            // A failure here is only logged and execution continues; the next hard stop is the
            // SmartMedicJni.loaded check.
            SmartMedic.init(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        VLog.log(ScanActivity.TAG, StringUnscrambler.decryptString(""));
        // If the native side is not loaded, result 1000 is reported through ResultHelper and the
        // activity finishes before any view or other extra is read.
        if (!SmartMedicJni.loaded) {
            ResultHelper.showResult(this, 1000, new String[0]);
            this.finish();
            return;
        }
        this.smartMedicUpdater = new SmartMedicUpdaterImpl(this);
        (this.scanButton = (Button)this.findViewById(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")))).setEnabled(false);
        this.scanButton.setFocusable(false);
        this.scanButton.setClickable(false);
        this.scanButton.setSoundEffectsEnabled(false);
        this.scanButton.setOnClickListener(new ScanButtonListener(this));
        this.textViewFirst = (TextView)this.findViewById(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")));
        this.textViewSecond = (TextView)this.findViewById(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")));
        this.textViewThird = (TextView)this.findViewById(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")));
        this.textViewFourth = (TextView)this.findViewById(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")));
        // Each option falls back to the default given in its call when the extra is missing; for
        // example scanFlags becomes 0 and runScan becomes true.
        this.backgroundMode = intent.getBooleanExtra(StringDecoder.decryptString(""), false);
        this.updateEnabled = intent.getBooleanExtra(StringUnscrambler.decryptString(""), true);
        this.checkUpdateState = intent.getBooleanExtra(StringDecoder.decryptString(""), true);
        this.checkPatternState = intent.getBooleanExtra(StringUnscrambler.decryptString(""), true);
        this.useMagisk = intent.getBooleanExtra(StringDecoder.decryptString(""), true);
        this.showShadow = intent.getBooleanExtra(StringUnscrambler.decryptString(""), true);
        this.scanFlags = intent.getIntExtra(StringDecoder.decryptString(""), 0);
        this.runScan = intent.getBooleanExtra(StringUnscrambler.decryptString(""), true);
        this.stopAfterScan = intent.getBooleanExtra(StringDecoder.decryptString(""), false);
        this.showPopup = intent.getBooleanExtra(StringUnscrambler.decryptString(""), false);
        this.alertEnabled = intent.getBooleanExtra(StringDecoder.decryptString(""), true);
        this.showProgress = intent.getBooleanExtra(StringUnscrambler.decryptString(""), false);
        this.rootingActionExit = intent.getBooleanExtra(StringDecoder.decryptString(""), false);
        this.rootingActionWarn = intent.getBooleanExtra(StringUnscrambler.decryptString(""), false);
        this.rootingActionNotify = intent.getBooleanExtra(StringDecoder.decryptString(""), false);
        // May be null; it is normalised to an empty string further down.
        this.source = intent.getStringExtra(StringUnscrambler.decryptString(""));
        this.showNotiFlag = intent.getBooleanExtra(StringDecoder.decryptString(""), true);
        this.deepScan = intent.getBooleanExtra(StringUnscrambler.decryptString(""), true);
        this.reportEnabled = intent.getBooleanExtra(StringDecoder.decryptString(""), true);
        this.showToast = intent.getBooleanExtra(StringUnscrambler.decryptString(""), true);
        this.showWarning = intent.getBooleanExtra(StringDecoder.decryptString(""), true);
        this.dualEngine = intent.getBooleanExtra(StringUnscrambler.decryptString(""), false);
        this.parallelScan = intent.getBooleanExtra(StringDecoder.decryptString(""), false);
        this.autoFinish = intent.getBooleanExtra(StringUnscrambler.decryptString(""), true);
        this.protectorMode = intent.getBooleanExtra(StringDecoder.decryptString(""), false);
        this.callerPackage = intent.getStringExtra(StringUnscrambler.decryptString(""));
        this.installCheck = intent.getBooleanExtra(StringDecoder.decryptString(""), false);
        this.extraPackage = intent.getStringExtra(StringUnscrambler.decryptString(""));
        this.abortableScan = intent.getBooleanExtra(StringDecoder.decryptString(""), true);
        this.scanOption = intent.getStringExtra(StringUnscrambler.decryptString(""));
        this.scanMode = intent.getIntExtra(StringDecoder.decryptString(""), 1);
        this.scanType = intent.getIntExtra(StringUnscrambler.decryptString(""), 1);
        this.rootingDelayExit = intent.getIntExtra(StringDecoder.decryptString(""), 0);
        this.checkRmControl = intent.getBooleanExtra(StringUnscrambler.decryptString(""), false);
        // Only a non-null value is passed on, so a missing extra leaves setSource uncalled.
        final String updateSourceExtra = intent.getStringExtra(StringDecoder.decryptString(""));
        this.updateSource = updateSourceExtra;
        if (updateSourceExtra != null) {
            this.smartMedicUpdater.setSource(updateSourceExtra);
        }
        // In engine-file mode the test is whether a file under the data path exists; otherwise it
        // asks isSingleEngineOnly. Either result being true forces single-engine scanning,
        // whatever the extra requested.
        if (!SmartMedic.isEngineFileMode(this.getApplicationContext()) ? SmartMedic.isSingleEngineOnly(this.getApplicationContext())
                : new File(new StringBuilder().insert(0, DeviceSecurityUtil.findDataPath(this.getApplicationContext()))
                .append(StringUnscrambler.decryptString("")).toString()).exists()) {
            this.dualEngine = false;
            VLog.log(ScanActivity.TAG, StringDecoder.decryptString(""));
        }
        // When dual engine, parallel and abortable are all requested, parallel is dropped and
        // abortable kept; the abortableScan assignment leaves its value unchanged.
        if (this.dualEngine && this.parallelScan && this.abortableScan) {
            this.abortableScan = true;
            this.parallelScan = false;
        }
        // Global.bDualEngine is only ever set to true here, so an instance with dualEngine false
        // leaves an earlier true in place.
        if (this.dualEngine) {
            Global.bDualEngine = true;
        }
        this.hideScanButton = intent.getBooleanExtra(StringUnscrambler.decryptString(""), false);
        Global.bShowToast = this.showToast;
        Global.bShowWarning = this.showWarning;
        // Bit 0x2 of scanFlags selects the bound-service check, and useMagisk must also be true.
        // scanFlags 3 gives 3 & 2 == 2 and binds, while 1 gives 0 and skips the bind.
        if (this.useMagisk && (this.scanFlags & 0x2) == 0x2) {
            DeviceSecurityUtil.bindIsolService(this.getApplicationContext(), this.serviceConnection);
        }
        // Logs each resolved option once, so the effective configuration appears in VLog.
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.updateEnabled).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.checkUpdateState).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.checkPatternState).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.useMagisk).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.scanFlags).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.runScan).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.stopAfterScan).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.showPopup).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.alertEnabled).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.showProgress).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.showNotiFlag).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.deepScan).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.reportEnabled).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.showToast).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.showWarning).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.protectorMode).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.callerPackage).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.dualEngine).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.parallelScan).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.abortableScan).toString());
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.startOption).toString());
        // A null or empty extra both end up as "", so later code can pass source on without a null
        // check.
        if (this.source == null || this.source.equals("")) {
            this.source = "";
        }
        if (this.hideScanButton) {
            this.scanButton.setVisibility(View.GONE);
        }
        // With useMagisk on and no action chosen, warning becomes the default, so from here on
        // useMagisk implies at least one action flag is set.
        if (this.useMagisk && !this.rootingActionExit && !this.rootingActionWarn && !this.rootingActionNotify) {
            this.rootingActionWarn = true;
        }
        this.updateTexts();
        if (this.showPopup) {
            this.scanPath = "";
        }
        else {
            this.scanPath = "";
        }
        this.vListKey = intent.getStringExtra(StringUnscrambler.decryptString(""));
        // A non-empty package name switches to single-package mode. The pair is added to the VList
        // table if vListKey is not already there, message 97 is posted, and no ScanThread starts.
        if ((this.packageName = intent.getStringExtra(StringDecoder.decryptString(""))) != null && !"".equals(this.packageName)) {
            if (!ScanActivity.dbManager.checkVList(this.vListKey)) {
                ScanActivity.dbManager.insertVList("", this.vListKey, this.packageName, StringUnscrambler.decryptString(""));
            }
            this.handler.sendEmptyMessage(97);
        }
        else {
            // Full-scan mode binds the progress wheel and sets its starting text before the scan
            // begins.
            this.progressWheel = (ProgressWheel)this.findViewById(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")));
            this.progressWheel.setText(StringDecoder.decryptString(""));
            // If either run flag in CommonUtil is already set, this launch shows a toast, reports
            // 1000 and finishes instead of starting a second scan.
            if (CommonUtil.isRunFromScanActivity || CommonUtil.isRunFromBackgroundScanActivity) {
                Toast.makeText(this, this.getString(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString(""))), Toast.LENGTH_SHORT).show();
                ResultHelper.showResult(this, 1000, new String[0]);
                this.finish();
                return;
            }
            // The full scan is handed to ScanThread; onCreate returns without waiting for it.
            new ScanThread(this).start();
        }
    }

    /**
     * Debug-only helper: reads the display size in pixels, then logs it and shows it as a toast
     * when Global.debug is set.
     */
    void logDisplaySize() {
        final DisplayMetrics displayMetrics = this.getBaseContext().getResources().getDisplayMetrics();
        final int widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;
        if (Global.debug) {
            Log.d(StringDecoder.decryptString(""), new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(widthPixels).append(StringDecoder.decryptString("")).append(heightPixels).toString());
        }
        if (Global.debug) {
            Toast.makeText(this.getBaseContext(), new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(widthPixels).append(StringDecoder.decryptString("")).append(heightPixels).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed first, so none stays attached to a window that is being destroyed.
        if (this.alertDialogExit != null) {
            this.alertDialogExit.dismiss();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        // Closes the database held by the shared static manager.
        if (ScanActivity.dbManager != null) {
            ScanActivity.dbManager.closeDatabase();
        }
        // Unbinds only when the connection was actually bound.
        if (this.serviceConnection != null && this.serviceBound) {
            this.getApplicationContext().unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Posts 10 before and 11 after the update steps, bracketing them for the handler. With
     * updateEnabled, forceUpdate and dualEngine true and nothing else set, the sequence is 10, 10,
     * syncDb, 11, 11.
     */
    final void onScanDone() {
        VLog.log(ScanActivity.TAG, StringDecoder.decryptString(""));
        if (this.updateEnabled && this.forceUpdate) {
            this.handler.sendEmptyMessage(10);
        }
        // The handler is set before syncDb and the update calls, so the updater already holds it
        // while they run.
        this.smartMedicUpdater.setHandler(this.handler);
        if (this.dualEngine) {
            this.handler.sendEmptyMessage(10);
            this.smartMedicUpdater.syncDb();
            this.handler.sendEmptyMessage(11);
        }
        if (this.engineUpdateNeeded) {
            try {
                this.smartMedicUpdater.updateEngine();
            }
            catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            this.handler.sendEmptyMessage(11);
        }
        if (this.signatureUpdateNeeded) {
            try {
                this.smartMedicUpdater.updateSignatures();
            }
            catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            this.handler.sendEmptyMessage(11);
        }
        if (this.updateEnabled && this.forceUpdate) {
            this.handler.sendEmptyMessage(11);
        }
        // These checks run only when updates are enabled and not forced. 13 and 9 are posted when
        // Util.getState() differs from the compared values, and any exception from getState is
        // logged and ignored.
        try {
            if (!this.forceUpdate && this.updateEnabled && this.checkUpdateState && !Util.getState().equals(StringUnscrambler.decryptString(""))) {
                this.handler.sendEmptyMessage(13);
            }
            if (!this.forceUpdate && this.updateEnabled && this.checkPatternState && !Util.getState().equals(StringDecoder.decryptString(""))) {
                this.handler.sendEmptyMessage(9);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        VLog.log(ScanActivity.TAG, StringUnscrambler.decryptString(""));
    }

    /**
     * Reports 1001, opens ResultLogActivity with the finished flag and display options, and waits
     * for its answer under RESULT_LOG_REQUEST_CODE.
     */
    final void showResultLog(final boolean scanFinished) {
        if (Global.debug) {
            Log.d(ScanActivity.TAG, StringUnscrambler.decryptString(""));
        }
        ResultHelper.showResult(this, 1001, new String[0]);
        final Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(StringDecoder.decryptString(""), scanFinished);
        intent.putExtra(StringUnscrambler.decryptString(""), this.source);
        intent.putExtra(StringDecoder.decryptString(""), this.showNotiFlag);
        intent.putExtra(StringUnscrambler.decryptString(""), this.showShadow);
        this.startActivityForResult(intent, RESULT_LOG_REQUEST_CODE);
    }

    /**
     * onStart, onResume, onStop and onRestart only add debug logging around the super call, and
     * onPause adds only a transition override.
     */
    @Override
    protected void onStart() {
        if (Global.debug) {
            Log.d("", StringUnscrambler.decryptString(""));
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Global.debug) {
            Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(resultCode).toString());
        }
        if (Global.debug) {
            Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(requestCode).toString());
        }
        // The result from ResultLogActivity becomes this activity's result and the activity
        // closes; other request codes produce only debug logs.
        if (requestCode == RESULT_LOG_REQUEST_CODE) {
            this.setResult(resultCode);
            this.finish();
        }
    }

    /**
     * super is not called, so the back key never closes this screen; it only writes a debug line.
     */
    @Override
    public void onBackPressed() {
        if (Global.debug) {
            Log.d(ScanActivity.TAG, StringUnscrambler.decryptString(""));
        }
    }

    @Override
    protected void onResume() {
        if (Global.debug) {
            Log.d("", StringUnscrambler.decryptString(""));
        }
        super.onResume();
    }

    /**
     * Fills the caller's map in place and returns that same map. From the package name entry it
     * adds the APK path, the file size in bytes as a string, and the app label. If getPackageInfo
     * fails nothing is added; if opening the file fails, the path is already stored but size and
     * label are not.
     */
    Map loadBaseInfo(final Map map) {
        final String pkgName = (String)map.get(StringDecoder.decryptString(""));
        try {
            final ApplicationInfo applicationInfo = this.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo;
            map.put(StringUnscrambler.decryptString(""), applicationInfo.sourceDir);
            // The size comes from the file channel; try-with-resources closes the stream even if
            // size() throws.
            try (FileInputStream fileInputStream = new FileInputStream(applicationInfo.sourceDir)) {
                map.put(StringDecoder.decryptString(""), String.valueOf(fileInputStream.getChannel().size()));
            }
            map.put(StringUnscrambler.decryptString(""), applicationInfo.loadLabel(this.getPackageManager()).toString());
            return map;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return map;
        }
    }

    @Override
    protected void onStop() {
        if (Global.debug) {
            Log.d(ScanActivity.TAG, StringDecoder.decryptString(""));
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (Global.debug) {
            Log.d("", StringDecoder.decryptString(""));
        }
        super.onPause();
        // Passing 0 for both animations removes the transition when this activity pauses.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        if (Global.debug) {
            Log.d("", StringDecoder.decryptString(""));
        }
        super.onRestart();
    }

    /**
     * Blocks until the rooting decision and the scan finish. The flow is: an optional
     * remote-control check (200), engine readiness (92), an optional rooting scan that may post
     * 94, 93, 98, 96 or 95, a wait on rootingCheckState, then the scan itself and a wait for it to
     * end.
     */
    final void startScan() {
        // A fresh scanner is built on each call and kept in the field, where showExitDialog can
        // stop it.
        this.scanner = new SmartMedicScannerImpl(this);
        if (this.checkRmControl) {
            final Set remoteControlApps = ManagerController.CheckRmControl(this.getApplicationContext());
            // Any detected app ends the method before the listener or scan path is set;
            // detectionInfo holds the set's string form for message 200.
            if (remoteControlApps.size() > 0) {
                VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(remoteControlApps.toString()).toString());
                this.detectionInfo = remoteControlApps.toString();
                this.handler.sendEmptyMessage(200);
                return;
            }
        }
        this.scanner.setListener(new ScanResultCallback(this));
        this.scanner.setScanPath(this.scanPath);
        VLog.log(ScanActivity.TAG, StringUnscrambler.decryptString(""));
        // If the engine is not ready, 92 is posted and nothing is scanned.
        if (!SmartMedic.isEngineReady(this.getApplicationContext(), true)) {
            this.handler.sendEmptyMessage(92);
            return;
        }
        // Reset to 0 so the wait loop below holds; it becomes 1 at once when rooting handling is
        // off, meaning useMagisk is false or no action flag is set.
        this.rootingCheckState = 0;
        if (!this.useMagisk || (!this.rootingActionExit && !this.rootingActionWarn && !this.rootingActionNotify)) {
            this.rootingCheckState = 1;
        }
        else {
            if (this.showProgress) {
                this.handler.sendEmptyMessage(15);
            }
            // Two-slot output array filled by scanRooting; only slot 0 is read.
            final String[] appNames = new String[2];
            // These static JNI fields are written before scanRooting, so the call sees this
            // launch's flags and delay.
            SmartMedicJni.checkSUFile = this.scanFlags;
            SmartMedicJni.rooting_DelayExit = this.rootingDelayExit;
            String result = this.scanner.scanRooting(this.deepScan, appNames);
            // A result below 1 can still be replaced when the service is bound, bit 0x2 is set and
            // checkMagiskService agrees. The tests short-circuit, so the service is queried only
            // after the cheaper checks pass.
            if (Integer.parseInt(result) < 1 && this.serviceBound && (this.scanFlags & 0x2) == 0x2 && DeviceSecurityUtil.checkMagiskService(this.mvcIsolService)) {
                result = StringDecoder.decryptString("");
            }
            if (!Global.checkRootProcess && StringUnscrambler.decryptString("").equals(result)) {
                result = StringDecoder.decryptString("");
            }
            if (!appNames[0].isEmpty() && !appNames[0].equals("")) {
                this.rootingAppName = appNames[0];
                if (Global.debug) {
                    Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.rootingAppName).toString());
                }
            }
            // The assignment inside the condition runs only when result matches the first value;
            // if findRootingAppName then returns null, result is replaced again.
            if (StringDecoder.decryptString("").equals(result) && (this.rootingAppName = CommonUtil.findRootingAppName(this.getApplicationContext(), this.rootingAppName)) == null) {
                result = StringUnscrambler.decryptString("");
            }
            // detectionInfo joins the numeric result, a separator and the app name for the handler
            // messages that follow.
            this.detectionInfo = new StringBuilder().insert(0, result).append(StringDecoder.decryptString("")).append(this.rootingAppName).toString();
            // A result of 3 posts 94 and a result of 4 posts 93, and both end the method. Any
            // other positive value posts 98 and ends the method when exit is chosen; otherwise it
            // posts 96 (warn) or 95 (notify) and falls through to wait. For example, result 2 with
            // only the warn flag posts 96 and waits with state 0. Zero or below continues with
            // state 1.
            if (Integer.parseInt(result) > 0) {
                if (Integer.parseInt(result) == 3) {
                    this.handler.sendEmptyMessage(94);
                    return;
                }
                if (Integer.parseInt(result) == 4) {
                    this.handler.sendEmptyMessage(93);
                    return;
                }
                if (this.rootingActionExit) {
                    this.handler.sendEmptyMessage(98);
                    return;
                }
                if (this.rootingActionWarn) {
                    this.handler.sendEmptyMessage(96);
                }
                else if (this.rootingActionNotify) {
                    this.handler.sendEmptyMessage(95);
                }
            }
            else {
                this.rootingCheckState = 1;
            }
        }
        // 루팅 처리 결과가 정해질 때까지 대기한다.
        while (this.rootingCheckState == 0) {
            // Polls once a second. Nothing later in this method changes rootingCheckState, so only
            // another thread can end the wait; interruptions are ignored.
            try {
                Thread.sleep(1000L);
            }
            catch (Exception e) {}
        }
        VLog.log(ScanActivity.TAG, StringUnscrambler.decryptString(""));
        // State 2 means stop, so the scan is skipped entirely.
        if (this.rootingCheckState == 2) {
            return;
        }
        // 5 is posted only when scanning is turned off and no finish step follows.
        if (!this.runScan && !this.stopAfterScan) {
            this.handler.sendEmptyMessage(5);
        }
        this.scanStartTime = System.currentTimeMillis();
        if (Global.debug) {
            Log.d(StringDecoder.decryptString(""), new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.scanStartTime).toString());
        }
        // There are three paths: single engine uses scanAll, and dual engine sets scanType and
        // uses start, polling every 500 ms when abortableScan is set. Each path calls started() on
        // a new callback after launching.
        if (this.runScan) {
            if (!this.dualEngine) {
                this.scanner.scanAll();
                new ScanResultCallback(this).started();
            }
            else {
                this.scanner.setScanType(this.scanType);
                if (this.abortableScan) {
                    this.scanner.start();
                    new ScanResultCallback(this).started();
                    // && binds tighter than ||, so the loop runs while scanning, or while a stop
                    // is requested and the activity is not finishing; a scan still running when
                    // stopRequested is seen gets aborted.
                    while (this.scanner.isScanning() || this.stopRequested && !this.isFinishing()) {
                        try {
                            Thread.sleep(500L);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (this.scanner.isScanning() && this.stopRequested) {
                            this.scanner.abort();
                        }
                    }
                    System.currentTimeMillis();
                }
                else {
                    this.scanner.start();
                    new ScanResultCallback(this).started();
                }
            }
        }
        // Every path waits here until the scanner reports it is no longer scanning.
        while (this.scanner.isScanning()) {
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The scanner's finish() runs only after the wait above, never during an active scan.
        if (this.stopAfterScan) {
            this.scanner.finish();
        }
    }

    /**
     * Flags are set before stopScan and the dialog, so the polling loop in startScan sees
     * stopRequested before the user answers. The scan is stopped only when a scanner exists and
     * scanStarted is true.
     */
    final void showExitDialog() {
        this.exitRequested = true;
        this.stopRequested = true;
        if (Global.debug) {
            Log.d(ScanActivity.TAG, StringDecoder.decryptString(""));
        }
        if (this.scanner != null && this.scanStarted) {
            if (Global.debug) {
                Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(this.scanner).toString());
            }
            if (Global.debug) {
                Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.scanStarted).toString());
            }
            this.scanner.stopScan();
        }
        // The dialog cannot be cancelled, so one of its two buttons must close it.
        this.alertDialogExit = new AlertDialog.Builder(this).setTitle(this.getString(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")))).setMessage(this.getString(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")))).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString(""))), new ExitConfirmListener(this)).setNegativeButton(this.getString(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString(""))), new ExitCancelListener(this)).create();
        // Showing is skipped on a finishing activity, whose window the dialog would need.
        if (!this.isFinishing() && this.alertDialogExit != null) {
            this.alertDialogExit.show();
        }
    }

    /**
     * Loads an image from the class's own resources by a name-based path, then closes the stream
     * once the drawable is built; a missing resource gives a null stream, which is left unclosed.
     */
    public static Drawable loadDrawable(final Class clazz, final String drawName) {
        final InputStream resourceAsStream = clazz.getResourceAsStream(new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(drawName).toString());
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(resourceAsStream);
        if (resourceAsStream != null) {
            try {
                resourceAsStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmapDrawable;
    }

    /**
     * Does nothing unless licenseCheck is true. Otherwise, when the license file exists, valid
     * data and a passing double check let the schema options decide: non-empty options that lack
     * the expected token switch useMagisk off. A missing file or any exception leaves useMagisk as
     * it was.
     */
    final void checkLicense() {
        if (!this.licenseCheck) {
            return;
        }
        VLog.log(ScanActivity.TAG, StringUnscrambler.decryptString(""));
        try {
            final String string = new StringBuilder().insert(0, this.getFilesDir().getAbsolutePath()).append("").append(Util.getLicenseName()).append(StringDecoder.decryptString("")).toString();
            final File file = new File(string);
            if (file.exists()) {
                final RSLicenseChecker instance = RSLicenseChecker.getInstance(this.getApplicationContext());
                if (instance.checkLicenseData(DeviceSecurityUtil.readFileBytes(file)) < 0) {
                    return;
                }
                if (!instance.doubleCheckLicense()) {
                    return;
                }
                final String schema_Options = instance.getSchema_Options();
                VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringUnscrambler.decryptString("")).append(schema_Options).toString());
                if (schema_Options != null && schema_Options.length() > 0 && this.useMagisk && !schema_Options.toUpperCase().contains(StringDecoder.decryptString(""))) {
                    this.useMagisk = false;
                    return;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the type first and the name second, the reverse order of getIdentifier. getIdentifier
     * returns 0 when no resource matches, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public int getResourceId(String defType, String name) {
        return getResources().getIdentifier(name, defType, getPackageName());
    }

    /**
     * Android calls this instead of recreating the activity only for changes the manifest
     * declares. It uses the new configuration's orientation, then looks every view up again,
     * because setContentView replaces the old view tree.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")));
        }
        else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setContentView(this.getResourceId(StringDecoder.decryptString(""), StringUnscrambler.decryptString("")));
        }
        if (Global.debug) {
            Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(this.hideScanButton).toString());
        }
        this.textViewFirst = (TextView)this.findViewById(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
        this.textViewSecond = (TextView)this.findViewById(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
        this.textViewThird = (TextView)this.findViewById(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
        this.textViewFourth = (TextView)this.findViewById(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
        this.scanButton = (Button)this.findViewById(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
        this.scanButton.setEnabled(false);
        this.scanButton.setFocusable(false);
        this.scanButton.setClickable(false);
        this.scanButton.setSoundEffectsEnabled(false);
        // After rotation the button gets a different listener class than in onCreate, and it stays
        // disabled like the first one.
        this.scanButton.setOnClickListener(new RotatedScanButtonListener(this));
        if (this.hideScanButton) {
            this.scanButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when bit 0x2 of scanFlags is set, the service is bound, and its isMagiskPresent
     * call succeeds and reports true; a RemoteException yields false.
     */
    private boolean isMagiskPresent() {
        if ((this.scanFlags & 0x2) != 0x2) {
            return false;
        }
        boolean magiskPresent = false;
        if (this.serviceBound) {
            try {
                magiskPresent = this.mvcIsolService.isMagiskPresent();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        else {
            VLog.log(ScanActivity.TAG, StringUnscrambler.decryptString(""));
        }
        VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decryptString("")).append(magiskPresent).toString());
        return magiskPresent;
    }

    /**
     * Turns currentProgress out of maxProgress into an angle and a whole percent. For 30 of 120
     * the ratio is 0.25, giving 90 degrees and 25 percent; the cast truncates, so 119 of 120 shows
     * 99.
     */
    public void progressMaxTerm() {
        this.progressWheel = (ProgressWheel)this.findViewById(this.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));

        final int currentProgress = this.currentProgress;
        final int maxProgress = this.maxProgress;
        // Float division avoids integer truncation. With maxProgress 0, the case 0/0 gives NaN,
        // which casts to 0 percent; any other current value gives infinity, which casts to
        // Integer.MAX_VALUE.
        final float degrees = (float) currentProgress / (float) maxProgress * 360.0f;
        final int percent = (int) ((float) currentProgress / (float) maxProgress * 100.0f);
        if (Global.debug) {
            Log.d(ScanActivity.TAG, percent + StringUnscrambler.decryptString(""));
            Log.d(ScanActivity.TAG, (float) this.currentProgress + StringDecoder.decryptString(""));
            Log.d(ScanActivity.TAG, (float) this.maxProgress + StringUnscrambler.decryptString(""));
        }
        this.progressWheel.setProgress(degrees);
        this.progressWheel.setText(percent + StringDecoder.decryptString(""));
    }

    /**
     * Stores the listener in a static field, so it is not tied to any one instance of the
     * activity.
     */
    public static void SetScanListener(final ScanResultListener listener) {
        ScanActivity.scanResultListener = listener;
    }

}
