// Plain stand-in for the Stripe SDK's CardInputWidget: a LinearLayout for layouts that keeps the
// number, expiry and CVC set on it; getCard() builds a Card from them, or null when they are not a
// valid card. Only the members this app calls.
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {

    private String cardNumber;
    private int expiryMonth;
    private int expiryYear;
    private String cvcCode;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /** Year as two or four digits. */
    public void setExpiryDate(int month, int year) {
        this.expiryMonth = month;
        this.expiryYear = year;
    }

    public void setCvcCode(String cvcCode) {
        this.cvcCode = cvcCode;
    }

    public Card getCard() {
        Card card = new Card(cardNumber, expiryMonth, expiryYear, cvcCode);
        if (!card.validateNumber() || !card.validateExpiryDate() || !card.validateCVC()) {
            return null;
        }
        return card;
    }
}
