/*
 * Binds each ModuleBean.ArrayEntity to a row of the layout given to the constructor, writing the
 * entity name into tv_title and setting iv_img to the drawable id that ResourceUtils.getDrawableId
 * returns for the entity's picName.
 */
package com.cyroza.ecp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyroza.ecp.R;
import com.cyroza.ecp.mode.ModuleBean;
import com.bradania.library.develop.utils.other.ResourceUtils;

/**
 * Shows a module entry with its name and drawable.
 */
public class TabItemAdapter extends BaseQuickAdapter<ModuleBean.ArrayEntity, BaseViewHolder> {

    public TabItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModuleBean.ArrayEntity item) {
        helper.setText(R.id.tv_title, item.getName());
        ((ImageView) helper.getView(R.id.iv_img)).setImageResource(ResourceUtils.getDrawableId(item.getPicName()));
    }
}
