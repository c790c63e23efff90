/*
 * Item click callback that passes the typed item, its position and the clicked view.
 */
package com.evvotec.childjournal.app.interfaces;

import android.view.View;

public interface OnItemClickListenerBankListing<T> {

    void onItemClick(T model, int pos, View view);
}
