/*
 * Shows the students offered for an invoice as tappable rows with a decrypted, capitalized full
 * name and a profile picture or placeholder. Whether a row looks selected is decided by whether
 * the student's ID is a key in CreateInvoiceFragment's static mSelectedStudentsMap, which this
 * adapter only reads. For the look to change, that map must be updated and the rows rebound. Taps
 * go, with the item's layout position, to the listener set with setOnItemClickListener.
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
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.controllers.home.fragments.CreateInvoiceFragment;
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedChildrenForInvoiceAdapter extends RecyclerView.Adapter<SelectedChildrenForInvoiceAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The caller's list held by reference; its size is the item count.
     */
    private ArrayList<Student> mStudentList;
    private final AesCbc mAesCbc;


    private OnItemClickListener<Student> mOnItemClickListener;

    /**
     * Takes only a context and the list, with no type or action codes, so every row is bound the
     * same way.
     */
    public SelectedChildrenForInvoiceAdapter(Context context, ArrayList<Student> mList) {
        this.mStudentList = mList;
        this.mContext = context;
        mAesCbc = new AesCbc();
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
        // Reuses the activity row layout, whose "A" marker this adapter always hides.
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

            // Both name parts are decrypted again on each bind.
            String mFirstName = mAesCbc.decrypt(students.getFirst_name());
            String mLastName = mAesCbc.decrypt(students.getLast_name());


            if (txtStudentName != null) {
                txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(mFirstName, mLastName)));
            }

            // A null or empty URL gives no_image, which also clears a picture kept from a recycled
            // row.
            if (students.getProfileUrl() != null && !students.getProfileUrl().isEmpty()) {
                mImageLoader.displayImage(students.getProfileUrl(), imgChild);
            } else {
                imgChild.setImageResource(R.drawable.no_image);
            }

            // The look set here from the flag is overwritten by the map check right below, so it
            // never decides what is shown.
            if (students.isSelected()) {
                main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
            }


            // Final look: a student whose ID is a key in the map gets the selected style and white
            // text, and any other gets the plain style and black text. For example, a student with
            // isSelected true but an ID missing from the map ends black on the plain style.
            if (CreateInvoiceFragment.mSelectedStudentsMap.containsKey(students.getStudentId())) {
                main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            // The marker has no use here; hiding it on every bind keeps recycled rows consistent.
            imgA.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {
            // With no listener, taps are ignored; the layout position indexes the list, not the
            // map.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
        }


    }

}
