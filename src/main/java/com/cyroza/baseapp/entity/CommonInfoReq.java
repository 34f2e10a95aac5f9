package com.cyroza.baseapp.entity;

import android.text.TextUtils;

import com.bradania.library.ConstantInfo;
import com.bradania.library.develop.utils.security.Base64Util;
import com.cyroza.utils.GsonUtil;

import org.xutils.common.util.MD5;

/**
 * One gateway call before it is turned into form fields: the fixed app credentials, the fields
 * filled per request (method, version, timestamp, imei, ticket) and the biz_param object. Every
 * field that goes into the form must be non-null, so the fixed ones start with their values.
 */
public class CommonInfoReq<T>
{
	public String appKey = ConstantInfo.API_APP_KEY;

	public String accessToken = ConstantInfo.API_APP_ACCESS_TOKEN;

	public String format = "JSON";

	public String imei = "";

	public String method = "";

	public String sign = "";

	public String timestamp = "";

	/**
	 * Unlike the other fields, ticket starts null; null or empty leaves imei and ticket out of the
	 * sign.
	 */
	public String ticket;

	public String version = "";

	public T param;

	/**
	 * Signs the request as the gateway checks it: lower-case hex MD5 of
	 * access_token|format|version|req_time|biz_method|Base64(biz_param)|secret, followed by
	 * |imei_code|ticket when a ticket is sent. biz_param is serialised the same way as in the form.
	 */
	public void assembleSign()
	{
		// Call this after param, method, version and timestamp are set; changing any of them
		// afterwards leaves sign stale.
		String bizParam = GsonUtil.objectToJson(param);
		String source = accessToken + "|" + format + "|" + version + "|" + timestamp + "|" + method
				+ "|" + Base64Util.encode(bizParam) + "|" + ConstantInfo.API_APP_SECRET;
		if (!TextUtils.isEmpty(ticket))
		{
			// With imei "123" and ticket "T1", the source ends in "...|secret|123|T1".
			source += "|" + imei + "|" + ticket;
		}
		sign = MD5.md5(source);
	}
}
