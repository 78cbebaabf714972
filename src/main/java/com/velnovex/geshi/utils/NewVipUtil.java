/*
 * Reads membership from the "sp_name_login" store, where the uuid and the VIP level live.
 * Per-feature trial flags live in the default SPUtils store. A feature screen is expected to check
 * isNotVip, then the matching isUseX flag, and call showVipDialog when the trial is already spent.
 * It calls setSpIsUseX only after the feature succeeds, so a failed attempt leaves the free use
 * available. Flags are only ever set to true here; nothing in this class clears them.
 */
package com.velnovex.geshi.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.VipActivity;
import com.velnovex.geshi.widget.CenterDialog;

/**
 * 会员与试用：非会员每个功能可免费使用一次（成功后记录在默认 SP 中）
 */
public class NewVipUtil {

    private static SPUtils loginSp() {
        return SPUtils.getInstance("sp_name_login");
    }

    public static boolean isNotLogin(Context context) {
        // A missing or empty uuid counts as logged out. The context argument is not read.
        return TextUtils.isEmpty(loginSp().getString("key_user_uuid"));
    }

    /**
     * 会员等级 -1 试用（未开通）、0 未开通、大于 0 为会员
     */
    public static boolean isNotVip(Context context) {
        // A missing level defaults to 0, so it counts as not VIP. Level -1 (trial) counts as not
        // VIP too: -1→true, 0→true, 2→false.
        return loginSp().getInt("key_user_vip_level", 0) <= 0;
    }

    public static void showVipDialog(Activity activity) {
        // The final false keeps an outside tap from closing the dialog. Both listed buttons
        // dismiss it through CenterDialog.
        CenterDialog dialog = new CenterDialog(activity, R.layout.dialog_center, new int[]{R.id.tv_cancle, R.id.tv_sure}, false);
        dialog.setOnCenterClickListener((d, view) -> {
            // Only the confirm button opens VipActivity. Cancel just closes.
            if (view.getId() == R.id.tv_sure) {
                VipActivity.start(activity);
            }
        });
        dialog.show();
        dialog.setText(R.id.tv_tips, "试用次数已用完，是否开通VIP？");
    }

    private static boolean isUse(String key) {
        // An absent key reads as false, so a feature never used still has its free trial.
        return SPUtils.getInstance().getBoolean(key);
    }

    private static void setUse(String key) {
        // Stored in the same default store as other app settings, so clearing that store also
        // restores every free trial.
        SPUtils.getInstance().put(key, true);
    }

    /**
     * Each getter and setter pair must use the same key. A new feature needs its own distinct key,
     * or two features would share one trial.
     */
    public static boolean isUseCompress() { return isUse("key_use_compress"); }

    public static void setSpIsUseCompress() { setUse("key_use_compress"); }

    public static boolean isUseResize() { return isUse("key_use_resize"); }

    public static void setSpIsUseResize() { setUse("key_use_resize"); }

    public static boolean isUseVideoAddWatermark() { return isUse("key_use_video_add_watermark"); }

    public static void setSpIsUseVideoAddWatermark() { setUse("key_use_video_add_watermark"); }

    public static boolean isUseVideoChangeSpeed() { return isUse("key_use_video_change_speed"); }

    public static void setSpIsUseVideoChangeSpeed() { setUse("key_use_video_change_speed"); }

    public static boolean isUseVideoExtractSound() { return isUse("key_use_video_extract_sound"); }

    public static void setSpIsUseVideoExtractSound() { setUse("key_use_video_extract_sound"); }

    public static boolean isUseVideoFilter() { return isUse("key_use_video_filter"); }

    public static void setSpIsUseVideoFilter() { setUse("key_use_video_filter"); }

    public static boolean isUseVideoMD5() { return isUse("key_use_video_md5"); }

    public static void setSpIsUseVideoMd5() { setUse("key_use_video_md5"); }

    public static boolean isUseVideoMirror() { return isUse("key_use_video_mirror"); }

    public static void setSpIsUseVideoMirror() { setUse("key_use_video_mirror"); }

    public static boolean isUseVideoReverse() { return isUse("key_use_video_reverse"); }

    public static void setSpIsUseVideoReverse() { setUse("key_use_video_reverse"); }

    public static boolean isUseVideoSplicing() { return isUse("key_use_video_splicing"); }

    public static void setSpIsUseVideoSplicing() { setUse("key_use_video_splicing"); }

    public static boolean isUseWaterMark() { return isUse("key_use_water_mark"); }

    public static void setSpIsUseWaterMark() { setUse("key_use_water_mark"); }
}
