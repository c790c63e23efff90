package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of ShareStartTime activity
 */
public class ShareStartTime extends Share {
}
