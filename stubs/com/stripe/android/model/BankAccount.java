// Plain stand-in for the Stripe SDK's BankAccount: the fields the app sets (see Stripe.java).
package com.stripe.android.model;

/**
 * Only the account number, routing number and holder name are kept. Country, currency and holder
 * type are discarded.
 */
public class BankAccount {

    private final String accountNumber;
    private final String routingNumber;
    private String accountHolderName;

    public BankAccount(String accountNumber, String countryCode, String currency, String routingNumber) {
        this.accountNumber = accountNumber;
        this.routingNumber = routingNumber;
    }

    public BankAccount setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
        return this;
    }

    public BankAccount setAccountHolderType(String accountHolderType) {
        return this;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }
}
