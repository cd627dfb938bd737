/*
 * Gson model of a certificate record with the same JSON keys as Certificate except "image". Every
 * value except id stays a string as sent, including the expiration and reminder values, so any
 * date handling happens elsewhere. Missing keys leave strings null and id at 0.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.CreateCertificate;

import com.google.gson.annotations.SerializedName;

public class Data {

	@SerializedName("country")
	private String country;

	@SerializedName("occupation")
	private String occupation;

	@SerializedName("reminder")
	private String reminder;

	@SerializedName("custom_certification")
	private String customCertification;

	@SerializedName("certification_number")
	private String certificationNumber;

	@SerializedName("industry")
	private String industry;

	@SerializedName("expiration")
	private String expiration;

	/**
	 * This is a primitive int, so a missing or null "id" reads as 0 rather than null.
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("certification")
	private String certification;

	public String getCountry(){
		return country;
	}

	public String getOccupation(){
		return occupation;
	}

	public String getReminder(){
		return reminder;
	}

	public String getCustomCertification(){
		return customCertification;
	}

	public String getCertificationNumber(){
		return certificationNumber;
	}

	public String getIndustry(){
		return industry;
	}

	public String getExpiration(){
		return expiration;
	}

	public int getId(){
		return id;
	}

	public String getCertification(){
		return certification;
	}
}
