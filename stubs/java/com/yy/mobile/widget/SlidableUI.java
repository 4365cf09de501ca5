// Stand-in for SlidableLayout (YY's vertical slide pager, not served): what a page fragment hears.
package com.yy.mobile.widget;

public interface SlidableUI {
    /** The page is being made ready before it slides in. */
    default void preload(SlideDirection direction) { }

    /** The page starts to be shown. */
    default void startVisible(SlideDirection direction) { }

    /** The page is fully shown. */
    default void completeVisible(SlideDirection direction) { }

    /** The page has been slid away. */
    default void invisible(SlideDirection direction) { }
}
