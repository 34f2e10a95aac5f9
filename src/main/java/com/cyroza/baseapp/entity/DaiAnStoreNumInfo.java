/*
 * Defines the Gson mapping for order counts by status for one login. A Request carrying LOGIN_NAME
 * travels under the APP_REQUEST_PARAM key. The reply's APP_STATUS_NUM_PARAM_RESULT holds a
 * Response listing DataItem counts. The request and reply pass through the same wrapper nesting as
 * the other entity classes.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DaiAnStoreNumInfo extends BaseInfo
{
	public static class DaiAnStoreNumInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T APP_REQUEST_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("APP_STATUS_NUM_PARAM_RESULT")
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
		@SerializedName("LOGIN_NAME")
		public String loginName;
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
		@Expose
		@SerializedName("ORDER_STATUS_NUMS")
		public List<DataItem> dataItems;
	}

	public static class DataItem implements Serializable
	{
		@Expose
		@SerializedName("STATUS")
		public String status;

		@Expose
		@SerializedName("ORDER_TYPE")
		public String orderType;

		/**
		 * NUM is the only numeric field here; an absent key leaves 0, which reads the same as a
		 * real zero count.
		 */
		@Expose
		@SerializedName("NUM")
		public int num;

		@Expose
		@SerializedName("MODEL")
		public String model;

		@SerializedName("SUPP_CODE")
		public String suppCode;
	}
}
