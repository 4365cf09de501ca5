/*
 * At construction, adds one global-layout callback to the decor view. Each layout pass compares
 * the window's visible height with the last recorded height. The first pass only records a
 * baseline. A change larger than MIN_KEYBOARD_HEIGHT is reported as a show or a hide and becomes
 * the new baseline, while smaller changes are dropped and leave the baseline as it was. The
 * listener can be set at any time, and changes before that still move the baseline without being
 * reported.
 */
package privilin.com.peipei.ui.video;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the height of the window's visible frame: a drop of more than 200 px is the soft
 * keyboard opening, a rise of as much is it closing; both are reported with the keyboard height.
 */
public class SoftKeyBoardListener {
    /**
     * Pixels. Since small changes don't move the baseline, a 100 px drop followed by a 150 px drop
     * adds up to 250 and is reported as a show of 250.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    /**
     * 0 means no baseline has been recorded yet.
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyBoardListener(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // Baseline 1800 and visible 1000 gives a drop of 800, which is over 200, so
                // keyBoardShow(800) is called and the baseline becomes 1000.
                if (rootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public void setListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
