/*
 * Gson wrapper for the message-list reply: a list of Message entries with a message and status
 * string.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.GetMessages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMessages {

	@SerializedName("data")
	private List<Message> data;

	@SerializedName("message")
	private String message;

	@SerializedName("status")
	private String status;

	/**
	 * Null when the reply has no "data" key; callers must check for null before iterating.
	 */
	public List<Message> getData(){
		return data;
	}

	public String getMessage(){
		return message;
	}

	public String getStatus(){
		return status;
	}
}
