/*
 * Wires the SelectUserType screen's views to its fields with ButterKnife and routes taps on the
 * teacher and parent rows to its teacher() and parent() methods. The constructor looks each view
 * up by id in the source view and keeps the two clickable rows in their own fields, so unbind()
 * can detach their listeners later. unbind() may run only once per binding.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class SelectUserType_ViewBinding implements Unbinder {
    private SelectUserType target;

    private View llTeacherView;
    private View llParentView;

    @UiThread
    public SelectUserType_ViewBinding(SelectUserType target) {
        // Uses the window's decor view as the lookup root, so the activity's content must already
        // be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectUserType_ViewBinding(final SelectUserType target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; the quoted text names the field and method
        // in that error.
        view = Utils.findRequiredView(source, R.id.ll_teacher, "field 'llTeacher' and method 'teacher'");
        target.llTeacher = Utils.castView(view, R.id.ll_teacher, "field 'llTeacher'", LinearLayout.class);
        llTeacherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.teacher();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_parent, "field 'llParent' and method 'parent'");
        target.llParent = Utils.castView(view, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
        llParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.parent();
            }
        });
        target.tvWelcomeText = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'tvWelcomeText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectUserType target = this.target;
        // Clearing target first makes a second unbind() call fail instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llTeacher = null;
        target.llParent = null;
        target.tvWelcomeText = null;

        llTeacherView.setOnClickListener(null);
        llTeacherView = null;
        llParentView.setOnClickListener(null);
        llParentView = null;
    }
}
