/*
 * Static helper layer over the scanning engine: synchronous and asynchronous rooting checks,
 * emulator checks, ckRm checks, screen-capture flags, pattern updates and version queries.
 * Synchronous rooting checks go through checkRootingCore or scanRootingQuiet, which share
 * checkRootLock through tryLock, so a second concurrent caller gets a fallback string at once
 * instead of waiting. Public overloads first write SmartMedicJni.checkSUFile, a process-wide
 * static that stays set until the next overload writes it. Asynchronous variants start a new
 * thread with a task object and report through a listener. Static fields hold the single rooting
 * check thread, the current ckRm lifecycle callbacks and the isolated service state used by the
 * suFlags bit 2 path.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.runtime.resources.strings.StringDecoder;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public final class CommonUtil {
    /**
     * Tag passed to every VLog and Log call in this class.
     */
    static String logTag = "";
    public static final int ROOTING_EXIT_APP = 0;
    public static final int ROOTING_YES_OR_NO = 1;
    public static final int ROOTING_YES = 2;
    /**
     * Shared by both checkRootingCore overloads and scanRootingQuiet; they only ever tryLock it,
     * so no caller blocks on another's scan.
     */
    public static ReentrantLock checkRootLock = new ReentrantLock();
    public static boolean isRun = false;
    public static boolean isRunFgOrBg = false;
    public static boolean isRunFromScanActivity = false;
    public static boolean isRunFromBackgroundScanActivity = false;
    public static boolean isRunFromUiScanActivity = false;

    /**
     * Read by both suFlags overloads; being false skips the Magisk service call, so mvcIsolService
     * is not touched.
     */
    static boolean mvcIsolEnabled;
    static IMvcIsolService mvcIsolService;

    /**
     * At most one check thread exists; the start methods do nothing while this is non-null, and
     * stopRootingCheckThread clears it.
     */
    private static RootingCheckThread rootingCheckThread;
    static boolean statusFlag = false;

    /**
     * Rooting scan without app names. It returns a busy value when another scan holds the lock, a
     * not-ready value when the engine fails isReady after init, and otherwise the scanner's
     * result, which is logged once the lock is released.
     */
    private static String checkRootingCore(final Context context, boolean withDeviceInfo)
    {
        VLog.log(CommonUtil.logTag, StringDecoder.decode(""));

        // tryLock instead of lock: an overlapping call returns immediately rather than queuing
        // behind a running scan.
        if (!checkRootLock.tryLock()) {
            VLog.log(CommonUtil.logTag, TextDecoder.decode((Object)""));
            return StringDecoder.decode("");
        }
        VLog.log(CommonUtil.logTag, TextDecoder.decode((Object)""));

        String result;
        // early paths skip the closing log; the log line after unlocking differs per path
        boolean returnEarly = false;
        boolean altUnlockLog = false;
        try {
            // init has to run before isReady, because isReady is the gate for building the
            // scanner.
            SmartMedic.init(context);

            if (!SmartMedic.isReady(context,true))
            {
                VLog.log(CommonUtil.logTag, StringDecoder.decode(""));
                result = TextDecoder.decode((Object)"");
                returnEarly = true;
                altUnlockLog = true;
            } else {
                SmartMedicScannerImpl scan = new SmartMedicScannerImpl(context);
                result = scan.checkRooting(withDeviceInfo);
            }
        }
        catch (Exception e) {
            result = StringDecoder.decode("");
            // After a failure readiness is checked again, so an engine that never became ready
            // returns early, while a ready engine that threw keeps the fallback result and prints
            // the trace.
            if (!SmartMedic.isReady(context,true)) {
                VLog.log(CommonUtil.logTag, TextDecoder.decode((Object)""));
                result = StringDecoder.decode("");
                returnEarly = true;
            } else {
                e.printStackTrace();
                altUnlockLog = true;
            }
        }
        finally {
            // Unlocking in finally frees the lock on every path, including exceptions; if it
            // stayed held, every later scan would take the busy branch.
            checkRootLock.unlock();
            VLog.log(CommonUtil.logTag, altUnlockLog ? StringDecoder.decode("") : TextDecoder.decode((Object)""));
        }

        // Early paths already logged their reason and skip the result log below.
        if (returnEarly)
            return result;

        VLog.log(CommonUtil.logTag, StringDecoder.decode("") + result);

        return result;
    }


    @Deprecated
    public static String checkRooting(final Context context, final boolean withDeviceInfo, final String[] appNames, int suFlags) {
        VLog.log(logTag, StringDecoder.decode("")+suFlags);
        SmartMedicJni.checkSUFile = suFlags;
        String value = checkRootingCore(context, withDeviceInfo, appNames);

        if (Integer.parseInt(value) <= 0) {
            if ((suFlags & 2) == 2
                    && (suFlags & 2) == 2) {
                // Only with the isolated service enabled and reporting Magisk is the result
                // replaced; every other case returns the scan value unchanged.
                if (mvcIsolEnabled && DeviceSecurityUtil.checkMagiskService(mvcIsolService)) {
                    value = TextDecoder.decode((Object)"");
                }
            }
        }

        return value;
    }

    @Deprecated
    public static String checkRootingLegacy(final Context context, final boolean withDeviceInfo) {
        SmartMedicJni.checkSUFile = 0;
        return scanRootingQuiet(context, withDeviceInfo);
    }

    /**
     * @param appNames names or package names of apps; the first entry may be replaced by the found app's label
     */
    private static String checkRootingCore(final Context context, final boolean withDeviceInfo, String[] appNames) {
        VLog.log(CommonUtil.logTag, StringDecoder.decode(""));
        if (!checkRootLock.tryLock()) {
            VLog.log(CommonUtil.logTag, TextDecoder.decode((Object) ""));
            return StringDecoder.decode("");
        }
        VLog.log(CommonUtil.logTag, TextDecoder.decode((Object) ""));

        String result;
        // early paths skip the closing log; the log line after unlocking differs per path
        boolean returnEarly = false;
        boolean altUnlockLog = false;
        try {
            SmartMedic.init(context);

            if (!SmartMedic.isReady(context,true)) {
                VLog.log(CommonUtil.logTag, StringDecoder.decode(""));
                result = TextDecoder.decode((Object) "");
                returnEarly = true;
                altUnlockLog = true;
            } else {
                SmartMedicScannerImpl scan = new SmartMedicScannerImpl(context);
                result = scan.checkRooting(withDeviceInfo, appNames);
                if (Global.debug)
                    Log.d(logTag, TextDecoder.decode((Object) "") + result);
                if (Global.debug)
                    Log.d(logTag, StringDecoder.decode("") + appNames[0]);
                // Unless Global.checkRootProcess is set, one specific engine result is remapped
                // before the app-name step.
                if (!Global.checkRootProcess) {
                    if (TextDecoder.decode((Object) "").equals(result)) {
                        result = StringDecoder.decode("");
                    }
                }
                // For this result the package in appNames[0] is turned into a display label. An
                // uninstalled package (null) downgrades the result; otherwise the label is written
                // back into the caller's array.
                if (TextDecoder.decode((Object) "").equals(result)) {
                    String findRootingAppName = findRootingAppName(context, appNames[0]);

                    if (findRootingAppName == null)
                        result = StringDecoder.decode("");
                    else
                        appNames[0] = findRootingAppName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            appNames = new String[2];
            result = StringDecoder.decode("");
            if (!SmartMedic.isReady(context,true)) {
                VLog.log(CommonUtil.logTag, TextDecoder.decode((Object) ""));
                result = StringDecoder.decode("");
                returnEarly = true;
            } else {
                altUnlockLog = true;
            }
        } finally {
            checkRootLock.unlock();
            VLog.log(CommonUtil.logTag, altUnlockLog ? StringDecoder.decode("") : TextDecoder.decode((Object) ""));
        }

        if (returnEarly)
            return result;

        VLog.log(CommonUtil.logTag, StringDecoder.decode("") + result + TextDecoder.decode((Object)"") + appNames);

        return result;
    }

    @Deprecated
    public static String checkRootingLegacy(final Context context, final boolean withDeviceInfo, final String[] appNames) {
        SmartMedicJni.checkSUFile = 0;
        return checkRootingCore(context, withDeviceInfo, appNames);
    }

    @Deprecated
    public static String checkRooting(final Context context, final boolean withDeviceInfo) {
        SmartMedicJni.checkSUFile = 0;
        return checkRootingCore(context, withDeviceInfo);
    }

    @Deprecated
    public static String checkRooting(final Context context, final boolean withDeviceInfo, final String[] appNames) {
        SmartMedicJni.checkSUFile = 0;
        return checkRootingCore(context, withDeviceInfo, appNames);
    }


    /**
     * Each call starts a new thread and returns at once; the result and app names arrive through
     * the listener.
     */
    public static void checkRooting(final Context context, final boolean withDeviceInfo, final String[] appNames, int suFlags, final CListener listener) {

        new Thread(new CheckRootingTask(context, withDeviceInfo, appNames, suFlags, listener)).start();
    }

    /**
     * Also one new thread per call, with the work done by RootingCallbackTask and the outcome
     * going to the listener.
     */
    public static void checkRootingAsyncCallback(final Context context, final boolean withDeviceInfo, final String[] appNames, int suFlags, final CListener listener) {
        new Thread(new RootingCallbackTask(context, withDeviceInfo, appNames, suFlags, listener)).start();
    }

    /**
     * Each call starts its own thread; the answer arrives via EmulatorCheckListener, not a return
     * value.
     */
    public static void isEmulator(final Context context, final EmulatorCheckListener listener) {
        new Thread(new EmulatorCallbackTask(context, listener)).start();
    }

    /**
     * Starts a new thread per call; the verdict arrives through ckEmListener.
     */
    public static void isem(final Context context, final CkEmListener ckEmListener) {
        new Thread(new IsemTask(context, ckEmListener)).start();
    }

    /**
     * Variant that hands name to IsemNameTask, on its own new thread.
     */
    public static void isem(final Context context, final String name, final CkEmListener listener) {
        new Thread(new IsemNameTask(context, listener, name)).start();
    }

    /**
     * Variant taking a name that reports through CkEmListener, on a new thread.
     */
    public static void isEmulator(final Context context, final String name, final CkEmListener listener) {
        new Thread(new EmulatorCheckTask(context, listener, name)).start();
    }

    /**
     * Reports exactly areNotificationsEnabled from NotificationManagerCompat.
     */
    public static boolean checkNotiPermission(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (manager.areNotificationsEnabled()) {
            return true;
        }
        return false;
    }


    /**
     * Runs MiniScanTask through its execute method with the caller's bundle.
     */
    public static void scanMini(Context context, Bundle origOptions) {

        new MiniScanTask(context, origOptions).execute();
    }


    /**
     * Current ckRm registration, kept so unregisterCkRmOnResume can remove exactly the callbacks
     * it added.
     */
    private static Application.ActivityLifecycleCallbacks ckRmCallbacks = null;

    /**
     * Used only by the two-argument checkRootingLegacy. It shares checkRootLock but skips the
     * isReady gate, so any scanner exception simply becomes the fallback value.
     */
    private static String scanRootingQuiet(final Context context, final boolean withDeviceInfo) {

        if(!checkRootLock.tryLock()) {
            VLog.log(logTag,StringDecoder.decode(""));
            return TextDecoder.decode((Object)"");
        }

        String value;

        try {
            SmartMedic.init(context);

            SmartMedicScannerImpl scan = new SmartMedicScannerImpl(context);

            value = scan.checkRooting(withDeviceInfo);
        } catch (Exception e) {
            value = StringDecoder.decode("");
        } finally {
            checkRootLock.unlock();
        }

        if(Global.debug)
            Log.d(logTag,TextDecoder.decode((Object)"")+value);

        return value;
    }

    /**
     * True when checkRm returns at least one entry; internalCheck adds the internal check results
     * to that set.
     */
    public static boolean ckRmControl(final Context context, boolean internalCheck) {
        VLog.log(logTag, TextDecoder.decode((Object)""));
        boolean detected = false;


        Set blist = checkRm(context,internalCheck);

        if (blist.size() > 0) {
            VLog.log(logTag,StringDecoder.decode(""));
            detected = true;
        }

        VLog.log(logTag, TextDecoder.decode((Object)"")+detected);
        return detected;
    }

    /**
     * Delegates to DeviceSecurityUtil; any exception is printed and reported as false, so a failed
     * check reads as not an emulator.
     */
    public static boolean isEmulator(final Context context) {
        VLog.log(logTag,TextDecoder.decode((Object)""));
        try {
            return DeviceSecurityUtil.isEmulator(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isWhiteApp(final Context context, final String packageName) {
        return EngineHelper.isWhiteApp(context, packageName);
    }


    /**
     * Four outcomes: empty string for null or empty input, null when the package is not installed
     * or has no application info, the package name when its label is empty, and otherwise the
     * label wrapped in two decoded strings. Callers treat null as not found.
     */
    public static String findRootingAppName(final Context context, final String packageName) {
        String label = "";
        if (packageName == null || packageName.equals("")) {
            return label;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi == null || pi.applicationInfo == null)
                return null;
            label = pi.applicationInfo.loadLabel(pm).toString();
            if (Global.debug)
                Log.d(logTag, StringDecoder.decode("") + label);
            if (TextUtils.isEmpty(label))
                return packageName;
            label = TextDecoder.decode((Object)"") + label + StringDecoder.decode("");
        } catch (PackageManager.NameNotFoundException e) {
            if (Global.debug)
                e.printStackTrace();
            return null;
        }
        return label;
    }


    @Deprecated
    public static String checkRootingVso(final Context context, final boolean withDeviceInfo, final String[] appNames, boolean testVsoDemo) {
        SmartMedicJni.checkSUFile = 0;
        SmartMedic.testVsoDemo = testVsoDemo;
        return checkRootingCore(context, withDeviceInfo, appNames);
    }

    /**
     * Walks the tree depth first. EditText and Button extend TextView, so the cast is valid for
     * all three; other ViewGroups are recursed into, and all other views are left alone.
     */
    public static void setFont(final ViewGroup viewGroup, final Typeface typeface) {
        for (int childCount = viewGroup.getChildCount(), i = 0; i < childCount; ++i) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof TextView || child instanceof EditText || child instanceof Button) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, typeface);
            }
        }
    }

    /**
     * Starts with an empty set so an exception during init yields an empty result. If only the
     * internal check throws, the set from CheckRmControl is returned without the internal entries.
     */
    public static Set checkRm(final Context context, boolean internalCheck) {

        Set blist = new HashSet<>();

        VLog.log(logTag, StringDecoder.decode(""));

        try {
            SmartMedic.init(context);

            blist = ManagerController.CheckRmControl(context);

            if (internalCheck) {
                blist.addAll(ManagerController.checkRmInternal(context));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return blist;

    }


    /**
     * delayedTime goes to setCheckInterval and period goes to setDelay. Ignored while a thread
     * already exists, so stop first to change settings.
     */
    public static void startRootingCheckThread(final Context context, boolean block, int delayedTime, long period) {
        if (rootingCheckThread == null) {
            rootingCheckThread = new RootingCheckThread(context, block);
            rootingCheckThread.setCheckInterval(delayedTime);
            rootingCheckThread.setDelay(period);
            rootingCheckThread.start();
        }
    }


    @Deprecated
    public static String checkRootingLegacySuFile(final Context context, final boolean withDeviceInfo, final String[] appNames, int suFlags) {

        SmartMedicJni.checkSUFile = suFlags;

        String value = checkRootingCore(context, withDeviceInfo, appNames);

        if (Integer.parseInt(value) <= 0) {
            if ((suFlags & 2) == 2
                    && (suFlags & 2) == 2) {
                if (mvcIsolEnabled && DeviceSecurityUtil.checkMagiskService(mvcIsolService)) {
                    value = TextDecoder.decode((Object)"");
                }
            }
        }

        return value;
    }

    /**
     * Writes the shared Constants.realtimeCheckYN, read back by getRealtimeCheckYN.
     */
    public static void setRealtimeCheckYN(String newRealtimeCheckYN) {
        Constants.realtimeCheckYN = newRealtimeCheckYN;
    }


    /**
     * Like the four-argument start, but without setDelay.
     */
    public static void startRootingCheckThread(final Context context, boolean block, int delayedTime) {
        if (rootingCheckThread == null) {
            rootingCheckThread = new RootingCheckThread(context, block);
            rootingCheckThread.setCheckInterval(delayedTime);
            rootingCheckThread.start();
        }
    }


    /**
     * Starts with the thread's own default timing; does nothing if a thread is already running.
     */
    public static void startRootingCheckThread(final Context context, boolean block) {
        if (rootingCheckThread == null) {
            rootingCheckThread = new RootingCheckThread(context, block);
            rootingCheckThread.start();
        }
    }

    public static String getRealtimeCheckYN() {
        return Constants.realtimeCheckYN;
    }

    /**
     * Stops and releases the thread, then nulls the field so a later start call can create a new
     * one.
     */
    public static void stopRootingCheckThread() {
        RootingCheckThread thread = rootingCheckThread;
        if (thread != null) {
            thread.stopCheck();
            rootingCheckThread.release();
            rootingCheckThread = null;
        }
    }

    /**
     * Acts only in debug builds and needs a check thread started beforehand.
     */
    public static void setTimerTimeForDebug(long time) {
        if (Global.debug) {
            rootingCheckThread.setTimerTime(time);
        }
    }


    public static boolean ckRmControl(final Context context) {
        return ckRmControl(context, false);
    }

    /**
     * Adapter from positional flags to CheckRemoteOption; continueActivity maps to setAsyncCheck.
     */
    @Deprecated
    public static void registerCkRmOnResume(final Application application, boolean useBlackWindow, boolean continueActivity, boolean updateAppVersionYn, String updateAppInfoUrl, boolean internalCheck, ManagerController.CkRmActivityListener ckRmActivityListener) {
        CheckRemoteOption option = new CheckRemoteOption();
        option.setUseBlackWindow(useBlackWindow);
        option.setAsyncCheck(continueActivity);
        option.setUseCkRmUpdate(updateAppVersionYn);
        option.setCkRmUpdateUrl(updateAppInfoUrl);
        option.setInternalCheck(internalCheck);
        registerCkRmOnResume(application, option, ckRmActivityListener);
    }

    /**
     * If FLAG_SECURE was not already set and the decor view is attached, the decor view is removed
     * and re-added, so a window already on screen is laid out again with the new attributes. A
     * window not yet attached takes the flag when it is first added.
     */
    public static void setActivitySecure(Activity activity) {

        WindowManager manager = activity.getWindowManager();
        Window window = activity.getWindow();
        boolean reload = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0;
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if(reload && window.getDecorView().isAttachedToWindow()) {
            manager.removeViewImmediate(window.getDecorView());
            manager.addView(window.getDecorView(), window.getAttributes());
        }
    }

    /**
     * Extracts a short name with three marker rules tried in order; an empty string comes back
     * unchanged, and null throws. In the first two rules the offsets 8 and 5 are counted from
     * where the marker starts, and a missing end marker makes substring throw. In the split rule,
     * more than three parts are needed: five parts return the third, three return the input.
     */
    public static String convertVirusName(String virusName){

        if(virusName.equals("")) return virusName;
        else{
            if(virusName.contains(StringDecoder.decode(""))){
                String pre = virusName.substring(virusName.indexOf(TextDecoder.decode((Object)"")));
                return pre.substring(8,pre.indexOf(StringDecoder.decode("")));
            }else if(virusName.contains(TextDecoder.decode((Object)""))){
                String pre = virusName.substring(virusName.indexOf(StringDecoder.decode("")));
                return pre.substring(5,pre.indexOf(TextDecoder.decode((Object)"")));
            }else if(virusName.contains(StringDecoder.decode(""))){
                String[] pre = virusName.split(TextDecoder.decode((Object)""));
                if(pre.length>3){
                    return pre[2];
                }else return virusName;
            }else return virusName;
        }

    }


    /**
     * Mirror of setActivitySecure: the decor view is re-added only when FLAG_SECURE was set before
     * clearing.
     */
    public static void unSetActivitySecure(Activity activity) {
        WindowManager manager = activity.getWindowManager();
        Window window = activity.getWindow();
        boolean reload = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if(reload && window.getDecorView().isAttachedToWindow()) {
            manager.removeViewImmediate(window.getDecorView());
            manager.addView(window.getDecorView(), window.getAttributes());
        }
    }

    /**
     * Adapter that sets only the black-window and async options.
     */
    @Deprecated
    public static void registerCkRmOnResume(
            final Application application, boolean useBlackWindow, boolean continueActivity, ManagerController.CkRmActivityListener ckRmActivityListener) {

        CheckRemoteOption option = new CheckRemoteOption();
        option.setUseBlackWindow(useBlackWindow);
        option.setAsyncCheck(continueActivity);
        registerCkRmOnResume(application, option, ckRmActivityListener);
    }
    /**
     * Adapter for the update options without internalCheck.
     */
    @Deprecated
    public static void registerCkRmOnResume(final Application application, boolean useBlackWindow, boolean continueActivity, boolean updateAppVersionYn, String updateAppInfoUrl, ManagerController.CkRmActivityListener ckRmActivityListener) {

        CheckRemoteOption option = new CheckRemoteOption();
        option.setUseBlackWindow(useBlackWindow);
        option.setAsyncCheck(continueActivity);
        option.setUseCkRmUpdate(updateAppVersionYn);
        option.setCkRmUpdateUrl(updateAppInfoUrl);
        registerCkRmOnResume(application, option, ckRmActivityListener);
    }

    /**
     * Adapter that sets only the black-window option.
     */
    @Deprecated
    public static void registerCkRmOnResume(final Application application, boolean useBlackWindow, ManagerController.CkRmActivityListener ckRmActivityListener) {
        CheckRemoteOption option = new CheckRemoteOption();
        option.setUseBlackWindow(useBlackWindow);
        registerCkRmOnResume(application, option, ckRmActivityListener);
    }

    /**
     * An init failure is printed but registration still happens. Unregistering first keeps the
     * number of ckRm callback sets registered through this class at one.
     */
    public static void registerCkRmOnResume(final Application application, final CheckRemoteOption checkRemoteOption, final ManagerController.CkRmActivityListener ckRmActivityListener) {
        VLog.log(logTag, StringDecoder.decode(""));
        try {
            SmartMedic.init(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterCkRmOnResume(application);
        application.registerActivityLifecycleCallbacks(ckRmCallbacks = new CkRmLifecycleCallbacks(checkRemoteOption, application, ckRmActivityListener));
    }


    /**
     * Clears the field, so a repeated call passes null to unregisterActivityLifecycleCallbacks.
     */
    public static void unregisterCkRmOnResume(final Application application) {
        application.unregisterActivityLifecycleCallbacks(ckRmCallbacks);
        ckRmCallbacks = null;
    }

    /**
     * Each call builds a new SmartMedicUpdaterImpl; nothing is cached between calls.
     */
    public static String getLocalEngineVersion(final Context context) {
        return new SmartMedicUpdaterImpl(context).getEngineVersion();
    }
    public static String getLocalPatternVersion(final Context context) {
        return new SmartMedicUpdaterImpl(context).getPatternVersion();
    }

    public static String getDualEngineDate(final Context context) {
        return new SmartMedicUpdaterImpl(context).getDualEngineDate();
    }

    /**
     * Although the work runs on a single-thread executor, future.get blocks the caller until the
     * update ends. Failures and interrupts are only printed, and the executor is shut down in
     * every case.
     */
    public static void updatePattern(final Context context, final String nation) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(() -> {
            EngineHelper.updatePatternData(context, nation);
        });
        try {
            future.get();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * Non-blocking counterpart: a new thread runs PatternUpdateTask and reports to the listener.
     */
    public static void updatePattern(Context context, String activityName, PatternUpdateListener patternUpdateListener) {
        new Thread(new PatternUpdateTask(context, activityName, patternUpdateListener)).start();
    }

    /**
     * Each call adds another registration; unSetDisplaySecure adds an opposing callback and does
     * not remove this one.
     */
    public static void setDisplaySecure(final Application application) {
        application.registerActivityLifecycleCallbacks(new SecureDisplayCallbacks());
    }

    public static String getVersion() {
        return TextDecoder.decode((Object)"");
    }

    public static void unSetDisplaySecure(final Application application) {
        application.registerActivityLifecycleCallbacks(new UnsecureDisplayCallbacks());
    }

    /**
     * Reads through the DBManager instance opened at database version 2. scanSafe picks getVList,
     * otherwise getMalwareList, and either list is refreshed against the installed packages by
     * renewalVList.
     */
    public static ArrayList getScanResult(Context context, boolean scanSafe) {

        PackageManager pkgManager = context.getPackageManager();
        DBManager dbManager = DBManager.getInstance(context, StringDecoder.decode(""), null,2);
        ArrayList scanResult = null;

        if(scanSafe){

            scanResult = dbManager.renewalVList(pkgManager, dbManager.getVList());

        }

        else{

            scanResult = dbManager.renewalVList(pkgManager, dbManager.getMalwareList());
        }

        return scanResult;
    }

    /**
     * Receives the rooting result string together with the app-name array the scan used.
     */
    public interface CListener {
        void onFinished(String result, String[] appNames);
    }

    /**
     * Receives the emulator verdict from the isem and named isEmulator checks.
     */
    public interface CkEmListener {
        void OnFinished(boolean emulator);
    }

    /**
     * The real-check setting stays on the passed scanner after the call and affects its later
     * scans.
     */
    public static String spbp(SmartMedicScannerImpl scanner, String license, String siteId, boolean ckReal) {
        scanner.setRealCheck(ckReal);
        return scanner.scan(license, siteId);
    }

    /**
     * From API 28 on, uses Application.getProcessName. Older releases call a static no-argument
     * method through reflection, and any reflection failure is rethrown unchecked.
     */
    private static String getCurrentProcessName() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName();

        try {
            Class<?> cls = Class.forName(StringDecoder.decode(""));
            Method declaredMethod = cls.getDeclaredMethod(TextDecoder.decode((Object)""));
            return (String) declaredMethod.invoke(null);

        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);

        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);

        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only in an isolated process whose name contains a decoded marker. Isolation is tested
     * first, so the reflective process-name lookup never runs in a normal process.
     */
    public static boolean isMvcIsolService(Context context) {

        if (isIsolateProcess(context)) {
            String currentProcessName = getCurrentProcessName();
            if (currentProcessName.contains(TextDecoder.decode((Object)""))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats a SecurityException from getRunningAppProcesses as the sign of an isolated process; a
     * normal return means not isolated.
     */
    public static boolean isIsolateProcess(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(TextDecoder.decode((Object)""));
            activityManager.getRunningAppProcesses();
            return false;
        } catch(SecurityException e) {
            return true;
        }
    }

    /**
     * Splits the engine's single list string into entries using the global license and site id.
     * Any failure leaves the list empty, and the size is logged either way.
     */
    public static ArrayList checkRmPkgByEng(final Context context) {

        ArrayList ckRmapps = new ArrayList();

        try {
            SmartMedic.init(context);

            ManagerController manager = new ManagerController(context);
            String ckRmList = manager.checkRmAllPkg(context, Constants.license_key, Constants.site_id);
            ckRmapps= new ArrayList(Arrays.asList(ckRmList.split(TextDecoder.decode((Object)""))));

        } catch (Exception e) {
            e.printStackTrace();
        }
        VLog.log(logTag, StringDecoder.decode("")+ckRmapps.size());

        return ckRmapps;
    }

    /**
     * Skipped inside an isolated process; with suCode bit 2 set it binds the isolated service that
     * the suFlags checks later consult.
     */
    public static void initMvaccine(Context context, int suCode) {
        if (isIsolateProcess(context)) return;
        if ((suCode & 2) == 2) {
            DeviceSecurityUtil.bindIsolService(context, new MvcIsolConnection());
        }

    }

}
