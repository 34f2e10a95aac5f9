/*
 * Defines the Gson mapping for a paged report query. Request sends the report name, type, region
 * code, category code, page number and page size under RESIDUAL_PARAM. The reply under
 * RESIDUAL_RESULT is parsed into the lowercase response class, which holds a YbdwHead, a list of
 * YbdwReport items and paging strings.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReportListInfo extends BaseInfo
{
	public static class ReportListInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T RESIDUAL_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("RESIDUAL_RESULT")
		public T bizData;
	}

	public static class RequestProxyImpl extends RequestProxy<Request>
	{

	}

	/**
	 * The type argument is the lowercase response class defined below; it differs from the name
	 * Response only in case.
	 */
	public static class ResponseProxyImpl extends ResponseProxy<response>
	{

	}

	/**
	 * All filters are Strings. ZREGION and ZMAT_CAT carry codes, stored in regionCode and
	 * categoryCode.
	 */
	public static class Request implements Serializable
	{
		@Expose
		@SerializedName("REPORT_NAME")
		public String name;

		@Expose
		@SerializedName("REPORT_TYPE")
		public String type;

		@Expose
		@SerializedName("ZREGION")
		public String regionCode;

		@Expose
		@SerializedName("ZMAT_CAT")
		public String categoryCode;

		@Expose
		@SerializedName("PAGE_NO")
		public String pageIndex;

		@Expose
		@SerializedName("PAGE_SIZE")
		public String pageSize;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class ReportListInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * ITEMS is null when absent. PAGE_NO and PAGE_COUNT are strings, so parse them before
	 * comparing, since as text "10" sorts before "9".
	 */
	public static class response implements Serializable
	{
		@Expose
		@SerializedName("HEAD")
		public YbdwHead head;

		@Expose
		@SerializedName("ITEMS")
		public List<YbdwReport> items;

		@Expose
		@SerializedName("PAGE_NO")
		public String pageIndex;

		@Expose
		@SerializedName("PAGE_COUNT")
		public String pageCount;
	}
}
