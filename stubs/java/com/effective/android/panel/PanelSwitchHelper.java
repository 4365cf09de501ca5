// Stand-in for PanelSwitchHelper (com.effective.android.panel, not served): switches the area under the
// content between nothing, the soft keyboard and one of the PanelViews, and tells the listeners.
package com.effective.android.panel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.effective.android.panel.interfaces.listener.OnEditFocusChangeListener;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.interfaces.listener.OnViewClickListener;
import com.effective.android.panel.view.ContentContainer;
import com.effective.android.panel.view.PanelView;

import java.util.ArrayList;
import java.util.List;

public class PanelSwitchHelper {
    private final Activity activity;
    private final Builder b;
    private final ViewGroup panelContainer;
    private final View editView;
    private PanelView shownPanel;
    /**
     * Changes only through this class's own show and hide calls, so a keyboard the system closes
     * still counts as open. The library follows the real keyboard.
     */
    private boolean keyboardShown;

    private PanelSwitchHelper(Builder builder) {
        b = builder;
        activity = builder.activity;
        panelContainer = activity.findViewById(builder.panelContainerId);
        ContentContainer content = activity.findViewById(builder.contentContainerId);
        editView = content == null || content.getEditViewId() == 0 ? null : activity.findViewById(content.getEditViewId());
        if (editView != null) {
            editView.setOnClickListener(v -> {
                for (OnViewClickListener l : b.clickListeners) l.onViewClick(v);
                showKeyboard();
            });
            editView.setOnFocusChangeListener((v, hasFocus) -> {
                for (OnEditFocusChangeListener l : b.focusListeners) l.onFocusChange(v, hasFocus);
                if (hasFocus) showKeyboard();
            });
        }
        for (int i = 0; panelContainer != null && i < panelContainer.getChildCount(); i++) {
            if (!(panelContainer.getChildAt(i) instanceof PanelView)) continue;
            final PanelView panel = (PanelView) panelContainer.getChildAt(i);
            View trigger = activity.findViewById(panel.getTriggerViewId());
            if (trigger == null) continue;
            trigger.setOnClickListener(v -> {
                for (OnViewClickListener l : b.clickListeners) l.onViewClick(v);
                if (shownPanel == panel) showKeyboard();
                else showPanel(panel);
            });
        }
    }

    /** Folds the keyboard and any open panel. */
    public void resetState() {
        if (shownPanel == null && !keyboardShown) return;
        hideKeyboard();
        showOnly(null);
        for (OnPanelChangeListener l : b.panelListeners) l.onNone();
    }

    /** Folds the keyboard or the open panel for a back press; true if there was one to fold. */
    public boolean hookSystemBackForHindPanel() {
        if (shownPanel == null && !keyboardShown) return false;
        resetState();
        return true;
    }

    private void showPanel(PanelView panel) {
        hideKeyboard();
        showOnly(panel);
        // Only onPanel is sent. onPanelSizeChange is never called in this stub, while the library
        // reports panel size changes through it.
        for (OnPanelChangeListener l : b.panelListeners) l.onPanel(panel);
    }

    private void showKeyboard() {
        if (keyboardShown) return;
        showOnly(null);
        if (editView != null) {
            editView.requestFocus();
            imm().showSoftInput(editView, 0);
        }
        keyboardShown = true;
        for (OnKeyboardStateListener l : b.keyboardListeners) l.onKeyboardChange(true);
        for (OnPanelChangeListener l : b.panelListeners) l.onKeyboard();
    }

    private void hideKeyboard() {
        if (!keyboardShown) return;
        View focus = activity.getCurrentFocus();
        imm().hideSoftInputFromWindow((focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken(), 0);
        keyboardShown = false;
        for (OnKeyboardStateListener l : b.keyboardListeners) l.onKeyboardChange(false);
    }

    private void showOnly(PanelView panel) {
        shownPanel = panel;
        if (panelContainer == null) return;
        panelContainer.setVisibility(panel == null ? View.GONE : View.VISIBLE);
        for (int i = 0; i < panelContainer.getChildCount(); i++) {
            View child = panelContainer.getChildAt(i);
            child.setVisibility(child == panel ? View.VISIBLE : View.GONE);
        }
    }

    private InputMethodManager imm() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static class Builder {
        final Activity activity;
        int panelSwitchLayoutId;
        int panelContainerId;
        int contentContainerId;
        final List<OnKeyboardStateListener> keyboardListeners = new ArrayList<>();
        final List<OnEditFocusChangeListener> focusListeners = new ArrayList<>();
        final List<OnViewClickListener> clickListeners = new ArrayList<>();
        final List<OnPanelChangeListener> panelListeners = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The id is stored but never read here. The library uses it to find the PanelSwitchLayout.
         */
        public Builder bindPanelSwitchLayout(int id) {
            panelSwitchLayoutId = id;
            return this;
        }

        public Builder bindPanelContainerId(int id) {
            panelContainerId = id;
            return this;
        }

        public Builder bindContentContainerId(int id) {
            contentContainerId = id;
            return this;
        }

        public Builder addKeyboardStateListener(OnKeyboardStateListener l) {
            keyboardListeners.add(l);
            return this;
        }

        public Builder addEdittextFocesChangeListener(OnEditFocusChangeListener l) {
            focusListeners.add(l);
            return this;
        }

        public Builder addViewClickListener(OnViewClickListener l) {
            clickListeners.add(l);
            return this;
        }

        public Builder addPanelChangeListener(OnPanelChangeListener l) {
            panelListeners.add(l);
            return this;
        }

        /** The stand-in writes no log. */
        public Builder logTrack(boolean log) {
            return this;
        }

        public PanelSwitchHelper build() {
            return new PanelSwitchHelper(this);
        }
    }
}
