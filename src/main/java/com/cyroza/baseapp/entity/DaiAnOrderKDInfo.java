/*
 * Gson shapes for the courier query. RequestDataDicInfo carries the Request through the wrapper
 * layers under APP_REQUEST_CODE_PARAM. ResponseDataDicInfo is unwrapped through response and
 * APP_REQUEST_CODE_RESULT down to the Response list of couriers.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wire model for the courier query (APP_LOGISTICS_COMPARE_QUERY): without a request code it lists
 * every courier, with a tracking number it names the courier that number belongs to.
 */
public class DaiAnOrderKDInfo extends BaseInfo
{
	public static class ResponseDataDicInfo extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T APP_REQUEST_CODE_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("APP_REQUEST_CODE_RESULT")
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
		/**
		 * Leave this empty to get every courier, or set it to a tracking number to find its
		 * courier.
		 */
		@Expose
		@SerializedName("REQUEST_CODE")
		public String requestCode;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class RequestDataDicInfo extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("ITEMS")
		public List<DataItem> dataItems;
	}

	/**
	 * Each item holds a courier's display name together with its two codes.
	 */
	public static class DataItem implements Serializable
	{
		@Expose
		@SerializedName("KD_NAME")
		public String kdName;

		@Expose
		@SerializedName("KD_CODE")
		public String kdCode;

		@Expose
		@SerializedName("LOGISTICS_CODE")
		public String logisticsCode;
	}
}
