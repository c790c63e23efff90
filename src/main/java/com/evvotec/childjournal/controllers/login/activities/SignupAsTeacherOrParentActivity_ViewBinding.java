/*
 * Binds SignupAsTeacherOrParentActivity's teacher and parent rows to its llTeacher and llParent
 * fields with ButterKnife and forwards taps on them to teacher() and parent(). The row views are
 * kept in their own fields so that unbind() can remove the click listeners after it has nulled the
 * activity's fields. unbind() throws if the binding was already cleared.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class SignupAsTeacherOrParentActivity_ViewBinding implements Unbinder {
    private SignupAsTeacherOrParentActivity target;

    private View llTeacherView;
    private View llParentView;

    @UiThread
    public SignupAsTeacherOrParentActivity_ViewBinding(SignupAsTeacherOrParentActivity target) {
        // Searches the window's decor view, which holds the layout set in onCreate before
        // ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SignupAsTeacherOrParentActivity_ViewBinding(final SignupAsTeacherOrParentActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_teacher, "field 'llTeacher' and method 'teacher'");
        target.llTeacher = Utils.castView(view, R.id.ll_teacher, "field 'llTeacher'", LinearLayout.class);
        llTeacherView = view;
        // Debounced: a repeat tap before the next frame is ignored, so one double tap does not run
        // teacher() twice.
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
    }

    @Override
    @CallSuper
    public void unbind() {
        SignupAsTeacherOrParentActivity target = this.target;
        // Nulling target before anything else makes a second unbind() fail fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llTeacher = null;
        target.llParent = null;

        llTeacherView.setOnClickListener(null);
        llTeacherView = null;
        llParentView.setOnClickListener(null);
        llParentView = null;
    }
}
