// Stand-in for Firebase Realtime Database's DatabaseError. The stand-in has no security rules and
// no network, so it never reports one; the type exists for the app's onCancelled handlers.
package com.google.firebase.database;

public final class DatabaseError {

    private String mMessage;
    private String mDetails;

    public String getMessage() {
        return mMessage;
    }

    public String getDetails() {
        return mDetails;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }
}
