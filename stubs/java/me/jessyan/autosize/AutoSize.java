/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves. Screen-density
 * adaptation is a device matter: plain stand-in, the density stays the device's own.
 */
package me.jessyan.autosize;

import android.content.Context;

public class AutoSize {
    public static void initCompatMultiProcess(Context context) {
        // the device's density is kept as it is
    }
}
