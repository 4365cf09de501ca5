/*
 * Stand-in for MobLink's SceneRestorable (com.mob.moblink): an activity a scene can open.
 */
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
