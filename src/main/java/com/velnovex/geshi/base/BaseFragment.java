/*
 * Base for data-binding fragments that build their view once and keep it. The first onCreateView
 * inflates getLayoutId into binding, stores the root in rootView, and runs initData then initView;
 * later calls return the same rootView. mActivity is set in onAttach, so both hooks can use it.
 */
package com.velnovex.geshi.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment<B extends ViewDataBinding> extends Fragment {

    protected B binding;
    protected Activity mActivity;
    protected View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment must be attached to an Activity host, or this cast throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 页面只初始化一次，ViewPager 重建视图时复用 rootView（避免 initData 中重复注册）
        if (rootView == null) {
            binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
            rootView = binding.getRoot();
            initData();
            initView();
        }
        // Because the same rootView is returned, binding and its views outlive onDestroyView and
        // are reused when the page returns.
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView();
}
