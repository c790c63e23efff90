/*
 * Works like Picker, a wrapper around PickerDialog, with one difference: the Choose Photo item
 * uses ITEM_GALLERY_MULTIPLEIMAGES as its dialog id. Callers must therefore pass
 * ITEM_GALLERY_MULTIPLEIMAGES in itemsBy to show that item. When it is chosen, the callback still
 * reports ITEM_GALLERY. preparePicker must run before show or onPermissionsResult, since both use
 * the dialog it builds.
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

public class PickerForGalaryMultipleImages {

    public static final int ITEM_CAMERA = 1001;
    public static final int ITEM_GALLERY = 1002;
    public static final int ITEM_VIDEO = 1003;
    public static final int ITEM_VIDEO_GALLERY = 1004;
    /**
     * Serves both as the code a caller passes in itemsBy and as the dialog item id of Choose
     * Photo.
     */
    public static final int ITEM_GALLERY_MULTIPLEIMAGES = 100899876;

    private Activity mActivity;
    private PickerDialog mPickerDialog;
    private OnItemPicked mOnItemPicked;

    public PickerForGalaryMultipleImages(Activity activity) {
        mActivity = activity;
    }

    /**
     * Forwards permission answers to the dialog built by preparePicker.
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        mPickerDialog.onPermissionsResult(requestCode,permissions ,grantResults );
    }


    public void preparePicker(ArrayList<Integer> itemsBy, OnItemPicked onItemPicked) {
        //ItemModel items
        mOnItemPicked = onItemPicked;
        ArrayList<ItemModel> items = new ArrayList<>();
        ItemModel takePicture = new ItemModel(10, "Take Picture", 0, true, 2, R.color.colorAccent);
        // The id here is ITEM_GALLERY_MULTIPLEIMAGES rather than 11, so the dialog reports that
        // value when Choose Photo is picked.
        ItemModel choosePicture = new ItemModel(ITEM_GALLERY_MULTIPLEIMAGES, "Choose Photo", 0, true, 2, R.color.colorAccent);
        ItemModel takeVideo = new ItemModel(12, "Take Video", 0, true, 2, R.color.colorAccent);
        ItemModel chooseVideo = new ItemModel(13, "Choose Video", 0, true, 2, R.color.colorAccent);

        for (Integer item : itemsBy) {
            if (item == ITEM_CAMERA) {
                items.add(takePicture);
            }
            // Only this code adds Choose Photo; passing ITEM_GALLERY in itemsBy adds no item in
            // this class.
            if (item == ITEM_GALLERY_MULTIPLEIMAGES) {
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
                switch (which) {
                    case 10:
                        mOnItemPicked.onPick(ITEM_CAMERA, uri);
                        break;
                    case 11:
                    // Both 11 and ITEM_GALLERY_MULTIPLEIMAGES map to ITEM_GALLERY, so callers
                    // handle photo selection with the same code as in Picker.
                    case ITEM_GALLERY_MULTIPLEIMAGES:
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

    /**
     * Shows the dialog built by the last preparePicker call.
     */
    public void show() {
        mPickerDialog.show();
    }

    /**
     * requestCode is one of ITEM_CAMERA, ITEM_GALLERY, ITEM_VIDEO or ITEM_VIDEO_GALLERY.
     */
    public interface OnItemPicked {
        void onPick(int requestCode, Uri uri);
    }

}
