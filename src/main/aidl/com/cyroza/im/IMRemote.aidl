package com.cyroza.im;

import com.cyroza.im.data.Data;
import com.cyroza.im.IMAidlCallback;

/**
 * Client -> IM service (IMBinder).
 */
interface IMRemote {
    void registerCallback(IMAidlCallback cb);

    void unregisterCallback(IMAidlCallback cb);

    /** Data.data = {"uid":long,"appid":int,"token":String} */
    void initLoginParam(in Data data);

    /** Data.data = {"imIp","imPort","imLoadFileUrl"}; null keeps the cached address */
    void connect(in Data data);

    void disConnectAndClear();

    boolean isConnected();

    /** request Data (SenderType codes); false when not connected */
    boolean send(in Data data);

    void setAidlLogState(boolean isAidlLog);
}
