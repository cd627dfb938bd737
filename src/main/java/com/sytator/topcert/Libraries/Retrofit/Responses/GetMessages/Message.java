/*
 * Gson model of one message, holding id, title, description, category and read flag, plus a
 * selection flag for the UI.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.GetMessages;

import com.google.gson.annotations.SerializedName;

public class Message {

	/**
	 * The read flag is kept as the string the server sends, so callers compare it as text rather
	 * than as a boolean.
	 */
	@SerializedName("is_read")
	private String isRead;

	@SerializedName("description")
	private String description;

	@SerializedName("message_category")
	private String messageCategory;

	@SerializedName("id")
	private int id;

	@SerializedName("title")
	private String title;

	/**
	 * A boxed Boolean with no annotation, so it starts null rather than false until set; code
	 * reading it must handle null.
	 */
	public Boolean isChecked;

	public String getIsRead() {
		return isRead;
	}

	public String getDescription() {
		return description;
	}

	public String getMessageCategory() {
		return messageCategory;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
