/*
 * Supplies spinner rows that show every item through its toString text in black. getView fills the
 * closed spinner from item_spinner_view, and getDropDownView fills each open list row from
 * item_spinner_drop_down_view. Both reuse a passed convertView and inflate only when none is
 * given.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evvotec.childjournal.R;

import java.util.ArrayList;

public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    private Activity activity;
    /**
     * The same list handed to the superclass; getItem and both row methods index into it directly.
     */
    private ArrayList<T> items;


    public SpinnerArrayAdapter(Activity activity, ArrayList<T> array) {

        super(activity, android.R.layout.simple_list_item_1, array);
        this.items = array;
        this.activity = activity;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater layoutInflater = activity.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.item_spinner_drop_down_view, null);
        }

        TextView mLabelSpinner = convertView.findViewById(R.id.label_sp_drop_down_item);
        // The colour is set on every call, so a recycled row always shows black text; here it
        // comes from the R.color.black resource, while getView uses Color.BLACK.
        mLabelSpinner.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        mLabelSpinner.setText(items.get(position).toString());
        return convertView;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.item_spinner_view, null);
        }

        TextView mLabelSpinner = convertView.findViewById(R.id.label_sp_item);
        mLabelSpinner.setTextColor(Color.BLACK);
        mLabelSpinner.setText(items.get(position).toString());
        return convertView;
    }



}
