// Stand-in for me.relex:photodraweeview's PhotoDraweeView (not served by any registry): a Fresco
// drawee view that shows the whole picture (fit-center) and reports taps with their position.
// Pinch zoom is not done.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private OnViewTapListener tapListener;
    private float lastX;
    private float lastY;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        super.setOnClickListener(v -> {
            if (tapListener != null) {
                tapListener.onViewTap(v, lastX, lastY);
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /** The decoded picture's size (the fit-center hierarchy already keeps its aspect). */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }
}
