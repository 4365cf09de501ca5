// Stand-in for PanelSwitchHelper (com.effective.android.panel): one panel, its content given as children;
// app:panel_trigger names the view that opens it.
package com.effective.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanelView extends FrameLayout {
    private final int triggerViewId;

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerViewId = referenceAttr(attrs, "panel_trigger");
    }

    public int getTriggerViewId() {
        return triggerViewId;
    }

    /** The resource id given to the named (app namespace) attribute, or 0. */
    static int referenceAttr(AttributeSet attrs, String name) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        return 0;
    }
}
