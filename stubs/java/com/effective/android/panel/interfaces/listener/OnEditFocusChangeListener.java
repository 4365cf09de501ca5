// Stand-in for PanelSwitchHelper (com.effective.android.panel): called when the bound edit view gains or loses focus.
package com.effective.android.panel.interfaces.listener;

public interface OnEditFocusChangeListener {
    void onFocusChange(android.view.View view, boolean hasFocus);
}
