package com.evvotec.childjournal.app.rest.dto;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Body of every web-service answer: {"status": true|false, "message": "...", "data": {...}}.
 * The app Gson names fields UPPER_CAMEL_CASE, so each field carries its wire name.
 */
public class ResponseDto {

    @SerializedName("status")
    private boolean mStatus;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("data")
    private JsonElement mData;

    public boolean isStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public JsonElement getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "ResponseDto{status=" + mStatus + ", message='" + mMessage + "', data=" + mData + '}';
    }
}
