/*
 * Connects the views of SelectChildrenForActivityFragment's layout to its fields and disconnects
 * them afterwards. The constructor looks up each view by id in the source view and writes it into
 * the matching field on the target. A later unbind() writes null into those same fields and drops
 * the target, so the two must be called in that order, once each.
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
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.evvotec.childjournal.R;

public class SelectChildrenForActivityFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment while the views are bound. It is set in the constructor and cleared in
   * unbind(), so null means the bindings have already been released.
   */
  private SelectChildrenForActivityFragment target;

  /**
   * Every lookup is required: ButterKnife's findRequiredViewAsType throws if the id is missing
   * from the source view or if the view has a different type. The string argument only names the
   * field in that error message, so a layout without, say, signature_pad fails here at bind time
   * instead of later at first use.
   */
  @UiThread
  public SelectChildrenForActivityFragment_ViewBinding(SelectChildrenForActivityFragment target,
      View source) {
    this.target = target;

    target.imgPreview = Utils.findRequiredViewAsType(source, R.id.img_preview, "field 'imgPreview'", ImageView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.llCustomMessage = Utils.findRequiredViewAsType(source, R.id.ll_custom_message, "field 'llCustomMessage'", LinearLayout.class);
    target.mTvMessageHeading = Utils.findRequiredViewAsType(source, R.id.txt_message_heading, "field 'mTvMessageHeading'", TextView.class);
    target.mEdtCustomMessage = Utils.findRequiredViewAsType(source, R.id.edt_custom_message, "field 'mEdtCustomMessage'", EditText.class);
    target.mSwitchParents = Utils.findRequiredViewAsType(source, R.id.switch_parents, "field 'mSwitchParents'", Switch.class);
    target.mSwitchStaffAdmin = Utils.findRequiredViewAsType(source, R.id.switch_staff_admin, "field 'mSwitchStaffAdmin'", Switch.class);
    target.mLlWrapperPeePotty = Utils.findRequiredViewAsType(source, R.id.ll_wrapper_pee_potty, "field 'mLlWrapperPeePotty'", LinearLayout.class);
    target.mTxtTimeData = Utils.findRequiredViewAsType(source, R.id.txt_time_data, "field 'mTxtTimeData'", TextView.class);
    target.lltime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'lltime'", LinearLayout.class);
    target.ll_upload = Utils.findRequiredViewAsType(source, R.id.ll_upload, "field 'll_upload'", LinearLayout.class);
    target.mSignaturePad = Utils.findRequiredViewAsType(source, R.id.signature_pad, "field 'mSignaturePad'", SignaturePad.class);
    target.layoutSignBoxContainer = Utils.findRequiredViewAsType(source, R.id.layout_sign_box_container, "field 'layoutSignBoxContainer'", LinearLayout.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'btnClear'", Button.class);
    target.mImgBrowse = Utils.findRequiredViewAsType(source, R.id.img_browse, "field 'mImgBrowse'", ImageView.class);
    target.mSpinPeePotty = Utils.findRequiredViewAsType(source, R.id.spinner_pee_potty, "field 'mSpinPeePotty'", Spinner.class);
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.ll_signature, "field 'llSignature'", LinearLayout.class);
    target.mLlShareWith = Utils.findRequiredViewAsType(source, R.id.ll_share_with, "field 'mLlShareWith'", LinearLayout.class);
    // rv_images_list is bound as a plain RecyclerView; its adapter and layout manager are not set
    // here.
    target.rv_images_list = Utils.findRequiredViewAsType(source, R.id.rv_images_list, "field 'rv_images_list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectChildrenForActivityFragment target = this.target;
    // A second unbind() fails fast because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields are. Every field that the constructor set is then
    // reset to null, so the fragment keeps no reference to views that have been destroyed.
    this.target = null;

    target.imgPreview = null;
    target.btnSubmit = null;
    target.llCustomMessage = null;
    target.mTvMessageHeading = null;
    target.mEdtCustomMessage = null;
    target.mSwitchParents = null;
    target.mSwitchStaffAdmin = null;
    target.mLlWrapperPeePotty = null;
    target.mTxtTimeData = null;
    target.lltime = null;
    target.ll_upload = null;
    target.mSignaturePad = null;
    target.layoutSignBoxContainer = null;
    target.btnClear = null;
    target.mImgBrowse = null;
    target.mSpinPeePotty = null;
    target.llSignature = null;
    target.mLlShareWith = null;
    target.rv_images_list = null;
  }
}
