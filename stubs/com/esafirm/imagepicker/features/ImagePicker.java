// Small replacement for the esafirm image picker: a fluent builder that opens the system picker
// (ACTION_GET_CONTENT) from the fragment and turns its result into Images with file paths.
// Only the members this app calls. Display-only options (theme, toolbar, folders, camera) are kept
// but have no effect, because the system picker is used.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /** Request code of the pick; shouldHandle answers only results carrying it. */
    public static final int RC_IMAGE_PICKER = 4553;

    /** What the last started picker asked for; one picker is open at a time. */
    private static Context sAppContext;
    private static ArrayList<Image> sOrigin = new ArrayList<>();
    private static boolean sMulti = true;
    private static int sLimit = Integer.MAX_VALUE;

    private final Fragment fragment;
    private ReturnMode returnMode = ReturnMode.NONE;
    private int theme;
    private boolean folderMode;
    private boolean includeVideo;
    private boolean showCamera = true;
    private int toolbarArrowColor;
    private String toolbarFolderTitle;
    private String toolbarImageTitle;
    private String imageDirectory;
    private String imageFullDirectory;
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
        this.returnMode = mode;
        return this;
    }

    public ImagePicker theme(int theme) {
        this.theme = theme;
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        this.toolbarArrowColor = color;
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        this.toolbarFolderTitle = title;
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        this.toolbarImageTitle = title;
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
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker imageDirectory(String directory) {
        this.imageDirectory = directory;
        return this;
    }

    public ImagePicker imageFullDirectory(String fullPath) {
        this.imageFullDirectory = fullPath;
        return this;
    }

    /** Opens the system picker from the fragment; the result comes to its onActivityResult. */
    public void start() {
        sAppContext = fragment.requireContext().getApplicationContext();
        sOrigin = multi ? new ArrayList<>(origin) : new ArrayList<Image>();
        sMulti = multi;
        sLimit = limit > 0 ? limit : Integer.MAX_VALUE;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (includeVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        fragment.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    /** True for a successful result of the picker started by start(). */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * The selection: in multi mode the origin images followed by the newly picked ones (no
     * duplicates, up to the limit); in single mode the first picked image. Each Image holds a
     * file path: a picked content Uri that has no readable file is copied into the cache folder.
     */
    public static List<Image> getImages(Intent data) {
        ArrayList<Image> result = new ArrayList<>();
        if (sMulti) {
            result.addAll(sOrigin);
        }
        if (data == null) {
            return result;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (!sMulti && !result.isEmpty()) {
                break;
            }
            if (sMulti && result.size() >= sLimit) {
                break;
            }
            String path = toFilePath(uri);
            if (path == null) {
                continue;
            }
            Image image = new Image(System.currentTimeMillis() + result.size(), new File(path).getName(), path);
            if (!result.contains(image)) {
                result.add(image);
            }
        }
        return result;
    }

    private static String toFilePath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Context context = sAppContext;
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataColumn >= 0) {
                    String path = cursor.getString(dataColumn);
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) {
                    name = cursor.getString(nameColumn);
                }
            }
        } catch (RuntimeException e) {
            // Providers that cannot be queried still may be opened as a stream below.
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment();
        }
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File copy = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }
}
