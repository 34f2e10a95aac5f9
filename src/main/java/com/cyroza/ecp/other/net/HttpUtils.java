/*
 * Static shortcuts that create a new HttpXutils3 for each call and send an asynchronous POST,
 * either to ConstantInfo.getWholeUrl() or to a caller-given URL, with the outcome reported to the
 * callback.
 */
package com.cyroza.ecp.other.net;

import com.bradania.library.ConstantInfo;

import java.util.Map;

/**
 * 网络请求帮助类
 */
public class HttpUtils {

    public static void post(OnRequestCallBack onRequestCallBack, Map<String, String> header, Map<String, String> map) {
        String url = ConstantInfo.getWholeUrl();
        new HttpXutils3(url,onRequestCallBack).post(header,map);
    }

    public static void postByCustomURL(OnRequestCallBack onRequestCallBack, String url, Map<String, String> header, Map<String, String> map) {
        new HttpXutils3(url,onRequestCallBack).post(header,map);
    }
}
