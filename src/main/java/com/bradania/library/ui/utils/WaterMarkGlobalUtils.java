/*
 * Holds one shared full-screen overlay that repeats watermark text across 32 rows of a "watermark"
 * layout. Construction inflates the layout, collects its views into three lists and prepares the
 * window parameters. showWaterMark writes the text, color and padding into those views when they
 * differ from the cached values, then adds the view to the window manager. hideWaterMark removes
 * the view again.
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

public class WaterMarkGlobalUtils extends UtilsBase {
    /**
     * Created lazily by getInstance, which locks on the class so that concurrent first calls build
     * a single object.
     */
    private static WaterMarkGlobalUtils instance;

    private LayoutInflater inflater = null;
    private WindowManager wm = null;
    private WindowManager.LayoutParams params;
    private View view_WaterMark;



    /**
     * Filled by initView in index order 1 to 32. Each entry is whatever findViewById returns for
     * the id that ResourceUtils.getIdId gives for the name.
     */
    private List<LinearLayout> llList = new ArrayList<>();
    private List<TextView> timeList = new ArrayList<>();
    private List<TextView> holderList = new ArrayList<>();
    /**
     * The cache starts at empty strings and 0, so a first call with "", "", "", 0, 0 skips
     * initMessage and the layout keeps its own text.
     */
    private String mFirstMark = "";
    private String mSecondMark = "";
    private String mThirdMark = "";
    private int mMarkColor = 0;
    private int mMarkPadding = 0;
    public WaterMarkGlobalUtils() {
        init();
    }

    public static WaterMarkGlobalUtils getInstance() {
        if (instance == null) {
            synchronized (WaterMarkGlobalUtils.class) {
                if (instance == null) {
                    instance = new WaterMarkGlobalUtils();
                }
            }
        }
        return instance;
    }

    public  void showWaterMark(String mFirstMark, String mSecondMark, String mThirdMark, int mMarkColor, int mMarkPadding) {
        // A null argument makes equals false, so the block runs. The null is not stored and the
        // previous text stays, while color and padding are still applied.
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
        // The view is added on every call, including calls where nothing changed.
        wm.addView(view_WaterMark, params);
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
        // 获取WindowManager
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(getContext().WINDOW_SERVICE);

        // 全屏、不可触摸、不可获得焦点的浮动窗口
        params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is used from Android O on; earlier releases use TYPE_TOAST.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_TOAST;
        // RGBA_8888 gives the window an alpha channel, so areas outside the text can be
        // see-through.
        params.format = PixelFormat.RGBA_8888;
        // The window is neither touchable nor focusable, so touches and key input reach the
        // windows beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
    public  void initView(){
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
    public  void initMessage(){
        // 时间或其他信息文本
        for (TextView time:timeList){
            time.setTextColor(mMarkColor);
            time.setText(mThirdMark);
        }
        // 文本提示
        for (TextView holder: holderList) {
            holder.setTextColor(mMarkColor);
            // Each holder shows the first and second marks on two lines; the third mark goes to
            // the time views.
            holder.setText(mFirstMark + "\n" + mSecondMark);
        }
        // 容器LinearLayout组(高度为匹配父类)
        for (LinearLayout ll:llList){
            // Only the top and bottom padding change; left and right are set to 0.
            ll.setPadding(0,mMarkPadding,0,mMarkPadding);
        }
    }
}
