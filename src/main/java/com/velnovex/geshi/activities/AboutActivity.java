/*
 * Shows a static about screen with a title bar whose back button closes it and the app's version
 * name, read at runtime; start needs no extras.
 */
package com.velnovex.geshi.activities;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.AppUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.databinding.ActivityAboutBinding;

public class AboutActivity extends BaseActivity<ActivityAboutBinding> {

    public static void start(Activity act) {
        act.startActivity(new Intent(act, AboutActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.tvTitle.setText("关于我们");
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        // The version name comes from the installed package through AppUtils, so it follows the
        // build without a constant here.
        binding.tvVersion.setText("版本 " + AppUtils.getAppVersionName());
    }
}
