// Stand-in for the sticker library's DrawableSticker: an image file shown as a sticker.
package com.xiaopo.flying.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class DrawableSticker extends Sticker {
    private final String path;
    private final Bitmap bitmap;

    /**
     * Builds the sticker from a file path, unlike the library's DrawableSticker, which takes a
     * Drawable.
     */
    public DrawableSticker(String path) {
        this.path = path;
        this.bitmap = BitmapFactory.decodeFile(path);
    }

    public String getDrawablePath() {
        return path;
    }

    @Override
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, matrix, null);
    }
}
