/*
 * Binds the base manager to ChannelMessage by returning enum singletons for both state handlers,
 * the timeout manager and the transmitter. Each getter returns the same INSTANCE, so every
 * ChannelFileTransmitManager object shares one set of these objects.
 */
package com.cyroza.im.filetransmit.manager;

import com.cyroza.im.filetransmit.realtransmit.ChannelFileTransmitInstance;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileTransmit;
import com.cyroza.im.filetransmit.statehandler.ChannelDownloadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.ChannelUploadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.timeout.ChannelTimeoutManagerInstance;
import com.cyroza.im.filetransmit.timeout.interfaze.ITimeoutManager;
import com.cyroza.im.model.channebean.ChannelMessage;

public class ChannelFileTransmitManager extends BaseFileTransmitManager<ChannelMessage> {

  @Override
  public IFileMsgStateCallbackHandler<ChannelMessage> getIFileUploadStateHandler() {
    return ChannelUploadStateCallbackHandlerInstance.INSTANCE;
  }

  @Override
  public IFileMsgStateCallbackHandler<ChannelMessage> getIFileDownloadStateHandler() {
    return ChannelDownloadStateCallbackHandlerInstance.INSTANCE;
  }

  @Override
  public ITimeoutManager<ChannelMessage> getTimeoutManager() {
    // This is the timeout manager whose tasks the base init listener cancels on both kinds of
    // pause.
    return ChannelTimeoutManagerInstance.INSTANCE;
  }

  @Override
  public IFileTransmit<ChannelMessage> getFileTransmit() {
    // A second manager object would drive this same transmitter.
    return ChannelFileTransmitInstance.INSTANCE;
  }

}
