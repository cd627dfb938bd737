package com.sytator.topcert.Libraries.Retrofit.Responses.ForgetPassword;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The code sent to the user and the token that may change the password. Parcelable, since it travels to
 * ChangePassword in the "data" extra.
 */
public class Data implements Parcelable {

	public static final Creator<Data> CREATOR = new Creator<Data>() {
		@Override
		public Data createFromParcel(Parcel in) {
			return new Data(in);
		}

		@Override
		public Data[] newArray(int size) {
			return new Data[size];
		}
	};

	@SerializedName("code")
	private int code;

	@SerializedName("authorization")
	private String authorization;

	protected Data(Parcel in) {
		code = in.readInt();
		authorization = in.readString();
	}

	public int getCode() {
		return code;
	}

	public String getAuthorization() {
		return authorization;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(authorization);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
