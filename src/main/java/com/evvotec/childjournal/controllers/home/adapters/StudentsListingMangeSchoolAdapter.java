/*
 * Lists students in rows of student_manage_scheool_listiing_item_view and narrows them by a name
 * search run through getFilter. mStudents keeps the full list and studentsListFiltered holds the
 * rows shown; both start as the same list, and count, bind and click all read
 * studentsListFiltered. Each filter run builds its result from mStudents, then publishResults
 * swaps that result in, shows or hides txtNoData and refreshes the list. onCreateViewHolder saves
 * the parent Context, which binding uses for the text color.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class StudentsListingMangeSchoolAdapter extends RecyclerView.Adapter<StudentsListingMangeSchoolAdapter.ViewHolder> implements Filterable {

    /**
     * The full list; every search starts from it, so one search never narrows the next.
     */
    private ArrayList<Student> mStudents;
    /**
     * The rows currently shown; it is replaced by each filter result and has no access modifier,
     * so code in the same package can reach it.
     */
    ArrayList<Student> studentsListFiltered;
    /**
     * Label from the caller, shown with "No records found" when a search matches nothing and
     * hidden otherwise.
     */
    TextView txtNoData;
    private final ImageLoader mImageLoader;
    private OnItemClickListener<Student> mOnItemClickListener;
    private Context mContext;
    private final AesCbc mAesCbc;

    public StudentsListingMangeSchoolAdapter(ArrayList<Student> studentsList, TextView txtNoData) {
        this.studentsListFiltered = studentsList;
        this.mStudents = studentsList;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
        this.txtNoData = txtNoData;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, and its results are written back into this adapter's
        // fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<Student> resultList;
                // An empty query gives back mStudents itself rather than a copy, so the full list
                // is shown again.
                if (charString.isEmpty()) {
                    resultList = mStudents;
                } else {
                    // Match against the decrypted first and last name joined without a separator
                    ArrayList<Student> filteredList = new ArrayList<>();
                    for (Student row : mStudents) {
                        String studentFirstName = mAesCbc.decrypt(row.getFirst_name());
                        String studentLastName = mAesCbc.decrypt(row.getLast_name());
                        // Both sides are lowercased, so "Ann" and "Lee" give "annlee" and the
                        // query "NLE" matches, while the query "ann lee" does not because of the
                        // space.
                        if ((studentFirstName + studentLastName).toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // studentsListFiltered is replaced here on the main thread, so this size is
                // the new result's.
                studentsListFiltered = (ArrayList<Student>) results.values;
                if (studentsListFiltered.size() > 0) {
                    txtNoData.setVisibility(View.GONE);
                } else {
                    // The text is set each time, so the label reads "No records found" whatever
                    // text it held before.
                    txtNoData.setText("No records found");
                    txtNoData.setVisibility(View.VISIBLE);
                }

                // The whole list is refreshed because the new result can differ from the old one
                // at any position.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the rows shown rather than mStudents, so the positions used in binding and clicks
        // index the filtered list.
        return studentsListFiltered.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.onBindViewHolder(studentsListFiltered.get(position));
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_manage_scheool_listiing_item_view, parent, false);
        mContext = parent.getContext();
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private ConstraintLayout itemRow;
        private ImageView mImageView;
        private ImageView imgA;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            itemRow = (ConstraintLayout) itemView.findViewById(R.id.item_view);
            mImageView = (ImageView) itemView.findViewById(R.id.img);
            imgA = (ImageView) itemView.findViewById(R.id.img_a);
            itemView.setOnClickListener(this);
        }


        public void onBindViewHolder(Student student) {
            String studentFirstName = mAesCbc.decrypt((student.getFirst_name()));
            String studentLastName = mAesCbc.decrypt((student.getLast_name()));
            txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(studentFirstName, studentLastName)));
            String studentProfileUrl = student.getProfileUrl();

            // A null or empty URL shows no_image, which also replaces any photo a reused holder
            // kept from its last student.
            if (studentProfileUrl != null && !studentProfileUrl.isEmpty()) {
                mImageLoader.displayImage(studentProfileUrl, mImageView);
            } else {
                mImageView.setImageResource(R.drawable.no_image);
            }
            // Reset on every bind because holders are reused across rows.
            itemRow.setBackgroundResource(R.drawable.class_item_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        @Override
        public void onClick(View v) {
            // Reads studentsListFiltered, so after a search the listener gets the student in the
            // tapped visible row, not the one at that index of the full list.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(studentsListFiltered.get(getLayoutPosition()), getLayoutPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
