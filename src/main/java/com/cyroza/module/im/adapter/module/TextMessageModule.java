/*
 * Renders a text message by making the holder's content view visible and passing the message body
 * to EmoticonHelper, which puts it into that view.
 */
package com.cyroza.module.im.adapter.module;

import android.content.Context;
import android.view.View;

import com.cyroza.im.model.XMessage;
import com.cyroza.module.im.emoticon.helper.EmoticonHelper;
import com.cyroza.module.im.viewholder.MessageHolder;

public class TextMessageModule {
    private static TextMessageModule mImModule;

    /**
     * Creates one shared instance on first use; it holds no state between init calls.
     */
    public static TextMessageModule getInstance() {
        if (mImModule == null) {
            synchronized (TextMessageModule.class) {
                if (mImModule == null) {
                    mImModule = new TextMessageModule();
                }
            }
        }
        return mImModule;
    }
    public void init(Context mContext, MessageHolder mHolder, XMessage xMessage) {
        mHolder.tvMessageContent.setVisibility(View.VISIBLE);
        EmoticonHelper.spannableDrawableFilter(mHolder.tvMessageContent, xMessage.getMsgBody());
    }

}
