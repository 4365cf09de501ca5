/*
 * Stand-in for MobLink's ActionListener (com.mob.moblink).
 */
package com.mob.moblink;

public interface ActionListener<T> {
    void onResult(T result);

    void onError(Throwable t);
}
