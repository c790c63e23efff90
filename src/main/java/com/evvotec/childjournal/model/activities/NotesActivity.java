/*
 * Mutable record for a note entry with its id, date added, note text, note time and a Share for
 * visibility, each reached only through getter and setter pairs that store values unchanged.
 */
package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of Notes activity
 */
public class NotesActivity {
    private String activityId;
    private String dateAdded;
    private String notes;
    /**
     * Kept as a string apart from dateAdded; nothing here relates or orders the two.
     */
    private String notesTime;
    private Share share;

    public String getActivityId() {
        return activityId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getNotes() {
        return notes;
    }

    public String getNotesTime() {
        return notesTime;
    }

    public Share getShare() {
        return share;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setNotesTime(String notesTime) {
        this.notesTime = notesTime;
    }

    public void setShare(Share share) {
        this.share = share;
    }
}
