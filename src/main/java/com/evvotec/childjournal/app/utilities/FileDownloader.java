/*
 * Downloads one file and reports the outcome through OnDoneListener. Running the task hands the
 * URL to the system DownloadManager, which saves it into the public Downloads folder, and then
 * registers a receiver for the download-complete broadcast. That receiver queries the finished
 * download, calls onSuccess with the local file or onFailure with a message, and unregisters
 * itself. The file type chooses the default extension and the subfolder under "Child Journal" that
 * createNewFile prepares on external storage. DownloadFile offers a second path that streams the
 * URL itself into that subfolder over HttpURLConnection.
 */
package com.evvotec.childjournal.app.utilities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class FileDownloader extends AsyncTask<String, Void, Void> {
    /**
     * 1,048,576 bytes, the size of the copy buffer in DownloadFile.
     */
    private static final int MEGABYTE = 1024 * 1024;
    private final OnDoneListener mOnDoneListener;
    private String mFileUrl;
    private String mFileName;

    Context mContext;
    private int mFileType;

    public FileDownloader(String fileName, String fileUrl, Context context, int fileType, OnDoneListener onDoneListener) {
        mFileName = fileName;
        mFileUrl = fileUrl;
        mContext = context;
        mFileType = fileType;
        mOnDoneListener = onDoneListener;
    }

    /**
     * Copies the response one buffer at a time until read stops returning data, so the whole file
     * is written before onSuccess. Each thrown exception ends in a single onFailure call with a
     * message chosen by its type.
     */
    private void DownloadFile() {
        try {

            /*
             Create New File
             giving storage path it is created for.
            */
            File file = createNewFile();

            URL url = new URL(mFileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            //connect
            urlConnection.connect();

            urlConnection.getContentLength();

            InputStream inputStream = urlConnection.getInputStream();

            FileOutputStream fileOutputStream = new FileOutputStream(file);


            //create a buffer...
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0; //used to store a temporary size of the buffer

            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            //close the output stream when complete //

            fileOutputStream.close();

            mOnDoneListener.onSuccess(file);
            return;
        } catch (final FileNotFoundException e) {
            mOnDoneListener.onFailure("File not found.");
        } catch (final MalformedURLException e) {
            mOnDoneListener.onFailure(e.getMessage());
        } catch (final IOException e) {
            // Reached only for I/O errors other than FileNotFoundException and
            // MalformedURLException. Both are IOException subclasses, so they must be caught above
            // it to get their own messages.
            mOnDoneListener.onFailure("Could not connect to server.");
        } catch (final Exception e) {
            mOnDoneListener.onFailure(e.getMessage());

        }
    }

    @NonNull
    private File createNewFile() {
        File file = null;
        // Takes the text after the last slash: "files/report.pdf" gives "report.pdf", and a URL
        // with no slash gives the whole string.
        String filename = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);

        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root, getStoragePath());
        // Creates the folder chain if it is missing; only the directories are made, and the
        // returned File itself is not created.
        myDir.mkdirs();

        file = new File(myDir, filename);
        return file;
    }

    /**
     * Folder relative to external storage, e.g. "Child Journal/pdf" for FILE_TYPE_PDF; a type not
     * listed gives just "Child Journal".
     */
    private String getStoragePath() {
        String path = "Child Journal";
        switch (mFileType) {
            case Constants.FILE_TYPE_PDF:
                path += "/pdf";
                break;
            case Constants.FILE_TYPE_XLS:
                path += "/xls";
                break;

            case Constants.FILE_TYPE_IMAGE:
                path += "/images";
                break;
            case Constants.FILE_TYPE_VIDEO:
                path += "/videos";
                break;
        }
        return path;

    }

    private void startDownloading() {
        // Called for its side effect of creating the type's folder; the download itself goes to
        // the Downloads folder.
        createNewFile();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mFileUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        if (!mFileName.isEmpty() && StringUtils.isNotBlank(mFileName) && mFileName != null && mFileName != "") {

            request.setTitle(mFileName);
        } else {
            request.setTitle("Download");
        }
        request.setDescription("Downloading file");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // File types not listed below keep this ".jpg" default.
        String extension = ".jpg";
        switch (mFileType) {

            case Constants.FILE_TYPE_VIDEO:
                extension = ".mp4";
                break;

            case Constants.FILE_TYPE_IMAGE:
                extension = ".jpg";
                break;

            case Constants.FILE_TYPE_PDF:
                extension = ".pdf";
                break;
            case Constants.FILE_TYPE_XLS:
                extension = ".xls";
                break;
        }


        // Fallback name, e.g. "ChildJournal123.pdf" for a PDF when the clock reads 123 ms. A
        // non-blank mFileName replaces it as it stands, with no extension added.
        String filename = "ChildJournal" + System.currentTimeMillis() + extension;
        if (!mFileName.isEmpty() && StringUtils.isNotBlank(mFileName)) {
            if (mFileName != null && mFileName != "") {
                filename = mFileName;
            }
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        // Kept in the field because the receiver queries through it, so it must be set before the
        // receiver can run.
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
       mContext.registerReceiver(downloadReceiver, filter);

    }

    DownloadManager downloadManager;
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Path under "Child Journal"; replaced by the location DownloadManager wrote to on
            // success.
            File file = createNewFile();

            // Broadcasts that carry no download id give -1 and are ignored, and the receiver then
            // stays registered.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != -1) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // An empty cursor, or any status other than successful, is reported as a failure.
                if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // COLUMN_LOCAL_URI holds a file URI, so its path is the file on disk.
                    file = new File(Uri.parse(uriString).getPath());
                    mOnDoneListener.onSuccess(file);
                }else{
                    mOnDoneListener.onFailure("File Not Downloded.");
                }
                c.close();
                mContext.unregisterReceiver(downloadReceiver);
            }

        }
    };

    /**
     * Runs the enqueue step off the main thread. The result arrives later through the receiver,
     * not through onPostExecute.
     */
    @Override
    protected Void doInBackground(String... args) {
        startDownloading();
        return null;
    }


    public interface OnDoneListener {
        void onSuccess(File file);

        void onFailure(String s);
    }


}
