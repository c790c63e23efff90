// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node (or of a query's
// matching children, in query order) at read time.
package com.google.firebase.database;

import com.google.firebase.standin.BeanMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Firebase's DataSnapshot, this stub has no getRef(), getPriority() or GenericTypeIndicator
 * getValue, so the stored path is only passed on to child snapshots.
 */
public class DataSnapshot {

    private final String mKey;
    private final List<String> mPath;
    private final Object mNode;

    DataSnapshot(String key, List<String> path, Object node) {
        mKey = key;
        mPath = path;
        mNode = node;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mNode != null;
    }

    /** The value as Boolean, Long, Double, String, HashMap or ArrayList; null if there is none. */
    public Object getValue() {
        return DbTree.toJava(mNode);
    }

    /** The value mapped to valueType (objects through setters/public fields and @PropertyName). */
    public <T> T getValue(Class<T> valueType) {
        if (mNode == null) {
            return null;
        }
        try {
            Object v = BeanMapper.convert(DbTree.toJava(mNode), valueType);
            if (valueType.isPrimitive()) {
                @SuppressWarnings("unchecked")
                T t = (T) v;
                return t;
            }
            return valueType.cast(v);
        } catch (IllegalStateException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * Firebase throws DatabaseException for a path containing characters such as '.', '#', '$',
     * '[' or ']'; this stub does no such check before splitting the path.
     */
    public DataSnapshot child(String path) {
        List<String> parts = DbTree.split(path);
        Object node = mNode;
        for (String part : parts) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        List<String> childPath = new ArrayList<>(mPath);
        childPath.addAll(parts);
        String key = parts.isEmpty() ? mKey : parts.get(parts.size() - 1);
        return new DataSnapshot(key, childPath, node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return mNode instanceof Map && !((Map<?, ?>) mNode).isEmpty();
    }

    public long getChildrenCount() {
        return mNode instanceof Map ? ((Map<?, ?>) mNode).size() : 0;
    }

    /** Children in query order, or in key order for a plain reference. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (mNode instanceof Map) {
            List<String> keys = new ArrayList<>();
            for (Object k : ((Map<?, ?>) mNode).keySet()) {
                keys.add(String.valueOf(k));
            }
            if (!(mNode instanceof LinkedHashMap)) {
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return DbTree.compareKeys(a, b);
                    }
                });
            }
            for (String k : keys) {
                List<String> childPath = new ArrayList<>(mPath);
                childPath.add(k);
                out.add(new DataSnapshot(k, childPath, ((Map<?, ?>) mNode).get(k)));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + getValue() + " }";
    }
}
