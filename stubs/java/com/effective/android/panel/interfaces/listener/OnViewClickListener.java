// Stand-in for PanelSwitchHelper (com.effective.android.panel): called when a panel trigger or the edit view is clicked.
package com.effective.android.panel.interfaces.listener;

public interface OnViewClickListener {
    void onViewClick(android.view.View view);
}
