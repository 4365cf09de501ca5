/*
 * Stand-in for MobTech's MobSDK (com.mob), which no registry serves. Plain stand-in: it keeps the
 * context and the privacy-policy answer; no Mob server is reached.
 */
package com.mob;

import android.app.Application;
import android.content.Context;

import com.mob.moblink.MobLink;

public class MobSDK {

    private static volatile Context context;
    private static volatile boolean policyGranted;

    public static void init(Context ctx, String appKey, String appSecret) {
        context = ctx == null ? null : ctx.getApplicationContext();
        if (context instanceof Application) MobLink.watch((Application) context);
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }
}
