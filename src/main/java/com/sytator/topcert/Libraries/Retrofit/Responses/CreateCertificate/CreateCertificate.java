/*
 * Gson wrapper for the create-certificate reply; its "data" object is parsed into the same
 * Certificate type used by the certificate list.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.CreateCertificate;

import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.google.gson.annotations.SerializedName;

public class CreateCertificate {

	/**
	 * The type is GetCertifications.Certificate rather than this package's Data class, so the new
	 * record can be parceled like listed ones.
	 */
	@SerializedName("data")
	private Certificate data;
	@SerializedName("message")
	private String message;
	@SerializedName("status")
	private String status;

	public Certificate getData(){
		return data;
	}

	public String getMessage(){
		return message;
	}

	public String getStatus(){
		return status;
	}
}
