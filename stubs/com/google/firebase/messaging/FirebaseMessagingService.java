// Stand-in for Firebase Messaging's FirebaseMessagingService: a plain android.app.Service base.
// Nothing is delivered from outside; a test hands a RemoteMessage (built with RemoteMessage.Builder)
// or a token to the app's subclass directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
