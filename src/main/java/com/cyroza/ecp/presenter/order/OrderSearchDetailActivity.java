/*
 * Shows the line items of one order, passed in by actionStartWithData as an order code plus a
 * serializable list. On first creation initData reads both values from the launching intent. After
 * the activity is recreated, it reads them from the state that onSaveInstanceState wrote under the
 * same keys. The inner adapter reads the list field directly, so initData assigns it before
 * attaching the adapter.
 */
package com.cyroza.ecp.presenter.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.order.OrderSearchDetailAyDelegate;
import com.cyroza.ecp.mode.OrderSearchBean;
import com.cyroza.ecp.presenter.BaseActivityPresenter;
import com.bradania.library.develop.base.MyBaseAdapter;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderSearchDetailActivity extends BaseActivityPresenter<OrderSearchDetailAyDelegate> {

    private static final String INTENT_EXTAR_NAME = "orderCode";
    private static final String INTENT_EXTAR_NAME1 = "orderItemsList";

    /**
     * The list is cast to Serializable so it can travel as an intent extra. The runtime list type
     * must implement Serializable or the cast throws ClassCastException, and its elements must be
     * serializable for the extra to be written.
     */
    public static void actionStartWithData(Context context, String orderCode, List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity> orderItems) {
        Intent intent = new Intent(context, OrderSearchDetailActivity.class);
        intent.putExtra(INTENT_EXTAR_NAME, orderCode);
        intent.putExtra(INTENT_EXTAR_NAME1, (Serializable) orderItems);
        context.startActivity(intent);
    }

    private String orderCode;
    private List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity> orderItemsList;

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.title_bar_name.setText("订单明细");

        viewDelegate.setOnClickListener(this, R.id.title_bar_back);
    }

    private MyAdapter adapter = new MyAdapter();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so values come from the intent. Otherwise they come
        // from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            orderCode = getIntent().getStringExtra(INTENT_EXTAR_NAME);
            orderItemsList = (List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity>) getIntent().getSerializableExtra(INTENT_EXTAR_NAME1);
        } else {
            orderCode = savedInstanceState.getString(INTENT_EXTAR_NAME);
            orderItemsList = (List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity>) savedInstanceState.getSerializable(INTENT_EXTAR_NAME1);
        }

        viewDelegate.order_confirm_modify_order_code.setText("订单编码：" + orderCode);
        // The header count is the list size, so three items give a header ending in 共3条记录.
        viewDelegate.order_confirm_modify_order_num.setText("订单明细（共" + orderItemsList.size() + "条记录）");
        // Attached only after orderItemsList is assigned, because getCount and getView index that
        // field directly.
        viewDelegate.order_confirm_modify_lv.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the intent keys, so initData reads either source with the same names.
        outState.putSerializable(INTENT_EXTAR_NAME, orderCode);
        outState.putSerializable(INTENT_EXTAR_NAME1, (Serializable) orderItemsList);
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    /**
     * Holds no data of its own; rows map one to one onto the activity's orderItemsList.
     */
    class MyAdapter extends MyBaseAdapter {
        @Override
        public int getCount() {
            return orderItemsList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its holder bound once; a recycled row reuses the holder
            // kept in its tag, so the views are not looked up again while scrolling.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_order_search_detail, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity orderitemsEntity = orderItemsList.get(position);

            // Every text is set on every call, so a recycled row never keeps values from its
            // previous item.
            holder.item_order_cm_MER_NAME.setText(orderitemsEntity.getMER_NAME());
            holder.item_order_cm_AMOUNT.setText("数量：" + orderitemsEntity.getAMOUNT());
            holder.item_order_cm_DELIVERY_DATE.setText("交货时间：" + orderitemsEntity.getDELIVERY_DATE());


            holder.item_order_cm_MER_ID.setText("编码" + orderitemsEntity.getMER_ID());
            holder.item_order_cm_PRICE_AFTAX.setText("含税单价：" + orderitemsEntity.getPRICE_AFTAX());
            holder.item_order_cm_TOTAL_PRICE.setText("含税总价：" + orderitemsEntity.getTOTAL_PRICE());
            holder.item_order_cm_UNIT.setText("单位：" + orderitemsEntity.getUNIT());


            return convertView;
        }
    }

    static class ViewHolder {

        @ViewInject(R.id.item_order_cm_MER_NAME)
        public TextView item_order_cm_MER_NAME;

        @ViewInject(R.id.item_order_cm_AMOUNT)
        public TextView item_order_cm_AMOUNT;

        @ViewInject(R.id.item_order_cm_DELIVERY_DATE)
        public TextView item_order_cm_DELIVERY_DATE;


        @ViewInject(R.id.item_order_cm_MER_ID)
        public TextView item_order_cm_MER_ID;

        @ViewInject(R.id.item_order_cm_PRICE_AFTAX)
        public TextView item_order_cm_PRICE_AFTAX;

        @ViewInject(R.id.item_order_cm_TOTAL_PRICE)
        public TextView item_order_cm_TOTAL_PRICE;

        @ViewInject(R.id.item_order_cm_UNIT)
        public TextView item_order_cm_UNIT;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
