/*
 * Stand-in for MobLink's Scene (com.mob.moblink): a page path and its parameters.
 */
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    public String path;
    public HashMap<String, Object> params;
}
