/*
 * Gson data object pairing a country name with its code under the JSON keys name and code.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("code")
    private String mCode;

    @SerializedName("name")
    private String mName;

    /**
     * The constructor takes the name first, then the code. Swapped arguments would store each
     * value in the wrong field without any error.
     */
    public Country(String name, String code){
        mName = name;
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setName(String name) {
        mName = name;
    }
}
