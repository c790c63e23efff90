package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of ShareCheckOutTime activity
 */
public class ShareCheckOutTime extends Share {
}
