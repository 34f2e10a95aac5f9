package com.bradania.library;

import android.app.Application;

/**
 * Process-wide holder of the Application and of the selected server environment.
 */
public class GlobalConfig {

    /**
     * Server environments: env_800 is production, env_500/env_300/env_200 are the pre-release and
     * test stages.
     */
    public enum Environment {
        env_200, env_300, env_500, env_800
    }

    /** 生产网关 */
    private static final String BASE_URL_RELEASE = "https://gw.example/";
    /** 预发布/测试网关 */
    private static final String BASE_URL_STAGING = "https://gw-staging.example/";

    /**
     * Null until setApp runs; every UtilsBase helper reads its context from here.
     */
    private static Application sApp;

    /**
     * Defaults to production, so a build that never calls setEnvironment uses the release gateway.
     */
    private static Environment sEnvironment = Environment.env_800;

    public static void setApp(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }

    public static void setEnvironment(Environment environment) {
        sEnvironment = environment;
    }

    public static Environment getEvn() {
        return sEnvironment;
    }

    /**
     * Gateway base URL of the current environment, ending in "/".
     */
    public static String getBaseUrl() {
        // Only env_800 maps to the release gateway; every other constant, including one added
        // later, goes to staging.
        switch (sEnvironment) {
            case env_800:
                return BASE_URL_RELEASE;
            default:
                return BASE_URL_STAGING;
        }
    }
}
