/*
 * Lists reminder events from Data/ReminderEvent.json under CommonUtils.SDCardBasePath and lets the
 * user add, edit and delete them, or turn picked contacts' birthdays and anniversaries into
 * events. onCreate moves past Quarterly and Half Yearly dates forward in the file. loadEventList
 * then parses the file into myUpcomingEventArrayList, giving repeating entries a display date, and
 * callEventList sorts and binds that list. Editor and contact-picker results arrive in
 * onActivityResult, which merges them into the JSON, writing through a Temp copy where shown, and
 * the list is then rebuilt from disk. myRemiderEventJsonFile is assigned in loadEventList, so that
 * call must come before any handler that reads it.
 */
package com.valviria.bx.prasadiklib;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own header views and as the ButtonsFragment button handler.
 * The fragment is built from the MyEventsFragmentJson.json asset loaded in onCreate, and its
 * button callbacks arrive in the FragmentButtonClick...Complete methods below.
 */
public class MyEventsActivity extends AppCompatActivity implements View.OnClickListener,
        ButtonsFragment.FragmentButtonClickHandler {

    private Button myButtonBackMyEvents;
    private ImageView myImageViewHomeMyEvents;
    private final String mySpErrorPrefix = "88";
    private ListView myListViewMyEvents;

    private TextView myTextViewNoEventFound;

    /**
     * Holds the last JSON object parsed from or written to the reminder file. loadEventList,
     * onActivityResult and createVBContactEvent reassign it, but display always comes from
     * myUpcomingEventArrayList.
     */
    JSONObject myEventListJsonObj;
    /**
     * Rebuilt as a new list on every loadEventList call, then sorted in place by callEventList.
     * Adapter positions index into this sorted order.
     */
    private ArrayList<ReminderEventData> myUpcomingEventArrayList;
    /**
     * Points at the Data/ReminderEvent.json file; it stays null until loadEventList first runs.
     */
    private File myRemiderEventJsonFile;
    /**
     * Raw text of the fragment asset, handed to ButtonsFragment under the "fragmentString"
     * argument.
     */
    private String myGetFragmentstring="";
    /**
     * Selected date in MM/dd/yyyy, used as the cutoff for non-repeating events and forwarded to
     * AddEventsActivity as "selected_date". It stays empty when the activity is started without
     * extras.
     */
    private String myCurrentCalenderDate = "";
    private int myLoadEventListMode = 1;
    private ImageView myImageViewSyncMyEvents;

    /**
     * Set to true after contact events are created or an event is deleted.
     */
    private boolean myIsUpdated = false;
    /**
     * Sent back to the caller as the "settingChanged" extra when the back button finishes the
     * activity.
     */
    private boolean mySettingChanged = false;



    /**
     * Runs setup in a fixed order: views, then listeners, then the fragment.
     * updateRepeatEventDates must run before loadEventList so the file already holds the
     * moved-forward Quarterly and Half Yearly dates when the list is read. callEventList comes
     * last because it needs the list that loadEventList fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_events);
        CommonUtils.setCommonVariables(this,this);
        CommonUtils.closeOnCrashApp(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Converts the caller's dd-MM-yyyy string into the MM/dd/yyyy form that every parser
            // in this class uses, so 15-01-N becomes 01/15/N.
            myCurrentCalenderDate =  CommonUtils.changeDateFormat(extras.getString("selected_date"), "dd-MM-yyyy", "MM/dd/yyyy");
        }

        initializeAllControls();

        setListenerToAllControls();

        try {
            // The fragment container's height is forced to the shared bottom-bar height kept in
            // CommonUtils.cuBottomViewHeight.
            final FrameLayout frameLayoutFragmentContainer = (FrameLayout) findViewById((R.id.frameLayoutContainer));
            ViewGroup.LayoutParams params=frameLayoutFragmentContainer.getLayoutParams();
            params.height = CommonUtils.cuBottomViewHeight;
            frameLayoutFragmentContainer.setLayoutParams(params);
            // The fragment is added only on a fresh start. After recreation the fragment manager
            // restores the existing fragment, and adding another would stack a duplicate.
            if (savedInstanceState == null)
            {
                myGetFragmentstring = CommonUtils.readFileFromAssets("MyEventsFragmentJson.json", this);
                try {
                    // Parsing only checks that the asset is valid JSON. On failure it rethrows
                    // with a code string, the outer catch prints it, and no fragment is added.
                    JSONObject jsonobject = new JSONObject(myGetFragmentstring);
                } catch (JSONException e) {
                    throw  new JSONException("03");
                }
                ButtonsFragment aFragment = new ButtonsFragment();
                Bundle args = new Bundle();
                args.putString("fragmentString",myGetFragmentstring);
                aFragment.setArguments(args);

                getFragmentManager().beginTransaction()
                        .add(R.id.frameLayoutContainer,aFragment ).commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The file must be corrected before loadEventList reads it.
        updateRepeatEventDates();

        loadEventList();

        callEventList();
    }

    private void initializeAllControls() {

        myImageViewHomeMyEvents = (ImageView) findViewById(R.id.imageViewHomeMyEvents);
        myButtonBackMyEvents = (Button) findViewById(R.id.buttonBackMyEvents);
        myListViewMyEvents = (ListView) findViewById(R.id.listViewMyEvents);
        myTextViewNoEventFound = (TextView) findViewById(R.id.textViewNoEventFound);
        myImageViewSyncMyEvents = (ImageView) findViewById(R.id.imageViewSyncMyEvents);
    }

    private void setListenerToAllControls() {


        myButtonBackMyEvents.setOnClickListener(this);
        myImageViewHomeMyEvents.setOnClickListener(this);
        myImageViewSyncMyEvents.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back button reports settingChanged as false, whatever value the field held before.
        if (view.getId() == R.id.buttonBackMyEvents)
        {
            mySettingChanged = false;
            backClicked();
        }
    }
    void backClicked()
    {
        // Finishing with RESULT_OK and an empty intent plus the flag lets the caller tell a normal
        // back press from a cancel.
        Intent intent = new Intent();
        intent.putExtra("settingChanged",mySettingChanged);
        setResult(RESULT_OK,intent);
        finish();
    }
    /**
     * Reads the reminder file and moves each past Quarterly or Half Yearly date forward, three or
     * six months at a time, until it is no longer in the past. The file is rewritten only when at
     * least one date moved. A missing or empty file does nothing.
     */
    private void updateRepeatEventDates() {


        String remiderEventJsonFilePath = CommonUtils.SDCardBasePath + "/Data/ReminderEvent.json";
        File aRemiderEventJsonFile = new File(remiderEventJsonFilePath);
        JSONObject eventListJsonObj = new JSONObject();
        if(aRemiderEventJsonFile.exists()) {
            String reminderEventJsonFileData = CommonUtils.readFile(aRemiderEventJsonFile.getAbsolutePath());
            if (!reminderEventJsonFileData.isEmpty()) {
                try {
                    boolean isFileChanged = false;
                    eventListJsonObj = new JSONObject(reminderEventJsonFileData);
                    JSONArray aReminderList;
                    // If the file has no "Reminders" array, getJSONArray throws and the outer
                    // catch skips the whole update, so nothing is written.
                    aReminderList = eventListJsonObj.getJSONArray("Reminders");
                    for (int i = 0; i < aReminderList.length(); i++) {
                        // Each entry has its own try, so one malformed reminder does not stop the
                        // rest from being processed.
                        try {
                            JSONObject aReminderObj = aReminderList.getJSONObject(i);
                            String aDate = CommonUtils.getStringFromJson(aReminderObj,"ReminderDate","").trim();
                            String aRepeat = CommonUtils.getStringFromJson(aReminderObj,"Repeat","Do not repeat");
                            Calendar today;

                            // Here a missing Repeat defaults to "Do not repeat", so such entries
                            // are left alone. loadEventList uses a different default for the same
                            // key.
                            if(!aRepeat.equals("Do not repeat")) {
                                // Past quarterly and half yearly events are moved forward until they are upcoming again.
                                boolean isChanged = false;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

                                    today = Calendar.getInstance();
                                    today.setTime(new Date());
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(sdf.parse(aDate));
                                    // Dates in a later year than today never count as passed. For
                                    // example, a date in year N+1 is skipped while today is in
                                    // year N.
                                    if (calendar.get(Calendar.YEAR) <= today.get(Calendar.YEAR)) {
                                        // Same year with a month at or after today's: the date has
                                        // passed only when it falls in today's month on an earlier
                                        // day. For example, on the 20th, an entry dated the 10th
                                        // of this month counts as passed, while one dated the 10th
                                        // of next month does not.
                                        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                                                && calendar.get(Calendar.MONTH) >= today.get(Calendar.MONTH)) {
                                            if (calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                                                    && calendar.get(Calendar.DATE) < today.get(Calendar.DATE)) {

                                                isChanged = true;
                                            }
                                        } else {

                                            // Earlier year, or earlier month index than today: the
                                            // remaining-days check decides.
                                            isChanged = CommonUtils.getRemainingDaysFromCurrentDate(aDate) < 0;
                                        }
                                    }

                                    // Only Quarterly and Half Yearly dates are moved in the file.
                                    // Monthly and Every Year entries keep their stored date here,
                                    // and loadEventList works out their shown date.
                                    boolean isQuarterly = false;
                                    boolean isHalfYearly = false;
                                    if (isChanged) {
                                        if (aRepeat.equals("Quarterly")) isQuarterly = true;
                                        else if (aRepeat.equals("Half Yearly")) isHalfYearly = true;
                                    }

                                    // Calendar months are zero based, so +4 and +7 give the 1-based month three and six months later.
                                    if(isQuarterly) {

                                        // Each pass adds three months and re-checks. For example,
                                        // "01/15/N" with month index 0 becomes "4/15/N", and so on
                                        // until the helper reports zero or more remaining days.
                                        while (CommonUtils.getRemainingDaysFromCurrentDate(aDate) < 0) {
                                            int aMonth = calendar.get(Calendar.MONTH) + 4;
                                            if (aMonth > 12) {
                                                aMonth = aMonth - 12;
                                                int aYear = calendar.get(Calendar.YEAR) + 1;
                                                // Past December the month wraps and the year rolls.
                                                // For example, "10/15/N" has month index 9, 9 + 4 =
                                                // 13, which becomes month 1, giving "1/15/N+1". The
                                                // day text between the two slashes is kept.
                                                aDate = aMonth + "/" + aDate.substring(aDate.indexOf("/") + 1, aDate.lastIndexOf("/")) + "/" + aYear;
                                            } else {

                                                // Everything after the first slash (day and year) is
                                                // kept and only the month text is replaced. The new
                                                // month has no leading zero, for example "4/15/N",
                                                // which the MM/dd/yyyy parse on the next step still
                                                // reads as April.
                                                aDate = aMonth + "/" + aDate.substring(aDate.indexOf("/") + 1);
                                            }

                                            isFileChanged = true;
                                            // The calendar is moved to the new date so the next
                                            // pass adds to the updated month, not the original
                                            // one.
                                            calendar.setTime(sdf.parse(aDate));
                                        }

                                    }else if(isHalfYearly){

                                        while (CommonUtils.getRemainingDaysFromCurrentDate(aDate) < 0) {
                                            // Half Yearly adds six months per pass. For example,
                                            // "09/10/N" has month index 8, 8 + 7 = 15, which wraps
                                            // to 3, giving "3/10/N+1".
                                            int aMonth = calendar.get(Calendar.MONTH) + 7;
                                            if (aMonth > 12) {
                                                aMonth = aMonth - 12;
                                                int aYear = calendar.get(Calendar.YEAR) + 1;
                                                aDate = aMonth + "/" + aDate.substring(aDate.indexOf("/") + 1, aDate.lastIndexOf("/")) + "/" + aYear;
                                            } else {

                                                aDate = aMonth + "/" + aDate.substring(aDate.indexOf("/") + 1);
                                            }

                                            isFileChanged = true;
                                            calendar.setTime(sdf.parse(aDate));
                                        }

                                    }

                                } catch (Exception e) {
                                    // Any parse failure stops the moving early. aDate keeps
                                    // whatever value it had reached and is still written back
                                    // below.
                                    e.printStackTrace();
                                }
                                // The date is written back for every repeating entry, changed or
                                // not. The file on disk changes only when isFileChanged is set.
                                CommonUtils.putStringToJson(aReminderObj, "ReminderDate", aDate);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The reminder objects were changed in place inside aReminderList, so putting
                    // the same array back just keeps the structure explicit before saving.
                    eventListJsonObj.put("Reminders", aReminderList);
                    if(isFileChanged){

                        CommonUtils.writeFileToSDcard(aRemiderEventJsonFile.getAbsolutePath(), eventListJsonObj.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Parses the reminder file into a fresh myUpcomingEventArrayList. It keeps non-repeating
     * events dated after the selected date and all repeating events, and gives repeating ones a
     * display date in mDate. Returns true, after clearing a settings value and showing the
     * empty-list text, only when the file does not exist. Otherwise it returns false, even if
     * parsing failed.
     */
    private boolean loadEventList() {
        String remiderEventJsonFilePath = CommonUtils.SDCardBasePath + "/Data/ReminderEvent.json";
        // This assignment is what later handlers rely on when they read or write
        // myRemiderEventJsonFile.
        myRemiderEventJsonFile = new File(remiderEventJsonFilePath);
        // A new list on each call means a reload never duplicates entries. The adapter from an
        // earlier call still holds the old list until callEventList replaces it.
        myUpcomingEventArrayList = new ArrayList<>();
        ArrayList<ReminderEventData> theArrayListEventdata = myUpcomingEventArrayList;

        if(myRemiderEventJsonFile.exists()) {

            String reminderEventJsonFileData = CommonUtils.readFile(myRemiderEventJsonFile.getAbsolutePath());

            if (!reminderEventJsonFileData.isEmpty()) {
                try {

                    myEventListJsonObj = new JSONObject(reminderEventJsonFileData);
                    JSONArray reminderArray;
                    JSONObject reminderObj;
                    String reminder = "";
                    String title = "";
                    String date = "";
                    String eventId = "";
                    String deviceEvntId = "";
                    String note = "";
                    String repeat = "";
                    String contactId = "";
                    // Without a "Reminders" array the outer catch ends parsing and the list stays
                    // empty.
                    reminderArray = myEventListJsonObj.getJSONArray("Reminders");
                    for (int i = 0; i < reminderArray.length(); i++) {
                        try {
                            reminderObj = reminderArray.getJSONObject(i);
                            if (reminderObj != null) {
                                title = CommonUtils.getStringFromJson(reminderObj,"Title","");
                                date = CommonUtils.getStringFromJson(reminderObj,"ReminderDate","").trim();
                                reminder = CommonUtils.getStringFromJson(reminderObj,"Reminder","");
                                note = CommonUtils.getStringFromJson(reminderObj,"Note","");
                                eventId = CommonUtils.getStringFromJson(reminderObj,"EventId","");
                                // A missing Repeat reads as "false", which is not "Do not repeat",
                                // so such an entry takes the repeating path below.
                                repeat = CommonUtils.getStringFromJson(reminderObj,"Repeat","false");
                                contactId = CommonUtils.getStringFromJson(reminderObj,"ContactId","");
                                deviceEvntId = CommonUtils.getStringFromJson(reminderObj,"DeviceEventId","");

                                ReminderEventData aReminderEventData = new ReminderEventData();
                                aReminderEventData.mTitle = title;
                                aReminderEventData.mDate = date;
                                aReminderEventData.mReminderDay = reminder;
                                aReminderEventData.mNote = note;
                                aReminderEventData.mEventId = eventId;
                                aReminderEventData.mDeviceId = deviceEvntId;

                                aReminderEventData.repeat = repeat;
                                aReminderEventData.mContactId = contactId;
                                aReminderEventData.mContactName = "";
                                boolean isAddingEvent = true;

                                // Non-repeating events are kept only when checkEventDate finds
                                // them strictly after the selected date. Repeating events are
                                // always kept.
                                if ((repeat.equals("Do not repeat") && !checkEventDate(date))) {
                                    isAddingEvent = false;
                                }else{
                                    isAddingEvent = true;
                                }
                                // Repeating events are shown on their next occurrence.
                                if(isAddingEvent && !repeat.equals("Do not repeat")) {

                                        // If the stored date cannot be parsed, mDate keeps the
                                        // stored string and the entry is still added.
                                        try {
                                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

                                        Calendar today = Calendar.getInstance();
                                        today.setTime(new Date());
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(sdf.parse(date));
                                        String aRevisedDate = date;
                                        // Only events in the current or an earlier year get a
                                        // revised date. Those in a future year show their stored
                                        // date.
                                        if (calendar.get(Calendar.YEAR) <= today.get(Calendar.YEAR)) {

                                                boolean isAMonth = false;
                                                boolean isAYear = false;
                                                if (calendar.get(Calendar.MONTH) >= today.get(Calendar.MONTH)) {
                                                    // Same month with the day already passed: Monthly
                                                    // moves to next month and Every Year moves to next
                                                    // year. Any other repeat sets neither flag and falls
                                                    // to the current-year branch. A Monthly event of an
                                                    // earlier year whose day has passed this month also
                                                    // moves to next month.
                                                    if (calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                                                            && calendar.get(Calendar.DATE) < today.get(Calendar.DATE)) {


                                                            if (repeat.equals("Monthly")) {
                                                                isAMonth = true;
                                                            } else if (repeat.equals("Every Year")) {
                                                                isAYear = true;
                                                            }
                                                    } else if (repeat.equals("Monthly")
                                                            && calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                                                            && calendar.get(Calendar.DATE) < today.get(Calendar.DATE)) {
                                                        isAMonth = true;
                                                    }
                                                }else{
                                                    // Earlier month: other repeats move to next year. Monthly
                                                    // moves to next month when the day has passed, and is
                                                    // otherwise shown in this month.
                                                    if (repeat.equals("Monthly")
                                                            && calendar.get(Calendar.DATE) < today.get(Calendar.DATE)) {
                                                        isAMonth = true;
                                                    }
                                                    isAYear = !repeat.equals("Monthly");
                                                }


                                                        if (isAMonth) {

                                                            // today's zero-based month + 1 is the current
                                                            // 1-based month, and the second +1 gives next month.
                                                            // For example, with today in March (index 2) and a
                                                            // Monthly event "01/10/N-2" on the 20th, the
                                                            // earlier-month branch sets isAMonth, giving
                                                            // "4/10/N" where N is today's year.
                                                            int aMonth = today.get(Calendar.MONTH) + 1;
                                                            aMonth = aMonth + 1;
                                                            if (aMonth > 12) {
                                                                aMonth = aMonth - 12;
                                                                int aYear = today.get(Calendar.YEAR) + 1;
                                                                // When today is in December, 11 + 2 = 13 wraps to 1
                                                                // and the year becomes today's year + 1.
                                                                // substring(3, 5) is the dd field of a zero-padded
                                                                // MM/dd/yyyy date, for example "10" from "01/10/N".
                                                                aRevisedDate =  aMonth + "/" + date.substring(3, 5) + "/" + aYear;
                                                            } else {

                                                                // This keeps the stored day and uses today's year.
                                                                aRevisedDate = aMonth + "/" + date.substring(3, 5) + "/" + today.get(Calendar.YEAR);
                                                            }


                                                    }else if(isAYear){
                                                            // A February 29 event moves to the next leap year,
                                                            // so it is never shown on a date that does not
                                                            // exist.
                                                            boolean isFeb29 = false;
                                                            if(date.contains("02/29"))isFeb29=true;
                                                            if(isFeb29){
                                                                String aNewLeapYear = addNextLeapYear(date);
                                                                aRevisedDate = aNewLeapYear;
                                                            }else {

                                                                    // Other yearly events keep their MM/dd and take next
                                                                    // year. For example, "07/04/N-3" becomes "07/04/N+1"
                                                                    // when today is in year N.
                                                                    int aYear = today.get(Calendar.YEAR) + 1;
                                                                    aRevisedDate = date.substring(0, 5) + "/" + aYear;

                                                            }


                                                    }else{

                                                            // This is only the displayed date. The stored
                                                            // ReminderDate is left as it was.
                                                            // A Monthly event that started before today takes this
                                                            // month; others keep their own month.
                                                            aRevisedDate = String.format(Locale.US, "%02d/%02d/%d",
                                                                    (repeat.equals("Monthly") && calendar.before(today) ? today.get(Calendar.MONTH) : calendar.get(Calendar.MONTH)) + 1,
                                                                    calendar.get(Calendar.DATE), today.get(Calendar.YEAR));

                                                    }
                                        }
                                            // Only the in-memory display date is set; nothing is
                                            // written to the file here.
                                            aReminderEventData.mDate = aRevisedDate;

                                    } catch (ParseException e) {
                                            e.printStackTrace();
                                    }
                                }
                                if(isAddingEvent) theArrayListEventdata.add(aReminderEventData);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached whenever the file exists, including when it was empty or failed to parse.
            // callEventList then shows the empty text if nothing was added.
            return false;
        }
        else{
            // The settings value under "event_query_date_time_string|" plus the logged-in user id
            // is cleared when there is no reminder file.
            CommonUtils.setSettingPreference(this, "event_query_date_time_string|" + CommonUtils.LoggedUserId,"");
            myListViewMyEvents.setVisibility(View.GONE);
            myTextViewNoEventFound.setVisibility(View.VISIBLE);
            return true;
        }

    }
    private  void  callEventList(){
        // Visibility is reset first because loadEventList may have hidden the list when the file
        // was missing.
        myListViewMyEvents.setVisibility(View.VISIBLE);
        myTextViewNoEventFound.setVisibility(View.GONE);

        if (myUpcomingEventArrayList.size() > 0) {

            // The sort is done in place, so adapter positions used by click and delete match this
            // order.
            Collections.sort(myUpcomingEventArrayList, new ReminderByDate());
            // A new adapter is made on every call, bound to the list that loadEventList most
            // recently built.
            MyEventsAdepter myEventsAdepter = new MyEventsAdepter(MyEventsActivity.this, myUpcomingEventArrayList);
        myListViewMyEvents.setAdapter(myEventsAdepter);
        }
        else{

            myListViewMyEvents.setVisibility(View.GONE);
            myTextViewNoEventFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the given date's MM/dd with the first leap year after the current year. Checking
     * starts at next year, so if the current year is itself a leap year it is skipped. For
     * example, "02/29/N-8" becomes "02/29/L", where L is the first leap year after N.
     */
    public static String addNextLeapYear(String theDate){
        String newDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        boolean isNotNosLeapYear = false;
        int currentYear = today.get(Calendar.YEAR);
        int nosLeapYear = 0;
        do {

            currentYear = currentYear + 1;
            Calendar nosCalendar = Calendar.getInstance();
            nosCalendar.set(Calendar.YEAR,currentYear);
            // A year has more than 365 days exactly when it is a leap year. The calendar starts at
            // now, and only its year is changed before asking.
            isNotNosLeapYear =  nosCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)>365;
            if(isNotNosLeapYear){
                nosLeapYear = currentYear;
            }

        }while (!isNotNosLeapYear);
        // substring(0, 5) keeps "MM/dd" from a zero-padded date, for example "02/29".
        newDate = theDate.substring(0,5)+"/"+ nosLeapYear;
        return newDate;
    }

    /**
     * Returns true only when the event date is strictly later than myCurrentCalenderDate. An event
     * on the selected day itself returns false. Any parse failure, for example an empty selected
     * date, also returns false, which hides that non-repeating event.
     */
    private Boolean checkEventDate(String theEventDate){
        Boolean checkEventDate = false;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            Date eventDate  =  sdf.parse(theEventDate);
            Date myCurrentdate  =  sdf.parse(myCurrentCalenderDate);
            if(eventDate.getTime() > myCurrentdate.getTime()){
                checkEventDate =  true;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return checkEventDate;
    }


    /**
     * Orders entries by mDate in MM/dd/yyyy. Dates that fail to parse sort after all
     * others.
     */
    private class ReminderByDate implements Comparator<ReminderEventData> {
        /**
         * Compares the parsed dates' epoch milliseconds: equal gives 0, a later first date gives 1
         * and an earlier one gives -1. The "MM/dd/yyyy" format also accepts the non-padded dates
         * that updateRepeatEventDates writes.
         */
        @Override
        public int compare(ReminderEventData first, ReminderEventData second) {

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                Date firstDate  =  sdf.parse(first.mDate);
                Date sencondDate  =  sdf.parse(second.mDate);
                if(firstDate.getTime() == sencondDate.getTime()) return 0;
                if(firstDate.getTime() >= sencondDate.getTime()){
                    return  1;
                }
                else{
                    return  -1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // Only one side may have failed. Boolean.compare(true, false) is 1, so an
                // unparsable first entry sorts after a parsable second one, and two unparsable
                // entries compare as 0.
                return Boolean.compare(isUnparsable(sdf, first.mDate), isUnparsable(sdf, second.mDate));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;

        }

        private boolean isUnparsable(SimpleDateFormat theSdf, String theDate) {
            // The ParsePosition form of parse returns null instead of throwing, which gives a
            // plain yes or no for each side.
            return theSdf.parse(theDate, new ParsePosition(0)) == null;
        }
    }

    /**
     * Fragment button one opens the in-app contact picker; its result comes back under request
     * code 136.
     */
    @Override
    public void FragmentButtonClickOneComplete(String buttonResJsonPatch, String theFragmentResJsonString, View view) {
   callContact();
}
/**
 * Buttons two to four have no action on this screen.
 */
@Override
public void FragmentButtonClickTwoComplete(String buttonResJsonPatch, String theFragmentResJsonString, View view) {

}

    @Override
public void FragmentButtonClickThreeComplete(String buttonResJsonPatch, String theFragmentResJsonString, View view) {
}

    @Override
public void FragmentButtonClickFourComplete(String buttonResJsonPatch, String theFragmentResJsonString, View view) {
}

    /**
     * Fragment button five opens an empty event editor for the selected date. The saved event
     * comes back under request code 135.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String buttonResJsonPatch, String theFragmentResJsonString, View view) {
        Intent aAddEventsActivity = new Intent(MyEventsActivity.this,AddEventsActivity.class);
        aAddEventsActivity.putExtra("selected_date", myCurrentCalenderDate);
        startActivityForResult(aAddEventsActivity,135);
    }



    /**
     * Shared contact-selection state in CommonUtils is cleared before the picker opens, so earlier
     * choices do not carry over. The picker allows multiple selection, and its chosen contacts
     * come back as "selectedContactList".
     */
    private void callContact()
    {
        CommonUtils.ClearAllContactVariables();
        Intent aContactIntent;
        aContactIntent = new Intent(MyEventsActivity.this,DgContactActivity.class);

        aContactIntent.putExtra("singleSelectionType",false);
        aContactIntent.putExtra("hideContactSelection",false);
        aContactIntent.putExtra("hideContactDoneButton",false);
        startActivityForResult(aContactIntent, 136);
    }


    /**
     * Starts the device contact library only when both READ_CONTACTS and WRITE_CONTACTS are
     * already granted, and returns whether it did. Permissions are not requested here, so without
     * them the result is false and nothing opens.
     */
    private boolean callDeviceContact() {
        boolean result = false;

        if (  ActivityCompat.checkSelfPermission(MyEventsActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission(MyEventsActivity.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            String contactsBasePath = CommonUtils.SDCardBasePath+ "/Contacts";

            String relativeDataApiPath            = "ContactData.json";

            File ContactsDir = new File(contactsBasePath);
            File newcontactDataJsonFile = new File(ContactsDir + "/" + relativeDataApiPath);


            // Any earlier ContactData.json is deleted so the file read after the result comes only
            // from this pick.
            if (newcontactDataJsonFile.exists()) {
                newcontactDataJsonFile.delete();
            }

            Intent aIntent = new Intent(MyEventsActivity.this, com.valviria.contactlistnewlib.MainActivity.class);

            aIntent.putExtra("ContactJsonPath", newcontactDataJsonFile.getAbsolutePath());
            aIntent.putExtra("singleSelectionType", false);
            aIntent.putExtra("TitleContactList", "Device \n Contacts");
            aIntent.putExtra("setDoneButtonAtBotton", true);
            aIntent.putExtra("hideAddMode", false);
            aIntent.putExtra("showSelectAllMode", true);
            aIntent.putExtra("showHomeButton", true);
            aIntent.putExtra("isWriteToLogFile",false);
            aIntent.putExtra("contactGroupName", getResources().getString(R.string.contact_group_name));
            // Settings object for the library, sent as the "RequiredLibDataJson" extra with empty
            // ids and both name and photo display turned on.
            JSONObject jsonobject = new JSONObject();
            CommonUtils.putStringToJson(jsonobject,"ObjectId","");
            CommonUtils.putStringToJson(jsonobject,"GroupId","");
            CommonUtils.putStringToJson(jsonobject,"ShowName","true");
            CommonUtils.putStringToJson(jsonobject,"ShowPhoto","true");

            aIntent.putExtra("RequiredLibDataJson",jsonobject.toString());
            // Request code 143 routes the result to the device-contact branch of onActivityResult.
            startActivityForResult(aIntent, 143);

            result = true;
        }
        return result;
    }

    /**
     * Sends each result to its own branch by request code: 135 for the event editor, 143 for
     * device contacts and 136 for the in-app contact picker. Results that are not RESULT_OK, or
     * have no data, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 135){
            if(resultCode == RESULT_OK && data != null){
                String remiderEventTempJsonFilePath = CommonUtils.SDCardBasePath + "/Temp/ReminderEvent.json";
                File remiderEventTempJsonFile = new File(remiderEventTempJsonFilePath);
                String eventData = data.getStringExtra("eventData");
                JSONObject eventDataJson = null;
                // Needs myRemiderEventJsonFile, which loadEventList set during onCreate.
                String reminderEventJsonFileData = CommonUtils.readFile(myRemiderEventJsonFile.getAbsolutePath());


                Boolean isUpdateOldEventData = false;

                String editingEventId = "";
                JSONArray reminderArray = null;
                JSONObject oldTotallEventObj = null;
                int lastId = 0;
                try {
                    // If eventData or the stored file fails to parse, the matching variable stays
                    // null and the steps below fall back as noted.
                    eventDataJson = new JSONObject(eventData);
                    editingEventId = CommonUtils.getStringFromJson(eventDataJson, "EventId", "");
                    oldTotallEventObj = new JSONObject(reminderEventJsonFileData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // A missing or non-numeric lastId counts as 0, so the next new id becomes 1.
                    lastId = Integer.parseInt(CommonUtils.getStringFromJson(oldTotallEventObj, "lastId", ""));
                }catch (Exception e){
                    e.printStackTrace();
                    lastId = 0;
                }

                try {
                        // When the stored file could not be parsed, oldTotallEventObj is null
                        // here. The resulting exception is caught below, and a fresh object and
                        // array are created further down.
                        reminderArray = oldTotallEventObj.getJSONArray("Reminders");

                    if(!editingEventId.isEmpty()) {
                        for (int i = 0; i < reminderArray.length(); i++) {
                            JSONObject aReminderObj = reminderArray.getJSONObject(i);

                            String eventId = CommonUtils.getStringFromJson(aReminderObj, "EventId", "");


                            // Ids match case-insensitively. The edited fields are copied onto the
                            // stored entry, its EventId is kept, and it gets a fresh
                            // DeviceEventId. For example, with lastId "7", the edited entry gets
                            // DeviceEventId "8" and lastId is stored as "8".
                            if (editingEventId.equalsIgnoreCase(eventId)) {
                                CommonUtils.putStringToJson(aReminderObj, "Title", CommonUtils.getStringFromJson(eventDataJson, "Title", ""));
                                CommonUtils.putStringToJson(aReminderObj, "ReminderDate", CommonUtils.getStringFromJson(eventDataJson, "ReminderDate", ""));
                                CommonUtils.putStringToJson(aReminderObj, "Reminder", CommonUtils.getStringFromJson(eventDataJson, "Reminder", ""));
                                CommonUtils.putStringToJson(aReminderObj, "Note", CommonUtils.getStringFromJson(eventDataJson, "Note", ""));
                                CommonUtils.putStringToJson(aReminderObj, "Repeat", CommonUtils.getStringFromJson(eventDataJson, "Repeat", "Do not repeat"));
                                CommonUtils.putStringToJson(aReminderObj, "ContactId", CommonUtils.getStringFromJson(eventDataJson, "ContactId", ""));
                                isUpdateOldEventData = true;
                                lastId = lastId + 1;
                                CommonUtils.putStringToJson(aReminderObj, "DeviceEventId", lastId + "");
                                CommonUtils.putStringToJson(oldTotallEventObj, "lastId", lastId + "");

                                break;
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new event, or an edit whose id was not found, is appended. With lastId "7" it
                // gets DeviceEventId "8", and also EventId "8" when it had none.
                if(!isUpdateOldEventData) {

                    if(oldTotallEventObj == null){
                        oldTotallEventObj = new JSONObject();
                    }

                    if(reminderArray == null){
                        reminderArray = new JSONArray();
                    }
                    try {
                        lastId = lastId + 1;

                        CommonUtils.putStringToJson(eventDataJson, "DeviceEventId", lastId + "");
                        if(editingEventId.isEmpty()) {
                            CommonUtils.putStringToJson(eventDataJson, "EventId", lastId + "");
                        }
                        reminderArray.put(eventDataJson);

                        oldTotallEventObj.put("Reminders", reminderArray);

                        CommonUtils.putStringToJson(oldTotallEventObj,"lastId",lastId+"");
                        // The file-level Version is set to "1" each time this path saves.
                        CommonUtils.putStringToJson(oldTotallEventObj,"Version","1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The merged JSON goes to Temp first. The data file is replaced by copying only if
                // that temp file exists, and the temp file is then deleted.
                CommonUtils.writeFileToSDcard(remiderEventTempJsonFile.getAbsolutePath(),oldTotallEventObj.toString());

                myEventListJsonObj = oldTotallEventObj;
                try {
                    if (remiderEventTempJsonFile.exists()) {
                        CommonUtils.copyDirectoryOrFile(remiderEventTempJsonFile, myRemiderEventJsonFile);

                        CommonUtils.DeleteRecursiveFolder(remiderEventTempJsonFile,true,false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The list is rebuilt from disk so the new or edited event appears at its sorted
                // position.
                loadEventList();
callEventList();
myListViewMyEvents.invalidateViews();
            }
        }else if(requestCode == 143) {
            if (data != null && resultCode == RESULT_OK) {
                if (!data.getBooleanExtra("error", false))
                {
                    String contactJsonFilePath = data.getStringExtra("contactsJsonPath");
                    int selectedContactCount = data.getIntExtra("SelectedContactCount", 0);
                    // Pressing home in the picker ends here without reading the contact file.
                    boolean homeClick = data.getStringExtra("HomeClick").equals("true");
                    if (!homeClick) {
                        String contactJsonData = CommonUtils.readFile(contactJsonFilePath);
                        try {
                            JSONObject contactObj = new JSONObject(contactJsonData);
                            String error = CommonUtils.getStringFromJson(contactObj, "Error", "");
                            if(error.isEmpty()) {
                                JSONArray contactArray = contactObj.getJSONArray("Contacts");


                                boolean isEmptyEventFound = false;
                                // A missing or empty EventList string counts as no events. The
                                // first contact without events is enough to ask whether
                                // placeholder events should be made.
                                for (int i = 0; i < contactArray.length(); i++) {
                                    JSONArray eventList = new JSONArray();
                                    String eventListStr = CommonUtils.getStringFromJson(contactArray.getJSONObject(i), "EventList", "");
                                    if(eventListStr !=null && !eventListStr.isEmpty()){
                                        eventList = new JSONArray(eventListStr);
                                    }

                                    if (eventList.length() <= 0) {

                                        isEmptyEventFound = true;
                                        break;
                                    }

                                }
                                if (isEmptyEventFound) {
                                    askForCreateNewEvent(contactJsonFilePath);

                                } else {
                                    // Every picked contact has at least one event, so events are
                                    // created without placeholders.
                                    createContactEvent(contactJsonFilePath, false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                } else {
                    // The library set its "error" flag, so the contact file is not read.
                    Toast.makeText(this, "Error04 - Unable to load contacts.", Toast.LENGTH_LONG).show();

                }
            }
        }else if(requestCode== 136){
               // The picker returns its selection as a JSON array string under
               // "selectedContactList".
               if(data!=null && resultCode==RESULT_OK){


                   String contactListString=data.getStringExtra("selectedContactList");
                   JSONArray contactJsonData = new JSONArray();
                   ArrayList<ContactEventData> aArrayEventContactData = new ArrayList<>();
                   try {
                       JSONArray contactArray = new JSONArray(contactListString);

                       boolean isEmptyEventFound = false;
                       for (int i = 0; i < contactArray.length(); i++) {
                           JSONObject contactEventObj = contactArray.getJSONObject(i);
                           String muzaddinId =CommonUtils.getStringFromJson(contactEventObj,"ContactId","");

                           String deviceRecordId =CommonUtils.getStringFromJson(contactEventObj,"DeviceRecordId","");

                           String dob =CommonUtils.getStringFromJson(contactEventObj,"ContactDateOfBirth","");

                           String anniversity =CommonUtils.getStringFromJson(contactEventObj,"ContactAnniversary","");
                           // The portal_empty_date resource string stands for no date and is
                           // treated like an empty field.
                           if(dob.equals(getResources().getString(R.string.portal_empty_date))){
                               dob = "";
                           }
                           if(anniversity.equals(getResources().getString(R.string.portal_empty_date))){
                               anniversity = "";
                           }
                           // One contact with neither date is enough to ask, so the scan stops
                           // there.
                           if(dob.isEmpty() && anniversity.isEmpty()){
                               isEmptyEventFound =  true;
                               break;

                           }


                       }



                       if(isEmptyEventFound){
                           // The array goes to the dialog as its JSON text. askForCreateNewEvent
                           // tells it apart from a device file path by whether it parses as an
                           // array.
                           askForCreateNewEvent(contactArray.toString());


                       }else{
                           createVBContactEvent(contactArray,false);
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }


               }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The argument is a JSON array of contacts, or else a device contact file path. Both answers create events. Yes also
     * creates a dated-today placeholder for contacts with no dates, and No skips those contacts.
     */
    private void askForCreateNewEvent(String theContactJsonPath) {
        // Reuses the delete_dialog layout, relabelling its two buttons as Yes and No.
        final Dialog dialog = new Dialog(MyEventsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);
        TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);
        dialogMessageTextView.setText( "Do you want to create new events for contacts without any dates?");
        Button buttonAlbumDelete = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
        buttonAlbumDelete.setText("Yes");
        Button buttonAlbumCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
        buttonAlbumCancel.setText("No");

        buttonAlbumDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONArray contactJsonData = new JSONArray();

                try {
                    // A successful parse means the text is an in-app contact array. Yes then
                    // creates events including placeholders for contacts without dates.
                    contactJsonData = new JSONArray(theContactJsonPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Not a contact array, so the text is a device contact file path.
                    createContactEvent(theContactJsonPath, true);
                    dialog.dismiss();
                    return;
                }
              createVBContactEvent(contactJsonData,true);
                dialog.dismiss();
            }

        });


        buttonAlbumCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONArray contactJsonData = new JSONArray();

                try {
                    contactJsonData = new JSONArray(theContactJsonPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Not a contact array, so the text is a device contact file path.
                    createContactEvent(theContactJsonPath, false);
                    dialog.dismiss();
                    return;
                }
                // No passes false, so contacts without dates get no event.
                createVBContactEvent(contactJsonData,false);
                dialog.dismiss();
            }

        });

        // The dialog is not dismissed by touching its buttons until a handler above finishes its
        // event creation.
        dialog.show();
    }
    /**
     * Event creation from the device contact file is done by CommonUtils.createContactEventList.
     * This method only rebuilds and redraws the list afterwards.
     */
    private void createContactEvent(String contactJsonFilePath,boolean isCreateNewEvent) {
        CommonUtils.createContactEventList(contactJsonFilePath, isCreateNewEvent);
        loadEventList();

        callEventList();
        myListViewMyEvents.invalidateViews();
    }

    /**
     * Adds one yearly event per known birthday or anniversary of each contact, plus a dated-today
     * placeholder for contacts without dates when the flag is set. It continues numbering from the
     * stored lastId, saves through a Temp copy, and reloads the list.
     */
    private void createVBContactEvent(JSONArray theVbContactList,boolean isCreateEventForEmptyDate) {

        String remiderEventTempJsonFilePath = CommonUtils.SDCardBasePath + "/Temp/ReminderEvent.json";
        File remiderEventTempJsonFile = new File(remiderEventTempJsonFilePath);

        String reminderEventJsonFileData = CommonUtils.readFile(myRemiderEventJsonFile.getAbsolutePath());
        JSONArray reminderArray = new JSONArray();
        JSONObject oldEventObj = null;
        int lastId  = 0;
        try {
            // An empty file starts a fresh object, so the first events get ids from 1.
            if(!reminderEventJsonFileData.isEmpty()) {
                oldEventObj = new JSONObject(reminderEventJsonFileData);
            }
            if(oldEventObj==null){
                oldEventObj = new JSONObject();
            }


                // Reminders is read as text and parsed again. If it is absent, parsing "" throws,
                // and reminderArray stays the empty array made above, while lastId has already
                // been read.
                String reminders = CommonUtils.getStringFromJson(oldEventObj, "Reminders", "");
                lastId = Integer.parseInt(CommonUtils.getStringFromJson(oldEventObj, "lastId", "" + lastId));
                reminderArray = new JSONArray(reminders);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        int aContactCount = theVbContactList.length();

        // Each contact has its own try, so one bad contact does not stop the others.
        for(int i = 0 ; i < theVbContactList.length(); i++) {
            JSONArray eventList = new JSONArray();


            try {
                JSONObject contactObj =  theVbContactList.getJSONObject(i);
                String contactMuzaddinID = CommonUtils.getStringFromJson(contactObj,"ContactId","");



                    String firstName = CommonUtils.getStringFromJson(contactObj, "ContactFirstName", "");
                    String lastName = CommonUtils.getStringFromJson(contactObj, "ContactLastName", "");

                    String contactName = "";
                    // A space is added only when both names are present. For example, "A" and "B"
                    // give "A B", and "A" with an empty last name gives "A".
                    if (!firstName.isEmpty() && !lastName.isEmpty()) {
                        contactName = firstName + " " + lastName;
                    } else {
                        contactName = firstName + lastName;
                    }

                    String dob = CommonUtils.getStringFromJson(contactObj, "ContactDateOfBirth", "");
                    String Anniversary = CommonUtils.getStringFromJson(contactObj, "ContactAnniversary", "");
                    if (dob.equals(getResources().getString(R.string.portal_empty_date))) {
                        dob = "";
                    }
                    if (Anniversary.equals(getResources().getString(R.string.portal_empty_date))) {
                        Anniversary = "";
                    }

                    // The keys of this object, BirthDay and Anniversary, become the suffix of each
                    // event's title.
                    JSONObject contactDateObj = new JSONObject();

                    contactDateObj.put("BirthDay", dob);

                    contactDateObj.put("Anniversary", Anniversary);

                    // Contacts with no date are skipped unless placeholders were requested.
                    if (!dob.isEmpty() || !Anniversary.isEmpty() || isCreateEventForEmptyDate) {
                        String eventTitle = "";
                        String eventDate = "";


                        Iterator<String> keys = contactDateObj.keys();
                        if (dob.isEmpty() && Anniversary.isEmpty() ) {
                            String newEventTitle = contactName +" - New Event";
                            // The placeholder is dated today and does not repeat, so
                            // checkEventDate shows it only when the selected date is before today.
                            String currentDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());


                            // The same counter gives both EventId and DeviceEventId. On this path
                            // they are stored as JSON numbers, not strings.
                            lastId = lastId + 1;
                            try {
                                JSONObject aReminderObj = new JSONObject();

                                aReminderObj.put("Version", "2");
                                aReminderObj.put("EventId", lastId);
                                aReminderObj.put("Title", newEventTitle);
                                aReminderObj.put("ReminderDate", currentDate);
                                aReminderObj.put("Reminder", "Same day");
                                aReminderObj.put("Note", "");
                                aReminderObj.put("DeviceEventId", lastId);
                                aReminderObj.put("Repeat",  "Do not repeat");
                                aReminderObj.put("ContactId",   contactMuzaddinID);
                                reminderArray.put(aReminderObj);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                        else {


                                while (keys.hasNext()) {
                                    try {
                                        String key = keys.next();
                                        String keyDate = CommonUtils.getStringFromJson(contactDateObj, key, "");
                                        String changedData = "";
                                        changedData  = CommonUtils.changeDateFormat(keyDate, "MM/dd/yyyy", "MM/dd/yyyy");
                                        // A date the helper returns as empty makes no event for
                                        // that key.
                                        if (changedData.isEmpty()) continue;
                                        eventDate = changedData;

                                        eventTitle = contactName + " - " + key;


                                        // For example, with stored lastId 7, a contact with both
                                        // dates gets events 8 and 9, and lastId is saved as "9".
                                        lastId = lastId + 1;
                                        JSONObject aReminderObj = new JSONObject();

                                        aReminderObj.put("Version", "2");
                                        aReminderObj.put("EventId", lastId);
                                        aReminderObj.put("Title", eventTitle);
                                        aReminderObj.put("ReminderDate", eventDate);
                                        aReminderObj.put("Reminder", "Same day");
                                        aReminderObj.put("Note", "");
                                        aReminderObj.put("Repeat", key == "Anniversary" ? "Every Year" : "Every Year");
                                        aReminderObj.put("DeviceEventId", lastId);
                                        aReminderObj.put("ContactId", contactMuzaddinID);
                                        reminderArray.put(aReminderObj);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                    }

            }catch (Exception e){
                e.printStackTrace();
            }


        }
        if(oldEventObj == null){
            oldEventObj = new JSONObject();
        }

        try {
            oldEventObj.put("Reminders", reminderArray);

            // Saving lastId lets the next creation continue the numbering without reusing ids.
            CommonUtils.putStringToJson(oldEventObj, "lastId", "" + lastId);
            CommonUtils.putStringToJson(oldEventObj, "Version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The temp file is written first. The old data file is then deleted, the temp file copied
        // into its place, and the temp file removed.
        CommonUtils.writeFileToSdCard(remiderEventTempJsonFile, oldEventObj.toString(), true);

        myEventListJsonObj = oldEventObj;
        try {
            if (remiderEventTempJsonFile.exists()) {
                CommonUtils.DeleteRecursiveFolder(myRemiderEventJsonFile,true,false);
                CommonUtils.copyDirectoryOrFile(remiderEventTempJsonFile, myRemiderEventJsonFile);
                CommonUtils.DeleteRecursiveFolder(remiderEventTempJsonFile,true,false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        myIsUpdated = true;
        loadEventList();
        callEventList();
        myListViewMyEvents.invalidateViews();
    }

    /**
     * pos indexes the sorted list given by the adapter. The event ids are read from it only when
     * Delete is pressed.
     */
    private void deleteMessageDialog(Context theContext,final int pos,final ArrayList<ReminderEventData> theArrayListEventdata) {
        final Dialog dialog = new Dialog(theContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_message);
        TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);
        dialogMessageTextView.setText("Would you Like to Delete this Event.");
        Button buttonAlbumDelete = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button buttonAlbumCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);

        buttonAlbumDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String muzadinEventId = theArrayListEventdata.get(pos).mEventId;
                String deviceEventId = theArrayListEventdata.get(pos).mDeviceId;

                if(!muzadinEventId.isEmpty() && !muzadinEventId.equals("0")) {
                    // Both branches flag the update and remove by both ids. removeEventData then
                    // decides which id matches.
                    myIsUpdated = true;
                    removeEventData(muzadinEventId,deviceEventId);
                }else{
                    myIsUpdated = true;
                    removeEventData(muzadinEventId,deviceEventId);
                }


                // cancel() closes the dialog after the list has been reloaded.
                dialog.cancel();
            }

        });


        buttonAlbumCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }

        });

        dialog.show();
    }


    /**
     * Removes the first event matching the given event id or device event id and reloads the list.
     * @param theMuzaddinId - Event id to match.
     * @param theDeviceEventId - Device event id to match.
     * @return true if an event was removed.
     */
    private Boolean removeEventData(String theMuzaddinId,String theDeviceEventId) {
        // Walks the stored Reminders in order and removes the first entry matched by EventId, or
        // failing that by DeviceEventId. Empty or "0" ids are never used to match. For example, an
        // entry with EventId "0" and DeviceEventId "12" can be removed only by device id "12".
        String jsonStringFilePath = myRemiderEventJsonFile.getAbsolutePath();
        String data = CommonUtils.readFile(jsonStringFilePath);
        JSONObject jsonObjectData = null;
        boolean isFound =  false;
        try {
            jsonObjectData = new JSONObject(data);

            JSONArray eventArrayList = jsonObjectData.getJSONArray("Reminders");
            for (int i = 0; i < eventArrayList.length(); i++) {
                JSONObject jsonObj = eventArrayList.getJSONObject(i);

                String muzadinEventId = CommonUtils.getStringFromJson(jsonObj,"EventId","");
                String aDeviceEventId= CommonUtils.getStringFromJson(jsonObj,"DeviceEventId","");
                if(!theMuzaddinId.isEmpty()&& !theMuzaddinId.equals("0")){
                    if(theMuzaddinId.equalsIgnoreCase(muzadinEventId)){
                        eventArrayList.remove(i);
                        isFound = true;
                        break;
                    }
                }
                if(!theDeviceEventId.isEmpty()&& !theDeviceEventId.equals("0")){
                    if(theDeviceEventId.equalsIgnoreCase(aDeviceEventId)){
                        eventArrayList.remove(i);
                        isFound = true;
                        break;
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The file is written back whether or not a match was found, then the list is rebuilt and
        // rebound.
        CommonUtils.writeFileToSDcard(myRemiderEventJsonFile.getAbsolutePath(), jsonObjectData.toString());
        loadEventList();
        callEventList();
return isFound;
    }

    /**
     *
     * getCount() - Returns the number of items in the Event List Data
     * getItem()-  Return the ArrayListeventData item of position
     * getItemId() - Returns values according to the positions of the list data
     */

    private class MyEventsAdepter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<ReminderEventData> mArrayListReminderEventData = null;

        /**
         * Keeps the context for colour lookups and the list whose positions match the ListView
         * rows.
         */
        public MyEventsAdepter(Context context, ArrayList<ReminderEventData> arraylistReminderEventData) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mContext = context;
            mArrayListReminderEventData = arraylistReminderEventData;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return mArrayListReminderEventData.size();
        }

        @Override
        public Object getItem(int pos) {
            return mArrayListReminderEventData.get(pos);

        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses recycled rows through a ViewHolder kept in the view tag. It fills in the day, the
         * short month and the title, and attaches click-to-edit and long-press-to-delete handlers
         * for this position.
         */
        @Override
        public View getView(final int pos, View view, ViewGroup parent) {


            ViewHolder view_holder ;
            if(view == null) {
                // The row is inflated with no parent and has its child views looked up once. The
                // holder is then stored in the tag for later reuse.
                view = mInflater.inflate(R.layout.event_list_item_layout, null);
                view_holder = new ViewHolder();
                view_holder.myTextViewEventName = (TextView)view.findViewById(R.id.textViewEventName);
                view_holder.myTextViewEventDate = (TextView)view.findViewById(R.id.textViewEventDate);
                // The date view's original colours are kept so a recycled row can be reset after
                // another row tinted it.
                view_holder.myDefaultDateColors = view_holder.myTextViewEventDate.getTextColors();
                view_holder.myTextViewEventMonth = (TextView)view.findViewById(R.id.textViewEventMonth);

                view.setTag(view_holder);
            }


            if(view != null){
                view_holder = (ViewHolder) view.getTag();
                final ReminderEventData aReminderEventData = mArrayListReminderEventData.get(pos);


                String title = aReminderEventData.mTitle;
                String date = aReminderEventData.mDate;

                // An empty date leaves the date and month views untouched.
                if(!date.isEmpty()) {
                    String eventDate = "";
                    String eventMonth = "";
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        Date dateA = sdf.parse(date);
                        // Shows the day as two digits and the month as the locale's short name. A
                        // parse failure leaves both as empty strings.
                        eventDate =(String) DateFormat.format("dd", dateA);
                        eventMonth =(String) DateFormat.format("MMM", dateA);
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                    view_holder.myTextViewEventDate.setText(eventDate);
                    // Events whose EventId is empty or "0" get the design colour. Others get the
                    // saved default, because a recycled view may still carry the tint from another
                    // row.
                    if(aReminderEventData.mEventId.isEmpty() || aReminderEventData.mEventId.equals("0")) {
                        view_holder.myTextViewEventDate.setTextColor(ContextCompat.getColor(mContext, R.color.design_text_background_color_argb));
                    } else {
                        view_holder.myTextViewEventDate.setTextColor(view_holder.myDefaultDateColors);
                    }

                    view_holder.myTextViewEventMonth.setText(eventMonth);
                }
                view_holder.myTextViewEventName.setText(title);

            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looks up the stored JSON entry for this row by EventId or DeviceEventId and
                    // opens it in the editor under request code 135.
                    String theMuzaddinId = mArrayListReminderEventData.get(pos).mEventId;
                    String deviceEventId = mArrayListReminderEventData.get(pos).mDeviceId;
                    String jsonStringFilePath = myRemiderEventJsonFile.getAbsolutePath();
                    String data = CommonUtils.readFile(jsonStringFilePath);
                    JSONArray jsonArray = null;
                    JSONObject jsonObjectData = null;
                    JSONObject editJsonObj  = null;
                    String editingJson = "";
                    try {
                        if(!data.isEmpty()) {
                            jsonObjectData = new JSONObject(data);
                            jsonArray = jsonObjectData.getJSONArray("Reminders");
                            String lastId = CommonUtils.getStringFromJson(jsonObjectData,"lastId","");
                            // The loop does not stop at a match, so when several entries match,
                            // the last one in the array is the one edited.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                String muzadinEventId = CommonUtils.getStringFromJson(jsonObj, "EventId", "");
                                String aDeviceEventId = CommonUtils.getStringFromJson(jsonObj, "DeviceEventId", "");
                                if (!muzadinEventId.isEmpty() && !muzadinEventId.equals("0")) {
                                    if (muzadinEventId.equalsIgnoreCase(theMuzaddinId)) {
                                        editJsonObj = jsonObj;
                                        editingJson = editJsonObj.toString();
                                    }
                                }
                                if (!aDeviceEventId.isEmpty() && !aDeviceEventId.equals("0")) {
                                    if (aDeviceEventId.equalsIgnoreCase(deviceEventId)) {
                                        editJsonObj = jsonObj;
                                        editingJson = editJsonObj.toString();
                                    }
                                }
                       }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When the file is empty or nothing matched, editingJson is "" and the editor
                    // receives an empty eventData.
                    Intent aAddEventsActivity = new Intent(MyEventsActivity.this,AddEventsActivity.class);
                    aAddEventsActivity.putExtra("eventData",editingJson);
                    aAddEventsActivity.putExtra("selected_date", myCurrentCalenderDate);
                    startActivityForResult(aAddEventsActivity,135);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the delete dialog for this position in the same sorted
                    // list.
                    deleteMessageDialog(MyEventsActivity.this,pos,mArrayListReminderEventData);

                    // Returning true consumes the long press, so releasing does not also open the editor.
                    return true;
                }
            });

            return view;
        }


        /**
         * Cached row views. myDefaultDateColors is captured once when the row is inflated.
         */
        private class ViewHolder{
            TextView myTextViewEventDate , myTextViewEventName, myTextViewEventMonth;
            RelativeLayout myRelativeLayoutEventDateDetail;
            ColorStateList myDefaultDateColors;
        }
    }


}
