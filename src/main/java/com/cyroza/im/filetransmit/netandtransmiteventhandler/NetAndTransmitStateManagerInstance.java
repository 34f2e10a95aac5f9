/*
 * Holds the single process-wide NetAndTransmitStateManager as an enum constant and forwards every
 * call to it. Java creates enum constants once, during class initialization, so all callers share
 * the same listener list and the same two flags.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler;

import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.INetAndTransmitEventListener;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.INetAndTransmitStateManager;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner.ITransmitEventListenerOuter;

public enum NetAndTransmitStateManagerInstance implements INetAndTransmitStateManager, INetAndTransmitEventListener {

  INSTANCE;

  /**
   * All state lives in this one wrapped object; the enum itself adds none.
   */
  private NetAndTransmitStateManager netAndTransmitStateManager = new NetAndTransmitStateManager();

  @Override
  public void registerTransmitEventListener(ITransmitEventListenerOuter transmitEventListener) {
    // This is the path BaseFileTransmitManager.init uses to attach its pause and restart listener.
    netAndTransmitStateManager.registerTransmitEventListener(transmitEventListener);
  }

  @Override
  public void unRegisterTransmitEventListener(ITransmitEventListenerOuter transmitEventListener) {
    netAndTransmitStateManager.unRegisterTransmitEventListener(transmitEventListener);

  }

  @Override
  public boolean isMobileNet() {
    return netAndTransmitStateManager.isMobileNet();
  }

  @Override
  public boolean isTransmitPermitInMobileNet() {
    return netAndTransmitStateManager.isTransmitPermitInMobileNet();
  }

  @Override
  public void onNetDisconnect() {
    // Network and permission events that enter here reach every listener registered through this
    // singleton.
    netAndTransmitStateManager.onNetDisconnect();
  }

  @Override
  public void onNetToMobile() {
    netAndTransmitStateManager.onNetToMobile();
  }

  @Override
  public void onNetToWiFi() {
    netAndTransmitStateManager.onNetToWiFi();
  }

  @Override
  public void onSetTransmit(boolean isTransmit) {
    netAndTransmitStateManager.onSetTransmit(isTransmit);
  }

}
