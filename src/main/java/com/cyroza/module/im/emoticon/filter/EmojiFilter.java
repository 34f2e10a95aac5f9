/*
 * Renders Unicode emoji in an EditText by clearing EmojiSpan objects from the edited offset,
 * matching the rest with EmojiDisplay's matcher, and drawing each match from the hex form of its
 * first code point. The flow and size handling follow DrawableFilter.
 */
package com.cyroza.module.im.emoticon.filter;

import android.text.Spannable;
import android.widget.EditText;

import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiSpan;

import java.util.regex.Matcher;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

/**
 * desc : 显示表情的filter
 */
public class EmojiFilter extends EmoticonFilter{

    /**
     * -1 means unset; the first filter call replaces it with the EditText's font height, which is
     * then kept.
     */
    private int emojiSize = -1;

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        emojiSize = emojiSize == -1?EmoticonsKeyboardUtils.getFontHeight(editText):emojiSize;
        Spannable span = editText.getText();
        clearSpan(span,start,text.toString().length());
        String strText = text.toString().substring(start, text.toString().length());
        Matcher matcher = EmojiDisplay.getMatcher(strText);  //获取正则匹配器
        if(matcher==null)
            return ;
        while (matcher.find()) {  // 正则有发现
            String emojiStr = matcher.group();  //获取到这个 Group
            // codePointAt joins a surrogate pair into one code point, and only the first code
            // point is used; U+1F600 becomes "1f600".
            int tmp = Character.codePointAt(emojiStr, 0);
            emojiStr = Integer.toHexString(tmp);
            EmojiDisplay.emojiDisplay(editText.getContext(), editText.getText(), emojiStr, emojiSize,
                    start + matcher.start(), start + matcher.end());
        }
    }

    private void clearSpan(Spannable span, int start, int end){
        if(start==end)
            return;
        // Only EmojiSpan is removed, so image emoticon spans in the range are left alone.
        EmojiSpan spans[] = span.getSpans(start,end,EmojiSpan.class);
        for(int i=0;i<spans.length;i++){
            span.removeSpan(spans[i]);
        }
    }
}
