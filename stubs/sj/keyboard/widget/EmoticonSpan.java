/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served here): the image span drawn over an
 * emoticon token such as "[YY]".
 */
package sj.keyboard.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmoticonSpan extends ImageSpan {

    public EmoticonSpan(Drawable drawable) {
        super(drawable);
    }
}
