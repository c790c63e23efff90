/*
 * Formats card expiry input as MM/yy while the user types. A separator is added automatically
 * after the second digit, a typed separator in the third position is removed, and anything past
 * five characters is cut off.
 */
package com.evvotec.childjournal.app.utilities;

import android.text.Editable;
import android.text.TextWatcher;

/*
 * This Class handle auto formatting date in MM/yy format
 * It will prevent user to input wrong date for credit card
 * */
public class CardDateFormatWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable editable) {

        // Trims the newest character, so "12/345" becomes "12/34"; the edit triggers the watcher
        // again with five characters.
        if(editable.length()>5){
            editable.delete(editable.length()-1,editable.length());
            return;
        }

        if(editable.length()>0){

            Character last_input = editable.charAt(editable.length()-1);


            if(editable.length()==3){

                // Typing "12/" drops the slash; last_input still holds '/', so the digit check
                // below does nothing.
                if(last_input=='/'){
                    editable.delete(editable.length()-1,editable.length());
                }

                if(Character.isDigit(last_input)){
                    if (!editable.toString().contains(String.valueOf('/'))){
                        // Puts the slash before the third digit, so "123" becomes "12/3"; on the
                        // next pass the length is 4 and nothing changes.
                        editable.insert(editable.length()-1,String.valueOf('/'));
                    }

                }

            }
        }


    }

    /**
     * Only afterTextChanged changes the text; this hook and onTextChanged do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
