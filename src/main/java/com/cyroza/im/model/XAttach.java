/*
 * Defines the contract for a message attachment: numeric codes for its delivery status and content
 * type, plus paired getters and setters. Through these, an attachment is tied to a message id and
 * a group id. Implementations hold the values; the interface itself keeps only constants.
 */
package com.cyroza.im.model;

public interface XAttach {
    /**
     * Status codes are zero or negative: 0 means success, -1 and -2 cover outgoing sends, and -3
     * and -4 cover received items.
     */
    int STATUS_FAILURE = -2;         //失败
    int STATUS_SENDING = -1;         //发送中
    int STATUS_SUCCESS = 0;          //成功
    int STATUS_RECVUNREAD = -4;     // 接收未读  文件未下载
    int STATUS_RECVREAD = -3;       // 接收已读  文件下载

    /**
     * Type codes run from 1 to 10 without gaps, with 99 set apart for pass-through messages.
     */
    int TYPE_TEXT = 1; //文本
    int TYPE_VOICE = 2; //语音
    int TYPE_IMAGE = 3; //图片
    int TYPE_VIDEO = 4; //视频
    int TYPE_LOCTION = 5; //位置
    int TYPE_ATTACH = 6; //附件
    int TYPE_CARD = 7; //名片
    int TYPE_GROUP_OPT = 8;//群组操作
    int TYPE_MERGER_FORWARD = 9;//合并转发
    int TYPE_SYSTEM = 10;//系统消息
    int TYPE_TRANS = 99;//透传消息

    /**
     * Each attachment is linked to its message and its group through these two string ids.
     */
    String getMsgId();

    void setMsgId(String msgid);

    String getGroupId();

    void setGroupId(String groupId);

    int getAttachType();

    void setAttachType(int attachType);

    String getAttachId();

    void setAttachId(String attachId);

    String getAttachName();

    void setAttachName(String attachName);

    String getAttachContent();

    void setAttachContent(String attachContent);

    String getAttachUrl();

    void setAttachUrl(String attachUrl);

    int getAttachUpload();

    void setAttachUpload(int attachUpload);

    long getAttachUploadTime();

    void setAttachUploadTime(long attachUploadTime);

    double getAttachLatitude();

    void setAttachLatitude(double attachLatitude);

    double getAttachLongitude();

    void setAttachLongitude(double attachLongitude);

    int getAttachPlayTime();

    void setAttachPlayTime(int attachPlayTime);

    int getAttachWidth();

    void setAttachWidth(int attachWidth);

    int getAttachHeight();

    void setAttachHeight(int attachHeight);

    int getAttachSize();

    void setAttachSize(int attachSize);

    String getOriginalPath();

    void setOriginalPath(String originalPath);

    String getOriginalvideo();

    void setOriginalvideo(String originalvideo);

    boolean getAttachOrigiImg();

    void setAttachOrigiImg(boolean attachOrigiImg);

    int getAttachStatus();

    void setAttachStatus(int attachStatus);

    String getAttachExtra();

    void setAttachExtra(String attachExtra);

    boolean getAttachIsRead();

    void setAttachIsRead(boolean attachIsRead);
}
