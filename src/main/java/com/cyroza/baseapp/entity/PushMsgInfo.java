/*
 * Defines the Gson mapping for a paged list of messages for a login. A Request with LOGIN_NAME and
 * PAGE_NO travels under DAIAN_STORE_LISTEN_MESSAGE_QUERY_PARAM. The reply's
 * DAIAN_STORE_LISTEN_MESSAGE_QUERY_RESULT holds a Response with the page number, page count and
 * DataItem messages.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PushMsgInfo extends BaseInfo
{
	public static class PushMsgInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T DAIAN_STORE_LISTEN_MESSAGE_QUERY_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("DAIAN_STORE_LISTEN_MESSAGE_QUERY_RESULT")
		public T bizData;
	}

	public static class RequestProxyImpl extends RequestProxy<Request>
	{

	}

	public static class ResponseProxyImpl extends ResponseProxy<Response>
	{

	}

	/**
	 * Paging is by PAGE_NO alone, with no PAGE_SIZE key in the request.
	 */
	public static class Request
	{
		@Expose
		@SerializedName("LOGIN_NAME")
		public String loginName;

		@Expose
		@SerializedName("PAGE_NO")
		public String pageNo;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class PushMsgInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * LISTEN_MESSAGES is null when absent; PAGE_NO and PAGE_COUNT are strings, so parse them
	 * before comparing.
	 */
	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("LISTEN_MESSAGES")
		public List<DataItem> dataItems;

		@Expose
		@SerializedName("PAGE_NO")
		public String pageNo;

		@Expose
		@SerializedName("PAGE_COUNT")
		public String pageCount;
	}

	/**
	 * Maps the keys GHSDM and GHSCKDM to supplierCode and supplierStorageCode. CREATE_TIME is
	 * stored unparsed in the field named date.
	 */
	public static class DataItem implements Serializable
	{
		@Expose
		@SerializedName("GHSDM")
		public String supplierCode;

		@Expose
		@SerializedName("GHSCKDM")
		public String supplierStorageCode;

		@Expose
		@SerializedName("MESSAGE")
		public String content;

		@Expose
		@SerializedName("CREATE_TIME")
		public String date;
	}
}
