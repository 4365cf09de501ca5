// Stand-in for SlidableLayout (YY's vertical slide pager, not served): pages that are fragments.
// Each page is a container holding one fragment of the given FragmentManager; a page's fragment
// hears preload, startVisible and completeVisible as it comes in and invisible as it goes.
package com.yy.mobile.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class SlideFragmentAdapter extends SlideAdapter<SlideFragmentAdapter.FragmentHolder> {
    private final FragmentManager fm;

    public SlideFragmentAdapter(FragmentManager fm) { this.fm = fm; }

    public abstract Fragment onCreateFragment(Context context);

    public void onBindFragment(Fragment fragment, SlideDirection direction) { }

    @Override protected FragmentHolder onCreateHolder(ViewGroup parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        return new FragmentHolder(container, onCreateFragment(parent.getContext()));
    }

    @Override protected void onBindHolder(FragmentHolder holder, SlideDirection direction) {
        if (!holder.fragment.isAdded()) {
            fm.beginTransaction().add(holder.view.getId(), holder.fragment).commitNowAllowingStateLoss();
        }
        onBindFragment(holder.fragment, direction);
        if (holder.fragment instanceof SlidableUI) ((SlidableUI) holder.fragment).preload(direction);
    }

    @Override protected void onHolderShown(FragmentHolder holder, SlideDirection direction) {
        if (holder.fragment instanceof SlidableUI) {
            ((SlidableUI) holder.fragment).startVisible(direction);
            ((SlidableUI) holder.fragment).completeVisible(direction);
        }
    }

    @Override protected void onHolderHidden(FragmentHolder holder, SlideDirection direction) {
        if (holder.fragment instanceof SlidableUI) ((SlidableUI) holder.fragment).invisible(direction);
        if (holder.fragment.isAdded() && !fm.isStateSaved()) {
            fm.beginTransaction().remove(holder.fragment).commitNowAllowingStateLoss();
        }
    }

    public static class FragmentHolder extends SlideViewHolder {
        final Fragment fragment;

        FragmentHolder(View view, Fragment fragment) {
            super(view);
            this.fragment = fragment;
        }
    }
}
