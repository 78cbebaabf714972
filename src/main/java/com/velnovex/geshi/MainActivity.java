package com.velnovex.geshi;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.databinding.ActivityMainBinding;
import com.velnovex.geshi.fragment.FileFragment;
import com.velnovex.geshi.fragment.HomeFragment;
import com.velnovex.geshi.fragment.MeFragment;

/**
 * Launcher: bottom tabs 首页 / 文件 / 我的, each showing its fragment in fl_container.
 */
public class MainActivity extends BaseActivity<ActivityMainBinding> {

    public final Fragment[] fragments = {new HomeFragment(), new FileFragment(), new MeFragment()};
    public TextView[] tabs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        tabs = new TextView[]{binding.tvHome, binding.tvFile, binding.tvMe};
        for (int i = 0; i < tabs.length; i++) {
            int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        showTab(0);
    }

    /**
     * Adds the fragment on first show and hides the others, so each tab keeps its state.
     */
    public final void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (!fragments[i].isAdded()) transaction.add(R.id.fl_container, fragments[i]);
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.screens_tab_on : R.color.screens_tab_off));
        }
        transaction.commit();
    }
}
