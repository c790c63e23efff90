/*
 * Backs a list-type widget with MealModel rows, each drawn as a text cell whose border style shows
 * whether the meal is selected. Rows are recycled through the convertView and Holder tag pattern.
 * The row data sits in a static field, so every MealAdapter instance and every updateRecords call
 * share one list.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.MealModel;

import java.util.List;

public class MealAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    public static List<MealModel> rowDetails;
    Context context;


    public MealAdapter(FragmentActivity activity, int textViewResourceId, List<MealModel> objects) {
        // Because rowDetails is static, building a new adapter replaces the list seen by every
        // existing instance.
        rowDetails = objects;
        context = activity;
    }

    public int getCount() {
        return rowDetails.size();
    }

    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the MealModel at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv1;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {

            // The row is inflated with a null parent, so the layout parameters on the row's root
            // are not applied by a parent.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.selection_view, null);
            holder = new Holder();
            holder.tv1 = convertView.findViewById(R.id.selection_text_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MealModel match = rowDetails.get(position);
        try {
            holder.tv1.setText(match.getItemName());
            // Selected meals get black_border_bg and the rest get light_border_style. Setting one
            // of the two on every call clears the look left over from a recycled row.
            if (match.isSelected()) {
                holder.tv1.setBackgroundResource(R.drawable.black_border_bg);
            } else {
                holder.tv1.setBackgroundResource(R.drawable.light_border_style);
            }
        } catch (Exception e) {
            // Any exception while filling the row, such as a null entry, is only logged, and the
            // row keeps its recycled contents.
            e.printStackTrace();
        }

        return convertView;
    }

    public void updateRecords(List<MealModel> rowDetails) {
        // Replaces the static list shared by all instances, then asks attached widgets to redraw.
        MealAdapter.rowDetails = rowDetails;
        notifyDataSetChanged();
    }


}
