/*
 * Plain bean with six string properties holding a channel message's push data, read and written as
 * JSON by fastjson. Its last property is extras, while XPushData calls it extra, so JSON written
 * by one type does not fill that property when parsed as the other.
 */
package com.cyroza.im.model.channebean;

/**
 * Push payload of a channel message (ProtoChannel push data), kept as JSON in ChannelMessage.pushDataStr.
 */
public class ChannelPushData {

    private String msgId;
    private String title;
    private String content;
    private String activity;
    private String url;
    private String extras;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
