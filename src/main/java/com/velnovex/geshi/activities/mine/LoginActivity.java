/*
 * Signs a user in by phone number with one GET to the account server and caches the returned
 * profile in the sp_name_login preferences. accountUrl is shared with VipActivity, which builds
 * its /pay request on the same base. On success the five profile fields are written before
 * UserInfoUpdate is posted, so whatever refreshes on that event reads the new user. On failure
 * only a toast is shown and the screen stays open.
 */
package com.velnovex.geshi.activities.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.databinding.ActivityLoginBinding;
import com.velnovex.geshi.event.UserInfoUpdate;
import com.velnovex.geshi.http.OkHttpUtils;
import com.velnovex.geshi.http.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * Signs in with a phone number at the account server (setting key_account_url) and stores the
 * user in "sp_name_login".
 */
public class LoginActivity extends BaseActivity<ActivityLoginBinding> {

    public static void start(Activity act) {
        act.startActivity(new Intent(act, LoginActivity.class));
    }

    /**
     * The account server (sign-in and billing), from the setting key_account_url.
     */
    public static String accountUrl() {
        // This setting is read from the default preference file, unlike the user fields, which
        // live in sp_name_login.
        String url = SPUtils.getInstance().getString("key_account_url");
        // An empty or missing setting falls back to the local address, so a non-empty base URL is
        // always returned.
        return TextUtils.isEmpty(url) ? "http://localhost:8080" : url;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.tvTitle.setText("登录");
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        binding.btnLogin.setOnClickListener(v -> login());
    }

    public final void login() {
        // Trimmed so that surrounding spaces neither count as input nor reach the query.
        String phone = binding.etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号");
            return;
        }
        OkHttpUtils.get().url(accountUrl() + "/login?phone=" + phone).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort("登录失败：" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                User user = GsonUtils.fromJson(response, User.class);
                SPUtils sp = SPUtils.getInstance("sp_name_login");
                // These keys are the ones VipActivity reads and overwrites, so renaming one here
                // breaks the other screen.
                sp.put("key_user_uuid", user.uuid);
                sp.put("key_user_nick_name", user.nick_name);
                sp.put("key_user_head_img", user.head_img);
                sp.put("key_user_vip_level", user.vip_level);
                sp.put("key_user_vip_time_left", user.vip_time_left);
                EventBus.getDefault().post(new UserInfoUpdate());
                ToastUtils.showShort("登录成功");
                finish();
            }
        });
    }

    /**
     * The account server's answer to /login.
     */
    public static class User {
        public String uuid;
        public String nick_name;
        public String head_img;
        /**
         * Kept as an int so it can be stored as an int preference, the same type that VipActivity
         * writes after payment.
         */
        public int vip_level;
        public String vip_time_left;
    }
}
