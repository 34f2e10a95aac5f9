package com.cyroza.baseapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of an Activity that closes when touched outside; subclasses set the content.
 */
public class MyBasePopupWindow extends PopupWindow
{
	/**
	 * Reports which entry of a popup menu was chosen (0-based).
	 */
	public interface OnMenuItemClickListener
	{
		void onMenuItemClick(int menuIndex);
	}

	protected final Activity mActivity;
	protected OnMenuItemClickListener mOnMenuItemClickListener;

	public MyBasePopupWindow(Activity activity)
	{
		super(activity);
		mActivity = activity;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for outside touches and back to close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		mOnMenuItemClickListener = listener;
	}

	/**
	 * Shows the popup below the anchor, centred on it (above it when there is no room below).
	 */
	public void showPopupWindow(View anchor)
	{
		// Showing twice, or over an Activity that is finishing, is skipped; without content there
		// is nothing to measure or show.
		if (isShowing() || mActivity.isFinishing() || getContentView() == null)
		{
			return;
		}
		View content = getContentView();
		// The popup is WRAP_CONTENT and not laid out yet, so its size is measured without limits
		// to centre it.
		content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Example: anchor 300 px wide, content 200 px gives xOff 50. Content wider than the anchor
		// gives a negative offset, shifting the popup left.
		int xOff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		// The negative y offset puts the popup's top halfway up the anchor instead of at its
		// bottom edge.
		showAsDropDown(anchor, xOff, -anchor.getHeight() / 2);
	}
}
