// Stand-in for Firebase Firestore: in-memory, process-wide; only the members this app calls.
// Every returned Task is already complete; snapshot listeners fire on the main thread.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new NullPointerException("Provided settings must not be null.");
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Paths.collectionPath(null, collectionPath));
    }

    /** Stand-in test hook (not a Firebase API): drops all documents and snapshot listeners. */
    public static void resetStandIn() {
        Store.reset();
    }
}
