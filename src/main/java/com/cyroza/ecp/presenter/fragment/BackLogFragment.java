/*
 * Shows a titled backlog screen whose tab strip is bound to a two-page pager of order lists. The
 * nested adapter builds each page fragment on first request and keeps it in a SparseArray, so
 * later requests for the same position return the same instance. Tab titles come from
 * getPageTitles, keyed by position. initView runs from BaseFragment.onCreateView, which is where
 * activity is first set. When this fragment becomes visible and the host reports no login, the
 * login screen opens.
 */
package com.cyroza.ecp.presenter.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.presenter.LoginActivity;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.ecp.presenter.backlog.FragmentCxOrder;
import com.cyroza.ecp.presenter.backlog.FragmentDAOrder;

import org.xutils.view.annotation.ViewInject;

/**
 * 待办
 */
public class BackLogFragment extends BaseFragment {

    /**
     * The annotated views are filled by xUtils injection in BaseFragment.onCreateView before
     * initView runs, so they stay null until the view is first created.
     */
    @ViewInject(R.id.title_bar_name)
    TextView tvTitle;
    @ViewInject(R.id.tb_back_log)
    TabLayout tbBacklog;
    @ViewInject(R.id.vp_order)
    ViewPager vpOrder;

    /**
     * This is mActivity cast to MainActivity in initView, so the host must be a MainActivity; it
     * stays null until the view exists.
     */
    private MainActivity activity;
    private MyFragmentTabAdapter myFragmentTabAdapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_backlog;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("待办");
        activity = (MainActivity) mActivity;
        // The child fragment manager makes this fragment the owner of the page fragments nested
        // inside it.
        myFragmentTabAdapter = new MyFragmentTabAdapter(getChildFragmentManager(), getPageTitles());
        vpOrder.setAdapter(myFragmentTabAdapter);
        // This must follow setAdapter, because the tab strip builds its tabs from the adapter's
        // count and page titles.
        tbBacklog.setupWithViewPager(vpOrder);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires when this tab becomes visible: if the user is not logged in, the login screen
        // opens. The null check skips the calls made before initView has set activity.
        if (getUserVisibleHint() && activity != null && !activity.isLogin()) {
            LoginActivity.actionStart(activity, LoginActivity.class);
        }
    }

    /**
     * The adapter is static, so it holds no reference to the enclosing fragment; titles are passed
     * in through the constructor.
     */
    static class MyFragmentTabAdapter extends FragmentPagerAdapter {
        /**
         * Page fragments are cached by position, so each position is built only once per adapter
         * instance.
         */
        SparseArray<BaseFragment> mFragmentList = new SparseArray<>();
        SparseArray<String> mPageTitle;

        MyFragmentTabAdapter(FragmentManager fm, SparseArray<String> pageTitle) {
            super(fm);
            mPageTitle = pageTitle;
        }

        @Override
        public BaseFragment getItem(int i) {
            // On a cache miss the switch builds the page for that position and stores it; getCount
            // limits the pager to positions 0 and 1, the only cases the switch fills.
            BaseFragment fragment = mFragmentList.get(i);
            if (fragment == null) {
                switch (i) {
                    case 0:
                        fragment = new FragmentCxOrder();
                        break;
                    case 1:
                        fragment = new FragmentDAOrder();
                        break;
                }
                mFragmentList.put(i, fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // SparseArray.get returns null for a key it does not hold, so the title keys must
            // cover every position up to getCount.
            return mPageTitle.get(position);
        }

        @Override
        public int getCount() {
            // This count must match the switch cases in getItem and the title keys in
            // getPageTitles.
            return 2;
        }
    }

    /**
     * 数据
     *
     * @return 返回页签标题列表
     */
    private static SparseArray<String> getPageTitles() {
        // The keys are appended in ascending order (0, then 1), matching the pager positions used
        // as lookup keys in getPageTitle.
        SparseArray<String> pageTitles = new SparseArray<>();
        pageTitles.append(0, "待处理采购订单");
        pageTitles.append(1, "待处理带安订单");
        return pageTitles;
    }

}
