/*
 * Gson fills this from a reply: "data" array items become Occupation objects beside "message" and
 * "status" strings.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.Occupations;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OccupationsResponse {

    @SerializedName("data")
    private List<Occupation> data;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    /**
     * Returns null rather than an empty list when "data" is missing.
     */
    public List<Occupation> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
