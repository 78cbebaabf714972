/*
 * Base for data-binding activities. onCreate ensures the output directory exists, inflates the
 * layout named by getLayoutId into binding, then calls initData before initView. Subclasses can
 * therefore rely on binding being set in both hooks, and on data prepared in initData being ready
 * when views are set up.
 */
package com.velnovex.geshi.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.blankj.utilcode.util.FileUtils;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.utils.StatusBarUtils;

public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity {

    protected B binding;
    protected Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // 输出目录须在 ffmpeg 写入前存在
        FileUtils.createOrExistsDir(Constant.DEST_FILE_DIR);
        // This must run before initData and initView, since both may use binding.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        initData();
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView();

    /**
     * 设置状态栏颜色，darkText 为 true 时状态栏文字为深色
     */
    public void initStatusBar(int colorRes, boolean darkText) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        StatusBarUtils.setStatusBarTextDark(this, darkText);
    }
}
