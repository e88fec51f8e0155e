/*
 * Asks the server's GetTemplates endpoint for the templates under a folder, decodes the
 * hex-encoded JSON it returns, and extracts two lists of image data, one for the selected category
 * and one for "Brochures". doInBackground returns the decoded JSON text on success; otherwise it
 * returns null or a raw string, and it records a coded error message. The two lists and
 * messageText are fields filled in the background and read in onPostExecute. onPostExecute parses
 * the returned text again and hands the parsed object, the success flag, the message and both
 * lists to the context, which must implement the handler interface.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LongRunningLoadFolderService extends AsyncTask<String, String, String> {
    public interface LongRunningLoadFolderServiceHandler {
        public void LongRunningLoadFolderServiceComplete(boolean result, JSONObject responseObj, String msgText, ArrayList<ImageDataLatest> myImageDataArrayListGreetings, ArrayList<ImageDataLatest> myImageDataArrayListBrochures);
    }

    private LongRunningLoadFolderServiceHandler handler;
    protected Context ctx;
    protected ProgressDialog progressDlg;
    private String messageText = "";
    private String myMobile = "";
    private String myEmail = "";
    private String myRegistration = "";
    private String myCouponCode = "";
    String myInfo = "";
    String myDestinationPath = "";
    /**
     * Both lists remain null until a Success reply is parsed, so the handler can receive null for
     * either of them; the greetings list can be set while brochures stays null.
     */
    ArrayList<ImageDataLatest> myImageDataArrayListBrochures;
    ArrayList<ImageDataLatest> myImageDataArrayListGreetings;

    public LongRunningLoadFolderService(Context myCtx, String myInfoStr, String params1, String params2, String params3, String params4, String params5) {

        ctx = myCtx;
        myInfo = myInfoStr;

        if (!myInfo.isEmpty()) {
            progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(myInfo);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }

        myMobile = params2;
        myEmail = params1;
        myRegistration = params4;
        myCouponCode = params3;

        // Removes the base Themes/Templates prefix so that only the relative folder is sent. For
        // example, SDCardBasePath + "/Themes/Templates/Diwali" becomes "/Diwali". String.replace
        // removes every occurrence, not just the leading one.
        myDestinationPath = params5.replace(CommonUtils.SDCardBasePath + "/Themes/Templates", "");

        // The context must implement LongRunningLoadFolderServiceHandler, or this cast throws
        // ClassCastException.
        handler = (LongRunningLoadFolderServiceHandler) ctx;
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

        String result = null;
        String response = null;
        String plugIn = CommonUtils.GetMoreProductId;
        HttpURLConnection conn = null;

        try {
            String fileName = "/GetTemplates.svc/GetTemplate";
            String urlStr = ctx.getResources().getString(R.string.prasadik_url) + fileName;
            System.out.println("url:" + urlStr);

            URL url = new URL(urlStr);

            conn = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 10 s to connect and 30 s per read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("POST");

            // The request body carries only the plugin ID and the relative folder to look in.
            String sendDataStr = "{ \"Plugin\": \"" + plugIn + "\"," +
                    "\"LookInFolder\": \"" + myDestinationPath + "\"}";
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            // The writer is closed in finally, so the output stream is released even when the
            // write throws.
            try {
                wr.write(sendDataStr.toString());
                wr.flush();
            } finally {
                wr.close();
            }

            StringBuilder sb = new StringBuilder();

            BufferedReader br = null;
            // A status other than 200 leaves response null and returns null. The finally at the
            // end still disconnects, because it runs on every return path.
            int HttpResult = conn.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {

                br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));
                try {
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    br.close();
                }
                response = sb.toString();
            }

            if (response == null) {
                return result;
            }

            try {

                publishProgress("Please wait, querying data from server .... ");

                String resultStr = "";
                try {
                    resultStr = response;

                    // A single reply object is wrapped into a one-element array, so both reply
                    // shapes use the same loop.
                    if (!resultStr.startsWith("[")) {
                        resultStr = "[" + resultStr + "]";
                    }

                    JSONArray resultsArray = new JSONArray(resultStr);

                    // The loop stops at the first Success or Fail entry; unknown types set error
                    // 0003 and move on, so a reply of only unknown types returns null with that
                    // message.
                    for (int i = 0; i < resultsArray.length(); i++) {

                        JSONObject jsonObj = resultsArray.getJSONObject(i);
                        JSONObject responseHeader = jsonObj.getJSONObject("ResponseHeader");

                        String responseType = responseHeader.getString("ResponseType");

                        if (responseType.equalsIgnoreCase("Success")) {

                            JSONObject responseDetail = jsonObj.getJSONObject("ResponseDetail");

                            String allTemplates = CommonUtils.getStringFromJson(responseDetail, "ResponseJson", "");

                            // ResponseJson holds hex-encoded UTF-8 text. If decoding yields null,
                            // result stays null, but the loop still breaks.
                            allTemplates = CommonUtils.hexToUTF8String(allTemplates);

                            if (allTemplates != null) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(allTemplates);

                                    // The greetings list comes from the folder of
                                    // CommonUtils.SelectedType and the brochures list from
                                    // "Brochures". Either search returning no image array aborts
                                    // with code 0010 or 0009 and a null result.
                                    JSONObject myObject = CommonUtils.getRequiredFolderArray(jsonObject, CommonUtils.SelectedType);
                                    JSONArray folders = myObject.getJSONArray("Folders");
                                    JSONArray myImageFiles = CommonUtils.getAllImageFiles(folders);
                                    if (myImageFiles != null) {
                                        myImageDataArrayListGreetings = CommonUtils.getImageData(myImageFiles);
                                    } else {
                                        messageText = "0010 - Error: While getting Data from server." + "(" + CommonUtils.getMoreExceptionFolderName + ")";
                                        return null;
                                    }
                                    myObject = CommonUtils.getRequiredFolderArray(jsonObject, "Brochures");
                                    folders = myObject.getJSONArray("Folders");
                                    myImageFiles = CommonUtils.getAllImageFiles(folders);
                                    if (myImageFiles != null) {
                                        myImageDataArrayListBrochures = CommonUtils.getImageData(myImageFiles);
                                    } else {
                                        messageText = "0009 - Error: While getting Data from server." + "(" + CommonUtils.getMoreExceptionFolderName + ")";
                                        return null;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    messageText = "0004 - Error: While getting Data from Server.";
                                    return null;
                                }
                                // The decoded text, not the parsed object, is returned, so
                                // onPostExecute parses it a second time.
                                result = allTemplates;
                            }
                            break;
                        } else if (responseType.equalsIgnoreCase("Fail")) {

                            JSONObject responseDetail = jsonObj.getJSONObject("ResponseDetail");
                            String msgTxt = CommonUtils.getStringFromJson(responseDetail, "Message", "");
                            if (msgTxt.isEmpty()) {
                                msgTxt = "0012 - Error: While getting Data from Server.";
                            }
                            // A Fail reply with no message falls back to code 0012. result becomes
                            // the literal "Fail", which is not JSON.
                            messageText = String.format(" \"%s\"", msgTxt);
                            result = responseType;
                            break;
                        } else {
                            messageText = String.format("0003 - Error: While getting Data from server for this Category.");
                            continue;
                        }
                    }
                } catch (Exception e) {
                    messageText = "0004 - Error: While getting Data from Server.";
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Falls back to the raw response text, which onPostExecute then tries to parse as
                // a JSON object.
                result = response;
                if (e instanceof UnknownHostException) {
                    messageText = "0005 - Error: Unable to Connect to the Server as there might be problem with the Internet Connection Or The Server may be down, You may try again Later.";
                } else {
                    messageText = "0006 - Error: While getting Data from Server.";
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (e instanceof UnknownHostException) {
                messageText = "0005 - Error: Unable to Connect to the Server as there might be problem with the Internet Connection Or The Server may be down, You may try again Later.";
            } else {
                messageText = "0006 - Error: While getting Data from Server.";
                e.printStackTrace();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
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
        // Dismissal errors are caught, so the handler is still called.
        try {
            if (!myInfo.isEmpty()) {
                progressDlg.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObj;
        boolean resultSuccess = false;
        // Decoded JSON parses, giving true. A string like "Fail" or a raw array response throws
        // JSONException, shows the 0001 alert and gives false. null skips parsing and gives false
        // with no alert.
        if (result != null) {
            try {
                jsonObj = new JSONObject(result);
                resultSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.showAlertDialogWithFinishActivity(ctx, "0001 - Error: Invalid Response.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                resultSuccess = false;
                jsonObj = null;
            }
        } else {
            jsonObj = null;
        }

        handler.LongRunningLoadFolderServiceComplete(resultSuccess, jsonObj, messageText, myImageDataArrayListGreetings, myImageDataArrayListBrochures);
    }
}
