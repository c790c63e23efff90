// Part of the Firebase Firestore stand-in: value rules (storage form, copies, equality, ordering,
// dotted field paths). Stored values are null, Boolean, Long, Double, String, HashMap, ArrayList.
package com.google.firebase.firestore;

import com.google.firebase.standin.BeanMapper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

final class FsValues {

    /** Marks a field that is absent (as opposed to present with a null value). */
    static final Object MISSING = new Object();

    private FsValues() {
    }

    /** Converts a caller's value to its stored form; FieldValue markers are kept for the write step. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof FieldValue) {
            return v;
        }
        // A Character becomes a one-letter String here, whereas Firestore's class mapping rejects
        // Characters and asks for Strings.
        if (v instanceof Character) {
            return String.valueOf(v);
        }
        // BigDecimal is stored as a double, and BigInteger below keeps only its low 64 bits via
        // longValue(), so out-of-range values wrap silently; Firestore rejects both types.
        if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Number) {
            if (v instanceof BigInteger) {
                return ((BigInteger) v).longValue();
            }
            return ((Number) v).longValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        // Non-String map keys are turned into Strings with String.valueOf, whereas Firestore
        // rejects maps whose keys are not Strings.
        if (v instanceof Map) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            }
            return out;
        }
        if (v instanceof Collection) {
            ArrayList<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                out.add(normalize(o));
            }
            return out;
        }
        // Arrays are stored as lists here, whereas Firestore's class mapping rejects arrays and
        // asks for Lists.
        if (v.getClass().isArray()) {
            ArrayList<Object> out = new ArrayList<>();
            int n = Array.getLength(v);
            for (int i = 0; i < n; i++) {
                out.add(normalize(Array.get(v, i)));
            }
            return out;
        }
        // Types that Firestore stores natively, such as Date, Timestamp and GeoPoint, get no
        // special case and go through BeanMapper.describe like any other object.
        return normalize(BeanMapper.describe(v));
    }

    /** Normalizes a document's data, dropping FieldValue.delete() markers (for plain set()). */
    @SuppressWarnings("unchecked")
    static HashMap<String, Object> normalizeDocument(Object data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        Object n = normalize(data);
        if (!(n instanceof HashMap)) {
            throw new IllegalArgumentException("Invalid document data: " + data.getClass().getName());
        }
        return (HashMap<String, Object>) stripDeletes(n);
    }

    @SuppressWarnings("unchecked")
    private static Object stripDeletes(Object v) {
        if (v instanceof HashMap) {
            Iterator<Map.Entry<String, Object>> it = ((HashMap<String, Object>) v).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> e = it.next();
                if (FieldValue.isDelete(e.getValue())) {
                    it.remove();
                } else {
                    e.setValue(stripDeletes(e.getValue()));
                }
            }
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Object deepCopy(Object v) {
        if (v instanceof HashMap) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((HashMap<String, Object>) v).entrySet()) {
                out.put(e.getKey(), deepCopy(e.getValue()));
            }
            return out;
        }
        if (v instanceof ArrayList) {
            ArrayList<Object> out = new ArrayList<>();
            for (Object o : (ArrayList<Object>) v) {
                out.add(deepCopy(o));
            }
            return out;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> copyDocument(HashMap<String, Object> data) {
        return data == null ? null : (HashMap<String, Object>) deepCopy(data);
    }

    /** Equality as Firestore compares: numbers by value across Long/Double, maps and lists deeply. */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return a.equals(b);
            }
            // NaN never equals NaN here, because == on doubles is false for NaN, while Firestore's
            // whereEqualTo(field, NaN) matches NaN fields.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            if (ma.size() != mb.size()) {
                return false;
            }
            for (Map.Entry<?, ?> e : ma.entrySet()) {
                if (!mb.containsKey(e.getKey()) || !valuesEqual(e.getValue(), mb.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!valuesEqual(la.get(i), lb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return Objects.equals(a, b);
    }

    /** Firestore's order of value types: null, booleans, numbers, strings, arrays, maps. */
    static int typeRank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof String) {
            return 5;
        }
        if (v instanceof List) {
            return 9;
        }
        if (v instanceof Map) {
            return 10;
        }
        return 11;
    }

    static int compare(Object a, Object b) {
        int ra = typeRank(a);
        int rb = typeRank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // NaN sorts after every number here, because Double.compare puts it above positive
                // infinity, whereas Firestore orders NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 5:
                return ((String) a).compareTo((String) b);
            case 9: {
                List<?> la = (List<?>) a;
                List<?> lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 10: {
                Map<?, ?> ma = (Map<?, ?>) a;
                Map<?, ?> mb = (Map<?, ?>) b;
                Iterator<String> ia = sortedKeys(ma).iterator();
                Iterator<String> ib = sortedKeys(mb).iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    String ka = ia.next();
                    String kb = ib.next();
                    int c = ka.compareTo(kb);
                    if (c != 0) {
                        return c;
                    }
                    c = compare(ma.get(ka), mb.get(kb));
                    if (c != 0) {
                        return c;
                    }
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            default:
                return 0;
        }
    }

    private static TreeSet<String> sortedKeys(Map<?, ?> m) {
        TreeSet<String> keys = new TreeSet<>();
        for (Object k : m.keySet()) {
            keys.add(String.valueOf(k));
        }
        return keys;
    }

    /** Value at a dotted field path ("share.withParents"), or MISSING. */
    static Object getPath(Map<String, Object> data, String path) {
        if (data == null) {
            return MISSING;
        }
        Object current = data;
        // An empty segment, as in "a..b", is looked up as the empty key instead of being rejected,
        // and setPath does the same when writing; Firestore throws an IllegalArgumentException for
        // such field paths.
        for (String part : path.split("\\.", -1)) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
                return MISSING;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    /** Sets (or with FieldValue.delete() removes) the value at a dotted field path. */
    @SuppressWarnings("unchecked")
    static void setPath(HashMap<String, Object> data, String path, Object value) {
        String[] parts = path.split("\\.", -1);
        HashMap<String, Object> current = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof HashMap)) {
                if (FieldValue.isDelete(value)) {
                    return;
                }
                next = new HashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = (HashMap<String, Object>) next;
        }
        String last = parts[parts.length - 1];
        if (FieldValue.isDelete(value)) {
            current.remove(last);
        } else {
            current.put(last, stripDeletes(value));
        }
    }

    /** set(.., merge()): nested maps merge, other values replace, FieldValue.delete() removes. */
    @SuppressWarnings("unchecked")
    static void merge(HashMap<String, Object> target, HashMap<String, Object> source) {
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object v = e.getValue();
            if (FieldValue.isDelete(v)) {
                target.remove(e.getKey());
            } else if (v instanceof HashMap && target.get(e.getKey()) instanceof HashMap) {
                merge((HashMap<String, Object>) target.get(e.getKey()), (HashMap<String, Object>) v);
            } else {
                target.put(e.getKey(), stripDeletes(v));
            }
        }
    }
}
