/*
 * Rotates or copies a chosen image to a target path off the UI thread, showing a non-cancelable
 * dialog meanwhile. It then either reports the target to the calling screen or shows an error
 * toast. The context must implement the nested handler interface.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class LongRunningRotateBitmap extends AsyncTask<String, String, String> {

	private LongRunningRotateBitmapHandler handler;
	protected ProgressDialog progressDlg;
	String imagePath = "", targetFile = "", filename = "";
	protected Context ctx;
	boolean isBrowsePhoto;

	public LongRunningRotateBitmap(Context context, String info,
			boolean bBrowsePhoto, String imgPath, String tgtFile, String fileName) {
		this.ctx = context;
		this.progressDlg = new ProgressDialog(context,
				ProgressDialog.THEME_HOLO_DARK);
		progressDlg.setMessage(info);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		handler = (LongRunningRotateBitmapHandler) context;
		this.isBrowsePhoto = bBrowsePhoto;
		this.filename = fileName;
		this.imagePath = imgPath;
		this.targetFile = tgtFile;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDlg.show();
	}

	@Override
	protected String doInBackground(String... params) {
		boolean imageSavedStatus = false;
		// Rotation is tried only for browsed photos; when it is skipped or fails, the source is
		// copied unchanged instead.
		if (isBrowsePhoto) {
			imageSavedStatus = CommonUtils.rotateJpegBitmap(imagePath,
					targetFile);
		}

		String result = "true";
		if (!imageSavedStatus) {
			try {
				CommonUtils.copyDirectoryOrFile(new File(imagePath), new File(
						targetFile));
			} catch (IOException e) {
				// A failed copy removes whatever reached the target and returns false, which
				// onPostExecute turns into error 8001.
				CommonUtils.DeleteRecursiveFolder(new File(targetFile), true,
						true);
				result = "false";
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("result:" + result);
		progressDlg.dismiss();

		if (result == null || (!result.equals("true"))) {
			Toast.makeText(
					ctx,
					"8001 - Error : Unable to set image, please try again.",
					Toast.LENGTH_LONG).show();
		} else {
			// The handler is called only on success; on failure the caller sees just the toast.
			handler.LongRunningRotateBitmapComplete(isBrowsePhoto, targetFile,
					filename, imagePath);
		}
	}

	public interface LongRunningRotateBitmapHandler {
		public void LongRunningRotateBitmapComplete(boolean isBrowsePhoto,
				String tgtfile, String filename, String imgpath);
	}
}
