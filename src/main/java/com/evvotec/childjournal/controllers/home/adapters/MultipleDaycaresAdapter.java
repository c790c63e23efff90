/*
 * Lists daycares by name and location and highlights the single row that was tapped.
 * selectedPosition holds the highlighted index and starts at -1, so no row is highlighted until a
 * tap. A tap reports the daycare and its position to the listener, records that position and
 * rebinds every row, which clears the old highlight and draws the new one. Callers can read the
 * chosen index back through getSelectedPosition.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.DayCare;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class MultipleDaycaresAdapter extends RecyclerView.Adapter<MultipleDaycaresAdapter.MyViewHolder> {

	private ArrayList<DayCare> mStudentList;
	private Context mContext;
	private OnItemClickListener<DayCare> mOnItemClickListener;
	/**
	 * Index of the highlighted row, or -1 while nothing has been chosen.
	 */
	private int selectedPosition = -1;
	private final AesCbc mAesCbc;

	public MultipleDaycaresAdapter(final Context context, final ArrayList<DayCare> studentList) {
		this.mStudentList = studentList;
		this.mContext = context;
		mAesCbc = new AesCbc();
	}

	@Override
	public int getItemCount() {
		return mStudentList.size();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
		holder.onBindViewHolder(mStudentList.get(position), position);
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.multiplr_datcares_item_view, parent, false);
		return new MyViewHolder(view);
	}

	public void setOnItemClickListener(OnItemClickListener<DayCare> mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView txtStudentName;
		private TextView txtLocation;

		private LinearLayout main_lay;
		private final ImageLoader mImageLoader;

		private MyViewHolder(final View itemView) {
			super(itemView);
			txtStudentName = itemView.findViewById(R.id.txt_center_name);
			txtLocation = itemView.findViewById(R.id.txt_location);
			main_lay = itemView.findViewById(R.id.ll_main_lay);
			mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
			itemView.setOnClickListener(this);

		}

		public void onBindViewHolder(final DayCare dayCare, final int position) {

			// The value from getLocation is shown as the row's second line of text.
			String profileImageUrl = dayCare.getLocation();

			if (txtStudentName != null) {
				// capitalizeFully lowercases each word and then raises its first letter, so "SUNNY
				// days" is shown as "Sunny Days"; the last-name argument is left empty.
				String userName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(dayCare.getName(), ""));
				txtStudentName.setText(userName);
				txtLocation.setText(profileImageUrl);
			}

			// With selectedPosition at -1 no row matches, so every row starts with the
			// class_item_style background and black text.
			if (MultipleDaycaresAdapter.this.selectedPosition == position) {
				main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
				txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
				txtLocation.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				main_lay.setBackgroundResource(R.drawable.class_item_style);
				txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
				txtLocation.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}

		@Override
		public void onClick(final View view) {
			if (MultipleDaycaresAdapter.this.mOnItemClickListener != null) {
				MultipleDaycaresAdapter.this.mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
				// The selection is recorded only when a listener is set; without one a tap just
				// redraws the list.
				MultipleDaycaresAdapter.this.selectedPosition = getLayoutPosition();
			}
			// A full rebind is needed because the previously highlighted row must go back to the
			// plain style, and only the new index is kept.
			MultipleDaycaresAdapter.this.notifyDataSetChanged();
		}
	}
}
