package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wire model for the update check (APP_APK_UPDATE): the installed version goes up, and the answer
 * says whether it is current (RESULT not "F") or names the message and the APK to download.
 */
public class CheckUpdateInfo extends BaseInfo
{
	/**
	 * Type to parse the whole update reply into; the Response sits under APP_APK_UPDATE_RESULT
	 * inside the wrapper.
	 */
	public static class ReportDataInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		/**
		 * The field name is the JSON key; renaming it changes what the gateway receives.
		 */
		@Expose
		public T APP_APK_UPDATE_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("APP_APK_UPDATE_RESULT")
		public T bizData;
	}

	public static class RequestProxyImpl extends RequestProxy<Request>
	{

	}

	public static class ResponseProxyImpl extends ResponseProxy<Response>
	{

	}

	public static class Request
	{
		@Expose
		@SerializedName("APP_VERSION")
		public String appVersion;

		@Expose
		@SerializedName("APP_VERSION_CODE")
		public String appVersionCode;

		@Expose
		@SerializedName("APP_TYPE")
		public String appType;

		@Expose
		@SerializedName("APP_DEVICE_ID")
		public String appDeviceId;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class ReportDataDicInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	public static class Response implements Serializable
	{
		/**
		 * "F" when a newer version exists; then date carries what to show and download.
		 */
		@Expose
		@SerializedName("RESULT")
		public String result;

		/**
		 * Despite its name, date holds the DATA object with the message and download URL, not a
		 * time.
		 */
		@Expose
		@SerializedName("DATA")
		public Data date;

		/**
		 * True when the installed version is current.
		 */
		public boolean isSuccess()
		{
			// Any value other than "F" counts as current, including a missing RESULT, which leaves
			// result null.
			return !"F".equals(result);
		}
	}

	public static class Data implements Serializable
	{
		@Expose
		@SerializedName("APP_MESSAGE")
		public String appMessage;

		@Expose
		@SerializedName("APP_DOWNLOAD_URL")
		public String appDownLoadUrl;
	}
}
