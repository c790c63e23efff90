/*
 * Receives Firebase Cloud Messaging callbacks and acts on two of them. Incoming messages that
 * carry a notification payload become a system notification; tapping it opens SplashActivity with
 * the message's data fields as extras. Refreshed tokens are written to the Realtime Database under
 * the notification node. onMessageReceived logs the message, then passes the notification title,
 * body and data map to sendNotification, which maps the data to NotificationData, builds the
 * launch intent through createIntent and posts the notification with NotificationManager. A static
 * counter shared by all instances supplies the notification ids, and chat message types are
 * dropped while the app reports its chat screen as open.
 */
package com.evvotec.childjournal.app.service.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.controllers.login.activities.SplashActivity;
import com.evvotec.childjournal.model.NotificationData;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.Map;
import java.util.Random;

public class FbMessagingService extends FirebaseMessagingService {

    private final static String TAG = FbMessagingService.class.getSimpleName();
    /**
     * Id for the next posted notification. It starts at 0 and grows by one for each
     * sendNotification call that gets past the chat check, so ids 0, 1, 2 and so on never replace
     * one another. Being static, it is shared by all instances and resets only when the process
     * restarts.
     */
    private static int count = 0;
    /**
     * Application context taken from the app singleton at construction, used for the launch intent
     * and its PendingIntent.
     */
    private Context mContext;
    private String mMessage;

    /**
     * The system creates this service, so this relies on MyApplication's singleton being set
     * before the service is instantiated.
     */
    public FbMessagingService() {
        mContext = MyApplication.getMyApplicationInstance().getContext();
    }

    /**
     * Copies seven routing fields from NotificationData into a Bundle under snake_case keys for
     * SplashActivity to read. A field that is null is stored as a null value under its key.
     */
    private Intent createIntent(NotificationData notificationData) {
        Bundle bundles = new Bundle();
        bundles.putString("type", notificationData.getType());
        bundles.putString("announcement_id", notificationData.getAnnouncementId());
        bundles.putString("student_id", notificationData.getStudentId());
        bundles.putString("room_id", notificationData.getRoomId());
        bundles.putString("parent_id", notificationData.getParentId());
        bundles.putString("teacher_id", notificationData.getTeacherId());
        bundles.putString("parent_name", notificationData.getmParentNames());

        Intent intent = new Intent(mContext, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK removes
        // the app's existing task, so a tap always starts from the splash screen instead of
        // resuming a previous screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundles);
        return intent;
    }

    private void handleNow() {
        AppLogger.Logger.debug(TAG, "Short lived task is done.");
    }

    private void scheduleJob() {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String title, String messageBody, Map<String, String> payload) {
        // The data map is serialized back to JSON and parsed as NotificationData. Only keys
        // matching NotificationData's serialized names fill its fields, and other keys are
        // ignored.
        Gson gson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        NotificationData notificationData = gson.fromJson(gson.toJson(payload), new TypeToken<NotificationData>() {
        }.getType());
        PendingIntent pendingIntent = null;

        // Chat messages are not shown while the chat screen is open
        if (MyApplication.getMyApplicationInstance() != null && MyApplication.getMyApplicationInstance().isChatScreenOpen()) {
            // The comparison ignores case, so MESSAGE_TO_PARENT is suppressed too. Returning here
            // also skips the count increment, so no notification id is used up.
            if (notificationData.getType() != null && (
                    notificationData.getType().equalsIgnoreCase("message_to_teacher") ||
                            notificationData.getType().equalsIgnoreCase("message_to_parent"))) {
                return;
            }
        }

        Intent intent = createIntent(notificationData);
        if (intent != null) {
            // The request code is drawn from 0 to 99. PendingIntents with the same request code
            // and an equal intent are one PendingIntent, so with FLAG_UPDATE_CURRENT a later
            // notification that draws the same code replaces the extras an earlier one delivers on
            // tap.
            Random random = new Random();
            int m = random.nextInt(100);
            pendingIntent = PendingIntent.getActivity(mContext, m, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The builder and the channel created below use the same channel id, which ties the
        // notification to that channel on Android O and later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // If the system service is unavailable, nothing is shown, but count is still incremented
        // below.
        if (notificationManager != null) {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on every call, and registering an existing id again does
                // not add a second channel. On O and later the channel's importance and sound
                // govern the notification; on earlier versions the builder's sound is used.
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Posting with an id not yet used adds a new notification instead of updating an
            // earlier one.
            notificationManager.notify(count, notificationBuilder.build());
        }
        count++;
    }

    /**
     * Stores the new token in the notification table for the logged-in user.
     */
    private void sendRegistrationToServer(String token) {
        // No token is written unless a session holding logged-in user data exists.
        UserSession userSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (userSession == null || userSession.getLoggedUserData() == null) {
            return;
        }
        userSession.getLoggedUserData().getUserId();
        FirebaseDatabase firebaes = FirebaseDatabase.getInstance();
        DatabaseReference notificationRef = firebaes.getReference("notification");
        // The write goes to notification/<session's stored device token>/device_token. The key is
        // the token kept in the session, not the new token, and setValue overwrites any previous
        // value there.
        notificationRef.child(userSession.getDeviceToken()).child("device_token").setValue(token);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with no data map is ignored entirely, even when it has a notification payload.
        super.onMessageReceived(remoteMessage);

        if (remoteMessage == null || remoteMessage.getData() == null) {
            return;
        }

        // These verbose logs print message metadata only and do not affect handling.
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getFrom());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getCollapseKey());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getMessageId());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getMessageType());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getTo());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getOriginalPriority());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getPriority());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getSentTime());
        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getTtl());

        //Notification
        if (remoteMessage.getNotification() != null) {
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getBody());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getBodyLocalizationKey());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getClickAction());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getColor());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getIcon());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getSound());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getTag());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getTitle());
            AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getNotification().getLink());

        }

        AppLogger.Logger.verbose(TAG, "onMessageReceived, title: " + remoteMessage.getData().toString());


// Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.Logger.debug(TAG, "Message data payload: " + remoteMessage.getData());
        }

// Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppLogger.Logger.debug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
        }

    }


    @Override
    public void onNewToken(String token) {
        AppLogger.Logger.debug(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }
}
