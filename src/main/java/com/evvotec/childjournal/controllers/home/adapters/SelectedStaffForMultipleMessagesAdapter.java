/*
 * Shows a list of User entries as selectable rows, each with a capitalized full name, a profile
 * picture and a distinct look when the user is marked selected. The adapter keeps the list it is
 * given rather than a copy, and reads it on every count, bind and click. The caller therefore
 * changes entries and selection flags in that list and then notifies the adapter to redraw. Row
 * taps go back to the caller through the registered listener, with the tapped User and its
 * position.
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
import com.evvotec.childjournal.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedStaffForMultipleMessagesAdapter extends RecyclerView.Adapter<SelectedStaffForMultipleMessagesAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller. Its size is the row count, and each index maps to one
     * row.
     */
    private ArrayList<User> mStudentList;
    private Context mContext;
    private final AesCbc mAesCbc;
    private OnItemClickListener<User> mOnItemClickListener;

    public SelectedStaffForMultipleMessagesAdapter(Context context, ArrayList<User> studentList) {

        mStudentList = studentList;
        mContext = context;
        mAesCbc = new AesCbc();
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call. RecyclerView learns of changes to it only through
        // the adapter's notify calls.
        return mStudentList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // Hands all binding to the holder. The holder sets every view state for the row, so a
        // recycled row keeps nothing from its previous user.
        myViewHolder.onBindViewHolder(mStudentList.get(i));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the adding of the view to RecyclerView.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.selected_students_for_activity_item_view, viewGroup, false);
        return new MyViewHolder(v);
    }

    /**
     * Optional. While no listener is set, taps on rows are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener<User> onItemClickListener) {

        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holds the views of one row and also acts as that row's click handler.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private RelativeLayout main_lay;
        private ImageView imgChild, imgA;
        private final ImageLoader mImageLoader;

        private MyViewHolder(View itemView) {

            super(itemView);

            txtStudentName = itemView.findViewById(R.id.txt_student_name);
            main_lay = itemView.findViewById(R.id.ll_main_lay);
            imgChild = itemView.findViewById(R.id.img_child);
            imgA = itemView.findViewById(R.id.img_a);

            // Fetched once per holder from the application instance and reused on every bind of
            // this row.
            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

            // Registering on the whole row view makes a tap anywhere on it count as a click on
            // that item.
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(User student) {

            String firstName = student.getFirstName();
            String lastName = student.getLastName();

            // capitalizeFully upper-cases the first letter of each word and lower-cases the rest,
            // so a combined name such as "aNNA smith" shows as "Anna Smith".
            if (txtStudentName != null)
                txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName)));

            String profileURL = student.getProfileUrl();

            // A null or empty URL falls back to the placeholder. Setting it explicitly also
            // replaces a picture left over from a recycled row.
            if (profileURL != null && !profileURL.isEmpty())
                mImageLoader.displayImage(student.getProfileUrl(), imgChild);
            else
                imgChild.setImageResource(R.drawable.no_image);

            // Both branches set the background and the text color, so reusing a selected row for
            // an unselected user resets its look.
            if (student.isSelected()) {

                main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {

                main_lay.setBackgroundResource(R.drawable.class_item_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            // The extra image is hidden on every row of this list.
            imgA.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {

            // getLayoutPosition is the position as currently drawn. It is used both to look up the
            // User and as the reported index.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
        }
    }

}
