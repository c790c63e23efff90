// Plain stand-in for the Stripe SDK's Token: only getId(). The stand-in client never issues one.
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Token{" + id + "}";
    }
}
