/*
 * Lets the user view and edit the company and authority profile kept in company.json. The profile
 * covers names, addresses, contact details, a company logo and an authority photo with optional
 * background colours, the camera type and the save format. onCreate binds the views, applies the
 * CommonUtils visibility flags, and then setCompanyJsonValues fills the form from the JSON and
 * from the registration preference file. Picked or edited images are copied by
 * LongRunningImageSelection into a Temp folder and held in the two static temp paths. Nothing
 * reaches the Company folder or company.json until Done calls writeCompanyJson, while Back drops
 * the staged paths. The committed image paths are shared with the rest of the app through
 * CommonUtils static fields.
 */
package com.valviria.bx.prasadiklib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each image has two paths: the committed one in CommonUtils (CompanyPhotoFilePath or
 * CompanyPrasadikLogoFilePath) and the staged temp one held here. Where this screen shows or edits
 * an image, it prefers the staged path and falls back to the committed one.
 */
public class SettingsActivity extends AppCompatActivity {

    private Button myButtonSmartIconSettingActivity,myButtonShareSettingActivity;
    EditText myEditTextNameSettings;
    EditText myEditTextCompanyNameSettings;
    EditText myEditTextAddressSettings;
    EditText myEditTextEmailSettings;
    EditText myEditTextPhoneSettings;
    EditText myEditTextAuthorityDesignationSettings;
    EditText myEditTextCompanyAddressSettings;
    EditText myEditTextCompanyPhoneSettings;
    EditText myEditTextCompanyWebsiteSettings;
    ImageView myImageViewPhotoSettings;
    ImageView myImageViewLogoSettings;
    Spinner mySpinnerCameraTypeSettings;
    Spinner mySpinnerSaveFormatSettings;
    LinearLayout myLinearLayoutStartupScreen;
    LinearLayout myLinearLayoutSaveFormatSettings;
    private TextView myTextViewCompanyLogoSetting,myTextViewSettingLogoColor,myTextViewSettingPhotoColor,
            myTextViewPrasadikLogoSettingColor,myTextViewCompanyPhotoSettingColor,myTextViewShowBrochuresItems,
            myTextViewShowBrochuresIds,mytextViewButtonStartupReview;
    TextView myTextViewPrasadikLogoRemoveMsg, myTextViewCompanyPhotoRemoveMsg, myTextViewPrasadikLogoMessageSettings;
    TextView myTextViewSignatoryDesigSettings, myTextViewSettingCompanyPhotoMessage, myTextViewCompanySetting;
    TextView myTextViewCompanyNameSetting, myTextViewEmailSettings, myTextViewPhoneSettings, myTextViewCompanyAddressSettings;
    TextView myTextViewCompanyPhoneSettings, myTextViewCompanyWebsiteSettings,myTextViewPrasadikSetting;
    private TextView myTextViewPhotoSelfSetting;
    private CheckBox myCheckBoxCheckNotification;
    private RelativeLayout myRelativeLayoutCheckNotification;
    private GridView myGridViewBrochureCustomSpinner;
    private Button myButtonBrochureDone;

    private ImageView myImageViewSettingsLogoDelete,myImageViewSettingsPhotoDelete,
            myImageViewSettingsLogoEdit,myImageViewSettingsPhotoEdit,
            myImageViewSettingLogoColor,myImageViewSettingPhotoColor,
            myImageViewSettingLogoAdd,myImageViewSettingPhotoAdd;

    String[] selectionArray;
    private JSONObject myProductJsonObject;

    ArrayList<BrochureItemOption> myBrochureItems;

    /**
     * Staged copy of the authority photo under SDCardBasePath/Temp, or empty when nothing is
     * staged. Being static, it outlives this activity instance, so backClicked, callDeletePhoto
     * and the missing-file case in setCompanyJsonValues reset it to empty.
     */
    public static String myCompanyPhotoTempFilePath = "";
    /**
     * Staged copy of the company logo, named Temp/prasadikLogo.<ext>. The same reset rules apply
     * as for the photo path above.
     */
    public static String myCompanyPrasadikLogoTempFilePath = "";

    /**
     * Read from the registration_user_status property in onCreate, defaulting to "0" when the
     * preference file or the key is missing.
     */
    String myUserStatus = "0";

    private static Properties myPreferenceProperties;
    private File myFilePreference;

    ArrayAdapter<String> cameraTypeAdapter = null;
    /**
     * Sent back to the caller under the settingChanged extra: Done sets it to true and both back
     * paths set it to false.
     */
    boolean settingChanged = false;
    /**
     * In-memory company document. setCompanyJsonValues reads from it and writeCompanyJson puts the
     * form values into it before saving it, so keys this screen does not edit survive a save.
     */
    JSONObject myCompanyJSONObject = null;
    ArrayAdapter<String> saveFormatAdapter = null;

    /**
     * Taken from the assetsstructure extra and handed back unchanged in the Done result.
     */
    String myAssetsStructure = "";
    /**
     * Tells the colour dialog callbacks which swatch to change: true for the logo swatch, false
     * for the photo swatch. Each colour button sets it just before opening the dialog.
     */
    private boolean myIsFromLogoColor = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The assetsstructure extra is kept only so that Done can return it. It stays empty when
        // the intent carries no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myAssetsStructure = bundle.getString("assetsstructure");
        }

        CommonUtils.setCommonVariables(this, this);

        CommonUtils.closeOnCrashApp(SettingsActivity.this);

        myButtonSmartIconSettingActivity = (Button) findViewById(R.id.buttonSmartIconSettingActivity);
        myButtonShareSettingActivity = (Button) findViewById(R.id.buttonShareSettingActivity);
        myEditTextNameSettings = (EditText) findViewById(R.id.editTextNameSettings);
        myEditTextCompanyNameSettings = (EditText) findViewById(R.id.editTextCompanyNameSettings);
        myEditTextAddressSettings = (EditText) findViewById(R.id.editTextAddressSettings);
        myEditTextEmailSettings = (EditText) findViewById(R.id.editTextEmailSettings);
        myEditTextPhoneSettings = (EditText) findViewById(R.id.editTextPhoneSettings);
        myEditTextAuthorityDesignationSettings = (EditText) findViewById(R.id.editTextAuthorityDesignationSettings);
        myEditTextCompanyAddressSettings = (EditText) findViewById(R.id.editTextCompanyAddressSettings);
        myEditTextCompanyPhoneSettings = (EditText) findViewById(R.id.editTextCompanyPhoneSettings);
        myEditTextCompanyWebsiteSettings = (EditText) findViewById(R.id.editTextCompanyWebsiteSettings);

        mySpinnerCameraTypeSettings = (Spinner) findViewById(R.id.spinnerCameraTypeSettings);
        mySpinnerSaveFormatSettings = (Spinner) findViewById(R.id.spinnerSaveFormatSettings);


        myImageViewPhotoSettings = (ImageView) findViewById(R.id.imageViewPhotoSettings);
        myImageViewLogoSettings = (ImageView) findViewById(R.id.imageViewLogoSettings);

        myImageViewSettingsLogoDelete = (ImageView) findViewById(R.id.imageViewSettingsLogoDelete);
        myImageViewSettingsPhotoDelete = (ImageView) findViewById(R.id.imageViewSettingsPhotoDelete);
        myImageViewSettingsLogoEdit = (ImageView) findViewById(R.id.imageViewSettingsLogoEdit);
        myImageViewSettingsPhotoEdit = (ImageView) findViewById(R.id.imageViewSettingsPhotoEdit);
        myImageViewSettingLogoColor = (ImageView) findViewById(R.id.imageViewSettingLogoColor);
        myImageViewSettingPhotoColor = (ImageView) findViewById(R.id.imageViewSettingPhotoColor);
        myImageViewSettingLogoAdd = (ImageView) findViewById(R.id.imageViewSettingLogoAdd);
        myImageViewSettingPhotoAdd = (ImageView) findViewById(R.id.imageViewSettingPhotoAdd);

        myTextViewSettingLogoColor = (TextView) findViewById(R.id.textViewSettingLogoColor);
        myTextViewSettingPhotoColor = (TextView) findViewById(R.id.textViewSettingPhotoColor);
        myTextViewPrasadikLogoSettingColor = (TextView) findViewById(R.id.textViewPrasadikLogoSettingColor);
        myTextViewCompanyPhotoSettingColor = (TextView) findViewById(R.id.textViewCompanyPhotoSettingColor);
        myTextViewPrasadikLogoRemoveMsg = (TextView) findViewById(R.id.textViewPrasadikLogoRemoveMsgSettings);
        myTextViewCompanyPhotoRemoveMsg = (TextView) findViewById(R.id.textViewSettingCompanyPhotoRemoveMsg);
        myTextViewPrasadikLogoMessageSettings = (TextView) findViewById(R.id.textViewPrasadikLogoMessageSettings);
        myTextViewCompanySetting = (TextView) findViewById(R.id.textViewCompanySetting);
        myTextViewSignatoryDesigSettings = (TextView) findViewById(R.id.textViewAuthorityDesignationSettings);
        myTextViewSettingCompanyPhotoMessage = (TextView) findViewById(R.id.textViewSettingCompanyPhotoMessage);
        myTextViewCompanyNameSetting = (TextView) findViewById(R.id.textViewCompanyNameSetting);
        myTextViewEmailSettings = (TextView) findViewById(R.id.textViewEmailSettings);
        myTextViewPhoneSettings = (TextView) findViewById(R.id.textViewPhoneSettings);
        myTextViewShowBrochuresItems = (TextView) findViewById(R.id.textViewShowBrochuresItems);
        myTextViewShowBrochuresIds = (TextView) findViewById(R.id.textViewShowBrochuresIds);
        mytextViewButtonStartupReview = (TextView) findViewById(R.id.textViewButtonStartupReview);
        myTextViewCompanyAddressSettings = (TextView) findViewById(R.id.textViewCompanyAddressSettings);
        myTextViewCompanyPhoneSettings = (TextView) findViewById(R.id.textViewCompanyPhoneSettings);
        myTextViewCompanyWebsiteSettings = (TextView) findViewById(R.id.textViewCompanyWebsiteSettings);

        myCheckBoxCheckNotification = (CheckBox) findViewById(R.id.checkBoxCheckNotification);
        myRelativeLayoutCheckNotification = (RelativeLayout) findViewById(R.id.relativeLayoutCheckNotification);

        myLinearLayoutStartupScreen = (LinearLayout) findViewById(R.id.linearLayoutStartupScreen);
        myLinearLayoutSaveFormatSettings = (LinearLayout) findViewById(R.id.linearLayoutSaveFormatSettings);

        myTextViewPhotoSelfSetting = (TextView) findViewById(R.id.textViewPhotoSelfSetting);
        myTextViewCompanyLogoSetting = (TextView) findViewById(R.id.textViewCompanyLogoSetting);

        myCheckBoxCheckNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            }
        });


        // The camera spinner gets its adapter before setCompanyJsonValues runs, because that
        // method selects the stored value by position. writeCompanyJson also reads
        // getSelectedItem, so CommonUtils.CameraType must have at least one entry.
        cameraTypeAdapter = new ArrayAdapter<String>(this,
                R.layout.dg_simple_spinner_dropdown_item, CommonUtils.CameraType);
        cameraTypeAdapter.setDropDownViewResource
                (R.layout.dg_simple_spinner_dropdown_item);
        mySpinnerCameraTypeSettings.setAdapter(cameraTypeAdapter);

        // When the loader returns null, an empty object is used instead, so every lookup in
        // setCompanyJsonValues falls back to its default value and Done still has an object to
        // write into.
        myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this, "company.json");
        if(myCompanyJSONObject == null){

            myCompanyJSONObject = new JSONObject();
        }

        // Below KitKat the save-format row is hidden, but its spinner still gets an adapter.
        // writeCompanyJson can therefore still read a selected item and saves either the stored
        // format or whatever position the lookup returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            myLinearLayoutSaveFormatSettings.setVisibility(View.GONE);
        }else {
            myLinearLayoutSaveFormatSettings.setVisibility(View.VISIBLE);
        }
        saveFormatAdapter = new ArrayAdapter<String>(this,
                R.layout.dg_simple_spinner_dropdown_item, CommonUtils.SaveFormat);
        saveFormatAdapter.setDropDownViewResource
                (R.layout.dg_simple_spinner_dropdown_item);
        mySpinnerSaveFormatSettings.setAdapter(saveFormatAdapter);

        // Runs before setCompanyJsonValues because that method checks whether the logo and photo
        // image views are visible to decide whether to show their edit, delete and remove-message
        // controls.
        CallSettingFieldVisibility();

        // When reading fails, an alert is shown that finishes the screen with RESULT_CANCELED.
        // Returning here skips wiring every listener below.
        if (!setCompanyJsonValues()){
            CommonUtils.showAlertDialogWithFinishActivity(SettingsActivity.this, "1001 - Error: Unable to read settings file. Please try again by Restarting or Reinstalling App.", CommonUtils.AlertTitle, true, RESULT_CANCELED, null);
            return;
        }

        mytextViewButtonStartupReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request 117. onActivityResult only looks at the AutoCloseApp extra of this
                // result.
                Intent myIntent = new Intent(SettingsActivity.this, HowtostartTutorialActivity.class);
                startActivityForResult(myIntent, 117);
            }
        });

        // The delete icon and a long press on the image both open the same confirmation dialog.
        myImageViewSettingsLogoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callDeleteLogo();
            }
        });

        myImageViewSettingsPhotoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callDeletePhoto();

            }
        });
        myImageViewSettingsLogoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor opens the staged image when there is one and the committed logo
                // otherwise, so a second edit works on the latest version. Its result comes back
                // under request 127 with id "logo".
                String myImageUrl;
                if (!myCompanyPrasadikLogoTempFilePath.isEmpty()) {

                    myImageUrl = myCompanyPrasadikLogoTempFilePath;
                } else {

                    myImageUrl = CommonUtils.CompanyPrasadikLogoFilePath;
                }
                Intent myIntent = new Intent(SettingsActivity.this, SettingImageEditActivity.class);
                myIntent.putExtra("id", "logo");
                myIntent.putExtra("imageUrl", myImageUrl);
                myIntent.putExtra("autoSavePhoto", false);
                // The logo is sent with a 200 x 100 size, while the photo editor below uses 200 x
                // 200.
                myIntent.putExtra("image_width", 200);
                myIntent.putExtra("image_height", 100);
                startActivityForResult(myIntent, 127);

            }
        });
        // Same as the logo editor but for the photo. In the 127 result, any id other than "logo"
        // is treated as the photo.
        myImageViewSettingsPhotoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String myImageUrl;
                if (!myCompanyPhotoTempFilePath.isEmpty()) {

                    myImageUrl = myCompanyPhotoTempFilePath;
                } else {

                    myImageUrl = CommonUtils.CompanyPhotoFilePath;
                }
                Intent myIntent = new Intent(SettingsActivity.this, SettingImageEditActivity.class);
                myIntent.putExtra("id", "photo");
                myIntent.putExtra("imageUrl", myImageUrl);
                myIntent.putExtra("autoSavePhoto", false);
                myIntent.putExtra("image_width", 200);
                myIntent.putExtra("image_height", 200);
                startActivityForResult(myIntent, 127);

            }
        });

        // Both colour buttons open the same dialog starting at red. The flag set first decides
        // which swatch the chosen colour is applied to.
        myImageViewSettingLogoColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myIsFromLogoColor = true;
                callColorPickerDialog(Color.RED);
            }
        });


        myImageViewSettingPhotoColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myIsFromLogoColor = false;
                callColorPickerDialog(Color.RED);
            }
        });
        // Gallery request codes: 107 stages the company logo and 100 stages the authority photo.
        // Tapping the image itself does the same as its add button.
        myImageViewSettingLogoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                CommonUtils.getServiceAlertDialogGalleryOnly(SettingsActivity.this, 107);
            }
        });


        myImageViewSettingPhotoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                CommonUtils.getServiceAlertDialogGalleryOnly(SettingsActivity.this, 100);
            }
        });


        myImageViewLogoSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.getServiceAlertDialogGalleryOnly(SettingsActivity.this, 107);

            }
        });

        myImageViewPhotoSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.getServiceAlertDialogGalleryOnly(SettingsActivity.this, 100);

            }
        });

        // A long press returns true so that the click listener does not also fire and open the
        // gallery.
        myImageViewLogoSettings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                callDeleteLogo();
                return true;
            }
        });

        myImageViewPhotoSettings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                callDeletePhoto();

                return true;
            }
        });




        // Request 131. When it returns RESULT_OK, the company JSON is reloaded in
        // onActivityResult.
        myButtonSmartIconSettingActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent myIntent = new Intent(SettingsActivity.this, SmartIconActivity.class);
                startActivityForResult(myIntent, 131);
            }
        });

        myButtonShareSettingActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callShareUserProfileDialog();

            }
        });

        // The back button and the system back key both clear settingChanged and drop the staged
        // images through backClicked.
        findViewById(R.id.buttonBackSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingChanged = false;
                backClicked();
            }
        });

        // Done saves first and reports settingChanged as true even when saving fails. On failure
        // the "setting" preference is set to "false", and the error alert is given RESULT_OK and
        // the same result intent to finish with.
        findViewById(R.id.buttonDoneSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorMsg = writeCompanyJson();
                Intent resultIntent = new Intent();
                settingChanged = true;
                resultIntent.putExtra("settingChanged", settingChanged);
                resultIntent.putExtra("assetsstructure", myAssetsStructure.toString());
                if (!errorMsg.isEmpty()) {
                    CommonUtils.setSettingPreference(SettingsActivity.this, "setting", "false");
                    CommonUtils.showAlertDialogWithFinishActivity(SettingsActivity.this, errorMsg, CommonUtils.AlertTitle, true, RESULT_OK, resultIntent);

                } else {
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        });

        // For this one package id, the company fields are filled with fixed values and locked, and
        // a built-in logo resource is shown. It runs after setCompanyJsonValues, so it overrides
        // the stored company name. The locked field's text is still what Done saves.
        if (getApplicationContext().getPackageName().equals("com.valviria.dgteamxpress")){

            myEditTextCompanyNameSettings.setText("Example Company");

            myEditTextCompanyNameSettings.setEnabled(false);
            myTextViewPrasadikLogoMessageSettings.setVisibility(View.INVISIBLE);
            myTextViewPrasadikLogoRemoveMsg.setVisibility(View.INVISIBLE);
            myImageViewSettingsLogoEdit.setVisibility(View.VISIBLE);
            myImageViewLogoSettings.setImageResource(R.drawable.ic_brand_logo);
            myImageViewLogoSettings.setEnabled(false);
            myEditTextCompanyAddressSettings.setEnabled(false);
            myEditTextCompanyPhoneSettings.setEnabled(false);
            myEditTextCompanyWebsiteSettings.setEnabled(false);



        }

        // The scroll view takes focus ahead of its children, so the screen does not open with the
        // first EditText focused, and a touch on it pulls focus out of any field being edited.
        // Returning false from onTouch leaves the event to normal scrolling.
        ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollViewSettings);
        mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // The preference file is an XML properties file in app-private storage. A read error is
        // only logged and leaves myUserStatus at "0".
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();

        if (myFilePreference.exists()) {

            try {
                FileInputStream fileInputStream = new FileInputStream(myFilePreference);
                try {
                    myPreferenceProperties.loadFromXML(fileInputStream);
                } finally {
                    fileInputStream.close();
                }


                myUserStatus = myPreferenceProperties.getProperty("registration_user_status", "0");


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        if (myUserStatus.equals("2"))
        {
        }


    }

    /**
     * Opens the colour wheel dialog starting at selectedColor. OK hands the chosen ARGB int to
     * changeBackgroundColor, and "No color" calls changeBackgroundToNoColor. Both act on the
     * swatch chosen by myIsFromLogoColor.
     */
    private void callColorPickerDialog(int selectedColor) {

        ColorPickerDialogBuilder
                .with(SettingsActivity.this)
                .setTitle("Choose Color")

                .initialColor(selectedColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("Ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        changeBackgroundColor(selectedColor);

                    }
                })
                .setNegativeButton("No color", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        changeBackgroundToNoColor();
                    }
                })
                .build()
                .show();
    }

    /**
     * Marks the current swatch with the "No Color" tag and paints it with the screen background.
     * writeCompanyJson cannot parse that tag as a number, so it saves the colour as an empty
     * string.
     */
    private void changeBackgroundToNoColor() {

        if (myIsFromLogoColor){

            myTextViewSettingLogoColor.setTag(R.string.selectedColor, "No Color");
            myTextViewSettingLogoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));

        }else {

            myTextViewSettingPhotoColor.setTag(R.string.selectedColor, "No Color");
            myTextViewSettingPhotoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));
        }
    }

    /**
     * Stores the colour as the decimal text of its signed ARGB int. For example, opaque orange
     * 0xFFFF8800 is stored as "-30720". writeCompanyJson parses that back and keeps the low 24
     * bits: -30720 & 0xFFFFFF = 0xFF8800, saved as "#FF8800".
     */
    private void changeBackgroundColor(int backgroundColor) {

        if (myIsFromLogoColor){

            myTextViewSettingLogoColor.setTag(R.string.selectedColor, ""+backgroundColor);
            myTextViewSettingLogoColor.setBackgroundColor(backgroundColor);

        }else {

            myTextViewSettingPhotoColor.setTag(R.string.selectedColor, ""+backgroundColor);
            myTextViewSettingPhotoColor.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Asks before removing the authority photo, and does nothing when neither a committed nor a
     * staged photo exists. Confirming clears both paths at once, which also changes
     * CommonUtils.CompanyPhotoFilePath for the rest of the app, resets the image to its
     * placeholder and clears its colour. No file is deleted here; company.json changes only when
     * Done writes "DG_NOT_SET" for the empty path.
     */
    private void callDeletePhoto() {
        if (!CommonUtils.CompanyPhotoFilePath.isEmpty() || !myCompanyPhotoTempFilePath.isEmpty()) {


            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle("Confirm Remove...")
                    .setMessage("Are you sure you want to remove the photo?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            CommonUtils.CompanyPhotoFilePath = "";
                            myCompanyPhotoTempFilePath = "";

                            myImageViewPhotoSettings.setImageResource(R.drawable.company_photo);
                            myTextViewSettingPhotoColor.setTag(R.string.selectedColor, "No Color");
                            myTextViewSettingPhotoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));

                            if (!CommonUtils.CompanyPhotoFilePath.isEmpty() &&
                                    !myCompanyPhotoTempFilePath.isEmpty()) {

                                myTextViewCompanyPhotoRemoveMsg.setVisibility(View.VISIBLE);
                                myImageViewSettingsPhotoEdit.setVisibility(View.VISIBLE);
                                myImageViewSettingsPhotoDelete.setVisibility(View.VISIBLE);
                            } else {

                                myTextViewCompanyPhotoRemoveMsg.setVisibility(View.GONE);
                                myImageViewSettingsPhotoEdit.setVisibility(View.GONE);
                                myImageViewSettingsPhotoDelete.setVisibility(View.GONE);
                            }

                            // The photo path is now empty, so the photo's colour controls are
                            // hidden. The logo's colour controls follow its committed path.
                            showColorPickerButtons(CommonUtils.CompanyPrasadikLogoFilePath, CommonUtils.CompanyPhotoFilePath);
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

        }
    }

    /**
     * Mirror of callDeletePhoto for the company logo. It uses the committed and staged logo paths
     * and resets to the company_logo placeholder.
     */
    private void callDeleteLogo() {
        if (!CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() || !myCompanyPrasadikLogoTempFilePath.isEmpty()) {


            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle("Confirm Remove...")
                    .setMessage("Are you sure you want to remove the photo?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            CommonUtils.CompanyPrasadikLogoFilePath = "";
                            myCompanyPrasadikLogoTempFilePath = "";

                            myImageViewLogoSettings.setImageResource(R.drawable.company_logo);
                            myTextViewSettingLogoColor.setTag(R.string.selectedColor, "No Color");
                            myTextViewSettingLogoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));


                            if (!CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() &&
                                    !myCompanyPrasadikLogoTempFilePath.isEmpty()) {

                                myTextViewPrasadikLogoRemoveMsg.setVisibility(View.VISIBLE);
                                myImageViewSettingsLogoEdit.setVisibility(View.VISIBLE);
                                myImageViewSettingsLogoDelete.setVisibility(View.VISIBLE);
                            }else {

                                myTextViewPrasadikLogoRemoveMsg.setVisibility(View.GONE);
                                myImageViewSettingsLogoEdit.setVisibility(View.GONE);
                                myImageViewSettingsLogoDelete.setVisibility(View.GONE);
                            }


                            showColorPickerButtons(CommonUtils.CompanyPrasadikLogoFilePath, CommonUtils.CompanyPhotoFilePath);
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

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.closeOnCrashApp(SettingsActivity.this);
    }

    /**
     * Shows or hides each group of labels and inputs from the CommonUtils visibility flags. The
     * company name views are set twice, first by IsNameVisible and then by IsCompanyNameVisible,
     * so the second flag decides.
     */
    private void CallSettingFieldVisibility() {

        if (CommonUtils.IsAppLogoVisble) {
            myImageViewLogoSettings.setVisibility(View.VISIBLE);
            myTextViewPrasadikLogoMessageSettings.setVisibility(View.VISIBLE);
            myImageViewSettingLogoAdd.setVisibility(View.VISIBLE);
            myImageViewSettingsLogoDelete.setVisibility(View.VISIBLE);
            myImageViewSettingsLogoEdit.setVisibility(View.VISIBLE);
            myTextViewCompanyLogoSetting.setVisibility(View.VISIBLE);

        } else {
            myImageViewLogoSettings.setVisibility(View.GONE);
            myTextViewPrasadikLogoMessageSettings.setVisibility(View.GONE);
            myImageViewSettingLogoAdd.setVisibility(View.GONE);
            myImageViewSettingsLogoDelete.setVisibility(View.GONE);
            myImageViewSettingsLogoEdit.setVisibility(View.GONE);
            myTextViewCompanyLogoSetting.setVisibility(View.GONE);
        }
        if (CommonUtils.IsCompnayTextVisible) {

            myTextViewCompanySetting.setVisibility(View.VISIBLE);
        } else {

            myTextViewCompanySetting.setVisibility(View.GONE);
        }
        if (CommonUtils.IsNameVisible) {
            myTextViewCompanyNameSetting.setVisibility(View.VISIBLE);
            myEditTextCompanyNameSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewCompanyNameSetting.setVisibility(View.GONE);
            myEditTextCompanyNameSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsDesignationVisible) {
            myTextViewSignatoryDesigSettings.setVisibility(View.VISIBLE);
            myEditTextAuthorityDesignationSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewSignatoryDesigSettings.setVisibility(View.GONE);
            myEditTextAuthorityDesignationSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsCompnayPhotoVisible) {
            myImageViewPhotoSettings.setVisibility(View.VISIBLE);
            myTextViewSettingCompanyPhotoMessage.setVisibility(View.VISIBLE);
            myImageViewSettingsPhotoDelete.setVisibility(View.VISIBLE);
            myImageViewSettingPhotoAdd.setVisibility(View.VISIBLE);
            myImageViewSettingsPhotoEdit.setVisibility(View.VISIBLE);
            myTextViewPhotoSelfSetting.setVisibility(View.VISIBLE);

        } else {
            myImageViewPhotoSettings.setVisibility(View.GONE);
            myTextViewSettingCompanyPhotoMessage.setVisibility(View.GONE);
            myImageViewSettingsPhotoDelete.setVisibility(View.GONE);
            myImageViewSettingPhotoAdd.setVisibility(View.GONE);
            myImageViewSettingsPhotoEdit.setVisibility(View.GONE);
            myTextViewPhotoSelfSetting.setVisibility(View.GONE);
        }


        // This overrides the IsNameVisible result above for the same two views.
        if (CommonUtils.IsCompanyNameVisible) {
            myTextViewCompanyNameSetting.setVisibility(View.VISIBLE);
            myEditTextCompanyNameSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewCompanyNameSetting.setVisibility(View.GONE);
            myEditTextCompanyNameSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsCompanyAddressVisible) {
            myTextViewCompanyAddressSettings.setVisibility(View.VISIBLE);
            myEditTextCompanyAddressSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewCompanyAddressSettings.setVisibility(View.GONE);
            myEditTextCompanyAddressSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsCompanyPhoneVisible) {
            myTextViewCompanyPhoneSettings.setVisibility(View.VISIBLE);
            myEditTextCompanyPhoneSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewCompanyPhoneSettings.setVisibility(View.GONE);
            myEditTextCompanyPhoneSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsCompanyWebsiteVisible) {
            myTextViewCompanyWebsiteSettings.setVisibility(View.VISIBLE);
            myEditTextCompanyWebsiteSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewCompanyWebsiteSettings.setVisibility(View.GONE);
            myEditTextCompanyWebsiteSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsPhoneVisible) {
            myTextViewPhoneSettings.setVisibility(View.VISIBLE);
            myEditTextPhoneSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewPhoneSettings.setVisibility(View.GONE);
            myEditTextPhoneSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsEmailVisible) {
            myTextViewEmailSettings.setVisibility(View.VISIBLE);
            myEditTextEmailSettings.setVisibility(View.VISIBLE);
        } else {
            myTextViewEmailSettings.setVisibility(View.GONE);
            myEditTextEmailSettings.setVisibility(View.GONE);
        }

        if (CommonUtils.IsStartUpScreenVisible) {
            myLinearLayoutStartupScreen.setVisibility(View.VISIBLE);

        } else {

            myLinearLayoutStartupScreen.setVisibility(View.GONE);
        }


    }


    /**
     * Does not call super. backClicked sets the result and finishes instead, exactly as the back
     * button does.
     */
    @Override
    public void onBackPressed() {
        settingChanged = false;
        backClicked();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the request code: 100 and 107 are gallery picks, 117 is the tutorial, 127 is
     * the image editor and 131 is the smart icon screen.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each pick is copied to a fixed Temp name with the source's extension, or with "jpg" when
        // no extension can be found.
        String imagepath = "";
        String extension = "jpg";
        if (requestCode == 100) {

            if (data != null && resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                // CommonUtils.getPath turns the returned Uri into a file path. A null or empty
                // result shows error 1002 and stages nothing.
                imagepath = CommonUtils.getPath(SettingsActivity.this, selectedImage);
                System.out.println("imagepath........" + imagepath);
                if (imagepath != null && !imagepath.isEmpty()) {

                    // The extension comes from getFileExtensionFromUrl first and, if that yields
                    // nothing, from the text after the last dot, ignoring a dot at index 0. For
                    // example, "/storage/pics/card.jpeg" gives "jpeg", and the copy goes to
                    // Temp/logo.jpeg.
                    String filenameExtension = MimeTypeMap.getFileExtensionFromUrl(imagepath);

                    if (filenameExtension.isEmpty()) {

                        int index = imagepath.lastIndexOf(".");
                        if (index > 0) {

                            filenameExtension = imagepath.substring(index + 1, imagepath.length());
                        }
                    }

                    if (!filenameExtension.isEmpty()) {
                        extension = filenameExtension;
                    }

                    // Request 100 is the authority photo, so it is staged as Temp/logo.<ext> and
                    // tagged "logo".
                    String storePhotoPath = CommonUtils.SDCardBasePath + "/" + "Temp" + "/" + "logo" + "." + extension;

                    // The copy runs off the UI thread. The staged path is recorded only after the
                    // copy succeeds.
                    new LongRunningImageSelection(this, "Loading...", imagepath, storePhotoPath, "logo").execute();

                } else {

                    Toast.makeText(SettingsActivity.this, "1002 - Error: Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                }
            }


        } else if (requestCode == 107) {

            if (data != null && resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                imagepath = CommonUtils.getPath(SettingsActivity.this, selectedImage);
                System.out.println("imagepath........" + imagepath);


                if (imagepath != null && !imagepath.isEmpty()) {

                    String filenameExtension = MimeTypeMap.getFileExtensionFromUrl(imagepath);

                    if (filenameExtension.isEmpty()) {

                        int index = imagepath.lastIndexOf(".");
                        if (index > 0) {

                            filenameExtension = imagepath.substring(index + 1, imagepath.length());
                        }
                    }

                    if (!filenameExtension.isEmpty()) {
                        extension = filenameExtension;
                    }

                    // Request 107 is the company logo, so it is staged as Temp/prasadikLogo.<ext>
                    // and tagged "prasadikLogo".
                    String storePhotoPath = CommonUtils.SDCardBasePath + "/" + "Temp" + "/" + "prasadikLogo" + "." + extension;

                    new LongRunningImageSelection(this, "Loading...", imagepath, storePhotoPath, "prasadikLogo").execute();

                } else {
                    Toast.makeText(SettingsActivity.this, "1003 - Error: Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 117) {


            // If the tutorial asks for the app to close, the request is passed up by finishing
            // with AutoCloseApp set. Otherwise nothing changes.
            if (data != null) {

                if (data.getBooleanExtra("AutoCloseApp", false)) {

                    Intent intent = new Intent();
                    intent.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, intent);
                    SettingsActivity.this.finish();
                    return;
                }

            }

        } else if (requestCode == 127) {

            // The editor's outcome is read from its extras, not from resultCode. AutoCloseApp
            // wins; otherwise a true "result" extra means imageUrl holds the edited file.
            if (data != null) {

                if (data.getBooleanExtra("AutoCloseApp", false)) {

                    Intent intent = new Intent();
                    intent.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, intent);
                    SettingsActivity.this.finish();
                    return;
                } else if (data.getBooleanExtra("result", false)) {

                    String id, imageUrl;
                    id = data.getStringExtra("id");
                    imageUrl = data.getStringExtra("imageUrl");

                    if (imageUrl != null && !imageUrl.isEmpty()) {

                        String filenameExtension = MimeTypeMap.getFileExtensionFromUrl(imageUrl);

                        if (filenameExtension.isEmpty()) {

                            int index = imageUrl.lastIndexOf(".");
                            if (index > 0) {

                                filenameExtension = imageUrl.substring(index + 1, imageUrl.length());
                            }
                        }

                        if (!filenameExtension.isEmpty()) {
                            extension = filenameExtension;
                        }

                        String storePhotoPath;
                        // id "logo" comes from the logo editor button, so it goes to the
                        // prasadikLogo slot; any other id goes to the photo slot.
                        if (id.equals("logo")) {

                            storePhotoPath = CommonUtils.SDCardBasePath + "/" + "Temp" + "/" + "prasadikLogo" + "." + extension;

                            new LongRunningImageSelection(this, "Loading...", imageUrl, storePhotoPath, "prasadikLogo").execute();

                        } else {

                            storePhotoPath = CommonUtils.SDCardBasePath + "/" + "Temp" + "/" + "logo" + "." + extension;

                            new LongRunningImageSelection(this, "Loading...", imageUrl, storePhotoPath, "logo").execute();

                        }

                    } else {

                        Toast.makeText(SettingsActivity.this, "1012 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == 131) {
            // Reloaded so that Done writes its fields on top of the file as the smart icon screen
            // left it, rather than over the copy loaded in onCreate. The form fields are not
            // refreshed.
            if (data != null && resultCode == RESULT_OK) {

                myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this, "company.json");


            }
        }
    }

    /**
     * Records the new orientation in CommonUtils.Orientation; nothing on this screen is rebuilt
     * here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.Orientation = newConfig.orientation;
    }


    /**
     * Shows the colour button and swatch for an image only when its path ends in ".png". The match
     * is case sensitive, and an empty path hides them. writeCompanyJson saves a background colour
     * only while these buttons are visible.
     */
    private void showColorPickerButtons(String prasadikLogofiles, String compnayPhotofiles) {

        if (prasadikLogofiles.endsWith(".png")){
            myImageViewSettingLogoColor.setVisibility(View.VISIBLE);
            myTextViewSettingLogoColor.setVisibility(View.VISIBLE);
        }else {

            myImageViewSettingLogoColor.setVisibility(View.GONE);
            myTextViewSettingLogoColor.setVisibility(View.GONE);
        }

        if (compnayPhotofiles.endsWith(".png")){
            myImageViewSettingPhotoColor.setVisibility(View.VISIBLE);
            myTextViewSettingPhotoColor.setVisibility(View.VISIBLE);
        }else {

            myImageViewSettingPhotoColor.setVisibility(View.GONE);
            myTextViewSettingPhotoColor.setVisibility(View.GONE);
        }
    }

    /**
     * Copies one image file to a staging path off the UI thread behind a non-cancelable progress
     * dialog. It then records the staged path in the slot named by callFrom and refreshes the
     * previews. The caller builds the target path.
     */
    public class LongRunningImageSelection extends AsyncTask<String, String, String> {

        //status progress dialog
        protected ProgressDialog progressDlg;
        protected Context ctx;
        private String myInfo;

        String imagepath, to, callFrom;

        /**
         * The progress dialog is created here, so the task must be built on the UI thread with an
         * activity context. imagepath is the source file and to is the target.
         */
        public LongRunningImageSelection(Context ctx, String info, String imagepath, String to, String callFrom) {
            this.ctx = ctx;
            this.myInfo = info;
            this.progressDlg = new ProgressDialog(this.ctx, android.app.AlertDialog.THEME_HOLO_DARK);
            this.progressDlg.setMessage(myInfo);
            this.progressDlg.setIndeterminate(true);
            this.progressDlg.setCancelable(false);

            this.imagepath = imagepath;
            this.to = to;

            this.callFrom = callFrom;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDlg.show();

        }

        @Override
        protected String doInBackground(String... f_url) {

            String status = "";

            File toFile = new File(to);
            try {
                // An IOException from the copy returns "false" at once, without the existence
                // check.
                CommonUtils.copyDirectoryOrFile(new File(imagepath), toFile);
            } catch (IOException e) {
                e.printStackTrace();
                return "false";
            }
            // Success is judged by whether the target exists after a copy that did not throw.
            if (toFile.exists()) {

                status = "true";


            } else {
                status = "false";

            }
            return status;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }


        @Override
        protected void onPostExecute(String content) {


            // On "true", the staged path for the slot is recorded. An empty target leaves both
            // staged paths unchanged.
            if (content.equals("true")) {

                if (!to.isEmpty()) {

                    // "logo" is the authority photo, "prasadikLogo" the company logo
                    if (callFrom.equals("logo")) {
                        SettingsActivity.myCompanyPhotoTempFilePath = to;

                    } else if (callFrom.equals("prasadikLogo")) {
                        SettingsActivity.myCompanyPrasadikLogoTempFilePath = to;
                    }
                }

                CommonUtils.clearApplicationData();

                // Both slots are refreshed, not just the one just staged, since the other may
                // already hold a staged image.
                if (!SettingsActivity.myCompanyPhotoTempFilePath.isEmpty()) {
                    int defaultImageResId = R.drawable.default_thumb;
                    CommonUtils.loadImageWithGlideWithoutCache(SettingsActivity.this,
                            myImageViewPhotoSettings, SettingsActivity.myCompanyPhotoTempFilePath, defaultImageResId);

                    // The edit and delete icons become visible for a staged image; the remove
                    // message keeps its current visibility.
                    myImageViewSettingsPhotoEdit.setVisibility(View.VISIBLE);
                    myImageViewSettingsPhotoDelete.setVisibility(View.VISIBLE);

                }
                if (!SettingsActivity.myCompanyPrasadikLogoTempFilePath.isEmpty()) {
                    int defaultImageResId = R.drawable.default_thumb;
                    CommonUtils.loadImageWithGlideWithoutCache(SettingsActivity.this,
                            myImageViewLogoSettings, SettingsActivity.myCompanyPrasadikLogoTempFilePath, defaultImageResId);

                    myImageViewSettingsLogoEdit.setVisibility(View.VISIBLE);
                    myImageViewSettingsLogoDelete.setVisibility(View.VISIBLE);

                }

                // Uses the temp paths where set, so the colour buttons follow the newly staged image
                // types, and the committed paths otherwise.
                showColorPickerButtons(SettingsActivity.myCompanyPrasadikLogoTempFilePath.isEmpty() ? CommonUtils.CompanyPrasadikLogoFilePath : SettingsActivity.myCompanyPrasadikLogoTempFilePath,
                        SettingsActivity.myCompanyPhotoTempFilePath.isEmpty() ? CommonUtils.CompanyPhotoFilePath : SettingsActivity.myCompanyPhotoTempFilePath);


            } else {
                Toast.makeText(SettingsActivity.this, "1005 - Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();

            }
            // The dialog is dismissed last, after the toast or the preview updates.
            progressDlg.dismiss();

        }

    }


    /**
     * Commits the edited settings. Staged temp images are copied into the Company folder, the form
     * fields are read, and everything is written to company.json. It returns an empty string on
     * success, or an error message when copying the photo or logo, building the JSON or writing
     * the file fails.
     */
    String writeCompanyJson() {


        // The photo's extension comes from the staged file if there is one, otherwise from the
        // committed path. For a staged "/sd/Temp/logo.png" it is "png". With nothing staged and an
        // empty committed path it is "", and the photo is treated as unset.
        String extension = "";

        if (SettingsActivity.myCompanyPhotoTempFilePath.isEmpty()) {

            extension = MimeTypeMap.getFileExtensionFromUrl(CommonUtils.CompanyPhotoFilePath);
            if (extension.isEmpty()) {

                int index = CommonUtils.CompanyPhotoFilePath.lastIndexOf(".");
                if (index > 0) {

                    extension = CommonUtils.CompanyPhotoFilePath.substring(index + 1, CommonUtils.CompanyPhotoFilePath.length());
                }
            }
        } else {

            extension = MimeTypeMap.getFileExtensionFromUrl(SettingsActivity.myCompanyPhotoTempFilePath);
            if (extension.isEmpty()) {

                int index = SettingsActivity.myCompanyPhotoTempFilePath.lastIndexOf(".");
                if (index > 0) {

                    extension = SettingsActivity.myCompanyPhotoTempFilePath.substring(index + 1, SettingsActivity.myCompanyPhotoTempFilePath.length());
                }
            }
        }

        // An empty extension leaves the committed photo path empty, so it is written below as
        // "DG_NOT_SET".
        if (extension.isEmpty()) {

            CommonUtils.CompanyPhotoFilePath = "";
        } else {
            // The committed photo is always named Company/logo.<ext>. A staged Temp/logo.png
            // therefore becomes RootExPath/AppFolderName/Company/logo.png.
            CommonUtils.CompanyPhotoFilePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/" + "Company" + "/" + "logo" + "." + extension;
        }

        // Only a staged photo is copied. A failed copy returns error 1004 before any JSON value is
        // changed.
        if (!SettingsActivity.myCompanyPhotoTempFilePath.isEmpty()) {

            try {
                CommonUtils.copyDirectoryOrFile(new File(SettingsActivity.myCompanyPhotoTempFilePath), new File(CommonUtils.CompanyPhotoFilePath));
            } catch (IOException e) {
                e.printStackTrace();
                return "1004 - Error: Unable to write settings file. Please try again by Restarting or Reinstalling App.";
            }
        }
        if (CommonUtils.CompanyPhotoFilePath.isEmpty() && SettingsActivity.myCompanyPhotoTempFilePath.isEmpty()) {

            CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.CompanyPhotoFilePath), true, true);
            CommonUtils.DeleteRecursiveFolder(new File(SettingsActivity.myCompanyPhotoTempFilePath), true, true);
        }


        // The logo follows the same steps, with Company/prasadikLogo.<ext> as its committed name.
        if (SettingsActivity.myCompanyPrasadikLogoTempFilePath.isEmpty()) {

            extension = MimeTypeMap.getFileExtensionFromUrl(CommonUtils.CompanyPrasadikLogoFilePath);
            if (extension.isEmpty()) {

                int index = CommonUtils.CompanyPrasadikLogoFilePath.lastIndexOf(".");
                if (index > 0) {

                    extension = CommonUtils.CompanyPrasadikLogoFilePath.substring(index + 1, CommonUtils.CompanyPrasadikLogoFilePath.length());
                }
            }
        } else {

            extension = MimeTypeMap.getFileExtensionFromUrl(SettingsActivity.myCompanyPrasadikLogoTempFilePath);
            if (extension.isEmpty()) {

                int index = SettingsActivity.myCompanyPrasadikLogoTempFilePath.lastIndexOf(".");
                if (index > 0) {

                    extension = SettingsActivity.myCompanyPrasadikLogoTempFilePath.substring(index + 1, SettingsActivity.myCompanyPrasadikLogoTempFilePath.length());
                }
            }
        }

        if (extension.isEmpty()) {

            CommonUtils.CompanyPrasadikLogoFilePath = "";

        } else {
            CommonUtils.CompanyPrasadikLogoFilePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/" + "Company" + "/" + "prasadikLogo" + "." + extension;
        }


        // A failed logo copy also returns 1004. By then the photo may already be copied and both
        // CommonUtils paths updated, while company.json is not yet written.
        if (!SettingsActivity.myCompanyPrasadikLogoTempFilePath.isEmpty()) {

            try {
                CommonUtils.copyDirectoryOrFile(new File(SettingsActivity.myCompanyPrasadikLogoTempFilePath), new File(CommonUtils.CompanyPrasadikLogoFilePath));
            } catch (IOException e) {
                e.printStackTrace();
                return "1004 - Error: Unable to write settings file. Please try again by Restarting or Reinstalling App.";
            }
        }

        if (CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() && SettingsActivity.myCompanyPrasadikLogoTempFilePath.isEmpty()) {

            CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.CompanyPrasadikLogoFilePath), true, true);
            CommonUtils.DeleteRecursiveFolder(new File(SettingsActivity.myCompanyPrasadikLogoTempFilePath), true, true);
        }

        // The text fields are trimmed. The spinners' getSelectedItem must not be null, which holds
        // while their arrays have entries.
        String myName = myEditTextNameSettings.getText().toString().trim();
        String designation = myEditTextAuthorityDesignationSettings.getText().toString().trim();
        String address = myEditTextAddressSettings.getText().toString().trim();
        String email = myEditTextEmailSettings.getText().toString().trim();
        String phone = myEditTextPhoneSettings.getText().toString().trim();
        String companyName = myEditTextCompanyNameSettings.getText().toString().trim();
        String companyAddress = myEditTextCompanyAddressSettings.getText().toString().trim();
        String companyPhone = myEditTextCompanyPhoneSettings.getText().toString().trim();
        String companyWebsite = myEditTextCompanyWebsiteSettings.getText().toString().trim();
        String saveFormat = mySpinnerSaveFormatSettings.getSelectedItem().toString();
        String cameraType = mySpinnerCameraTypeSettings.getSelectedItem().toString();
        boolean newCheck = myCheckBoxCheckNotification.isChecked();


        // A JSONException from any put below returns error 1004 without touching the "setting"
        // preference here.
        try {


            // The checkbox state is stored as the string "true" or "false" under
            // CheckForNotification.
            String userStatus = newCheck ? "true" : "false";
            JSONArray idTypeJsonArray;
            JSONObject idTypeJsonObject;
            JSONArray fieldsJsonArray;
            JSONArray optionalJsonArray;

            myCompanyJSONObject.put("Version", "1.0");
            myCompanyJSONObject.put("Organization-Authority-Name", myName);
            myCompanyJSONObject.put("Organization-Authority-Address", address);
            myCompanyJSONObject.put("Organization-Authority-Designation", designation);
            myCompanyJSONObject.put("Organization-Authority-Phone", phone);
            myCompanyJSONObject.put("Organization-Email", email);
            myCompanyJSONObject.put("Organization-Name", companyName);
            myCompanyJSONObject.put("Organization-Address", companyAddress);
            myCompanyJSONObject.put("Organization-Phone", companyPhone);
            myCompanyJSONObject.put("Organization-Website", companyWebsite);
            myCompanyJSONObject.put("CheckForNotification", userStatus);

            // An empty image path is written as "DG_NOT_SET", and the CommonUtils field keeps that
            // marker too. setCompanyJsonValues turns it back into an empty path.
            if (CommonUtils.CompanyPrasadikLogoFilePath.isEmpty()) {

                CommonUtils.CompanyPrasadikLogoFilePath = "DG_NOT_SET";
            }

            myCompanyJSONObject.put("Organization-Logo", CommonUtils.CompanyPrasadikLogoFilePath);

            if (CommonUtils.CompanyPhotoFilePath.isEmpty()) {

                CommonUtils.CompanyPhotoFilePath = "DG_NOT_SET";
            }

            myCompanyJSONObject.put("Organization-Authority-Signature", CommonUtils.CompanyPhotoFilePath);

            // A colour is saved only while the logo's colour button is visible, that is for a .png
            // logo. The tag's text is parsed as a decimal int and written as six hex digits. A tag
            // loaded as 16746496 gives "#FF8800", while the "No Color" tag throws on parsing and
            // is saved as an empty string.
            String myHexaFullColor = "";
            if (myImageViewSettingLogoColor.getVisibility() == View.VISIBLE){

                myHexaFullColor = myTextViewSettingLogoColor.getTag(R.string.selectedColor).toString();
                try {
                    int colorValue = Integer.parseInt(myHexaFullColor);
                    myHexaFullColor = String.format("#%06X", (0xFFFFFF & colorValue));

                } catch (Exception e) {
                    e.printStackTrace();
                    myHexaFullColor = "";
                }

                myCompanyJSONObject.put("Organization-Logo-BgColor", myHexaFullColor);

            }else {

                myCompanyJSONObject.put("Organization-Logo-BgColor", "");
            }

            myHexaFullColor = "";
            if (myImageViewSettingPhotoColor.getVisibility() == View.VISIBLE){

                myHexaFullColor = myTextViewSettingPhotoColor.getTag(R.string.selectedColor).toString();
                try {
                    int colorValue = Integer.parseInt(myHexaFullColor);
                    myHexaFullColor = String.format("#%06X", (0xFFFFFF & colorValue));

                } catch (Exception e) {
                    e.printStackTrace();
                    myHexaFullColor = "";
                }

                myCompanyJSONObject.put("Organization-Authority-Signature-BgColor", myHexaFullColor);
            }else {

                myCompanyJSONObject.put("Organization-Authority-Signature-BgColor", "");
            }


            myCompanyJSONObject.put("CameraType", cameraType);
            myCompanyJSONObject.put("SaveFormat", saveFormat);


            // IdType is replaced on every save with a single entry holding an empty BarcodeField
            // and QRCode and empty Fields and Optional arrays, whatever the file held before.
            idTypeJsonArray = new JSONArray();
            idTypeJsonObject = new JSONObject();

            fieldsJsonArray = new JSONArray();
            optionalJsonArray = new JSONArray();

            idTypeJsonObject.put("BarcodeField", "");
            idTypeJsonObject.put("QRCode", "");
            idTypeJsonObject.put("Fields", fieldsJsonArray);
            idTypeJsonObject.put("Optional", optionalJsonArray);

            idTypeJsonArray.put(idTypeJsonObject);

            myCompanyJSONObject.put("IdType", idTypeJsonArray);

            System.out.println("myCompanyJSONObject:" + myCompanyJSONObject.toString());


            // The "setting" flag becomes "true" only when the file write reports success. A failed
            // write returns an error message.
            if (CommonUtils.saveCompanyJsonFileToPreference(SettingsActivity.this, "company.json", myCompanyJSONObject.toString())) {

                CommonUtils.setSettingPreference(SettingsActivity.this, "setting", "true");
            } else {
                return "1004 - Error: Unable to write settings file. Please try again by Restarting or Reinstalling App.";
            }


        } catch (JSONException e) {


            // Only a JSONException reaches this point.
            return "1004 - Error: Unable to write settings file. Please try again by Restarting or Reinstalling App.";
        }


        return "";
    }

    /**
     * Fills the form from myCompanyJSONObject. The registration name, email and mobile from the
     * preference file serve as defaults for the authority name, email and phone. It also sets the
     * committed image paths in CommonUtils, resets a staged path when its committed file is gone,
     * and shows or hides the image controls. It returns true at its end; onCreate treats false as
     * a read error.
     */
    boolean setCompanyJsonValues() {

        File myPreferenceFile = getFileStreamPath(CommonUtils.PreferenceFileName);
        Properties mPreferenceProperties = new Properties();
        String name = "", email = "", mobile = "",newCheck = "";

        // A missing preference file or a read error leaves the three registration defaults empty.
        if (myPreferenceFile.exists()) {

            try {
                FileInputStream fileInputStream = new FileInputStream(myPreferenceFile);
                try {
                    mPreferenceProperties.loadFromXML(fileInputStream);
                } finally {
                    fileInputStream.close();
                }

                name = mPreferenceProperties.getProperty("reg_name", "");


                email = mPreferenceProperties.getProperty("reg_email", "");
                mobile = mPreferenceProperties.getProperty("reg_mobile", "");



            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        String companyVersion = "", myName = "", designation = "", address = "", email2 = "";
        String phoneNo = "";
        String myCompanyName = "", myCompanyAddress = "", myCompanyPhone = "";
        String myCompanyWebsite = "",logoColor = "",photoColor = "", saveFormat = "", cameraType = "";


        companyVersion = CommonUtils.getStringFromJson(myCompanyJSONObject, "Version", "1.0");
        myName = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Name", name);
        address = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Address", "");
        email2 = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Email", email);
        phoneNo = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Phone", mobile);


        designation = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Designation", "");
        myCompanyName = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Name", "");
        myCompanyAddress = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Address", "");
        myCompanyPhone = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Phone", "");
        myCompanyWebsite = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Website", "");

        newCheck = CommonUtils.getStringFromJson(myCompanyJSONObject, "CheckForNotification", "");
        // The notification row is shown only when no registration ID is stored under
        // gcmNotificationName.
        String registrationID = CommonUtils.getRegistrationId(SettingsActivity.this,"gcmNotificationName");

        if (registrationID.isEmpty()) {

            myRelativeLayoutCheckNotification.setVisibility(View.VISIBLE);
        } else {
            myRelativeLayoutCheckNotification.setVisibility(View.GONE);
        }

        // A missing value counts as checked, so a fresh file starts with notifications on.
        if (newCheck.isEmpty() || newCheck.equals("true")) {

            myCheckBoxCheckNotification.setChecked(true);
        } else {
            myCheckBoxCheckNotification.setChecked(false);
        }

        // Stored image paths are rebuilt under RootExPath/AppFolderName/Company, keeping only what
        // getFileName returns, so a file saved under another root is looked up in the current one.
        // A value that is "DG_NOT_SET", empty or points to a missing file ends as an empty path
        // and also clears the staged photo.
        CommonUtils.CompanyPhotoFilePath= CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Signature", "");
        if (!CommonUtils.CompanyPhotoFilePath.equals("DG_NOT_SET") && !CommonUtils.CompanyPhotoFilePath.equals("")) {

            String logoName = CommonUtils.getFileName(CommonUtils.CompanyPhotoFilePath);
            CommonUtils.CompanyPhotoFilePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/" + "Company" + "/" + logoName;
        }

        if (CommonUtils.CompanyPhotoFilePath.equals("DG_NOT_SET") || !new File(CommonUtils.CompanyPhotoFilePath).exists()) {

            CommonUtils.CompanyPhotoFilePath = "";
            myCompanyPhotoTempFilePath = "";
        }


        CommonUtils.CompanyPrasadikLogoFilePath = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Logo", "");
        if (!CommonUtils.CompanyPrasadikLogoFilePath.equals("DG_NOT_SET") && !CommonUtils.CompanyPrasadikLogoFilePath.equals("")) {

            String logoName = CommonUtils.getFileName(CommonUtils.CompanyPrasadikLogoFilePath);

            CommonUtils.CompanyPrasadikLogoFilePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/" + "Company" + "/" + logoName;
        }
        // The logo gets the same reset, and its staged path is cleared too.
        if (CommonUtils.CompanyPrasadikLogoFilePath.equals("DG_NOT_SET") || !new File(CommonUtils.CompanyPrasadikLogoFilePath).exists()) {

            CommonUtils.CompanyPrasadikLogoFilePath = "";
            myCompanyPrasadikLogoTempFilePath = "";
        }

        // The edit, delete and remove-message controls appear only for an existing logo whose
        // image view CallSettingFieldVisibility left visible.
        if (CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() || myImageViewLogoSettings.getVisibility() != View.VISIBLE) {

            myTextViewPrasadikLogoRemoveMsg.setVisibility(View.GONE);
            myImageViewSettingsLogoEdit.setVisibility(View.GONE);
            myImageViewSettingsLogoDelete.setVisibility(View.GONE);
        }else {

            myTextViewPrasadikLogoRemoveMsg.setVisibility(View.VISIBLE);
            myImageViewSettingsLogoEdit.setVisibility(View.VISIBLE);
            myImageViewSettingsLogoDelete.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.CompanyPhotoFilePath.isEmpty() || myImageViewPhotoSettings.getVisibility() != View.VISIBLE) {

            myTextViewCompanyPhotoRemoveMsg.setVisibility(View.GONE);
            myImageViewSettingsPhotoEdit.setVisibility(View.GONE);
            myImageViewSettingsPhotoDelete.setVisibility(View.GONE);
        }else {

            myTextViewCompanyPhotoRemoveMsg.setVisibility(View.VISIBLE);
            myImageViewSettingsPhotoEdit.setVisibility(View.VISIBLE);
            myImageViewSettingsPhotoDelete.setVisibility(View.VISIBLE);
        }

        // Colours are stored as "#RRGGBB". The tag gets the parsed Integer, so "#FF8800" gives
        // 16746496, while Color.parseColor paints the swatch opaque. An empty value or "No Color"
        // resets the swatch.
        logoColor = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Logo-BgColor", "");
        if (!logoColor.isEmpty() && !logoColor.equals("No Color")){

            int myColor = Integer.parseInt(logoColor.replaceFirst("#", ""), 16);
            myTextViewSettingLogoColor.setTag(R.string.selectedColor, myColor);
            myTextViewSettingLogoColor.setBackgroundColor(Color.parseColor(logoColor));
        }else {

            myTextViewSettingLogoColor.setTag(R.string.selectedColor, "No Color");
            myTextViewSettingLogoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));
        }

        photoColor = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Signature-BgColor", "");
        if (!photoColor.isEmpty() && !photoColor.equals("No Color")){

            int myColor = Integer.parseInt(photoColor.replaceFirst("#", ""), 16);
            myTextViewSettingPhotoColor.setTag(R.string.selectedColor, myColor);
            myTextViewSettingPhotoColor.setBackgroundColor(Color.parseColor(photoColor));
        }else {

            myTextViewSettingPhotoColor.setTag(R.string.selectedColor, "No Color");
            myTextViewSettingPhotoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));
        }

        // The saved text is turned into a spinner position by getSelectedPotisionFromTypeValue,
        // using the same arrays the adapters were built from.
        cameraType = CommonUtils.getStringFromJson(myCompanyJSONObject, "CameraType", "");
        int cameraTypepos = CommonUtils.getSelectedPotisionFromTypeValue(cameraType, CommonUtils.CameraType);
        mySpinnerCameraTypeSettings.setSelection(cameraTypepos);

        saveFormat = CommonUtils.getStringFromJson(myCompanyJSONObject, "SaveFormat", "");
        int saveFormatpos = CommonUtils.getSelectedPotisionFromTypeValue(saveFormat, CommonUtils.SaveFormat);
        mySpinnerSaveFormatSettings.setSelection(saveFormatpos);


        myEditTextNameSettings.setText(myName);
        myEditTextAddressSettings.setText(address);
        myEditTextEmailSettings.setText(email2);
        myEditTextPhoneSettings.setText(phoneNo);
        myEditTextAuthorityDesignationSettings.setText(designation);
        myEditTextCompanyNameSettings.setText(myCompanyName);
        myEditTextCompanyAddressSettings.setText(myCompanyAddress);
        myEditTextCompanyPhoneSettings.setText(myCompanyPhone);
        myEditTextCompanyWebsiteSettings.setText(myCompanyWebsite);

        // Only the committed images are loaded here; staged ones are shown by
        // LongRunningImageSelection.
        if (new File(CommonUtils.CompanyPhotoFilePath).exists() && !CommonUtils.CompanyPhotoFilePath.isEmpty()) {

            int defaultImageResId = R.drawable.default_thumb;
            CommonUtils.loadImageWithGlideWithoutCache(SettingsActivity.this,
                    myImageViewPhotoSettings, CommonUtils.CompanyPhotoFilePath, defaultImageResId);

        }
        if (new File(CommonUtils.CompanyPrasadikLogoFilePath).exists() && !CommonUtils.CompanyPrasadikLogoFilePath.isEmpty()) {

            String logoName = CommonUtils.getFileName(CommonUtils.CompanyPrasadikLogoFilePath);

            CommonUtils.CompanyPrasadikLogoFilePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/" + "Company" + "/" + logoName;

            int defaultImageResId = R.drawable.default_thumb;
            CommonUtils.loadImageWithGlideWithoutCache(SettingsActivity.this,
                    myImageViewLogoSettings, CommonUtils.CompanyPrasadikLogoFilePath, defaultImageResId);

        }

        // Uses only the committed paths, so the colour controls match the saved images when the
        // screen opens.
        showColorPickerButtons(CommonUtils.CompanyPrasadikLogoFilePath, CommonUtils.CompanyPhotoFilePath);


        return true;
    }

    /**
     * Shows a small dialog with a single VCF button; the design button of the shared layout is
     * hidden. Tapping VCF writes the user's card into SDCardBasePath/Data through
     * createUserVcfDataFile. It then offers the card through a share chooser as application/vcard
     * and closes the dialog.
     */
    private void callShareUserProfileDialog()
    {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(true);

        alertDialog.setContentView(R.layout.dialog_ask_vcf_or_design);

        ImageView imageViewDialogBanner = (ImageView) alertDialog.findViewById(R.id.imageViewDialogBanner);

        Button buttonDesign = (Button) alertDialog.findViewById(R.id.buttonDesign);
        buttonDesign.setVisibility(View.GONE);

        Button buttonVCF = (Button) alertDialog.findViewById(R.id.buttonVCF);
        buttonVCF.setText("VCF");

        ImageView imageViewCloseVCFDialog = (ImageView) alertDialog.findViewById(R.id.imageViewCloseVCFDialog);



        buttonVCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                String path = CommonUtils.SDCardBasePath + "/" + "Data";

                String vcfFilePath = CommonUtils.createUserVcfDataFile(SettingsActivity.this,path);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("application/vcard");

                Uri uri = CommonUtils.getUriFromFile(SettingsActivity.this, new File(vcfFilePath));

                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                sendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                startActivity(Intent.createChooser(sendIntent, "Share via.."));



                alertDialog.dismiss();

            }
        });

        imageViewCloseVCFDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                alertDialog.dismiss();

            }
        });


        alertDialog.show();
    }

    /**
     * Drops the staged images, so a later Done cannot save them, and finishes with RESULT_OK,
     * passing the current settingChanged value to the caller.
     */
    void backClicked() {

        myCompanyPhotoTempFilePath = "";
        myCompanyPrasadikLogoTempFilePath = "";
        Intent resultIntent = new Intent();
        // Both callers set settingChanged to false first, so this result always tells the caller
        // that nothing changed.
        resultIntent.putExtra("settingChanged", settingChanged);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
