/*
 * Robolectric tests that drive the contact list screen end to end: adding, editing, photographing,
 * searching, filtering, deleting, importing device contacts and paging through long lists. Each
 * test clicks a control, takes the intent the screen started for a result, builds the target
 * activity from it, acts there and feeds that activity's result back with receiveResult. State is
 * shared through the static CommonUtils search fields, a fake device contacts provider and the
 * app's SQLite file under CommonUtils.SDCardBasePath. setUp must install the provider, grant
 * permissions and reset the statics before the list activity is built, because the activity reads
 * them as it starts.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.valviria.contactlistnewlib.ContactPickerTest;
import com.valviria.contactlistnewlib.FakeContactsProvider;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DgContactActivityTest {

    private FakeContactsProvider deviceContacts;
    private DgContactActivity list;

    @Before
    public void setUp() {
        // Runs every AsyncTask inline on the calling thread, so background loads have finished
        // before the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reports external storage as mounted, so any storage-state check made by the screens
        // passes under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Grants the permissions before the activity is built, so it starts without going through
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The returned handle is used later both to seed device contacts and to query the rows
        // that the app wrote into the fake provider.
        deviceContacts = FakeContactsProvider.install();
        // CommonUtils fields are static and outlive a single test in the same JVM, so they are
        // reset here; otherwise a filter saved by an earlier test, such as the birthday filter,
        // would narrow this test's list.
        CommonUtils.MId = "device";
        CommonUtils.LoggedUserId = "";
        CommonUtils.SearchParam = "";
        CommonUtils.SearchField = "";
        CommonUtils.SearchFieldType = "";
        CommonUtils.SearchValue = "";
        CommonUtils.ClearAllContactVariables();
        // setup() runs create, start and resume, so the list has loaded before any test touches
        // it.
        list = Robolectric.buildActivity(DgContactActivity.class).setup().get();
        // takePhoto opens a FileOutputStream in Temp, and that would throw FileNotFoundException
        // if the folder were missing.
        new File(CommonUtils.SDCardBasePath, "Temp").mkdirs();
        new File(CommonUtils.SDCardBasePath, "ProductJson").mkdirs();
    }

    private static void idle() {
        // Under Robolectric's paused looper, posted UI work runs only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names the contact list shows. */
    private List<String> shownNames() {
        // The RecyclerView is not attached to a real window, so pending adapter updates are
        // flushed and a 480x1600 layout is forced. Only rows that fit in that area become
        // children, so the result is the visible rows and not the whole list; the paging tests
        // rely on this.
        idle();
        RecyclerView rows = list.findViewById(R.id.recyclerViewVBContactList);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.textViewContactItemName)).getText().toString());
        }
        return names;
    }

    /** The app's contacts database, where the contact screen saves. */
    private DBHandlerVBContactDetails contacts() {
        // Opens the same database file the screens write to, with a new handler on each call.
        return new DBHandlerVBContactDetails(list, CommonUtils.SDCardBasePath + "/SqliteFolder/BrandXpressContacts.sqlite");
    }

    /** Adds a contact through the list's Add button and the contact screen's Save. */
    private void addContact(String firstName, String lastName, String company) {
        // Bar button 3 on the list starts the contact form for a result; its intent is reused
        // below both to build the form and to route the result back.
        AppStart.clickBarButton(list, 3);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        AddNewDgContactActivity form = Robolectric.buildActivity(AddNewDgContactActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.editTextContactFirstName)).setText(firstName);
        ((EditText) form.findViewById(R.id.editTextContactLastName)).setText(lastName);
        ((EditText) form.findViewById(R.id.editTextContactCompany)).setText(company);
        ((EditText) form.findViewById(R.id.editTextContactMobileNo)).setText("9000000001");
        AppStart.clickBarButton(form, 3);
        // Saving must close the form; if it did not, no result intent would be set to pass back.
        assertTrue(form.isFinishing());
        // Delivers the form's result to the list as onActivityResult, which is what makes the list
        // reload.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    @Test
    public void anAddedContactIsStoredListedEditedAndCopiedToTheDevice() {
        addContact("Asha", "Rao", "Acme");

        assertEquals(List.of("Asha Rao"), shownNames());
        RecyclerView rows = list.findViewById(R.id.recyclerViewVBContactList);
        // A tap on the row opens the same form in edit mode for a result.
        rows.getChildAt(0).findViewById(R.id.relativeLayoutContactView).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        AddNewDgContactActivity form = Robolectric.buildActivity(AddNewDgContactActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.editTextContactCompany)).setText("Acme Labs");
        AppStart.clickBarButton(form, 3);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Id "1" is the first contact saved in this test, so the edited company has to be stored
        // on that row and not on a new one.
        assertEquals("Acme Labs", contacts().getSelectedContact("1").get(0).getmContactCompany());
        assertEquals(List.of("Asha Rao"), shownNames());
        // In the contacts data table, data2 and data3 are StructuredName's given name and family
        // name, so this checks the name copied to the device.
        Cursor name = deviceContacts.rows("SELECT data2, data3 FROM data WHERE mimetype=?", StructuredName.CONTENT_ITEM_TYPE);
        assertTrue(name.moveToFirst());
        assertEquals("Asha Rao", name.getString(0) + " " + name.getString(1));
    }

    @Test
    public void aCameraPhotoFromThePreviewIsSavedWithTheContact() throws Exception {
        AddNewDgContactActivity form = newContactForm();
        // Tapping the photo opens ImagePreviewActivity for a result instead of the camera
        // directly.
        form.findViewById(R.id.imageViewContactImage).performClick();
        Intent previewIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        // A null data intent stands for a camera app that returns nothing and only writes the
        // file.
        File photo = takePhoto(preview, null);
        // The image editor hands the photo back as edited.
        editorHandsBack(preview, photo);
        // Done ends the preview with a result, which the form receives next.
        preview.findViewById(R.id.imageViewEditDone).performClick();
        shadowOf(form).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        ((EditText) form.findViewById(R.id.editTextContactFirstName)).setText("Asha");
        AppStart.clickBarButton(form, 3);

        String savedPhoto = contacts().getSelectedContact("1").get(0).getmContactImageActualPath();
        // The assertion message is the saved path, so a failure shows where the photo went.
        assertTrue(savedPhoto, savedPhoto.contains("ContactActualImage") && new File(savedPhoto).exists());
    }

    @Test
    public void aCancelledCaptureOpensNoEditorAndAReturnedIntentStillCounts() throws Exception {
        AddNewDgContactActivity form = newContactForm();
        form.findViewById(R.id.imageViewContactImage).performClick();
        Intent previewIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        // Bar button 1 opens a chooser dialog, and item 1 in it is the camera.
        AppStart.clickBarButton(preview, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(preview).getNextStartedActivityForResult().intent;
        shadowOf(preview).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(preview).getNextStartedActivityForResult());

        // This camera app hands back an intent with the photo it wrote.
        File photo = takePhoto(preview, new Intent());
        // Even when the camera returns a non-null intent, the editor must get the written photo's
        // path as imageUrl.
        assertEquals(photo.getAbsolutePath(), editorHandsBack(preview, photo).getStringExtra("imageUrl"));

        // The new photo can be edited again.
        AppStart.clickBarButton(preview, 2);
        Intent editor = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("imageUrl"));
    }

    @Test
    public void aPhotoTakenAfterThePreviewWasRecreatedCanBeEdited() throws Exception {
        AddNewDgContactActivity form = newContactForm();
        form.findViewById(R.id.imageViewContactImage).performClick();
        Intent previewIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        // recreate() destroys and rebuilds the preview, so anything needed for the camera result
        // has to survive through saved instance state.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup()
                .recreate().get(); // e.g. the screen is rotated
        editorHandsBack(preview, takePhoto(preview, null));
        shadowOf(Looper.getMainLooper()).idle();

        android.view.ViewGroup bar = preview.findViewById(R.id.linearLayoutFragmentParent);
        // After the edited photo comes back, the bar child at index 2 must be visible.
        assertEquals(android.view.View.VISIBLE, bar.getChildAt(2).getVisibility());
    }

    /** The new-contact form as the list's add button opens it, with the camera allowed. */
    private AddNewDgContactActivity newContactForm() {
        // Granting CAMERA first lets the preview go straight to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppStart.clickBarButton(list, 3);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddNewDgContactActivity.class, add).setup().get();
    }

    /** Chooses the camera in the preview; the camera app writes a photo and returns with data. */
    private static File takePhoto(ImagePreviewActivity preview, Intent data) throws Exception {
        AppStart.clickBarButton(preview, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(preview).getNextStartedActivityForResult().intent;
        // Every call writes to the same fixed file, so a later photo overwrites an earlier one.
        File photo = new File(CommonUtils.SDCardBasePath, "Temp/ContactPhoto.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 300x400 bitmap saved as a JPEG at quality 90 gives the screens a real,
            // decodable image file.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // data is passed through as given, either null or an empty intent, so both camera
        // behaviours can be tested.
        shadowOf(preview).receiveResult(camera, Activity.RESULT_OK, data);
        return photo;
    }

    /** The image editor the preview opened hands the photo back as edited; returns the editor's intent. */
    private static Intent editorHandsBack(ImagePreviewActivity preview, File photo) {
        Intent editor = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The extras are the ones the preview reads from the editor: a true result flag, the
        // caller id and the edited image path.
        shadowOf(preview).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("result", true)
                .putExtra("id", "AddNewContact").putExtra("imageUrl", photo.getAbsolutePath()));
        return editor;
    }

    @Test
    public void searchAndCustomFilterNarrowTheList() {
        addContact("Asha", "Rao", "Acme");
        addContact("Ravi", "Kumar", "Globex");

        ((SearchView) list.findViewById(R.id.searchViewContact)).setQuery("glob", true);
        assertEquals(List.of("Ravi Kumar"), shownNames());
        ((SearchView) list.findViewById(R.id.searchViewContact)).setQuery("", false);
        assertEquals(List.of("Asha Rao", "Ravi Kumar"), shownNames());

        list.findViewById(R.id.imageViewVBContactFilter).performClick();
        Intent filterIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        SearchWithCustomFilterActivity filter = Robolectric.buildActivity(SearchWithCustomFilterActivity.class, filterIntent).setup().get();
        ((Spinner) filter.findViewById(R.id.spinnerSelectField)).setSelection(7);
        // Idle so the spinner's selection listener runs before the value is typed.
        idle();
        ((EditText) filter.findViewById(R.id.editTextSelectFieldValue)).setText("Acme");
        AppStart.clickBarButton(filter, 3);
        shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        assertEquals("ContactCompany", CommonUtils.SearchField);
        assertEquals(List.of("Asha Rao"), shownNames());
    }

    @Test
    public void aBirthdayFilterKeepsMonthAndDay() {
        SearchWithCustomFilterActivity filter = Robolectric.buildActivity(SearchWithCustomFilterActivity.class).setup().get();
        ((Spinner) filter.findViewById(R.id.spinnerSelectField)).setSelection(9);
        idle();
        ((EditText) filter.findViewById(R.id.editTextSelectFieldValue)).setText("14 February");
        AppStart.clickBarButton(filter, 3);

        // Joining field and value with "|" checks both in one assertion.
        assertEquals("ContactDateOfBirth|02/14", CommonUtils.SearchField + "|" + CommonUtils.SearchValue);
    }

    @Test
    public void aReopenedFilterShowsTheBirthdayItKeeps() {
        SearchWithCustomFilterActivity filter = Robolectric.buildActivity(SearchWithCustomFilterActivity.class).setup().get();
        ((Spinner) filter.findViewById(R.id.spinnerSelectField)).setSelection(9);
        idle();
        ((EditText) filter.findViewById(R.id.editTextSelectFieldValue)).setText("14 February");
        AppStart.clickBarButton(filter, 3);

        // A new filter screen reads the static search state kept in CommonUtils and must turn
        // "02/14" back into "14 February".
        SearchWithCustomFilterActivity reopened = Robolectric.buildActivity(SearchWithCustomFilterActivity.class).setup().get();
        idle();
        assertEquals("14 February", ((EditText) reopened.findViewById(R.id.editTextSelectFieldValue)).getText().toString());
    }

    @Test
    public void aLongPressDeletesTheContact() {
        addContact("Asha", "Rao", "Acme");
        // Lays out the rows so getChildAt(0) exists.
        shownNames();
        RecyclerView rows = list.findViewById(R.id.recyclerViewVBContactList);
        rows.getChildAt(0).findViewById(R.id.relativeLayoutContactView).performLongClick();
        // The long press shows a confirm dialog; its delete button removes the contact.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDialogAlbumDelete).performClick();

        assertEquals(List.of(), shownNames());
        // The row must be gone from the database as well as from the screen.
        assertEquals(0, contacts().getAllContactID().size());

        // More than one page (20 rows): a delete made while page 2 shows reloads the right rows.
        for (int i = 1; i <= 24; i++) {
            // The array gives the mimetype, display name, given name and family name, so the rows
            // are named Contact 101 to Contact 124.
            deviceContacts.addContact("Contact " + (100 + i), new String[]{StructuredName.CONTENT_ITEM_TYPE, "Contact " + (100 + i), "Contact", "" + (100 + i)});
        }
        // Bar button 1 opens the device contact picker; select-all and Done import all 24
        // contacts.
        AppStart.clickBarButton(list, 1);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        com.valviria.contactlistnewlib.MainActivity picker =
                Robolectric.buildActivity(com.valviria.contactlistnewlib.MainActivity.class, pick).setup().get();
        idle();
        picker.findViewById(R.id.checkBoxSelectAll).performClick();
        picker.findViewById(R.id.linearLayoutDone).performClick();
        idle();
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Position 23 is the last of 24 rows; with 20 rows a page, this loads page 2 (rows 21 to
        // 24).
        rows.scrollToPosition(23);
        List<String> pageTwo = shownNames();
        rows.getChildAt(pageTwo.indexOf("Contact 122")).findViewById(R.id.relativeLayoutContactView).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();

        // After the delete, the first row laid out must be Contact 101.
        assertEquals("Contact 101", shownNames().get(0));
        rows.scrollToPosition(22);
        List<String> end = shownNames();
        // 23 rows remain at positions 0 to 22; the last three must skip 122 with no gap or repeat.
        assertEquals(List.of("Contact 121", "Contact 123", "Contact 124"), end.subList(end.size() - 3, end.size()));
    }

    @Test
    public void deletingAllSelectedKeepsAContactOfAnotherUser() {
        VBContactInfo shared = new VBContactInfo();
        // This contact is written straight to the database with creator id "7", while LoggedUserId
        // is "" from setUp.
        shared.setmContactId(1);
        shared.setmContactFirstName("Ravi");
        shared.setmContactLastName("Kumar");
        shared.setmCreateByUserId("7");
        contacts().addContactDetail(shared);
        addContact("Asha", "Rao", "Acme");

        list.findViewById(R.id.checkBoxVBContactsSelectAll).performClick();
        list.findViewById(R.id.imageViewVBContactDelete).performClick();
        // Select-all followed by delete must leave Ravi's row, since he was created by another
        // user id.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();

        assertEquals(List.of("Ravi Kumar"), shownNames());
    }

    /** Adds Asha, Ravi and Meera; with select-all on, unticks Ravi and then deletes him by a long press. */
    private void threeContactsWithRaviUntickedThenDeleted() {
        addContact("Asha", "Rao", "Acme");
        addContact("Ravi", "Kumar", "Globex");
        addContact("Meera", "Shah", "Initech");
        // Select-all ticks every row, Ravi's checkbox is then unticked, and Ravi is removed by a
        // long press, which leaves the selection set with no entry for him.
        list.findViewById(R.id.checkBoxVBContactsSelectAll).performClick();
        RecyclerView rows = list.findViewById(R.id.recyclerViewVBContactList);
        View row = rows.getChildAt(shownNames().indexOf("Ravi Kumar"));
        row.findViewById(R.id.checkBoxContactItem).performClick();
        row.findViewById(R.id.relativeLayoutContactView).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();
    }

    @Test
    public void deleteSelectedWorksAfterAnUntickedContactWasDeleted() {
        threeContactsWithRaviUntickedThenDeleted();

        list.findViewById(R.id.imageViewVBContactDelete).performClick();
        // Deleting the selection must remove both remaining ticked contacts, Asha and Meera.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();

        assertEquals(List.of(), shownNames());
        assertEquals(0, contacts().getAllContactID().size());
    }

    @Test
    public void doneWorksAfterAnUntickedContactWasDeleted() {
        threeContactsWithRaviUntickedThenDeleted();

        // Bar button 2 ends the list with the ticked contacts as the selectedContactList extra.
        AppStart.clickBarButton(list, 2);

        String picked = shadowOf(list).getResultIntent().getStringExtra("selectedContactList");
        // The picked string is the assertion message, so a failure shows what was returned.
        assertTrue(picked, picked.contains("Asha") && picked.contains("Meera") && !picked.contains("Ravi"));
    }

    @Test
    public void scrollingBackAfterTheEndShowsTheRightContacts() {
        // Seven pages of 20; the screen keeps five at once.
        for (int i = 1; i <= 140; i++) {
            VBContactInfo contact = new VBContactInfo();
            contact.setmContactId(i);
            contact.setmContactFirstName("Contact");
            contact.setmContactLastName("" + (100 + i));
            // contacts() opens a new handler for each insert; the names run from Contact 101 to
            // Contact 240.
            contacts().addContactDetail(contact);
        }
        // Rebuilt so that the list loads the 140 rows inserted after setUp's activity had already
        // loaded.
        list = Robolectric.buildActivity(DgContactActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewVBContactList);
        shownNames();
        // Jumping to the end and then back up to positions 100 and 60 makes the list reload
        // earlier pages; each shownNames call lays out the rows for that spot.
        rows.scrollToPosition(139);
        shownNames();
        rows.scrollToPosition(100);
        shownNames();
        rows.scrollToPosition(60);

        List<String> shown = shownNames();
        // Position 60 holds Contact 161 (i = 61), so the next row must be Contact 162, showing
        // that the reloaded pages stay in order.
        assertEquals("Contact 162", shown.get(shown.indexOf("Contact 161") + 1));
    }

    @Test
    public void importingPickedDeviceContactsAddsThemToTheAppsContacts() {
        deviceContacts.addContact("Meera Shah",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, "Meera Shah", "Meera", "Shah"},
                new String[]{Phone.CONTENT_ITEM_TYPE, "9000000004", "2"},
                new String[]{Organization.CONTENT_ITEM_TYPE, "Initech", null, null, "Director"});

        AppStart.clickBarButton(list, 1);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        com.valviria.contactlistnewlib.MainActivity picker =
                Robolectric.buildActivity(com.valviria.contactlistnewlib.MainActivity.class, pick).setup().get();
        // ContactPickerTest.pickAndDone ticks the named contact and presses Done in the picker.
        ContactPickerTest.pickAndDone(picker, "Meera Shah");
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertEquals(List.of("Meera Shah"), shownNames());
        VBContactInfo imported = contacts().getSelectedContact("1").get(0);
        // The import must map the mobile number, company and job title into the app's own fields.
        assertEquals("9000000004|Initech|Director", imported.getmContactMobile() + "|" + imported.getmContactCompany()
                + "|" + imported.getmContactDesignation());
    }

    @Test
    public void eachContactsBirthdayAndAnniversaryBecomeYearlyRemindersOfTheirOwn() throws Exception {
        for (String name : new String[]{"Asha", "Ravi"}) {
            AppStart.clickBarButton(list, 3);
            Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
            AddNewDgContactActivity form = Robolectric.buildActivity(AddNewDgContactActivity.class, add).setup().get();
            ((EditText) form.findViewById(R.id.editTextContactFirstName)).setText(name);
            for (int dateButton : new int[]{R.id.imageViewContactBirthday, R.id.imageViewContactAnniversary}) {
                // Each date icon opens a date dialog; pressing the positive button accepts the
                // default date it shows.
                form.findViewById(dateButton).performClick();
                idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
            AppStart.clickBarButton(form, 3);
            shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        }

        // The reminders are read back from the JSON file the form writes under Data.
        JSONArray reminders = new JSONObject(CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Data/ReminderEvent.json")).getJSONArray("Reminders");
        // Two contacts with two dates each must give four reminders; the message shows the whole
        // array on failure.
        assertEquals(reminders.toString(), 4, reminders.length());
        for (int i = 0; i < reminders.length(); i++) {
            // Every reminder must fire on the same day and repeat every year.
            assertEquals("Same day|Every Year", reminders.getJSONObject(i).getString("Reminder") + "|" + reminders.getJSONObject(i).getString("Repeat"));
        }
    }
}
