// Stand-in for Firebase Auth (a sign-in service): accounts in memory for the process; only the
// members this app calls, plus the public static stand-in hooks marked below for tests and the
// REST stand-in. createUserWithEmailAndPassword signs the new user in (as the real SDK does);
// sign-in checks the password. Failures are FirebaseFirestoreExceptions carrying a message (never
// code 7), because the app casts every failure to that type. Mails are recorded, not sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {

    static final class Account {
        final String uid;
        String email;
        String password;
        boolean verified;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    private static final class Result implements AuthResult {
        private final String mUid;

        Result(String uid) {
            mUid = uid;
        }

        @Override
        public FirebaseUser getUser() {
            return new FirebaseUser(mUid);
        }
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseAuth> APP_INSTANCES = new LinkedHashMap<>();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final List<Map<String, String>> SENT = new ArrayList<>();
    private String mCurrentUid;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Each named app has its own signed-in user; the default app's is getInstance()'s. */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (ACCOUNTS) {
            if (FirebaseApp.DEFAULT_APP_NAME.equals(app.getName())) {
                return INSTANCE;
            }
            FirebaseAuth auth = APP_INSTANCES.get(app.getName());
            if (auth == null) {
                auth = new FirebaseAuth();
                APP_INSTANCES.put(app.getName(), auth);
            }
            return auth;
        }
    }

    public FirebaseUser getCurrentUser() {
        synchronized (ACCOUNTS) {
            // Only process memory holds the signed-in user here, so it is null after every
            // restart. Firebase instead keeps the session on the device across launches.
            return mCurrentUid == null || !ACCOUNTS.containsKey(mCurrentUid) ? null : new FirebaseUser(mCurrentUid);
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            // A null or empty email or password gives a failed task here. The Firebase SDK instead
            // throws IllegalArgumentException at once for an empty argument.
            String problem = checkNewAccount(email, password);
            if (problem != null) {
                return Tasks.forException(failure(problem, FirebaseFirestoreException.Code.INVALID_ARGUMENT));
            }
            if (findByEmail(email) != null) {
                return Tasks.forException(failure("The email address is already in use by another account.",
                        FirebaseFirestoreException.Code.ALREADY_EXISTS));
            }
            Account account = newAccount(email.trim(), password);
            mCurrentUid = account.uid;
            // The task is already complete when it is returned, and the user is signed in before
            // any listener is added. Firebase's tasks finish later, once the server answers.
            return Tasks.<AuthResult>forResult(new Result(account.uid));
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            // The Firebase SDK throws IllegalArgumentException for an empty email or password
            // before any task exists. This stub returns a failed task instead.
            if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
                return Tasks.forException(failure("Given String is empty or null",
                        FirebaseFirestoreException.Code.INVALID_ARGUMENT));
            }
            Account account = findByEmail(email);
            if (account == null) {
                return Tasks.forException(failure("There is no user record corresponding to this identifier. The user may have been deleted.",
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            if (!account.password.equals(password)) {
                return Tasks.forException(failure("The password is invalid or the user does not have a password.",
                        FirebaseFirestoreException.Code.UNAUTHENTICATED));
            }
            mCurrentUid = account.uid;
            return Tasks.<AuthResult>forResult(new Result(account.uid));
        }
    }

    /** Records a password-reset mail in sentEmails(). */
    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (ACCOUNTS) {
            // As in sign-in, an empty email gives a failed task here, whereas Firebase throws
            // IllegalArgumentException synchronously.
            if (email == null || email.trim().isEmpty()) {
                return Tasks.forException(failure("Given String is empty or null",
                        FirebaseFirestoreException.Code.INVALID_ARGUMENT));
            }
            Account account = findByEmail(email);
            if (account == null) {
                return Tasks.forException(failure("There is no user record corresponding to this identifier. The user may have been deleted.",
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            recordEmail("password_reset", account.email);
            return Tasks.forResult(null);
        }
    }

    // ---- members used by FirebaseUser ----

    static FirebaseFirestoreException failure(String message, FirebaseFirestoreException.Code code) {
        return new FirebaseFirestoreException(message, code);
    }

    static Account account(String uid) {
        synchronized (ACCOUNTS) {
            return ACCOUNTS.get(uid);
        }
    }

    static String issueToken(String uid) {
        synchronized (ACCOUNTS) {
            if (!ACCOUNTS.containsKey(uid)) {
                return null;
            }
            // This stub's token is a prefixed random 32-character string rather than the signed
            // JWT that Firebase issues, so nothing can decode it or check its expiry.
            return "standin-id-token." + randomId(32);
        }
    }

    static void recordEmail(String type, String email) {
        synchronized (ACCOUNTS) {
            Map<String, String> mail = new LinkedHashMap<>();
            mail.put("type", type);
            mail.put("email", email);
            SENT.add(mail);
        }
    }

    static Task<Void> reauthenticate(String uid, AuthCredential credential) {
        synchronized (ACCOUNTS) {
            Account account = ACCOUNTS.get(uid);
            if (account == null) {
                return Tasks.forException(failure("The user account has been deleted.",
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            if (!account.email.equalsIgnoreCase(credential.mEmail.trim())) {
                return Tasks.forException(failure("The supplied credentials do not correspond to the previously signed in user.",
                        FirebaseFirestoreException.Code.UNAUTHENTICATED));
            }
            if (!account.password.equals(credential.mPassword)) {
                return Tasks.forException(failure("The password is invalid or the user does not have a password.",
                        FirebaseFirestoreException.Code.UNAUTHENTICATED));
            }
            return Tasks.forResult(null);
        }
    }

    static Task<Void> updateEmail(String uid, String email) {
        synchronized (ACCOUNTS) {
            Account account = ACCOUNTS.get(uid);
            if (account == null) {
                return Tasks.forException(failure("The user account has been deleted.",
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            // This stub never asks for a recent sign-in before changing the email. Firebase can
            // refuse the change with a requires-recent-login error when the last sign-in is old.
            if (email == null || !EMAIL.matcher(email.trim()).matches()) {
                return Tasks.forException(failure("The email address is badly formatted.",
                        FirebaseFirestoreException.Code.INVALID_ARGUMENT));
            }
            Account other = findByEmail(email);
            if (other != null && other != account) {
                return Tasks.forException(failure("The email address is already in use by another account.",
                        FirebaseFirestoreException.Code.ALREADY_EXISTS));
            }
            if (!account.email.equalsIgnoreCase(email.trim())) {
                account.email = email.trim();
                account.verified = false;
            }
            return Tasks.forResult(null);
        }
    }

    static Task<Void> updatePassword(String uid, String password) {
        synchronized (ACCOUNTS) {
            Account account = ACCOUNTS.get(uid);
            if (account == null) {
                return Tasks.forException(failure("The user account has been deleted.",
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            // As with updateEmail, no recent sign-in is required here, while Firebase may refuse a
            // password change for an old session.
            if (password == null || password.length() < 6) {
                return Tasks.forException(failure("The given password is invalid. [ Password should be at least 6 characters ]",
                        FirebaseFirestoreException.Code.INVALID_ARGUMENT));
            }
            account.password = password;
            return Tasks.forResult(null);
        }
    }

    private static String checkNewAccount(String email, String password) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return "The email address is badly formatted.";
        }
        if (password == null || password.length() < 6) {
            return "The given password is invalid. [ Password should be at least 6 characters ]";
        }
        return null;
    }

    private static Account findByEmail(String email) {
        String wanted = email.trim().toLowerCase(Locale.US);
        for (Account a : ACCOUNTS.values()) {
            if (a.email.toLowerCase(Locale.US).equals(wanted)) {
                return a;
            }
        }
        return null;
    }

    private static Account newAccount(String email, String password) {
        String uid;
        do {
            uid = randomId(28);
        } while (ACCOUNTS.containsKey(uid));
        Account account = new Account(uid, email, password);
        ACCOUNTS.put(uid, account);
        return account;
    }

    private static String randomId(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    // ---- stand-in hooks (not Firebase APIs) for tests and the REST stand-in ----

    /** Signs the current user out (getCurrentUser() becomes null). */
    public void signOut() {
        synchronized (ACCOUNTS) {
            mCurrentUid = null;
        }
    }

    /** Creates an account without signing it in; returns its uid. Throws IllegalArgumentException if refused. */
    public static String createAccountForStandIn(String email, String password, boolean emailVerified) {
        synchronized (ACCOUNTS) {
            String problem = checkNewAccount(email, password);
            if (problem == null && findByEmail(email) != null) {
                problem = "The email address is already in use by another account.";
            }
            if (problem != null) {
                throw new IllegalArgumentException(problem);
            }
            Account account = newAccount(email.trim(), password);
            account.verified = emailVerified;
            return account.uid;
        }
    }

    /** Marks the account's email verified (as following the verification link would). */
    public static boolean markEmailVerified(String email) {
        synchronized (ACCOUNTS) {
            Account account = email == null ? null : findByEmail(email);
            if (account == null) {
                return false;
            }
            account.verified = true;
            return true;
        }
    }

    /** The uid of the account with this email (case-insensitive), or null. */
    public static String findUidByEmail(String email) {
        synchronized (ACCOUNTS) {
            Account account = email == null ? null : findByEmail(email);
            return account == null ? null : account.uid;
        }
    }

    /** Deletes an account (signing it out if current); false if there was none. */
    public static boolean deleteAccount(String uid) {
        synchronized (ACCOUNTS) {
            if (ACCOUNTS.remove(uid) == null) {
                return false;
            }
            if (uid.equals(INSTANCE.mCurrentUid)) {
                INSTANCE.mCurrentUid = null;
            }
            return true;
        }
    }

    /** Mails recorded so far, oldest first: maps with "type" (verify_email, password_reset) and "email". */
    public static List<Map<String, String>> sentEmails() {
        synchronized (ACCOUNTS) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : SENT) {
                out.add(new LinkedHashMap<>(m));
            }
            return out;
        }
    }

    /** Drops all accounts and recorded mails, and signs out. */
    public static void resetStandIn() {
        synchronized (ACCOUNTS) {
            ACCOUNTS.clear();
            SENT.clear();
            INSTANCE.mCurrentUid = null;
            APP_INSTANCES.clear();
        }
    }
}
