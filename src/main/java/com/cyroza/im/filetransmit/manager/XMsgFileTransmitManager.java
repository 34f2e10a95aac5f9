/*
 * Binds the base manager to XMessage by returning enum singletons for both state handlers, the
 * timeout manager and the transmitter. Because each getter returns a shared INSTANCE, separate
 * XMsgFileTransmitManager objects work on the same objects.
 */
package com.cyroza.im.filetransmit.manager;

import com.cyroza.im.filetransmit.realtransmit.XMsgFileTransmitInstance;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileTransmit;
import com.cyroza.im.filetransmit.statehandler.XMsgDownloadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.XMsgUploadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.timeout.XMsgTimeoutManagerInstance;
import com.cyroza.im.filetransmit.timeout.interfaze.ITimeoutManager;
import com.cyroza.im.model.XMessage;

public class XMsgFileTransmitManager extends BaseFileTransmitManager<XMessage> {

  @Override
  public IFileMsgStateCallbackHandler<XMessage> getIFileUploadStateHandler() {
    return XMsgUploadStateCallbackHandlerInstance.INSTANCE;
  }

  @Override
  public IFileMsgStateCallbackHandler<XMessage> getIFileDownloadStateHandler() {
    return XMsgDownloadStateCallbackHandlerInstance.INSTANCE;
  }

  @Override
  public ITimeoutManager<XMessage> getTimeoutManager() {
    // The base init listener cancels this manager's tasks whenever transfers are paused.
    return XMsgTimeoutManagerInstance.INSTANCE;
  }

  @Override
  public IFileTransmit<XMessage> getFileTransmit() {
    // All upload, download and state queries in the base class end here.
    return XMsgFileTransmitInstance.INSTANCE;
  }

}
