/*
 * Connects the views of an announcement list screen to the fragment's fields and sends taps on the
 * two arrow images to the fragment. Six views are looked up by id and stored in the fragment. Two
 * more views get listeners that forward to the fragment's click method. The binding keeps its own
 * references to those two views because the fragment has no fields for them, and unbind uses those
 * references to remove the listeners and clear everything.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class AnnouncementsParentFragment_ViewBinding implements Unbinder {
  private AnnouncementsParentFragment target;

  /**
   * Held only so that unbind can remove this view's click listener; it is null after unbind.
   */
  private View imgCalanderLeft;

  private View imgCalanderRight;

  @UiThread
  public AnnouncementsParentFragment_ViewBinding(final AnnouncementsParentFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable view in turn, so each view must be saved into its own field before
    // the next lookup replaces it.
    View view;
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    target.mRvAnnouncements = Utils.findRequiredViewAsType(source, R.id.rv_announcements, "field 'mRvAnnouncements'", RecyclerView.class);
    target.mTvDayCareName = Utils.findRequiredViewAsType(source, R.id.tv_day_care_name, "field 'mTvDayCareName'", TextView.class);
    target.layImage = Utils.findRequiredViewAsType(source, R.id.lay_image, "field 'layImage'", LinearLayout.class);
    target.mIvDaycare = Utils.findRequiredViewAsType(source, R.id.iv_daycare_pic, "field 'mIvDaycare'", ImageView.class);
    target.txtDateCalander = Utils.findRequiredViewAsType(source, R.id.txt_date_calander, "field 'txtDateCalander'", TextView.class);
    // Only presence is checked, with no cast, because the code needs nothing beyond
    // setOnClickListener on this view.
    view = Utils.findRequiredView(source, R.id.img_calander_left, "method 'click'");
    imgCalanderLeft = view;
    // Both arrows forward to the same click method with the tapped view, so click must work out
    // from that argument which arrow was pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Calls the constructor's final target parameter, not this.target, so the call is not
        // affected when unbind nulls this.target.
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_calander_right, "method 'click'");
    imgCalanderRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementsParentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNoData = null;
    target.mRvAnnouncements = null;
    target.mTvDayCareName = null;
    target.layImage = null;
    target.mIvDaycare = null;
    target.txtDateCalander = null;

    // Removing the listener drops the view's hold on the anonymous listener, and with it the
    // listener's captured reference to the fragment.
    imgCalanderLeft.setOnClickListener(null);
    imgCalanderLeft = null;
    imgCalanderRight.setOnClickListener(null);
    imgCalanderRight = null;
  }
}
