/*
 * Binds the dialog's no-data text and student list fields from the inflated view and routes taps
 * on the Done view to its onClick method; unbind clears these bindings once.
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

public class DialogStudentsListingInviteParent_ViewBinding implements Unbinder {
    private DialogStudentsListingInviteParent target;

    private View txtDoneView;

    @UiThread
    public DialogStudentsListingInviteParent_ViewBinding(DialogStudentsListingInviteParent target, View source) {
        this.target = target;

        target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
        target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_stu_category_list, "field 'rvCategoryList'", RecyclerView.class);
        View view;
        // Throws if the layout has no Done view.
        view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
        txtDoneView = view;
        // The debouncing listener drops repeated clicks that come in quick succession, so Done
        // fires once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DialogStudentsListingInviteParent target = this.target;
        // A second unbind fails instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so later calls see the cleared state.
        this.target = null;

        target.textNoData = null;
        target.rvCategoryList = null;

        // Removing the listener stops the click callback from holding the dialog.
        txtDoneView.setOnClickListener(null);
        txtDoneView = null;
    }
}
