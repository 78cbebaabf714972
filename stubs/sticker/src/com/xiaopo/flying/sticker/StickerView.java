// Stand-in for the sticker library's StickerView: a FrameLayout that draws its stickers over its children,
// places each new one centred (scaled down to fit) and lets a finger drag the one touched.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private boolean constrained;
    private Sticker touched;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public StickerView addSticker(Sticker sticker) {
        // Before layout the width and height are 0, so the sticker is placed at once off-centre;
        // the library instead posts the add until the view is laid out.
        int w = getWidth(), h = getHeight();
        float scale = 1f;
        if (w > 0 && h > 0 && sticker.getWidth() > 0 && sticker.getHeight() > 0) {
            scale = Math.min(1f, Math.min(w / 2f / sticker.getWidth(), h / 2f / sticker.getHeight()));
        }
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((w - sticker.getWidth() * scale) / 2, (h - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        invalidate();
        return this;
    }

    public void removeAllStickers() {
        stickers.clear();
        touched = null;
        invalidate();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
    }

    /**
     * Only a one-finger drag moves the touched sticker here, while the library's StickerView also
     * zooms and rotates it with two fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = null;
            for (Sticker sticker : stickers) {
                if (sticker.getMappedBound().contains(x, y)) touched = sticker;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && touched != null) {
            float dx = x - lastX, dy = y - lastY;
            RectF b = touched.getMappedBound();
            if (constrained) {
                dx = Math.max(-b.left, Math.min(getWidth() - b.right, dx));
                dy = Math.max(-b.top, Math.min(getHeight() - b.bottom, dy));
            }
            touched.getMatrix().postTranslate(dx, dy);
            invalidate();
        }
        lastX = x;
        lastY = y;
        return touched != null;
    }
}
