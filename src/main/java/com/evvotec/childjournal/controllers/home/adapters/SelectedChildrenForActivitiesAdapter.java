/*
 * Shows a list of Students as tappable rows with a decrypted, capitalized full name, a profile
 * picture or placeholder, a selected or unselected look, and an optional "A" marker. Whether the
 * marker can appear depends on the activity type and action code passed to the constructor, which
 * stay in public fields so the caller can change them before rebinding. The adapter reads the
 * caller's list directly, and each holder forwards taps with the item and its layout position to
 * the listener set via setOnItemClickListener.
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
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedChildrenForActivitiesAdapter extends RecyclerView.Adapter<SelectedChildrenForActivitiesAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Student> mStudentList;
    private final AesCbc mAesCbc;
    /**
     * Public and read on every bind, so a change shows once rows are rebound.
     */
    public int activityAction;
    public int activityType;

    private OnItemClickListener<Student> mOnItemClickListener;

    /**
     * selectedActionCode becomes activityAction; only the values 10 and 0 let the marker appear.
     */
    public SelectedChildrenForActivitiesAdapter(Context context, ArrayList<Student> mList, int selectedActionCode, int activityType) {
        this.mStudentList = mList;
        this.mContext = context;
        mAesCbc = new AesCbc();
        this.activityAction = selectedActionCode;
        this.activityType = activityType;
    }


    @Override
    public int getItemCount() {
        return mStudentList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.onBindViewHolder(mStudentList.get(position));
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same row layout as the invoice and multiple-message adapters.
        View view = LayoutInflater.from(mContext).inflate(R.layout.selected_students_for_activity_item_view, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    public void setOnItemClickListener(OnItemClickListener<Student> listener) {
        this.mOnItemClickListener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private ImageView imgChild;
        private ImageView imgA;
        private RelativeLayout main_lay;

        private final ImageLoader mImageLoader;

        private MyViewHolder(View view) {
            super(view);
            txtStudentName = view.findViewById(R.id.txt_student_name);
            main_lay = view.findViewById(R.id.ll_main_lay);
            imgChild = (ImageView) view.findViewById(R.id.img_child);
            imgA = (ImageView) view.findViewById(R.id.img_a);

            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

            view.setOnClickListener(this);
        }


        public void onBindViewHolder(Student students) {

            // Names are kept encrypted in the model and are decrypted on every bind, not cached.
            String mFirstName = mAesCbc.decrypt(students.getFirst_name());
            String mLastName = mAesCbc.decrypt(students.getLast_name());


            if (txtStudentName != null) {
                // StringsOperations joins the two parts and the result is fully capitalized.
                txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(mFirstName, mLastName)));
            }

            // A null or empty URL shows the no_image drawable; otherwise the shared loader fetches
            // the picture. Setting the placeholder also replaces a picture left from a recycled
            // row.
            if (students.getProfileUrl() != null && !students.getProfileUrl().isEmpty()) {
                mImageLoader.displayImage(students.getProfileUrl(), imgChild);
            } else {
                imgChild.setImageResource(R.drawable.no_image);
            }

            // Selected rows get the selected style with white text, others the plain item style
            // with black text.
            if (students.isSelected()) {
                main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
            }


            // Hidden first so a recycled holder never keeps a marker; only the nested check below
            // can show it again.
            imgA.setVisibility(View.GONE);

            // The "A" marker is only shown for activity type 5 with action 10 or 0
            if (activityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                if (activityAction == 10 || activityAction == 0) {
                    // Even when type and action match, the marker follows the student's own
                    // isShowA flag.
                    if (students.isShowA()) {
                        imgA.setVisibility(View.VISIBLE);
                    } else {
                        imgA.setVisibility(View.GONE);
                    }
                }
            }

        }

        @Override
        public void onClick(View v) {
            // With no listener, taps are ignored; the layout position picks the item the user
            // sees.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
        }


    }

}
