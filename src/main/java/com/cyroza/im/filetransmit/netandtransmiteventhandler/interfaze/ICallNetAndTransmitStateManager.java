/*
 * Lets a class expose the manager that registers its transfer listeners.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze;

public interface ICallNetAndTransmitStateManager {

  INetAndTransmitStateManager getNetAndTransmitStateManager();

}
