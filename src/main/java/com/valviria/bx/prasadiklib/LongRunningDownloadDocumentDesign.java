/*
 * Downloads one document design archive described by a JSON object, unpacks it into a per-design
 * folder under Designs, and fetches its preview and theme files into that folder. The constructor
 * stores the inputs and builds an optional progress dialog, and onPreExecute shows it.
 * doInBackground does all network and file work off the UI thread, leaving an error text in
 * myMessageText when it refuses the download. onPostExecute turns the Boolean result and that text
 * into one callback on the context.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LongRunningDownloadDocumentDesign extends AsyncTask<String, String, Boolean> {

	protected ProgressDialog mProgressDlg;
	protected Context myCtx;
	private boolean myServiceException;
	private String mySpErrorPrefix = "L103";
	private LongRunningDownloadDocumentDesignHandler mHandler;
	private String myMessageText = "";
	private String myInfo = "";
	private String myEcomFolderBasePath = "";
	private String myTempDesignZipDownloadPath = "";
	private JSONObject myDocumentJsonObj = null;
	private String myDocumentType = "";

	/**
	 * Implemented by the Context passed to the constructor; it is called once from onPostExecute
	 * on the UI thread.
	 */
	public interface LongRunningDownloadDocumentDesignHandler {
		public void LongRunningDownloadDocumentDesignComplete(boolean result,
				String info, String messageText, boolean serviceException);
	}

	/**
	 * info doubles as the dialog text and as a switch: an empty string means no dialog is created
	 * or shown.
	 */
	public LongRunningDownloadDocumentDesign(Context context, String info,
			JSONObject documentJSonObj, String ecomFolderBasePath,
			String tempDesignZipDownloadPath) {

		myCtx = context;

		myInfo = info;
		if (!info.isEmpty()) {
			mProgressDlg = new ProgressDialog(myCtx,
					ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDlg.setMessage(info);
			mProgressDlg.setIndeterminate(true);
			mProgressDlg.setCancelable(false);
		}

		myDocumentJsonObj = documentJSonObj;
		myEcomFolderBasePath = ecomFolderBasePath;
		myTempDesignZipDownloadPath = tempDesignZipDownloadPath;

		// The cast fails with ClassCastException at construction if the context does not implement
		// the handler interface.
		mHandler = (LongRunningDownloadDocumentDesignHandler) myCtx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (!myInfo.isEmpty()) {
			if (mProgressDlg != null) {
				mProgressDlg.show();
			}
		}
	}

	@Override
	protected Boolean doInBackground(String... args) {
		String strDocumentName = "";
		String strThemes = "";
		String strFileName = "";
		String strDesignName = "";
		File dir = null;
		File fileNew = null;
		Boolean result = false;

		strDocumentName = CommonUtils.getStringFromJson(myDocumentJsonObj,
				"DocumentName", "");
		strThemes = CommonUtils.getStringFromJson(myDocumentJsonObj, "Themes",
				"");
		// Example: a DocumentName ending in "My%20Card.zip" gives strFileName "My%20Card.zip" and
		// strDesignName "My Card", which names both the unzipped folder and the target folder.
		strFileName = CommonUtils.getFileName(strDocumentName);
		strDesignName = CommonUtils.getFilenameWithoutExt(strFileName)
				.replaceAll("%20", " ");

		CommonUtils.createExDirectory("Temp", myCtx, myEcomFolderBasePath);
		// The archive goes into the temp path; if this download fails, nothing else runs and
		// result stays false.
		boolean isDownloaded = CommonUtils.downloadFile(strDocumentName,
				myTempDesignZipDownloadPath + "/" + strFileName);
		if (isDownloaded) {
			try {
				int unzipReturnValue = CommonUtils.unzipFile(
						myTempDesignZipDownloadPath + "/" + strFileName,
						myTempDesignZipDownloadPath);
				// 10 means the archive was unzipped successfully
				if (unzipReturnValue == 10) {
					CommonUtils
							.createExDirectory("Designs", myCtx,
									myEcomFolderBasePath);

					dir = new File(myEcomFolderBasePath + '/' + "Designs"
							+ '/' + strDesignName);
					// The archive is expected to contain a top-level folder named after the
					// design, which is the folder moved into place below.
					fileNew = new File(myTempDesignZipDownloadPath + '/'
							+ strDesignName);
					// When the plain design folder is taken, any theme file already present there
					// ends the task with the "already downloaded" message.
					if (dir.exists()) {
						JSONArray jsonArrThemes = null;
						String strThemeFileName = "";
						int cnt = 0;
						try {

							jsonArrThemes = new JSONArray(strThemes);
							for (cnt = 0; cnt < jsonArrThemes.length(); cnt++) {
								JSONObject jsnobjThemeInfo = jsonArrThemes
										.getJSONObject(cnt);
								strThemeFileName = CommonUtils
										.getFileName(CommonUtils
												.getStringFromJson(
														jsnobjThemeInfo,
														"ThemePath", ""));
								File f = new File(dir + "/"
										+ strThemeFileName);

								if (f.exists()) {
									myMessageText = mySpErrorPrefix
											+ "01 - File already downloaded!";
									return false;
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// look for a free numbered design folder, stopping if the theme is already there
						for (cnt = 0; cnt < 10; cnt++) {
							// Example: with "My Card" taken, "My Card0" is tried, then "My Card1",
							// up to "My Card9"; the first missing name becomes the target.
							// strThemeFileName here holds the last theme name from the loop above,
							// or is empty if Themes did not parse.
							dir = new File(myEcomFolderBasePath + '/'
									+ "Designs" + '/' + strDesignName + cnt);
							if (!dir.exists()) {
								break;
							}
							File f = new File(dir + "/" + strThemeFileName);

							if (!strThemeFileName.isEmpty() && f.exists()) {
								myMessageText = mySpErrorPrefix
										+ "01 - File already downloaded!";
								return false;
							}
						}
						// All ten numbered names exist; the IOException is caught below, so result
						// stays false and the temp archive is still deleted.
						if (cnt == 10) {
							throw new IOException("No free design folder for " + strDesignName);
						}
					}

					// The task stops if the unzipped folder cannot be moved into place.
					if (!fileNew.renameTo(dir)) {
						throw new IOException("Unable to move " + fileNew + " to " + dir);
					}

					// Example: a target of "My Card1" renames a file such as "index.html" to "My
					// Card1.html", so the HTML entry point matches its folder name.
					String strFolderName = CommonUtils.getFileName(dir
							.getAbsolutePath());
					File[] files = dir.listFiles();
					for (File file : files) {
						String filename = CommonUtils.getFileName(file
								.getAbsolutePath());
						if (filename.contains("html")) {
							String str = file.getAbsolutePath();
							String strFile = str.replace(filename,
									strFolderName + ".html");
							File newFile = new File(strFile);
							file.renameTo(newFile);
						}

					}

					String strPreviewPath = CommonUtils.getStringFromJson(
							myDocumentJsonObj, "PreviewPath", "");
					// The preview is stored under its own name with the extension changed to "dg".
					String strOutputFileName = CommonUtils
							.changeExtensionOfFile(myCtx,
									CommonUtils.getFileName(strPreviewPath),
									"dg");
					CommonUtils.downloadFile(strPreviewPath, dir + "/"
							+ strOutputFileName);
					// Set before the theme downloads, so failed theme or image downloads leave the
					// result true; only a JSON parse error below clears it.
					result = true;
					if (!strThemes.isEmpty()) {
						try {
							JSONArray jsonarrThemes = new JSONArray(strThemes);
							int cnt = 0;
							String strThemePath = "";
							String strThemeName = "";
							for (cnt = 0; cnt < jsonarrThemes.length(); cnt++) {
								JSONObject themeObj = jsonarrThemes
										.getJSONObject(cnt);
								strThemePath = CommonUtils
										.getStringFromJson(themeObj,
												"ThemePath", "");
								// strip the .css extension from the theme name
								themeObj.put(
										"Theme",
										CommonUtils
												.getStringFromJson(themeObj,
														"Theme", "").replace(".css",""));
								strThemeName = CommonUtils
										.getFileName(strThemePath);
								CommonUtils.downloadFile(strThemePath, dir
										+ "/" + strThemeName);

								String strThemParviewImagePath = CommonUtils
										.getStringFromJson(themeObj,
												"ThemePreviewImagePath", "");
								String strThemeImageName = CommonUtils
										.getFileName(strThemParviewImagePath);
								String strThemePreviewImageName = CommonUtils
										.changeExtensionOfFile(myCtx,
												strThemeImageName, "dg");
								CommonUtils.downloadFile(
										strThemParviewImagePath, dir + "/"
												+ strThemePreviewImageName);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result = false;
						}
					}
				}
			} catch (IOException e) {
				// I/O errors from unzipping, the folder search or the move leave result false and
				// no message text, so onPostExecute reports the generic 03 error.
				e.printStackTrace();
			}
			// Runs whether unzipping succeeded or not, but only when the archive download
			// succeeded.
			CommonUtils.DeleteRecursiveFolder(
					new File(myTempDesignZipDownloadPath + '/' + strFileName),
					true, true);
		}
		return result;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (mProgressDlg != null && values != null && !values[0].isEmpty()) {
			mProgressDlg.setMessage(values[0]);
		}
	}

	@Override
	protected void onPostExecute(final Boolean success) {

		if (!myInfo.isEmpty()) {
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
			}
		}

		boolean actionSuccess = true;

		// A false result with a message (the 01 case) and a false result without one both report
		// failure and set the service-exception flag.
		if (success && myMessageText.isEmpty()) {
			myMessageText = "Selected Document design is downloaded.";
		} else {
			actionSuccess = false;
			if (!success) {
				myServiceException = true;
			}

			// Keeps the more specific 01 text from doInBackground when it is set; otherwise falls
			// back to the 03 error.
			if (myMessageText.isEmpty()) {
				myMessageText = mySpErrorPrefix
						+ "03 - Error: Unable to download selected document design.";
			}
		}
		mHandler.LongRunningDownloadDocumentDesignComplete(actionSuccess,
				myInfo, myMessageText, myServiceException);
	}
}
