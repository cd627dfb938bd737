package com.sytator.topcert.Libraries.Retrofit.Responses.ForgetPassword;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the forgot-password calls; getData is null when the server refused.
 */
public class ForgetPasswordResponse {

	@SerializedName("data")
	private Data data;

	@SerializedName("message")
	private String message;

	public Data getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}
}
