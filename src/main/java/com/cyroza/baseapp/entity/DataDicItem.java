/*
 * Holds a code and name pair, which Gson maps from JSON keys equal to the field names.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DataDicItem implements Serializable
{
	@Expose
	public String code;

	@Expose
	public String name;
}
