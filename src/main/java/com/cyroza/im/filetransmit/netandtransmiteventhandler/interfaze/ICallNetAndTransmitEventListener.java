/*
 * Lets a class expose the listener that receives network and permission events.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze;

public interface ICallNetAndTransmitEventListener {

  INetAndTransmitEventListener getNetAndTransmitEventListener();

}
