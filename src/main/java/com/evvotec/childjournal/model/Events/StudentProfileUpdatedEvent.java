/*
 * Carries a student's id, picture URL and first and last names to whoever receives the event;
 * there are no setters, so the values the constructor set are what every receiver reads.
 */
package com.evvotec.childjournal.model.Events;

/**
 * Event sent when there is an update to a student profile
 */
public class StudentProfileUpdatedEvent {

    private String url;
    private String mStudentId;
    private String mFirstName;
    private String mLastName;

    /**
     * Arguments come as id, URL, first name, last name; swapping the first two strings still
     * compiles but mixes id and URL.
     */
    public StudentProfileUpdatedEvent(String mStudentId, String url, String mFirstName, String mLastName) {
        this.mStudentId = mStudentId;
        this.url = url;
        this.mFirstName = mFirstName;
        this.mLastName = mLastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public String getUrl() {
        return url;
    }
}
