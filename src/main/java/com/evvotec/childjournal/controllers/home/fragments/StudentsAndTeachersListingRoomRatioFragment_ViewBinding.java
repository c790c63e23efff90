/*
 * Wires the two section header TextViews of StudentsAndTeachersListingRoomRatioFragment to views
 * found by id under the given root view, and clears them again on unbind.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class StudentsAndTeachersListingRoomRatioFragment_ViewBinding implements Unbinder {
    private StudentsAndTeachersListingRoomRatioFragment target;

    @UiThread
    public StudentsAndTeachersListingRoomRatioFragment_ViewBinding(StudentsAndTeachersListingRoomRatioFragment target, View source) {
        this.target = target;

        // The string names the field in the error raised when a required view is missing or has
        // another type.
        target.txtStudents = Utils.findRequiredViewAsType(source, R.id.txt_students, "field 'txtStudents'", TextView.class);
        target.txtTeachers = Utils.findRequiredViewAsType(source, R.id.txt_teachers, "field 'txtTeachers'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        StudentsAndTeachersListingRoomRatioFragment target = this.target;
        // A second unbind throws; the target reference is dropped before its fields are cleared,
        // so this binding stops holding the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtStudents = null;
        target.txtTeachers = null;
    }
}
