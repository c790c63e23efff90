// Part of the local REST stand-in server: reads and writes the in-memory Firestore stand-in
// through its public API (the same data the app sees).
package localapi;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Fs {

    private Fs() {
    }

    static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    /** Result of a stand-in task (already complete when returned; waits briefly otherwise). */
    static <T> T await(Task<T> task) {
        long end = System.currentTimeMillis() + 10000;
        while (!task.isComplete()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Firestore task did not complete");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        if (!task.isSuccessful()) {
            Exception e = task.getException();
            throw new IllegalStateException(e != null ? e.getMessage() : "Firestore task failed", e);
        }
        return task.getResult();
    }

    /** A copy of the document's data, or null when it does not exist. */
    static Map<String, Object> doc(String collection, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        DocumentSnapshot s = await(db().collection(collection).document(id).get());
        Map<String, Object> data = s == null ? null : s.getData();
        return data == null ? null : new HashMap<>(data);
    }

    static List<DocumentSnapshot> where(String collection, String field, Object value) {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot s : await(db().collection(collection).whereEqualTo(field, value).get())
                .getDocuments()) {
            if (s.getData() != null) {
                out.add(s);
            }
        }
        return out;
    }

    /** First document whose field equals value, as id + data, or null. */
    static DocumentSnapshot first(String collection, String field, Object value) {
        List<DocumentSnapshot> l = where(collection, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    static void set(String collection, String id, Map<String, Object> data) {
        await(db().collection(collection).document(id).set(data));
    }
}
