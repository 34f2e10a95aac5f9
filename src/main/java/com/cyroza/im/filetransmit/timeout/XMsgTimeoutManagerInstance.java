/*
 * Enum singleton wrapping a single XMsgTimeoutManager; every method forwards to it, so the
 * XMessage state handlers and any other user of INSTANCE share one set of pending timeouts.
 */
package com.cyroza.im.filetransmit.timeout;

import com.cyroza.im.filetransmit.timeout.impl.XMsgTimeoutManager;
import com.cyroza.im.filetransmit.timeout.interfaze.ITimeoutManager;
import com.cyroza.im.model.XMessage;

public enum XMsgTimeoutManagerInstance implements ITimeoutManager<XMessage>{
    INSTANCE;

    private XMsgTimeoutManager timeoutManager = new XMsgTimeoutManager();

    @Override
    public void addTask(XMessage msg) {
        timeoutManager.addTask(msg);
    }

    @Override
    public boolean cancelTask(XMessage msg) {
        return timeoutManager.cancelTask(msg);
    }

    @Override
    public void cancelAllFileMsgTaskNotifyState() {
        // Reports each cancelled message as a transfer error; the next method cancels the same
        // messages silently.
        timeoutManager.cancelAllFileMsgTaskNotifyState();
    }

    @Override
    public void cancelAllFileMsgTaskNotNotifyState() {
        timeoutManager.cancelAllFileMsgTaskNotNotifyState();
    }
}
