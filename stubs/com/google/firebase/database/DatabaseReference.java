// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
// setValue maps objects through @PropertyName/@Exclude; push() gives ordered unique keys.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.MainThread;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        // The path gets no character check here. The library throws a DatabaseException for keys
        // containing '.', '#', '$', '[' or ']'.
        List<String> path = new ArrayList<>(mPath);
        path.addAll(DbTree.split(pathString));
        return new DatabaseReference(path);
    }

    public DatabaseReference push() {
        return child(DbTree.pushKey());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /** Stores the value (null removes); objects are mapped through their getters/public fields. */
    public Task<Void> setValue(Object value) {
        Object tree = DbTree.toTree(value);
        synchronized (DbTree.LOCK) {
            DbTree.set(mPath, tree);
        }
        return Tasks.forResult(null);
    }

    public void removeValue(final CompletionListener listener) {
        synchronized (DbTree.LOCK) {
            DbTree.set(mPath, null);
        }
        if (listener != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }
}
