// Stand-in for Firebase InstanceId: one random device token per process (plain stand-in; nothing
// is registered anywhere). getInstanceId() returns an already complete Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String mToken;

    private FirebaseInstanceId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder("standin-fcm-");
        for (int i = 0; i < 40; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        mToken = sb.toString();
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub the Task never fails and the token never changes, whereas in Firebase the
     * request can fail and the token can be refreshed later.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = mToken;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
