// Stand-in for Firebase Auth's AuthResult: the result of a sign-in or sign-up. The app reads no
// member of it; the signed-in user is FirebaseAuth.getInstance().getCurrentUser().
package com.google.firebase.auth;

public interface AuthResult {
}
