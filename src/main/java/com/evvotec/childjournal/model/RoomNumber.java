/*
 * Wraps one map of room ids to flags under the room_number key; it starts empty, so the getter
 * returns non-null until null is set.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;

public class RoomNumber {
    HashMap<String, Boolean> mRoomIdMap = new HashMap<>();

    @PropertyName("room_number")
    public HashMap<String, Boolean> getRoomIdMap() {
        return mRoomIdMap;
    }

    @PropertyName("room_number")
    public void setRoomIdMap(HashMap<String, Boolean> mRoomIdMap) {
        this.mRoomIdMap = mRoomIdMap;
    }
}
