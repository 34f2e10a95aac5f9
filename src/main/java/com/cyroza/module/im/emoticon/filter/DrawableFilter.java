/*
 * Replaces bracketed names made of letters, digits or CJK characters with EmoticonSpan images
 * whose resource ids come from SystemEmoticons. filter re-spans an EditText from the edited offset
 * onward, while the static spannableFilter spans any Spannable, optionally handing each match to a
 * listener. Both paths place the image through emoticonDisplay.
 */
package com.cyroza.module.im.emoticon.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.widget.EditText;

import com.cyroza.module.im.emoticon.emoticons.SystemEmoticons;
import com.sj.emoji.EmojiDisplayListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonSpan;

/**
 * <p/>
 * desc : 显示表情的filter
 */
public class DrawableFilter extends EmoticonFilter {

    /**
     * A sentinel meaning no fixed size: filter replaces it with the font height, and
     * emoticonDisplay falls back to the drawable's own dimensions.
     */
    public static final int WRAP_DRAWABLE = -1;
    /**
     * 表情正则*/
    public static final Pattern RANGE = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");
    /**
     * Starts as the sentinel, then on the first filter call takes the EditText's font height and
     * keeps it for later calls.
     */
    private int emoticonSize = WRAP_DRAWABLE ;

    /**
     * 返回匹配文本中表情的匹配器。
     */
    public static Matcher getMatcher(CharSequence text){
        return RANGE.matcher(text);
    }

    /**
     * 清除从 start 起已有的表情 Span，再为匹配到的表情重新设置 Span。
     */
    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        emoticonSize = emoticonSize == WRAP_DRAWABLE ? EmoticonsKeyboardUtils.getFontHeight(editText):emoticonSize;
        Spannable span = editText.getText();
        // Spans run from start to the end of the text, so all spans after the edit are rebuilt
        // rather than kept stale.
        clearSpan(span,start,text.toString().length());
        // Matching on the substring makes matcher offsets relative to start, so start is added
        // back; for example, start 5 and a match at 0..4 give a span at 5..9.
        String strText = text.toString().substring(start, text.toString().length());
        Matcher matcher = getMatcher(strText);  //获取正则匹配器
        if(matcher==null)
            return ;
        while (matcher.find()) {  // 正则有发现
            String emoticonStr = matcher.group();  //获取到这个 Group
            // Names that match the pattern but are missing from the map stay as plain text.
            if(SystemEmoticons.emoticonHashMap.get(emoticonStr)!=null) {
                int tmp = SystemEmoticons.emoticonHashMap.get(emoticonStr);// 通过HashMap 里面缓存好的 str  - id 去取相应的　Drawable
                if(tmp>0) {
                    emoticonDisplay(editText.getContext(), editText.getText(), tmp, emoticonSize, start + matcher.start(), start + matcher.end());
                }
            }
        }
    }

    /**
     * 在消息列表中显示表情 Span；未设置监听且遇到未知表情时返回 null。
     */
    public static Spannable spannableFilter(Context context, Spannable spannable, CharSequence resId, int size,
                                            EmojiDisplayListener emojiDisplayListener){
        Matcher matcher = getMatcher(resId);
        if(matcher==null)
            return spannable;
        while (matcher.find()) {
            String emojiStr = matcher.group();
            // Stays 0 for a name missing from the map.
            int tmp = 0;
            if(SystemEmoticons.emoticonHashMap.get(emojiStr)!=null){
                tmp = SystemEmoticons.emoticonHashMap.get(emojiStr);
            }
            // With no listener, an unknown name returns null at once, even though spans for
            // earlier matches are already set on the spannable. With a listener, every match is
            // passed, carrying the id as a decimal string, or "0" when unknown.
            if (null == emojiDisplayListener){
                if(tmp>0){
                    emoticonDisplay(context, spannable, tmp, size, matcher.start(), matcher.end());
                } else {
                    return null;
                }
            } else {
                emojiDisplayListener.onEmojiDisplay(context, spannable, "" + tmp, size, matcher.start(), matcher.end());
            }
        }
        return spannable;
    }


    private void clearSpan(Spannable span, int start, int end){
        // An empty range has nothing to clear.
        if(start==end)
            return;
        // Only EmoticonSpan is removed, so EmojiSpan objects set by EmojiFilter over the same text
        // remain.
        EmoticonSpan spans[] = span.getSpans(start,end,EmoticonSpan.class);
        for(int i=0;i<spans.length;i++){
            span.removeSpan(spans[i]);
        }
    }

    /**
     *
     * @param context 界面的Context
     * @param spannable SpannableStringBuilder 也是实现的 Spannable
     * @param resId 表情图片的资源 id
     * @param size 表情大小，WRAP_DRAWABLE 时使用图片本身的尺寸
     * @param start 匹配规则的 Group 的 Start
     * @param end 匹配规则的 Group 的 End
     */
    public static void emoticonDisplay(Context context, Spannable spannable, int resId, int size, int start, int end) {
        Drawable drawable = getDrawable(context, resId);
        if(drawable == null) {
            return;
        }
        int width;
        // For the sentinel, the drawable's intrinsic height and width are used.
        if(size == WRAP_DRAWABLE) {
             size= drawable.getIntrinsicHeight();
             width = drawable.getIntrinsicWidth();
        } else {
             width = size;
        }
        // Bounds are left 2, top 2, right size, bottom width; with a fixed size of 40 both edges
        // are 40, giving a 38 by 38 square.
        drawable.setBounds(2, 2, size, width);
        EmoticonSpan span = new EmoticonSpan(drawable);
        // SPAN_INCLUSIVE_EXCLUSIVE makes text typed at the span's start join it, while text typed
        // at its end does not.
        spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

}
