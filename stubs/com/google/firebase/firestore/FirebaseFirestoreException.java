// Stand-in for Firebase Firestore's FirebaseFirestoreException: an Exception with a status code.
// The other Firebase stand-ins (Auth, Storage, InstanceId) also fail with it, as the app casts every
// failure to this type.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /** Status codes in the real order: ordinal() == value(), PERMISSION_DENIED is 7. */
    public enum Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED;

        public int value() {
            return ordinal();
        }
    }

    private final Code mCode;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        mCode = code;
    }

    public Code getCode() {
        return mCode;
    }
}
