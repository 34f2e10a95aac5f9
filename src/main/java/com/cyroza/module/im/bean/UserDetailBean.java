package com.cyroza.module.im.bean;

/**
 * A chat member as shown in member lists: display name and IM id.
 */
public class UserDetailBean {
    private String name;
    /**
     * Kept as a String, unlike the long IMLoginBean.userId.
     */
    private String imId;

    public void setName(String name) {
        this.name = name;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }
}
