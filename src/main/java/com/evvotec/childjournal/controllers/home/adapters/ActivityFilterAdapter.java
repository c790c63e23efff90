/*
 * Feeds a list or grid view with MealModel rows, each showing a name in a selected or unselected
 * style. Rows are reused through the holder stored as the view tag, so getView fully restyles each
 * row for its current item. The data lives in a static field, so building a new adapter or calling
 * updateRecords replaces the list for every instance; updateRecords also triggers a redraw.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.MealModel;

import java.util.List;

public class ActivityFilterAdapter extends BaseAdapter {

    Context context;

    /**
     * Static and shared by all instances, so the last constructor call or updateRecords decides
     * what every instance shows.
     */
    public static List<MealModel> rowDetails;
    private LayoutInflater inflater = null;

    public ActivityFilterAdapter(FragmentActivity main, int textViewResourceId,
                         List<MealModel> itemList) {
        rowDetails = itemList;
        context = main;
    }

    public int getCount() {
        return rowDetails.size();
    }

    /**
     * Returns the position boxed as an Integer, not the MealModel; a caller needing the model must
     * read rowDetails.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        private TextView txtStudentName;
        private RelativeLayout main_lay;
        ImageView imgCheck;
        private LinearLayout llL1;
        private Drawable llL1Background;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.selected_room_for_add_anouncement_item_view, null);
            holder = new Holder();
            holder.txtStudentName = convertView.findViewById(R.id.txt_student_name);
            holder.imgCheck = convertView.findViewById(R.id.img_check);
            holder.main_lay = convertView.findViewById(R.id.ll_main_lay);
            holder.llL1 = convertView.findViewById(R.id.ll_l1);
            // Captured once, right after inflation and before any selection styling touches llL1,
            // so an unselected row can get back its layout default after the view was earlier
            // shown as selected.
            holder.llL1Background = holder.llL1.getBackground();

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final MealModel addAnouncementModel = rowDetails.get(position);
        try {
            holder.txtStudentName.setText(addAnouncementModel.getItemName());
            // The selected state swaps the two layouts' looks: the inner one takes
            // class_item_style, the outer one the plain background colour, and the check mark
            // shows; the unselected state restores the inner default, puts class_item_style on the
            // outer one and hides the check.
            if (addAnouncementModel.isSelected()) {
                holder.llL1.setBackgroundResource(R.drawable.class_item_style);
                holder.main_lay.setBackgroundResource(R.color.default_background_color);
                if (holder.txtStudentName != null){
                    holder.txtStudentName.setTextColor(context.getResources().getColor(R.color.black));
                }
                holder.imgCheck.setVisibility(View.VISIBLE);
            } else {
                holder.txtStudentName.setTextColor(context.getResources().getColor(R.color.black));
                holder.llL1.setBackground(holder.llL1Background);
                holder.main_lay.setBackgroundResource(R.drawable.class_item_style);
                holder.imgCheck.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Styling errors are only printed, and the partly styled view is still returned.
            e.printStackTrace();
        }
        return convertView;
    }

    public void updateRecords(List<MealModel> items) {
        rowDetails = items;
        notifyDataSetChanged();
    }
}
