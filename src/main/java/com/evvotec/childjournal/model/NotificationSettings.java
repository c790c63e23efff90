/*
 * Holds a user's notification switches for activities, announcements and messages, together with
 * the user id and device token. Gson can fill it from JSON keys, or the map constructor can fill
 * it from a key-value map. Either way, absent keys leave the booleans false and the strings null.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.Map;

public class NotificationSettings {

    @SerializedName("activities")
    private boolean mActivities;

    @SerializedName("announcements")
    private boolean mAnnouncements;

    @SerializedName("messages")
    private boolean mMessages;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("device_token")
    private String deviceToken;


    public NotificationSettings() {
    }

    public NotificationSettings(Map<String, Object> map) {

        if (map != null) {
            // Each value must already be a Boolean object; a string such as "true" throws
            // ClassCastException on the unboxing cast.
            if (map.get("activities") != null)
                mActivities = (boolean) map.get("activities");
            if (map.get("announcements") != null)
                mAnnouncements = (boolean) map.get("announcements");
            if (map.get("messages") != null)
                mMessages = (boolean) map.get("messages");

            // Cast, so user_id must already be a String, whereas device_token goes through
            // String.valueOf and accepts any type, e.g. a Long 123 becomes "123".
            if (map.get("user_id") != null)
                userId = (String) map.get("user_id");
            if (map.get("device_token") != null)
                deviceToken = String.valueOf(map.get("device_token"));

            // Logs at error level under the tag to_string using the inherited Object toString.
            AppLogger.Logger.error("to_string", ">>" + toString());
        }
    }


    public String getDeviceToken() {
        return deviceToken;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isActivities() {
        return mActivities;
    }

    public boolean isAnnouncements() {
        return mAnnouncements;
    }

    public boolean isMessages() {
        return mMessages;
    }

    public void setActivities(boolean mActivities) {
        this.mActivities = mActivities;
    }

    public void setAnnouncements(boolean mAnnouncements) {
        this.mAnnouncements = mAnnouncements;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setMessages(boolean mMessages) {
        this.mMessages = mMessages;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
