/*
 * Picks the IM app id and server address from the build environment reported by
 * GlobalConfig.getEvn. It is a lazily created singleton with no state of its own, so each call
 * reads the current environment again.
 */
package com.cyroza.module.im;

import com.bradania.library.GlobalConfig;

/**
 * Description:IM配置的生产环境和测试环境
 * 包括ADDRESS配置
 */

public class IMEnvironment
{

	private static final int IM_PUSH_ENVIRONMENT_PRE_PRO = 3;      //预发布环境
	private static final int IM_PUSH_ENVIRONMENT_PRO = 2;      //生产环境
	private static final int IM_PUSH_ENVIRONMENT_TEST = 4;      //测试环境
	private static final int IM_APP_ID_TEST = 100000100;
	private static final int IM_APP_ID_PRE_RELEASE = 100000102;
	private static final int IM_APP_ID_RELEASE = 100000008;
	//预发布地址
	private   final static String  IM_ADDRESS_PRE_RELEASE = "https://im-staging.example/";
	//生产地址
	private   final static String  IM_ADDRESS_RELEASE = "https://im.example/";
	//测试地址
	private   final static String IM_ADDRESS_TEST = "https://im-staging.example/";

	private IMEnvironment() {
	}

	private static IMEnvironment instance;

	public static IMEnvironment getInstance() {
		if (instance == null) {
			synchronized (IMEnvironment.class) {
				if (instance == null) {
					instance = new IMEnvironment();
				}
			}
		}
		return instance;
	}

	public int getImAppID(){
		// env_500, env_300 and env_200 all map to the pre-release id, and any other environment
		// maps to the release id.
		switch (GlobalConfig.getEvn()){
			case env_500:
				return IM_APP_ID_PRE_RELEASE;
			case env_300:
				return IM_APP_ID_PRE_RELEASE;
			case env_200:
				return IM_APP_ID_PRE_RELEASE;
			default:
				return IM_APP_ID_RELEASE;
		}
	}

	public String getImADDRESS(){
		// Uses the same mapping as getImAppID. Keep the two switches in step, or the app id and
		// the address will point at different environments.
		switch (GlobalConfig.getEvn()){
			case env_500:
				return IM_ADDRESS_PRE_RELEASE;
			case env_300:
				return IM_ADDRESS_PRE_RELEASE;
			case env_200:
				return IM_ADDRESS_PRE_RELEASE;
			default:
				return IM_ADDRESS_RELEASE;
		}
	}
}
