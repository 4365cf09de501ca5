/*
 * Connects the link module to JCoreManager. A static call registers this class by name as the
 * "JMLink" dispatch action, and init stores the Context and initialises the core. The logging,
 * tracking and stored-value methods then forward to JCoreManager.onEvent under the "JMLink" name,
 * passing that stored Context. The remaining overrides answer the core's queries with fixed
 * values, and incoming messages are ignored. init must run before the forwarding methods, since
 * they pass the Context it saves.
 */
package cn.jiguang.jmlinksdk.bridge;

import android.content.Context;
import android.util.Log;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.JDispatchAction;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class JMLinkDispatcher extends JDispatchAction implements JCoreBridge {
    /**
     * Registers by class name, so the core is handed a string rather than an instance.
     */
    public static void register() {
        JCoreManager.addDispatchAction("JMLink", JMLinkDispatcher.class.getName());
    }

    /**
     * Set only by init; every onEvent call below passes it, so it is null until init has run.
     */
    private Context context;

    @Override
    public boolean init(Context context) {
        this.context = context;
        JCoreManager.init(context);
        return true;
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        JCoreManager.setDebugMode(isDebugMode);
    }

    @Override
    public void logInfo(String tag, String info, Throwable th) {
        // The seven log methods differ only in the Log priority and the boolean flag. The plain
        // variants pass true and the Silent variants pass false, all under event code 18 with null
        // in the second string slot.
        JCoreManager.onEvent(context, "JMLink", 18, tag, null, Log.INFO, true, info, th);
    }

    @Override
    public void logInfoSilent(String tag, String info, Throwable th) {
        JCoreManager.onEvent(context, "JMLink", 18, tag, null, Log.INFO, false, info, th);
    }

    @Override
    public void logDebug(String tag, String info, Throwable th) {
        JCoreManager.onEvent(context, "JMLink", 18, tag, null, Log.DEBUG, true, info, th);
    }

    @Override
    public void logDebugSilent(String tag, String info, Throwable th) {
        JCoreManager.onEvent(context, "JMLink", 18, tag, null, Log.DEBUG, false, info, th);
    }

    @Override
    public void logWarnSilent(String tag, String info, Throwable th) {
        JCoreManager.onEvent(context, "JMLink", 18, tag, null, Log.WARN, false, info, th);
    }

    @Override
    public void logError(String tag, String info, Throwable th) {
        JCoreManager.onEvent(context, "JMLink", 18, tag, null, Log.ERROR, true, info, th);
    }

    @Override
    public void logErrorSilent(String tag, String info, Throwable th) {
        JCoreManager.onEvent(context, "JMLink", 18, tag, null, Log.ERROR, false, info, th);
    }

    @Override
    public void reportTracking(JSONObject jsonObject) {
        // A null payload is logged through JMLinkLogger as an error and never reaches the core.
        if (jsonObject == null) {
            JMLinkLogger.getInstance().logErrorSilent("JCoreBridgeImpl", "reportTrackingData failed . data is null", null);
            return;
        }
        logDebug("JCoreBridgeImpl", "[reportTrackingData] data to report . " + jsonObject, null);
        JCoreManager.onEvent(context, "JMLink", 14, null, null, jsonObject);
    }

    @Override
    public String getStoredValue() {
        // The core returns an Object; anything that is not a String, including null, comes back as
        // null.
        Object value = JCoreManager.onEvent(context, "JMLink", 7, null, null);
        return value instanceof String ? (String) value : null;
    }

    /**
     * The body is empty, so messages dispatched by the core are dropped.
     */
    @Override
    public void dispatchMessage(Context context, String str, int i, int i2, long j, long j2, ByteBuffer byteBuffer) {
        
    }

    /**
     * This and the following overrides ignore their argument and return constants; isSupportedCMD
     * returning false reports no command as supported.
     */
    @Override
    public String getSdkVersion(String str) {
        return "1.1.0";
    }

    @Override
    public String getReportVersionKey(String str) {
        return "mlink_sdk_ver";
    }

    @Override
    public boolean isSupportedCMD(String str, int i) {
        return false;
    }

    @Override
    public short getRegFlag(String str) {
        return 512;
    }

    @Override
    public short getLoginFlag(String str) {
        return 512;
    }

    @Override
    public short getUserCtrlProperty(String str) {
        return 11;
    }

    @Override
    public short getLogPriority(String str) {
        return 6;
    }

    @Override
    public short getRegPriority(String str) {
        return 6;
    }
}
