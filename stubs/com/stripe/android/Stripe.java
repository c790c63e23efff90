// Plain stand-in for the Stripe Android SDK client (billing): there is no payment network here, so
// every token request fails. Input is checked first (an invalid card or bank account gets its own
// message); a valid one is declined. Callbacks arrive on the main thread. Only the members this app calls.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.BankAccount;
import com.stripe.android.model.Card;

/**
 * Each request gets exactly one failure message, checked in order: the key first, then the card or
 * bank fields, then a decline. That message goes to onError, and onSuccess is never called.
 */
public class Stripe {

    private final String publishableKey;
    /**
     * Callbacks are posted through the main looper even when the request is made on the main
     * thread, so they never run inside createToken.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, final TokenCallback callback) {
        String problem = checkKey();
        if (problem == null) {
            if (card == null) {
                problem = "No card was given.";
            } else if (!card.validateNumber()) {
                problem = "Your card's number is invalid.";
            } else if (!card.validateExpiryDate()) {
                problem = "Your card's expiration date is invalid.";
            } else if (!card.validateCVC()) {
                problem = "Your card's security code is invalid.";
            } else {
                problem = "Your card ending in " + card.getLast4() + " was declined.";
            }
        }
        fail(callback, problem);
    }

    public void createBankAccountToken(BankAccount bankAccount, final TokenCallback callback) {
        String problem = checkKey();
        if (problem == null) {
            if (bankAccount == null) {
                problem = "No bank account was given.";
            } else if (isBlank(bankAccount.getAccountNumber())) {
                problem = "The bank account number is missing.";
            } else if (isBlank(bankAccount.getRoutingNumber())) {
                problem = "The routing number is missing.";
            } else if (isBlank(bankAccount.getAccountHolderName())) {
                problem = "The account holder name is missing.";
            } else {
                problem = "The bank account ending in " + last4(bankAccount.getAccountNumber()) + " was declined.";
            }
        }
        fail(callback, problem);
    }

    private String checkKey() {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            return "Invalid API Key provided: no publishable key.";
        }
        return null;
    }

    private void fail(final TokenCallback callback, String message) {
        final Exception error = new Exception(message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String last4(String s) {
        String digits = s.replaceAll("\\s", "");
        return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
    }
}
