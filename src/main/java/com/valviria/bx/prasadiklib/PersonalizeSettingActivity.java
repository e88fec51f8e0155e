/*
 * Lets the user view and edit personal and organization profile details, a logo, a photo and
 * background colors for PNG images, and stores them as JSON. onCreate binds the views and hides
 * fields according to CommonUtils visibility flags. It then loads companyTemp.json into the form
 * through setCompanyJsonValues. Picked or edited images are copied into a Temp folder by
 * LongRunningImageSelection, which records each copy in one of two static temp paths. No JSON is
 * written until Done or a fragment button calls callCompanyTempJson, which serializes the form,
 * image paths and colors back to companyTemp.json. Button three also copies the images into a
 * Company folder and writes company.json.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ButtonsFragment hosted in the bottom container calls back into the FragmentButtonClick
 * methods below; only buttons one and three do anything here.
 */
public class PersonalizeSettingActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {


    /**
     * Editable fields for the person and the organization; setCompanyJsonValues fills them from
     * JSON and writeCompanyTempJson reads each one back trimmed.
     */
    private EditText myEditTextNamePersonalizeSettings;
    private EditText myEditTextAuthorityDesignationPersonalizeSettings;
    private EditText myEditTextCompanyNamePersonalizeSettings;
    private EditText myEditTextCompanyAddressPersonalizeSettings;
    private EditText myEditTextCompanyPhonePersonalizeSettings;
    private EditText myEditTextCompanyWebsitePersonalizeSettings;
    private EditText myEditTextAddressPersonalizeSettings;
    private EditText myEditTextEmailPersonalizeSettings;
    private EditText myEditTextPhonePersonalizeSettings;

    /**
     * Logo and photo previews; tapping either opens the gallery chooser and a long press asks to
     * remove the image.
     */
    private ImageView myImageViewLogoPersonalizeSettings;
    private ImageView myImageViewPhotoPersonalizeSettings;
    /**
     * Delete and edit icons are shown only while the matching image path is set, as decided by
     * setCompanyJsonValues, the delete dialogs and LongRunningImageSelection.
     */
    private ImageView myImageViewPersonalizeSettingsLogoDelete;
    private ImageView myImageViewPersonalizeSettingsPhotoDelete;
    private ImageView myImageViewPersonalizeSettingsLogoEdit;
    private ImageView myImageViewPersonalizeSettingsPhotoEdit;
    /**
     * Color icons and the color swatches below them are shown only for PNG images, by
     * showColorPickerButtons.
     */
    private ImageView myImageViewPersonalizeSettingLogoColor;
    private ImageView myImageViewPersonalizeSettingPhotoColor;
    private ImageView myImageViewPersonalizeSettingLogoAdd;
    private ImageView myImageViewPersonalizeSettingPhotoAdd;

    /**
     * Static, so it is shared by every instance and survives activity recreation. Holds the path
     * of the photo copy chosen on this screen, which writeCompanyTempJson commits into
     * CommonUtils.CompanyPhotoFilePath; an empty string means no photo is chosen.
     */
    public static String myCompanyPhotoTempFilePath = "";
    /**
     * Logo counterpart of myCompanyPhotoTempFilePath, committed into
     * CommonUtils.CompanyPrasadikLogoFilePath by writeCompanyTempJson.
     */
    public static String myCompanyPrasadikLogoTempFilePath = "";

    TextView myTextViewPersonalizeSettingCompanyPhotoRemoveMsg;
    TextView myTextViewPersonalizeSettingCompanyPhotoMessage;
    TextView myTextViewPrasadikLogoMessagePersonalizeSettings;
    TextView myTextViewPrasadikLogoRemoveMsgPersonalizeSettings;
    TextView myTextViewCompanyPersonalizeSetting;
    private TextView myTextViewCompanyLogoPersonalizeSetting;
    private TextView myTextViewPhotoSelfPersonalizeSetting;
    TextView myTextViewAuthorityDesignationPersonalizeSettings;
    TextView myTextViewCompanyNamePersonalizeSetting;
    TextView myTextViewCompanyAddressPersonalizeSettings;
    TextView myTextViewCompanyPhonePersonalizeSettings;
    TextView myTextViewCompanyWebsitePersonalizeSettings;
    TextView myTextViewEmailPersonalizeSettings;
    TextView myTextViewPhonePersonalizeSettings;
    /**
     * Color swatches carry the chosen color in the tag R.string.selectedColor, either the text "No
     * Color" or an ARGB integer; writeCompanyTempJson turns the tag into a "#RRGGBB" string.
     */
    private TextView myTextViewPersonalizeSettingLogoColor;
    private TextView myTextViewPersonalizeSettingPhotoColor;
    /**
     * Loaded in onCreate from the preference XML file only to read registration_user_status.
     */
    private static Properties myPreferenceProperties;


    /**
     * Button layout JSON read from assets and passed to ButtonsFragment as its "fragmentString"
     * argument.
     */
    String myGetFragmentString;
    /**
     * Taken from the launching intent and returned unchanged in the result of callCompanyTempJson.
     */
    String myAssetsStructure = "";
    String myUserStatus = "0";
    private File myFilePreference;
    /**
     * Sent back as the "settingChanged" extra; only callCompanyTempJson sets it to true, and both
     * back paths reset it to false.
     */
    boolean settingChanged = false;
    /**
     * Tells the shared color picker callbacks which swatch to update; each color icon sets it just
     * before opening the dialog.
     */
    private boolean myIsFromLogoColor = true;


    /**
     * In-memory company settings: loaded from companyTemp.json or started empty, read by
     * setCompanyJsonValues and overwritten key by key in writeCompanyTempJson.
     */
    JSONObject myCompanyJSONObject = null;


    /**
     * Order matters here: views are bound, field visibility is applied, then stored values are
     * loaded, because loading checks which previews are visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_setting);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myAssetsStructure= extras.getString("assetsstructure");
        }

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);


        myEditTextNamePersonalizeSettings = (EditText) findViewById(R.id.editTextNamePersonalizeSettings);
        myEditTextCompanyNamePersonalizeSettings = (EditText) findViewById(R.id.editTextCompanyNamePersonalizeSettings);
        myEditTextAddressPersonalizeSettings = (EditText) findViewById(R.id.editTextAddressPersonalizeSettings);
        myEditTextEmailPersonalizeSettings = (EditText) findViewById(R.id.editTextEmailPersonalizeSettings);
        myEditTextPhonePersonalizeSettings = (EditText) findViewById(R.id.editTextPhonePersonalizeSettings);
        myEditTextAuthorityDesignationPersonalizeSettings = (EditText) findViewById(R.id.editTextAuthorityDesignationPersonalizeSettings);
        myEditTextCompanyAddressPersonalizeSettings = (EditText) findViewById(R.id.editTextCompanyAddressPersonalizeSettings);
        myEditTextCompanyPhonePersonalizeSettings = (EditText) findViewById(R.id.editTextCompanyPhonePersonalizeSettings);
        myEditTextCompanyWebsitePersonalizeSettings = (EditText) findViewById(R.id.editTextCompanyWebsitePersonalizeSettings);

        myTextViewPrasadikLogoRemoveMsgPersonalizeSettings = (TextView) findViewById(R.id.textViewPrasadikLogoRemoveMsgPersonalizeSettings);
        myTextViewPersonalizeSettingCompanyPhotoRemoveMsg = (TextView) findViewById(R.id.textViewPersonalizeSettingCompanyPhotoRemoveMsg);
        myTextViewPrasadikLogoMessagePersonalizeSettings = (TextView) findViewById(R.id.textViewPrasadikLogoMessagePersonalizeSettings);
        myTextViewCompanyPersonalizeSetting = (TextView) findViewById(R.id.textViewCompanyPersonalizeSetting);
        myTextViewAuthorityDesignationPersonalizeSettings = (TextView) findViewById(R.id.textViewAuthorityDesignationPersonalizeSettings);
        myTextViewPersonalizeSettingCompanyPhotoMessage = (TextView) findViewById(R.id.textViewPersonalizeSettingCompanyPhotoMessage);
        myTextViewCompanyNamePersonalizeSetting = (TextView) findViewById(R.id.textViewCompanyNamePersonalizeSetting);
        myTextViewEmailPersonalizeSettings = (TextView) findViewById(R.id.textViewEmailPersonalizeSettings);
        myTextViewPhonePersonalizeSettings = (TextView) findViewById(R.id.textViewPhonePersonalizeSettings);
        myTextViewCompanyAddressPersonalizeSettings = (TextView) findViewById(R.id.textViewCompanyAddressPersonalizeSettings);
        myTextViewCompanyPhonePersonalizeSettings = (TextView) findViewById(R.id.textViewCompanyPhonePersonalizeSettings);
        myTextViewCompanyWebsitePersonalizeSettings = (TextView) findViewById(R.id.textViewCompanyWebsitePersonalizeSettings);


        myImageViewPhotoPersonalizeSettings = (ImageView) findViewById(R.id.imageViewPhotoPersonalizeSettings);
        myImageViewLogoPersonalizeSettings = (ImageView) findViewById(R.id.imageViewLogoPersonalizeSettings);

        myImageViewPersonalizeSettingsLogoDelete = (ImageView) findViewById(R.id.imageViewPersonalizeSettingsLogoDelete);
        myImageViewPersonalizeSettingsPhotoDelete = (ImageView) findViewById(R.id.imageViewPersonalizeSettingsPhotoDelete);
        myImageViewPersonalizeSettingsLogoEdit = (ImageView) findViewById(R.id.imageViewPersonalizeSettingsLogoEdit);
        myImageViewPersonalizeSettingsPhotoEdit = (ImageView) findViewById(R.id.imageViewPersonalizeSettingsPhotoEdit);
        myImageViewPersonalizeSettingLogoColor = (ImageView) findViewById(R.id.imageViewPersonalizeSettingLogoColor);
        myImageViewPersonalizeSettingPhotoColor = (ImageView) findViewById(R.id.imageViewPersonalizeSettingPhotoColor);
        myImageViewPersonalizeSettingLogoAdd = (ImageView) findViewById(R.id.imageViewPersonalizeSettingLogoAdd);
        myImageViewPersonalizeSettingPhotoAdd = (ImageView) findViewById(R.id.imageViewPersonalizeSettingPhotoAdd);

        myTextViewPersonalizeSettingLogoColor = (TextView) findViewById(R.id.textViewPersonalizeSettingLogoColor);
        myTextViewPersonalizeSettingPhotoColor = (TextView) findViewById(R.id.textViewPersonalizeSettingPhotoColor);

        myTextViewPhotoSelfPersonalizeSetting = (TextView) findViewById(R.id.textViewPhotoSelfPersonalizeSetting);
        myTextViewCompanyLogoPersonalizeSetting = (TextView) findViewById(R.id.textViewCompanyLogoPersonalizeSetting);

        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams params = mainFrameLayout.getLayoutParams();
        // Sizes the bottom fragment container to the shared bottom view height before the buttons
        // fragment is added to it.
        params.height = CommonUtils.cuBottomViewHeight;
        mainFrameLayout.setLayoutParams(params);


        // Only on first creation; after recreation the fragment manager restores the existing
        // ButtonsFragment, so adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            myGetFragmentString = CommonUtils.readFileFromAssets("PersonalizeSettingFragmentJson.json", PersonalizeSettingActivity.this);
            ButtonsFragment tempButtonsFragment = new ButtonsFragment();
            Bundle tempBundle = new Bundle();
            tempBundle.putString("fragmentString", myGetFragmentString);
            tempButtonsFragment.setArguments(tempBundle);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, tempButtonsFragment).commit();
        }


        // A missing or unreadable file yields null, and an empty object makes every later
        // getStringFromJson lookup fall back to its default.
        myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(PersonalizeSettingActivity.this, "companyTemp.json");
        if (myCompanyJSONObject == null) {
            myCompanyJSONObject = new JSONObject();
        }

        // Must run before setCompanyJsonValues, which shows the edit and delete icons only when
        // the preview ImageView is VISIBLE, and this call decides that visibility.
        CallSettingFieldVisibility();

        boolean tempIsSettingSet = false;

        tempIsSettingSet = setCompanyJsonValues();

        if (!tempIsSettingSet) {
            // The dialog finishes the activity with RESULT_CANCELED; the return keeps listeners
            // from being attached to a closing screen.
            CommonUtils.showAlertDialogWithFinishActivity(PersonalizeSettingActivity.this, "1501 - Error: Unable to read settings file. Please try again by Restarting or Reinstalling App.", CommonUtils.AlertTitle, true, RESULT_CANCELED, null);
            return;
        }

        // The delete icon and a long press on the logo preview both go through callDeleteLogo, so
        // both ask for confirmation.
        myImageViewPersonalizeSettingsLogoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callDeleteLogo();
            }
        });

        myImageViewPersonalizeSettingsPhotoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDeletePhoto();

            }
        });

        myImageViewPersonalizeSettingsLogoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Prefers the uncommitted temp copy so a second edit starts from the latest pick;
                // otherwise the editor opens the committed logo.
                String tempLogoPath = CommonUtils.CompanyPrasadikLogoFilePath;
                if (!myCompanyPrasadikLogoTempFilePath.isEmpty())
                    tempLogoPath = myCompanyPrasadikLogoTempFilePath;

                Intent tempIntent = new Intent(PersonalizeSettingActivity.this, SettingImageEditActivity.class);
                // The editor result comes back under request code 127, and onActivityResult uses
                // the returned "id" to choose the logo target file. The logo is sized 200 by 100.
                tempIntent.putExtra("id", "logo");
                tempIntent.putExtra("imageUrl", tempLogoPath);
                tempIntent.putExtra("autoSavePhoto", false);
                tempIntent.putExtra("image_width", 200);
                tempIntent.putExtra("image_height", 100);
                startActivityForResult(tempIntent, 127);

            }
        });

        myImageViewPersonalizeSettingsPhotoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tempPhotoPath = CommonUtils.CompanyPhotoFilePath;
                if (!myCompanyPhotoTempFilePath.isEmpty())
                    tempPhotoPath = myCompanyPhotoTempFilePath;

                Intent tempIntent = new Intent(PersonalizeSettingActivity.this, SettingImageEditActivity.class);
                // Any returned id other than "logo" is routed to the photo in onActivityResult;
                // the photo is sized 200 by 200.
                tempIntent.putExtra("id", "photo");
                tempIntent.putExtra("imageUrl", tempPhotoPath);
                tempIntent.putExtra("autoSavePhoto", false);
                tempIntent.putExtra("image_width", 200);
                tempIntent.putExtra("image_height", 200);
                startActivityForResult(tempIntent, 127);

            }
        });
        myImageViewPersonalizeSettingLogoColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the dialog opens because changeBackgroundColor and
                // changeBackgroundToNoColor read this flag to pick the swatch. The picker always
                // starts at red rather than the current color.
                myIsFromLogoColor = true;
                callColorPickerDialog(Color.RED);

            }
        });

        myImageViewPersonalizeSettingPhotoColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myIsFromLogoColor = false;
                callColorPickerDialog(Color.RED);

            }
        });
        myImageViewPersonalizeSettingLogoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 107 means logo and 100 means photo in onActivityResult; the add
                // icons and the previews use the same codes.
                CommonUtils.getServiceAlertDialogGalleryOnly(PersonalizeSettingActivity.this, 107);


            }
        });
        myImageViewPersonalizeSettingPhotoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.getServiceAlertDialogGalleryOnly(PersonalizeSettingActivity.this, 100);


            }
        });

        myImageViewLogoPersonalizeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.getServiceAlertDialogGalleryOnly(PersonalizeSettingActivity.this, 107);

            }
        });
        myImageViewPhotoPersonalizeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.getServiceAlertDialogGalleryOnly(PersonalizeSettingActivity.this, 100);

            }
        });

        // Returning true consumes the long press so the click listener does not also open the
        // gallery.
        myImageViewLogoPersonalizeSettings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                callDeleteLogo();

                return true;
            }
        });

        myImageViewPhotoPersonalizeSettings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                callDeletePhoto();

                return true;
            }
        });

        findViewById(R.id.buttonBackPersonalizeSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving through Back reports settingChanged false and writes no JSON; the static
                // temp paths keep whatever was picked.
                settingChanged = false;
                backClicked();
            }
        });

        findViewById(R.id.buttonDonePersonalizeSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Done writes companyTemp.json and finishes with the result, exactly like fragment
                // button one.
                callCompanyTempJson();
            }
        });

        // For one specific package the organization name is preset and the organization fields and
        // logo tap are locked. The logo preview shows a bundled drawable, and the logo messages
        // are hidden.
        if (getApplicationContext().getPackageName().equals("com.valviria.dgteamxpress")) {
            myEditTextCompanyNamePersonalizeSettings.setText("Northwind Studio");
            myEditTextCompanyNamePersonalizeSettings.setEnabled(false);
            myTextViewPrasadikLogoMessagePersonalizeSettings.setVisibility(View.INVISIBLE);
            myTextViewPrasadikLogoRemoveMsgPersonalizeSettings.setVisibility(View.INVISIBLE);
            myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.VISIBLE);
            myImageViewLogoPersonalizeSettings.setImageResource(R.drawable.ic_brand_logo);

            myImageViewLogoPersonalizeSettings.setEnabled(false);

            myEditTextCompanyAddressPersonalizeSettings.setEnabled(false);
            myEditTextCompanyPhonePersonalizeSettings.setEnabled(false);
            myEditTextCompanyWebsitePersonalizeSettings.setEnabled(false);



        }




        ScrollView tempScrollViewPersonalizeSetting = (ScrollView) findViewById(R.id.scrollViewPersonalizeSettings);
        // Letting the ScrollView take focus before its children, and requesting focus on every
        // touch, pulls focus out of an EditText when the user touches empty scroll area.
        tempScrollViewPersonalizeSetting.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        tempScrollViewPersonalizeSetting.setFocusable(true);
        tempScrollViewPersonalizeSetting.setFocusableInTouchMode(true);
        tempScrollViewPersonalizeSetting.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch to the ScrollView so scrolling still works.
                return false;
            }
        });

        // The preference file is a Properties XML file in app-private storage; a missing file
        // leaves the status at its default "0".
        myFilePreference = this.getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        if (myFilePreference.exists()) {
            try (FileInputStream myInFile = new FileInputStream(myFilePreference)) {
                myPreferenceProperties.loadFromXML(myInFile);
                myUserStatus = myPreferenceProperties.getProperty("registration_user_status", "0");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        myUserStatus.equals("2");


    }

    /**
     * Opens a flower-style color wheel; the chosen color is applied only through the Ok button to
     * the swatch selected by myIsFromLogoColor.
     */
    private void callColorPickerDialog(int tColor) {

        ColorPickerDialogBuilder
                .with(PersonalizeSettingActivity.this)
                .setTitle("Choose Color")
                .initialColor(tColor)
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
                    public void onClick(DialogInterface dialog, int id) {
                        // "No color" resets the current swatch instead of cancelling.
                        changeBackgroundToNoColor();
                    }
                })
                .build()
                .show();
    }

    private void changeBackgroundToNoColor() {
        if (myIsFromLogoColor) {
            // The non-numeric "No Color" tag makes the Integer.parseInt in writeCompanyTempJson
            // throw, so an empty color is saved.
            myTextViewPersonalizeSettingLogoColor.setTag(R.string.selectedColor, "No Color");

            myTextViewPersonalizeSettingLogoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));
        } else {
            myTextViewPersonalizeSettingPhotoColor.setTag(R.string.selectedColor, "No Color");
            myTextViewPersonalizeSettingPhotoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));
        }
    }

    /**
     * Stores the color as a decimal string of the ARGB int, so Color.RED is stored as "-65536".
     * writeCompanyTempJson later masks it to 0xFF0000 and writes "#FF0000".
     */
    private void changeBackgroundColor(int selectedColor) {

        if (myIsFromLogoColor) {
            myTextViewPersonalizeSettingLogoColor.setTag(R.string.selectedColor, "" + selectedColor);
            myTextViewPersonalizeSettingLogoColor.setBackgroundColor(selectedColor);
        } else {
            myTextViewPersonalizeSettingPhotoColor.setTag(R.string.selectedColor, "" + selectedColor);
            myTextViewPersonalizeSettingPhotoColor.setBackgroundColor(selectedColor);
        }

    }

    /**
     * Asks before removing the photo, and only when a committed or temp photo path exists.
     * Confirming clears both paths, restores the default preview and resets the photo color; it
     * clears paths only and deletes no file.
     */
    private void callDeletePhoto() {
        if (!CommonUtils.CompanyPhotoFilePath.isEmpty() || !myCompanyPhotoTempFilePath.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("Confirm Remove...")
                    .setMessage("Are you sure you want to remove the photo?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // CommonUtils.CompanyPhotoFilePath is static and shared, so clearing
                            // it takes effect for every reader right away, before Done is pressed.
                            CommonUtils.CompanyPhotoFilePath = "";
                            myCompanyPhotoTempFilePath = "";
                            myImageViewPhotoPersonalizeSettings.setImageResource(R.drawable.company_photo);

                            // Resets the swatch to "No Color" so a removed photo does not keep a
                            // stale background color in the next save.
                            myTextViewPersonalizeSettingPhotoColor.setTag(R.string.selectedColor, "No Color");
                            myTextViewPersonalizeSettingPhotoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));


                            if (!CommonUtils.CompanyPhotoFilePath.isEmpty() && !myCompanyPhotoTempFilePath.isEmpty()) {
                                myTextViewPersonalizeSettingCompanyPhotoRemoveMsg.setVisibility(View.VISIBLE);
                                myImageViewPersonalizeSettingsPhotoEdit.setVisibility(View.VISIBLE);
                                myImageViewPersonalizeSettingsPhotoDelete.setVisibility(View.VISIBLE);

                            } else {
                                myTextViewPersonalizeSettingCompanyPhotoRemoveMsg.setVisibility(View.GONE);
                                myImageViewPersonalizeSettingsPhotoEdit.setVisibility(View.GONE);
                                myImageViewPersonalizeSettingsPhotoDelete.setVisibility(View.GONE);
                            }

                            // Recomputes both sets of color controls from the committed paths; the
                            // photo path is now empty, so the photo color controls are hidden.
                            showColorPickerButtons(CommonUtils.CompanyPrasadikLogoFilePath, CommonUtils.CompanyPhotoFilePath);

                        }

                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the dialog and leaves both paths untouched.
                            dialog.cancel();
                        }
                    })

                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    /**
     * Logo counterpart of callDeletePhoto: asks only when a committed or temp logo path exists,
     * and confirming clears both logo paths, the preview and the logo color.
     */
    private void callDeleteLogo() {

        if (!CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() || !myCompanyPrasadikLogoTempFilePath.isEmpty()) {

            new AlertDialog.Builder(this)
                    .setTitle("Confirm Remove...")
                    .setMessage("Are you sure you want to remove the photo?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the shared static logo path at once, not only when the form
                            // is saved.
                            CommonUtils.CompanyPrasadikLogoFilePath = "";
                            myCompanyPrasadikLogoTempFilePath = "";
                            myImageViewLogoPersonalizeSettings.setImageResource(R.drawable.company_logo);

                            myTextViewPersonalizeSettingLogoColor.setTag(R.string.selectedColor, "No Color");
                            myTextViewPersonalizeSettingLogoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));


                            if (!CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() && !myCompanyPrasadikLogoTempFilePath.isEmpty()) {
                                myTextViewPrasadikLogoRemoveMsgPersonalizeSettings.setVisibility(View.VISIBLE);
                                myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.VISIBLE);
                                myImageViewPersonalizeSettingsLogoDelete.setVisibility(View.VISIBLE);
                            } else {
                                myTextViewPrasadikLogoRemoveMsgPersonalizeSettings.setVisibility(View.GONE);
                                myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.GONE);
                                myImageViewPersonalizeSettingsLogoDelete.setVisibility(View.GONE);
                            }

                            // The logo path is now empty, so this hides the logo color controls
                            // and re-evaluates the photo controls from the committed photo path.
                            showColorPickerButtons(CommonUtils.CompanyPrasadikLogoFilePath, CommonUtils.CompanyPhotoFilePath);

                        }

                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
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
        CommonUtils.closeOnCrashApp(this);

    }

    /**
     * Shows or hides each label/field pair, and the logo and photo widget groups, from the
     * CommonUtils visibility flags. GONE also removes the view from layout.
     */
    private void CallSettingFieldVisibility() {

        if (CommonUtils.IsAppLogoVisble) {

            myImageViewLogoPersonalizeSettings.setVisibility(View.VISIBLE);
            myTextViewPrasadikLogoMessagePersonalizeSettings.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingLogoAdd.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsLogoDelete.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.VISIBLE);
            myTextViewCompanyLogoPersonalizeSetting.setVisibility(View.VISIBLE);
        } else {

            myImageViewLogoPersonalizeSettings.setVisibility(View.GONE);
            myTextViewPrasadikLogoMessagePersonalizeSettings.setVisibility(View.GONE);
            myImageViewPersonalizeSettingLogoAdd.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsLogoDelete.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.GONE);
            myTextViewCompanyLogoPersonalizeSetting.setVisibility(View.GONE);


        }
        // Controls only the organization section heading.
        if (CommonUtils.IsCompnayTextVisible) {

            myTextViewCompanyPersonalizeSetting.setVisibility(View.VISIBLE);


        } else {
            myTextViewCompanyPersonalizeSetting.setVisibility(View.GONE);


        }

        // This flag toggles the organization name pair, and IsCompanyNameVisible further down
        // toggles the same pair again, so the later flag decides the final visibility.
        if (CommonUtils.IsNameVisible) {

            myTextViewCompanyNamePersonalizeSetting.setVisibility(View.VISIBLE);
            myEditTextCompanyNamePersonalizeSettings.setVisibility(View.VISIBLE);
        } else {

            myTextViewCompanyNamePersonalizeSetting.setVisibility(View.GONE);
            myEditTextCompanyNamePersonalizeSettings.setVisibility(View.GONE);
        }

        if (CommonUtils.IsDesignationVisible) {

            myTextViewAuthorityDesignationPersonalizeSettings.setVisibility(View.VISIBLE);
            myEditTextAuthorityDesignationPersonalizeSettings.setVisibility(View.VISIBLE);
        } else {

            myTextViewAuthorityDesignationPersonalizeSettings.setVisibility(View.GONE);
            myEditTextAuthorityDesignationPersonalizeSettings.setVisibility(View.GONE);
        }

        // Hides the whole photo group; setCompanyJsonValues then keeps the photo edit and delete
        // icons hidden, because it checks the preview's visibility.
        if (CommonUtils.IsCompnayPhotoVisible) {

            myImageViewPhotoPersonalizeSettings.setVisibility(View.VISIBLE);
            myTextViewPersonalizeSettingCompanyPhotoMessage.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsPhotoDelete.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingPhotoAdd.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsPhotoEdit.setVisibility(View.VISIBLE);
            myTextViewPhotoSelfPersonalizeSetting.setVisibility(View.VISIBLE);
        } else {

            myImageViewPhotoPersonalizeSettings.setVisibility(View.GONE);
            myTextViewPersonalizeSettingCompanyPhotoMessage.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsPhotoDelete.setVisibility(View.GONE);
            myImageViewPersonalizeSettingPhotoAdd.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsPhotoEdit.setVisibility(View.GONE);
            myTextViewPhotoSelfPersonalizeSetting.setVisibility(View.GONE);
        }

        if (CommonUtils.IsCompanyNameVisible) {
            myTextViewCompanyNamePersonalizeSetting.setVisibility(View.VISIBLE);
            myEditTextCompanyNamePersonalizeSettings.setVisibility(View.VISIBLE);

        } else {
            myTextViewCompanyNamePersonalizeSetting.setVisibility(View.GONE);
            myEditTextCompanyNamePersonalizeSettings.setVisibility(View.GONE);
        }

        if (CommonUtils.IsCompanyAddressVisible) {
            myTextViewCompanyAddressPersonalizeSettings.setVisibility(View.VISIBLE);
            myEditTextCompanyAddressPersonalizeSettings.setVisibility(View.VISIBLE);

        } else {
            myTextViewCompanyAddressPersonalizeSettings.setVisibility(View.GONE);
            myEditTextCompanyAddressPersonalizeSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsCompanyPhoneVisible) {
            myTextViewCompanyPhonePersonalizeSettings.setVisibility(View.VISIBLE);
            myEditTextCompanyPhonePersonalizeSettings.setVisibility(View.VISIBLE);

        } else {
            myTextViewCompanyPhonePersonalizeSettings.setVisibility(View.GONE);
            myEditTextCompanyPhonePersonalizeSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsCompanyWebsiteVisible) {
            myTextViewCompanyWebsitePersonalizeSettings.setVisibility(View.VISIBLE);
            myEditTextCompanyWebsitePersonalizeSettings.setVisibility(View.VISIBLE);

        } else {
            myTextViewCompanyWebsitePersonalizeSettings.setVisibility(View.GONE);
            myEditTextCompanyWebsitePersonalizeSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsPhoneVisible) {
            myTextViewPhonePersonalizeSettings.setVisibility(View.VISIBLE);
            myEditTextPhonePersonalizeSettings.setVisibility(View.VISIBLE);

        } else {
            myTextViewPhonePersonalizeSettings.setVisibility(View.GONE);
            myEditTextPhonePersonalizeSettings.setVisibility(View.GONE);
        }
        if (CommonUtils.IsEmailVisible) {
            myTextViewEmailPersonalizeSettings.setVisibility(View.VISIBLE);
            myEditTextEmailPersonalizeSettings.setVisibility(View.VISIBLE);

        } else {
            myTextViewEmailPersonalizeSettings.setVisibility(View.GONE);
            myEditTextEmailPersonalizeSettings.setVisibility(View.GONE);
        }


    }

    /**
     * The system back button behaves like the on-screen Back button: no save, and settingChanged
     * is reported as false.
     */
    @Override
    public void onBackPressed() {
        settingChanged = false;
        backClicked();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The settings menu item is consumed without any action.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);

        // Photo picked from the gallery. A missing intent or a non-OK result is ignored silently.
        if (requestCode == 100) {

            String imagepath = "";
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri tempUri = data.getData();

                    // Converts the returned Uri to a file path; a null or empty result shows an
                    // error toast and copies nothing.
                    imagepath = CommonUtils.getPath(this, tempUri);
                    System.out.println("imagepath........" + imagepath);

                    if (imagepath == null || imagepath.isEmpty()) {
                        Toast.makeText(this, "1009 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    } else {

                        // Extension lookup: the MimeTypeMap answer first, else the text after the
                        // last dot, else "jpg". For "/storage/pic.jpeg" this gives "jpeg"; a name
                        // with no dot gives "jpg".
                        String tempFileExtension = MimeTypeMap.getFileExtensionFromUrl(imagepath);
                        if (tempFileExtension.isEmpty()) {
                            int pos = imagepath.lastIndexOf(".");
                            if (pos > 0) {
                                tempFileExtension = imagepath.substring(pos + 1, imagepath.length());
                            }
                        }
                        if (tempFileExtension.isEmpty())
                            tempFileExtension = "jpg";

                        // The fixed name means each new photo pick overwrites the previous temp
                        // copy with the same extension. The "tempLogo" tag makes onPostExecute
                        // store the copy as the photo temp path.
                        String tempPath = CommonUtils.SDCardBasePath + "/Temp/tempLogo." + tempFileExtension;
                        new LongRunningImageSelection(PersonalizeSettingActivity.this, "Loading...", imagepath, tempPath, "tempLogo").execute();
                    }
                }
            }
        } else if (requestCode == 107) {

            // Logo picked from the gallery, handled like the photo branch above with different
            // error text and target name.
            String imagepath = "";
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    imagepath = CommonUtils.getPath(this, selectedImage);
                    System.out.println("imagepath........" + imagepath);

                    if (imagepath == null || imagepath.isEmpty()) {
                        Toast.makeText(this, "1010 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    } else {

                        String tempFileExtension = MimeTypeMap.getFileExtensionFromUrl(imagepath);
                        if (tempFileExtension.isEmpty()) {
                            int pos = imagepath.lastIndexOf(".");
                            if (pos > 0) {
                                tempFileExtension = imagepath.substring(pos + 1, imagepath.length());
                            }
                        }
                        if (tempFileExtension.isEmpty())
                            tempFileExtension = "jpg";

                        // The "tempPrasadikLogo" tag makes onPostExecute store this copy as the
                        // logo temp path.
                        String tempPath = CommonUtils.SDCardBasePath + "/Temp/tempPrasadikLogo." + tempFileExtension;
                        new LongRunningImageSelection(PersonalizeSettingActivity.this, "Loading...", imagepath, tempPath, "tempPrasadikLogo").execute();
                    }
                }
            }
        } else if (requestCode == 117) {
            // Request 117 only passes on an auto-close request: it finishes this screen with
            // AutoCloseApp so the caller can close too.
            if (data != null) {
                if (data.getBooleanExtra("AutoCloseApp", false)) {

                    Intent autoclosedata = new Intent();
                    autoclosedata.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, autoclosedata);

                    this.finish();
                    return;

                }
            }
        } else if (requestCode == 127) {
            // Result from the image editor
            if (data != null) {
                // The editor can ask the whole activity chain to close; that check runs before any
                // edited image is handled.
                if (data.getBooleanExtra("AutoCloseApp", false)) {

                    Intent autoclosedata = new Intent();
                    autoclosedata.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, autoclosedata);

                    this.finish();
                    return;

                }
                // "result" true means the editor returned an edited image path in "imageUrl".
                if (data.getBooleanExtra("result", false)) {
                    String ID = data.getStringExtra("id");
                    String tempImageUrl = data.getStringExtra("imageUrl");
                    String imagepath = tempImageUrl;

                    if (imagepath == null || imagepath.isEmpty()) {
                        Toast.makeText(PersonalizeSettingActivity.this, "1011 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    } else {

                        String tempFileExtension = MimeTypeMap.getFileExtensionFromUrl(imagepath);
                        if (tempFileExtension.isEmpty()) {
                            int pos = imagepath.lastIndexOf(".");
                            if (pos > 0) {
                                tempFileExtension = imagepath.substring(pos + 1, imagepath.length());
                            }
                        }
                        if (tempFileExtension.isEmpty())
                            tempFileExtension = "jpg";


                        // Routes by the id this screen sent: "logo" goes to the logo temp copy,
                        // and anything else to the photo temp copy.
                        if (ID.equals("logo")) {
                            String tempPath = CommonUtils.SDCardBasePath + "/Temp/tempPrasadikLogo." + tempFileExtension;
                            new LongRunningImageSelection(PersonalizeSettingActivity.this, "Loading...", imagepath, tempPath, "tempPrasadikLogo").execute();
                        } else {
                            String tempPath = CommonUtils.SDCardBasePath + "/Temp/tempLogo." + tempFileExtension;
                            new LongRunningImageSelection(PersonalizeSettingActivity.this, "Loading...", imagepath, tempPath, "tempLogo").execute();
                        }
                    }

                }

            }

        }

    }

    /**
     * Saves the form through writeCompanyTempJson and finishes. An empty return means success.
     * Otherwise the error text is shown in a dialog that still finishes with RESULT_OK.
     */
    private void callCompanyTempJson() {
        String tempIsCompanyTempJson = writeCompanyTempJson();

        Intent tempIntent = new Intent();
        // settingChanged is reported true on both the success and the error path.
        settingChanged = true;
        tempIntent.putExtra("settingChanged", true);
        tempIntent.putExtra("assetsstructure", myAssetsStructure.toString());

        if (!tempIsCompanyTempJson.isEmpty()) {

            // Marks the saved settings as not valid; writeCompanyTempJson sets the same key to
            // "true" after a successful save.
            CommonUtils.setSettingPreference(this, "setting", "false");
            CommonUtils.showAlertDialogWithFinishActivity(PersonalizeSettingActivity.this, tempIsCompanyTempJson, CommonUtils.AlertTitle, true, RESULT_OK, tempIntent);

        } else {
            setResult(Activity.RESULT_OK, tempIntent);
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records the new orientation in shared CommonUtils state for other code to read.
        CommonUtils.Orientation = newConfig.orientation;
    }

    @Override
    public void FragmentButtonClickOneComplete(String tValue1, String tValue2, View view) {
        // Fragment button one saves the form exactly like the Done button.
        callCompanyTempJson();

    }

    @Override
    public void FragmentButtonClickTwoComplete(String tValue1, String tValue2, View view) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String tValue1, String tValue2, View view) {
        // callCompanyTempJson schedules finish, but finish does not stop this method, so the steps
        // below run on the file just written.
        callCompanyTempJson();


        // The old company.json in the private Company directory is removed before a new one is
        // generated.
        File CompanyDir = PersonalizeSettingActivity.this.getDir("Company", Context.MODE_PRIVATE);
        File tempFile = new File(CompanyDir, "company.json");

        if (tempFile.exists()) {
            CommonUtils.DeleteRecursiveFolder(tempFile, true, true);
        }

        // Reloads companyTemp.json from disk rather than using myCompanyJSONObject, so the export
        // reflects exactly what was saved.
        JSONObject tempCompanyJson = CommonUtils.loadCompanyJsonFile(PersonalizeSettingActivity.this, "companyTemp.json");

        // The photo, stored under the signature key, is copied to Company/logo.<ext> under the
        // external app folder, and the key is rewritten to that path.
        String tempAuthSnapshot = CommonUtils.getStringFromJson(tempCompanyJson, "Organization-Authority-Signature", "");
        if (tempAuthSnapshot != null && !tempAuthSnapshot.isEmpty()) {
            String tempFileExtension = MimeTypeMap.getFileExtensionFromUrl(tempAuthSnapshot);
            if (tempFileExtension.isEmpty()) {
                int pos = tempAuthSnapshot.lastIndexOf(".");
                if (pos > 0) {
                    tempFileExtension = tempAuthSnapshot.substring(pos + 1, tempAuthSnapshot.length());
                }
            }
            if (tempFileExtension.isEmpty())
                tempFileExtension = "jpg";


            String tempPath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/Company/logo." + tempFileExtension;
            try {
                // Skips the copy when the stored path is already the target, so re-exporting does
                // not copy a file onto itself.
                if (!tempAuthSnapshot.equals(tempPath)) {
                    File tempAuthSnapshotFile = new File(tempAuthSnapshot);
                    File tempPathFile = new File(tempPath);

                    CommonUtils.copyDirectoryOrFile(tempAuthSnapshotFile, tempPathFile);

                }
                // The key is rewritten even when the copy was skipped; an IOException skips the
                // rewrite, and the old path is kept.
                CommonUtils.putStringToJson(tempCompanyJson, "Organization-Authority-Signature", tempPath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The logo, stored under "Organization-Logo", is copied to Company/prasadikLogo.<ext> and
        // repointed the same way as the photo.
        String tempLogo = CommonUtils.getStringFromJson(tempCompanyJson, "Organization-Logo", "");
        if (tempLogo != null && !tempLogo.isEmpty()) {

            String tempFileExtension = MimeTypeMap.getFileExtensionFromUrl(tempLogo);
            if (tempFileExtension.isEmpty()) {
                int pos = tempLogo.lastIndexOf(".");
                if (pos > 0) {
                    tempFileExtension = tempLogo.substring(pos + 1, tempLogo.length());
                }
            }
            if (tempFileExtension.isEmpty())
                tempFileExtension = "jpg";


            String tempPath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/Company/prasadikLogo." + tempFileExtension;
            try {
                if (!tempLogo.equals(tempPath)) {
                    File tempLogoFile = new File(tempLogo);
                    File tempPathFile = new File(tempPath);
                    CommonUtils.copyDirectoryOrFile(tempLogoFile, tempPathFile);

                }
                CommonUtils.putStringToJson(tempCompanyJson, "Organization-Logo", tempPath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The reloaded JSON, with both paths repointed, is written as company.json.
        CommonUtils.saveCompanyJsonFileToPreference(this, "company.json", tempCompanyJson.toString());
    }

    @Override
    public void FragmentButtonClickFiveComplete(String tValue1, String tValue2, View view) {

    }

    @Override
    public void FragmentButtonClickFourComplete(String tValue1, String tValue2, View view) {

    }


    /**
     * Copies a picked or edited image into the Temp folder off the UI thread, then points the
     * matching temp path at the copy and refreshes previews. The copy counts as successful when
     * it does not throw and the target file exists.
     */
    public class LongRunningImageSelection extends AsyncTask<String, String, String> {
        /**
         * Context used only to build the progress dialog; UI updates go through the enclosing
         * activity.
         */
        protected Context ctx;
        private String myInfo;
        protected ProgressDialog progressDlg;
        /**
         * imagepath is the source file, to is the Temp destination, and callFrom is the tag that
         * chooses which temp path to update.
         */
        String imagepath;
        String to;
        String callFrom;

        public LongRunningImageSelection(Context ctx, String myInfo, String imagepath, String to, String callFrom) {
            this.ctx = ctx;
            this.myInfo = myInfo;
            progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(this.myInfo);
            progressDlg.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user waits until the copy finishes and
            // onPostExecute dismisses it.
            progressDlg.setCancelable(false);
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
        protected String doInBackground(String... arg0) {

            File tempFile = new File(to);

            try {
                File tempFilePath = new File(imagepath);
                // Any IOException from the copy is reported as "false".
                CommonUtils.copyDirectoryOrFile(tempFilePath, tempFile);
            } catch (IOException e) {
                e.printStackTrace();
                return "false";
            }

            // A copy that returns without error but leaves no target file also counts as failure.
            if (tempFile.exists()) {
                return "true";
            } else return "false";
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it may set the static temp paths and touch views.
            if (result.equals("true")) {
                if (!to.isEmpty()) {
                    // "tempLogo" updates the photo temp path and "tempPrasadikLogo" updates the
                    // logo temp path; any other tag records nothing.
                    if(callFrom.equals("tempLogo")) {
                        myCompanyPhotoTempFilePath = to;
                    }
                    else if(callFrom.equals("tempPrasadikLogo")){
                        myCompanyPrasadikLogoTempFilePath = to;
                    }

                }

                CommonUtils.clearApplicationData();
                // Both previews are reloaded from their temp paths, so picking a photo also
                // reloads an existing logo.
                if(!myCompanyPhotoTempFilePath.isEmpty()){
                    int tempResId = R.drawable.default_thumb;
                    CommonUtils.loadImageWithGlideWithoutCache(PersonalizeSettingActivity.this, myImageViewPhotoPersonalizeSettings, myCompanyPhotoTempFilePath, tempResId);
                    myImageViewPersonalizeSettingsPhotoEdit.setVisibility(View.VISIBLE);
                    myImageViewPersonalizeSettingsPhotoDelete.setVisibility(View.VISIBLE);
                }
                if(!myCompanyPrasadikLogoTempFilePath.isEmpty()){
                    int tempResId = R.drawable.default_thumb;
                    CommonUtils.loadImageWithGlideWithoutCache(PersonalizeSettingActivity.this, myImageViewLogoPersonalizeSettings, myCompanyPrasadikLogoTempFilePath, tempResId);
                    myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.VISIBLE);
                    myImageViewPersonalizeSettingsLogoDelete.setVisibility(View.VISIBLE);
                }
                // Color controls follow the temp paths: a copy such as ".../Temp/tempLogo.png"
                // shows the photo color controls, and ".jpg" hides them.
                showColorPickerButtons(myCompanyPrasadikLogoTempFilePath, myCompanyPhotoTempFilePath);
            } else {
                // On failure both temp paths stay as they were, and only a toast is shown.
                Toast.makeText(PersonalizeSettingActivity.this, "1016 - Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed on both the success and the failure path.
            progressDlg.dismiss();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }


    }


    /**
     * Commits the temp image paths into the shared CommonUtils paths, then writes every form value
     * into myCompanyJSONObject and saves it as companyTemp.json. It returns an empty string on
     * success or an error message.
     */
    String writeCompanyTempJson() {
        String errorMessage = "";
        String fileExtension = "";
        // The extension is taken from the temp path when one is set, and otherwise from the
        // committed path. It uses the same MimeTypeMap-then-last-dot rule as elsewhere, without
        // the "jpg" fallback.
        if (myCompanyPhotoTempFilePath.isEmpty()) {
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(CommonUtils.CompanyPhotoFilePath);
            if (fileExtension.isEmpty()) {
                int pos = CommonUtils.CompanyPhotoFilePath.lastIndexOf(".");
                if (pos > 0) {
                    fileExtension = CommonUtils.CompanyPhotoFilePath.substring(pos + 1, CommonUtils.CompanyPhotoFilePath.length());
                }
            }
        } else {
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(myCompanyPhotoTempFilePath);
            if (fileExtension.isEmpty()) {
                int pos = myCompanyPhotoTempFilePath.lastIndexOf(".");
                if (pos > 0) {
                    fileExtension = myCompanyPhotoTempFilePath.substring(pos + 1, myCompanyPhotoTempFilePath.length());
                }
            }
        }
        // An empty extension clears the committed photo path; otherwise the committed path takes
        // the temp value. For example, "/x/Temp/tempLogo.png" yields "png" and is committed.
        if (fileExtension.isEmpty())
            CommonUtils.CompanyPhotoFilePath = "";
        else
            CommonUtils.CompanyPhotoFilePath = myCompanyPhotoTempFilePath;

        if (CommonUtils.CompanyPhotoFilePath.isEmpty() && myCompanyPhotoTempFilePath.isEmpty()) {
            CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.CompanyPhotoFilePath), true, true);
            CommonUtils.DeleteRecursiveFolder(new File(myCompanyPhotoTempFilePath), true, true);
        }

        // The logo path is committed with the same extension rule as the photo, reusing the
        // fileExtension variable.
        if (myCompanyPrasadikLogoTempFilePath.isEmpty()) {
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(CommonUtils.CompanyPrasadikLogoFilePath);
            if (fileExtension.isEmpty()) {
                int pos = CommonUtils.CompanyPrasadikLogoFilePath.lastIndexOf(".");
                if (pos > 0) {
                    fileExtension = CommonUtils.CompanyPrasadikLogoFilePath.substring(pos + 1, CommonUtils.CompanyPrasadikLogoFilePath.length());
                }
            }
        } else {
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(myCompanyPrasadikLogoTempFilePath);
            if (fileExtension.isEmpty()) {
                int pos = myCompanyPrasadikLogoTempFilePath.lastIndexOf(".");
                if (pos > 0) {
                    fileExtension = myCompanyPrasadikLogoTempFilePath.substring(pos + 1, myCompanyPrasadikLogoTempFilePath.length());
                }
            }
        }


        if (fileExtension.isEmpty())
            CommonUtils.CompanyPrasadikLogoFilePath = "";
        else
            CommonUtils.CompanyPrasadikLogoFilePath = myCompanyPrasadikLogoTempFilePath;


        if (CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() && myCompanyPrasadikLogoTempFilePath.isEmpty()) {
            CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.CompanyPrasadikLogoFilePath), true, true);
            CommonUtils.DeleteRecursiveFolder(new File(myCompanyPrasadikLogoTempFilePath), true, true);
        }

        // Every field is trimmed, so a value of only spaces is saved as an empty string.
        String tempName = myEditTextNamePersonalizeSettings.getText().toString().trim();

        String tempOrgName = myEditTextCompanyNamePersonalizeSettings.getText().toString().trim();
        String tempOrgAddress = myEditTextCompanyAddressPersonalizeSettings.getText().toString().trim();
        String tempOrgPhone = myEditTextCompanyPhonePersonalizeSettings.getText().toString().trim();
        String tempOrgWebsite = myEditTextCompanyWebsitePersonalizeSettings.getText().toString().trim();
        String tempAuthorityDesignation = myEditTextAuthorityDesignationPersonalizeSettings.getText().toString().trim();

        String tempAddress = myEditTextAddressPersonalizeSettings.getText().toString().trim();
        String tempEmail = myEditTextEmailPersonalizeSettings.getText().toString().trim();
        String tempPhone = myEditTextPhonePersonalizeSettings.getText().toString().trim();


        try {
            // Key mapping to keep in sync with setCompanyJsonValues: the designation field is the
            // Authority-Designation key, and the personal email field is stored under
            // "Organization-Email".
            myCompanyJSONObject.put("Version", "1.0");
            myCompanyJSONObject.put("Organization-Authority-Name", tempName);
            myCompanyJSONObject.put("Organization-Name", tempOrgName);
            myCompanyJSONObject.put("Organization-Address", tempOrgAddress);
            myCompanyJSONObject.put("Organization-Phone", tempOrgPhone);
            myCompanyJSONObject.put("Organization-Website", tempOrgWebsite);
            myCompanyJSONObject.put("Organization-Authority-Address", tempAddress);
            myCompanyJSONObject.put("Organization-Email", tempEmail);
            myCompanyJSONObject.put("Organization-Authority-Phone", tempPhone);
            myCompanyJSONObject.put("Organization-Authority-Designation", tempAuthorityDesignation);
            myCompanyJSONObject.put("CheckForNotification", "");

            // Empty paths are saved as the text "DG_NOT_SET", and setCompanyJsonValues turns that
            // back into an empty path. The sentinel also stays in the shared static path after
            // this call.
            if (CommonUtils.CompanyPrasadikLogoFilePath.isEmpty())
                CommonUtils.CompanyPrasadikLogoFilePath = "DG_NOT_SET";

            myCompanyJSONObject.put("Organization-Logo", CommonUtils.CompanyPrasadikLogoFilePath);

            if (CommonUtils.CompanyPhotoFilePath.isEmpty())
                CommonUtils.CompanyPhotoFilePath = "DG_NOT_SET";
            // The photo path is stored under the "Organization-Authority-Signature" key.
            myCompanyJSONObject.put("Organization-Authority-Signature", CommonUtils.CompanyPhotoFilePath);

            // A color is written only while the color icon is visible, which means the image is a
            // PNG; a hidden icon saves an empty color.
            if (myImageViewPersonalizeSettingLogoColor.getVisibility() == View.VISIBLE) {
                String tColor = myTextViewPersonalizeSettingLogoColor.getTag(R.string.selectedColor).toString();

                try {
                    // Masking keeps the RGB bits: a tag of "-65536" gives 0xFF0000 and is written
                    // as "#FF0000". A "No Color" tag fails to parse and is saved as "".
                    tColor = String.format("#%06X", (0xFFFFFF & Integer.parseInt(tColor)));
                } catch (Exception e) {
                    e.printStackTrace();
                    tColor = "";
                }

                myCompanyJSONObject.put("Organization-Logo-BgColor", tColor);
            } else {
                myCompanyJSONObject.put("Organization-Logo-BgColor", "");
            }
            if (myImageViewPersonalizeSettingPhotoColor.getVisibility() == View.VISIBLE) {
                String tColor = myTextViewPersonalizeSettingPhotoColor.getTag(R.string.selectedColor).toString();

                try {
                    // Same masking as the logo color, for example "16711680" becomes "#FF0000".
                    tColor = String.format("#%06X", (0xFFFFFF & Integer.parseInt
                            (tColor)));
                } catch (Exception e) {
                    e.printStackTrace();
                    tColor = "";
                }
                myCompanyJSONObject.put("Organization-Authority-Signature-BgColor", tColor);
            } else {
                myCompanyJSONObject.put("Organization-Authority-Signature-BgColor", "");
            }

            // CameraType, SaveFormat and IdType are always reset: IdType becomes one entry with an
            // empty BarcodeField and QRCode and empty Fields and Optional arrays, replacing any
            // loaded value.
            myCompanyJSONObject.put("CameraType", "");

            myCompanyJSONObject.put("SaveFormat", "");

            JSONArray tempIdTypeJsonArray = new JSONArray();
            JSONObject tempIdTypeJsonObject = new JSONObject();
            JSONArray tempFealdsJsonArray = new JSONArray();
            JSONArray tempOptionalJsonArray = new JSONArray();
            tempIdTypeJsonObject.put("BarcodeField", "");
            tempIdTypeJsonObject.put("QRCode", "");
            tempIdTypeJsonObject.put("Fields", tempFealdsJsonArray);
            tempIdTypeJsonObject.put("Optional", tempOptionalJsonArray);
            tempIdTypeJsonArray.put(tempIdTypeJsonObject);
            myCompanyJSONObject.put("IdType", tempIdTypeJsonArray);

            System.out.println("myCompanyJSONObject:" + myCompanyJSONObject.toString());


            // The "setting" preference becomes "true" only when the save reports success.
            boolean b = CommonUtils.saveCompanyJsonFileToPreference(PersonalizeSettingActivity.this, "companyTemp.json", myCompanyJSONObject.toString());
            if (b) {
                CommonUtils.setSettingPreference(this, "setting", "true");
            }


        } catch (JSONException e) {
            // A JSONException from any put is the only case that produces an error message.
            errorMessage = "1014 - Error : Unable to write settings file. Please try again by restarting app or reinstalling app.";
        }
        return errorMessage;
    }

    /**
     * Fills the form from myCompanyJSONObject. Registration name, email and phone from the
     * preference XML are used as defaults when the JSON lacks those keys. It also sets both the
     * committed and temp image paths and the matching icons, colors and previews.
     */
    boolean setCompanyJsonValues() {
        File filePreference = PersonalizeSettingActivity.this.getFileStreamPath(CommonUtils.PreferenceFileName);
        Properties propertiesPreference = new Properties();

        String tempOrgAuthName = "";
        String tempOrgAuthEmail = "";
        String tempOrgAuthPhone = "";

        // Without a preference file, or after a read error, the registration defaults stay empty.
        if (filePreference.exists()) {

            try (FileInputStream myInFile = new FileInputStream(filePreference)) {
                propertiesPreference.loadFromXML(myInFile);
                tempOrgAuthName = propertiesPreference.getProperty("reg_name", "");

                tempOrgAuthEmail = propertiesPreference.getProperty("reg_email", "");
                tempOrgAuthPhone = propertiesPreference.getProperty("reg_mobile", "");

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        CommonUtils.getStringFromJson(myCompanyJSONObject, "Version", "1.0");
        // A JSON value wins over the registration default; the default applies only when the key
        // is missing.
        String tempAuthName = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Name", tempOrgAuthName);
        String tempOrgName = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Name", "");
        String tempOrgAddress = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Address", "");
        String tempOrgPhone = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Phone", "");
        String tempOrgWebsite = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Website", "");
        String tempAuthAddress = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Address", "");
        String tempAuthEmail = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Email", tempOrgAuthEmail);
        String tempAuthPhone = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Phone", tempOrgAuthPhone);
        String tempAuthDesignation = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Designation", "");
        CommonUtils.CompanyPhotoFilePath = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Signature", "");
        // "DG_NOT_SET", an empty path or a path whose file no longer exists all clear both photo
        // paths, so a deleted file shows as no photo.
        if (CommonUtils.CompanyPhotoFilePath.equals("DG_NOT_SET") || !new File(CommonUtils.CompanyPhotoFilePath).exists()) {
            CommonUtils.CompanyPhotoFilePath = "";
            myCompanyPhotoTempFilePath = "";
        } else {
            // The temp path mirrors the committed one, so the editor starts from it and
            // writeCompanyTempJson commits it again unchanged.
            myCompanyPhotoTempFilePath = CommonUtils.CompanyPhotoFilePath;
        }
        CommonUtils.CompanyPrasadikLogoFilePath = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Logo", "");
        // The logo paths are cleared under the same rules as the photo paths.
        if (CommonUtils.CompanyPrasadikLogoFilePath.equals("DG_NOT_SET") || !new File(CommonUtils.CompanyPrasadikLogoFilePath).exists()) {
            CommonUtils.CompanyPrasadikLogoFilePath = "";
            myCompanyPrasadikLogoTempFilePath = "";
        } else {
            myCompanyPrasadikLogoTempFilePath = CommonUtils.CompanyPrasadikLogoFilePath;
        }

        // The edit, delete and remove-message views appear only when an image is set and its
        // preview was left VISIBLE by CallSettingFieldVisibility.
        if (!CommonUtils.CompanyPrasadikLogoFilePath.isEmpty() && myImageViewLogoPersonalizeSettings.getVisibility() == View.VISIBLE) {

            myTextViewPrasadikLogoRemoveMsgPersonalizeSettings.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsLogoDelete.setVisibility(View.VISIBLE);
        } else {

            myTextViewPrasadikLogoRemoveMsgPersonalizeSettings.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsLogoEdit.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsLogoDelete.setVisibility(View.GONE);
        }

        if (!CommonUtils.CompanyPhotoFilePath.isEmpty() && myImageViewPhotoPersonalizeSettings.getVisibility() == View.VISIBLE) {

            myTextViewPersonalizeSettingCompanyPhotoRemoveMsg.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsPhotoEdit.setVisibility(View.VISIBLE);
            myImageViewPersonalizeSettingsPhotoDelete.setVisibility(View.VISIBLE);
        } else {
            myTextViewPersonalizeSettingCompanyPhotoRemoveMsg.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsPhotoEdit.setVisibility(View.GONE);
            myImageViewPersonalizeSettingsPhotoDelete.setVisibility(View.GONE);
        }
        String tempLogoBGClr = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Logo-BgColor", "");
        // A stored "#FF0000" is parsed as hex to 16711680 and tagged as an Integer;
        // writeCompanyTempJson later turns that back into "#FF0000" through toString.
        if (!tempLogoBGClr.isEmpty() && !tempLogoBGClr.equals("No Color")) {
            int tColor = Integer.parseInt(tempLogoBGClr.replaceFirst("#", ""), 16);
            myTextViewPersonalizeSettingLogoColor.setTag(R.string.selectedColor, tColor);

            // Color.parseColor accepts the saved "#RRGGBB" form.
            myTextViewPersonalizeSettingLogoColor.setBackgroundColor(Color.parseColor(tempLogoBGClr));
        } else {
            myTextViewPersonalizeSettingLogoColor.setTag(R.string.selectedColor, "No Color");

            myTextViewPersonalizeSettingLogoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));
        }

        String tempPhotoBGClr = CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Signature-BgColor", "");
        // The photo color is restored with the same parsing as the logo color.
        if (!tempPhotoBGClr.isEmpty() && !tempPhotoBGClr.equals("No Color")) {

            int tColor = Integer.parseInt(tempPhotoBGClr.replaceFirst("#", ""), 16);
            myTextViewPersonalizeSettingPhotoColor.setTag(R.string.selectedColor, tColor);

            myTextViewPersonalizeSettingPhotoColor.setBackgroundColor(Color.parseColor(tempPhotoBGClr));
        } else {
            myTextViewPersonalizeSettingPhotoColor.setTag(R.string.selectedColor, "No Color");

            myTextViewPersonalizeSettingPhotoColor.setBackgroundColor(getResources().getColor(R.color.activity_background_color));
        }

        myEditTextNamePersonalizeSettings.setText(tempAuthName);
        myEditTextAddressPersonalizeSettings.setText(tempAuthAddress);
        myEditTextEmailPersonalizeSettings.setText(tempAuthEmail);
        myEditTextPhonePersonalizeSettings.setText(tempAuthPhone);
        myEditTextAuthorityDesignationPersonalizeSettings.setText(tempAuthDesignation);

        myEditTextCompanyNamePersonalizeSettings.setText(tempOrgName);
        myEditTextCompanyAddressPersonalizeSettings.setText(tempOrgAddress);
        myEditTextCompanyPhonePersonalizeSettings.setText(tempOrgPhone);
        myEditTextCompanyWebsitePersonalizeSettings.setText(tempOrgWebsite);
        // Previews are loaded only for files that exist; otherwise the layout's default image
        // stays.
        if (new File(CommonUtils.CompanyPhotoFilePath).exists() && !CommonUtils.CompanyPhotoFilePath.isEmpty()) {

            int tempResId = R.drawable.default_thumb;
            CommonUtils.loadImageWithGlideWithoutCache(PersonalizeSettingActivity.this, myImageViewPhotoPersonalizeSettings, CommonUtils.CompanyPhotoFilePath, tempResId);
        }
        if (new File(CommonUtils.CompanyPrasadikLogoFilePath).exists() && !CommonUtils.CompanyPrasadikLogoFilePath.isEmpty()) {

            int tempResId = R.drawable.default_thumb;
            CommonUtils.loadImageWithGlideWithoutCache(PersonalizeSettingActivity.this, myImageViewLogoPersonalizeSettings, CommonUtils.CompanyPrasadikLogoFilePath, tempResId);

        }
        // Color control visibility depends on the committed paths just loaded.
        showColorPickerButtons(CommonUtils.CompanyPrasadikLogoFilePath, CommonUtils.CompanyPhotoFilePath);

        return true;
    }

    /**
     * Shows a color control only when its path ends with ".png", and the check is case-sensitive:
     * "logo.PNG" and empty paths hide it.
     */
    private void showColorPickerButtons(String tCompanyLogo,String tCompanyPhotoFilePath){

        if(tCompanyLogo.endsWith(".png")){
            myImageViewPersonalizeSettingLogoColor.setVisibility(View.VISIBLE);
            myTextViewPersonalizeSettingLogoColor.setVisibility(View.VISIBLE);
        }else {
            myImageViewPersonalizeSettingLogoColor.setVisibility(View.GONE);
            myTextViewPersonalizeSettingLogoColor.setVisibility(View.GONE);
        }
        if(tCompanyPhotoFilePath.endsWith(".png")){
            myImageViewPersonalizeSettingPhotoColor.setVisibility(View.VISIBLE);
            myTextViewPersonalizeSettingPhotoColor.setVisibility(View.VISIBLE);
        }else {
            myImageViewPersonalizeSettingPhotoColor.setVisibility(View.GONE);
            myTextViewPersonalizeSettingPhotoColor.setVisibility(View.GONE);
        }
    }

    /**
     * Always finishes with RESULT_OK; the caller tells a save from a plain exit by the
     * "settingChanged" extra.
     */
    void backClicked() {
        Intent tempIntent = new Intent();
        tempIntent.putExtra("settingChanged", settingChanged);
        setResult(Activity.RESULT_OK, tempIntent);
        finish();

    }

}
