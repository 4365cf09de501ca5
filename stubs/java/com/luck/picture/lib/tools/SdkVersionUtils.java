// Stand-in for PictureSelector 2.5's SDK check (library not served in a fitting version).
package com.luck.picture.lib.tools;

import android.os.Build;

public final class SdkVersionUtils {
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private SdkVersionUtils() { }
}
