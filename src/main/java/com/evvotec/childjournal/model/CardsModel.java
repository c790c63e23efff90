/*
 * Plain holder for card fields such as brand, expiry month and year and last4, all stored as
 * strings, plus a checked flag that starts false. Accessors read and write the fields directly,
 * and toString lists every field except checked.
 */
package com.evvotec.childjournal.model;

/**
 * No field carries a serialization annotation, so a mapper that binds by field name uses the names
 * exactly as written, such as cvc_check and exp_month.
 */
public class CardsModel {

    private String id;
    private String object;
    private String brand;
    private String country;
    private String customer;
    private String cvc_check;
    /**
     * Expiry month and year are text, so a value like "03" keeps its leading zero, and any
     * comparison on them is by string, not by number.
     */
    private String exp_month;
    private String exp_year;
    private String fingerprint;
    private String funding;
    private String last4;
    /**
     * metadata is a plain string here; a JSON object under that key would not bind to it directly.
     */
    private String metadata;
    /**
     * checked defaults to false and is left out of toString.
     */
    private boolean checked;

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCvc_check() {
        return cvc_check;
    }

    public String getExp_month() {
        return exp_month;
    }

    public String getExp_year() {
        return exp_year;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getFunding() {
        return funding;
    }

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getObject() {
        return object;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setCvc_check(String cvc_check) {
        this.cvc_check = cvc_check;
    }

    public void setExp_month(String exp_month) {
        this.exp_month = exp_month;
    }

    public void setExp_year(String exp_year) {
        this.exp_year = exp_year;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setFunding(String funding) {
        this.funding = funding;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setObject(String object) {
        this.object = object;
    }

    /**
     * Each field is written as name = value, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "ClassPojo [country = " + country + ", last4 = " + last4 + ", funding = " + funding + ", metadata = " + metadata + ", cvc_check = " + cvc_check + ", fingerprint = " + fingerprint + ", exp_month = " + exp_month + ", id = " + id + ", exp_year = " + exp_year + ", brand = " + brand + ", object = " + object + ", customer = " + customer + "]";
    }
}
