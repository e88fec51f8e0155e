package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import com.valviria.brandmobilexpress.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;


/** The design catalogue, personalisation, clipart picker and batch greetings, from their callers. */
@RunWith(RobolectricTestRunner.class)
public class DesignsTest {
    static final File SAMPLE = new File("stubs/stubserver/content/Templates/Greetings/Birthday/Birthday01.zip");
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
        CommonUtils.setSettingPreference(myHost, "registration", "true");
        CommonUtils.saveCompanyJsonFileToPreference(myHost, "company.json", "{\"Organization-Authority-Name\":\"Asha\"}");
    }

    @Test
    public void selectedDesignOfAServerCategoryDownloadsAndInstallsUnderTemplates() throws Exception {
        // The category screen at the top, as the home screen opens it, then a tap on "Greetings".
        Intent intent = new Intent(myHost, LoadDesignCategoryActivity.class).putExtra("title", "Select Category").putExtra("dest_path", "");
        LoadDesignCategoryActivity categories = Robolectric.buildActivity(LoadDesignCategoryActivity.class, intent).setup().get();
        GridView categoryGrid = categories.findViewById(R.id.gridViewLoadDesignCategoryList);
        assertTrue(AppStart.runUntil(() -> categoryGrid.getAdapter() != null));
        assertEquals(2, categoryGrid.getAdapter().getCount());
        View row = categoryGrid.getAdapter().getView(1, null, categoryGrid);
        assertEquals("Greetings", ((TextView) row.findViewById(R.id.textViewCategoryName)).getText().toString());
        categoryGrid.performItemClick(row, 1, 1);
        Intent latest = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings", latest.getStringExtra("dest_path"));

        LoadDesignLatestActivity designs = Robolectric.buildActivity(LoadDesignLatestActivity.class, latest).setup().get();
        GridView grid = designs.findViewById(R.id.gridViewLoadDesign);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        designs.findViewById(R.id.buttonLoadDesignGet).performClick();
        File category = new File(CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings/Birthday");
        assertTrue(AppStart.runUntil(() -> category.list() != null && category.list().length == 2));
        String design = category.list()[0].replaceAll("\\..*", "");
        assertTrue(new File(category, design + ".json").isFile());
        assertTrue(new File(category, design + ".pri").isFile());
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Themes/Clipart/Greetings/Birthday/Photo.png").isFile());
    }

    /** The renderer opens the personalisation of its design, as writeDataJson hands it one. */
    DesignDetailsActivity openDesignDetails(String schemaPath, int folderType) {
        CommonUtils.writeDataJson(myHost, schemaPath, "", folderType, "", "", "", "", "", "Birthday", "", "20", "", "28", "company.json");
        Intent display = shadowOf(myHost).getNextStartedActivityForResult().intent;
        DisplayActivity renderer = Robolectric.buildActivity(DisplayActivity.class, display).setup().get();
        ShadowActivity shadowRenderer = shadowOf(renderer);
        renderer.getWindow().getDecorView().findViewWithTag("Personalise").performClick();
        Intent details = shadowRenderer.getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DesignDetailsActivity.class, details).setup().get();
    }

    @Test
    public void designDetailsSavesTypedNameAndMessageAndReturnsAllFields() throws Exception {
        DesignDetailsActivity details = openDesignDetails("BMX-Demo/Themes/Templates/Greetings/Demo/Demo01.json", 2);
        ((EditText) details.findViewById(R.id.editTextF03)).setText("Asha");
        ((EditText) details.findViewById(R.id.editTextF04)).setText("Many happy returns");
        details.FragmentButtonClickFiveComplete("", "", new View(details));
        Intent result = shadowOf(details).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals("Asha", result.getStringExtra("F03"));
        assertEquals("Many happy returns", result.getStringExtra("F04"));
        assertEquals(CommonUtils.SDCardBasePath + "/Personalize/DesignDetails.jpg", result.getStringExtra("F02"));
        assertEquals("BMX-Demo/Themes/Clipart/Greetings/Demo/F05/Star.dgpng", result.getStringExtra("F05"));
        assertEquals("BMX-Demo/Themes/Clipart/Greetings/Demo/F06/Heart.dgpng", result.getStringExtra("F06"));
    }

    @Test
    public void clipartPickedInClipartSelectionComesBack() throws Exception {
        // The sample design as installed, and the folder list the app downloads.
        String sd = CommonUtils.SDCardBasePath;
        File schema = new File(sd + "/Themes/Templates/Greetings/Birthday/Birthday01.json");
        File clipart = new File(sd + "/Themes/Clipart/Greetings/Birthday/F05/Balloon.png");
        File folders = new File(sd + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName);
        CommonUtils.copyDirectoryOrFile(new File(SAMPLE, "Templates/Birthday01.json"), schema);
        CommonUtils.copyDirectoryOrFile(new File(SAMPLE, "Clipart/F05/Balloon.png"), clipart);
        CommonUtils.copyDirectoryOrFile(new File("stubs/stubserver/content/GreetingFolder.json"), folders);

        DesignDetailsActivity details = openDesignDetails(schema.getAbsolutePath(), 0);
        details.findViewById(R.id.imageViewBrowseF05).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        final AllClipartSelection picker = Robolectric.buildActivity(AllClipartSelection.class, pick).setup().get();
        final GridView grid = picker.findViewById(R.id.gridViewClipart);
        assertTrue(AppStart.runUntil(() -> grid.getAdapter() != null));
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        details.FragmentButtonClickFiveComplete("", "", new View(details));
        assertEquals(clipart.getAbsolutePath(), shadowOf(details).getResultIntent().getStringExtra("F05"));
    }

    @Test
    public void multipleGreetingsWritesOneGreetingPerEntryThroughTheRenderer() throws Exception {
        File users = new File(CommonUtils.SDCardBasePath + "/InputImage/Users.json");
        users.getParentFile().mkdirs();
        Files.write(users.toPath(), ("{\"UserDetails\":[{\"Name\":\"Asha\",\"ImageUrl\":\"\",\"GreetingName\":\"Asha\"},"
                + "{\"Name\":\"Ravi\",\"ImageUrl\":\"\",\"GreetingName\":\"Ravi\"}]}").getBytes("UTF-8"));
        Intent intent = new Intent(myHost, MultipleGreetingsActivity.class)
                .putExtra("intent_brand_insurance_file_path", users.getAbsolutePath())
                .putExtra("intent_selected_design_type", 2)
                .putExtra("intent_schema_path", "BMX-Demo/Themes/Templates/Greetings/Demo/Demo01.json")
                .putExtra("intent_brand_insurance_selected_design", "BMX-Demo/Themes/Templates/Greetings/Demo/Demo01.png")
                .putExtra("intent_my_category", "Birthday");
        MultipleGreetingsActivity batch = Robolectric.buildActivity(MultipleGreetingsActivity.class, intent).setup().get();
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult render = shadowOf(batch).getNextStartedActivityForResult();
            DisplayActivity renderer = Robolectric.buildActivity(DisplayActivity.class, render.intent).setup().get();
            shadowOf(batch).receiveResult(render.intent, shadowOf(renderer).getResultCode(), shadowOf(renderer).getResultIntent());
        }
        String folder = shadowOf(batch).getResultIntent().getStringExtra("intent_greetings_load_folder_path");
        assertTrue(new File(folder, "Asha.png").length() > 0);
        assertTrue(new File(folder, "Ravi.png").length() > 0);
    }

    @Test
    public void readyGreetingsOpenTheWalletOfTheirCategory() {
        Intent intent = new Intent(myHost, DesktopGreetingsActivity.class).putExtra("category", "Greetings").putExtra("ready_greeting_type", "Ready Greetings");
        DesktopGreetingsActivity ready = Robolectric.buildActivity(DesktopGreetingsActivity.class, intent).setup().get();
        ready.findViewById(R.id.linearLayoutImageGreetings).performClick();
        Intent wallet = shadowOf(ready).getNextStartedActivityForResult().intent;
        assertEquals(PhotoGalleryReceivePhotos.class.getName(), wallet.getComponent().getClassName());
        assertEquals("e - Greetings", wallet.getStringExtra("headerText"));
        assertEquals(CommonUtils.mySendAnyWhereFolderPath, wallet.getStringExtra("mySendAnyWhereFolderPath"));
    }
}
