/*
 * Builds the home screen in code as a column of buttons, each appended by addButton to
 * linearLayoutMainEntries in the order onCreate calls it, so the order of calls is the order on
 * screen. Most buttons start an Intent prepared once in onCreate, with a fixed request code. The
 * design buttons come from the keys of the assetsstructure JSON and scan their folder for schema
 * files only when tapped; openDesign then either hands the chosen schema to
 * MultipleGreetingsActivity or writes it out through CommonUtils.writeDataJson. Extras read once
 * in onCreate are kept in fields for later taps, and onActivityResult turns two request codes into
 * save messages before checking AutoCloseApp.
 */
package com.valviria.bx.prasadiklib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen SplashScreen opens (request 102). It holds one entry for each top-level screen
 * that no other screen starts, and hands the extras it is given to the screens that read them.
 * An AutoCloseApp result from any screen it started is passed up to SplashScreen.
 */
public class MainActivity extends AppCompatActivity implements LongRunningGetBackup.LongRunningGetBackupHandler {

    /**
     * Every entry is added here, so it must be looked up before the first addButton call; onCreate
     * finds it before building any entry.
     */
    private LinearLayout myLinearLayoutMainEntries;

    /**
     * Falls back to an empty string when the extra is absent; any value that does not parse as a
     * JSON object adds no design entries, because the JSONException is only logged. It is also
     * passed on unchanged to Settings.
     */
    String myAssetsStructure = "";
    /**
     * getBoolean yields false when the extra is missing, so What's new only opens at launch when
     * asked.
     */
    boolean myCallWhatsNew = false;
    /**
     * An empty value means there is nothing to restore.
     */
    String myBackupFilePath = "";
    /**
     * When not empty, openDesign sends a chosen design to MultipleGreetingsActivity instead of the
     * renderer.
     */
    String myBrandInsuranceUserFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        // The bundle is null when the screen is started without extras; every field then keeps its
        // default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myAssetsStructure = extras.getString("assetsstructure", "");
            myCallWhatsNew = extras.getBoolean("callWhatsNew");
            myBackupFilePath = extras.getString("backupFilePathString", "");
            myBrandInsuranceUserFilePath = extras.getString("intent_brand_insurance_file_path", "");
        }

        myLinearLayoutMainEntries = (LinearLayout) findViewById(R.id.linearLayoutMainEntries);

        // Read once here for the walkthrough check at the end of onCreate; a missing or unreadable
        // preference file gives empty Properties, so each lookup falls back to its default.
        Properties aPreferenceProperties = loadPreferences();

        // One entry for each top-level screen, with the extras that screen reads.
        Intent aCategoriesIntent = new Intent(this, LoadDesignCategoryActivity.class);
        aCategoriesIntent.putExtra("title", "Select Category");
        aCategoriesIntent.putExtra("dest_path", "");
        addEntry("Design categories", aCategoriesIntent, 142);

        // One entry for each kind of design in assetsstructure, listing those installed in its folder.
        try {
            // A JSONException on any key ends the loop, so kinds after it get no button while
            // those before it keep theirs.
            JSONObject aAssetsStructure = new JSONObject(myAssetsStructure);
            Iterator<String> aKinds = aAssetsStructure.keys();
            while (aKinds.hasNext()) {
                String aKind = aKinds.next();
                // The button is titled with the key and scans the key's value taken as a folder
                // under SDCardBasePath; for example a key "Cards" mapped to "Themes/Cards" scans
                // SDCardBasePath/Themes/Cards.
                addDesignsEntry(aKind, CommonUtils.SDCardBasePath + "/" + aAssetsStructure.getString(aKind));
            }
        } catch (JSONException aE) {
            aE.printStackTrace();
        }

        Intent aReadyGreetingsIntent = new Intent(this, DesktopGreetingsActivity.class);
        aReadyGreetingsIntent.putExtra("category", "Greetings");
        aReadyGreetingsIntent.putExtra("ready_greeting_type", "Ready Greetings");
        addEntry("Ready greetings", aReadyGreetingsIntent, 135);

        addEntry("Visiting cards", new Intent(this, SelectHtmlDesignActivity.class), 136);

        addEntry("Contacts", new Intent(this, DgContactActivity.class), 137);

        Intent aEventsIntent = new Intent(this, MyEventsActivity.class);
        // The date is fixed when onCreate runs, not when the entry is tapped; Locale.US keeps the
        // digits ASCII whatever the device language.
        aEventsIntent.putExtra("selected_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        addEntry("Events", aEventsIntent, 138);

        addEntry("Message library", new Intent(this, SelectMessagesActivity.class), 139);

        Intent aSendPhotosIntent = new Intent(this, PhotoGallerySendPhotos.class);
        aSendPhotosIntent.putExtra("showCheckBox", true);
        aSendPhotosIntent.putExtra(ImageDataListInfo.EXTRA, new ImageDataListInfo());
        addEntry("Send photos", aSendPhotosIntent, 143);

        addEntry("Tutorials", new Intent(this, TutorialsActivity.class), 140);

        addEntry("What's new", whatsNewIntent(), 141);

        addEntry("Support", new Intent(this, SupportActivity.class), 133);

        // The user's details are read when the entry is tapped, as a registration made meanwhile changes them.
        addButton("Refer a friend", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties aProperties = loadPreferences();
                Intent aReferIntent = new Intent(MainActivity.this, ReferAFriendWebviewActivity.class);
                aReferIntent.putExtra("refer_a_friend_name", aProperties.getProperty("reg_name", ""));
                aReferIntent.putExtra("refer_a_friend_email", aProperties.getProperty("reg_email", ""));
                aReferIntent.putExtra("refer_a_friend_mobile", aProperties.getProperty("reg_mobile", ""));
                aReferIntent.putExtra("refer_a_friend_coupon_code", aProperties.getProperty("reg_coupon_code", ""));
                startActivityForResult(aReferIntent, 134);
            }
        });

        Intent aSettingsIntent = new Intent(this, SettingsActivity.class);
        aSettingsIntent.putExtra("assetsstructure", myAssetsStructure);
        addEntry("Settings", aSettingsIntent, 101);

        // Backup of the app's Company and version folders into a zip in Downloads; a backup file
        // opened with the app (SplashScreen passes it as backupFilePathString) is restored.
        addButton("Backup", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object is made on each tap; MainActivity is passed as the
                // LongRunningGetBackupHandler, so LongRunningGetBackupComplete below reports the
                // outcome.
                new LongRunningGetBackup(MainActivity.this).execute();
            }
        });
        // Restores only on the first creation; after a configuration change savedInstanceState is
        // non-null, so the same backup is not unzipped a second time.
        if (savedInstanceState == null && !myBackupFilePath.isEmpty()) {
            restoreBackup(myBackupFilePath);
        }

        // A launch asking for what's new opens it; the how-to-start walkthrough, until it has been
        // seen (it sets "tutorial" to false), opens over it.
        if (myCallWhatsNew) {
            startActivityForResult(whatsNewIntent(), 141);
        }
        // Any stored value other than "false", including a missing one, shows the walkthrough, and
        // only while IsStartUpScreenVisible is set.
        if (CommonUtils.IsStartUpScreenVisible && !aPreferenceProperties.getProperty("tutorial", "true").equals("false")) {
            startActivityForResult(new Intent(this, HowtostartTutorialActivity.class), 117);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    @Override
    public void LongRunningGetBackupComplete(boolean result, String myBackupDataZipPath) {
        // The zip path is only shown on success.
        if (result) {
            CommonUtils.showAlertDialog(this, "Backup saved to " + myBackupDataZipPath, "Backup");
        } else {
            CommonUtils.showAlertDialog(this, "Error: Unable to create the backup.", "Backup");
        }
    }

    /** Unzips the backup into the app folder, where the backup took its folders from. */
    private void restoreBackup(String theBackupFilePath) {
        // Stays 0 when unzipFile throws, so an exception ends in the error dialog.
        int aResult = 0;
        try {
            aResult = CommonUtils.unzipFile(theBackupFilePath, CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName);
        } catch (Exception aE) {
            aE.printStackTrace();
        }
        // Only a result of exactly 10 counts as restored; every other value, including the 0 set
        // above, shows the error.
        if (aResult == 10) {
            CommonUtils.showAlertDialog(this, "Backup restored.", "Restore");
        } else {
            CommonUtils.showAlertDialog(this, "Error: Unable to restore the backup.", "Restore");
        }
    }

    /**
     * A new Intent on each call, so the entry and the launch-time opening carry the same extras
     * and request code 141.
     */
    private Intent whatsNewIntent() {
        Intent aIntent = new Intent(this, WhatsNewWebviewActivity.class);
        aIntent.putExtra("forceDownloadFolderJson", false);
        aIntent.putExtra("lookInFolder", "");
        aIntent.putExtra("categoryName", "");
        aIntent.putExtra("GetMoreId", CommonUtils.GetMoreProductId);
        return aIntent;
    }

    private Properties loadPreferences() {
        Properties aProperties = new Properties();
        // getFileStreamPath resolves the name inside the app's private files folder; a missing
        // file skips loading.
        File aFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        if (aFilePreference.exists()) {
            // try-with-resources closes the stream even when loadFromXML throws; any failure is
            // only logged and the Properties object is still returned.
            try (FileInputStream aFileInputStream = new FileInputStream(aFilePreference)) {
                aProperties.loadFromXML(aFileInputStream);
            } catch (Exception aE) {
                aE.printStackTrace();
            }
        }
        return aProperties;
    }

    /** Lists the designs (a schema .json with its image) under the folder; the chosen one opens. */
    private void addDesignsEntry(final String theKind, final String theFolder) {
        addButton(theKind, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is scanned on every tap, so designs installed after onCreate show up
                // without restarting this screen.
                final ArrayList<String> aSchemas = new ArrayList<>();
                listDesigns(new File(theFolder), aSchemas);
                String[] aNames = new String[aSchemas.size()];
                for (int i = 0; i < aNames.length; i++) {
                    // The name shown is the schema path without its extension and without the
                    // folder prefix and its separator; for folder /sd/Kind and schema
                    // /sd/Kind/Diwali/a.json this gives Diwali/a.
                    aNames[i] = CommonUtils.getFilenameWithoutExt(aSchemas.get(i)).substring(theFolder.length() + 1);
                }
                new AlertDialog.Builder(MainActivity.this, CommonUtils.ALERT_DAILOG_THEME).setTitle(theKind).setItems(aNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes aSchemas because aNames was filled in the same order.
                        openDesign(theKind, aSchemas.get(which));
                    }
                }).show();
            }
        });
    }

    private void listDesigns(File theFolder, ArrayList<String> theSchemas) {
        // listFiles returns null for a missing or unreadable folder; the loop condition then ends
        // at once, so the dialog lists nothing.
        File[] aFiles = theFolder.listFiles();
        for (int i = 0; aFiles != null && i < aFiles.length; i++) {
            if (aFiles[i].isDirectory()) {
                // Depth first: every subfolder is searched, and its schemas are added where it
                // comes in the listing.
                listDesigns(aFiles[i], theSchemas);
            } else if (aFiles[i].getName().endsWith(".json") && !designImage(aFiles[i].getPath()).isEmpty()) {
                theSchemas.add(aFiles[i].getPath());
            }
        }
    }

    /** The design's image beside its schema (installed templates are renamed .pri), or "". */
    private String designImage(String theSchemaPath) {
        // .pri is checked first, so when both files exist the .pri path is returned.
        for (String aExtension : new String[]{".pri", ".png"}) {
            if (new File(CommonUtils.getFilenameWithoutExt(theSchemaPath) + aExtension).isFile()) {
                return CommonUtils.getFilenameWithoutExt(theSchemaPath) + aExtension;
            }
        }
        return "";
    }

    /**
     * With the caller's data from SplashScreen the design makes one greeting per user
     * (MultipleGreetingsActivity); otherwise the renderer shows it to personalise and save.
     */
    private void openDesign(String theKind, String theSchemaPath) {
        // The category is the name of the folder that directly holds the schema.
        String aCategory = new File(theSchemaPath).getParentFile().getName();
        // SelectedType is shared through CommonUtils and stays set after this returns, on either
        // path.
        CommonUtils.SelectedType = theKind;
        if (!myBrandInsuranceUserFilePath.isEmpty()) {
            String aUserFilePath = CommonUtils.SDCardBasePath + "/InputImage/UserDetails.json";
            CommonUtils.writeFileToSDcard(aUserFilePath, myBrandInsuranceUserFilePath);
            Intent aIntent = new Intent(this, MultipleGreetingsActivity.class);
            aIntent.putExtra("intent_brand_insurance_file_path", aUserFilePath);
            aIntent.putExtra("intent_brand_insurance_selected_design", designImage(theSchemaPath));
            aIntent.putExtra("intent_schema_path", theSchemaPath);
            aIntent.putExtra("intent_selected_design_type", 0);
            aIntent.putExtra("intent_my_category", aCategory);
            aIntent.putExtra("intent_water_mark_print", "");
            // Request 144 is the one onActivityResult answers with the saved folder path.
            startActivityForResult(aIntent, 144);
            return;
        }
        // A batch leaves its auto-save, output folder and file name behind.
        CommonUtils.DesignAutoSave = "0";
        CommonUtils.OutputImagePath = "";
        CommonUtils.ExportFileName = "";
        CommonUtils.writeDataJson(this, theSchemaPath, designImage(theSchemaPath), 0, "", "", "", "", "", aCategory, "", "20", "", "28", "company.json");
    }

    private void addEntry(String theTitle, final Intent theIntent, final int theRequestCode) {
        addButton(theTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent was built once in onCreate and is reused on every tap, so it carries
                // the extras set then.
                startActivityForResult(theIntent, theRequestCode);
            }
        });
    }

    private void addButton(String theTitle, View.OnClickListener theListener) {
        // Buttons are made in code rather than in the layout, which is why addButton order is the
        // on-screen order.
        Button aButton = new Button(this);
        aButton.setText(theTitle);
        aButton.setOnClickListener(theListener);
        myLinearLayoutMainEntries.addView(aButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getBooleanExtra defaults to false, so a result for 105 without the flag shows nothing.
        if (requestCode == 105 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("result", false)) {
            CommonUtils.showAlertDialog(this, "Greeting saved to Ready greetings.", CommonUtils.AlertTitle);
        } else if (requestCode == 144 && resultCode == RESULT_OK && data != null) {
            CommonUtils.showAlertDialog(this, "Greetings saved to " + data.getStringExtra("intent_greetings_load_folder_path"), CommonUtils.AlertTitle);
        }
        // Checked for every request code and whatever the resultCode, after any save message has
        // been shown.
        if (data != null && data.getBooleanExtra("AutoCloseApp", false)) {
            Intent aIntentResult = new Intent();
            aIntentResult.putExtra("AutoCloseApp", true);
            setResult(RESULT_OK, aIntentResult);
            finish();
        }
    }
}
