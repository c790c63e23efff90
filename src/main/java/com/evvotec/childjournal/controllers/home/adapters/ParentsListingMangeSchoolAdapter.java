/*
 * Lists parents, with each row showing their children's decrypted names joined by commas, the
 * parent's own name and a photo. Pending users also get a link to resend the invite. Two lists are
 * kept: mStudents is the full list given to the constructor, and studentsListFiltered is what is
 * shown. Item count, binding and clicks all read the shown list. The Filter searches the
 * children's names without regard to case, and its result becomes the shown list. Taps on the row
 * and on the resend link both go to the same listener, which gets the tapped view so it can tell
 * them apart.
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
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class ParentsListingMangeSchoolAdapter extends RecyclerView.Adapter<ParentsListingMangeSchoolAdapter.ViewHolder> implements Filterable {


	private final ImageLoader mImageLoader;
	private OnItemClickListenerView<User> mOnItemClickListener;
	private ArrayList<User> mStudents;
	/**
	 * Starts as the same list object as mStudents and is replaced by each filter result.
	 */
	ArrayList<User> studentsListFiltered;
	/**
	 * Filled in onCreateViewHolder and read when binding to resolve colors; RecyclerView creates a
	 * holder before binding it, so it is set by then.
	 */
	private Context mContext;
	private final AesCbc mAesCbc;
	private static final String SEPARATOR = ",";
	TextView txtNoData;

	public ParentsListingMangeSchoolAdapter(ArrayList<User> parentsArrayList, TextView txtNoData) {
		this.mStudents = parentsArrayList;
		studentsListFiltered = parentsArrayList;
		mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
		mAesCbc = new AesCbc();
		this.txtNoData = txtNoData;
	}

	/**
	 * Joins the names with a comma and no space. It appends a separator after each name and then
	 * drops the final character, e.g. ["Ann", "Bo"] gives "Ann,Bo," and then "Ann,Bo"; an empty
	 * list gives "". Both strings are also printed to standard output.
	 */
	private String convertListCommaSepratedString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();

		if (list.size() <= 0)
			return "";
		else {
			for (String s : list) {
				sb.append(s).append(SEPARATOR);
			}
			String commaSepratedString = sb.toString();
			System.out.println(commaSepratedString);
			String result = commaSepratedString.substring(0, commaSepratedString.length() - 1);
			System.out.println(result);
			return result;
		}
	}


	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String charString = constraint.toString();
				ArrayList<User> resultList;
				if (charString.isEmpty()) {
					// An empty query shows the full list again, as the same object that was passed
					// in.
					resultList = mStudents;
				} else {
					ArrayList<User> filteredList = new ArrayList<>();
					for (User row : mStudents) {
						String name = row.getFirstName() + row.getLastName();
						ArrayList<Student> studentList = row.getmStudentData();
						ArrayList<String> studentName = new ArrayList<>();
						studentName.clear();
						// First and last name are each decrypted only when non-empty, so a child
						// with just one part gets that part alone, with no stray space. The fields
						// are expected to be non-null, since equalsIgnoreCase is called on them.
						for (Student sItem : studentList) {
							String firstName = "";
							if (!sItem.getFirst_name().equalsIgnoreCase("")) {
								firstName = mAesCbc.decrypt(sItem.getFirst_name());
							}
							if (!sItem.getLast_name().equalsIgnoreCase("")) {
								if (!firstName.equalsIgnoreCase("")) {
									firstName = firstName + " " + mAesCbc.decrypt(sItem.getLast_name());
								} else {
									firstName = mAesCbc.decrypt(sItem.getLast_name());
								}

							}
							String userName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, ""));
							studentName.add(userName);
						}
						// Only the children's names are searched, as one lowercased comma-joined
						// string, so the query "ann" matches a parent whose children are "Ann,Bo".
						if (convertListCommaSepratedString(studentName).toLowerCase().contains(charString.toLowerCase())) {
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
				// Takes the list that performFiltering returned. When nothing matches, the
				// "No records found" label is shown as well.
				studentsListFiltered = (ArrayList<User>) results.values;
				if (studentsListFiltered.size() > 0) {
					txtNoData.setVisibility(View.GONE);
				} else {
					txtNoData.setText("No records found");
					txtNoData.setVisibility(View.VISIBLE);
				}
				// The row count may have changed, so the whole list is rebound.
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getItemCount() {
		// Counts the shown list, so the rows follow the last search.
		return studentsListFiltered.size();
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		holder.onBindViewHolder(studentsListFiltered.get(position));
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_listiing_item_view, parent, false);
		mContext = parent.getContext();
		return new ViewHolder(view);
	}

	public void setOnItemClickListener(OnItemClickListenerView<User> mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView txtStudentName;
		private TextView txtParentName;
		private ConstraintLayout itemRow;
		private ImageView mImageView;
		private TextView txtResendInvite;

		public ViewHolder(View itemView) {
			super(itemView);
			txtStudentName = itemView.findViewById(R.id.txt_student_name);
			txtParentName = itemView.findViewById(R.id.txt_parent_name);
			itemRow = itemView.findViewById(R.id.item_view);
			mImageView = itemView.findViewById(R.id.img);
			txtResendInvite = itemView.findViewById(R.id.txt_resend_invite);
			itemView.setOnClickListener(this);
			// The resend link shares this holder's click handler, and the listener receives
			// whichever view was tapped.
			txtResendInvite.setOnClickListener(this);
		}

		private String getFirstNameDecrypt(String firstName) {
			return mAesCbc.decrypt(firstName);

		}

		public void onBindViewHolder(User user) {

			String firstName = user.getFirstName();
			String lastName = user.getLastName();

			ArrayList<Student> studentList = user.getmStudentData();
			ArrayList<String> studentName = new ArrayList<>();
			studentName.clear();
			// Builds the names the same way as the filter, so what is shown matches what is
			// searched.
			for (Student sItem : studentList) {
				String studentFullName = "";
				if (!sItem.getFirst_name().equalsIgnoreCase("")) {
					studentFullName = getFirstNameDecrypt(sItem.getFirst_name());
				}
				if (!sItem.getLast_name().equalsIgnoreCase("")) {
					if (!studentFullName.equalsIgnoreCase("")) {
						studentFullName = studentFullName + " " + getFirstNameDecrypt(sItem.getLast_name());
					} else {
						studentFullName = getFirstNameDecrypt(sItem.getLast_name());
					}

				}
				String userName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(studentFullName, ""));
				studentName.add(userName);
			}
			String student_full_name = convertListCommaSepratedString(studentName);
			txtStudentName.setText(student_full_name);
			txtParentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName)));

			String profileImageUrl = user.getProfileUrl();
			if (profileImageUrl != null && !profileImageUrl.isEmpty()) {
				mImageLoader.displayImage(profileImageUrl, mImageView);
			} else {
				mImageView.setImageResource(R.drawable.no_image);
			}

			// Only a status equal to Constants.PENDING shows the link. A null or any other status
			// hides it, which also resets reused rows.
			if (user.getStatus() != null && user.getStatus().equals(Constants.PENDING)) {
				txtResendInvite.setVisibility(View.VISIBLE);
			} else {
				txtResendInvite.setVisibility(View.GONE);
			}

			// Background and text colors are set on every bind, so no row keeps a style from an
			// earlier use.
			itemRow.setBackgroundResource(R.drawable.class_item_style);
			txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
			txtParentName.setTextColor(mContext.getResources().getColor(R.color.black));

		}

		@Override
		public void onClick(View v) {
			if (ParentsListingMangeSchoolAdapter.this.mOnItemClickListener != null) {
				// The position indexes the shown list, which may be a filtered subset of
				// mStudents.
				ParentsListingMangeSchoolAdapter.this.mOnItemClickListener.OnItemClick(v, studentsListFiltered.get(getLayoutPosition()), getLayoutPosition());
			}
		}
	}
}
