// Stand-in for Firebase Storage's StorageReference: a path to an object kept in memory.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads finish before the UploadTask is returned, and the bytes go into the in-memory store
 * shared through Blobs. Firebase Storage instead uploads in the background.
 */
public class StorageReference {

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder sb = new StringBuilder(mPath);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(part);
            }
        }
        return new StorageReference(sb.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes cannot be null");
        }
        byte[] copy = bytes.clone();
        Blobs.put(mPath, copy);
        UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(copy.length, copy.length);
        return new UploadTask(Tasks.forResult(snapshot), snapshot);
    }

    /** Reads the file (file: URIs, or others through the app's ContentResolver) and stores it. */
    public UploadTask putFile(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }
        byte[] bytes;
        try {
            // The file is read to the end on the calling thread. Firebase reads it on its own
            // executor.
            bytes = read(uri);
        } catch (Exception e) {
            UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(0, -1);
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(new FirebaseFirestoreException(
                    "The file to upload could not be read: " + uri + " (" + e.getMessage() + ")",
                    FirebaseFirestoreException.Code.NOT_FOUND)), snapshot);
        }
        return putBytes(bytes);
    }

    private static byte[] read(Uri uri) throws Exception {
        InputStream in;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(new File(uri.getPath()));
        } else {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (context == null) {
                throw new IOException("no application to resolve " + uri);
            }
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no content at " + uri);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public Task<Uri> getDownloadUrl() {
        String url = Blobs.downloadUrl(mPath);
        if (url == null) {
            // A missing object fails with a FirebaseFirestoreException with code NOT_FOUND, unlike
            // Firebase Storage, which fails with a StorageException.
            return Tasks.forException(new FirebaseFirestoreException(
                    "Object does not exist at location: " + mPath, FirebaseFirestoreException.Code.NOT_FOUND));
        }
        return Tasks.forResult(Uri.parse(url));
    }
}
