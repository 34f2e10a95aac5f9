/*
 * Tracks whether the device is on a mobile network and whether transfers are allowed there. It
 * turns network changes and permission switches into pause or restart calls sent to every
 * registered listener. For example, moving to mobile with permission off pauses all transfers
 * without changing their state. They stay paused until onNetToWiFi or onSetTransmit(true) triggers
 * a restart.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler;

import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.INetAndTransmitEventListener;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.INetAndTransmitStateManager;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner.ITransmitEventListenerOuter;

import java.util.ArrayList;
import java.util.List;

public class NetAndTransmitStateManager implements INetAndTransmitStateManager, INetAndTransmitEventListener {

  /**
   * Duplicates are not rejected; listeners are called in registration order, once per
   * registration.
   */
  private List<ITransmitEventListenerOuter> listenerList = new ArrayList<>();

  private boolean isMobileNet = false;// 当前是否为移动网络

  /**
   * Set by onSetTransmit.
   */
  private boolean isTransmitPermitInMobileNet = false;// 是否在移动网络下允许上传下载

  @Override
  public void registerTransmitEventListener(ITransmitEventListenerOuter transmitEvent) {
    listenerList.add(transmitEvent);
  }

  @Override
  public void unRegisterTransmitEventListener(ITransmitEventListenerOuter transmitEvent) {
    // remove drops only the first equal entry, so a listener registered twice still gets events
    // afterwards.
    if (listenerList.contains(transmitEvent)) {
      listenerList.remove(transmitEvent);
    }
  }

  @Override
  public void onNetDisconnect() {
    // Clearing the flag means a later onSetTransmit(false) takes no pause action while
    // disconnected.
    isMobileNet = false;
    onPauseAllNotChangeState();
  }

  @Override
  public void onNetToMobile() {
    isMobileNet = true;
    // Both branches pause first; when permitted, restart follows so transfers resume on the new
    // network.
    if (isTransmitPermitInMobileNet) {
      onPauseAllNotChangeState();
      restartAll();
    } else {
      onPauseAllNotChangeState();
    }
  }

  /**
   * 不改变状态暂停上传下载
   */
  private void onPauseAllNotChangeState() {
    for (ITransmitEventListenerOuter listener : listenerList) {
      listener.onPauseAllNotChangeState();
    }
  }

  /**
   * 暂停上传下载，改变任务状态
   */
  private void onPauseAllChangeState() {
    for (ITransmitEventListenerOuter listener : listenerList) {
      listener.onPauseAllChangeState();
    }
  }

  @Override
  public void onNetToWiFi() {
    // WiFi restarts all transfers whatever the mobile permission flag says.
    isMobileNet = false;
    onPauseAllNotChangeState();
    restartAll();
  }


  /**
   * 重新开始所有上传下载
   */
  private void restartAll() {
    for (ITransmitEventListenerOuter listener : listenerList) {
      listener.onRestartAll();
    }
  }

  @Override
  public void onSetTransmit(boolean isTransmit) {
    // false pauses on a mobile network with a state change, unlike the network paths, which keep
    // task state as it is.
    isTransmitPermitInMobileNet = isTransmit;
    if (isTransmit) {
      // Enabling restarts every listener whatever the current network, even when disconnected.
      restartAll();
    } else if (isMobileNet) {
      onPauseAllChangeState();
    }
  }

  @Override
  public boolean isMobileNet() {
    return isMobileNet;
  }

  @Override
  public boolean isTransmitPermitInMobileNet() {
    return isTransmitPermitInMobileNet;
  }

}
