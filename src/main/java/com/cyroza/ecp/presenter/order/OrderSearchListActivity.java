/*
 * Pages through order search results from a server and lists each order with a status timeline.
 * The four search filters arrive through actionStartWithData, are restored from saved state on
 * recreation, and are sent with every request together with the page number. Pull-to-refresh
 * restarts at page 1 and replaces the list. Load-more requests the next page and appends it.
 * pageNumNow is shared between getServerData and its callback, which moves the counter back when
 * nothing was added. Tapping an order opens OrderSearchDetailActivity with that order's code and
 * items.
 */
package com.cyroza.ecp.presenter.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.order.OrderSearchListAyDelegate;
import com.cyroza.ecp.mode.OrderSearchBean;
import com.cyroza.ecp.other.TimeAxisView;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.ecp.presenter.BaseActivityPresenter;
import com.cyroza.utils.GsonUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.bradania.library.develop.base.MyBaseAdapter;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderSearchListActivity extends BaseActivityPresenter<OrderSearchListAyDelegate> {

    private static final String INTENT_EXTAR_NAME = "orderNum";
    private static final String INTENT_EXTAR_NAME1 = "finishTime";
    private static final String INTENT_EXTAR_NAME2 = "createTime";
    private static final String INTENT_EXTAR_NAME3 = "statusCode";

    public static void actionStartWithData(Context context, String orderNum, String finishTime, String createTime, String statusCode) {
        Intent intent = new Intent(context, OrderSearchListActivity.class);
        intent.putExtra(INTENT_EXTAR_NAME, orderNum);
        intent.putExtra(INTENT_EXTAR_NAME1, finishTime);
        intent.putExtra(INTENT_EXTAR_NAME2, createTime);
        intent.putExtra(INTENT_EXTAR_NAME3, statusCode);
        context.startActivity(intent);
    }

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("订单追踪");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);

        viewDelegate.setOnClickListener(this, R.id.title_bar_back);

        // orderAdapter has a field initializer, so it already exists here even though it is
        // declared further down.
        viewDelegate.order_confirm_list_lv.setAdapter(orderAdapter);
        // Both gestures go through getServerData. The flag chooses between restarting at page 1
        // with a cleared list and appending the next page.
        viewDelegate.smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getServerData(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getServerData(true);
            }
        });

        viewDelegate.order_confirm_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity orderItem = orderAdapter.getItem(position);
                // A null item list shows a toast instead of opening the detail screen. A non-null
                // but empty list still opens it, with zero records.
                if (orderItem.getORDER_ITEMS() == null) {
                    ToastUtils.showTextToast("没有订单明细");
                } else {
                    OrderSearchDetailActivity.actionStartWithData(mCurrentContext, orderItem.getORDER_CODE(), orderItem.getORDER_ITEMS());
                }
            }
        });

        // Load-more stays off until a request returns a non-empty page, so paging cannot start
        // before the first results exist.
        viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * Page number of the latest request. It is 0 until the first refresh sets it to 1.
     */
    private int pageNumNow;

    private void getServerData(final boolean isRefresh) {
        // Snapshot taken before the counter changes. For example, a refresh started while on page
        // 3 that fails returns to 3, not 1, so the next load-more still asks for page 4.
        final int pageBefore = pageNumNow;
        if (isRefresh) {
            pageNumNow = 1;
        } else {
            // A failed request puts the counter back (see the callback), so no page is skipped.
            pageNumNow++;
        }

        // The page argument is built after the counter has been updated, so the request carries
        // the page this call targets.
        OrderSearchBean.request(new OnRequestCallBack() {
            @Override
            public void callBack(String result, int exception, String message) {
                // A zero exception code counts as success. Any other value shows a failure toast
                // and leaves the list untouched.
                if (exception == 0) {

                    OrderSearchBean orderSearchBean = GsonUtil.jsonToObject(OrderSearchBean.class, result);
                    List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity> children =
                            orderSearchBean.getResponse().getData().getBU_ORDER_QUERY_RESULT().getORDERS();

                    // The list is cleared only after a successful refresh response, so a failed
                    // refresh keeps the old rows on screen.
                    if (isRefresh) {
                        orderAdapter.getDataList().clear();
                    }

                    // An empty page turns load-more off. For load-more, a page-4 request that
                    // returns nothing leaves pageNumNow at 3. For refresh, it stays 1 and the list
                    // is left empty.
                    if (children == null || children.size() == 0) {
                        viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
                        if (!isRefresh) {
                            --pageNumNow; //减少一页
                            ToastUtils.showTextToast("没有更多数据了");
                        } else {
                            ToastUtils.showTextToast("没有数据");
                        }
                    } else {
                        orderAdapter.getDataList().addAll(children);
                        viewDelegate.smartRefreshLayout.setEnableLoadMore(true);
                    }
                    // Runs in both branches, so a refresh that returned no orders still redraws
                    // the now empty list.
                    orderAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showTextToast("获取数据失败");
                    pageNumNow = pageBefore;
                }
                // Both are called whatever started the request, which stops whichever indicator is
                // showing.
                viewDelegate.smartRefreshLayout.finishRefresh();
                viewDelegate.smartRefreshLayout.finishLoadMore();
            }
        }, orderNum, finishTime, createTime, "" + pageNumNow, statusCode);
    }


    private String orderNum, finishTime, createTime, statusCode;

    @Override
    protected void initData(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            orderNum = getIntent().getStringExtra(INTENT_EXTAR_NAME);
            finishTime = getIntent().getStringExtra(INTENT_EXTAR_NAME1);
            createTime = getIntent().getStringExtra(INTENT_EXTAR_NAME2);
            statusCode = getIntent().getStringExtra(INTENT_EXTAR_NAME3);
        } else {
            orderNum = savedInstanceState.getString(INTENT_EXTAR_NAME);
            finishTime = savedInstanceState.getString(INTENT_EXTAR_NAME1);
            createTime = savedInstanceState.getString(INTENT_EXTAR_NAME2);
            statusCode = savedInstanceState.getString(INTENT_EXTAR_NAME3);
        }

        // Starts a refresh after 200 ms. The listener registered in initViewOther turns it into
        // getServerData(true), which loads page 1.
        viewDelegate.smartRefreshLayout.autoRefresh(200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the intent keys, so initData reads either source with the same names.
        outState.putString(INTENT_EXTAR_NAME, orderNum);
        outState.putString(INTENT_EXTAR_NAME1, finishTime);
        outState.putString(INTENT_EXTAR_NAME2, createTime);
        outState.putString(INTENT_EXTAR_NAME3, statusCode);
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    OrderListAdapter orderAdapter = new OrderListAdapter();

    class OrderListAdapter extends MyBaseAdapter<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and bound once; a recycled row reuses the holder kept in its
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_order_search_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity orderEntity = getItem(position);
            holder.item_order_search_dingdanbianhao.setText(orderEntity.getORDER_CODE());
            holder.item_order_search_goufangbianma.setText(orderEntity.getCOMPANY_CODE());
            holder.item_order_search_goufangmingcheng.setText(orderEntity.getCOMPANY_NAME());
            holder.item_order_search_pingzhengriqi.setText(orderEntity.getORDER_DATE());

            holder.item_order_search_xiaofangbianma.setText(orderEntity.getSUPPLIER_CODE());
            holder.item_order_search_xiaofangmiancheng.setText(orderEntity.getSUPPLIER_NAME());

            // ORDER_STATUS must be a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException, including on null.
            int status = Integer.parseInt(orderEntity.getORDER_STATUS());

            // All four labels are reset first because a recycled row would otherwise keep the red
            // label of its previous order.
            holder.custom_time_axis_one.setTextColor(Color.BLACK);
            holder.custom_time_axis_two.setTextColor(Color.BLACK);
            holder.custom_time_axis_three.setTextColor(Color.BLACK);
            holder.custom_time_axis_four.setTextColor(Color.BLACK);
            // highlight the label of the current order status
            switch (status) {
                // Only 10, 21, 30 and 60 highlight a label, from first to fourth. Any other value,
                // such as 40, leaves all four black.
                case 10:
                    holder.custom_time_axis_one.setTextColor(Color.RED);
                    break;
                case 21:
                    holder.custom_time_axis_two.setTextColor(Color.RED);
                    break;
                case 30:
                    holder.custom_time_axis_three.setTextColor(Color.RED);
                    break;
                case 60:
                    holder.custom_time_axis_four.setTextColor(Color.RED);
                    break;
            }

            // The timeline view gets the same raw status number and draws its own state from it.
            holder.timeaxis_view.setStatus(status);

            return convertView;
        }
    }

    static class ViewHolder {
        @ViewInject(R.id.item_order_search_dingdanbianhao)
        TextView item_order_search_dingdanbianhao;

        @ViewInject(R.id.item_order_search_goufangbianma)
        TextView item_order_search_goufangbianma;

        @ViewInject(R.id.item_order_search_goufangmingcheng)
        TextView item_order_search_goufangmingcheng;

        @ViewInject(R.id.item_order_search_pingzhengriqi)
        TextView item_order_search_pingzhengriqi;


        @ViewInject(R.id.item_order_search_xiaofangbianma)
        TextView item_order_search_xiaofangbianma;

        @ViewInject(R.id.item_order_search_xiaofangmiancheng)
        TextView item_order_search_xiaofangmiancheng;


        @ViewInject(R.id.timeaxis_view)
        TimeAxisView timeaxis_view;

        @ViewInject(R.id.custom_time_axis_one)
        TextView custom_time_axis_one;

        @ViewInject(R.id.custom_time_axis_two)
        TextView custom_time_axis_two;

        @ViewInject(R.id.custom_time_axis_three)
        TextView custom_time_axis_three;

        @ViewInject(R.id.custom_time_axis_four)
        TextView custom_time_axis_four;

        public ViewHolder(View v) {
            x.view().inject(this, v);
        }
    }
}
