/*
 * Stand-in for MobTech's MobLink (com.mob.moblink), the deep-link / short-link service no registry
 * serves. Plain stand-in kept in the process: getMobID gives a scene a short id; an intent whose
 * data carries that id (query parameter "mobid", or the last path segment of the short link)
 * restores the scene: updateNewIntent hands it to a SceneRestorable activity, after asking the
 * RestoreSceneListener which activity it belongs to, or starts that activity with the link. As the
 * SDK does, every activity created is checked for a link before its own onCreate work (watch).
 */
package com.mob.moblink;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MobLink {

    private static final Map<String, Scene> scenes = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(1);
    private static volatile RestoreSceneListener listener;

    public static void setRestoreSceneListener(RestoreSceneListener restoreSceneListener) {
        listener = restoreSceneListener;
    }

    public static void getMobID(Scene scene, ActionListener<String> callback) {
        if (scene == null || scene.path == null) {
            if (callback != null) callback.onError(new IllegalArgumentException("scene has no path"));
            return;
        }
        String id = Long.toString(nextId.getAndIncrement(), 36);
        scenes.put(id, scene);
        if (callback != null) callback.onResult(id);
    }

    /** Restores the scene of each activity created with a link, inside its super.onCreate. */
    public static void watch(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { if (state == null) updateNewIntent(a.getIntent(), a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    public static void updateNewIntent(Intent intent, Activity activity) {
        Uri data = intent == null ? null : intent.getData();
        String id = data == null || !data.isHierarchical() ? null : data.getQueryParameter("mobid");
        if (id == null && data != null && data.isHierarchical()) id = data.getLastPathSegment();
        Scene scene = id == null ? null : scenes.get(id);
        RestoreSceneListener l = listener;
        if (scene == null) {
            if (id != null && l != null) {
                Scene missing = new Scene();
                l.notFoundScene(missing);
            }
            return;
        }
        if (l != null) {
            Class<? extends Activity> target = l.willRestoreScene(scene);
            if (target != null && !target.isInstance(activity)) {
                activity.startActivity(new Intent(activity, target).setData(data));
                return;
            }
        }
        if (activity instanceof SceneRestorable) {
            ((SceneRestorable) activity).onReturnSceneData(scene);
            if (l != null) l.completeRestore(scene);
        }
    }
}
