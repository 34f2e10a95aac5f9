package com.cyroza.module.im.listener;

/**
 * Called when a panel of the chat keyboard (emoticons, functions, soft keyboard) opens.
 */
public interface OnFuncPopListener {
    /**
     * EmoticonKeyboard calls it each time its panel opens or switches grid.
     */
    void OnFuncPop();
}
