// Stand-in for the DoubleHeadedDragonBar range seek bar (cn.bar, not served by any registry): a track
// with two thumbs over 0..100. Dragging a thumb moves it (the two never cross), the text of
// DhdBarCallBack.getMinMaxString(min, max) is drawn above the track, and when the finger is lifted
// DhdBarCallBack.onEndTouch(min, max) reports the chosen range as values in 0..100.
package cn.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DoubleHeadedDragonBar extends View {

    public interface DhdBarCallBack {
        String getMinMaxString(int min, int max);

        void onEndTouch(float minPercentage, float maxPercentage);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private DhdBarCallBack callBack;
    private float minValue = 0f;
    private float maxValue = 100f;
    /** -1 none, 0 the min thumb, 1 the max thumb */
    private int dragging = -1;

    public DoubleHeadedDragonBar(Context context) {
        this(context, null);
    }

    public DoubleHeadedDragonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void setCallBack(DhdBarCallBack callBack) {
        this.callBack = callBack;
        invalidate();
    }

    private float radius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + radius();
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - radius() - trackLeft());
    }

    private float xOf(float value) {
        return trackLeft() + trackWidth() * value / 100f;
    }

    private float valueAt(float x) {
        return Math.max(0f, Math.min(100f, (x - trackLeft()) * 100f / trackWidth()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - radius() - 2 * density;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), cy, trackLeft() + trackWidth(), cy, paint);
        paint.setColor(Color.parseColor("#FF4081"));
        canvas.drawLine(xOf(minValue), cy, xOf(maxValue), cy, paint);
        canvas.drawCircle(xOf(minValue), cy, radius(), paint);
        canvas.drawCircle(xOf(maxValue), cy, radius(), paint);
        if (callBack != null) {
            String text = callBack.getMinMaxString((int) minValue, (int) maxValue);
            if (text != null) {
                paint.setColor(Color.DKGRAY);
                float x = (xOf(minValue) + xOf(maxValue) - paint.measureText(text)) / 2;
                canvas.drawText(text, x, cy - radius() - 6 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; on a tie, the one that can move that way
                float toMin = Math.abs(value - minValue);
                float toMax = Math.abs(value - maxValue);
                dragging = toMin < toMax || (toMin == toMax && value < minValue) ? 0 : 1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(value);
                return true;
            case MotionEvent.ACTION_UP:
                move(value);
                dragging = -1;
                if (callBack != null) {
                    callBack.onEndTouch(minValue, maxValue);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float value) {
        if (dragging == 0) {
            minValue = Math.min(value, maxValue);
        } else if (dragging == 1) {
            maxValue = Math.max(value, minValue);
        }
        invalidate();
    }
}
