/*
 * Holds one currency entry, including its country name and dial code. It is built from a map of
 * snake_case keys by the Map constructor, or through the plain bean getters and setters. Every
 * value is kept as a string, and a key that is missing or null leaves its field null. The class
 * carries no Firebase property annotations, so a mapper that goes by accessor names sees camelCase
 * names such as currencyCode, not currency_code.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;
import java.util.Map;

public class Currency implements Serializable {

    private String code;
    private String countryName;
    private String currencyCode;
    private String currencyId;
    private String currencyName;
    private String currencySymbol;
    private String dialCode;

    public Currency() {

    }

    /**
     * Both toString and String.valueOf are applied only to values already checked for null, so
     * they give the same text; a numeric currency_id of 3 becomes "3".
     */
    public Currency(Map<String, Object> map) {

        if (map != null) {

            if (map.get("code") != null) {
                this.code = toString(map.get("code"));
            }
            if (map.get("country_name") != null) {
                this.countryName = String.valueOf(map.get("country_name"));
            }

            if (map.get("currency_code") != null) {
                this.currencyCode = String.valueOf(map.get("currency_code"));
            }

            if (map.get("currency_id") != null) {
                this.currencyId = toString(map.get("currency_id"));
            }
            if (map.get("currency_name") != null) {
                this.currencyName = toString(map.get("currency_name"));
            }

            if (map.get("currency_symbol") != null) {
                this.currencySymbol = toString(map.get("currency_symbol"));
            }

            if (map.get("dial_code") != null) {
                this.dialCode = toString(map.get("dial_code"));
            }
        }
    }

    /**
     * Returns obj.toString() or null; the constructor never passes null here.
     */
    private String toString(Object obj) {

        if (obj != null)
            return obj.toString();

        return null;
    }

    public String getCode() {
        return code;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }
}
