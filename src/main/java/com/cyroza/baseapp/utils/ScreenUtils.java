package com.cyroza.baseapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.Banner;

import java.util.List;

/**
 * Screen helpers.
 */
public class ScreenUtils
{
	/**
	 * Fills the banner with the given drawable resources and starts its endless auto-play;
	 * bannerStyle is the banner's indicator style.
	 */
	public static void startLoop(Banner banner, List<Integer> imageResIds, int bannerStyle)
	{
		banner.setBannerStyle(bannerStyle);
		banner.setImageLoader(new com.youth.banner.loader.ImageLoader()
		{
			@Override
			public void displayImage(Context context, Object path, ImageView imageView)
			{
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cast holds only because the images are resource ids; any other item throws
				// ClassCastException here.
				imageView.setImageResource((Integer) path);
			}
		});
		banner.setImages(imageResIds);
		banner.isAutoPlay(true);
		// Called last, after the style, loader and images have been set.
		banner.start();
	}
}
