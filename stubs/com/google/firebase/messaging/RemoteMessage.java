// Stand-in for Firebase Messaging's RemoteMessage: a data map and an optional notification (title,
// body). Built with RemoteMessage.Builder; setNotification is a stand-in addition.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    /**
     * Every getter here except title and body gives null; Firebase fills these from the message
     * payload.
     */
    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public String getBodyLocalizationKey() {
            return null;
        }

        public String getClickAction() {
            return null;
        }

        public String getColor() {
            return null;
        }

        public String getIcon() {
            return null;
        }

        public String getSound() {
            return null;
        }

        public String getTag() {
            return null;
        }

        public Uri getLink() {
            return null;
        }
    }

    public static class Builder {
        private final String mTo;
        private final Map<String, String> mData = new LinkedHashMap<>();
        private Notification mNotification;

        public Builder(String to) {
            mTo = to;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        /** Stand-in addition: the notification part shown by the system tray. */
        public Builder setNotification(String title, String body) {
            mNotification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }

    private final Map<String, String> mData;
    private final Notification mNotification;
    private final String mTo;
    private final long mSentTime;

    private RemoteMessage(Builder b) {
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(b.mData));
        mNotification = b.mNotification;
        mTo = b.mTo;
        // Set when build() runs, whereas in Firebase this is the time the sender sent the message.
        mSentTime = System.currentTimeMillis();
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    /**
     * These give null here, and getTtl gives 0; in Firebase they come from the received message.
     */
    public String getFrom() {
        return null;
    }

    public String getTo() {
        return mTo;
    }

    public String getMessageId() {
        return null;
    }

    public String getMessageType() {
        return null;
    }

    public String getCollapseKey() {
        return null;
    }

    public int getTtl() {
        return 0;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public int getPriority() {
        return 0;
    }

    public int getOriginalPriority() {
        return 0;
    }
}
