/*
 * Blocking progress dialog whose message text can be changed while it is showing. Taps on its root
 * view can be routed to one callback.
 */
package com.velnovex.geshi.widget;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.velnovex.geshi.databinding.DialogLoadingBinding;

/**
 * 处理中对话框
 */
public class LoadingDialog extends AppCompatDialog {

    private final DialogLoadingBinding binding;

    public LoadingDialog(Context context, String content) {
        super(context);
        binding = DialogLoadingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.tvContent.setText(content);
    }

    public void setContent(String content) {
        // Lets a caller update the message in place, for example with a percentage, without
        // recreating the dialog.
        binding.tvContent.setText(content);
    }

    /**
     * 点击对话框时回调
     */
    public void setOnItemClickListener(Runnable listener) {
        // Replaces any earlier listener. listener must be non-null, since it is run on every tap.
        binding.getRoot().setOnClickListener(v -> listener.run());
    }
}
