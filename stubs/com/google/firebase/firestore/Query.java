// Stand-in for Firebase Firestore's Query: filters (equality incl. dotted paths into nested maps,
// array-contains, <=, >=), orderBy, limit and startAfter over the in-memory store. Results are
// ordered by the orderBy fields, then by document id (an inequality field with no orderBy orders
// ascending, as Firestore does); orderBy leaves out documents lacking the field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private enum Op { EQUAL, ARRAY_CONTAINS, LESS_OR_EQUAL, GREATER_OR_EQUAL }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }
    }

    private static final class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final String mCollectionPath;
    private final List<Filter> mFilters;
    private final List<Order> mOrders;
    private final long mLimit;
    private final DocumentSnapshot mStartAfter;

    Query(String collectionPath) {
        this(collectionPath, new ArrayList<Filter>(), new ArrayList<Order>(), -1, null);
    }

    private Query(String collectionPath, List<Filter> filters, List<Order> orders, long limit,
                  DocumentSnapshot startAfter) {
        mCollectionPath = collectionPath;
        mFilters = filters;
        mOrders = orders;
        mLimit = limit;
        mStartAfter = startAfter;
    }

    private Query withFilter(String field, Op op, Object value) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: '" + field + "'");
        }
        List<Filter> filters = new ArrayList<>(mFilters);
        // A null value is accepted with every operator here, whereas Firestore throws for null in
        // array-contains and range filters.
        filters.add(new Filter(field, op, FsValues.normalize(value)));
        return new Query(mCollectionPath, filters, mOrders, mLimit, mStartAfter);
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, Op.EQUAL, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return withFilter(field, Op.ARRAY_CONTAINS, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return withFilter(field, Op.LESS_OR_EQUAL, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return withFilter(field, Op.GREATER_OR_EQUAL, value);
    }

    public Query orderBy(String field, Direction direction) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: '" + field + "'");
        }
        if (direction == null) {
            throw new NullPointerException("Provided direction must not be null.");
        }
        // orderBy is accepted after startAfter here, whereas Firestore throws an
        // IllegalArgumentException when startAt() or startAfter() is called before orderBy().
        List<Order> orders = new ArrayList<>(mOrders);
        orders.add(new Order(field, direction == Direction.DESCENDING));
        return new Query(mCollectionPath, mFilters, orders, mLimit, mStartAfter);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(mCollectionPath, mFilters, mOrders, limit, mStartAfter);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (snapshot == null) {
            throw new NullPointerException("Provided snapshot must not be null.");
        }
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot for a document that doesn't exist for startAfter().");
        }
        return new Query(mCollectionPath, mFilters, mOrders, mLimit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        synchronized (Store.LOCK) {
            List<QueryDocumentSnapshot> docs = runLocked();
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot d : docs) {
                changes.add(new DocumentChange(d));
            }
            return Tasks.forResult(new QuerySnapshot(docs, changes));
        }
    }

    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        if (listener == null) {
            throw new NullPointerException("Provided EventListener must not be null.");
        }
        final QueryWatch watch = new QueryWatch(listener);
        synchronized (Store.LOCK) {
            Store.addWatch(watch);
            watch.update();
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

    /** Orders in effect: the orderBy calls, or the first inequality field when there is none. */
    private List<Order> effectiveOrders() {
        if (!mOrders.isEmpty()) {
            return mOrders;
        }
        for (Filter f : mFilters) {
            if (f.op == Op.LESS_OR_EQUAL || f.op == Op.GREATER_OR_EQUAL) {
                return Collections.singletonList(new Order(f.field, false));
            }
        }
        return Collections.emptyList();
    }

    private static boolean matches(Filter f, Map<String, Object> data) {
        Object v = FsValues.getPath(data, f.field);
        if (v == FsValues.MISSING) {
            return false;
        }
        switch (f.op) {
            case EQUAL:
                return FsValues.valuesEqual(v, f.value);
            case ARRAY_CONTAINS:
                if (!(v instanceof List)) {
                    return false;
                }
                for (Object o : (List<?>) v) {
                    if (FsValues.valuesEqual(o, f.value)) {
                        return true;
                    }
                }
                return false;
            case LESS_OR_EQUAL:
                return FsValues.typeRank(v) == FsValues.typeRank(f.value) && FsValues.compare(v, f.value) <= 0;
            case GREATER_OR_EQUAL:
                return FsValues.typeRank(v) == FsValues.typeRank(f.value) && FsValues.compare(v, f.value) >= 0;
            default:
                return false;
        }
    }

    private static int compareDocs(List<Order> orders, String idA, Map<String, Object> a,
                                   String idB, Map<String, Object> b) {
        boolean lastDescending = false;
        for (Order o : orders) {
            Object va = FsValues.getPath(a, o.field);
            Object vb = FsValues.getPath(b, o.field);
            int c = FsValues.compare(va == FsValues.MISSING ? null : va, vb == FsValues.MISSING ? null : vb);
            if (c != 0) {
                return o.descending ? -c : c;
            }
            lastDescending = o.descending;
        }
        int c = idA.compareTo(idB);
        return lastDescending ? -c : c;
    }

    /** Runs the query over the store. Call under Store.LOCK. */
    List<QueryDocumentSnapshot> runLocked() {
        final List<Order> orders = effectiveOrders();
        List<Map.Entry<String, HashMap<String, Object>>> hits = new ArrayList<>();
        for (Map.Entry<String, HashMap<String, Object>> e : Store.documents(mCollectionPath).entrySet()) {
            boolean ok = true;
            for (Filter f : mFilters) {
                if (!matches(f, e.getValue())) {
                    ok = false;
                    break;
                }
            }
            for (Order o : orders) {
                if (FsValues.getPath(e.getValue(), o.field) == FsValues.MISSING) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                hits.add(e);
            }
        }
        Collections.sort(hits, new Comparator<Map.Entry<String, HashMap<String, Object>>>() {
            @Override
            public int compare(Map.Entry<String, HashMap<String, Object>> a, Map.Entry<String, HashMap<String, Object>> b) {
                return compareDocs(orders, a.getKey(), a.getValue(), b.getKey(), b.getValue());
            }
        });
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, HashMap<String, Object>> e : hits) {
            if (mStartAfter != null && compareDocs(orders, e.getKey(), e.getValue(),
                    mStartAfter.getId(), mStartAfter.data()) <= 0) {
                continue;
            }
            if (mLimit >= 0 && out.size() >= mLimit) {
                break;
            }
            out.add(new QueryDocumentSnapshot(e.getKey(), mCollectionPath + "/" + e.getKey(),
                    FsValues.copyDocument(e.getValue())));
        }
        return out;
    }

    private final class QueryWatch implements Store.Watch {
        private final EventListener<QuerySnapshot> mListener;
        private List<QueryDocumentSnapshot> mLast;
        volatile boolean mRemoved;

        QueryWatch(EventListener<QuerySnapshot> listener) {
            mListener = listener;
        }

        /** Re-runs the query; posts a snapshot when the result differs from the last one sent. */
        void update() {
            List<QueryDocumentSnapshot> now = runLocked();
            Map<String, QueryDocumentSnapshot> before = new LinkedHashMap<>();
            if (mLast != null) {
                for (QueryDocumentSnapshot d : mLast) {
                    before.put(d.getId(), d);
                }
            }
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, QueryDocumentSnapshot> after = new HashMap<>();
            for (QueryDocumentSnapshot d : now) {
                after.put(d.getId(), d);
            }
            for (QueryDocumentSnapshot d : before.values()) {
                if (!after.containsKey(d.getId())) {
                    changes.add(new DocumentChange(d));
                }
            }
            boolean orderChanged = mLast == null || mLast.size() != now.size();
            for (int i = 0; i < now.size(); i++) {
                QueryDocumentSnapshot d = now.get(i);
                QueryDocumentSnapshot old = before.get(d.getId());
                if (old == null) {
                    changes.add(new DocumentChange(d));
                } else if (!FsValues.valuesEqual(old.data(), d.data())) {
                    changes.add(new DocumentChange(d));
                }
                if (!orderChanged && !mLast.get(i).getId().equals(d.getId())) {
                    orderChanged = true;
                }
            }
            if (mLast != null && changes.isEmpty() && !orderChanged) {
                return;
            }
            mLast = now;
            final QuerySnapshot snapshot = new QuerySnapshot(now, changes);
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
            if (collectionPath.equals(mCollectionPath)) {
                update();
            }
        }
    }
}
