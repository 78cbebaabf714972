/*
 * Shows the user's profile and membership state, with links to membership, works, legal pages,
 * about, login, app-store rating and a contact popup. updateUI reads the login preferences file
 * and redraws the name, avatar and membership text. It runs at the end of initView, on every
 * onResume and on each UserInfoUpdate event delivered on the main thread. The fragment registers
 * with the default EventBus in initData and unregisters in onDestroy.
 */
package com.velnovex.geshi.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.AboutActivity;
import com.velnovex.geshi.activities.VipActivity;
import com.velnovex.geshi.activities.common.WorkListActivity;
import com.velnovex.geshi.activities.mine.LoginActivity;
import com.velnovex.geshi.activities.mine.PrivacyActivity;
import com.velnovex.geshi.base.BaseFragment;
import com.velnovex.geshi.databinding.FragmentMeBinding;
import com.velnovex.geshi.event.UserInfoUpdate;
import com.velnovex.geshi.utils.MarketUtils;
import com.velnovex.geshi.utils.StatusBarUtils;
import com.velnovex.geshi.widget.CommonPopupWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment<FragmentMeBinding> {
    /**
     * Holds the most recently created contact popup; showDialog checks it so a second popup is not
     * opened, and the popup's confirm button dismisses it.
     */
    private CommonPopupWindow commonPopupWindow;

    @Override
    public void initData() {
        //设置当前占位图的高度StatusBarHeight
        ViewGroup.LayoutParams layoutParams = binding.llPlaceholder.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(getContext());
        binding.llPlaceholder.setLayoutParams(layoutParams);
        StatusBarUtils.setLightStatusBar(mActivity, true);

        // Registering lets onUserInfoUpdate receive events, and the unregister in onDestroy is its
        // pair.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        binding.btnJoinVip.setOnClickListener(v -> VipActivity.start(mActivity));

        // The same list screen opens for both buttons; the trailing 0 or 1 is what sets video
        // works apart from audio works.
        binding.btnVideo.setOnClickListener(v -> WorkListActivity.start(mActivity, "视频作品", 0));

        binding.btnAudio.setOnClickListener(v -> WorkListActivity.start(mActivity, "音频作品", 1));

        // The share handler is empty, so tapping it does nothing.
        binding.btnShare.setOnClickListener(v -> {
        });
        binding.btnContact.setOnClickListener(v -> {

        });

        binding.btnAgreement.setOnClickListener(v -> PrivacyActivity.start(mActivity, PrivacyActivity.TYPE.USER_AGREEMENT));

        binding.btnPrivacy.setOnClickListener(v -> PrivacyActivity.start(mActivity, PrivacyActivity.TYPE.PRIVACY_POLICY));

        binding.btnAbout.setOnClickListener(v -> AboutActivity.start(mActivity));

        // Name and avatar open login, but updateUI disables both once a user id is stored, so they
        // respond only while signed out.
        binding.tvName.setOnClickListener(v -> LoginActivity.start(mActivity));
        binding.ivHead.setOnClickListener(v -> LoginActivity.start(mActivity));

        // This passes the app's own package name to the market helper.
        binding.btnPraise.setOnClickListener(v -> MarketUtils.getTools().startMarket(mActivity, "com.velnovex.geshi"));


        // This replaces the empty contact listener set above, because a view keeps only its latest
        // click listener.
        binding.btnContact.setOnClickListener(v -> showDialog());

        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        SPUtils spUtils = SPUtils.getInstance("sp_name_login");
        // An empty or missing user id means signed out: the login prompt and default avatar are
        // shown, and both membership labels say there is no membership.
        if (TextUtils.isEmpty(spUtils.getString("key_user_uuid"))) {
            binding.tvName.setEnabled(true);
            binding.ivHead.setEnabled(true);
            binding.tvName.setText("登录");
            binding.ivHead.setImageResource(R.mipmap.default_head);

            binding.ivVip.setVisibility(View.INVISIBLE);
            binding.tvVip.setText("您还未开通会员");
            binding.tv1.setText("您还未开通会员");
        } else {
            binding.tvName.setEnabled(false);
            binding.ivHead.setEnabled(false);

            String userName = spUtils.getString("key_user_nick_name");
            binding.tvName.setText(userName);

            String head = spUtils.getString("key_user_head_img");
            Glide.with(this).load(head).into(binding.ivHead);


            int vip = spUtils.getInt("key_user_vip_level");
            String timeLeft = spUtils.getString("key_user_vip_time_left");
            // The stored level picks the text: -1 is a trial, 0 is no membership and any other
            // value is membership. For example, level 2 with time left "30天" reads "您已是会员，30天后过期".
            switch (vip) {
                case -1:
                    //试用
                    binding.tvVip.setText(String.format("试用%s后过期", timeLeft));
                    break;
                case 0:
                    //未开通
                    binding.tvVip.setText("您还未开通会员");
                    break;
                default:
                    //有vip
                    binding.tvVip.setText(String.format("您已是会员，%s后过期", timeLeft));
            }

            // Only positive levels count here, so a trial (-1) shows its expiry text in tvVip but
            // keeps the icon hidden and tv1 on the no-membership text.
            binding.ivVip.setVisibility(vip > 0 ? View.VISIBLE : View.INVISIBLE);
            binding.tv1.setText(vip > 0 ? "您已是会员" : "您还未开通会员");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(UserInfoUpdate event) {
        updateUI();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }


    public void showDialog() {
        // This returns early while a popup is on screen, so repeated taps don't stack popups.
        if (commonPopupWindow != null && commonPopupWindow.isShowing()) return;
        commonPopupWindow = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.dialog_connect_us)
                .setBackGroundLevel(0.5f)
                .setViewOnclickListener(new ConnectUsDialog())
                .setOutsideTouchable(true)
                .setAnimationStyle(R.style.PopBottomAnimStyle)
                .create();
        // The popup is centred on the activity's decor view, so its position does not depend on
        // where the button sits.
        commonPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * This is an inner, non-static class, so its click handler can reach the enclosing fragment's
     * commonPopupWindow.
     */
    public class ConnectUsDialog implements CommonPopupWindow.ViewInterface {
        @Override
        public void getChildView(View view, int layoutResId) {
            TextView tv = view.findViewById(R.id.tv_QQ);
            // This reads the default preferences file, not the login file used by updateUI; an
            // empty value falls back to a fixed contact line.
            String qqInfo = SPUtils.getInstance().getString("key_qq_info");
            if (TextUtils.isEmpty(qqInfo)) {
                tv.setText("客服QQ：123456789");
            } else {
                tv.setText(qqInfo);
            }


            // Dismisses the popup held in the field, which is the one showDialog just created.
            view.findViewById(R.id.tv_confirm).setOnClickListener(v -> commonPopupWindow.dismiss());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
