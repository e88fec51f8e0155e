/*
 * Hosts a WebView that first opens a local loader page under bundle_path. When the page asks for
 * the design-server URL, it loads that URL with ?type=VisitingCard instead, and it closes itself
 * when a page named close.html is requested. The page talks back through a JavaScript bridge: a
 * getActionValues call carrying design JSON starts a LongRunningDownloadDocumentDesign task, and
 * that task reports to LongRunningDownloadDocumentDesignComplete, which shows a dialog and
 * finishes the activity. SSL failures end the activity through a dialog, other load errors only
 * show a toast, and both messages start with the "25" prefix.
 */
package com.valviria.bx.prasadiklib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitingCardDesignWebView extends AppCompatActivity implements LongRunningDownloadDocumentDesign.LongRunningDownloadDocumentDesignHandler {

    private WebView myWebviewGetProductDesign;
    private Button myButtonBackGetProductDesign;
    private ImageView myImageViewGetProductDesignHome;
    private RelativeLayout myRelativeLayoutGetProductDesign;
    /**
     * Prepended to error codes, so messages read "2504 Error - ..." for SSL failures and "2501 -
     * Error! ..." for load errors.
     */
    private String mySpErrorPrefix = "25";

    private String myWebInterfaceName = null;
    /**
     * Last redirect target built in takeActionOnLoadOfPage: the design URL followed by
     * ?type=VisitingCard.
     */
    private String myStrUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_visiting_card_design_web_view);

        // Set the common variable for the application
        CommonUtils.setCommonVariables(this, this);

        CommonUtils.closeOnCrashApp(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets desktop developer tools inspect this app's WebViews on API 19 and above.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        myWebviewGetProductDesign = (WebView) findViewById(R.id.webViewGetProductDesign);

        // Cache, history and form data are wiped before the first load, and LOAD_NO_CACHE below
        // keeps later requests off the cache, so pages come from the network rather than a stored
        // copy.
        myWebviewGetProductDesign.clearCache(true);
        myWebviewGetProductDesign.clearHistory();
        myWebviewGetProductDesign.clearFormData();
        WebSettings webSettingGetProductDesign = myWebviewGetProductDesign.getSettings();
        webSettingGetProductDesign.setJavaScriptEnabled(true);
        webSettingGetProductDesign.setAllowContentAccess(true);
        webSettingGetProductDesign.setAllowFileAccess(true);
        webSettingGetProductDesign.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettingGetProductDesign.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettingGetProductDesign.setMediaPlaybackRequiresUserGesture(false);
        }


        webSettingGetProductDesign.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Runs only on API 16 and above, where setAllowUniversalAccessFromFileURLs exists.
            fixNewAndroid(myWebviewGetProductDesign);
        }
        myWebviewGetProductDesign.setWebChromeClient(new WebChromeClient() {
        });
        myWebviewGetProductDesign.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The path is only logged; takeActionOnLoadOfPage matches on the full URL string
                // passed as its third argument.
                String urlWithToken = request.getUrl().getPath();
                String url = request.getUrl().toString();
                Log.d("ASTODO", "N : shouldOverrideUrlLoading() :- " + urlWithToken + "\n" + url);

                // Both overloads check for API 24, so exactly one of them handles a navigation:
                // this one from Android N up, the String overload below it on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (takeActionOnLoadOfPage(view, urlWithToken, url)) return true;
                }

                // Falling through to super lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if (takeActionOnLoadOfPage(view, url, url)) return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the request, so the page never proceeds past a
                // certificate error; the dialog then closes the activity with no result.
                super.onReceivedSslError(view, handler, error);
                CommonUtils.showAlertDialogWithFinishActivity(GetVisitingCardDesignWebView.this, mySpErrorPrefix + "04 Error - Could not continue due to ssl error.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a short toast is shown, and the activity stays open on the failed page.
                Toast.makeText(GetVisitingCardDesignWebView.this, mySpErrorPrefix + "01 - Error! " + description, Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        DisplayProductDesignWebAppInterface callAndroidObjectViewProduct = new DisplayProductDesignWebAppInterface(GetVisitingCardDesignWebView.this);

        myWebInterfaceName = String.format("Dg%sWebDesign", "VistaBizz");
        // The name formats to "DgVistaBizzWebDesign", which page scripts use as
        // window.DgVistaBizzWebDesign to reach the @JavascriptInterface methods below.
        myWebviewGetProductDesign.addJavascriptInterface(callAndroidObjectViewProduct, myWebInterfaceName); // Call Android from JavaScript
        myWebviewGetProductDesign.loadUrl(getResources().getString(R.string.bundle_path) + "/Data/get_document_designs_loader.html");

    }

    /**
     * Returns true only for the design URL, which cancels the requested navigation and loads the
     * same address with ?type=VisitingCard instead. For close.html it finishes the activity but
     * still returns false, so the WebView goes on to load that page. Matching uses contains, so
     * any URL holding the design URL as a substring takes the first branch.
     */
    private boolean takeActionOnLoadOfPage(WebView view, String urlWithToken, String url) {
        if (url.contains(getResources().getString(R.string.get_document_design_url))) {
            myStrUrl = getResources().getString(R.string.get_document_design_url) + "?type=VisitingCard";
            myWebviewGetProductDesign.loadUrl(myStrUrl);
            return true;
        } else if (url.contains("close.html")) {
            finish();
        }
        return false;
    }

    /* This method is written to handle Universal file access, which the loader page (a jump to the server) does not need */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void fixNewAndroid(WebView webView) {
        // A NullPointerException from the settings call is swallowed, so onCreate continues
        // without this setting.
        try {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Called when the download task ends. A non-empty sourcePath shows the task's message in a
     * dialog that finishes the activity: with RESULT_OK and isSyncDesigns=true on success, or with
     * CommonUtils.NO_RESULT on failure. An empty sourcePath does nothing and leaves the user on
     * the web page.
     */
    @Override
    public void LongRunningDownloadDocumentDesignComplete(boolean status, String sourcePath, String message, boolean isVisitingCard) {

        if (status) {
            if (!sourcePath.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("isSyncDesigns", true);
                CommonUtils.showAlertDialogWithFinishActivity(this, message, CommonUtils.AlertTitle, true, Activity.RESULT_OK, intent);
            }
        } else {
            if (!sourcePath.isEmpty()) {
                CommonUtils.showAlertDialogWithFinishActivity(this, message, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity outright instead of stepping back through the WebView's history.
        finish();
    }

    private class DisplayProductDesignWebAppInterface {

        private Activity myActivity;

        DisplayProductDesignWebAppInterface(Activity activity) {
            myActivity = activity;
        }

        /**
         * Show a toast from web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(myActivity, toast, Toast.LENGTH_SHORT).show();

        }

        @JavascriptInterface
        public void getActionValues(String callMethod, String functionToCall, String values) {
            // Both selectors are compared ignoring case, so "CallAndroid" and "GetProductDesign"
            // also match; any other values are silently ignored.
            if (callMethod.equalsIgnoreCase("callandroid")) {
                if (functionToCall.equalsIgnoreCase("getproductdesign")) {
                    try {
                        // Drops the first and last character before parsing, so a value of
                        // "{"id":1}" becomes {"id":1}. A value shorter than two characters throws
                        // StringIndexOutOfBoundsException, which the JSONException catch does not
                        // handle.
                        String designJsonString = values.substring(1, values.length() - 1);
                        JSONObject designJsonObject = new JSONObject(designJsonString);
                        // Downloads go to a Temp folder under CommonUtils.SDCardBasePath, with the
                        // base path itself as the application folder.
                        String tempPath = CommonUtils.SDCardBasePath + "/Temp";
                        String applicationFolderPath = CommonUtils.SDCardBasePath;
                        LongRunningDownloadDocumentDesign downloadDocumentDesign = new LongRunningDownloadDocumentDesign(GetVisitingCardDesignWebView.this, "Please Wait...", designJsonObject, applicationFolderPath, tempPath);
                        // The result comes back later through
                        // LongRunningDownloadDocumentDesignComplete on the activity, which is
                        // passed as the task's first argument.
                        downloadDocumentDesign.execute();

                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the page gets no reply and nothing is
                        // downloaded.
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
