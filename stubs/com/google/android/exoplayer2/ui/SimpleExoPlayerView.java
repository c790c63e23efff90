// Plain stand-in for ExoPlayer 2.8 (a media renderer; nothing is decoded or drawn here): only the members VideoPlayActivity calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A FrameLayout for layouts that holds the player; the controller is only a visibility flag. */
public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;
    private boolean controllerVisible = true;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void hideController() {
        controllerVisible = false;
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }
}
