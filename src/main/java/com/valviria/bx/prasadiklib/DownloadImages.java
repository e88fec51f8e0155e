/*
 * Queues image downloads to a given directory through Android's DownloadManager and reports their
 * status afterwards. The constructor decides whether anything is fetched: it builds the local file
 * path, returns early when a copy larger than 100 bytes exists, and otherwise deletes the small
 * copy. For photo pictures it also removes older files sharing the name prefix, then enqueues the
 * download. The enqueue id is kept so callers can later pass it to the static status check.
 */
package com.valviria.bx.prasadiklib;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class DownloadImages {

    Context myContext;
    String myDownloadPhotoPictureName;
    String myDownlaodURL;
    File myPhotoPictureSaveFile;
    String mySdCardImagePath;
    /**
     * Stays -1 until download() enqueues a request, so it is still -1 whenever the constructor
     * skips the download.
     */
    long myDownloadReferenceId = -1;

    public DownloadImages(Context context, String downlaodURL,
                          String sdCardImagePath, boolean isPhotoPicture) {

        myContext = context;
        myDownlaodURL = downlaodURL;
        mySdCardImagePath = sdCardImagePath;

        myDownloadPhotoPictureName = getFilename(myDownlaodURL);
        String filenameWithoutPrefix = myDownloadPhotoPictureName;
        // For photo pictures the local name used in the existence check gets its extension changed
        // through CommonUtils.
        if (isPhotoPicture) {
            filenameWithoutPrefix = CommonUtils.changeExtensionOfFile(
                    myContext, filenameWithoutPrefix, "dg");

        }
        myPhotoPictureSaveFile = new File(mySdCardImagePath + "/"
                + filenameWithoutPrefix);

        // Skip the download when a non-trivial local copy already exists
        if (myPhotoPictureSaveFile.exists()
                && myPhotoPictureSaveFile.length() > 100) {
            return;
        }
        // A file that exists but is 100 bytes or smaller is deleted so that it is downloaded
        // again.
        if (myPhotoPictureSaveFile.exists()) {
            myPhotoPictureSaveFile.delete();
        }
        if (!myPhotoPictureSaveFile.exists()) {
            if (isPhotoPicture) {
                // For "img_12.jpg" the prefix is "img". A name without "_" makes substring throw;
                // that is caught, so nothing is removed and the download still goes ahead.
                try {
                    // Remove older versions sharing the part of the name before the last "_"
                    String tempFileNameWithoutExtension = myDownloadPhotoPictureName
                            .substring(
                                    0,
                                    myDownloadPhotoPictureName
                                            .lastIndexOf("_"));
                    File[] tempFiles = CommonUtils.getListOfFiles(
                            mySdCardImagePath, tempFileNameWithoutExtension).toArray(new File[0]);
                    if (tempFiles != null && tempFiles.length > 0) {
                        for (File file : tempFiles) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callVerifyImageDownLoad();
        }
    }

    private void callVerifyImageDownLoad() {
        download();
    }

    public String getFilename(String s) {
        return s.substring(s.lastIndexOf("/") + 1, s.length());

    }

    public void download() {
        Uri Download_Uri = Uri.parse(myDownlaodURL);
        DownloadManager downloadManager = (DownloadManager) myContext
                .getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(
                Download_Uri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);

        // The destination file and the title both use the last "/" segment of the URL, the same
        // result getFilename gives.
        String[] splitedstring = myDownlaodURL.split("/");

        File file = new File(mySdCardImagePath,
                splitedstring[splitedstring.length - 1]);

        request.setDestinationUri(Uri.fromFile(file));
        request.setTitle(splitedstring[splitedstring.length - 1]);
        request.setDescription(mySdCardImagePath);
        request.setVisibleInDownloadsUi(true);

        // enqueue returns at once while the file is written in the background, so this id is the
        // only handle for later status queries.
        myDownloadReferenceId = downloadManager.enqueue(request);
    }

    public long getMyDownloadReferenceId() {
        return myDownloadReferenceId;
    }

    /**
     * Returns the DownloadManager STATUS_* value for the id, or -1 when no row matches. The cursor
     * is closed in finally on both paths.
     */
    public static int Check_Image_Status(Context context, long downloadRefrenceId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadRefrenceId);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                return DownloadStatus(cursor, downloadRefrenceId);
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

    /**
     * Reads the current row only, so the caller must already have moved the cursor onto a row.
     */
    private static int DownloadStatus(Cursor cursor, long downloadId) {

        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);
        int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = cursor.getInt(columnReason);
        int filenameIndex = cursor
                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        String filename = cursor.getString(filenameIndex);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            String Text = "Filename:\n" + filename;

        }
        return status;
    }
}
