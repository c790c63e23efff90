// Small replacement for shiva.joshi.common's FileUtilities: only the members this app calls (temp image file, save bitmap, delete file).
package shiva.joshi.common.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtilities {

    private FileUtilities() {
    }

    /**
     * Makes an empty file with the given name in the app's cache folder (external cache when
     * there is one) and returns it; an existing file of that name is emptied.
     */
    public static File createTempImageFile(String fileName, Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File imagesDir = new File(dir, "images");
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        File file = new File(imagesDir, fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Writes the bitmap into the file in the given format; false when there is nothing to write. */
    public static boolean persistImage(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean written = bitmap.compress(format, 100, os);
            os.flush();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes the file at the given path; true when it no longer exists. */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return !file.exists() || file.delete();
    }
}
