// Stand-in for Firebase Firestore's DocumentChange: one document added, changed or removed since
// the listener's previous snapshot.
package com.google.firebase.firestore;

public class DocumentChange {

    private final QueryDocumentSnapshot mDocument;

    DocumentChange(QueryDocumentSnapshot document) {
        mDocument = document;
    }

    public QueryDocumentSnapshot getDocument() {
        return mDocument;
    }
}
