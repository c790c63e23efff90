// Stand-in for Firebase Firestore's CollectionReference: a Query over one collection that also
// names its documents (document(id), or document() with a fresh 20-character id).
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document() {
        return document(Store.autoId());
    }

    public DocumentReference document(String documentPath) {
        String full = Paths.documentPath(mCollectionPath, documentPath);
        int slash = full.lastIndexOf('/');
        return new DocumentReference(full.substring(0, slash), full.substring(slash + 1));
    }
}
