// Stand-in helper for the Firebase replacements (not a Firebase API): posts callbacks to the
// Android main thread, as the Firebase SDKs deliver listeners there.
package com.google.firebase.standin;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
