/*
 * Turns a request failure into a short Chinese message for display. exceptionHandler picks the
 * message from the exception type. For an HttpException it delegates to the status-range mapping,
 * which the public int overload also exposes.
 */
package com.cyroza.baseapp.service;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * <p/>
 * 功能说明 网络异常处理工具类
 */

public class RxExceptionUtil {
    public static String exceptionHandler(Throwable e) {
        String errMsg = "";
        // The first matching check wins. A null e passes every check and then throws
        // NullPointerException at printStackTrace.
        if (e instanceof UnknownHostException) {
            errMsg = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            errMsg = "请求网络超时";
        } else if (e instanceof HttpException) {
            errMsg = convertStatusCode((HttpException) e);
        } else if (e instanceof ParseException || e instanceof JSONException) {
            errMsg = "数据解析错误";
        } else if (e instanceof ConnectException) {
            errMsg = "连接错误";
        } else {
            errMsg = "未知错误";
        }

        e.printStackTrace();

        return errMsg;
    }

    private static String convertStatusCode(HttpException httpException) {
        String msg;
        // The ranges are half-open. For example, 404 gives the 4xx message, while 200 or 600 falls
        // through and returns the exception's own message().
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = httpException.message();
        }
        return msg;
    }

    /**
     * Uses the same ranges, but any code outside 300 to 599, such as 200 or 0, yields the
     * unknown-error text.
     */
    public static String convertStatusCode(int code) {
        String msg;
        if (code >= 500 && code < 600) {
            msg = "服务器处理请求出错";
        } else if (code >= 400 && code < 500) {
            msg = "服务器无法处理请求";
        } else if (code >= 300 && code < 400) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = "未知错误";
        }
        return msg;
    }
}
