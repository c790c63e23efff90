/*
 * Connects the views of an announcement list screen to the fragment's fields, including a
 * create-announcement text view, and sends taps on two arrow images to the fragment. The
 * constructor stores seven looked-up views in the fragment. It then attaches listeners to the left
 * and right arrow views, and both listeners call the fragment's click method with the tapped view.
 * unbind clears the seven fields, removes both listeners, and may run only once.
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

public class AnnouncementsTeacherFragment_ViewBinding implements Unbinder {
  private AnnouncementsTeacherFragment target;

  /**
   * Not a field of the fragment; kept here so that unbind can later detach its listener.
   */
  private View imgCalanderLeft;

  private View imgCalanderRight;

  @UiThread
  public AnnouncementsTeacherFragment_ViewBinding(final AnnouncementsTeacherFragment target,
      View source) {
    this.target = target;

    View view;
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    target.mRvAnnouncements = Utils.findRequiredViewAsType(source, R.id.rv_announcements, "field 'mRvAnnouncements'", RecyclerView.class);
    target.mTvDayCareName = Utils.findRequiredViewAsType(source, R.id.tv_day_care_name, "field 'mTvDayCareName'", TextView.class);
    target.mIvDaycare = Utils.findRequiredViewAsType(source, R.id.iv_daycare_pic, "field 'mIvDaycare'", ImageView.class);
    target.layImage = Utils.findRequiredViewAsType(source, R.id.lay_image, "field 'layImage'", LinearLayout.class);
    target.txtDateCalander = Utils.findRequiredViewAsType(source, R.id.txt_date_calander, "field 'txtDateCalander'", TextView.class);
    // Bound only as a field, with no listener set here, so any tap handling for this view has to
    // be set up by the fragment itself.
    target.mTvCreateAnnouncement = Utils.findRequiredViewAsType(source, R.id.tv_create_Announcement, "field 'mTvCreateAnnouncement'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_calander_left, "method 'click'");
    imgCalanderLeft = view;
    // The debouncing listener filters out repeated taps that arrive in quick succession before it
    // forwards to click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_calander_right, "method 'click'");
    imgCalanderRight = view;
    // Same forwarding as the left arrow, so click receives either view and must tell the two apart
    // by the view it is passed.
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
    AnnouncementsTeacherFragment target = this.target;
    // Once this.target has been nulled, any further unbind throws here, before the arrow
    // references that are already null would be used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNoData = null;
    target.mRvAnnouncements = null;
    target.mTvDayCareName = null;
    target.mIvDaycare = null;
    target.layImage = null;
    target.txtDateCalander = null;
    target.mTvCreateAnnouncement = null;

    // Listeners are removed before the references are dropped, because after that the views could
    // no longer be reached to remove them.
    imgCalanderLeft.setOnClickListener(null);
    imgCalanderLeft = null;
    imgCalanderRight.setOnClickListener(null);
    imgCalanderRight = null;
  }
}
