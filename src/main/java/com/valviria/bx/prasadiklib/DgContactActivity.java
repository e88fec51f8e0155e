/*
 * Shows the contacts kept in a local SQLite file as a paged, lazily loaded list that supports
 * search, a custom filter, single or multiple selection, deletion, and import from the device's
 * contacts or a scanned business card. Rows are read from the database one page at a time into a
 * five-slot page cache. The adapter's binding fills that cache on demand and prefetches the next
 * page in the scroll direction, and every reload empties it and installs a new adapter. Selection
 * lives in shared CommonUtils state: SelectedContact holds the chosen ids normally, and the
 * excluded ids once select-all is checked. Child activities run under request codes 137 (add or
 * edit), 143 and 144 (device import, plain or card scan) and 146 (filter), and onActivityResult
 * reloads or imports according to which one returned. Buttons in a ButtonsFragment built from an
 * asset JSON start the import, add and scan flows and return the selection.
 */
package com.valviria.bx.prasadiklib;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.primitives.Ints;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DgContactActivity extends AppCompatActivity implements View.OnClickListener, ButtonsFragment.FragmentButtonClickHandler {

    //region Variables
    private Context myContext;
    /**
     * Read from the hideContactDoneButton extra; when true, initializeFragment edits the fragment
     * JSON so that the entry with Id 2 is gone.
     */
    private boolean myHideDoneButton;
    /**
     * Read from the hideContactSelection extra; when true, each view holder hides its checkbox in
     * its constructor, and binding skips making it visible again.
     */
    private boolean myHideSelection;
    /**
     * Read from the singleSelectionType extra; when true, the select-all row stays hidden, any
     * earlier selection is cleared at start, and ticking a row's checkbox returns that row's JSON
     * and finishes the activity.
     */
    private boolean mySingleSelectionType;
    private String myShareType;
    /**
     * Set by callDeviceContact to the import mode it was asked for ("ContactInDevice" from every
     * shown caller).
     */
    private String myShareOption;
    /**
     * Rows of the most recent database page query, before they are turned into JSON for the page
     * cache.
     */
    private ArrayList<VBContactInfo> myArrayListVBContactData;
    /**
     * Database row offset kept as a string, (page - 1) * CommonUtils.totalBunchPerList; it keeps
     * its previous value when a page number of zero or less is passed.
     */
    private String myOffsetValue;
    private String myUserRole;
    private CheckBox myCheckBoxSelectAll;
    private RelativeLayout myRelativeLayoutSelectAll;
    private ImageView myImageViewDelete;
    private Button myButtonContactBack;
    private RecyclerView myRecyclerViewContact;
    private ImageView myImageViewMenuVBContact;
    private MyVBContactAdepter myVBContactsAdepter;
    private ImageView myImageViewVBContactFilter;
    private TextView myTextViewVBContactFilter;
    private ListView myListViewVBContact;
    private RelativeLayout myRelativeLayoutVBContactFilter;
    /**
     * Count of rows that match the current search and filter, refreshed on every page query;
     * getItemCount returns it, so it fixes how many positions the RecyclerView binds.
     */
    private int myTotalRecords;
    /**
     * SQLite file under CommonUtils.SDCardBasePath; every DBHandlerVBContactDetails in this class
     * is opened on its absolute path, so it must be set before any database read.
     */
    private File myDatabaseFile = null;

    private int myLastRecordsCount;
    /**
     * Number of pages the cache can hold at once.
     */
    private final int myContactArraySize = 5;
    /**
     * Page number held by each cache slot, where 0 marks a free slot; index i here pairs with
     * element i of myContactListJsonArray.
     */
    private int[] myArrayPageNumber = new int[myContactArraySize];
    /**
     * Page loaded first after a reload; callReloadContactAdapterGetContactList always sets it back
     * to 1.
     */
    private int myRequestedPageNumber = 1;
    /**
     * Page of the row bound most recently; onBindViewHolder compares it with the new row's page to
     * decide which neighbouring page to prefetch.
     */
    private int myCurrentPageNumber = 0;
    private int myProgressCountNo = 1;
    /**
     * Scratch array that saveContactJsonArray fills with each slot's distance from the requested
     * page, and that getIndexOfLargestElement then scans.
     */
    private int[] myTempArrayPageNumber = new int[myContactArraySize];
    private SearchView mySearchViewContact;
    /**
     * Cached pages of contact JSON rows, kept parallel to myArrayPageNumber.
     */
    private ArrayList<JSONArray> myContactListJsonArray = new ArrayList<>(myContactArraySize);
    /**
     * Positions that show a date header above the row; it is cleared on every reload.
     */
    private HashMap<Integer, Date> myHashMapOfHeaderDate = new HashMap<>();
    /**
     * Formats header dates as day and short month in the default locale.
     */
    private SimpleDateFormat mySimpleDateFormatDisplayHeader = new SimpleDateFormat("d MMM");
    /**
     * Prepended to two-digit message codes, so "30" + "09 - Unable to load contacts." is shown as
     * "3009 - Unable to load contacts.".
     */
    private String mySpErrorPrefix = "30";
    /**
     * Replaced each time setContactListAdapter runs, which also resets the scroll position.
     */
    private SpeedyLinearLayoutManager linearLayoutManager;
    private boolean myIsSetContactListAdapter = true;
    private String myFbbUpdatedJsonString = "";
    /**
     * True when the activity should open the card-scan picker; it comes from the is_call_scan_card
     * extra or button four, and callDeviceContact clears it after launching.
     */
    private boolean myIsCallScanCard = false;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializeControls must run before setVisibilityOfItems, setListenerToAllConrols and
        // setContactListAdapter, because they use the views it finds, and myDatabaseFile must be
        // set before the first database read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_contact);

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);


        // A missing key leaves each field at its current value, which is false for all of them.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            myHideSelection = mBundle.getBoolean("hideContactSelection", myHideSelection);
            myHideDoneButton = mBundle.getBoolean("hideContactDoneButton", myHideDoneButton);
            mySingleSelectionType = mBundle.getBoolean("singleSelectionType", mySingleSelectionType);
            myIsCallScanCard = mBundle.getBoolean("is_call_scan_card");
        }

        // Clear any previous selection when only a single contact may be selected
        if (mySingleSelectionType)
            CommonUtils.SelectedContact.clear();

        initializeControls();
        setVisibilityOfItems();
        setListenerToAllConrols();

        // If the database does not exist, reset the last modified date and reload the list.
        String fileName = CommonUtils.SDCardBasePath + "/SqliteFolder/BrandXpressContacts.sqlite";
        myDatabaseFile = new File(fileName);
        if (!myDatabaseFile.exists()) {
            // Clears the per-user preference key, e.g. "contact_last_modified_date|" followed by
            // CommonUtils.LoggedUserId, to an empty string.
            CommonUtils.setSettingPreference(this, "contact_last_modified_date|" + CommonUtils.LoggedUserId, "");
            callReloadContactAdapterGetContactList();
        } else {
            // Otherwise show the contact list from the database.
            getContactListFromDB(myRequestedPageNumber);
            // Does the same work as a reload, but without clearing the page cache, which is still
            // empty at this point.
            setContactListAdapter();
        }

        try {
            // Any failure while building the button fragment is only printed; the list still works
            // without it.
            initializeFragment(savedInstanceState);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the activity was launched straight into card scanning, the picker opens at once;
        // without contacts permissions, the permission request (code 1) is made and no picker
        // starts.
        if (myIsCallScanCard) {
            if (!callDeviceContact("ContactInDevice", myIsCallScanCard)) {
                CommonUtils.askPermissionsWhenRequired(this, 1);
            }
        }
    }

    //region Initialize & SetVisibility Method Stuff
    private void initializeControls() {
        myRelativeLayoutSelectAll = (RelativeLayout) findViewById(R.id.relativeLayoutVBContactSelectAll);
        myButtonContactBack = (Button) findViewById(R.id.buttonVBContactBack);
        myRecyclerViewContact = (RecyclerView) findViewById(R.id.recyclerViewVBContactList);
        myCheckBoxSelectAll = (CheckBox) findViewById(R.id.checkBoxVBContactsSelectAll);
        myImageViewDelete = (ImageView) findViewById(R.id.imageViewVBContactDelete);
        myImageViewVBContactFilter = (ImageView) findViewById(R.id.imageViewVBContactFilter);
        myTextViewVBContactFilter = (TextView) findViewById(R.id.textViewVBContactFilter);
        mySearchViewContact = (SearchView) findViewById(R.id.searchViewContact);
        myRelativeLayoutVBContactFilter = (RelativeLayout) findViewById(R.id.relativeLayoutVBContactFilter);

        myContext = this;

        // A zero in every slot marks the whole page cache as free.
        Arrays.fill(myArrayPageNumber, 0);
        Arrays.fill(myTempArrayPageNumber, 0);

    }

    private void initializeFragment(Bundle savedInstanceState) throws JSONException {

        // fix height for fragment
        FrameLayout mFrameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams layoutParamsForFragmentContainer;
        layoutParamsForFragmentContainer = mFrameLayoutContainer.getLayoutParams();
        // The container gets the fixed bottom-bar height from CommonUtils.cuBottomViewHeight,
        // whatever the layout file declares.
        layoutParamsForFragmentContainer.height = CommonUtils.cuBottomViewHeight;
        mFrameLayoutContainer.setLayoutParams(layoutParamsForFragmentContainer);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            myFbbUpdatedJsonString = CommonUtils.readFileFromAssets("DgContactActivityFragmentJson.json", DgContactActivity.this);
            if (mySingleSelectionType || myHideDoneButton) {
                // Changes the VisibleState of the JSON entry whose Id is "2" from visible to gone,
                // so that entry is hidden for single selection or when the done button is hidden.
                myFbbUpdatedJsonString = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "2", "VisibleState", "visible", "gone");
            }
            ButtonsFragment fragment = new ButtonsFragment();
            Bundle args = new Bundle();
            args.putString("fragmentString", myFbbUpdatedJsonString);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, fragment).commit();
        }
    }

    private void setVisibilityOfItems() {

        // The delete icon appears only after select-all is checked (see doSelectAll).
        myImageViewDelete.setVisibility(View.INVISIBLE);
        if (mySingleSelectionType) {
            myRelativeLayoutSelectAll.setVisibility(View.GONE);
        } else {
            // The select-all row is shown only for multiple selection;
            // callReloadContactAdapterGetContactList may hide it again while a search or filter is
            // active.
            myRelativeLayoutSelectAll.setVisibility(View.VISIBLE);
        }
    }

    private void setListenerToAllConrols() {
        myButtonContactBack.setOnClickListener(this);
        myCheckBoxSelectAll.setOnClickListener(this);
        myImageViewDelete.setOnClickListener(this);
        myImageViewVBContactFilter.setOnClickListener(this);

        // The close button is the one inside the AppCompat SearchView, found by its
        // search_close_btn id; its icon is replaced here.
        ImageView closeButton = (ImageView) this.mySearchViewContact.findViewById(R.id.search_close_btn);
        closeButton.setEnabled(true);
        closeButton.setImageResource(R.mipmap.ic_delete_selection_icon);

        // The list is refiltered only when the query is submitted or the text is cleared; typing
        // other text changes nothing until submit.
        mySearchViewContact.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Applies when user clicks on search button
                CommonUtils.SearchParam = mySearchViewContact.getQuery().toString();
                // Setting this to 1 makes the next bind count its scroll direction from page 1.
                myCurrentPageNumber = 1;
                callReloadContactAdapterGetContactList();
                CommonUtils.hideSoftKeyboard(DgContactActivity.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Applies when user changes the text in search bar
                if (query.isEmpty()) {
                    CommonUtils.SearchParam = "";
                    myCurrentPageNumber = 1;
                    callReloadContactAdapterGetContactList();
                    CommonUtils.hideSoftKeyboard(DgContactActivity.this);
                }
                return true;
            }
        });
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from AddNewDgContactActivity (request 137): on success, with mode "edit" or any
        // other mode, the list is reloaded so the added or edited row shows.
        if (requestCode == 137) {
            if ((data != null) && (resultCode == RESULT_OK)) {
                boolean mIsUpdateSuccessFull = data.getBooleanExtra("update_successful", false);
                String mOpenMode = data.getStringExtra("AddContactActivityOpenMode");

                if (mIsUpdateSuccessFull) {

                    String mOpenModeString = "";
                    if (mOpenMode.equals("edit"))
                        mOpenModeString = "edited.";
                    else
                        mOpenModeString = "added.";

                    String message = mySpErrorPrefix + "08 - Contact(s) Successfully " + mOpenModeString;
                    // Update Contact List
                    callReloadContactAdapterGetContactList();
                }
            }
        } else if (requestCode == 143) {
            if (data != null && resultCode == RESULT_OK) {
                // Result from the device contact picker in plain mode (request 143): the chosen
                // contacts are imported with their device photos.
                addContactFromDeviceContacts(data, false);
            }
        } else if (requestCode == 144) {
            // Result from the card-scan picker (request 144): a missing isCardCaptured extra
            // counts as captured, and an explicit false finishes this activity. A null intent or a
            // result other than OK does nothing.
            boolean is_card_captured = true;
            if (data != null && resultCode == RESULT_OK) {
                is_card_captured = data.getBooleanExtra("isCardCaptured", true);
                if (is_card_captured) {
                    // The Handler is created on the main thread, where onActivityResult runs, so
                    // the import happens on that thread 2000 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addContactFromDeviceContacts(data, true);
                        }
                    }, 2000);
                } else {
                    finish();
                }
            }
        } else if (requestCode == 146) {
            // Any returned intent from the filter activity (request 146) triggers a reload from
            // page 1, whatever the result code.
            if (data != null) {
                myCurrentPageNumber = 1;
                callReloadContactAdapterGetContactList();
            }
        }
        // The superclass call comes after all request codes have been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addContactFromDeviceContacts(Intent data, boolean isCardCaptured_before) {
        // When the picker reports an error, nothing is read and a toast is shown instead.
        boolean mStringForError = data.getBooleanExtra("error", false);

        if (!mStringForError) {
            String mContactsListStringJsonPath = data.getStringExtra("contactsJsonPath");
            int mSelectedContactCount = data.getIntExtra("SelectedContactCount", 0);
            String mStringForHomeClick = data.getStringExtra("HomeClick");

            // HomeClick equal to "true" means the picker was left through its home button, so
            // nothing is imported.
            if (!mStringForHomeClick.equals("true")) {

                // The picker writes the selected contacts to a JSON file and passes its path
                // instead of the data itself.
                String mContactsListStringJson = CommonUtils.readFile(mContactsListStringJsonPath);

                try {
                    JSONObject mContactsObject = new JSONObject(mContactsListStringJson);
                    String Error = CommonUtils.getStringFromJson(mContactsObject, "Error", "");
                    // An empty Error field is the only case in which the Contacts array is read.
                    if (Error.isEmpty()) {
                        JSONArray array = mContactsObject.getJSONArray("Contacts");

                        // Each contact's device ContactId is copied into BusinessPhotoContactId
                        // for a card scan or into PhotoContactId otherwise, and the other field is
                        // set to "". callAddContact then fails to parse "" and leaves that photo
                        // id at 0.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Long temp_id = Long.parseLong(CommonUtils.getStringFromJson(jsonObject, "ContactId", ""));
                            if (isCardCaptured_before) {
                                CommonUtils.putStringToJson(jsonObject, "BusinessPhotoContactId", String.valueOf(temp_id));
                                CommonUtils.putStringToJson(jsonObject, "PhotoContactId", "");
                            } else {
                                CommonUtils.putStringToJson(jsonObject, "BusinessPhotoContactId", "");
                                CommonUtils.putStringToJson(jsonObject, "PhotoContactId", String.valueOf(temp_id));
                            }
                        }

                        // The array is passed on with these fields added; callAddContact stores
                        // each contact and reloads the list.
                        callAddContact(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, mySpErrorPrefix + "09 - Unable to load contacts.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns picker JSON into contacts stored in the local database. Each contact gets the next
     * local id after the database's last device id, its name, phones and dates are normalised, and
     * its device photos are saved as image files under Contacts/<id>. The list is reloaded once at
     * the end if any contact was stored.
     */
    private void callAddContact(JSONArray mContactJsonArray) {
        JSONArray mContactJsonArrayForLocalSaving = new JSONArray();
        DBHandlerVBContactDetails dbHandler = new DBHandlerVBContactDetails(myContext, myDatabaseFile.getAbsolutePath());
        // New ids continue from here: with a last id of 40 and three contacts, the ids become 41,
        // 42 and 43, each used both as ContactId and as DeviceRecordId.
        int mPreviousLastId = dbHandler.getLastDeviceId();
        ArrayList<VBContactInfo> mContactInfoArrayList = new ArrayList<>();

        int size = mContactJsonArray.length();

        if (mContactJsonArray != null && mContactJsonArray.length() > 0) {
            for (int i = 0; i < mContactJsonArray.length(); i++) {
                try {
                    JSONObject mContactJsonObject = mContactJsonArray.getJSONObject(i);

                    String mContactDisplayName = CommonUtils.getStringFromJson(mContactJsonObject, "Name", "");
                    String mContactFirstName = CommonUtils.getStringFromJson(mContactJsonObject, "FirstName", "");
                    String mContactLastName = CommonUtils.getStringFromJson(mContactJsonObject, "LastName", "");
                    String mContactCompany = CommonUtils.getStringFromJson(mContactJsonObject, "CompanyName", "");
                    String mContactTitle = CommonUtils.getStringFromJson(mContactJsonObject, "Title", "");
                    long mContactId = Long.parseLong(CommonUtils.getStringFromJson(mContactJsonObject, "ContactId", ""));
                    long mPhotoId = 0;
                    try {
                        // A missing key yields "0"; an empty or non-numeric value throws, is
                        // caught, and leaves the id at 0.
                        mPhotoId = Long.parseLong(CommonUtils.getStringFromJson(mContactJsonObject, "PhotoContactId", "0"));
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    long mBusinessPhotoId = 0;
                    try {
                        mBusinessPhotoId = Long.parseLong(CommonUtils.getStringFromJson(mContactJsonObject, "BusinessPhotoContactId", "0"));
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    String mContactEmailId = CommonUtils.getStringFromJson(mContactJsonObject, "Email", "");
                    String mContactAddress = CommonUtils.getStringFromJson(mContactJsonObject, "Address", "");
                    String mContactBirthDate = CommonUtils.getStringFromJson(mContactJsonObject, "BirthDay", "");
                    String mContactAnniversaryDate = CommonUtils.getStringFromJson(mContactJsonObject, "Anniversary", "");
                    String mHomePhoneNumber = CommonUtils.getStringFromJson(mContactJsonObject, "Phone", "");
                    String mContactNumberList = CommonUtils.getStringFromJson(mContactJsonObject, "PhoneList", "");
                    String mEmailIdList = CommonUtils.getStringFromJson(mContactJsonObject, "EmailList", "");

                    VBContactInfo mContactInfo = new VBContactInfo();

                    mPreviousLastId = mPreviousLastId + 1;
                    mContactInfo.setmContactId(mPreviousLastId);
                    mContactInfo.setmContactDeviceRecordId(mPreviousLastId);

                    // Name rules: with no first or last name, the display name becomes the first
                    // name; with a first name, both parts are kept; with only a last name, it is
                    // moved into the first name.
                    if (mContactFirstName.isEmpty() && mContactLastName.isEmpty()) {
                        mContactInfo.setmContactFirstName(mContactDisplayName);
                    } else if (!mContactFirstName.isEmpty()) {
                        mContactInfo.setmContactFirstName(mContactFirstName);
                        mContactInfo.setmContactLastName(mContactLastName);
                    } else {
                        mContactInfo.setmContactFirstName(mContactLastName);
                    }

                    mContactInfo.setmContactEmail(mContactEmailId);
                    mContactInfo.setmContactAddress(mContactAddress);

                    JSONArray mContactNumberListJsonArray = new JSONArray();
                    // Home, work and other (non-mobile) numbers are collected into one list
                    String mPhoneNumbers = "";

                    // Each PhoneList entry is read by its type: TYPE_HOME from key "Home",
                    // TYPE_WORK from "Work", and any other type from "Phone" plus a counter. Home,
                    // work and non-mobile numbers are joined with ", ", so a home "111" and a work
                    // "222" give "111, 222". An entry that fails is skipped on its own.
                    try {
                        mContactNumberListJsonArray = new JSONArray(mContactNumberList);
                        if (mContactNumberListJsonArray.length() > 0) {
                            int mNumberCount = 0;

                            for (int j = 0; j < mContactNumberListJsonArray.length(); j++) {
                                try {
                                    JSONObject mContactPhoneNumberObject = mContactNumberListJsonArray.getJSONObject(j);
                                    String mContactPhoneType = CommonUtils.getStringFromJson(mContactPhoneNumberObject, "PhoneType", "");
                                    if (mContactPhoneType.equals("TYPE_HOME")) {
                                        String mPhoneNumberHome = CommonUtils.getStringFromJson(mContactPhoneNumberObject, "Home", "");

                                        if (!mPhoneNumberHome.isEmpty()) {
                                            String mTemp = mPhoneNumbers.isEmpty() ? "" : ", ";
                                            mPhoneNumbers = mPhoneNumbers + mTemp + mPhoneNumberHome;
                                        }
                                    } else if (mContactPhoneType.equals("TYPE_WORK")) {

                                        String mPhoneNumberHome = CommonUtils.getStringFromJson(mContactPhoneNumberObject, "Work", "");

                                        if (!mPhoneNumberHome.isEmpty()) {
                                            String mTemp = mPhoneNumbers.isEmpty() ? "" : ", ";
                                            mPhoneNumbers = mPhoneNumbers + mTemp + mPhoneNumberHome;
                                        }
                                    } else {
                                        // The counter grows only for types other than home and
                                        // work, so for the list [MOBILE, HOME, OTHER] the keys
                                        // read are Phone1, Home and Phone2.
                                        mNumberCount++;
                                        String mPhoneNumberOther = CommonUtils.getStringFromJson(mContactPhoneNumberObject, "Phone" + mNumberCount, "");


                                        // A mobile number from the list is used only when the
                                        // top-level Phone field was empty, and only the first such
                                        // mobile is kept.
                                        if (mHomePhoneNumber.isEmpty() && mContactPhoneType.equals("TYPE_MOBILE")) {
                                            mHomePhoneNumber = mPhoneNumberOther;
                                        }

                                        if (!mContactPhoneType.equals("TYPE_MOBILE")) {
                                            if (!mPhoneNumberOther.isEmpty()) {
                                                String mTemp = mPhoneNumbers.isEmpty() ? "" : ", ";
                                                mPhoneNumbers = mPhoneNumbers + mTemp + mPhoneNumberOther;
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mContactInfo.setmContactMobile(mHomePhoneNumber);
                    mContactInfo.setmContactPhone(mPhoneNumbers);

                    String mFormattedDateOfBirth = "";
                    String mFormattedMarriageNumber = "";

                    if (mContactBirthDate != null && !mContactBirthDate.isEmpty()) {
                        // A date that begins with "-" has its "--" replaced by "1904-", so
                        // "--06-15" becomes "1904-06-15", which changeDateFormat then turns into
                        // "06/15/1904".
                        if (mContactBirthDate.startsWith("-"))
                            mContactBirthDate = mContactBirthDate.replace("--", "1904-");
                        mFormattedDateOfBirth = CommonUtils.changeDateFormat(mContactBirthDate, "yyyy-MM-dd", "MM/dd/yyyy");
                        mContactInfo.setmContactDateOfBirth(mFormattedDateOfBirth);
                    } else {
                        mContactInfo.setmContactDateOfBirth("");
                    }

                    if (mContactAnniversaryDate != null && !mContactAnniversaryDate.isEmpty()) {
                        if (mContactAnniversaryDate.startsWith("-"))
                            mContactAnniversaryDate = mContactAnniversaryDate.replace("--", "1904-");
                        mFormattedMarriageNumber = CommonUtils.changeDateFormat(mContactAnniversaryDate, "yyyy-MM-dd", "MM/dd/yyyy");
                        mContactInfo.setmContactAnniversary(mFormattedMarriageNumber);
                    } else {
                        mContactInfo.setmContactAnniversary("");
                    }

                    mContactInfo.setmContactCompany(mContactCompany);
                    mContactInfo.setmContactDesignation(mContactTitle);

                    mContactInfo.setmContactImageSmallPath("");
                    mContactInfo.setmContactImageActualPath("");
                    mContactInfo.setmContactImageSquarePath("");
                    mContactInfo.setmContactImageBusinessCard("");

                    mContactInfo.setmContactIdPhoto(mPhotoId);
                    mContactInfo.setmContactIdBusinessCard(mBusinessPhotoId);

                    // Every imported contact is stored with ContactIsPrivate "1".
                    mContactInfo.setmContactIsPrivate("1");

                    JSONObject mContactDetailsJson = new JSONObject();
                    String mContactName = mContactInfo.getmContactLastName();

                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactId", mContactInfo.getmContactId());
                    CommonUtils.putStringToJson(mContactDetailsJson, "DeviceRecordId", mContactInfo.getmContactDeviceRecordId());
                    CommonUtils.putStringToJson(mContactDetailsJson, "CreateByUserId", mContactInfo.getmCreateByUserId());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactFirstName", mContactInfo.getmContactFirstName());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactLastName", mContactInfo.getmContactLastName());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactMobile", mContactInfo.getmContactMobile());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactPhone", mContactInfo.getmContactPhone());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactEmail", mContactInfo.getmContactEmail());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactDesignation", mContactInfo.getmContactDesignation());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactCompany", mContactInfo.getmContactCompany());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactAddress", mContactInfo.getmContactAddress());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactTag", mContactInfo.getmContactTag());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactDateOfBirth", mContactInfo.getmContactDateOfBirth());
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactAnniversary", mContactInfo.getmContactAnniversary());

                    // The bitmaps are looked up by the photo ids set in
                    // addContactFromDeviceContacts; an id of 0 comes from the empty field.
                    Bitmap mProfileBitmap = CommonUtils.getDisplayPhotoBitmap(mPhotoId, this);
                    Bitmap mBusinessCardBitmap = CommonUtils.getDisplayPhotoBitmap(mBusinessPhotoId, this);

                    String mContactImage200x300 = "";
                    String mContactImage50x50 = "";
                    String mContactImage600x600 = "";
                    String mContactBusinessCard = "";

                    if (mProfileBitmap != null) {
                        // Save the bitmap to a temporary file first
                        File mImageFile = saveContactImage(mProfileBitmap);

                        // The profile photo is saved to a temporary JPEG first, because the scaled
                        // copies are created from a file path.
                        Bitmap ThumbnailBitmap2 = CommonUtils.createFixedSizeBitmapV2(mImageFile.getAbsolutePath(), 50, 50);
                        Bitmap ThumbnailBitmap1 = CommonUtils.createFixedSizeBitmapV2(mImageFile.getAbsolutePath(), 200, 300);
                        Bitmap ThumbnailBitmap3 = CommonUtils.createFixedSizeBitmapV2(mImageFile.getAbsolutePath(), 600, 600);

                        String mContactFolderPath = CommonUtils.SDCardBasePath + "/Contacts";

                        String mMediaId = String.valueOf(mPreviousLastId);
                        // Create the contact's image folder
                        CommonUtils.createExDirectory(mMediaId, myContext, mContactFolderPath);

                        if (ThumbnailBitmap2 != null) {
                            // Saved paths are Contacts/<new id>/ContactSmallImage and
                            // ContactActualImage; a scaled bitmap that comes back null leaves its
                            // path empty.
                            mContactImage50x50 = CommonUtils.saveImage(ThumbnailBitmap2, mImageFile.getAbsolutePath(), mContactFolderPath + "/" + mMediaId + "/" + "ContactSmallImage");
                        }

                        if (ThumbnailBitmap1 != null) {
                            mContactImage200x300 = CommonUtils.saveImage(ThumbnailBitmap1, mImageFile.getAbsolutePath(), mContactFolderPath + "/" + mMediaId + "/" + "ContactActualImage");
                        }

                        // The temporary full-size JPEG is deleted once the scaled copies have been
                        // saved.
                        CommonUtils.DeleteRecursiveFolder(mImageFile, true, true);
                    }

                    if (mBusinessCardBitmap != null) {
                        String mContactFolderPath = CommonUtils.SDCardBasePath + "/Contacts";
                        String mMediaId = String.valueOf(mPreviousLastId);
                        // Create the contact's image folder
                        CommonUtils.createExDirectory(mMediaId, myContext, mContactFolderPath);
                        // The business card image is saved without scaling, as Contacts/<new
                        // id>/BusinessCardImage.
                        mContactBusinessCard = CommonUtils.saveImage(mBusinessCardBitmap, mContactFolderPath + "/" + mMediaId + "/" + "BusinessCardImage" + ".jpg", mContactFolderPath + "/" + mMediaId + "/" + "BusinessCardImage");
                    }

                    CommonUtils.putStringToJson(mContactDetailsJson, "FileExtension", "jpg");
                    CommonUtils.putStringToJson(mContactDetailsJson, "BusinessCardFileExtension", "jpg");
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactImagePathSmall", mContactImage50x50);
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactImagePathActual", mContactImage200x300);
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactImagePathSquare", mContactImage600x600);
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactImageBusinessCard", mContactBusinessCard);
                    CommonUtils.putStringToJson(mContactDetailsJson, "ContactIsPrivate", mContactInfo.getmContactIsPrivate());
                    CommonUtils.putStringToJson(mContactDetailsJson, "UpdatedDate", mContactInfo.getmContactUpdatedDate());

                    mContactInfo.setmContactImageSmallPath(mContactImage50x50);
                    mContactInfo.setmContactImageActualPath(mContactImage200x300);
                    mContactInfo.setmContactImageSquarePath(mContactImage600x600);
                    mContactInfo.setmContactImageBusinessCard(mContactBusinessCard);

                    mContactInfoArrayList.add(mContactInfo);
                    // Each contact is written to the database as soon as it is built; a
                    // JSONException skips only that contact and the loop goes on.
                    dbHandler.addContactDetail(mContactInfo);
                    mContactJsonArrayForLocalSaving.put(mContactDetailsJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The list is reloaded only when at least one contact was built.
            if (mContactJsonArrayForLocalSaving.length() > 0) {
                callReloadContactAdapterGetContactList();
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the Temp folder and returns the file, or null
     * if opening or writing fails. The name is "Contact" plus the current time as yyMMddHHmmssSSS
     * (15 digits) plus ".jpg", so two calls within the same millisecond write to the same file.
     */
    private File saveContactImage(Bitmap bitmap) {
        String mFileName = "";
        File mPictureFile;

        long mCurrentMilli = System.currentTimeMillis();
        //To get the Date from milliseconds
        Date mDate = new Date(mCurrentMilli);
        // Formatting Date according to the given format
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);
        mFileName = String.format("Contact%s", dateFormat.format(mDate).toString());
        mFileName = mFileName + ".jpg";

        mPictureFile = new File(CommonUtils.SDCardBasePath + "/Temp/" + mFileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(mPictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mPictureFile;
    }

    /**
     * Empties every piece of paging state, loads page 1 again under the current search and filter,
     * and installs a new adapter. It is called after search, filter, add, edit, import and delete.
     */
    private void callReloadContactAdapterGetContactList() {

        if (!mySingleSelectionType) {
            // While a search text or field filter is active in multiple-selection mode, the
            // select-all row is hidden.
            if (!CommonUtils.SearchField.isEmpty() || !CommonUtils.SearchParam.isEmpty())
                myRelativeLayoutSelectAll.setVisibility(View.GONE);
            else
                myRelativeLayoutSelectAll.setVisibility(View.VISIBLE);
        }

        // Header positions belong to the old row order, so they are dropped.
        myHashMapOfHeaderDate.clear();

        myIsSetContactListAdapter = true;
        // The new adapter starts at the top, so a reload always loads page 1.
        myRequestedPageNumber = 1;

        // Resetting every slot to 0 and clearing the page list keeps the two cache structures
        // parallel and empty.
        Arrays.fill(myArrayPageNumber, 0);
        Arrays.fill(myTempArrayPageNumber, 0);
        myContactListJsonArray.clear();
        myTotalRecords = 0;

        getContactListFromDB(myRequestedPageNumber);
        setContactListAdapter();
    }

    /**
     * Runs two queries with the shared CommonUtils search and filter values: a count, which
     * becomes the item count, and one page of rows. The page is converted to JSON and cached; an
     * empty page caches nothing, so the caller's later lookup of that page still fails.
     */
    private void getContactListFromDB(int mPageNumber) {

        DBHandlerVBContactDetails dbHandler = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());

        CommonUtils.TotalRecords = dbHandler.getContactCountWithSearchFilter(CommonUtils.SearchParam, CommonUtils.SearchField, CommonUtils.SearchFieldType, CommonUtils.SearchValue);
        myTotalRecords = CommonUtils.TotalRecords;

        if (mPageNumber > 0) {
            // Page 3 with a totalBunchPerList of 20 gives an offset of "40".
            myOffsetValue = "" + (mPageNumber - 1) * CommonUtils.totalBunchPerList;
        }

        myArrayListVBContactData = dbHandler.getContactWithSearchFilter(myOffsetValue, CommonUtils.SearchParam, CommonUtils.SearchField, CommonUtils.SearchFieldType, CommonUtils.SearchValue);

        JSONArray mContactTempJsonArrayList = CommonUtils.getContactJsonArrayList(myArrayListVBContactData);
        if (mContactTempJsonArrayList.length() > 0) {
            saveContactJsonArray(mPageNumber, mContactTempJsonArrayList);
        }
    }

    /**
     * Stores a page in the first free cache slot, or, when no slot is free, in the slot whose page
     * is farthest from the new one. Free slots are always the trailing ones, because reloads free
     * them all and eviction never frees one, so inserting at the free index appends to the list.
     */
    private void saveContactJsonArray(int mPageNumber, JSONArray mContactTempJsonArrayList) {
        int mContactIndex = Ints.indexOf(myArrayPageNumber, 0);
        if (mContactIndex > -1) {
            myArrayPageNumber[mContactIndex] = mPageNumber;
            myContactListJsonArray.add(mContactIndex, mContactTempJsonArrayList);
        } else {
            // Cache is full: replace the page farthest from the requested one
            for (int i = 0; i < myArrayPageNumber.length; i++) {
                // With pages [1, 2, 3, 4, 5] cached and page 7 requested, the distances are [6, 5,
                // 4, 3, 2], so slot 0 (page 1) is replaced.
                myTempArrayPageNumber[i] = Math.abs(myArrayPageNumber[i] - mPageNumber);
            }
            mContactIndex = getIndexOfLargestElement();

            myArrayPageNumber[mContactIndex] = mPageNumber;
            myContactListJsonArray.remove(mContactIndex);
            myContactListJsonArray.add(mContactIndex, mContactTempJsonArrayList);
        }
    }

    /**
     * Returns the index of the largest value in myTempArrayPageNumber; saveContactJsonArray must
     * fill that array first.
     */
    private int getIndexOfLargestElement() {

        int mIndex = 0;
        int mMax = Integer.MIN_VALUE;

        for (int i = 0; i < myTempArrayPageNumber.length; i++) {
            // The strict comparison keeps the first of equal values, so ties evict the lower slot
            // index.
            if (myTempArrayPageNumber[i] > mMax) {
                mIndex = i;
                mMax = myTempArrayPageNumber[i];
            }
        }

        return mIndex;
    }

    private void setContactListAdapter() {
        // A new layout manager and a new adapter each time put the list back at the top and bind
        // every row from the freshly reset cache.
        linearLayoutManager = new SpeedyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        myVBContactsAdepter = new MyVBContactAdepter(this);
        myRecyclerViewContact.setLayoutManager(linearLayoutManager);
        myRecyclerViewContact.setAdapter(myVBContactsAdepter);
        myRecyclerViewContact.postInvalidate();

    }

    //region Click Event
    @Override
    public void onClick(View v) {

        // View ids are compared one by one; views with no listener set in setListenerToAllConrols
        // never arrive here.
        int id = v.getId();
        if (id == R.id.checkBoxVBContactsSelectAll) {
            doSelectAll(v);
        } else if (id == R.id.imageViewVBContactDelete) {
            callDeleteContact();
        } else if (id == R.id.buttonVBContactBack) {
            // Leaving through the back button always reports settingChanged as false.
            mySettingChanged = false;
            backClicked();
        } else if (id == R.id.imageViewVBContactFilter) {
            // The filter activity reports back under request 146, which reloads from page 1.
            startActivityForResult(new Intent(this, SearchWithCustomFilterActivity.class), 146);
        }
    }

    /**
     * Sent as the settingChanged extra by backClicked.
     */
    private boolean mySettingChanged = false;

    /**
     * Finishes with RESULT_OK and the settingChanged flag, whether or not anything changed.
     */
    void backClicked() {
        Intent intent = new Intent();
        intent.putExtra("settingChanged", mySettingChanged);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Collects the ids to delete and asks for confirmation, or shows error code 3030 when the set
     * is empty. In select-all mode the set is every database id minus the excluded ones; otherwise
     * it is the selected ids.
     */
    private void callDeleteContact() {

        JSONArray mContactsArray = new JSONArray();
        int mSelectedContactCount = 0;

        // In select-all mode, SelectedContact holds exclusions: with database ids 1 to 5 and
        // exclusions [2], the ids sent are 1, 3, 4 and 5, giving a count of 4.
        if (CommonUtils.SelectedAll.equals("1")) {
            DBHandlerVBContactDetails mDataBaseHandler = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());
            ArrayList<String> mAllContactIdArray = mDataBaseHandler.getAllContactID();

            for (int i = 0; i < CommonUtils.SelectedContact.size(); i++) {
                int mTempIndexOf = mAllContactIdArray.indexOf(String.valueOf(CommonUtils.SelectedContact.get(i)));
                mAllContactIdArray.remove(mTempIndexOf);
            }

            for (String itemContactId : mAllContactIdArray) {
                try {
                    JSONObject mContactsJson = new JSONObject();
                    mContactsJson.put("ContactId", itemContactId);
                    mContactsArray.put(mContactsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mSelectedContactCount = mAllContactIdArray.size();

        } else {
            mSelectedContactCount = CommonUtils.getSelectedContactCount();
            mContactsArray = CommonUtils.getSelectedContactId();
        }

        if (mSelectedContactCount > 0) {
            askDeleteConfirmation(false, mContactsArray);
        } else {
            String message = mySpErrorPrefix +"30 - Error : No contact Selected to perform this action.";
            CommonUtils.showAlertDialogWithFinishActivity(myContext, message, CommonUtils.AlertTitle,false, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Switches between select-all and normal selection. In both directions the shared selection
     * list and position map are emptied, so select-all starts with no exclusions and unchecking
     * starts with nothing selected; search and filter are hidden while select-all is checked.
     */
    private void doSelectAll(View view) {
        boolean mIsChecked = ((CheckBox) view).isChecked();

        if (mIsChecked) {
            myImageViewDelete.setVisibility(View.VISIBLE);
            mySearchViewContact.setVisibility(View.GONE);
            myRelativeLayoutVBContactFilter.setVisibility(View.GONE);
            CommonUtils.SelectedAll = "1";
            CommonUtils.IsSelectAllStateChange = true;
            CommonUtils.SelectedContact.clear();
            CommonUtils.HashMapOfPosition.clear();
        } else {
            CommonUtils.IsSelectAllStateChange = true;
            CommonUtils.SelectedAll = "0";
            myImageViewDelete.setVisibility(View.INVISIBLE);
            mySearchViewContact.setVisibility(View.VISIBLE);
            myRelativeLayoutVBContactFilter.setVisibility(View.VISIBLE);
            CommonUtils.SelectedContact.clear();
            CommonUtils.HashMapOfPosition.clear();
        }

        // Rebinding every row makes each checkbox follow the new mode.
        myVBContactsAdepter.notifyDataSetChanged();
    }

    /**
     * Button one opens the device contact picker in plain import mode (request 143), or asks for
     * permissions first.
     */
    @Override
    public void FragmentButtonClickOneComplete(String ClickedJsonData, String FragmentTag, View MainView) {
        myIsCallScanCard = false;
        if (!callDeviceContact("ContactInDevice", myIsCallScanCard)) {
            CommonUtils.askPermissionsWhenRequired(this, 1);
        }
    }

    /**
     * Button two returns the selected contacts as a JSON array string in the selectedContactList
     * extra and finishes.
     */
    @Override
    public void FragmentButtonClickTwoComplete(String ClickedJsonData, String FragmentTag, View MainView) {
        JSONArray selectedContact = getSelectedContact();
        Intent intent = new Intent();
        intent.putExtra("selectedContactList", selectedContact.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Button three opens the contact editor in add mode with an empty ContactId; its result
     * arrives under request 137.
     */
    @Override
    public void FragmentButtonClickThreeComplete(String ClickedJsonData, String FragmentTag, View MainView) {
        Intent intent = new Intent(myContext, AddNewDgContactActivity.class);
        intent.putExtra("AddContactActivityOpenMode", "add");
        intent.putExtra("ContactId", "");
        startActivityForResult(intent, 137);
    }

    /**
     * Button four opens the picker in card-scan mode (request 144), or asks for permissions first.
     */
    @Override
    public void FragmentButtonClickFourComplete(String ClickedJsonData, String FragmentTag, View MainView) {
        myIsCallScanCard = true;
        if (!callDeviceContact("ContactInDevice", myIsCallScanCard)) {
            CommonUtils.askPermissionsWhenRequired(this, 1);
        }
    }

    @Override
    public void FragmentButtonClickFiveComplete(String ClickedJsonData, String FragmentTag, View MainView) {
    }

    /**
     * Opens the device contact picker only when both READ_CONTACTS and WRITE_CONTACTS are granted,
     * and returns false otherwise so the caller can request them. Card-scan mode forces single
     * selection and uses request 144 instead of 143.
     */
    private boolean callDeviceContact(String mImportMode, boolean mIsBusinessCard) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            myShareOption = mImportMode;

            File mContactListFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + "ContactList" + ".json");
            if (mContactListFile.exists()) {
                // Any earlier ContactList.json is deleted, so the file read after the picker
                // returns holds only this selection.
                mContactListFile.delete();
            }

            boolean isSingleSelection = false;
            boolean isForBusinessCard = false;

            if (mIsBusinessCard) {
                isSingleSelection = true;
                isForBusinessCard = true;
            }

            Intent intent = new Intent(this, com.valviria.contactlistnewlib.MainActivity.class);
            intent.putExtra("ContactJsonPath", mContactListFile.getAbsolutePath());
            intent.putExtra("singleSelectionType", isSingleSelection);
            intent.putExtra("TitleContactList", "Device \n Contacts");
            intent.putExtra("setDoneButtonAtBotton", true);
            intent.putExtra("hideAddMode", true);
            intent.putExtra("showSelectAllMode", true);
            intent.putExtra("showHomeButton", true);
            intent.putExtra("isWriteToLogFile", false);
            intent.putExtra("callScanCard", isForBusinessCard);

            JSONObject jsonObject = new JSONObject();
            CommonUtils.putStringToJson(jsonObject, "ObjectId", "");
            CommonUtils.putStringToJson(jsonObject, "GroupId", "");
            CommonUtils.putStringToJson(jsonObject, "ShowName", "true");
            CommonUtils.putStringToJson(jsonObject, "ShowPhoto", "true");

            // Picker options go in two forms: separate extras, and a JSON string in
            // RequiredLibDataJson.
            intent.putExtra("RequiredLibDataJson", jsonObject.toString());

            startActivityForResult(intent, mIsBusinessCard ? 144 : 143);
            // The scan flag is cleared after launching, so a later plain import does not reuse it.
            myIsCallScanCard = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the full records of the current selection from the database and returns them as JSON.
     * In select-all mode these are every id except the excluded ones. The result is an empty array
     * when getSelectedContactCount reports 0.
     */
    private JSONArray getSelectedContact() {

        JSONArray mContactArray = new JSONArray();

        DBHandlerVBContactDetails mDataBaseHandler = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());
        int mSelectedContactCount = CommonUtils.getSelectedContactCount();
        StringBuilder mIdBuilder = new StringBuilder();

        if (mSelectedContactCount > 0) {

            if (CommonUtils.SelectedAll.equals("1")) {
                ArrayList<String> mAllContactIdArray = mDataBaseHandler.getAllContactID();

                for (int i = 0; i < CommonUtils.SelectedContact.size(); i++) {
                    int mTempIndexOf = mAllContactIdArray.indexOf(String.valueOf(CommonUtils.SelectedContact.get(i)));
                    mAllContactIdArray.remove(mTempIndexOf);
                }

                for (String itemContactId : mAllContactIdArray) {
                    // The ids are joined with commas and the trailing comma is removed, so ids 3,
                    // 7 and 9 become "3,7,9" for getSelectedContact.
                    mIdBuilder.append(itemContactId).append(",");
                }
                if (mIdBuilder.toString().endsWith(",")) {
                    mIdBuilder.deleteCharAt(mIdBuilder.length() - 1);
                }
            } else {
                for (int i = 0; i < CommonUtils.SelectedContact.size(); i++) {
                    mIdBuilder.append(CommonUtils.SelectedContact.get(i)).append(",");
                }
                if (mIdBuilder.toString().endsWith(",")) {
                    mIdBuilder.deleteCharAt(mIdBuilder.length() - 1);
                }
            }
            ArrayList<VBContactInfo> mSelectedContactArray = mDataBaseHandler.getSelectedContact(mIdBuilder.toString());
            mContactArray = CommonUtils.getContactJsonArrayList(mSelectedContactArray);

        }

        return mContactArray;
    }


    /**
     * Shows the delete dialog for the given ids. Only contacts whose creator id equals
     * CommonUtils.LoggedUserId go into the deletable set. Deletion runs only when the delete
     * button is pressed and the device reports a network connection, and the list is reloaded
     * afterwards.
     */
    private void askDeleteConfirmation(boolean is_single_contact, JSONArray mContactsArray_withContactId) {

        String message = "";
        String mContactIdString = CommonUtils.getContactsIdString(mContactsArray_withContactId);
        DBHandlerVBContactDetails mDataBaseHandler = new DBHandlerVBContactDetails(this, myDatabaseFile.getAbsolutePath());
        ArrayList<VBContactInfo> mSelectedContactArray = mDataBaseHandler.getSelectedContact(mContactIdString);
        JSONArray mContactArray = new JSONArray();
        String mIsEditableTag = "";
        if (mSelectedContactArray.size() > 0) {
            for (VBContactInfo contact_item : mSelectedContactArray) {

                // Contacts created by another user are left out of mContactArray and add a rights
                // note to the prompt. The delete button acts on mContactArray only.
                if (!contact_item.getmCreateByUserId().equals(CommonUtils.LoggedUserId)) {
                    String mText = "";
                    if (is_single_contact)
                        mText = "this contact.)";
                    else
                        mText = "few contacts.)";
                    mIsEditableTag = "(You may not have rights to delete " + mText;
                    continue;
                }
                try {
                    JSONObject mContactsJson = new JSONObject();
                    mContactsJson.put("ContactId", contact_item.getmContactId());
                    mContactArray.put(mContactsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The dialog uses delete_dialog without a title bar; cancel only dismisses it.
        final Dialog dialog_delete = new Dialog(myContext);
        dialog_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_delete.setContentView(R.layout.delete_dialog);

        Button cancel = (Button) dialog_delete.findViewById(R.id.buttonDialogAlbumCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_delete.dismiss();
            }
        });

        TextView textViewMsg = (TextView) dialog_delete.findViewById(R.id.textViewDialogDeleteMsg);
        Button delete = (Button) dialog_delete.findViewById(R.id.buttonDialogAlbumDelete);
        delete.setTextColor(getResources().getColor(R.color.activity_toolbar_color));

        if (is_single_contact) {
            message = mySpErrorPrefix+"01 - Do you want to Delete Contact? " + mIsEditableTag;
        } else {
            message = mySpErrorPrefix+"02 - Do you want to Delete Selected Contact(s)? " + mIsEditableTag;
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_delete.dismiss();
                // Even the local deletion is refused when CommonUtils.isConnected is false, and
                // alert 3003 is shown instead.
                if (CommonUtils.isConnected(DgContactActivity.this)) {

                    DBHandlerVBContactDetails mDataBaseHandler = new DBHandlerVBContactDetails(DgContactActivity.this, myDatabaseFile.getAbsolutePath());
                    String mContactFolderPath = CommonUtils.SDCardBasePath + "/Contacts";

                    if (mContactArray.length() > 0) {
                        String mContactId = "";
                        for (int i = 0; i < mContactArray.length(); i++) {
                            try {
                                JSONObject mContactsObject = mContactArray.getJSONObject(i);
                                mContactId = CommonUtils.getStringFromJson(mContactsObject, "ContactId", "");

                                // Removes the database row, then the contact's image folder Contacts/<id>,
                                // then its id from the selection. A failure on one contact does not stop the rest.
                                mDataBaseHandler.removeContact(mContactId, "");

                                File mDeteledImgFdr = new File(mContactFolderPath + "/" + mContactId);
                                CommonUtils.DeleteRecursiveFolder(mDeteledImgFdr, true, true);
                                // Boxing the id with Integer.valueOf makes List.remove(Object)
                                // remove that id value rather than the element at that index.
                                CommonUtils.SelectedContact.remove(Integer.valueOf(mContactId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With no deletable contacts nothing is removed and no reload happens.
                        callReloadContactAdapterGetContactList();
                    }
                } else {
                    String message = mySpErrorPrefix+"03 - Error: Please Check your Internet Connection.";
                    CommonUtils.showAlertDialogWithFinishActivity(myContext, message, CommonUtils.AlertTitle,false, CommonUtils.NO_RESULT, null);
                }
            }
        });
        dialog_delete.show();
    }

    //endregion

    private JSONObject getContactJsonObject(JSONArray mContactListJsonArray, int position) {
        // Returns the row at that index of a cached page, or null when the index is out of range,
        // because JSONArray.getJSONObject then throws JSONException.
        JSONObject mContactJsonObject;
        try {
            mContactJsonObject = mContactListJsonArray.getJSONObject(position);
            if (mContactJsonObject != null)
                return mContactJsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void callGetContactListFromDB(int mNewPageNumber) {
        // Page loads from binding go through here into getContactListFromDB, which also refreshes
        // myTotalRecords.
        getContactListFromDB(mNewPageNumber);
    }

    /**
     * Binds rows by turning each position into a page and an offset in the page cache. Pages are
     * loaded on demand and one neighbour page is prefetched, while selection state is read from
     * and written to CommonUtils.
     */
    private class MyVBContactAdepter extends RecyclerView.Adapter<MyVBContactAdepter.ContactViewHolder> {

        Context context;

        public MyVBContactAdepter(Context c) {
            context = c;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflates layout_contact_list_item; every per-row value and listener is handled by
            // ContactViewHolder and onBindViewHolder.
            View layoutView = LayoutInflater.from(context).inflate(R.layout.layout_contact_list_item, viewGroup, false);
            return new ContactViewHolder(layoutView);
        }

        /**
         * Position maps to page and row: with TotalContactPerPage "20", position 45 gives row 5 of
         * page 3. When the page cannot be loaded either, the row is left with whatever it showed
         * before.
         */
        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {

            int mItemIndex = position % Integer.parseInt(CommonUtils.TotalContactPerPage);
            int mNewPageNumber = position / Integer.parseInt(CommonUtils.TotalContactPerPage) + 1;
            // Rows are bound from their page cached in myArrayPageNumber. A page not cached yet
            // is loaded first.
            int mContactIndex = Ints.indexOf(myArrayPageNumber, mNewPageNumber);
            if (mContactIndex < 0) {
                callGetContactListFromDB(mNewPageNumber);
                mContactIndex = Ints.indexOf(myArrayPageNumber, mNewPageNumber);
            }

            if (mContactIndex > -1) {

                // Page to prefetch, in the direction of scrolling
                int mNextPageNumber = (mNewPageNumber - myCurrentPageNumber) + mNewPageNumber;
                int mContactIndex2 = Ints.indexOf(myArrayPageNumber, mNextPageNumber);

                Log.d("ASTODO" , "position  -- > " + position + ", " + mItemIndex + ", " + mNewPageNumber + ", " + mContactIndex + ", " + mNextPageNumber );

                myCurrentPageNumber = mNewPageNumber;

                for (int i=0; i < myContactListJsonArray.size(); i++) {
                    JSONArray mContactsArray = myContactListJsonArray.get(i);
                }

                // mContactIndex was found above, so this is the cached page that holds the row.
                JSONArray mContactsArray  = myContactListJsonArray.get(mContactIndex);
                JSONObject mContactJsonObject = getContactJsonObject(mContactsArray, mItemIndex);
                VBContactInfo mContact = getContactInfo(mContactJsonObject);
                if (mContact != null) {
                    String mContactsFolderPath = CommonUtils.SDCardBasePath + "/Contacts";

                    String mContactFirstName = "";
                    String mContactLastName = "";
                    String mContactNumber = "";
                    int mContactId = 0;
                    String mContactEmail = "";
                    String mContactName = "";
                    String mContactImagePathActual = null;
                    String mContactImagePathSquare = null;
                    String mContactImagePathSmall = null;

                    if (mContact != null)
                        mContactImagePathSmall = mContact.getmContactImageSmallPath();
                    mContactId = mContact.getmContactId();
                    mContactFirstName = mContact.getmContactFirstName();
                    mContactLastName = mContact.getmContactLastName();

                    mContactName = mContactFirstName + " " + mContactLastName;

                    // The second text line shows mobile and email on two lines when a mobile
                    // exists, and the email alone otherwise.
                    if (!mContact.getmContactMobile().isEmpty()) {
                        mContactNumber = mContact.getmContactMobile();
                        mContactEmail = mContact.getmContactEmail();
                        mContactNumber = mContactNumber + "\n" + mContactEmail;
                    } else {
                        mContactEmail = mContact.getmContactEmail();
                        mContactNumber = mContactNumber + mContactEmail;
                    }

                    // An empty first name shows the last name alone, with no leading space.
                    if (!mContact.getmContactFirstName().isEmpty()) {
                        mContactName = mContact.getmContactFirstName() + " " + mContact.getmContactLastName();
                    } else
                        mContactName = mContact.getmContactLastName();

                    holder.mTextViewContactItemName.setText(mContactName);
                    holder.mTextViewContactItemMobileNo.setText(mContactNumber);

                    // The position and contact fields are stored as tags, so the listeners set in
                    // the view holder read the contact currently bound, even after the view is
                    // recycled.
                    holder.mConvertView.setTag(position);
                    holder.mConvertView.setTag(R.string.contact_id, mContactId);
                    holder.mConvertView.setTag(R.string.position, position);
                    holder.mConvertView.setTag(R.string.tag_contact_first_name, mContact.getmContactFirstName());
                    holder.mConvertView.setTag(R.string.tag_contact_last_name, mContact.getmContactLastName());
                    holder.mConvertView.setTag(R.string.tag_contact_image_200x300, mContact.getmContactImageActualPath());
                    holder.mConvertView.setTag(R.string.tag_contact_email, mContact.getmContactEmail());
                    holder.mConvertView.setTag(R.string.tag_contact_mobile, mContact.getmContactMobile());
                    holder.mConvertView.setTag(R.string.tag_contact_object, mContactJsonObject);

                    holder.mImageViewContactItem.setVisibility(View.VISIBLE);

                    String mFilePath = "";
                    String mFinalPath = "";

                    if ((!mContactImagePathSmall.isEmpty()) && (!(mContactImagePathSmall.contains("default-image.png")))) {

                        mFilePath = CommonUtils.getFileName(mContactImagePathSmall);

                        // for old images which does not store as dg format
                        if (!mFilePath.endsWith(".dgjpg") && !mFilePath.endsWith(".dgpng")) {
                            mFilePath = CommonUtils.changeExtensionOfFile(DgContactActivity.this, mFilePath, "dg");
                        }

                        if (!mFilePath.isEmpty()) {
                            mFinalPath = mContactsFolderPath + "/" + mContactId + "/" + mFilePath;
                        } else
                            mFinalPath = mContactImagePathSmall;

                        int mGlidePlaceHolderImageID = R.drawable.default_thumb;
                        int m_gilde_error_image = R.drawable.damaged_image;

                        holder.mImageViewContactItem.setImageResource(mGlidePlaceHolderImageID);
                        CommonUtils.loadImageWithGlide(context, holder.mImageViewContactItem, mFinalPath, mGlidePlaceHolderImageID, m_gilde_error_image);
                        holder.mTextViewContactItemNameInitials.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mImageViewContactItem.setImageBitmap(null);
                        holder.mTextViewContactItemNameInitials.setVisibility(View.VISIBLE);
                        holder.mTextViewContactItemNameInitials.setTag(position);
                        String mFullName = "";
                        holder.mTextViewContactItemNameInitials.setText(CommonUtils.getInitials((mFullName = mContact.getmContactFirstName() + " " + mContact.getmContactLastName())));
                    }

                    // With select-all checked, SelectedContact lists exclusions, so a row is
                    // ticked when its id is absent; otherwise a row is ticked when its id is
                    // present.
                    if (myCheckBoxSelectAll.isChecked()) {
                        if (!CommonUtils.SelectedContact.contains(mContactId)) {
                            holder.myCheckBoxContactItem.setChecked(true);
                        } else {
                            holder.myCheckBoxContactItem.setChecked(false);
                        }
                    } else {
                        if (CommonUtils.SelectedContact.contains(mContactId)) {
                            holder.myCheckBoxContactItem.setChecked(true);
                        } else {
                            holder.myCheckBoxContactItem.setChecked(false);
                        }
                    }

                    holder.myContactListItemHeader.setVisibility(View.GONE);
                    holder.mTextViewContactItemMobileNo.setVisibility(View.VISIBLE);

                    if (!myHideSelection)
                        holder.myCheckBoxContactItem.setVisibility(View.VISIBLE);

                    // A non-null date stored for this position shows a header formatted by
                    // mySimpleDateFormatDisplayHeader; every other row has its header hidden.
                    if (myHashMapOfHeaderDate.containsKey(position)) {
                        Date mHeaderDate = myHashMapOfHeaderDate.get(position);
                        if (mHeaderDate != null) {
                            holder.myContactListItemHeader.setVisibility(View.VISIBLE);
                            String mDateString = mySimpleDateFormatDisplayHeader.format(mHeaderDate);
                            holder.myTextViewHeader.setText(mDateString);
                        }
                    } else {
                        holder.myContactListItemHeader.setVisibility(View.GONE);
                    }

                    resetView(holder);

                    // Loads the prefetch page only when it is not cached yet and not before page 1
                    // (scrolling back from page 2 gives 0). A page number past the end yields no
                    // rows, so nothing is stored for it.
                    if (mContactIndex2 < 0 && mNextPageNumber > 0) {
                        callGetContactListFromDB(mNextPageNumber);
                    }
                }
            } else {
                mNewPageNumber = myCurrentPageNumber;
            }
        }

        /**
         * The count comes from the latest database count, not from the cached pages, so positions
         * past the cache trigger page loads during binding.
         */
        @Override
        public int getItemCount() {
            Log.d("ASTODO" , "myTotalRecords  -- > " +  myTotalRecords);
            return myTotalRecords;
        }

        private void resetView(ContactViewHolder holder) {
        }

        /**
         * Looks up the row views once and sets the checkbox, click and long-click listeners. The
         * listeners take the contact from tags that onBindViewHolder sets, so each holder is bound
         * before any of them can fire.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout mRelativeLayoutContactView;
            CheckBox myCheckBoxContactItem;
            ImageView mImageViewContactItem;
            TextView mTextViewContactItemNameInitials;
            TextView mTextViewContactItemName;
            TextView mTextViewContactItemMobileNo;
            LinearLayout myContactListItemHeader;
            TextView myTextViewHeader;
            View mConvertView;

            public ContactViewHolder(View convertView) {
                super(convertView);

                mImageViewContactItem = (ImageView) convertView.findViewById(R.id.imageViewContactItem);
                mTextViewContactItemNameInitials = (TextView) convertView.findViewById(R.id.textViewContactItemNameInitials);
                mTextViewContactItemName = (TextView) convertView.findViewById(R.id.textViewContactItemName);
                mTextViewContactItemMobileNo = (TextView) convertView.findViewById(R.id.textViewContactItemMobileNo);
                mRelativeLayoutContactView = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutContactView);
                myCheckBoxContactItem = (CheckBox) convertView.findViewById(R.id.checkBoxContactItem);
                myTextViewHeader = (TextView) convertView.findViewById(R.id.textViewHeader);
                myContactListItemHeader = (LinearLayout) convertView.findViewById(R.id.ContactListItemHeader);

                mConvertView = convertView;

                // Hidden selection is applied once when the holder is created; binding only ever
                // makes the checkbox visible when selection is not hidden.
                if (myHideSelection)
                    myCheckBoxContactItem.setVisibility(View.GONE);

                // Updates the shared selection for this row. In select-all mode, checking removes
                // the id from the exclusions and unchecking adds it with its position. In normal
                // mode, checking adds the id and unchecking removes it. Unselecting an id that was
                // present clears CommonUtils.ContactName.
                myCheckBoxContactItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean IsContactAlreadyExists = false;
                        int mContactId = (int) mConvertView.getTag(R.string.contact_id);
                        String mFirstName = (String) mConvertView.getTag(R.string.tag_contact_first_name);
                        String mLastName = (String) mConvertView.getTag(R.string.tag_contact_last_name);
                        String m200x300Image = (String) mConvertView.getTag(R.string.tag_contact_image_200x300);
                        String mEmail = (String) mConvertView.getTag(R.string.tag_contact_email);
                        String mMobile = (String) mConvertView.getTag(R.string.tag_contact_mobile);
                        final JSONObject mContactJsonObject = (JSONObject) mConvertView.getTag(R.string.tag_contact_object);

                        // With "select all" checked, the list holds the unselected contacts
                        if (myCheckBoxSelectAll.isChecked()) {
                            if (((CheckBox) v).isChecked()) {

                                if (CommonUtils.SelectedContact.contains(mContactId)) {
                                    IsContactAlreadyExists = true;
                                    // indexOf followed by remove(int) deletes the id value;
                                    // remove(mContactId) would instead treat the int as an index.
                                    int mIndex = CommonUtils.SelectedContact.indexOf(mContactId);
                                    CommonUtils.SelectedContact.remove(mIndex);
                                }

                                if (CommonUtils.HashMapOfPosition.containsKey(mContactId)) {
                                    CommonUtils.HashMapOfPosition.remove(mContactId);
                                }
                            } else {

                                if (!CommonUtils.SelectedContact.contains(mContactId)) {
                                    CommonUtils.SelectedContact.add(mContactId);
                                }

                                if (!CommonUtils.HashMapOfPosition.containsKey(mContactId)) {
                                    // The untyped tag holds the adapter position of the row.
                                    int mPosition = (int) mConvertView.getTag();
                                    CommonUtils.HashMapOfPosition.put(mContactId, mPosition);
                                }
                            }

                            if (IsContactAlreadyExists) {
                                CommonUtils.ContactName = "";
                            }
                        } else {
                            if (((CheckBox) v).isChecked() && !CommonUtils.SelectedContact.contains(mContactId)) {
                                CommonUtils.SelectedContact.add(mContactId);

                                if (!CommonUtils.HashMapOfPosition.containsKey(mContactId)) {
                                    int mPosition = (int) mConvertView.getTag();
                                    CommonUtils.HashMapOfPosition.put(mContactId, mPosition);
                                }
                            } else {
                                if (CommonUtils.SelectedContact.contains(mContactId)) {
                                    IsContactAlreadyExists = true;

                                    int mIndex = CommonUtils.SelectedContact.indexOf(mContactId);
                                    CommonUtils.SelectedContact.remove(mIndex);

                                    if (CommonUtils.HashMapOfPosition.containsKey(mContactId)) {
                                        CommonUtils.HashMapOfPosition.remove(mContactId);
                                    }
                                }
                            }

                            if (IsContactAlreadyExists) {
                                CommonUtils.ContactName = "";
                            }
                        }

                        // When ContactName is empty and something is selected, this row's name,
                        // image, email and mobile become the shared current contact;
                        // ContactLastName is always left empty and the full name goes into
                        // ContactName.
                        if (CommonUtils.ContactName.isEmpty() && CommonUtils.SelectedContact.size() > 0) {
                            CommonUtils.ContactFirstName = mFirstName;
                            CommonUtils.ContactLastName = "";
                            CommonUtils.ContactName = mFirstName + " " + mLastName;
                            CommonUtils.ContactImage = m200x300Image;
                            CommonUtils.ContactEmail = mEmail;
                            CommonUtils.ContactMobile = mMobile;
                        }

                        // In single-selection mode the first click returns this row's JSON in
                        // SelectedContactJsonObject and closes the activity.
                        if (mySingleSelectionType) {
                            Intent intent = new Intent();
                            intent.putExtra("SelectedContactJsonObject", mContactJsonObject.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });

                // Opens the editor (request 137) with the row's id and its JSON from the page
                // cache. Any failure, such as the row's page no longer being cached, is caught and
                // the editor does not open.
                mRelativeLayoutContactView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Edit the contact
                        try {
                            int mPosition = (int) mConvertView.getTag();
                            int i = mPosition % Integer.parseInt(CommonUtils.TotalContactPerPage);
                            int mPage = mPosition / Integer.parseInt(CommonUtils.TotalContactPerPage) + 1;
                            int mContactIndex = Ints.indexOf(myArrayPageNumber, mPage);
                            JSONObject mContactJson = getContactJsonObject(myContactListJsonArray.get(mContactIndex), i);

                            int mTagContactId = (int) mConvertView.getTag(R.string.contact_id);
                            Intent intent = new Intent(myContext, AddNewDgContactActivity.class);
                            intent.putExtra("AddContactActivityOpenMode", "edit");
                            intent.putExtra("ContactId", mTagContactId);
                            intent.putExtra("SelectedContactJsonObject", (mContactJson != null) ? mContactJson.toString() : null);
                            startActivityForResult(intent, 137);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // A long press asks to delete just this contact, with the single-contact wording.
                mRelativeLayoutContactView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        try {
                            int mTagContactId = (int) mConvertView.getTag(R.string.contact_id);

                            JSONObject mContactsJson = new JSONObject();
                            mContactsJson.put("ContactId", mTagContactId);
                            JSONArray mContactsArray = new JSONArray();
                            mContactsArray.put(mContactsJson);
                            askDeleteConfirmation(true, mContactsArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The long press is consumed, so no click follows it.
                        return true;
                    }
                });


            }
        }
    }

    /**
     * Builds a contact from a cached row, filling only the id, names, mobile, email, image paths,
     * dates and update date that binding uses; a null row gives null.
     */
    private VBContactInfo getContactInfo(JSONObject mContactJsonObject) {

        if (mContactJsonObject != null) {
            String mContactId = CommonUtils.getStringFromJson(mContactJsonObject, "ContactId", "");
            String mContactFirstName = CommonUtils.getStringFromJson(mContactJsonObject, "ContactFirstName", "");
            String mContactLastName = CommonUtils.getStringFromJson(mContactJsonObject, "ContactLastName", "");
            String mContactMobile = CommonUtils.getStringFromJson(mContactJsonObject, "ContactMobile", "");
            String mContactEmail = CommonUtils.getStringFromJson(mContactJsonObject, "ContactEmail", "");
            String mContactImageSmall = CommonUtils.getStringFromJson(mContactJsonObject, "ContactImagePathSmall", "");
            String mContactImageActual = CommonUtils.getStringFromJson(mContactJsonObject, "ContactImagePathActual", "");
            String mContactImageSquare = CommonUtils.getStringFromJson(mContactJsonObject, "ContactImagePathSquare", "");
            String mContactDateOfBrith = CommonUtils.getStringFromJson(mContactJsonObject, "ContactDateOfBirth", "");
            String mContactAnniversary = CommonUtils.getStringFromJson(mContactJsonObject, "ContactAnniversary", "");
            String mUpdatedDate= CommonUtils.getStringFromJson(mContactJsonObject, "UpdatedDate", "");

            VBContactInfo mContactInfo = new VBContactInfo();
            // ContactId must hold an integer string here, because Integer.parseInt is applied
            // without a fallback.
            mContactInfo.setmContactId(Integer.parseInt(mContactId));
            mContactInfo.setmContactFirstName(mContactFirstName);
            mContactInfo.setmContactLastName(mContactLastName);
            mContactInfo.setmContactMobile(mContactMobile);
            mContactInfo.setmContactEmail(mContactEmail);
            mContactInfo.setmContactImageSmallPath(mContactImageSmall);
            mContactInfo.setmContactImageActualPath(mContactImageActual);
            mContactInfo.setmContactImageSquarePath(mContactImageSquare);
            mContactInfo.setmContactAnniversary(mContactAnniversary);
            mContactInfo.setmContactDateOfBirth(mContactDateOfBrith);
            mContactInfo.setmContactUpdatedDate(mUpdatedDate);

            return mContactInfo;
        }

        return null;
    }

    /**
     * Linear layout manager whose vertical scrolling follows a shared flag and whose smooth
     * scrolls run at a fixed fast speed.
     */
    public class SpeedyLinearLayoutManager extends LinearLayoutManager {
        private static final float MILLISECONDS_PER_INCH = 6f;

        public SpeedyLinearLayoutManager(Context context) {
            super(context);
        }

        public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean canScrollVertically() {
            // Setting CommonUtils.IsContactActivityScrollEnabled to false stops vertical scrolling
            // of the list entirely.
            return CommonUtils.IsContactActivityScrollEnabled && super.canScrollVertically();
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

                    // Speed is 6 ms per inch divided by the screen density: at 480 dpi that is
                    // 0.0125 ms per pixel, so scrolling 1000 pixels takes about 12.5 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;

                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
