/*
 * Binds the shared timeout logic to XMessage: timeouts on received messages go to the XMessage
 * download state handler singleton, those on sent messages to the upload one.
 */
package com.cyroza.im.filetransmit.timeout.impl;

import com.cyroza.im.filetransmit.statehandler.XMsgDownloadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.XMsgUploadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.model.XMessage;

public class XMsgTimeoutManager extends BaseTimeoutManager<XMessage> {

    @Override
    public IFileMsgStateCallbackHandler<XMessage> getIFileUploadStateHandler() {
        return XMsgUploadStateCallbackHandlerInstance.INSTANCE;
    }

    @Override
    public IFileMsgStateCallbackHandler<XMessage> getIFileDownloadStateHandler() {
        return XMsgDownloadStateCallbackHandlerInstance.INSTANCE;
    }
}
