package com.bradania.library;

/**
 * Gateway credentials and address.
 */
public class ConstantInfo {

    /** 网关分配的 app_key */
    public static final String API_APP_KEY = "ecp_app";

    /** access_token 不变 */
    public static final String API_APP_ACCESS_TOKEN = "ecp_access_token";

    /** 只参与签名，不发送 */
    public static final String API_APP_SECRET = "ecp_app_secret";

    /**
     * Full gateway URL for the current environment, e.g. "https://gw.example/gopapi".
     */
    public static String getWholeUrl() {
        return GlobalConfig.getBaseUrl() + "gopapi";
    }
}
