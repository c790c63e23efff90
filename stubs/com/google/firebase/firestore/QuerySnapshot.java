// Stand-in for Firebase Firestore's QuerySnapshot: the documents a query matched, in query order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds unmodifiable copies of the matched documents and changes taken when built; unlike
 * Firestore's QuerySnapshot it has no getMetadata, getQuery or toObjects.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> mDocuments;
    private final List<DocumentChange> mChanges;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        mDocuments = Collections.unmodifiableList(new ArrayList<>(documents));
        mChanges = Collections.unmodifiableList(new ArrayList<>(changes));
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(mDocuments);
    }

    public List<DocumentChange> getDocumentChanges() {
        return mChanges;
    }

    public boolean isEmpty() {
        return mDocuments.isEmpty();
    }

    public int size() {
        return mDocuments.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return mDocuments.iterator();
    }

    @Override
    public String toString() {
        return "QuerySnapshot{size=" + mDocuments.size() + ", documents=" + mDocuments + "}";
    }
}
