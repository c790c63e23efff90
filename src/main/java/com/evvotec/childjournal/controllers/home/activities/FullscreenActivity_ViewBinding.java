/*
 * Connects FullscreenActivity's mFab field to the download_btn view on construction and clears
 * that field again on unbind.
 */
package com.evvotec.childjournal.controllers.home.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvotec.childjournal.R;

public class FullscreenActivity_ViewBinding implements Unbinder {
  private FullscreenActivity target;

  @UiThread
  public FullscreenActivity_ViewBinding(FullscreenActivity target) {
    // With no explicit root, views are looked up from the window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FullscreenActivity_ViewBinding(FullscreenActivity target, View source) {
    this.target = target;

    // Finds download_btn under source and casts it to FloatingActionButton; the quoted field name
    // only labels the failure when that view is absent.
    target.mFab = Utils.findRequiredViewAsType(source, R.id.download_btn, "field 'mFab'", FloatingActionButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    FullscreenActivity target = this.target;
    // Clearing target before the field makes a second unbind throw rather than quietly run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFab = null;
  }
}
