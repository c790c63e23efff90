/*
 * Binds the discussion-creation fragment's views. The constructor looks up seven views by id
 * inside the given root and stores each one, cast to its widget type, in a field of the fragment.
 * unbind sets those same fields back to null. The constructor must run on the UI thread after the
 * layout is inflated, and unbind may run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class CreateNewDiscussionFragment_ViewBinding implements Unbinder {
  private CreateNewDiscussionFragment target;

  @UiThread
  public CreateNewDiscussionFragment_ViewBinding(CreateNewDiscussionFragment target, View source) {
    this.target = target;

    // Each lookup fails at construction if the id is absent from source or the view has another
    // type; the quoted text names the field in that error.
    target.userImg = Utils.findRequiredViewAsType(source, R.id.userImg, "field 'userImg'", ImageView.class);
    target.postImage = Utils.findRequiredViewAsType(source, R.id.postImage, "field 'postImage'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userRole = Utils.findRequiredViewAsType(source, R.id.userRole, "field 'userRole'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", EditText.class);
    target.add_photo_layout = Utils.findRequiredViewAsType(source, R.id.add_photo_layout, "field 'add_photo_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateNewDiscussionFragment target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field resets means the null check above catches any later call,
    // even if a reset below fails.
    this.target = null;

    target.userImg = null;
    target.postImage = null;
    target.userName = null;
    target.userRole = null;
    target.title = null;
    target.description = null;
    target.add_photo_layout = null;
  }
}
