package com.evvotec.childjournal.app.utilities;

import android.util.Patterns;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Static text helpers for names, input fields and comma-separated values.
 */
public final class StringsOperations {

    private StringsOperations() {
    }

    /**
     * "First Last" from the two parts; a missing part is left out, so (null, null) gives "".
     */
    public static String getFirstAndLastName(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        return (first + " " + last).trim();
    }

    /**
     * The field's text without surrounding blanks; "" for a missing field or text.
     */
    public static String getTextFromEditText(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    /**
     * The trimmed, non-empty entries of a comma-separated text ("a, b,,c" gives [a, b, c]); an
     * empty list for null.
     */
    public static ArrayList<String> getCommaSeparatedStringsList(String commaSeparated) {
        ArrayList<String> list = new ArrayList<>();
        if (commaSeparated == null) {
            return list;
        }
        for (String part : commaSeparated.split(",")) {
            String value = part.trim();
            if (!value.isEmpty()) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * True for a well-formed e-mail address.
     */
    public static boolean isValidEmailAddress(String email) {
        return email != null && !email.trim().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
