package com.cyroza.module.im.bean;

/**
 * IM login ticket as IMManager.doParam takes it.
 */
public class IMLoginBean {
    /** IM uid. */
    public long userId;
    /**
     * Login credential for userId; it holds until the server time passes tokenValidity.
     */
    public String token;
    /** Token expiry in ms, compared with the IM server time. */
    public long tokenValidity;
}
