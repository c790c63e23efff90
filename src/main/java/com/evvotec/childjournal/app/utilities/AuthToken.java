/*
 * Keeps the Firebase ID token stored in the user session in step with the token Firebase reports
 * for the signed-in user. updateRequiredOrNot compares the two and tells the caller, through
 * CheckAuthToken, whether to store a new token, call the API directly, or sign in again.
 * updateUserIdToken writes a new token to the user's database record and, once the write succeeds,
 * saves it into the session and reports through OnAuthTokenUpdate. Both methods read the session's
 * logged-in user, so a user must be logged in first.
 */
package com.evvotec.childjournal.app.utilities;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.evvotec.childjournal.app.interfaces.CheckAuthToken;
import com.evvotec.childjournal.app.interfaces.OnAuthTokenUpdate;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

/*
 * This class handle Authentication Token check and update when it require
 * */
public class AuthToken {

    public static final String TAG = AuthToken.class.getSimpleName();

    /**
     * Supplies the stored token, user id and user type, and receives the updated user.
     */
    private UserSession mUserSession ;

    public AuthToken(UserSession userSession){
        mUserSession = userSession;
    }
    /**
     * Exactly one callback runs per outcome, except that a null result or null token ends quietly
     * with no callback at all.
     */
    public void updateRequiredOrNot(CheckAuthToken callBack){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser() ;
        if (firebaseUser != null){
            // Passing false lets Firebase return its cached token unless it has expired, so a
            // refresh shows up as a different string.
            firebaseUser.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult result) {
                    if (result == null){
                        return;
                    }
                    if (result.getToken() == null){
                        return;
                    }
                    String latestToken = result.getToken() ;
                    // The stored token must be non-null; for example a stored "A" with a latest
                    // "B" leads to updateToken("B"), while equal tokens lead to onCallApi.
                    if (!mUserSession.getLoggedUserData().getUserIdToken().equals(latestToken)) {
                        callBack.updateToken(latestToken);
                    }else {
                        callBack.onCallApi();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    AppLogger.Logger.error(TAG, e.getMessage());
                    // Any failure to fetch the token is handled by asking the user to sign in
                    // again.
                    callBack.onLoginRequired();
                }
            });
        }else {
            callBack.onLoginRequired();
        }
    }
    /**
     * The node is chosen from the user type: "parent" writes under parents/<userId>, "teacher"
     * under teacher/<userId>.
     */
    public void updateUserIdToken(final String newToken, final OnAuthTokenUpdate onAuthTokenUpdate){
        DatabaseReference userRef = null ;
        String userType = mUserSession.getLoggedUserData().getUserType();
        if (userType.equals("parent")){
            userRef = FirebaseDatabase.getInstance().getReference("parents").child(mUserSession.getLoggedUserData().getUserId());
        } else if (userType.equals("teacher")){
            userRef = FirebaseDatabase.getInstance().getReference("teacher").child(mUserSession.getLoggedUserData().getUserId());
        }
        // Any other user type returns here without calling either callback.
        if (userRef == null){
            return;
        }
        userRef.child("user_idToken").setValue(newToken).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Checked again because the session may have been cleared while the write was in
                // progress.
                if (mUserSession.getLoggedUserData() == null || newToken == null){
                    return;
                }
                User user = mUserSession.getLoggedUserData() ;
                user.setUserIdToken(newToken);
                // Saves the user back into the session so the next comparison in
                // updateRequiredOrNot finds the new token.
                mUserSession.login(user);
                onAuthTokenUpdate.onAuthTokenUpdated();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                onAuthTokenUpdate.onFailure(e);
            }
        });
    }
}
