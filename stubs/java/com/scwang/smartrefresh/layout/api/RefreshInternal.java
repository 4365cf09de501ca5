/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
 * a pull-to-refresh / pull-to-load-more layout with the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/** What the layout needs of its header and footer: the view to show and a state to display. */
public interface RefreshInternal {
    View getView();

    /** @param success only meaningful for the finish states */
    void onStateChanged(RefreshState state, boolean success);
}
