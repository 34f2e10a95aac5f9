/*
 * Renders HTML into a Spanned in which the img tags built by getTag are drawn as drawable
 * resources. The resource id is taken from the src value, and the image getter scales each
 * drawable to a fixed size.
 */
package com.bradania.library.ui.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import com.bradania.library.develop.base.UtilsBase;

public class HtmlUtils extends UtilsBase {
    public static Spanned getSpanned(String html, final Html.ImageGetter imageGetter) {
        return Html.fromHtml(html, imageGetter, null);
    }

    /**
     * Each src must be a decimal integer like the one getTag writes; otherwise Integer.parseInt
     * throws NumberFormatException.
     */
    public static Html.ImageGetter getImageGetterInstance(final float scaleWidth, final float scaleHeight) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // source为图片的资源ID
                int emojiDimen = Integer.parseInt(source);
                // 显示表情包
                Drawable drawable = getContext().getResources().getDrawable(emojiDimen);
                // The float sizes are truncated to int, so 24.9f becomes a 24-pixel bound.
                drawable.setBounds(0, 0, (int) scaleWidth, (int) scaleHeight);
                return drawable;
            }
        };
    }

    public static String getTag(int resID) {
        return "<img src='" + resID + "'/>";
    }
}
