// Part of the Firebase Realtime Database stand-in: the process-wide in-memory tree of nested maps
// (leaves Boolean/Long/Double/String; lists stored as maps keyed "0", "1", ...), key and value
// ordering, push keys, and the value listeners that watch it.
package com.google.firebase.database;

import com.google.firebase.standin.BeanMapper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class DbTree {

    static final Object LOCK = new Object();

    private static HashMap<String, Object> sRoot = new HashMap<>();
    private static final List<Watch> WATCHES = new ArrayList<>();

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long sLastPushTime;
    private static final int[] LAST_RANDOM = new int[12];

    /** A value listener; called under LOCK after every write, with the written path. */
    interface Watch {
        void afterWrite(List<String> path);
    }

    private DbTree() {
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) {
            return out;
        }
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
        return out;
    }

    /** The node at a path (not a copy), or null. Call under LOCK. */
    static Object get(List<String> path) {
        Object node = sRoot;
        for (String part : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    /** Writes a tree value (null removes, pruning emptied parents) and tells the listeners. Call under LOCK. */
    @SuppressWarnings("unchecked")
    static void set(List<String> path, Object value) {
        if (path.isEmpty()) {
            sRoot = value instanceof HashMap ? (HashMap<String, Object>) value : new HashMap<String, Object>();
        } else {
            List<HashMap<String, Object>> chain = new ArrayList<>();
            HashMap<String, Object> node = sRoot;
            for (int i = 0; i < path.size() - 1; i++) {
                chain.add(node);
                Object next = node.get(path.get(i));
                if (!(next instanceof HashMap)) {
                    if (value == null) {
                        node = null;
                        break;
                    }
                    next = new HashMap<String, Object>();
                    node.put(path.get(i), next);
                }
                node = (HashMap<String, Object>) next;
            }
            if (node != null) {
                String last = path.get(path.size() - 1);
                if (value == null) {
                    node.remove(last);
                    for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
                        chain.get(i).remove(path.get(i));
                        node = chain.get(i);
                    }
                } else {
                    node.put(last, value);
                }
            }
        }
        for (Watch w : new ArrayList<>(WATCHES)) {
            w.afterWrite(path);
        }
    }

    static void addWatch(Watch w) {
        WATCHES.add(w);
    }

    static void reset() {
        synchronized (LOCK) {
            sRoot = new HashMap<>();
            WATCHES.clear();
        }
    }

    /** A caller's value in stored form; null for null or empty containers. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        // This stub stores a Character as a one-letter string, whereas the library's object
        // mapping throws for Characters and asks for Strings.
        if (v instanceof Character || v instanceof Enum) {
            return v instanceof Enum ? ((Enum<?>) v).name() : String.valueOf(v);
        }
        if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
            double d = ((Number) v).doubleValue();
            if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Map) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = toTree(e.getValue());
                if (c != null) {
                    out.put(String.valueOf(e.getKey()), c);
                }
            }
            return out.isEmpty() ? null : out;
        }
        // Arrays are stored here the same way as lists, whereas the library's object mapping
        // throws for arrays and accepts only Lists.
        if (v instanceof Collection || v.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (v instanceof Collection) {
                items.addAll((Collection<?>) v);
            } else {
                for (int i = 0; i < Array.getLength(v); i++) {
                    items.add(Array.get(v, i));
                }
            }
            HashMap<String, Object> out = new HashMap<>();
            for (int i = 0; i < items.size(); i++) {
                Object c = toTree(items.get(i));
                if (c != null) {
                    out.put(String.valueOf(i), c);
                }
            }
            return out.isEmpty() ? null : out;
        }
        return toTree(BeanMapper.describe(v));
    }

    static Object deepCopy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> out = node instanceof java.util.LinkedHashMap
                    ? new java.util.LinkedHashMap<String, Object>() : new HashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                out.put(String.valueOf(e.getKey()), deepCopy(e.getValue()));
            }
            return out;
        }
        return node;
    }

    private static int arrayIndex(String key) {
        if (key.isEmpty() || key.length() > 9 || (key.length() > 1 && key.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(key);
    }

    /** A stored node as getValue() gives it: HashMap, or ArrayList for maps keyed 0..n. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean list = !map.isEmpty();
        for (Object k : map.keySet()) {
            int idx = arrayIndex(String.valueOf(k));
            if (idx < 0) {
                list = false;
                break;
            }
            max = Math.max(max, idx);
        }
        if (list && max < 2 * map.size()) {
            ArrayList<Object> out = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                out.add(toJava(map.get(String.valueOf(i))));
            }
            return out;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put(String.valueOf(e.getKey()), toJava(e.getValue()));
        }
        return out;
    }

    private static boolean isIntKey(String key) {
        try {
            return String.valueOf(Integer.parseInt(key)).equals(key);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Key order: 32-bit integer keys first, numerically, then other keys as strings. */
    static int compareKeys(String a, String b) {
        boolean ia = isIntKey(a);
        boolean ib = isIntKey(b);
        if (ia && ib) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        if (ia != ib) {
            return ia ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    /** Value order for orderByChild: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    /** A 20-character key that sorts after every key pushed before it. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now <= sLastPushTime;
        if (sameTime) {
            now = sLastPushTime;
        }
        sLastPushTime = now;
        char[] out = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            out[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                LAST_RANDOM[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && LAST_RANDOM[i] == 63) {
                LAST_RANDOM[i] = 0;
                i--;
            }
            if (i >= 0) {
                LAST_RANDOM[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            out[8 + i] = PUSH_CHARS.charAt(LAST_RANDOM[i]);
        }
        return new String(out);
    }
}
