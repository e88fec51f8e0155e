/*
 * Tests the contact picker against FakeContactsProvider. Contacts are added as data rows, the
 * picker is started with importIntent's extras, the rows are ticked by display name and Done is
 * pressed; the JSON file named by ContactJsonPath is then read and checked. importIntent and
 * pickAndDone are static so that BusinessCardScanTest can reuse them. The cases cover several
 * phones and other fields for one contact, a contact added through Add new and found by search,
 * and a pick made after the activity is recreated.
 */
package com.valviria.contactlistnewlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

    /**
     * A new provider is installed before every test, so each starts with no contacts.
     */
    private FakeContactsProvider contacts;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run inline, so the contact list is filled before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        contacts = FakeContactsProvider.install();
    }

    /** The extras DgContactActivity.callDeviceContact sends for an import. */
    static Intent importIntent(Application app, File json) {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("ContactJsonPath", json.getAbsolutePath());
        intent.putExtra("singleSelectionType", false);
        intent.putExtra("TitleContactList", "Device \n Contacts");
        intent.putExtra("setDoneButtonAtBotton", true);
        intent.putExtra("hideAddMode", true);
        intent.putExtra("showSelectAllMode", true);
        intent.putExtra("showHomeButton", true);
        intent.putExtra("isWriteToLogFile", false);
        intent.putExtra("callScanCard", false);
        // The options inside are JSON strings, not booleans.
        intent.putExtra("RequiredLibDataJson", "{\"ObjectId\":\"\",\"GroupId\":\"\",\"ShowName\":\"true\",\"ShowPhoto\":\"true\"}");
        return intent;
    }

    /** Picks the row of the given name in a started picker and presses Done. */
    public static void pickAndDone(MainActivity picker, String name) {
        // Idles first so the list has loaded its rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.gridViewContactList);
        // Only the row views that exist are searched, matching the exact text; every matching row
        // is clicked, so two rows of the same name would both be ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString().equals(name)) {
                row.findViewById(R.id.imageViewSelection).performClick();
            }
        }
        // Done writes the JSON file and sets the result; the looper is idled again so that work
        // posted by Done also runs.
        picker.findViewById(R.id.linearLayoutDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returnsTheChosenDeviceContactsInItsJsonFile() throws Exception {
        // Phone types 2 and 3 are TYPE_MOBILE and TYPE_WORK, Email 2 is TYPE_WORK and Event 3 is
        // TYPE_BIRTHDAY; the Organization row puts the company first and the title after two
        // nulls.
        contacts.addContact("Asha Rao",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, "Asha Rao", "Asha", "Rao"},
                new String[]{Phone.CONTENT_ITEM_TYPE, "9000000001", "2"},
                new String[]{Phone.CONTENT_ITEM_TYPE, "0221234567", "3"},
                new String[]{Email.CONTENT_ITEM_TYPE, "asha@example.com", "2"},
                new String[]{Organization.CONTENT_ITEM_TYPE, "Acme", null, null, "Manager"},
                new String[]{Event.CONTENT_ITEM_TYPE, "1990-02-14", "3"});
        // A second contact that is not picked, so the file must hold one entry.
        contacts.addContact("Ravi Kumar", new String[]{Phone.CONTENT_ITEM_TYPE, "9000000002", "2"});
        File json = new File(app.getFilesDir(), "ContactList.json");

        MainActivity picker = Robolectric.buildActivity(MainActivity.class, importIntent(app, json)).setup().get();
        pickAndDone(picker, "Asha Rao");

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("false", result.getStringExtra("HomeClick"));
        assertEquals(json.getAbsolutePath(), result.getStringExtra("contactsJsonPath"));
        JSONObject file = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        // A successful import writes an empty Error.
        assertEquals("", file.getString("Error"));
        JSONArray picked = file.getJSONArray("Contacts");
        assertEquals(1, picked.length());
        JSONObject asha = picked.getJSONObject(0);
        // Phone gets the first number, the mobile one; the work number appears only in PhoneList.
        assertEquals("Asha Rao|Asha|Rao|Acme|Manager|9000000001|asha@example.com|1990-02-14",
                asha.getString("Name") + "|" + asha.getString("FirstName") + "|" + asha.getString("LastName") + "|"
                        + asha.getString("CompanyName") + "|" + asha.getString("Title") + "|" + asha.getString("Phone") + "|"
                        + asha.getString("Email") + "|" + asha.getString("BirthDay"));
        // The second phone, type 3, is listed as TYPE_WORK and stored under the key Work.
        assertEquals("TYPE_WORK", asha.getJSONArray("PhoneList").getJSONObject(1).getString("PhoneType"));
        assertEquals("0221234567", asha.getJSONArray("PhoneList").getJSONObject(1).getString("Work"));
    }

    @Test
    public void aContactAddedThroughAddNewCanBePicked() throws Exception {
        contacts.addContact("Asha Rao", new String[]{Phone.CONTENT_ITEM_TYPE, "9000000001", "2"});
        File json = new File(app.getFilesDir(), "ContactList.json");
        // MyEventsActivity opens the picker as the import does, with "Add new" shown.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, importIntent(app, json).putExtra("hideAddMode", false)).setup().get();
        picker.findViewById(R.id.imageViewGreetingXpressFooterAddNew).performClick();
        // Add new only starts ACTION_INSERT; with no contacts app here, the new contact is put
        // into the provider directly.
        assertEquals(Intent.ACTION_INSERT, shadowOf(picker).getNextStartedActivity().getAction());
        contacts.addContact("Neha Shah", new String[]{Phone.CONTENT_ITEM_TYPE, "9000000003", "2"});

        // The list queries the provider again (here through the search box) and now shows the new contact.
        ((android.widget.SearchView) picker.findViewById(R.id.searchViewGreetingXpress)).setQuery("Neha", false);
        pickAndDone(picker, "Neha Shah");

        JSONArray picked = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8")).getJSONArray("Contacts");
        assertEquals("Neha Shah", picked.getJSONObject(0).getString("Name"));
    }

    @Test
    public void aContactCanBePickedAfterTheDeviceIsRotated() throws Exception {
        contacts.addContact("Asha Rao", new String[]{Phone.CONTENT_ITEM_TYPE, "9000000001", "2"});
        contacts.addContact("Ravi Kumar", new String[]{Phone.CONTENT_ITEM_TYPE, "9000000002", "2"});
        File json = new File(app.getFilesDir(), "ContactList.json");
        // The picker is opened, then the device is rotated, which recreates it.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, importIntent(app, json)).setup().recreate().get();
        pickAndDone(picker, "Ravi Kumar");

        // The count label of the recreated instance counts only this pick.
        assertEquals("1 Selected", ((android.widget.TextView) picker.findViewById(R.id.textViewSelectContactCount)).getText().toString());
        JSONArray picked = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8")).getJSONArray("Contacts");
        assertEquals("Ravi Kumar", picked.getJSONObject(0).getString("Name"));
    }
}
