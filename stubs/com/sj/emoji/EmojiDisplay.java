/*
 * Stand-in for the emoji part of XhsEmoticonsKeyboard (com.sj.emoji, not served here): finds Unicode
 * emoji in text and puts an image span over each one that has a drawable named "emoji_0x<hex>".
 * Emoji without such a drawable stay text (the system font draws them).
 */
package com.sj.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiDisplay {

    /** Emoji blocks: misc symbols/dingbats, and the supplementary-plane pictographs. */
    private static final Pattern EMOJI = Pattern.compile(
            "[\\u2600-\\u27BF]|[\\uD83C-\\uD83E][\\uDC00-\\uDFFF]");

    public static Matcher getMatcher(CharSequence text) {
        return EMOJI.matcher(text);
    }

    public static void emojiDisplay(Context context, Spannable spannable, String emojiHex, int fontSize, int start, int end) {
        int resId = context.getResources().getIdentifier("emoji_0x" + emojiHex, "drawable", context.getPackageName());
        if (resId == 0) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, fontSize, fontSize);
        spannable.setSpan(new EmojiSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
