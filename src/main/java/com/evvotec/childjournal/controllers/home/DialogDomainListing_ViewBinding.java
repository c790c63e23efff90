/*
 * Fills a DialogDomainListing's view fields from a given layout and sends clicks on the cancel
 * view to its onClick, then undoes both in unbind. Each lookup throws if the id is absent or the
 * view has another type, so the layout must hold all eight views.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogDomainListing_ViewBinding implements Unbinder {
  private DialogDomainListing target;

  /**
   * Kept only so unbind can detach the click listener set below.
   */
  private View txtCancelView;

  @UiThread
  public DialogDomainListing_ViewBinding(final DialogDomainListing target, View source) {
    this.target = target;

    View view;
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btnDone'", Button.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
    target.imgFilter = Utils.findRequiredViewAsType(source, R.id.img_filter, "field 'imgFilter'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
    txtCancelView = view;
    // The debouncing listener drops repeat clicks that arrive before its reset has run, and
    // forwards the rest to the dialog's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogDomainListing target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the check above and throw.
    this.target = null;

    target.btnDone = null;
    target.txtTitle = null;
    target.textNoData = null;
    target.rvCategoryList = null;
    target.edtSearch = null;
    target.imgCross = null;
    target.imgFilter = null;

    // Removing the listener stops the cancel view calling back into a dialog whose fields are
    // already null.
    txtCancelView.setOnClickListener(null);
    txtCancelView = null;
  }
}
