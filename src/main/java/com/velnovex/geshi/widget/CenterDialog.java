/*
 * Inflates a layout into an AppCompat dialog and makes each listed view a button. A tap reports
 * the tapped view to the listener and then always closes the dialog.
 */
package com.velnovex.geshi.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * 居中对话框：点击 clickIds 中的任一视图时回调监听并关闭对话框
 */
public class CenterDialog extends AppCompatDialog {

    public interface OnCenterClickListener {
        void onCenterClick(CenterDialog dialog, View view);
    }

    private OnCenterClickListener listener;

    public CenterDialog(Context context, int layoutResId, int[] clickIds, boolean cancelOnTouchOutside) {
        super(context);
        setContentView(layoutResId);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        for (int id : clickIds) {
            // Every id in clickIds must exist in the layout, or findViewById returns null and this
            // line throws during construction.
            findViewById(id).setOnClickListener(v -> {
                if (listener != null) {
                    // The listener field is read at tap time, so setting it after construction, as
                    // NewVipUtil does, still takes effect.
                    listener.onCenterClick(this, v);
                }
                // Runs even when no listener is set, so every listed view closes the dialog.
                dismiss();
            });
        }
    }

    public void setOnCenterClickListener(OnCenterClickListener listener) {
        this.listener = listener;
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = findViewById(viewId);
        textView.setText(text);
    }
}
