// Stand-in for the esafirm image picker's own activity: started by ImagePicker.start() for a result, it
// opens the system picker (ACTION_GET_CONTENT) and finishes with RESULT_OK and the picked images' file
// paths (origin first in multi mode, up to the limit) as the EXTRA_PATHS extra, or RESULT_CANCELED.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    static final String EXTRA_MULTI = "imagepicker.multi";
    static final String EXTRA_LIMIT = "imagepicker.limit";
    static final String EXTRA_VIDEO = "imagepicker.video";
    /** In the request: the origin images' paths; in the result: the selection's paths. */
    static final String EXTRA_PATHS = "imagepicker.paths";

    private static final int RC_SYSTEM_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // This stub hands the choice to whichever app answers ACTION_GET_CONTENT, unlike the
        // library's own activity, which shows its own grid of the device's images.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTI, true)),
                RC_SYSTEM_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SYSTEM_PICKER || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean multi = getIntent().getBooleanExtra(EXTRA_MULTI, true);
        int limit = getIntent().getIntExtra(EXTRA_LIMIT, Integer.MAX_VALUE);
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        ArrayList<String> result = multi && origin != null ? new ArrayList<>(origin) : new ArrayList<String>();
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            if (clip.getItemAt(i).getUri() != null) {
                uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (multi ? result.size() >= limit : !result.isEmpty()) {
                break;
            }
            String path = toFilePath(uri);
            if (path != null && !result.contains(path)) {
                result.add(path);
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PATHS, result));
        finish();
    }

    private String toFilePath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = getContentResolver();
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
        // When the provider gives no readable file path, this stub copies the content into a
        // picked folder under the cache dir and returns the copy's path. The library's gallery
        // instead returns the paths of the device's own files.
        File dir = new File(getCacheDir(), "picked");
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
