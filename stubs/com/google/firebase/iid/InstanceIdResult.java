// Stand-in for Firebase InstanceId's InstanceIdResult: the device token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
