/*
 * Name-entry dialog built from a view binding, prefilled with the given text. Cancel closes it.
 * Confirm trims the input and either toasts about an empty name or hands the name to the listener.
 */
package com.velnovex.geshi.widget;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.velnovex.geshi.databinding.DialogEditNameBinding;

/**
 * 输入名称的对话框，确定时回调输入内容（由调用方关闭）
 */
public class CenterEditDialog extends AppCompatDialog {

    public interface OnButtonClickListener {
        void onClick(CenterEditDialog dialog, String text);
    }

    private final DialogEditNameBinding binding;
    private OnButtonClickListener listener;

    public CenterEditDialog(Context context, String title, String text) {
        super(context);
        binding = DialogEditNameBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.tvTitle.setText(title);
        binding.etName.setText(text);
        // Only cancel closes the dialog on its own.
        binding.tvCancel.setOnClickListener(v -> dismiss());
        binding.tvSure.setOnClickListener(v -> {
            String name = binding.etName.getText().toString().trim();
            // Input made only of spaces trims to empty, so it is rejected here and the dialog
            // stays open.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入名称");
                return;
            }
            if (listener != null) {
                // The dialog is not dismissed here. Without a listener, confirm does nothing
                // visible for a valid name.
                listener.onClick(this, name);
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
