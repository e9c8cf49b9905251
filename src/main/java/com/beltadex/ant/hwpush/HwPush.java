/*
 * Singleton that decides whether the device can use Huawei push and, if it can, connects a shared
 * HuaweiApiClient to get a push token. isHuaWei needs three checks to pass: an EMUI version
 * string, an EMUI API level read by reflection from android.os.SystemProperties, and the installed
 * version of the com.huawei.hwid package. Calls run in this order: registerPush builds and
 * connects the client, onConnected calls getTokenAsyn, and the result callback stores the token
 * and enables normal messages. While a token is held, registerPush does nothing. A connection
 * failure that HMS reports as user-resolvable starts a short chain of delayed re-entries into
 * onResolveError.
 */
package com.beltadex.ant.hwpush;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.beltadex.ant.ApplicationContext;

import com.beltadex.ant.log.LogUtil;

import java.lang.reflect.Method;
import java.util.Timer;

public class HwPush implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Set on the first user-resolvable failure; afterwards onConnectionFailed returns at once.
     */
    private boolean mResolvingError = false;
    /**
     * Counts every onResolveError call, retries included; the delayed retry stops once this
     * reaches 4.
     */
    private int resolveErrorTimes = 0;
    private int resolveErrorCode = -100;
    private static final int REQUEST_RESOLVE_ERROR = 1000;
    /**
     * Static, so every caller shares it; registerPush builds it once and reuses it.
     */
    private static HuaweiApiClient huaweiApiClient;
    private boolean isDisplayUpdateCancelAlert = false;
    private long time = 0;
    /**
     * Cache for getEmuiVersion; while it is empty, each call reads the system property again.
     */
    private static String EmuiVerion = "";
    private Timer timer;

    private HwPush() {
    }

    public static HwPush getInstance() {
        return HwPush.SingletonHolder.getInstance();
    }

    public void clearNotification() {
        ((NotificationManager) ApplicationContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
    /**
     * A non-empty value makes registerPush skip connecting; it is set by the token callback or by
     * setToken and reset by clearToken.
     */
    private String token;

    public void clearToken(){
        token = null;
    }
    /**
     * Requests the token only when the client is connected; otherwise it logs and returns.
     */
    private void getTokenAsyn() {
        LogUtil.info("aaaaadsdssdsdsdsd","asdsd");
        if (!isConnected()) {
            showPushMessage("huawei push isConnected false");
            return;
        } else {
            showPushMessage("异步接口获取push token");
            HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient)
                    .setResultCallback(new ResultCallback<TokenResult>() {

                        @Override
                        public void onResult(TokenResult result) {
                            // A null result or null token response leaves the current token
                            // unchanged and does not enable normal messages.
                            if (result == null || result.getTokenRes() == null) {
                                return;
                            }
                            token = result.getTokenRes().getToken();
                            LogUtil.info("TokenResult", TextUtils.isEmpty(token) ? "empty" : "received");
                            setReceiveNormalMsg();
                        }
                    });
        }
    }

    /**
     * Calls the same HMS switch as setReceiveNormalMsg, but the caller chooses the flag.
     */
    private void setPassByMsg(boolean enable) {
        com.huawei.hms.support.api.push.HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(huaweiApiClient, enable);
    }

    private void setReceiveNormalMsg() {
        LogUtil.info("enableReceiveNormalMsg:begin","aa");
        com.huawei.hms.support.api.push.HuaweiPush.HuaweiPushApi
                .enableReceiveNormalMsg(huaweiApiClient, true);
    }

    /**
     * Returns false before registerPush has built the client.
     */
    public static boolean isConnected() {
        return huaweiApiClient != null && huaweiApiClient.isConnected();
    }

    /**
     * Reads the property through reflection because SystemProperties is not public API. A failure
     * of any kind, including an empty or non-numeric value, leaves the level at 0. So "10" gives
     * true, while "9" or a missing property gives false.
     */
    private boolean isEmuiApiLevelCanUse() {
        int EmuiApiLevelVersion = 0;
        try {
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
            String apiLevelStr = (String)getMethod.invoke(SystemPropertiesClass, new Object[]{"ro.build.hw_emui_api_level"});
            EmuiApiLevelVersion = Integer.parseInt(apiLevelStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return EmuiApiLevelVersion > 9;
    }

    /**
     * versionCode stays 0 when the package is not installed, so the strict comparison below
     * returns false.
     */
    private boolean isHwIdCanUse() {

        PackageManager pm = ApplicationContext.getInstance().getPackageManager();
        int versionCode = 0;

        try {
            PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode > 20401300;
    }

    /**
     * The counter goes up even for codes that are not user-resolvable, but only resolvable codes
     * set the flag and schedule a retry. Trace: calls one to three each schedule another call, the
     * fourth call sets the counter to 4, and its delayed run sees 4 and stops.
     */
    private void onResolveError(final int errorCode) {
        LogUtil.info("onConnectionFailedresolveError","aaaaa");
        resolveErrorTimes++;
        if (com.huawei.hms.api.HuaweiApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            resolveErrorCode = errorCode;
            this.mResolvingError = true;
            ApplicationContext.getInstance().getActivityTracker().getCurrentActivity();
            // Retry a few times after a short delay
            new Handler().postDelayed(() -> {
                if (resolveErrorTimes < 4) {
                    HwPush.this.onResolveError(errorCode);
                }
            }, 2000);
        }
    }

    /**
     * The JVM creates the instance when this holder class is first initialized, which happens on
     * the first getInstance call.
     */
    public static class SingletonHolder {
        public static HwPush instance = new HwPush();

        private SingletonHolder() {
        }

        public static HwPush getInstance() {
            return instance;
        }
    }

    /** * 获取手机EMUI版版本号 */
    public String getEmuiVersion() {
        // The cached value is returned when it is non-empty. Each failure is only printed, so the
        // result can be the empty string.
        if (!TextUtils.isEmpty(EmuiVerion)) {
            return EmuiVerion;
        }
        Class[] args = new Class[1];
        args[0] = String.class;
        Object[] params = new Object[1];
        params[0] = "ro.build.version.emui";
        try {
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getDeclaredMethod("get", args);
            String version = (String) getMethod.invoke(SystemPropertiesClass, params);
            if (!TextUtils.isEmpty(version)) {
                EmuiVerion = version;
            }
        } catch (ClassNotFoundException e) {
            System.out.println("getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            System.out.println("getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            System.out.println("getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            System.out.println("getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            System.out.println("getEmuiVersion wrong");
        }
        return EmuiVerion;
    }

    public boolean isHuaWei() {
        String manufacturer = getEmuiVersion();
        // The API-level and hwid checks run only when the version string is non-empty and does not
        // contain "4.0".
        boolean versionUsable = !TextUtils.isEmpty(manufacturer) && !manufacturer.contains("4.0");
        boolean isHuawei = (versionUsable && this.isEmuiApiLevelCanUse() && this.isHwIdCanUse());
        LogUtil.info("isHuawei",""+isHuawei);
        return isHuawei;
    }

    @Override
    public void onConnected() {
        LogUtil.info("sssss","ssssssssss");
        // A successful connection always goes straight to the token request.
        getTokenAsyn();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        LogUtil.info("onConnectionFailed","aaaaa");

        // Later failures are ignored while a resolution is in progress.
        if (mResolvingError) {
            return;
        }

        onResolveError(connectionResult.getErrorCode());

    }


    public void registerPush() {
        LogUtil.info("toRegisterHwToken","aaaaa");
        if(!isHuaWei()){
            LogUtil.info("toRegisterHwToken","noHuawei");
            return;
        }
        ApplicationContext mContext = ApplicationContext.getInstance();
        Activity activity = mContext.getActivityTracker().getCurrentActivity();
        // The whole connect step is skipped while a token is held.
        if (TextUtils.isEmpty(token)) {
            if (huaweiApiClient == null) {
                huaweiApiClient = new HuaweiApiClient.Builder(mContext).addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

            }

            // Connects against the activity currently tracked by the application.
            huaweiApiClient.connect(activity);
            // Enabled right after connect() is issued; the token callback enables normal messages
            // again.
            setPassByMsg(true);
        }
    }

    /**
     * A non-empty value stops registerPush from connecting.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void showPushMessage(String msg) {
        LogUtil.info("[socket] huawei: push -> " , getEmuiVersion() + " | " + msg);
    }


    /**
     * Only logs the connection state; it neither disconnects the client nor clears the token.
     */
    public void unRegisterPush() {
        if (!isConnected()) {
            showPushMessage("huawei push isConnected false");
        } else {
            showPushMessage("huawei push isConnected true");
        }
    }

}
