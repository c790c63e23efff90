/*
 * Callback that receives the list of selected Categories when the user is done.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.Categories;

import java.util.ArrayList;

public interface OnDoneClickListenerCategoriesListing<T> {

    void onDoneClick(ArrayList<Categories> data);
}
