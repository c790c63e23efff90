/*
 * Looks up the invoice list, empty-state text and pay button in an inflated view and stores them
 * on the fragment, then clears them on unbind.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class InvoicesFragment_ViewBinding implements Unbinder {
    private InvoicesFragment target;

    @UiThread
    public InvoicesFragment_ViewBinding(InvoicesFragment target, View source) {
        this.target = target;
        // Throws if the id is absent or the view has another type, and the message names the field
        // that failed.
        target.mRvInvoices = Utils.findRequiredViewAsType(source, R.id.rv_invoices, "field 'mRvInvoices'", RecyclerView.class);
        target.mTvNoInvoices = Utils.findRequiredViewAsType(source, R.id.no_invoices, "field 'mTvNoInvoices'", TextView.class);
        target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'mBtnPay'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InvoicesFragment target = this.target;
        if (target != null) {
            // Nulling target first makes a second unbind fall through to the exception below.
            this.target = null;
            target.mRvInvoices = null;
            target.mTvNoInvoices = null;
            target.mBtnPay = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
