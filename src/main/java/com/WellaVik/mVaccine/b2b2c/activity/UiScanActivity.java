package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanFinishFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanResultFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 스캔을 담당하는 Activity입니다.
 */
public final class UiScanActivity extends Activity {

    public boolean verbose = false;
    public boolean logEnabled = false;
    public boolean showToast = true;
    public boolean showWarning = true;


    public boolean finishOnBack = false;
    public static ReentrantLock LOCK = new ReentrantLock();

    public boolean quickScan;
    public boolean fullScan;
    public boolean scanEnabled = false;
    DBManager dbManager;
    public boolean notifyFlag = false;
    public boolean fromNotify = false;

    public boolean skipCheck = false;
    public boolean rootingSkip = false;
    public boolean ignoreRoot = false;
    public boolean rootWarning = false;
    public int flags = 0;
    public int mode = 0;
    public boolean silentMode = false;
    public boolean useService = false;
    public boolean useRoot = false;


    public boolean rootDetected = false;
    public boolean bound = false;
    public boolean checkOnly = false;
    public int startState = 1;
    public int endState = 1;
    public String packageText = "";

    public String reportText = "";
    public String extraText = "";


    /**
     * These are the screen states passed to setFragment. STATE_FINISH and STATE_FINISH_ALT both
     * select the same finish fragment.
     */
    public static final int STATE_SCANNING = 9001;
    public static final int STATE_RESULT = 9002;
    public static final int STATE_FINISH_ALT = 9004;
    public static final int STATE_FINISH = 9003;
    public ImageView statusView;
    public ImageView scanView;
    public String lastMessage;
    public IMvcIsolService service;
    public boolean waitFlag = false;
    public boolean debugFlag;
    FragmentTransaction transaction;
    public boolean showDialog;
    public boolean showProgress = true;
    public String targetPackage;
    public int resultCode;


    /**
     * Looks up a string resource by name under the type supplied by ScanOption, then renders it as
     * HTML. An unknown name resolves to id 0, and getString then throws
     * Resources.NotFoundException.
     */
    public static Spanned getHtmlResource(Context context, String resKey) {
        String payload = context.getString(resolveResId(context, ScanOption.value(""), resKey));
        return toHtmlText(payload);
    }

    public static Spanned toHtmlText(String str) {
        // From API 24 the one-argument fromHtml is deprecated, so the legacy mode flag gives the
        // same parsing there. Older releases only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    /**
     * getIdentifier returns 0 when no resource of that name, type and package exists. A mistyped
     * name therefore only shows up later, when the 0 id is used.
     */
    public static int resolveResId(Context context, String type, String key) {
        return context.getResources().getIdentifier(key, type, context.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * 밝은 상태 바 설정
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. The
        // light status bar flag switches the status icons to a dark tint for a light bar color.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor(StringTable.get(""))); // 상태 바 색상 변경


        // The layout must be set before findViewById. scanView must resolve to a real view,
        // because the listener below and setFragment dereference it.
        setContentView(resolveResId(getApplicationContext(), ScanOption.value(""), StringTable.get("")));
        scanView = (ImageView) findViewById(resolveResId(getApplicationContext(), ScanOption.value(""), StringTable.get("")));
        statusView = (ImageView) findViewById(resolveResId(getApplicationContext(), ScanOption.value(""), StringTable.get("")));

        /*
         * 스캔 아이콘 터치 동작 부여
         */
        scanView.setOnClickListener(new ScanClickListener(this));
        // deleteVList clears the stored list each time this activity is created, before any option
        // is read.
        dbManager = DBManager.getInstance(getApplicationContext(), ScanOption.value(""), null, 2);

        /*
         * 실행 옵션 적용
         */
        dbManager.deleteVList();
        Intent intent = getIntent();
        // Each option takes the Intent default when its extra is absent, and these defaults
        // override the field initializers. For example, finishOnBack starts false but becomes true
        // when the caller omits it. With no extras, showProgress, showDialog, checkOnly,
        // silentMode, useRoot, fullScan, quickScan, verbose, logEnabled, showToast, showWarning,
        // notifyFlag and waitFlag are all true.
        showProgress = intent.getBooleanExtra(StringTable.get(""), true);
        showDialog = intent.getBooleanExtra(ScanOption.value(""), true);
        checkOnly = intent.getBooleanExtra(StringTable.get(""), true);
        silentMode = intent.getBooleanExtra(ScanOption.value(""), true);
        useRoot = intent.getBooleanExtra(StringTable.get(""), true);
        fullScan = intent.getBooleanExtra(ScanOption.value(""), true);
        flags = intent.getIntExtra(StringTable.get(""), 0);
        quickScan = intent.getBooleanExtra(ScanOption.value(""), true);
        finishOnBack = intent.getBooleanExtra(StringTable.get(""), true);
        useService = intent.getBooleanExtra(ScanOption.value(""), false);
        ignoreRoot = intent.getBooleanExtra(StringTable.get(""), false);
        rootWarning = intent.getBooleanExtra(ScanOption.value(""), false);
        skipCheck = intent.getBooleanExtra(StringTable.get(""), false);
        verbose = intent.getBooleanExtra(ScanOption.value(""), true);
        logEnabled = intent.getBooleanExtra(StringTable.get(""), true);
        showToast = intent.getBooleanExtra(ScanOption.value(""), true);
        showWarning = intent.getBooleanExtra(StringTable.get(""), true);
        rootDetected = intent.getBooleanExtra(ScanOption.value(""), false);
        rootingSkip = intent.getBooleanExtra(StringTable.get(""), false);
        notifyFlag = intent.getBooleanExtra(ScanOption.value(""), true);
        waitFlag = intent.getBooleanExtra(StringTable.get(""), true);
        // getStringExtra returns null for a missing extra, so extraText and reportText can end up
        // null despite their "" initializers.
        extraText = intent.getStringExtra(ScanOption.value(""));
        startState = intent.getIntExtra(StringTable.get(""), 1);
        endState = intent.getIntExtra(ScanOption.value(""), 1);
        mode = intent.getIntExtra(StringTable.get(""), 0);
        reportText = intent.getStringExtra(ScanOption.value(""));
        fromNotify = intent.getBooleanExtra(StringTable.get(""), false);

        /**
         * Scanner 에 옵션 적용
         */
        applySettings();

        // Logging runs after applySettings, so values it changes, such as rootDetected and
        // rootingSkip, are logged in their adjusted form. debugFlag and packageText are not read
        // from the Intent.
        VLog.d(tag, ScanOption.value("")+showDialog);
        VLog.d(tag, StringTable.get("") + checkOnly);
        VLog.d(tag, ScanOption.value("") + silentMode);
        VLog.d(tag, StringTable.get("") +useRoot);
        VLog.d(tag, ScanOption.value("") + flags);
        VLog.d(tag, StringTable.get("") +quickScan);
        VLog.d(tag, ScanOption.value("") + scanEnabled);
        VLog.d(tag, StringTable.get("") +finishOnBack);
        VLog.d(tag, ScanOption.value("") + useService);
        VLog.d(tag, StringTable.get("") +verbose);
        VLog.d(tag, ScanOption.value("") +logEnabled);
        VLog.d(tag, StringTable.get("") + showToast);
        VLog.d(tag, ScanOption.value("") + showWarning);
        VLog.d(tag, StringTable.get("") + debugFlag);
        VLog.d(tag, ScanOption.value("") + packageText);
        VLog.d(tag, StringTable.get("") + rootDetected);
        VLog.d(tag, ScanOption.value("") + rootingSkip);
        VLog.d(tag, StringTable.get("") + waitFlag);
        VLog.d(tag, ScanOption.value("") + showProgress);
        /*
         * SM 초기화
         */
        try {
            // An init failure is only printed. The loaded check below decides whether the screen
            // continues.
            SmartMedic.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*
         * SM 로딩 확인
         */

        VLog.d(tag,StringTable.get(""));

        // Each early exit reports event 1000 with an empty argument array and finishes. The return
        // stops the rest of onCreate, so no fragment is attached.
        if (SmartMedicJni.loaded==false) {
            ResultHelper.reportEvent(this, 1000, new String[]{});
            finish();
            return;
        }
        if (CommonUtil.isRunFromUiScanActivity==true) {
            Toast.makeText(UiScanActivity.this, getString(resolveResId(getApplicationContext(), ScanOption.value(""), StringTable.get(""))), Toast.LENGTH_SHORT).show();
            ResultHelper.reportEvent(this, 1000, new String[]{});
            finish();
            return;
        }
        // With default extras quickScan is true, so scanning starts unless the caller passes false
        // and scanEnabled is still false.
        if (quickScan || scanEnabled) {
            setFragment(STATE_SCANNING, 0, null);
        } else {
            Global.ToastMessage(getApplicationContext(), 5);
            ResultHelper.reportEvent(this, 1000, new String[]{});
            finish();
        }
    }

    /**
     * 화면 전환
     *
     * @param state 표시할 화면 번호
     */
    public void setFragment(int state, int resultCount, int[] resultIndex) {
        // Every state replaces the fragment in the same container, and scanView is hidden only
        // while scanning. commitAllowingStateLoss lets the swap go through even after instance
        // state was saved, but such a change may be lost on restore. resultCount and resultIndex
        // are used only by the finish states, and an unknown state does nothing.
        switch (state) {
            case STATE_SCANNING:
                scanView.setVisibility(View.GONE); // 스캔 시작시 스캔버튼 제거

                getFragmentManager().beginTransaction().replace(
                        resolveResId(getApplicationContext(), ScanOption.value(""), StringTable.get("")),
                        new UiScanningFragment()).commitAllowingStateLoss();
                break;
            case STATE_RESULT:
                scanView.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().replace(
                        resolveResId(getApplicationContext(), ScanOption.value(""), StringTable.get("")),
                        new UiScanResultFragment()).commitAllowingStateLoss();
                break;
            case STATE_FINISH:
            case STATE_FINISH_ALT:
                scanView.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().replace(
                        resolveResId(getApplicationContext(), ScanOption.value(""), StringTable.get("")),
                        UiScanFinishFragment.newInstance(resultCount, resultIndex)).commitAllowingStateLoss();
                break;
        }
    }

    private void applySettings() {
        // The progress option is copied into a static on SmartMedic, so it affects every later
        // user of that field.
        SmartMedic.showProgress = showProgress;
        boolean rootCheck = false;
        // When SmartMedic is not ready, rootCheck comes from checkSecure. Otherwise it is true
        // only if the named file exists under the data path.
        if (SmartMedic.isReady(getApplicationContext()) == false) {
            rootCheck = SmartMedic.checkSecure(getApplicationContext());
        } else {
            String dataDirectory = com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil.findDataPath(getApplicationContext());
            File cmdFile = new File(dataDirectory + ScanOption.value(""));
            if (cmdFile.exists() == true) {
                rootCheck = true;
            }
        }

        // A positive rootCheck clears rootDetected, overriding whatever the Intent supplied.
        if (rootCheck == true) {
            rootDetected = false;
            VLog.d(tag,StringTable.get(""));
        }

        // Because rootDetected may just have been cleared, rootingSkip is reset only when
        // rootCheck was false and the Intent set rootDetected, rootingSkip and waitFlag.
        if (rootDetected == true && rootingSkip == true && waitFlag == true) {
            rootingSkip = false;
        }

        Global.bShowToast = showToast;
        Global.bShowWarning = showWarning;
        // rootWarning is forced true only when useRoot is set and ignoreRoot, rootWarning and
        // skipCheck are all false. With default extras, useRoot is true and the other three are
        // false, so rootWarning becomes true.
        if (useRoot == true) {
            if (ignoreRoot == false) {
                if (rootWarning == false) {
                    if (skipCheck == false) {
                        rootWarning = true;
                    }
                }
            }
        }
        lastMessage = "";
        if (useRoot == true) {
            // Only bit 2 is tested. flags of 2 or 3 bind the service, while 0 (the default) or 1
            // do not.
            if ((flags & 2) == 2) {
                DeviceSecurityUtil.bindIsolService(getApplicationContext(), serviceConnection);
            }
        }
    }

    final String tag;

    public ServiceConnection serviceConnection;

    /**
     * serviceConnection is created per instance and given this activity, so it already exists when
     * applySettings binds with it from onCreate.
     */
    public UiScanActivity() {
        tag = "";
        serviceConnection = new ScanServiceConnection(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the bound check. Binding went through the application context, so unbinding must use it
        // too.
        if (serviceConnection != null && bound == true) {
            getApplicationContext().unbindService(serviceConnection);
        }
    }

    /**
     * super is not called, so back never closes this screen. It leaves only through finish() calls
     * elsewhere.
     */
    @Override
    public void onBackPressed() {
        // 스캔 중 뒤로 가기 무시
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
