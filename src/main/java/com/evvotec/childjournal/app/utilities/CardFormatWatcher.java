package com.evvotec.childjournal.app.utilities;

import android.text.Editable;
import android.text.TextWatcher;

/*
 * This Class handle auto formatting credit card number in 4444 4444 4444 4444 format
 * It will prevent user to input wrong credit card number
 * */

public class CardFormatWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable editable) {
        if(editable.length()>19){
            editable.delete(editable.length()-1,editable.length());
            return;
        }

        if(editable.length()>0){

            Character last_input = editable.charAt(editable.length()-1);

            if(editable.length()%5==0){

                if(last_input==' '){
                    editable.delete(editable.length()-1,editable.length());
                }

                if(Character.isDigit(last_input)){

                    editable.insert(editable.length()-1,String.valueOf(' '));
                }
            }else if(Character.isWhitespace(last_input)){
                editable.delete(editable.length()-1,editable.length());
            }
        }

    }   // end afterTextChanged(Editable editable)

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }   // end beforeTextChanged(CharSequence s, int start, int count, int after)

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }   // end onTextChanged(CharSequence s, int start, int before, int count)

}
