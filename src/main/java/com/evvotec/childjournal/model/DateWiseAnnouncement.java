/*
 * Groups Announcement entries under one date held as a long. The list starts empty, and the getter
 * returns it directly, so callers can append to it in place.
 */
package com.evvotec.childjournal.model;

import java.util.ArrayList;

public class DateWiseAnnouncement {

    private ArrayList<Announcement> mAnnouncements = new ArrayList<>();
    private long mDate;

    public ArrayList<Announcement> getAnnouncements() {
        return mAnnouncements;
    }

    public long getDate() {
        return mDate;
    }

    public void setAnnouncements(ArrayList<Announcement> announcements) {
        mAnnouncements = announcements;
    }

    public void setDate(long date) {
        mDate = date;
    }
}
