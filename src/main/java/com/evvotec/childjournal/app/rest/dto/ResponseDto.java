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

    public void setStatus(boolean status) {
        this.mStatus = status;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public JsonElement getData() {
        return mData;
    }

    public void setData(JsonElement data) {
        this.mData = data;
    }

    @Override
    public String toString() {
        return "ResponseDto{status=" + mStatus + ", message='" + mMessage + "', data=" + mData + '}';
    }
}
