/*
 * Gson maps an object's "occupation" and "id" keys into fields; absent keys leave null and 0.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.Occupations;

import com.google.gson.annotations.SerializedName;

public class Occupation{

	@SerializedName("occupation")
	private String occupation;

	@SerializedName("id")
	private int id;

	public String getOccupation(){
		return occupation;
	}

	public int getId(){
		return id;
	}
}
