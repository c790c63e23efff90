/*
 * Shows foods as a horizontal strip of blue items with the meal name in white. A tap on an item's
 * remove icon goes to an optional listener with that Food and its position. The Context used for
 * the text color is stored in onCreateViewHolder and read during binding, which works because
 * RecyclerView creates a holder before it binds one.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.Food;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class FoodListingHorizontalAdapter extends RecyclerView.Adapter<FoodListingHorizontalAdapter.ViewHolder> {
    /**
     * The caller's list, used directly for the item count, binding and clicks.
     */
    private ArrayList<Food> mStudents;
    private OnItemClickListener<Food> mOnItemClickListener;
    private Context mContext;
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;

    public FoodListingHorizontalAdapter(ArrayList<Food> student) {
        this.mStudents = student;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }

    private String getFirstNameDecrypt(String name) {
        return mAesCbc.decrypt(name);
    }

    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.onBindViewHolder(mStudents.get(i));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_listiing_horizontal_item_view, viewGroup, false);
        // Stored so onBindViewHolder can read the white color from resources.
        mContext = viewGroup.getContext();
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private RelativeLayout itemRow;
        private ImageView imgRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            itemRow = (RelativeLayout) itemView.findViewById(R.id.item_view);
            imgRemove = (ImageView) itemView.findViewById(R.id.img_remove);
            // Only the remove icon listens for taps; other taps on the item are not handled here.
            imgRemove.setOnClickListener(this);
        }


        public void onBindViewHolder(Food student) {
            String name = student.getMealName();
            // Title-cases the meal name, e.g. "chicken SOUP" becomes "Chicken Soup".
            name = WordUtils.capitalizeFully(name);
            txtStudentName.setText(name);
            // Every item gets the same blue style and white text, whatever its position.
            itemRow.setBackgroundResource(R.drawable.student_item_blue_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
        }


        @Override
        public void onClick(View view) {
            // Nothing happens until a listener is set; it receives the Food at the holder's
            // current layout position, e.g. index 2 for the third item.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudents.get(getLayoutPosition()), getLayoutPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener<Food> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
