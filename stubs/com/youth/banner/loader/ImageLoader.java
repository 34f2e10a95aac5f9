/*
 * Stand-in for Banner (com.youth.banner, not served here): loads one banner image into the ImageView
 * the banner made for it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows {@code path} (whatever the banner was given as one image) in {@code imageView}. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** Makes the view one page shows; a plain centre-cropped ImageView unless overridden. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
