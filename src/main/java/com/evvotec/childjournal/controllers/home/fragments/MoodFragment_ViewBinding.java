/*
 * Connects MoodFragment's nine view fields (message box, preview and browse images, save button,
 * time text and row, mood layout and grid, image list) to views found by id under the given root,
 * and sets them all to null on unbind.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class MoodFragment_ViewBinding implements Unbinder {
  private MoodFragment target;

  @UiThread
  public MoodFragment_ViewBinding(MoodFragment target, View source) {
    this.target = target;

    // Each lookup checks the view against the declared class and fails, naming the field, if the
    // layout lacks the id or holds another view type, so a layout change shows up at bind time.
    target.edtMoodMessage = Utils.findRequiredViewAsType(source, R.id.edt_mood_message, "field 'edtMoodMessage'", EditText.class);
    target.imgPreview = Utils.findRequiredViewAsType(source, R.id.img_preview, "field 'imgPreview'", ImageView.class);
    target.btnSaveMood = Utils.findRequiredViewAsType(source, R.id.btn_save_mood, "field 'btnSaveMood'", Button.class);
    target.mTxtTimeData = Utils.findRequiredViewAsType(source, R.id.txt_time_data, "field 'mTxtTimeData'", TextView.class);
    target.lltime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'lltime'", LinearLayout.class);
    target.moods_layout = Utils.findRequiredViewAsType(source, R.id.moods_layout, "field 'moods_layout'", LinearLayout.class);
    target.moods = Utils.findRequiredViewAsType(source, R.id.moods, "field 'moods'", GridView.class);
    target.mImgBrowse = Utils.findRequiredViewAsType(source, R.id.img_browse, "field 'mImgBrowse'", ImageView.class);
    target.rvImgList = Utils.findRequiredViewAsType(source, R.id.rv_images_list, "field 'rvImgList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoodFragment target = this.target;
    // The target is cleared before the fields, so a second unbind fails at once instead of
    // touching an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the view hierarchy be collected while the fragment instance
    // lives on; any use of these fields afterwards will find null.
    target.edtMoodMessage = null;
    target.imgPreview = null;
    target.btnSaveMood = null;
    target.mTxtTimeData = null;
    target.lltime = null;
    target.moods_layout = null;
    target.moods = null;
    target.mImgBrowse = null;
    target.rvImgList = null;
  }
}
