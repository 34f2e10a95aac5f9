/*
 * Shows the line items of one installation order in a list, reusing the list screen's view
 * delegate. actionStartWithData puts the items into the Intent as a Serializable extra. initData
 * reads them back and gives them to the DetailAdapter created in initViewOther. The title bar back
 * button closes the screen.
 */
package com.cyroza.ecp.presenter.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.cyroza.baseapp.entity.DaiAnOrderInfo;
import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.OrderDaiAnListDelegate;
import com.cyroza.ecp.presenter.BaseActivityPresenter;

import java.io.Serializable;
import java.util.List;

public class OrderDaiAnDetailActivity extends BaseActivityPresenter<OrderDaiAnListDelegate> {
    private DetailAdapter mAdapter;
    private final static String INTENT_EXTRA_ORDER_DETAIL ="orderDetail";

    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList, or the cast throws.
     */
    public static void actionStartWithData(Context context, List<DaiAnOrderInfo.OrderItems> orderItemsList) {
        Intent intent = new Intent(context, OrderDaiAnDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_ORDER_DETAIL,(Serializable)orderItemsList);
        context.startActivity(intent);
    }

    @Override
    protected void initViewOther() {
        mAdapter = new DetailAdapter(R.layout.adapter_daian_order_detail);
        viewDelegate.rvListView.setLayoutManager(new LinearLayoutManager(this));
        viewDelegate.rvListView.setAdapter(mAdapter);
        viewDelegate.title_bar_name.setText("订单详情");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        this.viewDelegate.setOnClickListener(this, R.id.title_bar_back);
        // Pull-to-refresh is turned off because the data comes only from the Intent and is never
        // refetched.
        viewDelegate.smartRefreshLayout.setEnableRefresh(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses mAdapter, which initViewOther creates; a missing or empty list returns early and
        // leaves the list empty.
        List<DaiAnOrderInfo.OrderItems> orderItemsList = (List<DaiAnOrderInfo.OrderItems>)getIntent().getSerializableExtra(INTENT_EXTRA_ORDER_DETAIL);
        if (orderItemsList == null||orderItemsList.isEmpty()) return;
        mAdapter.setNewData(orderItemsList);
    }

    @Override
    public void onClick(int viewId, View v) {
        switch (viewId) {
            case R.id.title_bar_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }
}
