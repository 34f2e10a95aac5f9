/*
 * Routes file upload and download requests for one message type to a transmitter chosen by a
 * subclass, and links that transmitter to network events. The subclass supplies four getters: the
 * upload state handler, the download state handler, the timeout manager and the transmitter. init
 * registers a listener on the shared network state singleton. That listener turns pause events
 * into transmitter pauses plus timeout cancellation, and turns restart events into transmitter
 * restarts. Every other public method forwards its argument unchanged to one of these objects, so
 * this class holds no state of its own.
 */
package com.cyroza.im.filetransmit.manager;

import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.NetAndTransmitStateManagerInstance;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.ICallNetAndTransmitStateManager;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.INetAndTransmitStateManager;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner.ITransmitEventListenerOuter;
import com.cyroza.im.filetransmit.realtransmit.interfaze.ICallFileTransmitOuter;
import com.cyroza.im.filetransmit.statehandler.interfaze.ICallDownloadFileMsgStateHandler;
import com.cyroza.im.filetransmit.statehandler.interfaze.ICallUploadFileMsgStateHandler;
import com.cyroza.im.filetransmit.timeout.interfaze.ICallTimeoutManager;
import com.cyroza.im.filetransmit.transmit.IFileTransmitManagerInner;
import com.cyroza.im.model.BaseMsg;

import java.util.List;

public abstract class BaseFileTransmitManager<T extends BaseMsg> implements IFileTransmitManagerInner<T>,
  ICallFileTransmitOuter<T>, ICallDownloadFileMsgStateHandler<T>, ICallUploadFileMsgStateHandler<T>,
  ICallTimeoutManager<T>, ICallNetAndTransmitStateManager {

  /**
   * Call init once per manager. Each call adds another listener to the shared singleton, and each
   * registered copy runs every pause and restart again.
   */
  @Override
  public void init() {
    getNetAndTransmitStateManager().registerTransmitEventListener(new ITransmitEventListenerOuter() {
      @Override
      public void onPauseAllNotChangeState() {
        // The transmitter is paused before its timeout tasks are cancelled, and those tasks are
        // dropped without a state notification, so task state stays as it was.
        getFileTransmit().onPauseAllNotChangeState();
        getTimeoutManager().cancelAllFileMsgTaskNotNotifyState();
      }

      @Override
      public void onPauseAllChangeState() {
        getFileTransmit().onPauseAllChangeState();
        // In this branch the timeout tasks are cancelled with a state notification, to match the
        // state-changing pause above.
        getTimeoutManager().cancelAllFileMsgTaskNotifyState();
      }

      @Override
      public void onRestartAll() {
        // Restart only reaches the transmitter; the timeout manager is not called here.
        getFileTransmit().onRestartAll();
      }
    });
  }

  /**
   * Listeners go to the subclass's state handlers, not to the transmitter, and upload and download
   * listeners are kept in separate handlers.
   */
  @Override
  public void registerFileDownloadListener(IFileTransmitStateCallBack<T> fileDownLoadStateCallBack) {
    getIFileDownloadStateHandler().registerListener(fileDownLoadStateCallBack);
  }

  @Override
  public void unRegisterFileDownloadListener(IFileTransmitStateCallBack<T> fileDownLoadStateCallBack) {
    getIFileDownloadStateHandler().unRegisterListener(fileDownLoadStateCallBack);
  }

  @Override
  public void registerFileUploadListener(IFileTransmitStateCallBack<T> fileUpLoadStateCallBack) {
    getIFileUploadStateHandler().registerListener(fileUpLoadStateCallBack);
  }

  @Override
  public void unRegisterFileUploadListener(IFileTransmitStateCallBack<T> fileUpLoadStateCallBack) {
    getIFileUploadStateHandler().unRegisterListener(fileUpLoadStateCallBack);
  }

  @Override
  public void uploadFile(T msg) {
    getFileTransmit().uploadFile(msg);
  }

  @Override
  public void uploadFile(List<T> msgList) {
    getFileTransmit().uploadFile(msgList);
  }

  @Override
  public void pauseUploadFile(T msg) {
    getFileTransmit().pauseUploadFile(msg);
  }

  @Override
  public void restartUploadFile(T msg) {
    getFileTransmit().restartUploadFile(msg);
  }

  @Override
  public void cancelUploadFile(T msg) {
    getFileTransmit().cancelUploadFile(msg);
  }

  @Override
  public void downloadFile(T msg) {
    getFileTransmit().downloadFile(msg);
  }

  @Override
  public void pauseDownloadFile(T msg) {
    getFileTransmit().pauseDownloadFile(msg);
  }

  @Override
  public void restartDownloadFile(T msg) {
    getFileTransmit().restartDownloadFile(msg);
  }

  @Override
  public void cancelDownloadFile(T msg) {
    getFileTransmit().cancelDownloadFile(msg);
  }

  @Override
  public int getDownLoadFileState(String fileId) {
    return getFileTransmit().getDownLoadFileState(fileId);
  }

  @Override
  public INetAndTransmitStateManager getNetAndTransmitStateManager() {
    // Every subclass gets the same enum singleton, so one network event reaches the managers for
    // all message types.
    return NetAndTransmitStateManagerInstance.INSTANCE;
  }

}
