/*
 * Shows a form to add, edit or view one contact. In edit mode it fills the form from a JSON record
 * passed in the launching intent. On save it writes the contact to a local SQLite database, to the
 * device address book and to a reminder JSON file. onCreate reads the extras, builds the field
 * lists in initializeControls, wires the listeners and, in edit mode, copies the record into the
 * fields through setUserContactData. The third button of the hosted ButtonsFragment drives saving:
 * FragmentButtonClickThreeComplete validates the form, callAddOrUpdateContactService builds a JSON
 * record and image files, and addOrUpdateContactToDB stores it, adds reminders and finishes with a
 * result.
 */
package com.valviria.bx.prasadiklib;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valviria.contactlistnewlib.BusinessCardDataTableValue;
import com.valviria.contactlistnewlib.InsertContactData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own back, image and date controls, and as the fragment's button
 * handler, of which only the third callback does any work.
 */
public class AddNewDgContactActivity extends AppCompatActivity implements View.OnClickListener,ButtonsFragment.FragmentButtonClickHandler {

    /**
     * Holds the "AddContactActivityOpenMode" extra, or empty when there are no extras. Most checks
     * compare it with the two constants below ignoring case, but FragmentButtonClickThreeComplete
     * uses case-sensitive equals.
     */
    private String myActivityOpenMode = "";
    private String myAddContactOpenMode = "add";
    private String myEditContactOpenMode = "edit";

    private LinearLayout myLinearLayoutContactCustomFields;
    private Button myButtonContactBack;
    private ImageView myImageViewContactImageCover;
    private ImageView myImageViewHomeContact;
    private ImageView myimageViewContactEmail;
    private ImageView myImageViewContactMobileNo;
    private ImageView myImageViewContactPhoneNo;
    private ImageView myImageViewMenuContact;
    private ImageView myImageViewContactSelectImage;
    private RelativeLayout myRootLayoutAddNewContactActivity;
    private TextView myTextViewTitleContact;
    private Context myContext;
    private LinearLayout myLinearLayoutImageControls;
    private ImageView myImageViewContactBirthday;
    private ImageView myImageViewContactAnniversary;
    /**
     * Prefix for error codes shown to the user; "40" followed by "03" gives the message code
     * "4003".
     */
    private  String mySpErrorPrefix = "40";
    private EditText myEditTextContactAnniversary;
    private EditText myEditTextContactBirthday;
    /**
     * Contact id as text. Intent.getInt gives 0 when the extra is absent, so the value is "0" for
     * a new contact until callAddOrUpdateContactService replaces it with the next device id.
     */
    private String myContactId = "0";
    private String myCreatedbyId = "";
    /**
     * Birthday and anniversary are kept here as MM/dd/yyyy strings, apart from the display text in
     * the edit texts. These strings are what get compared in isUserEditAnyField and what get
     * saved.
     */
    private String myContactDateOfBirth = "";
    private String myContactAnniversary = "";

    private CheckBox myCheckBoxContactIsPrivate;

    private ImageView myImageViewContactImage;
    private ImageView myImageViewBusinessCard;

    private String myTargetImageFilePath = "";
    Uri myCameraFileUri = null;

    private LinearLayout myLinearLayoutBusinessCardControls;
    private ImageView myImageViewBusinessCardSelectImage;
    private ImageView myImageViewBusinessCardImageDelete;

    private int myHeight = 0;
    private ImageView myImageViewContactImageDelete;
    /**
     * Stays null when the "SelectedContactJsonObject" extra is missing or cannot be parsed.
     */
    private JSONObject myContactJsonObject = null;
    /**
     * The edit-text list and the caption list are parallel: the caption at index i is the JSON key
     * for the edit text at the same index, so both must be built in the same order.
     */
    private ArrayList<EditText> myArrayListOfEditText = new ArrayList<EditText>();
    private ArrayList<TextView> myArrayListOfTextView = new ArrayList<TextView>();
    private ArrayList<String> myArrayListOfContactDataCaption = new ArrayList<String>();
    /**
     * The paths from the stored record describe the images already saved. The "New" paths are
     * filled only from ImagePreviewActivity results, and an empty "New" path means that image was
     * not changed.
     */
    private String myContactImageActualPath = "";
    private String myContactBusinessCardPath = "";
    private String myNewContactImageActualPath = "";
    private String myNewContactBusinessCardPath = "";

    private File myDatabaseFile;
    /**
     * Last device id read from the database at the end of onCreate; a new contact gets this value
     * plus one.
     */
    private int myDeviceContactNumber = 0;
    /**
     * Never changed in this class, so the edit title and the date-picker listeners are always
     * chosen.
     */
    private boolean myIsInitEditMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_dg_contact);

        CommonUtils.setCommonVariables(AddNewDgContactActivity.this, this);

        CommonUtils.closeOnCrashApp(this);

        boolean view_mode = false;
        Bundle extras = getIntent().getExtras();
        // With no extras the mode stays empty. The title then falls to the edit branch, but no
        // record is loaded and the placeholder images are shown.
        if (extras != null) {
            myActivityOpenMode = extras.getString("AddContactActivityOpenMode", "");
            myContactId = String.valueOf(extras.getInt("ContactId"));
            view_mode = extras.getBoolean("view_mode", false);
            // A missing or malformed JSON extra is caught by either handler and leaves
            // myContactJsonObject null.
            try {
                myContactJsonObject = new JSONObject(extras.getString("SelectedContactJsonObject"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every DBHandlerVBContactDetails in this class opens this one file under the shared base
        // path.
        String myDatabasePath = CommonUtils.SDCardBasePath + "/SqliteFolder/BrandXpressContacts.sqlite";
        myDatabaseFile = new File(myDatabasePath);

        // An exception from initializeControls, such as the JSONException "20" for a bad fragment
        // JSON, is swallowed here and skips the listeners and data loading that follow.
        try {
            initializeControls(savedInstanceState, view_mode);
            if (myActivityOpenMode.equalsIgnoreCase(myAddContactOpenMode)) {
                myTextViewTitleContact.setText(getResources().getString(R.string.title_add_contact));

                //mobile no length restrict at 10
                EditText tempContactMobile = (EditText) findViewById(R.id.editTextContactMobileNo);
                // The 10-character limit is set only in add mode, so an existing longer number can
                // still be shown and kept when editing.
                tempContactMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            } else {
                myTextViewTitleContact.setText(myIsInitEditMode ? getResources().getString(R.string.title_edit_contact) : getResources().getString(R.string.title_view_contact));
            }
            // Listeners are attached before setViewMode runs; the views it then disables no longer
            // receive clicks.
            setListenerOnControls();
            if (view_mode) {
                setViewMode();
            }
            // Only edit mode copies the record into the form; every other mode shows the browse
            // and logo placeholders.
            if (myActivityOpenMode.equalsIgnoreCase(myEditContactOpenMode)) {
                setUserContactData();
            }else{
                myImageViewContactImage.setImageResource(R.drawable.browse_photo);
                myImageViewBusinessCard.setImageResource(R.drawable.company_logo);
            }

        } catch (JSONException e) {
            e.getMessage();
        } catch (Exception e) {
        }

        // Runs after the try block, so the last device id is read even when setup failed.
        DBHandlerVBContactDetails dbContactDetails = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());
        myDeviceContactNumber = dbContactDetails.getLastDeviceId();
    }


    /**
     * Finds the views, rebuilds the parallel field lists, hides the private-contact row, sizes the
     * fragment container and, on first creation only, adds the ButtonsFragment built from an
     * assets JSON.
     */
    private void initializeControls(Bundle savedInstanceState, boolean view_mode) throws JSONException {

        myLinearLayoutContactCustomFields = (LinearLayout) findViewById(R.id.linearLayoutContactCustomFields);
        myLinearLayoutImageControls = (LinearLayout) findViewById(R.id.linearLayoutImageControls);
        myLinearLayoutBusinessCardControls = (LinearLayout) findViewById(R.id.linearLayoutBusinessCardControls);

        myButtonContactBack = (Button) findViewById(R.id.buttonContactBack);
        myImageViewHomeContact = (ImageView) findViewById(R.id.imageViewHomeContact);
        myTextViewTitleContact = (TextView) findViewById(R.id.textViewTitleContact);

        myImageViewContactBirthday = (ImageView) findViewById(R.id.imageViewContactBirthday);
        myImageViewContactAnniversary = (ImageView) findViewById(R.id.imageViewContactAnniversary);
        myEditTextContactBirthday = (EditText) findViewById(R.id.editTextContactBirthday);
        myEditTextContactAnniversary = (EditText) findViewById(R.id.editTextContactAnniversary);

        myImageViewContactImage = (ImageView) findViewById(R.id.imageViewContactImage);
        myImageViewBusinessCard = (ImageView) findViewById(R.id.imageViewBusinessCardImage);

        // The list is cleared first so that a repeated call does not duplicate entries. The eleven
        // fields must stay in the same order as the captions below.
        myArrayListOfEditText.clear();
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactFirstName));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactLastName));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactMobileNo));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactPhoneNo));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactEmail));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactDesignation));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactCompany));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactAddress));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactBirthday));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactAnniversary));
        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactTag));

        // The captions are the JSON keys of the contact record. getIndexOfNormalFieldEditText and
        // the load and compare loops look fields up by these keys.
        myArrayListOfContactDataCaption.clear();
        myArrayListOfContactDataCaption.add("ContactFirstName");
        myArrayListOfContactDataCaption.add("ContactLastName");
        myArrayListOfContactDataCaption.add("ContactMobile");
        myArrayListOfContactDataCaption.add("ContactPhone");
        myArrayListOfContactDataCaption.add("ContactEmail");
        myArrayListOfContactDataCaption.add("ContactDesignation");
        myArrayListOfContactDataCaption.add("ContactCompany");
        myArrayListOfContactDataCaption.add("ContactAddress");
        myArrayListOfContactDataCaption.add("ContactDateOfBirth");
        myArrayListOfContactDataCaption.add("ContactAnniversary");
        myArrayListOfContactDataCaption.add("ContactTag");

        myCheckBoxContactIsPrivate = (CheckBox) findViewById(R.id.checkBoxContactIsPrivate);

        // The row is hidden, but the checkbox inside it is still set from "ContactIsPrivate" and
        // its state is still saved as "1" or "0".
        findViewById(R.id.linearLayoutContactIsPrivate).setVisibility(View.GONE);



        // Keeps the soft keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        FrameLayout frameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams vgParams = frameLayoutContainer.getLayoutParams();
        // The button container takes its height from the shared bottom-view height.
        vgParams.height = CommonUtils.cuBottomViewHeight;
        frameLayoutContainer.setLayoutParams(vgParams);

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {

            String strFragment = CommonUtils.readFileFromAssets("SaveFragmentJson.json", AddNewDgContactActivity.this);
            // In view mode the JSON entry with Id "3" has its VisibleState changed through
            // updateView before the fragment receives it.
            if (view_mode)
                strFragment = CommonUtils.updateView(strFragment, "Id", "3", "VisibleState", "visible", "invisible");
            // The parse is used only as a check; a bad JSON becomes JSONException "20", which
            // onCreate catches.
            try {
                // validate the fragment json before handing it to the fragment
                new JSONObject(strFragment);

            } catch (JSONException e) {

                throw new JSONException("20");
            }
            ButtonsFragment fragment = new ButtonsFragment();
            Bundle args = new Bundle();
            args.putString("fragmentString", strFragment);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, fragment).commit();


        }

    }

    /**
     * Disables all eleven fields and the four image controls, so neither the date pickers nor the
     * image previews can be opened.
     */
    private void setViewMode() {
        findViewById(R.id.editTextContactFirstName).setEnabled(false);
        findViewById(R.id.editTextContactLastName).setEnabled(false);
        findViewById(R.id.editTextContactMobileNo).setEnabled(false);
        findViewById(R.id.editTextContactPhoneNo).setEnabled(false);
        findViewById(R.id.editTextContactEmail).setEnabled(false);
        findViewById(R.id.editTextContactDesignation).setEnabled(false);
        findViewById(R.id.editTextContactCompany).setEnabled(false);
        findViewById(R.id.editTextContactAddress).setEnabled(false);
        findViewById(R.id.editTextContactBirthday).setEnabled(false);
        findViewById(R.id.editTextContactAnniversary).setEnabled(false);
        findViewById(R.id.editTextContactTag).setEnabled(false);
        myImageViewContactBirthday.setEnabled(false);
        myImageViewContactAnniversary.setEnabled(false);
        myImageViewContactImage.setEnabled(false);
        myImageViewBusinessCard.setEnabled(false);
    }


    private void setListenerOnControls() {
        myImageViewHomeContact.setOnClickListener(this);
        myButtonContactBack.setOnClickListener(this);
        myImageViewContactImage.setOnClickListener(this);
        myImageViewBusinessCard.setOnClickListener(this);

        if (myIsInitEditMode) {
            myImageViewContactBirthday.setOnClickListener(this);
            myImageViewContactAnniversary.setOnClickListener(this);
        }

    }


    @Override
    public void onClick(View v) {
        // The current contact id is captured so both previews receive it as "ContactId".
        String recordID = myContactId;
        int viewId = v.getId();

        if (viewId == R.id.buttonContactBack) {
            backClicked();

        } else if (viewId == R.id.imageViewContactImage) {
            String absoluteImagePath = "";
            // A default or empty path is passed to the preview as it is; any other path is mapped
            // to its local copy under Contacts/<id> by getLocalImagePath.
            if (myContactImageActualPath.endsWith("default-image.png") || myContactImageActualPath.isEmpty()) {
                absoluteImagePath = myContactImageActualPath;
            } else {
                absoluteImagePath = getLocalImagePath(myContactImageActualPath);
            }

            Intent intent = new Intent(AddNewDgContactActivity.this, ImagePreviewActivity.class);
            intent.putExtra("previewImagePath", absoluteImagePath);
            intent.putExtra("ContactId", recordID);
            intent.putExtra("previewImageFileType", "ContactPhoto");
            // Both previews use request code 145; onActivityResult tells them apart by the
            // "previewImageFileType" extra they return.
            startActivityForResult(intent, 145);

        } else if (viewId == R.id.imageViewBusinessCardImage) {
            String absoluteImagePath = "";
            // Same rule as for the photo, written with the condition negated: a real path is
            // mapped to its local file, and a default or empty path is passed unchanged.
            if (!myContactBusinessCardPath.endsWith("default-image.png") && !myContactBusinessCardPath.isEmpty()) {
                absoluteImagePath = getLocalImagePath(myContactBusinessCardPath);
            } else {
                absoluteImagePath = myContactBusinessCardPath;
            }
            Intent intent = new Intent(AddNewDgContactActivity.this, ImagePreviewActivity.class);
            intent.putExtra("previewImagePath", absoluteImagePath);
            intent.putExtra("ContactId", recordID);
            intent.putExtra("previewImageFileType", "BusinessCardPhoto");
            startActivityForResult(intent, 145);

        } else if (viewId == R.id.imageViewContactBirthday) {
            // The pattern matches the stored MM/dd/yyyy strings, so saved dates parse back with
            // it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Calendar calendarBirthday = Calendar.getInstance();
            try {

                Date dateBirthday;
                // An empty date, or one equal to the empty-date resource string, opens the picker
                // at today. A ParseException also leaves the calendar at the current time, because
                // Calendar.getInstance starts there.
                if (myContactDateOfBirth.equals(getResources().getString(R.string.portal_empty_date)) || myContactDateOfBirth.isEmpty()) {
                    dateBirthday = new Date();
                } else {
                    dateBirthday = dateFormat.parse(myContactDateOfBirth);
                }

                calendarBirthday.setTime(dateBirthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int yearBirthday = calendarBirthday.get(Calendar.YEAR);
            // Calendar months are zero-based, so adding one gives 1 to 12 for the dialog; March is
            // 2 and is passed as 3.
            int monthBirthday = calendarBirthday.get(Calendar.MONTH) + 1;
            int dayOfMonthBirthday = calendarBirthday.get(Calendar.DAY_OF_MONTH);

            MonthYearPickerDialog monthYearPickerDialogBirthday = MonthYearPickerDialog.newInstance(monthBirthday, dayOfMonthBirthday, yearBirthday, -1,-1, "1" + "|" + "Exclude year" );
            monthYearPickerDialogBirthday.setListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // The month from the dialog goes into the string unchanged. For example 3, 7
                    // and 1990 give "3/7/1990", which parses because MM also accepts a single
                    // digit.
                    String dateStr = month + "/" + dayOfMonth + "/" + year;
                    // The raw string is stored first, so it remains as the saved value if the
                    // parse below fails.
                    myContactDateOfBirth = dateStr;
                    Date date;
                    try {
                        date = dateFormat.parse(dateStr);

                        Calendar computerFormattedDate = Calendar.getInstance();
                        computerFormattedDate.setTime(date);

                        String newDateStr;
                        // year 1904 marks a date saved without a year
                        boolean includeYear = computerFormattedDate.get(Calendar.YEAR) != 1904;
                        newDateStr = CommonUtils.getCustomDateString(date, includeYear);

                        myEditTextContactBirthday.setText(newDateStr);
                        // After a successful parse the raw value is replaced by the zero-padded
                        // form, so "3/7/1990" is stored as "03/07/1990".
                        myContactDateOfBirth = CommonUtils.getDateString(date, "MM/dd/yyyy");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            monthYearPickerDialogBirthday.show(getFragmentManager(), "DatePicker");

        } else if (viewId == R.id.imageViewContactAnniversary) {
            // Anniversary handling mirrors the birthday branch, using myContactAnniversary and its
            // own edit text.
            SimpleDateFormat dateFormatAnni = new SimpleDateFormat("MM/dd/yyyy");
            Calendar calendarAnni = Calendar.getInstance();
            try {
                Date dateAnni;
                // An empty date or the empty-date resource string opens the picker at today, as
                // for the birthday.
                if (myContactAnniversary.equals(getResources().getString(R.string.portal_empty_date)) || myContactAnniversary.isEmpty())
                    dateAnni = new Date();
                else
                    dateAnni = dateFormatAnni.parse(myContactAnniversary);

                calendarAnni.setTime(dateAnni);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            int yearAnni = calendarAnni.get(Calendar.YEAR);
            int monthAnni = calendarAnni.get(Calendar.MONTH) + 1;
            int dayOfMonthAnni = calendarAnni.get(Calendar.DAY_OF_MONTH);

            MonthYearPickerDialog monthYearPickerDialogAnni = MonthYearPickerDialog.newInstance(monthAnni, dayOfMonthAnni, yearAnni, -1,-1, "1" + "|" + "Exclude year");
            monthYearPickerDialogAnni.setListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // Builds month/day/year from the dialog values, stores the raw string first
                    // and then replaces it with the MM/dd/yyyy form after parsing.
                    String dateStr = month + "/" + dayOfMonth + "/" + year;
                    myContactAnniversary = dateStr;
                    Date date;
                    try {
                        date = dateFormatAnni.parse(dateStr);

                        Calendar computerFormattedDate = Calendar.getInstance();
                        computerFormattedDate.setTime(date);
                        String newDateStr;
                        // year 1904 marks a date saved without a year
                        boolean includeYear = computerFormattedDate.get(Calendar.YEAR) != 1904;
                        newDateStr = CommonUtils.getCustomDateString(date, includeYear);

                        myEditTextContactAnniversary.setText(newDateStr);
                        myContactAnniversary = CommonUtils.getDateString(date, "MM/dd/yyyy");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            });
            monthYearPickerDialogAnni.show(getFragmentManager(), "DatePicker");

        }

    }


    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
     * "update_successful" extra.
     */
    private void backClicked() {
        finish();
    }

    /**
     * Required by the fragment interface; buttons one, two, four and five do nothing in this
     * screen.
     */
    @Override
    public void FragmentButtonClickOneComplete(String btnName, String msg, View btnAddNewContact) {
    }

    @Override
    public void FragmentButtonClickTwoComplete(String btnName, String msg, View btnAddNewContact) {
    }

    /**
     * The save path: it needs a connection, a non-empty first name, at least one change and, when
     * editing, that the current user created the contact.
     */
    @Override
    public void FragmentButtonClickThreeComplete(String btnName, String msg, View btnAddNewContact) {
        if (CommonUtils.isConnected(this)) {
            // Index of the first-name field in the parallel lists; the lookup returns 0 for the
            // list built in initializeControls.
            int updateIndex = getIndexOfNormalFieldEditText("ContactFirstName");
            if (myArrayListOfEditText.get(updateIndex).getText().toString().isEmpty()) {
                CommonUtils.showAlertDialogWithFinishActivity(this, "Please enter 'First Name' of the contact.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            } else {
                // When nothing changed, no alert is shown and nothing is saved.
                if (isUserEditAnyField()) {
                    if (myActivityOpenMode.equals(myEditContactOpenMode)) {
                        // Edits are allowed only when the record's "CreateByUserId" equals the
                        // logged-in user id; a missing key gives "", which does not match a
                        // non-empty id.
                        String createdById = CommonUtils.getStringFromJson(myContactJsonObject,"CreateByUserId","");
                        if (createdById.equals(CommonUtils.LoggedUserId)) {
                            callAddOrUpdateContactService();
                        } else {
                            CommonUtils.showAlertDialogWithFinishActivity(this, "You do not have rights to edit this contact.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                        }
                    } else {
                        callAddOrUpdateContactService();
                    }
                }
            }
        } else {
            // Shown as error "4003" when there is no connection.
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "03 - Error: No Internet Connection.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    @Override
    public void FragmentButtonClickFourComplete(String btnName, String msg, View btnAddNewContact) {
    }

    @Override
    public void FragmentButtonClickFiveComplete(String btnName, String msg, View btnAddNewContact) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored; the only request code handled is 145, which both
        // previews use.
        if (requestCode == 145 && data != null) {
            if (resultCode == RESULT_OK) {
                boolean update_successful = data.getBooleanExtra("update_successful", false);
                boolean delete_successful = data.getBooleanExtra("delete_successful", false);
                // Any type other than "ContactPhoto" is treated as the business card.
                String campaignProfilePhotoUpdated = data.getStringExtra("previewImageFileType");
                if (campaignProfilePhotoUpdated.equals("ContactPhoto")) {
                    // The new path is stored before update_successful is checked, so any non-empty
                    // returned path is later counted as a change by isUserEditAnyField.
                    myNewContactImageActualPath = data.getStringExtra("newPreviewImagePath");
                } else {
                    myNewContactBusinessCardPath = data.getStringExtra("newPreviewImagePath");
                }

                if (update_successful) {
                    if (campaignProfilePhotoUpdated.equals("ContactPhoto")) {
                        // After a delete with no new path the placeholder returns; otherwise the
                        // new file is loaded through Glide without cache, with browse_photo as
                        // placeholder.
                        if (delete_successful && myNewContactImageActualPath.isEmpty()) {
                            myImageViewContactImage.setImageResource(R.drawable.browse_photo);
                        } else {
                            CommonUtils.loadImageWithGlideWithoutCache(this, myImageViewContactImage, myNewContactImageActualPath, R.drawable.browse_photo);
                        }
                    } else {
                        if (delete_successful && myNewContactBusinessCardPath.isEmpty()) {
                            myImageViewBusinessCard.setImageResource(R.drawable.company_logo);
                        } else {
                            BitmapFactory.Options options1 = new BitmapFactory.Options();
                            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight
                            // without allocating pixels.
                            options1.inJustDecodeBounds = true;
                            options1.inSampleSize = 1;
                            BitmapFactory.decodeFile(myNewContactBusinessCardPath, options1);
                            int drawable;

                            // Both orientations select company_logo as the placeholder for the
                            // Glide load.
                            if (options1.outWidth < options1.outHeight) {
                                drawable = R.drawable.company_logo;
                            } else {
                                drawable = R.drawable.company_logo;
                            }

                            CommonUtils.loadImageWithGlideWithoutCache(this, myImageViewBusinessCard, myNewContactBusinessCardPath, drawable);
                        }
                    }
                }
            }
        }

        // The super call runs for every request code, including those not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In edit mode, compares every field with the stored record and counts any pending new image
     * as a change. In add mode, returns true exactly when the first name is not empty.
     */
    private boolean isUserEditAnyField() {
        boolean dataChanged = false;

        if (myActivityOpenMode.equalsIgnoreCase(myEditContactOpenMode)) {
            for (int i = 0; i < myArrayListOfEditText.size(); i++) {
                // The two dates are compared through their MM/dd/yyyy fields, because the edit
                // texts show a custom display format. A stored empty-date marker becomes "", which
                // equals the field left empty by setUserContactData, so it counts as unchanged.
                if (myArrayListOfContactDataCaption.get(i).equalsIgnoreCase("ContactDateOfBirth") || myArrayListOfContactDataCaption.get(i).equalsIgnoreCase("ContactAnniversary")) {
                    String updateContactDateField = CommonUtils.getStringFromJson(myContactJsonObject, myArrayListOfContactDataCaption.get(i), "");
                    if (updateContactDateField.equals(getResources().getString(R.string.portal_empty_date))) {
                        updateContactDateField = "";
                    }
                    // The ternary picks the birthday field for "ContactDateOfBirth" and the
                    // anniversary field otherwise. For example, stored "01/15/1980" against the
                    // field "01/15/1980" leaves dataChanged false.
                    if(!updateContactDateField.equals(myArrayListOfContactDataCaption.get(i).equalsIgnoreCase("ContactDateOfBirth")?myContactDateOfBirth:myContactAnniversary)){
                        dataChanged = true;
                    }
                } else {
                    String updateContactDateField = CommonUtils.getStringFromJson(myContactJsonObject, myArrayListOfContactDataCaption.get(i), "");
                    // Other fields must match the stored text exactly; a missing key reads as "",
                    // and added whitespace counts as a change.
                    if(!myArrayListOfEditText.get(i).getText().toString().equals(updateContactDateField))
                        dataChanged = true;
                }
            }
            // A non-empty new photo or business-card path from the preview marks the record as
            // changed.
            if (myNewContactImageActualPath.isEmpty() && myNewContactBusinessCardPath.isEmpty()) {
            } else {
                dataChanged = true;
            }

        } else {
            // In add mode only the first name decides, the same field
            // FragmentButtonClickThreeComplete has already checked.
            final int index = getIndexOfNormalFieldEditText("ContactFirstName");
            if (myArrayListOfEditText.get(index).getText().toString().isEmpty()) {
                dataChanged = false;
            } else {
                dataChanged = true;
            }
        }
        return dataChanged;
    }

    /**
     * Copies the record into the form, sets the private checkbox, stores the two image paths and
     * loads the images. Any exception shows error "4014".
     */
    private void setUserContactData() {

        if (myActivityOpenMode.equalsIgnoreCase(myEditContactOpenMode)) {
            try {
                for(int i = 0; i< myArrayListOfEditText.size();i++) {
                    EditText editText = null;
                    editText = myArrayListOfEditText.get(i);
                    // Date fields are parsed and shown in the custom format; every other field is
                    // copied as text.
                    if (myArrayListOfContactDataCaption.get(i).equalsIgnoreCase("ContactDateOfBirth") || myArrayListOfContactDataCaption.get(i).equalsIgnoreCase("ContactAnniversary")) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                        try {
                            // A date equal to the empty-date resource string leaves both the edit
                            // text and the MM/dd/yyyy field empty.
                            if (!CommonUtils.getStringFromJson(myContactJsonObject,myArrayListOfContactDataCaption.get(i),"").equals(getResources().getString(R.string.portal_empty_date)))
                            {
                                // The stored string is copied before parsing, so a value that
                                // fails to parse is still kept in the field while the edit text
                                // stays blank.
                                if(myArrayListOfContactDataCaption.get(i).equalsIgnoreCase("ContactDateOfBirth"))
                                    myContactDateOfBirth = CommonUtils.getStringFromJson(myContactJsonObject,myArrayListOfContactDataCaption.get(i),"");
                                else
                                    myContactAnniversary = CommonUtils.getStringFromJson(myContactJsonObject,myArrayListOfContactDataCaption.get(i),"");

                                // Stored dates must be in MM/dd/yyyy form for this parse to
                                // succeed; a ParseException is logged and the loop continues with
                                // the next field.
                                Date date = dateFormat.parse(CommonUtils.getStringFromJson(myContactJsonObject,myArrayListOfContactDataCaption.get(i),""));
                                Calendar computerFormattedDate = Calendar.getInstance();
                                computerFormattedDate.setTime(date);
                                // year 1904 marks a date saved without a year
                                boolean includeYear = computerFormattedDate.get(Calendar.YEAR) != 1904;
                                String newDateStr = CommonUtils.getCustomDateString(date,includeYear);
                                if(editText == null)
                                    myArrayListOfTextView.get(i).setText(newDateStr);
                                else
                                    editText.setText(newDateStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A missing key gives "", which clears the edit text.
                        String updateContactDateField = CommonUtils.getStringFromJson(myContactJsonObject,myArrayListOfContactDataCaption.get(i),"");
                        if(editText == null)
                            myArrayListOfTextView.get(i).setText(updateContactDateField);
                        else
                            editText.setText(updateContactDateField);
                    }
                }

                    // Only the string "1" checks the box; any other value, including a missing
                    // key, unchecks it.
                    if(CommonUtils.getStringFromJson(myContactJsonObject,"ContactIsPrivate","").equals("1")){
                        if(myCheckBoxContactIsPrivate!= null)
                            myCheckBoxContactIsPrivate.setChecked(true);
                    }else{
                        if(myCheckBoxContactIsPrivate!= null)
                            myCheckBoxContactIsPrivate.setChecked(false);
                    }

                // A path ending in default-image.png shows the browse placeholder; an empty path
                // leaves the view unchanged; any other path goes to setContactImage.
                myContactImageActualPath = CommonUtils.getStringFromJson(myContactJsonObject,"ContactImagePathActual","");
                if(!myContactImageActualPath.isEmpty()){
                    if(myContactImageActualPath.endsWith("default-image.png"))
                    {
                        myImageViewContactImage.setImageResource(R.drawable.browse_photo);
                    }
                    else {
                        setContactImage();
                    }
                }

                // The business card follows the same rule, with company_logo as placeholder and
                // setContactBusinessImage for real paths.
                myContactBusinessCardPath = CommonUtils.getStringFromJson(myContactJsonObject,"ContactImageBusinessCard","");
                if(!myContactBusinessCardPath.isEmpty()){
                    if(myContactBusinessCardPath.endsWith("default-image.png"))
                    {
                        myImageViewBusinessCard.setImageResource(R.drawable.company_logo);
                    }
                    else {
                        setContactBusinessImage();
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while loading shows error "4014".
                CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "14 - Error: While Reading Contact Details.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }
    }

    /**
     * Linear, case-insensitive search of the captions; returns the first matching index, or -1
     * when no caption matches.
     */
    private int getIndexOfNormalFieldEditText(String caption) {
        for(int i = 0;i< myArrayListOfEditText.size();i++){
            if(myArrayListOfContactDataCaption.get(i).equalsIgnoreCase(caption)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses what to show for the contact photo: the local file if present, a thumbnail while an
     * earlier download is still in progress, or a new download whose reference id is saved to the
     * database.
     */
    private void setContactImage() {
        DBHandlerVBContactDetails dbHandlerVCardDetails = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());
        String diretoryPathWithoutImageName = CommonUtils.SDCardBasePath +"/Contacts/"+myContactId;
        long contactImageDownloadId = 0;
        int downloadImgStatus = 0;
        int resourceId = 0;
        try {
            // The download reference id comes from "ContactImageDownloadIdActual" and defaults to
            // "0". A non-numeric value or a failed status check leaves the status at 0.
            String referenceID = CommonUtils.getStringFromJson(myContactJsonObject,"ContactImageDownloadIdActual","0");
            contactImageDownloadId = Long.parseLong(referenceID);
            downloadImgStatus = DownloadImages.Check_Image_Status(this, contactImageDownloadId);
        } catch (Exception e) {
            // status stays 0 when the download cannot be checked
        }

        String localImagePath = getLocalImagePath(myContactImageActualPath);
        // When the local copy is missing, the stored path is used instead. A status from 1 to 15
        // shows default_thumb and starts no new download.
        if (!new File(localImagePath).exists()) {
            localImagePath = myContactImageActualPath;
            if (downloadImgStatus > 0 && downloadImgStatus < 16) {
                resourceId = R.drawable.default_thumb;
            }
        } else if (contactImageDownloadId > 0) {
            dbHandlerVCardDetails.updateContactImageDownloadRefId(myContactId, "0");
        }

        if (resourceId > 0) {
            myImageViewContactImage.setImageResource(resourceId);
        } else if (new File(localImagePath).exists()) {
            CommonUtils.loadImageWithGlide(this, myImageViewContactImage, localImagePath, R.drawable.browse_photo, R.drawable.damaged_image);
        } else {
            // Neither file exists: the thumbnail is shown, a download into Contacts/<id> starts,
            // and its reference id is saved so the next visit can check its status.
            myImageViewContactImage.setImageResource(R.drawable.default_thumb);
            Boolean isActual = true;
            DownloadImages download = new DownloadImages(this, myContactImageActualPath, diretoryPathWithoutImageName, isActual);
            contactImageDownloadId = download.getMyDownloadReferenceId();
            dbHandlerVCardDetails.updateContactImageDownloadRefId(myContactId, String.valueOf(contactImageDownloadId));
        }
    }

    /**
     * Same decision as setContactImage, using "ContactImageDownloadIdBusinessCard",
     * updateBusinessCardDownloadRefId and the business-card view.
     */
    private void setContactBusinessImage() {
        DBHandlerVBContactDetails dbHandlerVCardDetails = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());
        String diretoryPathWithoutImageName = CommonUtils.SDCardBasePath +"/Contacts/"+myContactId;
        long contactImageDownloadId = 0;
        int downloadImgStatus = 0;
        int resourceId = 0;
        try {
            String referenceID = CommonUtils.getStringFromJson(myContactJsonObject,"ContactImageDownloadIdBusinessCard","0");
            contactImageDownloadId = Long.parseLong(referenceID);
            downloadImgStatus = DownloadImages.Check_Image_Status(this, contactImageDownloadId);
        } catch (Exception e) {
            // status stays 0 when the download cannot be checked
        }

        String localImagePath = getLocalImagePath(myContactBusinessCardPath);
        if (!new File(localImagePath).exists()) {
            localImagePath = myContactBusinessCardPath;
            // As for the photo, a status from 1 to 15 shows default_thumb instead of starting
            // another download.
            if (downloadImgStatus > 0 && downloadImgStatus < 16) {
                resourceId = R.drawable.default_thumb;
            }
        } else if (contactImageDownloadId > 0) {
            dbHandlerVCardDetails.updateBusinessCardDownloadRefId(myContactId, "0");
        }

        if (resourceId > 0) {
            myImageViewBusinessCard.setImageResource(resourceId);
        } else if (new File(localImagePath).exists()) {
            // Only the bounds are decoded here; both orientation branches use company_logo as the
            // placeholder for Glide.
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inJustDecodeBounds = true;
            options1.inSampleSize = 1;
            BitmapFactory.decodeFile(localImagePath, options1);
            int drawable;

            if (options1.outWidth < options1.outHeight) {
                drawable = R.drawable.company_logo;
            } else {
                drawable = R.drawable.company_logo;
            }

            CommonUtils.loadImageWithGlide(this, myImageViewBusinessCard, localImagePath, drawable,R.drawable.damaged_image);
        } else {
            myImageViewBusinessCard.setImageResource(R.drawable.default_thumb);
            Boolean isActual = true;
            // Starts a download of the stored business-card path into Contacts/<id> and saves the
            // new reference id to the database.
            DownloadImages download = new DownloadImages(this, myContactBusinessCardPath, diretoryPathWithoutImageName, isActual);
            contactImageDownloadId = download.getMyDownloadReferenceId();
            dbHandlerVCardDetails.updateBusinessCardDownloadRefId(myContactId, String.valueOf(contactImageDownloadId));
        }
    }

    /**
     * Takes the file name from the path and changes its extension with changeExtensionOfFile and
     * "dg" unless it already ends in .dgjpg or .dgpng. It returns
     * SDCardBasePath/Contacts/<myContactId>/<name>, or "" when the name is empty.
     */
    private String getLocalImagePath(String contactImagePathSmall) {
        // The result depends on myContactId at call time, so it must be called after the id is
        // final.
        String diretoryPathWithoutImageName = CommonUtils.SDCardBasePath +"/Contacts";
        String picFileName = CommonUtils.getFileName(contactImagePathSmall);
        if (!picFileName.endsWith(".dgjpg") && !picFileName.endsWith(".dgpng")) {
            picFileName = CommonUtils.changeExtensionOfFile(this, picFileName, "dg");
        }
        String targetImageFilePath = "";
        if (!picFileName.isEmpty()) {
            targetImageFilePath = diretoryPathWithoutImageName +"/"+ myContactId + "/" + picFileName;
        }
        return targetImageFilePath;
    }

    /**
     * Builds the contact JSON from the form, compresses new or existing images into the contact
     * folder and passes a one-element array to addOrUpdateContactToDB.
     */
    private void callAddOrUpdateContactService() {

        myArrayListOfEditText.add((EditText) findViewById(R.id.editTextContactTag));

        // An empty or "0" id becomes the last device id plus one; with last id 41 the new contact
        // gets "42", while an existing "17" is kept.
        myContactId = !myContactId.isEmpty() && !myContactId.equals("0") ? myContactId : String.valueOf(myDeviceContactNumber+1);
        JSONObject contactDataJson = new JSONObject();
        CommonUtils.putStringToJson(contactDataJson, "ContactId", myContactId);



        // myContactId is never empty after the line above, so DeviceRecordId always equals the
        // contact id.
        CommonUtils.putStringToJson(contactDataJson,"DeviceRecordId",(myContactId.isEmpty()? myDeviceContactNumber+1 : myContactId));
        CommonUtils.putStringToJson(contactDataJson, "CreateByUserId", "");
        CommonUtils.putStringToJson(contactDataJson, "ContactFirstName", ((EditText) findViewById(R.id.editTextContactFirstName)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactLastName", ((EditText) findViewById(R.id.editTextContactLastName)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactMobile", ((EditText) findViewById(R.id.editTextContactMobileNo)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactPhone", ((EditText) findViewById(R.id.editTextContactPhoneNo)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactEmail", ((EditText) findViewById(R.id.editTextContactEmail)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactDesignation", ((EditText) findViewById(R.id.editTextContactDesignation)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactCompany", ((EditText) findViewById(R.id.editTextContactCompany)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactAddress", ((EditText) findViewById(R.id.editTextContactAddress)).getText().toString());
        CommonUtils.putStringToJson(contactDataJson, "ContactTag", ((EditText) findViewById(R.id.editTextContactTag)).getText().toString());
        // Dates are taken from the MM/dd/yyyy fields, not from the display text in the edit texts.
        CommonUtils.putStringToJson(contactDataJson, "ContactDateOfBirth", myContactDateOfBirth);
        CommonUtils.putStringToJson(contactDataJson, "ContactAnniversary", myContactAnniversary);
        CommonUtils.putStringToJson(contactDataJson, "ContactIsPrivate", ((CheckBox) findViewById(R.id.checkBoxContactIsPrivate)).isChecked() ? "1" : "0");



        // The new photo is used first. If that yields no bitmap, the existing local copy is
        // compressed again, unless its path contains default-image.png.
        Bitmap bitmap = CommonUtils.getCompressedBitmap(myNewContactImageActualPath, 300, 300);
        if (bitmap == null) {
            String resultingfilePathActual = getLocalImagePath(myContactImageActualPath);
            if (!resultingfilePathActual.contains("default-image.png")) {
                bitmap = CommonUtils.getCompressedBitmap(resultingfilePathActual, 300, 300);
            }
        }


        // Same fallback for the business card: the new image first, then the existing local copy.
        Bitmap bitmapBusinessCard = CommonUtils.getCompressedBitmap(myNewContactBusinessCardPath, 300, 300);
        if (bitmapBusinessCard == null) {
            String resultingfilePathActual = getLocalImagePath(myContactBusinessCardPath);
            if (!resultingfilePathActual.contains("default-image.png")) {
                bitmapBusinessCard = CommonUtils.getCompressedBitmap(resultingfilePathActual, 300, 300);
            }
        }

        String contactImagePathSmall = "";
        String contactImagePathActual = "";
        String contactImagePathBusinessCard = "";
        // Extensions come from the new image paths and default to "jpg" when empty; both are saved
        // in the record.
        String fileExtension = CommonUtils.getExtension(myNewContactImageActualPath);
        String fileExtensionBusinessCard = CommonUtils.getExtension(myNewContactBusinessCardPath);
        if(fileExtensionBusinessCard.isEmpty())
            fileExtensionBusinessCard = "jpg";
        if (fileExtension.isEmpty())
            fileExtension = "jpg";
        String diretoryPathWithoutImageName = CommonUtils.SDCardBasePath +"/Contacts";

        String contId1 = myContactId;
        // myContactId is already non-empty here, so contId1 always equals it.
        contId1 = !contId1.isEmpty()? myContactId: String.valueOf(myDeviceContactNumber+1);

        // Makes sure the per-contact folder under Contacts exists before any image is saved into
        // it.
        CommonUtils.createExDirectory(contId1, this, diretoryPathWithoutImageName);
        if (bitmap != null) {
            // The temp file name is "Contact" plus a 15-digit yyMMddHHmmssSSS timestamp and the
            // chosen extension, placed in the Temp folder.
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);
            String dateStr = sdf.format(date);

            String photoImageName = String.format("%s", "Contact" + dateStr.toString());
            photoImageName = photoImageName + "." + fileExtension;
            String targetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/" + photoImageName;

            File file1 = new File(targetImageFilePath);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file1);
                // Writes at JPEG quality 100, whatever extension the file name carries.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so it is released even if compress throws.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // small and actual size images
            Bitmap bitmapSmall = CommonUtils.createFixedSizeBitmapV2(file1.getAbsolutePath(), 50, 50);
            // The actual-size copy is built at 200 by 300 from the same temp file as the 50 by 50
            // small copy.
            Bitmap bitmapActual = CommonUtils.createFixedSizeBitmapV2(file1.getAbsolutePath(), 200, 300);
            if (bitmapSmall != null) {
                // saveImage returns the saved path, which is later written to the record; the path
                // stays "" if the bitmap could not be made.
                contactImagePathSmall = CommonUtils.saveImage(bitmapSmall, file1.getAbsolutePath(), diretoryPathWithoutImageName+"/"+contId1+ "/ContactSmallImage");
            }

            if (bitmapActual != null) {
                contactImagePathActual = CommonUtils.saveImage(bitmapActual, file1.getAbsolutePath(), diretoryPathWithoutImageName+"/"+myContactId+ "/ContactActualImage");
            }
        }


        if(bitmapBusinessCard != null){
            // The business card is saved from the new path when one exists, otherwise from the
            // stored path.
            String resultingFilePath = myNewContactBusinessCardPath.isEmpty()? myContactBusinessCardPath: myNewContactBusinessCardPath;
            contactImagePathBusinessCard = CommonUtils.saveImage(bitmapBusinessCard, resultingFilePath, diretoryPathWithoutImageName +"/"+ myContactId+"/"+ "BusinessCardImage");
        }

        CommonUtils.putStringToJson(contactDataJson, "FileExtension", fileExtension);
        CommonUtils.putStringToJson(contactDataJson, "BusinessCardFileExtension", fileExtensionBusinessCard);

        // Without a new photo the small and actual paths from the record are kept, whatever files
        // the steps above wrote.
        CommonUtils.putStringToJson(contactDataJson, "ContactImagePathSmall", myNewContactImageActualPath.isEmpty()? CommonUtils.getStringFromJson(myContactJsonObject,"ContactImagePathSmall",""):contactImagePathSmall);
        CommonUtils.putStringToJson(contactDataJson, "ContactImagePathActual", myNewContactImageActualPath.isEmpty()? myContactImageActualPath:contactImagePathActual);
        CommonUtils.putStringToJson(contactDataJson, "ContactImagePathSquare", "");


        // The business-card path likewise keeps the stored value unless a new card was picked.
        CommonUtils.putStringToJson(contactDataJson, "ContactImageBusinessCard", myNewContactBusinessCardPath.isEmpty()? myContactBusinessCardPath:contactImagePathBusinessCard);

        JSONArray contactDataDetailArray = new JSONArray();
        contactDataDetailArray.put(contactDataJson);

        // The array always holds one object, so addOrUpdateContactToDB is always called.
        if (contactDataDetailArray.length() > 0) {
            addOrUpdateContactToDB(contactDataDetailArray);
        }

    }

    /**
     * Maps the JSON record onto VBContactInfo, writes it to the database and, if permitted, to the
     * device contacts. It then adds birthday and anniversary reminders and finishes with a result.
     */
    private void addOrUpdateContactToDB(JSONArray contactDataDetailArray) {
        JSONObject eachPoiJsonObject = null;
        try {
            // Reads the single record built by callAddOrUpdateContactService.
            eachPoiJsonObject = contactDataDetailArray.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DBHandlerVBContactDetails dbhVBContactDetails = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());
        VBContactInfo vbContactInfo = new VBContactInfo();

        // myContactId is always numeric here, taken from the int extra or from the device id plus
        // one, so parseInt succeeds.
        vbContactInfo.setmContactId(myContactId.isEmpty()? myDeviceContactNumber+1 : Integer.parseInt(myContactId));
        vbContactInfo.setmContactDeviceRecordId(myContactId.isEmpty()? myDeviceContactNumber+1 : Integer.parseInt(myContactId));

        String ContactFirstName = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactFirstName", "");
        String ContactLastName = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactLastName", "");
        String ContactFullName = ContactFirstName + " " + ContactLastName;

        // With a first name, both names are stored. With only a last name, it goes into the
        // first-name slot; "" and "B" give first name "B". With neither, the first name becomes a
        // single space.
        if(!ContactFirstName.isEmpty() || !ContactLastName.isEmpty()){
            if(!ContactFirstName.isEmpty()){
                vbContactInfo.setmContactFirstName(ContactFirstName);
                vbContactInfo.setmContactLastName(ContactLastName);
            }else{
                vbContactInfo.setmContactFirstName(ContactLastName);
            }
        }else{
            vbContactInfo.setmContactFirstName(ContactFullName);
        }



        vbContactInfo.setmContactMobile(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactMobile", ""));
        vbContactInfo.setmContactEmail(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactEmail", ""));
        vbContactInfo.setmContactAddress(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactAddress", ""));
        vbContactInfo.setmContactPhone(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactPhone", ""));
        vbContactInfo.setmContactDesignation(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactDesignation", ""));
        vbContactInfo.setmContactCompany(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactCompany", ""));

        String contactDateOfBirth = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactDateOfBirth", "");
        String contactDateOfAnniversary = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactAnniversary", "");
        vbContactInfo.setmContactDateOfBirth(contactDateOfBirth);
        vbContactInfo.setmContactAnniversary(contactDateOfAnniversary);

        vbContactInfo.setmContactImageSmallPath(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactImagePathSmall", ""));
        vbContactInfo.setmContactImageActualPath(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactImagePathActual", ""));
        vbContactInfo.setmContactImageSquarePath(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactImagePathSquare", ""));
        vbContactInfo.setmContactImageBusinessCard(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactImageBusinessCard", ""));
        vbContactInfo.setmContactIsPrivate(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactIsPrivate", ""));
        vbContactInfo.setmContactTag(CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactTag", ""));

        // myContactId is never empty here, so updateORInsertCustomer always runs.
        if (myContactId.isEmpty())
            dbhVBContactDetails.addContactDetail(vbContactInfo);
        else
            dbhVBContactDetails.updateORInsertCustomer(vbContactInfo);

        try {
            // Both contacts permissions are needed. Otherwise they are requested and the device
            // copy is skipped for this save, with no retry after the user answers.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.askPermissionsWhenRequired(this, 1);
            } else {
                saveContactToDevice(vbContactInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int contactId = vbContactInfo.getmContactId();
        String contactName = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactFirstName", "");
        String contactLastName = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactLastName", "");
        String contactDateofBirth = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactDateOfBirth", "");
        String contactAnniversary = CommonUtils.getStringFromJson(eachPoiJsonObject, "ContactAnniversary", "");

        // A reminder needs a first name and a date; its title joins first and last name with the
        // event type.
        if (!contactName.isEmpty() && !contactDateofBirth.isEmpty()) {
            setReminder(contactName + " " + contactLastName + " - Birthday", contactDateofBirth, contactId + "-Birthday");
        }

        if (!contactName.isEmpty() && !contactAnniversary.isEmpty()) {
            // Event ids such as "42-Birthday" and "42-Anniversary" are unique per contact and never
            // equal the numeric ids other events take from lastId.
            setReminder(contactName + " " + contactLastName + " - Anniversary", contactAnniversary, contactId + "-Anniversary");
        }

        // The result carries "update_successful" and the open mode, so the caller can tell an add
        // from an edit.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update_successful", true);
        returnIntent.putExtra("AddContactActivityOpenMode", myActivityOpenMode);
        setResult(AddNewDgContactActivity.RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Wraps a contact date into a yearly reminder that fires on the same day and carries a note
     * with the creation time.
     */
    private void setReminder(String contactName, String contactDateofBirth, String contactId) {
        String title = contactName;
        String reminderDate = contactDateofBirth;
        String reminder = "Same day";
        String note = "Created on : " + CommonUtils.changeDateFormat(CommonUtils.dgDateToString(new Date()), "dd-MM-yyyy HH:mm", "MM/dd/yyyy");
        String repeat = "Every Year";
        callAddEvent(contactId, title, reminderDate, reminder, note, repeat);
    }

    /**
     * Inserts or updates one event in ReminderEvent.json, keyed by EventId, and increments the
     * file's lastId counter on every call.
     */
    private void callAddEvent(String contactId, String title, String reminderDate, String reminder, String note, String repeat) {

        JSONObject putParms = new JSONObject();
        String contId = contactId;
        try {
            putParms.put("Version", "1");
            putParms.put("EventId", contId);
            putParms.put("Title", title);
            putParms.put("ReminderDate", reminderDate);
            putParms.put("Reminder", reminder);
            putParms.put("Note", note);
            putParms.put("Repeat", repeat);
            // The event keeps no contact link; its contact is tied only through the EventId text.
            putParms.put("ContactId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String newEventJson = putParms.toString();

        String dataReminderEventPath = CommonUtils.SDCardBasePath +"/Data/ReminderEvent.json";
        File dataFile = new File(dataReminderEventPath);
        File tempReminderEventFile = new File(CommonUtils.SDCardBasePath +"/Temp/ReminderEvent.json");
        Boolean recIdFound = false;
        String file_data = CommonUtils.readFile(dataFile.getAbsolutePath());
        JSONObject eachRowObj = null;
        JSONObject jsonObject = null;
        String eventId = "";
        try {
            // The parameters are parsed back from their string form, giving the row object that is
            // stored or merged below.
            eachRowObj = new JSONObject(newEventJson);
            eventId = CommonUtils.getStringFromJson(eachRowObj, "EventId", "");
            // A missing or unreadable data file leaves jsonObject null, and a new object is
            // created further down.
            jsonObject = new JSONObject(file_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int lastId = 0;
        try {
            // A missing or non-numeric lastId leaves the counter at 0, so the first event gets id
            // 1.
            lastId = Integer.parseInt(CommonUtils.getStringFromJson(jsonObject, "lastId", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray jsonArrayCardsData = null;
        try {
            // A null jsonObject or a missing "Reminders" key throws here, leaving the array null
            // so that a new array is created below.
            jsonArrayCardsData = jsonObject.getJSONArray("Reminders");

            if (!eventId.isEmpty()) {
                for (int i = 0; i < jsonArrayCardsData.length(); i++) {
                    JSONObject eachItemObject = jsonArrayCardsData.getJSONObject(i);
                    String localEventId = CommonUtils.getStringFromJson(eachItemObject, "EventId", "");
                    // Ids match ignoring case. A match has its fields overwritten and receives a
                    // fresh DeviceEventId; with lastId 5, it gets "6" and the file's lastId
                    // becomes "6".
                    if (eventId.equalsIgnoreCase(localEventId)) {
                        CommonUtils.putStringToJson(eachItemObject, "Title", CommonUtils.getStringFromJson(eachRowObj, "Title", ""));
                        CommonUtils.putStringToJson(eachItemObject, "ReminderDate", CommonUtils.getStringFromJson(eachRowObj, "ReminderDate", ""));
                        CommonUtils.putStringToJson(eachItemObject, "Reminder", CommonUtils.getStringFromJson(eachRowObj, "Reminder", ""));
                        CommonUtils.putStringToJson(eachItemObject, "Note", CommonUtils.getStringFromJson(eachRowObj, "Note", ""));
                        // A missing Repeat falls back to "Do not repeat".
                        CommonUtils.putStringToJson(eachItemObject, "Repeat", CommonUtils.getStringFromJson(eachRowObj, "Repeat", "Do not repeat"));
                        lastId++;
                        CommonUtils.putStringToJson(eachItemObject,"DeviceEventId",""+lastId);

                        CommonUtils.putStringToJson(jsonObject, "lastId", "" + lastId);
                        recIdFound = true;
                        break;
                    }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no match, the row is appended with DeviceEventId set to the incremented lastId; an
        // empty EventId would also take that number.
        if (!recIdFound) {
            if(jsonObject == null){
                jsonObject = new JSONObject();
            }
            if(jsonArrayCardsData == null){
                jsonArrayCardsData = new JSONArray();
            }
            try {
                lastId++;
                CommonUtils.putStringToJson(eachRowObj,"DeviceEventId",""+lastId);
                if(eventId.isEmpty())
                    CommonUtils.putStringToJson(eachRowObj,"EventId",""+lastId);
                jsonArrayCardsData.put(eachRowObj);
                jsonObject.put("Reminders", jsonArrayCardsData);
                CommonUtils.putStringToJson(jsonObject, "lastId", "" + lastId);
                CommonUtils.putStringToJson(jsonObject, "Version", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObjectFalsRec = new JSONObject();
        // write to a temp file first, then copy over the data file
        CommonUtils.writeFileToSDcard(tempReminderEventFile.getAbsolutePath(), jsonObject.toString());

        try {
            // The data file is replaced only when the temp file exists; the temp file is then
            // deleted.
            if (tempReminderEventFile.exists()) {
                CommonUtils.copyDirectoryOrFile(tempReminderEventFile, dataFile);
                CommonUtils.DeleteRecursiveFolder(tempReminderEventFile, true, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds ten field values, nine text fields plus the image, and adds them as a new device
     * contact through InsertContactData.
     */
    private void saveContactToDevice(VBContactInfo vbContactInfo) {
        ArrayList<BusinessCardDataTableValue> dataValueList = new ArrayList<>();


        BusinessCardDataTableValue firstName = addFieldData(1,"First Name",vbContactInfo.getmContactFirstName(),"");
        dataValueList.add(firstName);
        BusinessCardDataTableValue lastName = addFieldData(2,"Last Name",vbContactInfo.getmContactLastName(),"");
        dataValueList.add(lastName);
        BusinessCardDataTableValue mobile = addFieldData(3,"Mobile",vbContactInfo.getmContactMobile(),"");
        dataValueList.add(mobile);
        BusinessCardDataTableValue email = addFieldData(4,"Email",vbContactInfo.getmContactEmail(),"");
        dataValueList.add(email);
        BusinessCardDataTableValue address = addFieldData(5,"Address",vbContactInfo.getmContactAddress(),"");
        dataValueList.add(address);
        BusinessCardDataTableValue phone = addFieldData(6,"Phone",vbContactInfo.getmContactPhone(),"");
        dataValueList.add(phone);
        BusinessCardDataTableValue designation = addFieldData(7,"Title",vbContactInfo.getmContactDesignation(),"");
        dataValueList.add(designation);
        BusinessCardDataTableValue tag = addFieldData(8,"Tag",vbContactInfo.getmContactTag(),"");
        dataValueList.add(tag);
        BusinessCardDataTableValue company = addFieldData(9,"Company Name",vbContactInfo.getmContactCompany(),"");
        dataValueList.add(company);
        // The last entry carries only the image path: the new photo if one was picked, otherwise
        // the stored one.
        BusinessCardDataTableValue profileImagePath = addFieldData(10,"","",!myNewContactImageActualPath.isEmpty()?myNewContactImageActualPath: myContactImageActualPath);
        dataValueList.add(profileImagePath);

        new InsertContactData(this).addContact("",dataValueList);
    }

    /**
     * Builds one field value with the given id, caption, data and image path; the media file name
     * is always empty.
     */
    private BusinessCardDataTableValue addFieldData(int FieldId,String FieldCaption,String FieldData,String ImagePath){
        BusinessCardDataTableValue dataValue = new BusinessCardDataTableValue();
        dataValue.setImagePath(ImagePath);
        dataValue.setMediaFileName("");
        dataValue.setDeviceFieldSettingId(FieldId);
        dataValue.setFieldCaption(FieldCaption);
        dataValue.setFieldData(FieldData);
        return dataValue;
    }

}
