/*
 * Defines the Gson mapping that sends a USER_ID under CUSTOM_SERVICE_PARAM. From
 * CUSTOM_SERVICE_RESULT it reads a Response naming one contact by user ID, name and phone number.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineCustomerInfo extends BaseInfo
{
	public static class OnlineCustomerInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T CUSTOM_SERVICE_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("CUSTOM_SERVICE_RESULT")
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
		@SerializedName("USER_ID")
		public String userId;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class OnlineCustomerInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * The reply holds a single contact, not a list. Its USER_ID lands in imUserId, a field
	 * separate from Request.userId even though both use the same JSON key.
	 */
	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("USER_ID")
		public String imUserId;

		@Expose
		@SerializedName("USER_NAME")
		public String name;

		@Expose
		@SerializedName("PHONE_NUMBER")
		public String phoneNum;
	}
}
