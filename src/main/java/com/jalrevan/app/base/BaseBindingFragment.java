package com.jalrevan.app.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose view is a data binding layout: the layout of getLayoutRes() is inflated
 * through DataBindingUtil, its binding is kept in mBinding, and then initView runs.
 */
public abstract class BaseBindingFragment<B extends ViewDataBinding> extends BaseFragment {

    protected B mBinding;

    public abstract int getLayoutRes();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, getLayoutRes(), container, false);
        initView(savedInstanceState);
        return mBinding.getRoot();
    }
}
