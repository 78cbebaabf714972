/*
 * Shows one of two fixed texts, chosen by the TYPE that start passes as a Serializable extra.
 * initData reads the enum back before initView picks the title and body.
 */
package com.velnovex.geshi.activities.mine;

import android.app.Activity;
import android.content.Intent;

import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.databinding.ActivityPrivacyBinding;

/**
 * Shows the user agreement or the privacy policy, as param_type says.
 */
public class PrivacyActivity extends BaseActivity<ActivityPrivacyBinding> {

    public enum TYPE {USER_AGREEMENT, PRIVACY_POLICY}

    public TYPE type;

    public static void start(Activity act, TYPE type) {
        Intent intent = new Intent(act, PrivacyActivity.class);
        intent.putExtra("param_type", type);
        act.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initData() {
        type = (TYPE) getIntent().getSerializableExtra("param_type");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        // Only PRIVACY_POLICY is tested, so any other value, including a missing extra read as
        // null, shows the user agreement.
        if (type == TYPE.PRIVACY_POLICY) {
            binding.navigation.tvTitle.setText("隐私政策");
            binding.tvContent.setText("我们重视您的隐私。本应用处理的视频、音频和图片只保存在您的设备上，不会上传。"
                    + "登录时我们只使用您的手机号识别账号。"
                    + "存储权限仅用于读取您选择的文件和保存处理结果。"
                    + "我们不会向第三方出售或提供您的个人信息。");
        } else {
            binding.navigation.tvTitle.setText("用户协议");
            binding.tvContent.setText("欢迎使用本应用。使用本应用即表示您同意本协议。"
                    + "您应只处理您有权使用的视频、音频和图片，并对处理结果的使用负责。"
                    + "会员服务按所选套餐的期限提供。"
                    + "我们可能更新本协议，更新后继续使用即视为同意。");
        }
    }
}
