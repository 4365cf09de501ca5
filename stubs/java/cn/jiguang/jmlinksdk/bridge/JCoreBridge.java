/*
 * Stand-in for Jiguang JMLink's JCoreBridge (cn.jiguang.jmlinksdk.bridge): how the SDK reaches JCore.
 */
package cn.jiguang.jmlinksdk.bridge;

import android.content.Context;

import org.json.JSONObject;

public interface JCoreBridge {
    boolean init(Context context);

    void setDebugMode(boolean isDebugMode);

    void logInfo(String tag, String info, Throwable th);

    void logInfoSilent(String tag, String info, Throwable th);

    void logDebug(String tag, String info, Throwable th);

    void logDebugSilent(String tag, String info, Throwable th);

    void logWarnSilent(String tag, String info, Throwable th);

    void logError(String tag, String info, Throwable th);

    void logErrorSilent(String tag, String info, Throwable th);

    void reportTracking(JSONObject jsonObject);

    String getStoredValue();
}
