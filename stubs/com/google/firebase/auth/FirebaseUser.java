// Stand-in for Firebase Auth's FirebaseUser: a view of one in-memory account (email, password,
// verified flag). Failures are FirebaseFirestoreExceptions, as the app casts every failure to that.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestoreException;

public class FirebaseUser {

    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        FirebaseAuth.Account account = FirebaseAuth.account(mUid);
        return account == null ? null : account.email;
    }

    public boolean isEmailVerified() {
        FirebaseAuth.Account account = FirebaseAuth.account(mUid);
        return account != null && account.verified;
    }

    /** An opaque id token, new on each call. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored, and a new token is issued on every call. Firebase Auth instead
        // returns its cached token unless that token has expired or a refresh is forced.
        String token = FirebaseAuth.issueToken(mUid);
        if (token == null) {
            return Tasks.forException(FirebaseAuth.failure("The user account has been deleted.",
                    FirebaseFirestoreException.Code.NOT_FOUND));
        }
        return Tasks.forResult(new GetTokenResult(token));
    }

    /** Records a verification mail in FirebaseAuth.sentEmails(). */
    public Task<Void> sendEmailVerification() {
        String email = getEmail();
        if (email == null) {
            return Tasks.forException(FirebaseAuth.failure("The user account has been deleted.",
                    FirebaseFirestoreException.Code.NOT_FOUND));
        }
        FirebaseAuth.recordEmail("verify_email", email);
        return Tasks.forResult(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("credential cannot be null");
        }
        return FirebaseAuth.reauthenticate(mUid, credential);
    }

    public Task<Void> updateEmail(String email) {
        return FirebaseAuth.updateEmail(mUid, email);
    }

    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.updatePassword(mUid, password);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FirebaseUser && ((FirebaseUser) other).mUid.equals(mUid);
    }

    @Override
    public int hashCode() {
        return mUid.hashCode();
    }
}
