/*
 * Gson copies the reply's "image" key into a read-only string.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.UploadImage;

import com.google.gson.annotations.SerializedName;

public class Data{

	@SerializedName("image")
	private String image;

	public String getImage(){
		return image;
	}
}
