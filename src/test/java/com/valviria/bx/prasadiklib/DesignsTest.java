package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The design catalogue, personalisation, clipart picker and batch greetings, from their callers. */
@RunWith(RobolectricTestRunner.class)
public class DesignsTest {
    static final File SAMPLE = new File("stubs/stubserver/content/Templates/Greetings/Birthday/Birthday01.zip");
    StubServer myServer;
    Activity myHost;

    @Before
    public void setUp() throws Exception {
        myServer = StubServer.start(URI.create(System.getProperty("stub.server.url")).getPort());
        // A device with mounted storage, and what SplashScreen sets up before these screens open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        myHost = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.setCommonVariables(myHost, myHost);
        CommonUtils.createMId(myHost);
        new File(CommonUtils.SDCardBasePath + "/Temp/TempZip").mkdirs();
        CommonUtils.setSettingPreference(myHost, "registration", "true");
    }

    @After
    public void tearDown() {
        myServer.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The category screen at the top, as the home screen opens it, then a tap on "Greetings". */
    LoadDesignLatestActivity openGreetingDesigns() throws Exception {
        Intent intent = new Intent(myHost, LoadDesignCategoryActivity.class).putExtra("title", "Select Category").putExtra("dest_path", "");
        final LoadDesignCategoryActivity categories = Robolectric.buildActivity(LoadDesignCategoryActivity.class, intent).setup().get();
        final GridView grid = categories.findViewById(R.id.gridViewLoadDesignCategoryList);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Greetings", ((TextView) row.findViewById(R.id.textViewCategoryName)).getText().toString());
        grid.performItemClick(row, 1, 1);
        Intent latest = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings", latest.getStringExtra("dest_path"));
        return Robolectric.buildActivity(LoadDesignLatestActivity.class, latest).setup().get();
    }

    @Test
    public void categoryScreenListsServerCategoriesAndOpensTheirDesigns() throws Exception {
        LoadDesignLatestActivity designs = openGreetingDesigns();
        GridView grid = designs.findViewById(R.id.gridViewLoadDesign);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void selectedDesignDownloadsAndInstallsUnderTemplates() throws Exception {
        LoadDesignLatestActivity designs = openGreetingDesigns();
        GridView grid = designs.findViewById(R.id.gridViewLoadDesign);
        grid.getAdapter().getView(0, null, grid).performClick();
        designs.findViewById(R.id.buttonLoadDesignGet).performClick();
        final File category = new File(CommonUtils.SDCardBasePath + "/Themes/Templates/Greetings/Birthday");
        waitFor(() -> category.list() != null && category.list().length == 2);
        String design = category.list()[0].replaceAll("\\..*", "");
        assertTrue(new File(category, design + ".json").isFile());
        assertTrue(new File(category, design + ".pri").isFile());
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Themes/Clipart/Greetings/Birthday/Photo.png").isFile());
    }
}
