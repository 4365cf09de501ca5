/*
 * Stand-in for Umeng common's UMSLEnvelopeBuild (see UMConfigure): holds the application context
 * that UMConfigure.init gives it.
 */
package com.umeng.commonsdk.stateless;

import android.content.Context;

public final class UMSLEnvelopeBuild {
    public static Context mContext;

    private UMSLEnvelopeBuild() {
    }
}
