/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
 * a pull-to-refresh / pull-to-load-more layout with the members the app calls.
 * Its content is its one XML child. Pulling down past the header's height when the content is at
 * its top starts a refresh (OnRefreshListener); pulling up past the footer's height when the content
 * is at its end starts a load (OnLoadMoreListener). finishRefresh / finishLoadMore end them.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_MS = 250;

    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean noMoreData = false;
    private RefreshState state = RefreshState.None;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float offset;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        // Only the view's own nested-scrolling flag is set, and this layout does not handle nested
        // scrolls from its content, so only its own touch handling starts a pull; the library also
        // moves the header from nested scrolls.
        setNestedScrollingEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        replace(header, newHeader, android.view.Gravity.TOP);
        header = newHeader;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        replace(footer, newFooter, android.view.Gravity.BOTTOM);
        footer = newFooter;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        // Setting a refresh listener does not change enableRefresh here; refreshing is on by
        // default.
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        // Setting a listener does not turn on loading more here, so setEnableLoadMore(true) is
        // still needed; the library enables loading more when a listener is set, unless that
        // choice was made by hand.
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, final boolean success, final Boolean noMore) {
        postDelayed(() -> {
            if (state != RefreshState.Refreshing) return;
            if (noMore != null) noMoreData = noMore;
            setState(RefreshState.RefreshFinish, success);
            animateOffsetTo(0, () -> setState(RefreshState.None, true));
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMore) {
        postDelayed(() -> {
            if (state != RefreshState.Loading) return;
            noMoreData = noMore;
            setState(noMore ? RefreshState.NoMoreData : RefreshState.LoadFinish, success);
            animateOffsetTo(0, () -> setState(RefreshState.None, true));
        }, Math.max(0, delayed));
        return this;
    }

    // ------------------------------------------------------------------ internals

    private void replace(RefreshInternal old, RefreshInternal now, int gravity) {
        if (old != null) removeView(old.getView());
        if (now != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            addView(now.getView(), lp);
            applyOffset();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    private RefreshHeader header() {
        if (header == null) setRefreshHeader(new ClassicsHeader(getContext()));
        return header;
    }

    private RefreshFooter footer() {
        if (footer == null) setRefreshFooter(new ClassicsFooter(getContext()));
        return footer;
    }

    private int triggerHeight(RefreshInternal part) {
        int h = part.getView().getHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private void applyOffset() {
        View c = content();
        if (c != null) c.setTranslationY(offset);
        if (header != null) {
            View h = header.getView();
            h.setTranslationY(offset - (h.getHeight() > 0 ? h.getHeight() : triggerHeight(header)));
        }
        if (footer != null) {
            View f = footer.getView();
            f.setTranslationY(offset + (f.getHeight() > 0 ? f.getHeight() : triggerHeight(footer)));
        }
    }

    private void setState(RefreshState newState, boolean success) {
        state = newState;
        switch (newState) {
            case PullDownToRefresh: case ReleaseToRefresh: case Refreshing: case RefreshFinish:
                header().onStateChanged(newState, success);
                break;
            case PullUpToLoad: case ReleaseToLoad: case Loading: case LoadFinish: case NoMoreData:
                footer().onStateChanged(newState, success);
                break;
            default:
                if (header != null) header.onStateChanged(newState, success);
                if (footer != null) footer.onStateChanged(noMoreData ? RefreshState.NoMoreData : newState, success);
        }
    }

    private void animateOffsetTo(float target, Runnable end) {
        View c = content();
        if (c == null || !isAttachedToWindow()) {
            offset = target;
            applyOffset();
            if (end != null) end.run();
            return;
        }
        final float from = offset;
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(from, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            applyOffset();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (end != null) end.run();
            }
        });
        animator.start();
    }

    /** Whether a view under (x, y) inside {@code v} can still scroll in {@code direction}. */
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View child = g.getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                float cx = x + g.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + g.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean idle() {
        return state == RefreshState.None;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View c = content();
        if (c == null || !isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!idle() || Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) break;
                float cx = ev.getX() - c.getLeft();
                float cy = ev.getY() - c.getTop();
                if (dy > 0 && enableRefresh && !canScroll(c, -1, cx, cy)) {
                    dragging = true;
                } else if (dy < 0 && enableLoadMore && !noMoreData && !canScroll(c, 1, cx, cy)) {
                    dragging = true;
                }
                if (dragging) downY = ev.getY();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && idle() && content() != null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dy = (ev.getY() - downY) * DRAG_RATE;
                if (dy > 0 && enableRefresh) {
                    offset = dy;
                    setState(dy >= triggerHeight(header()) ? RefreshState.ReleaseToRefresh
                            : RefreshState.PullDownToRefresh, true);
                } else if (dy < 0 && enableLoadMore && !noMoreData) {
                    offset = dy;
                    setState(-dy >= triggerHeight(footer()) ? RefreshState.ReleaseToLoad
                            : RefreshState.PullUpToLoad, true);
                } else {
                    offset = 0;
                }
                applyOffset();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(RefreshState.Refreshing, true);
                    animateOffsetTo(triggerHeight(header), null);
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (state == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(RefreshState.Loading, true);
                    animateOffsetTo(-triggerHeight(footer), null);
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                } else {
                    animateOffsetTo(0, () -> setState(RefreshState.None, true));
                }
                return true;
            default:
                return true;
        }
    }
}
