/*
 * Supplies spinner rows that show a Room item by its room name and any other item by its toString
 * text. getView builds the closed spinner from spinner_view, and getDropDownView builds each open
 * list row from spinner_item_drop_down. Both reuse a passed convertView and inflate only when none
 * is given. isEnabled blocks only the first row, and only when that row holds a Country.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.rest_models.Country;

import java.util.ArrayList;

public class SpinArrayAdapterCustomRooms<T> extends ArrayAdapter<T> {
    /**
     * Needed only for its LayoutInflater, when a row has no view to reuse.
     */
    private Activity mActivity;
    private ArrayList<T> mItems;

    public SpinArrayAdapterCustomRooms(Activity activity, ArrayList<T> items) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.mActivity = activity;
        this.mItems = items;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater layoutInflator = mActivity.getLayoutInflater();
            convertView = layoutInflator.inflate(R.layout.spinner_item_drop_down, null);
        }


        TextView mLabelSpinner = convertView.findViewById(R.id.label_sp_drop_down_item);

        // Example: a Room item shows getRoomName(), while a String placeholder shows its own text.
        mLabelSpinner.setText(mItems.get(position) instanceof Room ? ((Room) mItems.get(position)).getRoomName()  : mItems.get(position).toString());

        return convertView;
    }

    @Nullable
    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater layoutInflator = mActivity.getLayoutInflater();
            convertView = layoutInflator.inflate(R.layout.spinner_view, null);
        }


        TextView mLabelSpinner = convertView.findViewById(R.id.label_sp_item);
        mLabelSpinner.setText(mItems.get(position) instanceof Room ? ((Room) mItems.get(position)).getRoomName()  : mItems.get(position).toString());
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {

        // Only position 0 holding a Country is disabled; every other row falls back to the
        // superclass.
        if (position == 0 && mItems.get(0) instanceof Country) {
            return false;
        }
        return super.isEnabled(position);

    }
}
