/*
 * Shows milestones as rows in a RecyclerView and lets each row be toggled on and off by tapping.
 * The adapter keeps the list the caller passed in, not a copy of its own. A tap flips the selected
 * flag on that list's item, rebinds the row and then reports the tap to the listener.
 * onBindViewHolder reads the same flag to choose the row backgrounds and whether the check mark
 * shows, so selection lives only in the model objects. setOnItemClickListener is expected to be
 * called before rows are tapped, since onClick invokes the listener directly.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.MileStones;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MileStoneLIstingDomainAdapter extends RecyclerView.Adapter<MileStoneLIstingDomainAdapter.ViewHolder> {
	

	private static final String TAG = MileStoneLIstingDomainAdapter.class.getSimpleName();
	/**
	 * Holds the row most recently inflated by onCreateViewHolder; each new holder overwrites it.
	 */
	View view;
	private Context mContext;
	private ArrayList<MileStones> mListingModelList;
	private OnItemClickListenerView mOnItemClickListener;
	ImageLoader imageLoader;

	public MileStoneLIstingDomainAdapter(Context mContext, ArrayList<MileStones> mListingModelList) {
		this.mContext = mContext;
		this.mListingModelList = mListingModelList;
		// Taken from the application instance once, when the adapter is built.
		imageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
	}

	@Override
	public int getItemCount() {
		return mListingModelList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes when items move.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position gets its own view type, so RecyclerView only rebinds a holder for the
		// position it was created for.
		return position;

	}

	@SuppressLint({"ResourceType", "NewApi"})
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// A null entry is skipped, so its row keeps whatever text and styling it already had.
		if (mListingModelList.get(position) != null) {
			MileStones item = mListingModelList.get(position);
			holder.txtTeacherName.setText(Utils.upperCaseFirst(item.getMilestoneName()));
			// A selected row gets the item style on llL1, a plain background on main_lay and the
			// check mark; an unselected row gets the item style on main_lay and no background on
			// llL1, as inflated.
			if (item.ismSelected()) {
				holder.llL1.setBackgroundResource(R.drawable.class_item_style);
				holder.main_lay.setBackgroundResource(R.color.default_background_color);
				holder.imgCheck.setVisibility(View.VISIBLE);

			} else {
				holder.llL1.setBackgroundResource(0);
				holder.main_lay.setBackgroundResource(R.drawable.class_item_style);
				holder.imgCheck.setVisibility(View.GONE);

			}
		}
	}


	public void notifyDataRefreshedChanged(int position) {
	}

	@Override
	public MileStoneLIstingDomainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		view = LayoutInflater.from(mContext).inflate(R.layout.milestone_item_view, parent, false);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView txtTeacherName;

		private RelativeLayout main_lay;
		private LinearLayout llL1;
		private ImageView imgCheck;
		private TextView txtUnRead;
		private CircleImageView img;

		public ViewHolder(View itemView) {
			super(itemView);
			img=itemView.findViewById(R.id.img);
			txtTeacherName = itemView.findViewById(R.id.txt_teacher_name);
			txtUnRead=itemView.findViewById(R.id.txt_unread);
			llL1 = itemView.findViewById(R.id.ll_l1);
			imgCheck = itemView.findViewById(R.id.img_check);
			main_lay = itemView.findViewById(R.id.ll_main_lay);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			MileStones mileStone = mListingModelList.get(getLayoutPosition());
			// Flips the flag on the same object that set writes back below, so the list entry and
			// the model stay the same object.
			mileStone.setmSelected(!mListingModelList.get(getLayoutPosition()).ismSelected());
			mListingModelList.set(getLayoutPosition(), mileStone);
			// Rebinds only this row so onBindViewHolder swaps the backgrounds and check mark to
			// match the new flag.
			notifyItemChanged(getLayoutPosition());
			// The listener receives the item after its flag has been flipped, so it sees the new
			// selection state.
			mOnItemClickListener.OnItemClick(v, mListingModelList.get(getLayoutPosition()), getLayoutPosition());
		}
	}


	public void setOnItemClickListener(OnItemClickListenerView mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}



}
