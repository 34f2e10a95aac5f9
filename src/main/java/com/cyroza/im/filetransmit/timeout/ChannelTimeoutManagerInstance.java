/*
 * Enum singleton holding one ChannelTimeoutManager and forwarding every ITimeoutManager call to
 * it, so everything using INSTANCE shares one timeout map. The JVM creates INSTANCE once, at class
 * initialization.
 */
package com.cyroza.im.filetransmit.timeout;

import com.cyroza.im.filetransmit.timeout.impl.ChannelTimeoutManager;
import com.cyroza.im.filetransmit.timeout.interfaze.ITimeoutManager;
import com.cyroza.im.model.channebean.ChannelMessage;

public enum ChannelTimeoutManagerInstance implements ITimeoutManager<ChannelMessage>{
    INSTANCE;

    private ChannelTimeoutManager timeoutManager = new ChannelTimeoutManager();

    @Override
    public void addTask(ChannelMessage msg) {
        timeoutManager.addTask(msg);
    }

    @Override
    public boolean cancelTask(ChannelMessage msg) {
        // True only if a pending task for this msgId existed and was stopped.
        return timeoutManager.cancelTask(msg);
    }

    @Override
    public void cancelAllFileMsgTaskNotifyState() {
        timeoutManager.cancelAllFileMsgTaskNotifyState();
    }

    @Override
    public void cancelAllFileMsgTaskNotNotifyState() {
        timeoutManager.cancelAllFileMsgTaskNotNotifyState();
    }

}
