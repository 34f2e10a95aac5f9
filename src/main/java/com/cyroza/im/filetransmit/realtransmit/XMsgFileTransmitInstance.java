/*
 * Exposes one process-wide file transmitter for XMessage items as an enum singleton. Each upload,
 * download, pause, restart, cancel and state query, and each global pause or restart event, is
 * forwarded unchanged to one XMsgFileTransmit created when the constant is first initialised, so
 * every caller shares that delegate's state.
 */
package com.cyroza.im.filetransmit.realtransmit;

import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileTransmit;
import com.cyroza.im.filetransmit.realtransmit.transmit.XMsgFileTransmit;
import com.cyroza.im.model.XMessage;

import java.util.List;

public enum XMsgFileTransmitInstance implements IFileTransmit<XMessage> {
  /**
   * Initialised once by the JVM on first access, which builds the delegate below.
   */
  INSTANCE;

  /**
   * Shared by all callers; null or duplicate messages are passed on without any check here.
   */
  private XMsgFileTransmit fileTransmit;

  XMsgFileTransmitInstance() {
    this.fileTransmit = new XMsgFileTransmit();
  }

  @Override
  public void uploadFile(XMessage file) {
    fileTransmit.uploadFile(file);
  }

  @Override
  public void uploadFile(List<XMessage> fileList) {
    fileTransmit.uploadFile(fileList);
  }

  @Override
  public void pauseUploadFile(XMessage file) {
    fileTransmit.pauseUploadFile(file);
  }

  @Override
  public void restartUploadFile(XMessage file) {
    fileTransmit.restartUploadFile(file);
  }

  @Override
  public void cancelUploadFile(XMessage file) {
    fileTransmit.cancelUploadFile(file);
  }

  @Override
  public void downloadFile(XMessage file) {
    fileTransmit.downloadFile(file);
  }

  @Override
  public void pauseDownloadFile(XMessage file) {
    fileTransmit.pauseDownloadFile(file);
  }

  @Override
  public void restartDownloadFile(XMessage file) {
    fileTransmit.restartDownloadFile(file);
  }

  @Override
  public void cancelDownloadFile(XMessage file) {
    fileTransmit.cancelDownloadFile(file);
  }

  /**
   * Whatever state code the delegate returns for the id string is returned unchanged.
   */
  @Override
  public int getDownLoadFileState(String fileIds) {
    return fileTransmit.getDownLoadFileState(fileIds);
  }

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
}
