/*
 * Adds the mobile-network transfer permission switch to the network state callbacks this interface
 * extends.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze;

import com.cyroza.im.net.netstate.INetStateChangeListener;

public interface INetAndTransmitEventListener extends INetStateChangeListener {

  void onSetTransmit(boolean isTransmit);

}
