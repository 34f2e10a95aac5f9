/*
 * Stand-in for the emoji part of XhsEmoticonsKeyboard (com.sj.emoji, not served here): lets a caller
 * draw each matched emoji itself.
 */
package com.sj.emoji;

import android.content.Context;
import android.text.Spannable;

public interface EmojiDisplayListener {
    void onEmojiDisplay(Context context, Spannable spannable, String emojiHex, int fontSize, int start, int end);
}
