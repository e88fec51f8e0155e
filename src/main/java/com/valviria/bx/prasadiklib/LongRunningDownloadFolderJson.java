/*
 * Refreshes catalogue files from the server when forced: it posts the user's identifiers to a
 * subscription endpoint, takes the folder of the returned notification path, and downloads paired
 * JSON and database files from that folder. Each file is written first to a ".tmp" file and only
 * moved over the live copy once it parses as a JSON object, with each pair replaced only when both
 * parts succeed. Brochure files are fetched only while CommonUtils.IsBrochureVisible is set, and
 * tutorial and event-list files only when downloadAllFiles is true. onPostExecute reports
 * "Success" or null back to the context through the handler interface.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LongRunningDownloadFolderJson extends AsyncTask<String, String, String> {

	protected ProgressDialog progressDlg;
	protected Context ctx;
	private LongRunningDownloadFolderJsonServiceHandler handler;
	private boolean myServiceException;
	private String messageText = "";
	private String myMobile = "";
	private String myEmail = "";
	private String myRegistration = "";
	private String myCouponCode = "";
	String myInfo = "";
	private boolean myForceFolderJsonDownload = false;
	private boolean myDownloadAllFiles = false;

	public interface LongRunningDownloadFolderJsonServiceHandler {
		public void LongRunningDownloadFolderJsonServiceComplete(boolean result,
				String email, String mobile, String couponCode,
				String registration, boolean serviceException, String message);
	}

	/**
	 * The context must implement LongRunningDownloadFolderJsonServiceHandler, or the cast below
	 * throws at construction.
	 */
	public LongRunningDownloadFolderJson(Context ctxt, String info, String email,
			String mobile, String couponCode, String registration, boolean forceFolderJsonDownload, boolean downloadAllFiles) {
		ctx = ctxt;

		myInfo = info;
		if (!info.isEmpty()) {
			progressDlg = new ProgressDialog(ctx,
					ProgressDialog.THEME_HOLO_DARK);
			progressDlg.setMessage(info);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
		}

		myServiceException = false;
		myMobile = mobile;
		myEmail = email;
		myRegistration = registration;
		myCouponCode = couponCode;
		myForceFolderJsonDownload = forceFolderJsonDownload;
		myDownloadAllFiles = downloadAllFiles;

		// Must run before doInBackground, because CommonUtils.MId is placed into the request body
		// as the DeviceId.
		CommonUtils.createMId(ctx);
		handler = (LongRunningDownloadFolderJsonServiceHandler) ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (!myInfo.isEmpty()) {
			if (progressDlg != null) {
				progressDlg.show();
			}
		}
	}

	@Override
	protected String doInBackground(String... args) {
		String data = null;

		File sdCard = Environment.getExternalStorageDirectory();
		String strSdCard = sdCard.toString();
		// Without the force flag no request is made and the task reports success at once.
		if (myForceFolderJsonDownload) {
			try {
				String appPackageName = ctx.getApplicationContext()
						.getPackageName();
				String strProductId = CommonUtils.ProductId;
				// For one specific package name the product id sent is replaced by a fixed value;
				// all others send CommonUtils.ProductId.
				if (appPackageName.equals("com.valviria.dgteamxpress")) {
					strProductId = "OF";
				}

				String strUrlCheckSubcription = ctx.getResources().getString(
						R.string.prasadik_url)
						+ "/checkSubscription_Device.svc/NotificationPath";

				// Mobile, Email, Registration and CouponCode go through JSONObject.quote, which
				// adds the quotes and escapes characters such as quotes or backslashes; ProductId
				// and DeviceId are inserted between literal quotes as they are.
				String urlParametersCheckSub = "{ \"ProductId\": \""
						+ strProductId + "\"," + "\"Mobile\": " + JSONObject.quote(myMobile)
						+ "," + "\"DeviceId\": \"" + CommonUtils.MId + "\","
						+ "\"Email\": " + JSONObject.quote(myEmail) + "," + "\"Registration\": "
						+ JSONObject.quote(myRegistration) + "," + "\"CouponCode\": "
						+ JSONObject.quote(myCouponCode) + "}";

				System.out.println("url:" + strUrlCheckSubcription);
				URL object = new URL(strUrlCheckSubcription);

				HttpURLConnection con = (HttpURLConnection) object
						.openConnection();
				// Connect timeout 10 s and read timeout 30 s; a timeout throws and is reported as
				// error 5003 by the outer catch.
				con.setConnectTimeout(10000);
				con.setReadTimeout(30000);
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestProperty("Content-Type", "application/json");
				con.setRequestProperty("Accept", "application/json");
				con.setRequestProperty("charset", "utf-8");
				con.setRequestMethod("POST");

				OutputStreamWriter wr = new OutputStreamWriter(con
						.getOutputStream());
				wr.write(urlParametersCheckSub.toString());
				wr.flush();

				StringBuilder sb = new StringBuilder();

				String responseJSON = null;

				// Only an HTTP 200 response is read; any other status leaves responseJSON null, so
				// data stays null and the caller gets a service exception with an empty message.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream(), "utf-8"));
					// Append server response in string
					String line;
					while ((line = in.readLine()) != null) {
						sb.append(line + "\n");
					}
					in.close();

					responseJSON = sb.toString();

				}

				if (responseJSON != null) {
					publishProgress(new String[]{"Please wait, querying data from server .... "});

					try {
						// Wrapping a bare object in brackets lets one loop handle both a single
						// response object and an array of them.
						if (!responseJSON.startsWith("[")) {
							responseJSON = "[" + responseJSON + "]";
						}
						JSONArray jarr = new JSONArray(responseJSON);
						for (int ijson = 0; ijson < jarr.length(); ijson++) {
							JSONObject jresponselvl1 = jarr.getJSONObject(ijson);
							JSONObject response = jresponselvl1
									.getJSONObject("ResponseDetail");
							String message = response.getString("Message");
							String notificationfilepath = response
									.getString("NotificationFilePath");

							final String strNotificationPath = notificationfilepath;

							final URI uriNotificationPath = new URI(
									strNotificationPath);
							URI uriNotificationPathParent;
							if (uriNotificationPath.getPath().endsWith("/")) {
								uriNotificationPathParent = uriNotificationPath
										.resolve("..");
							} else {
								uriNotificationPathParent = uriNotificationPath
										.resolve(".");
							}
							String strUriNotificationPathParent = uriNotificationPathParent
									.toString();

							String folderJsonTmpFile = CommonUtils.SDCardBasePath
									+ "/" + "ProductJson" + "/"
									+ CommonUtils.GreetingFolderJsonFileName
									+ ".tmp";
							String designDbTmpFile = CommonUtils.SDCardBasePath
									+ "/" + "ProductJson" + "/"
									+ CommonUtils.GreetingDesignDbFileName
									+ ".tmp";
							File folderJsonTmp = new File(folderJsonTmpFile);
							File designDbTmp = new File(designDbTmpFile);
							
							boolean isGreetingFolderJsonDownloaded = false;
							// The download goes to a ".tmp" file so the live folder JSON is
							// untouched until the new copy is checked.
							isGreetingFolderJsonDownloaded = CommonUtils
									.downloadFile(
											strUriNotificationPathParent
													+ CommonUtils.GreetingFolderJsonFileName,
											folderJsonTmp.getAbsolutePath());
							if (isGreetingFolderJsonDownloaded) {
								String jsonStringFromFolderJsonTmp = CommonUtils
										.readFile(folderJsonTmp
												.getAbsolutePath());
								// The parse only checks that the file is a JSON object; a
								// top-level array or broken text marks the download as failed.
								try {
									JSONObject jsonTmp = new JSONObject(
											jsonStringFromFolderJsonTmp);
								} catch (final JSONException e) {
									isGreetingFolderJsonDownloaded = false;
									e.printStackTrace();
								}
							}

							boolean isGreetingDesignDbDownloaded = false;
							// The database is fetched only after the folder JSON passed the check,
							// so a bad JSON never leaves a lone new database.
							if (isGreetingFolderJsonDownloaded) {
								isGreetingDesignDbDownloaded = CommonUtils
										.downloadFile(
												strUriNotificationPathParent
														+ CommonUtils.GreetingDesignDbFileName,
												designDbTmp.getAbsolutePath());
							}
							
							// Existing files are deleted and replaced only when both parts
							// succeeded; otherwise the previous pair stays in use.
							if(isGreetingFolderJsonDownloaded && isGreetingDesignDbDownloaded) {
								File folderJson = new File(
										CommonUtils.SDCardBasePath
												+ "/"
												+ "ProductJson"
												+ "/"
												+ CommonUtils.GreetingFolderJsonFileName);
								File designDb = new File(
										CommonUtils.SDCardBasePath
												+ "/"
												+ "ProductJson"
												+ "/"
												+ CommonUtils.GreetingDesignDbFileName);
								if (folderJson.exists()) {
									folderJson.delete();
								}
								if (designDb.exists()) {
									designDb.delete();
								}

								folderJsonTmp.renameTo(folderJson);
								designDbTmp.renameTo(designDb);
							}
							
							boolean isBruchureFolderJsonDownloaded = false;
							boolean isBrouchureDesignDbDownloaded = false;
							// Same two-step download, check and swap as above, for the brochure
							// pair.
							if (CommonUtils.IsBrochureVisible) {
								String folderJsonTmpFile1 = CommonUtils.SDCardBasePath
										+ "/"
										+ "ProductJson"
										+ "/"
										+ CommonUtils.BrouchureFolderJsonFileName + ".tmp";
								String designDbTmpFile1 = CommonUtils.SDCardBasePath
										+ "/"
										+ "ProductJson"
										+ "/"
										+ CommonUtils.BruchureDesignDbFileName + ".tmp";
								File folderJsonTmp1 = new File(folderJsonTmpFile1);
								File designDbTmp1 = new File(designDbTmpFile1);

								isBruchureFolderJsonDownloaded = CommonUtils
										.downloadFile(
												strUriNotificationPathParent
														+ CommonUtils.BrouchureFolderJsonFileName,
												folderJsonTmp1
														.getAbsolutePath());
								if (isBruchureFolderJsonDownloaded) {

									String jsonStringFromFolderJsonTmp = CommonUtils
											.readFile(folderJsonTmp1
													.getAbsolutePath());
									try {
										JSONObject jsonTmp = new JSONObject(
												jsonStringFromFolderJsonTmp);
									} catch (final JSONException e) {
										isBruchureFolderJsonDownloaded = false;
										e.printStackTrace();
									}
								}

								if (isBruchureFolderJsonDownloaded) {
									isBrouchureDesignDbDownloaded = CommonUtils
											.downloadFile(
													strUriNotificationPathParent
															+ CommonUtils.BruchureDesignDbFileName,
													designDbTmp1
															.getAbsolutePath());
								}

								if (isBruchureFolderJsonDownloaded
										&& isBrouchureDesignDbDownloaded) {
									File folderJson1 = new File(
											CommonUtils.SDCardBasePath
													+ "/"
													+ "ProductJson"
													+ "/"
													+ CommonUtils.BrouchureFolderJsonFileName);
									File designDb1 = new File(
											CommonUtils.SDCardBasePath
													+ "/"
													+ "ProductJson"
													+ "/"
													+ CommonUtils.BruchureDesignDbFileName);

									if (folderJson1.exists()) {
										folderJson1.delete();
									}
									if (designDb1.exists()) {
										designDb1.delete();
									}

									folderJsonTmp1.renameTo(folderJson1);
									designDbTmp1.renameTo(designDb1);
								}
							}

							// These downloads go through downloadAndConfirmJsonFile; their results
							// are ignored and do not affect data or the whats_new setting.
							if (myDownloadAllFiles) {
								// This package gets one tutorial file under Tutorial; any other
								// package gets the En and Hi tutorial files plus the brand event
								// list.
								if (appPackageName.equals("com.valviria.prasadik")) {
									String strTutorialurlFileName = "tutorialsurl.json";
									String tutorialFilePath = CommonUtils.SDCardBasePath
											+ "/"
											+ "Tutorial"
											+ "/"
											+ strTutorialurlFileName;
									String strTutorialurlJsonPath = strUriNotificationPathParent
											+ strTutorialurlFileName;
									downloadAndConfirmJsonFile(
											strTutorialurlJsonPath,
											tutorialFilePath);
								} else {
									String strTutorialurlFileName = "tutorialsurlEn.json";
									String tutorialFilePath = CommonUtils.SDCardBasePath
											+ File.separator
											+ "Tutorial"
											+ File.separator
											+ strTutorialurlFileName;
									String strTutorialurlJsonPath = strUriNotificationPathParent
											+ strTutorialurlFileName;
									downloadAndConfirmJsonFile(
											strTutorialurlJsonPath,
											tutorialFilePath);

									strTutorialurlFileName = "tutorialsurlHi.json";
									tutorialFilePath = CommonUtils.SDCardBasePath
											+ File.separator
											+ "Tutorial"
											+ File.separator
											+ strTutorialurlFileName;
									strTutorialurlJsonPath = strUriNotificationPathParent
											+ strTutorialurlFileName;
									downloadAndConfirmJsonFile(
											strTutorialurlJsonPath,
											tutorialFilePath);

									String strBrandEventListFileName = "Brand-EventList.json";
									// The event list goes under RootExPath/AppFolderName/TP, not
									// under SDCardBasePath like the other files.
									String rootPath = CommonUtils.RootExPath
											+ File.separator
											+ CommonUtils.AppFolderName;
									String strTokenPathFolder = rootPath
											+ File.separator
											+ "TP";
									String strBrandEventListJsonPath = strTokenPathFolder
											+ File.separator
											+ strBrandEventListFileName;

									String brandEventListDownloadPath = strUriNotificationPathParent
											+ strBrandEventListFileName;
									downloadAndConfirmJsonFile(
											brandEventListDownloadPath,
											strBrandEventListJsonPath);
								}
							}

							// whats_new is cleared only when the greeting pair was replaced and,
							// if brochures are visible, the brochure pair was replaced too.
							if (((isGreetingFolderJsonDownloaded && isGreetingDesignDbDownloaded && CommonUtils.IsBrochureVisible == false))
									|| ((isGreetingFolderJsonDownloaded && isGreetingDesignDbDownloaded && CommonUtils.IsBrochureVisible)
											&& (isBruchureFolderJsonDownloaded && isBrouchureDesignDbDownloaded))) {
								CommonUtils.setSettingPreference(ctx,
										"whats_new", "false");
							}
						}
						// Reached even when some downloads failed; only an exception while parsing
						// the response or handling files sets data to null with error 5001.
						data = "Success";

					} catch (Exception e) {
						messageText = "5001 - Error : While getting data from server.";
						e.printStackTrace();
						data = null;
					}

				}

			} catch (Exception e) {
				data = null;
				// UnknownHostException, usually no network or DNS, gets its own 5002 text; any
				// other failure before or during the request gets 5003.
				if (e instanceof UnknownHostException) {
					messageText = "5002 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
				} else {
					messageText = "5003 - Error : While getting data from server.";
				}
			}
		} else {
			data = "Success";
		}
		return data;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (progressDlg != null && values != null && !values[0].isEmpty()) {
			progressDlg.setMessage(values[0]);
		}
	}

	@Override
	protected void onPostExecute(final String file_url) {

		if (!myInfo.isEmpty()) {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
		}

		boolean actionSuccess = false;
		// Only the exact "Success" marker, ignoring case, counts as success; a null result also
		// sets the service-exception flag.
		if (file_url != null && file_url.equalsIgnoreCase("Success")) {
			actionSuccess = true;
		} else {
			if (file_url == null) {
				myServiceException = true;
			}
		}
		handler.LongRunningDownloadFolderJsonServiceComplete(actionSuccess,
				myEmail, myMobile, myCouponCode, myRegistration,
				myServiceException, messageText);

	}

	/**
	 * Returns true only when the file both downloaded and parsed as a JSON object; only then is
	 * the file at filePath replaced.
	 */
	private boolean downloadAndConfirmJsonFile(String url, String filePath) {
		boolean success = false;
		// Example: filePath ".../Tutorial/tutorialsurlEn.json" downloads to
		// ".../Tutorial/tutorialsurlEn.json.tmp" first.
		File tmpFile = new File(filePath + ".tmp");
		success = CommonUtils.downloadFile(url, tmpFile.getAbsolutePath());
		if (success) {
			String jsonStringFromFolderJsonTmp = CommonUtils.readFile(tmpFile
					.getAbsolutePath());
			try {
				JSONObject jsonTmp = new JSONObject(
						jsonStringFromFolderJsonTmp);
				success = true;
			} catch (final JSONException e) {
				success = false;
				e.printStackTrace();
			}
			
			// The old file is deleted before the rename, so the temp file can take its name.
			if(success) {
				File f = new File(filePath);
				if(f.exists()) {
					f.delete();
				}
				tmpFile.renameTo(f);
			}
		}
		return success;
	}

}
