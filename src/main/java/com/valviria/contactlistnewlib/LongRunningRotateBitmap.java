package com.valviria.contactlistnewlib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Copies or rotates an image off the UI thread, showing a blocking dialog, and reports the outcome
 * to the hosting context.
 */
public class LongRunningRotateBitmap extends AsyncTask<String, String, String> {
	//Interfaces
	public interface LongRunningRotateBitmapHandler {
		void LongRunningRotateBitmapComplete(boolean isBrowsePhoto, String fullFilePath, String filename, String bitmapImagePath);

	}

	private LongRunningRotateBitmapHandler handler = null;
	// Dialog shown while the background thread runs
	protected ProgressDialog progressDlg;
	
	boolean isBrowsePhoto;
	String imagePath="";
	String targetFile="";
	String filename="";
	int myMaxSizeWH=0;
	private String mySpErrorPrefix="L1";
	protected Context ctx;

	public LongRunningRotateBitmap(Context ctx, String pDialogMessage, boolean isBrowsePhoto, String imagePath, String targetFile, String filename, int myMaxSizeWH) {

		
		this.ctx = ctx;
		//Prepare the loading dialog
		progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
		progressDlg.setMessage(pDialogMessage);
		progressDlg.setIndeterminate(true);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		progressDlg.setCancelable(false);
		
		//Assigns the handler
		handler = (LongRunningRotateBitmapHandler) ctx;
		
		this.isBrowsePhoto = isBrowsePhoto;
		this.filename = filename;
		this.imagePath = imagePath;
		this.targetFile = targetFile;
		this.myMaxSizeWH = myMaxSizeWH;
		

	}

	@Override
	//-- Code to run on the UI thread before the background thread runs
    protected void onPreExecute() {
        super.onPreExecute();
        progressDlg.show();

    }
	
	@Override
	protected String doInBackground(String... params) {
		boolean success;
		
		success = false;
		
		// Rotation is tried only for browsed photos; any other case, or a failed rotation, falls
		// through to a plain copy.
		if (isBrowsePhoto) {
			success = CommonUtils.rotateJpegBitmap(ctx, imagePath, targetFile, 
					myMaxSizeWH);

			
		}
		
		if (!success) {
			try {
				CommonUtils.copyDirectoryOrFile(ctx, new File(imagePath), 
					new File(targetFile));
				success = true;
				
			} catch (IOException e) {
				//This was not successful somehow. Delete the file if it
				//exists, if not normal flow, should do nothing
				CommonUtils.DeleteRecursiveFolder(new File(targetFile), true, true);
				success = false;
			}
		}
		
		
		// The result is passed as the string "yes" or "no"; onPostExecute checks only for "yes".
		if (success) {
			return "yes";
		} else {
			return "no";
		}

	} //doInBackGround

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

	} // -- End of onProgressUpdate

	@Override
	protected void onPostExecute(String result) {
		//Run after the background thread completes
		
		// Dismiss the loading dialog
		progressDlg.dismiss();
		
		if (result != null && result.equals("yes")) {
			handler.LongRunningRotateBitmapComplete(isBrowsePhoto, targetFile, 
					filename, imagePath);
		} else {
			// On failure the handler is not called, and the user sees a message with code L1001.
			Toast.makeText(ctx, mySpErrorPrefix + "001 - Error: Unable to set Image, Please try again.", Toast.LENGTH_LONG).show();
			
		}
	}
}
