// Stand-in for Firebase Firestore's DocumentReference: reads and writes one document of the
// in-memory store; update() of a missing document fails with NOT_FOUND as Firestore does.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.MainThread;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final String mCollectionPath;
    private final String mId;

    DocumentReference(String collectionPath, String id) {
        mCollectionPath = collectionPath;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    String path() {
        return mCollectionPath + "/" + mId;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Paths.collectionPath(path(), collectionPath));
    }

    private DocumentSnapshot snapshotLocked() {
        return new DocumentSnapshot(mId, path(), FsValues.copyDocument(Store.read(mCollectionPath, mId)));
    }

    public Task<DocumentSnapshot> get() {
        synchronized (Store.LOCK) {
            return Tasks.forResult(snapshotLocked());
        }
    }

    public Task<Void> set(Object data) {
        // FieldValue.delete() markers in the data are silently dropped on this path, whereas
        // Firestore throws an IllegalArgumentException when delete() is used in a plain set()
        // without SetOptions.merge().
        HashMap<String, Object> doc = FsValues.normalizeDocument(data);
        synchronized (Store.LOCK) {
            Store.write(mCollectionPath, mId, doc);
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        if (options == null) {
            throw new NullPointerException("Provided options must not be null.");
        }
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        // The options are only checked for null, so every SetOptions, SetOptions.mergeFields(...)
        // included, gives a deep merge of all fields in data, whereas Firestore with mergeFields
        // writes only the listed fields.
        Object fields = FsValues.normalize(data);
        if (!(fields instanceof HashMap)) {
            throw new IllegalArgumentException("Invalid document data: " + data.getClass().getName());
        }
        synchronized (Store.LOCK) {
            HashMap<String, Object> doc = FsValues.copyDocument(Store.read(mCollectionPath, mId));
            if (doc == null) {
                doc = new HashMap<>();
            }
            FsValues.merge(doc, (HashMap<String, Object>) fields);
            Store.write(mCollectionPath, mId, doc);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        if (data == null) {
            throw new NullPointerException("Provided update data must not be null.");
        }
        return applyUpdate(data);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> data = new java.util.LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            Object key = moreFieldsAndValues[i];
            // Only String keys are accepted here, whereas Firestore also accepts a FieldPath in
            // these argument positions.
            if (!(key instanceof String)) {
                throw new IllegalArgumentException("Excepted field name at argument position " + (i + 2) + " but got " + key + " in call to update. The arguments to update should alternate between field names and values");
            }
            data.put((String) key, moreFieldsAndValues[i + 1]);
        }
        return applyUpdate(data);
    }

    /** Keys are dotted field paths; each replaces (or with FieldValue.delete() removes) that field. */
    private Task<Void> applyUpdate(Map<String, Object> data) {
        Map<String, Object> normalized = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            normalized.put(e.getKey(), FsValues.normalize(e.getValue()));
        }
        synchronized (Store.LOCK) {
            HashMap<String, Object> doc = FsValues.copyDocument(Store.read(mCollectionPath, mId));
            if (doc == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + path(), FirebaseFirestoreException.Code.NOT_FOUND));
            }
            for (Map.Entry<String, Object> e : normalized.entrySet()) {
                FsValues.setPath(doc, e.getKey(), e.getValue());
            }
            Store.write(mCollectionPath, mId, doc);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (Store.LOCK) {
            Store.write(mCollectionPath, mId, null);
        }
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        if (listener == null) {
            throw new NullPointerException("Provided EventListener must not be null.");
        }
        final DocWatch watch = new DocWatch(listener);
        synchronized (Store.LOCK) {
            Store.addWatch(watch);
            watch.fire(snapshotLocked());
        }
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (Store.LOCK) {
                    watch.mRemoved = true;
                    Store.removeWatch(watch);
                }
            }
        };
    }

    private final class DocWatch implements Store.Watch {
        private final EventListener<DocumentSnapshot> mListener;
        private DocumentSnapshot mLast;
        volatile boolean mRemoved;

        DocWatch(EventListener<DocumentSnapshot> listener) {
            mListener = listener;
        }

        void fire(final DocumentSnapshot snapshot) {
            mLast = snapshot;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!mRemoved) {
                        mListener.onEvent(snapshot, null);
                    }
                }
            });
        }

        @Override
        public void afterWrite(String collectionPath) {
            if (!collectionPath.equals(mCollectionPath)) {
                return;
            }
            DocumentSnapshot now = snapshotLocked();
            if (now.exists() != mLast.exists() || !FsValues.valuesEqual(now.data(), mLast.data())) {
                fire(now);
            }
        }
    }
}
