package com.sytator.topcert.Libraries.Retrofit.Responses.SideMenu;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the drawer's badge flags.
 */
public class SideMenu {

	@SerializedName("data")
	private Data data;

	public Data getData() {
		return data;
	}
}
