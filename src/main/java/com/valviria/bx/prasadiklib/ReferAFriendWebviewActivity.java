/*
 * Shows a refer-a-friend web page in a WebView and passes it the user's details. onCreate reads
 * the name, email, mobile and coupon code from the intent extras, sets up the WebView and its
 * client, and loads a loader page under the bundle_path resource. When the page navigates to the
 * referAFriendUrl resource, the client rebuilds that URL with those values, plus
 * CommonUtils.ProductId and CommonUtils.MId, each passed through CommonUtils.stringToHex.
 * Navigating to abhigna.html?close=1 closes the screen. On API 15 and below, asset URLs with query
 * strings are served straight from the assets folder.
 */
package com.valviria.bx.prasadiklib;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReferAFriendWebviewActivity extends AppCompatActivity {
    private static Properties myPreferenceProperties;
    WebView myWebviewDisplay;
    /**
     * Each value stays empty when there are no extras, but becomes null if the extras exist and
     * lack that key, since Bundle.getString returns null for a missing key.
     */
    private String myName = "", myEmail = "", myMobile = "", myCouponCode = "";
    private File myFilePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_afriend_webview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myName = bundle.getString("refer_a_friend_name");
            myEmail = bundle.getString("refer_a_friend_email");
            myMobile = bundle.getString("refer_a_friend_mobile");
            myCouponCode = bundle.getString("refer_a_friend_coupon_code");
        }
        CommonUtils.setCommonVariables(this, ReferAFriendWebviewActivity.this);
        CommonUtils.closeOnCrashApp(this);
        myWebviewDisplay = (WebView) findViewById(R.id.webviewReferAFriend);
        // Cache, history and form data are cleared and caching is turned off so each visit fetches
        // the referral pages fresh.
        myWebviewDisplay.clearCache(true);
        myWebviewDisplay.clearHistory();
        myWebviewDisplay.clearFormData();
        WebSettings webSettings = myWebviewDisplay.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // On Jelly Bean and later, universal access from file URLs is turned off even though file
        // and content access are allowed above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fixNewAndroid(myWebviewDisplay);
        }
        myWebviewDisplay.setWebChromeClient(new WebChromeClient() {
        });

        myWebviewDisplay.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                url.contains("abhigna.html");

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion <= 15) {
                    try {
                        String startString = "";
                        if (url.indexOf("file:///android_asset") == 0) {
                            if (url.contains("?")) {
                                // After assets there is always a forward-slash
                                String fileName = url.substring(22, url.length());
                                startString = fileName.substring(0, fileName.indexOf("?"));
                                InputStream stream = getAssets().open(startString);
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(startString));
                                // Extensions MimeTypeMap does not know fall back to text/html, so
                                // the asset is still rendered as a page.
                                if (mimeType == null)
                                    mimeType = "text/html";
                                // The stream is handed to the WebView, which reads the asset from
                                // it with the Cp1252 charset.
                                return new WebResourceResponse(mimeType, "Cp1252", stream);
                            } else
                                return null;
                        }
                    } catch (IOException e) {
                        return null;
                    }
                } else
                    return super.shouldInterceptRequest(view, url);
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("abhigna.html?close=1")) {
                    finish();
                } else if (url.contains(getResources().getString(R.string.referAFriendUrl))) {
                    String productId = CommonUtils.stringToHex(CommonUtils.ProductId, false);
                    String mobile = CommonUtils.stringToHex(myMobile, false);
                    String email = CommonUtils.stringToHex(myEmail, false);
                    String name = CommonUtils.stringToHex(myName, false);
                    String couponcode = CommonUtils.stringToHex(myCouponCode, false);
                    String deviceId = CommonUtils.stringToHex(CommonUtils.MId, false);
                    // Parameters are joined in a fixed order: ProductId, Mobile, DeviceId, Email,
                    // Name, CouponCode.
                    String urlLoad = getResources().getString(R.string.referAFriendUrl) + "?ProductId=" + productId + "&Mobile=" + mobile + "&DeviceId=" + deviceId + "&Email=" + email + "&Name=" + name + "&CouponCode=" + couponcode;
                    myWebviewDisplay.loadUrl(urlLoad);
                    // Returning true stops the WebView from loading the URL it was given, since
                    // the rebuilt one is loaded instead.
                    return true;
                }
                // Other URLs return false, so the WebView proceeds with the URL it was
                // asked to load.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String error_meesage = "";
                // With only a default case, the message is always the WebView's description of the
                // error.
                switch (errorCode) {
                    default:
                        error_meesage = description;
                }
                // The toast text is "6009 - Error! " followed by that description.
                Toast.makeText(ReferAFriendWebviewActivity.this, "6009" +" - " + "Error! " + error_meesage, Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        myWebviewDisplay.loadUrl(getResources().getString(R.string.bundle_path) + "/Data/refer_a_friend_loader.htm");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The new orientation is saved in CommonUtils.Orientation for other code to read; the
        // switch below takes no action for any case.
        CommonUtils.Orientation = newConfig.orientation;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // closeOnCrashApp runs again on each resume, as well as in onCreate.
        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * Each nibble is masked with 0x0f because shifting a negative byte sign-extends it. For
     * example, (byte) 0xA5 gives (b >> 4) & 0x0f = 10, which maps to 'a', and b & 0x0f = 5, giving
     * "a5".
     */
    public static String byteToHex(byte b) {
        // Returns hex String representation of byte b
        char hexDigit[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        return new StringBuffer().append(hexDigit[(b >> 4) & 0x0f]).append(hexDigit[b & 0x0f]).toString();
    }

    /**
     * Expects i from 0 to 15. For example, 7 gives '7' and 11 gives 'a' + 1 = 'b'.
     */
    public static char toHexChar(int i) {
        if ((0 <= i) && (i <= 9)) {
            return (char) ('0' + i);
        } else {
            return (char) ('a' + (i - 10));
        }
    }

    @SuppressLint("NewApi")
    protected void fixNewAndroid(WebView mWebView) {
        try {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        } catch (NullPointerException e) {

        }
    }

    /**
     * Returning true makes the inflated menu_display menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_display, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed with no further action; all other items go to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
