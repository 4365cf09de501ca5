/*
 * Stand-in for Umeng share (com.umeng.socialize: WeChat / QQ / Weibo sign-in and share), which no
 * registry serves. Plain stand-in: no platform app is reachable, so every sign-in and share
 * answers that the platform is unavailable; it signs nobody in.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** The action code reported with a user-info request. */
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private UMShareConfig config = new UMShareConfig();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void setShareConfig(UMShareConfig shareConfig) {
        if (shareConfig != null) config = shareConfig;
    }

    /** Signing in needs the platform's app, which is not here: the listener hears it is unavailable. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE, unavailable(platform));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no platform activity is ever started, so no result belongs to this SDK
    }

    static Throwable unavailable(SHARE_MEDIA platform) {
        return new IllegalStateException(platform + (PlatformConfig.isConfigured(platform)
                ? " is not available on this device" : " is not configured"));
    }
}
