package privilin.com.peipei.ui.chat.JChat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A chat list that asks for older messages when the user pulls down at its top. A "loading" header
 * shows until onDropDownComplete(). Once a load added nothing (setOffset(0)), there is no older page
 * and pulling does nothing more.
 */
public class DropDownListView extends ListView {
    public interface OnDropDownListener {
        void onDropDown();
    }

    private final FrameLayout header;
    private final TextView loading;
    private OnDropDownListener listener;
    private boolean dropping;
    private boolean noOlder;
    private float downY = -1;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new FrameLayout(context);
        loading = new TextView(context);
        loading.setText("加载中…");
        loading.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        loading.setPadding(pad, pad, pad, pad);
        loading.setVisibility(View.GONE);
        header.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        this.listener = listener;
    }

    /** Watches the whole gesture, also the part that the rows under the finger handle. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && ev.getY() - downY > loading.getPaddingTop() * 4 && atTop()) {
                    downY = -1;
                    startDropDown();
                }
                break;
            default:
                downY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void startDropDown() {
        if (dropping || noOlder || listener == null) {
            return;
        }
        dropping = true;
        loading.setVisibility(View.VISIBLE);
        listener.onDropDown();
    }

    public void onDropDownComplete() {
        dropping = false;
        loading.setVisibility(View.GONE);
    }

    public int getHeaderHeight() {
        return header.getHeight();
    }

    /** The number of rows the last page load added; 0 ends the paging. */
    public void setOffset(int offset) {
        noOlder = offset == 0;
    }
}
