/*
 * Builds and shows a horizontal popup menu of text items at a screen point. Builder collects
 * TipItems and a listener. create() puts one white TextView per item in a translucent black row,
 * shows the row in a focusable PopupWindow centred on x with its top at y, and returns an empty
 * TipView handle. A tap on an item first dismisses the popup and then reports the item's title and
 * index. The listener's dismiss() runs from the popup's dismiss listener, so it also fires for
 * closes that are not item taps.
 */
package privilin.com.peipei.ui.chat.JChat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of menu items shown in a popup centred under a screen point (a pressed message's bottom). */
public class TipView {
    public interface OnItemClickListener {
        void onItemClick(String name, int position);

        void dismiss();
    }

    /**
     * Only create() makes instances; the returned object carries no state.
     */
    private TipView() {
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private final int x;
        private final int y;
        private final List<TipItem> items = new ArrayList<TipItem>();
        private OnItemClickListener listener;

        /** x, y: the screen point the menu points at (the pressed view's bottom centre). */
        public Builder(Context context, View anchor, int x, int y) {
            this.context = context;
            this.anchor = anchor;
            this.x = x;
            this.y = y;
        }

        public Builder addItem(TipItem item) {
            items.add(item);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the menu; an item's position is its index in the order added. */
        public TipView create() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackgroundColor(Color.parseColor("#CC000000"));
            final PopupWindow popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                final String title = items.get(i).getTitle();
                TextView tv = new TextView(context);
                tv.setText(title);
                tv.setTextColor(Color.WHITE);
                tv.setPadding(pad, pad, pad, pad);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        // The listener field is read when the item is tapped, so a listener set on
                        // the Builder after create() still receives the tap.
                        if (listener != null) {
                            listener.onItemClick(title, position);
                        }
                    }
                });
                row.addView(tv);
            }
            // Transparent, so only the row's own colour shows.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.dismiss();
                    }
                }
            });
            // The row must be measured before showing, because its width centres it on x; e.g. x
            // 540 and a 300 px wide row put its left edge at 390.
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x - row.getMeasuredWidth() / 2, y);
            return new TipView();
        }
    }
}
