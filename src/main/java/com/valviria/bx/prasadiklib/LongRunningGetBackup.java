/*
 * Builds a zipped backup of selected app data on a background thread while a non-cancelable
 * spinner covers the screen, then reports the outcome to the context that started the task. The
 * constructor prepares the dialog and casts the context to the completion interface. onPreExecute
 * shows the dialog, doInBackground runs getBackup, and onPostExecute dismisses the dialog and
 * passes back the success flag and zip path. getBackup writes the zip path into a field that
 * onPostExecute reads, so the path only has meaning once the task has finished.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LongRunningGetBackup extends AsyncTask<String, String, Boolean> {
    public interface LongRunningGetBackupHandler {
        public void LongRunningGetBackupComplete(boolean result, String myBackupDataZipPath);
    }

    private LongRunningGetBackupHandler handler;
    protected Context ctx;
    protected ProgressDialog progressDlg;

    public LongRunningGetBackup(Context context) {

        ctx = context;

        progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
        progressDlg.setMessage("Please Wait...");
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);

        // The context itself must implement LongRunningGetBackupHandler; otherwise this cast
        // throws ClassCastException inside the constructor, before the task can be executed.
        handler = (LongRunningGetBackupHandler) ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDlg.show();
    }

    /**
     * Stays empty unless getBackup reaches the point where it builds the Downloads path, so a
     * missing or empty app folder reaches the handler as false with "".
     */
    protected String myBackupDataZipPath = "";

    @Override
    protected Boolean doInBackground(String... values) {
        // The initial true is always replaced by getBackup's return value.
        Boolean result = true;

        result = getBackup();
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDlg.dismiss();
        // result is false whenever getBackup caught an exception or found no entries to copy.
        handler.LongRunningGetBackupComplete(result, myBackupDataZipPath);
    }

    /**
     * Stages the selected entries in a "Backup" subfolder of the app folder, zips that folder into
     * Downloads, then removes the staging folder; returns true only if every step, including the
     * zip, completed without an exception.
     */
    private boolean getBackup() {

        String backupFolderName = "Backup";
        String destinationPath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/" + backupFolderName;
        String sourcePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName;

        boolean zipCreated = false;
        try {
            File stagingFolder = new File(destinationPath);
            // Clears any staging folder left over from an earlier run, so the zip contains only
            // what this run copies.
            if (stagingFolder.exists()) {
                CommonUtils.DeleteRecursiveFolder(stagingFolder, true, true);
            }

            File appFolderFiles = new File(sourcePath);

            File[] files = appFolderFiles.listFiles();
            // File.listFiles returns null when the path does not exist or is not a directory, and
            // an empty folder skips everything; in both cases no zip is made and false is
            // returned.
            if (files != null) {
                if (files.length > 0) {
                    for (File afile : files) {
                        // Selection rule: the entry named exactly "Company" and every entry whose
                        // name starts with a lowercase "v" are copied under the staging folder
                        // with their names unchanged.
                        if (afile.getName().equals("Company")) {
                            File destFile = new File(destinationPath + "/" + afile.getName());
                            CommonUtils.copyDirectoryOrFile(afile, destFile);
                        }
                        if (afile.getName().startsWith("v")) {
                            File destFile = new File(destinationPath + "/" + afile.getName());
                            CommonUtils.copyDirectoryOrFile(afile, destFile);
                        }
                    }

                    Date currentDate = new Date();
                    // The stamp has only year, month and day digits, so two backups taken on the
                    // same day get the same file name.
                    DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String formattedDate = df.format(currentDate);

                    String backupZipName = "Backup_" + formattedDate + ".BMXzip";
                    myBackupDataZipPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + backupZipName;

                    File appFolderFiles1 = new File(sourcePath);
                    // The folder is listed again after the copy. The staging folder is named
                    // "Backup" with no underscore, so it survives this sweep, and only entries
                    // starting with "Backup_" are deleted.
                    files = appFolderFiles1.listFiles();
                    if (files.length > 0) {
                        for (File afile : files) {
                            if (afile.getName().startsWith("Backup_")) {
                                CommonUtils.DeleteRecursiveFolder(afile, true, false);
                            }
                        }
                    }

                    // The target zip path comes first and the folder to compress second.
                    CommonUtils.zipDir(myBackupDataZipPath, destinationPath);

                    // Staging folder is removed only after zipDir returns; if zipDir throws, it
                    // stays until the next run clears it, and zipCreated remains false.
                    CommonUtils.DeleteRecursiveFolder(new File(destinationPath), true, true);
                    zipCreated = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return zipCreated;
    }

    /**
     * Copies the same "Company" and "v"-prefixed entries from the app folder under the external
     * storage root into the folder that CommonUtils.getFolderFile returns for the app folder name;
     * any exception is printed and swallowed, and nothing is returned.
     */
    private void copyFilesToScopeStorage() {
        String sourcePath = Environment.getExternalStorageDirectory().toString() + "/" + CommonUtils.AppFolderName;

        File appFolderFiles1 = CommonUtils.getFolderFile(ctx, CommonUtils.AppFolderName);

        try {

            File appFolderFiles = new File(sourcePath);

            File[] files = appFolderFiles.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    for (File afile : files) {
                        if (afile.getName().equals("Company")) {
                            File destFile = new File(appFolderFiles1, "Company");
                            CommonUtils.copyDirectoryOrFile(afile, destFile);
                        }
                        if (afile.getName().startsWith("v")) {
                            File destFile = new File(appFolderFiles1, afile.getName());
                            CommonUtils.copyDirectoryOrFile(afile, destFile);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
