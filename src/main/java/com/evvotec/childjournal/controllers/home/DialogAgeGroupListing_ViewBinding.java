/*
 * Wires the age-group dialog's layout to the dialog. The constructor looks up the empty-state text
 * and the RecyclerView and stores them in the dialog's fields. It attaches click handlers to the
 * done and cancel views that forward to the dialog's single onClick, ignoring repeated clicks in
 * quick succession. unbind nulls the fields, detaches both listeners and throws if it is called a
 * second time.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogAgeGroupListing_ViewBinding implements Unbinder {
  private DialogAgeGroupListing target;

  private View btnDoneView;
  private View txtCancelView;

  @UiThread
  public DialogAgeGroupListing_ViewBinding(final DialogAgeGroupListing target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has the wrong type, so
    // renaming a view id or changing its type in the layout breaks construction here.
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onClick'");
    btnDoneView = view;
    // Done and cancel share one target method, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
    txtCancelView = view;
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
    DialogAgeGroupListing target = this.target;
    // Guards against double unbinding; target is nulled right after, so a second call always lands
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    // Listeners are removed before the references are dropped, so clicks after unbind no longer
    // reach the dialog.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    txtCancelView.setOnClickListener(null);
    txtCancelView = null;
  }
}
