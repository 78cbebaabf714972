/*
 * Encodes typed text as a QR code, draws it as a black-and-white bitmap, saves it as a PNG in
 * Constant.DEST_FILE_DIR and opens it in ImagePreviewActivity. initView checks the input and
 * catches the WriterException that createCode declares, so an encoding failure ends in a toast.
 */
package com.velnovex.geshi.activities.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.blankj.utilcode.util.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.ImagePreviewActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityQrcodeBinding;
import com.velnovex.geshi.utils.BitmapUtils;

import java.io.File;
import java.util.Collections;

// 生成二维码
public class QRCodeActivity extends BaseActivity<ActivityQrcodeBinding> {

    public static void start(Activity act) {
        act.startActivity(new Intent(act, QRCodeActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.tvTitle.setText("生成二维码");
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        binding.btnCreate.setOnClickListener(v -> {
            String text = binding.etContent.getText().toString();
            // The text is not trimmed, so whitespace-only input is accepted and encoded as it is.
            if (text.isEmpty()) {
                ToastUtils.showShort("请输入内容");
                return;
            }
            try {
                createCode(text);
            } catch (WriterException e) {
                ToastUtils.showShort("生成失败");
            }
        });
    }

    public final void createCode(String text) throws WriterException {
        // The UTF-8 hint lets non-ASCII text such as Chinese be encoded; 500×500 is the requested
        // size in pixels.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 500, 500,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The size is read from the matrix instead of being assumed to be 500.
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row: (x, y) goes at y * w + x, so (3, 2) in a 500-wide
                // matrix is index 1003.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File outputFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_二维码.png");
        BitmapUtils.saveBitmap(outputFile.getAbsolutePath(), bitmap, Bitmap.CompressFormat.PNG);
        ToastUtils.showLong("处理成功并保存到" + outputFile.getAbsolutePath());
        ImagePreviewActivity.start(this, outputFile.getName(),
                new Work(outputFile.getName(), outputFile.getAbsolutePath(), System.currentTimeMillis()));
    }
}
