/*
 * Single callback with no arguments, fired when an OK action is chosen.
 */
package com.evvotec.childjournal.app.interfaces;

public interface OnOkClickListener {
    void onOkClick();
}
