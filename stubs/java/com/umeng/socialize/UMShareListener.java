/*
 * Stand-in for Umeng share (com.umeng.socialize: WeChat / QQ / Weibo sign-in and share), which no
 * registry serves. Plain stand-in: no platform app is reachable, so every sign-in and share
 * answers that the platform is unavailable; it signs nobody in.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
