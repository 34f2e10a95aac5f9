/*
 * Base class for the app's fragments: a subclass supplies a layout id and may override initView,
 * initData and checkLogin. onCreateView inflates the layout only once, injects annotated views,
 * then calls initView before initData, and keeps the root view so later view re-creations reuse it
 * without repeating setup. Each time the fragment turns visible, checkLogin runs, except on the
 * first time.
 */
package com.cyroza.ecp.presenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Fragment 基类
 */

public abstract class BaseFragment extends Fragment {

    /**
     * This stays true until the first visible hint, so that first hint does not trigger
     * checkLogin.
     */
    protected boolean isFirst = true;
    protected Activity mActivity;
    protected LayoutInflater mInflater;
    protected Handler mHandler = new Handler();

    /**
     * This is false until 300 ms after onCreate, when the posted runnable sets it.
     */
    protected boolean isSpinnerListenerEnable = false;

    protected View mainLayout;

    protected abstract int setLayout();

    protected void initData() {
    }

    protected void initView() {
    }

    protected void checkLogin() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the host activity captured at creation; subclasses cast it in initView.
        mActivity = getActivity();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSpinnerListenerEnable = true;
            }
        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated root is kept across view re-creations, so inflation, injection and both
        // init hooks run only for the first view.
        if (null == mainLayout) {
            mainLayout = inflater.inflate(setLayout(), null);
            // Injection must come before initView so that subclasses find their annotated views
            // already set.
            x.view().inject(this, mainLayout);
            initView();
            initData();
        }
        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 判断当FragmentTab切换为显示时，就会调用此方法
     *
     * @param isVisibleToUser 是否显示
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (isFirst) {
                isFirst = false;
            } else {
                checkLogin();
            }
        }
    }

}
