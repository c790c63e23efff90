/*
 * Connects the fragment's six annotated view fields to views in its inflated layout, and clears
 * them again. The constructor looks up each id with the field's widget type; unbind nulls the
 * fields and may run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class PeePottyFragment_ViewBinding implements Unbinder {
    private PeePottyFragment target;

    @UiThread
    public PeePottyFragment_ViewBinding(PeePottyFragment target, View source) {
        this.target = target;

        // Each lookup is required, so the layout must contain every one of these ids with a
        // matching widget type.
        target.edtFoodMessage = Utils.findRequiredViewAsType(source, R.id.edt_food_message, "field 'edtFoodMessage'", EditText.class);
        target.btnSaveFood = Utils.findRequiredViewAsType(source, R.id.btn_save_food, "field 'btnSaveFood'", Button.class);
        target.spPeePotty = Utils.findRequiredViewAsType(source, R.id.spinner_pee_potty, "field 'spPeePotty'", Spinner.class);
        target.mTxtTimeData = Utils.findRequiredViewAsType(source, R.id.txt_time_data, "field 'mTxtTimeData'", TextView.class);
        target.lltime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'lltime'", LinearLayout.class);
        target.pee_potty = Utils.findRequiredViewAsType(source, R.id.pee_potty, "field 'pee_potty'", GridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PeePottyFragment target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the fragment's references to views from the destroyed layout.
        target.edtFoodMessage = null;
        target.btnSaveFood = null;
        target.spPeePotty = null;
        target.mTxtTimeData = null;
        target.lltime = null;
        target.pee_potty = null;
    }
}
