/*
 * Gson target for one JSON object: the "industry" and "id" keys fill read-only fields.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.Industries;

import com.google.gson.annotations.SerializedName;

public class DataItem{

	@SerializedName("industry")
	private String industry;

	@SerializedName("id")
	private int id;

	public String getIndustry(){
		return industry;
	}

	public int getId(){
		return id;
	}
}
