/*
 * Horizontal range picker over integer ticks 0..tickCount, with two thumbs that snap to ticks.
 * Tick indices map to x positions inset by the thumb radius, and touch positions map back by
 * rounding. ACTION_DOWN picks the nearer thumb. MOVE and UP move it, staying at least one tick
 * from the other thumb, and notify the listener only when an index actually changes.
 */
package com.velnovex.geshi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 区间选择条：刻度 0..tickCount，拖动左右两个滑块选择区间
 */
public class RangeSeekBarView extends View {

    public interface OnRangeChangeListener {
        void onRangeChange(RangeSeekBarView view, int leftIndex, int rightIndex);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = SizeUtils.dp2px(10);
    /**
     * With the default of 1 tick and indices 0 and 1, the whole track is selected.
     */
    private int tickCount = 1;
    private int leftIndex = 0;
    private int rightIndex = 1;
    /**
     * 0 未拖动，1 左滑块，2 右滑块
     */
    private int dragging;
    private OnRangeChangeListener listener;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(SizeUtils.dp2px(4));
    }

    /**
     * The current indices are not adjusted here, so callers set a matching range afterwards.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        invalidate();
    }

    /**
     * No bounds check and no listener call, so changes made from code are not reported back.
     */
    public void setRangeIndex(int leftIndex, int rightIndex) {
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
        invalidate();
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int index) {
        // Math.max guards against dividing by zero when tickCount is 0. Example with width 220,
        // radius 10 and tickCount 10: xOf(3) = 10 + 200·3/10 = 70.
        return radius + (getWidth() - 2 * radius) * index / Math.max(1, tickCount);
    }

    private int indexOf(float x) {
        // Inverse of xOf, rounded to the nearest tick. x=73 gives 63/200·10 = 3.15, which rounds
        // to 3. The result can fall below 0 or above tickCount; the touch handler clamps it.
        return Math.round((x - radius) / (getWidth() - 2 * radius) * Math.max(1, tickCount));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        // Full gray track, with the selected span and both thumbs drawn over it in the accent
        // color.
        canvas.drawLine(xOf(0), cy, xOf(tickCount), cy, paint);
        paint.setColor(Color.parseColor("#FF6A3D"));
        canvas.drawLine(xOf(leftIndex), cy, xOf(rightIndex), cy, paint);
        canvas.drawCircle(xOf(leftIndex), cy, radius, paint);
        canvas.drawCircle(xOf(rightIndex), cy, radius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 选离触点更近的滑块
                dragging = Math.abs(x - xOf(leftIndex)) < Math.abs(x - xOf(rightIndex)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            // UP also applies the final position before dragging is cleared.
            case MotionEvent.ACTION_UP:
                int index = indexOf(x);
                int left = leftIndex, right = rightIndex;
                // 左右滑块至少相隔一个刻度
                if (dragging == 1) {
                    // Example: with rightIndex 5, dragging the left thumb to 7 gives min(7, 4) =
                    // 4.
                    left = Math.max(0, Math.min(index, rightIndex - 1));
                } else if (dragging == 2) {
                    // The right thumb is clamped to tickCount and to at least leftIndex + 1.
                    right = Math.min(tickCount, Math.max(index, leftIndex + 1));
                }
                if (left != leftIndex || right != rightIndex) {
                    // The fields are updated before the listener runs, so the listener sees the
                    // new indices.
                    setRangeIndex(left, right);
                    if (listener != null) {
                        listener.onRangeChange(this, leftIndex, rightIndex);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragging = 0;
                }
                return true;
            default:
                // CANCEL and other actions stop dragging without moving a thumb.
                dragging = 0;
                return true;
        }
    }
}
