/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served here): measuring helper for emoticon spans.
 */
package sj.keyboard.utils;

import android.graphics.Paint;
import android.widget.EditText;

public class EmoticonsKeyboardUtils {

    /** Height in px of one line of the edit text's current font (top to bottom). */
    public static int getFontHeight(EditText editText) {
        Paint.FontMetrics fm = editText.getPaint().getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }
}
