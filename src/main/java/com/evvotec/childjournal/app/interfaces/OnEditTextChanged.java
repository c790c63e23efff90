/*
 * Text change callback that passes an integer value together with a currency string.
 */
package com.evvotec.childjournal.app.interfaces;

public interface OnEditTextChanged {
    void onTextChanged(int data, String currency);

}
