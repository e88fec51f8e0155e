/*
 * Asks the server where to find the notification file on a background thread. It then refreshes
 * the local notification, greeting and brochure data and reports the outcome to the calling
 * screen. The constructor sets up an optional progress dialog and casts the context to the
 * completion handler, and the UI-thread callbacks show, update and dismiss that dialog.
 * doInBackground posts the device and user details and reads each response entry. It downloads
 * files once per day unless forced, then saves the download date in settings. messageText and the
 * returned string carry the outcome to onPostExecute, which turns them into the handler's flags.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

class LongRunningNotification extends AsyncTask<String, String, String> {

	private LongRunningNotificationServiceHandler handler;
	/**
	 * myServiceException is set only in onPostExecute, when the background result is null;
	 * myForceNotificationDownload bypasses the once-per-day check.
	 */
	private boolean myServiceException, myForceNotificationDownload;
	private String myMobile = "", myEmail = "", myRegistration = "",
			myCouponCode="";
	String myInfo = "";
	protected Context ctx;
	private String messageText = "";
	protected ProgressDialog progressDlg;
	private File myFilePreference;
	/**
	 * Static, so all instances share the last loaded settings; it is reloaded from the settings
	 * file for each response entry.
	 */
	private static Properties myPreferenceProperties;

	public LongRunningNotification(Context context, String info,
			String theEmail, String theMobile, String theCouponCode,
			String theRegistration, boolean forceNotificationDownload) {
		this.ctx = context;
		myInfo = info;

		// An empty info string means no dialog is created, so each later dialog call is guarded by
		// the same emptiness test.
		if (!info.isEmpty()) {
			this.progressDlg = new ProgressDialog(context,
					ProgressDialog.THEME_HOLO_DARK);
			progressDlg.setMessage(info);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
		}
		myServiceException = false;
		myMobile = theMobile;
		myEmail = theEmail;
		myRegistration = theRegistration;
		myCouponCode = theCouponCode;
		myForceNotificationDownload = forceNotificationDownload;
		// Must run before doInBackground, which sends CommonUtils.MId as the DeviceId.
		CommonUtils.createMId(this.ctx);
		// The context must implement LongRunningNotificationServiceHandler, otherwise this cast
		// throws ClassCastException.
		handler = (LongRunningNotificationServiceHandler) context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!myInfo.isEmpty()) {
			progressDlg.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String myResponse = null;
		URL url;
		try {
			String packageName = ctx.getApplicationContext().getPackageName();
			String productId= CommonUtils.ProductId;
			// This one package reports under product id OF instead of CommonUtils.ProductId.
			if (packageName.equals("com.valviria.dgteamxpress")) {
				productId= "OF";
			}
			url = new URL(ctx.getResources().getString(R.string.prasadik_url)
					+ "/checkSubscription_Device.svc/NotificationPath");
			System.out.println("url:" + url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 10 seconds to connect and 30 seconds to read; a timeout throws and ends in the outer
			// catch with message 5010.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestMethod("POST");

			// JSON body with ProductId, Mobile, DeviceId, Email, Registration and CouponCode,
			// built by string concatenation.
			String authorizeParams = "{ \"ProductId\": \""
					+ productId + "\","
					+ "\"Mobile\": \"" + myMobile + "\","
					+ "\"DeviceId\": \""
					+ CommonUtils.MId + "\","
					+ "\"Email\": \"" + myEmail + "\"," + "\"Registration\": \""
					+ myRegistration + "\"," + "\"CouponCode\": \""
					+ myCouponCode + "\"}";

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			wr.write(authorizeParams.toString());
			wr.flush();

			StringBuilder sb = new StringBuilder();
			// Any status other than 200 leaves myResponse null, so parsing is skipped and null is
			// returned at the end.
			int HttpResult = conn.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				myResponse = sb.toString();
			} else {
				myResponse = null;
			}
			if (myResponse != null) {
				publishProgress("Please wait, querying data from server .... ");
				JSONArray arrGetResponse;

				try {
					// A reply that is a single object is wrapped in brackets so that both one
					// object and an array parse as a JSONArray.
					if (!myResponse.startsWith("[")) {
						myResponse = "[" + myResponse + "]";
					}
					arrGetResponse = new JSONArray(myResponse);
					for (int i = 0; i < arrGetResponse.length(); i++) {
						String notificationFilePath;
						JSONObject theRespObj = arrGetResponse
								.getJSONObject(i);
						JSONObject theJSONResponseDetailObj = theRespObj
								.getJSONObject("ResponseDetail");
						// The value is unused, but getString throws when Message is missing, which
						// sends control to the catch that sets message 5005.
						theJSONResponseDetailObj.getString("Message");

						notificationFilePath = theJSONResponseDetailObj
								.getString("NotificationFilePath");
						myFilePreference = ctx
								.getFileStreamPath(CommonUtils.PreferenceFileName);
						myPreferenceProperties = new Properties();
						if (myFilePreference.exists()) {
							FileInputStream inputStream = new FileInputStream(
									myFilePreference);
							myPreferenceProperties.loadFromXML(inputStream);
							inputStream.close();
						}

						// A missing settings file or key yields an empty string here.
						String notificationDownloadedDateStr = myPreferenceProperties != null ? myPreferenceProperties
								.getProperty(
										"device_notification_downloaded_date",
										"")
								: "";

						Date currentDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						Date notificationDownloadedDate = new Date();
						// An empty or unparseable stored date throws ParseException and keeps the
						// fallback of now, so the difference is under a day, daysBetween is 0 and
						// files are fetched only when forced.
						try {
							notificationDownloadedDate = sdf
									.parse(notificationDownloadedDateStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						long daysBetween = 0;
						if (notificationDownloadedDate != null) {
							Calendar currentDateCal = Calendar.getInstance();
							currentDateCal.setTime(currentDate);

							Calendar notificationDownloadedDateCal = Calendar
									.getInstance();
							notificationDownloadedDateCal
									.setTime(notificationDownloadedDate);
							long currentDateMillisec = currentDateCal
									.getTimeInMillis();
							long notificationDownloadedDateMillisec = notificationDownloadedDateCal
									.getTimeInMillis();

							// Whole days by truncating division: a stored date parsed as midnight
							// yesterday with now at 10:00 gives 34 hours, so 1 day and a download;
							// a stored date of today gives 0.
							daysBetween = (currentDateMillisec - notificationDownloadedDateMillisec)
									/ (1000 * 60 * 60 * 24);
						}

						String  newNotificationDownloadedDate = sdf
								.format(currentDate);
						boolean isNotificationFileDownloaded = false;
						if (myForceNotificationDownload || daysBetween > 0) {
							isNotificationFileDownloaded = CommonUtils
									.downloadFile(
											notificationFilePath,
											CommonUtils.SDCardBasePath
													+ "/Notification/Notification.txt");

							// Base folder of the notification URL: a path ending in a slash
							// resolves against .., otherwise against ., so /a/b/file.txt gives
							// /a/b/ and /a/b/ gives /a/.
							URI uri = new URI(notificationFilePath);
							String notificationFileBasePath = uri
									.resolve(
											uri.getPath().endsWith("/") ? ".."
													: ".").toString();

							// Greeting files go to .tmp names first; the design DB is fetched only
							// if the folder JSON succeeded, and the live pair is replaced only
							// when both succeeded, so a failed download leaves the live files in
							// place.
							boolean isGreetingFolderFileDownloaded = false, isGreetingDesignDbFileDownloaded = false;
							File greetingFolderJsonFile = new File(
									CommonUtils.SDCardBasePath
											+ "/ProductJson/"
											+ CommonUtils.GreetingFolderJsonFileName
											+ ".tmp");
							File greetingDesignDbFile = new File(
									CommonUtils.SDCardBasePath
											+ "/ProductJson/"
											+ CommonUtils.GreetingDesignDbFileName
											+ ".tmp");
							isGreetingFolderFileDownloaded = CommonUtils
									.downloadFile(
											notificationFileBasePath
													+ CommonUtils.GreetingFolderJsonFileName,
											greetingFolderJsonFile
													.getAbsolutePath());
							if (isGreetingFolderFileDownloaded) {
								isGreetingDesignDbFileDownloaded = CommonUtils
										.downloadFile(
												notificationFileBasePath
														+ CommonUtils.GreetingDesignDbFileName,
												greetingDesignDbFile
														.getAbsolutePath());
							}
							if (isGreetingDesignDbFileDownloaded) {
								File originalGreetingFolderFile = new File(
										CommonUtils.SDCardBasePath
												+ "/ProductJson/"
												+ CommonUtils.GreetingFolderJsonFileName);
								File originalGreetingDesignDbFile = new File(
										CommonUtils.SDCardBasePath
												+ "/ProductJson/"
												+ CommonUtils.GreetingDesignDbFileName);
								if (originalGreetingFolderFile.exists()) {
									originalGreetingFolderFile.delete();
								}
								if (originalGreetingDesignDbFile.exists()) {
									originalGreetingDesignDbFile.delete();
								}
								greetingFolderJsonFile
										.renameTo(originalGreetingFolderFile);
								greetingDesignDbFile
										.renameTo(originalGreetingDesignDbFile);
							}

							// Same two-step .tmp download and replace as the greeting files, done
							// only when brochures are visible.
							boolean isBrochureFolderFileDownloaded = false, isBruchureDesignDbFileDownloaded = false;
							if (CommonUtils.IsBrochureVisible) {
								File brochureFolderJsonFile = new File(
										CommonUtils.SDCardBasePath
												+ "/ProductJson/"
												+ CommonUtils.BrouchureFolderJsonFileName
												+ ".tmp");
								File bruchureDesignDbFile = new File(
										CommonUtils.SDCardBasePath
												+ "/ProductJson/"
												+ CommonUtils.BruchureDesignDbFileName
												+ ".tmp");
								isBrochureFolderFileDownloaded = CommonUtils
										.downloadFile(
												notificationFileBasePath
														+ CommonUtils.BrouchureFolderJsonFileName,
												brochureFolderJsonFile
														.getAbsolutePath());
								if (isBrochureFolderFileDownloaded) {
									isBruchureDesignDbFileDownloaded = CommonUtils
											.downloadFile(
													notificationFileBasePath
															+ CommonUtils.BruchureDesignDbFileName,
													bruchureDesignDbFile
															.getAbsolutePath());
								}
								if (isBruchureDesignDbFileDownloaded) {
									File originalBrouchureFolderFile = new File(
											CommonUtils.SDCardBasePath
													+ "/ProductJson/"
													+ CommonUtils.BrouchureFolderJsonFileName);
									File originalBruchureDesignDbFile = new File(
											CommonUtils.SDCardBasePath
													+ "/ProductJson/"
													+ CommonUtils.BruchureDesignDbFileName);
									if (originalBrouchureFolderFile.exists()) {
										originalBrouchureFolderFile.delete();
									}
									if (originalBruchureDesignDbFile.exists()) {
										originalBruchureDesignDbFile.delete();
									}
									brochureFolderJsonFile
											.renameTo(originalBrouchureFolderFile);
									bruchureDesignDbFile
											.renameTo(originalBruchureDesignDbFile);
								}
							}

							// && binds tighter than ||: whats_new is cleared when the greeting
							// pair was replaced and brochures are hidden, or when both greeting
							// and brochure pairs were replaced with brochures visible.
							if (isGreetingDesignDbFileDownloaded
									&& !CommonUtils.IsBrochureVisible
									|| (isGreetingDesignDbFileDownloaded
											&& isBruchureDesignDbFileDownloaded && CommonUtils.IsBrochureVisible)) {
								CommonUtils.setSettingPreference(ctx,
										"whats_new",
										"false");
							}

						}

						// Only a successful Notification.txt download records today's date, so a
						// failed download is retried on the next run.
						if (isNotificationFileDownloaded) {
							CommonUtils
									.setSettingPreference(
											ctx,
											"device_notification_downloaded_date",
											newNotificationDownloadedDate);
							String notificationFileContent = CommonUtils
									.readFile(CommonUtils.SDCardBasePath
											+ "/Notification/Notification.txt");
							// Content that is not a JSON object throws JSONException here, outside
							// the inner try, so the surrounding catch returns null with message
							// 5005.
							JSONObject notificationFileJSONObject = new JSONObject(
									notificationFileContent);
							try {
								String device_notify_version = myPreferenceProperties
										.getProperty(
												"device_notify_version", "0");
								String device_get_more_version = myPreferenceProperties
										.getProperty(
												"device_get_more_version", "0");
								// A non-numeric version here or in settings throws
								// NumberFormatException, caught below; the loop then moves to the
								// next entry even though the date was already saved.
								int notify_version = Integer.parseInt(CommonUtils
										.getStringFromJson(
												notificationFileJSONObject,
												CommonUtils.NotificationVersionKey,
												"0"));
								int get_more_version = Integer.parseInt(CommonUtils
										.getStringFromJson(
												notificationFileJSONObject,
												CommonUtils.NotificationVersionKey,
												"0"));

								String notificationPhotoName = "";
								URL notificationFileURLProtocol = new URL(
										notificationFilePath);
								// Directory part of the URL path up to its last slash; the photo
								// base is protocol, host and that directory, so a file at /n/x.txt
								// gives a base ending in /n.
								String notificationFileBasePath = notificationFileURLProtocol
										.getFile().substring(
												0,
												notificationFileURLProtocol
														.getFile()
														.lastIndexOf('/'));
								String photoURLBasePath = notificationFileURLProtocol
										.getProtocol()
										+ "://"
										+ notificationFileURLProtocol.getHost()
										+ notificationFileBasePath;

								// The photo is fetched only when the file's version is above the
								// stored device version; both default to 0, so equal versions skip
								// it.
								if (notify_version > Integer
										.parseInt(device_notify_version)) {
									notificationPhotoName = CommonUtils
											.getStringFromJson(
													notificationFileJSONObject,
													CommonUtils.NotificationPhotoKey,
													"");
									// Downloads only a name that resolves inside the Notification
									// folder.
									if (!notificationPhotoName.isEmpty()
											&& isInNotificationFolder(notificationPhotoName)) {
										CommonUtils
												.downloadFile(
														photoURLBasePath
																+ "/"
																+ notificationPhotoName,
														CommonUtils.SDCardBasePath
																+ "/Notification/"
																+ notificationPhotoName);
									}
								}

								// Same photo download, gated on the get-more version instead.
								if (get_more_version > Integer
										.parseInt(device_get_more_version)) {
									notificationPhotoName = CommonUtils
											.getStringFromJson(
													notificationFileJSONObject,
													CommonUtils.NotificationPhotoKey,
													"");
									if (!notificationPhotoName.isEmpty()
											&& isInNotificationFolder(notificationPhotoName)) {
										CommonUtils
												.downloadFile(
														photoURLBasePath
																+ "/"
																+ notificationPhotoName,
														CommonUtils.SDCardBasePath
																+ "/Notification/"
																+ notificationPhotoName);
									}
								}

								messageText = "";
								// Returns on the first entry whose notification file was
								// downloaded and parsed, so later entries are not processed.
								return "Success";
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// No entry led to a processed notification file
					return null;
				} catch (Exception e) {
					myResponse = null;
					messageText = "5005 - Error : While getting data from server.";
					e.printStackTrace();
					return null;
				}

			}

		} catch (Exception e) {
			// An unknown host maps to 5007; any other failure, including timeouts, maps to 5010.
			if (e instanceof UnknownHostException) {
				messageText = "5007 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
			} else {
				messageText = "5010 - Error : While getting data from server.";

			}
		}

		return myResponse;
	}

	/**
	 * Resolves both paths canonically and checks that the target lies under the folder plus a
	 * separator; a name such as ../x.jpg resolves outside and yields false, as does the folder
	 * itself.
	 */
	private static boolean isInNotificationFolder(String fileName)
			throws IOException {
		File folder = new File(CommonUtils.SDCardBasePath + "/Notification");
		File target = new File(folder, fileName);
		return target.getCanonicalPath().startsWith(
				folder.getCanonicalPath() + File.separator);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (!myInfo.isEmpty()) {
			progressDlg.setMessage(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (!myInfo.isEmpty()) {
			progressDlg.dismiss();
		}
		boolean myResult = false;
		// Any result other than Success, ignoring case, counts as failure, and only null also sets
		// the service-error flag; the handler gets the original inputs back together with
		// messageText.
		if (result == null || (!result.equalsIgnoreCase("Success"))) {
			if (result == null) {
				myServiceException = true;
			}
		} else {
			myResult = true;
		}
		handler.LongRunningNotificationServiceComplete(myResult, myEmail,
				myMobile, myCouponCode, myRegistration, myServiceException,
				messageText);
	}

	/**
	 * Implemented by the context passed to the constructor and called once on the UI thread when
	 * the task finishes.
	 */
	public interface LongRunningNotificationServiceHandler {
		public void LongRunningNotificationServiceComplete(boolean result,
				String email, String mobile, String theCouponCode,
				String registration, boolean serviceerror, String message);
	}

}
