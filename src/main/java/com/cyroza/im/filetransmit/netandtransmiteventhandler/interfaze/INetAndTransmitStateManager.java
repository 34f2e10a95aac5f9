/*
 * Query side of the network state manager: listener registration, plus reads of the two flags that
 * decide whether transfers pause or restart.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze;

import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner.ITransmitEventListenerOuter;

public interface INetAndTransmitStateManager {

  void registerTransmitEventListener(ITransmitEventListenerOuter fileTransmitListener);

  void unRegisterTransmitEventListener(ITransmitEventListenerOuter fileTransmitListener);

  boolean isMobileNet();

  boolean isTransmitPermitInMobileNet();

}
