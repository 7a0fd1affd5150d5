/*
 * Receives the login SDK's init, phone-info, open-page and token callbacks, and also serves as an
 * OaidProvider that reads device identifiers. Each callback measures elapsed times from uptime
 * stamps and updates status flags in ShanYanConfig. It then hands a report to ReportManager, to
 * ReportSender or to a task run through ShanYanLogger.execute, with the process code choosing
 * which. The identifier methods keep IMEI and OAID in static fields of OaidCache and lock on
 * OaidCache.class while filling them. The constructor's type picks the probe isSupported runs and
 * the source requestOaid queries.
 */
package deviceid;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoCallbacks;
import com.chuanglan.shanyan_sdk.listener.InitCallbacks;
import com.chuanglan.shanyan_sdk.listener.LoginAuthCallbacks;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthCallbaks;

import java.util.Objects;

import checks.NullChecks;
import compat.ForegroundServiceCompat;
import config.ShanYanConfig;
import connection.AsusDidConnection;
import connection.CoolpadDidConnection;
import connection.IdServiceBinder;
import connection.MsaDidConnection;
import connection.MsaServiceConnection;
import connection.SamsungDidConnection;
import connection.ZuiDidConnection;
import deviceinfo.DeviceInfoReader;
import oaid.OaidCache;
import oaid.OaidCallback;
import oaid.OaidException;
import oaid.OaidProvider;
import provider.DeviceIdManager;
import report.InitReportTask;
import report.PhoneInfoReportTask;
import report.ReportManager;
import settings.SettingsStore;
import shanyan.CacheReporter;
import shanyan.OperatorResolver;
import shanyan.ReportSender;
import shanyan.SdkTaskDispatcher;
import shanyan.ServiceStarter;
import shanyan.TimedReporter;
import shanyan.TimingReporter;
import util.GmsDidConnection;
import util.ShanYanLogger;
import util.TimerExecutorHolder;

public final class ShanYanCallbackHandler implements
        GetPhoneInfoCallbacks, InitCallbacks, LoginAuthCallbacks, OpenLoginAuthCallbaks, OaidProvider {

    /**
     * Shared by the identifier methods and several callbacks. Every requestOaid branch does
     * nothing when it is null. The isSupported branches that look up a package or provider return
     * false when it is null; types 14 and the default branch never read it.
     */
    public Context context;
    /**
     * Created lazily by getInstance with type 2 and no context, so its context stays null unless
     * something assigns the public field.
     */
    public static ShanYanCallbackHandler instance;
    /**
     * Chooses the branch in isSupported and requestOaid. Values 7 to 15 have their own branches,
     * and any other value, such as the 2 used by getInstance, takes the default branch. In the
     * two-argument constructor, type 8 also changes how the context is stored.
     */
    public final int type;

    public static ShanYanCallbackHandler getInstance() {
        if (instance == null) instance = new ShanYanCallbackHandler(2);
        return instance;
    }

    /**
     * Reads straight through SettingsStore on every call; unlike getImei and getOaid, nothing is
     * cached here.
     */
    public String getDeviceId() {
        return SettingsStore.getDeviceId(this.context, null);
    }

    /**
     * Double-checked locking on OaidCache.class makes DeviceInfoReader.getImei run at most once
     * while the cache is null. The result is never null, because a null read is replaced by the
     * empty string and stored. That stored empty string stops later calls from reading the IMEI
     * again.
     */
    public String getImei() {
        Context context = this.context;
        // This fast path skips the lock once any value, empty included, has been cached.
        if (OaidCache.imei == null) {
            synchronized (OaidCache.class) {
                // The second check inside the lock keeps a thread that waited on the lock from
                // reading the IMEI again after another thread filled it.
                if (OaidCache.imei == null) {
                    OaidCache.imei = DeviceInfoReader.getImei(context);
                }
            }
        }
        // Runs outside the lock and turns a failed read into a permanent empty value, so the
        // device is not asked again.
        if (OaidCache.imei == null) {
            OaidCache.imei = "";
        }
        String imei = OaidCache.imei;
        NullChecks.checkNotNullValue(imei, "getIMEI(context)");
        return imei;
    }

    /**
     * Returns the empty string without touching the cache when the provider from DeviceIdManager
     * reports no support. Otherwise it uses OaidCache.oaid. Unlike the IMEI, that value is tested
     * with isEmpty, so an empty OAID is looked up again on the next call.
     */
    public String getOaid() {
        if (!DeviceIdManager.get(this.context).isSupported()) {
            return "";
        } else {
            Context context = this.context;
            if (TextUtils.isEmpty(OaidCache.oaid)) {
                synchronized (OaidCache.class) {
                    if (TextUtils.isEmpty(OaidCache.oaid)) {
                        // OaidCache.reader is the callback that initDeviceInfo registers, so its
                        // oaid field holds any value an earlier asynchronous request delivered to
                        // it.
                        String cached = (String) OaidCache.reader.oaid;
                        OaidCache.oaid = cached == null ? "" : cached;
                        if (OaidCache.oaid == null || OaidCache.oaid.length() == 0) {
                            // Starts a new asynchronous request through the provider that
                            // DeviceIdManager picks, not through this object's own type. The
                            // result goes to the fresh OperatorResolver and is not awaited, so
                            // this call still returns the empty string.
                            OperatorResolver resolver = new OperatorResolver();
                            DeviceIdManager.get(context).requestOaid(resolver);
                        }
                    }
                }
            }
            if (OaidCache.oaid == null) {
                OaidCache.oaid = "";
            }
            String oaid = OaidCache.oaid;
            NullChecks.checkNotNullValue(oaid, "getOAID(context)");
            return oaid;
        }
    }

    /**
     * Runs its body at most once per process, guarded by OaidCache.initialized. The flag is set
     * even when the context is not an Application, so a later call with an Application context
     * will not register the reader.
     */
    public void initDeviceInfo() {
        Context context = this.context;
        Application application;
        // Only an Application context is accepted; any other kind leaves application null, and the
        // registration below is skipped.
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = null;
        }

        if (!OaidCache.initialized) {
            synchronized (OaidCache.class) {
                if (!OaidCache.initialized) {
                    if (application != null) {
                        DeviceInfoReader callback = OaidCache.reader;
                        // Gives the shared reader the application before it is passed as the
                        // OaidCallback, so the reader has it when a result arrives.
                        callback.application = application;
                        // An OAID request starts here only when no IMEI can be read, so devices
                        // that return an IMEI never trigger an asynchronous OAID lookup from this
                        // method.
                        if (TextUtils.isEmpty(DeviceInfoReader.getImei(application))) {
                            DeviceIdManager.get(application).requestOaid(callback);
                        }
                    }
                    // Set inside the lock whatever happened above, which stops the branch from
                    // running twice.
                    OaidCache.initialized = true;
                }
            }
        }
    }

    /**
     * Stops the timer executor, logs the failure, then routes on processId. A value of 3 reports
     * an open-page failure, 4 reports a token failure, and any other value queues a
     * PhoneInfoReportTask. All exceptions are caught and logged, so nothing reaches the SDK
     * caller. Where the success callback passes 1 in the argument after the stage constant, this
     * one passes 0.
     */
    @Override
    public void getPhoneInfoFailed(int code, final int innerCode, String msg, String mispInfo, final int processId, final String operatorType, final long startStartMillis, final long requestStartMillis, final long initStartMillis) {
                try {
                    // Resets ReportManager before any of the branches below report through it.
                    ReportManager.getInstance().reset();
                    // Locks on the holder class so shutdown cannot race another callback doing the
                    // same. The field is not cleared, so a later callback calls shutdownNow again
                    // on the same executor, which does nothing on one already shut down.
                    synchronized (TimerExecutorHolder.class) {
                        if (TimerExecutorHolder.executor != null) TimerExecutorHolder.executor.shutdownNow();
                    }
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "getPhoneInfoFailed innerCode", innerCode, "processName", processId, "innerDesc", mispInfo);
                    String msgContent = ShanYanLogger.buildPhoneInfoFailedMessage(mispInfo, innerCode, msg, operatorType);
                    // Both durations use the uptime clock, which pauses in deep sleep. For
                    // example, with init at 1000, request at 1500 and now at 2300, initSdk is 1300
                    // and requestSdk is 800. The clock is read twice, so the two can differ by a
                    // millisecond or so.
                    long initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    long requestSdk = SystemClock.uptimeMillis() - requestStartMillis;

                    if (processId != 3) {
                        if (processId != 4) {
                            ReportManager reportManager = ReportManager.getInstance();
                            ShanYanLogger.execute(new PhoneInfoReportTask(code, processId, innerCode, 2, 0, startStartMillis, requestSdk, initSdk, msgContent, operatorType, mispInfo, reportManager));
                        } else {
                            // The token status is cleared before the report, so anything polling
                            // it sees the failure even if reporting throws.
                            ShanYanConfig.tokenStatus.set(0);
                            ReportManager.getInstance().reportToken(code, innerCode, msgContent, mispInfo, operatorType, 2, 0, startStartMillis, requestSdk, initSdk);
                        }
                    } else {
                        // The open-page flow is marked finished even though it failed, with its
                        // status set to 0 first.
                        ShanYanConfig.openPageStatus.set(0);
                        ShanYanConfig.openPageFinished.set(true);
                        ReportManager.getInstance().reportOpenPage(code, innerCode, msgContent, mispInfo, operatorType, 1, 0, startStartMillis, requestSdk, initSdk);
                    }
                } catch (Exception e) {
                    // Exceptions are swallowed after logging, so a reporting error never reaches
                    // the SDK's calling thread.
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "getPhoneInfoFailed Exception", e);
                }
    }

    /**
     * Stops the timer executor, writes preference flags and routes on processId. A value of 3
     * sends a report and continues through TimedReporter, 4 sends and continues through
     * CacheReporter, and anything else queues a PhoneInfoReportTask. The operator comes from
     * ShanYanConfig rather than from a parameter. Unlike getPhoneInfoFailed, ReportManager is not
     * reset here.
     */
    @Override
    public void getPhoneInfoSuccessed(int code, int innerCode, String mobile, String masterId, int processId, long startStartMillis, long requestStartMillis, long initStartMillis) {
        final Context context = this.context;
                try {
                    synchronized (TimerExecutorHolder.class) {
                        if (TimerExecutorHolder.executor != null) TimerExecutorHolder.executor.shutdownNow();
                    }
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "getPhoneInfoSuccessed innerCode", innerCode, "processName", processId, "msg", mobile);
                    // These preference writes happen before the message is built, so they persist
                    // even if a later step throws.
                    ShanYanLogger.putBoolean(context, "cl_jm_f4", true);
                    ShanYanLogger.putBoolean(context, "cl_jm_f1", true);
                    ShanYanLogger.remove(context, "scripCache_sub");
                    String msgContent = ShanYanLogger.buildPhoneInfoMessage(context, innerCode, masterId, mobile);
                    long initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    long requestSdk = SystemClock.uptimeMillis() - requestStartMillis;

                    if (processId == 3) {
                        // The report goes out before TimedReporter continues the flow, with the
                        // same timing stamps passed on unchanged.
                        ReportSender.getInstance().send(code, innerCode, msgContent, masterId, ShanYanConfig.operator, processId, 2, 1, startStartMillis, requestSdk, initSdk, false);
                        TimedReporter.getInstance().proceed(startStartMillis, requestStartMillis, initStartMillis);
                    } else if (processId != 4) {
                        ReportManager reportManager = ReportManager.getInstance();
                        // Process codes other than 3 and 4 are reported asynchronously as a queued
                        // task instead of sent directly.
                        ShanYanLogger.execute(new PhoneInfoReportTask(code, processId, innerCode, 2, 1, startStartMillis, requestSdk, initSdk, msgContent, ShanYanConfig.operator, masterId, reportManager));
                    } else {
                        ReportSender.getInstance().send(code, innerCode, msgContent, masterId, ShanYanConfig.operator, processId, 2, 1, startStartMillis, requestSdk, initSdk, false);
                        // For process 4 the flow continues through CacheReporter, which also
                        // receives the operator.
                        CacheReporter.getInstance().proceed(ShanYanConfig.operator, startStartMillis, requestStartMillis, initStartMillis);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "getPhoneInfoSuccessed Exception", e);
                }
    }


    /**
     * Reports a token failure with the operator from the parameter. Unlike the phone-info
     * callbacks, it neither resets ReportManager nor stops the timer executor.
     */
    @Override
    public void getTokenFailed(int code, int innerCode, String msg, String mispInfo, String operator, long startStartMillis, long requestStartMillis, long initStartMillis) {
               try {
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "getTokenFailed innerCode", innerCode, "operator", operator, "msg", msg);
                    String msgContent = ShanYanLogger.buildMessage(innerCode, mispInfo, msg);
                    long initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    long requestSdk = SystemClock.uptimeMillis() - requestStartMillis;

                    // The status is set to 0 before reporting, so the flag is updated even if
                    // reportToken throws.
                    ShanYanConfig.tokenStatus.set(0);
                    ReportManager.getInstance().reportToken(code, innerCode, msgContent, mispInfo, operator, 4, 0, startStartMillis, requestSdk, initSdk);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "getTokenFailed Exception", e);
                }
    }

    /**
     * Resets ReportManager, marks the token status as 1, then reports. The raw msg is passed to
     * reportToken where getTokenFailed passes a message built by ShanYanLogger.buildMessage.
     */
    @Override
    public void getTokenSuccessed(int code, int innerCode, String msg, String mispInfo, long startStartMillis, long requestStartMillis, long initStartMillis) {
                try {
                    ReportManager.getInstance().reset();
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "getTokenSuccessed innerCode", innerCode, "operator", ShanYanConfig.operator, "msg", msg);
                    // The preference flag is written before the status and report, so it stays set
                    // even when reporting fails.
                    ShanYanLogger.putBoolean(context, "cl_jm_f1", true);
                    ShanYanConfig.tokenStatus.set(1);

                    long initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    long requestSdk = SystemClock.uptimeMillis() - requestStartMillis;
                    ReportManager.getInstance().reportToken(code, innerCode, msg, mispInfo, ShanYanConfig.operator, 4, 1, startStartMillis, requestSdk, initSdk);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "getTokenSuccessed Exception", e);
                }
    }

    /**
     * Resolves the operator from the context on every call, clears initStatus, then routes on
     * processName. A value of 2 queues a PhoneInfoReportTask, 3 reports an open-page failure, and
     * 4 reports a token failure. Every other value queues an InitReportTask, and 11 also queues a
     * second one first.
     */
    @Override
    public void initFailed(int code, final int innerCode, String msg, String mispInfo, final int processName, final long startStartMillis, final long requestStartMillis, final long initStartMillis) {
                try {
                    String carrierOperator = OperatorResolver.getInstance().getOperator(context);
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "InitFailed innerCode", innerCode, "operator", carrierOperator, "processName", processName, "msg", msg);

                    final long initSdk;
                    final long requestSdk;
                    // Cleared before the message is built, so a failure in buildMessage still
                    // leaves the init status at 0.
                    ShanYanConfig.initStatus.set(0);
                    String msgContent = ShanYanLogger.buildMessage(innerCode, mispInfo, msg);
                    initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    requestSdk = SystemClock.uptimeMillis() - requestStartMillis;

                    if (processName == 2) {
                        ReportManager reportManager = ReportManager.getInstance();
                        ShanYanLogger.execute(new PhoneInfoReportTask(code, processName, innerCode, 1, 0, startStartMillis, requestSdk, initSdk, msgContent, carrierOperator, mispInfo, reportManager));
                    } else if (processName == 3) {
                        ShanYanConfig.openPageStatus.set(0);
                        ShanYanConfig.openPageFinished.set(true);
                        ReportManager.getInstance().reportOpenPage(code, innerCode, msgContent, mispInfo, carrierOperator, 1, 0, startStartMillis, requestSdk, initSdk);
                    } else if (processName == 4) {
                        ShanYanConfig.tokenStatus.set(0);
                        ReportManager.getInstance().reportToken(code, innerCode, msgContent, mispInfo, carrierOperator, 1, 0, startStartMillis, requestSdk, initSdk);
                    } else {
                        // For process 11 two init reports are queued: this one with
                        // extraInitStatus cleared, and the general one below.
                        if (processName == 11) {
                            ShanYanConfig.extraInitStatus.set(0);
                            ReportManager reportManager = ReportManager.getInstance();
                            ShanYanLogger.execute(new InitReportTask(code, innerCode, 1, 0, 2, startStartMillis, requestSdk, initSdk, carrierOperator, msgContent, mispInfo, reportManager));
                        }
                        ReportManager reportManager2 = ReportManager.getInstance();
                        // Every processName other than 2, 3 and 4 reaches this line, including 11.
                        ShanYanLogger.execute(new InitReportTask(reportManager2, code, processName, msgContent, carrierOperator, innerCode, mispInfo, 0, startStartMillis, requestSdk, initSdk));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "initFailed Exception", e);
                }

    }

    /**
     * Resets ReportSender, sets initStatus to 1 and starts ServiceStarter before routing on
     * processName. A value of -1 queues one InitReportTask and returns. Values 2, 3 and 4 dispatch
     * the next SDK step and send a report. A value of 11 continues through TimingReporter, sends,
     * then queues an InitReportTask. Any other value only queues the task.
     */
    @Override
    public void initSuccessed(final int code, int innerCode, String msg, String masterId, int processName, long startStartMillis, long requestStartMillis, long initStartMillis) {
                try {
                    ReportSender.getInstance().reset();

                    String carrierOperator = OperatorResolver.getInstance().getOperator(context);
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "initSuccessed innerCode", innerCode, "operator", carrierOperator, "processName", processName, "msg", msg);
                    ShanYanConfig.initStatus.set(1);

                    // Started before any report is built, so it runs even when a later step throws
                    // into the catch.
                    ServiceStarter.getInstance().start();

                    String msgContent = ShanYanLogger.buildMessage(innerCode, masterId, msg);
                    final long initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    final long requestSdk = SystemClock.uptimeMillis() - requestStartMillis;
                    // The task built here gets the literal 1 in place of processName, and the
                    // return keeps it from also reaching the general branch below.
                    if (-1 == processName) {
                        ReportManager reportManager = ReportManager.getInstance();
                        ShanYanLogger.execute(new InitReportTask(reportManager, code, 1, msgContent, carrierOperator, innerCode, masterId, 1, startStartMillis, requestSdk, initSdk));
                        return;
                    }
                    if (processName != 2 && processName != 3 && processName != 4) {
                        if (processName == 11) {
                            // For 11 the flow continues before the report is sent, the reverse of
                            // the order used for process 3 in getPhoneInfoSuccessed.
                            TimingReporter.getInstance().proceed(startStartMillis, requestStartMillis, initStartMillis);
                            ReportSender.getInstance().send(code, innerCode, msgContent, masterId, carrierOperator, processName, 1, 1, startStartMillis, requestSdk, initSdk, false);
                        }
                        ReportManager reportManager = ReportManager.getInstance();
                        ShanYanLogger.execute(new InitReportTask(reportManager, code, processName, msgContent, carrierOperator, innerCode, masterId, 1, startStartMillis, requestSdk, initSdk));
                    } else {
                        // The next step for 2, 3 or 4 is dispatched with timing stamps but no
                        // payload, and the report is sent after it.
                        SdkTaskDispatcher.getInstance().dispatch(processName, null, startStartMillis, requestStartMillis, initStartMillis);
                        ReportSender.getInstance().send(code, innerCode, msgContent, masterId, carrierOperator, processName, 1, 1, startStartMillis, requestSdk, initSdk, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "initSuccessed Exception", e);
                }
            }


    /**
     * Resets ReportManager, logs, sets openPageStatus to 0 and openPageFinished to true, then
     * reports with the operator passed in.
     */
    @Override
    public void openPageFailed(int code, int innerCode, String msg, String mispInfo, String operator, long startStartMillis, long requestStartMillis, long initStartMillis) {
                try {
                    ReportManager.getInstance().reset();
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "openPageFailed innerCode", innerCode, "operator", operator, "msg", msg);
                    String msgContent = ShanYanLogger.buildMessage(innerCode, mispInfo, msg);
                    long initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    long requestSdk = SystemClock.uptimeMillis() - requestStartMillis;

                    ShanYanConfig.openPageStatus.set(0);
                    ShanYanConfig.openPageFinished.set(true);
                    ReportManager.getInstance().reportOpenPage(code, innerCode, msgContent, mispInfo, operator, 3, 0, startStartMillis, requestSdk, initSdk);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "openPageFailed Exception", e);
                }
    }


    /**
     * Writes the preference flag and sets openPageStatus to 1 before reporting. Unlike the failure
     * paths, it leaves openPageFinished as it was.
     */
    @Override
    public void openPageSuccessed(int code, int innerCode, String msg, String mispInfo, long startStartMillis, long requestStartMillis, long initStartMillis) {

                try {
                    ShanYanLogger.logProcess("ProcessShanYanLogger", "openPageSuccessed innerCode", innerCode, "operator", ShanYanConfig.operator, "msg", msg);
                    ShanYanLogger.putBoolean(context, "cl_jm_f1", true);
                    ShanYanConfig.openPageStatus.set(1);

                    long initSdk = SystemClock.uptimeMillis() - initStartMillis;
                    long requestSdk = SystemClock.uptimeMillis() - requestStartMillis;
                    String msgContent = ShanYanLogger.buildMessage(innerCode, mispInfo, msg);
                    ReportManager.getInstance().reportOpenPage(code, innerCode, msgContent, mispInfo, ShanYanConfig.operator, 3, 1, startStartMillis, requestSdk, initSdk);

                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.logException("ExceptionShanYanTask", "openPageSuccessed Exception", e);
                }
    }

    /**
     * Leaves context null, so only the branches that ignore the context can succeed on an object
     * built this way.
     */
    public ShanYanCallbackHandler(int type) {
        this.type = type;
    }

    /**
     * For most types this checks that the package of the matching source is installed.
     * PackageManager throws NameNotFoundException for a missing package, and the catch turns that
     * into false. Type 12 checks for a content provider authority instead, type 14 checks only the
     * API level, and the default branch reads a system property.
     */
    @Override
    public boolean isSupported() {
        switch (this.type) {
            case 7:
                if (context == null) {
                    return false;
                } else {
                    try {
                        // A missing package surfaces as an exception rather than null; the null
                        // check is only an extra guard.
                        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.asus.msa.SupplementaryDID", 0);
                        if (packageInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }
            case 8:
                if (context == null) {
                    return false;
                } else {
                    try {
                        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0);
                        if (packageInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }

            case 9:
                if (context == null) {
                    return false;
                } else {
                    try {
                        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.android.creator", 0);
                        if (packageInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }
            case 10:
                if (this.context == null) {
                    return false;
                } else {
                    try {
                        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.android.vending", 0);
                        if (packageInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }

            case 11:
                if (this.context == null) {
                    return false;
                } else {
                    try {
                        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0);
                        if (packageInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }
            case 12:
                if (this.context == null) {
                    return false;
                } else {
                    try {
                        // resolveContentProvider returns null when no provider has that authority,
                        // which gives false here.
                        ProviderInfo providerInfo = this.context.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0);
                        if (providerInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }

            case 13:
                if (context == null) {
                    return false;
                } else {
                    try {
                        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.mdid.msa", 0);
                        if (packageInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }

            case 14:
                // Needs no context and does not check that the provider exists; requestOaid finds
                // that out when it queries.
                return Build.VERSION.SDK_INT >= 29;
            case 15:
                if (this.context == null) {
                    return false;
                } else {
                    try {
                        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.samsung.android.deviceidservice", 0);
                        if (packageInfo != null) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }

                    return false;
                }
            default:
                // True only on API 28 or higher with the property equal to "1". The default "0"
                // makes a missing property count as unsupported; for example, API 27 returns false
                // without reading the property.
                return Build.VERSION.SDK_INT < 28 ? false : (OaidCache.getSystemProperty("persist.sys.identifierid.supported", "0")).equals("1");
        }

    }

    // Each type asks a different vendor source for the OAID.
    @Override
    public void requestOaid(final OaidCallback callback) {
        // Each branch does nothing when context is null, and then neither onOaid nor onFailure is
        // ever called. The binding branches pass the callback to IdServiceBinder together with a
        // connection object for that source's reply, so the answer arrives asynchronously. Types
        // 12, 14 and the default branch query a content provider and call the callback
        // synchronously.
        switch (this.type) {
            case 7: {
                Context context = this.context;
                if (context != null) {
                    // The explicit component makes the intent resolve only to that one service.
                    Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
                    intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
                    IdServiceBinder.bind(context, intent, callback, new AsusDidConnection());
                }
                return;
            }
            case 8: {
                Context context = this.context;
                if (context != null) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService"));
                    // Of all the connections, only this one receives the provider object itself.
                    IdServiceBinder.bind(context, intent, callback, new CoolpadDidConnection(this));
                }
                return;
            }
            case 9: {
                Context context = this.context;
                if (context != null) {
                    // setPackage limits the implicit action to the single named package.
                    Intent intent = new Intent("android.service.action.msa");
                    intent.setPackage("com.android.creator");
                    IdServiceBinder.bind(context, intent, callback, new MsaDidConnection());
                }
                return;
            }
            case 10: {
                Context context = this.context;
                if (context != null) {
                    // Binds the Google Play services advertising-ID service by action, limited to
                    // that package.
                    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                    intent.setPackage("com.google.android.gms");
                    IdServiceBinder.bind(context, intent, callback, new GmsDidConnection());
                }
                return;
            }
            case 11: {
                Context context = this.context;
                if (context != null) {
                    Intent intent = new Intent();
                    intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
                    IdServiceBinder.bind(context, intent, callback, new ZuiDidConnection());
                }
                return;
            }
            case 12: {
                Context context = this.context;
                if (context != null) {
                    Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                    // Try-with-resources closes the cursor on every path. A null cursor, an empty
                    // cursor, a missing "value" column (getColumnIndex returns -1) or an empty
                    // value all throw, and the catch turns each of them into onFailure.
                    try (Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null)) {
                        Objects.requireNonNull(cursor);
                        cursor.moveToFirst();
                        String value = cursor.getString(cursor.getColumnIndex("value"));
                        if (value == null || value.length() == 0) {
                            throw new OaidException("OAID query failed");
                        }
                        // The return skips onFailure on success. If onOaid itself throws, the
                        // catch swallows it and onFailure runs as well.
                        callback.onOaid(value);
                        return;
                    } catch (Exception ignored) {
                    }
                    callback.onFailure();
                }
                return;
            }
            case 13: {
                Context context = this.context;
                if (context != null) {
                    try {
                        // The start attempt is best effort, and its failure is ignored so the bind
                        // below still runs. From API 26 a background app cannot start a plain
                        // service, hence the foreground start on newer versions.
                        Intent intent = new Intent("com.bun.msa.action.start.service");
                        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
                        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
                        if (Build.VERSION.SDK_INT < 26) {
                            context.startService(intent);
                        } else {
                            ForegroundServiceCompat.startForegroundService(context, intent);
                        }
                    } catch (Exception ignored) {
                    }
                    Intent intent = new Intent("com.bun.msa.action.bindto.service");
                    intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
                    // The bind intent carries this app's package name in the same extra as the
                    // start intent.
                    intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
                    IdServiceBinder.bind(context, intent, callback, new MsaServiceConnection());
                }
                return;
            }
            case 14: {
                Context context = this.context;
                if (context != null) {
                    // Below API 29 this fails at once through onFailure, without any query.
                    if (!isSupported()) {
                        new OaidException("Only supports Android 10.0 and above for Nubia");
                        callback.onFailure();
                    } else {
                        try {
                            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
                            // When no provider answers the URI, the client is null and neither
                            // callback is called.
                            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
                            if (client != null) {
                                String oaid = null;
                                // The client is released right after the call, even when the call
                                // throws, before the bundle is checked, so every later failure
                                // path still leaves it released.
                                BaseBundle bundle;
                                try {
                                    bundle = client.call("getOAID", null, null);
                                } finally {
                                    client.release();
                                }
                                if (bundle == null) {
                                    throw new OaidException("OAID query failed: bundle is null");
                                }
                                // The getInt default of -1 makes a missing code key count as
                                // failure. For example, a code of 1 leaves oaid null, and the next
                                // check throws with the service's message.
                                if (bundle.getInt("code", -1) == 0) {
                                    oaid = bundle.getString("id");
                                }
                                if (oaid == null || oaid.length() == 0) {
                                    throw new OaidException("OAID query failed: " + bundle.getString("message"));
                                }
                                // An exception from onOaid is also caught below and followed by
                                // onFailure.
                                callback.onOaid(oaid);
                            }
                        } catch (Exception e) {
                            callback.onFailure();
                        }
                    }
                }
                return;
            }
            case 15: {
                Context context = this.context;
                if (context != null) {
                    Intent intent = new Intent();
                    // setClassName names the exact service, so only that package can answer the
                    // bind.
                    intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
                    IdServiceBinder.bind(context, intent, callback, new SamsungDidConnection());
                }
                return;
            }
            default: {
                Context context = this.context;
                if (context != null) {
                    // Same flow and failure handling as type 12, except the query passes no
                    // selection arguments.
                    Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                    try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                        Objects.requireNonNull(cursor);
                        cursor.moveToFirst();
                        String value = cursor.getString(cursor.getColumnIndex("value"));
                        if (value == null || value.length() == 0) {
                            throw new OaidException("OAID query failed");
                        }
                        callback.onOaid(value);
                        return;
                    } catch (Exception ignored) {
                    }
                    callback.onFailure();
                }
                return;
            }
        }
    }

    /**
     * Stores the context exactly as given, with no null check or conversion to the application
     * context. The boolean argument is not read.
     */
    public ShanYanCallbackHandler(Context context, int type, boolean ignored) {
        this.type = type;
        this.context = context;
    }

    /**
     * For type 8 the application context is kept, so the service binding made in requestOaid is
     * tied to the application rather than to a shorter-lived component. A null context reaches
     * getApplicationContext and throws. Every other type rejects null through NullChecks and keeps
     * the context as passed.
     */
    public ShanYanCallbackHandler(Context context, int type) {
        this.type = type;
        switch (type) {
            case 8:
                if (context instanceof Application) {
                    this.context = context;
                } else {
                    this.context = context.getApplicationContext();
                }
                return;
            default:
                NullChecks.checkNotNullParameter(context, "context");
                this.context = context;
                return;
        }
    }
}
