// Stand-in for PanelSwitchHelper (com.effective.android.panel): the content area; app:edit_view names its input.
package com.effective.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ContentContainer extends LinearLayout {
    private final int editViewId;

    public ContentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editViewId = PanelView.referenceAttr(attrs, "edit_view");
    }

    public int getEditViewId() {
        return editViewId;
    }
}
