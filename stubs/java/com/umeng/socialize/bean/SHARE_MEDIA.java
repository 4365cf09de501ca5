/*
 * Stand-in for Umeng share (com.umeng.socialize: WeChat / QQ / Weibo sign-in and share), which no
 * registry serves. Plain stand-in: no platform app is reachable, so every sign-in and share
 * answers that the platform is unavailable; it signs nobody in.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
