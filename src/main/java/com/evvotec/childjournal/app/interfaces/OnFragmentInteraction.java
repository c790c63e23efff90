/*
 * Lets a fragment pass any object to its host, labelled by a string tag.
 */
package com.evvotec.childjournal.app.interfaces;

public interface OnFragmentInteraction {
    void onFragment(Object data, String tag);
}
