/*
 * Defines the Gson mapping for loading lookup lists. A Request with LOGIN_NAME travels under
 * MAIN_REGION_PARAM. The Response read from MAIN_REGION_RESULT returns two lists of DataDicItem
 * code and name pairs, one from REGIONITEMS and one from CLASSITEMS.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReportDataDicInfo extends BaseInfo
{
	public static class ReportDataDicInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T MAIN_REGION_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("MAIN_REGION_RESULT")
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

	/**
	 * Either list is null when its key is missing from the reply, so callers check for null before
	 * iterating.
	 */
	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("REGIONITEMS")
		public List<DataDicItem> regions;

		@Expose
		@SerializedName("CLASSITEMS")
		public List<DataDicItem> category;
	}
}
