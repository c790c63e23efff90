/*
 * Lists Categories as selectable rows, with each name capitalised word by word, and draws each row
 * in a selected or unselected style from the item's isSelected flag. Every bind casts the hosting
 * Activity to HomeActivity to ask isAllCategoriesSelected; in every branch that follows, the style
 * is chosen by the same flag. Taps on a row go to the listener given to setOnItemClickListener.
 * The adapter never changes the flags itself, so the caller has to update the Categories objects
 * and notify the adapter to change how rows look.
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

public class SelectedAgeGroupListingAdapter
    extends RecyclerView.Adapter<SelectedAgeGroupListingAdapter.MyViewHolder> {

  private ArrayList<Categories> mStudentList;
  private Activity mActivit;
  private OnItemClickListener<Categories> mOnItemClickListener;
  private final AesCbc mAesCbc;

  /**
   * mStudentList is the list that is shown and clicked, and studentsListBundle is kept in a field.
   */
  public SelectedAgeGroupListingAdapter(Activity context,
      ArrayList<Categories> mStudentList,ArrayList<Categories> studentsListBundle) {
    this.mStudentList = mStudentList;
    // This Activity inflates the rows and is cast to HomeActivity on every bind, so any other
    // Activity type makes binding throw ClassCastException.
    mActivit = context;
    mAesCbc = new AesCbc();
    this.studentsListBundle =studentsListBundle;
  }

  ArrayList<Categories> studentsListBundle;


  @Override public int getItemCount() {
    return mStudentList.size();
  }

  @Override public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
    viewHolder.onBindViewHolder(mStudentList.get(position));
  }

  @NonNull @Override
  public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(mActivit)
        .inflate(R.layout.selected_room_for_add_anouncement_item_view,
            parent, false);

    return new MyViewHolder(itemView);
  }

  public class MyViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    private TextView txtStudentName;
    private RelativeLayout main_lay;
    private LinearLayout llL1;
    private ImageView imgCheck;
    private final ImageLoader mImageLoader;

    private MyViewHolder(View view) {
      super(view);
      txtStudentName = (TextView) view.findViewById(R.id.txt_student_name);
      main_lay = (RelativeLayout) view.findViewById(R.id.ll_main_lay);
      llL1 = (LinearLayout) view.findViewById(R.id.ll_l1);
      imgCheck = (ImageView) view.findViewById(R.id.img_check);

      // Each holder looks up the application's ImageLoader once, when it is created.
      mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

      // The whole row view is the click target.
      view.setOnClickListener(this);
    }

    public void onBindViewHolder(Categories mModel) {

      // capitalizeFully lowercases each word and then upper-cases its first letter, so "TODDLER
      // group" becomes "Toddler Group"; a null name stays null.
      String firstName = mModel.getmCategoryName();
      if (txtStudentName != null) {
        txtStudentName.setText(WordUtils.capitalizeFully(firstName));
      }

      // The mode is read from the activity on each bind, so a change to it shows only after the
      // rows are bound again.
      if (((HomeActivity) mActivit).isAllCategoriesSelected()) {
        // In this mode the first row switches between both styles here. The position is the
        // adapter position at bind time.
        if (getAdapterPosition() == 0) {
          if (mModel.isSelected()) {
            // The selected style puts the item style on llL1, the default colour on main_lay, and
            // shows the check. The unselected style puts the item style on main_lay, hides the
            // check and clears llL1's background.
            llL1.setBackgroundResource(R.drawable.class_item_style);
            main_lay.setBackgroundResource(R.color.default_background_color);
            if (txtStudentName != null) {
              txtStudentName.setTextColor(mActivit.getResources()
                  .getColor(R.color.black));
            }
            imgCheck.setVisibility(View.VISIBLE);
          } else {
            txtStudentName.setTextColor(mActivit.getResources()
                .getColor(R.color.black));
            // A background resource of 0 clears llL1's background, so a recycled row that was
            // selected loses the highlight.
            llL1.setBackgroundResource(0);
            main_lay.setBackgroundResource(R.drawable.class_item_style);
            imgCheck.setVisibility(View.GONE);
          }
        } else {
          // rows other than the first follow their own selected flag here
          if (mModel.isSelected()) {
            llL1.setBackgroundResource(R.drawable.class_item_style);
            main_lay.setBackgroundResource(R.color.default_background_color);
            if (txtStudentName != null) {
              txtStudentName.setTextColor(mActivit.getResources()
                  .getColor(R.color.black));
            }
            imgCheck.setVisibility(View.VISIBLE);
          } else {
            txtStudentName.setTextColor(mActivit.getResources()
                .getColor(R.color.black));
            llL1.setBackgroundResource(0);
            main_lay.setBackgroundResource(R.drawable.class_item_style);
            imgCheck.setVisibility(View.GONE);
          }
        }
      } else {
        // Outside the all-categories mode, the two styles are picked by the flag alone.
        if (mModel.isSelected()) {
          llL1.setBackgroundResource(R.drawable.class_item_style);
          main_lay.setBackgroundResource(R.color.default_background_color);
          if (txtStudentName != null) {
            txtStudentName.setTextColor(mActivit.getResources()
                .getColor(R.color.black));
          }
          imgCheck.setVisibility(View.VISIBLE);
        } else {
          // The text is black in both states, so only the backgrounds and the check icon tell
          // selected and unselected rows apart.
          txtStudentName.setTextColor(mActivit.getResources()
              .getColor(R.color.black));
          llL1.setBackgroundResource(0);
          main_lay.setBackgroundResource(R.drawable.class_item_style);
          imgCheck.setVisibility(View.GONE);
        }
      }
    }

    @Override
    public void onClick(View v) {
      if (mOnItemClickListener != null) {
        // The listener gets the Categories at the tapped row's layout position together with that
        // position, and any change to its selection is left to the listener.
        mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition())
            , getLayoutPosition());
      }
    }
  }

  /**
   * onClick reads this field on each tap, so a listener set after binding still gets taps, and
   * null stops them.
   */
  public void setOnItemClickListener(OnItemClickListener<Categories> onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }
}
