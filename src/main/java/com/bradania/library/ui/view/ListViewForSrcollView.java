/*
 * ListView that measures every row so it can sit inside a ScrollView at full height.
 */
package com.bradania.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForSrcollView extends ListView{


	public ListViewForSrcollView(Context context, AttributeSet attrs) {
		super(context , attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 展开全部条目，以便嵌套在ScrollView中
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST with it
		// lets the list measure all rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
