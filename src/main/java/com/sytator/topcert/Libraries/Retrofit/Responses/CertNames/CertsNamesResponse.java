/*
 * Gson wrapper for a list of certificate names, returned with a message and status string.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.CertNames;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CertsNamesResponse{

	@SerializedName("data")
	private List<CertNamesItem> data;

	@SerializedName("message")
	private String message;

	@SerializedName("status")
	private String status;

	/**
	 * Gson leaves this null when the reply has no "data" key, so callers must check for null
	 * before iterating.
	 */
	public List<CertNamesItem> getData(){
		return data;
	}

	public String getMessage(){
		return message;
	}

	public String getStatus(){
		return status;
	}
}
