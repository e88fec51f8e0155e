/*
 * Runs a crop-and-save job off the UI thread. onPreExecute shows a spinner the user cannot cancel,
 * and doInBackground builds a cropped bitmap from the constructor's values through
 * CommonUtils.createCroppedBitmap and writes it to the target path as JPEG. onPostExecute then
 * reports the outcome through the handler. The Context passed in must implement
 * LongRunningCroppedBitmapHandler, because it is cast to that type at construction. Arguments
 * given to execute are ignored, since every input comes from the fields.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LongRunningCroppedBitmap extends AsyncTask<String, String, Boolean>
{
    protected Context ctx;
    protected ProgressDialog progressDlg;
    /**
     * Copies of the constructor arguments; doInBackground reads them on the worker thread and
     * onPostExecute hands several of them back unchanged.
     */
    String mySourceFile = "";
    int myCreateSmaller = 0;
    String myInputType = "";
    ScaleImageView myScaleImageViewField;
    String myTargetFile = "";
    String myFilename = "";
    int myCurrentRow = 0;
    int myMinWidth = 0;
    int myMinHeight = 0;
    private LongRunningCroppedBitmapHandler handler;

    /**
     * Called on the UI thread from onPostExecute with the source, target, file name and row given
     * at construction, plus whether the JPEG was written.
     */
    public interface LongRunningCroppedBitmapHandler
    {
        public void LongRunningCroppedBitmapComplete(String mySource, String myTarget,
                String myFileName, int myCurrentRow, boolean myOutput);
    }

    public LongRunningCroppedBitmap(Context context, String progressTitle, String mySource,
            int myCreateSmaller, String myInputType, ScaleImageView ScaleImageViewField,
            String myTarget,
            String myFileName, int myRow, int myMinWidth, int myMinHeight)
    {
        this.ctx = context;
        progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDlg.setMessage(progressTitle);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        // Throws ClassCastException here, before any work starts, if the context does not
        // implement the handler.
        this.handler = (LongRunningCroppedBitmapHandler) context;
        this.mySourceFile = mySource;
        this.myCreateSmaller = myCreateSmaller;
        this.myInputType = myInputType;
        this.myScaleImageViewField = ScaleImageViewField;
        this.myTargetFile = myTarget;
        this.myFilename = myFileName;
        this.myCurrentRow = myRow;
        this.myMinWidth = myMinWidth;
        this.myMinHeight = myMinHeight;

    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDlg.show();
    }

    @Override
    protected Boolean doInBackground(String... sParams)
    {
        // Starts true and is set false by any failing step: no bitmap, a target that cannot be
        // opened, or compress returning false.
        boolean myReturn = true;
        Bitmap myCroppedBitmap = null;
        FileOutputStream out = null;

        // Any exception from the crop is logged and treated the same as a null bitmap, so the
        // result becomes false.
        try {
            myCroppedBitmap = CommonUtils.createCroppedBitmap(ctx, mySourceFile, myCreateSmaller,
                    myInputType, myScaleImageViewField, myMinWidth, myMinHeight, 900);
        } catch (Exception e) {
            e.printStackTrace();
            myCroppedBitmap = null;
        }

        if (myCroppedBitmap != null)
        {
            try
            {
                out = new FileOutputStream(myTargetFile);
                // Writes JPEG at quality 80. A failure to open the file, or a false result from
                // compress, makes the result false.
                myReturn = myCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (FileNotFoundException e)
            {
                myReturn = false;
                e.printStackTrace();
            }

            // The stream is closed whether or not compress succeeded, and a failed close is only
            // logged without changing the result.
            if (out != null)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            myReturn = false;
        }

        if (myCroppedBitmap != null)
        {
            // The pixel memory is released once the file is written, so the bitmap must not be
            // used after this point.
            myCroppedBitmap.recycle();
        }
        return myReturn;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // The dialog is dismissed before the handler runs, so the callback always sees the spinner
        // gone, even after a failure.
        if (!result)
        {
            Toast.makeText(
                    ctx,
                    "7023 - Error : Due to unexpected error, unable set Image.",
                    Toast.LENGTH_LONG).show();
        }

        progressDlg.dismiss();

        handler.LongRunningCroppedBitmapComplete(mySourceFile,
                myTargetFile, myFilename, myCurrentRow, result);
    }
}
