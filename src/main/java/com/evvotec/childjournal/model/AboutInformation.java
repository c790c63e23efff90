/*
 * Holds a title and a content string read from a key-value map, with getters and setters annotated
 * so the Firebase Realtime Database SDK maps them to the keys "title" and "content"; a missing key
 * or a null map leaves the field null.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.Map;

public class AboutInformation {
    private String mTitle;
    private String mContent;

    public AboutInformation(Map<String, Object> obj) {
        if (obj != null) {
            mTitle = this.toString(obj.get("title"));
            mContent = this.toString(obj.get("content"));
            // The no-argument toString here is the inherited Object.toString, because the private
            // overload below takes one argument.
            AppLogger.Logger.error("to_string", ">>" + this.toString());
        }
    }

    /**
     * Turns one map value into its string form and passes null through, so absent keys stay null.
     */
    private String toString(Object objectFromDb) {
        return objectFromDb != null ? objectFromDb.toString() : null;
    }

    @PropertyName("content")
    public String getContent() {
        return mContent;
    }

    @PropertyName("title")
    public String getTitle() {
        return mTitle;
    }

    @PropertyName("content")
    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    @PropertyName("title")
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
