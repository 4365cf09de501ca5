/*
 * Stand-in for Jiguang JMLink's JMLinkLogger (cn.jiguang.jmlinksdk.bridge): the SDK's logger. It goes
 * through the JCore bridge once JMLinkAPI.init has set one, else straight to android.util.Log.
 */
package cn.jiguang.jmlinksdk.bridge;

import android.util.Log;

public class JMLinkLogger {

    private static final JMLinkLogger INSTANCE = new JMLinkLogger();
    private volatile JCoreBridge bridge;

    public static JMLinkLogger getInstance() {
        return INSTANCE;
    }

    public void setBridge(JCoreBridge bridge) {
        this.bridge = bridge;
    }

    public void logDebugSilent(String tag, String info, Throwable th) {
        if (bridge != null) bridge.logDebugSilent(tag, info, th);
        else Log.d(tag, info, th);
    }

    public void logWarnSilent(String tag, String info, Throwable th) {
        if (bridge != null) bridge.logWarnSilent(tag, info, th);
        else Log.w(tag, info, th);
    }

    public void logErrorSilent(String tag, String info, Throwable th) {
        if (bridge != null) bridge.logErrorSilent(tag, info, th);
        else Log.e(tag, info, th);
    }

    public String getStoredValue() {
        return bridge == null ? null : bridge.getStoredValue();
    }
}
