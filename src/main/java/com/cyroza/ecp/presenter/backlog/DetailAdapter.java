/*
 * Binds each item of an order's line list into the row layout, one text field per item property,
 * with no click handling.
 */
package com.cyroza.ecp.presenter.backlog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyroza.baseapp.entity.DaiAnOrderInfo;
import com.cyroza.ecp.R;

public class DetailAdapter extends BaseQuickAdapter<DaiAnOrderInfo.OrderItems, BaseViewHolder> {

    DetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Every field is plain text copied as is from the item.
     */
    @Override
    protected void convert(BaseViewHolder helper, final DaiAnOrderInfo.OrderItems item) {
        helper.setText(R.id.tv_sellPersonName, item.sellPersonName);
        helper.setText(R.id.tv_sellPersonCode, item.sellPersonCode);
        helper.setText(R.id.tv_merName, item.merName);
        helper.setText(R.id.tv_merSeq, item.merSeq);
        helper.setText(R.id.tv_amount, item.amount);
        helper.setText(R.id.tv_merCode, item.merCode);
        helper.setText(R.id.tv_mdName, item.mdName);
        helper.setText(R.id.tv_mdCode, item.mdCode);
        helper.setText(R.id.tv_suppName, item.suppName);
        helper.setText(R.id.tv_suppCode, item.suppCode);
    }


}
