/*
 * Draws a crop rectangle over a video frame and lets the user move it or drag its edges. The
 * rectangle lives in this view's pixel coordinates. It is reset to an inset box whenever the
 * view's size changes. ACTION_DOWN picks a mode: move the whole box, or drag one or two edges.
 * ACTION_MOVE applies the finger's step, clamped so the box stays inside the view and never gets
 * smaller than minSize. Any other action ends the gesture. The getters truncate the float box to
 * integers for the caller to scale to video pixels.
 */
package com.velnovex.geshi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 裁切框：覆盖在视频画面上（与画面同大小），拖动框内移动、拖动边角调整大小。
 * 偏移和宽高都是本视图内的像素，调用方按比例换算为视频像素。
 */
public class CropView extends View {

    /**
     * Crop box in view pixels, kept within 0..width by 0..height once the view has a size.
     */
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far from an edge, on either side, a touch still grabs that edge.
     */
    private final float touchSize = SizeUtils.dp2px(24);
    /**
     * Smallest width and height the edge drags allow.
     */
    private final float minSize = SizeUtils.dp2px(40);
    /**
     * Set on ACTION_DOWN. A touch near a corner sets two drag flags, such as left and top, and
     * moving is set only when no edge is grabbed.
     */
    private boolean moving, dragLeft, dragTop, dragRight, dragBottom;
    /**
     * Previous touch point, so each move applies only the step since the last event.
     */
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(SizeUtils.dp2px(2));
    }

    /**
     * 画面大小变化后重置裁切框（四周各留 10%）
     */
    public void reLayout() {
        // Example: a 1000×500 view gives left 100, top 50, right 900, bottom 450. Any crop the
        // user made is discarded.
        rect.set(getWidth() * 0.1f, getHeight() * 0.1f, getWidth() * 0.9f, getHeight() * 0.9f);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on first layout too, so the box exists once the view has a size.
        reLayout();
    }

    public int getXOffset() {
        // Truncates toward zero. Left 100.7 gives 100.
        return (int) rect.left;
    }

    public int getYOffset() {
        return (int) rect.top;
    }

    public int getCutWidth() {
        // Truncated on its own, so offset plus width can be one pixel less than the truncated
        // right edge.
        return (int) rect.width();
    }

    public int getCutHeight() {
        return (int) rect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 框外半透明遮罩
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The four strips cover the area outside the box without overlap: full-width bands above
        // and below, and side pieces only between top and bottom, so no pixel is darkened twice.
        canvas.drawRect(0, 0, getWidth(), rect.top, paint);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The outline is drawn last so it sits on top of the mask.
        canvas.drawRect(rect, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Limits edge grabbing to the box's span plus the tolerance, so a touch far above
                // the box cannot grab the left edge.
                boolean inY = y > rect.top - touchSize && y < rect.bottom + touchSize;
                boolean inX = x > rect.left - touchSize && x < rect.right + touchSize;
                dragLeft = inY && Math.abs(x - rect.left) < touchSize;
                // When the box is narrow enough that both sides are within reach, the left edge
                // wins. Top wins over bottom in the same way.
                dragRight = inY && !dragLeft && Math.abs(x - rect.right) < touchSize;
                dragTop = inX && Math.abs(y - rect.top) < touchSize;
                dragBottom = inX && !dragTop && Math.abs(y - rect.bottom) < touchSize;
                // Moving happens only for a touch inside the box and away from every edge. A touch
                // outside the box and away from its edges sets no mode, so the following moves
                // change nothing.
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && rect.contains(x, y);
                lastX = x;
                lastY = y;
                // Keeps a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Returning true on DOWN is what makes this view receive the following MOVE
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                if (moving) {
                    // Clamps the step so the box cannot leave the view. With left at 10 and a step
                    // of -30, dx becomes -10 and left lands on 0.
                    dx = Math.max(-rect.left, Math.min(dx, getWidth() - rect.right));
                    dy = Math.max(-rect.top, Math.min(dy, getHeight() - rect.bottom));
                    rect.offset(dx, dy);
                } else {
                    // Keeps at least minSize to the opposite edge. Example with left 100, right
                    // 150, minSize 40 and a step of +30: min(130, 110) = 110.
                    if (dragLeft) rect.left = Math.max(0, Math.min(rect.left + dx, rect.right - minSize));
                    if (dragRight) rect.right = Math.min(getWidth(), Math.max(rect.right + dx, rect.left + minSize));
                    if (dragTop) rect.top = Math.max(0, Math.min(rect.top + dy, rect.bottom - minSize));
                    if (dragBottom) rect.bottom = Math.min(getHeight(), Math.max(rect.bottom + dy, rect.top + minSize));
                }
                invalidate();
                return true;
            default:
                // UP, CANCEL and any other action clear every mode, so the next gesture starts
                // fresh.
                moving = dragLeft = dragTop = dragRight = dragBottom = false;
                return true;
        }
    }
}
