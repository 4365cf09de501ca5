// Stand-in for SlidableLayout (YY's vertical slide pager, not served). It shows one page of its
// adapter; a vertical swipe of more than a sixth of its height (or a fling) slides to the next
// page (up) or the previous one (down) when the adapter allows it: the new page is made and filled,
// the old one is hidden and removed, and the adapter hears finishSlide.
package com.yy.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidableLayout extends FrameLayout {
    @SuppressWarnings("rawtypes")
    private SlideAdapter adapter;
    private SlideViewHolder current;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final GestureDetector flings;

    public SlidableLayout(Context context) { this(context, null); }

    public SlidableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vy) <= Math.abs(vx)) return false;
                slide(vy < 0 ? SlideDirection.Next : SlideDirection.Prev);
                dragging = false;
                return true;
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(SlideAdapter<? extends SlideViewHolder> newAdapter) {
        if (current != null && adapter != null) {
            adapter.onHolderHidden(current, SlideDirection.Origin);
            removeView(current.view);
        }
        adapter = newAdapter;
        current = null;
        if (adapter == null) return;
        SlideAdapter a = adapter;
        SlideViewHolder holder = a.onCreateHolder(this);
        addView(holder.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        a.onBindHolder(holder, SlideDirection.Origin);
        current = holder;
        a.onHolderShown(holder, SlideDirection.Origin);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void slide(SlideDirection direction) {
        SlideAdapter a = adapter;
        if (a == null || current == null || !a.canSlideTo(direction)) return;
        SlideViewHolder old = current;
        SlideViewHolder holder = a.onCreateHolder(this);
        addView(holder.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        a.onBindHolder(holder, direction);
        a.onHolderHidden(old, direction);
        removeView(old.view);
        current = holder;
        a.finishSlide(direction);
        a.onHolderShown(holder, direction);
    }

    /** It scrolls while its adapter has a page that way (1: the next, up; -1: the previous). */
    @SuppressWarnings("rawtypes")
    @Override public boolean canScrollVertically(int direction) {
        SlideAdapter a = adapter;
        return a != null && current != null
                && a.canSlideTo(direction > 0 ? SlideDirection.Next : SlideDirection.Prev);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                flings.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) dragging = true;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (flings.onTouchEvent(ev)) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dragging && Math.abs(dy) > getHeight() / 6f) slide(dy < 0 ? SlideDirection.Next : SlideDirection.Prev);
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
