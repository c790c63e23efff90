// Part of the Firebase Firestore stand-in: checks and joins slash-separated paths.
package com.google.firebase.firestore;

final class Paths {

    private Paths() {
    }

    private static String join(String base, String path, String what) {
        if (path == null) {
            throw new NullPointerException("Provided " + what + " path must not be null.");
        }
        if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid " + what + " path: '" + path + "'");
        }
        return base == null ? path : base + "/" + path;
    }

    static String collectionPath(String base, String path) {
        String full = join(base, path, "collection");
        if (full.split("/").length % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + full + " has " + full.split("/").length);
        }
        return full;
    }

    static String documentPath(String base, String path) {
        String full = join(base, path, "document");
        if (full.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + full + " has " + full.split("/").length);
        }
        return full;
    }
}
