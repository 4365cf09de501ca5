/*
 * Stand-in for Jiguang JPush's JPushInterface (cn.jpush.android.api), the push service no registry
 * serves. Plain stand-in: it keeps the alias the app binds; no push server is reached. Pushes reach
 * the app's receiver as broadcasts the host sends.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static volatile boolean debug;
    private static volatile String alias;

    public static void init(Context context) {
        if (debug) Log.d("JPushInterface", "init");
    }

    public static void setDebugMode(boolean isDebugMode) {
        debug = isDebugMode;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        if (debug) Log.d("JPushInterface", "alias[" + sequence + "] = " + newAlias);
    }
}
