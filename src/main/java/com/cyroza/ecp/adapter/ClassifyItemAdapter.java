package com.cyroza.ecp.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyroza.ecp.R;
import com.cyroza.ecp.mode.ModuleBean;
import com.bradania.library.develop.utils.other.ResourceUtils;

/**
 * Category grid adapter; each checkbox writes its state straight back to the item's show flag.
 */
public class ClassifyItemAdapter extends BaseQuickAdapter<ModuleBean.ArrayEntity, BaseViewHolder> {
    public ClassifyItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModuleBean.ArrayEntity item) {
        helper.setText(R.id.tv_classify_title, item.getName());
        ImageView imageView = helper.getView(R.id.iv_classify_img);
        imageView.setImageResource(ResourceUtils.getDrawableId(item.getPicName()));
        CheckBox checkBox = helper.getView(R.id.cb_classify_state);
        // The listener is replaced on every bind, before the state is set, so a recycled row's
        // old listener never writes into the item it showed before.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> item.setShow(b));
        if (item.isShow()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }
}
