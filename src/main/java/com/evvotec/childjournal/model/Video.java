/*
 * Describes one video entry, with an id, a title, a link and a thumbnail, read from a raw database
 * map. Each value is turned into a String and stored through @PropertyName accessors tied to the
 * same keys, so the map constructor and the Firebase mapper agree on names. The stored link is
 * exposed as the video URL.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.Map;

public class Video {
    private String mVideoId;
    private String mTitle;
    private String mVideoUrl;
    private String mThumbnail;

    /**
     * Returns null for a null input and obj.toString() otherwise.
     */
    private String getString(Object obj) {
        if (obj != null)
            return obj.toString();
        return null;
    }

    /**
     * A null map leaves all four fields null. Otherwise every key is assigned, and an absent key
     * stores null. The "link" key fills mVideoUrl.
     */
    public Video(Map<String, Object> map) {
        if (map != null) {
            setVideoId(getString(map.get("videoId")));
            setTitle(getString(map.get("title")));
            setVideoUrl(getString(map.get("link")));
            setThumbnail(getString(map.get("thumbnail")));
            // Video does not override toString, so this logs the default class-name-and-hash form
            // at error level under the tag "to_string".
            AppLogger.Logger.error("to_string", ">>" + toString());
        }
    }

    @PropertyName("videoId")
    public String getVideoId() {
        return mVideoId;
    }

    @PropertyName("videoId")
    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    @PropertyName("title")
    public String getTitle() {
        return mTitle;
    }

    @PropertyName("title")
    public void setTitle(String title) {
        mTitle = title;
    }

    @PropertyName("link")
    public String getVideoUrl() {
        return mVideoUrl;
    }

    @PropertyName("link")
    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    @PropertyName("thumbnail")
    public String getThumbnail() {
        return mThumbnail;
    }

    @PropertyName("thumbnail")
    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }
}
