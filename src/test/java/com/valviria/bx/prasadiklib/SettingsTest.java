/*
 * Robolectric tests that drive the settings screens as a user would, then check what lands in
 * company.json, companyTemp.json and the image files. Most tests start like a new user.
 * startFromSplash launches the app until SplashScreen starts its first screen, the registration
 * request is answered with RESULT_CANCELED as Back would, and openSettings builds the
 * SettingsActivity intent the splash then starts into a live activity. Gallery picks and editor or
 * library results are delivered by hand through receiveResult, using the intent that was actually
 * started. idle() drains the main looper after each step so posted work has run before an
 * assertion.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;


import com.flask.colorpicker.ColorPickerView;

import com.valviria.brandmobilexpress.AppStart;
import com.valviria.brandmobilexpress.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The settings screens run from their callers: profile, colour, editor, smart icons, personalise. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric's application for the running test, used as the context for every company.json
     * read and write.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.grantPermissions();
        // Reported as mounted so that writeImage and the screens under test see usable external
        // storage in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work now runs on the calling thread inside execute, so a background step is
        // done when the triggering click returns; what it posts back to the main looper still
        // waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CommonUtils.createMId(app); // as SplashScreen does before any of these screens opens
        // These paths are static fields and keep their value across tests run in the same class
        // loader, so they are emptied here and each test starts with neither set.
        SettingsActivity.myCompanyPhotoTempFilePath = "";
        SettingsActivity.myCompanyPrasadikLogoTempFilePath = "";
    }

    /** FileProvider keeps the storage root of the first test that used it; each test has its own. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Running both before and after means neither a root left from earlier nor this test's
        // root reaches the next test.
        AppStart.forgetFileProviderRoots();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 1.1 s and runs every task due by then, so
        // work posted with a delay up to that long also runs; longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Writes an image under the Company folder and names it as the logo in company.json. */
    private String writeCompanyLogo(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        // The path is relative to the external storage root, so the file lands in the app folder's
        // Company directory.
        File file = writeImage(CommonUtils.AppFolderName + "/Company/" + name, width, height, format);
        // company.json is replaced by an object holding only the logo key, dropping anything saved
        // earlier; a test that needs more keys saves its own object afterwards, as the logo colour
        // test does.
        JSONObject company = new JSONObject().put("Organization-Logo", file.getAbsolutePath());
        CommonUtils.saveCompanyJsonFileToPreference(app, "company.json", company.toString());
        // The absolute path is returned so a test can compare it with the saved Organization-Logo
        // value.
        return file.getAbsolutePath();
    }

    private static File writeImage(String path, int width, int height, Bitmap.CompressFormat format) throws Exception {
        // path is resolved against the external storage root, e.g. Pictures/me.jpg becomes
        // <root>/Pictures/me.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created first, because FileOutputStream fails when the directory is
        // missing.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill is enough, since tests only check decoded width and height, never pixels.
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 matters only for JPEG, because PNG is lossless and ignores it; width and
            // height survive in both formats, and those are what the tests compare after decoding.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** Taps the add button and answers the gallery with the image, as a user picking it does. */
    private static void pickFromGallery(Activity activity, int addButton, File image) {
        // The button must start an activity for result; if it starts nothing, pick is null and the
        // next step throws.
        activity.findViewById(addButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Drains whatever the screen posts while handling the result before the caller continues.
        idle();
    }

    /** Starts the app from the launcher up to the first screen SplashScreen opens (registration for a new user). */
    private static SplashScreen startFromSplash() throws Exception {
        AppStart.startServer();
        SplashScreen splash = AppStart.launch().get();
        // The result is asserted, so a splash that starts nothing fails here instead of at a
        // later, less clear step.
        assertTrue(AppStart.runUntil(() -> AppStart.nextStarted(splash) != null));
        return splash;
    }

    /** Starts as a new user does: SplashScreen, Back on its registration screen, then the SettingsActivity it opens. */
    private SettingsActivity startSettingsFromSplash() throws Exception {
        SplashScreen splash = startFromSplash();
        // The screen SplashScreen started for result is answered with RESULT_CANCELED and no data,
        // as Back would; the splash then starts SettingsActivity as the next plain started
        // activity.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        return openSettings(shadowOf(splash).getNextStartedActivity());
    }

    private SettingsActivity openSettings(Intent intent) {
        // setup() runs create, start and resume and makes the window visible; the intent becomes
        // getIntent(), which lets a test reopen a second instance with settings.getIntent() to
        // read what was persisted.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void clickBarButton(Activity activity, int slot) {
        // slot is passed straight to AppStart.clickBarButton, then the looper is drained so the
        // screen's reaction has run before the caller asserts.
        AppStart.clickBarButton(activity, slot);
        idle();
    }

    /**
     * Depth-first pre-order search: the root is tested first, then each child in index order, and
     * the first match wins; null when the subtree holds none. Used for views with no id, such as
     * the ColorPickerView inside the dialog.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void settingsDoneSavesTheTypedProfileToCompanyJson() throws Exception {
        SettingsActivity settings = startSettingsFromSplash();
        ((EditText) settings.findViewById(R.id.editTextNameSettings)).setText("Asha Rao");
        ((EditText) settings.findViewById(R.id.editTextCompanyNameSettings)).setText("Rao Prints");
        ((EditText) settings.findViewById(R.id.editTextCompanyWebsiteSettings)).setText("raoprints.example");

        // Done reports back with RESULT_OK and settingChanged true, and writes the typed fields to
        // company.json under the keys asserted below.
        settings.findViewById(R.id.buttonDoneSettings).performClick();

        ShadowActivity shadow = shadowOf(settings);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("settingChanged", false));
        JSONObject company = CommonUtils.loadCompanyJsonFile(app, "company.json");
        assertEquals("Asha Rao", company.getString("Organization-Authority-Name"));
        assertEquals("Rao Prints", company.getString("Organization-Name"));
        assertEquals("raoprints.example", company.getString("Organization-Website"));
        // No logo was picked in this test, so the logo key holds DG_NOT_SET instead of a path.
        assertEquals("DG_NOT_SET", company.getString("Organization-Logo"));
    }

    @Test
    public void colourPickedForAPngLogoIsSavedAsItsBackground() throws Exception {
        // The PNG logo is saved before SettingsActivity opens, so the screen starts with a logo
        // already set.
        writeCompanyLogo("prasadikLogo.png", 40, 20, Bitmap.CompressFormat.PNG);
        SettingsActivity settings = startSettingsFromSplash();

        settings.findViewById(R.id.imageViewSettingLogoColor).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker has no id, so find walks the dialog's decor view for it.
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // the fifth of twelve hues on the brightest row is pure green
        ((ViewGroup) picker.getChildAt(0)).getChildAt(4).performClick();
        // Confirming with the positive button, then pressing Done, is the path that writes the
        // colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settings.findViewById(R.id.buttonDoneSettings).performClick();

        JSONObject company = CommonUtils.loadCompanyJsonFile(app, "company.json");
        // The colour is stored as a #RRGGBB string: red 00, green FF, blue 00 for the picked hue.
        assertEquals("#00FF00", company.getString("Organization-Logo-BgColor"));
    }

    @Test
    public void savedLogoColourIsKeptWhenOnlyANewPhotoIsPicked() throws Exception {
        String logo = writeCompanyLogo("prasadikLogo.png", 40, 20, Bitmap.CompressFormat.PNG);
        // This object replaces the one writeCompanyLogo saved and adds a background colour, which
        // a photo-only change must leave untouched.
        CommonUtils.saveCompanyJsonFileToPreference(app, "company.json", new JSONObject()
                .put("Organization-Logo", logo).put("Organization-Logo-BgColor", "#00FF00").toString());
        SettingsActivity settings = startSettingsFromSplash();
        // Only the photo is picked; neither the logo nor its colour is touched on screen.
        pickFromGallery(settings, R.id.imageViewSettingPhotoAdd, writeImage("Pictures/me.jpg", 30, 30, Bitmap.CompressFormat.JPEG));
        settings.findViewById(R.id.buttonDoneSettings).performClick();

        assertEquals("#00FF00", CommonUtils.loadCompanyJsonFile(app, "company.json").getString("Organization-Logo-BgColor"));
    }

    @Test
    public void logoPickedAndCancelledWithBackIsNotSavedByALaterDone() throws Exception {
        String logo = writeCompanyLogo("prasadikLogo.jpg", 40, 20, Bitmap.CompressFormat.JPEG);
        SettingsActivity settings = startSettingsFromSplash();
        // The new image is 80 wide against the saved logo's 40, so the width decoded at the end
        // tells which file is on disk.
        pickFromGallery(settings, R.id.imageViewSettingLogoAdd, writeImage("Pictures/new.png", 80, 20, Bitmap.CompressFormat.PNG));
        // Back leaves without saving; a second SettingsActivity opened with the same intent must
        // not pick up the abandoned logo when its Done is pressed.
        settings.findViewById(R.id.buttonBackSetting).performClick();

        openSettings(settings.getIntent()).findViewById(R.id.buttonDoneSettings).performClick();
        // Both the path and the file's contents must be the original; a width of 80 would mean the
        // cancelled pick overwrote the logo file.
        assertEquals(logo, CommonUtils.loadCompanyJsonFile(app, "company.json").getString("Organization-Logo"));
        assertEquals(40, BitmapFactory.decodeFile(logo).getWidth());
    }

    @Test
    public void vcardIsSharedThroughTheFileProvider() throws Exception {
        SettingsActivity settings = startSettingsFromSplash();
        settings.findViewById(R.id.buttonShareSettingActivity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The VCF button starts a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT.
        dialog.findViewById(R.id.buttonVCF).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valviria.brandmobilexpress.provider", uri.getAuthority());
    }

    @Test
    public void logoAndPhotoPickedInSettingsComeBackFromTheEditorAndAreSavedAndShown() throws Exception {
        SettingsActivity settings = startSettingsFromSplash();
        // A 400 x 100 logo, 4:1, is picked so the effects of rotation and of the 2:1 crop can each
        // be told apart by size.
        pickFromGallery(settings, R.id.imageViewSettingLogoAdd, writeImage("Pictures/logo.jpg", 400, 100, Bitmap.CompressFormat.JPEG));
        settings.findViewById(R.id.imageViewSettingsLogoEdit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // 127 is the code expected for the logo editor; the same request intent is later used to
        // deliver its result.
        assertEquals(127, request.requestCode);

        ActivityController<SettingImageEditActivity> controller =
                Robolectric.buildActivity(SettingImageEditActivity.class, request.intent).setup();
        SettingImageEditActivity editor = controller.get();
        idle();
        // The editor works on a copy under Temp/PhotoEditCrop, which at first keeps the picked
        // image's full 400 width.
        String working = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/SettingLogo.jpg";
        assertEquals(400, BitmapFactory.decodeFile(working).getWidth());

        // Rotation swaps the sides in the working file: 400 x 100 becomes 100 x 400.
        clickBarButton(editor, 1); // rotate
        Bitmap rotated = BitmapFactory.decodeFile(working);
        assertEquals(100, rotated.getWidth());
        assertEquals(400, rotated.getHeight());

        // Slot 5 is pressed twice: the first press saves the crop and the second finishes the
        // editor with its result.
        clickBarButton(editor, 5); // save the crop
        clickBarButton(editor, 5); // done
        ShadowActivity editorShadow = shadowOf(editor);
        Intent result = editorShadow.getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));
        String imageUrl = result.getStringExtra("imageUrl");
        // The crop is written to a separate Temp/Crop file, and that is the path the result hands
        // back.
        assertEquals(CommonUtils.SDCardBasePath + "/Temp/Crop/SettingLogo.jpg", imageUrl);
        Bitmap cropped = BitmapFactory.decodeFile(imageUrl);
        // the logo frame is 2:1 (200 x 100)
        assertEquals(2f, cropped.getWidth() / (float) cropped.getHeight(), 0.05f);

        // The editor's result is delivered to SettingsActivity against the original request, as
        // the framework would on return.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();

        // A 300 x 400 portrait photo goes through the editor unrotated, and its saved copy must
        // still come out square.
        pickFromGallery(settings, R.id.imageViewSettingPhotoAdd, writeImage("Pictures/me.jpg", 300, 400, Bitmap.CompressFormat.JPEG));
        settings.findViewById(R.id.imageViewSettingsPhotoEdit).performClick();
        request = shadowOf(settings).getNextStartedActivityForResult();
        // A fresh editor is built for the photo's own request; the variables from the logo round
        // are reused.
        editor = Robolectric.buildActivity(SettingImageEditActivity.class, request.intent).setup().get();
        idle();
        clickBarButton(editor, 5); // save the crop
        clickBarButton(editor, 5); // done
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();

        // Done copies both crops into the Company folder: the logo as prasadikLogo.jpg with the
        // cropped width, and the photo as logo.jpg under the Organization-Authority-Signature key.
        settings.findViewById(R.id.buttonDoneSettings).performClick();
        JSONObject company = CommonUtils.loadCompanyJsonFile(app, "company.json");
        String logo = company.getString("Organization-Logo");
        assertTrue(logo.endsWith("/Company/prasadikLogo.jpg"));
        assertEquals(cropped.getWidth(), BitmapFactory.decodeFile(logo).getWidth());
        String photo = company.getString("Organization-Authority-Signature");
        assertTrue(photo.endsWith("/Company/logo.jpg"));
        Bitmap savedPhoto = BitmapFactory.decodeFile(photo);
        assertEquals(1f, savedPhoto.getWidth() / (float) savedPhoto.getHeight(), 0.05f); // the photo frame is square

        // A second instance built from the same intent reads company.json afresh; both edit
        // buttons being visible means it found a saved logo and photo.
        SettingsActivity reopened = openSettings(settings.getIntent());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.imageViewSettingsLogoEdit).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.imageViewSettingsPhotoEdit).getVisibility());
    }

    @Test
    public void editorOpenedForADesignTakesItsFrameFromTheSchemaPhotoFormat() throws Exception {
        // writeCompanyLogo is used only to get an image on disk; the editor receives its path
        // through the intent.
        String photo = writeCompanyLogo("photo.jpg", 300, 300, Bitmap.CompressFormat.JPEG);
        // F03 comes first, so the editor must choose the frame by id, not by position in Fields.
        JSONObject schema = new JSONObject().put("Fields", new JSONArray()
                .put(new JSONObject().put("Id", "F03").put("Format", "100x100"))
                .put(new JSONObject().put("Id", "F02").put("Format", "600x800")));
        // as DesignDetailsActivity opens it
        Intent intent = new Intent(app, SettingImageEditActivity.class).putExtra("id", "F02")
                .putExtra("imageUrl", photo).putExtra("schemaJson", schema.toString()).putExtra("autoSavePhoto", false);
        SettingImageEditActivity editor = Robolectric.buildActivity(SettingImageEditActivity.class, intent).setup().get();
        idle();

        // The frame is the sixth child of the view whose id is the plain number 22, not an R.id.
        View frame = ((ViewGroup) editor.findViewById(22)).getChildAt(5);
        // F02's Format 600x800 gives 600 / 800 = 0.75, checked within 0.02; choosing F03's 100x100
        // would give 1.
        assertEquals(3f / 4f, frame.getWidth() / (float) frame.getHeight(), 0.02f);
    }

    @Test
    public void smartIconLinkAndLibraryIconAreSavedIntoCompanyJson() throws Exception {
        SettingsActivity settings = startSettingsFromSplash();
        settings.findViewById(R.id.buttonSmartIconSettingActivity).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // 131 is the request code expected for the smart icon screen.
        assertEquals(131, request.requestCode);

        SmartIconActivity smartIcons = Robolectric.buildActivity(SmartIconActivity.class, request.intent).setup().get();
        idle();
        ListView list = smartIcons.findViewById(R.id.listViewSmartIcon);
        // Row 1 is the second entry; it is read back below as index 1 of the SmartIcon array.
        View row = list.getChildAt(1); // WhatsApp
        CheckBox tick = row.findViewById(R.id.checkBoxSmartIcon);
        tick.setPressed(true);
        tick.performClick();
        row.findViewById(R.id.imageViewEditSmartIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogSmartIconEditLink)).setText("https://wa.me/919812345678");
        // a new icon from the icon library
        dialog.findViewById(R.id.imageViewSmartIconEdit).performClick();
        // Here the dialog's camera button opens the icon library, under request code 132.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAlertPhotoCamera).performClick();
        ShadowActivity.IntentForResult libraryRequest = shadowOf(smartIcons).getNextStartedActivityForResult();
        assertEquals(132, libraryRequest.requestCode);
        ChooseSmartIconsActivity library =
                Robolectric.buildActivity(ChooseSmartIconsActivity.class, libraryRequest.intent).setup().get();
        idle();
        ((GridView) library.findViewById(R.id.gridViewChooseSmartIcons)).getChildAt(0).performClick();
        shadowOf(smartIcons).receiveResult(libraryRequest.intent, Activity.RESULT_OK, shadowOf(library).getResultIntent());
        // OK in the edit dialog commits both the typed link and the chosen icon to the row.
        dialog.findViewById(R.id.buttonOkDialogSmartIconEditLink).performClick();

        // Slot 3 saves and finishes with RESULT_OK.
        clickBarButton(smartIcons, 3); // save
        assertEquals(Activity.RESULT_OK, shadowOf(smartIcons).getResultCode());
        JSONObject company = CommonUtils.loadCompanyJsonFile(app, "company.json");
        // SmartIcon is read with getString and parsed again into an array; index 1 is the row
        // edited above.
        JSONObject whatsApp = new JSONArray(company.getString("SmartIcon")).getJSONObject(1);
        assertEquals("https://wa.me/919812345678", whatsApp.getString("WhatsApp"));
        assertTrue(whatsApp.getBoolean("IsSelected"));
        // The row keeps only the icon's file name, while the image itself is copied to
        // Company/SmartIconsImages under the external root.
        assertEquals("WhatsApp.png", whatsApp.getString("smartIconUri"));
        assertTrue(new File(CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/Company/SmartIconsImages/WhatsApp.png").exists());
    }

    @Test
    public void smartIconsKeepWorkingAfterARotation() throws Exception {
        SettingsActivity settings = startSettingsFromSplash();
        settings.findViewById(R.id.buttonSmartIconSettingActivity).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<SmartIconActivity> controller =
                Robolectric.buildActivity(SmartIconActivity.class, request.intent).setup();
        idle();
        // The last dialog shown before recreation is kept; getting the same object afterwards
        // means no new dialog appeared.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        // recreate destroys this instance and builds a new one, as a rotation does, and
        // controller.get() then returns the new one.
        controller.recreate();
        idle();
        SmartIconActivity smartIcons = controller.get();
        assertSame(shownBefore, ShadowDialog.getLatestDialog()); // no error alert
        // The container must hold exactly one child after recreation, not one from each instance.
        assertEquals(1, ((ViewGroup) smartIcons.findViewById(R.id.frameLayoutContainer)).getChildCount());
        clickBarButton(smartIcons, 3); // save
        // Save must still finish the recreated instance.
        assertTrue(smartIcons.isFinishing());
    }

    @Test
    public void aLinkTypedInAnUntickedSmartIconRowTicksItForEditing() throws Exception {
        SettingsActivity settings = startSettingsFromSplash();
        settings.findViewById(R.id.buttonSmartIconSettingActivity).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        SmartIconActivity smartIcons = Robolectric.buildActivity(SmartIconActivity.class, request.intent).setup().get();
        idle();
        // Row 0 starts unticked, so only the typed link can tick it.
        View row = ((ListView) smartIcons.findViewById(R.id.listViewSmartIcon)).getChildAt(0); // Facebook
        EditText link = row.findViewById(R.id.editTextSmartIcon);
        // Focus is given and then taken away around the edit, as typing and moving on would; the
        // tick must be set once focus leaves.
        link.requestFocus();
        link.setText("https://facebook.com/acme");
        link.clearFocus();
        assertTrue(((CheckBox) row.findViewById(R.id.checkBoxSmartIcon)).isChecked());
        // The edit dialog opens prefilled with the typed link, showing the text reached the row's
        // data and not just its field.
        row.findViewById(R.id.imageViewEditSmartIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://facebook.com/acme",
                ((EditText) dialog.findViewById(R.id.editTextDialogSmartIconEditLink)).getText().toString());
    }

    @Test
    public void personalizeWritesCompanyTempAndButtonThreeRebuildsCompanyJson() throws Exception {
        // company.json starts with an old name that the personalise save must replace.
        CommonUtils.saveCompanyJsonFileToPreference(app, "company.json",
                new JSONObject().put("Organization-Name", "Old Name").toString());
        // The splash launch only brings the app up; the screens it starts are left unanswered.
        startFromSplash();
        Intent intent = new Intent(app, PersonalizeSettingActivity.class); // as the visiting card opens it
        PersonalizeSettingActivity personalize =
                Robolectric.buildActivity(PersonalizeSettingActivity.class, intent).setup().get();
        idle();
        ((EditText) personalize.findViewById(R.id.editTextCompanyNamePersonalizeSettings)).setText("Festive Co");
        // A 400 x 300 logo is picked without the editor; the saved file's width of 400 shows it
        // was copied uncropped.
        pickFromGallery(personalize, R.id.imageViewPersonalizeSettingLogoAdd, writeImage("Pictures/logo.png", 400, 300, Bitmap.CompressFormat.PNG));

        // Slot 3 saves, and afterwards both companyTemp.json and company.json must carry the new
        // name.
        clickBarButton(personalize, 3);

        assertTrue(shadowOf(personalize).getResultIntent().getBooleanExtra("settingChanged", false));
        assertEquals("Festive Co", CommonUtils.loadCompanyJsonFile(app, "companyTemp.json").getString("Organization-Name"));
        JSONObject company = CommonUtils.loadCompanyJsonFile(app, "company.json");
        assertEquals("Festive Co", company.getString("Organization-Name"));
        assertTrue(company.getString("Organization-Logo").endsWith("/Company/prasadikLogo.png"));
        assertEquals(400, BitmapFactory.decodeFile(company.getString("Organization-Logo")).getWidth());
    }

    @Test
    public void howToStartWalkthroughClosesAfterItsLastPage() throws Exception {
        SettingsActivity settings = startSettingsFromSplash();
        settings.findViewById(R.id.textViewButtonStartupReview).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // 117 is the request code expected for the walkthrough.
        assertEquals(117, request.requestCode);
        HowtostartTutorialActivity tutorial =
                Robolectric.buildActivity(HowtostartTutorialActivity.class, request.intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = tutorial.findViewById(R.id.viewPagertutorial);
        // Five pages, indexes 0 to 4; the activity is still open on the first.
        assertEquals(5, pager.getAdapter().getCount());
        assertFalse(tutorial.isFinishing());
        // Jumping straight to index 4 without smooth scrolling is enough to finish the activity.
        pager.setCurrentItem(4, false);
        assertTrue(tutorial.isFinishing());
    }
}

