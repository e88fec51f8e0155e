/*
 * Runs a payment flow inside a WebView and hands the outcome back to the calling activity through
 * setResult. onCreate reads the buyer's details and payment type from the intent extras.
 * callWebView then loads a local loader page chosen by that type and registers PVWebAppInterface
 * under a generated name. The WebViewClient watches each navigation and injects JavaScript that
 * reads hidden form fields and calls back into the interface, which builds the next URL or reports
 * the result. Success goes through paymentAccepted and failure or cancel through paymentCancelled;
 * the my* fields and myStage are state shared by the client callbacks, the JavaScript bridge and
 * back handling.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class PaymentWebviewActivity extends Activity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler {

    private WebView webViewPayment;
    private RelativeLayout myRelativeLayoutPaymentFooter;
    private RelativeLayout myRelativeLayoutPaymentHeader;
    private Button myButtonPaymentWebviewBack;

    private ProgressBar myProgressBarOrderSignIn;
    private TextView myTextViewPaymentTitle;
    private TextView myTextViewOrderSignInInformation;
    /**
     * Name under which PVWebAppInterface is exposed to page scripts; the injected JavaScript in
     * callWebView calls methods through this same name, so the two must stay in step.
     */
    private String myWebInterfaceName = null;
    /**
     * The five fields below are filled by getJsons from the hidden fields of the success page;
     * myHdValue is also set earlier by getValues.
     */
    private String myErrorCode = null;
    private String myErrorText = null;
    private String myHdValue = null;
    /**
     * An empty string means no error was recorded, and paymentCancelled then falls back to its
     * default cancel text.
     */
    private String myErrorMessage = "";
    private String myTransactionId = null;
    private String myCouponCode = null;

    String myTitle = "";

    String myPaymentSubscriptionType = "true";

    /**
     * 0 while the payment is open, 1 once paymentAccepted has run; backClicked ignores presses
     * when it is not 0.
     */
    int myStage = 0;

    private String myName = "", myEmail = "", myMobile = "", myPaymentType = "";
    boolean myAutoShowBuyCoupon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window progress must be requested before setContentView, or the progress bar that
        // onProgressChanged drives is not available.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_payment_webview);

        Bundle bundle = getIntent().getExtras();
        myTitle = bundle.getString("payment_title");

        myPaymentSubscriptionType = bundle.getString("payment_subscription_type");

        myName = bundle.getString("payment_name");
        myEmail = bundle.getString("payment_email");
        myMobile = bundle.getString("payment_mobile");
        myPaymentType = bundle.getString("payment_type");
        // When true, a successful payment ends with a coupon alert instead of returning the
        // buyer's details to the caller.
        myAutoShowBuyCoupon =bundle.getBoolean("buy_order_coupon");


        CommonUtils.setCommonVariables(this, this);


        // These CommonUtils setup calls run before callWebView, which reads CommonUtils.MId to
        // build the interface name.
        CommonUtils.createMId(this);

        CommonUtils.closeOnCrashApp(this);

        myTextViewPaymentTitle = (TextView) findViewById(R.id.textViewPaymentTitle);
        myTextViewPaymentTitle.setText(myTitle);

        myTextViewOrderSignInInformation = (TextView) findViewById(R.id.textViewOrderSignInInformation);

        myProgressBarOrderSignIn = (ProgressBar) findViewById(R.id.progressBarOrderSignIn);
        webViewPayment = (WebView) findViewById(R.id.webViewPayment);

        myRelativeLayoutPaymentFooter = (RelativeLayout) findViewById(R.id.relativeLayoutPaymentFooter);
        myRelativeLayoutPaymentHeader = (RelativeLayout) findViewById(R.id.relativeLayoutPaymentHeader);
        myButtonPaymentWebviewBack = (Button) findViewById(R.id.buttonPaymentWebviewBack);
        // The RESELLER flow has no payment to cancel, so the button is labelled Back and
        // backClicked just closes the activity.
        if (myPaymentType.equals("RESELLER")) {
            myButtonPaymentWebviewBack.setText("Back");
        } else {
            myButtonPaymentWebviewBack.setText("Cancel");

        }


        myRelativeLayoutPaymentFooter.setVisibility(View.GONE);

        myRelativeLayoutPaymentHeader.setVisibility(View.VISIBLE);
        myButtonPaymentWebviewBack.setVisibility(View.VISIBLE);

        Button buttonPaymentCancel = (Button) findViewById(R.id.buttonPaymentCancel);
        // Both buttons and the system back key all route to backClicked, so the stage check
        // applies to every way out.
        buttonPaymentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });
        myButtonPaymentWebviewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });
        callWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.payment_webview, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    /**
     * The work is posted 100 ms later on a Handler. Setting myStage to 1 first blocks any further
     * back or cancel handling. With myAutoShowBuyCoupon the user only sees an alert. Otherwise the
     * caller receives RESULT_OK with registration_status true, the name, mobile, email and coupon
     * code, and the activity finishes.
     */
    private void paymentAccepted(final String theTransactionId, final String theCouponCode) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myStage = 1;
                if (myAutoShowBuyCoupon) {
                    CommonUtils.showAlertDialogWithFinishActivity(PaymentWebviewActivity.this, "2001 - Payment Accepted, Coupon code is sent to your e-mail address.", CommonUtils.AlertTitle, true, -5, null);

                } else {
                    Toast.makeText(PaymentWebviewActivity.this, "Payment Accepted", Toast.LENGTH_LONG).show();

                    String name = myName;
                    String email = myEmail;
                    String mobile = myMobile;

                    Intent intent = new Intent();
                    intent.putExtra("registration_status", true);
                    intent.putExtra("payment_name", name);
                    intent.putExtra("payment_mobile", mobile);
                    intent.putExtra("payment_email", email);
                    intent.putExtra("payment_coupon_code", theCouponCode);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }, 100);
    }

    /**
     * Does nothing once a payment is accepted (myStage 1). Before that, a reseller page simply
     * closes and any other type is reported as a user cancellation.
     */
    void backClicked() {
        if (myStage == 0) {
            if (myPaymentType.equals("RESELLER")) {
                finish();
            } else {
                paymentCancelled(this, true);
            }
        }

    }

    /**
     * Uses the stored myErrorMessage, or the default cancel text when none was set. It shows the
     * message both in the information text view and in an alert, passing theFinishActivity through
     * to CommonUtils.
     */
    private void paymentCancelled(final Context theContext, final boolean theFinishActivity) {

        if (myErrorMessage.isEmpty()) {
            myErrorMessage = "2002 - Payment option cancelled by user.";
        }
        myTextViewOrderSignInInformation.setText(myErrorMessage);

        CommonUtils.showAlertDialogWithFinishActivity(this, myErrorMessage, "Payment Error", theFinishActivity, -5, null);
    }

    @Override
    public void LongRunningRegistrationServiceComplete(boolean mySuccess, String theString1, String theString2, String theString3, String theString4, String theString5, boolean theNeedFix, String theFixText, String theFixTrouble, String theFixName, String theFixValue, String theProductCategory) {
        if (mySuccess) {
            Intent intent = new Intent();
            intent.putExtra("registration_status", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {

        super.onResume();
        CommonUtils.closeOnCrashApp(this);

    }

    void callWebView() {
        // Cache, history and form data are cleared and caching is turned off so each loader and
        // payment page is fetched fresh instead of reusing an earlier session's state.
        webViewPayment.clearCache(true);
        webViewPayment.clearHistory();
        webViewPayment.clearFormData();
        WebSettings settings = webViewPayment.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);

        PVWebAppInterface myWebAppInterface = new PVWebAppInterface(this);
        myWebInterfaceName = String.format("Dg%sWeb", CommonUtils.MId + CommonUtils.ProductId);
        // The interface is added before loadUrl so the first page's scripts can already reach it.
        webViewPayment.addJavascriptInterface(myWebAppInterface, myWebInterfaceName);
        // The local loader page is chosen by payment type: RESELLER, rayzorpay, or the default
        // payment loader for any other value.
        if (myPaymentType.equals("RESELLER")) {
            final String url = getResources().getString(R.string.bundle_path) + "/Data/reseller_loader.htm";
            webViewPayment.loadUrl(url);
        } else if(myPaymentType.equals("rayzorpay")) {
            final String url = getResources().getString(R.string.bundle_path) + "/Data/payment_loader_rayzorpay.html";
            webViewPayment.loadUrl(url);
        }
        else {
            final String url = getResources().getString(R.string.bundle_path) + "/Data/payment_loader.htm";
            webViewPayment.loadUrl(url);
        }

        final Activity activity = this;
        webViewPayment.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Android 4.1 has JELLY_BEAN
                if (Build.VERSION.SDK_INT <= 15) {

                    if (url.indexOf("file:///android_asset") == 0 && url.contains("?")) {
                        url = url.substring(22, url.length());

                        String newUrl = url.substring(0, url.indexOf("?"));
                        try {
                            InputStream is = getAssets().open(newUrl);
                            return new WebResourceResponse("text/html", "Cp1252", is);

                        } catch (IOException e) {
                            return null;
                        }


                    }
                    return null;
                } else {

                    return super.shouldInterceptRequest(view, url);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("payment-host.example")) {
                    // Instead of following a navigation to the payment host, injects a script that
                    // reads the hidden hdValue field and passes it to getValues, which builds and
                    // loads the payment option URL.
                    String js = String.format("%s%s%s%s", "javascript:(function()", "{var hdValue = document.getElementById('" + "hdValue" + "').value;", myWebInterfaceName + ".getValues(hdValue);", "})()");
                    webViewPayment.loadUrl(js);
                    return true;
                } else if (url.contains(getResources().getString(R.string.rayzorpayPaymentPageUrl))) {
                    String name = CommonUtils.stringToHex(myName, false);
                    String email = CommonUtils.stringToHex(myEmail, false);
                    String mobile = CommonUtils.stringToHex(myMobile, false);
                    String amount = "";//passing blank value
                    String productCode = CommonUtils.stringToHex(CommonUtils.ProductId + "_64", false);
                    String planName = CommonUtils.stringToHex("Brand Xpress App", false);
                    // The contact fields are passed through CommonUtils.stringToHex and appended
                    // as a query. Amount is sent empty, and ProductCode is the product id with
                    // "_64" appended.
                    final String secondUrl = url + "?Name=" + name + "&Email=" + email + "&Mobile=" + mobile + "&Amount=" + amount + "&ProductCode=" + productCode + "&PlanName=" + planName  ;
                    webViewPayment.loadUrl(secondUrl);
                    return true;
                }  else if (url.contains(getResources().getString(R.string.resellersPageUrl)) && !url.contains("Name=")) {
                    String name = myName;
                    String email = myEmail;
                    String mobile = myMobile;
                    double lat = 0.00;
                    double lng = 0.00;
                    final String secondUrl = "http://" + getResources().getString(R.string.resellersPageUrl) + "?Name=" + name + "&Email=" + email + "&Mobile=" + mobile + "&Lat=" + lat + "&Long=" + lng;
                    webViewPayment.loadUrl(secondUrl);
   
                } if (url.startsWith("tel:")) {
                    // Phone links open the dialer, and the page is reloaded so the WebView stays
                    // on its current content.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // On the success page, a script reads the five hidden result fields and hands them
                // to getJsons, which decides between success, a message-only result and an error.
                if (url.contains(getResources().getString(R.string.payment_success_url))) {
                    String js = String.format("%s%s%s%s%s%s%s%s", "javascript:(function()", "{var errorCode = document.getElementById('" + "ErrorCode" + "').value;", "var errorText = document.getElementById('" + "ErrorText" + "').value;",
                            "var hdValue = document.getElementById('" + "hdValue" + "').value;", "var transactionId = document.getElementById('" + "TransactionId" + "').value;",
                            "var couponCode = document.getElementById('" + "CouponCode" + "').value;", myWebInterfaceName + ".getJsons(errorCode,errorText,hdValue,transactionId,couponCode);", "})()");
                    webViewPayment.loadUrl(js);
                } else if (url.contains("CouponCode.html")) {
                    if (url.contains("CouponCode=")) {

                        // The coupon code is everything after the first '=' in the URL, sent as
                        // hex pairs; for example "CouponCode=4142" gives "4142", which decodes to
                        // "AB".
                        String couponCode = url.substring(url.indexOf("=") + 1, url.length());

                        couponCode = convertHexToStringValue(couponCode);
                        String trasactionId = "";

                        paymentAccepted(trasactionId, couponCode);
                    } else {
                        // A CouponCode page without a code counts as a failed transaction and goes
                        // through the cancel path.
                        myErrorMessage = String.format("2007 - There was a transaction error while processing the payment.", myErrorCode, myErrorText);
                        paymentCancelled(PaymentWebviewActivity.this, true);

                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                android.widget.Toast.makeText(activity, "Error! " + description, android.widget.Toast.LENGTH_SHORT).show();

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webViewPayment.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports 0 to 100 while window progress runs from 0 to 10000, so
                // the value is scaled by 100.
                activity.setProgress(progress * 100);
            }
        });
    }

    /**
     * Reads the string two hex digits at a time and appends one character per pair: "41" gives
     * 4*16+1 = 65, which is 'A'. With an odd length, the last lone digit is skipped because the
     * loop stops at length - 1.
     */
    private String convertHexToStringValue(String s){

        StringBuilder sb = new StringBuilder();

        char[] hexData = s.toCharArray();

        for(int count = 0; count < hexData.length - 1; count+=2){

            // Each pair of hex digits forms one character
            int firstDigit = Character.digit(hexData[count], 16);

            int lastDigit = Character.digit(hexData[count+1], 16);

            int decimal = firstDigit*16 + lastDigit;

            sb.append((char)decimal);

        }

        return sb.toString();
    }
    private class PVWebAppInterface {

        Activity myActivity;

        PVWebAppInterface(Activity theActivity) {
            myActivity = theActivity;

        }

        @JavascriptInterface
        public void getValues(String theHdValue) {
            // hdValue comes from the loader page, and both the checksum and the outgoing URL
            // depend on it.
            myHdValue = theHdValue;
            String price = getResources().getString(R.string.coupon_price);
            String productId = CommonUtils.ProductId;
            // The CouponCode payment type is charged the price that includes delivery; every other
            // type uses the plain coupon price.
            if (myPaymentType.equals("CouponCode")) {
                price = getResources().getString(R.string.coupon_price_with_delivery);
            }
            String name = CommonUtils.stringToHex(myName, false);
            String mobile = CommonUtils.stringToHex(myMobile, false);
            String email = CommonUtils.stringToHex(myEmail, false);
            String productName = CommonUtils.stringToHex("Prasadik Subscription", false);
            String productPrice = CommonUtils.stringToHex(price, false);
            productId = CommonUtils.stringToHex(productId, false);
            String mId = CommonUtils.stringToHex(CommonUtils.MId, false);
            // The checksum input is the product id, the literal "DgVideo" and the mobile number
            // immediately followed by hdValue. If SHA1 throws, the checksum is sent empty.
            String string = String.format("%s|DgVideo|%s%s", CommonUtils.ProductId, myMobile, myHdValue);
            String checkSum = "";
            try {
                checkSum = SimpleSHA1.SHA1(string);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String secondUrl = getResources().getString(R.string.payment_option_url) + "?M=" + mobile + "&Prod=" + productName + "&A=" + productPrice + "&Pid=" + productId + "&S=" + checkSum + "&D=" + mId + "&E=" + email + "&N=" + name + "&R=" + myPaymentSubscriptionType + "&Mode=" + myPaymentType;
            // loadUrl has to run on the UI thread, and this method is called from the JavaScript
            // bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webViewPayment.loadUrl(secondUrl);
                }
            });
        }

        @JavascriptInterface
        public void getJsons(String theErrorCode, String theErrorText, String theHdValue, String theTransactionId, String theCouponCode) {

            myErrorCode = theErrorCode;
            myErrorText = theErrorText;
            myHdValue = theHdValue;
            myTransactionId = theTransactionId;
            myCouponCode = theCouponCode;

            // ErrorCode "1" means the payment succeeded; a CouponCode purchase only shows a
            // delivery notice, and any other type goes through paymentAccepted.
            if (myErrorCode.equalsIgnoreCase("1"))
            {

                if (myPaymentType.equals("CouponCode")) {
                    CommonUtils.showAlertDialogWithFinishActivity(PaymentWebviewActivity.this, "2003 - Coupon Code will be delivered to your address.", CommonUtils.AlertTitle, true, -5, null);
                } else {
                    paymentAccepted(myTransactionId, myCouponCode);
                }
            } else if (myErrorCode.equals("3")) {
                myErrorMessage = myHdValue;

                new AlertDialog.Builder(PaymentWebviewActivity.this, CommonUtils.ALERT_DAILOG_THEME).setTitle(CommonUtils.AlertTitle).setMessage(myErrorMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {


                        Intent intent = new Intent();
                        intent.putExtra("registration_status", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }).setCancelable(false).create().show();

            } else {
                // Any other code is reported with the code and error text included in the message,
                // and then the cancel path runs on the UI thread.
                myErrorMessage = String.format("1703 : There was a transaction error while processing the payment. Please contact support.\n(code:%s. %s)", myErrorCode, myErrorText);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paymentCancelled(myActivity, true);
                    }
                });

            }
        }
    }
}
