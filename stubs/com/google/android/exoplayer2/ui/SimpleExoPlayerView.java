// Plain stand-in for ExoPlayer 2.8 (a media renderer; nothing is decoded or drawn here): only the members VideoPlayActivity calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A FrameLayout for layouts; nothing is drawn, so the player and controller calls do nothing. */
public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
    }

    public void hideController() {
    }
}
