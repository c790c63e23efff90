/*
 * Click callback for nested lists, passing the view, the item, and the parent and child positions.
 */
package com.evvotec.childjournal.app.interfaces;

import android.view.View;

public interface OnChildItemClickListener {

    void OnChildItemClick(View view, Object item, int parent, int child);
}
