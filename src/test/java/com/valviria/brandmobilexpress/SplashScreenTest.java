package com.valviria.brandmobilexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valviria.bx.prasadiklib.CommonUtils;
import com.valviria.bx.prasadiklib.HowtostartTutorialActivity;
import com.valviria.bx.prasadiklib.MainActivity;
import com.valviria.bx.prasadiklib.R;
import com.valviria.bx.prasadiklib.RegistrationActivity;
import com.valviria.bx.prasadiklib.WhatsNewWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppStart.startServer();
        AppStart.grantPermissions();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartWithoutPreferencesStoresTheRefusalAndOpensRegistration() throws Exception {
        SplashScreen splash = AppStart.launch().get();

        assertTrue(AppStart.runUntil(() -> AppStart.nextStarted(splash) != null));
        Intent next = AppStart.nextStarted(splash);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_reg_msg", false));

        Properties preferences = preferences();
        assertEquals("false", preferences.getProperty("registration"));
        assertEquals("0", preferences.getProperty("preview_limit"));
        assertEquals("0", preferences.getProperty("registration_user_status"));
    }

    @Test
    public void startWithSettingAndRegistrationOpensHomeAndCountsDownThePreviews() throws Exception {
        CommonUtils.setSettingPreference(context, "setting", "true");
        CommonUtils.setSettingPreference(context, "registration", "true");
        CommonUtils.setSettingPreference(context, "reg_name", "Asha Rao");
        CommonUtils.setSettingPreference(context, "reg_email", "asha@example.com");
        CommonUtils.setSettingPreference(context, "reg_mobile", "+919876543210");
        CommonUtils.setSettingPreference(context, "preview_limit", "25");

        SplashScreen splash = AppStart.launch().get();

        assertTrue(AppStart.runUntil(() -> AppStart.nextStarted(splash) != null));
        Intent next = AppStart.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("assetsstructure").contains("Greetings"));
        assertEquals("24", preferences().getProperty("preview_limit"));
    }

    @Test
    public void freeRouteOfTheRegistrationScreenSavesTheUsersDetails() throws Exception {
        Intent intent = new Intent(context, RegistrationActivity.class);
        intent.putExtra("show_reg_msg", true);
        intent.putExtra("reg_msg", "Register once to 'Get More' designs and features.");
        intent.putExtra("buy_order_coupon", false);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();

        ((CheckBox) registration.findViewById(R.id.checkboxShowAdvertisePrasadikRegistration)).setChecked(true);
        registration.findViewById(R.id.buttonShowAdvertisePrasadikRegistration).performClick();
        ((EditText) registration.findViewById(R.id.editTextNamePrasadikRegistration)).setText("Asha Rao");
        ((EditText) registration.findViewById(R.id.editTextEmailPrasadikRegistration)).setText("asha@example.com");
        ((EditText) registration.findViewById(R.id.editTextMobilePrasadikRegistration)).setText("9876543210");
        registration.findViewById(R.id.buttonOkPrasadikRegister).performClick();

        assertTrue(registration.isFinishing());
        Properties preferences = preferences();
        assertEquals("Asha Rao", preferences.getProperty("reg_name"));
        assertEquals("asha@example.com", preferences.getProperty("reg_email"));
        assertEquals("+919876543210", preferences.getProperty("reg_mobile"));
        assertEquals("true", preferences.getProperty("registration"));
        assertEquals("25", preferences.getProperty("preview_limit"));
        assertEquals("true", preferences.getProperty("setting"));
        assertEquals("Asha Rao", CommonUtils.loadCompanyJsonFile(context, "company.json").getString("Organization-Authority-Name"));
    }

    @Test
    public void homeScreenHandsCallWhatsNewOnAndShowsTheWalkthroughUntilSeen() throws Exception {
        CommonUtils.MId = "device";
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("assetsstructure", "{}");
        intent.putExtra("callWhatsNew", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(HowtostartTutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WhatsNewWebviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        CommonUtils.setSettingPreference(context, "tutorial", "false");
        home = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeScreenHasAnEntryForEachTopLevelScreen() throws Exception {
        CommonUtils.MId = "device";
        CommonUtils.setSettingPreference(context, "tutorial", "false");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        ViewGroup entries = home.findViewById(R.id.linearLayoutMainEntries);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals("Backup"))
                continue; // a task of the home screen itself (BackupTest)
            entries.getChildAt(i).performClick();
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList("com.valviria.bx.prasadiklib.LoadDesignCategoryActivity", "com.valviria.bx.prasadiklib.DesktopGreetingsActivity",
                "com.valviria.bx.prasadiklib.SelectHtmlDesignActivity", "com.valviria.bx.prasadiklib.DgContactActivity",
                "com.valviria.bx.prasadiklib.MyEventsActivity", "com.valviria.bx.prasadiklib.SelectMessagesActivity",
                "com.valviria.bx.prasadiklib.PhotoGallerySendPhotos", "com.valviria.bx.prasadiklib.TutorialsActivity",
                "com.valviria.bx.prasadiklib.WhatsNewWebviewActivity", "com.valviria.bx.prasadiklib.SupportActivity",
                "com.valviria.bx.prasadiklib.ReferAFriendWebviewActivity", "com.valviria.bx.prasadiklib.SettingsActivity"), opened);
    }

    private Properties preferences() throws Exception {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(context.getFileStreamPath(CommonUtils.PreferenceFileName));
        properties.loadFromXML(in);
        in.close();
        return properties;
    }
}
