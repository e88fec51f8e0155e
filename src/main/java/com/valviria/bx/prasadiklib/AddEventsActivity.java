/*
 * Screen for creating, or viewing and editing, one event: a title, a date, a reminder offset, a
 * repeat rule, a note and an optional linked contact, handed back to the caller as JSON. onCreate
 * reads the caller's extras and binds the views. It then either fills them from an incoming event
 * JSON or defaults the date to the day after the caller's date, attaches listeners, adds the
 * buttons fragment and fills the two spinners, in that order. The chosen date lives in
 * mySelectedDate and the spinner choices live in view tags; the fifth fragment button reads both
 * and callAddEvent returns them with RESULT_OK. Contact picking runs through child activities
 * whose results arrive in onActivityResult and are kept as the text and tag of the contact label.
 */
package com.valviria.bx.prasadiklib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the buttons fragment's click callbacks; of the five, only the fifth does any work,
 * acting as the save action.
 */
public class AddEventsActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    EditText myEditTextAddEventsTitle,
            myEditTextAddEventsDate,
            myEditTextAddEventsReminder,
            myEditTextAddEventsNote,
            myEditTextRepeatAddEvent;
    Button myButtonBackAddEvents;
    ImageView myImageViewAddEventHome,
            myImageViewCalender, myImageViewDoneAddEvents,myImageViewClearText;
    Spinner mySpinnerAddEventsReminder,
            mySpinnerRepeatAddEvents;
    /**
     * Caller's date in MM/dd/yyyy form; the date picker replaces it with its own formatted value,
     * and it is echoed back to the caller as selected_date.
     */
    String myCurrentCalenderDate = "";
    /**
     * Button layout JSON read from assets and handed to ButtonsFragment, possibly after visibility
     * edits.
     */
    String myGetFragmentstring = "";
    TextView myTextViewHeaderAddEvents, myTextViewSelectContact;
    /**
     * Date shared by the edit loader, the picker listener and the save handler; it starts as the
     * current moment so the picker and save still have a value when the caller's date fails to
     * parse.
     */
    private Date mySelectedDate = null;
    /**
     * Option lists backing the two spinner adapters; they are created empty in onCreate and filled
     * only once the edit fields already hold their text.
     */
    private ArrayList<String> myArrayListReminderDay = null;
    private ArrayList<String> myArrayListRepeatEvent = null;
    private ReminderDayAdapter myReminderDayAdapter;
    private RepeatEventAdapter myRepeatEventAdapter;
    /**
     * Compared with 1 while building the buttons fragment to swap the visibility of its entries 4
     * and 5.
     */
    private int myEditMode;
    /**
     * Incoming event JSON; a non-empty value switches the screen into view/edit mode.
     */
    String myEventString = "";
    /**
     * Prefix joined to two-digit codes in user messages, so "89" plus "01" yields "8901 - Error:
     * ...".
     */
    String mySpErrorPrefix = "89";
    /**
     * Id of the event being edited, empty for a new one; it is written back unchanged as EventId
     * so the caller can match the record.
     */
    String myEventId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_events);
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);
        // With no extras at all, both strings keep their "" defaults and the screen behaves as a
        // new event.
        Bundle extra = this.getIntent().getExtras();

        if (extra != null) {
            myCurrentCalenderDate = extra.getString("selected_date");
            myEventString = extra.getString("eventData");
        }

        myArrayListReminderDay = new ArrayList<String>();
        myArrayListRepeatEvent = new ArrayList<String>();

        // Views must be bound before any branch below calls setText on them.
        mySelectedDate = new Date();
        // Initialize fields
        initializeAllControls();

        // Edit path: the event JSON fills every field, including mySelectedDate and the contact
        // tag.
        if (myEventString != null && !myEventString.isEmpty()) {

            myTextViewHeaderAddEvents.setText("View/Edit Event");
            myEditMode = 0;
            initializeEditEventFields(myEventString);
        } else {
            myEditMode = 0;
            // New event: the done image's width is set to 0 so it takes no room in the header.
            ViewGroup.LayoutParams imageParams = myImageViewDoneAddEvents.getLayoutParams();
            imageParams.width = 0;
            myImageViewDoneAddEvents.setLayoutParams(imageParams);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                // Assign current date
                Calendar cal = Calendar.getInstance();
                // Parses the caller's MM/dd/yyyy date; an empty string throws ParseException,
                // which is caught, leaving the date field blank and mySelectedDate at the current
                // moment.
                Date thisDate = sdf.parse(myCurrentCalenderDate);

                cal.setTime(thisDate);

                //next day date
                cal.add(Calendar.DATE, 1);
                // Calendar.add rolls over month and year ends, so the default is always the
                // following calendar day.
                thisDate = cal.getTime();
                mySelectedDate = thisDate;
                boolean yearRequired = true;
                String textFormattedDate = CommonUtils.getCustomDateString(mySelectedDate, yearRequired);

                // Default Event Date set to the day after the current calendar date
                myEditTextAddEventsDate.setText(textFormattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Set onclick/other listeners for controls.
        setListenerToAllControls();
        // Listeners go on before the spinners are filled, so the selections made later in onCreate
        // reach onItemSelected, which keeps each spinner tag and its text field in step.
        try {
            FrameLayout containerFrameLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
            ViewGroup.LayoutParams frameLayoutParams = containerFrameLayout.getLayoutParams();
            // The fragment container is sized to the shared bottom view height kept in
            // CommonUtils.
            frameLayoutParams.height = CommonUtils.cuBottomViewHeight;
            containerFrameLayout.setLayoutParams(frameLayoutParams);

            // Added only on first creation; after recreation the FragmentManager restores the
            // existing fragment, so adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                // Read Json from application assets directory
                myGetFragmentstring = CommonUtils.readFileFromAssets("AddEventsFragmentJson.json", this);

                try {
                    // Only validates the asset; on malformed JSON the rethrown "03" exception
                    // lands in the outer catch, so no buttons fragment is added while the rest of
                    // onCreate still runs.
                    JSONObject profileJson = new JSONObject(myGetFragmentstring);
                } catch (JSONException e) {

                    throw new JSONException("03");
                }
                if (myEditMode == 1) {
                    //Hide Save Changes and Cancel Changes button for edit mode
                    myGetFragmentstring = CommonUtils.updateView(myGetFragmentstring, "Id", "4", "VisibleState", "gone", "visible");
                    myGetFragmentstring = CommonUtils.updateView(myGetFragmentstring, "Id", "5", "VisibleState", "visible", "gone");
                }
                ButtonsFragment buttonsFragment = new ButtonsFragment();
                Bundle bundle = new Bundle();
                // The fragment builds its buttons from this string passed under the
                // "fragmentString" argument.
                bundle.putString("fragmentString", myGetFragmentstring);
                buttonsFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, buttonsFragment).commit();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the edit fields are filled, so the stored reminder and repeat texts choose
        // the initial spinner positions.
        setReminderDaysSpinner();
        setRepeatEventSpinner();
    }

    /**
     * Binds every view field; all later methods assume these lookups succeeded and the fields are
     * non-null.
     */
    private void initializeAllControls() {
        myEditTextAddEventsTitle = (EditText) findViewById(R.id.editTextAddEventsTitle);
        myEditTextAddEventsDate = (EditText) findViewById(R.id.editTextAddEventsDate);
        myEditTextAddEventsReminder = (EditText) findViewById(R.id.editTextAddEventsReminder);
        myEditTextAddEventsNote = (EditText) findViewById(R.id.editTextAddEventsNote);
        myEditTextRepeatAddEvent = (EditText) findViewById(R.id.editTextRepeatAddEvents);

        myButtonBackAddEvents = (Button) findViewById(R.id.buttonBackAddEvents);
        myImageViewAddEventHome = (ImageView) findViewById(R.id.imageViewHomeAddEvents);

        mySpinnerAddEventsReminder = (Spinner) findViewById(R.id.spinnerAddEventsReminder);
        mySpinnerRepeatAddEvents = (Spinner) findViewById(R.id.spinnerRepeatAddEvents);

        myTextViewHeaderAddEvents = (TextView) findViewById(R.id.textViewHeaderAddEvents);
        myImageViewCalender = (ImageView) findViewById(R.id.imageViewCalender);
        myImageViewDoneAddEvents = (ImageView) findViewById(R.id.imageViewDoneAddEvents);

        myTextViewSelectContact = (TextView) findViewById(R.id.textViewSelectContact);
        myImageViewClearText = (ImageView) findViewById(R.id.imageViewClearText);
    }

    /**
     * Fills the form from an event JSON; every value defaults to "", so a malformed JSON leaves
     * the fields blank and the empty date then fails to parse and is caught below.
     */
    @SuppressLint("SimpleDateFormat")
    private void initializeEditEventFields(String eventJSon) {

        String title = "", eventDate = "", reminderDay = "", note = "", repeatEvent = "", tagContactId = "", version = "";
        JSONObject eventJsonObject;
        JSONObject selectedContactObject = new JSONObject();
        try {
            eventJsonObject = new JSONObject(eventJSon);
            version = CommonUtils.getStringFromJson(eventJsonObject, "Version", "");
            title = CommonUtils.getStringFromJson(eventJsonObject, "Title", "");
            eventDate = CommonUtils.getStringFromJson(eventJsonObject, "ReminderDate", "");
            reminderDay = CommonUtils.getStringFromJson(eventJsonObject, "Reminder", "");
            note = CommonUtils.getStringFromJson(eventJsonObject, "Note", "");
            repeatEvent = CommonUtils.getStringFromJson(eventJsonObject, "Repeat", "");
            myEventId = CommonUtils.getStringFromJson(eventJsonObject, "EventId", "");
            tagContactId = CommonUtils.getStringFromJson(eventJsonObject, "ContactId", "");


        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }

        myEditTextAddEventsTitle.setText(title);

        try {
            // Convert String date to Date data type
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // ReminderDate is expected as MM/dd/yyyy; on failure mySelectedDate keeps its earlier
            // value and the date field is left unchanged.
            mySelectedDate = sdf.parse(eventDate);

            //Find year.
            Calendar cal = Calendar.getInstance();
            cal.setTime(mySelectedDate);
            int year = cal.get(Calendar.YEAR);
            boolean yearRequired;
            // A date whose year is exactly 1904 is displayed without its year; any other year is
            // shown in full.
            int yearDefaultValueForEvery = 1904;


            // year should be required only if not matches above default value.
            if (year != yearDefaultValueForEvery) {

                yearRequired = true;
            } else {

                yearRequired = false;
            }
            String textFormattedDate = CommonUtils.getCustomDateString(mySelectedDate, yearRequired);
            // Default Event Date
            myEditTextAddEventsDate.setText(textFormattedDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if (selectedContactObject.length() <= 0) {
            //Get From db
            selectedContactObject = new JSONObject();
            String dbFilePath = CommonUtils.SDCardBasePath + "/SqliteFolder/BrandXpressContacts.sqlite";
            File databasePath = new File(dbFilePath);
            DBHandlerVBContactDetails dbHandler = new DBHandlerVBContactDetails(this,databasePath.getAbsolutePath());
            // getSelectedContact is queried by the stored ContactId; an empty result makes
            // getJSONObject(0) throw, which is caught, so the object stays empty and the label
            // falls back to "Select Contact".
            JSONArray selectedContactJsonArray = CommonUtils.getContactJsonArrayList(dbHandler.getSelectedContact(tagContactId));
            try {
                selectedContactObject = selectedContactJsonArray.getJSONObject(0);
            } catch (JSONException exContact) {
                exContact.printStackTrace();
            }

        }
        String contactName = "";

        // Any non-empty Version reads the first and last name fields; only an empty Version reads
        // the single Name field.
        if (!version.isEmpty() || version.equals("2")) {
            String firstName = CommonUtils.getStringFromJson(selectedContactObject, "ContactFirstName", "");
            String lastName = CommonUtils.getStringFromJson(selectedContactObject, "ContactLastName", "");

            // The space is added only when both parts exist, so a lone first or last name shows
            // without padding.
            if (!firstName.isEmpty() && !lastName.isEmpty())
                contactName = firstName + " " + lastName;
            else
                contactName = firstName + lastName;
        }
        else{
            contactName = CommonUtils.getStringFromJson(selectedContactObject, "Name", "");
        }
        if (contactName.isEmpty()) {
            contactName = "Select Contact";
        }
        myTextViewSelectContact.setText(contactName);
        myTextViewSelectContact.setTextColor(getResources().getColor(R.color.activity_main_new_text_color));
        // The tag holds the contact id even when no contact was found; the label click and
        // callAddEvent both read it.
        myTextViewSelectContact.setTag(tagContactId);


        // These texts are matched against the option lists later in onCreate to pick the spinner
        // positions.
        myEditTextRepeatAddEvent.setText(repeatEvent);
        myEditTextAddEventsReminder.setText(reminderDay);
        myEditTextAddEventsNote.setText(note);
    }

    /**
     * The date text field only hides the keyboard when clicked; the date itself changes only
     * through the calendar icon's picker.
     */
    private void setListenerToAllControls() {

        // Hide the soft keyboard when the date field is clicked
        myEditTextAddEventsDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(AddEventsActivity.this, v);
            }
        });
        // Set the on date set listener
        myImageViewCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Seeds the picker from mySelectedDate; month + 1 turns Calendar's zero-based
                // month into a one-based value.
                Calendar cal = Calendar.getInstance();
                cal.setTime(mySelectedDate);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

                MonthYearPickerDialog mpd = MonthYearPickerDialog.newInstance(month + 1, dayOfMonth, year, -1, -1, "1|Every year");
                mpd.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            // Day, month and year are joined with hyphens exactly as the dialog
                            // delivers them and parsed as dd-MM-yyyy, replacing mySelectedDate.
                            mySelectedDate = sdf.parse(dayOfMonth + "-" + monthOfYear + "-" + year);
                            String calenderStrFrmt = CommonUtils.dgDateToString(mySelectedDate);
                            // Keeps the caller-facing date in step with the pick, so the result's
                            // selected_date reflects the new date.
                            myCurrentCalenderDate = calenderStrFrmt;

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(mySelectedDate);

                            boolean yearRequired;
                            int selectedYear = cal.get(Calendar.YEAR);
                            // Same 1904 rule as the edit loader: that year is displayed without a
                            // year part.
                            int defaultYearValue = 1904;

                            //Find case is for current year or for every year.
                            if (selectedYear != defaultYearValue) {
                                yearRequired = true;
                            } else {
                                yearRequired = false;
                            }
                            String textFormattedDate = CommonUtils.getCustomDateString(mySelectedDate, yearRequired);
                            myEditTextAddEventsDate.setText(textFormattedDate);
                        } catch (ParseException exDateFormat) {
                            exDateFormat.printStackTrace();
                        }
                    }
                });
                mpd.show(getFragmentManager(), "DatePicker");

            }
        });
        // Set on click listener to back button
        myButtonBackAddEvents.setOnClickListener(new View.OnClickListener() {
            // Back only finishes; no result is set, so the caller receives the default cancelled
            // result.
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        // Set on item selected listener to spinner
        mySpinnerAddEventsReminder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1, int pos, long arg3) {
                // The chosen text goes into a view tag because the save handler reads the tag, not
                // the edit text.
                String pickupTimeValue = myArrayListReminderDay.get(pos).toString();
                mySpinnerAddEventsReminder.setTag(R.string.tag_seleted_days, pickupTimeValue);
                myEditTextAddEventsReminder.setText((pickupTimeValue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Mirrors the reminder spinner: the tag carries the repeat choice for saving and the text
        // field shows it.
        mySpinnerRepeatAddEvents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1, int pos, long arg3) {
                String repeatEventValue = myArrayListRepeatEvent.get(pos).toString();
                mySpinnerRepeatAddEvents.setTag(R.string.tag_repeat_selection, repeatEventValue);
                myEditTextRepeatAddEvent.setText((repeatEventValue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // A null tag makes toString throw, which is caught as an empty id, so a label without a
        // contact opens the picker while a stored id opens the contact view.
        myTextViewSelectContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //if contact id is empty then call contact . else view contact.
                String contactTag = "";
                try {
                    contactTag = myTextViewSelectContact.getTag().toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    contactTag = "";
                }
                if (contactTag.isEmpty()) {
                    callContact();
                } else {

                    viewContact(contactTag);
                }
            }
        });

        // Clearing resets both text and tag, so the next click opens the picker and a save writes
        // an empty ContactId.
        myImageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myTextViewSelectContact.setText("Select Contact");
                myTextViewSelectContact.setTag("");
            }
        });
    }

    /**
     * Launches the external contact list only when both read and write contact permissions are
     * granted; otherwise it returns false and launches nothing.
     */
    private boolean callDeviceContact() {
        String path = "ContactJsonPath";
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int permissionCheckWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckWrite == PackageManager.PERMISSION_GRANTED)  {
            String basePath = (CommonUtils.SDCardBasePath);
            String jsonPath = "/Contacts";
            File folderPath = new File(basePath + jsonPath );
            String fileName = "/ContactData.json";
            String filePath = folderPath + fileName;
            File fileToDelete = new File(filePath);
            // The old ContactData.json is removed first so the result handler cannot read a stale
            // selection; the child is told to write to this path through the ContactJsonPath
            // extra.
            fileToDelete.delete();

            Intent intent = new Intent(AddEventsActivity.this, com.valviria.contactlistnewlib.MainActivity.class);
            intent.putExtra(path, filePath);
            intent.putExtra("singleSelectionType", true);
            intent.putExtra("hideAddMode", false);
            intent.putExtra("contactGroupName", this.getResources().getString(R.string.contact_group_name));


            ///Fill custom requested json for available filters
            JSONObject requestedDataJson = new JSONObject();
            // Request JSON for the contact list: empty object and group filters, with name and
            // photo display switched on.
            CommonUtils.putStringToJson(requestedDataJson, "ObjectId", "");
            CommonUtils.putStringToJson(requestedDataJson, "GroupId", "");
            CommonUtils.putStringToJson(requestedDataJson, "ShowName", "true");
            CommonUtils.putStringToJson(requestedDataJson, "ShowPhoto", "true");

            intent.putExtra("RequiredLibDataJson",requestedDataJson.toString());
            // Request code 803 routes the returned file path to the first branch of
            // onActivityResult.
            startActivityForResult(intent, 803);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Clears the contact state shared through CommonUtils before opening the single-selection
     * picker; request code 136 routes its result to onActivityResult.
     */
    private void callContact(){
        CommonUtils.ClearAllContactVariables();
        Intent i = new Intent(AddEventsActivity.this,DgContactActivity.class);
        i.putExtra("singleSelectionType", true);
        i.putExtra("hideContactSelection", false);
        i.putExtra("hideContactDoneButton", true);
        startActivityForResult(i, 136);
    }

    /**
     * Loads the contact for the id and opens the contact screen in its edit open mode with
     * view_mode set; any failure falls back to picking a new contact.
     */
    private void viewContact(String contactId){

        try {
            // Get selected contact based on given contact id
            JSONArray selectedContactJsonArray;
            JSONObject selectedContactJsonObject = new JSONObject();
            String dbFilePath = CommonUtils.SDCardBasePath + "/SqliteFolder/BrandXpressContacts.sqlite";
            File databasePath = new File(dbFilePath);
            DBHandlerVBContactDetails dbHandler = new DBHandlerVBContactDetails(this,databasePath.getAbsolutePath());

            // An empty lookup makes getJSONObject(0) throw; that is caught, and an empty object is
            // passed on.
            selectedContactJsonArray = CommonUtils.getContactJsonArrayList(dbHandler.getSelectedContact(contactId));

            try {
                selectedContactJsonObject = selectedContactJsonArray.getJSONObject(0);
            } catch (JSONException exContact) {
                exContact.printStackTrace();
            }

            // Parse numeric contact id
            int parsedContactId = Integer.parseInt(contactId);

            // The id was parsed as an int just above, so a non-numeric tag throws
            // NumberFormatException and lands in the outer catch.
            Intent actionIntent = new Intent(AddEventsActivity.this, AddNewDgContactActivity.class);
            actionIntent.putExtra("AddContactActivityOpenMode", "edit");
            actionIntent.putExtra("ContactId", parsedContactId);


            actionIntent.putExtra("SelectedContactJsonObject", selectedContactJsonObject != null ? selectedContactJsonObject.toString() : "");
            actionIntent.putExtra("view_mode",true);

            startActivityForResult(actionIntent, 137);
        }
        catch (Exception ex){
            // Any error shows "8902: Contact Does't Exist..." and then opens the picker so the
            // user can choose again.
            ex.printStackTrace();
            String msg = mySpErrorPrefix + "02: Contact Does't Exist, Please Select another contact.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            callContact();

        }

    }

    /**
     * Handles two request codes: 803 from the external contact list (file based) and 136 from the
     * in-app picker (JSON extra); other codes only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 803){
            // Needs both data and RESULT_OK; when the child flags an error extra, a toast is shown
            // and nothing changes.
            if (data != null && resultCode == RESULT_OK) {
                boolean errorCallBack = data.getBooleanExtra("error", false);
                if (!errorCallBack) {
                    String contactsJsonPath = data.getStringExtra("contactsJsonPath");
                    String contactsJson = "";
                    int selectedContactCount = data.getIntExtra("SelectedContactCount",0);
                    String homeClicked = data.getStringExtra("HomeClick");
                    // A HomeClick of "true" means the user left the list without choosing, so the
                    // file is not read.
                    if(!homeClicked.equals("true")){
                        contactsJson = CommonUtils.readFile(contactsJsonPath);
                        try{
                            JSONObject masterJsonObject = new JSONObject(contactsJson);
                            String errorCode = CommonUtils.getStringFromJson(masterJsonObject,"Error","");
                            if(errorCode.isEmpty()){
                                //Error code not present.Get all contact json and add them.
                                try{
                                    // Runs only when the file's JSON has no Error value; a missing
                                    // Contacts array is caught by the inner catch.
                                    JSONArray contactJsonArray = masterJsonObject.getJSONArray("Contacts");
                                    String contName = "";
                                    JSONObject contactJsonObject = new JSONObject();
                                    // Each contact's dates are rewritten in place from yyyy-MM-dd
                                    // to MM/dd/yyyy: BirthDay, Anniversary and each EventList
                                    // entry's EventDate.
                                    for(int index = 0;index<contactJsonArray.length();index++) {
                                        contactJsonObject = contactJsonArray.getJSONObject(index);
                                        contName = CommonUtils.getStringFromJson(contactJsonObject,"Name","");

                                        //conversions for birthday
                                        String bDay = CommonUtils.getStringFromJson(contactJsonObject,"BirthDay","");
                                        bDay = changeContactDateFormat(bDay,"yyyy-MM-dd", "MM/dd/yyyy");
                                        CommonUtils.putStringToJson(contactJsonObject,"BirthDay",bDay);
                                        //conversions for anniversary
                                        String annDay = CommonUtils.getStringFromJson(contactJsonObject,"Anniversary","");
                                        annDay = changeContactDateFormat(annDay,"yyyy-MM-dd", "MM/dd/yyyy");
                                        CommonUtils.putStringToJson(contactJsonObject,"Anniversary",annDay);
                                        //COnversions for event list
                                        JSONArray evenListArray = new JSONArray();
                                        // A contact without EventList throws here; that is caught,
                                        // the array stays empty and the event loop is skipped.
                                        try{
                                            evenListArray = contactJsonObject.getJSONArray("EventList");
                                        }
                                        catch (JSONException ex){
                                            ex.printStackTrace();
                                        }
                                        if(evenListArray != null && evenListArray.length() > 0){
                                            JSONObject eventContactJson = new JSONObject();
                                            for(int eventIndex = 0;eventIndex<evenListArray.length();eventIndex++) {
                                                eventContactJson = evenListArray.getJSONObject(eventIndex);
                                                String eventDate = CommonUtils.getStringFromJson(eventContactJson,"EventDate","");
                                                eventDate = changeContactDateFormat(eventDate,"yyyy-MM-dd", "MM/dd/yyyy");
                                                CommonUtils.putStringToJson(eventContactJson,"EventDate",eventDate);

                                            }
                                        }
                                        // The label is overwritten on every pass, so after several
                                        // contacts the last one remains; the tag here holds the
                                        // whole contact JSONObject, not an id string.
                                        myTextViewSelectContact.setText(contName);
                                        myTextViewSelectContact.setTag(contactJsonObject);
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                        catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }
                }
                else{
                    String msg = "Error04 - Unable to load contacts.";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(requestCode == 136){
             // The picker returns the contact as JSON; the label shows the joined name and the tag
             // keeps only the ContactId string.
             if(data != null && resultCode == RESULT_OK){
                 String selectedContactJsonString = data.getStringExtra("SelectedContactJsonObject");
                 try {
                     JSONObject selectedContactJsonObject = new JSONObject(selectedContactJsonString);
                     String contactId = CommonUtils.getStringFromJson(selectedContactJsonObject, "ContactId", "");
                     String firstName = CommonUtils.getStringFromJson(selectedContactJsonObject, "ContactFirstName", "");
                     String lastName = CommonUtils.getStringFromJson(selectedContactJsonObject, "ContactLastName", "");

                     String fullName = "";
                     if (!firstName.isEmpty() && !lastName.isEmpty())
                         fullName = firstName + " " + lastName;
                     else
                         fullName = firstName + lastName;

                     myTextViewSelectContact.setText(fullName);
                     myTextViewSelectContact.setTextColor(getResources().getColor(R.color.activity_main_new_text_color));
                     myTextViewSelectContact.setTag(contactId);
                 }catch (JSONException ex){
                     ex.printStackTrace();
                 }
             }
        }

        // The base class is called after the local branches for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reparses a date string with the input pattern through CommonUtils and formats it with the
     * output pattern, so a yyyy-MM-dd value comes back as MM/dd/yyyy.
     */
    private String changeContactDateFormat(String dateString,String inputDateFormat,String outputDateFormat){
        String resultDate = "";
        SimpleDateFormat inputDateFormatObject = new SimpleDateFormat(inputDateFormat);
        Date dateIn = CommonUtils.convertStringToDate(dateString,inputDateFormatObject);

        SimpleDateFormat outputDateFormatformatter = new SimpleDateFormat(outputDateFormat);
        resultDate = outputDateFormatformatter.format(dateIn);
        return resultDate;
    }
    /**
     * Hides the soft keyboard through the clicked view's window token.
     */
    private void hideSoftKeyboard(AddEventsActivity v, View view) {
        InputMethodManager imm = (InputMethodManager) v.getSystemService(
                AddEventsActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /*
     * Go back to previous page
     */
    private void backClicked() {
        finish();
    }

    /*
     * Set array list to reminder days spinner
     */
    private void setReminderDaysSpinner() {
        // The option order sets the spinner positions, and the texts themselves are what get saved
        // as Reminder and later matched by indexOf when editing, so rewording an entry stops older
        // events from matching.
        myArrayListReminderDay.add("Same day");
        myArrayListReminderDay.add("1 day before");
        myArrayListReminderDay.add("2 day before");
        myArrayListReminderDay.add("3 day before");
        myArrayListReminderDay.add("4 day before");
        myArrayListReminderDay.add("5 day before");

        if (myArrayListReminderDay.size() > 0) {
            myReminderDayAdapter = new ReminderDayAdapter(this);
            mySpinnerAddEventsReminder.setAdapter(myReminderDayAdapter);
            // Get a selected remainder day from text view
            String selectedDays = myEditTextAddEventsReminder.getText().toString();
            // Default selected days are "Same day"
            selectedDays = (selectedDays.isEmpty()) ? "Same day" : selectedDays;

            // indexOf returns -1 when the stored text is not one of the options, and that value is
            // passed to setSelection as is. The tag is set here directly so the save handler finds
            // a value even before any selection callback fires.
            int spinnerPosition = myArrayListReminderDay.indexOf(selectedDays);
            // Set tag
            mySpinnerAddEventsReminder.setTag(R.string.tag_seleted_days, selectedDays);
            // Set selection to spinner
            mySpinnerAddEventsReminder.setSelection(spinnerPosition);
        }
    }


    /*
     * Set array list to repeat Event spinner
     */
    private void setRepeatEventSpinner() {
        // Like the reminder list, these texts are saved as Repeat and later matched by indexOf;
        // "Every Year" is also the value the save handler uses when the user agrees to a yearly
        // repeat.
        myArrayListRepeatEvent.add("Do not repeat");
        myArrayListRepeatEvent.add("Monthly");
        myArrayListRepeatEvent.add("Quarterly");// 3 Months
        myArrayListRepeatEvent.add("Half Yearly"); // 6 Months
        myArrayListRepeatEvent.add("Every Year"); // 12 months

        if (myArrayListRepeatEvent.size() > 0) {
            myRepeatEventAdapter = new RepeatEventAdapter(this);
            mySpinnerRepeatAddEvents.setAdapter(myRepeatEventAdapter);
            // Get a selected repeat option from text view
            String selectedDays = myEditTextRepeatAddEvent.getText().toString();
            // Default selection is "Do not repeat"
            selectedDays = (selectedDays.isEmpty()) ? "Do not repeat" : selectedDays;

            // Same -1 behaviour as the reminder spinner when the stored text matches no option;
            // the tag set below gives save a value right away.
            int spinnerPosition = myArrayListRepeatEvent.indexOf(selectedDays);
            // Set tag
            mySpinnerRepeatAddEvents.setTag(R.string.tag_repeat_selection, selectedDays);
            // Set selection to spinner
            mySpinnerRepeatAddEvents.setSelection(spinnerPosition);
        }
    }


    /**
     * Buttons one to four need no action on this screen.
     */
    @Override
    public void FragmentButtonClickOneComplete(String message, String messegeType, View clickedView) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String message, String messegeType, View clickedView) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String message, String messegeType, View clickedView) {

    }

    @Override
    public void FragmentButtonClickFourComplete(String message, String messegeType, View clickedView) {
    }

    /**
     * Save action: reads the title, the tag-held reminder and repeat choices, the note and
     * mySelectedDate, checks them and hands them to callAddEvent.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String message, String messegeType, View clickedView) {
        final String eventTitle = myEditTextAddEventsTitle.getText().toString();
        // Both tags are set during onCreate's spinner setup, so they exist by the time any
        // fragment button can be pressed.
        final String eventReminder = mySpinnerAddEventsReminder.getTag(R.string.tag_seleted_days).toString();
        final String eventNote = myEditTextAddEventsNote.getText().toString();
        final String eventRepeat = mySpinnerRepeatAddEvents.getTag(R.string.tag_repeat_selection).toString();

        String eventDate = "";

        // Date format
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");


        try {
            // The date goes out as MM/dd/yyyy, the same format the edit loader parses.
            eventDate = format.format(mySelectedDate);
        } catch (Exception ex) {
            ex.printStackTrace();
            eventDate = "";
        }

        CommonUtils.dgDateToString(mySelectedDate);

        // An empty title shows the "8901 - Error" alert, and nothing is saved or returned.
        if (eventTitle.isEmpty()) {
            String eventTitleError = mySpErrorPrefix + "01 - Error: Please enter Event Title.";
            CommonUtils.showAlertDialogWithFinishActivity(AddEventsActivity.this, eventTitleError, CommonUtils.AlertTitle,
                    false, CommonUtils.NO_RESULT, null);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(mySelectedDate);
            int year = cal.get(Calendar.YEAR);
            // A 1904 date marked "Do not repeat" asks whether it should repeat every year. Yes
            // saves it as "Every Year", No shows a prompt to include the year and nothing is
            // saved; any other combination saves right away.
            int defaultYearValue = 1904;

            //Find case is for current year or for every year.
            if (year == defaultYearValue && eventRepeat.equals("Do not repeat")) {
               // Copied to a final local so the anonymous dialog listener can capture it.
               final String eventDateFinal = eventDate;
                showMessageOKCancel(AddEventsActivity.this, "Do you want to repeat this event every year ?", CommonUtils.AlertTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String finalReminderDate = eventDateFinal;
                        String finalTitle = eventTitle;
                        String finalRepeat = "Every Year";
                        String finalReminder = eventReminder;
                        callAddEvent(finalTitle,finalReminderDate,finalReminder,eventNote, finalRepeat);
                    }
                });
            }
            else{
                callAddEvent(eventTitle,eventDate,eventReminder,eventNote, eventRepeat);

            }
        }
    }

    /**
     * Builds the event JSON with Version "1" and the kept EventId, returns it as eventData along
     * with selected_date, and finishes with RESULT_OK.
     */
    private void callAddEvent(String eventTitle, String eventDate, String eventReminder, String eventNote, String eventRepeat){
        String version = "1", title = "", note = "", repeat = "";
        String eventJSon = "";
        title = eventTitle;
        note = eventNote;
        repeat = eventRepeat;
        String contactId = "";
        JSONObject contDataJsonObject = new JSONObject();
        String contactTag = "";
        try {
            // A null tag throws inside the try and leaves ContactId empty; a tag that holds a
            // JSONObject is written as that object's JSON text.
            contactTag = myTextViewSelectContact.getTag().toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(!contactTag.isEmpty()){
            contactId = contactTag;
        }


        try {
            contDataJsonObject.put("Version", version);
            contDataJsonObject.put("EventId", myEventId);
            contDataJsonObject.put("Title", title);
            contDataJsonObject.put("ReminderDate",eventDate);
            contDataJsonObject.put("Reminder", eventReminder);
            contDataJsonObject.put("Note", note);
            contDataJsonObject.put("Repeat", repeat);
            contDataJsonObject.put("ContactId", contactId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // convert json object to string
        eventJSon = contDataJsonObject.toString();
        // The caller reads eventData and selected_date from this intent; finish must follow
        // setResult for the result to be delivered.
        Intent intent = new Intent();
        intent.putExtra("eventData", eventJSon);
        intent.putExtra("selected_date", myCurrentCalenderDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Two-button confirmation: "Yes" runs the given listener, and "No" opens a second alert, so
     * only "Yes" leads to a save.
     */
    private void showMessageOKCancel(final Activity theActivity, String message, final String theTitle, DialogInterface.OnClickListener okListener) {

        AlertDialog dialog = new AlertDialog.Builder(theActivity)
                .setTitle(theTitle).setMessage(message)
                .setPositiveButton("Yes", okListener)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CommonUtils.showAlertDialogWithFinishActivity(theActivity, "Please include year in selected date.", theTitle,
                                false, CommonUtils.NO_RESULT, null);
                    }
                })
                .create();
        dialog.show();
    }

    /*
     * Adapter for reminder days spinner
     */
    private class ReminderDayAdapter extends BaseAdapter {
        /**
         * Adapter that reads the activity's reminder list directly, so it reflects whatever the
         * list holds when the spinner asks; item ids are just the positions.
         */
        private LayoutInflater mInflater;
        private Context myContext;


        public ReminderDayAdapter(Context context) {
            myContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myArrayListReminderDay.size();
        }


        @Override
        public Object getItem(int position) {
            return myArrayListReminderDay.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its TextView is cached in a
            // holder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {

                // new holder and set tag
                convertView = mInflater.inflate(R.layout.spinner_item, null);
                // Find view by Id
                holder = new ViewHolder();
                holder.myTextViewReminderDay = (TextView) convertView
                        .findViewById(R.id.textViewSpinnerItem);
                convertView.setTag(holder);
            }

            // fill data
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                String day = myArrayListReminderDay.get(position).toString();
                holder.myTextViewReminderDay.setText(day);

            }
            return convertView;
        }

        private class ViewHolder {
            TextView myTextViewReminderDay;
        }
    }


    /*
     * Adapter for repeat event spinner
     */
    private class RepeatEventAdapter extends BaseAdapter {
        /**
         * Same pattern as the reminder adapter, but backed by the repeat list.
         */
        private LayoutInflater mInflater;
        private Context myContext;


        public RepeatEventAdapter(Context context) {
            myContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myArrayListRepeatEvent.size();
        }


        @Override
        public Object getItem(int position) {
            return myArrayListRepeatEvent.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderRepeatEvent holder;
            // Inflates spinner_item once per new row and caches its TextView in the tag-held
            // holder for reuse.
            if (convertView == null) {

                // new holder and set tag
                convertView = mInflater.inflate(R.layout.spinner_item, null);
                // Find view by Id
                holder = new ViewHolderRepeatEvent();
                holder.myTextViewRepeatEvent = (TextView) convertView
                        .findViewById(R.id.textViewSpinnerItem);
                convertView.setTag(holder);
            }

            // fill data
            if (convertView != null) {
                holder = (ViewHolderRepeatEvent) convertView.getTag();
                String day = myArrayListRepeatEvent.get(position).toString();
                holder.myTextViewRepeatEvent.setText(day);

            }
            return convertView;
        }

        private class ViewHolderRepeatEvent {
            TextView myTextViewRepeatEvent;
        }
    }
}
