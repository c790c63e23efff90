/*
 * Spinner adapter over a generic list. It shows a Country by its name and any other item by its
 * toString, using one layout for the closed spinner and another for drop-down rows. When the list
 * holds a Country at index 0, that drop-down row is disabled.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.rest_models.Country;

import java.util.ArrayList;

public class SpinArrayAdapterCustom<T> extends ArrayAdapter<T> {

    private Activity mActivity;
    /**
     * The same list handed to the superclass. Lookups in this class read it directly.
     */
    private ArrayList<T> mItems;

    public SpinArrayAdapterCustom(@NonNull Activity context, @NonNull ArrayList<T> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);

        mActivity = context;
        mItems = objects;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses the recycled row when one is given. Inflating with a null root means the layout's
        // own root params are not applied.
        if (convertView == null)
            convertView = mActivity.getLayoutInflater().inflate(R.layout.spinner_item_drop_down, null);
        TextView label = convertView.findViewById(R.id.label_sp_drop_down_item);
        // A Country shows its getName; any other type falls back to toString, so a list of Strings
        // shows them unchanged.
        label.setText(mItems.get(position) instanceof Country ? ((Country) mItems.get(position)).getName() : mItems.get(position).toString());
        return convertView;
    }

    @Nullable
    @Override
    public T getItem(int position) {
        // Reads the local list, so the item returned matches the label shown at that position.
        return mItems.get(position);
    }

    @Override
    public boolean isEnabled(int position) {

        // The first entry of a country list acts as a non-selectable hint
        if (position == 0 && mItems.get(position) instanceof Country) {

            return false;
        }
        // Other rows defer to ArrayAdapter, which reports them as enabled.
        return super.isEnabled(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null)
            convertView = mActivity.getLayoutInflater().inflate(R.layout.spinner_view, null);
        TextView label = convertView.findViewById(R.id.label_sp_item);
        // Same label rule as the drop-down rows, applied to the closed spinner's own layout.
        label.setText(mItems.get(position) instanceof Country ? ((Country) mItems.get(position)).getName() : mItems.get(position).toString());
        return convertView;
    }
}
