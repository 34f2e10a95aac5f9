package com.cyroza.ecp;

/**
 * 自定义Js回调接口
 */
public interface MyJavascriptInterface {

}
