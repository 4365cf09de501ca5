// Stand-in for PanelSwitchHelper (com.effective.android.panel): called when the keyboard shows or hides.
package com.effective.android.panel.interfaces.listener;

public interface OnKeyboardStateListener {
    void onKeyboardChange(boolean visible);
}
