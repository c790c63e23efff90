// Stand-in for Firebase Firestore's snapshot listener interface.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
