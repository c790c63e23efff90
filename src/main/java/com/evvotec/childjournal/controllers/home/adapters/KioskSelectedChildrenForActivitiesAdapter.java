/*
 * Shows the children picked for a kiosk activity, each with a decrypted name, a profile image, a
 * selected or plain style and an optional "A" badge. Selection and the badge flag are read from
 * each Student, so callers change them on the model and then notify the adapter. The public
 * activityType and activityAction fields decide whether the badge can appear at all, and changes
 * to them take effect on the next bind. Taps are forwarded only when the holder's adapter position
 * is still a valid index into the list.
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

public class KioskSelectedChildrenForActivitiesAdapter extends RecyclerView.Adapter<KioskSelectedChildrenForActivitiesAdapter.MyViewHolder>{

    private Context mContext;
    private OnItemClickListener<Student> mOnItemClickListener;
    private ArrayList<Student> mStudentList;
    private final AesCbc mAesCbc;
    /**
     * Public, and read on every bind. Together with activityType it decides whether the "A" badge
     * is eligible to appear.
     */
    public int activityAction;
    public int activityType;

    public KioskSelectedChildrenForActivitiesAdapter(Context mContext, ArrayList<Student> mStudentList, int activityAction, int activityType) {
        this.mStudentList = mStudentList;
        this.mContext = mContext;
        // One decryptor instance serves the name decryption of every row.
        mAesCbc = new AesCbc();
        this.activityAction = activityAction;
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
    public KioskSelectedChildrenForActivitiesAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.selected_students_for_activity_item_view, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtStudentName;
        private RelativeLayout main_lay;
        private ImageView imgChild;
        private ImageView imgA;
        private final ImageLoader mImageLoader;

        private MyViewHolder (View view) {
            super(view);
            txtStudentName = (TextView) view.findViewById(R.id.txt_student_name);
            main_lay = (RelativeLayout) view.findViewById(R.id.ll_main_lay);
            imgChild = (ImageView) view.findViewById(R.id.img_child);
            imgA = (ImageView) view.findViewById(R.id.img_a);
            // Each holder gets the loader from the application instance when the holder is
            // created.
            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

            view.setOnClickListener(this);
        }

        public void onBindViewHolder(Student student) {
            // Stays null when the name view is missing, and in that case no name text is set.
            String studentName=null;

            String first_name = mAesCbc.decrypt(student.getFirst_name());
            String last_name= mAesCbc.decrypt(student.getLast_name());

            if(txtStudentName != null) {
                studentName = StringsOperations.getFirstAndLastName(first_name, last_name);
                // capitalizeFully turns the joined name into title case, so "jOHN doe" becomes
                // "John Doe".
                studentName = WordUtils.capitalizeFully(studentName);
                txtStudentName.setText(studentName);
            }

            String imageUrl = student.getProfileUrl();
            if(imageUrl != null && !imageUrl.isEmpty()) {
                // The URL is read from the student again, and it is the same value that was just
                // checked.
                mImageLoader.displayImage(student.getProfileUrl(), imgChild);
            }
            else {
                imgChild.setImageResource(R.drawable.no_image);
            }
            // Both styles are set explicitly because a recycled row would otherwise keep the last
            // student's look.
            if(student.isSelected()) {
                main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            // The "A" icon is shown only for activity type 5 with action 10 or 0
            imgA.setVisibility(View.GONE);
            // The badge is hidden first, so rows that fail this test, and recycled rows that
            // showed it earlier, end up hidden. Inside the test, the student's isShowA decides.
            // For example, a matching type with action 10 and showA true shows the badge, while
            // action 3 leaves it hidden.
            if(activityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT && (activityAction == 10 || activityAction == 0)) {

                if(student.isShowA()) {
                    imgA.setVisibility(View.VISIBLE);
                }
                else {
                    imgA.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {

            // RecyclerView.NO_POSITION (-1) occurs while a row is being removed or the adapter is
            // being refreshed. An index past the end can occur if the list shrank before the
            // adapter was notified. Both cases are skipped rather than passed on.
            if(mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < mStudentList.size()) {
                mOnItemClickListener.onItemClick(mStudentList.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    // Setup item click listener
    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {
        // A null listener turns off tap forwarding.
        this.mOnItemClickListener = onItemClickListener;
    }
}
