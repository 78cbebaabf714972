/*
 * Builder-made PopupWindow. Builder collects a layout id, a dim level, an outside-touch flag, an
 * animation style and a child-binding callback. create() inflates the layout, sizes the popup to
 * wrap its content and makes it focusable. It then hands the inflated view to the callback so the
 * caller can wire up its children, and dims the host Activity until the popup is dismissed.
 * Showing the popup is left to the caller.
 */
package com.velnovex.geshi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗：new Builder(context).setView(layout)...create()
 */
public class CommonPopupWindow extends PopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    /**
     * Private, so popups are only made through Builder.create().
     */
    private CommonPopupWindow(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        /**
         * 1 means fully opaque, so no dimming unless a smaller level is set.
         */
        private float backGroundLevel = 1f;
        private ViewInterface viewInterface;
        private boolean outsideTouchable;
        /**
         * -1 marks "not set", which keeps PopupWindow's default animation.
         */
        private int animationStyle = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        /**
         * 弹出时背后页面的透明度（0~1）
         */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            this.viewInterface = viewInterface;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow popupWindow = new CommonPopupWindow(context);
            // Inflated with no parent, so the root's layout size attributes are ignored. Width and
            // height are set explicitly below.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent drawable keeps the layout's own background visible while giving the
            // window a background.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Focusable, so the popup takes key input such as back, and touches outside reach the
            // popup first.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(outsideTouchable);
            if (animationStyle != -1) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            if (viewInterface != null) {
                // Called once, after the window is configured and before it is shown. The caller
                // finds child views on this view and attaches handlers.
                viewInterface.getChildView(view, layoutResId);
            }
            // Dimming only works for an Activity context, because a window is needed. Example: 0.5
            // draws the whole Activity window at half opacity.
            if (backGroundLevel < 1f && context instanceof Activity) {
                Window window = ((Activity) context).getWindow();
                // Dimming starts in create(), not when the popup is shown.
                setAlpha(window, backGroundLevel);
                // Restores full opacity on dismiss. A caller that sets its own dismiss listener
                // later replaces this one, and the window then stays dimmed.
                popupWindow.setOnDismissListener(() -> setAlpha(window, 1f));
            }
            return popupWindow;
        }

        /**
         * Changes the alpha of the entire window through its layout attributes. Content is not
         * redrawn separately.
         */
        private static void setAlpha(Window window, float alpha) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }
}
