/*
 * Lets the user pick which modules to show: it lists the entries from the base presenter's
 * getModuleList with one checkbox per row, and each checkbox writes straight into its entry. The
 * adapter's list is the only copy of the pending choices. Pressing confirm turns the whole list,
 * hidden entries included, into JSON and stores it under "module_list_2". If every entry is
 * hidden, a dialog asks first, and the value is stored only when the user confirms. Leaving by the
 * back button stores nothing.
 */
package com.cyroza.ecp.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.MenuSettingAyDelegate;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.base.MyBaseAdapter;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.ui.dialog.DialogUtils;
import com.bradania.library.ui.utils.ToastUtils;

/**
 * Module settings of the old main screen: a show/hide box per module; "确定" saves the choice under
 * "module_list_2" (hiding every module asks first).
 */
public class MenuSettingActivity extends BaseActivityPresenter<MenuSettingAyDelegate> {

    /**
     * Created with the activity and edited in place by the rows, so the checkbox states live only
     * here until they are saved.
     */
    private final ModuleAdapter adapter = new ModuleAdapter();

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("菜单设置");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.title_bar_right_btn.setVisibility(View.VISIBLE);
        viewDelegate.title_bar_right_btn.setText("确定");
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.title_bar_right_btn);
        viewDelegate.listview.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clearing first keeps a second initData call from listing every module twice.
        adapter.getDataList().clear();
        if (getModuleList() != null) {
            adapter.getDataList().addAll(getModuleList());
        }
        // Redraws the rows, which also resets every checkbox from the entries' show flags.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onClick(int vId, View v) {
        switch (vId) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_right_btn:
                saveModules();
                break;
        }
    }

    private void saveModules() {
        // The scan stops at the first shown entry; an empty list counts as all hidden and goes to
        // the confirm dialog.
        boolean anyShown = false;
        for (ModuleBean.ArrayEntity item : adapter.getDataList()) {
            if (item.isShow()) {
                anyShown = true;
                break;
            }
        }
        // The JSON is built once, before the branch, so both paths store the same snapshot of the
        // list.
        ModuleBean moduleBean = new ModuleBean();
        moduleBean.setArray(adapter.getDataList());
        final String json = GsonUtil.objectToJson(moduleBean);
        if (anyShown) {
            PreferenceUtil.getInstance().setString("module_list_2", json);
            ToastUtils.showTextToast("操作成功");
            finish();
        } else {
            // The negative button has no listener, so cancelling stores nothing and the screen
            // stays open with the unchecked boxes.
            DialogUtils.showPositiveOrNegativeDialog(this, "是否取消全部菜单功能", "确定", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceUtil.getInstance().setString("module_list_2", json);
                            ToastUtils.showTextToast("操作成功");
                            finish();
                        }
                    }, null);
        }
    }

    /** One row per module: icon, name and its show box, which writes straight to the module. */
    class ModuleAdapter extends MyBaseAdapter<ModuleBean.ArrayEntity> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is; each of its views is set again below, so nothing
                // from the previous item shows.
                convertView = inflater.inflate(R.layout.adapter_classify_item, parent, false);
            }
            // Final, so the listener below writes into this row's entry and not into whatever the
            // position later holds.
            final ModuleBean.ArrayEntity item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_classify_title)).setText(item.getName());
            ((ImageView) convertView.findViewById(R.id.iv_classify_img))
                    .setImageResource(ResourceUtils.getDrawableId(item.getPicName()));
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_classify_state);
            // The old listener is dropped first, so setting a recycled row's state does not write
            // into the module that row showed before.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isShow());
            // Attached only after setChecked, so filling in the box does not count as a user
            // change.
            checkBox.setOnCheckedChangeListener((button, checked) -> item.setShow(checked));
            return convertView;
        }
    }
}
