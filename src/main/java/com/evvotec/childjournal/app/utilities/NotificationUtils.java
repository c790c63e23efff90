/*
 * Builds and posts one app notification with a fixed id, sound and tap action. The public
 * showNotificationMessage entry point skips empty messages. It wraps the caller's intent in a
 * PendingIntent and passes it, with the default notification sound, to showSmallNotification,
 * which builds and posts the notification. Because the id never changes, each call replaces the
 * notification already shown.
 */
package com.evvotec.childjournal.app.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.evvotec.childjournal.R;

public class NotificationUtils {

    private Context mContext;
    /**
     * Every notify call uses this one id, so at most one of these notifications is visible at a
     * time.
     */
    public static final int NOTIFICATION_ID = 100;

    private static String TAG = NotificationUtils.class.getSimpleName();

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        Notification notification;
        // setAutoCancel dismisses the notification when tapped; the second setStyle call replaces
        // the InboxStyle set before it, so the expanded view shows the message as big text.
        notification = mBuilder.setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(inboxStyle)
                .setColor(mContext.getResources().getColor(R.color.app_color))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_plus_add)
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {

        // A null or empty message returns before anything is built or posted.
        if (TextUtils.isEmpty(message))
            return;


        // If the target activity is already at the top of the task it is reused instead of a new
        // instance being created, and CLEAR_TOP removes activities above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so a
        // tap delivers this call's intent extras rather than older ones.
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext);

        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // notification icon
        int icon = R.drawable.ic_plus_add;

        showSmallNotification(mBuilder, icon, title, message, timeStamp, resultPendingIntent, alarmSound);


    }
}
