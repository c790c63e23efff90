/*
 * Shows a parent's children as rows. Each row has a name decrypted from the Student record and a
 * profile image, loaded from its URL or replaced by a placeholder. Decryption through AesCbc
 * happens on every bind, not when the list is handed in. A tap passes the child and its position
 * to the listener and then rebinds all rows.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ParentDashboardAdapter extends RecyclerView.Adapter<ParentDashboardAdapter.ViewHolder> {
	private final ImageLoader mImageLoader;
	private List<Student> mChildren;
	/**
	 * Together with txtStudentName, points at the views of whichever row was created or bound
	 * last; both are reassigned before each use.
	 */
	private ImageView mImageView;
	private TextView txtStudentName;
	private OnItemClickListener<Student> mOnItemClickListener;
	private final AesCbc mAesCbc;

	public ParentDashboardAdapter(ArrayList<Student> childArrayList) {
		this.mChildren = childArrayList;
		mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
		mAesCbc = new AesCbc();
	}

	@Override
	public int getItemCount() {
		return mChildren.size();
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// Bind into the views of the holder being bound, not the last created one
		txtStudentName = holder.itemView.findViewById(R.id.txt_student_name);
		mImageView = holder.itemView.findViewById(R.id.img);
		// Both name parts are decrypted before being combined. capitalizeFully then gives each
		// word an initial capital followed by lowercase letters.
		String userName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(mAesCbc.decrypt(mChildren.get(position).getFirst_name()), mAesCbc.decrypt(mChildren.get(position).getLast_name())));
		if (txtStudentName != null) {
			// A null or empty name clears the text so a reused row does not keep the previous
			// child's name.
			if (userName != null && !userName.isEmpty()) {
				txtStudentName.setText(userName);
			} else {
				txtStudentName.setText("");
			}
		}

		String profileImageUrl = mChildren.get(position).getProfileUrl();
		// Rows with no URL get the no_image drawable, which also replaces any photo left over from
		// a reused row.
		if (profileImageUrl != null && !profileImageUrl.isEmpty()) {
			mImageLoader.displayImage(profileImageUrl, mImageView);
		} else {
			mImageView.setImageResource(R.drawable.no_image);
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item_view, parent, false);
		txtStudentName = view.findViewById(R.id.txt_student_name);
		mImageView = view.findViewById(R.id.img);
		return new ViewHolder(view);
	}

	public void setOnItemClickListener(OnItemClickListener<Student> mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (ParentDashboardAdapter.this.mOnItemClickListener != null) {
				// The child is looked up by layout position, while the listener is handed the
				// adapter position.
				ParentDashboardAdapter.this.mOnItemClickListener.onItemClick(mChildren.get(getLayoutPosition()), getAdapterPosition());
			}
			// Every row is rebound after a tap, whether or not a listener is set.
			notifyDataSetChanged();
		}
	}
}
