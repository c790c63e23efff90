/*
 * Finds the rv_faq_categories RecyclerView in the inflated layout and assigns it to
 * FaqCategoriesFragment.mRvCategories. unbind nulls that field, and a second call throws
 * IllegalStateException.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class FaqCategoriesFragment_ViewBinding implements Unbinder {
  private FaqCategoriesFragment target;

  @UiThread
  public FaqCategoriesFragment_ViewBinding(FaqCategoriesFragment target, View source) {
    this.target = target;

    target.mRvCategories = Utils.findRequiredViewAsType(source, R.id.rv_faq_categories, "field 'mRvCategories'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqCategoriesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvCategories = null;
  }
}
