/*
 * Stand-in for Jiguang JCore's JCoreManager (cn.jiguang.api), the device-registration and reporting
 * channel no registry serves. Plain stand-in: it keeps the registered dispatch actions, logs the
 * log events it is sent and answers the stored-value query with the app key from the manifest
 * (meta-data JPUSH_APPKEY); nothing leaves the device.
 */
package cn.jiguang.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JCoreManager {

    private static final String TAG = "JCoreManager";
    private static final Map<String, String> actions = new ConcurrentHashMap<>();
    private static volatile boolean debug;

    public static void addDispatchAction(String name, String className) {
        actions.put(name, className);
    }

    public static void init(Context context) {
        if (debug) Log.d(TAG, "init");
    }

    public static void setDebugMode(boolean isDebugMode) {
        debug = isDebugMode;
    }

    /**
     * cmd 18: a log line (args: priority, loud, message, throwable); cmd 7: the stored value
     * (the app key); cmd 14: a tracking report, which is only logged.
     */
    public static Object onEvent(Context context, String sdk, int cmd, String action, Bundle extra, Object... args) {
        switch (cmd) {
            case 18:
                if (args.length >= 4 && (debug || Boolean.TRUE.equals(args[1]))) {
                    int priority = args[0] instanceof Integer ? (Integer) args[0] : Log.DEBUG;
                    Log.println(priority, action == null ? sdk : action,
                            args[2] + (args[3] instanceof Throwable ? "\n" + Log.getStackTraceString((Throwable) args[3]) : ""));
                }
                return null;
            case 7:
                return appKey(context);
            case 14:
                if (debug && args.length > 0) Log.d(TAG, sdk + " report " + args[0]);
                return null;
            default:
                return null;
        }
    }

    private static String appKey(Context context) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
