/*
 * Gson fills both string fields from the "certificate" and "messages" keys; each stays null when
 * its key is absent.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.SideMenu;

import com.google.gson.annotations.SerializedName;

public class Data{

	@SerializedName("certificate")
	private String certificate;

	@SerializedName("messages")
	private String messages;

	public String getCertificate(){
		return certificate;
	}

	public String getMessages(){
		return messages;
	}
}
