// Stand-in for SlidableLayout (YY's vertical slide pager, not served): the way a slide goes.
package com.yy.mobile.widget;

public enum SlideDirection {
    Next, Prev, Origin
}
