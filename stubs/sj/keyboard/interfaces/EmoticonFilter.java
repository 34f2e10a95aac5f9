/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served here): a text filter run by
 * EmoticonsEditText on every text change, so subclasses can put image spans over emoticon tokens.
 */
package sj.keyboard.interfaces;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

public abstract class EmoticonFilter {

    /**
     * Called after the text of {@code editText} changed: {@code lengthAfter} characters at {@code start}
     * replaced {@code lengthBefore} old ones.
     */
    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    /** The drawable with the given id, or null when there is none. */
    public static Drawable getDrawable(Context context, int resId) {
        if (context == null || resId == 0) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
