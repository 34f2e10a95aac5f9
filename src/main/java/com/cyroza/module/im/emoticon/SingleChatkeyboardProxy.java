/*
 * Builds a chat keyboard proxy that passes the keyboard, context and resizing layout unchanged to
 * the base class, supplies no function factories and does nothing on touch.
 */
package com.cyroza.module.im.emoticon;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.cyroza.module.im.factory.ChatKeyboardFuncFactory;
import com.cyroza.module.im.widget.SizeChangedListenerFrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SingleChatkeyboardProxy extends BaseChatKeyboardProxy {

    public SingleChatkeyboardProxy(EmoticonKeyboard etKey, Context mContext, SizeChangedListenerFrameLayout mChatMeRl){
        super(etKey,mContext,mChatMeRl);
    }
    @Override
    protected Map<Integer, ChatKeyboardFuncFactory> hookFuctions() {
        // A new empty map is returned on each call, so this proxy contributes no integer-keyed
        // function factories.
        Map<Integer, ChatKeyboardFuncFactory> map = new HashMap<Integer, ChatKeyboardFuncFactory>();
        return map;
    }

    /**
     * Touch events reach this override and are dropped without any action.
     */
    @Override
    protected void onTouchToExecute(View v, MotionEvent event) {
    }

}
