package com.cyroza.im.utils;

/**
 * 频道框架参数
 */

public class ChannelParamter {

    //频道测试环境
    public static int APP_ID_CHANNEL__DEV = 123456789;
    //频道服务器地址
    public static String CHANNEL_SERVER_PATH_DEV = "http://10.69.8.230:8080/";

}
