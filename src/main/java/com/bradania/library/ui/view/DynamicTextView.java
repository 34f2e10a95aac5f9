/*
 * TextView that sizes one side from the other by mRatio instead of measuring its text.
 */
package com.bradania.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicTextView extends TextView {

    private double mRatio = 1.0; // 宽高比例

    private boolean widthShuoLeSuan = true; // true: 高度按宽度计算; false: 宽度按高度计算

    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the fixed values, mRatio is 1.0 and width drives height, so a width spec of 300
        // gives a 300 by 300 view. The spec size is used whatever its mode, and the cast
        // truncates, so 301 at ratio 0.5 would give 150.
        if (mRatio > 0) { // 当mRatio>0时进行新增逻辑处理

            if (widthShuoLeSuan) {

                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) (width * mRatio);

                setMeasuredDimension(width, height);
            } else {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int width = (int) (height * mRatio);

                setMeasuredDimension(width, height);
            }

        } else { // 其他情况走默认逻辑
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
