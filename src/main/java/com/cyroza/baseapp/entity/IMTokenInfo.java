/*
 * Defines the Gson mapping for fetching a token for a user. A Request carrying USER_ID travels
 * under IM_TOKEN_PARAM. The reply's IM_TOKEN_RESULT holds a single Response with the token, the
 * user's ID, name and phone number, and TOKEN_VALIDITY.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IMTokenInfo extends BaseInfo
{
	public static class IMTokenInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T IM_TOKEN_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("IM_TOKEN_RESULT")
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

	public static class IMTokenInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * USER_ID appears on both sides; this copy is filled from the server reply, independently of
	 * the Request object.
	 */
	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("IM_TOKEN")
		public String token;

		@Expose
		@SerializedName("USER_ID")
		public String userId;

		@Expose
		@SerializedName("USER_NAME")
		public String userName;

		@Expose
		@SerializedName("PHONE_NUMBER")
		public String phoneNum;

		/**
		 * TOKEN_VALIDITY is kept as an unparsed String, so any expiry check has to parse whatever
		 * format the server sends.
		 */
		@Expose
		@SerializedName("TOKEN_VALIDITY")
		public String validity;
	}
}
