// Small replacement for the esafirm image picker: a fluent builder that starts ImagePickerActivity
// (which opens the system picker) for a result carrying the picked images' file paths as an extra.
// Only the members this app calls. Display-only options (theme, toolbar, folders, camera) are kept
// but have no effect, because the system picker is used.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /** Request code of the pick; shouldHandle answers only results carrying it. */
    public static final int RC_IMAGE_PICKER = 4553;

    private final Fragment fragment;
    private boolean includeVideo;
    private boolean multi = true;
    private int limit = Integer.MAX_VALUE;
    private ArrayList<Image> origin = new ArrayList<>();

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker returnMode(ReturnMode mode) {
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        return this;
    }

    public ImagePicker single() {
        this.multi = false;
        return this;
    }

    public ImagePicker multi() {
        this.multi = true;
        return this;
    }

    /** Images already chosen; in multi mode they stay in the returned selection. */
    public ImagePicker origin(ArrayList<Image> images) {
        this.origin = images == null ? new ArrayList<Image>() : new ArrayList<>(images);
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker imageDirectory(String directory) {
        return this;
    }

    public ImagePicker imageFullDirectory(String fullPath) {
        return this;
    }

    /** Starts ImagePickerActivity from the fragment; the result comes to its onActivityResult. */
    public void start() {
        ArrayList<String> originPaths = new ArrayList<>();
        for (Image image : multi ? origin : new ArrayList<Image>()) {
            originPaths.add(image.getPath());
        }
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.EXTRA_MULTI, multi)
                .putExtra(ImagePickerActivity.EXTRA_LIMIT, limit > 0 ? limit : Integer.MAX_VALUE)
                .putExtra(ImagePickerActivity.EXTRA_VIDEO, includeVideo)
                .putStringArrayListExtra(ImagePickerActivity.EXTRA_PATHS, originPaths), RC_IMAGE_PICKER);
    }

    /** True for a successful result of the picker started by start(). */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The selection ImagePickerActivity returned (in multi mode the origin images come first). */
    public static List<Image> getImages(Intent data) {
        ArrayList<Image> result = new ArrayList<>();
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(ImagePickerActivity.EXTRA_PATHS);
        for (String path : paths == null ? new ArrayList<String>() : paths) {
            result.add(new Image(System.currentTimeMillis() + result.size(), new File(path).getName(), path));
        }
        return result;
    }
}
