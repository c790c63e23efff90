/*
 * Connects ExportReportFragment to its inflated layout. The constructor stores the date field and
 * room spinner on the fragment, then looks up fourteen report buttons and keeps each one in its
 * own field. Every button's click goes to the fragment's single onGenerate method along with the
 * clicked view, so onGenerate must tell the buttons apart by that view. unbind reverses all of
 * this and can succeed only once per binding instance.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class ExportReportFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its already-cleared marker.
   */
  private ExportReportFragment target;

  /**
   * Each of these View fields holds one button so that unbind can later detach its listener; they
   * are assigned only in the constructor.
   */
  private View view7f0a0122;

  private View view7f0a017e;

  private View view7f0a020c;

  private View view7f0a0214;

  private View view7f0a0213;

  private View view7f0a01fd;

  private View view7f0a0158;

  private View view7f0a0124;

  private View view7f0a011b;

  private View view7f0a0200;

  private View view7f0a0189;

  private View view7f0a0216;

  private View view7f0a01f2;

  private View view7f0a01f5;

  /**
   * Must run on the main thread after the layout is inflated: every lookup is required, and
   * ButterKnife throws if an id is missing or the view has another type.
   */
  @UiThread
  public ExportReportFragment_ViewBinding(final ExportReportFragment target, View source) {
    this.target = target;

    // A scratch variable reused for each button lookup before the result is copied into that
    // button's field.
    View view;
    // The description string names the target member, so a missing view produces an exception that
    // points at mEdtFrom.
    target.mEdtFrom = Utils.findRequiredViewAsType(source, R.id.edt_from, "field 'mEdtFrom'", EditText.class);
    target.mSpinnerRooms = Utils.findRequiredViewAsType(source, R.id.spinner_rooms, "field 'mSpinnerRooms'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btn_food, "method 'onGenerate'");
    view7f0a0122 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending, so a rapid double tap on any of these buttons yields one onGenerate call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All fourteen listeners call the same method; p0 is the clicked button, so the fragment
        // branches on its id.
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pee_potty, "method 'onGenerate'");
    view7f0a017e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_nap, "method 'onGenerate'");
    view7f0a020c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_check_in_out, "method 'onGenerate'");
    view7f0a0214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_outing, "method 'onGenerate'");
    view7f0a0213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_notes, "method 'onGenerate'");
    view7f0a01fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_incident, "method 'onGenerate'");
    view7f0a0158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_custom, "method 'onGenerate'");
    view7f0a0124 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_absent, "method 'onGenerate'");
    view7f0a011b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_learning, "method 'onGenerate'");
    view7f0a0200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_observation, "method 'onGenerate'");
    view7f0a0189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_all_activities, "method 'onGenerate'");
    view7f0a0216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_health, "method 'onGenerate'");
    view7f0a01f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mood, "method 'onGenerate'");
    view7f0a01f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerate(p0);
      }
    });
  }

  /**
   * Releases the views so the fragment can outlive its view hierarchy, for example while it sits
   * on the back stack.
   */
  @Override
  @CallSuper
  public void unbind() {
    ExportReportFragment target = this.target;
    // A second call fails loudly instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that any later call trips the guard above.
    this.target = null;

    // Nulling these lets the old EditText and Spinner be collected while the fragment instance
    // stays alive.
    target.mEdtFrom = null;
    target.mSpinnerRooms = null;

    // The listener is removed before the reference is dropped, because each anonymous listener
    // captures target and would otherwise keep the fragment reachable from the view.
    view7f0a0122.setOnClickListener(null);
    view7f0a0122 = null;
    view7f0a017e.setOnClickListener(null);
    view7f0a017e = null;
    view7f0a020c.setOnClickListener(null);
    view7f0a020c = null;
    view7f0a0214.setOnClickListener(null);
    view7f0a0214 = null;
    view7f0a0213.setOnClickListener(null);
    view7f0a0213 = null;
    view7f0a01fd.setOnClickListener(null);
    view7f0a01fd = null;
    view7f0a0158.setOnClickListener(null);
    view7f0a0158 = null;
    view7f0a0124.setOnClickListener(null);
    view7f0a0124 = null;
    view7f0a011b.setOnClickListener(null);
    view7f0a011b = null;
    view7f0a0200.setOnClickListener(null);
    view7f0a0200 = null;
    view7f0a0189.setOnClickListener(null);
    view7f0a0189 = null;
    view7f0a0216.setOnClickListener(null);
    view7f0a0216 = null;
    view7f0a01f2.setOnClickListener(null);
    view7f0a01f2 = null;
    view7f0a01f5.setOnClickListener(null);
    view7f0a01f5 = null;
  }
}
