// Stand-in for Firebase Realtime Database: one in-memory tree of nested maps for the process;
// only the members this app calls. Every returned Task is already complete; listeners fire on the
// main thread.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(DbTree.split(path));
    }

    /** Stand-in test hook (not a Firebase API): empties the tree and drops all value listeners. */
    public static void resetStandIn() {
        DbTree.reset();
    }
}
