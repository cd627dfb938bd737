/*
 * Gson model of one entry in a certificate-name list, holding a numeric id and a text description.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.CertNames;

import com.google.gson.annotations.SerializedName;

public class CertNamesItem{

	@SerializedName("id")
	private int id;

	/**
	 * Holds the value of the JSON key "certificate_details"; it is null if the key is absent.
	 */
	@SerializedName("certificate_details")
	private String certificateDetails;

	public int getId(){
		return id;
	}

	public String getCertificateDetails(){
		return certificateDetails;
	}
}
