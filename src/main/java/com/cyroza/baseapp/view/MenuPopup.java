/*
 * Builds the menu in code as a vertical LinearLayout with one styled TextView per title. Each
 * entry remembers its own position, and a tap passes that position to the listener set on the
 * popup.
 */
package com.cyroza.baseapp.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.baseapp.R;
import com.cyroza.baseapp.utils.DensityUtil;

import java.util.List;

/**
 * A small popup menu: one entry per title, top to bottom; tapping an entry reports its index to
 * the OnMenuItemClickListener.
 */
public class MenuPopup extends MyBasePopupWindow
{
	public MenuPopup(Activity activity, List<String> titles)
	{
		super(activity);
		LinearLayout menu = new LinearLayout(activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundResource(R.drawable.baseapp_menu_popup_bg);
		// Both paddings are converted to pixels once and reused for every entry.
		int padH = DensityUtil.dp2px(24);
		int padV = DensityUtil.dp2px(12);
		for (int i = 0; i < titles.size(); i++)
		{
			// The lambda captures this final copy of the index, so each entry reports its own
			// position. For example, the third title reports 2.
			final int index = i;
			TextView item = new TextView(activity);
			item.setText(titles.get(i));
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			item.setTextColor(activity.getResources().getColor(R.color.baseapp_menu_item_text));
			item.setGravity(Gravity.CENTER);
			item.setMinWidth(DensityUtil.dp2px(100));
			item.setPadding(padH, padV, padH, padV);
			item.setBackgroundResource(R.drawable.baseapp_menu_item_bg);
			item.setOnClickListener(v -> {
				// The listener may be unset, and then a tap does nothing.
				if (mOnMenuItemClickListener != null)
				{
					mOnMenuItemClickListener.onMenuItemClick(index);
				}
			});
			// The entry fills the menu's width, so the whole row can be tapped. It is at least
			// 100dp wide.
			menu.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		setContentView(menu);
	}
}
