/*
 * Holds one bank account record whose fields are bound to snake_case JSON keys by Gson
 * annotations, plus a local check flag that has no JSON key. Getters and setters read and write
 * the fields directly. toString prints every JSON-bound field.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization of a BankModel also writes its metadata object, so MetaData must be
 * serializable too, or writeObject throws NotSerializableException.
 */
public class BankModel implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("object")
    private String object;
    @Expose
    @SerializedName("account_holder_name")
    private String accountHolderName;
    @Expose
    @SerializedName("account_holder_type")
    private String accountHolderType;
    @Expose
    @SerializedName("bank_name")
    private String bankName;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("customer")
    private String customer;
    @Expose
    @SerializedName("fingerprint")
    private String fingerprint;
    /**
     * last4 is kept as text, so leading zeros such as "0042" are preserved.
     */
    @Expose
    @SerializedName("last4")
    private String last4;
    /**
     * metadata binds to a nested MetaData object rather than a string, so the JSON value under
     * "metadata" has to be an object.
     */
    @Expose
    @SerializedName("metadata")
    private MetaData metadata;
    /**
     * Gson matches on the annotated key, so renaming the Java field routingNumber does not change
     * the JSON key routing_number.
     */
    @Expose
    @SerializedName("routing_number")
    private String routingNumber;
    @Expose
    @SerializedName("status")
    private String status;

    private boolean check = false;

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public String getAccountHolderType() {
        return accountHolderType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public MetaData getMetadata() {
        return metadata;
    }

    public String getObject() {
        return object;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the local check flag, which toString leaves out.
     */
    public boolean isCheck() {
        return check;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public void setAccountHolderType(String accountHolderType) {
        this.accountHolderType = accountHolderType;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public void setMetadata(MetaData metadata) {
        this.metadata = metadata;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Each string value is wrapped in single quotes, while metadata is appended through its own
     * toString without quotes; a null field prints as the word null.
     */
    @Override
    public String toString() {
        return "BankModel{" +
                "id='" + id + '\'' +
                ", object='" + object + '\'' +
                ", accountHolderName='" + accountHolderName + '\'' +
                ", accountHolderType='" + accountHolderType + '\'' +
                ", bankName='" + bankName + '\'' +
                ", country='" + country + '\'' +
                ", currency='" + currency + '\'' +
                ", customer='" + customer + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", last4='" + last4 + '\'' +
                ", metadata=" + metadata +
                ", routingNumber='" + routingNumber + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

}
