/*
 * Shows a list of Categories as selectable rows, each with a fully capitalized name and a look
 * that switches on the item's selected flag, and reports row taps to a listener. The adapter reads
 * the list it is given directly in getItemCount, binding and clicks, so the caller must notify the
 * RecyclerView after changing the list or any flag. Each view holder styles its row in
 * onBindViewHolder and forwards taps through the listener set with setOnItemClickListener. Binding
 * casts the hosting activity to HomeActivity, so the adapter must be created with one.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Categories;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedCategoriesListingForAnouncementAdapter extends RecyclerView.Adapter<SelectedCategoriesListingForAnouncementAdapter.MyViewHolder> {

    /**
     * Used to inflate rows and read colors, and on every bind it is cast to HomeActivity to ask
     * whether all categories are selected.
     */
    private Activity mActivit;
    /**
     * The caller's list held by reference; row positions index into it and its size is the item
     * count.
     */
    private ArrayList<Categories> mStudentList;
    private final AesCbc mAesCbc;

    ArrayList<Categories> studentsListBundle;

    /**
     * Null until setOnItemClickListener is called; while null, taps do nothing.
     */
    private OnItemClickListener<Categories> mOnItemClickListener;

    public SelectedCategoriesListingForAnouncementAdapter(Activity activity, ArrayList<Categories> mList, ArrayList<Categories> mBundleList) {
        this.mStudentList = mList;
        this.mActivit = activity;
        mAesCbc = new AesCbc();

        this.studentsListBundle = mBundleList;
    }


    @Override
    public int getItemCount() {
        return mStudentList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // All styling is delegated to the holder, so one method decides the look of the row for
        // the item at this position.
        holder.onBindViewHolder(mStudentList.get(position));
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent but attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView stays in charge of adding it.
        View view = LayoutInflater.from(mActivit).inflate(R.layout.selected_room_for_add_anouncement_item_view, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    public void setOnItemClickListener(OnItemClickListener<Categories> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Holders are recycled, so every bind must set each view property it varies, or a row keeps
     * the background or check mark of the item it showed before.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private LinearLayout llL1;
        private ImageView imgCheck;

        private RelativeLayout main_lay;

        private final ImageLoader mImageLoader;

        private MyViewHolder(View view) {
            super(view);
            txtStudentName = view.findViewById(R.id.txt_student_name);
            main_lay = view.findViewById(R.id.ll_main_lay);
            llL1 = view.findViewById(R.id.ll_l1);
            imgCheck = view.findViewById(R.id.img_check);

            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
            view.setOnClickListener(this);
        }


        public void onBindViewHolder(Categories students) {

            String formattedStudentName = students.getmCategoryName();

            if (txtStudentName != null) {

                // capitalizeFully lowercases every letter and then capitalizes the first letter of
                // each whitespace-separated word, e.g. "ART and CRAFTS" becomes "Art And Crafts".
                formattedStudentName = WordUtils.capitalizeFully(formattedStudentName);
                txtStudentName.setText(formattedStudentName);
            }

            // Throws ClassCastException if the adapter was built with any other Activity.
            if (((HomeActivity) mActivit).isAllCategoriesSelected()) {

                // In this mode every row is restyled in both states.
                int position = getAdapterPosition();

                // getAdapterPosition can be NO_POSITION (-1) while updates are pending, which
                // sends the row to the else branch; both branches apply the same two looks, so the
                // result does not depend on the position.
                if (position == 0) {
                    // Selected look: the inner layout carries the item style over the default
                    // background color, and the check mark is shown.
                    if (students.isSelected()) {
                        llL1.setBackgroundResource(R.drawable.class_item_style);
                        main_lay.setBackgroundResource(R.color.default_background_color);
                        if (txtStudentName != null) {
                            txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        }
                        imgCheck.setVisibility(View.VISIBLE);
                    } else {
                        txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        // Unselected look: the outer layout carries the item style, the inner
                        // layout has no background and the check mark is taken out of the layout.
                        llL1.setBackgroundResource(0);
                        main_lay.setBackgroundResource(R.drawable.class_item_style);
                        imgCheck.setVisibility(View.GONE);
                    }
                } else {
                    // Rows other than the first get the same two looks as the first
                    if (students.isSelected()) {
                        llL1.setBackgroundResource(R.drawable.class_item_style);
                        main_lay.setBackgroundResource(R.color.default_background_color);
                        if (txtStudentName != null) {
                            txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        }
                        imgCheck.setVisibility(View.VISIBLE);
                    } else {
                        txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        llL1.setBackgroundResource(0);
                        main_lay.setBackgroundResource(R.drawable.class_item_style);
                        imgCheck.setVisibility(View.GONE);
                    }
                }


            } else {

                // Same two looks as in the all-selected mode, chosen only by the item's own flag.
                if (students.isSelected()) {
                    llL1.setBackgroundResource(R.drawable.class_item_style);
                    main_lay.setBackgroundResource(R.color.default_background_color);
                    if (txtStudentName != null) {
                        txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                    }
                    imgCheck.setVisibility(View.VISIBLE);
                } else {
                    txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                    llL1.setBackgroundResource(0);
                    main_lay.setBackgroundResource(R.drawable.class_item_style);
                    imgCheck.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The layout position is the index the user sees; it fetches the item straight from
            // the list, so the list must not shrink without a notify call.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
        }


    }

}
