// Stand-in for Firebase Realtime Database's Query: orderByChild (slash paths) / orderByKey,
// equalTo, endAt and limitToLast over the in-memory tree; single-value and value listeners.
package com.google.firebase.database;

import com.google.firebase.standin.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    private static final int ORDER_NONE = 0;
    private static final int ORDER_KEY = 1;
    private static final int ORDER_CHILD = 2;

    final List<String> mPath;
    private final int mOrder;
    private final List<String> mOrderChild;
    private final boolean mHasEqual;
    private final Object mEqual;
    private final boolean mHasEnd;
    private final Object mEnd;
    private final int mLimitToLast;

    Query(List<String> path) {
        this(path, ORDER_NONE, null, false, null, false, null, -1);
    }

    private Query(List<String> path, int order, List<String> orderChild, boolean hasEqual, Object equal,
                  boolean hasEnd, Object end, int limitToLast) {
        mPath = Collections.unmodifiableList(new ArrayList<>(path));
        mOrder = order;
        mOrderChild = orderChild;
        mHasEqual = hasEqual;
        mEqual = equal;
        mHasEnd = hasEnd;
        mEnd = end;
        mLimitToLast = limitToLast;
    }

    private void checkNoOrder() {
        if (mOrder != ORDER_NONE) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
    }

    public Query orderByChild(String path) {
        if (path == null) {
            throw new NullPointerException("Key can't be null");
        }
        checkNoOrder();
        return new Query(mPath, ORDER_CHILD, DbTree.split(path), mHasEqual, mEqual, mHasEnd, mEnd, mLimitToLast);
    }

    public Query orderByKey() {
        checkNoOrder();
        return new Query(mPath, ORDER_KEY, null, mHasEqual, mEqual, mHasEnd, mEnd, mLimitToLast);
    }

    private Query withEqual(Object value) {
        // Only an earlier equalTo is checked. The library also rejects equalTo after endAt with an
        // IllegalArgumentException.
        if (mHasEqual) {
            throw new IllegalArgumentException("Query: equalTo has already been set.");
        }
        return new Query(mPath, mOrder, mOrderChild, true, value, mHasEnd, mEnd, mLimitToLast);
    }

    public Query equalTo(String value) {
        return withEqual(value);
    }

    public Query equalTo(boolean value) {
        return withEqual(value);
    }

    public Query endAt(String value) {
        // A second endAt replaces the first here, and endAt may follow equalTo. The library throws
        // IllegalArgumentException for endAt after either.
        return new Query(mPath, mOrder, mOrderChild, mHasEqual, mEqual, true, value, mLimitToLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        // A limit set earlier is silently replaced here. The library throws
        // IllegalArgumentException when a limit is already set.
        return new Query(mPath, mOrder, mOrderChild, mHasEqual, mEqual, mHasEnd, mEnd, limit);
    }

    private boolean isPlain() {
        return mOrder == ORDER_NONE && !mHasEqual && !mHasEnd && mLimitToLast < 0;
    }

    private Object orderValue(String key, Object child) {
        if (mOrder == ORDER_CHILD) {
            Object v = child;
            for (String part : mOrderChild) {
                v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
            }
            return v instanceof Map ? new Object() : v;
        }
        return key;
    }

    private int compareOrder(Object a, Object b) {
        if (mOrder == ORDER_CHILD) {
            return DbTree.compareValues(a, b);
        }
        if (a instanceof String && b instanceof String) {
            return DbTree.compareKeys((String) a, (String) b);
        }
        return DbTree.compareValues(a, b);
    }

    /** The node this query shows (a copy); children of query results keep the query order. Call under LOCK. */
    Object nodeLocked() {
        Object node = DbTree.get(mPath);
        if (isPlain()) {
            return DbTree.deepCopy(node);
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            String key = String.valueOf(e.getKey());
            Object ov = orderValue(key, e.getValue());
            if (mHasEqual && compareOrder(ov, mEqual) != 0) {
                continue;
            }
            if (mHasEnd && compareOrder(ov, mEnd) > 0) {
                continue;
            }
            children.add(new java.util.AbstractMap.SimpleEntry<String, Object>(key, e.getValue()));
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = mOrder == ORDER_CHILD
                        ? DbTree.compareValues(orderValue(a.getKey(), a.getValue()), orderValue(b.getKey(), b.getValue()))
                        : 0;
                return c != 0 ? c : DbTree.compareKeys(a.getKey(), b.getKey());
            }
        });
        if (mLimitToLast >= 0 && children.size() > mLimitToLast) {
            children = children.subList(children.size() - mLimitToLast, children.size());
        }
        if (children.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            out.put(e.getKey(), DbTree.deepCopy(e.getValue()));
        }
        return out;
    }

    private String key() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (DbTree.LOCK) {
            snapshot = new DataSnapshot(key(), mPath, nodeLocked());
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Fires at once and after every write that changes what this query shows. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        synchronized (DbTree.LOCK) {
            DbTree.addWatch(new DbTree.Watch() {
                private Object mLast;

                void fire(Object node) {
                    mLast = node;
                    final DataSnapshot snapshot = new DataSnapshot(key(), mPath, node);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                }

                @Override
                public void afterWrite(List<String> path) {
                    int n = Math.min(path.size(), mPath.size());
                    if (!path.subList(0, n).equals(mPath.subList(0, n))) {
                        return;
                    }
                    Object now = nodeLocked();
                    if (!Objects.equals(now, mLast)) {
                        fire(now);
                    }
                }

                {
                    fire(nodeLocked());
                }
            });
        }
        return listener;
    }
}
