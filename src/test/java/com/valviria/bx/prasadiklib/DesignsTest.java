/*
 * Tests the design screens by building each Activity with the intent its caller started, reading
 * started intents from Robolectric's shadows and handing results back by hand with receiveResult.
 * setUp puts CommonUtils in the state SplashScreen would leave, on a plain Activity host, with the
 * registration preference set and a company profile saved. openDesignDetails leads to the
 * personalisation screen, and homeWithInstalledDesign leads to the home screen. The tests cover
 * downloading a category's designs, personalising and its result fields, picking and deleting
 * clipart, saving a greeting to the wallet, and a batch of greetings for a caller's users.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import com.valviria.brandmobilexpress.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** The design catalogue, personalisation, clipart picker and batch greetings, from their callers. */
@RunWith(RobolectricTestRunner.class)
public class DesignsTest {
    /**
     * Used as a folder: the files inside it are copied by their paths under Templates and Clipart,
     * which installs the design without a download.
     */
    static final File SAMPLE = new File("stubs/stubserver/content/Templates/Greetings/Birthday/Birthday01.zip");
    /**
     * A plain Activity that stands in for the caller: writeDataJson starts its screen from here,
     * and the test reads that intent from its shadow.
     */
    Activity myHost;

    @Before
    public void setUp() throws Exception {
        AppStart.startServer();
        // A device with mounted storage, and what SplashScreen sets up before these screens open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        myHost = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.setCommonVariables(myHost, myHost);
        CommonUtils.createMId(myHost);
        CommonUtils.DesignAutoSave = "0";
        CommonUtils.OutputImagePath = "";
        CommonUtils.createRequiredFolders(myHost, CommonUtils.RootExPath);
        // The registration preference is set, as the store in DesignStoreTest needs it before
        // collecting a selection.
        CommonUtils.setSettingPreference(myHost, "registration", "true");
        // A saved profile with an authority name; one test deletes it again to check the sender is
        // saved.
        CommonUtils.saveCompanyJsonFileToPreference(myHost, "company.json", "{\"Organization-Authority-Name\":\"Asha\"}");
    }

    @Test
    public void selectedDesignOfAServerCategoryDownloadsAndInstallsUnderTemplates() throws Exception {
        // The category screen at the top, as the home screen opens it, then a tap on "Greetings".
        Intent intent = new Intent(myHost, LoadDesignCategoryActivity.class).putExtra("title", "Select Category").putExtra("dest_path", "");
        LoadDesignCategoryActivity categories = Robolectric.buildActivity(LoadDesignCategoryActivity.class, intent).setup().get();
        GridView categoryGrid = categories.findViewById(R.id.gridViewLoadDesignCategoryList);
        // The category list arrives in the background, so the test waits until the grid has an
        // adapter.
        assertTrue(AppStart.runUntil(() -> categoryGrid.getAdapter() != null));
        assertEquals(2, categoryGrid.getAdapter().getCount());
        // Two categories, the second titled Greetings; getView builds its row as the grid would.
        View row = categoryGrid.getAdapter().getView(1, null, categoryGrid);
        assertEquals("Greetings", ((TextView) row.findViewById(R.id.textViewCategoryName)).getText().toString());
        // The tap starts the latest-designs screen for result, with the category's folder under
        // Themes/Templates as dest_path.
        categoryGrid.performItemClick(row, 1, 1);
        Intent latest = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings", latest.getStringExtra("dest_path"));

        LoadDesignLatestActivity designs = Robolectric.buildActivity(LoadDesignLatestActivity.class, latest).setup().get();
        GridView grid = designs.findViewById(R.id.gridViewLoadDesign);
        assertEquals(2, grid.getAdapter().getCount());
        // The title is not cut behind the Get button.
        assertTrue(designs.findViewById(R.id.textViewTitleLoadDesign).getRight() <= designs.findViewById(R.id.buttonLoadDesignGet).getLeft());
        // Selecting the first design and then Get downloads it; the download is done when its
        // category folder holds two files.
        grid.getAdapter().getView(0, null, grid).performClick();
        designs.findViewById(R.id.buttonLoadDesignGet).performClick();
        File category = new File(CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings/Birthday");
        assertTrue(AppStart.runUntil(() -> category.list() != null && category.list().length == 2));
        // The installed name is the first file's name up to its first dot; both its .json and .pri
        // must be there, with the clipart under the Clipart tree.
        String design = category.list()[0].replaceAll("\\..*", "");
        assertTrue(new File(category, design + ".json").isFile());
        assertTrue(new File(category, design + ".pri").isFile());
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Themes/Clipart/Greetings/Birthday/Photo.png").isFile());
    }

    /** The renderer opens the personalisation of its design, as writeDataJson hands it one. */
    DesignDetailsActivity openDesignDetails(String schemaPath, int folderType) {
        // Only the schema path and folderType differ between calls. writeDataJson starts
        // DisplayActivity for result on the host, and that intent is read next.
        CommonUtils.writeDataJson(myHost, schemaPath, "", folderType, "", "", "", "", "", "Birthday", "", "20", "", "28", "company.json");
        Intent display = shadowOf(myHost).getNextStartedActivityForResult().intent;
        DisplayActivity renderer = Robolectric.buildActivity(DisplayActivity.class, display).setup().get();
        ShadowActivity shadowRenderer = shadowOf(renderer);
        // The renderer's Personalise control is found by its tag, and its click starts
        // DesignDetailsActivity for result.
        renderer.getWindow().getDecorView().findViewWithTag("Personalise").performClick();
        Intent details = shadowRenderer.getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DesignDetailsActivity.class, details).setup().get();
    }

    @Test
    public void designDetailsSavesTypedNameAndMessageAndReturnsAllFields() throws Exception {
        DesignDetailsActivity details = openDesignDetails("BMX-Demo/Themes/Templates/Greetings/Demo/Demo01.json", 2);
        ((EditText) details.findViewById(R.id.editTextF03)).setText("Asha");
        ((EditText) details.findViewById(R.id.editTextF04)).setText("Many happy returns");
        // Calls the Done handler directly, with empty strings and a fresh View, to produce the
        // result intent read below.
        details.FragmentButtonClickFiveComplete("", "", new View(details));
        Intent result = shadowOf(details).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals("Asha", result.getStringExtra("F03"));
        assertEquals("Many happy returns", result.getStringExtra("F04"));
        // Besides the typed texts, the result carries every field: F02 is the personalised photo
        // path under Personalize, and F05 and F06 are the design's clipart paths.
        assertEquals(CommonUtils.SDCardBasePath + "/Personalize/DesignDetails.jpg", result.getStringExtra("F02"));
        assertEquals("BMX-Demo/Themes/Clipart/Greetings/Demo/F05/Star.dgpng", result.getStringExtra("F05"));
        assertEquals("BMX-Demo/Themes/Clipart/Greetings/Demo/F06/Heart.dgpng", result.getStringExtra("F06"));
    }

    @Test
    public void deletedTitleClipartStaysHiddenWhenPersonalisedAgain() throws Exception {
        DesignDetailsActivity details = openDesignDetails("BMX-Demo/Themes/Templates/Greetings/Demo/Demo01.json", 2);
        // The delete icon asks for confirmation, and the confirming button is in the latest
        // dialog.
        details.findViewById(R.id.imageViewDeleteF05).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.imageViewClipartF05).getVisibility());
        details.FragmentButtonClickFiveComplete("", "", new View(details));
        // A deleted clipart is reported as the word deleted instead of a path.
        assertEquals("deleted", shadowOf(details).getResultIntent().getStringExtra("F05"));

        // A second opening goes through writeDataJson again and must still hide the clipart and
        // its delete icon.
        DesignDetailsActivity again = openDesignDetails("BMX-Demo/Themes/Templates/Greetings/Demo/Demo01.json", 2);
        assertEquals(View.GONE, again.findViewById(R.id.imageViewClipartF05).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.imageViewDeleteF05).getVisibility());
    }

    @Test
    public void designDetailsDoneWithoutASavedCompanyProfileSavesTheSender() throws Exception {
        // Removes the profile setUp saved in the app's private Company folder.
        new File(myHost.getDir("Company", Activity.MODE_PRIVATE), "company.json").delete();
        DesignDetailsActivity details = openDesignDetails("BMX-Demo/Themes/Templates/Greetings/Demo/Demo01.json", 2);
        ((EditText) details.findViewById(R.id.editTextFrom01)).setText("Ravi");
        details.FragmentButtonClickFiveComplete("", "", new View(details));
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("result", false));
        // Done stores the typed sender as the profile's authority name.
        assertEquals("Ravi", CommonUtils.loadCompanyJsonFile(myHost, "company.json").getString("Organization-Authority-Name"));
    }

    @Test
    public void categoryWithAtSeparatedNameOpensItsDesigns() throws Exception {
        // A sub-level category screen, as the category screen opens it for a deeper folder.
        String greetings = CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings";
        // A single folder in the given folder list, whose name has parts separated by @.
        Intent intent = new Intent(myHost, LoadDesignCategoryActivity.class).putExtra("title", "Select Category").putExtra("dest_path", greetings).putExtra("base_path", "")
                .putExtra("folderJsonString", "{\"Folders\":[{\"Name\":\"01@Nov@G@Diwali\",\"FileType\":\"TypeFile\",\"Folders\":[]}]}");
        LoadDesignCategoryActivity categories = Robolectric.buildActivity(LoadDesignCategoryActivity.class, intent).setup().get();
        GridView grid = categories.findViewById(R.id.gridViewLoadDesignCategoryList);
        View row = grid.getAdapter().getView(0, null, grid);
        // Only the last part of the name is shown as the title.
        assertEquals("Diwali", ((TextView) row.findViewById(R.id.textViewCategoryName)).getText().toString());
        grid.performItemClick(row, 0, 0);
        Intent designs = shadowOf(categories).getNextStartedActivityForResult().intent;
        // A deeper category opens LoadDesignActivity, not the latest-designs screen, and appends
        // the full folder name to dest_path.
        assertEquals(LoadDesignActivity.class.getName(), designs.getComponent().getClassName());
        assertEquals(greetings + "/01@Nov@G@Diwali", designs.getStringExtra("dest_path"));
    }

    @Test
    public void clipartPickedInClipartSelectionComesBack() throws Exception {
        // The sample design as installed, and the folder list the app downloads.
        String sd = CommonUtils.SDCardBasePath;
        File schema = new File(sd + "/Themes/Templates/Greetings/Birthday/Birthday01.json");
        File clipart = new File(sd + "/Themes/Clipart/Greetings/Birthday/F05/Balloon.png");
        File folders = new File(sd + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName);
        // Installs the design's schema, one clipart file and the greeting folder list at the paths
        // where the app looks for them.
        CommonUtils.copyDirectoryOrFile(new File(SAMPLE, "Templates/Birthday01.json"), schema);
        CommonUtils.copyDirectoryOrFile(new File(SAMPLE, "Clipart/F05/Balloon.png"), clipart);
        CommonUtils.copyDirectoryOrFile(new File("stubs/stubserver/content/GreetingFolder.json"), folders);

        // Uses folderType 0 and an absolute schema path, unlike the demo design.
        DesignDetailsActivity details = openDesignDetails(schema.getAbsolutePath(), 0);
        details.findViewById(R.id.imageViewBrowseF05).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        final AllClipartSelection picker = Robolectric.buildActivity(AllClipartSelection.class, pick).setup().get();
        final GridView grid = picker.findViewById(R.id.gridViewClipart);
        // The picker fills its grid in the background.
        assertTrue(AppStart.runUntil(() -> grid.getAdapter() != null));
        grid.getAdapter().getView(0, null, grid).performClick();
        // The picker's result is handed back with RESULT_OK, as it would arrive after the picker
        // finishes.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        details.FragmentButtonClickFiveComplete("", "", new View(details));
        // F05 now holds the absolute path of the picked file.
        assertEquals(clipart.getAbsolutePath(), shadowOf(details).getResultIntent().getStringExtra("F05"));
    }

    /**
     * The home screen with the extras SplashScreen hands it after a start (the caller's user data
     * when given), Birthday01 installed as "Design categories" installs it, and its entry tapped.
     */
    MainActivity homeWithInstalledDesign(String callerData) throws Exception {
        String templates = CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings/Birthday/";
        CommonUtils.copyDirectoryOrFile(new File(SAMPLE, "Templates/Birthday01.json"), new File(templates + "Birthday01.json"));
        // The preview image is installed under the .pri name beside the schema.
        CommonUtils.copyDirectoryOrFile(new File(SAMPLE, "Templates/Birthday01.png"), new File(templates + "Birthday01.pri"));
        CommonUtils.setSettingPreference(myHost, "tutorial", "false");
        // assetsstructure is read from the app's own assets; intent_brand_insurance_file_path
        // carries the caller's user data, and null means none.
        Intent intent = new Intent(myHost, MainActivity.class).putExtra("assetsstructure", CommonUtils.readFileFromAssets("Data/assetsstructure.json", myHost))
                .putExtra("intent_brand_insurance_call_single", (String) null).putExtra("intent_brand_insurance_file_path", callerData);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Greetings lists the installed designs in an alert dialog, and its first item names the
        // category and the design.
        entry(home, "Greetings").performClick();
        assertEquals("Birthday/Birthday01", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return home;
    }

    /**
     * Finds a home entry by its exact text. Every child is cast to TextView, and the title must be
     * present, because the loop ends only by returning.
     */
    static View entry(Activity home, String title) {
        ViewGroup entries = home.findViewById(R.id.linearLayoutMainEntries);
        for (int i = 0; ; i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title))
                return entries.getChildAt(i);
        }
    }

    @Test
    public void installedDesignOpenedFromHomeIsPersonalisedSavedAndListedInTheWallet() throws Exception {
        MainActivity home = homeWithInstalledDesign(null);
        // Picking the design starts the renderer for result from home.
        ShadowActivity.IntentForResult render = shadowOf(home).getNextStartedActivityForResult();
        DisplayActivity renderer = Robolectric.buildActivity(DisplayActivity.class, render.intent).setup().get();
        renderer.getWindow().getDecorView().findViewWithTag("Personalise").performClick();
        Intent personalise = shadowOf(renderer).getNextStartedActivityForResult().intent;
        DesignDetailsActivity details = Robolectric.buildActivity(DesignDetailsActivity.class, personalise).setup().get();
        ((EditText) details.findViewById(R.id.editTextF03)).setText("Asha");
        ((EditText) details.findViewById(R.id.editTextF04)).setText("Many happy returns");
        details.FragmentButtonClickFiveComplete("", "", new View(details));
        // Gives the renderer the personalisation result; the renderer's myData then holds the
        // typed fields.
        shadowOf(renderer).receiveResult(personalise, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals("Asha", renderer.myData.getString("F03"));
        assertEquals("Many happy returns", renderer.myData.getString("F04"));
        // Save sets the renderer's result; home receives it as onActivityResult and confirms it in
        // an alert.
        renderer.getWindow().getDecorView().findViewWithTag("Save").performClick();
        shadowOf(home).receiveResult(render.intent, shadowOf(renderer).getResultCode(), shadowOf(renderer).getResultIntent());
        assertEquals("Greeting saved to Ready greetings.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Ready greetings open the wallet of the Greetings category, which lists the saved greeting.
        entry(home, "Ready greetings").performClick();
        // Ready greetings starts DesktopGreetingsActivity, and its image greetings entry then
        // opens the wallet.
        DesktopGreetingsActivity ready = Robolectric.buildActivity(DesktopGreetingsActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ready.findViewById(R.id.linearLayoutImageGreetings).performClick();
        Intent walletIntent = shadowOf(ready).getNextStartedActivityForResult().intent;
        assertEquals(PhotoGalleryReceivePhotos.class.getName(), walletIntent.getComponent().getClassName());
        assertEquals("e - Greetings", walletIntent.getStringExtra("headerText"));
        PhotoGalleryReceivePhotos wallet = Robolectric.buildActivity(PhotoGalleryReceivePhotos.class, walletIntent).setup().get();
        GridView grid = wallet.findViewById(R.id.gridViewPhotogalleryReceivePhotos);
        // The wallet fills its grid in the background; the single saved greeting is a .jpg in
        // mySendAnyWhereFolderPath.
        assertTrue(AppStart.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        assertTrue(new File(CommonUtils.mySendAnyWhereFolderPath).list()[0].endsWith(".jpg"));
    }

    @Test
    public void startWithTheCallersDataForTwoUsersMakesTwoGreetingsFromHome() throws Exception {
        // Caller data for two users; each user's GreetingName names that user's output file.
        MainActivity home = homeWithInstalledDesign("{\"UserDetails\":[{\"Name\":\"Asha\",\"ImageUrl\":\"\",\"GreetingName\":\"Asha\"},"
                + "{\"Name\":\"Ravi\",\"ImageUrl\":\"\",\"GreetingName\":\"Ravi\"}]}");
        // With caller data, picking the design starts MultipleGreetingsActivity instead of a
        // single renderer.
        ShadowActivity.IntentForResult start = shadowOf(home).getNextStartedActivityForResult();
        MultipleGreetingsActivity batch = Robolectric.buildActivity(MultipleGreetingsActivity.class, start.intent).setup().get();
        // Each pass takes the next render intent the batch started, builds the renderer and
        // returns its result straight away, with no taps in between.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult render = shadowOf(batch).getNextStartedActivityForResult();
            DisplayActivity renderer = Robolectric.buildActivity(DisplayActivity.class, render.intent).setup().get();
            shadowOf(batch).receiveResult(render.intent, shadowOf(renderer).getResultCode(), shadowOf(renderer).getResultIntent());
        }
        // The batch result goes to home, which reports the output folder; each user's image there
        // must be a non-empty .jpg.
        shadowOf(home).receiveResult(start.intent, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        String folder = CommonUtils.SDCardBasePath + "/InsuranceOutputImage/Birthday/";
        assertEquals("Greetings saved to " + folder, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new File(folder, "Asha.jpg").length() > 0);
        assertTrue(new File(folder, "Ravi.jpg").length() > 0);
    }
}
