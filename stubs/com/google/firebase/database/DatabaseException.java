// Stand-in for Firebase Realtime Database's DatabaseException (e.g. a value that does not map to
// the requested class).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
