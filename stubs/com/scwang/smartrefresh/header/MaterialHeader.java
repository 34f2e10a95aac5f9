/*
 * Stand-in for SmartRefreshLayout's header module (com.scwang.smartrefresh.header, not served here):
 * a round spinner that grows in while the content is pulled down and spins while refreshing.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class MaterialHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar progressBar;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        // The platform spinner turns all the time, so here only its size and fade follow the pull,
        // while the library's header draws its own ring, which spins only once refreshing.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));
        progressBar = new ProgressBar(context);
        int size = (int) (36 * density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        onMoving(0);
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
        if (colors.length > 1 && Build.VERSION.SDK_INT >= 21) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors[1]));
        }
    }

    @Override
    public void onMoving(float percent) {
        float shown = Math.max(0f, Math.min(1f, percent));
        progressBar.setScaleX(shown);
        progressBar.setScaleY(shown);
        progressBar.setAlpha(shown);
    }

    @Override
    public void onStart() {
        onMoving(1);
    }

    @Override
    public void onFinish() {
        onMoving(0);
    }
}
