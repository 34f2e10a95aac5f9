/*
 * Exposes one process-wide file transmitter for ChannelMessage items as an enum singleton. Every
 * upload, download, pause, restart, cancel and state query forwards unchanged to a single
 * ChannelFileTransmit built when the constant is initialised, so all callers share that object's
 * queues and state.
 */
package com.cyroza.im.filetransmit.realtransmit;

import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileTransmit;
import com.cyroza.im.filetransmit.realtransmit.transmit.ChannelFileTransmit;
import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.List;

public enum ChannelFileTransmitInstance implements IFileTransmit<ChannelMessage> {
  /**
   * The JVM initialises this constant once, on first use of the enum, which also runs the
   * constructor exactly once.
   */
  INSTANCE;

  /**
   * The only delegate; no method here adds checks, so null or duplicate messages reach it as
   * given.
   */
  private ChannelFileTransmit fileTransmit;

  ChannelFileTransmitInstance() {
    this.fileTransmit = new ChannelFileTransmit();
  }

  @Override
  public void uploadFile(ChannelMessage file) {
    fileTransmit.uploadFile(file);
  }

  @Override
  public void uploadFile(List<ChannelMessage> fileList) {
    fileTransmit.uploadFile(fileList);
  }

  @Override
  public void pauseUploadFile(ChannelMessage file) {
    fileTransmit.pauseUploadFile(file);
  }

  @Override
  public void restartUploadFile(ChannelMessage file) {
    fileTransmit.restartUploadFile(file);
  }

  @Override
  public void cancelUploadFile(ChannelMessage file) {
    fileTransmit.cancelUploadFile(file);
  }

  @Override
  public void downloadFile(ChannelMessage file) {
    fileTransmit.downloadFile(file);
  }

  @Override
  public void pauseDownloadFile(ChannelMessage file) {
    fileTransmit.pauseDownloadFile(file);
  }

  @Override
  public void restartDownloadFile(ChannelMessage file) {
    fileTransmit.restartDownloadFile(file);
  }

  @Override
  public void cancelDownloadFile(ChannelMessage file) {
    fileTransmit.cancelDownloadFile(file);
  }

  /**
   * Global pause and restart events also go to the same delegate, so they affect every transfer
   * started through INSTANCE.
   */
  @Override
  public void onPauseAllNotChangeState() {
    fileTransmit.onPauseAllNotChangeState();
  }

  @Override
  public void onPauseAllChangeState() {
    fileTransmit.onPauseAllChangeState();
  }

  @Override
  public void onRestartAll() {
    fileTransmit.onRestartAll();
  }

  /**
   * Returns the delegate's int state code as is; the id string is passed through without parsing.
   */
  @Override
  public int getDownLoadFileState(String fileIds) {
    return fileTransmit.getDownLoadFileState(fileIds);
  }
}
