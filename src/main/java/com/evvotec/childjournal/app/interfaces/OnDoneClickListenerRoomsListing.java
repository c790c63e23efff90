/*
 * Callback that receives the list of selected Room entries on completion.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.Room;

import java.util.ArrayList;

public interface OnDoneClickListenerRoomsListing<T> {

    void onDoneClick(ArrayList<Room> data);
}
