/*
 * Finds four views in the fragment's inflated layout and stores them in its fields, then nulls
 * them again on unbind. The constructor needs the layout's root view, and unbind may run only once
 * per binding.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class AddObservationFragment_ViewBinding implements Unbinder {
  private AddObservationFragment target;

  @UiThread
  public AddObservationFragment_ViewBinding(AddObservationFragment target, View source) {
    this.target = target;

    // The lookup fails with an error naming the field if the id is absent from the layout or the
    // view has another type.
    target.imgFood = Utils.findRequiredViewAsType(source, R.id.img_food, "field 'imgFood'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_food_list, "field 'recyclerView'", RecyclerView.class);
    target.btnPost = Utils.findRequiredViewAsType(source, R.id.btn_post, "field 'btnPost'", Button.class);
    target.mEditMessage = Utils.findRequiredViewAsType(source, R.id.edt_message, "field 'mEditMessage'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddObservationFragment target = this.target;
    // Clearing target first makes a second unbind throw; nulling the fields lets the views be
    // collected while the fragment object lives on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFood = null;
    target.recyclerView = null;
    target.btnPost = null;
    target.mEditMessage = null;
  }
}
