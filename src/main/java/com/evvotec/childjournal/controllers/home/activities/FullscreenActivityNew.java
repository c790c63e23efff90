package com.evvotec.childjournal.controllers.home.activities;

/**
 * The image viewer the activity timeline rows start (extra "bundle_key_img_url", a string list).
 * It is FullscreenActivity itself; ButterKnife finds FullscreenActivity_ViewBinding through the
 * superclass.
 */
public class FullscreenActivityNew extends FullscreenActivity {
}
