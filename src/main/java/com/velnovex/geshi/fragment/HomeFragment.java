/*
 * Builds the home screen: a placeholder of status bar height, a one-slide image banner and a grid
 * of tool entries. Each click opens a tool screen with a title, starts a video-pick flow through
 * VideoToolActivity.pickVideo, or only shows a toast with the entry's label. The pick-based
 * entries pass the class of the target screen along with the title. initView fills the banner
 * through setBanner before it wires the clicks.
 */
package com.velnovex.geshi.fragment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager2.widget.MarginPageTransformer;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.VideoWaterMarkActivity;
import com.velnovex.geshi.activities.crop.ImgCropActivity;
import com.velnovex.geshi.activities.picwaterwork.WatermarkActivity;
import com.velnovex.geshi.activities.qrcode.QRCodeActivity;
import com.velnovex.geshi.activities.video.VideoAddMusicActivity;
import com.velnovex.geshi.activities.video.VideoAddWatermarkActivity;
import com.velnovex.geshi.activities.video.VideoChangeSpeedActivity;
import com.velnovex.geshi.activities.video.VideoCompressActivity;
import com.velnovex.geshi.activities.video.VideoCoverActivity;
import com.velnovex.geshi.activities.video.VideoCutActivity;
import com.velnovex.geshi.activities.video.VideoExtractSoundActivity;
import com.velnovex.geshi.activities.video.VideoFilterActivity;
import com.velnovex.geshi.activities.video.VideoFormatActivity;
import com.velnovex.geshi.activities.video.VideoMd5Activity;
import com.velnovex.geshi.activities.video.VideoMirrorActivity;
import com.velnovex.geshi.activities.video.VideoResizeActivity;
import com.velnovex.geshi.activities.video.VideoReverseActivity;
import com.velnovex.geshi.activities.video.VideoSplicingActivity;
import com.velnovex.geshi.activities.video.VideoToolActivity;
import com.velnovex.geshi.base.BaseFragment;
import com.velnovex.geshi.databinding.FragmentHomeBinding;
import com.velnovex.geshi.model.Ads;
import com.velnovex.geshi.utils.StatusBarUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment<FragmentHomeBinding> {


    @Override
    public void initData() {
        //设置当前占位图的高度StatusBarHeight
        ViewGroup.LayoutParams layoutParams = binding.llPlaceholder.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(getContext());
        binding.llPlaceholder.setLayoutParams(layoutParams);
        // Here true is passed, against false in FileFragment, so each tab sets its own status bar
        // style when its data is initialised.
        StatusBarUtils.setLightStatusBar(mActivity, true);
    }


    @Override
    public void initView() {
        binding.tvTitle.setText(R.string.app_name);
        // setBanner finds the banner through rootView, so rootView must already be inflated when
        // initView runs.
        setBanner();


        // Entries that only show a toast have no screen behind them; a tap just shows the entry's
        // label.
        binding.rlAudioFormat.setOnClickListener(v -> ToastUtils.showShort("音频格式转换"));
        binding.rlAudioEdit.setOnClickListener(v -> VideoFormatActivity.start(mActivity, "视频转GIF"));
        binding.rlVideoFormat.setOnClickListener(v -> ToastUtils.showShort("视频格式转换"));
        binding.rlVideoEdit.setOnClickListener(v -> VideoCutActivity.start(mActivity, "视频编辑"));


        binding.tvAudioExtraction.setOnClickListener(v -> VideoExtractSoundActivity.start(mActivity, "视频提取音频"));
        binding.tvVideoAddAudio.setOnClickListener(v -> VideoAddMusicActivity.start(mActivity, "视频添加音频"));
        binding.tvVideoToGif.setOnClickListener(v -> VideoFormatActivity.start(mActivity, "视频转GIF"));

        // Two separate views open the same splicing screen with the same title.
        binding.tvVideoSplicing2.setOnClickListener(v -> VideoSplicingActivity.start(mActivity, "视频拼接"));
        binding.tvVideoSplicing.setOnClickListener(v -> VideoSplicingActivity.start(mActivity, "视频拼接"));

        binding.tvAudioSplicing.setOnClickListener(v -> ToastUtils.showShort("音频拼接"));
        binding.tvAudioMix.setOnClickListener(v -> ToastUtils.showShort("音频混音"));

        binding.tvPicAddWatermark.setOnClickListener(v -> WatermarkActivity.start(mActivity));


        binding.tvCreateCode.setOnClickListener(v -> QRCodeActivity.start(mActivity));
        binding.tvNineCrop.setOnClickListener(v -> ImgCropActivity.start(mActivity));

        // These entries do not start a screen directly. They hand a title and the target screen's
        // class to VideoToolActivity.pickVideo, and what gets launched is left to that method.
        binding.tvVideoCompress.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频压缩", VideoCompressActivity.class));
        binding.tvVideoChangeSpeed.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频变速", VideoChangeSpeedActivity.class));
        binding.tvVideoCover.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频片头", VideoCoverActivity.class));
        binding.tvVideoFilter.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频滤镜", VideoFilterActivity.class));
        binding.tvVideoMd5.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "修改MD5", VideoMd5Activity.class));
        binding.tvVideoMirror.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频镜像", VideoMirrorActivity.class));
        binding.tvVideoResize.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频裁剪", VideoResizeActivity.class));
        binding.tvVideoReverse.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频倒放", VideoReverseActivity.class));
        binding.tvVideoAddWatermark.setOnClickListener(v -> VideoToolActivity.pickVideo(mActivity, "视频加水印", VideoAddWatermarkActivity.class));
        // Unlike the other entries, this one builds the Intent itself and passes its title under
        // the extra key param_title.
        binding.tvVideoWaterMark.setOnClickListener(v -> startActivity(new Intent(mActivity, VideoWaterMarkActivity.class).putExtra("param_title", "去水印")));
    }

    private void setBanner() {
        // The banner is looked up through rootView instead of through the binding used everywhere
        // else.
        Banner banner = rootView.findViewById(R.id.banner);
        banner.setIndicator(new CircleIndicator(mActivity));
        // The page transformer puts a 16 dp margin between pages, converted to pixels by
        // BannerUtils.dp2px.
        banner.addPageTransformer(new MarginPageTransformer(BannerUtils.dp2px(16)));
        // 8 * 1000 gives 8000 ms between automatic page turns, and each turn animates over 1000
        // ms.
        banner.setLoopTime(8 * 1000);
        banner.setScrollTime(1000);
        List<Ads> ads = new ArrayList<>();
        // The list holds one Ads entry, so the banner has a single slide.
        ads.add(new Ads(""));
        banner.setAdapter(new BannerImageAdapter<Ads>(ads) {
            @Override
            public void onBindView(BannerImageHolder holder, Ads data, int position, int size) {
                // FIT_XY stretches the image to fill the whole slide and ignores its aspect ratio.
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The loading mipmap is shown while the image loads and also when loading fails.
                Glide.with(mActivity)
                        .load(data.getImg())
                        .placeholder(R.mipmap.loading)
                        .error(R.mipmap.loading)
                        .into(holder.imageView);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

}
