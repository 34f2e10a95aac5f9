/*
 * Stand-in for the emoji part of XhsEmoticonsKeyboard (com.sj.emoji, not served here): the image
 * span drawn over a Unicode emoji.
 */
package com.sj.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }
}
