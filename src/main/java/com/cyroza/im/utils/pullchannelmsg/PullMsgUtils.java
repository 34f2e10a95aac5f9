/*
 * Reads the channel's locally stored received sequence id from ChannelMuc's channel map. It
 * returns -1 for an empty channel id or an unknown channel, and addMsg treats -1 as no known
 * position.
 */
package com.cyroza.im.utils.pullchannelmsg;

import android.text.TextUtils;

import com.cyroza.im.manager.base.ChannelMuc;
import com.cyroza.im.model.channebean.ChannelInfo;

public class PullMsgUtils {
    public static long getLastReceivedSeqId(String channelId){
        if(TextUtils.isEmpty(channelId)){
            return -1l;
        }
        ChannelInfo channelInfo = ChannelMuc.getInstance().mapChannelList.get(channelId);
        if(channelInfo!=null){
           return channelInfo.getLocalReceiveSeqId();
        }
        return -1l;
    }


}
