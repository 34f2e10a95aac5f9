/*
 * Builds a separate full-screen watermark overlay on each call of getInstance, using the window
 * manager the caller passes in. The view is attached during construction, so it is on screen as
 * soon as the object exists. showWaterMark only rewrites the text, color and padding of the 32
 * rows, and hideWaterMark removes the view. Each object keeps its own cached marks and view lists.
 */
package com.bradania.library.ui.utils;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradania.library.develop.base.UtilsBase;
import com.bradania.library.develop.utils.other.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkSingleUtils extends UtilsBase {
    private LayoutInflater inflater = null;
    private WindowManager wm = null;
    private WindowManager.LayoutParams params;
    private View view_WaterMark;
    private List<LinearLayout> llList = new ArrayList<>();
    private List<TextView> timeList = new ArrayList<>();
    private List<TextView> holderList = new ArrayList<>();
    private String mFirstMark = "";
    private String mSecondMark = "";
    private String mThirdMark = "";
    private int mMarkColor = 0;
    private int mMarkPadding = 0;

    /**
     * The window manager must be set before init, because createFloatView adds the view to it.
     */
    public WaterMarkSingleUtils(WindowManager wm) {
        this.wm = wm;
        init();
    }
    public static WaterMarkSingleUtils getInstance(WindowManager wm) {
        // Nothing is cached: each call inflates and adds another overlay, so the caller must keep
        // the returned object in order to hide it later.
        return new WaterMarkSingleUtils(wm);
    }
   public  void showWaterMark(String mFirstMark, String mSecondMark, String mThirdMark, int mMarkColor, int mMarkPadding) {
        // With the initial "" and 0 cache, a call with "", "", "", 0, 0 changes nothing. A null
        // string is not stored but still triggers initMessage.
        if (
                !this.mFirstMark.equals(mFirstMark)||
                        !this.mSecondMark.equals(mSecondMark)||
                        !this.mThirdMark.equals(mThirdMark)||
                        this.mMarkColor!=mMarkColor||
                        this.mMarkPadding!=mMarkPadding) {
            if(mFirstMark!=null)this.mFirstMark=mFirstMark;
            if(mSecondMark!=null)this.mSecondMark=mSecondMark;
            if(mThirdMark!=null)this.mThirdMark=mThirdMark;
            this.mMarkColor=mMarkColor;
            this.mMarkPadding=mMarkPadding;
            initMessage();
        }
    }
    public void hideWaterMark() {
        wm.removeView(view_WaterMark);
    }
    private void init() {
        inflater = LayoutInflater.from(getContext());
        createFloatView();
    }
    private void createFloatView() {
        int layoutId = ResourceUtils.getLayoutId("watermark");
        view_WaterMark = inflater.inflate(layoutId, null);
        //初始化控件
        initView();
        // 全屏、不可触摸、不可获得焦点的浮动窗口
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The view is added before any text is applied, so it shows the layout's own contents
        // until showWaterMark supplies different values.
        wm.addView(view_WaterMark, params);
    }
    /**
     * Looks up ll1 to ll32, holder1_watermark to holder32_watermark and time1_watermark to
     * time32_watermark in the inflated view. It must run after inflation and before initMessage.
     */
    public void initView() {
        // 容器LinearLayout组(高度为匹配父类)
        for (int i = 1; i <= 32; i++) {
            int idId = ResourceUtils.getIdId("ll" + i);
            llList.add(view_WaterMark.findViewById(idId));
        }
        // 文本提示
        for (int i = 1; i <= 32; i++) {
            int idId = ResourceUtils.getIdId("holder" + i + "_watermark");
            holderList.add(view_WaterMark.findViewById(idId));
        }
        // 时间或其他信息文本
        for (int i = 1; i <= 32; i++) {
            int idId = ResourceUtils.getIdId("time" + i + "_watermark");
            timeList.add(view_WaterMark.findViewById(idId));
        }
    }
    /**
     * Writes the color and third mark into every time view, and the color with the first and
     * second marks joined by a newline into every holder. It also sets equal top and bottom
     * padding on every row.
     */
    public void initMessage() {
        // 时间或其他信息文本
        for (TextView time : timeList) {
            time.setTextColor(mMarkColor);
            time.setText(mThirdMark);
        }
        // 文本提示
        for (TextView holder : holderList) {
            holder.setTextColor(mMarkColor);
            holder.setText(mFirstMark + "\n" + mSecondMark);
        }
        // 容器LinearLayout组(高度为匹配父类)
        for (LinearLayout ll : llList) {
            ll.setPadding(0, mMarkPadding, 0, mMarkPadding);
        }
    }
}
