/*
 * Posts event code 104 through EventDispatcher when triggered, leaving the action to whichever
 * listener handles that code.
 */
package com.cyroza.module.im.emoticon.factory;

import android.content.Context;

import com.cyroza.baseapp.event.EventDispatcher;
import com.cyroza.module.im.factory.ChatKeyboardFuncFactory;

/**
 * <pre>
 *
 * desc   : 选择相册图片
 *
 * </pre>
 */
public class PicSelectorFuncFactory extends ChatKeyboardFuncFactory {

    public PicSelectorFuncFactory(int imgRId, String fname) {
        super(imgRId, fname);
    }

    @Override
    public void doFunction(Context context) {
        EventDispatcher.postEvent(104);
    }
}
