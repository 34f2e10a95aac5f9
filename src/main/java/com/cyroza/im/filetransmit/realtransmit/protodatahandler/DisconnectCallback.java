/*
 * Notified when the file-transfer connection goes inactive or reports an exception.
 */
package com.cyroza.im.filetransmit.realtransmit.protodatahandler;

public interface DisconnectCallback {
     void onDisconnect();
 }
