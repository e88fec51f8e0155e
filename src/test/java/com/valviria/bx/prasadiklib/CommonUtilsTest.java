package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private File write(File file, String text) {
        assertTrue(CommonUtils.writeFileToSDcard(file.getAbsolutePath(), text));
        return file;
    }

    @Test
    public void jsonReadsFallBackToTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"Name\":\"A\",\"Folders\":[{\"Name\":\"B\"}]}");
        assertEquals("d", CommonUtils.getStringFromJson(null, "Name", "d"));
        assertEquals("d", CommonUtils.getStringFromJson(json, "Missing", "d"));
        assertEquals("A", CommonUtils.getStringFromJson(json, "Name", "d"));
        assertEquals(new JSONArray("[{\"Name\":\"B\"}]").toString(), CommonUtils.getStringFromJson(json, "Folders", ""));
        assertEquals(7, CommonUtils.putStringToJson(json, "Count", 7).getInt("Count"));
    }

    @Test
    public void preferencesAndCompanyJsonRoundTripAndTheExpiryCheckHolds() throws Exception {
        CommonUtils.setSettingPreference(context, "registration", "true");
        CommonUtils.setSettingPreference(context, "preview_limit", "25");
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(context.getFileStreamPath(CommonUtils.PreferenceFileName));
        properties.loadFromXML(in);
        in.close();
        assertEquals("true", properties.getProperty("registration"));
        assertEquals("25", properties.getProperty("preview_limit"));

        assertNull(CommonUtils.loadCompanyJsonFile(context, "company.json"));
        assertTrue(CommonUtils.saveCompanyJsonFileToPreference(context, "company.json", "{\"Organization-Name\":\"Acme\"}"));
        assertEquals("Acme", CommonUtils.loadCompanyJsonFile(context, "company.json").getString("Organization-Name"));

        assertFalse("no expiry date stored", CommonUtils.checkExpiryDate(context, false));
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -1);
        CommonUtils.setSettingPreference(context, "reg_expiry_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date.getTime()));
        assertFalse("expired yesterday", CommonUtils.checkExpiryDate(context, false));
        date.add(Calendar.DATE, 2);
        CommonUtils.setSettingPreference(context, "reg_expiry_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date.getTime()));
        assertTrue(CommonUtils.checkExpiryDate(context, false));
        assertFalse("no last check date stored", CommonUtils.checkExpiryDate(context, true));
        CommonUtils.setRegistrationLastCheckDate(context);
        assertTrue(CommonUtils.checkExpiryDate(context, true));
    }

    @Test
    public void foldersAreCopiedListedAndDeleted() throws Exception {
        File src = temp.newFolder("src");
        write(new File(src, "Greetings/Cat1/design.json"), "{}");
        write(new File(src, "a_1.dgjpg"), "old");
        write(new File(src, "a_2.jpg"), "new");

        File dst = new File(temp.getRoot(), "dst/copy");
        CommonUtils.copyDirectoryOrFile(src, dst);
        assertEquals("{}", CommonUtils.readFile(new File(dst, "Greetings/Cat1/design.json").getAbsolutePath()));
        CommonUtils.copyDirectoryOrFile(new File(dst, "a_2.jpg"), new File(dst, "a_2.jpg"));
        assertEquals("new", CommonUtils.readFile(new File(dst, "a_2.jpg").getAbsolutePath()));
        CommonUtils.copyDirectoryOrFileNoExceptionIfSourceNotFound(new File(src, "none"), new File(dst, "none"));
        assertFalse(new File(dst, "none").exists());

        assertEquals(Arrays.asList("Greetings"), CommonUtils.listFoldersFromSDCard(dst.getAbsolutePath()));
        assertEquals(Arrays.asList("a_1.dgjpg", "a_2.jpg"), CommonUtils.listFilesFromSDCard(dst.getAbsolutePath()));
        assertTrue(CommonUtils.listFilesFromSDCard(new File(dst, "none").getAbsolutePath()).isEmpty());
        assertEquals(2, CommonUtils.getListOfFiles(dst.getAbsolutePath(), "a_").size());
        assertEquals("", CommonUtils.readFile(new File(dst, "none").getAbsolutePath()));

        CommonUtils.DeleteRecursiveFolder(dst, false, true);
        assertTrue(dst.isDirectory());
        assertEquals(0, dst.list().length);
        CommonUtils.DeleteRecursiveFolder(dst, true, true);
        assertFalse(dst.exists());
    }

    @Test
    public void zipAndUnzipKeepTheTreeAndRefuseEntriesOutsideTheTarget() throws Exception {
        File src = temp.newFolder("backup");
        write(new File(src, "Company/company.json"), "{\"a\":1}");
        write(new File(src, "v1/Data/ReminderEvent.json"), "[]");
        File zip = new File(temp.getRoot(), "out/Backup.BMXzip");
        CommonUtils.zipDir(zip.getAbsolutePath(), src.getAbsolutePath());

        File restored = temp.newFolder("restored");
        assertEquals(10, CommonUtils.unzipFile(zip.getAbsolutePath(), restored.getAbsolutePath()));
        assertEquals("{\"a\":1}", CommonUtils.readFile(new File(restored, "Company/company.json").getAbsolutePath()));
        assertEquals("[]", CommonUtils.readFile(new File(restored, "v1/Data/ReminderEvent.json").getAbsolutePath()));

        File evil = new File(temp.getRoot(), "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil));
        out.putNextEntry(new ZipEntry("../outside.txt"));
        out.write(1);
        out.closeEntry();
        out.close();
        assertEquals(0, CommonUtils.unzipFile(evil.getAbsolutePath(), restored.getAbsolutePath()));
        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
    }

    @Test
    public void hexRoundTripsUtf8Text() {
        assertEquals("41c3a9", CommonUtils.stringToHex("Aé", false));
        assertEquals("41C3A9", CommonUtils.stringToHex("Aé", true));
        assertEquals("Aé", CommonUtils.hexToUTF8String(CommonUtils.stringToHex("Aé", false)));
        assertEquals("{\"Name\":\"Greetings\"}", CommonUtils.hexToUTF8String("7b224e616d65223a224772656574696e6773227d"));
        assertNull(CommonUtils.hexToUTF8String("zz"));
    }

    @Test
    public void datesConvertBetweenTheAppsFormats() throws Exception {
        assertEquals("07/05/2024", CommonUtils.changeDateFormat("2024-07-05", "yyyy-MM-dd", "MM/dd/yyyy"));
        assertEquals("", CommonUtils.changeDateFormat("05/14", "MM/dd/yyyy", "MM/dd/yyyy"));
        assertEquals("", CommonUtils.changeDateFormat(null, "MM/dd/yyyy", "MM/dd/yyyy"));

        SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        assertEquals("14-03-1990 00:00", CommonUtils.dgDateToString(dayFormat.parse("03/14/1990")));
        assertNotNull(CommonUtils.convertStringToDate("not a date", dayFormat));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        assertEquals(1, CommonUtils.getRemainingDaysFromCurrentDate(dayFormat.format(day.getTime())));
        day.add(Calendar.DATE, -2);
        assertEquals(-1, CommonUtils.getRemainingDaysFromCurrentDate(dayFormat.format(day.getTime())));
        assertEquals(0, CommonUtils.getRemainingDaysFromCurrentDate(""));
    }
}
