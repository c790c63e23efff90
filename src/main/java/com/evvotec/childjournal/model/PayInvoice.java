/*
 * Gson-mapped payment request holding tokens, customer, parent, daycare and bank ids, an amount,
 * currency, fees and a case value. Invoice ids and student ids are string-to-string maps that can
 * hold several entries; both start empty so callers can put entries without a null check. Every
 * field is a string and no validation or arithmetic happens here, so the caller must format
 * amounts before setting them. toString lists most fields for logging.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PayInvoice {

    /**
     * stripe_token, tokenid and tokenId are three separate JSON keys; Gson matches names
     * case-sensitively, so tokenid and tokenId are never merged.
     */
    @SerializedName("stripe_token")
    private String stripeToken;

    @SerializedName("tokenid")
    private String tokenid;

    @SerializedName("tokenId")
    private String tokenId;

    @SerializedName("cust_id")
    private String cust_id;

    @SerializedName("parent_id")
    private String parentId;

    /**
     * Gson writes the map as a JSON object, e.g. an entry "a" to "1" becomes {"a":"1"}.
     */
    @SerializedName("invoice_id")
    private HashMap<String, String> invoiceId = new HashMap<>();

    @SerializedName("student_id")
    private HashMap<String, String> studentId = new HashMap<>();

    @SerializedName("daycare_id")
    private String daycareId;

    /**
     * The field is capitalised because case is a Java keyword; the JSON key is still case.
     */
    @SerializedName("case")
    private String Case;

    @SerializedName("currency")
    private String currency;

    /**
     * Kept as text, so Gson writes it as a JSON string such as "12.50", not as a number.
     */
    @SerializedName("amount")
    private String amount;

    /**
     * Independent of fee_amount; the two are separate string keys and neither is derived from the
     * other.
     */
    @SerializedName("application_fees")
    private String applicationFees;

    @SerializedName("user_idToken")
    private String userIdToken;

    @SerializedName("bank_id")
    private String bankId;

    @SerializedName("fee_amount")
    private String fee_amount;


    public String getStripeToken() {
        return stripeToken;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    public String getTokenid() {
        return tokenid;
    }

    public void setTokenid(String tokenid) {
        this.tokenid = tokenid;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public HashMap<String, String> getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(HashMap<String, String> invoiceId) {
        this.invoiceId = invoiceId;
    }

    public HashMap<String, String> getStudentId() {
        return studentId;
    }

    public void setStudentId(HashMap<String, String> studentId) {
        this.studentId = studentId;
    }

    public String getCase() {
        return Case;
    }

    public void setCase(String aCase) {
        Case = aCase;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getDaycareId() {
        return daycareId;
    }

    public void setDaycareId(String daycareId) {
        this.daycareId = daycareId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUserIdToken() {
        return userIdToken;
    }

    public void setUserIdToken(String userIdToken) {
        this.userIdToken = userIdToken;
    }

    public String getApplicationFees() {
        return applicationFees;
    }

    public void setApplicationFees(String applicationFees) {
        this.applicationFees = applicationFees;
    }

    @Override
    public String toString() {
        // The output leaves out tokenId and fee_amount, and prints the two maps in HashMap's own
        // {key=value} form.
        return "PayInvoice{" +
                "stripe_token='" + stripeToken + '\'' +
                "cust_id='" + cust_id + '\'' +
                "tokenid='" + tokenid + '\'' +
                ", parent_id='" + parentId + '\'' +
                ", invoice_id='" + invoiceId + '\'' +
                ", student_id='" + studentId + '\'' +
                ", case='" + Case + '\'' +
                ", bank_id='" + bankId + '\'' +
                ", daycare_id='" + daycareId + '\'' +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", user_idToken='" + userIdToken + '\'' +
                ", application_fees='" + applicationFees + '\'' +
                '}';
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    /**
     * fee_amount is only reachable through these accessors; toString does not show it.
     */
    public String getFee_amount() {
        return fee_amount;
    }

    public void setFee_amount(String fee_amount) {
        this.fee_amount = fee_amount;
    }
}
