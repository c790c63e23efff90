/*
 * Serves a list of quantity options to an AdapterView such as a spinner or grid. Each row is a
 * single text view showing the item's name, with a dark border when the item is selected and a
 * light border otherwise. Row views are reused through the Holder kept in each view's tag. The
 * list is a static field, so every instance reads the same list, and the constructor or
 * updateRecords on any instance replaces it for all of them.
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
import com.evvotec.childjournal.model.QuantityModel;

import java.util.List;

public class QuantityAdapter extends BaseAdapter {
    Context context;
    /**
     * Static and public, so it is shared by all instances and can be replaced from outside this
     * class.
     */
    public static List<QuantityModel> rowDetails;
    private LayoutInflater inflater = null;

    public class Holder {
        TextView tv1;
    }

    public QuantityAdapter(FragmentActivity mainActivity, int textViewResourceId,
                           List<QuantityModel> rowDetails) {
        QuantityAdapter.rowDetails = rowDetails;
        context = mainActivity;
    }

    @Override
    public int getCount() {
        return rowDetails.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the QuantityModel, so callers need rowDetails to reach
        // the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A new view is inflated and its text view stored in a Holder tag only when there is no
        // recycled view; a recycled view's tag is read back instead.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.selection_view, null);
            holder = new Holder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.selection_text_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        QuantityModel rowItem = rowDetails.get(position);

        try {
            holder.tv1.setText(rowItem.getItemName());
            // Both branches set a background, so a recycled view never keeps the border of the row
            // it last showed.
            if (rowItem.isSelected()) {
                holder.tv1.setBackgroundResource(R.drawable.black_border_bg);
            } else {
                holder.tv1.setBackgroundResource(R.drawable.light_border_style);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public void updateRecords(List<QuantityModel> dataList) {
        rowDetails = dataList;
        // Redraws the rows from the new list that was just stored in the shared static field.
        notifyDataSetChanged();
    }
}
