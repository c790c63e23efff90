/*
 * Wraps a third-party PickerDialog offering photo and video capture or selection. The caller first
 * calls preparePicker with the wanted ITEM_* codes and a callback, then show, and forwards
 * permission results through onPermissionsResult. Both show and onPermissionsResult use the dialog
 * built by preparePicker, so they must come after it. Dialog items carry internal ids 10 to 13,
 * and the close listener translates them back to the ITEM_* codes the caller passed in.
 */
package com.evvotec.childjournal.app.utilities;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evvotec.childjournal.R;
import com.robertlevonyan.components.picker.ItemModel;
import com.robertlevonyan.components.picker.OnPickerCloseListener;
import com.robertlevonyan.components.picker.PickerDialog;

import java.util.ArrayList;

public class Picker {

    /**
     * Public codes callers pass to preparePicker and receive in onPick; they are separate from the
     * dialog item ids 10 to 13.
     */
    public static final int ITEM_CAMERA = 1001;
    public static final int ITEM_GALLERY = 1002;
    public static final int ITEM_VIDEO = 1003;
    public static final int ITEM_VIDEO_GALLERY = 1004;

    private Activity mActivity;
    private PickerDialog mPickerDialog;
    private OnItemPicked mOnItemPicked;

    public Picker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Forwards to the dialog so it can continue after the user answers its permission request.
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        mPickerDialog.onPermissionsResult(requestCode,permissions ,grantResults );
    }


    public void preparePicker(ArrayList<Integer> itemsBy, OnItemPicked onItemPicked) {
        //ItemModel items
        mOnItemPicked = onItemPicked;
        ArrayList<ItemModel> items = new ArrayList<>();
        // The first argument is the id the dialog reports back as which; these ids must stay in
        // sync with the switch cases below.
        ItemModel takePicture = new ItemModel(10, "Take Picture", 0, true, 2, R.color.colorAccent);
        ItemModel choosePicture = new ItemModel(11, "Choose Photo", 0, true, 2, R.color.colorAccent);
        ItemModel takeVideo = new ItemModel(12, "Take Video", 0, true, 2, R.color.colorAccent);
        ItemModel chooseVideo = new ItemModel(13, "Choose Video", 0, true, 2, R.color.colorAccent);

        // Items appear in the order of itemsBy, so [1002, 1001] shows Choose Photo then Take
        // Picture; unknown codes add nothing and a repeated code adds the same item twice.
        for (Integer item : itemsBy) {
            if (item == ITEM_CAMERA) {
                items.add(takePicture);
            }
            if (item == ITEM_GALLERY) {
                items.add(choosePicture);
            }
            if (item == ITEM_VIDEO) {
                items.add(takeVideo);
            }
            if (item == ITEM_VIDEO_GALLERY) {
                items.add(chooseVideo);
            }
        }
        //PickerDialog
        mPickerDialog = new PickerDialog.Builder((AppCompatActivity) mActivity)
                .setTitle("")
                .setListType(0, 0)
                .setItems(items)
                .setDialogStyle(20)
                .create();
        mPickerDialog.setOnPickerCloseListener(new OnPickerCloseListener() {
            @Override
            public void onPickerClosed(int which, Uri uri) {
                // Maps the dialog id back to the caller's code, for example which 11 becomes
                // ITEM_GALLERY; any other which value is ignored and onPick is not called.
                switch (which) {
                    case 10:
                        mOnItemPicked.onPick(ITEM_CAMERA, uri);
                        break;
                    case 11:
                        mOnItemPicked.onPick(ITEM_GALLERY, uri);
                        break;
                    case 12:
                        mOnItemPicked.onPick(ITEM_VIDEO, uri);
                        break;
                    case 13:
                        mOnItemPicked.onPick(ITEM_VIDEO_GALLERY, uri);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void show() {
        mPickerDialog.show();
    }

    /**
     * requestCode is always one of the ITEM_* codes, never a dialog id.
     */
    public interface OnItemPicked {
        void onPick(int requestCode, Uri uri);
    }

}
