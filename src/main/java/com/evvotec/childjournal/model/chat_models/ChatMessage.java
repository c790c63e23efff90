/*
 * Holds one chat message and converts it to and from a string-keyed map whose keys match the field
 * names. The map constructor copies each present, non-null entry, and toHasMap writes the set
 * fields back. compareTo orders messages by send time, and equals matches on message id alone.
 */
package com.evvotec.childjournal.model.chat_models;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ChatMessage implements Comparable<ChatMessage> {
    private String messageId;
    private String message;
    private String sentById;
    private long sentTime;
    private String sentToId;
    private String userType;
    private String mSentByName;
    private String daycare_code;
    /**
     * Defaults to true, so a map without an isRead entry, or a message built with the empty
     * constructor, counts as read.
     */
    private boolean isRead = true;
    private String whereFilter;

    public ChatMessage() {

    }

    public ChatMessage(Map<String, Object> data) {
        if (data != null) {
            if (data.get("messageId") != null) {
                this.messageId = toString(data.get("messageId"));
            }
            if (data.get("message") != null) {
                this.message = toString(data.get("message"));
            }
            if (data.get("sentToId") != null) {
                this.sentToId = toString(data.get("sentToId"));
            }
            if (data.get("sentById") != null) {
                this.sentById = toString(data.get("sentById"));
            }
            if (data.get("mSentByName") != null) {
                this.mSentByName = toString(data.get("mSentByName"));
            }
            if (data.get("daycare_code") != null) {
                this.daycare_code = toString(data.get("daycare_code"));
            }
            // The cast unboxes a Long; an Integer or other number stored under sentTime throws
            // ClassCastException.
            if (data.get("sentTime") != null) {
                this.sentTime = (long) data.get("sentTime");
            }
            if (data.get("whereFilter") != null) {
                this.whereFilter = toString(data.get("whereFilter"));
            }
            if (data.get("isRead") != null) {
                // Likewise needs a Boolean value under isRead, or the cast throws.
                this.isRead = (boolean) data.get("isRead");
            }
        }
    }

    /**
     * Returns null for null input so values can be passed straight through; the constructor
     * already skips null entries before calling it.
     */
    private String toString(Object obj) {
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }


    @Override
    public int compareTo(@NonNull ChatMessage obj) {
        // Long.compare exists only from API 19, so older devices compare by hand; both branches
        // return -1, 0 or 1, e.g. times 1000 and 2000 give -1, putting the earlier message first
        // when sorted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            long x1 = getSentTime();
            long x2 = obj.getSentTime();
            return Long.compare(x1, x2);
        } else {
            if (getSentTime() < obj.getSentTime())
                return -1;
            else return getSentTime() == obj.getSentTime() ? 0 : 1;
        }
    }

    public String getDaycare_code() {
        return daycare_code;
    }

    public void setDaycare_code(String daycare_code) {
        this.daycare_code = daycare_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getSentById() {
        return sentById;
    }

    public void setSentById(String sentById) {
        this.sentById = sentById;
    }

    public String getSentByName() {
        return mSentByName;
    }

    public void setSentByName(String sentByName) {
        this.mSentByName = sentByName;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getSentToId() {
        return sentToId;
    }

    public void setSentToId(String sentToId) {
        this.sentToId = sentToId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getWhereFilter() {
        return whereFilter;
    }

    public void setWhereFilter(String whereFilter) {
        this.whereFilter = whereFilter;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj != null && ChatMessage.class == obj.getClass()) {
            ChatMessage row = (ChatMessage) obj;
            // Content and time are ignored here; messageId must be non-null on this object or the
            // call throws NullPointerException.
            return messageId.equals(row.messageId);
        }
        return false;
    }

    /**
     * Builds the map form under the same keys the map constructor reads. Null strings are left out
     * and a sentTime of 0 is treated as unset and omitted, while isRead is always written.
     * userType and the sender name are not written, so a message rebuilt from this map has them
     * null.
     */
    public HashMap<String, Object> toHasMap() {
        HashMap<String, Object> map = new HashMap<>();
        if (message != null) {
            map.put("message", message);
        }
        if (daycare_code != null) {
            map.put("daycare_code", daycare_code);
        }
        if (sentById != null) {
            map.put("sentById", sentById);
        }
        if (sentTime != 0) {
            map.put("sentTime", sentTime);
        }
        if (sentToId != null) {
            map.put("sentToId", sentToId);
        }
        if (whereFilter != null) {
            map.put("whereFilter", whereFilter);
        }
        if (messageId != null) {
            map.put("messageId", messageId);
        }
        map.put("isRead", isRead);
        return map;
    }
}
