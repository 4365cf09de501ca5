/*
 * Stand-in for Umeng common (com.umeng.commonsdk: analytics set-up). The served jar's obfuscated
 * bytecode fails the JVM's verifier ("Expecting a stackmap frame"), so it can't run on this host.
 * Plain stand-in: it reports nothing; init hands the context to UMSLEnvelopeBuild as the SDK does.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMSLEnvelopeBuild.mContext = context.getApplicationContext();
        if (logEnabled) android.util.Log.i("UMConfigure", "init " + channel);
    }
}
