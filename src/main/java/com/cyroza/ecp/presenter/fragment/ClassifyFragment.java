/*
 * Shows a category screen that lists the host activity's modules in a RecyclerView, with a
 * title-bar button that saves the choices. Each time the fragment turns visible, the adapter is
 * reloaded from MainActivity.getModuleList. On save, the adapter's items are wrapped in a
 * ModuleBean and written as JSON under "module_list_2". If no item is marked shown, the save
 * happens only after the user confirms in a dialog.
 */
package com.cyroza.ecp.presenter.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.ClassifyItemAdapter;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.ui.dialog.DialogUtils;
import com.bradania.library.ui.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;

/**
 * 分类页面
 */
public class ClassifyFragment extends BaseFragment {

    @ViewInject(R.id.title_bar_back)
    ImageView ivBack;
    @ViewInject(R.id.title_bar_name)
    TextView tvTitle;
    @ViewInject(R.id.title_bar_right_btn)
    TextView tvRight;

    @ViewInject(R.id.rv_classify)
    RecyclerView rvClassify;

    private MainActivity activity;
    private ClassifyItemAdapter itemAdapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = (MainActivity) mActivity;
        // INVISIBLE hides the back button but keeps its space, so the title bar layout does not
        // shift.
        ivBack.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText("分类");
        tvRight.setText("完成");
        rvClassify.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemAdapter = new ClassifyItemAdapter(R.layout.adapter_classify_item);
        rvClassify.setAdapter(itemAdapter);
        // The lambda forwards clicks to the private onClick, which ignores the view and always
        // saves.
        tvRight.setOnClickListener(view -> onClick(view));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            // setNewData replaces the adapter's items, so toggles made before leaving the tab are
            // swapped for the activity's current list.
            itemAdapter.setNewData(activity.getModuleList());
        }
    }

    private void onClick(View view) {
        saveModule();
    }

    private void saveModule() {
        // The loop stops at the first item marked shown, because one is enough to skip the
        // confirmation dialog.
        boolean isShow = false;
        for (ModuleBean.ArrayEntity item : itemAdapter.getData()) {
            if (item.isShow()) {
                isShow = true;
                break;
            }
        }
        final boolean isShowModule = isShow;
        ModuleBean moduleBean = new ModuleBean();
        moduleBean.setArray(itemAdapter.getData());
        // The JSON is built before branching, so the dialog callback saves the same snapshot the
        // user was asked about.
        final String jsonString = GsonUtil.objectToJson(moduleBean);
        if (isShowModule) {
            PreferenceUtil.getInstance().setString("module_list_2", jsonString);
            ToastUtils.showTextToast("操作成功");
        } else {
            // Only the positive button saves; the negative button gets a null listener, so nothing
            // is written.
            DialogUtils.showPositiveOrNegativeDialog(getActivity(), "是否取消全部菜单功能", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceUtil.getInstance().setString("module_list_2", jsonString);
                }
            }, null);
        }
    }

}
