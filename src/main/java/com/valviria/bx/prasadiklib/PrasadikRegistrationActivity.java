/*
 * Runs the registration screen. It loads saved registration details from an XML properties file
 * and prefills the form. It then offers three routes that share one detail panel: a free start
 * gated by a checkbox, a paid purchase or renewal through PaymentWebviewActivity, and redemption
 * of a three-part coupon code. The OK button picks a route from IsFromAdvertisement and from
 * whether the coupon panel is visible. Paid and coupon routes pass the details to
 * LongRunningRegistrationService, which reports back through
 * LongRunningRegistrationServiceComplete, where the outcome is written to settings preferences and
 * shown in a dialog. Child activities and back navigation pass an AutoCloseApp flag up to this
 * activity's caller.
 */
package com.valviria.bx.prasadiklib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.valviria.bx.prasadiklib.CommonUtils.ALERT_DAILOG_THEME;
import static com.valviria.bx.prasadiklib.CommonUtils.AlertTitle;
import static com.valviria.bx.prasadiklib.CommonUtils.IsWriteDefaultCompanyJson;
import static com.valviria.bx.prasadiklib.CommonUtils.PreferenceFileName;
import static com.valviria.bx.prasadiklib.CommonUtils.ValidEmail;
import static com.valviria.bx.prasadiklib.CommonUtils.checkExpiryDate;
import static com.valviria.bx.prasadiklib.CommonUtils.getStringFromJson;
import static com.valviria.bx.prasadiklib.CommonUtils.isConnected;
import static com.valviria.bx.prasadiklib.CommonUtils.loadCompanyJsonFile;
import static com.valviria.bx.prasadiklib.CommonUtils.saveCompanyJsonFileToPreference;
import static com.valviria.bx.prasadiklib.CommonUtils.setRegistrationLastCheckDate;
import static com.valviria.bx.prasadiklib.CommonUtils.setSettingPreference;
import static com.valviria.bx.prasadiklib.CommonUtils.showAlertDialogWithFinishActivity;

/**
 * Implements the service handler interface so each LongRunningRegistrationService created here can
 * be given this activity and deliver its outcome to LongRunningRegistrationServiceComplete.
 */
public class PrasadikRegistrationActivity extends AppCompatActivity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler {
    private Button myButtonBackPrasadikRegistration, myButtonOkPrasadikRegister, myButtonShowAdvertisePrasadikRegistration, myButtonPrasadikRegistrationGet, myButtonPrasadikRegisterCoupon;
    private ScrollView myScrollViewPrasadikRegistrationChooseMode, myScrollViewPrasadikRegistrationDetail;
    private RelativeLayout myRelativeLayoutPrasadikRegistrationFree, myRelativeLayoutPRasadikRegistrationGet, myRelativeLayoutCouponCode, myRelativeLayoutPrasadikRegistrationChooseMode, myRelativeLayoutPrasadikRegistrationDetail;
    private CheckBox myCheckboxShowAdvertisePrasadikRegistration;
    private EditText myEditTextNamePrasadikRegistration, myEditTextEmailPrasadikRegistration, myEditTextMobilePrasadikRegistration, myEditTextCouponStartRegistration, myEditTextCouponMiddleRegistration, myEditTextCouponEndRegistration;
    private File myFilePreference;
    /**
     * Registration state read in onCreate. myRegistration holds the stored string "true", "false"
     * or empty, and myUserStatus "2" switches the screen into its locked renew mode. These
     * defaults stand when the preference file is absent or fails to load.
     */
    String myRegistration = "", myUserStatus = "0", myRegName = "", myRegEmail = "", myRegMobile = "", myRegCouponCode = "", myRegExpiryDate = "", myStartTutorial = "", myRegDivision = "";
    private TextView myTextViewMobilePrefixPrasadikRegistration, myTextViewValidityPrasadikRegistration, myTextViewPrasadikRegistrationFreeHeading, myTextViewPrasadikRegistrationGetHeading, myTextViewPrasadikRegisterCouponHeading, myTextViewPrasadikRegisterCouponMessage;
    /**
     * Static and private, so only this class touches it; nothing after the load in onCreate
     * updates it, so it holds a snapshot of the file as it was when the screen opened.
     */
    private static java.util.Properties myPreferenceProperties;
    /**
     * Holds the contents of company.json, or an empty object when loading returns null, so
     * writeDefaultCompanyJson can always read and put keys without a null check.
     */
    private JSONObject myCompanyJSONObject = null;
    /**
     * IsFromAdvertisement records which button opened the detail panel and steers the OK button.
     * myAutoShowBuyCoupon comes from the buy_order_coupon launch extra and selects the gift-coupon
     * pay type.
     */
    private boolean IsFromAdvertisement = true, myAutoShowBuyCoupon = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prasadik_registration);


        // The extra is optional; without extras the flag stays false and purchases use the EMAIL
        // pay type.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myAutoShowBuyCoupon = extras.getBoolean("buy_order_coupon");
            // The callers say why the screen was opened; show_reg_msg shows their reg_msg on it.
            if (extras.getBoolean("show_reg_msg")) {
                TextView aTextViewMessage = (TextView) findViewById(R.id.textViewPrasadikRegistrationMessage);
                aTextViewMessage.setText(extras.getString("reg_msg", ""));
                aTextViewMessage.setVisibility(View.VISIBLE);
            }
        }

        // A null result from loading is replaced by an empty object, so later reads fall back to
        // their defaults and put calls still work.
        myCompanyJSONObject = loadCompanyJsonFile(PrasadikRegistrationActivity.this, "company.json");
        if (myCompanyJSONObject == null) {
            myCompanyJSONObject = new JSONObject();
        }

        myButtonBackPrasadikRegistration = (Button) findViewById(R.id.buttonBackPrasadikRegistration);
        myButtonShowAdvertisePrasadikRegistration = (Button) findViewById(R.id.buttonShowAdvertisePrasadikRegistration);
        myButtonPrasadikRegistrationGet = (Button) findViewById(R.id.buttonPrasadikRegistrationGet);

        myRelativeLayoutPrasadikRegistrationFree = (RelativeLayout) findViewById(R.id.relativeLayoutPrasadikRegistrationFree);
        myRelativeLayoutPRasadikRegistrationGet = (RelativeLayout) findViewById(R.id.relativeLayoutPRasadikRegistrationGet);
        myRelativeLayoutPrasadikRegistrationChooseMode = (RelativeLayout) findViewById(R.id.relativeLayoutPrasadikRegistrationChooseMode);
        myRelativeLayoutPrasadikRegistrationDetail = (RelativeLayout) findViewById(R.id.relativeLayoutPrasadikRegistrationDetail);

        myCheckboxShowAdvertisePrasadikRegistration = (CheckBox) findViewById(R.id.checkboxShowAdvertisePrasadikRegistration);

        myEditTextNamePrasadikRegistration = (EditText) findViewById(R.id.editTextNamePrasadikRegistration);
        myEditTextEmailPrasadikRegistration = (EditText) findViewById(R.id.editTextEmailPrasadikRegistration);
        myEditTextMobilePrasadikRegistration = (EditText) findViewById(R.id.editTextMobilePrasadikRegistration);
        myButtonOkPrasadikRegister = (Button) findViewById(R.id.buttonOkPrasadikRegister);

        myTextViewMobilePrefixPrasadikRegistration = (TextView) findViewById(R.id.textViewMobilePrefixPrasadikRegistration);
        myTextViewValidityPrasadikRegistration = (TextView) findViewById(R.id.textViewValidityPrasadikRegistration);
        myTextViewPrasadikRegistrationFreeHeading = (TextView) findViewById(R.id.textViewPrasadikRegistrationFreeHeading);
        myTextViewPrasadikRegistrationGetHeading = (TextView) findViewById(R.id.textViewPrasadikRegistrationGetHeading);

        myScrollViewPrasadikRegistrationChooseMode = (ScrollView) findViewById(R.id.scrollViewPrasadikRegistrationChooseMode);
        myScrollViewPrasadikRegistrationDetail = (ScrollView) findViewById(R.id.scrollViewPrasadikRegistrationDetail);

        myButtonPrasadikRegisterCoupon = (Button) findViewById(R.id.buttonPrasadikRegisterCoupon);

        myRelativeLayoutCouponCode = (RelativeLayout) findViewById(R.id.relativeLayoutCouponCode);
        myEditTextCouponStartRegistration = (EditText) findViewById(R.id.editTextCouponStartRegistration);
        myEditTextCouponMiddleRegistration = (EditText) findViewById(R.id.editTextCouponMiddleRegistration);
        myEditTextCouponEndRegistration = (EditText) findViewById(R.id.editTextCouponEndRegistration);

        myTextViewPrasadikRegisterCouponHeading = (TextView) findViewById(R.id.textViewPrasadikRegisterCouponHeading);
        myTextViewPrasadikRegisterCouponMessage = (TextView) findViewById(R.id.textViewPrasadikRegisterCouponMessage);

        // Preferences live in an XML properties file in app-private storage. Any failure while
        // reading is printed and the field defaults are kept, because the getProperty calls sit
        // after loadFromXML inside the same try, so a corrupt file behaves like a missing one.
        myFilePreference = getFileStreamPath(PreferenceFileName);
        myPreferenceProperties = new java.util.Properties();
        if (myFilePreference.exists()) {
            FileInputStream myFileInputStream = null;
            try {
                myFileInputStream = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(myFileInputStream);
                myFileInputStream.close();
                // The registration key defaults to "false" when the file exists but lacks it, and
                // stays empty when the file is absent; later checks treat both values as
                // unregistered.
                myRegistration = myPreferenceProperties.getProperty("registration", "false");
                myUserStatus = myPreferenceProperties.getProperty("registration_user_status", "0");
                myRegName = myPreferenceProperties.getProperty("reg_name", "");
                myRegEmail = myPreferenceProperties.getProperty("reg_email", "");
                myRegMobile = myPreferenceProperties.getProperty("reg_mobile", "");
                myRegDivision = myPreferenceProperties.getProperty("reg_div", "");
                myRegCouponCode = myPreferenceProperties.getProperty("reg_coupon_code", "");
                myRegExpiryDate = myPreferenceProperties.getProperty("reg_expiry_date", "");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (myFileInputStream != null) {
                    try {
                        myFileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        myEditTextNamePrasadikRegistration.setText(myRegName);
        myEditTextEmailPrasadikRegistration.setText(myRegEmail);
        myEditTextMobilePrasadikRegistration.setText(myRegMobile);

        // The coupon boxes are cleared first so a registered user sees them empty; only an
        // unregistered user gets the stored code back below.
        myEditTextCouponStartRegistration.setText("");
        myEditTextCouponMiddleRegistration.setText("");
        myEditTextCouponEndRegistration.setText("");


        if (!myRegistration.equals("true")) {
            try {
                // A stored code such as AAAAA-BBBBB-CCCCC splits into the three boxes. A code with
                // fewer than three parts throws an index exception after the earlier boxes are
                // filled, and the catch keeps whatever was already set.
                String[] parts = myRegCouponCode.split("-");
                if (!myRegCouponCode.isEmpty()) {
                    myEditTextCouponStartRegistration.setText(parts[0]);
                    myEditTextCouponMiddleRegistration.setText(parts[1]);
                    myEditTextCouponEndRegistration.setText(parts[2]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A registered user cannot start the free route again, so its button and checkbox are
        // disabled and greyed.
        if (myRegistration.equals("true")) {
            myButtonShowAdvertisePrasadikRegistration.setEnabled(false);
            myButtonShowAdvertisePrasadikRegistration.setText("Start");
            myButtonShowAdvertisePrasadikRegistration.setBackgroundColor(getResources().getColor(R.color.activity_button_desableColor));
            myTextViewPrasadikRegistrationFreeHeading.setTextColor(getResources().getColor(R.color.disable_color));
            myCheckboxShowAdvertisePrasadikRegistration.setEnabled(false);
            myCheckboxShowAdvertisePrasadikRegistration.setTextColor(getResources().getColor(R.color.disable_color));
        }

        // Status "2" locks the contact fields through setRegistrationFieldsEnable(false), relabels
        // Buy as Renew, and disables both the free and coupon routes, which leaves renewal as the
        // only action. Any other status keeps the fields editable, shows the +91 mobile prefix and
        // enables the coupon route.
        if (myUserStatus.equals("2")) {
            setRegistrationFieldsEnable(false);
            myTextViewPrasadikRegistrationGetHeading.setText(" @ \u20B9365");
            myButtonPrasadikRegistrationGet.setText("Renew");

            myTextViewPrasadikRegisterCouponHeading.setTextColor(getResources().getColor(R.color.disable_color));
            myTextViewPrasadikRegisterCouponMessage.setTextColor(getResources().getColor(R.color.disable_color));
            myButtonShowAdvertisePrasadikRegistration.setEnabled(false);
            myButtonPrasadikRegisterCoupon.setEnabled(false);
            myButtonPrasadikRegisterCoupon.setBackgroundColor(getResources().getColor(R.color.activity_button_desableColor));
        } else {
            setRegistrationFieldsEnable(true);
            myTextViewPrasadikRegistrationGetHeading.setText(" @ \u20B9365");
            myButtonPrasadikRegistrationGet.setText("Buy");
            myButtonPrasadikRegisterCoupon.setEnabled(true);
            myButtonPrasadikRegisterCoupon.setBackgroundColor(getResources().getColor(R.color.activity_theam_color));
        }

        // Back navigation is shared with the system back key through backClicked.
        myButtonBackPrasadikRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        myButtonShowAdvertisePrasadikRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsFromAdvertisement= true;
                // The free route opens the detail panel only when the checkbox is ticked and the
                // user is not yet registered; otherwise the tap only sets the flag.
                if (myCheckboxShowAdvertisePrasadikRegistration.isChecked() && (myRegistration.equals("false") || myRegistration.isEmpty())) {
                    myScrollViewPrasadikRegistrationChooseMode.setVisibility(View.GONE);
                    myRelativeLayoutCouponCode.setVisibility(View.GONE);
                    myScrollViewPrasadikRegistrationDetail.setVisibility(View.VISIBLE);
                }
            }
        });
        // Ticking the checkbox is what enables the Start button; unticking disables and greys it
        // again.
        myCheckboxShowAdvertisePrasadikRegistration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myButtonShowAdvertisePrasadikRegistration.setEnabled(true);
                    myButtonShowAdvertisePrasadikRegistration.setText("Start");
                    myButtonShowAdvertisePrasadikRegistration.setBackgroundColor(getResources().getColor(R.color.activity_theam_color));
                } else {
                    myButtonShowAdvertisePrasadikRegistration.setEnabled(false);
                    myButtonShowAdvertisePrasadikRegistration.setText("Start");
                    myButtonShowAdvertisePrasadikRegistration.setBackgroundColor(getResources().getColor(R.color.activity_button_desableColor));
                }
            }
        });

        // The Buy/Renew route hides the coupon panel, and that hidden panel later sends the OK
        // button to payment.
        myButtonPrasadikRegistrationGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsFromAdvertisement= false;
                myScrollViewPrasadikRegistrationChooseMode.setVisibility(View.GONE);
                myRelativeLayoutCouponCode.setVisibility(View.GONE);
                myScrollViewPrasadikRegistrationDetail.setVisibility(View.VISIBLE);
            }
        });

        // Showing the coupon panel is the only marker of the coupon route; the OK handler checks
        // its visibility rather than a separate flag.
        myButtonPrasadikRegisterCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsFromAdvertisement= false;
                myScrollViewPrasadikRegistrationChooseMode.setVisibility(View.GONE);
                myScrollViewPrasadikRegistrationDetail.setVisibility(View.VISIBLE);
                myRelativeLayoutCouponCode.setVisibility(View.VISIBLE);
            }
        });

        myButtonOkPrasadikRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the free route, callWithoutRegistration validates the form and may finish the
                // activity, and then the app is marked as registered with a preview limit of 25
                // and a recorded check date. The other two routes branch on the coupon panel's
                // visibility.
                if (IsFromAdvertisement) {
                    callWithoutRegistration();

                    setSettingPreference(PrasadikRegistrationActivity.this, "explore_app", "true");
                    setSettingPreference(PrasadikRegistrationActivity.this, "registration", "true");
                    setRegistrationLastCheckDate(PrasadikRegistrationActivity.this);
                    setSettingPreference(PrasadikRegistrationActivity.this, "preview_limit", "25");
                } else {
                    if (myRelativeLayoutCouponCode.getVisibility() == View.VISIBLE) {
                        callToRegisterService();
                    } else {
                        callPaymentRegistration();
                    }
                }


            }
        });

        // Move focus to the next coupon part once five characters are entered
        myEditTextCouponStartRegistration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the whole field length, so pasting five characters at once also moves
                // focus, while a sixth character does not. The end box has no watcher, so focus
                // never moves past it.
                if (myEditTextCouponStartRegistration.getText().toString().length() == 5)
                    myEditTextCouponMiddleRegistration.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        myEditTextCouponMiddleRegistration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (myEditTextCouponMiddleRegistration.getText().toString().length() == 5)
                    myEditTextCouponEndRegistration.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Validates the form for the coupon route and starts LongRunningRegistrationService with the
     * joined coupon code; the result arrives later in LongRunningRegistrationServiceComplete. Each
     * failed check shows one alert and stops, checking in the order name, email, mobile, coupon.
     */
    private void callToRegisterService() {


        getApplicationContext().getPackageName();
        String myName = myEditTextNamePrasadikRegistration.getText().toString();
        String myEmail = myEditTextEmailPrasadikRegistration.getText().toString();
        // The mobile number is the prefix text plus the typed digits, so with +91 showing a valid
        // number is 3 + 10 = 13 characters. When the prefix is hidden its text is empty and the
        // length rule is skipped.
        String myMobile = myTextViewMobilePrefixPrasadikRegistration.getText().toString() + myEditTextMobilePrasadikRegistration.getText().toString();
        // Joined with dashes into the same form that onCreate splits back into three boxes; for
        // example, boxes AAAAA, BBBBB and CCCCC give AAAAA-BBBBB-CCCCC.
        String myCouponCode = myEditTextCouponStartRegistration.getText().toString() + "-" + myEditTextCouponMiddleRegistration.getText().toString() + "-" + myEditTextCouponEndRegistration.getText().toString();


        if (myName.isEmpty()) {
            showAlertDialogWithFinishActivity(this, "1919 - Please enter your name.", AlertTitle, false, -5, null);

        } else if (myEmail.isEmpty() || !ValidEmail(myEmail)) {
            showAlertDialogWithFinishActivity(this, "1920 - Please enter correct email.", AlertTitle, false, -5, null);

        } else if (myMobile.isEmpty() || (myTextViewMobilePrefixPrasadikRegistration.getVisibility() == View.VISIBLE && myMobile.length() != 13)) {
            showAlertDialogWithFinishActivity(this, "1921 - Please enter correct Mobile Number of 10 Digits only.", AlertTitle, false, -5, null);

        } else if (myEditTextCouponStartRegistration.getText().toString().isEmpty() || myEditTextCouponMiddleRegistration.getText().toString().isEmpty() || myEditTextCouponEndRegistration.getText().toString().isEmpty()) {
            // Each box is checked on its own because the joined code always contains its two
            // dashes and so is never empty.
            showAlertDialogWithFinishActivity(this, "1921 - Please enter your registered coupon code.", AlertTitle, false, -5, null);

        } else {
            // Recorded before the service starts; the same service number is written again on
            // success in the completion handler.
            setSettingPreference(PrasadikRegistrationActivity.this, "registration_service_no", "2.0");
            String myMode = "true";

            // The mode sent to the service is "Renew" only when the coupon button reads Renew;
            // otherwise it is "true".
            if (myButtonPrasadikRegisterCoupon.getText().toString().equals("Renew")) {
                myMode = "Renew";
            }

            LongRunningRegistrationService longRunningRegistrationService = new LongRunningRegistrationService(PrasadikRegistrationActivity.this, "Please wait...", myName, myEmail, myMobile, myCouponCode, myMode, false, "");
            longRunningRegistrationService.execute();

        }

    }

    /**
     * The payment web flow needs a connection and API level 19 or higher; on older devices the
     * user is told to obtain a coupon instead. Launches with buy_order_coupon use the GIFTECOUPON
     * pay type, and all others use EMAIL.
     */
    private void callPaymentRegistration() {
        if (isConnected(this)) {
            if (Build.VERSION.SDK_INT < 19) {
                showAlertDialogWithFinishActivity(this, "1907 - Currently this facility is not available for your device; Please Contact ExampleSoft on " + getResources().getString(R.string.contact_number) + " to get Coupon for your device.", AlertTitle, false, -5, null);
            } else {
                if (myAutoShowBuyCoupon) {
                    callPayment("GIFTECOUPON");
                } else {
                    callPayment("EMAIL");
                }
            }
        } else {
            showAlertDialogWithFinishActivity(this, "1908 - Error: No Internet Connection.", AlertTitle, false, -5, null);
        }
    }

    /**
     * Validates the same three contact fields as the coupon route, then opens
     * PaymentWebviewActivity for a result with request code 109, which onActivityResult matches to
     * continue registration.
     */
    private void callPayment(String thePayType) {

        String myName = myEditTextNamePrasadikRegistration.getText().toString();
        String myEmail = myEditTextEmailPrasadikRegistration.getText().toString();
        String myMobile = myTextViewMobilePrefixPrasadikRegistration.getText().toString() + myEditTextMobilePrasadikRegistration.getText().toString();

        if (myName.isEmpty()) {
            showAlertDialogWithFinishActivity(this, "1911 - Please enter your Name.", AlertTitle, false, -5, null);
        } else if (myEmail.isEmpty() || !ValidEmail(myEmail)) {
            showAlertDialogWithFinishActivity(this, "1912 - Please enter correct Email.", AlertTitle, false, -5, null);
        } else if (myMobile.isEmpty() || (myTextViewMobilePrefixPrasadikRegistration.getVisibility() == View.VISIBLE && myMobile.length() != 13)) {
            showAlertDialogWithFinishActivity(this, "1913 - Please enter correct Mobile Number of 10 Digits only.", AlertTitle, false, -5, null);
        } else {

            setSettingPreference(PrasadikRegistrationActivity.this, "registration_service_no", "2.0");

            String myMode = "true";
            // Renewal is detected from the Buy button's label, which onCreate sets to Renew for
            // user status 2.
            if (myButtonPrasadikRegistrationGet.getText().toString().equals("Renew")) {
                myMode = "Renew";
            }

            Intent myIntent = new Intent(this, PaymentWebviewActivity.class);

            // A RESELLER pay type gets an empty title; both types sent from
            // callPaymentRegistration get the title Payment.
            if (thePayType.equals("RESELLER")) {
                myIntent.putExtra("payment_title", "");
            } else {
                myIntent.putExtra("payment_title", "Payment");
            }
            myIntent.putExtra("payment_subscription_type", myMode);
            myIntent.putExtra("payment_name", myName);
            myIntent.putExtra("payment_email", myEmail);
            myIntent.putExtra("payment_mobile", myMobile);
            myIntent.putExtra("payment_type", thePayType);
            // The buy_order_coupon flag is passed on unchanged so the payment screen sees the same
            // launch mode.
            myIntent.putExtra("buy_order_coupon", myAutoShowBuyCoupon);

            startActivityForResult(myIntent, 109);
        }
    }


    /**
     * Switches the contact fields between editable and locked, and with them the mobile prefix and
     * the validity text. The argument is returned unchanged.
     */
    private boolean setRegistrationFieldsEnable(boolean theEnableDisable) {
        myEditTextNamePrasadikRegistration.setEnabled(theEnableDisable);
        myEditTextEmailPrasadikRegistration.setEnabled(theEnableDisable);
        myEditTextMobilePrasadikRegistration.setEnabled(theEnableDisable);
        if (theEnableDisable) {
            myTextViewMobilePrefixPrasadikRegistration.setText("+91");
            myTextViewMobilePrefixPrasadikRegistration.setVisibility(View.VISIBLE);
            // A stored number may already carry +91, because saves store the prefix plus the
            // digits. Stripping it here keeps the prefix from doubling: a stored +91 followed by
            // ten digits becomes just the ten digits, and the next save joins them back into 13
            // characters.
            String mobileno = myEditTextMobilePrasadikRegistration.getText().toString();
            if (mobileno.startsWith("+91")) {
                mobileno = mobileno.replaceFirst("\\+91", "");
            }
            myEditTextMobilePrasadikRegistration.setText(mobileno);
        } else {
            // When locked, the prefix is emptied as well as hidden, so callers that join the
            // prefix and the field get the field text alone.
            myTextViewMobilePrefixPrasadikRegistration.setText("");
            myTextViewMobilePrefixPrasadikRegistration.setVisibility(View.GONE);
        }

        if (theEnableDisable) {
            myTextViewValidityPrasadikRegistration.setVisibility(View.GONE);
        } else {

            // Both outcomes of checkExpiryDate show the stored expiry date and disable the free
            // route. The first outcome also re-enables an empty name field, so a locked user
            // without a stored name can still enter one.
            if (checkExpiryDate(this, false)) {
                myTextViewValidityPrasadikRegistration.setText("Valid till: " + myRegExpiryDate);
                myTextViewValidityPrasadikRegistration.setVisibility(View.VISIBLE);
                myTextViewPrasadikRegistrationFreeHeading.setTextColor(getResources().getColor(R.color.activity_disable_text_color));
                myCheckboxShowAdvertisePrasadikRegistration.setEnabled(false);
                myCheckboxShowAdvertisePrasadikRegistration.setTextColor(getResources().getColor(R.color.activity_disable_text_color));
                if (myEditTextNamePrasadikRegistration.getText().toString().isEmpty()) {
                    myEditTextNamePrasadikRegistration.setEnabled(true);
                }
            } else {
                myTextViewValidityPrasadikRegistration.setText("Valid till: " + myRegExpiryDate);
                myTextViewValidityPrasadikRegistration.setVisibility(View.VISIBLE);
                myTextViewPrasadikRegistrationFreeHeading.setTextColor(getResources().getColor(R.color.activity_disable_text_color));
                myCheckboxShowAdvertisePrasadikRegistration.setEnabled(false);
                myCheckboxShowAdvertisePrasadikRegistration.setTextColor(getResources().getColor(R.color.activity_disable_text_color));
            }
        }
        return theEnableDisable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Code 109 is the payment screen started by callPayment. A returned AutoCloseApp flag is
        // passed up to this activity's caller and ends the activity before any registration work.
        if (requestCode == 109) {
            if (data != null) {
                boolean AutoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (AutoCloseApp) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("AutoCloseApp", true);
                    setResult(AppCompatActivity.RESULT_OK, returnIntent);
                    finish();
                    return;
                }

                data.getBooleanExtra("registration_status", false);
                // The details returned by the payment screen, not the form fields, are sent to the
                // service with mode "false".
                String paymentName = data.getStringExtra("payment_name");
                String paymentMobile = data.getStringExtra("payment_mobile");
                String paymentEmail = data.getStringExtra("payment_email");
                String paymentCouponcode = data.getStringExtra("payment_coupon_code");
                String paymentDivision = data.getStringExtra("payment_division");

                // When the payment screen returns an empty coupon code, the code from the
                // preference snapshot loaded in onCreate is used instead.
                if (paymentCouponcode.isEmpty()) {
                    paymentCouponcode = myPreferenceProperties.getProperty("reg_coupon_code", "");
                }

                LongRunningRegistrationService longRunningRegistrationService = new LongRunningRegistrationService(PrasadikRegistrationActivity.this, "Please wait...", paymentName, paymentEmail, paymentMobile, paymentCouponcode, "false", false, paymentDivision);
                longRunningRegistrationService.execute();

            }
        } else if (requestCode == 116) {
            // For codes 116, 117, 129 and 118 only the AutoCloseApp flag is acted on, and it is
            // forwarded the same way as for 109; any other result data is ignored.
            if (data != null) {
                boolean AutoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (AutoCloseApp) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("AutoCloseApp", true);
                    setResult(AppCompatActivity.RESULT_OK, returnIntent);
                    finish();
                    return;
                }
            }
        } else if (requestCode == 117) {
            if (data != null) {
                boolean AutoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (AutoCloseApp) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("AutoCloseApp", true);
                    setResult(AppCompatActivity.RESULT_OK, returnIntent);
                    finish();
                    return;
                }
            }
        } else if (requestCode == 129) {
            if (data != null) {
                boolean AutoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (AutoCloseApp) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("AutoCloseApp", true);
                    setResult(AppCompatActivity.RESULT_OK, returnIntent);
                    finish();
                    return;
                }
            }
        }else if (requestCode == 118) {
            if (data != null) {
                boolean AutoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (AutoCloseApp) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("AutoCloseApp", true);
                    setResult(AppCompatActivity.RESULT_OK, returnIntent);
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Receives the outcome of every LongRunningRegistrationService this activity starts. A "free"
     * service type only shows the returned message. Otherwise, success stores the full
     * registration, return code "2" stores only the contact details, code "5" offers a transfer,
     * and any other result shows the message, recording the check date first when
     * theIsSetLastCheckDate is false.
     */
    @Override
    public void LongRunningRegistrationServiceComplete(boolean result,
                                                       String theName,
                                                       String theEmail,
                                                       String theMobile,
                                                       String theCouponCode,
                                                       String theServiceType,
                                                       boolean theIsSetLastCheckDate,
                                                       String returnString,
                                                       String returnCode,
                                                       String theExpiryDate,
                                                       String theUserStatus,
                                                       String theDivision) {
        if (theServiceType.equals("free")) {
            showAlertDialogWithFinishActivity(this, returnString, getResources().getString(R.string.activity_registration), false, -5, null);
        } else {
            if (result) {

                String showMessage = "1901 : Thank You for Registration.";
                // Success writes the user status, the registration flag as the string true, and
                // every detail the service returned, so the next onCreate restores them.
                setSettingPreference(this, "registration_user_status", theUserStatus);
                setSettingPreference(this, "registration", result + "");
                setSettingPreference(this, "preview_limit", "25");
                setSettingPreference(this, "reg_name", theName);
                setSettingPreference(this, "reg_div", theDivision);
                setSettingPreference(this, "reg_email", theEmail);
                setSettingPreference(this, "reg_mobile", theMobile);
                setSettingPreference(this, "reg_coupon_code", theCouponCode);
                setSettingPreference(this, "reg_expiry_date", theExpiryDate);
                setSettingPreference(this, "registration_service_no", "2.0");
                setRegistrationLastCheckDate(this);

                // When IsWriteDefaultCompanyJson is set, company.json is seeded from the form; a
                // write error is appended to the thank-you message rather than replacing it.
                if (IsWriteDefaultCompanyJson) {
                    String ErrorMessage = writeDefaultCompanyJson();

                    if (!ErrorMessage.isEmpty()) {
                        showMessage = showMessage + "\n" + ErrorMessage;
                    }
                }

                showAlertDialogWithFinishActivity(this, "" + showMessage, getResources().getString(R.string.activity_registration), result, -5, null);

            } else if (returnCode.equals("2")) {

                // Code "2" keeps the entered details for next time but does not mark the app as
                // registered.
                setSettingPreference(this, "reg_name", theName);
                setSettingPreference(this, "reg_email", theEmail);
                setSettingPreference(this, "reg_mobile", theMobile);
                setSettingPreference(this, "reg_coupon_code", theCouponCode);
                setSettingPreference(this, "reg_div", theDivision);

                showAlertDialogWithFinishActivity(this, returnString, getResources().getString(R.string.activity_registration), true, -5, null);

            } else if (returnCode.equals("5")) {
                // The parameters are copied into final locals so the anonymous listener can
                // capture them. Choosing Transfer runs the service again with the same details in
                // "transfer" mode, and its outcome comes back through this same method.
                final String finalTheName = theName;
                final String finalTheEmail = theEmail;
                final String finalTheMobile = theMobile;
                final String finalTheCouponCode = theCouponCode;
                final String finalTheDivision = theDivision;
                new AlertDialog.Builder(this, ALERT_DAILOG_THEME)
                        .setTitle(AlertTitle)
                        .setMessage(returnString)
                        .setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LongRunningRegistrationService longRunningRegistrationService = new LongRunningRegistrationService(PrasadikRegistrationActivity.this, "Please wait...", finalTheName, finalTheEmail, finalTheMobile, finalTheCouponCode, "transfer", false, finalTheDivision);
                                longRunningRegistrationService.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        })
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                // The check date is recorded here only when the service reported that it had not
                // already set it.
                if (!theIsSetLastCheckDate) {
                    setRegistrationLastCheckDate(this);
                }
                showAlertDialogWithFinishActivity(this, returnString, getResources().getString(R.string.activity_registration), result, -5, null);
            }
        }
    }

    /**
     * Validates the contact fields for the free route and does nothing when the user is already
     * registered. On success the activity finishes, after first trying to seed company.json when
     * IsWriteDefaultCompanyJson is set; a seeding error is shown in an alert instead of finishing
     * directly.
     */
    private void callWithoutRegistration() {
        getApplicationContext().getPackageName();

        if (myRegistration.equals("false") || myRegistration.isEmpty()) {
            String myName = myEditTextNamePrasadikRegistration.getText().toString();
            String myEmail = myEditTextEmailPrasadikRegistration.getText().toString();
            String myMobile = myTextViewMobilePrefixPrasadikRegistration.getText().toString() + myEditTextMobilePrasadikRegistration.getText().toString();

            if (myName.isEmpty()) {
                showAlertDialogWithFinishActivity(this, "1914 - Please enter your name.", AlertTitle, false, -5, null);
            } else if (myEmail.isEmpty() || !ValidEmail(myEmail)) {
                showAlertDialogWithFinishActivity(this, "1917 - Please enter correct email.", AlertTitle, false, -5, null);
            } else if (myMobile.isEmpty() || (myTextViewMobilePrefixPrasadikRegistration.getVisibility() == View.VISIBLE && myMobile.length() != 13)) {
                showAlertDialogWithFinishActivity(this, "1929 - Please enter correct Mobile Number of 10 Digits only.", AlertTitle, false, -5, null);

            } else {
                if (IsWriteDefaultCompanyJson) {
                    String ErrorMessage = writeDefaultCompanyJson();

                    if (!ErrorMessage.isEmpty()) {
                        showAlertDialogWithFinishActivity(this, "1922 - " + ErrorMessage, AlertTitle, true, -5, null);
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
            }
            // The entered name, email and mobile are saved for any unregistered user once the
            // validation block has run, with the mobile stored including its prefix.
            setSettingPreference(this, "reg_name", myName);
            setSettingPreference(this, "reg_email", myEmail);
            setSettingPreference(this, "reg_mobile", myMobile);

        }
    }

    /**
     * The two checks are independent. On the choose-mode screen, back ends the activity, and for
     * an unregistered user the result carries AutoCloseApp so the caller can close as well. On the
     * detail screen, back returns to choose mode and leaves the coupon panel's visibility
     * unchanged, because the Buy/Renew and free buttons hide it when they open the panel again.
     */
    private void backClicked() {
        if (myScrollViewPrasadikRegistrationChooseMode.getVisibility() == View.VISIBLE) {


            if(myRegistration.equals("true")){
                finish();
            }else{
                Intent returnIntent = new Intent();
                returnIntent.putExtra("AutoCloseApp", true);
                setResult(AppCompatActivity.RESULT_OK, returnIntent);
                finish();
            }
        }

        if (myScrollViewPrasadikRegistrationDetail.getVisibility() == View.VISIBLE) {
            myScrollViewPrasadikRegistrationDetail.setVisibility(View.GONE);
            myScrollViewPrasadikRegistrationChooseMode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        backClicked();

    }

    /**
     * Seeds company.json from the form only when its authority name, email or phone is empty, and
     * returns an error message or an empty string. Each empty key takes the matching field, and
     * the phone is taken from the edit box without the +91 prefix.
     */
    private String writeDefaultCompanyJson() {
        String ErrorMeaage = "";
        try {

            String myOrganizationAuthorityName = getStringFromJson(myCompanyJSONObject, "Organization-Authority-Name", "");
            String myOrganizationEmail = getStringFromJson(myCompanyJSONObject, "Organization-Email", "");
            String myOrganizationAuthorityPhone = getStringFromJson(myCompanyJSONObject, "Organization-Authority-Phone", "");
            // CameraType and CheckForNotification are read before the reset below so that their
            // current values, or the defaults Default and true, survive it.
            String myCameraType = getStringFromJson(myCompanyJSONObject, "CameraType", "Default");
            String myNotification = getStringFromJson(myCompanyJSONObject, "CheckForNotification", "true");


            boolean hasChanges = false;
            if (myOrganizationAuthorityName.isEmpty()) {
                hasChanges = true;
                myCompanyJSONObject.put("Organization-Authority-Name", myEditTextNamePrasadikRegistration.getText().toString());
            }

            if (myOrganizationEmail.isEmpty()) {
                hasChanges = true;
                myCompanyJSONObject.put("Organization-Email", myEditTextEmailPrasadikRegistration.getText().toString());
            }

            if (myOrganizationAuthorityPhone.isEmpty()) {
                hasChanges = true;
                myCompanyJSONObject.put("Organization-Authority-Phone", myEditTextMobilePrasadikRegistration.getText().toString());
            }

            if (hasChanges) {
                // Once any key has been filled, these keys are set to empty strings, which
                // replaces any existing values. CameraType is blanked here and then restored from
                // the value read above.
                myCompanyJSONObject.put("Version", "");
                myCompanyJSONObject.put("Organization-Name", "");
                myCompanyJSONObject.put("Organization-Authority-Address", "");
                myCompanyJSONObject.put("Organization-Authority-Designation", "");
                myCompanyJSONObject.put("Organization-Authority-Signature", "");
                myCompanyJSONObject.put("CameraType", "");
                myCompanyJSONObject.put("SaveFormat", "");
                myCompanyJSONObject.put("Organization-Logo-BgColor", "");
                myCompanyJSONObject.put("Organization-Authority-Signature-BgColor", "");


                myCompanyJSONObject.put("CameraType", myCameraType);
                myCompanyJSONObject.put("CheckForNotification", myNotification);


                // IdType becomes a one-element array holding an object with an empty BarcodeField,
                // an empty QRCode, and empty Fields and Optional arrays.
                JSONArray myJSONArray = new JSONArray();
                JSONObject jo = new JSONObject();


                JSONArray InnerJSONArray = new JSONArray();
                JSONArray InnerJSONArray1 = new JSONArray();

                jo.put("BarcodeField", "");
                jo.put("QRCode", "");
                jo.put("Fields", InnerJSONArray);
                jo.put("Optional", InnerJSONArray1);
                myJSONArray.put(jo);

                myCompanyJSONObject.put("IdType", myJSONArray);
                System.out.println("myCompanyJSONObject:" + myCompanyJSONObject.toString());

                // The setting preference is set to true only when the save reports success; a
                // failed save still returns an empty error message.
                if (saveCompanyJsonFileToPreference(this, "company.json", myCompanyJSONObject.toString())) {
                    setSettingPreference(this, "setting", "true");
                }
            }
        } catch (JSONException e) {
            // Only a JSONException from put produces an error message, which callers show either
            // prefixed with 1922 or appended to the thank-you text.
            ErrorMeaage = "1015 - Error : Unable to write settings file. Please try again by restarting app or reinstalling app.";
        }

        return ErrorMeaage;
    }
}
