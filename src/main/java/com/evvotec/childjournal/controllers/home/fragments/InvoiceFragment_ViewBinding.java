/*
 * Looks up the views of an InvoiceFragment layout, stores them in the fragment's fields, and
 * routes clicks on five cards to the fragment's handler methods. The constructor resolves each
 * required view by id from the source view and casts it to CardView, Button or TextView. It also
 * keeps its own reference to each clickable card. unbind reverses this once: it nulls the
 * fragment's fields and removes the card listeners, and a second call throws
 * IllegalStateException.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class InvoiceFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private InvoiceFragment target;

  /**
   * This and the other card references are held apart from the fragment's fields, so unbind can
   * still reach each card to detach its listener.
   */
  private View cardViewInvoiceView;

  private View cardCreateInvoiceView;

  private View cardSiblingView;

  private View cardRecInvoiceView;

  private View cardSavedInvoiceView;

  @UiThread
  public InvoiceFragment_ViewBinding(final InvoiceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string only feeds
    // that error message.
    view = Utils.findRequiredView(source, R.id.card_view_invoice, "field 'cardViewInvoice' and method 'onClickViewInvoice'");
    target.cardViewInvoice = Utils.castView(view, R.id.card_view_invoice, "field 'cardViewInvoice'", CardView.class);
    cardViewInvoiceView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run
    // onClickViewInvoice twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickViewInvoice();
      }
    });
    // findRequiredViewAsType finds and casts in one step; these buttons get no click listener
    // here.
    target.markAsPaid = Utils.findRequiredViewAsType(source, R.id.markAsPaid, "field 'markAsPaid'", Button.class);
    target.markAsRefund = Utils.findRequiredViewAsType(source, R.id.markAsRefund, "field 'markAsRefund'", Button.class);
    view = Utils.findRequiredView(source, R.id.card_create_invoice, "field 'cardCreateInvoice' and method 'onClickCreateInvoice'");
    target.cardCreateInvoice = Utils.castView(view, R.id.card_create_invoice, "field 'cardCreateInvoice'", CardView.class);
    cardCreateInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCreateInvoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_sibling, "field 'card_sibling' and method 'onClickInvoiceSibing'");
    target.card_sibling = Utils.castView(view, R.id.card_sibling, "field 'card_sibling'", CardView.class);
    cardSiblingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickInvoiceSibing();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_rec_invoice, "field 'card_rec_invoice' and method 'onClickRecInvoices'");
    target.card_rec_invoice = Utils.castView(view, R.id.card_rec_invoice, "field 'card_rec_invoice'", CardView.class);
    cardRecInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecInvoices();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_saved_invoice, "field 'card_saved_invoice' and method 'onClickSavedInvoice'");
    target.cardSavedInvoice = Utils.castView(view, R.id.card_saved_invoice, "field 'card_saved_invoice'", CardView.class);
    cardSavedInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSavedInvoice();
      }
    });
    // The two amount TextViews are bound for display only, with no listener.
    target.paid_amount = Utils.findRequiredViewAsType(source, R.id.paid_amount, "field 'paid_amount'", TextView.class);
    target.pending_amount = Utils.findRequiredViewAsType(source, R.id.pending_amount, "field 'pending_amount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoiceFragment target = this.target;
    // Guards against a double unbind, which would otherwise call setOnClickListener on the
    // already-nulled card references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that any later call hits the guard above.
    this.target = null;

    target.cardViewInvoice = null;
    target.markAsPaid = null;
    target.markAsRefund = null;
    target.cardCreateInvoice = null;
    target.card_sibling = null;
    target.card_rec_invoice = null;
    target.cardSavedInvoice = null;
    target.paid_amount = null;
    target.pending_amount = null;

    // Removing each listener drops the anonymous class's captured reference to the fragment, so
    // the cards no longer keep it reachable.
    cardViewInvoiceView.setOnClickListener(null);
    cardViewInvoiceView = null;
    cardCreateInvoiceView.setOnClickListener(null);
    cardCreateInvoiceView = null;
    cardSiblingView.setOnClickListener(null);
    cardSiblingView = null;
    cardRecInvoiceView.setOnClickListener(null);
    cardRecInvoiceView = null;
    cardSavedInvoiceView.setOnClickListener(null);
    cardSavedInvoiceView = null;
  }
}
