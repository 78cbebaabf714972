/*
 * Dialog for text watermark input. It builds one radio button per color from parallel name and
 * color tables, tracks the last tapped color, and on confirm hands the trimmed text and color to
 * the listener. Empty text gets a toast instead.
 */
package com.velnovex.geshi.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.velnovex.geshi.databinding.DialogTextWatermarkBinding;

/**
 * 文字水印：输入文字并选择颜色，确定时回调（由调用方关闭）
 */
public class TextWatermarkDialog extends AppCompatDialog {

    public interface OnButtonClickListener {
        void onClick(TextWatermarkDialog dialog, String text, int color);
    }

    /**
     * NAMES and COLORS are parallel and must stay the same length and order.
     */
    private static final String[] NAMES = {"白色", "黑色", "红色", "黄色", "蓝色", "绿色"};
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};

    private final DialogTextWatermarkBinding binding;
    private OnButtonClickListener listener;
    /**
     * Starts as the first color, matching the radio button checked below.
     */
    private int color = COLORS[0];

    public TextWatermarkDialog(Context context) {
        super(context);
        binding = DialogTextWatermarkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Buttons are created in code, with each label drawn in the color it stands for.
        for (int i = 0; i < COLORS.length; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setText(NAMES[i]);
            rb.setTextColor(COLORS[i]);
            final int c = COLORS[i];
            // The color changes only on a user tap. Checking a button from code does not update
            // it.
            rb.setOnClickListener(v -> color = c);
            binding.rgColor.addView(rb);
            // Checked after being added, so the RadioGroup knows about it and unchecks it when
            // another button is picked.
            rb.setChecked(i == 0);
        }
        binding.tvCancel.setOnClickListener(v -> dismiss());
        binding.tvSure.setOnClickListener(v -> {
            // Surrounding spaces are dropped. Input made only of spaces is rejected.
            String text = binding.etText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showShort("请输入水印文字");
                return;
            }
            if (listener != null) {
                // Confirm does not dismiss. The caller closes the dialog when it is done.
                listener.onClick(this, text, color);
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
