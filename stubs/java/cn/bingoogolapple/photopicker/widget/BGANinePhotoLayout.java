// Stand-in for BGAPhotoPicker 2.x (cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout): a grid of
// up to nine photos (three a row, all of them once expanded) that tells its Delegate which one was tapped.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BGANinePhotoLayout extends LinearLayout {
    private static final int COLUMNS = 3;
    private static final int MAX_COLLAPSED = 9;

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);

        void onClickExpand(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }

    private ArrayList<String> data = new ArrayList<>();
    private Delegate delegate;
    private boolean expand;
    private int currentClickItemPosition;

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setData(ArrayList<String> photos) {
        data = photos == null ? new ArrayList<>() : photos;
        expand = false;
        flushItems();
    }

    public ArrayList<String> getData() {
        return data;
    }

    public int getItemCount() {
        return data.size();
    }

    public void setIsExpand(boolean isExpand) {
        expand = isExpand;
    }

    public int getCurrentClickItemPosition() {
        return currentClickItemPosition;
    }

    public String getCurrentClickItem() {
        return currentClickItemPosition < data.size() ? data.get(currentClickItemPosition) : null;
    }

    /** Lays out the photos again: all of them when expanded, else the first nine with "+n" on the ninth. */
    public void flushItems() {
        removeAllViews();
        setVisibility(data.isEmpty() ? GONE : VISIBLE);
        // Every photo takes a grid cell here, a single photo included. BGAPhotoPicker can show a
        // lone photo large instead, through its showAsLargeWhenOnlyOne attribute.
        int shown = expand ? data.size() : Math.min(data.size(), MAX_COLLAPSED);
        int hidden = data.size() - shown;
        int size = Math.round(100 * getResources().getDisplayMetrics().density);
        int gap = Math.round(4 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < shown; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            FrameLayout cell = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(size, size));
            Glide.with(getContext()).load(data.get(i)).into(image);
            final int position = i;
            final boolean expandCell = hidden > 0 && i == shown - 1;
            if (expandCell) {
                TextView more = new TextView(getContext());
                more.setText("+" + hidden);
                more.setTextColor(Color.WHITE);
                more.setBackgroundColor(0x80000000);
                more.setGravity(Gravity.CENTER);
                cell.addView(more, new FrameLayout.LayoutParams(size, size));
            }
            cell.setOnClickListener(v -> {
                currentClickItemPosition = position;
                if (delegate == null) return;
                if (expandCell) {
                    delegate.onClickExpand(this, v, position, data.get(position), data);
                } else {
                    delegate.onClickNinePhotoItem(this, v, position, data.get(position), data);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(0, 0, gap, gap);
            row.addView(cell, lp);
        }
    }
}
