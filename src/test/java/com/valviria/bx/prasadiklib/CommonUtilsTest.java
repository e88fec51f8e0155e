/*
 * Checks CommonUtils' static helpers, one area per test: the registration expiry check against
 * stored preferences, file helpers given missing files or a copy onto the same path, and refusal
 * of zip entries that climb out of the target. It also checks hex encoding of UTF-8 text and the
 * conversions between the app's date formats.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The Robolectric application, used as the Context for the helpers that read and write
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes through the app's own helper and fails the test if the helper reports failure.
     */
    private File write(File file, String text) {
        assertTrue(CommonUtils.writeFileToSDcard(file.getAbsolutePath(), text));
        return file;
    }

    @Test
    public void theExpiryCheckHolds() throws Exception {
        // With nothing stored under reg_expiry_date the check fails.
        assertFalse("no expiry date stored", CommonUtils.checkExpiryDate(context, false));
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -1);
        // The expiry date is stored as dd-MM-yyyy text; yesterday's date must count as expired.
        CommonUtils.setSettingPreference(context, "reg_expiry_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date.getTime()));
        assertFalse("expired yesterday", CommonUtils.checkExpiryDate(context, false));
        // One day back plus two days is tomorrow, which must still count as valid.
        date.add(Calendar.DATE, 2);
        CommonUtils.setSettingPreference(context, "reg_expiry_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date.getTime()));
        assertTrue(CommonUtils.checkExpiryDate(context, false));
        // With true, the check also needs a stored last check date, so the same valid expiry fails
        // until setRegistrationLastCheckDate stores one.
        assertFalse("no last check date stored", CommonUtils.checkExpiryDate(context, true));
        CommonUtils.setRegistrationLastCheckDate(context);
        assertTrue(CommonUtils.checkExpiryDate(context, true));
    }

    @Test
    public void folderHelpersSurviveMissingFilesAndCopiesOntoThemselves() throws Exception {
        File dst = temp.newFolder("dst");
        write(new File(dst, "a_2.jpg"), "new");
        // Copying a file onto itself must keep its content rather than empty it.
        CommonUtils.copyDirectoryOrFile(new File(dst, "a_2.jpg"), new File(dst, "a_2.jpg"));
        assertEquals("new", CommonUtils.readFile(new File(dst, "a_2.jpg").getAbsolutePath()));
        // A missing source makes this variant do nothing, not throw.
        CommonUtils.copyDirectoryOrFileNoExceptionIfSourceNotFound(new File(dst, "none"), new File(dst, "copy"));
        assertFalse(new File(dst, "copy").exists());
        // A missing folder gives an empty list and a missing file an empty string, with no
        // exception.
        assertTrue(CommonUtils.listFilesFromSDCard(new File(dst, "none").getAbsolutePath()).isEmpty());
        assertEquals("", CommonUtils.readFile(new File(dst, "none").getAbsolutePath()));
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
        File restored = temp.newFolder("restored");
        File evil = new File(temp.getRoot(), "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil));
        // The entry name leads one level up, into the folder that holds restored.
        out.putNextEntry(new ZipEntry("../outside.txt"));
        out.write(1);
        out.closeEntry();
        out.close();
        // The test expects 0 back and no outside.txt written beside the target folder.
        assertEquals(0, CommonUtils.unzipFile(evil.getAbsolutePath(), restored.getAbsolutePath()));
        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
    }

    @Test
    public void hexRoundTripsUtf8Text() {
        // A is byte 0x41 and é is the two UTF-8 bytes 0xC3 0xA9; the flag picks upper-case hex
        // digits.
        assertEquals("41c3a9", CommonUtils.stringToHex("Aé", false));
        assertEquals("41C3A9", CommonUtils.stringToHex("Aé", true));
        assertEquals("Aé", CommonUtils.hexToUTF8String(CommonUtils.stringToHex("Aé", false)));
        // Text that is not hex decodes to null.
        assertNull(CommonUtils.hexToUTF8String("zz"));
    }

    @Test
    public void datesConvertBetweenTheAppsFormats() throws Exception {
        // Reformats year-month-day input into month/day/year.
        assertEquals("07/05/2024", CommonUtils.changeDateFormat("2024-07-05", "yyyy-MM-dd", "MM/dd/yyyy"));
        // Input that does not match the source pattern gives an empty string, and so does null.
        assertEquals("", CommonUtils.changeDateFormat("05/14", "MM/dd/yyyy", "MM/dd/yyyy"));
        assertEquals("", CommonUtils.changeDateFormat(null, "MM/dd/yyyy", "MM/dd/yyyy"));

        SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // dgDateToString writes day-month-year and the time; a day parsed without a time gives
        // 00:00.
        assertEquals("14-03-1990 00:00", CommonUtils.dgDateToString(dayFormat.parse("03/14/1990")));
        // An unparsable string still yields a Date, not null.
        assertNotNull(CommonUtils.convertStringToDate("not a date", dayFormat));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Tomorrow counts as 1 day ahead; two days back from it, yesterday counts as -1, and an
        // empty string gives 0.
        assertEquals(1, CommonUtils.getRemainingDaysFromCurrentDate(dayFormat.format(day.getTime())));
        day.add(Calendar.DATE, -2);
        assertEquals(-1, CommonUtils.getRemainingDaysFromCurrentDate(dayFormat.format(day.getTime())));
        assertEquals(0, CommonUtils.getRemainingDaysFromCurrentDate(""));
    }
}
