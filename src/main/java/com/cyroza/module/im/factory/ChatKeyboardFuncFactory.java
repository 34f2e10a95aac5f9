package com.cyroza.module.im.factory;

import android.content.Context;

/**
 * One entry of the chat keyboard's "+" panel: an icon, a name and what it does when tapped.
 */
public abstract class ChatKeyboardFuncFactory {
    /**
     * Icon resource id, as passed in imgRId.
     */
    public int funcIcon;
    public String funcName;

    public ChatKeyboardFuncFactory(int imgRId, String fname) {
        this.funcIcon = imgRId;
        this.funcName = fname;
    }

    /**
     * Each entry decides its own action; the caller only supplies a Context.
     */
    public abstract void doFunction(Context context);
}
