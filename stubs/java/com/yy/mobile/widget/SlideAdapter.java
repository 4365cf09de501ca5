// Stand-in for SlidableLayout (YY's vertical slide pager, not served): makes and fills the pages
// and says whether a slide may go a given way.
package com.yy.mobile.widget;

import android.view.ViewGroup;

public abstract class SlideAdapter<VH extends SlideViewHolder> {
    /** A new page; its view is added to the parent by SlidableLayout. */
    protected abstract VH onCreateHolder(ViewGroup parent);

    /** Fills a page that was just added, for the slide going this way (Origin: the first page). */
    protected abstract void onBindHolder(VH holder, SlideDirection direction);

    /** The page is now the one shown. */
    protected void onHolderShown(VH holder, SlideDirection direction) { }

    /** The page is going away; it is removed from the parent next. */
    protected void onHolderHidden(VH holder, SlideDirection direction) { }

    public abstract boolean canSlideTo(SlideDirection direction);

    /** Called once a slide has ended on its new page. */
    public void finishSlide(SlideDirection direction) { }
}
