/*
 * Declares the facade contract for message file transfers. It combines the ITransmitCore
 * operations over BaseMsg with listener registration and batch upload for each message kind, and a
 * switch for transfers over a mobile network.
 */
package com.cyroza.im.filetransmit.interfaze;

import com.cyroza.im.filetransmit.transmit.ITransmitCore;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.List;

public interface IFileTransmitManager extends ITransmitCore<BaseMsg> {
    
    /**
     * Listeners are typed by message kind, so a callback for XMessage cannot be registered for
     * ChannelMessage transfers. Register and unregister come in matching pairs.
     */
    void registerXMessageFileDownloadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack);

    void unRegisterXMessageFileDownloadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack);

    void registerXMessageFileUploadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack);

    void unRegisterXMessageFileUploadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack);

    
    void registerChannelMessageFileDownloadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack);

    void unRegisterChannelMessageFileDownloadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack);

    void registerChannelMessageFileUploadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack);

    void unRegisterChannelMessageFileUploadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack);


    void uploadXMessageList(List<XMessage> xMessageList);

    void uploadChannelMessageList(List<ChannelMessage> channelMessageList);

    /**
     * Sets whether transfers may use a mobile network, and isTransmitAllowedInMobileNet reads the
     * same setting back.
     */
    void setTransmitAllowedInMobileNet(boolean allowed);
    boolean isTransmitAllowedInMobileNet();
}
