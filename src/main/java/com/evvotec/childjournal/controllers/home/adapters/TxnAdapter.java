/*
 * Backs an AdapterView with MealModel items, each drawn as a single text row whose background and
 * text color show whether the item is selected. The list lives in a static field, so all
 * TxnAdapter instances share it, and the latest constructor or updateRecords call replaces it for
 * every instance. getView reuses convertView with its Holder tag, so each row's TextView is looked
 * up only when the row is first inflated.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.MealModel;

import java.util.List;

public class TxnAdapter extends BaseAdapter {

    public static List<MealModel> rowDetails;
    private LayoutInflater inflater = null;
    Context context;

    public TxnAdapter(FragmentActivity activity, int listResourceId, List<MealModel> rowDetail) {

        rowDetails = rowDetail;
        this.context = activity;

    }

    public int getCount() {
        return rowDetails.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the MealModel; callers that need the item read
        // rowDetails.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.txn_type_view,
                    null);
            holder = new Holder();

            holder.tv1 = (TextView) convertView.findViewById(R.id.txn_text_view);

            convertView.setTag(holder);
        } else {
            // A reused row already carries its Holder as its tag, so no findViewById is needed.
            holder = (Holder) convertView.getTag();
        }

        MealModel item = rowDetails.get(position);
        // Any exception while filling the row is printed, and the row is still returned.
        try {
            holder.tv1.setText(item.getItemName());
            // Both branches set the background and the text color, so a recycled row never keeps
            // the selected look of the item it showed before.
            if (item.isSelected()) {
                holder.tv1.setBackgroundResource(R.drawable.blue_bg);
                holder.tv1.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.tv1.setTextColor(Color.parseColor("#007bdf"));
                holder.tv1.setBackground(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;


    }

    public void updateRecords(List<MealModel> listData) {
        // Replaces the shared static list and redraws all rows from it.
        rowDetails = listData;

        notifyDataSetChanged();
    }


    public class Holder {
        TextView tv1;
    }
}
