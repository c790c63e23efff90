/*
 * Carries invoice payment values under the JSON keys named by Gson's @SerializedName. These are
 * ids, an amount and fees held as text, bank account fields, card fields, and a payment method and
 * mode. Accessors read and write the fields directly.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;

/**
 * With Gson's default settings a null field is left out of the JSON, while an empty string is
 * written as "".
 */
public class BluePayInvoice {

    /**
     * daycareId, parentId, invoiceId, amount, applicationFees and currency start as null, so they
     * are omitted from the JSON until a setter assigns them, unless Gson is built with
     * serializeNulls.
     */
    @SerializedName("daycare_id")
    private String daycareId;
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("invoice_id")
    private String invoiceId;
    /**
     * amount and application_fees are strings, so whatever text is set, such as "25.00", is
     * written unchanged.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("application_fees")
    private String applicationFees;
    @SerializedName("currency")
    private String currency;
    /**
     * From here the fields start as empty strings, so their keys appear in the JSON with "" unless
     * a setter stores null. These keys are camelCase while the ids above are snake_case, and each
     * must match its annotation exactly.
     */
    @SerializedName("firstName")
    private String firstName = "";
    @SerializedName("lastName")
    private String lastName = "";
    @SerializedName("routingNumber")
    private String routingNumber = "";
    @SerializedName("accountNumber")
    private String accountNumber = "";
    /**
     * The JSON key is payment_method, whatever the Java field and accessor names are.
     */
    @SerializedName("payment_method")
    private String paymentMthod = "";
    @SerializedName("payment_mode")
    private String paymentMode = "";
    @SerializedName("cardNumber")
    private String cardNumber = "";
    @SerializedName("cardExpire")
    private String cardExpire = "";
    @SerializedName("cvv2")
    private String cvv2 = "";
    /**
     * user_idToken also starts null and is therefore omitted until it is set.
     */
    @SerializedName("user_idToken")
    private String userIdToken;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getApplicationFees() {
        return applicationFees;
    }

    public String getCardExpire() {
        return cardExpire;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCvv2() {
        return cvv2;
    }

    public String getDaycareId() {
        return daycareId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPaymentMthod() {
        return paymentMthod;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getUserIdToken() {
        return userIdToken;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApplicationFees(String applicationFees) {
        this.applicationFees = applicationFees;
    }

    public void setCardExpire(String cardExpire) {
        this.cardExpire = cardExpire;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setDaycareId(String daycareId) {
        this.daycareId = daycareId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentMthod(String paymentMthod) {
        this.paymentMthod = paymentMthod;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public void setUserIdToken(String userIdToken) {
        this.userIdToken = userIdToken;
    }


}
