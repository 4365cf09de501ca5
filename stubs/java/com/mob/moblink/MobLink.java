/*
 * Stand-in for MobTech's MobLink (com.mob.moblink), the deep-link / short-link service no registry
 * serves. Plain stand-in kept in the process: getMobID gives a scene a short id; an intent whose
 * data carries that id (query parameter "mobid") restores the scene: updateNewIntent hands it to a
 * SceneRestorable activity, after asking the RestoreSceneListener which activity it belongs to.
 */
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

    public static void updateNewIntent(Intent intent, Activity activity) {
        Uri data = intent == null ? null : intent.getData();
        String id = data == null || !data.isHierarchical() ? null : data.getQueryParameter("mobid");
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
                return;
            }
        }
        if (activity instanceof SceneRestorable) {
            ((SceneRestorable) activity).onReturnSceneData(scene);
            if (l != null) l.completeRestore(scene);
        }
    }
}
