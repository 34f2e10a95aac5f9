package com.cyroza.module.im.listener;

import com.cyroza.im.model.XMessage;

/**
 * Actions on a message row of the chat list.
 */
public interface OnMsgItemClickListener {
    /** Put the text of a revoked message back into the input. */
    void onReeditClick(String content);

    /**
     * Delete, forward and long press each receive the row's message.
     */
    void onDeleteClick(XMessage xMessage);

    /** Multi-select mode was entered. */
    void onSelectMoreClick();

    void onForwardClick(XMessage xMessage);

    /** The failed-status icon was tapped. */
    void onResendClick(XMessage xMessage);

    /**
     * Long press on the row's icon.
     */
    void onIconLongClick(XMessage xMessage);
}
