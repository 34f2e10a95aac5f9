package com.cyroza.baseapp.utils;

import com.bradania.library.ui.utils.UIUtils;

/**
 * Converts density-independent pixels to pixels of this screen.
 */
public class DensityUtil
{
	public static int dp2px(float dp)
	{
		// The result is whatever UIUtils.dp2px gives, about 72 px for 24 dp on a density 3.0
		// screen.
		return UIUtils.dp2px(dp);
	}
}
