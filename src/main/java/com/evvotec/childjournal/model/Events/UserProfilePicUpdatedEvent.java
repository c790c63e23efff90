/*
 * Carries a user's picture URL, first and last names and role to a receiver; all four are set by
 * the constructor, and only the role can be changed afterwards through its setter.
 */
package com.evvotec.childjournal.model.Events;

/**
 * Event sent when there is an update to user photo
 */
public class UserProfilePicUpdatedEvent {

    private String url;
    private String mFirstName;
    private String mLastName;
    private String mRole;

    /**
     * The role is the last argument, after both names.
     */
    public UserProfilePicUpdatedEvent(String url, String mFirstName, String mLastName, String role) {
        this.url = url;
        this.mFirstName = mFirstName;
        this.mLastName = mLastName;
        this.mRole = role;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getUrl() {
        return url;
    }

    public String getmRole() {
        return mRole;
    }

    public void setmRole(String mRole) {
        this.mRole = mRole;
    }
}
