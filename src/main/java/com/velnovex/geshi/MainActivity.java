/*
 * Hosts the three bottom tabs and switches between their fragments in one container by hiding and
 * showing them, never replacing them. initView connects each tab TextView to showTab. It then
 * swaps in any fragments the FragmentManager restored, looked up by their array index as a tag,
 * and shows one tab. showTab builds a single transaction: it adds the chosen fragment the first
 * time it is used, hides the rest, recolours the tabs and, once the transaction has run, sets the
 * status-bar icon style. fragments and tabs are parallel arrays, so index i is the same tab in
 * both.
 */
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
import com.velnovex.geshi.utils.StatusBarUtils;

/**
 * Launcher: bottom tabs 首页 / 文件 / 我的, each showing its fragment in fl_container.
 */
public class MainActivity extends BaseActivity<ActivityMainBinding> {

    /**
     * The order matters, because the array index is the tab position and, as a string, the
     * fragment's tag; index 1 is the tab that gets light status-bar icons.
     */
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
            // Copied to an effectively final local so each lambda captures its own index instead
            // of the loop variable.
            int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        // After recreation the FragmentManager has restored the tabs' fragments: reuse them, and show the one not hidden.
        int shown = 0;
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (restored != null) {
                fragments[i] = restored;
                if (!restored.isHidden()) shown = i;
            }
        }
        // If nothing was restored, shown stays 0 and the first tab opens.
        showTab(shown);
    }

    /**
     * Adds the fragment on first show and hides the others, so each tab keeps its state; applies the tab's
     * status-bar icon style (dark on 首页 and 我的, light on 文件's indigo bar).
     */
    public final void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                // The tag is the array index, which is the key initView uses with
                // findFragmentByTag after recreation.
                if (!fragments[i].isAdded()) transaction.add(R.id.fl_container, fragments[i], String.valueOf(i));
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
            // Colours are recomputed for every tab on each call, so exactly one tab shows
            // screens_tab_on.
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.screens_tab_on : R.color.screens_tab_off));
        }
        // Once the transaction has run, after any fragment's own initData (restored ones too).
        transaction.runOnCommit(() -> StatusBarUtils.setStatusBarTextDark(this, index != 1));
        transaction.commit();
    }
}
