/*
 * Plain bean with six string properties that XMessage.setPushData serializes with fastjson and
 * getPushData parses back. The JSON keys come from these property names, so renaming one means
 * values already stored under the old key read back as null.
 */
package com.cyroza.im.model;

/**
 * Push payload of a chat message (ProtoIM.PushDataMsg), kept as JSON in XMessage.pushDataStr.
 */
public class XPushData {

    private String msgId;
    private String title;
    private String content;
    private String activity;
    private String url;
    private String extra;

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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
