/*
 * Connects DialogStudentsListingParentManageSchool to its layout. The constructor looks up the
 * no-data label and the list by id, fails if either is missing or has the wrong type, stores them
 * in the target's fields, and routes clicks on the done view to the target's onClick. unbind
 * clears those fields and the click listener, and it may run only once.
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

public class DialogStudentsListingParentManageSchool_ViewBinding implements Unbinder {
    private DialogStudentsListingParentManageSchool target;

    /**
     * Kept so that unbind can remove the click listener it installed.
     */
    private View txtDoneView;

    @UiThread
    public DialogStudentsListingParentManageSchool_ViewBinding(final DialogStudentsListingParentManageSchool target, View source) {
        this.target = target;

        View view;
        target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
        target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
        txtDoneView = view;
        // The debouncing wrapper ignores further clicks until it re-enables, so a quick double tap
        // does not deliver done twice.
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
        DialogStudentsListingParentManageSchool target = this.target;
        // Clearing target first makes a second unbind fail fast with IllegalStateException instead
        // of touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textNoData = null;
        target.rvCategoryList = null;

        txtDoneView.setOnClickListener(null);
        txtDoneView = null;
    }
}
