/*
 * Certificate record parsed by Gson from the server's JSON and passed between Android components
 * as a Parcelable. The parcel constructor and writeToParcel must keep one field order so that a
 * record written by one is read back intact by the other. customCertification is the only field
 * with a setter; all other fields are set only by Gson or by the parcel constructor.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Certificate implements Parcelable {

	/**
	 * Android requires this static CREATOR to rebuild instances from a Parcel, one at a time or as
	 * an array.
	 */
	public static final Creator<Certificate> CREATOR = new Creator<Certificate>() {
		@Override
		public Certificate createFromParcel(Parcel in) {
			return new Certificate(in);
		}

		@Override
		public Certificate[] newArray(int size) {
			return new Certificate[size];
		}
	};
	@SerializedName("country")
	private String country;

	@SerializedName("image")
	private String image;

	@SerializedName("occupation")
	private String occupation;

	@SerializedName("reminder")
	private String reminder;

	@SerializedName("custom_certification")
	private String customCertification;

	/**
	 * This is the only mutator, so the custom name can be changed after parsing while every other
	 * field stays as received.
	 */
	public void setCustomCertification(String customCertification) {
		this.customCertification = customCertification;
	}

	public String getCustomCertification() {
		return customCertification;
	}

	@SerializedName("certification_number")
	private String certificationNumber;

	@SerializedName("industry")
	private String industry;

	@SerializedName("expiration")
	private String expiration;

	@SerializedName("id")
	private int id;

	@SerializedName("certification")
	private String certification;

	/**
	 * The reads must match writeToParcel one for one; a swapped pair would silently put one string
	 * field's value into another.
	 */
	protected Certificate(Parcel in) {
		country = in.readString();
		image = in.readString();
		occupation = in.readString();
		reminder = in.readString();
		certificationNumber = in.readString();
		industry = in.readString();
		expiration = in.readString();
		// id is read as an int at the same position writeToParcel writes it, between expiration
		// and certification.
		id = in.readInt();
		certification = in.readString();
		// customCertification comes last in the parcel even though it is declared earlier,
		// matching the last write in writeToParcel.
		customCertification = in.readString();
	}

	public String getCountry() {
		return country;
	}

	public String getImage() {
		return image;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getReminder() {
		return reminder;
	}

	public String getCertificationNumber() {
		return certificationNumber;
	}

	public String getIndustry() {
		return industry;
	}

	public String getExpiration() {
		return expiration;
	}

	public int getId() {
		return id;
	}

	public String getCertification() {
		return certification;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		// The writes follow the constructor's read order, so a new field must be added at the same
		// position in both methods.
		dest.writeString(country);
		dest.writeString(image);
		dest.writeString(occupation);
		dest.writeString(reminder);
		dest.writeString(certificationNumber);
		dest.writeString(industry);
		dest.writeString(expiration);
		dest.writeInt(id);
		dest.writeString(certification);
		dest.writeString(customCertification);
	}


	/**
	 * Returns 0 because the record holds only strings and an int, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
