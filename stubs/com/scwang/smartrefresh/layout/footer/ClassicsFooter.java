/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): the classic footer, a
 * line of text ("上拉加载更多" / "释放立即加载" / "正在加载...") with a small spinner while loading.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Unlike the library's classic footer, this one draws no arrow and has no finished or no-more-data
 * text: onFinish goes straight back to the pull prompt, where the library first shows a finished
 * text for a moment.
 */
public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    private final ProgressBar progressBar;
    private final TextView titleText;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams((int) (20 * density), (int) (20 * density));
        progressParams.rightMargin = (int) (10 * density);
        addView(progressBar, progressParams);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        titleText.setText("上拉加载更多");
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Size of the spinner, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        // Only the spinner is resized here, while the library's footer also sizes its arrow, which
        // this one does not draw.
        int px = (int) (size * getResources().getDisplayMetrics().density);
        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.width = px;
        params.height = px;
        progressBar.setLayoutParams(params);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            titleText.setTextColor(colors[1]);
        }
    }

    @Override
    public void onMoving(float percent) {
        if (progressBar.getVisibility() != VISIBLE) {
            titleText.setText(percent >= 1 ? "释放立即加载" : "上拉加载更多");
        }
    }

    @Override
    public void onStart() {
        progressBar.setVisibility(VISIBLE);
        titleText.setText("正在加载...");
    }

    @Override
    public void onFinish() {
        progressBar.setVisibility(GONE);
        titleText.setText("上拉加载更多");
    }
}
