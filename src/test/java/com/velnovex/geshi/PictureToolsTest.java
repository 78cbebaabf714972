/*
 * Drives three picture tools through Robolectric the way a user would. Each test taps a 首页 entry,
 * then either ticks row 0 of the picker or types text, and follows the activity that was started.
 * It then decodes the file saved on disk and checks its pixels, its QR content or its tile sizes.
 * A new MainActivity is started before every test, and each picture test writes its input PNG
 * before tapping the entry. Native graphics mode makes Bitmap drawing, PNG compression and
 * decoding real, which the pixel checks depend on.
 */
package com.velnovex.geshi;

import static com.velnovex.geshi.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnovex.geshi.activities.common.ImagePreviewActivity;
import com.velnovex.geshi.activities.crop.ImgCropActivity;
import com.velnovex.geshi.activities.picwaterwork.WatermarkActivity;
import com.velnovex.geshi.activities.qrcode.QRCodeActivity;
import com.velnovex.geshi.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 图片加水印, 生成二维码 and 九宫格切图, each from its 首页 entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureToolsTest {
    private MainActivity app;

    @Before
    public void setUp() {
        app = startApp();
    }

    /** A one-colour PNG in the public Pictures folder. */
    private static Bitmap picture(int w, int h) throws Exception {
        // A uniform dark grey fill means any pixel of the output that differs from this bitmap was
        // drawn by the tool.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "in.png");
        // The public Pictures folder may not exist yet in a fresh test's external storage, so it
        // is created before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The in-memory bitmap is returned so tests can compare output pixels against the exact
        // input.
        return bitmap;
    }

    @Test
    public void watermarkDrawsTheTextInACorner() throws Exception {
        Bitmap in = picture(400, 300);
        tapHome(app, R.id.tv_pic_add_watermark);
        pick(0);
        WatermarkActivity screen = next(app, WatermarkActivity.class);
        screen.findViewById(R.id.btn_add_text).performClick();
        // Idling lets the add-text dialog show, so the next line's getLatestDialog finds it.
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("水印");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idle();
        // The Work handed to the preview screen points at the saved file, so decoding it checks
        // what was written to disk rather than what was displayed.
        Bitmap out = BitmapFactory.decodeFile(next(screen, ImagePreviewActivity.class).work.getLocalSavePath());
        assertEquals(400, out.getWidth());
        // The top-left pixel must match the input, so the text was not drawn over the whole
        // picture.
        assertEquals(in.getPixel(10, 10), out.getPixel(10, 10));
        int changed = 0;
        // Scans the bottom-right quarter, x 200..399 and y 150..299, which is 200*150 = 30000
        // pixels. More than 100 changed pixels there shows the text landed in that corner.
        for (int x = 200; x < 400; x++) {
            for (int y = 150; y < 300; y++) if (out.getPixel(x, y) != in.getPixel(x, y)) changed++;
        }
        assertTrue("text pixels: " + changed, changed > 100);
    }

    /**
     * Shared by both QR tests: opens 生成二维码, types the text and presses create. The idle that
     * follows records any toast or started activity before the caller looks.
     */
    private QRCodeActivity qrScreen(String text) {
        tapHome(app, R.id.tv_create_code);
        QRCodeActivity screen = next(app, QRCodeActivity.class);
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        screen.findViewById(R.id.btn_create).performClick();
        idle();
        return screen;
    }

    @Test
    public void qrCodeDecodesToTheText() throws Exception {
        String text = "你好 geshi 123";
        Bitmap code = BitmapFactory.decodeFile(next(qrScreen(text), ImagePreviewActivity.class).work.getLocalSavePath());
        // getPixels with stride = width fills ARGB ints row by row, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // The text mixes Chinese, a space and digits, so an exact match shows multi-byte
        // characters survive encoding and decoding.
        assertEquals(text, new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void emptyTextMakesNoQrCode() {
        // The folder listing is taken before, so the final count comparison proves no file was
        // saved.
        String[] before = new File(Constant.DEST_FILE_DIR).list();
        QRCodeActivity screen = qrScreen("");
        // ToastUtils puts its text in its own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("请输入内容", toast.getText().toString());
        // No activity may have been started for empty input.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(before.length, new File(Constant.DEST_FILE_DIR).list().length);
    }

    @Test
    public void nineGridCropSavesNineThirds() throws Exception {
        // 300x240 splits evenly into a 3x3 grid, so each tile should be 100x80.
        picture(300, 240);
        tapHome(app, R.id.tv_nine_crop);
        pick(0);
        ImgCropActivity screen = next(app, ImgCropActivity.class);
        assertEquals(9, ((RecyclerView) screen.findViewById(R.id.rv_img)).getAdapter().getItemCount());
        // The pieces are found by the _九宫格_ marker in their file names.
        File[] pieces = new File(Constant.DEST_FILE_DIR).listFiles((d, n) -> n.contains("_九宫格_"));
        assertEquals(9, pieces.length);
        for (File piece : pieces) {
            Bitmap b = BitmapFactory.decodeFile(piece.getPath());
            assertEquals(100, b.getWidth());
            assertEquals(80, b.getHeight());
        }
    }
}
