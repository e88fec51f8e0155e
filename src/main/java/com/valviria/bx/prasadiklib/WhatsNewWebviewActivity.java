/*
 * Hosts a WebView that shows a loader page for new designs and lets that page pick designs to
 * download into the app's Themes folder. onCreate reads the registration details from an XML
 * preference file and starts a LongRunningDownloadFolderJson task. It registers a JavaScript
 * bridge and then loads one of two loader pages, chosen by the lookInFolder extra. The
 * WebViewClient swaps the loader's bare target URL for one carrying the product and folder
 * parameters. When a page whose URL has DgGetDesign=1 finishes loading, the client either injects
 * script through the bridge (registered users) or opens the registration screen. The page's call
 * to getSelectedDesigns starts a background task that, for each URL, runs getZip, then unzip, then
 * copyFiles, and ends with an alert giving the number of failures.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Started with optional extras forceDownloadFolderJson, lookInFolder, categoryName and GetMoreId.
 * It is also the completion handler passed to the LongRunningDownloadFolderJson tasks started in
 * onCreate.
 */
public class WhatsNewWebviewActivity extends AppCompatActivity implements LongRunningDownloadFolderJson.LongRunningDownloadFolderJsonServiceHandler {

    /**
     * Holds the last URL built by shouldOverrideUrlLoading, with the product and folder parameters
     * appended.
     */
    private String myStrUrl = "";
    WebView myWebviewDisplay;
    /**
     * Set in onCreate before any page loads, and read later in onPageFinished to build the
     * injected script. With MId "A" and ProductId "7" it becomes "DgA7Web".
     */
    private String myWebInterfaceName = null;
    /**
     * Released in onDestroy only when it is non-null.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * These fields are written by the bridge's getValues, which runs on a WebView thread rather
     * than the UI thread. getValues itself reads back only myHdValue.
     */
    private String myHdValue = null;
    private String mySelectedDesignsVal = null;
    private String myCurrentIndexNo = null;
    private String myImageData1 = null;
    private String myCustomJsonPath = null;
    private String myCustomJsonData = null;
    private String myExportImagePath = null;
    /**
     * Starts as "0" and is replaced by whatever the page passes to getValues, including null.
     */
    private String myTotalImageCount = "0";
    private String myOutputType = null;
    private String myImageData2 = null;
    private String myImageData3 = null;


    private String myWhatsNewSelection = "";

    /**
     * The next four fields keep these defaults when the intent has no extras at all.
     */
    boolean myForceDownloadFolderJson = false;
    /**
     * If extras exist but lack lookInFolder, getString returns null, and onCreate then calls
     * isEmpty on it. Callers that pass extras must therefore include this key.
     */
    String myLookInFolder = "";
    String myCatName = "";
    String myGetMoreId = "";

    // Preference & common
    private static Properties myPreferenceProperties;
    /**
     * Static and shared with onPageFinished, which replaces the Properties object and re-reads the
     * file each time it handles a DgGetDesign=1 page.
     */
    private File myFilePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new_webview);

        //==============================================================================================
        // Get Bundle extras
        //==============================================================================================
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean returns false when the key is absent.
            myForceDownloadFolderJson = extras.getBoolean("forceDownloadFolderJson");
            myLookInFolder = extras.getString("lookInFolder");
            myCatName = extras.getString("categoryName");
            myGetMoreId = extras.getString("GetMoreId");
        }  //====================================================================================================

        CommonUtils.setCommonVariables(WhatsNewWebviewActivity.this, this);

        // Onclose popup
        CommonUtils.closeOnCrashApp(this);

        //==============================================================================================
        // WebView Debug setting
        //==============================================================================================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applies to every WebView in the app process from API 19 on, and lets desktop
            // developer tools attach.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //====================================================================================================


        //====================================================================================================
        // Intialize web view
        //====================================================================================================
        myWebviewDisplay = (WebView) findViewById(R.id.webviewWhatsNew);
        // With the clears here and LOAD_NO_CACHE below, each opening of this screen fetches the
        // pages from the network again.
        myWebviewDisplay.clearCache(true);
        myWebviewDisplay.clearHistory();
        myWebviewDisplay.clearFormData();

        WebSettings settings = myWebviewDisplay.getSettings();
        // JavaScript is needed both for the bridge registered later and for the script URL
        // injected in onPageFinished.
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Runs only on API 16 and up, where setAllowUniversalAccessFromFileURLs exists.
            fixNewAndroid(myWebviewDisplay);
        }

        // A plain WebChromeClient hands page events such as JavaScript dialogs to the WebView's
        // default handling.
        myWebviewDisplay.setWebChromeClient(new WebChromeClient() {});

        myWebviewDisplay.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Check for closure
                if (url.contains("abhigna.html")) {

                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                //==============================================================================================
                // On old versions serve asset urls with a query string directly from the assets
                //==============================================================================================
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    String filePath = "";
                    // indexOf equal to 0 means the URL starts with the asset prefix.
                    if (url.indexOf("file:///android_asset") == 0) {
                        if (url.contains("?")) {
                            filePath = url.substring(22, url.length());
                            filePath = filePath.substring(0, filePath.indexOf("?"));
                            try {
                                InputStream is = getAssets().open(filePath);
                                // Every file served this way is labelled text/html in Cp1252,
                                // whatever its real type.
                                return new WebResourceResponse("text/html", "Cp1252", is);
                            } catch (IOException e) {
                                // Returning null hands the request back to the WebView's normal
                                // loading.
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    // On newer versions no request is intercepted here.
                    return super.shouldInterceptRequest(view, url);
                }
                //==============================================================================================
            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url){
                // Reaching the close marker finishes the activity. Control then falls to the final
                // return false, so the WebView still loads that URL.
                final String StrCheckUrl = "abhigna.html?close=1";
                if (url.contains(StrCheckUrl)) {

                    finish();
                }
                // Only the bare page URL (the loader's) is swapped for the one with the app's
                // parameters; a URL that already has a query, such as the page's own
                // DgGetDesign=1 form, loads as it is.
                else if (url.contains("?")) {
                    return false;
                }
                else if (url.contains(getResources().getString(R.string.whatsNewUrl))) {
                        myStrUrl = getResources().getString(R.string.whatsNewUrl) + "?ProductId=" + myGetMoreId + "&PluginId=" + CommonUtils.ProductId;
                        myWebviewDisplay.loadUrl(myStrUrl);
                        // Returning true cancels the original navigation, since loadUrl has
                        // already started the rewritten one.
                        return true;
                }
                else if (url.contains(getResources().getString(R.string.getMoreDesignsUrl))) {
                        // The folder and category extras are appended as they are, without URL
                        // encoding.
                        myStrUrl = getResources().getString(R.string.getMoreDesignsUrl) + "?ProductId=" + myGetMoreId + "&PluginId=" + CommonUtils.ProductId + "&LookinFolder=" + myLookInFolder + "&CatName=" + myCatName;

                        myWebviewDisplay.loadUrl(myStrUrl);
                        return true;
                    }

                return false;
            }

            @Override
            public void onPageFinished (WebView view, String url){

                // Registration is read from the preference file each time such a page finishes, so
                // a registration completed after the activity opened still counts here.
                if (url.contains("DgGetDesign=1")) {

                    // String to get registration. If registration is false then false will be given
                    String registration = "";

                    // Preference & common
                    myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
                    // Replaces the static Properties object that onCreate filled.
                    myPreferenceProperties = new Properties();

                    // Check for file existence
                    if (myFilePreference.exists()) {

                        // If the file is missing or unreadable, registration stays "", which is
                        // not "true", so the user is sent to register.
                        try {
                            // Read from Xml file
                            FileInputStream in = new FileInputStream(myFilePreference);
                            myPreferenceProperties.loadFromXML(in);
                            in.close();

                            // Get the value
                            registration = myPreferenceProperties.getProperty("registration", "false");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Check for Registration
                    if(registration.equals("true")){

                        // Create the string
                        String javaScriptString = CommonUtils.getMoreJavaScript(myWebInterfaceName);

                        // Load the javascript
                        myWebviewDisplay.loadUrl(javaScriptString);

                    }
                    else {

                        // Ask the user to register
                        Intent aboutPage = new Intent(WhatsNewWebviewActivity.this, PrasadikRegistrationActivity.class);
                        // These extras ask the registration screen to show the given message and
                        // no coupon purchase option.
                        aboutPage.putExtra("show_reg_msg", true);
                        aboutPage.putExtra("reg_msg", "To download or use new designs, you need to register your app.");
                        aboutPage.putExtra("buy_order_coupon", false);
                        // The result arrives in onActivityResult, which only passes it to the
                        // superclass.
                        startActivityForResult(aboutPage, 106);
                    }

                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The toast shows code 6007 followed by the WebView's error text.
                Toast.makeText(WhatsNewWebviewActivity.this, "6007 - Error! " + description, Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });


        //==============================================================================================
        // Get Preference
        //==============================================================================================
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        // Reloads the same preference file that onPageFinished reads, this time for the details
        // passed to the folder JSON task.
        myPreferenceProperties = new Properties();
        String registration = "0";

        // Each detail stays "" (and the user status stays "0") when the file is missing or reading
        // it throws.
        String reg_email = "";
        String reg_mobile = "";
        String reg_coupon_code = "";
        String reg_user_status = "0";

        // Check for file existence
        if (myFilePreference.exists()) {

            try {

                // Read from Xml file
                FileInputStream in = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(in);
                in.close();

                // Get the value
                registration = myPreferenceProperties.getProperty("registration", "false");

                // Get other Attributes
                reg_email = myPreferenceProperties.getProperty("reg_email", "");
                reg_mobile = myPreferenceProperties.getProperty("reg_mobile", "");

                reg_coupon_code = myPreferenceProperties.getProperty("reg_coupon_code", "");

                reg_user_status = myPreferenceProperties.getProperty("registration_user_status", "0");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //==============================================================================================

        DisplayBrandMobileActivityWebAppInterface objDisplayBrandMobileActivityWebAppInterface = new DisplayBrandMobileActivityWebAppInterface(this);
        // Built from CommonUtils.MId and ProductId, so the page must call the bridge under this
        // exact name.
        myWebInterfaceName = String.format("Dg%sWeb", CommonUtils.MId + CommonUtils.ProductId);
        // The bridge takes effect from the next page load, so it is added before the loadUrl calls
        // below.
        myWebviewDisplay.addJavascriptInterface(objDisplayBrandMobileActivityWebAppInterface, myWebInterfaceName);

        String packageName = WhatsNewWebviewActivity.this.getApplicationContext().getPackageName();

        // An empty lookInFolder selects the what's-new loader; any other value selects the
        // get-more loader. The loader page then navigates to the URL that shouldOverrideUrlLoading
        // rewrites.
        if(myLookInFolder.isEmpty())
        {
            // The two calls differ only in the last boolean, which is true here and false in the
            // get-more branch. The task reports back through
            // LongRunningDownloadFolderJsonServiceComplete on this activity.
            LongRunningDownloadFolderJson objLongRunningDownloadFolderJson = new LongRunningDownloadFolderJson(this, "", reg_email, reg_mobile, reg_coupon_code, "false",true,true);
            objLongRunningDownloadFolderJson.execute();

            // The page path is built from the bundle_path string resource plus the Data folder.
            myWebviewDisplay.loadUrl(getResources().getString(R.string.bundle_path) + "/Data/whatsnew_designs_loader.htm");
        }
        else {

                LongRunningDownloadFolderJson objLongRunningDownloadFolderJson = new LongRunningDownloadFolderJson(this, "", reg_email, reg_mobile, reg_coupon_code, "false", true, false);
                objLongRunningDownloadFolderJson.execute();

                myWebviewDisplay.loadUrl(getResources().getString(R.string.bundle_path) + "/Data/getmore_designs_loader.htm");

        }

        if (reg_user_status.equals("2")) {

        } else {

        }
    }

    @Override
    public void onBackPressed() {

        // Kill this activity
        super.onBackPressed();
    }

    //==============================================================================================
    // On Destroy
    //==============================================================================================
    @Override
    protected void onDestroy() {

        // Wake lock release
        if (wakeLock != null)
            wakeLock.release();


        super.onDestroy();
    }
    //====================================================================================================


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Records the new orientation in the shared CommonUtils.Orientation.
        super.onConfigurationChanged(newConfig);

        // Update screen orientation
        CommonUtils.Orientation = newConfig.orientation;

        // Check for landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Repeats the call made in onCreate each time the activity returns to the foreground.
        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * Gives two lowercase hex digits. For example, (byte)0xAF is -81. -81 >> 4 sign-extends to -6,
     * and the 0x0f mask turns that into 10, giving 'a'. -81 & 0x0f is 15, giving 'f', so the
     * result is "af".
     */
    public static String byteToHex(byte b) {
        // Returns hex String representation of byte b
        char[] hexDigit = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }

    protected void fixNewAndroid(WebView webV) {
        try {
            // With this off, pages loaded from file URLs cannot read content from other origins.
            webV.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (NullPointerException e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_display, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads strUrl into destFolder and returns true once the whole body is written, or false
     * on a malformed URL or any IOException. The file name is taken before spaces are encoded, so
     * ".../My Design.zip" is requested as "My%20Design.zip" but saved as "My Design.zip".
     * destFolder must already exist, or FileOutputStream throws and the method returns false.
     */
    Boolean getZip(String strUrl, String destFolder) {
        URL myFileUrl = null;
        try {

            String fileName = new File(strUrl).getName();
            // Only spaces are encoded; other characters go into the URL as they are.
            strUrl = strUrl.replaceAll(" ","%20");
            myFileUrl = new URL(strUrl);

            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();

            // A server that stalls for 30 seconds at connect or read time raises an IOException,
            // so the design counts as failed instead of blocking the task.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect is not followed.
            conn.setInstanceFollowRedirects(true);

            // The nested finally blocks close the file, then the input stream, then the
            // connection, even when the copy throws. The exception then reaches the outer catch
            // and the method returns false.
            try {
                InputStream is = conn.getInputStream();
                try {
                    File file = new File(destFolder, fileName);

                    OutputStream output = new FileOutputStream(file);
                    try {
                        copyStreamOrThrow(is, output);
                    } finally {
                        output.close();
                    }
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Extracts _zipFile into _targetLocation and returns 10 on success or 0 on any failure. Only
     * opening the archive, or closing it in a catch, can throw to the caller.
     */
    private int unzip(String _zipFile, String _targetLocation) throws IOException {

        int myErrorCode = 0;

        File zipFile = new File(_zipFile);
        File tempSaveDir = new File(_targetLocation);
        ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry ze; (ze = zipIn.getNextEntry()) != null; ) {
                File file = new File(tempSaveDir, ze.getName());
                // Canonical paths resolve "..", so entry "../x.png" under "/s/ZipDesign/d"
                // resolves to "/s/ZipDesign/x.png". That path fails the prefix test and the method
                // returns 0. Entries already written stay on disk.
                String canonicalPath = file.getCanonicalPath();
                String canonicalDir = tempSaveDir.getCanonicalPath();
                // Appending the separator stops a sibling such as "/s/ZipDesign/d2" from matching
                // the prefix "/s/ZipDesign/d".
                if (!canonicalPath.equals(canonicalDir) && !canonicalPath.startsWith(canonicalDir + File.separator)) {
                    // Entry points outside the target folder
                    zipIn.close();
                    myErrorCode  = 0;
                    return myErrorCode ;
                }
                // A file entry needs its parent folder, because archives need not list directory
                // entries before the files inside them.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                // The FileNotFoundException is caught by the outer catch below and becomes return
                // code 0.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so each file gets only its own bytes.
                    for (int c; (c = zipIn.read(buffer)) != -1; )
                        fos.write(buffer, 0, c);
                } catch (Exception ex) {
                    zipIn.close();
                    ex.printStackTrace();
                    myErrorCode  = 0;
                    return myErrorCode ;
                } finally {
                    fos.close();
                }
            }
        } catch (Exception ex) {
            zipIn.close();
            ex.printStackTrace();
            myErrorCode  = 0;
            return myErrorCode ;
        }
        zipIn.close();
        myErrorCode  = 10;
        return myErrorCode ;
    }

    /**
     * Moves the folders extracted from one design zip under Themes, and returns true once all
     * copies have run, or false on a rejected target or an IOException. A zip with a top-level
     * Templates folder is treated as clipart-bearing; any other zip has its folders copied
     * straight into Themes.
     */
    boolean copyFiles(String srcBasePath, String templateTargetPath) {

        try {

            // The target folders come from the page's design URL, so one outside Themes is refused.
            File themesFolder = new File(CommonUtils.SDCardBasePath + "/Themes");
            // isInsideFolder decides whether the target lies under Themes; if it does not, nothing
            // is copied.
            if (!LongRunningDownloadDgDesign.isInsideFolder(themesFolder, new File(templateTargetPath))) {
                return false;
            }

            //--------------------------------------------------------------------------------------------
            // List all folder files from zip dir in Temp/TempZip
            //--------------------------------------------------------------------------------------------
            ArrayList<String> assetList = CommonUtils.listFoldersFromSDCard(srcBasePath);
            //-------------------------------------------------------------------------------------------
            //-------------------------------------------------------------------------------------------
            // Zip that contains a Templates folder
            //-------------------------------------------------------------------------------------------
            if (assetList.contains("Templates")) {
                // Sets the shared CommonUtils.ClipartFolderName, which later code reads. For
                // example, target ".../Themes/Templates/Greetings/Birthday" gives
                // "Greetings/Birthday" and the "Clipart" folder. A target with "Brochures" and no
                // "Greetings" uses "BrochureClipart".
                int indexOfGreetings = templateTargetPath.indexOf("Greetings");
                CommonUtils.ClipartFolderName = "Clipart";
                if (indexOfGreetings == -1) {
                    indexOfGreetings = templateTargetPath.indexOf("Brochures");
                    CommonUtils.ClipartFolderName = "BrochureClipart";
                }
                // Neither word in the target means the design cannot be placed, so the method
                // fails before copying anything.
                if (indexOfGreetings == -1) {
                    return false;
                }
                String modTemplateTargetPath = templateTargetPath.substring(indexOfGreetings, templateTargetPath.length());
                if (!LongRunningDownloadDgDesign.isInsideFolder(themesFolder, new File(themesFolder, CommonUtils.ClipartFolderName + "/" + modTemplateTargetPath))) {
                    return false;
                }
                // move all assets one by one
                for (int i = 0; i < assetList.size(); i++) {
                    // An asset path matching the clipart destination, used to check whether a file
                    // is already bundled with the app.
                    String path = "BMX-Demo/Themes/" + CommonUtils.ClipartFolderName + "/" + modTemplateTargetPath;
                    // Clipart is split three ways. Top-level files go to Themes/<clipart folder>.
                    // F05 and F06 go file by file into a per-template folder. Any other subfolder
                    // goes to Themes/<clipart folder>/<subfolder>. The source Clipart folder is
                    // then deleted.
                    if (assetList.get(i).toString().equalsIgnoreCase("Clipart")) {
                        ArrayList<String> assetListFiles = CommonUtils.listFilesFromSDCard(srcBasePath + "/" + assetList.get(i).toString());
                        for (int j = 0; j < assetListFiles.size(); j++) {
                            File destinationFile = new File(srcBasePath + "/" + assetList.get(i).toString() + "/" + assetListFiles.get(j).toString());
                            CommonUtils.copyDirectoryOrFile(destinationFile, new File(CommonUtils.SDCardBasePath + "/Themes/" + CommonUtils.ClipartFolderName + "/" + assetListFiles.get(j).toString()));
                        }
                        ArrayList<String> assetInternal = CommonUtils.listFoldersFromSDCard(srcBasePath + "/" + assetList.get(i).toString());
                        for (int k = 0; k < assetInternal.size(); k++) {

                            if (assetInternal.get(k).equalsIgnoreCase("F05") || assetInternal.get(k).equalsIgnoreCase("F06")) {
                                File[] listFiles = new File(srcBasePath + "/" + assetList.get(i).toString() + "/" + assetInternal.get(k).toString()).listFiles();
                                ArrayList<String> assetInternal2 = new ArrayList<>();
                                boolean fileExist = false;
                                for (int l = 0; l < listFiles.length; l++) {
                                    assetInternal2.add(listFiles[l].getName());
                                }
                                for (int l = 0; l < assetInternal2.size(); l++) {
                                    InputStream ips;
                                    try {
                                        // Opening the asset is only a probe for whether the file
                                        // exists; an IOException means the file is not bundled.
                                        ips = getAssets().open(path + "/" + assetInternal.get(k).toString() + "/" + assetInternal2.get(l).toString());
                                        fileExist = true;
                                        // Closes the stream if exists
                                        ips.close();
                                    } catch (IOException e) {
                                        fileExist = false;
                                    }
                                    // Copy only the files that are not already in the assets
                                    if (!fileExist) {
                                        File destinationFile = new File(srcBasePath + "/" + assetList.get(i).toString() + "/" + assetInternal.get(k).toString() + "/" + assetInternal2.get(l).toString());
                                        File destination = new File(CommonUtils.SDCardBasePath + "/Themes/" + CommonUtils.ClipartFolderName + "/" + modTemplateTargetPath + "/" + assetInternal.get(k).toString() + "/" + assetInternal2.get(l).toString());
                                        CommonUtils.copyDirectoryOrFile(destinationFile, destination);
                                    }
                                }
                            } else {
                                CommonUtils.copyDirectoryOrFile(new File(srcBasePath + "/" + assetList.get(i).toString() + "/" + assetInternal.get(k).toString()), new File(CommonUtils.SDCardBasePath + "/Themes/" + CommonUtils.ClipartFolderName + "/" + assetInternal.get(k).toString()));
                            }
                        }
                        CommonUtils.DeleteRecursiveFolder(new File(srcBasePath + "/" + assetList.get(i).toString()), true, true);
                    } else if (!assetList.get(i).toString().equalsIgnoreCase("Templates")) {
                        CommonUtils.copyDirectoryOrFile(new File(srcBasePath + "/" + assetList.get(i).toString() + "/"), new File(CommonUtils.SDCardBasePath + "/Themes/" + assetList.get(i).toString() + "/"));
                        CommonUtils.DeleteRecursiveFolder(new File(srcBasePath + "/" + assetList.get(i).toString()), true, true);
                    }
                }
                //So now we have Templates folder inside TempZip folder
                CommonUtils.copyDirectoryOrFile(new File(srcBasePath + "/Templates/"), new File(templateTargetPath + "/"));
                //rename .png to .pri
                File folder = new File(templateTargetPath);
                // Only files directly in the target folder are renamed. The test is
                // case-sensitive, so "card.PNG" keeps its name, while "card.png" becomes the
                // getFilenameWithoutExt of its path plus ".pri".
                File[] filesArray = folder.listFiles();
                if (filesArray != null && filesArray.length > 0) {
                    for (int i = 0; i < filesArray.length; i++) {
                        File file = filesArray[i];
                        String filePath = file.getAbsolutePath();
                        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                        if (extension.equals("png")) {
                            String fileNameWithoutExtension = CommonUtils.getFilenameWithoutExt(filePath);
                            File fromFile = file;
                            File toFile = new File(fileNameWithoutExtension + ".pri");
                            // An existing .pri of the same name is deleted first so the renamed
                            // file takes its place.
                            if (toFile.exists()) {
                                toFile.delete();
                            }
                            boolean finished = fromFile.renameTo(toFile);
                        }
                    }
                }
                //Delete the extracted folder
                CommonUtils.DeleteRecursiveFolder(new File(srcBasePath + "/"), false, true);
            } else {
                // For non clipart zip
                for (int i = 0; i < assetList.size(); i++) {
                    // Each top-level folder goes to Themes/<folder> and is removed from the
                    // source. Whatever remains at the source root is then copied into
                    // templateTargetPath.
                    CommonUtils.copyDirectoryOrFile(new File(srcBasePath + "/" + assetList.get(i).toString() + "/"), new File(CommonUtils.SDCardBasePath + "/Themes/" + assetList.get(i).toString() + "/"));
                    CommonUtils.DeleteRecursiveFolder(new File(srcBasePath + "/" + assetList.get(i).toString()), true, true);
                }
                // Copy directory
                CommonUtils.copyDirectoryOrFile(new File(srcBasePath + "/"), new File(templateTargetPath + "/"));
                CommonUtils.DeleteRecursiveFolder(new File(srcBasePath + "/"), false, true);
            }

            // Reached only when no IOException was thrown.
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Any exception simply ends the
     * copy, and the caller is not told.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Lets read and write errors propagate, so getZip can report a failed download as false.
     */
    private static void copyStreamOrThrow(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[1024];
        for (int count; (count = is.read(bytes)) != -1; )
            os.write(bytes, 0, count);
    }

    /**
     * The OR test is true when the sticky immersive bit is already set. In that case the three
     * flags are ORed in, keeping the bars hidden. Otherwise each flag is flipped with XOR, which
     * sets the ones that are clear. Each flag is applied only on the API level that defines it.
     */
    private void hideBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // Set the new desired UI flags.
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Flips each flag, so two calls restore the original state, for example showing the bars again
     * after hiding them.
     */
    public void toggleHideyBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // Navigation bar hiding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Set the new desired UI flags.
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

//==============================================================================================
    // On activity result
//==============================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);


    }

    /**
     * Maps 0 to 9 to '0' to '9' and 10 to 15 to 'a' to 'f'; for example, 11 gives 'b'. Values
     * outside 0 to 15 give non-hex characters, such as 16 giving 'g'.
     */
    public static char toHexChar(int i) {
        return (char) ((0 <= i) && (i <= 9) ? '0' + i : 'a' + (i - 10));
    }
    //==============================================================================================

    @Override
    public void LongRunningDownloadFolderJsonServiceComplete(boolean isError, String status, String reg_email, String reg_mobile, String reg_coupon_code, boolean finishActivity, String userStatus) {

    }


    // Interface exposed to the page's JavaScript
    private class DisplayBrandMobileActivityWebAppInterface {
        /**
         * Stored on creation, while the methods below act directly on the outer activity's fields.
         */
        Activity myActivity;

        DisplayBrandMobileActivityWebAppInterface(Activity a) {
            myActivity = a;
        }

        /**
         * Called by page script on a WebView background thread, and stores all ten values. hdValue
         * must not be null, because its length is read. A value of "back" closes the activity; an
         * empty value shows error 5009.
         */
        @JavascriptInterface
        public void getValues(String hdValue, String currentIndexNo, String imageData1, String customJsonPath, String customJsonData, String exportImagePath, String totalImageCount, String outputType, String imageData2, String imageData3){

            myHdValue = hdValue;
            myCurrentIndexNo = currentIndexNo;
            myImageData1 = imageData1;
            myCustomJsonPath = customJsonPath;
            myCustomJsonData = customJsonData;
            myExportImagePath = exportImagePath;
            myTotalImageCount = totalImageCount;
            myOutputType = outputType;
            myImageData2 = imageData2;
            myImageData3 = imageData3;

            if (myHdValue.length() > 0) {

                if (myHdValue.equals("back")) {
                    finish();
                }

            } else {
                Toast.makeText(WhatsNewWebviewActivity.this, "5009 - Error : While getting values for processing.", Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void getSelectedDesigns(String selectedDesignsVal){

            // A comma-separated list of zip URLs, for example "u1,u2", which starts two downloads.
            // An empty string splits into one empty URL, which getZip rejects as malformed, so the
            // task reports 1 failure out of 1.
            mySelectedDesignsVal = selectedDesignsVal;

            String[] imageArr = mySelectedDesignsVal.split(",");

            new LongRunningWhatsNewWebView(WhatsNewWebviewActivity.this, "Please wait... ", imageArr).execute();
        }

        /**
         * Runs the selected designs one after another off the UI thread behind a modal progress
         * dialog, then reports the failure count in an alert.
         */
        public class LongRunningWhatsNewWebView extends AsyncTask<String, String, Boolean> {
            protected Context ctx;
            protected ProgressDialog progressDlg;
            private String[] myDesignValue;
            /**
             * Incremented once for each design that fails at download, unzip or copy.
             * onPostExecute builds its message from this count, not from the Boolean result.
             */
            private int myErrorCount = 0;

            public LongRunningWhatsNewWebView(Context context, String message, String[] designValue) {
                super();

                this.ctx = context;
                this.myDesignValue = designValue;

                // Not cancelable, so the user waits until onPostExecute dismisses it.
                progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
                progressDlg.setMessage(message);
                progressDlg.setIndeterminate(true);
                progressDlg.setCancelable(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDlg.show();
            }

            @Override
            protected Boolean doInBackground(String... params) {

                boolean allSuccess = true;
                myErrorCount = 0;

                for(int i=0; i< myDesignValue.length; i++) {
                    // Each zip is saved in Temp/TempZip under its URL file name, which unzip then
                    // opens by the same name.
                    if (getZip(myDesignValue[i], CommonUtils.SDCardBasePath + "/Temp/TempZip")) {

                        File source = new File(myDesignValue[i]);
                        String zipFileName = CommonUtils.getFilenameWithoutExt(source.getName());

                        // Unzip the file in a folder
                        int returnStatus = 0;
                        try {
                            // Each design is extracted into its own folder named after the zip
                            // without its extension. An IOException leaves returnStatus at 0,
                            // which counts as a failure.
                            returnStatus = unzip(CommonUtils.SDCardBasePath + "/Temp/TempZip/" + source.getName(), CommonUtils.SDCardBasePath + "/Temp/TempZip/ZipDesign/" + zipFileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (returnStatus == 10) {
                            // Each URL must contain "/Templates", since an index of -1 makes
                            // substring throw. For example,
                            // ".../D/Templates/Greetings/Birthday/card.zip" becomes
                            // "<base>/Themes/Templates/Greetings/Birthday/card.zip", whose parent
                            // is the target folder.
                            int indexOfTemplates = myDesignValue[i].lastIndexOf("/Templates");
                            String getSubString = myDesignValue[i].substring(0, indexOfTemplates);
                            String templateTargetPath = myDesignValue[i].replace(getSubString, CommonUtils.SDCardBasePath + "/Themes");
                            File template = new File(templateTargetPath);
                            String templateTargetDirPath = template.getParent();
                            // When the shared flag is set, the folder path is converted through
                            // getFolderCodePath.
                            templateTargetDirPath = (CommonUtils.IsUnicodeFolderStructure) ? CommonUtils.getFolderCodePath(templateTargetDirPath) : templateTargetDirPath;

                            String srcBasePath = CommonUtils.SDCardBasePath + "/Temp/TempZip/ZipDesign/" + zipFileName;
                            // The path came from a URL, so "%20" is turned back into spaces for
                            // the local folder name.
                            String targetBasePath = templateTargetDirPath.replaceAll("%20", " ");

                            boolean copyStatus = copyFiles(srcBasePath, targetBasePath);

                            if (!copyStatus) {
                                myErrorCount++;
                            }
                        } else {
                            myErrorCount++;
                        }
                    } else {
                        myErrorCount++;
                    }
                }

                return allSuccess;
            }

            @Override
            protected void onProgressUpdate(String... message) {
                super.onProgressUpdate(message);

            }

            @Override
            protected void onPostExecute(Boolean doneSuccessfully) {
                progressDlg.dismiss();

                String alertMessage;

                // For example, 3 designs with 1 failure give "2301 - Error: Unable to download 1
                // designs out of 3."
                if(myErrorCount > 0)
                    alertMessage = "2301 - Error: Unable to download " + myErrorCount + " designs out of " + myDesignValue.length + ".";
                else if(myDesignValue.length ==1)
                    alertMessage = myDesignValue.length + " selected design is downloaded.";
                else
                    alertMessage = myDesignValue.length  + " selected designs are downloaded.";

                // Shown on the activity that started the task, once the progress dialog has been
                // dismissed.
                CommonUtils.showAlertDialogWithFinishActivity(ctx, alertMessage, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }

    }

}
