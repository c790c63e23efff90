/*
 * Attaches the views of an announcement detail screen to the fragment's fields, and later detaches
 * them. The constructor looks up twelve views by id inside the inflated source view and stores
 * each one, cast to its declared type, in a field of the fragment. unbind sets every one of those
 * fields back to null. The object expects one construction followed by at most one unbind, because
 * a second unbind throws.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class AnnouncementDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; the null it is set to afterwards is what marks
   * the binding as already cleared.
   */
  private AnnouncementDetailFragment target;

  @UiThread
  public AnnouncementDetailFragment_ViewBinding(AnnouncementDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if source has no view with this id or the view is not
    // of the given class, and the quoted field name goes into that error message.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTvTitle'", TextView.class);
    target.mTvAnnouncement = Utils.findRequiredViewAsType(source, R.id.txt_announcement, "field 'mTvAnnouncement'", TextView.class);
    target.llSentRoom = Utils.findRequiredViewAsType(source, R.id.ll_sent_room, "field 'llSentRoom'", LinearLayout.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.txt_announcement_date, "field 'mTvDate'", TextView.class);
    target.txtEventStartDate = Utils.findRequiredViewAsType(source, R.id.txt_event_start_date, "field 'txtEventStartDate'", TextView.class);
    target.txtEventStartTime = Utils.findRequiredViewAsType(source, R.id.txt_event_start_time, "field 'txtEventStartTime'", TextView.class);
    target.txtEventEndDate = Utils.findRequiredViewAsType(source, R.id.txt_event_end_date, "field 'txtEventEndDate'", TextView.class);
    target.txtEventEndTime = Utils.findRequiredViewAsType(source, R.id.txt_event_end_time, "field 'txtEventEndTime'", TextView.class);
    // Although the field is named like a button, it is bound as a TextView, so any TextView or
    // subclass with this id in the layout satisfies it.
    target.mBtnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add_to_calendar, "field 'mBtnAdd'", TextView.class);
    target.mBtnUpdateAnouncement = Utils.findRequiredViewAsType(source, R.id.btn_update_anouncement, "field 'mBtnUpdateAnouncement'", Button.class);
    target.txtSentRoom = Utils.findRequiredViewAsType(source, R.id.txt_sent_room, "field 'txtSentRoom'", TextView.class);
    target.txtSentTo = Utils.findRequiredViewAsType(source, R.id.txt_sent_to, "field 'txtSentTo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementDetailFragment target = this.target;
    // A second unbind ends here with an exception instead of nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so this binding stops referencing the fragment even
    // if a later line fails.
    this.target = null;

    // After these assignments the fragment holds no references to the detached views; code that
    // reads these fields after unbind sees null.
    target.mTvTitle = null;
    target.mTvAnnouncement = null;
    target.llSentRoom = null;
    target.mTvDate = null;
    target.txtEventStartDate = null;
    target.txtEventStartTime = null;
    target.txtEventEndDate = null;
    target.txtEventEndTime = null;
    target.mBtnAdd = null;
    target.mBtnUpdateAnouncement = null;
    target.txtSentRoom = null;
    target.txtSentTo = null;
  }
}
