/*
 * Shows a paged list of the orders that match the criteria passed in from the confirmation search,
 * lets the user select one row, and opens the modify screen for it. The criteria arrive as intent
 * extras, are kept in fields and are saved across recreation. The pull-to-refresh layout drives
 * getServerData, which reloads page 1 on refresh or fetches the next page on load-more, and fills
 * OrderListAdapter. The adapter's checkPosition is the one shared selection: checkbox listeners
 * set it, a refresh resets it to -1, the modify click reads it, and a matching activity result
 * removes that row.
 */
package com.cyroza.ecp.presenter.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.order.OrderConfirmListAyDelegate;
import com.cyroza.ecp.mode.OrderSearchBean;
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

/** 订单确认列表*/

public class OrderConfirmListActivity extends BaseActivityPresenter<OrderConfirmListAyDelegate> {
    /**
     * These extra keys are also used as the saved-state keys in onSaveInstanceState and initData.
     */
    private static final String INTENT_EXTAR_NAME = "orderNum";
    private static final String INTENT_EXTAR_NAME1 = "finishTime";
    private static final String INTENT_EXTAR_NAME2 = "createTime";
    private String orderNum;
    private String createTime;
    private String finishTime;
    /**
     * Holds the page last requested. It becomes 1 once the first refresh runs and is rolled back
     * when a request fails or a load-more returns nothing.
     */
    private int pageNumNow;
    OrderListAdapter orderAdapter = new OrderListAdapter();
    /**
     * onActivityResult acts only when both the request code and the result code match these two
     * values.
     */
    public static final int REQUEST_CODE_FOR_MODIFY_ORDER = 1001;
    public static final int RESULT_CODE_FOR_MODIFY_ORDER = 1002;

    /**
     * finishTime comes before createTime, so callers must pass the end date before the start date.
     */
    public static void actionStartWithData(Context context, String orderNum, String finishTime, String createTime) {
        Intent intent = new Intent(context, OrderConfirmListActivity.class);
        intent.putExtra(INTENT_EXTAR_NAME, orderNum);
        intent.putExtra(INTENT_EXTAR_NAME1, finishTime);
        intent.putExtra(INTENT_EXTAR_NAME2, createTime);
        context.startActivity(intent);
    }

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("订单确认列表");

        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.order_confirm_list_begin_modify);

        viewDelegate.order_confirm_list_lv.setAdapter(orderAdapter);
        viewDelegate.smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getServerData(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getServerData(true);

            }
        });
        // Load-more stays off until a page comes back non-empty, so pulling up before the first
        // results arrive cannot request page 2.
        viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A fresh launch reads the intent. A recreated activity reads the values saved in
        // onSaveInstanceState, so the same query is run again.
        if (savedInstanceState == null) {
            orderNum = getIntent().getStringExtra(INTENT_EXTAR_NAME);
            finishTime = getIntent().getStringExtra(INTENT_EXTAR_NAME1);
            createTime = getIntent().getStringExtra(INTENT_EXTAR_NAME2);
        } else {
            orderNum = savedInstanceState.getString(INTENT_EXTAR_NAME);
            finishTime = savedInstanceState.getString(INTENT_EXTAR_NAME1);
            createTime = savedInstanceState.getString(INTENT_EXTAR_NAME2);
        }
        // autoRefresh fires onRefresh after a 200 ms delay, and that calls getServerData(true) to
        // load page 1.
        viewDelegate.smartRefreshLayout.autoRefresh(200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_EXTAR_NAME, orderNum);
        outState.putString(INTENT_EXTAR_NAME1, finishTime);
        outState.putString(INTENT_EXTAR_NAME2, createTime);
    }

    /**
     * isFirst chooses between a refresh (reset to page 1, clear the list and the selection) and a
     * load-more (next page, rows appended).
     */
    private void getServerData(final boolean isFirst) {
        // Kept so that a failed request can restore the page counter. For example, at page 3 a
        // failing load-more moves the counter to 4 and then back to 3.
        final int pageBefore = pageNumNow;
        if (isFirst) {
            pageNumNow = 1;
        } else {
            pageNumNow++;
        }
        OnRequestCallBack callBack = new OnRequestCallBack() {
            @Override
            public void callBack(String json, int code, String msg) {
                if (code == 0) {
                    OrderSearchBean backBean = GsonUtil.jsonToObject(OrderSearchBean.class, json);
                    List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity> orders = backBean.getResponse().getData().getBU_ORDER_QUERY_RESULT().getORDERS();
                    // The list is cleared inside the callback rather than before the request, so
                    // the old rows stay visible until the new page arrives. The selection is reset
                    // because its position no longer points at the same order.
                    if (isFirst) {
                        orderAdapter.getDataList().clear();
                        orderAdapter.setCheckPosition(-1);
                    }
                    // An empty page turns load-more off. On a load-more the counter steps back: if
                    // page 4 returns nothing, pageNumNow goes back to 3, so a later load-more asks
                    // for page 4 again.
                    if (orders == null || orders.size() == 0) {
                        viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
                        if (!isFirst) {
                            pageNumNow--;
                            ToastUtils.showTextToast("没有更多数据了");
                        } else {
                            ToastUtils.showTextToast("没有数据");
                        }
                    } else {
                        orderAdapter.getDataList().addAll(orders);
                        viewDelegate.smartRefreshLayout.setEnableLoadMore(true);
                    }
                    orderAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showTextToast("获取数据失败");
                    pageNumNow = pageBefore;
                }
                // Both finish calls run on every outcome, so whichever indicator is active stops.
                viewDelegate.smartRefreshLayout.finishRefresh();
                viewDelegate.smartRefreshLayout.finishLoadMore();
            }
        };
        // The page number and the fixed value "10" are sent as strings.
        OrderSearchBean.request(callBack, orderNum, finishTime, createTime, pageNumNow + "", "10");
    }

    @Override
    protected void onClick(int viewId, View view) {
        switch (viewId) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.order_confirm_list_begin_modify:
                //点击修改
                if (orderAdapter.getCheckPosition() == -1) {
                    ToastUtils.showTextToast("您没有选择订单");
                    return;
                }
                OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity dataBean = orderAdapter.getDataList().get((orderAdapter.getCheckPosition()));
                List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity> orderItems = dataBean.getORDER_ITEMS();
                // An order with no item list cannot be opened for modification.
                if (orderItems == null) {
                    ToastUtils.showTextToast("没有订单明细");
                    return;
                }
                // The modify screen is started with REQUEST_CODE_FOR_MODIFY_ORDER so its result
                // comes back to onActivityResult.
                OrderConfirmModifyActivity.actionStartWithData(mCurrentContext, dataBean.getORDER_CODE(), orderItems, REQUEST_CODE_FOR_MODIFY_ORDER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a matching result the selected order is removed from the list in memory, without
        // reloading from the server, and the selection is cleared.
        if (requestCode == REQUEST_CODE_FOR_MODIFY_ORDER && resultCode == RESULT_CODE_FOR_MODIFY_ORDER) {
            if (orderAdapter != null) {
                int checkPosition = orderAdapter.getCheckPosition();
                if (checkPosition != -1) {
                    orderAdapter.getDataList().remove(checkPosition);
                    orderAdapter.setCheckPosition(-1);
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A single-selection adapter: checkPosition holds the index of the checked row, or -1 when no
     * row is checked.
     */
    class OrderListAdapter extends MyBaseAdapter<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity> {
        private int checkPosition = -1;

        public void setCheckPosition(int mCheckPosition) {
            this.checkPosition = mCheckPosition;
        }

        public int getCheckPosition() {
            return checkPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_order_confirm_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity dataBean = getItem(position);
            holder.item_order_confirm_dingdanbianhao.setText(dataBean.getORDER_CODE());
            holder.item_order_confirm_goufangbianma.setText(dataBean.getCOMPANY_CODE());
            holder.item_order_confirm_goufangmingcheng.setText(dataBean.getCOMPANY_NAME());
            holder.item_order_confirm_pingzhengriqi.setText(dataBean.getORDER_DATE());
            holder.item_order_confirm_xiaofangbianma.setText(dataBean.getSUPPLIER_CODE());
            holder.item_order_confirm_xiaofangmiancheng.setText(dataBean.getSUPPLIER_NAME());
            // The status code string is mapped to a label, and any code not listed keeps this
            // default label.
            String stateStr = "未知状态";
            String orderState = dataBean.getORDER_STATUS();
            switch (orderState) {
                case "10":
                    stateStr = "已发布";
                    break;
                case "21":
                    stateStr = "提交中";
                    break;
                case "30":
                    stateStr = "已确认";
                    break;
                case "60":
                    stateStr = "已注销";
                    break;
                default:
                    break;
            }
            holder.item_order_confirm_dingdanzhuangtai.setText(stateStr);
            // The listener is replaced on every bind because a recycled view carries the checkbox
            // of an earlier position. Checking a row moves the selection to it. Unchecking clears
            // the selection only if this row held it, so the setChecked(false) below on a recycled
            // row does not wipe another row's selection. notifyDataSetChanged then rebinds the
            // rows so the previously checked row shows as unchecked.
            holder.item_order_confirm_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int old = checkPosition;
                    if (isChecked) {
                        checkPosition = position;
                    } else {
                        if (old == position) {
                            checkPosition = -1;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            // The checkbox state is always taken from checkPosition, not from whatever the
            // recycled view last showed.
            if (checkPosition == position) {
                holder.item_order_confirm_checkbox.setChecked(true);
            } else {
                holder.item_order_confirm_checkbox.setChecked(false);
            }
            return convertView;
        }

    }

    class ViewHolder {

        @ViewInject(R.id.item_order_confirm_checkbox)
        CheckBox item_order_confirm_checkbox;
        @ViewInject(R.id.item_order_confirm_pingzhengriqi)
        TextView item_order_confirm_pingzhengriqi;
        @ViewInject(R.id.item_order_confirm_dingdanbianhao)
        TextView item_order_confirm_dingdanbianhao;
        @ViewInject(R.id.item_order_confirm_goufangbianma)
        TextView item_order_confirm_goufangbianma;
        @ViewInject(R.id.item_order_confirm_goufangmingcheng)
        TextView item_order_confirm_goufangmingcheng;
        @ViewInject(R.id.item_order_confirm_xiaofangbianma)
        TextView item_order_confirm_xiaofangbianma;
        @ViewInject(R.id.item_order_confirm_xiaofangmiancheng)
        TextView item_order_confirm_xiaofangmiancheng;
        @ViewInject(R.id.item_order_confirm_dingdanzhuangtai)
        TextView item_order_confirm_dingdanzhuangtai;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
