package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of ShareEndTime activity
 */
public class ShareEndTime extends Share {
}
