/*
 * Connects the views of UploadImageMessageMultipleImagesFragment's layout to its fields, and
 * releases them. The constructor resolves each required id under the source view and casts it to
 * the field's type; it throws if an id is missing or the view is of the wrong type. unbind resets
 * the fields and the stored target, and a second call throws IllegalStateException.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class UploadImageMessageMultipleImagesFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null then means the bindings were already cleared.
     */
    private UploadImageMessageMultipleImagesFragment target;

    @UiThread
    public UploadImageMessageMultipleImagesFragment_ViewBinding(UploadImageMessageMultipleImagesFragment target, View source) {
        this.target = target;

        // The field rvFoodList is bound from the rv_images_list id, so look for that id, not the
        // field name, when editing the layout.
        target.rvFoodList = Utils.findRequiredViewAsType(source, R.id.rv_images_list, "field 'rvFoodList'", RecyclerView.class);
        target.btnPost = Utils.findRequiredViewAsType(source, R.id.btn_post, "field 'btnPost'", Button.class);
        target.spActiviyName = Utils.findRequiredViewAsType(source, R.id.sp_activity_name, "field 'spActiviyName'", Spinner.class);
        target.llActivity = Utils.findRequiredViewAsType(source, R.id.ll_activity, "field 'llActivity'", LinearLayout.class);
        target.edtOther = Utils.findRequiredViewAsType(source, R.id.edt_other, "field 'edtOther'", EditText.class);
        target.mEditMessage = Utils.findRequiredViewAsType(source, R.id.edt_message, "field 'mEditMessage'", EditText.class);
        target.mImgBrowse = Utils.findRequiredViewAsType(source, R.id.img_browse, "field 'mImgBrowse'", ImageView.class);
        target.imgPreview = Utils.findRequiredViewAsType(source, R.id.img_preview, "field 'imgPreview'", ImageView.class);
        target.mTxtTimeData = Utils.findRequiredViewAsType(source, R.id.txt_time_data, "field 'mTxtTimeData'", TextView.class);
        target.lltime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'lltime'", LinearLayout.class);
    }

    /**
     * The local copy lets the check and the resets act on one reference.
     */
    @Override
    @CallSuper
    public void unbind() {
        UploadImageMessageMultipleImagesFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared first, so any later call takes the exception branch; the ten
            // fields reset next are the same ten the constructor binds.
            this.target = null;
            target.rvFoodList = null;
            target.btnPost = null;
            target.spActiviyName = null;
            target.llActivity = null;
            target.edtOther = null;
            target.mEditMessage = null;
            target.mImgBrowse = null;
            target.imgPreview = null;
            target.mTxtTimeData = null;
            target.lltime = null;
        }
    }
}
