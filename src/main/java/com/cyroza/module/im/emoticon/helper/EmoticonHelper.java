package com.cyroza.module.im.emoticon.helper;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.cyroza.module.im.emoticon.filter.DrawableFilter;

/**
 * Shows message text with its emoticon tokens ("[YY]") drawn as images.
 */
public class EmoticonHelper {

    /**
     * Sets {@code text} on {@code tv}, emoticons sized to the view's font height. Text with a token that
     * is no known emoticon is shown as plain text.
     */
    public static void spannableDrawableFilter(TextView tv, String text) {
        String content = text == null ? "" : text;
        Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
        // Full line height, rounded up: top -18.5 and bottom 4.9 give 24 px, so an emoticon fills
        // one text line.
        int size = (int) Math.ceil(fm.bottom - fm.top);
        Spannable spannable = DrawableFilter.spannableFilter(tv.getContext(), new SpannableStringBuilder(content),
                content, size, null);
        // A null result means no spans were made; the text is shown unchanged.
        if (spannable != null) {
            tv.setText(spannable);
        } else {
            tv.setText(content);
        }
    }
}
