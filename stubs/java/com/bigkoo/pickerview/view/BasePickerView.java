// Stand-in for Android-PickerView's picker window (library not served). A picker is the app's
// custom layout with the wheel under it, shown in a dialog at the bottom of the screen (or centred
// when built with isDialog(true)); tapping outside closes it when setOutSideCancelable allows.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerView {
    protected final Context context;
    private final Dialog dialog;
    protected final View customView;

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener,
                             boolean isDialog, boolean outSideCancelable) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        customView = layoutRes != 0 ? LayoutInflater.from(context).inflate(layoutRes, root, false) : null;
        if (customView != null) root.addView(customView);
        root.addView(createWheel(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
        if (customListener != null && customView != null) customListener.customLayout(customView);
    }

    /** The wheel shown under the custom layout. */
    protected abstract View createWheel(Context context);

    public void show() { dialog.show(); }

    public void dismiss() { dialog.dismiss(); }
}
