/*
 * Connects DialogSubjectsListing to its layout. The constructor looks up the no-data label, the
 * list, the search field and the clear icon by id, requires each of them to exist with the
 * expected type, and assigns them to the target's fields. Clicks on the cancel view go through a
 * debouncing listener to the target's onClick. unbind nulls the four fields and removes that
 * listener.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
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

public class DialogSubjectsListing_ViewBinding implements Unbinder {
    private DialogSubjectsListing target;

    /**
     * Held so that unbind can detach the cancel click listener.
     */
    private View txtCancelView;

    @UiThread
    public DialogSubjectsListing_ViewBinding(final DialogSubjectsListing target, View source) {
        this.target = target;

        View view;
        target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
        target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
        target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
        txtCancelView = view;
        // The debouncing wrapper ignores further clicks until it re-enables, so a quick double tap
        // reaches onClick once.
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
        DialogSubjectsListing target = this.target;
        // A cleared target means bindings were already released, so a second call throws rather
        // than nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textNoData = null;
        target.rvCategoryList = null;
        target.edtSearch = null;
        target.imgCross = null;

        txtCancelView.setOnClickListener(null);
        txtCancelView = null;
    }
}
