/*
 * Holds four unit-type strings, one each for length, pressure, temperature and weight, read and
 * replaced through plain getters and setters, with no check that a value belongs to any fixed set
 * of units.
 */
package com.evvotec.childjournal.model.data_models;

public class UserPreference {

    private String mLengthType;
    private String mPressureType;
    private String mTemperatureType;
    private String mWeightType;

    /**
     * Each field starts as an empty string rather than null, so every getter returns "" until its
     * setter runs.
     */
    public UserPreference(){
        mLengthType = "";
        mTemperatureType = "";
        mWeightType = "";
        mPressureType = "";
    }

    public String getLengthType() {
        return mLengthType;
    }

    public String getPressureType() {
        return mPressureType;
    }

    public String getTemperatureType() {
        return mTemperatureType;
    }

    public String getWeightType() {
        return mWeightType;
    }

    public void setLengthType(String lengthType) {
        mLengthType = lengthType;
    }

    public void setPressureType(String pressureType) {
        mPressureType = pressureType;
    }

    public void setTemperatureType(String temperatureType) {
        mTemperatureType = temperatureType;
    }

    public void setWeightType(String weightType) {
        mWeightType = weightType;
    }
}
