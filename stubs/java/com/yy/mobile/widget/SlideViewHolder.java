// Stand-in for SlidableLayout (YY's vertical slide pager, not served): one page's view.
package com.yy.mobile.widget;

import android.view.View;

public class SlideViewHolder {
    public final View view;

    public SlideViewHolder(View view) { this.view = view; }
}
