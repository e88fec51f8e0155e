package com.valviria.bx.prasadiklib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Settings, state and helpers shared by the screens of this package and by SplashScreen. It
 * extends the contact picker's CommonUtils and uses its members wherever the callers here need
 * the same form and behaviour; the members below are the forms and behaviours this package needs
 * on top of them. App-specific values are set by the host's Initialization at start-up.
 */
public class CommonUtils extends com.valviria.contactlistnewlib.CommonUtils {

    //region Folders and files
    public static String SDCardBasePath = "";
    public static String AppFolderName = "BrandXpress";
    public static String VersionFolderName = "v1";
    public static String PreferenceFileName = "AppPreference.xml";
    public static String GreetingFolderJsonFileName = "GreetingFolder.json";
    public static String GreetingDesignDbFileName = "GreetingDesignDb.json";
    public static String BrouchureFolderJsonFileName = "BrochureFolder.json";
    public static String BruchureDesignDbFileName = "BrochureDesignDb.json";
    public static String ClipartFolderName = "Clipart";
    public static String SelectedType = "Greetings";
    public static String CompanyPhotoFilePath = "";
    public static String CompanyPrasadikLogoFilePath = "";
    public static String myImagesDestFullPath = "";
    public static String mySendAnyWhereFolderPath = "";
    //endregion

    //region Batch greetings (read by the design renderer)
    public static String OutputImagePath = "";
    public static String ExportFileName = "";
    public static String DesignAutoSave = "0";
    public static String WaterMarkPrint = "";
    //endregion

    //region Product, device and server
    public static String ProductId = "";
    public static String GetMoreProductId = "";
    public static String getMoreExceptionFolderName = "";
    public static String MId = "";
    public static String LoggedUserId = "";
    public static String DefaultLanguageCode = "en";
    public static String NotificationVersionKey = "NotificationVersion";
    public static String NotificationPhotoKey = "NotificationPhoto";
    //endregion

    //region Features shown
    public static boolean IsBrochureVisible = true;
    public static boolean IsChangeFromDetail = false;
    public static boolean IsUnicodeFolderStructure = false;
    public static boolean AddAviaryIntent = false;
    public static boolean IsWriteDefaultCompanyJson = true;
    public static boolean IsStartUpScreenVisible = true;
    public static boolean IsAppLogoVisble = true;
    public static boolean IsCompnayTextVisible = true;
    public static boolean IsNameVisible = true;
    public static boolean IsDesignationVisible = true;
    public static boolean IsCompnayPhotoVisible = true;
    public static boolean IsCompanyNameVisible = true;
    public static boolean IsCompanyAddressVisible = true;
    public static boolean IsCompanyPhoneVisible = true;
    public static boolean IsCompanyWebsiteVisible = true;
    public static boolean IsPhoneVisible = true;
    public static boolean IsEmailVisible = true;
    public static boolean MyIsLandscapeMode = false;
    public static boolean SendAnyWhereMode = true;
    public static int Orientation = Configuration.ORIENTATION_PORTRAIT;
    //endregion

    //region Photo field and camera
    /** Index 1 is the gallery only, index 2 the camera only; any other value offers both. */
    public static ArrayList<String> PhotoSource = new ArrayList<>(Arrays.asList("Gallery or Camera", "Gallery", "Camera"));
    /** Index 0 is the default, the system camera. */
    public static ArrayList<String> CameraType = new ArrayList<>(Arrays.asList("Default", "In-App Camera"));
    public static ArrayList<String> SaveFormat = new ArrayList<>(Arrays.asList("jpg", "png"));
    public static String SelectedCameraType = "Default";
    /** Sizes in dp despite the names: the photo box, whose longer side is ImageViewMaxWidthHeight. */
    public static int requiredImageViewWidthInPixel = 200;
    public static int requiredImageViewHeightInPixel = 300;
    public static float selectedWidthRatio = 2;
    public static float selectedHeightRatio = 3;
    public static int ImageViewMaxWidthHeight = 300;
    //endregion

    //region Contacts list: search, selection and paging
    public static String SearchParam = "";
    public static String SearchField = "";
    public static String SearchFieldType = "";
    public static String SearchValue = "";
    public static String SearchFieldCaption = "";
    public static String SearchFieldFilterType = "";
    public static String ContactCustomSearchDisplayValue = "";
    /** With SelectedAll "1" it holds the contacts left out of the selection. */
    public static ArrayList<Integer> SelectedContact = new ArrayList<>();
    public static HashMap<Integer, Integer> HashMapOfPosition = new HashMap<>();
    public static String SelectedAll = "0";
    public static boolean IsSelectAllStateChange = false;
    public static String ContactName = "";
    public static String ContactFirstName = "";
    public static String ContactLastName = "";
    public static String ContactImage = "";
    public static String ContactEmail = "";
    public static String ContactMobile = "";
    public static int TotalRecords = 0;
    public static String TotalContactPerPage = "20";
    public static int totalBunchPerList = 20;
    public static boolean IsContactActivityScrollEnabled = true;
    //endregion

    private static final int REQUEST_CODE_GALLERY = 701;
    private static final int REQUEST_CODE_CONTACTS_PERMISSIONS = 138;
    private static final int MEDIA_TYPE_IMAGE = 11;
    private static final String LAST_CHECK_DATE_KEY = "registration_last_check_date";
    private static final String LAST_CHECK_DATE_FORMAT = "yyyyMMdd";
    /** The screen that draws a design with the user's data and saves it (the design renderer). */
    private static final String RENDER_ACTIVITY_CLASS_NAME = "com.valviria.bx.prasadiklib.DisplayActivity";

    //region Start-up and state

    /**
     * Sets the screen-derived values (the bottom bar height) and the data paths:
     * SDCardBasePath is RootExPath/AppFolderName/v&lt;versionCode&gt;, the folder SplashScreen
     * migrates into.
     */
    public static void setCommonVariables(Context thisContext, Activity thisActivity) {
        com.valviria.contactlistnewlib.CommonUtils.setCommonVariables(thisContext, thisActivity);

        RootExPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        VersionFolderName = "v" + getAppVersion(thisContext);
        SDCardBasePath = RootExPath + "/" + AppFolderName + "/" + VersionFolderName;
        if (mySendAnyWhereFolderPath.isEmpty())
            mySendAnyWhereFolderPath = RootExPath + "/SendAnywhere";
    }

    /**
     * A screen the system restores after the app's process was lost (a crash or a kill) finds none
     * of the start-up state SplashScreen sets, of which the device id MId is the mark. Such a
     * screen is closed, so that the app starts again from its launcher.
     */
    public static void closeOnCrashApp(Activity activity) {
        if (MId.isEmpty())
            activity.finish();
    }

    /**
     * Asks the host app, through the callback it registered in ApplicationInterface, to clear its
     * cached data. Nothing happens when no host registered.
     */
    public static void clearApplicationData() {
        if (ApplicationInterface.myapp != null)
            ApplicationInterface.myapp.clearApplicationData();
    }

    /**
     * MId is the SHA1 of "deviceId(wifiMac)", as LongRunningLoadFileService sends it. Where the
     * phone's device id is refused (API 29 and above), the Android id stands for it.
     */
    public static void createMId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null || deviceId.isEmpty())
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String address = "";
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            address = manager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MId = SimpleSHA1.SHA1(deviceId + "(" + address + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static void setLandscapeViewValue(Activity activity) {
        MyIsLandscapeMode = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void getTimeLog(String message) {
        Log.d("TimeLog", new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message);
    }
    //endregion

    //region Preferences, registration and company.json

    /**
     * Stores the key in the Properties XML file getFileStreamPath(PreferenceFileName), which the
     * screens read with loadFromXML. A null value is stored as "".
     */
    public static void setSettingPreference(Context context, String key, String value) {
        File preferenceFile = context.getFileStreamPath(PreferenceFileName);
        Properties properties = new Properties();
        try {
            if (preferenceFile.exists()) {
                FileInputStream in = new FileInputStream(preferenceFile);
                try {
                    properties.loadFromXML(in);
                } finally {
                    in.close();
                }
            }
            properties.setProperty(key, value == null ? "" : value);
            FileOutputStream out = new FileOutputStream(preferenceFile);
            properties.storeToXML(out, null);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Properties loadSettingPreference(Context context) {
        Properties properties = new Properties();
        File preferenceFile = context.getFileStreamPath(PreferenceFileName);
        if (preferenceFile.exists()) {
            try (FileInputStream in = new FileInputStream(preferenceFile)) {
                properties.loadFromXML(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * Records today (yyyyMMdd) as the date of the last licence check the server answered.
     */
    public static void setRegistrationLastCheckDate(Context context) {
        setSettingPreference(context, LAST_CHECK_DATE_KEY, new SimpleDateFormat(LAST_CHECK_DATE_FORMAT, Locale.US).format(new Date()));
    }

    /**
     * True while the stored reg_expiry_date is not past: compared with today, or, when
     * isCompareWithLastCheckDate, with the date of the last licence check. A missing or
     * unreadable expiry date, or a missing last check date, counts as expired.
     */
    public static boolean checkExpiryDate(Context context, boolean isCompareWithLastCheckDate) {
        Properties properties = loadSettingPreference(context);
        Date expiryDate = parseDate(properties.getProperty("reg_expiry_date", ""),
                "dd-MM-yyyy", "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "yyyyMMdd");
        if (expiryDate == null)
            return false;

        Date referenceDate = startOfDay(new Date());
        if (isCompareWithLastCheckDate) {
            referenceDate = parseDate(properties.getProperty(LAST_CHECK_DATE_KEY, ""), LAST_CHECK_DATE_FORMAT);
            if (referenceDate == null)
                return false;
        }
        return !startOfDay(expiryDate).before(referenceDate);
    }

    private static Date parseDate(String value, String... patterns) {
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(value.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static SharedPreferences getGcmPreferences(Context context, String preferenceName) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * The stored notification registration id, or "" when none is stored or it was stored by
     * another app version.
     */
    public static String getRegistrationId(Context context, String preferenceName) {
        SharedPreferences prefs = getGcmPreferences(context, preferenceName);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty())
            return "";
        if (prefs.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context))
            return "";
        return registrationId;
    }

    /**
     * The company profile, stored privately in getDir("Company")/fileName. Null when the file is
     * missing or not JSON.
     */
    public static JSONObject loadCompanyJsonFile(Context context, String fileName) {
        File file = new File(context.getDir("Company", Context.MODE_PRIVATE), fileName);
        if (!file.exists())
            return null;
        try {
            return new JSONObject(readFile(file.getAbsolutePath()));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveCompanyJsonFileToPreference(Context context, String fileName, String jsonString) {
        File file = new File(context.getDir("Company", Context.MODE_PRIVATE), fileName);
        return writeFileToSDcard(file.getAbsolutePath(), jsonString);
    }

    /**
     * Writes the profile of company.json as a vCard, dirPath/&lt;name&gt;.vcf, and returns its
     * path ("" when it cannot be written).
     */
    public static String createUserVcfDataFile(Context context, String dirPath) {
        JSONObject company = loadCompanyJsonFile(context, "company.json");
        String name = getStringFromJson(company, "Organization-Authority-Name", "");

        StringBuilder vcf = new StringBuilder();
        vcf.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        vcf.append("FN:").append(name).append("\r\n");
        vcf.append("N:").append(name).append(";;;;\r\n");
        vcf.append("TITLE:").append(getStringFromJson(company, "Organization-Authority-Designation", "")).append("\r\n");
        vcf.append("ORG:").append(getStringFromJson(company, "Organization-Name", "")).append("\r\n");
        vcf.append("TEL;TYPE=CELL:").append(getStringFromJson(company, "Organization-Authority-Phone", "")).append("\r\n");
        vcf.append("TEL;TYPE=WORK:").append(getStringFromJson(company, "Organization-Phone", "")).append("\r\n");
        vcf.append("EMAIL:").append(getStringFromJson(company, "Organization-Email", "")).append("\r\n");
        vcf.append("ADR;TYPE=WORK:;;").append(getStringFromJson(company, "Organization-Address", "")).append(";;;;\r\n");
        vcf.append("URL:").append(getStringFromJson(company, "Organization-Website", "")).append("\r\n");
        vcf.append("END:VCARD\r\n");

        String vcfFilePath = dirPath + "/" + (name.isEmpty() ? "Contact" : name.replaceAll("[\\\\/:*?\"<>|]", "_")) + ".vcf";
        return writeFileToSDcard(vcfFilePath, vcf.toString()) ? vcfFilePath : "";
    }

    public static boolean ValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    //endregion

    //region JSON

    /**
     * The value as text, or strDefault when the key is missing or the object itself is null.
     */
    public static String getStringFromJson(JSONObject jobject, String strKey, String strDefault) {
        if (jobject == null)
            return strDefault;
        return com.valviria.contactlistnewlib.CommonUtils.getStringFromJson(jobject, strKey, strDefault);
    }

    /**
     * Puts a number or any other value (the String and JSON forms are inherited).
     */
    public static JSONObject putStringToJson(JSONObject jobject, String strKey, Object value) {
        try {
            jobject.put(strKey, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }

    /**
     * A sorted copy; the raw comparator receives the array's JSONObjects.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static JSONArray sortJSONArray(JSONArray jsonArray, Comparator comparator) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            items.add(jsonArray.opt(i));
        Collections.sort(items, comparator);
        return new JSONArray(items);
    }

    public static String getHashmapValueFromKey(String key, HashMap<String, String> map) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    /**
     * Two hex digits for each UTF-8 byte of the text, in upper or lower case.
     */
    public static String stringToHex(String text, boolean isUpperCase) {
        if (text == null)
            return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8))
            hex.append(String.format(isUpperCase ? "%02X" : "%02x", b & 0xff));
        return hex.toString();
    }

    /**
     * The UTF-8 text of a hex string, or null when it is not hex.
     */
    public static String hexToUTF8String(String hex) {
        if (hex == null || hex.length() % 2 != 0)
            return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                return null;
            bytes[i] = (byte) (high * 16 + low);
        }
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
    //endregion

    //region Files and folders

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String readFile(String filePath) {
        try {
            InputStream in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0)
                out.write(buffer, 0, len);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The asset's text, with its lines ended by "\n", or "" when it cannot be read.
     */
    public static String readFileFromAssets(String filePath, Activity activity) {
        return readFileFromAssets(filePath, activity, true);
    }

    /**
     * Replaces the file's content with the text, creating its folders. False when it cannot be
     * written.
     */
    public static boolean writeFileToSDcard(String filePath, String text) {
        return writeText(new File(filePath), text, false);
    }

    /**
     * Writes the text to the file: it replaces the content when isOverwrite, else appends.
     */
    public static boolean writeFileToSdCard(File file, String text, boolean isOverwrite) {
        return writeText(file, text, !isOverwrite);
    }

    public static boolean writeFileToSDCard(String text, String filePath) {
        return writeText(new File(filePath), text, false);
    }

    private static boolean writeText(File file, String text, boolean isAppend) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, isAppend), "UTF-8");
            writer.write(text);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a file or a whole tree, creating the missing folders. Copying a file onto itself
     * leaves it as it is.
     */
    public static void copyDirectoryOrFile(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs())
                throw new IOException("Cannot create directory " + dst.getAbsolutePath());
            String[] files = src.list();
            if (files != null)
                for (String file : files)
                    copyDirectoryOrFile(new File(src, file), new File(dst, file));
        } else {
            if (src.getCanonicalFile().equals(dst.getCanonicalFile()))
                return;
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs())
                throw new IOException("Cannot create directory " + parent.getAbsolutePath());
            InputStream in = new FileInputStream(src);
            try {
                copyStream(in, dst);
            } finally {
                in.close();
            }
        }
    }

    /**
     * As copyDirectoryOrFile, doing nothing when the source does not exist.
     */
    public static void copyDirectoryOrFileNoExceptionIfSourceNotFound(File src, File dst) throws IOException {
        if (src.exists())
            copyDirectoryOrFile(src, dst);
    }

    private static void copyStream(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0)
                out.write(buffer, 0, len);
        } finally {
            out.close();
        }
    }

    /**
     * Copies assets/assetFolder/assetName to destFilePath, creating its folders. False when the
     * asset is missing or the file cannot be written.
     */
    public static boolean copyFilefromAsset(AssetManager assetManager, String assetName, String destFilePath, String assetFolder) {
        try {
            InputStream in = assetManager.open(assetFolder + "/" + assetName);
            try {
                File dst = new File(destFilePath);
                File parent = dst.getParentFile();
                if (parent != null && !parent.exists())
                    parent.mkdirs();
                copyStream(in, dst);
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the asset folder assetDir, with its sub-folders, to destDir.
     */
    public static void copyFoldersFromAssets(AssetManager assetManager, Context context, String assetDir, String destDir) {
        try {
            String[] names = assetManager.list(assetDir);
            if (names == null || names.length == 0) {
                copyFilefromAsset(assetManager, new File(assetDir).getName(), destDir, new File(assetDir).getParent());
                return;
            }
            new File(destDir).mkdirs();
            for (String name : names)
                copyFoldersFromAssets(assetManager, context, assetDir + "/" + name, destDir + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the app's data folders under rootPath/AppFolderName/VersionFolderName.
     */
    public static void createRequiredFolders(Context context, String rootPath) {
        String basePath = rootPath + "/" + AppFolderName + "/" + VersionFolderName;
        String[] folders = {"Temp", "Temp/Crop", "Temp/PhotoEditCrop", "Temp/TempZip", "Themes", "Themes/Templates",
                "Themes/Templates/Greetings", "Themes/Templates/Brochures", "Themes/Clipart", "Themes/BrochureClipart",
                "ProductJson", "Contacts", "SqliteFolder", "InputImage", "Data", "Quotes", "Tutorial",
                "Personalize", "Notification", "Zip", "MyGallery"};
        for (String folder : folders)
            createExDirectory(folder, context, basePath);
    }

    /**
     * The app's folder name under its own external files folder (scoped storage).
     */
    public static File getFolderFile(Context context, String folderName) {
        File folder = new File(context.getExternalFilesDir(null), folderName);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    /**
     * Names of the sub-folders, sorted; empty when the folder is missing.
     */
    public static ArrayList<String> listFoldersFromSDCard(String folderPath) {
        return listNames(folderPath, true);
    }

    /**
     * Names of the plain files, sorted; empty when the folder is missing.
     */
    public static ArrayList<String> listFilesFromSDCard(String folderPath) {
        return listNames(folderPath, false);
    }

    private static ArrayList<String> listNames(String folderPath, boolean isFolders) {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(folderPath).listFiles();
        if (files != null)
            for (File file : files)
                if (file.isDirectory() == isFolders)
                    names.add(file.getName());
        Collections.sort(names);
        return names;
    }

    /**
     * The files of the folder whose names start with fileNamePrefix; empty when none.
     */
    public static ArrayList<File> getListOfFiles(String folderPath, String fileNamePrefix) {
        ArrayList<File> fileList = new ArrayList<>();
        File[] files = new File(folderPath).listFiles();
        if (files != null)
            for (File file : files)
                if (file.isFile() && file.getName().startsWith(fileNamePrefix))
                    fileList.add(file);
        return fileList;
    }

    /**
     * The last segment of a path or URL.
     */
    public static String getFileName(String path) {
        if (path == null)
            return "";
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * The path without the extension of its last segment: "a/b.c.jpg" gives "a/b.c".
     */
    public static String getFilenameWithoutExt(String path) {
        int dot = path.lastIndexOf(".");
        if (dot <= path.lastIndexOf("/"))
            return path;
        return path.substring(0, dot);
    }

    /**
     * The extension of the last segment without its dot, "" when it has none.
     */
    public static String getExtension(String path) {
        if (path == null)
            return "";
        int dot = path.lastIndexOf(".");
        if (dot <= path.lastIndexOf("/"))
            return "";
        return path.substring(dot + 1);
    }

    /**
     * Puts the prefix before the extension: "a.jpg" with "dg" gives "a.dgjpg". A name without
     * extension is returned as it is.
     */
    public static String changeExtensionOfFile(Context context, String fileName, String prefix) {
        String extension = getExtension(fileName);
        if (extension.isEmpty())
            return fileName;
        return getFilenameWithoutExt(fileName) + "." + prefix + extension;
    }

    public static boolean isDummyPhoto(String photoPath) {
        return photoPath != null && photoPath.endsWith("DUMMY_Photo.jpg");
    }

    /**
     * Maps each folder named "prefix@type@code@label" to its code, for the Unicode folder layout:
     * "T/Greetings/@i@Cat1@Festival" gives "T/Greetings/Cat1".
     */
    public static String getFolderCodePath(String path) {
        String[] segments = path.split("/", -1);
        StringBuilder codePath = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            String[] parts = segment.split("@");
            if (segment.contains("@") && parts.length > 2)
                segment = parts[2];
            if (i > 0)
                codePath.append("/");
            codePath.append(segment);
        }
        return codePath.toString();
    }

    /**
     * Writes the list of the files installed for a design, one path a line, into targetDir.
     */
    public static void createDgDesignSentFile(ArrayList<String> fileList, String targetDir) {
        StringBuilder text = new StringBuilder();
        for (String file : fileList)
            text.append(file).append("\n");
        writeFileToSDcard(targetDir + "/DgDesignSentFile.txt", text.toString());
    }

    /**
     * The "Path" of the design in a template folder (from its .json file), or the folder's own
     * path when it holds none.
     */
    public static String getMyTemplatesPath(String templateFolderPath) {
        File[] files = new File(templateFolderPath).listFiles();
        if (files != null)
            for (File file : files)
                if (file.isFile() && file.getName().endsWith(".json")) {
                    try {
                        String path = getStringFromJson(new JSONObject(readFile(file.getAbsolutePath())), "Path", "");
                        if (!path.isEmpty())
                            return path;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        return templateFolderPath;
    }

    /**
     * A new empty file under SDCardBasePath/Temp for an edited image, or null when none can be
     * made.
     */
    public static File getNextFileName() {
        try {
            File folder = new File(SDCardBasePath + "/Temp");
            if (!folder.exists() && !folder.mkdirs())
                return null;
            File file = new File(folder, "Output_" + CreateFileName() + ".jpg");
            for (int i = 1; !file.createNewFile(); i++)
                file = new File(folder, "Output_" + CreateFileName() + "_" + i + ".jpg");
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new file name for a camera photo in SDCardBasePath/MyGallery, or null for another type or
     * when the folder cannot be made.
     */
    public static File getOutputMediaFile(int type) {
        File folder = new File(SDCardBasePath + "/MyGallery");
        if (type != MEDIA_TYPE_IMAGE || (!folder.exists() && !folder.mkdirs()))
            return null;
        return new File(folder, "IMG_" + CreateFileName() + ".jpg");
    }

    /**
     * A unique name from the time: yyyyMMdd_HHmmssSSS.
     */
    public static String CreateFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * The companion file that Send Anywhere names when it received a duplicate: for "x (1)" and
     * "mp4.greeting" it is "x.mp4 (1).greeting". "" when the name carries no such number.
     */
    public static String getSendAnyWhereCoupleFileName(String fileNameWithoutExt, String extension) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^(.*) \\((\\d+)\\)$").matcher(fileNameWithoutExt);
        if (!matcher.matches())
            return "";
        int dot = extension.indexOf(".");
        String first = dot < 0 ? extension : extension.substring(0, dot);
        String rest = dot < 0 ? "" : extension.substring(dot);
        return matcher.group(1) + "." + first + " (" + matcher.group(2) + ")" + rest;
    }

    /**
     * Zips the content of srcDirPath into zipFilePath, with paths relative to that folder.
     */
    public static void zipDir(String zipFilePath, String srcDirPath) throws IOException {
        File zipFile = new File(zipFilePath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            File srcDir = new File(srcDirPath);
            String[] names = srcDir.list();
            if (names != null)
                for (String name : names)
                    addToZip(zipOut, new File(srcDir, name), name);
        } finally {
            zipOut.close();
        }
    }

    private static void addToZip(ZipOutputStream zipOut, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            zipOut.putNextEntry(new ZipEntry(entryName + "/"));
            zipOut.closeEntry();
            String[] names = file.list();
            if (names != null)
                for (String name : names)
                    addToZip(zipOut, new File(file, name), entryName + "/" + name);
            return;
        }
        zipOut.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0)
                zipOut.write(buffer, 0, len);
        } finally {
            in.close();
        }
        zipOut.closeEntry();
    }

    /**
     * Unzips into targetLocation. Returns 10 on success and 0 on failure, also for an entry that
     * points outside the target folder.
     */
    public static int unzipFile(String zipFilePath, String targetLocation) throws IOException {
        File targetDir = new File(targetLocation);
        ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry ze; (ze = zipIn.getNextEntry()) != null; ) {
                File file = new File(targetDir, ze.getName());
                String canonicalPath = file.getCanonicalPath();
                String canonicalDir = targetDir.getCanonicalPath();
                if (!canonicalPath.equals(canonicalDir) && !canonicalPath.startsWith(canonicalDir + File.separator))
                    return 0;
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    for (int c; (c = zipIn.read(buffer)) != -1; )
                        fos.write(buffer, 0, c);
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            zipIn.close();
        }
        return 10;
    }

    /**
     * GETs the URL into destFilePath, creating its folders. True when the server answered 200 and
     * the file was written; a partial file is removed.
     */
    public static boolean downloadFile(String fileUrl, String destFilePath) {
        File dst = new File(destFilePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return false;
                File parent = dst.getParentFile();
                if (parent != null && !parent.exists())
                    parent.mkdirs();
                InputStream in = connection.getInputStream();
                try {
                    copyStream(in, dst);
                } finally {
                    in.close();
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dst.delete();
            return false;
        }
    }

    /**
     * Percent-encodes what may not stand in a URL (spaces, non-ASCII); the URL's own separators
     * and existing %xx escapes stay.
     */
    public static String dgEncodeUrlString(String url) {
        String allowed = "-._~:/?#[]@!$&'()*+,;=%";
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c < 128 && allowed.indexOf(c) >= 0))
                encoded.append(c);
            else
                encoded.append(String.format("%%%02X", b & 0xff));
        }
        return encoded.toString();
    }

    /**
     * A content path for file:// Uris too (the inherited form resolves MediaStore images only).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme()))
            return uri.getPath();
        return com.valviria.contactlistnewlib.CommonUtils.getPath(context, uri);
    }

    public static void updateMedia(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
    //endregion

    //region Design templates tree (GetTemplate answer)

    /**
     * The folder node {Name, FileType, Folders} of the templates tree for a folder name
     * ("Greetings") or a local path under SDCardBasePath/Themes/Templates. A node that is not in
     * the tree comes back with no folders.
     */
    public static JSONObject getRequiredFolderArray(JSONObject tree, String folderNameOrPath) {
        String relativePath = folderNameOrPath.replace(SDCardBasePath + "/Themes/Templates", "");
        JSONObject node = tree;
        for (String segment : relativePath.split("/")) {
            if (segment.isEmpty())
                continue;
            JSONObject child = findFolder(node, segment, node == tree && !relativePath.contains("/"));
            if (child == null) {
                node = null;
                break;
            }
            node = child;
        }
        if (node == null) {
            node = new JSONObject();
            putStringToJson(node, "Name", getFileName(folderNameOrPath));
            putStringToJson(node, "FileType", "");
            putStringToJson(node, "Folders", new JSONArray());
        }
        return node;
    }

    private static JSONObject findFolder(JSONObject node, String name, boolean isSearchDeep) {
        JSONArray folders = node.optJSONArray("Folders");
        if (folders == null)
            return null;
        for (int i = 0; i < folders.length(); i++) {
            JSONObject folder = folders.optJSONObject(i);
            if (folder != null && name.equals(folder.optString("Name")))
                return folder;
        }
        if (isSearchDeep) {
            for (int i = 0; i < folders.length(); i++) {
                JSONObject folder = folders.optJSONObject(i);
                JSONObject found = folder == null ? null : findFolder(folder, name, true);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * The file entries (those with a FilePath and no Folders) of the folders and all their
     * sub-folders. Null when the tree cannot be read.
     */
    public static JSONArray getAllImageFiles(JSONArray folders) {
        JSONArray files = new JSONArray();
        try {
            collectFiles(folders, files);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return files;
    }

    private static void collectFiles(JSONArray folders, JSONArray files) throws JSONException {
        for (int i = 0; i < folders.length(); i++) {
            JSONObject item = folders.getJSONObject(i);
            JSONArray subFolders = item.optJSONArray("Folders");
            if (subFolders != null)
                collectFiles(subFolders, files);
            else if (!item.optString("FilePath").isEmpty())
                files.put(item);
        }
    }

    /**
     * One item for each design zip that has a thumbnail: "x-t.png" with its preview "x-p.png",
     * else a jpg, jpeg or png of the same name, as LoadDesignActivity pairs them. The category is
     * the zip's folder.
     */
    public static ArrayList<ImageDataLatest> getImageData(JSONArray files) {
        ArrayList<ImageDataLatest> imageDataList = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            String zipFilePath = dgEncodeUrlString(getStringFromJson(file, "FilePath", ""));
            if (!zipFilePath.toLowerCase(Locale.US).endsWith(".zip"))
                continue;
            String zipName = getFilenameWithoutExt(getFileName(zipFilePath));
            for (int j = 0; j < files.length(); j++) {
                String imagePath = dgEncodeUrlString(getStringFromJson(files.optJSONObject(j), "FilePath", ""));
                String lowerPath = imagePath.toLowerCase(Locale.US);
                if (!getFileName(imagePath).startsWith(zipName) || lowerPath.endsWith(".zip") || lowerPath.endsWith("-p.png"))
                    continue;
                String extension = getExtension(lowerPath);
                if (!lowerPath.endsWith("-t.png") && !extension.equals("jpg") && !extension.equals("jpeg") && !extension.equals("png"))
                    continue;
                ImageDataLatest imageData = new ImageDataLatest();
                imageData.zipFilePath = zipFilePath;
                imageData.imageFilePath = imagePath;
                imageData.bigImageFilePath = lowerPath.endsWith("-t.png") ? imagePath.substring(0, imagePath.length() - 6) + "-p.png" : imagePath;
                imageData.fileDate = getStringFromJson(file, "FileDateUTC", "");
                String folderPath = zipFilePath.substring(0, Math.max(zipFilePath.lastIndexOf("/"), 0));
                imageData.categoryName = getFileName(folderPath);
                imageData.isDownload = 0;
                imageDataList.add(imageData);
                break;
            }
        }
        return imageDataList;
    }

    /**
     * The script run on the design store's confirmed page (DgGetDesign=1): it hands the chosen
     * designs' zip URLs, comma-separated in the page's hidden #hdValue, to the bridge's
     * getSelectedDesigns.
     */
    public static String getMoreJavaScript(String webInterfaceName) {
        return "javascript:" + webInterfaceName + ".getSelectedDesigns(document.getElementById('hdValue').value);";
    }
    //endregion

    //region Images

    public static void loadImageWithGlideWithoutCache(Context context, ImageView imageView, String path, int placeholder) {
        loadImageWithGlide(context, imageView, path, placeholder);
    }

    /**
     * Writes a copy of the image with its EXIF rotation applied; a null output path rewrites the
     * input. The output may be the input. An image that needs no rotation is copied as it is.
     * True when the output was written.
     */
    public static boolean rotateJpegBitmap(String inputFilePath, String outputFilePath) {
        if (outputFilePath == null)
            outputFilePath = inputFilePath;
        try {
            int orientation = new ExifInterface(inputFilePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int angle = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (angle == 0) {
                copyDirectoryOrFile(new File(inputFilePath), new File(outputFilePath));
                return new File(outputFilePath).exists();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputFilePath, options);
            options.inSampleSize = calculateInSampleSize(options, options.outWidth, options.outHeight, true);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(inputFilePath, options);
            if (bitmap == null)
                return false;
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return saveBitmap(rotated, outputFilePath, getExtension(outputFilePath));
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean saveBitmap(Bitmap bitmap, String filePath, String extension) {
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            boolean isPng = extension.toLowerCase(Locale.US).endsWith("png");
            boolean saved = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION_RATIO, out);
            out.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the bitmap as targetPathWithoutExt.dg&lt;ext&gt;, ext being the source's (jpg when it
     * has none), and returns that path; "" when it cannot be written.
     */
    public static String saveImage(Bitmap bitmap, String sourcePathForExtension, String targetPathWithoutExt) {
        String extension = getExtension(getFileName(sourcePathForExtension)).toLowerCase(Locale.US);
        if (extension.startsWith("dg"))
            extension = extension.substring(2);
        if (extension.isEmpty())
            extension = "jpg";
        String targetPath = targetPathWithoutExt + ".dg" + extension;
        return saveBitmap(bitmap, targetPath, extension) ? targetPath : "";
    }

    /**
     * The image scaled to cover width x height and cut to it at the centre; null when it cannot be
     * read.
     */
    public static Bitmap createFixedSizeBitmapV2(String filePath, int width, int height) {
        try {
            Bitmap source = getCompressedBitmap(filePath, width, height);
            if (source == null)
                return null;
            float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
            int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
            int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
            Matrix matrix = new Matrix();
            matrix.setScale((float) width / cropWidth, (float) height / cropHeight);
            return Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2,
                    cropWidth, cropHeight, matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The display photo of a device contact; null for id 0 or a contact without photo.
     */
    public static Bitmap getDisplayPhotoBitmap(long contactId, Context context) {
        if (contactId == 0)
            return null;
        try {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
            if (in == null)
                return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the photo (a file, or a bundled asset under bundle_path) resampled to
     * outWidth x outHeight as destFilePath and returns that file; when the photo cannot be read
     * the photo's own file is returned.
     */
    public static File getCorrectResolutionImageFile(Context context, String photoPath, int width, int height, float outWidth, float outHeight, String destFilePath) {
        try {
            Bitmap source;
            String bundlePath = context.getResources().getString(R.string.bundle_path);
            if (photoPath.startsWith(bundlePath)) {
                InputStream in = context.getAssets().open(photoPath.replace(bundlePath + "/", ""));
                source = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                source = getCompressedBitmap(photoPath, width, height);
            }
            if (source == null)
                return new File(photoPath);
            Bitmap scaled = Bitmap.createScaledBitmap(source, Math.round(outWidth), Math.round(outHeight), true);
            if (saveBitmap(scaled, destFilePath, getExtension(destFilePath)))
                return new File(destFilePath);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return new File(photoPath);
    }

    public static Bitmap getBitmapFromDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null)
            return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Crops the source file to the part of the image that the view (a ScaleImageView, zoomed and
     * moved through its image matrix) shows within its bounds. The longest side is kept within
     * maxWidthHeight, and a crop smaller than minWidth x minHeight is enlarged to it. Null when
     * nothing can be cut.
     */
    public static Bitmap createCroppedBitmap(Context context, String sourceFilePath, int createSmaller, String inputType,
                                             ImageView scaleImageView, int minWidth, int minHeight, int maxWidthHeight) {
        Drawable drawable = scaleImageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return null;
        Matrix inverse = new Matrix();
        if (!scaleImageView.getImageMatrix().invert(inverse))
            return null;
        RectF visible = new RectF(0, 0, scaleImageView.getWidth(), scaleImageView.getHeight());
        inverse.mapRect(visible);
        if (!visible.intersect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFilePath, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidthHeight, maxWidthHeight, true);
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(sourceFilePath, options);
        if (source == null)
            return null;

        float scaleX = (float) source.getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) source.getHeight() / drawable.getIntrinsicHeight();
        Rect crop = new Rect(Math.round(visible.left * scaleX), Math.round(visible.top * scaleY),
                Math.round(visible.right * scaleX), Math.round(visible.bottom * scaleY));
        if (!crop.intersect(0, 0, source.getWidth(), source.getHeight()) || crop.width() <= 0 || crop.height() <= 0)
            return null;

        float scale = Math.min(1f, (float) maxWidthHeight / Math.max(crop.width(), crop.height()));
        if (crop.width() * scale < minWidth || crop.height() * scale < minHeight)
            scale = Math.max((float) minWidth / crop.width(), (float) minHeight / crop.height());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
    }

    /**
     * Sets the photo box for a width x height photo: the ratios are the size reduced (600x800
     * gives 3:4) and the box's longer side is ImageViewMaxWidthHeight. A size that is not positive
     * throws and leaves the values as they were.
     */
    public static void setRequiredWidthAndHeight(int width, int height) {
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("Width and height must be positive: " + width + "x" + height);
        int divisor = BigInteger.valueOf(width).gcd(BigInteger.valueOf(height)).intValue();
        selectedWidthRatio = width / divisor;
        selectedHeightRatio = height / divisor;
        float pointer = ImageViewMaxWidthHeight / Math.max(selectedWidthRatio, selectedHeightRatio);
        requiredImageViewWidthInPixel = Math.round(selectedWidthRatio * pointer);
        requiredImageViewHeightInPixel = Math.round(selectedHeightRatio * pointer);
    }
    //endregion

    //region Photo sources, dialogs and sharing

    /**
     * Opens the gallery; the picked image comes back on request 701.
     */
    public static void callToGallery(Activity activity) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pickIntent, "Complete action using"), REQUEST_CODE_GALLERY);
    }

    /**
     * Opens the camera to write its photo to the Uri, with the given request code. Without the
     * camera permission it starts nothing and returns false.
     */
    public static boolean callToCamera(Activity activity, Uri theCameraFileUri, int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return false;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, theCameraFileUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(cameraIntent, requestCode);
        return true;
    }

    /**
     * Opens the gallery only; the picked image comes back on the given request code.
     */
    public static void getServiceAlertDialogGalleryOnly(Activity activity, int requestCode) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pickIntent, "Complete action using"), requestCode);
    }

    /**
     * Asks for the photo's source: the gallery (request 701) or the camera writing to the Uri
     * (cameraRequestCode).
     */
    public static void getServiceAlertDialogSingleImage(Activity activity, Uri cameraFileUri, int cameraRequestCode) {
        showPhotoSourceDialog(activity, cameraFileUri, cameraRequestCode, "Photo", null);
    }

    /**
     * The same choice for a design field; a screen with an in-place camera
     * (callInPlaceCameraInFragment(Uri)) also offers it.
     */
    public static void getServiceAlertDialogSingleImage(Activity activity, Uri cameraFileUri, int cameraRequestCode, View view,
                                                        int inPlaceCameraRequestCode, String caption, String fieldId, String fieldType) {
        Method inPlaceCamera = null;
        try {
            inPlaceCamera = activity.getClass().getMethod("callInPlaceCameraInFragment", Uri.class);
        } catch (NoSuchMethodException e) {
            // this screen has no in-place camera
        }
        showPhotoSourceDialog(activity, cameraFileUri, cameraRequestCode, caption, inPlaceCamera);
    }

    private static void showPhotoSourceDialog(final Activity activity, final Uri cameraFileUri, final int cameraRequestCode,
                                              String title, final Method inPlaceCamera) {
        String[] sources = inPlaceCamera == null ? new String[]{"Gallery", "Camera"} : new String[]{"Gallery", "Camera", "In-App Camera"};
        new AlertDialog.Builder(activity, ALERT_DAILOG_THEME)
                .setTitle(title)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            callToGallery(activity);
                        } else if (which == 1) {
                            if (!callToCamera(activity, cameraFileUri, cameraRequestCode))
                                showAlertDialog(activity, "You need to grant access to Camera.", AlertTitle);
                        } else {
                            try {
                                inPlaceCamera.invoke(activity, cameraFileUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Type 1 asks for reading and writing contacts, answered on request 138. True when they are
     * already granted.
     */
    public static boolean askPermissionsWhenRequired(final Activity theActivity, int permision) {
        final ArrayList<String> permissionsToRequest = new ArrayList<>();
        ArrayList<String> permissionNamesToExplain = new ArrayList<>();
        if (permision == 1) {
            if (!addPermission(theActivity, permissionsToRequest, Manifest.permission.READ_CONTACTS))
                permissionNamesToExplain.add("Read Contacts");
            if (!addPermission(theActivity, permissionsToRequest, Manifest.permission.WRITE_CONTACTS))
                permissionNamesToExplain.add("Write Contacts");
        }
        if (permissionsToRequest.isEmpty())
            return true;

        final String[] permissions = permissionsToRequest.toArray(new String[0]);
        if (permissionNamesToExplain.isEmpty()) {
            ActivityCompat.requestPermissions(theActivity, permissions, REQUEST_CODE_CONTACTS_PERMISSIONS);
        } else {
            showMessageOKCancel(theActivity, "You need to grant access to " + android.text.TextUtils.join(", ", permissionNamesToExplain),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(theActivity, permissions, REQUEST_CODE_CONTACTS_PERMISSIONS);
                        }
                    });
        }
        return false;
    }

    /**
     * An alert with an OK button only.
     */
    public static void showAlertDialog(Context context, String message, String title) {
        showAlertDialogWithFinishActivity(context, message, title, false, NO_RESULT, null);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getSelectedPotisionFromTypeValue(String value, List<String> items) {
        int index = items.indexOf(value);
        return index < 0 ? 0 : index;
    }

    public static void shareDefaultAndroid(Context context, String subject, String text) {
        shareDefaultAndroid(context, subject, text, "");
    }

    /**
     * Shares the text through the system chooser, with the file attached when filePath is given.
     */
    public static void shareDefaultAndroid(Context context, String subject, String text, String filePath) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (filePath != null && !filePath.isEmpty()) {
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(context, new File(filePath)));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(sendIntent, "Share via..");
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Sends the message with WhatsApp's package: to the number when isWithNumber, else to a chat
     * the user picks; a file is attached when filePath is given.
     */
    public static void shareToWhatsApp(Activity activity, String number, String message, String filePath, String packageName, boolean isWithNumber) {
        Intent intent;
        if (isWithNumber) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
                    + number.replaceAll("[^0-9]", "") + "&text=" + Uri.encode(message)));
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            if (filePath != null && !filePath.isEmpty()) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(activity, new File(filePath)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "WhatsApp is not installed.", Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Text and dates

    public static String generateRandomStringWithNumbersOnly(int length) {
        Random random = new Random();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < length; i++)
            digits.append(random.nextInt(10));
        return digits.toString();
    }

    public static String getFirstCharacterFromString(String text) {
        if (text == null || text.trim().isEmpty())
            return "";
        return text.trim().substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /**
     * The first letters of the first two words: "John Smith" gives "JS".
     */
    public static String getInitials(String fullName) {
        StringBuilder initials = new StringBuilder();
        for (String word : fullName.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2)
                initials.append(word.substring(0, 1).toUpperCase(Locale.getDefault()));
        }
        return initials.toString();
    }

    /**
     * The date in another pattern; "" for a null or unreadable date.
     */
    public static String changeDateFormat(String date, String inputPattern, String outputPattern) {
        if (date == null || date.isEmpty())
            return "";
        try {
            Date parsed = new SimpleDateFormat(inputPattern, Locale.US).parse(date);
            return new SimpleDateFormat(outputPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDateString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The date as shown to the user: "14 March 1990", or "14 March" without the year.
     */
    public static String getCustomDateString(Date date, boolean isIncludeYear) {
        return getDateString(date, isIncludeYear ? "dd MMMM yyyy" : "dd MMMM");
    }

    /**
     * The parsed date; the current date when the text cannot be parsed.
     */
    public static Date convertStringToDate(String dateString, SimpleDateFormat format) {
        Date date = new Date();
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The date as "dd-MM-yyyy HH:mm".
     */
    public static String dgDateToString(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(date);
    }

    /**
     * Whole days from today to the MM/dd/yyyy date, negative for a past date; 0 when it cannot be
     * read.
     */
    public static int getRemainingDaysFromCurrentDate(String date) {
        try {
            Date target = startOfDay(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date));
            Date today = startOfDay(new Date());
            return (int) Math.round((target.getTime() - today.getTime()) / (24.0 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
    //endregion

    //region App's contacts

    /**
     * One JSON object per contact, keyed as the contact screens read them.
     */
    public static JSONArray getContactJsonArrayList(ArrayList<VBContactInfo> contactList) {
        JSONArray contacts = new JSONArray();
        for (VBContactInfo contact : contactList) {
            JSONObject json = new JSONObject();
            putStringToJson(json, "ContactId", "" + contact.getmContactId());
            putStringToJson(json, "DeviceRecordId", "" + contact.getmContactDeviceRecordId());
            putStringToJson(json, "CreateByUserId", contact.getmCreateByUserId());
            putStringToJson(json, "ContactFirstName", contact.getmContactFirstName());
            putStringToJson(json, "ContactLastName", contact.getmContactLastName());
            putStringToJson(json, "ContactMobile", contact.getmContactMobile());
            putStringToJson(json, "ContactPhone", contact.getmContactPhone());
            putStringToJson(json, "ContactEmail", contact.getmContactEmail());
            putStringToJson(json, "ContactDesignation", contact.getmContactDesignation());
            putStringToJson(json, "ContactCompany", contact.getmContactCompany());
            putStringToJson(json, "ContactAddress", contact.getmContactAddress());
            putStringToJson(json, "ContactTag", contact.getmContactTag());
            putStringToJson(json, "ContactDateOfBirth", contact.getmContactDateOfBirth());
            putStringToJson(json, "ContactAnniversary", contact.getmContactAnniversary());
            putStringToJson(json, "ContactIsPrivate", contact.getmContactIsPrivate());
            putStringToJson(json, "ContactImagePathSmall", contact.getmContactImageSmallPath());
            putStringToJson(json, "ContactImagePathActual", contact.getmContactImageActualPath());
            putStringToJson(json, "ContactImagePathSquare", contact.getmContactImageSquarePath());
            putStringToJson(json, "ContactImageBusinessCard", contact.getmContactImageBusinessCard());
            putStringToJson(json, "ContactIdPhoto", "" + contact.getmContactIdPhoto());
            putStringToJson(json, "ContactIdBusinessCard", "" + contact.getmContactIdBusinessCard());
            putStringToJson(json, "ContactImageDownloadIdActual", "" + contact.getmContactDownlodIdPhoto());
            putStringToJson(json, "ContactImageDownloadIdBusinessCard", "" + contact.getmContactDownlodIdBusinessCard());
            putStringToJson(json, "UpdatedDate", contact.getmContactUpdatedDate());
            contacts.put(json);
        }
        return contacts;
    }

    /**
     * With SelectedAll "1", all records but those left out; else the ones selected.
     */
    public static int getSelectedContactCount() {
        if (SelectedAll.equals("1"))
            return TotalRecords - SelectedContact.size();
        return SelectedContact.size();
    }

    /**
     * [{"ContactId":"id"}, ...] of the selected contacts.
     */
    public static JSONArray getSelectedContactId() {
        JSONArray ids = new JSONArray();
        for (Integer contactId : SelectedContact) {
            JSONObject json = new JSONObject();
            putStringToJson(json, "ContactId", "" + contactId);
            ids.put(json);
        }
        return ids;
    }

    /**
     * "id1,id2" from [{"ContactId":...}, ...].
     */
    public static String getContactsIdString(JSONArray contacts) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < contacts.length(); i++) {
            String id = getStringFromJson(contacts.optJSONObject(i), "ContactId", "");
            if (id.isEmpty())
                continue;
            if (ids.length() > 0)
                ids.append(",");
            ids.append(id);
        }
        return ids.toString();
    }

    public static void ClearAllContactVariables() {
        SelectedContact.clear();
        HashMapOfPosition.clear();
        SelectedAll = "0";
        IsSelectAllStateChange = false;
        ContactName = "";
        ContactFirstName = "";
        ContactLastName = "";
        ContactImage = "";
        ContactEmail = "";
        ContactMobile = "";
    }

    /**
     * Adds the events of the device contacts picked into contactJsonFilePath (the picker's
     * {"Contacts":[{Name, ContactId, EventList}]}) to SDCardBasePath/Data/ReminderEvent.json, as
     * MyEventsActivity stores its reminders: a yearly reminder for each dated event and, when
     * isCreateForEmptyDates, a one-off reminder today for a contact without any.
     */
    public static void createContactEventList(String contactJsonFilePath, boolean isCreateForEmptyDates) {
        File reminderFile = new File(SDCardBasePath + "/Data/ReminderEvent.json");
        JSONObject eventListObj = new JSONObject();
        JSONArray reminders = new JSONArray();
        int lastId = 0;
        try {
            String stored = readFile(reminderFile.getAbsolutePath());
            if (!stored.isEmpty()) {
                eventListObj = new JSONObject(stored);
                JSONArray storedReminders = eventListObj.optJSONArray("Reminders");
                if (storedReminders != null)
                    reminders = storedReminders;
                lastId = Integer.parseInt(getStringFromJson(eventListObj, "lastId", "0"));
            }
            JSONArray contacts = new JSONObject(readFile(contactJsonFilePath)).getJSONArray("Contacts");
            String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.getJSONObject(i);
                String name = getStringFromJson(contact, "Name", "");
                String contactId = getStringFromJson(contact, "ContactId", "");
                JSONArray events = contact.optJSONArray("EventList");
                boolean isEventAdded = false;
                for (int j = 0; events != null && j < events.length(); j++) {
                    JSONObject event = events.getJSONObject(j);
                    String eventType = getStringFromJson(event, STRING_EVENT_TYPE, "");
                    String eventDate = getStringFromJson(event, STRING_EVENT_DATE, "");
                    // custom events carry their date under their label
                    for (Iterator<String> keys = event.keys(); eventDate.isEmpty() && keys.hasNext(); ) {
                        String key = keys.next();
                        if (!key.equals(STRING_EVENT_TYPE)) {
                            eventDate = event.getString(key);
                            eventType = key;
                        }
                    }
                    // device dates are yyyy-MM-dd, or --MM-dd without a year (kept as 1904)
                    String reminderDate = changeDateFormat(eventDate.startsWith("--") ? eventDate.replace("--", "1904-") : eventDate, "yyyy-MM-dd", "MM/dd/yyyy");
                    if (reminderDate.isEmpty())
                        continue;
                    reminders.put(createReminder(++lastId, name + " - " + eventType, reminderDate, "Every Year", contactId));
                    isEventAdded = true;
                }
                if (!isEventAdded && isCreateForEmptyDates)
                    reminders.put(createReminder(++lastId, name + " - New Event", today, "Do not repeat", contactId));
            }
            eventListObj.put("Reminders", reminders);
            putStringToJson(eventListObj, "lastId", "" + lastId);
            putStringToJson(eventListObj, "Version", "1");
            writeFileToSDcard(reminderFile.getAbsolutePath(), eventListObj.toString());
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject createReminder(int eventId, String title, String date, String repeat, String contactId) throws JSONException {
        JSONObject reminder = new JSONObject();
        reminder.put("Version", "2");
        reminder.put("EventId", eventId);
        reminder.put("Title", title);
        reminder.put("ReminderDate", date);
        reminder.put("Reminder", "Same day");
        reminder.put("Note", "");
        reminder.put("Repeat", repeat);
        reminder.put("DeviceEventId", eventId);
        reminder.put("ContactId", contactId);
        return reminder;
    }
    //endregion

    //region Design renderer

    /**
     * Writes the data of one greeting (schema, design, photo, name, message, title and place
     * images, category, fonts, the company file to use and the batch export settings) to
     * SDCardBasePath/Data/DataJson.json and starts the design renderer with it on request 105;
     * the renderer answers "result".
     */
    public static void writeDataJson(Activity activity, String schemaPath, String designPath, int folderType, String photoPath,
                                     String name, String personalMessage, String titlePath, String placePath, String category,
                                     String messageFontColor, String messageFontSize, String nameFontColor, String nameFontSize,
                                     String companyJsonFileName) {
        JSONObject data = new JSONObject();
        putStringToJson(data, "SchemaPath", schemaPath);
        putStringToJson(data, "DesignPath", designPath);
        putStringToJson(data, "FolderType", folderType);
        putStringToJson(data, "F02", photoPath);
        putStringToJson(data, "F03", name);
        putStringToJson(data, "F04", personalMessage);
        putStringToJson(data, "F05", titlePath);
        putStringToJson(data, "F06", placePath);
        putStringToJson(data, "Category", category);
        putStringToJson(data, "F04FontColor", messageFontColor);
        putStringToJson(data, "F04FontSize", messageFontSize);
        putStringToJson(data, "F03FontColor", nameFontColor);
        putStringToJson(data, "F03FontSize", nameFontSize);
        putStringToJson(data, "CompanyJson", companyJsonFileName);
        putStringToJson(data, "OutputImagePath", OutputImagePath);
        putStringToJson(data, "ExportFileName", ExportFileName);
        putStringToJson(data, "DesignAutoSave", DesignAutoSave);
        putStringToJson(data, "WaterMarkPrint", WaterMarkPrint);

        String dataJsonPath = SDCardBasePath + "/Data/DataJson.json";
        writeFileToSDcard(dataJsonPath, data.toString());

        Intent intent = new Intent();
        intent.setClassName(activity, RENDER_ACTIVITY_CLASS_NAME);
        intent.putExtra("dataJsonPath", dataJsonPath);
        intent.putExtra("dataJson", data.toString());
        try {
            activity.startActivityForResult(intent, 105);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    //endregion
}
