/*
 * Stand-in for the toast helper of Aliyun's demo "common" module (com.aliyun.common.utils.ToastUtil),
 * which no registry serves. Shows a short toast; callers may pass a null context or message.
 */
package com.aliyun.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, Toast.LENGTH_SHORT).show();
    }
}
