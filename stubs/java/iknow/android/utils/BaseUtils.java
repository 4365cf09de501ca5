/*
 * Stand-in for BaseUtils of the iknow utils library (iknow.android.utils), which no registry serves:
 * keeps the application context for the library's helpers.
 */
package iknow.android.utils;

import android.content.Context;

public class BaseUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
