/*
 * Drives the app's start and registration flows under Robolectric, from launching SplashScreen
 * through the screens it opens, and checks the preference file that CommonUtils writes. Each test
 * first runs setUp, which starts the stub server once per JVM, grants SplashScreen's permissions
 * and takes the application context. Tests that need a given state write preferences before
 * launching. A screen the activity under test would open is built by hand from the Intent
 * Robolectric recorded, since recorded starts are not run. Stored values are read back by parsing
 * the preference file itself.
 */
package com.valviria.brandmobilexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valviria.bx.prasadiklib.CommonUtils;
import com.valviria.bx.prasadiklib.HowtostartTutorialActivity;
import com.valviria.bx.prasadiklib.MainActivity;
import com.valviria.bx.prasadiklib.PaymentWebviewActivity;
import com.valviria.bx.prasadiklib.R;
import com.valviria.bx.prasadiklib.PrasadikRegistrationActivity;
import com.valviria.bx.prasadiklib.WhatsNewWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric gives each test its own application and storage folders, but statics such as
 * CommonUtils.MId and the stub server in AppStart live on for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Returns at once when the server already runs or its port is taken, so calling it before
        // every test costs little.
        AppStart.startServer();
        AppStart.grantPermissions();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartWithoutPreferencesStoresTheRefusalAndOpensRegistration() throws Exception {
        // launch mounts shared storage and drives SplashScreen through create, start and resume
        // with a launcher intent.
        SplashScreen splash = AppStart.launch().get();

        // The splash picks its next screen only after work off the main thread, so the looper is
        // idled between real sleeps until a start is recorded; after about 60 s runUntil gives
        // false and the assertion fails instead of hanging.
        assertTrue(AppStart.runUntil(() -> AppStart.nextStarted(splash) != null));
        Intent next = AppStart.nextStarted(splash);
        assertEquals(PrasadikRegistrationActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so the message shown is the one the splash chose
        // through its extras.
        PrasadikRegistrationActivity registration = Robolectric.buildActivity(PrasadikRegistrationActivity.class, next).setup().get();
        TextView message = registration.findViewById(R.id.textViewPrasadikRegistrationMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Register once to 'Get More' designs and features.", message.getText().toString());

        // All values are stored as strings, hence "false" and "0" rather than booleans or numbers.
        Properties preferences = preferences();
        assertEquals("false", preferences.getProperty("registration"));
        assertEquals("0", preferences.getProperty("preview_limit"));
        assertEquals("0", preferences.getProperty("registration_user_status"));
    }

    @Test
    public void startWithSettingAndRegistrationOpensHomeAndCountsDownThePreviewsAndAnOpenedBackupIsRestored() throws Exception {
        // Written before launch because the splash reads them as it starts; "setting" and
        // "registration" both "true" is the case that leads to MainActivity.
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
        // Seeded as 25 and read back as 24: this start used up one preview.
        assertEquals("24", preferences().getProperty("preview_limit"));

        // A backup made on the home screen, then opened with the app from Downloads, brings the files back.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Stands in for user data under the SD-card base path; it is deleted after the backup so
        // the restore can be seen bringing it back.
        File notes = new File(CommonUtils.SDCardBasePath, "Data/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "notes".getBytes());
        ViewGroup entries = home.findViewById(R.id.linearLayoutMainEntries);
        // Entries are matched by label, not place, so the step still works if the order of entries
        // changes.
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((TextView) entries.getChildAt(i)).getText().toString().equals("Backup"))
                entries.getChildAt(i).performClick();
        // The name carries the current date as yyyyMMdd in the default locale, so a run that
        // crosses midnight between the click and this line looks for a different file.
        File zip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Backup_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".BMXzip");
        // Also requires the Backup folder under the app folder to be gone, so the wait ends only
        // after the backup task has cleared it up, not as soon as the zip appears.
        assertTrue(AppStart.runUntil(() -> !new File(CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName, "Backup").exists() && zip.isFile()));
        notes.delete();

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip));
        // The manifest must send ACTION_VIEW of a file Uri to SplashScreen, which is how opening
        // the zip from Downloads lands in the app.
        assertEquals(SplashScreen.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SplashScreen opened = Robolectric.buildActivity(SplashScreen.class, view).setup().get();
        assertTrue(AppStart.runUntil(() -> AppStart.nextStarted(opened) != null));
        // The file is checked only after MainActivity is set up with the intent the splash passes
        // on, so either screen may perform the restore.
        Robolectric.buildActivity(MainActivity.class, AppStart.nextStarted(opened)).setup();
        assertEquals("notes", new String(Files.readAllBytes(notes.toPath())));
    }

    @Test
    public void freeRouteOfTheRegistrationScreenSavesTheUsersDetails() throws Exception {
        Intent intent = new Intent(context, PrasadikRegistrationActivity.class);
        intent.putExtra("show_reg_msg", true);
        intent.putExtra("reg_msg", "Register once to 'Get More' designs and features.");
        intent.putExtra("buy_order_coupon", false);
        PrasadikRegistrationActivity registration = Robolectric.buildActivity(PrasadikRegistrationActivity.class, intent).setup().get();

        ((CheckBox) registration.findViewById(R.id.checkboxShowAdvertisePrasadikRegistration)).setChecked(true);
        // Ticking the box before this click selects the free route.
        registration.findViewById(R.id.buttonShowAdvertisePrasadikRegistration).performClick();
        ((EditText) registration.findViewById(R.id.editTextNamePrasadikRegistration)).setText("Asha Rao");
        ((EditText) registration.findViewById(R.id.editTextEmailPrasadikRegistration)).setText("asha@example.com");
        ((EditText) registration.findViewById(R.id.editTextMobilePrasadikRegistration)).setText("9876543210");
        registration.findViewById(R.id.buttonOkPrasadikRegister).performClick();

        // A successful save closes the screen.
        assertTrue(registration.isFinishing());
        Properties preferences = preferences();
        assertEquals("Asha Rao", preferences.getProperty("reg_name"));
        assertEquals("asha@example.com", preferences.getProperty("reg_email"));
        // The ten digits typed are stored with the +91 prefix added.
        assertEquals("+919876543210", preferences.getProperty("reg_mobile"));
        assertEquals("true", preferences.getProperty("registration"));
        assertEquals("25", preferences.getProperty("preview_limit"));
        assertEquals("true", preferences.getProperty("setting"));
        // Saving also copies the name into company.json under Organization-Authority-Name.
        assertEquals("Asha Rao", CommonUtils.loadCompanyJsonFile(context, "company.json").getString("Organization-Authority-Name"));
    }

    @Test
    public void couponRouteOfTheRegistrationScreenShowsTheServersRefusalAndStaysUnregistered() throws Exception {
        PrasadikRegistrationActivity registration = Robolectric.buildActivity(PrasadikRegistrationActivity.class, registrationIntent()).setup().get();

        // Selects the coupon route; the code is then typed as three parts of five characters.
        registration.findViewById(R.id.buttonPrasadikRegisterCoupon).performClick();
        fillDetails(registration);
        ((EditText) registration.findViewById(R.id.editTextCouponStartRegistration)).setText("AAAAA");
        ((EditText) registration.findViewById(R.id.editTextCouponMiddleRegistration)).setText("BBBBB");
        ((EditText) registration.findViewById(R.id.editTextCouponEndRegistration)).setText("CCCCC");
        registration.findViewById(R.id.buttonOkPrasadikRegister).performClick();

        // Until the server's reply arrives there may be no dialog yet; String.valueOf turns a null
        // message into "null" instead of throwing.
        assertTrue(AppStart.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("not registered")));
        // assertNotEquals rather than a check for "false", because on this route the key may be
        // absent and read as null.
        assertNotEquals("true", preferences().getProperty("registration"));
    }

    @Test
    public void buyRouteOpensThePaymentScreenWhoseUnpaidAnswerLeavesTheAppUnregistered() throws Exception {
        PrasadikRegistrationActivity registration = Robolectric.buildActivity(PrasadikRegistrationActivity.class, registrationIntent()).setup().get();
        registration.findViewById(R.id.buttonPrasadikRegistrationGet).performClick();
        fillDetails(registration);
        registration.findViewById(R.id.buttonOkPrasadikRegister).performClick();

        // The payment screen is started for a result, so it is taken from the for-result queue;
        // its answer is handed back later with receiveResult.
        Intent paymentIntent = shadowOf(registration).getNextStartedActivityForResult().intent;
        assertEquals(PaymentWebviewActivity.class.getName(), paymentIntent.getComponent().getClassName());
        assertEquals("+919876543210", paymentIntent.getStringExtra("payment_mobile"));
        // Extras travel as strings, so the subscription flag is the text "true".
        assertEquals("EMAIL", paymentIntent.getStringExtra("payment_type"));
        assertEquals("true", paymentIntent.getStringExtra("payment_subscription_type"));

        // A WebView runs no script here: the status page's fields are handed to the bridge as its script would.
        PaymentWebviewActivity payment = Robolectric.buildActivity(PaymentWebviewActivity.class, paymentIntent).setup().get();
        String status;
        try (InputStream in = new URL(context.getString(R.string.payment_success_url)).openStream()) {
            status = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The bridge is looked up by "Dg" plus MId plus ProductId plus "Web", so changing either
        // static changes the name it must be found under.
        Object bridge = shadowOf((WebView) payment.findViewById(R.id.webViewPayment))
                .getJavascriptInterface("Dg" + CommonUtils.MId + CommonUtils.ProductId + "Web");
        Method getJsons = bridge.getClass().getMethod("getJsons", String.class, String.class, String.class, String.class, String.class);
        getJsons.setAccessible(true); // the WebView calls into the private bridge class the same way
        // The five hidden fields go in the order of getJsons' five String parameters: ErrorCode,
        // ErrorText, hdValue, TransactionId, CouponCode.
        getJsons.invoke(bridge, field(status, "ErrorCode"), field(status, "ErrorText"), field(status, "hdValue"), field(status, "TransactionId"), field(status, "CouponCode"));
        // The bridge posts its handling to the main thread; idling runs it so the alert exists
        // before it is read.
        shadowOf(getMainLooper()).idle();

        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("1703"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button posts, after which the payment screen must be finishing.
        shadowOf(getMainLooper()).idle();
        assertTrue(payment.isFinishing());
        // Robolectric does not pass results between activities by itself, so the payment screen's
        // result code and intent are delivered to the registration screen by hand.
        shadowOf(registration).receiveResult(paymentIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertNotEquals("true", preferences().getProperty("registration"));
    }

    @Test
    public void homeScreenHandsCallWhatsNewOnAndShowsTheWalkthroughUntilSeen() throws Exception {
        // MId is a static shared with other tests, so it is set here rather than left to whatever
        // ran before.
        CommonUtils.MId = "device";
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("assetsstructure", "{}");
        intent.putExtra("callWhatsNew", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // getNextStartedActivity removes each start it returns, so these two lines check that the
        // walkthrough was started before WhatsNew.
        assertEquals(HowtostartTutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WhatsNewWebviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Marks the walkthrough as seen; without callWhatsNew the second home screen then starts
        // nothing.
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
        // Each click is read straight back, pairing every entry with the screen it started; an
        // entry that started nothing would give null and stop the test with an exception.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals("Backup"))
                continue; // a task of the home screen itself (BackupTest)
            entries.getChildAt(i).performClick();
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        }
        // The expected list follows the layout order of the entries with Backup left out.
        assertEquals(Arrays.asList("com.valviria.bx.prasadiklib.LoadDesignCategoryActivity", "com.valviria.bx.prasadiklib.DesktopGreetingsActivity",
                "com.valviria.bx.prasadiklib.SelectHtmlDesignActivity", "com.valviria.bx.prasadiklib.DgContactActivity",
                "com.valviria.bx.prasadiklib.MyEventsActivity", "com.valviria.bx.prasadiklib.SelectMessagesActivity",
                "com.valviria.bx.prasadiklib.PhotoGallerySendPhotos", "com.valviria.bx.prasadiklib.TutorialsActivity",
                "com.valviria.bx.prasadiklib.WhatsNewWebviewActivity", "com.valviria.bx.prasadiklib.SupportActivity",
                "com.valviria.bx.prasadiklib.ReferAFriendWebviewActivity", "com.valviria.bx.prasadiklib.SettingsActivity"), opened);
    }

    /**
     * The same extras as the free-route test, giving the registration screen in its default state
     * for the coupon and buy routes.
     */
    private Intent registrationIntent() {
        Intent intent = new Intent(context, PrasadikRegistrationActivity.class);
        intent.putExtra("show_reg_msg", true);
        intent.putExtra("reg_msg", "Register once to 'Get More' designs and features.");
        intent.putExtra("buy_order_coupon", false);
        return intent;
    }

    /**
     * The mobile number is typed without a country prefix; the screens add +91, as the assertions
     * on saved and passed values show.
     */
    private static void fillDetails(PrasadikRegistrationActivity registration) {
        ((EditText) registration.findViewById(R.id.editTextNamePrasadikRegistration)).setText("Asha Rao");
        ((EditText) registration.findViewById(R.id.editTextEmailPrasadikRegistration)).setText("asha@example.com");
        ((EditText) registration.findViewById(R.id.editTextMobilePrasadikRegistration)).setText("9876543210");
    }

    /** The value of a hidden field of a page. */
    private static String field(String page, String id) {
        // Expects the id before the value in one tag with no '>' between, e.g. id="ErrorCode"
        // type="hidden" value="0" gives "0"; an empty value gives "", and a field not found fails
        // the test.
        Matcher matcher = Pattern.compile("id=\"" + id + "\"[^>]*value=\"([^\"]*)\"").matcher(page);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private Properties preferences() throws Exception {
        Properties properties = new Properties();
        // The app keeps its preferences as an XML properties file in its private files folder, so
        // loadFromXML reads every key and value back as a string.
        FileInputStream in = new FileInputStream(context.getFileStreamPath(CommonUtils.PreferenceFileName));
        properties.loadFromXML(in);
        in.close();
        return properties;
    }
}
