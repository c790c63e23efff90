/*
 * Binds the SignUpMailVerification screen's continue_signin button with ButterKnife and clears it
 * on unbind. The one-argument constructor searches the activity's decor view. After unbind() the
 * field is null again, and a second unbind() throws.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class SignUpMailVerification_ViewBinding implements Unbinder {
    private SignUpMailVerification target;

    @UiThread
    public SignUpMailVerification_ViewBinding(SignUpMailVerification target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SignUpMailVerification_ViewBinding(SignUpMailVerification target, View source) {
        this.target = target;

        // Throws if continue_signin is missing from the layout or is not a Button.
        target.continue_signin = Utils.findRequiredViewAsType(source, R.id.continue_signin, "field 'continue_signin'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SignUpMailVerification target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.continue_signin = null;
    }
}
