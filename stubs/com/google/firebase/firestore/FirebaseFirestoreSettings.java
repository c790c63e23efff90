// Stand-in for Firebase Firestore's settings: kept, with no effect on the in-memory stand-in.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    private final boolean mPersistenceEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        mPersistenceEnabled = builder.mPersistenceEnabled;
    }

    @Override
    public String toString() {
        return "FirebaseFirestoreSettings{persistenceEnabled=" + mPersistenceEnabled + "}";
    }

    public static final class Builder {
        private boolean mPersistenceEnabled = true;

        public Builder() {
        }

        public Builder setPersistenceEnabled(boolean enabled) {
            mPersistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
