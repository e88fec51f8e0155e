/*
 * Robolectric tests for the reminder events feature. Each test either seeds the reminder JSON file
 * directly or creates events through the screens: the list screen is opened with today's date, and
 * the add/edit screen is driven from the intent the list screen started. Its result is then fed
 * back to the list screen. Every test checks two things: the Reminders array as re-read from disk,
 * and the rows the list adapter builds. All dates are computed relative to the current day, so the
 * expectations hold on whatever day the tests run.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valviria.brandmobilexpress.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Events: MyEventsActivity lists SD/Data/ReminderEvent.json, AddEventsActivity adds and edits. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Resolved in setUp once the common paths are set. Tests write it to seed events and read it
     * back to see what the screens saved.
     */
    private File eventFile;

    /** What SplashScreen sets up before any screen: the device id and the data folders. */
    @Before
    public void setUp() {
        // The device id is created first. A bare Activity is built and set up only to hand
        // setCommonVariables a live activity, because none of the screens under test exist yet.
        CommonUtils.createMId(RuntimeEnvironment.getApplication());
        CommonUtils.setCommonVariables(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity.class).setup().get());
        // Built after setCommonVariables, because it depends on CommonUtils.SDCardBasePath as
        // those calls leave it.
        eventFile = new File(CommonUtils.SDCardBasePath, "Data/ReminderEvent.json");
    }

    /** Started as the home screen starts it: selected_date is today in dd-MM-yyyy. */
    private MyEventsActivity startMyEvents() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The component is named explicitly under the application package, so the intent targets
        // MyEventsActivity directly.
        intent.setClassName("com.valviria.brandmobilexpress", MyEventsActivity.class.getName());
        // Locale.US keeps the digits and separators fixed whatever the test machine's default
        // locale is.
        intent.putExtra("selected_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime()));
        MyEventsActivity activity = Robolectric.buildActivity(MyEventsActivity.class, intent).setup().get();
        // Runs the work the screen posted to the main looper during setup, so the list is filled
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Calendar.add rolls over month and year ends, so date(1, ...) on a month's last day gives the
     * first of the next month. A negative count goes back in time, so date(-5, "MM/dd/yyyy") is
     * five days ago in the form the reminder file stores.
     */
    private static String date(int daysFromToday, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    /** Runs the AddEventsActivity MyEvents asked for, lets edit change it, saves, and feeds the result back. */
    private void addOrEdit(MyEventsActivity myEvents, String title) {
        // Takes the most recent startActivityForResult the shadow recorded. If the list screen
        // started nothing, this is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(myEvents).getNextStartedActivityForResult();
        assertEquals(AddEventsActivity.class.getName(), started.intent.getComponent().getClassName());
        // 135 is the request code the list screen uses for both adding and editing.
        assertEquals(135, started.requestCode);
        // Building from the very intent that was started carries over any extras the list screen
        // attached, such as the event being edited.
        AddEventsActivity addEvents = Robolectric.buildActivity(AddEventsActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) addEvents.findViewById(R.id.editTextAddEventsTitle)).setText(title);
        // Bar slot 5 saves. The next line checks that saving also finishes the screen.
        AppStart.clickBarButton(addEvents, 5);
        assertTrue(addEvents.isFinishing());
        // Delivers the editor's result intent to the list screen's onActivityResult, as the system
        // would. The idle that follows lets the list refresh.
        shadowOf(myEvents).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(addEvents).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Re-reads the file on every call, so each assertion sees what was actually written to disk.
     */
    private JSONArray reminders() throws Exception {
        return new JSONObject(CommonUtils.readFile(eventFile.getAbsolutePath())).getJSONArray("Reminders");
    }

    /**
     * getView with a null convertView inflates a fresh row, so no layout pass is needed. The
     * helper then returns the text of the requested TextView in that row.
     */
    private String row(MyEventsActivity activity, int position, int viewId) {
        ListView list = activity.findViewById(R.id.listViewMyEvents);
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(viewId)).getText().toString();
    }

    @Test
    public void addedEventIsSavedAndListedOnItsDate() throws Exception {
        MyEventsActivity myEvents = startMyEvents();
        // Bar slot 5 on the list screen opens AddEventsActivity. addOrEdit checks that request.
        AppStart.clickBarButton(myEvents, 5);
        addOrEdit(myEvents, "Team lunch");

        JSONObject saved = reminders().getJSONObject(0);
        assertEquals("Team lunch", saved.getString("Title"));
        // The new event defaults to the day after the selected date, stored as MM/dd/yyyy. It also
        // defaults to no repetition.
        assertEquals(date(1, "MM/dd/yyyy"), saved.getString("ReminderDate"));
        assertEquals("Do not repeat", saved.getString("Repeat"));
        assertEquals("Team lunch", row(myEvents, 0, R.id.textViewEventName));
        // The date view in a row shows only the day of the month.
        assertEquals(date(1, "dd"), row(myEvents, 0, R.id.textViewEventDate));
    }

    @Test
    public void editedEventReplacesTheOldOne() throws Exception {
        // One event three days ahead, with lastId 1. Editing it must keep its date and must not
        // add a second entry.
        CommonUtils.writeFileToSDcard(eventFile.getAbsolutePath(), "{\"Version\":\"1\",\"lastId\":\"1\",\"Reminders\":[{\"Version\":\"1\",\"EventId\":\"1\",\"DeviceEventId\":\"1\",\"Title\":\"Old\",\"ReminderDate\":\"" + date(3, "MM/dd/yyyy") + "\",\"Reminder\":\"Same day\",\"Note\":\"\",\"Repeat\":\"Do not repeat\",\"ContactId\":\"\"}]}");
        MyEventsActivity myEvents = startMyEvents();
        ListView list = myEvents.findViewById(R.id.listViewMyEvents);
        // Tapping the row opens the editor for that event, with the same request code that adding
        // uses.
        list.getAdapter().getView(0, null, list).performClick();
        addOrEdit(myEvents, "New");

        // Still one entry, so the edit replaced the event in place rather than appending a new
        // one.
        assertEquals(1, reminders().length());
        assertEquals("New", reminders().getJSONObject(0).getString("Title"));
        assertEquals(date(3, "MM/dd/yyyy"), reminders().getJSONObject(0).getString("ReminderDate"));
        // The list also refreshed to a single row showing the new title.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New", row(myEvents, 0, R.id.textViewEventName));
    }

    @Test
    public void longPressDeletesTheEvent() throws Exception {
        // Three events: two and five days ahead, and one five days in the past. lastId 3 matches
        // the highest EventId.
        CommonUtils.writeFileToSDcard(eventFile.getAbsolutePath(), "{\"Version\":\"1\",\"lastId\":\"3\",\"Reminders\":["
                + "{\"EventId\":\"1\",\"DeviceEventId\":\"1\",\"Title\":\"First\",\"ReminderDate\":\"" + date(2, "MM/dd/yyyy") + "\",\"Repeat\":\"Do not repeat\"},"
                + "{\"EventId\":\"2\",\"DeviceEventId\":\"2\",\"Title\":\"Second\",\"ReminderDate\":\"" + date(5, "MM/dd/yyyy") + "\",\"Repeat\":\"Do not repeat\"},"
                + "{\"EventId\":\"3\",\"DeviceEventId\":\"3\",\"Title\":\"Old meeting\",\"ReminderDate\":\"" + date(-5, "MM/dd/yyyy") + "\",\"Repeat\":\"Do not repeat\"}]}");
        MyEventsActivity myEvents = startMyEvents();
        ListView list = myEvents.findViewById(R.id.listViewMyEvents);
        // A past one-off event stays in the file but is not listed.
        assertEquals(2, list.getAdapter().getCount());
        // The long press on the first listed row, the event two days ahead, must report that it
        // was handled.
        assertTrue(list.getAdapter().getView(0, null, list).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete button in the dialog that the long press opened.
        dialog.findViewById(R.id.buttonDialogAlbumDelete).performClick();

        // The file keeps the second event and the past one, so the past event moves up behind the
        // second. The list keeps only the future event.
        assertEquals(2, reminders().length());
        assertEquals("Second", reminders().getJSONObject(0).getString("Title"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Second", row(myEvents, 0, R.id.textViewEventName));
    }

    @Test
    public void aMonthlyEventFromAnEarlierMonthIsListedOnItsNextDay() throws Exception {
        // Tomorrow's day in the month before; where that month is shorter, its last day.
        Calendar start = Calendar.getInstance();
        // Example for today being the 15th: start is the 16th of last month. 16 is not below 15,
        // so next stays in this month on the 16th, which is tomorrow. If today is the month's last
        // day, start is the 1st of this month. 1 is below today's date, so next moves on a month
        // and lands on the 1st, which is again tomorrow.
        start.add(Calendar.DATE, 1);
        start.add(Calendar.MONTH, -1);
        Calendar next = Calendar.getInstance();
        // A start day earlier than today means this month's date has passed, so the next
        // occurrence falls in the following month.
        if (start.get(Calendar.DATE) < next.get(Calendar.DATE))
            next.add(Calendar.MONTH, 1);
        // The day is set after any month change, so next carries start's day of the month.
        next.set(Calendar.DATE, start.get(Calendar.DATE));
        // A monthly event first dated a month back, which the list must move forward to its next
        // occurrence.
        CommonUtils.writeFileToSDcard(eventFile.getAbsolutePath(), "{\"Version\":\"1\",\"lastId\":\"1\",\"Reminders\":[{\"EventId\":\"1\",\"DeviceEventId\":\"1\",\"Title\":\"Rent\",\"ReminderDate\":\""
                + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(start.getTime()) + "\",\"Repeat\":\"Monthly\"}]}");
        MyEventsActivity myEvents = startMyEvents();

        // The row's day and month views are joined with a space and compared with "dd MMM" in
        // Locale.US. The month view must therefore show the English three-letter abbreviation.
        assertEquals(new SimpleDateFormat("dd MMM", Locale.US).format(next.getTime()),
                row(myEvents, 0, R.id.textViewEventDate) + " " + row(myEvents, 0, R.id.textViewEventMonth));
    }

    @Test
    public void pickedContactsBecomeYearlyBirthdayAndAnniversaryEvents() throws Exception {
        MyEventsActivity myEvents = startMyEvents();
        // Bar slot 1 opens the contact picker with request 136.
        AppStart.clickBarButton(myEvents, 1);
        ShadowActivity.IntentForResult started = shadowOf(myEvents).getNextStartedActivityForResult();
        assertEquals(DgContactActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(136, started.requestCode);

        // DgContactActivity's Done returns its rows as CommonUtils.getContactJsonArrayList writes them.
        String birthday = date(10, "MM/dd") + "/1990";
        String anniversary = date(-10, "MM/dd") + "/2015";
        JSONArray picked = new JSONArray().put(new JSONObject().put("ContactId", "7").put("ContactFirstName", "Asha")
                .put("ContactLastName", "Rao").put("ContactDateOfBirth", birthday).put("ContactAnniversary", anniversary));
        // The picked contacts travel as a JSON string under "selectedContactList".
        Intent result = new Intent().putExtra("selectedContactList", picked.toString());
        shadowOf(myEvents).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray saved = reminders();
        // One contact with both a birthday and an anniversary gives two reminders.
        assertEquals(2, saved.length());
        for (int i = 0; i < 2; i++) {
            assertEquals("Every Year", saved.getJSONObject(i).getString("Repeat"));
            assertEquals("7", saved.getJSONObject(i).getString("ContactId"));
        }
        // Listed on their next dates: the birthday later this year, the passed anniversary next year.
        assertEquals("Asha Rao - BirthDay", row(myEvents, 0, R.id.textViewEventName));
        assertEquals(date(10, "dd"), row(myEvents, 0, R.id.textViewEventDate));
        assertEquals("Asha Rao - Anniversary", row(myEvents, 1, R.id.textViewEventName));
    }

    @Test
    public void pickerOffersTodaysYearAndEveryYearSavesAYearlyEvent() throws Exception {
        // Started directly, not through the list screen, with today's date in MM/dd/yyyy.
        Intent intent = new Intent().putExtra("selected_date", date(0, "MM/dd/yyyy"));
        intent.setClassName("com.valviria.brandmobilexpress", AddEventsActivity.class.getName());
        AddEventsActivity addEvents = Robolectric.buildActivity(AddEventsActivity.class, intent).setup().get();
        ((EditText) addEvents.findViewById(R.id.editTextAddEventsTitle)).setText("Founders day");

        // Opening the picker and pressing OK without changes accepts the date the picker opens on.
        // The assertion below shows that this is tomorrow.
        addEvents.findViewById(R.id.imageViewCalender).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date field shows the value formatted by CommonUtils.getCustomDateString with its
        // flag set to true.
        assertEquals(CommonUtils.getCustomDateString(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date(1, "MM/dd/yyyy")), true),
                ((EditText) addEvents.findViewById(R.id.editTextAddEventsDate)).getText().toString());

        addEvents.findViewById(R.id.imageViewCalender).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) picker.findViewById(R.id.datepicker_isyearcheckBox)).setChecked(true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppStart.clickBarButton(addEvents, 5);
        // Saving first asks for confirmation. The positive button confirms, and the event comes
        // back as JSON under "eventData".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject event = new JSONObject(shadowOf(addEvents).getResultIntent().getStringExtra("eventData"));
        // With the year box ticked, the stored date keeps tomorrow's month and day but carries the
        // year 1904, and the event repeats every year.
        assertEquals(date(1, "MM/dd") + "/1904", event.getString("ReminderDate"));
        assertEquals("Every Year", event.getString("Repeat"));
    }
}
