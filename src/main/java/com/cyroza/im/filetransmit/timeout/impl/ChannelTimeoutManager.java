/*
 * Binds the shared timeout logic to channel messages: a timed-out received message is reported to
 * the channel download state handler singleton, a sent one to the channel upload state handler
 * singleton.
 */
package com.cyroza.im.filetransmit.timeout.impl;

import com.cyroza.im.filetransmit.statehandler.ChannelDownloadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.ChannelUploadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.model.channebean.ChannelMessage;

public class ChannelTimeoutManager extends BaseTimeoutManager<ChannelMessage> {

    @Override
    public IFileMsgStateCallbackHandler<ChannelMessage> getIFileUploadStateHandler() {
        return ChannelUploadStateCallbackHandlerInstance.INSTANCE;
    }

    @Override
    public IFileMsgStateCallbackHandler<ChannelMessage> getIFileDownloadStateHandler() {
        return ChannelDownloadStateCallbackHandlerInstance.INSTANCE;
    }
}
