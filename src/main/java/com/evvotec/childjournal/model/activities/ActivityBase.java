/*
 * Mutable holder for the identifiers every log entry shares: activity type, day care code, room,
 * student and teacher, all plain strings. It has only the implicit no-argument constructor, so
 * each field stays null until its setter is called, and nothing checks that values are present or
 * agree with each other.
 */
package com.evvotec.childjournal.model.activities;

/**
 * This is the base model object for each log activity
 */
public class ActivityBase {
    private String activityType;
    private String dayCareCode;
    private String roomId;
    private String studentId;
    private String teacherId;

    public String getActivityType() {
        return activityType;
    }

    public String getDayCareCode() {
        return dayCareCode;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setDayCareCode(String dayCareCode) {
        this.dayCareCode = dayCareCode;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
