package com.evvotec.childjournal.model.Events;

/**
 * Event sent when an activity has been completed
 */
public class ActivityCompletedEvent {

   /**
    * Carries no data; receivers react to the event type alone.
    */
   public ActivityCompletedEvent() {
    }
}
