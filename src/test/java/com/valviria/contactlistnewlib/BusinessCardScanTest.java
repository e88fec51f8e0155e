/*
 * Runs the business-card scan flow under Robolectric: a picker started with callScanCard opens the
 * camera, the test writes a JPEG where the camera would, the photo screen's fifth bar button opens
 * the scan screen, and the rows are typed by hand and saved. The saved contact is checked with SQL
 * against FakeContactsProvider. Results are passed back by hand with receiveResult, because
 * Robolectric does not chain them between built activities. AsyncTasks run inline and the main
 * looper is idled explicitly before each check.
 */
package com.valviria.contactlistnewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;


import com.valviria.brandmobilexpress.AppStart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardScanTest {

    private static void idle() {
        // Runs all work posted to the main looper, such as list refreshes and dialogs, so the next
        // lookup sees it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a text into the row at the position and gives it the field type. */
    private static void typeRow(ScanBusinessCardActivity scan, int position, String text, String type) {
        ListView rows = scan.findViewById(R.id.listViewBusinessCard);
        // Creates the row views, without which getChildAt returns null.
        shadowOf(rows).populateItems();
        android.view.View row = rows.getChildAt(position);
        row.findViewById(R.id.textViewData).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextDialogMsg)).setText(text);
        edit.findViewById(R.id.buttonDialogOk).performClick();
        row.findViewById(R.id.relativeLayoutSelectedData).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSelectData);
        // The field is picked by its index in the type list; for example, Mobile is index 4, and
        // an unknown label gives -1.
        shadowOf(types).performItemClick(java.util.Arrays.asList("First Name", "Last Name", "Company Name", "Title",
                "Mobile", "Phone", "Email", "Address", "Tag", "None", "Delete").indexOf(type));
        idle();
    }

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run on the calling thread, so their results exist as soon as the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is fixed on a device; each test here has its own external storage.
        CommonUtils.ContactBasePath = Environment.getExternalStorageDirectory() + "/DgContacts";
        // FileProvider keeps the storage root of the first test that used it.
        AppStart.forgetFileProviderRoots();
    }

    @Test
    public void typedCardRowsAreSavedAsADeviceContactAndReturnedAsThePickedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeContactsProvider contacts = FakeContactsProvider.install();
        // Granting every permission up front keeps permission prompts out of the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        File json = new File(app.getFilesDir(), "ContactList.json");
        // The import extras with single selection and the scan-card flag, which makes the picker
        // open the camera at once.
        Intent pickerIntent = ContactPickerTest.importIntent(app, json)
                .putExtra("singleSelectionType", true).putExtra("callScanCard", true);

        // The picker opens the camera at once; the camera writes the card photo.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, pickerIntent).setup().get();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent settingIntent = null;
        // The test does not know which folder the camera output goes to, so a 40x20 JPEG is
        // written into every folder under the contacts base; listFiles gives null, and the loop
        // fails, if the picker created nothing there.
        for (File folder : new File(CommonUtils.ContactBasePath).listFiles()) {
            File photo = new File(folder, "ContactBusinessCardPhoto.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // A RESULT_OK with no data is enough for the picker to go on to the photo screen.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        settingIntent = shadowOf(picker).getNextStartedActivityForResult().intent;

        // The photo screen: Scan (its fifth button) opens the card screen.
        ImageSettingActivity setting = Robolectric.buildActivity(ImageSettingActivity.class, settingIntent).setup().get();
        // Lets the photo screen finish loading the picture before its bar is used.
        idle();
        AppStart.clickBarButton(setting, 5);
        Intent scanIntent = shadowOf(setting).getNextStartedActivityForResult().intent;

        // The recognizer finds nothing here, so the rows are added and typed by hand.
        ScanBusinessCardActivity scan = Robolectric.buildActivity(ScanBusinessCardActivity.class, scanIntent).setup().get();
        // Pressed twice so that rows exist at positions 1 and 2 to be typed into.
        AppStart.clickBarButton(scan, 2);
        AppStart.clickBarButton(scan, 2);
        typeRow(scan, 1, "Meera", "First Name");
        typeRow(scan, 2, "9000000003", "Mobile");
        // Bar button 3 saves the rows as a device contact and sets RESULT_OK.
        AppStart.clickBarButton(scan, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // For StructuredName rows data2 holds the given name.
        Cursor name = contacts.rows("SELECT data2 FROM data WHERE mimetype=?", StructuredName.CONTENT_ITEM_TYPE);
        assertTrue(name.moveToFirst());
        assertEquals("Meera", name.getString(0));
        // For Phone rows data2 is the type, and 2 is TYPE_MOBILE.
        Cursor mobile = contacts.rows("SELECT data1 FROM data WHERE mimetype=? AND data2=?", Phone.CONTENT_ITEM_TYPE, "2");
        assertTrue(mobile.moveToFirst());
        assertEquals("9000000003", mobile.getString(0));

        // The saved card goes back through the photo screen to the picker, which returns it.
        shadowOf(setting).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        shadowOf(picker).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        idle();
        // HomeClick is a string extra, so "false" is compared as text.
        assertEquals("false", shadowOf(picker).getResultIntent().getStringExtra("HomeClick"));
        JSONObject card = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"))
                .getJSONArray("Contacts").getJSONObject(0);
        assertEquals("Meera|9000000003", card.getString("FirstName") + "|" + card.getString("Phone"));
    }

    @Test
    public void aRowAddedByHandIsSavedAsTheFirstNameItShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeContactsProvider contacts = FakeContactsProvider.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // This test skips the picker and camera: the photo is written to a fixed folder and the
        // photo screen is started directly in business-card mode.
        File photo = new File(CommonUtils.ContactBasePath + "/Card/ContactBusinessCardPhoto.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent settingIntent = new Intent(app, ImageSettingActivity.class)
                .putExtra("PerformActionType", "BusinessCard").putExtra("selected_single_photo_path", photo.getPath());
        ImageSettingActivity setting = Robolectric.buildActivity(ImageSettingActivity.class, settingIntent).setup().get();
        idle();
        AppStart.clickBarButton(setting, 5);
        ScanBusinessCardActivity scan = Robolectric.buildActivity(ScanBusinessCardActivity.class,
                shadowOf(setting).getNextStartedActivityForResult().intent).setup().get();

        // A new row shows "First Name"; only its text is typed.
        AppStart.clickBarButton(scan, 2);
        ListView rows = scan.findViewById(R.id.listViewBusinessCard);
        shadowOf(rows).populateItems();
        // Position 1 is the row that button 2 just added; its type is left at the First Name it
        // shows.
        rows.getChildAt(1).findViewById(R.id.textViewData).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextDialogMsg)).setText("Meera");
        edit.findViewById(R.id.buttonDialogOk).performClick();
        // Saving without choosing a type must still store the text as the given name.
        AppStart.clickBarButton(scan, 3);

        Cursor name = contacts.rows("SELECT data2 FROM data WHERE mimetype=?", StructuredName.CONTENT_ITEM_TYPE);
        assertTrue(name.moveToFirst());
        assertEquals("Meera", name.getString(0));
    }
}
