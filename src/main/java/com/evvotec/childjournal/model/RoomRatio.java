/*
 * Groups one room with its list of student activities and its list of staff attendance, so they
 * can be carried together and compared by room. Both lists start empty, and the three-argument
 * constructor keeps them empty when given null.
 */
package com.evvotec.childjournal.model;

import com.evvotec.childjournal.model.activities.StuActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomRatio implements Serializable {
    Room room = new Room();
    ArrayList<StuActivity> stuActivities = new ArrayList<>();
    ArrayList<StaffAttendance> teacherStaffAttendance = new ArrayList<>();

    public RoomRatio(Room room, ArrayList<StuActivity> stuActivities, ArrayList<StaffAttendance> teacherStaffAttendance) {
        // The room is stored even when it is null, unlike the lists; equals then needs a non-null
        // room with an id on both sides.
        this.room = room;
        if (stuActivities != null) {
            this.stuActivities = stuActivities;
        }
        if (teacherStaffAttendance != null) {
            this.teacherStaffAttendance = teacherStaffAttendance;
        }
    }

    public RoomRatio() {
    }

    public RoomRatio(Room room) {
        this.room = room;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || otherObject.getClass() != RoomRatio.class) {
            return false;
        }
        RoomRatio RoomRatio = (RoomRatio) otherObject;
        // Two ratios are equal when their rooms share the same id, whatever their lists hold.
        return RoomRatio.getRoom().getRoomId().equals(room.getRoomId());
    }

    public Room getRoom() {
        return room;
    }

    public ArrayList<StuActivity> getStuActivities() {
        return stuActivities;
    }

    public ArrayList<StaffAttendance> getTeacherStaffAttendance() {
        return teacherStaffAttendance;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public void setStuActivities(ArrayList<StuActivity> stuActivities) {
        this.stuActivities = stuActivities;
    }

    public void setTeacherStaffAttendance(ArrayList<StaffAttendance> teacherStaffAttendance) {
        this.teacherStaffAttendance = teacherStaffAttendance;
    }

    @Override
    public String toString() {
        // The room prints through Room.toString(), so it shows the room name, e.g. room=Blue Room.
        return "RoomRatio{" +
                "room=" + room +
                ", stuActivities=" + stuActivities +
                ", teacherStaffAttendance=" + teacherStaffAttendance +
                '}';
    }
}
