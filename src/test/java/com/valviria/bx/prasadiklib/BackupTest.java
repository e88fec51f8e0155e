/*
 * Tests the backup and restore of the app's files through the home screen. Tapping the Backup
 * entry starts a backup. The backup is done when the staging folder Backup in the app folder is
 * gone and the day's .BMXzip file is in Downloads. Creating MainActivity with the zip path in
 * backupFilePathString restores it. The tests check three things: restored files match those
 * backed up, recreating the screen does not restore again, and leftovers in the staging folder are
 * not archived.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valviria.brandmobilexpress.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The home screen's backup of the app folder (LongRunningGetBackup) and the restore of a backup file. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void setUp() {
        // The home screen is built here without SplashScreen, so the device id and the mounted
        // storage state are set by hand.
        CommonUtils.MId = "device";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The home screen as SplashScreen opens it (request 102). */
    private static MainActivity home(String backupFilePath) {
        return homeController(backupFilePath).get();
    }

    private static ActivityController<MainActivity> homeController(String backupFilePath) {
        // The least the home screen is given: an empty JSON object as assetsstructure, and
        // callWhatsNew off.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("assetsstructure", "{}").putExtra("callWhatsNew", false);
        if (backupFilePath != null)
            intent.putExtra("backupFilePathString", backupFilePath);
        // setup() runs create, start and resume, so a restore asked for in the intent has already
        // run when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void aBackupIsWrittenAndRestored() throws Exception {
        MainActivity home = home(null);
        File appFolder = new File(CommonUtils.RootExPath, CommonUtils.AppFolderName);
        File company = company(appFolder);
        // A file outside the app folder, under SDCardBasePath, so the test covers that folder as
        // well.
        File data = new File(CommonUtils.SDCardBasePath, "Data/notes.txt");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "notes".getBytes());

        File zip = backup(home, appFolder);

        // With both files deleted, the assertions can only pass if the restore writes them back.
        company.delete();
        data.delete();
        // The restore runs while this new home screen is created; the screen itself is not needed.
        home(zip.getAbsolutePath());
        assertEquals("{\"Name\":\"Acme\"}", new String(Files.readAllBytes(company.toPath())));
        assertEquals("notes", new String(Files.readAllBytes(data.toPath())));
    }

    @Test
    public void aRestoredBackupIsNotRestoredAgainWhenTheHomeScreenIsRecreated() throws Exception {
        MainActivity home = home(null);
        File appFolder = new File(CommonUtils.RootExPath, CommonUtils.AppFolderName);
        File company = company(appFolder);
        File zip = backup(home, appFolder);

        // This creation restores the zip once.
        ActivityController<MainActivity> restored = homeController(zip.getAbsolutePath());
        Files.write(company.toPath(), "{\"Name\":\"Acme Prints\"}".getBytes()); // edited after the restore
        restored.recreate(); // e.g. the screen is rotated
        // The edited text must survive: a second restore would write the backed-up profile back
        // over it.
        assertEquals("{\"Name\":\"Acme Prints\"}", new String(Files.readAllBytes(company.toPath())));
    }

    @Test
    public void aBackupHoldsNothingLeftFromAFailedRun() throws Exception {
        MainActivity home = home(null);
        File appFolder = new File(CommonUtils.RootExPath, CommonUtils.AppFolderName);
        company(appFolder);
        // A run that failed midway left its staging folder with a logo since deleted by the user.
        File stale = new File(appFolder, "Backup/Company/logo.png");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), "old".getBytes());

        File zip = backup(home, appFolder);
        // The archive must hold the current profile but not the stale logo, so old contents of the
        // staging folder must not be packed.
        try (java.util.zip.ZipFile archive = new java.util.zip.ZipFile(zip)) {
            assertTrue(archive.getEntry("Company/company.json") != null);
            assertEquals(null, archive.getEntry("Company/logo.png"));
        }
    }

    /** Writes the company profile {"Name":"Acme"} into the app folder. */
    private static File company(File appFolder) throws Exception {
        File company = new File(appFolder, "Company/company.json");
        company.getParentFile().mkdirs();
        Files.write(company.toPath(), "{\"Name\":\"Acme\"}".getBytes());
        return company;
    }

    /** Taps Backup on the home screen and waits for the zip in Downloads. */
    private static File backup(MainActivity home, File appFolder) throws Exception {
        LinearLayout entries = home.findViewById(R.id.linearLayoutMainEntries);
        // Every child is cast to Button, and each one titled Backup is clicked.
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((Button) entries.getChildAt(i)).getText().toString().equals("Backup"))
                entries.getChildAt(i).performClick();
        // The name carries today's date as yyyyMMdd, so the tap and this check must fall on the
        // same day.
        File zip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Backup_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".BMXzip");
        // Both must hold: the staging folder removed and the zip in place mark the end of the
        // background backup.
        assertTrue(AppStart.runUntil(() -> !new File(appFolder, "Backup").exists() && zip.isFile()));
        return zip;
    }
}
