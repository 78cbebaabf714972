/*
 * Lists three fixed VIP plans, lets the user select one and pays for it with a GET to the account
 * server. The adapter reads plans and selIndex directly from the activity, and a tap on a row sets
 * selIndex and rebinds every row so that only the selected one is highlighted. pay sends selIndex
 * as the plan number along with the stored user uuid. On a paid response it writes the new VIP
 * level and remaining time into the same preference file that LoginActivity fills, posts
 * UserInfoUpdate so listeners refresh, and closes the screen.
 */
package com.velnovex.geshi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.mine.LoginActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.databinding.ActivityVipBinding;
import com.velnovex.geshi.databinding.ItemVipMenuBinding;
import com.velnovex.geshi.event.UserInfoUpdate;
import com.velnovex.geshi.http.OkHttpUtils;
import com.velnovex.geshi.http.callback.StringCallback;
import com.velnovex.geshi.utils.NewVipUtil;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * VIP plans; 立即开通 pays for the logged-in user at the billing server (key_account_url + /pay).
 */
public class VipActivity extends BaseActivity<ActivityVipBinding> {

    /**
     * Each row is {name, price}, and the row index is the plan number sent to the server, so
     * reordering the rows changes what is bought.
     */
    public final String[][] plans = {{"月度会员", "¥18"}, {"季度会员", "¥45"}, {"年度会员", "¥128"}};
    /**
     * Starts at 0, so the monthly plan is selected and highlighted when the screen opens.
     */
    public int selIndex;

    public static void start(Activity act) {
        act.startActivity(new Intent(act, VipActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.tvTitle.setText("开通会员");
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        binding.rvVip.setLayoutManager(new LinearLayoutManager(this));
        binding.rvVip.setAdapter(new VipMenuAdapter());
        binding.btnPay.setOnClickListener(v -> pay());
    }

    public final void pay() {
        // Without a login there is no stored uuid to pay for, so the user is sent to the login
        // screen and this screen stays open underneath.
        if (NewVipUtil.isNotLogin(mActivity)) {
            ToastUtils.showShort("请先登录");
            LoginActivity.start(mActivity);
            return;
        }
        SPUtils sp = SPUtils.getInstance("sp_name_login");
        // For example, with the quarterly plan selected the query ends in &plan=1.
        String url = LoginActivity.accountUrl() + "/pay?uuid=" + sp.getString("key_user_uuid") + "&plan=" + selIndex;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort("支付失败：" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Payment payment = GsonUtils.fromJson(response, Payment.class);
                // Only paid decides success; a response without that field leaves it at Gson's
                // default of false, which shows 支付未完成 and changes nothing.
                if (!payment.paid) {
                    ToastUtils.showShort("支付未完成");
                    return;
                }
                sp.put("key_user_vip_level", payment.vip_level);
                sp.put("key_user_vip_time_left", payment.vip_time_left);
                // Posted after both preference writes so that subscribers reading sp_name_login
                // see the new values.
                EventBus.getDefault().post(new UserInfoUpdate());
                ToastUtils.showShort("开通成功");
                finish();
            }
        });
    }

    /**
     * The billing server's answer to /pay.
     */
    public static class Payment {
        public boolean paid;
        public int vip_level;
        public String vip_time_left;
    }

    public static class VipVH extends RecyclerView.ViewHolder {
        public final ItemVipMenuBinding itemBinding;

        public VipVH(ItemVipMenuBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
        }
    }

    public class VipMenuAdapter extends RecyclerView.Adapter<VipVH> {

        @NonNull
        @Override
        public VipVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VipVH(ItemVipMenuBinding.inflate(LayoutInflater.from(mActivity), parent, false));
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull VipVH holder, int position) {
            holder.itemBinding.tvName.setText(plans[position][0]);
            holder.itemBinding.tvPrice.setText(plans[position][1]);
            // Every row is rebound after a tap, and setting the background on each bind keeps
            // exactly one row highlighted.
            holder.itemView.setBackgroundResource(position == selIndex ? R.color.screens_vip_sel : R.color.white);
            holder.itemView.setOnClickListener(v -> {
                // position is captured at bind time; the plan list never changes, so it always
                // matches the row.
                selIndex = position;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return plans.length;
        }
    }
}
