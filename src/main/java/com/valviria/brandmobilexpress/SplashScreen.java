/*
 * Runs the app's launch screen: it gets the runtime permissions, prepares and migrates the
 * on-device data folders, checks registration, and then hands over to the main, settings or
 * registration screen. onCreate shows the version and reads the intent extras, then
 * askMarshmallowPermissions runs. callAfterPermission runs either at once or from
 * onRequestPermissionsResult (request 124), and it starts LongRunningSplash. That task moves old
 * folders, copies asset files and parses assetsstructure.json in the background. Its onPostExecute
 * either goes straight to callNextActivity or first runs LongRunningRegistrationService, whose
 * completion callback updates registration preferences and then navigates. The XML preference file
 * is the shared state: it is re-read into the static Properties at each decision point, and
 * onActivityResult routes the result codes 101, 102 and 106 onward.
 */
package com.valviria.brandmobilexpress;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valviria.bx.prasadiklib.CommonUtils;
import com.valviria.bx.prasadiklib.ImageDataLatest;
import com.valviria.bx.prasadiklib.LongRunningRegistrationService;
import com.valviria.bx.prasadiklib.MainActivity;
import com.valviria.bx.prasadiklib.PrasadikRegistrationActivity;
import com.valviria.bx.prasadiklib.SettingsActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the launch screen. It asks for runtime permissions, prepares the data folders and
 * migrates them in the background, checks registration, then opens MainActivity, SettingsActivity
 * or PrasadikRegistrationActivity.
 */
public class SplashScreen extends Activity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler
{
    /**
     * Handle to the app-private XML preference file; every method that reads preferences reassigns
     * it before loading.
     */
    private File myFilePreference;
    /**
     * Static and replaced by a fresh instance on every read; onPostExecute reads preview_limit
     * from whatever instance doInBackground last loaded, so a missing file there means an empty
     * set and a value of 0.
     */
    private static Properties myPreferenceProperties;
    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final String TAG = "Brand Notification";

    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Sent as RegId by sendRegistrationIdToBackend, and stored through storeRegistrationId when
     * the server answers Success.
     */
    String regid;
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Delay in milliseconds before callNextActivity is posted, both after registration completes
     * and on the quick path in onPostExecute.
     */
    private static int SPLASH_TIME_OUT = 100;
    boolean button_click = false;

    /**
     * Holds the "setting" preference; "true" sends the user to MainActivity, anything else sends
     * them to SettingsActivity.
     */
    String mySetting = "false";
    /**
     * Becomes true once the registration screen (request 106) has returned, so callNextActivity
     * does not open it a second time in this run.
     */
    Boolean myRegistrationAsked = false;
    /**
     * Checked before each delayed callNextActivity so that no new screen is started after the user
     * has backed out of the splash.
     */
    boolean myBackClicked = false;
    /**
     * Set by the background task from Data/assetsstructure.json, or replaced by the string
     * SettingsActivity returns; every navigation intent passes its toString(), so it must be
     * non-null before any screen is opened.
     */
    JSONObject myAssetsStructureObject = null;
    /**
     * Never left null: a failed load becomes an empty object, so later lookups fall back to their
     * defaults.
     */
    JSONObject myCompanyJSONObject = null;
    AtomicInteger msgId = new AtomicInteger();
    ArrayList<ImageDataLatest> myImageDataArrayListGreetings;
    ArrayList<ImageDataLatest> myImageDataArrayListBrochures;

    TextView myTextViewLoaderSplash;
    ProgressBar myProgressBar;
    /**
     * When true, callNextActivity skips the registration prompt and MainActivity receives the
     * flag.
     */
    boolean myCallWhatsNew = false;

    /**
     * Read from the intent extras and forwarded to MainActivity; Bundle.getString gives null when
     * the key is absent.
     */
    String myInsuranceCallSingle = "";
    /**
     * doInBackground parses this value as a JSON object with a UserDetails array and replaces it
     * with the rewritten JSON before it is forwarded.
     */
    String myBrandInsuranceUserFilePath = "";

    /**
     * Stays at 1 if the package lookup fails; this in turn makes the background task look for the
     * folder v1.
     */
    int myVersionCode = 1;

    /**
     * Copied from the "registration_user_status" preference in callAfterPermission; "0" when the
     * file or key is missing.
     */
    String myUserStatus = "0";
    /**
     * Non-empty only when the app was opened with a file URI; in that case callNextActivity goes
     * straight to MainActivity with the path as backupFilePathString.
     */
    String myFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Initialization obj = new Initialization();
        CommonUtils.clearApplicationData();

        myProgressBar = (ProgressBar) findViewById(R.id.progressBar4);
        // Indeterminate, because the background task reports no progress steps.
        myProgressBar.setIndeterminate(true);
        myTextViewLoaderSplash = (TextView) findViewById(R.id.textViewLoaderSplash);

        // These defaults stay in place if getPackageInfo throws, so the label reads "0.0".
        String aVersionName = "0.0";
        myVersionCode = 1;
        try
        {
            PackageInfo aPInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            aVersionName = aPInfo.versionName;
            myVersionCode = aPInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        TextView aTextView = (TextView) findViewById(R.id.textViewSplashVersion);
        aTextView.setText(aVersionName);

        // Missing keys give false for getBoolean and null for getString; the catch only guards
        // against a malformed extras bundle.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            try
            {
                myCallWhatsNew = extras.getBoolean("callWhatsNew");
                myInsuranceCallSingle = extras.getString("intent_brand_insurance_call_single");
                myBrandInsuranceUserFilePath = extras.getString("intent_brand_insurance_file_path");
            }
            catch (Exception aEx)
            {
                aEx.printStackTrace();
            }
        }


        // The splash image is set before the permission check, so it is already showing behind any
        // permission dialog.
        myImageViewSplashScreen = (ImageView) findViewById(R.id.imageViewSplashScreen);
        myImageViewSplashScreen.setImageResource(R.drawable.splash);

        // Everything else is deferred until the permissions are settled; callAfterPermission runs
        // from here when nothing is missing, or from onRequestPermissionsResult.
        askMarshmallowPermissions();
    }

    /**
     * Runs only after every permission checked in onRequestPermissionsResult counts as granted. It
     * sets up the shared paths and IDs, loads the user status and company data, copies any opened
     * file, and starts LongRunningSplash, which drives the rest of the flow.
     */
    private void callAfterPermission()
    {
        // The tap handler only logs; tapping does not skip the wait.
        myImageViewSplashScreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("Splash", "Clicked");
            }
        });

        // These three calls must come before LongRunningSplash: the task builds paths from
        // RootExPath and AppFolderName, and onPostExecute aborts with error 2403 when MId is
        // empty.
        CommonUtils.setCommonVariables(SplashScreen.this, this);
        CommonUtils.createExDirectory(CommonUtils.AppFolderName, SplashScreen.this, CommonUtils.RootExPath);
        CommonUtils.createMId(this);

        // A missing file leaves myUserStatus at "0"; a parse failure is logged and keeps whatever
        // value had been read before the error.
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        if (myFilePreference.exists())
        {
            try (FileInputStream aFileInputStream = new FileInputStream(myFilePreference))
            {
                myPreferenceProperties.loadFromXML(aFileInputStream);

                myUserStatus = myPreferenceProperties.getProperty("registration_user_status", "0");
            }
            catch (Exception aE)
            {
                aE.printStackTrace();
            }
        }

        {
            // Loaded again here as well as in onResume; a null result becomes an empty object so
            // key lookups return defaults.
            myCompanyJSONObject = null;
            myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this, "company.json");
            if (null == myCompanyJSONObject)
            {
                myCompanyJSONObject = new JSONObject();
            }
        }

        try
        {
            // When the activity was opened on a file, the file is copied into SDCardBasePath/Zip
            // under the same name; for example, a path ending in backup.zip becomes
            // <SDCardBasePath>/Zip/backup.zip. If the copy throws, myFilePath keeps the resolved
            // source path.
            Uri aData = getIntent().getData();
            if (aData != null)
            {
                myFilePath = CommonUtils.getPath(this, aData);
                Log.d("SPTODO", "myFilePath: " + myFilePath);
                String aZipFolderPath = CommonUtils.SDCardBasePath + "/Zip";
                try
                {
                    String aFileName = CommonUtils.getFileName(myFilePath);
                    CommonUtils.copyDirectoryOrFile(new File(myFilePath), new File(aZipFolderPath + "/" + aFileName));
                    myFilePath = aZipFolderPath + "/" + aFileName;
                }
                catch (IOException aE)
                {
                    aE.printStackTrace();
                }
            }
        }
        catch (Exception aE)
        {
            aE.printStackTrace();
        }

        // Background migration and loading; its onPostExecute leads, directly or through the
        // registration service, to callNextActivity.
        new LongRunningSplash(this, myVersionCode, CommonUtils.RootExPath).execute();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                        if (myUserStatus.equals("2"))
                        {
                        }
                    }
                });
            }
        }, 200);

    }

    /**
     * The flag is set after super, so it only stops navigation that is still waiting on a posted
     * delay.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        myBackClicked = true;
    }

    /**
     * Request codes: 101 is SettingsActivity, 102 is MainActivity and 106 is
     * PrasadikRegistrationActivity, as set in callNextActivity and in the 106 branch below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101)
        {
            if (resultCode == RESULT_OK)
            {
                // RESULT_OK with no data returns without finishing, so the splash stays on screen.
                if (null == data)
                    return;

                // AutoCloseApp is passed back to this activity's own caller, so a close request
                // made deeper in the stack closes the whole chain.
                boolean aCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (aCloseApp == true)
                {
                    Intent aIntentResult = new Intent();
                    aIntentResult.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, aIntentResult);

                    finish();
                    return;
                }

                // After a settings change the returned structure replaces the loaded one. A parse
                // failure leaves the previous object, so the 2401 dialog shows only when no
                // structure had been loaded at all.
                boolean aSettingChanged = data.getExtras().getBoolean("settingChanged");
                if (aSettingChanged)
                {
                    String aAssetsStructureStr = data.getExtras().getString("assetsstructure");
                    try
                    {
                        myAssetsStructureObject = new JSONObject(aAssetsStructureStr);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (myAssetsStructureObject != null)
                    {
                        callNextActivity();
                    }
                    else
                    {
                        CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this, "2401 - Error: Unable to load app data, Please try again or Restarting/Reinstall app.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    }
                }
                else
                {
                    // Settings closed without changes, so the splash closes as well.
                    finish();
                }
            }
            else
            {
                // Only RESULT_CANCELED finishes here; any other non-OK code leaves the splash
                // open.
                if (resultCode == RESULT_CANCELED)
                {
                    finish();
                    return;
                }
            }

        }
        else if (requestCode == 106)
        {
            // Marked before navigating so that a later callNextActivity does not ask for
            // registration again.
            myRegistrationAsked = true;

            // The setting is re-read because the registration screen may have changed the
            // preference file; a missing file keeps the last known mySetting.
            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists())
            {
                try (FileInputStream aFileInputStream = new FileInputStream(myFilePreference))
                {
                    myPreferenceProperties.loadFromXML(aFileInputStream);
                    mySetting = myPreferenceProperties.getProperty("setting", "false");
                }
                catch (Exception aE)
                {
                    aE.printStackTrace();
                }
            }

            // Unlike callNextActivity, this branch ignores myFilePath and callWhatsNew and goes
            // directly to Main or Settings.
            if (mySetting.equals("true"))
            {
                Intent aIntent = new Intent(SplashScreen.this, MainActivity.class);
                aIntent.putExtra("assetsstructure", myAssetsStructureObject.toString());
                aIntent.putExtra("intent_brand_insurance_call_single", myInsuranceCallSingle);
                aIntent.putExtra("intent_brand_insurance_file_path", myBrandInsuranceUserFilePath);
                startActivityForResult(aIntent, 102);
            }
            else
            {
                Intent aIntent = new Intent(SplashScreen.this, SettingsActivity.class);
                aIntent.putExtra("assetsstructure", myAssetsStructureObject.toString());
                startActivityForResult(aIntent, 101);
            }

        }
        else if (requestCode == 102)
        {
            // MainActivity has returned, so the splash is not shown again.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Stored in the shared CommonUtils field so other screens can read the current
        // orientation.
        CommonUtils.Orientation = newConfig.orientation;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        {
            // Reloaded on every resume, which includes the return from permission dialogs, so the
            // notification check uses the current company file.
            myCompanyJSONObject = null;
            myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this, "company.json");
            if (null == myCompanyJSONObject)
            {
                myCompanyJSONObject = new JSONObject();
            }

            String aSettingValue = CommonUtils.getStringFromJson(myCompanyJSONObject, "CheckForNotification", "true");
            // The check runs when CheckForNotification is missing, empty or "true"; only another
            // value such as "false" skips it.
            if (aSettingValue.isEmpty() || aSettingValue.equals("true"))
            {
                checkPlayServices();
            }
        }
    }

    /**
     * Chooses the next screen from fresh preferences, in priority order: an opened file goes to
     * MainActivity, then an unregistered user who has not been asked goes to registration, then
     * "setting" decides between Main and Settings. For example, registration "false" with
     * myRegistrationAsked and myCallWhatsNew both false opens PrasadikRegistrationActivity with
     * request 106.
     */
    void callNextActivity()
    {
        String aRegistration = "false";
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        if (myFilePreference.exists())
        {
            try
            {
                // Both flags keep their defaults ("false", or the last mySetting) if the file is
                // missing or unreadable.
                FileInputStream aFileInputStream = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(aFileInputStream);
                aFileInputStream.close();
                mySetting = myPreferenceProperties.getProperty("setting", "false");
                aRegistration = myPreferenceProperties.getProperty("registration", "false");
            }
            catch (Exception aE)
            {
                aE.printStackTrace();
            }
        }


        // An opened file skips registration and settings entirely and passes its copied path as
        // backupFilePathString.
        if (!myFilePath.equals("") && !myFilePath.isEmpty())
        {
            Intent aIntent = new Intent(SplashScreen.this, MainActivity.class);
            aIntent.putExtra("assetsstructure", myAssetsStructureObject.toString());
            aIntent.putExtra("callWhatsNew", myCallWhatsNew);
            aIntent.putExtra("intent_brand_insurance_call_single", myInsuranceCallSingle);
            aIntent.putExtra("intent_brand_insurance_file_path", myBrandInsuranceUserFilePath);
            aIntent.putExtra("backupFilePathString", myFilePath);

            startActivityForResult(aIntent, 102);
        }
        else if ((!aRegistration.equals("true")) && (!myRegistrationAsked) && (!myCallWhatsNew))
        {
            Intent aIntent = new Intent(this, PrasadikRegistrationActivity.class);
            aIntent.putExtra("show_reg_msg", true);
            aIntent.putExtra("reg_msg", "Register once to 'Get More' designs and features.");
            aIntent.putExtra("buy_order_coupon", false);
            startActivityForResult(aIntent, 106);

        }
        else
        {
            if (mySetting.equals("true"))
            {
                Intent aIntent = new Intent(SplashScreen.this, MainActivity.class);
                aIntent.putExtra("assetsstructure", myAssetsStructureObject.toString());
                aIntent.putExtra("callWhatsNew", myCallWhatsNew);
                aIntent.putExtra("intent_brand_insurance_call_single", myInsuranceCallSingle);
                aIntent.putExtra("intent_brand_insurance_file_path", myBrandInsuranceUserFilePath);

                startActivityForResult(aIntent, 102);
            }
            else
            {
                Intent aIntent = new Intent(SplashScreen.this, SettingsActivity.class);
                aIntent.putExtra("assetsstructure", myAssetsStructureObject.toString());
                startActivityForResult(aIntent, 101);
            }
        }
    }

    /**
     * Callback of the registration check. On success it records the status, sets registration
     * true, resets preview_limit to 25 and stores the expiry and the check date. On failure it
     * either spends one preview or marks the user unregistered. Either way it then navigates after
     * SPLASH_TIME_OUT unless the user has backed out.
     */
    @Override
    public void LongRunningRegistrationServiceComplete(boolean success, String aName, String aEmail, String aMobile, String aCoupon, String aDiv, boolean aIsPreviewClick, String aAppVersion, String aAppId, String aExpiryDate, String aRegUserStatus, String aLocalExpDate)
    {
        if (success == true)
        {
            CommonUtils.setSettingPreference(this, "registration_user_status", aRegUserStatus);
            CommonUtils.setSettingPreference(this, "registration", "" + success);
            CommonUtils.setSettingPreference(this, "preview_limit", "25");
            CommonUtils.setSettingPreference(this, "reg_expiry_date", aExpiryDate);
            CommonUtils.setRegistrationLastCheckDate(this);
        }
        else
        {
            // For a preview-driven check a failure costs one preview while registered:
            // preview_limit 3 becomes 2, and at 0 the status becomes "0" and registration "false".
            if (aIsPreviewClick)
            {
                myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
                myPreferenceProperties = new Properties();
                if (myFilePreference.exists())
                {
                    try
                    {
                        FileInputStream aFileInputStream = new FileInputStream(myFilePreference);
                        myPreferenceProperties.loadFromXML(aFileInputStream);
                        aFileInputStream.close();

                        String aPropRegistration = myPreferenceProperties.getProperty("registration", "false");
                        if (aPropRegistration.equals("true") == true)
                        {
                            // A non-numeric preview_limit throws NumberFormatException, which the
                            // catch logs, and no preference is changed.
                            int aPreviewCount = Integer.parseInt(myPreferenceProperties.getProperty("preview_limit", "0"));
                            if (aPreviewCount > 0)
                            {
                                aPreviewCount -= 1;
                                CommonUtils.setSettingPreference(this, "preview_limit", "" + aPreviewCount);
                            }
                            else
                            {
                                CommonUtils.setSettingPreference(this, "registration_user_status", "0");
                                CommonUtils.setSettingPreference(this, "registration", "false");
                            }
                        }
                    }
                    catch (Exception aE)
                    {
                        aE.printStackTrace();
                    }
                }
            }
            else
            {
                // A failed non-preview check stores the returned status, registration "false" and
                // a preview_limit of 0, and records the check date.
                CommonUtils.setSettingPreference(this, "registration_user_status", aRegUserStatus);
                CommonUtils.setSettingPreference(this, "registration", "" + success);
                CommonUtils.setSettingPreference(this, "preview_limit", "0");
                CommonUtils.setRegistrationLastCheckDate(this);
            }
        }

        if (myBackClicked == false)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    callNextActivity();
                }
            }, SPLASH_TIME_OUT);
        }
    }


    /**
     * Returns true only when Play services reports SUCCESS. A recoverable problem shows the system
     * dialog with request 9000; an unrecoverable one logs and finishes this activity, which ends
     * the launch.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SplashScreen.this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, SplashScreen.this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Assigned in onCreate and given its click handler in callAfterPermission.
     */
    ImageView myImageViewSplashScreen;

    /**
     * Writes the ID together with the current app version into the SharedPreferences named
     * "gcmNotificationName". commit() writes synchronously, so the value is on disk when this
     * returns. The migration step passes "" here to clear the stored ID.
     */
    private void storeRegistrationId(Context context, String regId)
    {
        final SharedPreferences prefs = CommonUtils.getGcmPreferences(context, "gcmNotificationName");
        int appVersion = CommonUtils.getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Posts the device registration as JSON and saves regid only when a response element reports
     * Success. It opens a blocking HttpURLConnection, so it has to run off the main thread, where
     * Android rejects network calls.
     */
    private void sendRegistrationIdToBackend()
    {
        try
        {
            // The endpoint is the prasadik_url string resource with the RegisterDevice path
            // appended.
            String aUrl = getResources().getString(com.valviria.brandmobilexpress.R.string.prasadik_url) + "/GCM_Device_Notification.svc/RegisterDevice";
            System.out.println("url:" + aUrl);
            HttpURLConnection aConnection = (HttpURLConnection) new URL(aUrl).openConnection();
            // The connect timeout is 10 s and the read timeout 30 s; a timeout falls through to
            // the outer catch and is logged.
            aConnection.setConnectTimeout(10000);
            aConnection.setReadTimeout(30000);
            aConnection.setDoOutput(true);
            aConnection.setDoInput(true);
            aConnection.setRequestProperty("Content-Type", "application/json");
            aConnection.setRequestProperty("Accept", "application/json"); // here you are telling that we are expecting JSON
            aConnection.setRequestProperty("charset", "utf-8");
            aConnection.setRequestMethod("POST");

            String aName = "";
            String aEmail = "";
            String aMobile = "";

            // Name, email and mobile stay empty if the preference file is missing or unreadable,
            // and the request is still sent.
            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists())
            {
                try
                {
                    FileInputStream aFileInputStream = new FileInputStream(myFilePreference);
                    myPreferenceProperties.loadFromXML(aFileInputStream);
                    aFileInputStream.close();

                    String aPropRegistration = myPreferenceProperties.getProperty("registration", "false");
                    aName = myPreferenceProperties.getProperty("reg_name", "");
                    aEmail = myPreferenceProperties.getProperty("reg_email", "");
                    aMobile = myPreferenceProperties.getProperty("reg_mobile", "");
                    String aCoupon = myPreferenceProperties.getProperty("reg_coupon_code", "");
                }
                catch (Exception aE)
                {
                    aE.printStackTrace();
                }
            }

            // Mobile and Email go through JSONObject.quote, which adds the quotes and escapes the
            // text; RegId, DeviceId and PluginId are placed between literal quotes as they are.
            String aJsonString = "{ \"RegId\": \"" + regid + "\"," +
                    "\"DeviceId\": \"" + CommonUtils.MId + "\"," +
                    "\"DeviceOS\": \"ADRICARDXPRESS\"," +
                    "\"Mobile\": " + JSONObject.quote(aMobile) + "," +
                    "\"Email\": " + JSONObject.quote(aEmail) + "," +
                    "\"PluginId\": \"" + CommonUtils.ProductId + "_F\"}";

            OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(aConnection.getOutputStream());
            aOutputStreamWriter.write(aJsonString.toString());
            aOutputStreamWriter.flush();

            StringBuilder aStringBuilder = new StringBuilder();
            String aResponse = null;
            // Any status other than 200 leaves aResponse null, so nothing is stored.
            if (aConnection.getResponseCode() == 200)
            {
                BufferedReader aBufferedReader = new BufferedReader(new InputStreamReader(aConnection.getInputStream(), "utf-8"));

                String aLine;

                while ((aLine = aBufferedReader.readLine()) != null)
                {
                    aStringBuilder.append(aLine + "\n");
                }

                aBufferedReader.close();
                aResponse = aStringBuilder.toString();
            }
            else
            {
                aResponse = null;
            }

            if (aResponse != null)
            {
                try
                {
                    // A bare object is wrapped so that both shapes parse the same way; for example
                    // {"ResponseHeader":{...}} becomes [{"ResponseHeader":{...}}].
                    if (!aResponse.startsWith("["))
                    {
                        aResponse = "[" + aResponse + "]";
                    }
                    JSONArray aNotificationResponseArray = new JSONArray(aResponse);
                    String aStatus = "Fail";
                    for (int aFor = 0; aFor < aNotificationResponseArray.length(); aFor++)
                    {
                        JSONObject aNotificationHeaderResponseObject = aNotificationResponseArray.getJSONObject(aFor);

                        JSONObject aNotificationHeaderObject = aNotificationHeaderResponseObject.getJSONObject("ResponseHeader");
                        aStatus = aNotificationHeaderObject.getString("ResponseType");

                        // Each element whose ResponseType is Success stores regid again; a Fail
                        // element does nothing, and a missing header throws into the catch below.
                        if (aStatus.equalsIgnoreCase("Success"))
                        {
                            storeRegistrationId(SplashScreen.this, regid);
                        }
                        else if (aStatus.equalsIgnoreCase("Fail"))
                        {

                        }
                    }
                }
                catch (Exception aE)
                {
                    aE.printStackTrace();
                }
            }
        }
        catch (Exception aE)
        {
            // UnknownHostException, seen when the host cannot be resolved, for example offline, is
            // dropped silently; every other failure is logged.
            if (!(aE instanceof UnknownHostException))
            {
                aE.printStackTrace();
            }
        }
    }

    /**
     * Posts a high-priority notification that reopens the splash when tapped. Its ID is one more
     * than the stored notification_id_count, so a new notification does not replace the previous
     * one: a stored 5 posts ID 6 and saves 6, and a missing file posts ID 1.
     */
    private void sendNotification(String msg)
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class), 0);

        // Html.fromHtml lets msg carry simple markup, for both the collapsed text and the expanded
        // big-text style.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setDefaults(Notification.DEFAULT_ALL).setVibrate(new long[]{100, 250, 100, 250, 100, 250}).setAutoCancel(true).setColor(getResources().getColor(R.color.activity_toolbar_color)).setContentTitle(TAG).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(msg))).setPriority(Notification.PRIORITY_MAX).setContentText(Html.fromHtml(msg));

        // Lollipop and newer devices get a separate small-icon drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mBuilder.setSmallIcon(R.drawable.notification_icon1);
        }
        else
        {
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }

        mBuilder.setContentIntent(contentIntent);

        int aNotificationId = 1;

        File aFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        Properties aProperties = new Properties();

        if (aFilePreference.exists())
        {
            FileInputStream aFileInputStream = null;
            try
            {
                aFileInputStream = new FileInputStream(aFilePreference);
                aProperties.loadFromXML(aFileInputStream);
                aFileInputStream.close();
                // If the stored count is not numeric, parseInt throws, the ID stays 1, and the
                // catch logs the error.
                aNotificationId = Integer.parseInt(aProperties.getProperty("notification_id_count", "1"));
                aNotificationId += 1;
            }
            catch (Exception aE)
            {
                aE.printStackTrace();
            }
        }

        mNotificationManager.notify(aNotificationId, mBuilder.build());
        CommonUtils.setSettingPreference(this, "notification_id_count", "" + aNotificationId);
    }


    /**
     * Collects the four permissions that are not yet granted. When any of them is flagged by
     * addPermission, an explanation dialog comes first and the system request (code 124) is made
     * from its OK button; otherwise the request goes out directly. When nothing is missing,
     * callAfterPermission runs at once. For example, a first launch missing only the camera shows
     * "You need to grant access to Camera".
     */
    private void askMarshmallowPermissions()
    {
        final List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
        	permissionsNeeded.add("Get Phone Status");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        	permissionsNeeded.add("Write to storage");
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read from storage");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");

        // Both request paths return without calling callAfterPermission; the flow continues in
        // onRequestPermissionsResult.
        if (permissionsList.size() > 0)
        {
            if (permissionsNeeded.size() > 0)
            {
                // The labels are joined with ", " in the order the permissions were checked.
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityCompat.requestPermissions(SplashScreen.this,
                                        permissionsList.toArray(new String[permissionsList.size()]),
                                        124);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(SplashScreen.this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    124);
            return;
        }
        else
        {
            callAfterPermission();
        }
    }

    /**
     * Adds a permission that is not granted to permissionsList. It returns false, which adds the
     * human-readable label, only when the permission is missing and the platform does not suggest
     * showing a rationale; a granted permission, or a missing one with a rationale, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission)
    {
        if (ContextCompat.checkSelfPermission(SplashScreen.this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }


    /**
     * The OK listener is supplied by the caller; Cancel shows the 2404 alert, which finishes the
     * activity, so the app cannot continue without the request.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(SplashScreen.this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                {
                    CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this, "2404 - Please grant all required permissions to continue running the app. Please Restart the App and allow Permissions.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                }
            }
        }).create().show();
    }


    /**
     * Handles only request 124; every other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 124:
            {
                // Every checked permission starts as GRANTED and is overwritten only by an entry
                // in the returned arrays. The contacts permissions are not requested by
                // askMarshmallowPermissions, so they keep this default unless they appear in the
                // results.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // A single denied entry among the six shows the 2405 alert, which finishes the
                // activity; only an all-granted map continues.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                {
                    // All Permissions Granted
                    callAfterPermission();
                }
                else
                {
                    // Permission Denied
                    CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this, "2405 - Please grant all required permissions to continue running the app. Please Restart the App and allow Permissions.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //region LongRunningSplash
    public class LongRunningSplash extends AsyncTask<String, String, String>
    {
        /**
         * Context passed to createExDirectory and used for the error toast in onPostExecute.
         */
        protected Context ctx;
        /**
         * Base directory, RootExPath from callAfterPermission, under which the versioned folders
         * v<N> are kept.
         */
        private String myAppFolderPath;
        /**
         * Same value as the activity's version code, captured when the task is created.
         */
        private int myVersionCode;

        public LongRunningSplash(Context aCtx, int aVersionCode, String aAppFolderPath)
        {
            this.ctx = aCtx;
            this.myVersionCode = aVersionCode;
            this.myAppFolderPath = aAppFolderPath;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Returns "true" or "false" from the reseller-details copy when assetsstructure.json
         * parsed, and "" when it did not. Along the way it renames the newest older version
         * folder, applies the pending or version-gated folder moves and creates missing folders
         * and files.
         */
        @Override
        protected String doInBackground(String... params)
        {
            String aAnswer = "";
            // Target folder for this build, for example <RootExPath>/<AppFolderName>/v42 for
            // version code 42.
            String aDestPath = myAppFolderPath + "/" + CommonUtils.AppFolderName
                    + "/" + "v" + myVersionCode;

            int aVersionTemp = myVersionCode;
            boolean aRenameFolder = false;
            boolean aIsMigratingFromVersionLessEqualTenAndLessEqControl = false;
            boolean aIsMigratingFromVersionLessEqualFifteenAndLessEqControl = false;
            boolean aIsMigratingFromVersionLessEqualTwentyAndLessEqControl = false;
            boolean aIsMigratingFromVersionLessEqualTwentyOneAndLessEqControl = false;
            boolean aIsMigratingFromVersionLessEqualThirthThreeAndLessEqControl = false;
            boolean aDeleteQuickStartOldPDF = false;

            // Counts down from the current version to the newest existing folder. With version 42
            // and only v20 on disk it checks v42, v41 and so on, finds v20, renames it to v42 and
            // sets the <=20, <=21 and <=33 flags while <=10 and <=15 stay false. If v42 already
            // exists the loop stops with every flag false.
            while (!aRenameFolder && (aVersionTemp > 0))
            {
                String aSrcPathTemp = myAppFolderPath + "/" + CommonUtils.AppFolderName
                        + "/" + "v" + aVersionTemp;
                File aSrcFile = new File(aSrcPathTemp);
                if (aSrcFile.exists() && !aRenameFolder)
                {
                    if (aVersionTemp < myVersionCode)
                    {
                        aIsMigratingFromVersionLessEqualTenAndLessEqControl = (aVersionTemp <= 10);
                        aIsMigratingFromVersionLessEqualFifteenAndLessEqControl = (aVersionTemp <= 15);
                        aIsMigratingFromVersionLessEqualTwentyAndLessEqControl = (aVersionTemp <= 20);
                        aIsMigratingFromVersionLessEqualTwentyOneAndLessEqControl = (aVersionTemp <= 21);
                        aIsMigratingFromVersionLessEqualThirthThreeAndLessEqControl = (aVersionTemp <= 33);

                        // Renaming keeps the user's existing data under the new version's folder
                        // name.
                        aSrcFile.renameTo(new File(aDestPath));
                        aRenameFolder = true;
                        aDeleteQuickStartOldPDF = true;
                        break;
                    }
                    else
                    {
                        aRenameFolder = false;
                        aIsMigratingFromVersionLessEqualTenAndLessEqControl = false;
                        aIsMigratingFromVersionLessEqualFifteenAndLessEqControl = false;
                        aIsMigratingFromVersionLessEqualTwentyAndLessEqControl = false;
                        aIsMigratingFromVersionLessEqualTwentyOneAndLessEqControl = false;
                        aIsMigratingFromVersionLessEqualThirthThreeAndLessEqControl = false;
                        break;
                    }
                }
                else
                {
                    aVersionTemp = aVersionTemp - 1;
                }
            }
            // No versioned folder found at all
            if (aVersionTemp <= 0)
            {
                aIsMigratingFromVersionLessEqualTenAndLessEqControl = false;
                aIsMigratingFromVersionLessEqualFifteenAndLessEqControl = false;
                aIsMigratingFromVersionLessEqualTwentyAndLessEqControl = false;
                aIsMigratingFromVersionLessEqualTwentyOneAndLessEqControl = false;
                aIsMigratingFromVersionLessEqualThirthThreeAndLessEqControl = false;
                aDeleteQuickStartOldPDF = true;
            }

            //region V3 to V4 Folder Displacing
            String aPreferenceIsPendingFolder = "false";
            String aPreferenceIsPendingBrochureFolder = "false";
            String aPreferenceIsPendingV21toV22 = "false";

            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists())
            {
                try (FileInputStream aFileInputStream = new FileInputStream(myFilePreference))
                {
                    myPreferenceProperties.loadFromXML(aFileInputStream);

                    aPreferenceIsPendingFolder = myPreferenceProperties.getProperty("isPendingFolders", "false");
                    aPreferenceIsPendingBrochureFolder = myPreferenceProperties.getProperty("isPendingBrochureFolders", "false");
                    aPreferenceIsPendingV21toV22 = myPreferenceProperties.getProperty("isPendingV21toV22", "false");

                    // Migrating from version 20 or older caps preview_limit at 10 in memory and in
                    // the file; for example 25 becomes 10, while 7 stays 7.
                    if (aIsMigratingFromVersionLessEqualTwentyAndLessEqControl)
                    {
                        int aPreviewLimit = Integer.parseInt(myPreferenceProperties.getProperty("preview_limit", "0"));
                        if (aPreviewLimit > 10)
                        {
                            myPreferenceProperties.setProperty("preview_limit", "10");
                            CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "10");
                        }
                    }
                }
                catch (Exception aE)
                {
                    aE.printStackTrace();
                }
            }

            boolean aIsFolderPemdingUpdate = false;
            boolean aIsBrochureFolderPemdingUpdate = false;
            boolean aIsV21toV22Pending = false;

            // The move list comes from the asset Data/versionthreetofourfolderupdatejson.json;
            // each Src and Dest path is relative to SDCardBasePath/Themes/Templates.
            if (aIsMigratingFromVersionLessEqualTenAndLessEqControl || (aPreferenceIsPendingFolder.equals("true")))
            {
                aIsFolderPemdingUpdate = false;
                String aJSON = CommonUtils.readFileFromAssets("Data/versionthreetofourfolderupdatejson.json", SplashScreen.this);
                File aFile = null;
                try
                {
                    JSONArray aFoldersJSONArray = new JSONObject(aJSON).getJSONArray("Folders");

                    for (int aFor = 0; aFor < aFoldersJSONArray.length(); aFor++)
                    {
                        JSONObject aFolderJSONObject = aFoldersJSONArray.getJSONObject(aFor);

                        String aFolderSrc = CommonUtils.getStringFromJson(aFolderJSONObject, "Src", "");

                        String aFolderDest = CommonUtils.getStringFromJson(aFolderJSONObject, "Dest", "");

                        // Creates each level of Dest in turn under its parent path. For Dest
                        // "A/B/C", pass 0 creates A under Templates/, pass 1 creates B under
                        // Templates/A, and pass 2 creates C under Templates/A/B.
                        String[] aDestArray = aFolderDest.split("/");

                        for (int aInnerFor = 0; aInnerFor < aDestArray.length; aInnerFor++)
                        {
                            String aTempString = "";
                            for (int aInnerForSrc = 0; aInnerForSrc <= aInnerFor; aInnerForSrc++)
                            {
                                if (aInnerForSrc == 0)
                                {
                                    aTempString = "";
                                }
                                else
                                {
                                    if (!aTempString.isEmpty())
                                    {
                                        aTempString = aTempString + "/" + aDestArray[aInnerForSrc - 1];
                                    }
                                    else
                                    {
                                        aTempString = aDestArray[aInnerForSrc - 1];
                                    }
                                }
                            }

                            CommonUtils.createExDirectory(aDestArray[aInnerFor], this.ctx, CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + aTempString);
                        }
                        // The source is deleted only when the copy did not throw. An IOException
                        // keeps it and marks the move pending for the next launch.
                        try
                        {
                            aFile = new File(CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + aFolderSrc);
                            CommonUtils.copyDirectoryOrFileNoExceptionIfSourceNotFound(aFile, new File(CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + aFolderDest));
                            CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + aFolderSrc), true, false);
                        }
                        catch (IOException aE)
                        {
                            aE.printStackTrace();
                            aIsFolderPemdingUpdate = true;
                        }
                    }
                    // Records "false" only if every entry succeeded. A JSONException skips this
                    // line, so the stored flag keeps its previous value.
                    CommonUtils.setSettingPreference(SplashScreen.this, "isPendingFolders", "" + aIsFolderPemdingUpdate);
                }
                catch (JSONException aE)
                {
                    aE.printStackTrace();
                }
            }

            // Moves each child of Brochures/Insurance/LIC up into Brochures. If the LIC folder is
            // missing, listFiles returns null, nothing is moved, and the Insurance folder is still
            // deleted.
            if (aIsMigratingFromVersionLessEqualFifteenAndLessEqControl || (aPreferenceIsPendingBrochureFolder.equals("true")))
            {
                aIsBrochureFolderPemdingUpdate = false;
                String aBrochureSrcPath = CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + "Brochures" + "/Insurance/LIC";
                String aBrochureDestPath = CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + "Brochures";

                File aFile = new File(aBrochureSrcPath);

                File[] aFiles = aFile.listFiles();
                if (aFiles != null)
                {
                    for (int InnerFor = 0; InnerFor < aFiles.length; InnerFor++)
                    {
                        try
                        {
                            CommonUtils.copyDirectoryOrFileNoExceptionIfSourceNotFound(new File(aBrochureSrcPath + "/" + aFiles[InnerFor].getName()), new File(aBrochureDestPath + "/" + aFiles[InnerFor].getName()));
                            CommonUtils.DeleteRecursiveFolder(new File(aBrochureSrcPath + "/" + aFiles[InnerFor].getName()), true, false);
                        }
                        catch (IOException aE)
                        {
                            aE.printStackTrace();
                            aIsBrochureFolderPemdingUpdate = true;
                        }
                    }
                }
                // The whole Insurance folder is removed only when every child moved without an
                // IOException.
                if (!aIsBrochureFolderPemdingUpdate)
                {
                    CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + "Brochures" + "/Insurance"), true, true);
                }
                CommonUtils.setSettingPreference(SplashScreen.this, "isPendingBrochureFolders", "" + aIsBrochureFolderPemdingUpdate);
            }

            // The source and destination lists are parallel: entry i of one is renamed to entry i
            // of the other, so both must keep the same length and order.
            if (aIsMigratingFromVersionLessEqualTwentyOneAndLessEqControl || (aPreferenceIsPendingV21toV22.equals("true")))
            {
                aIsV21toV22Pending = false;

                ArrayList<String> aCopySrcPath = new ArrayList<>();
                ArrayList<String> aCopyDestPath = new ArrayList<>();

                String aLocalThemesPath = CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates";

                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@i@C21@Children's Day");
                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@i@C13@DR.B.R. Ambedkar Jayanti");
                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@i@C23@Father's Day");
                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@i@C19@Mahatma Gandhi Jayanti");
                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@i@C17@Independence Day");
                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@i@C15@Maharashtra Day");
                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@i@C01@Republic Day");
                aCopySrcPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat1@Festival/@i@F14@Easter Sunday");

                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@t@1114@Children's Day");
                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@t@0414@DR.B.R. Ambedkar Jayanti");
                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@t@0621@Father's Day");
                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@t@1002@Mahatma Gandhi Jayanti");
                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@t@0815@Independence Day");
                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@t@0501@Maharashtra Day");
                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat2@Common Days/@t@0126@Republic Day");
                aCopyDestPath.add(aLocalThemesPath + "/" + "Greetings/@i@Cat1@Festival/@i@F14@Easter");

                File aFile;
                for (int aCopyFor = 0; aCopyFor < aCopySrcPath.size(); aCopyFor++)
                {
                    String aSrc = aCopySrcPath.get(aCopyFor).toString();
                    aFile = new File(aSrc);
                    if (aFile.exists())
                    {
                        // The inner loop exists only to pick the destination with the same index
                        // as the current source.
                        for (int aCopyInnerFor = 0; aCopyInnerFor < aCopyDestPath.size(); aCopyInnerFor++)
                        {
                            if (aCopyInnerFor == aCopyFor)
                            {
                                String aDest = aCopyDestPath.get(aCopyInnerFor).toString();

                                File aimgcreatefile = new File(aDest);

                                // The destination is a full path, so it is passed with an empty
                                // base folder.
                                CommonUtils.createExDirectory(aDest, SplashScreen.this, "");

                                File[] aSrcFiles = aFile.listFiles();
                                for (File singleAFile : aSrcFiles)
                                {
                                    String aMySrc = singleAFile.getAbsolutePath();
                                    String aMyDest = aDest + "/" + singleAFile.getName();
                                    try
                                    {
                                        CommonUtils.copyDirectoryOrFile(new File(aMySrc), new File(aMyDest));
                                    }
                                    catch (IOException aE)
                                    {
                                        aE.printStackTrace();
                                        aIsV21toV22Pending = true;
                                    }
                                }

                                // aIsV21toV22Pending is never reset inside the loop, so after one
                                // failed copy every later source folder is kept too, and the
                                // persisted flag repeats the whole step next launch.
                                if (!aIsV21toV22Pending)
                                {
                                    CommonUtils.DeleteRecursiveFolder(aFile, true, true);
                                }
                                break;
                            }
                        }
                    }
                }
                CommonUtils.setSettingPreference(SplashScreen.this, "isPendingV21toV22", "" + aIsV21toV22Pending);
            }

            // Migrating from version 33 or older overwrites the stored registration ID with an
            // empty string.
            if (aIsMigratingFromVersionLessEqualThirthThreeAndLessEqControl)
            {
                storeRegistrationId(SplashScreen.this, "");
            }

            // Saves the Base64 image held in ImageUrl as a JPEG of quality 90 in the TP folder and
            // points ImageUrl at that file. UserDetails is rebuilt with only its first entry. An
            // ImageName that resolves outside TP, for example one containing "../", throws, the
            // catch logs it, and myBrandInsuranceUserFilePath stays unchanged.
            if (myBrandInsuranceUserFilePath != null && !myBrandInsuranceUserFilePath.isEmpty())
            {
                try
                {
                    JSONArray aUserDetailsArray = new JSONArray();
                    JSONObject aInsuranceObject = new JSONObject(myBrandInsuranceUserFilePath);
                    JSONObject aUserDetailObject = aInsuranceObject.getJSONArray("UserDetails").getJSONObject(0);
                    String aImageData = CommonUtils.getStringFromJson(aUserDetailObject, "ImageUrl", "");
                    String aImageName = CommonUtils.getStringFromJson(aUserDetailObject, "ImageName", "");

                    // ImageUrl holds the Base64 image; save it to the TP folder and point ImageUrl at the file
                    byte[] aImageBytes = Base64.decode(aImageData, Base64.DEFAULT);
                    Bitmap aBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(aImageBytes));
                    File aImageFile = new File(CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/TP/" + aImageName);
                    String aTPFolderPath = new File(CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/TP").getCanonicalPath();
                    if (!aImageFile.getCanonicalPath().startsWith(aTPFolderPath + File.separator))
                    {
                        throw new IOException("Invalid image name: " + aImageName);
                    }
                    // An existing file with that name is deleted first, so the newly decoded image
                    // replaces it.
                    if (aImageFile.exists())
                    {
                        CommonUtils.DeleteRecursiveFolder(aImageFile, true, true);
                    }
                    FileOutputStream aOutputStream = new FileOutputStream(CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/TP/" + aImageName);
                    aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, aOutputStream);
                    aOutputStream.close();
                    CommonUtils.putStringToJson(aUserDetailObject, "ImageUrl", CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/TP/" + aImageName);
                    aUserDetailsArray.put(aUserDetailObject);
                    try
                    {
                        aInsuranceObject.put("UserDetails", aUserDetailsArray);
                    }
                    catch (JSONException aE)
                    {
                        aE.printStackTrace();
                    }
                    myBrandInsuranceUserFilePath = aInsuranceObject.toString();
                }
                catch (Exception aE)
                {
                    aE.printStackTrace();
                }
            }

            // True after a version-folder rename or when no version folder existed; it stays false
            // when this version's folder already existed.
            if (aDeleteQuickStartOldPDF)
            {
                String aPDFPath = CommonUtils.SDCardBasePath + "/" + "Quick_Startup_Guide.pdf";
                CommonUtils.DeleteRecursiveFolder(new File(aPDFPath), true, true);
            }

            // Create missing category folders
            String aCategoryListJSON = CommonUtils.readFileFromAssets("Data/MainCategoryList.json", SplashScreen.this);
            try
            {
                JSONArray aCategoryJSONArray = new JSONObject(aCategoryListJSON).getJSONArray("Category");

                for (int aFor = 0; aFor < aCategoryJSONArray.length(); aFor++)
                {
                    JSONObject aCategoryJSON = aCategoryJSONArray.getJSONObject(aFor);
                    String aCategoryName = CommonUtils.getStringFromJson(aCategoryJSON, "categoryName", "");

                    File aITemNameFolder = new File(CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates" + "/" + aCategoryName);
                    if (!aITemNameFolder.exists())
                    {
                        CommonUtils.createExDirectory(aCategoryName, SplashScreen.this, CommonUtils.SDCardBasePath + "/" + "Themes" + "/" + "Templates");
                    }

                }
            }
            catch (JSONException aE)
            {
                aE.printStackTrace();
            }
            //endregion

            String aCategoryQuotaionJSON = CommonUtils.readFileFromAssets("Quotes/quotes.json", SplashScreen.this);
            String aPath = CommonUtils.SDCardBasePath + "/" + "Quotes";

            try
            {
                JSONArray aCategoryQuoteJSONArray = new JSONObject(aCategoryQuotaionJSON).getJSONArray("Quotes");
                for (int afor = 0; afor < aCategoryQuoteJSONArray.length(); afor++)
                {
                    JSONObject aCategoryQuoteJSON = aCategoryQuoteJSONArray.getJSONObject(afor);
                    String aCategoryQuoteName = CommonUtils.getStringFromJson(aCategoryQuoteJSON, "FileName", "");

                    File aFile = new File(aPath + "/" + aCategoryQuoteName);
                    if (!aFile.exists())
                    {
                        String aSRC = aCategoryQuoteName.substring(0, aCategoryQuoteName.lastIndexOf("@") + 1) + ".xml";
                        CommonUtils.copyFilefromAsset(getAssets(), aSRC, aFile.getAbsolutePath(), "Quotes");
                    }
                }
            }
            catch (JSONException aE)
            {
                aE.printStackTrace();
            }

            CommonUtils.createRequiredFolders(this.ctx, myAppFolderPath);

            AssetManager aAsset = getAssets();

            String aSharableFolder = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName;

            CommonUtils.createExDirectory("TP", this.ctx, aSharableFolder);
            String a_STRInsurance = aSharableFolder + "/" + "TP";

            // The event list is copied from assets only when absent, so an existing file is kept.
            String aEventFileSharable = a_STRInsurance + "/" + "Brand-EventList.json";
            if (!new File(aEventFileSharable).exists())
            {
                CommonUtils.copyFilefromAsset(aAsset, "Brand-EventList.json", aEventFileSharable, "Data");
            }

            // Copied on every run; its boolean result becomes the task's answer.
            boolean aJsonChecked = CommonUtils.copyFilefromAsset(aAsset, "bmxresellersdetails.json", CommonUtils.SDCardBasePath + "/" + "bmxresellersdetails.json", "Data");

            String aAssetsStrucutreJSON = CommonUtils.readFileFromAssets("Data/assetsstructure.json", SplashScreen.this);

            try
            {
                myAssetsStructureObject = new JSONObject(aAssetsStrucutreJSON);
            }
            catch (JSONException aE)
            {
                aE.printStackTrace();
            }

            // Only a parsed structure gives a non-empty answer. A parse failure returns "", which
            // raises no toast in onPostExecute, and myAssetsStructureObject stays null.
            if (myAssetsStructureObject != null)
            {
                aAnswer = aAnswer + aJsonChecked;
            }
            return aAnswer;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the main thread. Only "false", a failed reseller copy, triggers the toast,
            // and the flow continues after it.
            if (result.equals("false"))
            {
                Toast.makeText(this.ctx, "2402 - Error: Unable to load app file, Please try again or Restoring/Reinstall App.", Toast.LENGTH_LONG).show();
            }

            // An empty MId stops the launch with the 2403 alert, which finishes the activity.
            if (CommonUtils.MId.isEmpty())
            {
                CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this, "2403 - Error: Due to unexpected reason, Unable to load app files. Please try Reinstalling/Restarting App.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            }
            else
            {
                // With more than 10 previews left, one is used and navigation follows directly, so
                // 15 saves 14. With 10 or fewer, the registration service runs first and its
                // callback navigates.
                int aPreviewCounter = Integer.parseInt(myPreferenceProperties.getProperty("preview_limit", "0"));
                if (aPreviewCounter > 10)
                {
                    CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "" + (aPreviewCounter - 1));
                    if (myBackClicked == false)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callNextActivity();
                            }
                        }, SPLASH_TIME_OUT);
                    }
                }
                else
                {
                    {
                        String aName = "";
                        String aEmail = "";
                        String aMobile = "";
                        String aCoupon = "";
                        String aDiv = "";

                        // Registration details default to empty strings if the preference file is
                        // missing or unreadable.
                        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
                        myPreferenceProperties = new Properties();
                        if (myFilePreference.exists())
                        {
                            try
                            {
                                FileInputStream aFileInputStream = new FileInputStream(myFilePreference);
                                myPreferenceProperties.loadFromXML(aFileInputStream);
                                aFileInputStream.close();

                                String aPropRegistration = myPreferenceProperties.getProperty("registration", "false");
                                aName = myPreferenceProperties.getProperty("reg_name", "");
                                aEmail = myPreferenceProperties.getProperty("reg_email", "");
                                aMobile = myPreferenceProperties.getProperty("reg_mobile", "");
                                aCoupon = myPreferenceProperties.getProperty("reg_coupon_code", "");
                                aDiv = myPreferenceProperties.getProperty("reg_div", "");
                            }
                            catch (Exception aE)
                            {
                                aE.printStackTrace();
                            }
                        }

                        // SplashScreen.this is passed in, and this class implements the service's
                        // handler interface, whose completion method records the outcome and then
                        // calls callNextActivity.
                        LongRunningRegistrationService obj = new LongRunningRegistrationService(SplashScreen.this, "", aName, aEmail, aMobile, aCoupon, "false", true, aDiv);
                        obj.execute();
                    }
                }
            }
        }
    }
    //endregion
}
