/*
 * Gson wrapper for the certificate-list reply: a list of Certificate records with a message and
 * status string.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCertifications {

	@SerializedName("data")
	private List<Certificate> data;

	@SerializedName("message")
	private String message;

	@SerializedName("status")
	private String status;

	/**
	 * The list is null when the reply has no "data" key; it is not replaced with an empty list.
	 */
	public List<Certificate> getData(){
		return data;
	}

	public String getMessage(){
		return message;
	}

	public String getStatus(){
		return status;
	}
}
