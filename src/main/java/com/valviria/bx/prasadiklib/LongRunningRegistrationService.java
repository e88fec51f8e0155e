/*
 * Runs a subscription check as an Android background task. The constructor captures the user's
 * details and optional progress text. doInBackground posts them as JSON to the server, reads back
 * a profile and a response detail, and refreshes local content from the folder of the
 * server-supplied notification path. Greeting, brochure and tutorial files are downloaded to .tmp
 * names, checked to parse as JSON, and only then swapped in. Quote files are fetched one by one
 * when they are newer than a date kept in preferences. Results travel from the background thread
 * to onPostExecute through the task's fields, and onPostExecute passes them to the launching
 * context through the handler interface.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Checks the subscription with the server and refreshes the downloadable content files
public class LongRunningRegistrationService extends AsyncTask<String, String, String> {
	
	/**
	 * The launching Context must implement this callback, because the constructor casts the
	 * context to it. It receives the call status, the profile fields (possibly replaced by the
	 * server), the exception flag, and the message, code, expiry, user status and division
	 * gathered in the background.
	 */
	public interface LongRunningRegistrationServiceHandler { 
		public void LongRunningRegistrationServiceComplete(boolean myServiceCallStatus,
				String myNameUpd, String myEmailUpd, String myMobileUpd, String myCouponCode, String myRegistration, boolean myServiceException, String messageText, String myDetailsCode, String myExpiryDate, String myUserStatus, String myDivision);
	}
 
	protected Context ctx;
	/**
	 * Created only when the progress text is non-empty, and null otherwise.
	 */
	protected ProgressDialog progressDlg;
	
	/**
	 * Holds either the last message from the server or a local error text, and is passed to the
	 * handler whatever the outcome.
	 */
	private String messageText = "";
	private LongRunningRegistrationServiceHandler handler;
	private String myName = "";
	private String myMobile = ""; 
	private String myEmail = ""; 
	private String myRegistration = "";
	private String myCouponCode = "";
	/**
	 * Starts false and becomes true in onPostExecute only when the background step returned null.
	 */
	private boolean myServiceException;
	private String myDetailsCode = "";
	private String myExpiryDate = "";
	/**
	 * Defaults to "0" and keeps that value when the response carries no UserStatus.
	 */
	private String myUserStatus = "0";
	private String myDivision = "";

	private boolean myForceNotificationDownload;

	/**
	 * This field is static, so every instance shares it. Each quote pass replaces it with a
	 * freshly loaded Properties object.
	 */
	private static Properties myPreferenceProperties = null;
	private File myFilePreference;

	/**
	 * Progress text. When it is empty, no dialog is created, so every dialog call below is guarded
	 * by the same emptiness check.
	 */
	String myInfo = "";
	
	/**
	 * Requires a non-null info string and a context that implements
	 * LongRunningRegistrationServiceHandler; otherwise the isEmpty call or the final cast throws.
	 * The dialog is made non-cancelable so the user cannot dismiss it while the request runs.
	 * CommonUtils.createMId runs here, before the request that sends CommonUtils.MId as DeviceId.
	 */
	public LongRunningRegistrationService(Context context, String info, String myNewName, String myNewEmail, String myNewMobile, String newCouponCode, String newRegistration, boolean forceNotificationDownload, String myNewDivision) {
		this.ctx = context;
		CommonUtils.getTimeLog("LongRunningRegistrationService 01");
		this.myInfo = info;
		if(!this.myInfo.isEmpty()){
			progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
			progressDlg.setMessage(info);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
		}
		myServiceException = false;
		
		this.myName = myNewName;
		this.myMobile = myNewMobile;
		this.myEmail = myNewEmail;
		this.myRegistration = newRegistration;
		this.myCouponCode = newCouponCode;
		this.myDivision = myNewDivision;

		this.myForceNotificationDownload = forceNotificationDownload;
		
		CommonUtils.createMId(context);
		
		handler = (LongRunningRegistrationServiceHandler) context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();			    	
		if(!myInfo.isEmpty()){
			progressDlg.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		CommonUtils.getTimeLog("LongRunningRegistrationService 02");
		String sURL = null;
		String response = null;
		try {
			
			// The endpoint is the base URL from string resources with a fixed service path
			// appended.
			sURL = ctx.getResources().getString(R.string.prasadik_url) + "/checkSubscription_Prasadik_V2.svc/CheckSubscription"; 
			CommonUtils.getTimeLog("LongRunningRegistrationService 03: " + sURL);
			
			URL url = new URL(sURL);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			 
			urlConnection.setConnectTimeout(10000); //set timeout to 10 seconds
			urlConnection.setReadTimeout(30000); //set timeout to 30 seconds
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("charset", "utf-8");
			urlConnection.setRequestMethod("POST");
		
			// Every value is sent as a string, and String.valueOf turns a null field into the text
			// "null".
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("ProductId", String.valueOf(CommonUtils.ProductId));
			jsonRequest.put("Mobile", String.valueOf(myMobile));
			jsonRequest.put("DeviceId", String.valueOf(CommonUtils.MId));
			jsonRequest.put("Email", String.valueOf(myEmail));
			jsonRequest.put("Name", String.valueOf(myName));
			jsonRequest.put("Registration", String.valueOf(myRegistration));
			jsonRequest.put("Division", String.valueOf(myDivision));
			jsonRequest.put("CouponCode", String.valueOf(myCouponCode));
			String jsonCmd = jsonRequest.toString();
			
			CommonUtils.getTimeLog("LongRunningRegistrationService 04: " + jsonCmd);
				
			// get output stream and write the input json
			OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            // The body must be written and flushed before getResponseCode, because reading the
            // status code completes the request.
            writer.write(jsonCmd.toString());
            writer.flush();
            
			StringBuilder sb = new StringBuilder();
			
			// Any status other than 200 leaves response null, so parsing is skipped and the method
			// returns null.
			if(urlConnection.getResponseCode() == 200){			
				BufferedReader br = new BufferedReader(
						new InputStreamReader((urlConnection.getInputStream()), "utf-8"));
				String sLine = "";
				while ((sLine = br.readLine()) != null) {
					sb.append(sLine + "\n");
				}
				br.close();
				response = sb.toString();
				CommonUtils.getTimeLog("LongRunningRegistrationService 4.3: ");
			}else{
				CommonUtils.getTimeLog("LongRunningRegistrationService 4.5: ");
			}
			
			if(response != null){
				CommonUtils.getTimeLog("LongRunningRegistrationService 05: " + response);				
				this.publishProgress("Please wait, querying data from server .... ");
			
				try {
					// The server may send either a single object or an array. Wrapping a single
					// object as [ {...} ] lets one loop handle both cases.
					if(!response.startsWith("[")){
						response = "[" + response + "]";
					}
					JSONArray jsonArray  = new JSONArray(response);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						// ResponseDetail is required. If it is missing, the JSONException ends the
						// whole parse and the method returns null.
						JSONObject jsonResponse = jsonArray.getJSONObject(i).getJSONObject("ResponseDetail");
						JSONObject jsonProfile = null; 
						
						// Profile is optional, so a missing one is logged and ignored.
						try {
							jsonProfile = jsonArray.getJSONObject(i).getJSONObject("Profile");
						} catch (Exception e) {
							e.printStackTrace();						
						}
						
						if(jsonProfile != null){
							String newEmail = CommonUtils.getStringFromJson(jsonProfile, "Email", "");
							String newName = CommonUtils.getStringFromJson(jsonProfile, "Name", "");
							String newMobile = CommonUtils.getStringFromJson(jsonProfile, "Mobile", "");
							
							// Only non-empty profile values replace what the caller sent, so a
							// blank field from the server keeps the local value.
							if(!newEmail.isEmpty()){
								myEmail = newEmail;
							}
							if(!newName.isEmpty()){
								myName = newName;
							}
							if(!newMobile.isEmpty()){
								myMobile = newMobile;
							}
						}
						
						// Message, Code, ExpiryDate and the NotificationFilePath read below are
						// required; a missing one aborts parsing through the JSONException
						// handler.
						String message = jsonResponse.getString("Message");
						myDetailsCode = jsonResponse.getString("Code");
						myExpiryDate = jsonResponse.getString("ExpiryDate");
						
						try {
							myUserStatus = jsonResponse.getString("UserStatus");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String packName = ctx.getApplicationContext().getPackageName();
						
						String notificationFilePath = jsonResponse.getString("NotificationFilePath");
						URI uri,uri2;
						String parent;
						uri2 = new URI(notificationFilePath);
						// resolve the folder containing the notification file
						if(!uri2.getPath().endsWith("/")){
							uri = uri2.resolve(".");
						}else{
							uri = uri2.resolve("..");
						}
						parent=uri.toString();					
						
						
						// Content refresh is skipped for one hard-coded package name. Every other
						// package updates the greeting files and, when enabled, the brochure
						// files.
						if(!packName.equals("com.valviria.dgteamxpress"))
						{
							
							boolean validDB = true;
							// Both files are first written under .tmp names, so the live copies
							// stay untouched until a complete new pair exists.
							File fProductJsonFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName + ".tmp");
							File fProductDesignDbFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName + ".tmp");
							// The JSON file is downloaded and parsed first. The design DB is
							// fetched only if that JSON is valid, and the live pair is replaced
							// only when both steps succeed.
							validDB = CommonUtils.downloadFile(parent+ CommonUtils.GreetingFolderJsonFileName, fProductJsonFile.getAbsolutePath());					
							if (validDB) {
								String file_content = CommonUtils.readFile(fProductJsonFile.getAbsolutePath()); 
								try {
									// The JSON is parsed only to check that it is valid; the
									// object itself is not used.
									JSONObject imgObj = new JSONObject(file_content);
									validDB = true;
								} catch (JSONException e) {
									e.printStackTrace();
									validDB = false;
								}	
							}
							
							if (validDB) {
								validDB = CommonUtils.downloadFile(parent+ CommonUtils.GreetingDesignDbFileName, fProductDesignDbFile.getAbsolutePath());
							}
							
							// The old files are removed first so that each rename has a free
							// destination.
							if(validDB){
								File oldProductJsonFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName);
								File oldProductDesignDbFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName);
								if(oldProductJsonFile.exists()){
									oldProductJsonFile.delete();
								}
								if(oldProductDesignDbFile.exists()){
									oldProductDesignDbFile.delete();
								}
								fProductJsonFile.renameTo(oldProductJsonFile);
								fProductDesignDbFile.renameTo(oldProductDesignDbFile);
							}
							
							// Applies the same download, validate and replace sequence to the
							// brochure files, and only when brochures are visible.
							if(CommonUtils.IsBrochureVisible){
								File fProductJsonFile1 = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BrouchureFolderJsonFileName + ".tmp");
								File fProductDesignDbFile1 = new File(CommonUtils.SDCardBasePath +  "/ProductJson/" + CommonUtils.BruchureDesignDbFileName + ".tmp");
								validDB = CommonUtils.downloadFile(parent+ CommonUtils.BrouchureFolderJsonFileName, fProductJsonFile1.getAbsolutePath());					
								if (validDB) {
									String file_content = CommonUtils.readFile(fProductJsonFile1.getAbsolutePath());
									try {
										JSONObject imgObj = new JSONObject(file_content);
										validDB = true;
									} catch (JSONException e) {
										e.printStackTrace();
										validDB = false;
									}
								}
								
								if (validDB) {
									validDB = CommonUtils.downloadFile(parent+ CommonUtils.BruchureDesignDbFileName, fProductDesignDbFile1.getAbsolutePath());
								}							
								
								if(validDB){
									File oldProductJsonFile1 = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BrouchureFolderJsonFileName);
									File oldProductDesignDbFile1 = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BruchureDesignDbFileName);
									if(oldProductJsonFile1.exists()){
										oldProductJsonFile1.delete();
									}
									if(oldProductDesignDbFile1.exists()){
										oldProductDesignDbFile1.delete();
									}
									fProductJsonFile1.renameTo(oldProductJsonFile1);
									fProductDesignDbFile1.renameTo(oldProductDesignDbFile1);
								}
							}
						}
						
						// One package keeps a single tutorial list. Every other package keeps
						// separate Hi and En lists, each validated and replaced on its own, so a
						// failure in one does not block the other.
						if(packName.equals("com.valviria.prasadik")){
							File fTutorialFile = new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurl.json.tmp");
							boolean downloadStat = CommonUtils.downloadFile(parent+ "tutorialsurl.json", fTutorialFile.getAbsolutePath());					
							if(downloadStat){
								String file_content = CommonUtils.readFile(fTutorialFile.getAbsolutePath());
								try {
									JSONObject imgObj = new JSONObject(file_content);
									downloadStat = true;
								} catch (JSONException e) {
									e.printStackTrace();
									downloadStat = false;
								}
							}
							
							if(downloadStat){
								File fTutorialsurlJson = new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurl.json");
								if(fTutorialsurlJson.exists()){
									fTutorialsurlJson.delete();
								}
								fTutorialFile.renameTo(fTutorialsurlJson);									
							}
						}else{
							boolean downloadStatHi = false;
							boolean downloadStatEn = false;
							File fTutorialFile = new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlHi.json.tmp");
							downloadStatHi = CommonUtils.downloadFile(parent+ "tutorialsurlHi.json", fTutorialFile.getAbsolutePath());
							
							File fTutorialFileEn = new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlEn.json.tmp");
							downloadStatEn = CommonUtils.downloadFile(parent+ "tutorialsurlEn.json", fTutorialFileEn.getAbsolutePath());
									
							if(downloadStatHi){
								String file_content = CommonUtils.readFile(fTutorialFile.getAbsolutePath());
								try {
									JSONObject imgObj = new JSONObject(file_content);
									downloadStatHi = true;
								} catch (JSONException e) {
									e.printStackTrace();
									downloadStatHi = false;
								}
							}
							
							if(downloadStatEn){
								String file_content = CommonUtils.readFile(fTutorialFileEn.getAbsolutePath());
								try {
									JSONObject imgObj = new JSONObject(file_content);
									downloadStatEn = true;
								} catch (JSONException e) {
									e.printStackTrace();
									downloadStatEn = false;
								}
							}
							
							if(downloadStatHi){
								File fTutorialsurlHiJson = new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlHi.json");
								if(fTutorialsurlHiJson.exists()){
									fTutorialsurlHiJson.delete();
								}
								fTutorialFile.renameTo(fTutorialsurlHiJson);									
							}
							
							if(downloadStatEn){
								File fTutorialsurlEnJson = new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlEn.json");
								if(fTutorialsurlEnJson.exists()){
									fTutorialsurlEnJson.delete();
								}
								fTutorialFileEn.renameTo(fTutorialsurlEnJson);									
							}
						}
						
						//download Quotes
						StringBuilder quotes = new StringBuilder();
						JSONArray jsonArr;
						URL quotesUrl;
						BufferedReader in;
						
						// Quote handling is best-effort. URL, IO and JSON failures here are caught
						// below and do not change the subscription result.
						try {
							quotesUrl = new URL(parent	+ "Quotes/quotes.json");
							in = new BufferedReader(
								    new InputStreamReader(quotesUrl.openStream(), "UTF8"));
							String str;
							while ((str = in.readLine()) != null) {
								quotes.append(str + "\n");
							}
							
							String QuotesJson = quotes.toString();
							in.close();
							
							JSONObject jsonData = new JSONObject(QuotesJson);	
							jsonArr = jsonData.getJSONArray("Quotes");
							// Sorts the quotes oldest first by LastModifiedDate. As a result,
							// after each successful download the saved preference date is
							// overwritten in ascending order.
							jsonArr = CommonUtils.sortJSONArray(jsonArr, new Comparator() {

								public int compare(Object object1, Object object2) throws RuntimeException {
									try { 
									  String D1 = CommonUtils.getStringFromJson(((JSONObject)object1), "LastModifiedDate", ""); 
									  String D2 = CommonUtils.getStringFromJson(((JSONObject)object2), "LastModifiedDate", "");

									  // Dates are parsed as yyyyMMdd-HH:mm in UTC. If either date
									  // cannot be parsed, the comparator returns 0 and treats the
									  // pair as equal.
									  SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HH:mm", Locale.US);
									  f.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
									  Date a = f.parse(D1); 
									  Date b = f.parse(D2);
									   
									  return a.compareTo(b); 

									 } catch(Exception e) { 
									  e.printStackTrace(); 
									 } 
									 return 0; 
								}
							});
							
							// The preference file is reloaded on every pass. A missing or
							// unreadable file leaves an empty Properties object, so the stored
							// date is empty.
							myFilePreference = ctx.getFileStreamPath(CommonUtils.PreferenceFileName);		        
							myPreferenceProperties = new Properties();
					        if(myFilePreference.exists()){
					        	try {
									FileInputStream fis = new FileInputStream(myFilePreference);
									myPreferenceProperties.loadFromXML(fis);
									fis.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
					    	}
							
							String value = "";
							
							if(myPreferenceProperties != null){
								value = myPreferenceProperties.getProperty("quotes_last_modified_date", "");
							}
							
							// An empty or unparseable stored date leaves lastModifiedStr null,
							// which forces every quote to download below. The stored date is read
							// once before the loop, so dates saved during the loop do not affect
							// later comparisons in this pass.
							SimpleDateFormat dateFormatForComparison = new SimpleDateFormat("yyyyMMdd-HH:mm");
							Date lastModifiedStr = null;
							try {
								lastModifiedStr = dateFormatForComparison.parse(value);
							} catch (ParseException e) {
								e.printStackTrace();
							}
				          
							
							for(int iQuotesCnt = 0; iQuotesCnt < jsonArr.length(); iQuotesCnt++){
								JSONObject quotObj = jsonArr.getJSONObject(iQuotesCnt);
								String quotFileName = CommonUtils.getStringFromJson(quotObj, "FileName", "");
								String quotLastModDate = CommonUtils.getStringFromJson(quotObj, "LastModifiedDate", "");
								
								String testMsgFile = CommonUtils.SDCardBasePath + "/" + "Quotes" + "/" + quotFileName;
								// Skips any FileName that resolves outside the Quotes folder, such
								// as one containing .. segments.
								if(!isInsideFolder(new File(CommonUtils.SDCardBasePath + "/" + "Quotes"), new File(testMsgFile))){
									continue;
								}

								SimpleDateFormat dateFormatForComparison2 = new SimpleDateFormat("yyyyMMdd-HH:mm");
								Date lastModifiedStr2 = null;
								try {
									lastModifiedStr2 = dateFormatForComparison2.parse(quotLastModDate);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								File filetestMsgFile = new File(testMsgFile);
								// Downloads when either date is unknown, when the stored date is
								// older than this quote's date, or when the local file is missing.
								// A quote is skipped only when its file exists and the stored date
								// is equal or newer.
								if(lastModifiedStr == null || lastModifiedStr2 == null ||
										(lastModifiedStr.compareTo(lastModifiedStr2) < 0) ||
											!filetestMsgFile.exists()){
									//download quotes	
									boolean download = CommonUtils.downloadFile(CommonUtils.dgEncodeUrlString(parent	+ "/Quotes" + "/" + quotFileName), testMsgFile);
									if(download){
										SimpleDateFormat dateFormatByMod = new SimpleDateFormat("yyyyMMdd-HH:mm");
										String sLastDate = dateFormatByMod.format(lastModifiedStr2);
										
										// The stored date changes only after a successful
										// download, and it is set to this quote's date.
										CommonUtils.setSettingPreference(ctx, "quotes_last_modified_date", sLastDate.toString());
									}
									Log.d("printDate", quotLastModDate);
								}
							}								
							
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Code "1" with message Success returns Success and ends the task. Code
						// "2" moves on to the next entry. Any other code returns its message at
						// once, which onPostExecute reports as a failed call without the exception
						// flag. For example, entries with codes 2 then 1 produce this sequence:
						// the first sets messageText, and the second returns Success.
						if (message.equalsIgnoreCase("Success") && myDetailsCode.equals("1")) {		
							messageText = message;
							return message;
						} else if(myDetailsCode.equals("2")){
							// try the next response entry
							messageText = message;
						} else {						
							messageText = message;
							return message;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Any non-JSON failure during parsing or downloads replaces the message with a
					// fixed error text. A JSONException instead keeps whatever message was already
					// set.
					messageText = "5006 - Error: While getting Data from Server.";
					e.printStackTrace();
				}
			}
			// no final message was returned from the response entries
			response = null;
		} catch (Exception e) {
			// Connection-level failures end up here. An unknown host gets its own message, which
			// points the user to the connection or the server.
			if (e instanceof UnknownHostException) {
				messageText = "5008 - Error: Unable to Connect to the Server as there might be problem with the"
						+ "Internet Connection or the Server may be down, You may try again Later.";
				
			}else{
				messageText = "5011 - Error: While getting Data from Server.";
			}			
		}
		
		// Reaching this point means no entry returned a message. On the normal path response was
		// cleared just above, so onPostExecute sees null.
		CommonUtils.getTimeLog("LongRunningRegistrationService 06: " + response);
		return response;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
	 * The trailing separator on the prefix stops a sibling folder such as Quotes2 from counting as
	 * inside Quotes. For example, base /sd/Quotes with name ../x gives /sd/x, which lacks the
	 * /sd/Quotes/ prefix, so the result is false. An IOException during canonicalisation also
	 * yields false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
		 
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
		if(!myInfo.isEmpty()){
        progressDlg.setMessage(values[0]);
		}
    }
	
	@Override
	protected void onPostExecute(String status) {
		if(!myInfo.isEmpty()){
		progressDlg.dismiss();
		}
		
		boolean myServiceCallStatus = true;
		
		if (status != null && status.equalsIgnoreCase("Success")){
			myServiceCallStatus = true;
		}else{
			myServiceCallStatus = false;
			if(status == null)
				this.myServiceException = true;
		}
		
		handler.LongRunningRegistrationServiceComplete(myServiceCallStatus, myName, myEmail, myMobile, myCouponCode, myRegistration, myServiceException, messageText, myDetailsCode, myExpiryDate, myUserStatus, myDivision);
		
	}
}
