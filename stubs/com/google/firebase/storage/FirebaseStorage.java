// Stand-in for Firebase Storage: objects kept in memory for the process; only the members this app
// calls. Download URLs are http://127.0.0.1:<port>/... served by a small loopback server in this
// process, so the app's image loader and FileDownloader (HttpURLConnection) can open them.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Stand-in test hook (not a Firebase API): drops all stored objects. */
    public static void resetStandIn() {
        Blobs.reset();
    }
}
