/*
 * ButterKnife view binding for RoomRatioListFragment: the constructor looks up three required
 * views in the source layout and assigns them to the fragment's fields, and unbind clears those
 * fields. Each unbinder may be unbound only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class RoomRatioListFragment_ViewBinding implements Unbinder {
  private RoomRatioListFragment target;

  @UiThread
  public RoomRatioListFragment_ViewBinding(RoomRatioListFragment target, View source) {
    this.target = target;

    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    target.llRecyclerView = Utils.findRequiredViewAsType(source, R.id.ll_Recycler_view, "field 'llRecyclerView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomRatioListFragment target = this.target;
    // Clearing target first makes a second unbind call fail fast with IllegalStateException
    // instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
    target.txtNoData = null;
    target.llRecyclerView = null;
  }
}
