/*
 * Models a room with its id, name, daycare code, ratio text, and maps of teacher and student ids,
 * built either empty or from a key-value map. Rooms are equal by id, sorted by name with "All
 * Rooms" first, and print as their name. The selection flag lives only on the object, while
 * check-in can also come from the map's mCheckIn key.
 */
package com.evvotec.childjournal.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class Room implements Serializable, Comparable<Room> {

    private String mDayCareCode, mRoomId, mRoomName, mRoomRatio;
    private HashMap<String, Boolean> mStudentIdMap;
    private boolean mCheckIn = false, mSelected = false;

    private HashMap<String, Boolean> mTeacherIdMap;

    /**
     * Leaves every field null and both flags false; RoomRatio uses this for its default room.
     */
    public Room() {

    }

    public Room(Map<String, Object> map) {
        if (map != null) {
            if (map.get("room_id") != null) {
                mRoomId = toString(map.get("room_id"));
            }

            if (map.get("room_name") != null) {
                mRoomName = toString(map.get("room_name"));
            }

            if (map.get("daycare_code") != null) {
                mDayCareCode = toString(map.get("daycare_code"));
            }

            // Unboxing needs a Boolean value; any other type throws ClassCastException out of the
            // constructor.
            if (map.get("mCheckIn") != null) {
                mCheckIn = (boolean) map.get("mCheckIn");
            }
            // The teacher and student values must be HashMap instances of id to flag; the
            // reference is stored as given.
            if (map.get("teacher") != null) {
                mTeacherIdMap = (HashMap<String, Boolean>) map.get("teacher");
            }
            if (map.get("student") != null) {
                mStudentIdMap = (HashMap<String, Boolean>) map.get("student");
            }

            if (map.get("room_ratio") != null) {
                mRoomRatio =  toString(map.get("room_ratio"));
            }
            // toString() here resolves to the public override, so this logs the room name, or null
            // when room_name was absent.
            AppLogger.Logger.error("to_string", ">>"+ toString());

        }
    }


    private String toString(Object object) {
        if (object != null) {
            return object.toString();
        } else {
            return null;
        }
    }

    /**
     * A room named "All Rooms" in any case always sorts before every other room.
     * Otherwise names are compared after capitalizeFully, so "blue room" and "Blue Room" compare
     * equal.
     */
    @Override
    public int compareTo(@NonNull Room r) {
        // r.mRoomName is called on directly, so the other room must have a non-null name.
        boolean otherAll = r.mRoomName.equalsIgnoreCase("All Rooms");
        boolean thisAll = "All Rooms".equalsIgnoreCase(this.mRoomName);
        if (thisAll && otherAll) {
            return 0;
        } else if (thisAll) {
            return -1;
        } else if (otherAll) {
            return 1;
        } else {
            // Example: "blue room" against "GREEN room" compares "Blue Room" with "Green Room", so
            // the blue room sorts first.
            return WordUtils.capitalizeFully(this.mRoomName).compareTo(WordUtils.capitalizeFully(r.mRoomName));
        }
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) return true;
        if (otherObject == null || otherObject.getClass() != Room.class) return false;
        Room room = (Room) otherObject;
        // Equality depends only on the room id, not the name, so it can disagree with compareTo;
        // the other room's id must be non-null.
        return room.getRoomId().equals(mRoomId);
    }

    @Override
    public int hashCode() {
        // Hashing the same id keeps hashCode consistent with equals; a null id hashes to 0.
        return mRoomId != null ? mRoomId.hashCode() : 0;
    }


    @PropertyName("daycare_code")
    public String getDayCareCode() {
        return mDayCareCode;
    }


    @PropertyName("room_id")
    public String getRoomId() {
        return mRoomId;
    }

    @PropertyName("room_name")
    public String getRoomName() {
        return mRoomName;
    }

    @PropertyName("student")
    public HashMap<String, Boolean> getStudentIdMap() {
        return mStudentIdMap;
    }

    @PropertyName("teacher")
    public HashMap<String, Boolean> getTeacherIdMap() {
        return mTeacherIdMap;
    }

    @PropertyName("room_ratio")
    public String getmRoomRatio() {
        return mRoomRatio;
    }

    public boolean isCheckIn() {
        return mCheckIn;
    }

    public boolean isSelected() {
        return mSelected;
    }


    public void setCheckIn(boolean mCheckIn) {
        this.mCheckIn = mCheckIn;
    }


    @PropertyName("daycare_code")
    public void setDayCareCode(String mDayCareCode) {
        this.mDayCareCode = mDayCareCode;
    }

    @PropertyName("room_id")
    public void setRoomId(String mRoomId) {
        this.mRoomId = mRoomId;
    }

    @PropertyName("room_name")
    public void setRoomName(String mRoomName) {
        this.mRoomName = mRoomName;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    @PropertyName("student")
    public void setStudentIdMap(HashMap<String, Boolean> mStudentIdMap) {
        this.mStudentIdMap = mStudentIdMap;
    }

    @PropertyName("teacher")
    public void setTeacherIdMap(HashMap<String, Boolean> mTeacherIdMap) {
        this.mTeacherIdMap = mTeacherIdMap;
    }

    @PropertyName("room_ratio")
    public void setmRoomRatio(String mRoomRatio) {
        this.mRoomRatio = mRoomRatio;
    }

    @Override
    public String toString() {
        return mRoomName;
    }
}
