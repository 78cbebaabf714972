/*
 * Shows saved files in a swipeable three-page pager with a sliding tab strip: one page each for
 * video, audio and image lists. initData sets a top placeholder to the status bar height and sets
 * the status bar style. initView fills the pager with the three child fragments and binds the tab
 * strip to it.
 */
package com.velnovex.geshi.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velnovex.geshi.R;
import com.velnovex.geshi.adapter.SaveFilePagerAdapter;
import com.velnovex.geshi.base.BaseFragment;
import com.velnovex.geshi.databinding.FragmentFileBinding;
import com.velnovex.geshi.fragment.fileList.AudioFileFragment;
import com.velnovex.geshi.fragment.fileList.ImgFileFragment;
import com.velnovex.geshi.fragment.fileList.VideoFileFragment;
import com.velnovex.geshi.utils.StatusBarUtils;

import java.util.ArrayList;

/**
 * The 文件 tab: a pager of saved video, audio and image files.
 */
public class FileFragment extends BaseFragment<FragmentFileBinding> {


    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * The three list pages are created once, when this fragment instance is constructed, and
     * initView adds those same instances to the pager.
     */
    private VideoFileFragment videoFileFragment = new VideoFileFragment();
    private AudioFileFragment audioFileFragment = new AudioFileFragment();
    private ImgFileFragment imgFileFragment = new ImgFileFragment();


    @Override
    public void initData() {
        //设置当前占位图的高度StatusBarHeight
        ViewGroup.LayoutParams layoutParams = binding.llPlaceholder.getLayoutParams();
        // The placeholder is given the status bar's height, so the content below it starts under
        // the status bar.
        layoutParams.height = StatusBarUtils.getStatusBarHeight(getContext());
        binding.llPlaceholder.setLayoutParams(layoutParams);
        // This passes false where HomeFragment and MeFragment pass true, so this tab sets the
        // opposite status bar style.
        StatusBarUtils.setLightStatusBar(mActivity, false);

    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_file;
    }
    @Override
    public void initView() {
        mFragments.add(videoFileFragment);
        mFragments.add(audioFileFragment);
        mFragments.add(imgFileFragment);

        // The titles are in the same order as mFragments: index 0 is the video page, 1 is audio
        // and 2 is image.
        String[] titles = {"视频文件", "音频文件","图片文件"};
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        SaveFilePagerAdapter adapter = new SaveFilePagerAdapter(getChildFragmentManager(), mFragments, titles);
        binding.vpSearch.setAdapter(adapter);
        binding.slidingTabLayout.setViewPager(binding.vpSearch, titles);
        // All three callbacks are empty, so changing pages triggers nothing beyond the pager's own
        // switching.
        binding.vpSearch.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 此处可以操作UI
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }
}
