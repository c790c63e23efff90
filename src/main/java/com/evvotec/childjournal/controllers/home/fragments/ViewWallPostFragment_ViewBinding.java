/*
 * Connects ViewWallPostFragment's annotated view fields to the views in its inflated layout and
 * later clears them. The constructor looks up each id under the given root and assigns the view to
 * the fragment, failing when a view is missing or has the wrong type. unbind nulls the same fields
 * and drops the fragment reference.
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

public class ViewWallPostFragment_ViewBinding implements Unbinder {
  private ViewWallPostFragment target;

  @UiThread
  public ViewWallPostFragment_ViewBinding(ViewWallPostFragment target, View source) {
    this.target = target;

    // rv_posts_list is not assigned here; the fragment looks it up itself.
    target.userImg = Utils.findRequiredViewAsType(source, R.id.userImg, "field 'userImg'", ImageView.class);
    target.newPostLayout = Utils.findRequiredViewAsType(source, R.id.newPostLayout, "field 'newPostLayout'", LinearLayout.class);
    target.shareSomething = Utils.findRequiredViewAsType(source, R.id.shareSomething, "field 'shareSomething'", EditText.class);
    target.discuss_layout = Utils.findRequiredViewAsType(source, R.id.discuss_layout, "field 'discuss_layout'", LinearLayout.class);
    target.newphoto_layout = Utils.findRequiredViewAsType(source, R.id.newphoto_layout, "field 'newphoto_layout'", LinearLayout.class);
    target.txt_no_data = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txt_no_data'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewWallPostFragment target = this.target;
    // A second unbind throws, so the fragment nulls its Unbinder after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userImg = null;
    target.newPostLayout = null;
    target.shareSomething = null;
    target.discuss_layout = null;
    target.newphoto_layout = null;
    target.txt_no_data = null;
  }
}
