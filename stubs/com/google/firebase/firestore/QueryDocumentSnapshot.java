// Stand-in for Firebase Firestore's QueryDocumentSnapshot: a DocumentSnapshot from a query result.
package com.google.firebase.firestore;

import java.util.HashMap;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, String path, HashMap<String, Object> data) {
        super(id, path, data);
    }
}
