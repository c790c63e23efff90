// Stand-in for Firebase Firestore's DocumentChange: one document added, changed or removed since
// the listener's previous snapshot.
package com.google.firebase.firestore;

public class DocumentChange {

    enum Type { ADDED, MODIFIED, REMOVED }

    private final Type mType;
    private final QueryDocumentSnapshot mDocument;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        mType = type;
        mDocument = document;
    }

    public QueryDocumentSnapshot getDocument() {
        return mDocument;
    }

    @Override
    public String toString() {
        return "DocumentChange{" + mType + ", " + mDocument + "}";
    }
}
