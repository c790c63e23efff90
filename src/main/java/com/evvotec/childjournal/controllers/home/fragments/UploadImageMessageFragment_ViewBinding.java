/*
 * Connects the views of an inflated layout to the view fields of an UploadImageMessageFragment,
 * and later releases them. The constructor looks up each id under the source view and casts the
 * result to the field's widget type, so construction fails if any id is missing. unbind resets the
 * same fields and drops the stored target, so it works only once per binding. Create the binding
 * after the layout is inflated, and call unbind when that view is torn down.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class UploadImageMessageFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs; a null value afterwards marks the binding as cleared.
   */
  private UploadImageMessageFragment target;

  /**
   * Every lookup is required: findRequiredViewAsType throws IllegalStateException, with the quoted
   * field text in its message, when the id is absent or the view is not of the given class.
   */
  @UiThread
  public UploadImageMessageFragment_ViewBinding(UploadImageMessageFragment target, View source) {
    this.target = target;

    target.btnPost = Utils.findRequiredViewAsType(source, R.id.btn_post, "field 'btnPost'", Button.class);
    target.imgLessonPlanning = Utils.findRequiredViewAsType(source, R.id.img_lesson_planning, "field 'imgLessonPlanning'", ImageView.class);
    target.txtMsgTitle = Utils.findRequiredViewAsType(source, R.id.txt_msg_title, "field 'txtMsgTitle'", TextView.class);
    target.llUpload = Utils.findRequiredViewAsType(source, R.id.ll_upload, "field 'llUpload'", LinearLayout.class);
    target.os_lauout = Utils.findRequiredViewAsType(source, R.id.os_lauout, "field 'os_lauout'", LinearLayout.class);
    target.spActiviyName = Utils.findRequiredViewAsType(source, R.id.sp_activity_name, "field 'spActiviyName'", Spinner.class);
    target.llActivity = Utils.findRequiredViewAsType(source, R.id.ll_activity, "field 'llActivity'", LinearLayout.class);
    target.lltemprature = Utils.findRequiredViewAsType(source, R.id.ll_temprature, "field 'lltemprature'", LinearLayout.class);
    target.edtTemprature = Utils.findRequiredViewAsType(source, R.id.edt_temprature, "field 'edtTemprature'", EditText.class);
    // This line and the eight after it bind nine Switch widgets, from switch_chills through
    // switch_diarrhea, and each id must resolve to a Switch.
    target.switch_chills = Utils.findRequiredViewAsType(source, R.id.switch_chills, "field 'switch_chills'", Switch.class);
    target.switch_dry_cough = Utils.findRequiredViewAsType(source, R.id.switch_dry_cough, "field 'switch_dry_cough'", Switch.class);
    target.switch_tiredness = Utils.findRequiredViewAsType(source, R.id.switch_tiredness, "field 'switch_tiredness'", Switch.class);
    target.switch_breath = Utils.findRequiredViewAsType(source, R.id.switch_breath, "field 'switch_breath'", Switch.class);
    target.switch_headache = Utils.findRequiredViewAsType(source, R.id.switch_headache, "field 'switch_headache'", Switch.class);
    target.switch_soreThroat = Utils.findRequiredViewAsType(source, R.id.switch_soreThroat, "field 'switch_soreThroat'", Switch.class);
    target.switch_runny_nose = Utils.findRequiredViewAsType(source, R.id.switch_runny_nose, "field 'switch_runny_nose'", Switch.class);
    target.switch_vomiting = Utils.findRequiredViewAsType(source, R.id.switch_vomiting, "field 'switch_vomiting'", Switch.class);
    target.switch_diarrhea = Utils.findRequiredViewAsType(source, R.id.switch_diarrhea, "field 'switch_diarrhea'", Switch.class);
    target.edtOther = Utils.findRequiredViewAsType(source, R.id.edt_other, "field 'edtOther'", EditText.class);
    target.mEditMessage = Utils.findRequiredViewAsType(source, R.id.edt_message, "field 'mEditMessage'", EditText.class);
    target.mImgBrowse = Utils.findRequiredViewAsType(source, R.id.img_browse, "field 'mImgBrowse'", ImageView.class);
    target.imgPreview = Utils.findRequiredViewAsType(source, R.id.img_preview, "field 'imgPreview'", ImageView.class);
    target.mTxtTimeData = Utils.findRequiredViewAsType(source, R.id.txt_time_data, "field 'mTxtTimeData'", TextView.class);
    target.lltime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'lltime'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadImageMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are reset, so a repeat call reaches the exception above instead of
    // nulling fields a second time.
    this.target = null;

    // The fields reset here must match the set bound in the constructor, or the fragment keeps a
    // reference to a view from the destroyed hierarchy.
    target.btnPost = null;
    target.imgLessonPlanning = null;
    target.txtMsgTitle = null;
    target.llUpload = null;
    target.os_lauout = null;
    target.spActiviyName = null;
    target.llActivity = null;
    target.lltemprature = null;
    target.edtTemprature = null;
    target.switch_chills = null;
    target.switch_dry_cough = null;
    target.switch_tiredness = null;
    target.switch_breath = null;
    target.switch_headache = null;
    target.switch_soreThroat = null;
    target.switch_runny_nose = null;
    target.switch_vomiting = null;
    target.switch_diarrhea = null;
    target.edtOther = null;
    target.mEditMessage = null;
    target.mImgBrowse = null;
    target.imgPreview = null;
    target.mTxtTimeData = null;
    target.lltime = null;
  }
}
