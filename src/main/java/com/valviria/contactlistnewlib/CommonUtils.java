/*
 * Static helpers shared by the contact screens: JSON get and put wrappers that log failures
 * instead of throwing, screen-size math for the bottom bar, permission requests with explanation
 * dialogs, camera launch and file-URI building, Glide image loading, EXIF-based JPEG rotation with
 * downsampling, and recursive file copy and delete. Image decoding runs in two passes. A
 * bounds-only decode reads the size, calculateInSampleSize picks a sample size within the
 * 2048-pixel texture limit (made even when it is 2 or more), and the real decode uses it. Mutable
 * statics such as cuBottomViewHeight, isWriteToLogFile, ALERT_DAILOG_THEME and AlertTitle are
 * shared by every caller, so they must be set before the helpers that read them run. Permission
 * and camera calls return at once, and their outcomes arrive later in the activity's callbacks
 * under the request codes defined here.
 */
package com.valviria.contactlistnewlib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so an instance carries no state and being Serializable adds no data.
 */
public class CommonUtils implements Serializable {

    /**
     * Keys read and written in the fragment JSON that updateView rewrites.
     */
    public static final String BACKGROUND_IMAGE = "BackgroundImage";
    public static final String BUTTON_SYMBOL = "ButtonSymbol";
    public static final String BUTTON_IMAGE = "ButtonImage";
    public static final String BUTTON_TITLE = "ButtonTitle";
    public static final String TEXT_VIEW_STRING = "TextViewString";
    public static final String VISIBLE_STATE = "VisibleState";
    public static final String BUTTON_UNDERLINE = "ButtonUnderline";
    public static final String ID = "Id";
    public static final String VIEW_CLICK_TAG = "Tag";

    /**
     * Image sizing constants; JPEG_COMPRESSION_RATIO is the quality rotateJpegBitmap passes to
     * Bitmap.compress.
     */
    public static final int MAX_IMAGE_WIDTH_HEIGHT = 900;
    public static final int JPEG_COMPRESSION_RATIO = 90;
    public static final String JPG_FILE_EXTENSION = ".jpg";
    public static final String PNG_FILE_EXTENSION = ".png";
    public static final String PROVIDER_FILE_EXTENSION = ".provider";
    public static final String SHOW_TEXT_VIEW = "ShowTextView";

    /**
     * Largest width or height calculateInSampleSize lets through when isOpenGlEnabled is true.
     */
    private static final int OPENGL_HEIGHT_WIDTH_LIMIT = 2048;

    /**
     * Theme id handed to every AlertDialog.Builder in showAlertDialogWithFinishActivity; it must
     * be set before that method runs.
     */
    public static int ALERT_DAILOG_THEME;
    public static String RootExPath = "";
    public static final String FRAGMENT_ARRAY = "BarButtonInitJsonArray";

    /**
     * Sentinel for showAlertDialogWithFinishActivity: with it the activity finishes without
     * setResult being called.
     */
    public static final int NO_RESULT = -5;

    public static final String BUNDLE_FRAGMENT_STRING = "fragmentString";
    public static final String INTENT_CONTACT_GROUP_NAME = "contactGroupName";
    public static final String INTENT_HIDE_DONE_BUTTON = "hideDoneButton";
    public static final String INTENT_HIDE_ADD_MODE  = "hideAddMode";
    public static final String INTENT_SHOW_HOME_BUTTON  = "showHomeButton";
    public static final String INTENT_TITLE_CONTACT_LIST = "TitleContactList";
    public static final String INTENT_IS_CARD_CAPTURED = "isCardCaptured";
    public static final String INTENT_HIDE_SELECTION_MODE = "hideSelection";
    public static final String INTENT_SHOW_SELECT_ALL_MODE = "showSelectAllMode";
    public static final String INTENT_SET_DONE_BUTTON_AT_BOTTOM = "setDoneButtonAtBotton";
    public static final String INTENT_SINGLE_SELECTION_TYPE = "singleSelectionType";
    public static final String INTENT_IS_WRITE_TO_LOG_FILE = "isWriteToLogFile";
    public static final String INTENT_REQUIRED_LIB_DATA_JSON = "RequiredLibDataJson";
    public static final String INTENT_RECORD_FOLDER_DATE = "recordFolderDate";
    public static final String INTENT_RECORD_FILE_NAME = "recordFileName";
    public static final String INTENT_RAW_CONTACT_ID = "rawContactId";
    public static final String INTENT_PERFORM_ACTION_TYPE = "PerformActionType";
    public static final String INTENT_CALL_SCAN_CARD = "callScanCard";
    public static final String INTENT_CONTACT_JSON_PATH = "ContactJsonPath";
    public static final String INTENT_FOOTER_COLOR = "footerColor";
    public static final String INTENT_FOOTER_TEXT_COLOR = "footerTextColor";
    public static final String INTENT_SELECTED_SINGLE_PHOTO_PATH = "selected_single_photo_path";

    public static final String STRING_BUSINESS_CARD = "BusinessCard";
    public static final String STRING_EVENT_TYPE = "EventType";
    public static final String STRING_EVENT_DATE = "EventDate";
    public static final String STRING_ERROR_PREFIX              = "10";

    public static final String BUSINESS_CARD_FIRST_NAME = "First Name";
    public static final String BUSINESS_CARD_LAST_NAME = "Last Name";
    public static final String BUSINESS_CARD_TITLE = "Title";
    public static final String BUSINESS_CARD_DEPARTMENT = "Department";
    public static final String BUSINESS_CARD_NOTE = "Note";

    public static final String BUSINESS_CARD_COMPANY_NAME = "Company Name";
    public static final String BUSINESS_CARD_STREET = "Street";
    public static final String BUSINESS_CARD_CITY = "City";
    public static final String BUSINESS_CARD_STATE = "State";
    public static final String BUSINESS_CARD_ZIP = "Zip";
    public static final String BUSINESS_CARD_COUNTRY = "Country";
    public static final String BUSINESS_CARD_PHONE = "Phone";
    public static final String BUSINESS_CARD_ADDRESS = "Address";
    public static final String BUSINESS_CARD_EMAIL = "Email";
    public static final String BUSINESS_CARD_BIRTHDAY = "BirthDay";
    public static final String BUSINESS_CARD_NICK_NAME = "Nick Name";
    public static final String BUSINESS_CARD_WEBSITE = "Website";
    public static final String BUSINESS_CARD_TAG = "Tag";
    public static final String BUSINESS_CARD_IMAGE_PATH = "PhotoPath";
    public static final String BUSINESS_CARD_ANNIVERSARY = "Anniversary";
    public static final String BUSINESS_CARD_MOBILE = "Mobile";
    public static final String BUSINESS_CARD_IDENTITY = "Identity";

    public static final String E_BIRTHDAY = "Birthday";
    public static final String E_ANNIVERSARY = "Anniversary";
    public static final String E_OTHER = "Other";
    public static final String E_CUSTOM = "Custom";

    public static final String DG_CONTACTS_FOLDER_NAME = "DgContacts";
    public static final String TEMP_IMAGE_EDIT_FOLDER_NAME = "TempImage";
    public static final String TEMP_IMAGE_EDIT_FILE_NAME = "TempImageEdit";
    public static final String E_CONTACT_BUSINESS_CARD_FILE_NAME = "ContactBusinessCardPhoto";
    public static final String E_CONTACT_DATA_JSON_FILENAME = "ContactData.json";

    public static final int cuTOOLBAR_MAX_HEIGHT = 80;
    /**
     * Stays 100 until setCommonVariables overwrites it with a pixel height.
     */
    public static int cuBottomViewHeight = 100;
    /**
     * Title shown on the alert raised when the user cancels the permission explanation dialog.
     */
    public static String AlertTitle = "";
    /**
     * Both paths are built once, when the class is first loaded, from the external storage root;
     * rotateJpegBitmap uses ContactBasePath to tell stored photos from bundled assets.
     */
    public static String ContactJsonPath = Environment.getExternalStorageDirectory().toString() + "/" + DG_CONTACTS_FOLDER_NAME + "/" + E_CONTACT_DATA_JSON_FILENAME;
    public static String ContactBasePath = Environment.getExternalStorageDirectory().toString() + "/" + DG_CONTACTS_FOLDER_NAME;
    /**
     * Gates writeToLogFile; while false, nothing is written.
     */
    public static Boolean isWriteToLogFile = false;

    /**
     * Returns the value under strKey or strDefault when the key is missing or the lookup throws;
     * org.json's getString also turns numbers and booleans into their string form.
     */
    public static String getStringFromJson(JSONObject jobject, String strKey, String strDefault){

        String strResultValue = strDefault;
        try {
            strResultValue = jobject.getString(strKey);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return strResultValue;
    }

    /**
     * The three overloads put into jobject in place and return that same object so calls can be
     * chained; a failed put is only logged, and the object is returned unchanged.
     */
    public static JSONObject putStringToJson(JSONObject jobject, String strKey, String strValue){

        try {
            jobject.put(strKey, strValue);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jobject;
    }

    public static JSONObject putStringToJson(JSONObject jobject, String strKey, JSONObject jStrValue){

        try {
            jobject.put(strKey, jStrValue);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jobject;
    }

    public static JSONObject putStringToJson(JSONObject jobject, String strKey, JSONArray jArrayValue){

        try {
            jobject.put(strKey, jArrayValue);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jobject;
    }

    // Computes the bottom bar height from the screen size.
    public static void setCommonVariables(Context thisContext, Activity thisActivity)
    {

        // Worked case at density 2 on a 1080 by 1920 screen: the 100 dp cap is 200 px and the 526
        // dp app width is 1052 px.
        int CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX = 100;
        int CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX_dp = dpsToPixal(thisContext, CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX); //max 100
        int APP_MAX_WIDTH_dp = dpsToPixal(thisContext, 526);

        //to calculate CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX
        DisplayMetrics metrics = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Taking the smaller side gives the same result in portrait and landscape.
        int minScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

        int screenWidthAfterAdjust = minScreenWidth-20; // 20/2 = 10
        int screenWidth_or_appmax_width = Math.min(screenWidthAfterAdjust, APP_MAX_WIDTH_dp);
        int scrollviewPadding = 6; //3/2 = 1.5; 3dp left + 3dp right
        int view_spacing_between_btn_dp = 24; //24/2 spacing between two buttons on both side

        // Continuing the example: min(1060, 1052) = 1052, then 1052 + 6 - 24 = 1034.
        int cur_CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX = screenWidth_or_appmax_width + scrollviewPadding - view_spacing_between_btn_dp ; // 6-24 = -18

        // Four buttons share the row, so 1034 / 4 = 258, and result = min(200, 258) = 200.
        cur_CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX = cur_CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX / 4;
        int result = Math.min(CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX_dp, cur_CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX );
        //end

        int cuxTOOLBAR_MAX_HEIGHT = dpsToPixal(thisContext, cuTOOLBAR_MAX_HEIGHT); //max height 80

        // Scales the 80 dp toolbar by result over the button cap: 160 * 200 / 200 = 160. On a
        // 720-pixel-wide screen the button is 170 px, so this gives 160 * 170 / 200 = 136.
        // Multiplying first keeps integer division from losing the fraction.
        cuxTOOLBAR_MAX_HEIGHT  = cuxTOOLBAR_MAX_HEIGHT * result;
        cuxTOOLBAR_MAX_HEIGHT  = cuxTOOLBAR_MAX_HEIGHT  /CONTACT_TYPE_BUTTON_HEIGHT_WIDTH_MAX_dp;

        // The bar never exceeds 80 dp even if the scaled value would.
        cuxTOOLBAR_MAX_HEIGHT = Math.min(dpsToPixal(thisContext,cuTOOLBAR_MAX_HEIGHT ), cuxTOOLBAR_MAX_HEIGHT);

        // Every later reader of cuBottomViewHeight sees this pixel value, so this method must run,
        // with an Activity that has a window, before layouts use it.
        cuBottomViewHeight=cuxTOOLBAR_MAX_HEIGHT;

    }

    /**
     * Multiplies by screen density and adds 0.5 so the cast rounds positive values to the nearest
     * pixel; for example 526 dp at density 1.5 gives 789.
     */
    public static int dpsToPixal(Context context, int dps) {

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);

    }

    /**
     * mContext must be an Activity because of the cast; managedQuery hands the cursor's lifecycle
     * to that activity, so it is not closed here. Only the first row's DATA column is read.
     */
    public static String getContactPath(Context mContext, Uri uri){
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = ((Activity) mContext).managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * Two queries resolve a picked image to a file path: the first reads column 0 of the given URI
     * as a document id, and the second looks up that id in the MediaStore images table. Any
     * failure, including an empty result, returns null.
     */
    public static String getPath(Context mContext, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            // Keeps only the text after the last colon, so an id of "image:42" becomes "42"; an id
            // without a colon is kept whole.
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();

            cursor = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            // Reads the DATA column of the matching MediaStore row, which holds the file path.
            String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();

            return file_path;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            return null;
        }

    }

    /**
     * Builds the directory as packageName + "/" + DisplayName, so packageName acts as the base
     * path here. Returns its absolute path, or "" when external storage is not mounted or the
     * directory can't be made.
     */
    public static String createExDirectory(String DisplayName, Context context, String packageName) {

        String mystoragePath="";
        Boolean available = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        if (available) {
            File myStorage = new File(packageName + "/" + DisplayName);
            // exists() first means an existing directory is reused without calling mkdirs.
            if (myStorage.exists() || myStorage.mkdirs()) {
                mystoragePath = myStorage.getAbsolutePath();
            }
        }
        return mystoragePath;
    }

    /**
     * Cached variant: a null context returns without loading, and DiskCacheStrategy.ALL lets Glide
     * keep both the source and the resized image on disk.
     */
    public static void loadImageWithGlide(Context mContext, ImageView imgV, String urlImgFilePath, int phImage, int erImage) {
        if(mContext == null)
            return;

        Glide.with(mContext)
                .load(urlImgFilePath)
                .placeholder(phImage)
                .error(erImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imgV);
    }

    /**
     * Uncached variant: with both the disk and memory caches skipped, Glide reads the source again
     * on every call, so an image rewritten at the same path is shown fresh. phImage serves as both
     * placeholder and error image, and there is no null check on mContext.
     */
    public static void loadImageWithGlide(Context mContext, ImageView imgV, String urlImgFilePath, int phImage) {
        Glide.with(mContext)
                .load(urlImgFilePath)
                .placeholder(phImage)
                .error(phImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imgV);
    }

    /**
     * Appends filedata to the named file as given, with no newline added, and only while
     * isWriteToLogFile is true; I/O errors are only logged.
     */
    public static void writeToLogFile(String strLogFileName, String filedata) {

        try {
            if(isWriteToLogFile){
                File gpxfile = new File(strLogFileName);
                FileWriter writer = new FileWriter(gpxfile, true);
                try {
                    writer.append(filedata);
                    writer.flush();
                } finally {
                    // Closing in finally releases the file even when append or flush throws.
                    writer.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Launches the camera only when the CAMERA permission is already granted; otherwise it returns
     * false without asking. The photo goes to theCameraFileUri, and the result arrives in
     * onActivityResult under SELECT_IMAGE_FROM_CAMERA_CODE.
     */
    public static boolean callToCamera(Activity activity, Uri theCameraFileUri, int requestCodeAllPermissions) {
        boolean isCallToCamera = false;
        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            System.out.println("theCameraFileUri:" + theCameraFileUri);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, theCameraFileUri);
            activity.startActivityForResult(cameraIntent, SELECT_IMAGE_FROM_CAMERA_CODE);
            isCallToCamera = true;

        }

        return isCallToCamera;

    }

    /**
     * Gives a URI the camera intent can write to: from Android N a FileProvider content URI whose
     * authority is the package name plus ".provider", before that a plain file URI. Returns null
     * if building the URI throws, for example when FileProvider has no configured path covering
     * the file.
     */
    public static Uri getUriFromFile(Context context, File file) {
        Uri fileUri = null;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = context.getApplicationContext().getPackageName();
                fileUri = FileProvider.getUriForFile(context, packageName + ".provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }

    //permissions
    public final static int PERMISSION_FOR_CAMERA = 1;
    /**
     * Selector values accepted by askPermissionsWhenRequired; each maps to a request code below.
     */
    public final static int PERMISSION_FOR_PHONE_CALL = 2;
    public final static int PERMISSION_FOR_CONTACTS = 3;
    public final static int PERMISSION_FOR_EMAIL = 4;

    /**
     * Request codes that come back in onRequestPermissionsResult or onActivityResult; callers must
     * compare them with the matching callback.
     */
    public final static int REQUEST_CODE_CAMERA_PERMISSIONS = 101;
    public final static int REQUEST_CODE_PHONE_CALL_PERMISSIONS = 102;
    public final static int REQUEST_CODE_READ_CONTACTS_PERMISSIONS = 103;
    public final static int REQUEST_CODE_GET_ACCOUNTS_PERMISSIONS = 104;

    public final static int REQUEST_CODE_EDIT_MEDIA_ACTIVITY = 104;
    public final static int REQUEST_CODE_SCAN_MEDIA_ACTIVITY = 105;

    public final static int SELECT_IMAGE_FROM_CAMERA_CODE = 103;

    public final static int REQUEST_INSERT_CONTACT = 501;

    /**
     * Returns true only when every permission for the chosen group is granted. Otherwise it starts
     * a request and returns false, and the outcome arrives later in onRequestPermissionsResult
     * under the group's request code. An unknown selector leaves both lists empty and returns
     * true.
     */
    public static boolean askPermissionsWhenRequired(final Activity theActivity, int permision) {

        ArrayList<String> permissionsToRequest = new ArrayList<>();
        ArrayList<String> permissionsNamesDeniedForever_Android_M = new ArrayList<>();

        // addPermission adds each missing permission to permissionsToRequest and returns false
        // when no rationale should be shown; that name then goes into the list used for the
        // explanation message.
        if (permision == PERMISSION_FOR_CONTACTS) {

            if (!addPermission(theActivity, permissionsToRequest, Manifest.permission.READ_CONTACTS))
                permissionsNamesDeniedForever_Android_M.add("Read Contacts");
            if (!addPermission(theActivity, permissionsToRequest, Manifest.permission.WRITE_CONTACTS))
                permissionsNamesDeniedForever_Android_M.add("Write Contacts");

        } else if (permision == PERMISSION_FOR_EMAIL) {
            if (!addPermission(theActivity, permissionsToRequest, Manifest.permission.GET_ACCOUNTS))
                permissionsNamesDeniedForever_Android_M.add("Get Email Account");

        } else if (permision == PERMISSION_FOR_CAMERA) {
            if (!addPermission(theActivity, permissionsToRequest, Manifest.permission.CAMERA))
                permissionsNamesDeniedForever_Android_M.add("Camera");

        } else if (permision == PERMISSION_FOR_PHONE_CALL) {
            if (!addPermission(theActivity, permissionsToRequest, Manifest.permission.CALL_PHONE))
                permissionsNamesDeniedForever_Android_M.add("Manage phone calls");

        }

        // Stays 0 for an unknown selector, but then nothing is requested.
        int PERMISSION_REQUEST_CODE = 0;

        if (permision == PERMISSION_FOR_CONTACTS)
            PERMISSION_REQUEST_CODE = REQUEST_CODE_READ_CONTACTS_PERMISSIONS;
        else if (permision == PERMISSION_FOR_EMAIL)
            PERMISSION_REQUEST_CODE = REQUEST_CODE_GET_ACCOUNTS_PERMISSIONS;
        else if (permision == PERMISSION_FOR_CAMERA)
            PERMISSION_REQUEST_CODE = REQUEST_CODE_CAMERA_PERMISSIONS;
        else if (permision == PERMISSION_FOR_PHONE_CALL)
            PERMISSION_REQUEST_CODE = REQUEST_CODE_PHONE_CALL_PERMISSIONS;

        // A copy is taken so the anonymous listener below can capture a value that is effectively
        // final.
        int finalPERMISSION_REQUEST_CODE = PERMISSION_REQUEST_CODE;

        if (permissionsToRequest.size() > 0) {

            // When some missing permissions get no rationale, the user first sees an OK/Cancel
            // dialog naming them, and the request starts only on OK; for example, a missing camera
            // permission gives "You need to grant access to Camera".
            if (permissionsNamesDeniedForever_Android_M.size() > 0) {

                StringBuilder sb = new StringBuilder();
                sb.append("You need to grant access to ").append(permissionsNamesDeniedForever_Android_M.get(0));

                for (int i = 1; i < permissionsNamesDeniedForever_Android_M.size(); i++)
                    sb.append(", ").append(permissionsNamesDeniedForever_Android_M.get(i));

                showMessageOKCancel(theActivity, sb.toString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(theActivity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                                        finalPERMISSION_REQUEST_CODE);
                            }
                        });
            } else {

                // With no names to show, the system permission dialog is requested straight away.
                ActivityCompat.requestPermissions(theActivity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), finalPERMISSION_REQUEST_CODE);
            }

            return false;

        } else {
            return true;
        }

    }

    /**
     * Returns true when the permission is granted or when the system says a rationale should be
     * shown; returns false only for a missing permission with no rationale, which covers both a
     * first request and a "don't ask again" denial.
     */
    public static boolean addPermission(Activity thisActivity, ArrayList<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permission);
        } else
            return true;
    }

    /**
     * OK runs okListener. Cancel opens a second alert that does not finish the activity, so the
     * user stays on the screen without the permission.
     */
    public static void showMessageOKCancel(final Activity theActivity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(theActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        showAlertDialogWithFinishActivity(theActivity,"1001 - Please grant all required permissions to continue running the app.", AlertTitle, false, NO_RESULT, null);
                    }
                })
                .create()
                .show();
    }

    /**
     * The dialog can't be cancelled by back or an outside tap, so OK is the only way out. When
     * thefinish is true, theContext must be an Activity; the result is set only when theSetResult
     * is not NO_RESULT, with data attached when it isn't null, and then the activity finishes.
     */
    public static void showAlertDialogWithFinishActivity(final Context theContext, String message, String title, final boolean thefinish, final int theSetResult, final Intent data) {

        AlertDialog.Builder builder = new AlertDialog.Builder(theContext, ALERT_DAILOG_THEME);

        builder.setTitle(title).setMessage(message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (thefinish) {

                    if (theSetResult != NO_RESULT) {
                        if (data == null) {
                            ((Activity) theContext).setResult(theSetResult);
                        } else
                            ((Activity) theContext).setResult(theSetResult, data);
                    }

                    ((Activity) theContext).finish();
                }

            }
        });

        builder.setCancelable(false);
        builder.create().show();

    }


    /**
     * Rewrites one setting across the fragment array stored under FRAGMENT_ARRAY and returns the
     * whole JSON as a string. Returns "" for null or empty input, or when the JSON can't be parsed
     * or the array is missing.
     */
    public static String updateView(String fragmentData, String arrayName, String getIdforUpdate, String jSonKey, String jsonValue, String strValue) {
        if(fragmentData == null || fragmentData.isEmpty())
            return "";

        String outputString = "";
        try {
            JSONObject fragmentJsonObj;
            fragmentJsonObj = new JSONObject(fragmentData);

            JSONArray fragmentArray = fragmentJsonObj.getJSONArray(FRAGMENT_ARRAY);
            for (int i = 0; i < fragmentArray.length(); i++) {
                JSONObject updateObj = fragmentArray.getJSONObject(i);

                // An item without the arrayName key reads as "", so it matches only when
                // getIdforUpdate is "" too.
                String updatedId = CommonUtils.getStringFromJson(updateObj, arrayName, "");
                // The matching item gets strValue. For BACKGROUND_IMAGE or BUTTON_UNDERLINE every
                // other item gets jsonValue, so only one item keeps the chosen state: with ids "1"
                // and "2", updating "2" with strValue "true" and jsonValue "false" leaves item 2
                // at "true" and item 1 at "false". Other keys leave the non-matching items
                // untouched.
                if (updatedId.equals(getIdforUpdate)) {
                    CommonUtils.putStringToJson(updateObj, jSonKey, strValue);
                } else {
                    if (jSonKey.equals(BACKGROUND_IMAGE)) {
                        CommonUtils.putStringToJson(updateObj, BACKGROUND_IMAGE, jsonValue);
                    }
                    if (jSonKey.equals(BUTTON_UNDERLINE)) {
                        CommonUtils.putStringToJson(updateObj, BUTTON_UNDERLINE, jsonValue);
                    }
                }
            }
            outputString = fragmentJsonObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return outputString;
    }

    /**
     * Reads the EXIF orientation, decodes the image (downsampled when ratioSize is positive),
     * rotates it upright and writes it as JPEG to outputFilePath, or over the input when that is
     * null. Returns true only when compress succeeds; both bitmaps are recycled before returning,
     * so the caller gets only the file.
     */
    public static boolean rotateJpegBitmap(Context mContext, String inputFilePath, String outputFilePath, int ratioSize) {

        boolean isBitmapCreated = false;
        Bitmap bitmap1 = null;
        Bitmap rotatedBitmap = null;
        FileOutputStream fileOutputStream = null;

        try {

            String filePathToRotate = inputFilePath;
            if (outputFilePath == null) {
                outputFilePath = filePathToRotate;
            }

            // A bounds-only decode fills options with the source size for calculateInSampleSize
            // without allocating pixels.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputFilePath, options);

            ExifInterface ei = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // From Android N, ExifInterface can read a stream, so paths starting with the
                // bundle prefix have their EXIF read from the assets.
                if (inputFilePath.startsWith(mContext.getResources().getString(R.string.bundle_path))) {

                    // bundled images are read from the assets by their relative path
                    filePathToRotate = inputFilePath.replace(mContext.getResources().getString(R.string.bundle_path) + "/", "");
                    // The stream is closed in finally so a failed EXIF read does not leak it; ei
                    // then stays null and the image is treated as unrotated.
                    InputStream is = null;
                    try {
                        is = mContext.getAssets().open(filePathToRotate);
                        ei = new ExifInterface(is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else
                    ei = new ExifInterface(inputFilePath);

            } else
                ei = new ExifInterface(inputFilePath);


            String orientationString = null;
            if (ei != null)
                orientationString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

            // A missing tag counts as normal orientation; a non-numeric tag throws, which the
            // outer catch turns into a false result.
            int orientation = orientationString != null ? Integer.parseInt(orientationString) : ExifInterface.ORIENTATION_NORMAL;
            int rotationAngle = 0;

            // Only the three pure rotations are handled; mirrored orientations keep an angle of 0
            // and are written unchanged.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;

            // load the bitmap image
            final BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inPreferQualityOverSpeed = true;

            // With ratioSize at 0 or below, inSampleSize stays at its default and the stored file
            // is decoded at full size.
            if (ratioSize > 0) {

                options1.inSampleSize = calculateInSampleSize(options, ratioSize, ratioSize, true);
                options1.inJustDecodeBounds = false;

            }

            // Paths containing ContactBasePath are decoded from storage with options1; any other
            // path is loaded from the assets by getBitmapFromAssets, which does its own sampling
            // to ratioSize.
            if (filePathToRotate.contains(ContactBasePath))
                bitmap1 = BitmapFactory.decodeFile(filePathToRotate, options1);
            else
                bitmap1 = getBitmapFromAssets(mContext, filePathToRotate, ratioSize, ratioSize);


            if (rotationAngle > 0) {
                // Getting width & height of the given image.
                int w = bitmap1 != null ? bitmap1.getWidth() : options1.outWidth;
                int h = bitmap1 != null ? bitmap1.getHeight() : options1.outHeight;

                // Setting pre rotate
                Matrix mtx = new Matrix();
                // Rotating about the centre and letting createBitmap fit the result means a 90 or
                // 270 degree turn swaps width and height in the output.
                mtx.setRotate(rotationAngle, (float) w / 2, (float) h / 2);

                // With no decoded bitmap, rotatedBitmap stays null and nothing is written.
                if (bitmap1 != null)
                    rotatedBitmap = Bitmap.createBitmap(bitmap1, 0, 0, w, h, mtx, true);
            } else
                rotatedBitmap = bitmap1;

            try {
                // save image
                if (rotatedBitmap != null) {
                    fileOutputStream = new FileOutputStream(outputFilePath);
                    // compress returns false if encoding fails, and that value becomes the result.
                    isBitmapCreated = rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION_RATIO, fileOutputStream);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                isBitmapCreated = false;
            } catch (IOException e) {
                e.printStackTrace();
                isBitmapCreated = false;
            } catch (Exception e){
                e.printStackTrace();
                isBitmapCreated = false;
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Closed outside the try blocks so the stream is released whichever path was taken.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // cleanup
        if (bitmap1 != null && bitmap1 != rotatedBitmap) {
            // When no rotation was needed both names point at one bitmap, so it is recycled only
            // once, by the next check.
            bitmap1.recycle();
        }

        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
        }

        // Asks for a collection so the large bitmaps just freed are reclaimed sooner.
        System.gc();

        return isBitmapCreated;
    }

    /**
     * Decodes an asset scaled toward reqWidth by reqHeight; returns null when the asset can't be
     * opened or decoded.
     */
    private static Bitmap getBitmapFromAssets(Context mContext, String file, int reqWidth, int reqHeight) {
        AssetManager assetManager = mContext.getAssets();

        InputStream is = null;
        BitmapFactory.Options options;
        try {
            is = assetManager.open(file);
            options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is, null, options);
            // The bounds pass consumed the stream, so it is reset to the start before the real
            // decode reads it again.
            is.reset();

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, true);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeStream(is, null, options);

        } catch (IOException e) {
            // missing or unreadable asset: no bitmap
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;

    }

    /**
     * Decodes a file, downsampled toward reqWidth by reqHeight only when both are positive,
     * otherwise at full size; returns null when the file can't be decoded.
     */
    public static Bitmap getCompressedBitmap(String imagePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize with preference towards requested dimensions
        if ((reqHeight > 0) && (reqWidth > 0)) {
            // isOpenGlEnabled is true here, so the result also respects the 2048-pixel limit.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, true);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Copies a file, or a directory tree by recursion, creating missing parent directories and
     * overwriting existing files. Without WRITE_EXTERNAL_STORAGE it returns without copying or
     * reporting anything; a directory that can't be created throws IOException.
     */
    public static void copyDirectoryOrFile(Context context, File src, File dst) throws IOException {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return;

        if (src.isDirectory()) {
            if (!dst.exists()) {
                if (!dst.mkdirs()) {
                    throw new IOException("Cannot create directory " + dst.getAbsolutePath());
                }
            }

            // Each child is copied by the same method, so nested folders are handled at any depth.
            String[] files = src.list();
            for (String file : files) {
                File srcFile = new File(src, file);
                File dstFile = new File(dst, file);
                copyDirectoryOrFile(context, srcFile, dstFile);
            }
        } else {
            // A parent that can't be created throws before any stream is opened.
            File parent = dst.getParentFile();
            if (parent != null)
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        throw new IOException("Cannot create directory " + parent.getAbsolutePath());
                    }
                }

            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                out = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // len bytes just read.
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // out is closed first and its close error only logged, so in.close still runs.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                in.close();
            }
        }
    }

    /**
     * deleteCurrent decides whether the given item itself is deleted and deleteSelf decides the
     * same for every subdirectory, while files at any depth are always deleted. (root, false,
     * false) empties every folder but keeps them all, (root, false, true) removes everything under
     * root but keeps root, and (root, true, true) removes it all. Children go first, so a
     * directory is empty when its own delete runs. Errors are logged and stop the walk.
     */
    public static void DeleteRecursiveFolder(File fileOrDirectory, boolean deleteCurrent, boolean deleteSelf) {

        try {
            // check for null
            if (null == fileOrDirectory)
                return;

            // if directory, call this function again for each file
            if (fileOrDirectory.isDirectory()) {

                for (File file : fileOrDirectory.listFiles()) {

                    if (file.isDirectory()) {
                        DeleteRecursiveFolder(file, deleteSelf, deleteSelf);
                    } else {
                        DeleteRecursiveFolder(file, true, true);
                    }

                }
            }

            // if set, current file/folder is deleted, carry out recursive delete
            if (deleteCurrent)
                fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the decode sample size: the smaller of the rounded height and width ratios to the
     * requested size, raised if needed so the largest side fits 2048 pixels, then rounded down to
     * an even number when 2 or more. For a 4000 by 3000 image at 900 by 900: round(3.33) = 3 and
     * round(4.44) = 4 give 3; ceil(4000 / 2048) = 2 does not raise it, and evening gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean isOpenGlEnabled) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Requests of 0 or less make these divisions infinite or negative, so callers here
            // pass positive sizes.
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

        }

        if (isOpenGlEnabled) {
            // Keep the largest dimension within the OpenGL texture limit.
            int maxWidth = OPENGL_HEIGHT_WIDTH_LIMIT;
            int maxHeight = OPENGL_HEIGHT_WIDTH_LIMIT;

            // The 2048 limit applies only when a side exceeds it, and it can only raise the sample
            // size, never lower it.
            if ((height > maxHeight) || (width > maxWidth)) {

                int BinaryScale;

                int LargestDimension = Math.max(height, width);

                double ratio = 1.0 * LargestDimension / OPENGL_HEIGHT_WIDTH_LIMIT;
                BinaryScale = (int) Math.max(Math.ceil(ratio), inSampleSize);

                inSampleSize = BinaryScale;

            }

        }
		// Integer halving then doubling drops odd values to the even number below, so 3 becomes 2
		// and 5 becomes 4, while 1 stays 1.
		if(inSampleSize >= 2)
			inSampleSize = (inSampleSize / 2) * 2;

        return inSampleSize;

    }

    /**
     * Ends the current screen with RESULT_OK and a "HomeClick" extra of "true" and an empty
     * "contactsJsonPath", for the caller to act on in onActivityResult.
     */
    public static void goToHome(Context mContext, Activity mActivity) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("contactsJsonPath", "");
        resultIntent.putExtra("HomeClick", "true");
        mActivity.setResult(Activity.RESULT_OK, resultIntent);
        mActivity.finish();
    }

    /**
     * Reads an asset file as UTF-8 text. Returns "" if it can't be opened or read, even when part
     * of it was read.
     */
    public static String readFileFromAssets(String filePath, Activity activity, Boolean isAddLineNumber) {
        String jsonString = "";

        try {
            InputStream ims = activity.getAssets().open(filePath);
            BufferedReader ret = new BufferedReader(new InputStreamReader(ims, "UTF8"));

            StringBuilder builder = new StringBuilder();

            String str;
            while ((str = ret.readLine()) != null) {

                // When isAddLineNumber is true each line is followed by a newline; otherwise lines
                // are joined with nothing between them, which suits JSON but runs words together
                // across line breaks.
                if (isAddLineNumber)
                    builder.append(str).append("\n");
                else
                    builder.append(str);
            }
            ret.close();

            jsonString = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

}
