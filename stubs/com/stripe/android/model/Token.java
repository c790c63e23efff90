// Plain stand-in for the Stripe SDK's Token: only getId(). The stand-in client never issues one.
package com.stripe.android.model;

public class Token {

    private String id;

    public String getId() {
        return id;
    }
}
