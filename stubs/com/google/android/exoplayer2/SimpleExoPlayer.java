// Plain stand-in for ExoPlayer 2.8 (a media renderer; nothing is decoded or drawn here): only the members VideoPlayActivity calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Keeps the player state the activity reads back: play-when-ready; prepare fails once released. */
public class SimpleExoPlayer {

    private boolean playWhenReady;
    private boolean released;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            throw new IllegalStateException("Player is released");
        }
    }

    public void release() {
        released = true;
    }
}
