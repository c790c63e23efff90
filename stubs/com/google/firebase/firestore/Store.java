// Part of the Firebase Firestore stand-in: the process-wide in-memory data (collection path ->
// document id -> fields) and the snapshot listeners that watch it.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {

    static final Object LOCK = new Object();

    /** Collection path ("student", "faq/teacher/Heading") -> document id -> stored fields. */
    private static final Map<String, TreeMap<String, HashMap<String, Object>>> COLLECTIONS = new HashMap<>();

    private static final List<Watch> WATCHES = new ArrayList<>();

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** A snapshot listener; called under LOCK after every write to a collection. */
    interface Watch {
        void afterWrite(String collectionPath);
    }

    private Store() {
    }

    static String autoId() {
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /** The stored fields (not a copy; callers copy), or null. Call under LOCK. */
    static HashMap<String, Object> read(String collectionPath, String id) {
        TreeMap<String, HashMap<String, Object>> docs = COLLECTIONS.get(collectionPath);
        return docs == null ? null : docs.get(id);
    }

    /** Documents of a collection in id order (not copies). Call under LOCK. */
    static Map<String, HashMap<String, Object>> documents(String collectionPath) {
        TreeMap<String, HashMap<String, Object>> docs = COLLECTIONS.get(collectionPath);
        return docs == null ? new TreeMap<String, HashMap<String, Object>>() : docs;
    }

    /** Stores the fields (null deletes the document) and tells the listeners. Call under LOCK. */
    static void write(String collectionPath, String id, HashMap<String, Object> data) {
        TreeMap<String, HashMap<String, Object>> docs = COLLECTIONS.get(collectionPath);
        if (data == null) {
            if (docs != null) {
                docs.remove(id);
            }
        } else {
            if (docs == null) {
                docs = new TreeMap<>();
                COLLECTIONS.put(collectionPath, docs);
            }
            docs.put(id, data);
        }
        for (Watch watch : new ArrayList<>(WATCHES)) {
            watch.afterWrite(collectionPath);
        }
    }

    static void addWatch(Watch watch) {
        WATCHES.add(watch);
    }

    static void removeWatch(Watch watch) {
        WATCHES.remove(watch);
    }

    static void reset() {
        synchronized (LOCK) {
            COLLECTIONS.clear();
            WATCHES.clear();
        }
    }
}
