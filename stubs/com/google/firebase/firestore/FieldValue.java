// Stand-in for Firebase Firestore's FieldValue: only delete(), a marker that removes a field in
// update() and set(.., SetOptions.merge()).
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue DELETE = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }

    static boolean isDelete(Object value) {
        return value == DELETE;
    }
}
