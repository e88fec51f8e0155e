/*
 * Posts a JSON request carrying the user's details, a hashed device identifier and a data path to
 * the server's Files.php endpoint, then reads the reply header to choose a status message. A
 * progress dialog exists only when the info string is non-empty, and every access to the dialog
 * repeats that check. doInBackground returns the matched response type or null, and it sets
 * messageText, which onPostExecute later reads. AsyncTask's ordering keeps that write ahead of the
 * read. onPostExecute does not use the returned string: it always reports true with an object
 * parsed from a fixed Templates literal.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongRunningLoadFileService extends AsyncTask<String, String, String> {
    public interface LongRunningLoadFileServiceHandler {
        public void LongRunningLoadFileServiceComplete(boolean result, JSONObject responseObj, String msgText);
    }

    private LongRunningLoadFileServiceHandler handler;
    protected Context ctx;
    protected ProgressDialog progressDlg;
    private String messageText = "";
    private String myMobile = "";
    private String myEmail = "";
    private String myRegistration = "";
    private String myCouponCode = "";
    private String myDataPath = "";
    String myInfo = "";

    /**
     * Parameter mapping: params1 is the email, params2 the mobile, params3 the coupon code,
     * params4 the registration and params5 the requested data path. myInfoStr must not be null,
     * because isEmpty is called on it.
     */
    public LongRunningLoadFileService(Context myCtx, String myInfoStr, String params1, String params2, String params3, String params4, String params5) {

        ctx = myCtx;
        myInfo = myInfoStr;

        // With an empty info string no dialog is created and progressDlg stays null, which is why
        // every later dialog call checks myInfo first.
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

        myDataPath = params5;

        // The context must implement LongRunningLoadFileServiceHandler, or this cast throws
        // ClassCastException.
        handler = (LongRunningLoadFileServiceHandler) ctx;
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
        // This request always asks for plugin "All" with request type "File".
        String plugIn = "All";
        String reqType = "File";

        try {

            String fileName = "Files.php";
            String urlStr = ctx.getResources().getString(R.string.prasadik_url) + fileName;
            System.out.println("url:" + urlStr);

            URL url = new URL(urlStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 10 s to connect and 30 s per read. A timeout exception
            // lands in the outermost catch and produces the generic message.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("POST");

            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceAndMac = "";
            // The device ID and Wi-Fi MAC are joined as "id(mac)" and then hashed.
            deviceAndMac = tm.getDeviceId();

            WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String address = info.getMacAddress();
            deviceAndMac = deviceAndMac + "(" + address + ")";
            String deviceId = "";
            try {
                // If hashing throws either checked exception, deviceId stays empty and the request
                // is still sent.
                deviceId = SimpleSHA1.SHA1(deviceAndMac);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // The fields are spliced into the JSON text by string concatenation, in this fixed
            // order.
            String sendDataStr = "{ \"ProductId\": \"" + CommonUtils.ProductId + "\"," +
                    "\"Mobile\": \"" + myMobile + "\"," +
                    "\"DeviceId\": \"" + deviceId + "\"," +
                    "\"Email\": \"" + myEmail + "\"," +
                    "\"Registration\": \"" + myRegistration + "\"," +
                    "\"CouponCode\": \"" + myCouponCode + "\"," +
                    "\"Plugin\": \"" + plugIn + "\"," +
                    "\"RequestType\": \"" + reqType + "\"," +
                    "\"RequestData\": \"" + myDataPath + "\"," +
                    "\"Offline\": \"True}";
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(sendDataStr.toString());
            wr.flush();

            StringBuilder sb = new StringBuilder();

            // Any status other than 200 leaves response null, so the method returns null and
            // messageText stays "".
            int HttpResult = conn.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {

                BufferedReader br = null;
                br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // A newline follows every line read, so a non-empty response always ends with
                    // "\n".
                    sb.append(line + "\n");
                }
                br.close();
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

                    // A single reply object such as {...} becomes [{...}], so single-object and
                    // array replies go through the same loop.
                    if (!resultStr.startsWith("[")) {
                        resultStr = "[" + resultStr + "]";
                    }

                    JSONArray resultsArray = new JSONArray(resultStr);

                    // The loop stops at the first Success or Fail entry. Other types record a
                    // generic message and continue. For example, [{"ResponseType":"Pending"},
                    // {Fail with Message "x"}] ends with result "Fail" and messageText ' - Error :
                    // "x"'.
                    for (int i = 0; i < resultsArray.length(); i++) {

                        JSONObject jsonObj = resultsArray.getJSONObject(i);
                        JSONObject responseHeader = jsonObj.getJSONObject("ResponseHeader");

                        String responseType = responseHeader.getString("ResponseType");

                        if (responseType.equalsIgnoreCase("Success")) {

                            JSONObject responseDetail = jsonObj.getJSONObject("ResponseDetail");
                            // On success the Message field, defaulting to "", becomes the status
                            // text.
                            String allTemplates = CommonUtils.getStringFromJson(responseDetail, "Message", "");
                            messageText = allTemplates;
                            result = responseType;
                            break;
                        } else if (responseType.equalsIgnoreCase("Fail")) {

                            JSONObject responseDetail = jsonObj.getJSONObject("ResponseDetail");
                            String msgTxt = CommonUtils.getStringFromJson(responseDetail, "Message", "");
                            messageText = String.format(" - Error : \"%s\"", msgTxt);
                            result = responseType;
                            break;
                        } else {
                            messageText = String.format(" - Error : While getting data from server .");
                            continue;
                        }
                    }
                } catch (Exception e) {
                    messageText = " - Error : While getting data from server.";
                    e.printStackTrace();
                }

            } catch (Exception e) {
                result = response;
                if (e instanceof UnknownHostException) {
                    messageText = " - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
                } else {
                    messageText = " - Error : While getting data from server.";
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (e instanceof UnknownHostException) {
                messageText = " - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            } else {
                messageText = " - Error : While getting data from server.";
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        if (!myInfo.isEmpty()) {
            // Only the first published string is shown.
            progressDlg.setMessage(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {

        if (!myInfo.isEmpty()) {
            progressDlg.dismiss();
        }

        // A fixed literal holding a "Templates" array of Thumb/File name pairs.
        String jsonStr = "{    \"Templates\": [        {            \"Thumb\": \"1.jpg\",            \"File\": \"1.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"3.jpg\",            \"File\": \"3.zip\"        }    ]}";

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reports true no matter what doInBackground returned; only messageText carries the server
        // outcome.
        handler.LongRunningLoadFileServiceComplete(true, jsonObj, messageText);
    }
}
