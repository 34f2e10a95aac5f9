package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Column titles of a report table; an empty title hides its column, and "排名" in c1 makes the
 * first column a computed rank.
 */
public class YbdwHead implements Serializable
{
	/**
	 * A title key missing from the JSON leaves its field null rather than empty, so check for
	 * both.
	 */
	@Expose
	@SerializedName("C1")
	private String c1;

	@Expose
	@SerializedName("C2")
	private String c2;

	@Expose
	@SerializedName("C3")
	private String c3;

	@Expose
	@SerializedName("C4")
	private String c4;

	@Expose
	@SerializedName("C5")
	private String c5;

	@Expose
	@SerializedName("C6")
	private String c6;

	/**
	 * At most seven columns; the titles here line up with c1..c7 of YbdwReport.
	 */
	@Expose
	@SerializedName("C7")
	private String c7;

	public String getC1()
	{
		return c1;
	}

	public String getC2()
	{
		return c2;
	}

	public String getC3()
	{
		return c3;
	}

	public String getC4()
	{
		return c4;
	}

	public String getC5()
	{
		return c5;
	}

	public String getC6()
	{
		return c6;
	}

	public String getC7()
	{
		return c7;
	}
}
