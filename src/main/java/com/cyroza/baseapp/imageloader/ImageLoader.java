package com.cyroza.baseapp.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

/**
 * Loads images into views with Glide.
 */
public class ImageLoader
{
	/**
	 * Shows a chat picture: pathOrUrl is a local file path or an http(s) URL; the picture is fitted
	 * into the view and its corners rounded by radiusDp.
	 */
	public static void loadImageAsIMMessage(Activity context, String pathOrUrl, ImageView target, int radiusDp)
	{
		// FitCenter runs first, so the corners are rounded on the fitted bitmap rather than on the
		// source.
		Glide.with(context)
				.load(pathOrUrl)
				.bitmapTransform(new FitCenter(context), new RoundedCorners(context, radiusDp))
				.into(target);
	}

	/**
	 * Rounds the corners of a bitmap, radius in dp.
	 */
	static class RoundedCorners extends BitmapTransformation
	{
		private final float radiusPx;
		private final int radiusDp;

		RoundedCorners(Context context, int radiusDp)
		{
			super(context);
			this.radiusDp = radiusDp;
			// For example, 8 dp on a density 2.0 screen gives a 16 px radius.
			this.radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
		{
			int width = toTransform.getWidth();
			int height = toTransform.getHeight();
			// Reuses a pooled bitmap of the same size when one is free; the pool returns null
			// otherwise.
			Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
			if (result == null)
			{
				result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// The rect has exactly the source size, so the shader paints the source pixel for
			// pixel and only the corners are cut.
			new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radiusPx, radiusPx, paint);
			return result;
		}

		@Override
		public String getId()
		{
			// Glide caches results by this id, so it must change with the output; it carries
			// radiusDp, which sets the radius on a given screen.
			return "ImageLoader.RoundedCorners(" + radiusDp + ")";
		}
	}
}
