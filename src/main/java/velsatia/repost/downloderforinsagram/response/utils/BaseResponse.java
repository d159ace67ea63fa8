package velsatia.repost.downloderforinsagram.response.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Common base for parsed responses. status is null when the key is absent.
 */
public class BaseResponse {
    @SerializedName("status")
    protected String status;

    public String getStatus() {
        return status;
    }
}
