// Small replacement for the robertlevonyan PickerDialog: show() lists the items' labels in an
// AlertDialog; choosing one starts the system camera, video camera or gallery intent from the
// activity and hands the resulting Uri to the OnPickerCloseListener. Only the members this app calls.
package com.robertlevonyan.components.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity must pass its permission results to onPermissionsResult, or a capture item that
 * waited for the camera permission is never launched.
 */
public class PickerDialog {

    /** Code of the camera permission request this dialog makes when a capture item is chosen. */
    public static final int REQUEST_CAMERA_PERMISSION = 7301;

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final AppCompatActivity activity;
    private final String title;
    private final ArrayList<ItemModel> items;
    private OnPickerCloseListener onPickerCloseListener;
    private ItemModel pendingItem;

    private PickerDialog(Builder builder) {
        activity = builder.activity;
        title = builder.title;
        items = builder.items;
    }

    public void setOnPickerCloseListener(OnPickerCloseListener listener) {
        this.onPickerCloseListener = listener;
    }

    /** Shows the list of item labels; a choice starts that item's intent. */
    public void show() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).getItemLabel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                onItemChosen(items.get(which));
            }
        });
        builder.create().show();
    }

    /** Goes on with a capture item that waited for the camera permission, once it is granted. */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this dialog's request can resume, and pendingItem is cleared first so a repeated
        // result cannot launch twice. An empty grant array, as from a cancelled request, drops the
        // item.
        if (requestCode != REQUEST_CAMERA_PERMISSION || pendingItem == null) {
            return;
        }
        ItemModel item = pendingItem;
        pendingItem = null;
        if (grantResults != null && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            launch(item);
        }
    }

    private void onItemChosen(ItemModel item) {
        boolean capture = item.getType() == ItemModel.ITEM_CAMERA || item.getType() == ItemModel.ITEM_VIDEO;
        if (capture && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingItem = item;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        launch(item);
    }

    private void launch(final ItemModel item) {
        final int type = item.getType();
        Intent intent;
        Uri output = null;
        if (type == ItemModel.ITEM_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            output = newImageOutput();
            if (output != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            }
        } else if (type == ItemModel.ITEM_VIDEO) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else if (type == ItemModel.ITEM_VIDEO_GALLERY) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        final Uri outputUri = output;
        final ActivityResultLauncher<Intent>[] holder = new ActivityResultLauncher[1];
        // The key differs on each launch, and the launcher unregisters itself when its result
        // arrives, so every choice gets its own one-off registration.
        holder[0] = activity.getActivityResultRegistry().register(
                "picker_dialog_" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        holder[0].unregister();
                        onResult(type, outputUri, result);
                    }
                });
        holder[0].launch(intent);
    }

    private void onResult(int type, Uri outputUri, ActivityResult result) {
        // A cancelled or failed capture deletes the empty MediaStore entry made for EXTRA_OUTPUT.
        if (result.getResultCode() != Activity.RESULT_OK) {
            if (outputUri != null) {
                try {
                    activity.getContentResolver().delete(outputUri, null, null);
                } catch (RuntimeException ignored) {
                    // Nothing was stored there.
                }
            }
            return;
        }
        Intent data = result.getData();
        // The Uri is taken in order from the result's data, then a cached JPEG of the camera's
        // thumbnail extra, then the EXTRA_OUTPUT entry. A video capture whose result carries no
        // data reaches the listener with null.
        Uri uri = data != null ? data.getData() : null;
        if (uri == null && type == ItemModel.ITEM_CAMERA && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            uri = saveThumbnail((Bitmap) data.getExtras().get("data"));
        }
        if (uri == null) {
            uri = outputUri;
        }
        if (onPickerCloseListener != null) {
            onPickerCloseListener.onPickerClosed(type, uri);
        }
    }

    /** A new MediaStore image entry for the camera to write into; null when none can be made. */
    private Uri newImageOutput() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Uri saveThumbnail(Bitmap bitmap) {
        Context context = activity.getApplicationContext();
        File dir = new File(context.getCacheDir(), "picker");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    public static class Builder {

        private final AppCompatActivity activity;
        private String title = "";
        private ArrayList<ItemModel> items = new ArrayList<>();

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(ArrayList<ItemModel> items) {
            this.items = items == null ? new ArrayList<ItemModel>() : new ArrayList<>(items);
            return this;
        }

        /**
         * This does nothing here, like setDialogStyle, because the list is always shown as a plain
         * AlertDialog.
         */
        public Builder setListType(int listType, int columns) {
            return this;
        }

        public Builder setDialogStyle(int dialogStyle) {
            return this;
        }

        public PickerDialog create() {
            return new PickerDialog(this);
        }
    }
}
