/*
 * Bitmap helpers: draw a line of text onto a transparent bitmap sized to fit it, and save a bitmap
 * to a path in a given format.
 */
package com.velnovex.geshi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.blankj.utilcode.util.ImageUtils;

public class BitmapUtils {

    /**
     * 把文字画成透明底的图片
     */
    public static Bitmap textAsBitmap(Context context, float textSize, int color, Typeface typeface, String text, int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width is the measured advance rounded up, and height is the span from ascent to descent.
        // Both are at least 1 because createBitmap rejects zero sizes, as with an empty string.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ascent is negative, so y = -ascent puts the baseline just low enough that ascenders
        // start at the top edge and descenders end at the bottom.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        // Returns false when saving fails.
        return ImageUtils.save(bitmap, path, format);
    }
}
