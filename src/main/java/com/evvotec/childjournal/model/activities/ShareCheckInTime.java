package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of ShareCheckInTime activity
 */
public class ShareCheckInTime extends Share {
}
