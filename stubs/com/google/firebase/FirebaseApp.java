// Stand-in for Firebase's FirebaseApp (part of the Firebase stand-in): named app handles that only
// give each name its own FirebaseAuth session. The default app always exists.
package com.google.firebase;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> APPS = new LinkedHashMap<>();

    private final String mName;
    private final FirebaseOptions mOptions;

    private FirebaseApp(String name, FirebaseOptions options) {
        mName = name;
        mOptions = options;
    }

    /**
     * This stub creates the default app on its first call. Firebase's getInstance() instead throws
     * IllegalStateException when the default app was never initialized.
     */
    public static FirebaseApp getInstance() {
        synchronized (APPS) {
            if (!APPS.containsKey(DEFAULT_APP_NAME)) {
                APPS.put(DEFAULT_APP_NAME, new FirebaseApp(DEFAULT_APP_NAME, new FirebaseOptions()));
            }
            return APPS.get(DEFAULT_APP_NAME);
        }
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (APPS) {
            FirebaseApp app = DEFAULT_APP_NAME.equals(name) ? getInstance() : APPS.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (APPS) {
            if (APPS.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            FirebaseApp app = new FirebaseApp(name, options);
            APPS.put(name, app);
            return app;
        }
    }

    public String getName() {
        return mName;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
