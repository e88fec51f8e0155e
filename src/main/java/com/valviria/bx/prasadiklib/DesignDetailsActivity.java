/*
 * Collects the personal details printed on a design: a photo (F02), a name (F03), a message (F04),
 * two cliparts (F05, F06) and optional "From" name and phone. onCreate reads a schema JSON, from
 * assets when deleteSelection is 2 and from storage otherwise, plus a matching type file from
 * assets. Only fields listed in both are shown, and values saved in the XML preference file take
 * priority over schema defaults. The F02 area is a RelativeLayout built in code whose children are
 * reached by fixed index constants, and photos reach it through the gallery, the camera, an
 * in-place preview, contacts or SettingImageEditActivity, then pass through background rotate and
 * crop tasks whose callbacks update the views. myHashMapImageTag holds the current path per image
 * field; doneClick returns every value in the result intent and writes them back to the
 * preferences.
 */
package com.valviria.bx.prasadiklib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignDetailsActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler, LongRunningRotateBitmap.LongRunningRotateBitmapHandler, LongRunningCroppedBitmap.LongRunningCroppedBitmapHandler {

    private RelativeLayout myRelativeLayout04;
    private ImageView myImageViewFontSizeF04;
    private EditText myEditTextF03, myEditTextF04, myEditTextFrom01, myEditTextFrom02;
    private RelativeLayout myRelativeLayout05, myRelativeLayout06;
    /**
     * Camera opened for the in-place preview; non-null only between a successful
     * callInPlaceCameraInFragment and the next clearCamera, which releases it and sets it back to
     * null.
     */
    private Camera myCameraObject;
    private ShowCamera myShowCamera;
    private RelativeLayout myRelativeLayoutF02;
    /**
     * Non-null while an in-place preview session is active. onResume reopens the camera when this
     * is still set but onPause has released the camera, and onActivityTouchEvent and handleZoom
     * act only while it is set.
     */
    private FrameLayout myCurrentCameraFrameLayout;
    private ImageView myCurrentCameraSnapButton, myCurrentCameraChangeButton;
    private TextView myTextViewCaptionF02, myTextViewCaptionF03, myTextViewCaptionF04, myTextViewCaptionF05, myTextViewCaptionF06, myTextViewCaptionFrom01;
    private TextView myCurrentPhotoImageTextHint;
    private ImageView myCurrentPhotoImage;
    private ScaleImageView myCurrentScaleImageView;
    private Button myEditCropButton;
    /**
     * Compared in addNew against entries 1 and 2 of CommonUtils.PhotoSource to go straight to the
     * gallery or the camera; any other value falls through to the chooser dialog.
     */
    private String photoSource = "";
    private ImageView myImageViewScaleCall;
    private Spinner mySpinnerFontSizeF04;
    private View myViewSquare, myViewSquareFaceDetection;
    /**
     * Set in addDesignDetailsImageView to Temp/PhotoEditCrop/DesignDetails.jpg, and the file is
     * deleted there. Both the in-place capture and the camera intent (request 702) write the shot
     * to this path, and hideShowRelativeLayoutF02 treats its existence as "a photo is present".
     */
    private String myTargetImageFilePath = "";
    private boolean editMode = false;
    /**
     * Distance in pixels between the first two pointers at the last pinch event; handleZoom
     * compares each new distance with it to choose the zoom direction.
     */
    private float myFingerSpace;
    private int minWidth = 0;
    private int minHeight = 0;
    /**
     * Width and height parsed from the F02 "Format" value of the schema, for example "600x800"
     * gives 600 and 800. Both stay 0 when parsing fails, and onCreate then skips resizing the
     * photo to the schema resolution.
     */
    private int mySchemaPhotoWidth = 0;
    private int mySchemaPhotoHeight = 0;
    private String myOutputFilePath = null;
    private String mySelectedImagePath = "";
    /**
     * Used as the folder name under InputImage and as the file name base in
     * LongRunningPhotoRotate, so with the default the rotated file is
     * Temp/Crop/DesignDetails.<ext>, the same name the crop steps write.
     */
    private String mySelectedType = "DesignDetails";
    private String myContactJsonPath = "";
    /**
     * Object and group ids round-trip through the contact list library: callDeviceContact sends
     * them in RequiredLibDataJson and getSelectedContactList reads them back from the returned
     * JSON.
     */
    private String myObjectId = "";
    private String myGroupId = "";
    private ArrayList<String> mySelectedContactsArrayList = null;
    private String mySingleContactName = "";
    private String mySingleContactPhoto = "";
    private String mySingleContactDisplayPhoto = "";
    /**
     * Details of the first selected contact; getSelectedContactList fills them and
     * setVisibilityOfMyPhotoAndMyName uses them to prefill the name and fetch a photo.
     */
    private long mySingleContactId = 0L;
    private boolean myShowSingleName = false;
    private boolean myShowSinglePhoto = false;
    private ImageView myImageViewColorF03;
    private RelativeLayout myRelativeLayout03;
    /**
     * Static, so the last loaded preference set is shared by all instances; onCreate and doneClick
     * each replace it with a freshly loaded Properties object.
     */
    private static Properties myPrefernceProperties;
    private File myFilePreference;
    private TextView myTextViewColorF03, myTextViewColorF04;
    private String mySchemaFilePath = "";
    private JSONObject mySchemaJsonObject = null;
    private JSONObject myTypeFileJsonObject = null;
    private JSONObject myDefaultCompanyJSONObject = null;
    private String root_sd = "";
    private String myUrl = "";
    private String myId = "";
    private String myMsg = "";
    private String myQte = "";
    private String myUserStatus = "0";
    private String mySchemaPathWithoutFileName;
    private String myClipartFolderCodePath;
    private ImageView myImageViewClipartF06, myImageViewClipartF05;
    /**
     * Child indexes of myRelativeLayoutF02. addDesignDetailsImageView inserts the views in exactly
     * this order, and every getChildAt cast in this class relies on it, so changing one value or
     * the insertion order breaks the casts.
     */
    final int IMAGE_VIEW_FIELD_POSITION = 0;
    final int FRAME_LAYOUT_FIELD_POSITION = 1;
    final int IMAGE_BUTTON_CAMERA_SNAP_POSITION = 2;
    final int IMAGE_BUTTON_CAMERA_CHANGE_POSITION = 3;
    final int TEXT_VIEW_FIELD_POSITION = 4;
    final int SCALE_IMAGE_VIEW_FIELD_POSITION = 5;
    final int IMAGEVIEW_SCALE_CALL_IMAGE_POSITION = 6;
    final int BTN_INFO_POSITION = 7;
    final int BTN_EDIT_CROP_POSITION = 8;
    final int VIEW_SQUARE_POSITION = 9;
    final int VIEW_SQUARE_FACE_DETECTION = 10;
    final int TEXT_VIEW_MSG_POSITION = 11;
    final int TEXT_VIEW_CAPTION_POSITION = 12;
    private LockableScrollView myScrollViewDesignDetailsActivityCropPic;
    private ImageView myImageViewDeleteF02, myImageViewBrowseF02, myImageViewEditF02, myImageViewBrowseF03, myImageViewBrowseF05, myImageViewBrowseF06;
    private ImageView myImageViewDeleteF05, myImageViewDeleteF06, myImageViewSelectMessageF04;
    private ImageView myImageViewMessageSaveF04, myImageViewColorF04, myImageViewFontSizeF03;
    private RelativeLayout myRelativeLayout07, myRelativeLayoutButtons02;
    private String myGetFragmentString;
    private Button myButtonChangeFromDetails;
    private String myF04FontColor = "";
    private String myF03FontColor = "";
    /**
     * Value 2 selects demo content: the schema is read from assets and theme images are resolved
     * under the bundle path with a BMX-Demo/Themes prefix; any other value reads from
     * CommonUtils.SDCardBasePath/Themes.
     */
    private int myDeleteSelection;
    /**
     * Starts at 0 and is toggled between the back and front facing constants by the switch button.
     * The same value is passed to Camera.open as a camera id and compared with the facing
     * constants in rotateJpegBitmap.
     */
    private int myCurrentCameraId;
    /**
     * Degrees returned by setCameraDisplayOrientation for the open camera; used to rotate the
     * captured JPEG and to swap preview width and height for 90 and 270.
     */
    private int myCameraDisplayOrientation;
    /**
     * Tells the colour picker callbacks which swatch to update: true for the F04 message colour,
     * false for the F03 name colour. Set by the click handler right after the dialog is shown,
     * which is before the user can confirm.
     */
    private boolean isF04FontColor = false;
    private boolean myIsPhotoPresentInDesign = false;
    /**
     * Set after an in-place capture so that LongRunningRotateBitmapComplete runs saveClicked at
     * once, cropping the new shot without a manual Save tap; cleared after that single save.
     */
    private boolean myAutoSavePhoto = false;
    private String myRegistration = "";
    /**
     * Current image per field under the keys "PhotoF02", "ClipartF05" and "ClipartF06". doneClick
     * reads these values for the result and preferences; the markers "deleted" and
     * "DUMMY_Photo.jpg" stand for a removed clipart or photo.
     */
    private HashMap<String, String> myHashMapImageTag;

    // Saves the in-place camera shot, closes the preview and opens it in the scale view
    private Camera.PictureCallback capturedIt = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            String filePath = myTargetImageFilePath;
            // The callback receives the camera's JPEG bytes; decoding gives null when they are not
            // a valid image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // On a failed decode only a toast is shown, but the preview is still torn down below
            // and setDetailsImageOfField still runs on whatever file is at the target path.
            if (bitmap == null) {
                Toast.makeText(DesignDetailsActivity.this, "Photo not taken", Toast.LENGTH_SHORT).show();
            } else {
                // Rotates by the display orientation used for the preview and mirrors front camera
                // shots, so the saved file matches what the user saw; with orientation 0 the
                // bitmap is returned unchanged.
                Bitmap rotatedBitmap = rotateJpegBitmap(bitmap, myCameraDisplayOrientation, myCurrentCameraId);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(filePath);
                    // Overwrites the target file at JPEG quality 80; a failure is only logged.
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The camera must be released before the views are hidden. Setting the preview
            // references to null afterwards ends the session, so onResume does not reopen the
            // camera and onActivityTouchEvent stops intercepting touches.
            clearCamera(myCurrentCameraFrameLayout);
            myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);
            myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
            myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
            myViewSquare.setVisibility(View.INVISIBLE);
            myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
            myCurrentPhotoImage.setVisibility(View.INVISIBLE);
            myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);
            myEditCropButton.setVisibility(View.VISIBLE);
            myCurrentScaleImageView.setVisibility(View.VISIBLE);
            myImageViewScaleCall.setVisibility(View.INVISIBLE);
            myCurrentCameraFrameLayout = null;
            myCurrentCameraSnapButton = null;
            myViewSquare = null;
            myViewSquareFaceDetection = null;
            myCurrentCameraChangeButton = null;
            myCurrentPhotoImage = null;
            myCurrentPhotoImageTextHint = null;
            // Set before the rotate task starts, because LongRunningRotateBitmapComplete reads it
            // when the task finishes to run saveClicked automatically.
            myAutoSavePhoto = true;
            // Starts the background rotation that prepares Temp/Crop/DesignDetails.<ext> and loads
            // it into the scale view; the rest continues in the task callback.
            setDetailsImageOfField(myTargetImageFilePath);
        }
    };

    /**
     * Builds the whole screen: loads the schema and the type file, stops early with a finishing
     * alert when either cannot be parsed, builds the F02 child views, fills fields from
     * preferences or schema defaults, wires the click handlers and adds the bottom button fragment
     * on first creation. Each early return leaves later setup undone, so it must stay after
     * anything the alert needs.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_details);
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);
        root_sd = CommonUtils.RootExPath;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mySchemaFilePath = extras.getString("schemaFilePath");
            myDeleteSelection = extras.getInt("deleteSelection");
            myUrl = extras.getString("Value");
            myId = extras.getString("Id");
            myQte = extras.getString("Quotes");
        }

        myHashMapImageTag = new HashMap<>();

        String schemaFileContent = "";
        // Demo content (deleteSelection 2) ships inside assets, so the schema path is read as an
        // asset path; other values read a real file.
        if (myDeleteSelection == 2) {
            schemaFileContent = CommonUtils.readFileFromAssets(mySchemaFilePath, this);
        } else {
            schemaFileContent = CommonUtils.readFile(mySchemaFilePath);
        }
        try {
            mySchemaJsonObject = new JSONObject(schemaFileContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a schema nothing below can run, so the finishing alert is shown and onCreate
        // returns.
        if (mySchemaJsonObject == null) {
            CommonUtils.showAlertDialogWithFinishActivity(this, "7001 - Error: Unable to load application files, Please download again.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            return;
        } else {
            String schema = CommonUtils.getStringFromJson(mySchemaJsonObject, "Schema", "");
            // The type file is chosen by the schema's "Schema" value, for example "Card" loads
            // "SchemaType/Card.txt" from assets; its Fields supply the captions and decide which
            // fields are shown.
            String schemaTypeFilePath = "SchemaType/" + schema + ".txt";
            String typeFileContent = CommonUtils.readFileFromAssets(schemaTypeFilePath, this);
            try {
                myTypeFileJsonObject = new JSONObject(typeFileContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (myTypeFileJsonObject == null) {
                CommonUtils.showAlertDialogWithFinishActivity(this, "7002 - Error: Unable to load application files. Please try Reinstalling App.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                return;
            }
        }
        File schemaFile = new File(mySchemaFilePath);
        mySchemaPathWithoutFileName = schemaFile.getParent();
        // Keeps the part of the schema's folder from the selected type onward, for example parent
        // "/x/Themes/Cards/A12" with SelectedType "Cards" gives "Cards/A12". Clipart paths and the
        // picker activities use this relative code path.
        int startIndex = mySchemaPathWithoutFileName.indexOf(CommonUtils.SelectedType);
        myClipartFolderCodePath = mySchemaPathWithoutFileName.substring(startIndex, mySchemaPathWithoutFileName.length());
        // Loads company.json and may set CommonUtils.SelectedCameraType from it;
        // setCompanyJsonValues later reads the same object for the From fields.
        readCompanyJson();
        int fixedHeight = Math.max(CommonUtils.dpsToPixal(this, 200), 150);
        mySelectedContactsArrayList = new ArrayList<>();
        myImageViewEditF02 = (ImageView) findViewById(R.id.imageViewEditF02);
        myImageViewBrowseF02 = (ImageView) findViewById(R.id.imageViewBrowseF02);
        myImageViewBrowseF03 = (ImageView) findViewById(R.id.imageViewBrowseF03);
        myImageViewBrowseF05 = (ImageView) findViewById(R.id.imageViewBrowseF05);
        myImageViewBrowseF06 = (ImageView) findViewById(R.id.imageViewBrowseF06);
        myImageViewDeleteF02 = (ImageView) findViewById(R.id.imageViewDeleteF02);
        myImageViewDeleteF06 = (ImageView) findViewById(R.id.imageViewDeleteF06);
        myImageViewDeleteF05 = (ImageView) findViewById(R.id.imageViewDeleteF05);
        myImageViewSelectMessageF04 = (ImageView) findViewById(R.id.imageViewSelectMessageF04);
        myEditTextF03 = (EditText) findViewById(R.id.editTextF03);
        myEditTextF04 = (EditText) findViewById(R.id.editTextF04);
        myEditTextFrom01 = (EditText) findViewById(R.id.editTextFrom01);
        myEditTextFrom02 = (EditText) findViewById(R.id.editTextFrom02);
        myImageViewClipartF06 = (ImageView) findViewById(R.id.imageViewClipartF06);
        myImageViewClipartF05 = (ImageView) findViewById(R.id.imageViewClipartF05);
        // Seeds both clipart keys so they exist even when the schema has no F05 or F06 field and
        // doneClick reads them anyway.
        myHashMapImageTag.put("ClipartF05", "");
        myHashMapImageTag.put("ClipartF06", "");
        myRelativeLayout05 = (RelativeLayout) findViewById(R.id.relativeLayout05);
        myRelativeLayout06 = (RelativeLayout) findViewById(R.id.relativeLayout06);
        myRelativeLayout04 = (RelativeLayout) findViewById(R.id.relativeLayout04);
        myRelativeLayout03 = (RelativeLayout) findViewById(R.id.relativeLayout03);
        myRelativeLayout07 = (RelativeLayout) findViewById(R.id.relativeLayout07);
        myRelativeLayoutButtons02 = (RelativeLayout) findViewById(R.id.relativeLayoutButtons02);
        myRelativeLayoutF02 = (RelativeLayout) findViewById(R.id.relativeLayoutF02);
        myTextViewCaptionF05 = (TextView) findViewById(R.id.textViewCaptionF05);
        myTextViewCaptionF06 = (TextView) findViewById(R.id.textViewCaptionF06);
        myTextViewCaptionF04 = (TextView) findViewById(R.id.textViewCaptionF04);
        myTextViewCaptionF03 = (TextView) findViewById(R.id.textViewCaptionF03);
        myTextViewCaptionF02 = (TextView) findViewById(R.id.textViewCaptionF02);
        myTextViewCaptionFrom01 = (TextView) findViewById(R.id.textViewCaptionFrom01);
        myImageViewMessageSaveF04 = (ImageView) findViewById(R.id.imageViewMessageSaveF04);
        myImageViewColorF04 = (ImageView) findViewById(R.id.imageViewColorF04);
        myImageViewColorF03 = (ImageView) findViewById(R.id.imageViewColorF03);
        myImageViewFontSizeF04 = (ImageView) findViewById(R.id.imageViewFontSizeF04);
        myTextViewColorF04 = (TextView) findViewById(R.id.textViewColorF04);
        myImageViewFontSizeF03 = (ImageView) findViewById(R.id.imageViewFontSizeF03);
        myTextViewColorF03 = (TextView) findViewById(R.id.textViewColorF03);

        myButtonChangeFromDetails = (Button) findViewById(R.id.buttonChangeFromDetails);
        // Runs after myButtonChangeFromDetails and myRelativeLayout07 are found, since it hides
        // one of them.
        DesignDetailLayoutVisibility();
        // Stale contact selections from an earlier run are deleted so the contact list starts
        // fresh and getSelectedContactList cannot read an old result.
        myContactJsonPath = CommonUtils.SDCardBasePath + "/Contacts/ContactData.json";
        File dFile1 = new File(myContactJsonPath);
        dFile1.delete();
        dFile1 = new File(CommonUtils.SDCardBasePath + "/InputImage/ContactList.json");
        dFile1.delete();

        int IMAGE_VIEW_FIELD_ID = Integer.parseInt("22");
        myScrollViewDesignDetailsActivityCropPic = (LockableScrollView) findViewById(R.id.scrollViewPhotoEditCropPic);
        myRelativeLayoutF02.setId(IMAGE_VIEW_FIELD_ID);
        // addNew does nothing unless editMode is true; it is set once here.
        editMode = true;
        myFingerSpace = 0;
        minWidth = minHeight = 0;
        // Must run before any getChildAt on myRelativeLayoutF02 and before the schema fields are
        // read, because it adds the child views and parses mySchemaPhotoWidth and
        // mySchemaPhotoHeight from the F02 format.
        addDesignDetailsImageView();
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPrefernceProperties = new Properties();
        String F04message = "";
        String F05title = "";
        String F03name = "";
        String f03FontSize = "";
        String f04FontSize = "";
        String F06message = "";
        String F02photo = "";

        // Saved values override schema defaults. Missing keys fall back to empty strings, font
        // sizes "20" for the message and "28" for the name, and registration "false"; a failed
        // load leaves every default in place.
        if (myFilePreference.exists()) {
            try (FileInputStream fisP = new FileInputStream(myFilePreference)) {
                myPrefernceProperties.loadFromXML(fisP);
                F02photo = myPrefernceProperties.getProperty("F02Photo", "");
                F03name = myPrefernceProperties.getProperty("F03Name", "");
                F04message = myPrefernceProperties.getProperty("F04PersonalMessage", "");
                F05title = myPrefernceProperties.getProperty("F05Title", "");
                F06message = myPrefernceProperties.getProperty("F06Message", "");
                myF04FontColor = myPrefernceProperties.getProperty("F04FontColor", "");
                myF03FontColor = myPrefernceProperties.getProperty("F03FontColor", "");
                f04FontSize = myPrefernceProperties.getProperty("F04FontSize", "20");
                f03FontSize = myPrefernceProperties.getProperty("F03FontSize", "28");
                myUserStatus = myPrefernceProperties.getProperty("registration_user_status", "0");
                myRegistration = myPrefernceProperties.getProperty("registration", "false");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A field is shown only when its id appears in the type file (setting its caption and
        // match flag) and in the schema; ids listed in only one of them stay hidden.
        try {
            JSONArray fields = myTypeFileJsonObject.getJSONArray("Fields");
            boolean F02matchFound = false;
            boolean F03matchFound = false;
            boolean F04matchFound = false;
            boolean F05matchFound = false;
            boolean F06matchFound = false;
            for (int i = 0; i < fields.length(); i++) {
                JSONObject object = fields.getJSONObject(i);
                String id = CommonUtils.getStringFromJson(object, "Id", "");
                String caption = CommonUtils.getStringFromJson(object, "Caption", "");
                if (id.equals("F02")) {
                    myTextViewCaptionF02.setText(caption);
                    F02matchFound = true;
                } else if (id.equals("F03")) {
                    myTextViewCaptionF03.setText(caption);
                    F03matchFound = true;
                } else if (id.equals("F04")) {
                    myTextViewCaptionF04.setText(caption);
                    F04matchFound = true;
                } else if (id.equals("F05")) {
                    myTextViewCaptionF05.setText(caption);
                    F05matchFound = true;
                } else if (id.equals("F06")) {
                    myTextViewCaptionF06.setText(caption);
                    F06matchFound = true;
                }
            }

            JSONArray schemaFields = mySchemaJsonObject.getJSONArray("Fields");
            for (int i = 0; i < schemaFields.length(); i++) {
                JSONObject object = schemaFields.getJSONObject(i);
                String id = CommonUtils.getStringFromJson(object, "Id", "");
                String v = CommonUtils.getStringFromJson(object, "Value", "");
                // The "MYPATH/" prefix is stripped so the value can be appended to a theme folder,
                // for example "MYPATH/photo.jpg" becomes "photo.jpg".
                if (v.startsWith("MYPATH/")) {
                    v = v.replace("MYPATH/", "");
                }
                String value = v;
                String type = CommonUtils.getStringFromJson(object, "Type", "");
                // For brochures every image is resolved in the "BrochureClipart" folder, whatever
                // Type the schema field names.
                if (CommonUtils.SelectedType.equals("Brochures")) {
                    type = "BrochureClipart";
                }
                if (id.equals("F02") && F02matchFound) {
                    myRelativeLayoutButtons02.setVisibility(View.VISIBLE);
                    myRelativeLayoutF02.setVisibility(View.VISIBLE);
                    // A saved photo is used only if its path is non-empty and the file exists;
                    // otherwise the schema default is built as <themes>/<type>/<code
                    // path>/<value>.
                    if (F02photo.isEmpty() || !(new File(F02photo)).exists()) {
                        String parentPath = CommonUtils.SDCardBasePath + "/Themes";
                        if (myDeleteSelection == 2) {
                            parentPath = getResources().getString(R.string.bundle_path) + "/BMX-Demo/Themes";
                        }
                        F02photo = parentPath + "/" + type + "/" + myClipartFolderCodePath + "/" + value;
                        File f02Photo = new File(F02photo);
                        if (!f02Photo.exists()) {
                            // Extension fallback: when MimeTypeMap finds none, the text after the
                            // last dot is used; a path without a dot after position 0 keeps an
                            // empty extension.
                            String extension = MimeTypeMap.getFileExtensionFromUrl(F02photo);
                            if (extension.isEmpty()) {
                                int t = F02photo.lastIndexOf(".");
                                if (t > 0) {
                                    extension = F02photo.substring(t + 1, F02photo.length());
                                }
                            }
                            // Alternative file whose extension gets a "dg" prefix, so "png"
                            // becomes "dgpng". It replaces the plain path when it exists, or
                            // always in demo mode, without checking there.
                            String dgextension = CommonUtils.getFilenameWithoutExt(F02photo) + ".dg" + extension;
                            File dgFile = new File(dgextension);
                            if (dgFile.exists() || myDeleteSelection == 2) {
                                F02photo = dgextension;
                            }
                        }
                    }
                    // The dummy-photo marker hides the F02 area and its delete and edit icons; any
                    // other path shows them.
                    if (CommonUtils.isDummyPhoto(F02photo)) {
                        showF02ImageViewAndEdit(false);
                    } else {
                        showF02ImageViewAndEdit(true);
                    }
                    String filePath = CommonUtils.SDCardBasePath + "/Temp/Crop/DesignDetails.jpg";
                    // When the schema gave a size, the photo is converted to that resolution and
                    // written to Temp/Crop/DesignDetails.jpg, and that file's path becomes the F02
                    // value.
                    if (this.mySchemaPhotoWidth > 0 && this.mySchemaPhotoHeight > 0) {
                        F02photo = CommonUtils.getCorrectResolutionImageFile(this, F02photo, this.mySchemaPhotoWidth, this.mySchemaPhotoHeight, (float) this.mySchemaPhotoWidth, (float) this.mySchemaPhotoHeight, filePath).getAbsolutePath();
                    }
                    myCurrentPhotoImage = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
                    // The stored path is what doneClick later copies to
                    // Personalize/DesignDetails.jpg and returns.
                    myHashMapImageTag.put("PhotoF02", F02photo);
                    CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myCurrentPhotoImage, F02photo, R.drawable.default_thumb);
                    myIsPhotoPresentInDesign = true;
                } else if (id.equals("F03") && F03matchFound) {
                    myRelativeLayout03.setVisibility(View.VISIBLE);
                    if (F03name.isEmpty()) {
                        myEditTextF03.setText(value);
                    } else {
                        myEditTextF03.setText(F03name);
                    }
                } else if (id.equals("F04") && F04matchFound) {
                    myRelativeLayout04.setVisibility(View.VISIBLE);
                    if (F04message.isEmpty()) {
                        // The schema's placeholder text ("Personal Message", with or without
                        // brackets, in any case) is not copied into the message box, which stays
                        // empty.
                        if (!((value.equalsIgnoreCase("Personal Message")) || (value.equalsIgnoreCase("[ Personal Message ]") || (value.equalsIgnoreCase("[Personal Message]"))))) {
                            myEditTextF04.setText(value);
                        }
                    } else {
                        myEditTextF04.setText(F04message);
                    }
                } else if (id.equals("F05") && F05matchFound) {
                    myRelativeLayout05.setVisibility(View.VISIBLE);
                    // Without a saved F05 value the clipart path is built from the theme folder;
                    // in demo mode the prefix is relative and the bundle path is added further
                    // down.
                    if (F05title.isEmpty()) {
                        String Title = "";
                        String parentPath = CommonUtils.SDCardBasePath + "/Themes";
                        if (myDeleteSelection == 2) {
                            parentPath = "BMX-Demo/Themes";
                        }
                        Title = parentPath + "/" + type + "/" + myClipartFolderCodePath + "/" + value;
                        File f05Photo = new File(Title);

                        if (!f05Photo.exists()) {
                            String extension = MimeTypeMap.getFileExtensionFromUrl(Title);
                            if (extension.isEmpty()) {
                                int t = Title.lastIndexOf(".");
                                if (t > 0) {
                                    extension = Title.substring(t + 1, Title.length());
                                }
                            }
                            String result = CommonUtils.getFilenameWithoutExt(Title) + "." + extension;
                            // Adds the "dg" prefix to the extension unless it already starts with
                            // "dg", so "png" becomes "dgpng" and "dgpng" is kept.
                            if (!(extension.startsWith("dg"))) {
                                result = CommonUtils.getFilenameWithoutExt(Title) + ".dg" + extension;
                            }
                            if (Title.isEmpty() || Title.equals("deleted")) {
                                showF05ImageViewAndDelete(false);
                            } else {
                                showF05ImageViewAndDelete(true);
                            }
                            File dgFile = new File(result);
                            // When the "dg" file is missing outside demo mode, the same relative
                            // path is looked up in the bundled demo themes by replacing the
                            // storage themes prefix with "BMX-Demo/Themes".
                            if (dgFile.exists() || myDeleteSelection == 2) {
                                Title = result;
                            } else {
                                Title = result.replace(CommonUtils.SDCardBasePath + "/Themes", "BMX-Demo/Themes");
                            }
                        }
                        // Relative demo paths get the bundle path prepended so the image loader
                        // gets a full path.
                        if (Title.startsWith("BMX-Demo")) {
                            Title = getResources().getString(R.string.bundle_path) + "/" + Title;
                        }
                        CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageViewClipartF05, Title, R.drawable.default_thumb);
                        myHashMapImageTag.put("ClipartF05", Title);
                    } else {
                        // Saved cliparts outside external storage are stored relative to the
                        // bundle, so the bundle path is prefixed back. The "deleted" marker is
                        // kept as it is, so the check below hides the views.
                        if (!F05title.startsWith(CommonUtils.SDCardBasePath) && !F05title.equals("deleted")) {
                            F05title = getResources().getString(R.string.bundle_path) + "/" + F05title;
                        }
                        // A saved "deleted" marker hides the clipart and its delete icon; the
                        // marker is still loaded into the view and stored in the map, so doneClick
                        // returns it.
                        if (F05title.isEmpty() || F05title.equals("deleted")) {
                            showF05ImageViewAndDelete(false);
                        } else {
                            showF05ImageViewAndDelete(true);
                        }
                        CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageViewClipartF05, F05title, R.drawable.default_thumb);
                        myHashMapImageTag.put("ClipartF05", F05title);
                    }

                } else if (id.equals("F06") && F06matchFound) {
                    // F06 is resolved exactly like F05: built path with a "dg" variant and a demo
                    // fallback when nothing is saved, the saved value with a bundle prefix
                    // otherwise, and "deleted" hiding the views.
                    myRelativeLayout06.setVisibility(View.VISIBLE);
                    if (F06message.isEmpty()) {
                        String message = "";
                        String parentPath = CommonUtils.SDCardBasePath + "/Themes";
                        if (myDeleteSelection == 2) {
                            parentPath = "BMX-Demo/Themes";
                        }
                        message = parentPath + "/" + type + "/" + myClipartFolderCodePath + "/" + value;
                        File f06Photo = new File(message);

                        if (!f06Photo.exists()) {
                            String extension = MimeTypeMap.getFileExtensionFromUrl(message);
                            if (extension.isEmpty()) {
                                int t = message.lastIndexOf(".");
                                if (t > 0) {
                                    extension = message.substring(t + 1, message.length());
                                }
                            }
                            String result = CommonUtils.getFilenameWithoutExt(message) + "." + extension;
                            if (!(extension.startsWith("dg"))) {
                                result = CommonUtils.getFilenameWithoutExt(message) + ".dg" + extension;
                            }
                            if (message.isEmpty() || message.equals("deleted")) {
                                showF06ImageViewAndDelete(false);
                            } else {
                                showF06ImageViewAndDelete(true);
                            }
                            File dgFile = new File(result);
                            if (dgFile.exists() || myDeleteSelection == 2) {
                                message = result;
                            } else {
                                message = result.replace(CommonUtils.SDCardBasePath + "/Themes", "BMX-Demo/Themes");
                            }
                        }
                        if (message.startsWith("BMX-Demo")) {
                            message = getResources().getString(R.string.bundle_path) + "/" + message;
                        }
                        CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageViewClipartF06, message, R.drawable.default_thumb);
                        myHashMapImageTag.put("ClipartF06", message);
                    } else {
                        if (!F06message.startsWith(CommonUtils.SDCardBasePath) && !F06message.equals("deleted")) {
                            F06message = getResources().getString(R.string.bundle_path) + "/" + F06message;
                        }
                        if (F06message.isEmpty() || F06message.equals("deleted")) {
                            showF06ImageViewAndDelete(false);
                        } else {
                            showF06ImageViewAndDelete(true);
                        }
                        CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageViewClipartF06, F06message, R.drawable.default_thumb);
                        myHashMapImageTag.put("ClipartF06", F06message);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Font sizes live in view tags rather than fields; showPopupMenu reads them to mark the
        // current size and doneClick returns and saves them.
        if (f03FontSize.isEmpty()) {
            myImageViewFontSizeF03.setTag(R.string.selectedSizeName, "28");
        } else {
            myImageViewFontSizeF03.setTag(R.string.selectedSizeName, f03FontSize);
        }
        if (f04FontSize.isEmpty()) {
            myImageViewFontSizeF04.setTag(R.string.selectedSizeMessage, "20");
        } else {
            myImageViewFontSizeF04.setTag(R.string.selectedSizeMessage, f04FontSize);
        }

        // Colours are also kept in view tags: an empty tag with a white swatch means "no colour".
        // A saved value that does not parse leaves 0, which is a transparent colour int, as both
        // tag and swatch.
        if (myF03FontColor.isEmpty()) {
            myTextViewColorF03.setTag(R.string.selectedColorName, "");
            myTextViewColorF03.setBackgroundColor(Color.WHITE);
        } else {
            int selectedColorCode = 0;
            try {
                selectedColorCode = Integer.parseInt(myF03FontColor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            myTextViewColorF03.setTag(R.string.selectedColorName, selectedColorCode);
            myTextViewColorF03.setBackgroundColor(selectedColorCode);
        }
        if (myF04FontColor.isEmpty()) {
            myTextViewColorF04.setTag(R.string.selectedColor, "");
            myTextViewColorF04.setBackgroundColor(Color.WHITE);
        } else {
            int selectedColorCode = 0;
            try {
                selectedColorCode = Integer.parseInt(myF04FontColor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            myTextViewColorF04.setTag(R.string.selectedColor, selectedColorCode);
            myTextViewColorF04.setBackgroundColor(selectedColorCode);
        }
        // Opens PersonalizeSettingActivity with request code 125; the button is visible only when
        // CommonUtils.IsChangeFromDetail is true.
        myButtonChangeFromDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent9 = new Intent(DesignDetailsActivity.this, PersonalizeSettingActivity.class);
                startActivityForResult(intent9, 125);
            }
        });

        // Colour, font size, message save and message selection require the saved "registration"
        // property to be "true", read once in onCreate; otherwise a non-finishing alert explains
        // the restriction.
        myImageViewColorF03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    // The tag may hold an Integer (set in onCreate) or a String (set by the
                    // picker); toString covers both, and an empty tag leaves colour 0, which the
                    // picker shows as red.
                    String fontColor = myTextViewColorF03.getTag(R.string.selectedColorName).toString();
                    int colorCode = 0;
                    if (fontColor != null && !(fontColor.isEmpty())) {
                        try {
                            colorCode = Integer.parseInt(fontColor);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    callColorPickerDialog(colorCode);
                    // The dialog is asynchronous, so setting the flag after show still happens
                    // before the user can confirm and the picker callbacks see the right target.
                    isF04FontColor = false;
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7003 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });

        myImageViewColorF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    String fontColor = myTextViewColorF04.getTag(R.string.selectedColor).toString();
                    int colorCode = 0;
                    if (fontColor != null && !(fontColor.isEmpty())) {
                        try {
                            colorCode = Integer.parseInt(fontColor);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    callColorPickerDialog(colorCode);
                    isF04FontColor = true;
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7004 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });

        myImageViewFontSizeF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    showPopupMenu(view, "Message");
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7005 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });

        myImageViewFontSizeF03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    showPopupMenu(view, "Name");
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7006 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });

        // Appends the current message to the "MyMessages" array in MyMessages.json and rewrites
        // the whole file. A missing or unparsable file starts a new object and array; an empty or
        // blank message writes nothing and shows no alert.
        myImageViewMessageSaveF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    String data = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/MyMessages.json");
                    JSONObject allMessages = null;
                    JSONArray jsonArray = null;
                    try {
                        // The inner catches turn a missing or malformed file or array into empty
                        // ones instead of aborting the save.
                        try {
                            allMessages = new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (allMessages == null) {
                            allMessages = new JSONObject();
                        }
                        if (allMessages != null) {
                            try {
                                jsonArray = allMessages.getJSONArray("MyMessages");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        JSONObject jsonObject = new JSONObject();
                        String s = myEditTextF04.getText().toString().trim();
                        if (!s.isEmpty()) {
                            CommonUtils.putStringToJson(jsonObject, "Message", s);
                            jsonArray.put(jsonObject);
                            allMessages.put("MyMessages", jsonArray);

                            File dFile = new File(CommonUtils.SDCardBasePath + "/MyMessages.json");
                            // The file is deleted and recreated so the new JSON fully replaces the
                            // old content rather than being appended to it.
                            dFile.delete();
                            dFile.createNewFile();
                            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dFile)));
                            try {
                                writer.append(allMessages.toString());
                                writer.flush();
                            } finally {
                                writer.close();
                            }
                            CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7007 - Personal message is saved.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "Personal message could not be saved.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "Personal message could not be saved.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    }
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7008 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });
        // Lets the user pick a stored message; the choice returns with request code 115 and
        // replaces the F04 text.
        myImageViewSelectMessageF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    Intent intent10 = new Intent(DesignDetailsActivity.this, MessageSelectionActivity.class);
                    intent10.putExtra("clipartFolderCodePath", myClipartFolderCodePath);
                    startActivityForResult(intent10, 115);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7009 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });
        View backButton = findViewById(R.id.buttonBackDesignDetails);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });
        // Deleting the photo asks for confirmation first; deleteDialogCall then stores the
        // dummy-photo marker instead of deleting any file.
        myImageViewDeleteF02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialogCall(DesignDetailsActivity.this);
            }
        });
        // The F05 and F06 cliparts can be removed from their delete icon or by long-pressing the
        // image; both paths open the same confirmation dialog.
        myImageViewDeleteF05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    deleteDialogtTitle(DesignDetailsActivity.this);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7010 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });

        myImageViewClipartF05.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (myRegistration.equals("true")) {
                    deleteDialogtTitle(DesignDetailsActivity.this);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7011 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
                return true;
            }
        });

        myImageViewDeleteF06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    deleteDialogtMessage(DesignDetailsActivity.this);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7012 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });
        myImageViewClipartF06.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (myRegistration.equals("true")) {
                    deleteDialogtMessage(DesignDetailsActivity.this);

                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7013 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
                return true;
            }
        });

        // Copies the current photo into Temp/PhotoEditCrop and opens SettingImageEditActivity on
        // that copy with request code 111. When the stored path is empty or the copy is missing,
        // an alert is shown instead.
        myImageViewEditF02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myCurrentPhotoImage = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
                String filePath = CommonUtils.getHashmapValueFromKey("PhotoF02", myHashMapImageTag);
                if (filePath == null) {
                    filePath = "";
                }
                if (filePath.isEmpty()) {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7014 - Error: Please select Image.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                } else {
                    File file = new File(filePath);
                    String imageName = file.getName();
                    String destPath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + imageName;
                    // The photo is copied into Temp/PhotoEditCrop, unless it is already there, so
                    // SettingImageEditActivity works on a copy.
                    if (!filePath.equals(destPath)) {
                        try {
                            CommonUtils.copyDirectoryOrFile(new File(filePath), new File(destPath));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if ((new File(destPath)).exists()) {
                        Intent intent1 = new Intent(DesignDetailsActivity.this, SettingImageEditActivity.class);
                        intent1.putExtra("id", "F02");
                        intent1.putExtra("imageUrl", destPath);
                        intent1.putExtra("schemaJson", mySchemaJsonObject.toString());
                        intent1.putExtra("autoSavePhoto", false);
                        startActivityForResult(intent1, 111);
                    } else {
                        CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7015 - Error: Please select Photo.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    }
                }
            }
        });
        // callDeviceContact returns false when the contact permissions are missing; permissions
        // are then requested through CommonUtils instead of opening the list.
        myImageViewBrowseF03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = callDeviceContact();
                if (!status) {
                    CommonUtils.askPermissionsWhenRequired(DesignDetailsActivity.this, 1);
                }
            }
        });
        // Opens the clipart picker with the field's caption as title; the result comes back with
        // code 110.
        myImageViewBrowseF05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt = myTextViewCaptionF05.getText().toString();
                callClipartBrowse(view, txt, "F05", CommonUtils.ClipartFolderName);
            }
        });
        myImageViewBrowseF06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt = myTextViewCaptionF06.getText().toString();
                callClipartBrowse(view, txt, "F06", CommonUtils.ClipartFolderName);
            }
        });
        // Shows the F02 area before addNew so the chosen photo has a visible place.
        myImageViewBrowseF02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myRelativeLayoutF02.setVisibility(View.VISIBLE);
                addNew(view);
            }
        });
        // Fills the From name and phone boxes from company.json; a false result would end the
        // screen with a cancelled result.
        boolean iscompanyJsonMatch = setCompanyJsonValues();
        if (!iscompanyJsonMatch) {
            CommonUtils.showAlertDialogWithFinishActivity(this, "7016 - Error: Unable to read settings file. Please try again by Restarting or Reinstalling App.", CommonUtils.AlertTitle, true, RESULT_CANCELED, null);
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // The bottom button container takes the height computed in CommonUtils.cuBottomViewHeight.
        layoutParams.height = CommonUtils.cuBottomViewHeight;
        frameLayout.setLayoutParams(layoutParams);
        // The button fragment is added only on first creation, since the FragmentManager restores
        // it on recreation. In that case myGetFragmentString stays null and
        // setImageAfterCroppedBitmap skips re-initialising the buttons.
        if (savedInstanceState == null) {
            String fragmentString = CommonUtils.readFileFromAssets("DesignDetailsFragmentJson.json", this);
            myGetFragmentString=fragmentString;
            ButtonsFragment fragment = new ButtonsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("fragmentString", myGetFragmentString);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, fragment).commit();
        }
    }

    /**
     * Opens the contact list library for a single contact when both read and write contact
     * permissions are granted, returning true; returns false without doing anything otherwise. The
     * library writes its result JSON path for request 803, and RequiredLibDataJson (ids, ShowName,
     * ShowPhoto) comes back inside that result for getSelectedContactList.
     */
    private boolean callDeviceContact() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent intent9 = new Intent(this, com.valviria.contactlistnewlib.MainActivity.class);
            intent9.putExtra("ContactJsonPath", myContactJsonPath);
            intent9.putExtra("singleSelectionType", true);
            intent9.putExtra("TitleContactList", "Device \n Contacts");
            intent9.putExtra("setDoneButtonAtBotton", true);
            intent9.putExtra("hideAddMode", true);
            intent9.putExtra("showSelectAllMode", true);
            intent9.putExtra("showHomeButton", true);
            intent9.putExtra("isWriteToLogFile", false);

            JSONObject putLibDataJson = new JSONObject();
            CommonUtils.putStringToJson(putLibDataJson, "ObjectId", myObjectId);
            CommonUtils.putStringToJson(putLibDataJson, "GroupId", myGroupId);
            CommonUtils.putStringToJson(putLibDataJson, "ShowName", "true");
            CommonUtils.putStringToJson(putLibDataJson, "ShowPhoto", "true");
            intent9.putExtra("RequiredLibDataJson", putLibDataJson.toString());
            startActivityForResult(intent9, 803);
            return true;
        }
        return false;
    }


    /**
     * Shows a colour wheel dialog starting at the given colour, with red when the code is 0. "Ok"
     * stores the chosen colour through changeBackgroundColor and "No color" clears it; the live
     * selection listener does nothing, so only the buttons change state.
     */
    private void callColorPickerDialog(final int colorFontCode) {
        int selectedColorCode = colorFontCode;
        if (selectedColorCode == 0) {
            selectedColorCode = Color.RED;
        }
        ColorPickerDialogBuilder
                .with(DesignDetailsActivity.this)
                .setTitle("Choose Color")
                .initialColor(selectedColorCode)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("Ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                        changeBackgroundColor(selectedColor);
                    }
                })
                .setNegativeButton("No color", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int Color) {
                        changeBackgroundToNoColor();
                    }
                })
                .build()
                .show();

    }

    /**
     * Clears the colour chosen for the current target: empty tag and white swatch, the same state
     * onCreate uses when no colour was saved.
     */
    private void changeBackgroundToNoColor() {
        if (isF04FontColor) {
            myTextViewColorF04.setTag(R.string.selectedColor, "");
            myTextViewColorF04.setBackgroundColor(Color.WHITE);
        } else {
            myTextViewColorF03.setTag(R.string.selectedColorName, "");
            myTextViewColorF03.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Stores the colour as a decimal string tag, for example Color.RED becomes "-65536", and
     * paints the swatch; onCreate and doneClick rely on that format to parse and save it.
     */
    private void changeBackgroundColor(int selectedColor) {
        if (isF04FontColor) {
            myTextViewColorF04.setTag(R.string.selectedColor, "" + selectedColor);
            myTextViewColorF04.setBackgroundColor(selectedColor);
        } else {
            myTextViewColorF03.setTag(R.string.selectedColorName, "" + selectedColor);
            myTextViewColorF03.setBackgroundColor(selectedColor);
        }
    }

    /**
     * When CommonUtils.IsChangeFromDetail is true the From section is hidden and the change button
     * stays; otherwise the button is hidden and the From section stays. doneClick saves the From
     * fields only in the second case.
     */
    private void DesignDetailLayoutVisibility() {
        if (CommonUtils.IsChangeFromDetail) {
            myRelativeLayout07.setVisibility(View.GONE);
        } else {
            myButtonChangeFromDetails.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
        // onPause released the camera but kept the frame reference, so a preview that was open
        // when the screen paused is reopened here.
        if (myCurrentCameraFrameLayout != null && myCameraObject == null) {
            callInPlaceCameraInFragment(null);
        }
    }
    @Override
    protected void onPause() {
        // Releases the camera while paused so it does not stay held; the view references are kept
        // so onResume can restart the preview.
        if (myCurrentCameraFrameLayout != null) {
            clearCamera(myCurrentCameraFrameLayout);
        }
        super.onPause();
    }

    /**
     * Shows sizes 10 to 100 in steps of 2, 46 entries, marks the current size in the toolbar
     * colour and stores the picked item's title in the tag for the given type ("Message" for F04,
     * anything else for F03). The current tag value must be one of the listed sizes, since its
     * position selects the item to mark.
     */
    public void showPopupMenu(View view, final String theType) {
        //creating a popup menu
        PopupMenu popup = new PopupMenu(this, view);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_size, popup.getMenu());

        String fontSize = "";
        if (theType.equalsIgnoreCase("Message")) {
            fontSize = myImageViewFontSizeF04.getTag(R.string.selectedSizeMessage).toString();
        } else {
            fontSize = myImageViewFontSizeF03.getTag(R.string.selectedSizeName).toString();
        }
        int selectedIndex = -1;
        int j = 0;
        // j is a 1-based counter of the added items, for example size "28" is the tenth item, j is
        // 10 and getItem(9) is marked.
        for (int i = 10; i <= 100; i = i + 2) {
            j++;
            String txt = "" + i;
            Menu popupMenu = popup.getMenu();
            popupMenu.add(txt);
            if (fontSize.equals(txt)) {
                selectedIndex = j;
            }
        }
        MenuItem selectedItem = popup.getMenu().getItem(selectedIndex - 1);
        SpannableString spannableString = new SpannableString(selectedItem.getTitle());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activity_toolbar_color)), 0, spannableString.length(), 0);
        selectedItem.setTitle(spannableString);
        selectedItem.setChecked(true);
        selectedItem.setVisible(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (theType.equalsIgnoreCase("Message")) {
                    // The tag receives the item title as a CharSequence; toString later gives the
                    // plain number, such as "32".
                    myImageViewFontSizeF04.setTag(R.string.selectedSizeMessage, item.getTitle());
                } else {
                    myImageViewFontSizeF03.setTag(R.string.selectedSizeName, item.getTitle());
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Opens the clipart picker (AllClipartSelection) for one field. The result returns with code 110 and is applied
     * through setImageToSchemaImageFields. The view must have a tag; getTag() is dereferenced.
     */
    public void callClipartBrowse(View view, String caption, String id, String type) {
        if (mySchemaJsonObject != null) {
            // The view passed in must carry a tag, because getTag() is dereferenced before the
            // intent is built.
            String tag = view.getTag().toString();
            try {
                Intent intent4 = new Intent(this, AllClipartSelection.class);
                intent4.putExtra("clipartFolderCodePath", myClipartFolderCodePath);
                intent4.putExtra("Id", id);
                intent4.putExtra("Type", type);
                intent4.putExtra("cliaprt_title", caption);
                startActivityForResult(intent4, 110);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "7017 - Error: Unable to load application file, Please try again.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            return;
        }
    }

    /**
     * Leaves the screen with RESULT_OK and "result" false, which tells the caller that nothing was
     * confirmed; the back key and the fourth fragment button take the same path.
     */
    private void backClicked() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", false);
        setResult(Activity.RESULT_OK, resultIntent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches reach onActivityTouchEvent before any child view, so a tap anywhere can close
        // the in-place preview; only a two-finger gesture in the preview is consumed here.
        if (onActivityTouchEvent(motionEvent)) {
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }


    /**
     * Active only while the preview session is open. A touch outside the frame, the snap and
     * switch buttons and both overlays closes the preview and restores the photo view and
     * scrolling; the touch is not consumed then. Inside the frame, two-finger gestures drive the
     * camera zoom and are consumed.
     */
    public boolean onActivityTouchEvent(MotionEvent event) {
        if (myCurrentCameraFrameLayout != null && myShowCamera != null && myCameraObject != null) {
            Rect frameRect = new Rect();
            Rect snapRect = new Rect();
            Rect changeRect = new Rect();
            Rect viewRect = new Rect();
            Rect viewSquareFaceDetectionRect = new Rect();
            myCurrentCameraSnapButton.getGlobalVisibleRect(snapRect);
            myCurrentCameraChangeButton.getGlobalVisibleRect(changeRect);
            myCurrentCameraFrameLayout.getGlobalVisibleRect(frameRect);
            myViewSquare.getGlobalVisibleRect(viewRect);
            myViewSquareFaceDetection.getGlobalVisibleRect(viewSquareFaceDetectionRect);
            // All five rectangles are read in global coordinates and tested against the event
            // position; the touch must miss every one of them to close the preview.
            if (!(frameRect.contains((int) event.getX(), (int) event.getY())) && !(snapRect.contains((int) event.getX(), (int) event.getY())) && !(viewRect.contains((int) event.getX(), (int) event.getY())) && !(viewSquareFaceDetectionRect.contains((int) event.getX(), (int) event.getY())) && !(changeRect.contains((int) event.getX(), (int) event.getY()))) {
                clearCamera(myCurrentCameraFrameLayout);
                myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);
                myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
                myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
                myViewSquare.setVisibility(View.INVISIBLE);
                myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
                myCurrentScaleImageView.setVisibility(View.INVISIBLE);
                myCurrentPhotoImage.setVisibility(View.VISIBLE);
                myCurrentPhotoImageTextHint.setVisibility(View.VISIBLE);
                myCurrentCameraFrameLayout = null;
                myCurrentCameraSnapButton = null;
                myCurrentCameraChangeButton = null;
                myViewSquare = null;
                myViewSquareFaceDetection = null;
                myCurrentPhotoImage = null;
                myCurrentPhotoImageTextHint = null;
                myCurrentScaleImageView = null;
                isScrolling(true);
            } else {
                if (frameRect.contains((int) event.getX(), (int) event.getY())) {
                    Camera.Parameters parameters = myCameraObject.getParameters();
                    int action = event.getActionMasked();
                    // The first extra pointer records the starting spacing; later moves change the
                    // zoom only when the camera supports it, and autofocus is cancelled before the
                    // parameters are changed.
                    if (event.getPointerCount() > 1) {
                        if (action == MotionEvent.ACTION_POINTER_DOWN) {
                            myFingerSpace = getFingerSpacing(event);
                        } else if (action == MotionEvent.ACTION_MOVE && parameters.isZoomSupported()) {
                            myCameraObject.cancelAutoFocus();
                            handleZoom(event, parameters);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Straight-line distance between pointers 0 and 1, for example (0,0) and (30,40) give 50;
     * callers ensure at least two pointers.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves the zoom one step per move event: spreading the fingers increases it and pinching
     * decreases it, clamped to 0..maxZoom, so at 5 of 5 it stays 5. The new spacing becomes the
     * reference for the next event.
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        if (myCurrentCameraFrameLayout != null && myShowCamera != null && myCameraObject != null) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            float newDist = getFingerSpacing(event);
            if (newDist > myFingerSpace) {
                if (zoom < maxZoom) zoom++;
            } else if (newDist < myFingerSpace) {
                if (zoom > 0) zoom--;
            }
            myFingerSpace = newDist;
            params.setZoom(zoom);
            myCameraObject.setParameters(params);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_design_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the 13 children of the F02 layout and adds them in the order of the *_POSITION
     * constants: photo view, camera frame, snap and switch buttons, hint text, scale view, crop
     * icon, info button, edit/save button, two framing squares, instruction text and caption.
     * Numeric ids are set so the RelativeLayout rules (BELOW, LEFT_OF, ALIGN_LEFT) can refer to
     * the views, and the F02 format in the schema is parsed into the photo size.
     */
    @SuppressLint("WrongViewCast")
    void addDesignDetailsImageView() {
        TextView myTextViewCaption = new TextView(this);
        myTextViewCaption.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpsToPixal(this, 40)));
        myTextViewCaption.setText("Photo:");
        myTextViewCaption.setGravity(Gravity.CENTER_VERTICAL);
        myTextViewCaption.setTextSize(18);
        myTextViewCaption.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        myTextViewCaption.setVisibility(View.INVISIBLE);


        ImageView myImageView = new ImageView(this);
        int IMAGE_VIEW_FIELD_ID = Integer.parseInt("10");
        myImageView.setId(IMAGE_VIEW_FIELD_ID);

        ScaleImageView myScaleImageView = new ScaleImageView(this);

        Button myEditCropButton = new Button(this);
        int BTN_EDIT_CROP_ID = Integer.parseInt("20");
        myEditCropButton.setId(BTN_EDIT_CROP_ID);

        ImageView myImageViewCrop = new ImageView(this);
        int IMAGEVIEW_CROP_ID = Integer.parseInt("21");
        myImageViewCrop.setId(IMAGEVIEW_CROP_ID);
        // The crop icon and info button carry the same "true" mode tag and "0" plain tag as the
        // edit button; the crop icon's click runs cropClicked.
        myImageViewCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
        myImageViewCrop.setTag("0");
        myImageViewCrop.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        myImageViewCrop.setImageResource(R.drawable.scaleimage);
        myImageViewCrop.setVisibility(View.INVISIBLE);

        Button myAddInfoButton = new Button(this);
        int BTN_INFO_ID = Integer.parseInt("22");
        myAddInfoButton.setId(BTN_INFO_ID);
        myAddInfoButton.setTag(R.string.tag_edit_crop_button_mode, "true");
        myAddInfoButton.setTag("0");
        myAddInfoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        myAddInfoButton.setText("i");
        myAddInfoButton.setVisibility(View.INVISIBLE);

        // Sets the edit button's plain tag to "0", the photo view index; its click handler treats
        // any value >= 0 as a valid field.
        setScaleImageViewAndEditCropButton(myEditCropButton, myScaleImageView, IMAGE_VIEW_FIELD_POSITION, "Browse-Photo");

        myImageView.setImageResource(R.drawable.browse_photo);
        myImageView.setEnabled(true);
        myImageView.setPadding(2, 2, 2, 2);
        myImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        myImageView.setTag(R.string.tag_browse_type, "Browse-Photo");
        // Any earlier capture is removed so hideShowRelativeLayoutF02 does not count a stale file
        // as a present photo.
        myTargetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/DesignDetails.jpg";
        try {
            File fileToDelete = new File(myTargetImageFilePath);
            fileToDelete.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        myImageViewCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropClicked();
            }
        });

        myImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                deleteDialogCall(DesignDetailsActivity.this);
                return true;
            }
        });
        final FrameLayout myFrameLayout = new FrameLayout(this);
        final int FRAME_LAYOUT_ID = Integer.parseInt("11");
        myFrameLayout.setId(FRAME_LAYOUT_ID);
        // The camera frame starts at 200x300 dp, 40 dp below the top and centred;
        // callInPlaceCameraInFragment resizes it to the preview's aspect ratio.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300));
        frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameParams.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
        myFrameLayout.setLayoutParams(frameParams);
        myFrameLayout.setVisibility(View.INVISIBLE);


        ImageView CameraButton = new ImageView(this);
        int SNAP_BUTTON_ID = Integer.parseInt("12");
        CameraButton.setId(SNAP_BUTTON_ID);
        CameraButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ImageView CameraSelector = new ImageView(this);
        int CHANGE_BUTTON_ID = Integer.parseInt("13");
        CameraSelector.setId(CHANGE_BUTTON_ID);
        CameraSelector.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        CameraButton.setImageResource(R.drawable.camera);
        CameraSelector.setImageResource(R.drawable.switchcamera);
        // Snap and switch buttons are 75x75 pixels at the bottom, aligned with the left and right
        // edges of the camera frame through its id.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(75, 75);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_LEFT, myFrameLayout.getId());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(75, 75);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_RIGHT, myFrameLayout.getId());
        CameraSelector.setLayoutParams(params1);
        CameraButton.setLayoutParams(params);
        CameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myCameraObject != null) {
                    // Only the JPEG callback is passed; capturedIt saves and processes the shot. A
                    // tap without an open camera does nothing.
                    myCameraObject.takePicture(null, null, capturedIt);
                }
            }
        });

        // Switching cameras tears down the current preview, toggles between the back and front
        // facing ids and opens a new preview for the other camera.
        CameraSelector.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myFrameLayout.removeView(myShowCamera);
                clearCamera(myFrameLayout);
                if (myCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    myCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    myCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                myRelativeLayoutF02.setVisibility(View.VISIBLE);
                callInPlaceCameraInFragment(null);
            }
        });
        CameraButton.setVisibility(View.INVISIBLE);
        CameraSelector.setVisibility(View.INVISIBLE);

        TextView myTextView = new TextView(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300));
        myTextView.setLayoutParams(imageParams);
        myTextView.setText("Long press to remove photo");
        myTextView.setEnabled(false);
        myTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Reads the F02 "Format" such as "600x800"; a fractional part is cut off, so "600.5x800"
        // gives 600. A missing format splits into one empty part, parsing throws, the exception is
        // logged and both sizes stay 0.
        String format = "";
        try {
            JSONArray fields = mySchemaJsonObject.getJSONArray("Fields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject fieldsJsonObject = fields.getJSONObject(i);
                String id = CommonUtils.getStringFromJson(fieldsJsonObject, "Id", "");
                if (id.equals("F02")) {
                    format = CommonUtils.getStringFromJson(fieldsJsonObject, "Format", "");
                    break;
                }
            }
            String[] splitFormat = format.split("x");
            mySchemaPhotoWidth = (int) Float.parseFloat(splitFormat[0]);
            mySchemaPhotoHeight = (int) Float.parseFloat(splitFormat[1]);
            CommonUtils.setRequiredWidthAndHeight(mySchemaPhotoWidth, mySchemaPhotoHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The photo view, scale view and hint share one LayoutParams object sized from
        // CommonUtils.requiredImageViewWidthInPixel and requiredImageViewHeightInPixel converted
        // from dp, centred 40 dp below the top.
        RelativeLayout.LayoutParams imageParams1 = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel));
        imageParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        imageParams1.setMargins(0, CommonUtils.dpsToPixal(DesignDetailsActivity.this, 40), 0, 0);
        myImageView.setLayoutParams(imageParams1);

        myScaleImageView.setLayoutParams(imageParams1);
        myScaleImageView.setVisibility(View.INVISIBLE);
        myTextView.setLayoutParams(imageParams1);
        myTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpsToPixal(this, 40));
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, myImageView.getId());
        params2.setMargins(0, 10, 0, 0);
        myAddInfoButton.setLayoutParams(params2);
        // Places the edit button to the right of the info button, below the photo, and hides it.
        setEditCropButton(true, myEditCropButton, myAddInfoButton, myImageView);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(180, CommonUtils.dpsToPixal(this, 40));
        params3.addRule(RelativeLayout.LEFT_OF, myAddInfoButton.getId());
        params3.addRule(RelativeLayout.BELOW, myImageView.getId());
        params3.setMargins(0, 10, 0, 0);
        myImageViewCrop.setLayoutParams(params3);

        // The two squares framing the preview: a crop outline and a face guide.
        // callInPlaceCameraInFragment sizes and positions both.
        View myViewSquare1 = new View(this);
        int VIEW_SQUARE_ID=Integer.parseInt("15");
        myViewSquare1.setId(VIEW_SQUARE_ID);
        myViewSquare1.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_transparent_rect));

        View myViewSquareFaceDetection1 = new View(this);
        int VIEW_SQUARE_ID1=Integer.parseInt("151");
        myViewSquareFaceDetection1.setId(VIEW_SQUARE_ID1);
        myViewSquareFaceDetection1.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_facedetection));

        TextView myTextViewMessage = new TextView(this);
        myTextViewMessage.setText("Use Pinch/zoom, Pan or double tap to adjust the contact 'face' on Photo. Tap on 'Save' button to set the modified Photo.");
        myTextViewMessage.setTextColor(getResources().getColor(R.color.activity_theam_color));
        myTextViewMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsMsg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsMsg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsMsg.addRule(RelativeLayout.BELOW, myEditCropButton.getId());
        myTextViewMessage.setLayoutParams(paramsMsg);
        myTextViewMessage.setVisibility(View.GONE);

        // The insertion order must match the *_POSITION constants, because every later getChildAt
        // cast relies on these indexes.
        myRelativeLayoutF02.addView(myImageView, IMAGE_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(myFrameLayout, FRAME_LAYOUT_FIELD_POSITION);
        myRelativeLayoutF02.addView(CameraButton, IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        myRelativeLayoutF02.addView(CameraSelector, IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        myRelativeLayoutF02.addView(myTextView, TEXT_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(myScaleImageView, SCALE_IMAGE_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(myImageViewCrop, IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        myRelativeLayoutF02.addView(myAddInfoButton, BTN_INFO_POSITION);
        myRelativeLayoutF02.addView(myEditCropButton, BTN_EDIT_CROP_POSITION);
        myRelativeLayoutF02.addView(myViewSquare1, VIEW_SQUARE_POSITION);
        myRelativeLayoutF02.addView(myViewSquareFaceDetection1, VIEW_SQUARE_FACE_DETECTION);
        myRelativeLayoutF02.addView(myTextViewMessage, TEXT_VIEW_MSG_POSITION);
        myRelativeLayoutF02.addView(myTextViewCaption, TEXT_VIEW_CAPTION_POSITION);
    }

    /**
     * Starts getting a photo for F02 when editMode is on. It makes sure Temp/Crop exists (an empty
     * result means the folder could not be created) and builds a content Uri for the target file.
     * A preset photo source goes straight to the gallery or the camera (request 801); otherwise a
     * chooser dialog opens. Because SelectedCameraType is set to "Default" just before the check,
     * the dialog gets request 702 for the camera and 703.
     */
    private void addNew(View view) {
        if (editMode) {
            try {
                String s = CommonUtils.createExDirectory("Crop", this, CommonUtils.SDCardBasePath + "/Temp");
                if (s.isEmpty()) {
                    CommonUtils.showAlertDialogWithFinishActivity(this, "7018 - Error: Due to unexpected error, Unable to Create Folder. Please try Restarting App or Device.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                } else {
                    Uri fileName = CommonUtils.getUriFromFile(this, new File(myTargetImageFilePath));
                    if (photoSource.equals(CommonUtils.PhotoSource.get(1).toString())) {
                        CommonUtils.callToGallery(this);
                    } else if (photoSource.equals(CommonUtils.PhotoSource.get(2).toString())) {
                        CommonUtils.callToCamera(this, fileName, 801);
                    } else {
                        myEditCropButton = (Button) myRelativeLayoutF02.getChildAt(BTN_EDIT_CROP_POSITION);
                        CommonUtils.SelectedCameraType = "Default";

                        if (CommonUtils.SelectedCameraType.equals("Default")) {
                            CommonUtils.getServiceAlertDialogSingleImage(this, fileName, 702, view, 703, "Photo", "F02", "Photo");
                        } else {
                            CommonUtils.getServiceAlertDialogSingleImage(this, fileName, 801, view, 703, "Photo", "F02", "Photo");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "7019 - Error: While getting Unique file Name. ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rotates the scale view's working file by 90 degrees on a background task; false selects file
     * rotation rather than swapping the crop ratios.
     */
    private void photoRotateClicked() {
        String[] myTaskParams = {""};
        LongRunningPhotoRotate rotateTask = new LongRunningPhotoRotate(("Please Wait Rotating Photo ..."), false);
        rotateTask.execute(myTaskParams);
    }

    @Override
    public void FragmentButtonClickOneComplete(String action, String key, View theButton) {
    }

    @Override
    public void FragmentButtonClickTwoComplete(String action, String key, View theButton) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String action, String key, View theButton) {
    }

    /**
     * The fourth fragment button acts like back, returning a result with "result" false.
     */
    @Override
    public void FragmentButtonClickFourComplete(String action, String key, View theButton) {
        backClicked();

    }

    /**
     * The fifth fragment button saves the crop when its view_click tag is "save" (the edit button
     * set) and finishes the details otherwise.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String action, String key, View theButton) {
        if (theButton.getTag(R.string.view_click) != null && theButton.getTag(R.string.view_click).toString().equals("save")) {
            saveClicked();
        } else {
            doneClick();
        }
    }

    /**
     * Reloads the preference file to read "registration" again, because registration may have
     * changed while this screen was open (request 106) and myRegistration is read only in
     * onCreate. Registered users get every field value in the result intent, saved to preferences,
     * and the screen closes; others get a dialog.
     */
    private void doneClick() {
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPrefernceProperties = new Properties();
        String registration = "";
        if (myFilePreference.exists()) {
            try {
                FileInputStream fisP = new FileInputStream(myFilePreference);
                myPrefernceProperties.loadFromXML(fisP);
                fisP.close();
                registration = myPrefernceProperties.getProperty("registration", "false");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (registration.equals("true")) {

            Intent resultIntent = new Intent();
            String f02Url = "";

            String f02 = CommonUtils.getHashmapValueFromKey("PhotoF02", myHashMapImageTag);
            f02Url = (f02 == null) ? "" : f02;
            String newFile = CommonUtils.SDCardBasePath + "/Personalize/DesignDetails.jpg";
            // A dummy photo becomes an empty F02 result. Otherwise the photo is copied to
            // Personalize/DesignDetails.jpg unless it is already that file; when the copy fails,
            // the original path is kept.
            if (CommonUtils.isDummyPhoto(f02Url)) {
                f02Url = "";
            } else {
                if (!(f02Url.equalsIgnoreCase(newFile))) {
                    File newFile1 = new File(newFile);
                    File oldFile1 = new File(f02Url);
                    try {
                        CommonUtils.copyDirectoryOrFile(oldFile1, newFile1);
                        f02Url = newFile;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            String clipartF05 = CommonUtils.getHashmapValueFromKey("ClipartF05", myHashMapImageTag);
            if (clipartF05.contains("file:///android_asset")) {
                clipartF05 = clipartF05.replace("file:///android_asset/", "");
            }
            String clipartF06 = CommonUtils.getHashmapValueFromKey("ClipartF06", myHashMapImageTag);
            if (clipartF06.contains(getResources().getString(R.string.bundle_path))) {
                clipartF06 = clipartF06.replaceAll("file:///android_asset/", "");
            }
            resultIntent.putExtra("F02", f02Url);
            resultIntent.putExtra("F03", myEditTextF03.getText().toString());
            resultIntent.putExtra("F04", myEditTextF04.getText().toString());
            resultIntent.putExtra("F05", clipartF05);
            resultIntent.putExtra("F06", clipartF06);
            // Colours and sizes are returned as the strings held in the view tags: a colour int
            // such as "-65536" or empty for none, and a size such as "20".
            resultIntent.putExtra("FontColor", myTextViewColorF04.getTag(R.string.selectedColor).toString());
            resultIntent.putExtra("FontColorName", myTextViewColorF03.getTag(R.string.selectedColorName).toString());
            resultIntent.putExtra("FontSize", myImageViewFontSizeF04.getTag(R.string.selectedSizeMessage).toString());
            resultIntent.putExtra("FontSizeName", myImageViewFontSizeF03.getTag(R.string.selectedSizeName).toString());
            resultIntent.putExtra("result", true);
            setResult(Activity.RESULT_OK, resultIntent);
            // F02Photo is saved only when the design showed a photo field, so a design without one
            // keeps the earlier saved photo.
            if (myIsPhotoPresentInDesign) {
                CommonUtils.setSettingPreference(this, "F02Photo", f02Url);
            }

            CommonUtils.setSettingPreference(this, "F03Name", myEditTextF03.getText().toString());
            CommonUtils.setSettingPreference(this, "F04PersonalMessage", myEditTextF04.getText().toString());
            String fontcolor = myTextViewColorF04.getTag(R.string.selectedColor).toString();
            String fontcolorName = myTextViewColorF03.getTag(R.string.selectedColorName).toString();
            String fontSizeMsg = myImageViewFontSizeF04.getTag(R.string.selectedSizeMessage).toString();
            String fontSizeName = myImageViewFontSizeF03.getTag(R.string.selectedSizeName).toString();
            CommonUtils.setSettingPreference(this, "F05Title", clipartF05);
            CommonUtils.setSettingPreference(this, "F06Message", clipartF06);
            CommonUtils.setSettingPreference(this, "F04FontColor", fontcolor);
            CommonUtils.setSettingPreference(this, "F03FontColor", fontcolorName);
            CommonUtils.setSettingPreference(this, "F04FontSize", fontSizeMsg);
            CommonUtils.setSettingPreference(this, "F03FontSize", fontSizeName);

            // The From name and phone are written into company.json only when the From section was
            // shown; the screen closes only when that save succeeds, and a failure leaves it open
            // behind an alert.
            if (!CommonUtils.IsChangeFromDetail) {
                String from01Txt = myEditTextFrom01.getText().toString();
                String from02Txt = myEditTextFrom02.getText().toString();
                if (myDefaultCompanyJSONObject == null) {
                    myDefaultCompanyJSONObject = new JSONObject();
                }
                try {
                    myDefaultCompanyJSONObject.put("Organization-Authority-Name", from01Txt);
                    myDefaultCompanyJSONObject.put("Organization-Authority-Phone", from02Txt);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                boolean status = CommonUtils.saveCompanyJsonFileToPreference(this, "company.json", myDefaultCompanyJSONObject.toString());
                if (!status) {
                    CommonUtils.showAlertDialogWithFinishActivity(this, "7020 - Error: ", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }
        } else {
            // Users who are not registered get a dialog instead of a result. Its register button
            // opens PrasadikRegistrationActivity with code 106.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_unregister_user);
            TextView text = (TextView) dialog.findViewById(R.id.textViewDialogUnregisterUserMsg);
            Button btRegister = (Button) dialog.findViewById(R.id.buttonDialogUnregisterUserRegister);
            Button btCancel = (Button) dialog.findViewById(R.id.buttonDialogUnregisterUserCancel);
            btRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration results come back with code 106, where only the AutoCloseApp
                    // flag is handled.
                    Intent in = new Intent(DesignDetailsActivity.this, PrasadikRegistrationActivity.class);
                    in.putExtra("show_reg_msg", false);
                    in.putExtra("reg_msg", "");
                    in.putExtra("buy_order_coupon", false);
                    startActivityForResult(in, 106);
                    dialog.cancel();
                }
            });
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the camera with myCurrentCameraId and shows its preview inside the F02 frame; the Uri
     * parameter is not read. The frame is scaled to the preview's aspect ratio within 200x300 dp,
     * the crop and face overlays are fitted inside it, scrolling is locked and the view scrolls to
     * F02. When the camera cannot be opened, only the view references are set and nothing becomes
     * visible.
     */
    public void callInPlaceCameraInFragment(Uri fileName) {
        showF02ImageViewAndEdit(true);
        // The preview session state is kept in these member references; clearCamera, capturedIt
        // and onActivityTouchEvent later hide the views through them and reset them to null.
        myCurrentPhotoImage = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        myCurrentCameraFrameLayout = (FrameLayout) myRelativeLayoutF02.getChildAt(FRAME_LAYOUT_FIELD_POSITION);
        myCurrentCameraSnapButton = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        myImageViewScaleCall = (ImageView) myRelativeLayoutF02.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        myCurrentCameraChangeButton = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        myCurrentPhotoImageTextHint = (TextView) myRelativeLayoutF02.getChildAt(TEXT_VIEW_FIELD_POSITION);
        myCurrentScaleImageView = (ScaleImageView) myRelativeLayoutF02.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        myEditCropButton = (Button) myRelativeLayoutF02.getChildAt(BTN_EDIT_CROP_POSITION);
        myViewSquare = (View) myRelativeLayoutF02.getChildAt(VIEW_SQUARE_POSITION);
        myViewSquareFaceDetection = (View) myRelativeLayoutF02.getChildAt(VIEW_SQUARE_FACE_DETECTION);

        myCameraObject = isCameraAvailiable(myCurrentCameraId);

        if (myCameraObject != null) {
            myCameraObject.startPreview();

            myShowCamera = new ShowCamera(this, myCameraObject);
            myCameraDisplayOrientation = setCameraDisplayOrientation(DesignDetailsActivity.this, myCurrentCameraId, myCameraObject);
            Camera.Size sizeP = myCameraObject.getParameters().getPreviewSize();
            ViewGroup.LayoutParams lp = myCurrentCameraFrameLayout.getLayoutParams();
            float tempwidth = sizeP.width;
            float tempheight = sizeP.height;
            // Preview sizes are reported in landscape, so for 90 and 270 degrees width and height
            // are swapped, for example 1280x720 becomes 720x1280.
            if (myCameraDisplayOrientation == 90 || myCameraDisplayOrientation == 270) {
                tempwidth = sizeP.height;
                tempheight = sizeP.width;
            }
            int viewFramewidth = CommonUtils.dpsToPixal(this, 200);
            int viewFrameheight = CommonUtils.dpsToPixal(this, 300);
            float scaleratio;
            // Fits the preview inside the 200x300 dp box using the smaller scale. At density 2 the
            // box is 400x600 px; for 720x1280, 400/720 = 0.556 exceeds 600/1280 = 0.469, so the
            // scale is 0.469 and the frame becomes 337x600.
            if (viewFramewidth / tempwidth > viewFrameheight / tempheight) {
                scaleratio = viewFrameheight * 1.0f / tempheight;
            } else {
                scaleratio = viewFramewidth * 1.0f / tempwidth;
            }
            int width = (int) (tempwidth * scaleratio);
            int height = (int) (tempheight * scaleratio);
            lp.width = width;
            lp.height = height;
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Scrolling is locked so drags and pinches over the preview are not taken by the
            // scroll view.
            isScrolling(false);
            myCurrentCameraFrameLayout.setLayoutParams(lp);
            myCurrentCameraFrameLayout.setVisibility(View.VISIBLE);
            myCurrentCameraSnapButton.setVisibility(View.VISIBLE);
            myCurrentCameraChangeButton.setVisibility(View.VISIBLE);
            myViewSquare.setVisibility(View.VISIBLE);
            myViewSquareFaceDetection.setVisibility(View.VISIBLE);
            myCurrentPhotoImage.setVisibility(View.INVISIBLE);
            myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);
            myCurrentScaleImageView.setVisibility(View.INVISIBLE);
            myEditCropButton.setVisibility(View.INVISIBLE);
            myImageViewScaleCall.setVisibility(View.INVISIBLE);
            // The preview surface goes at index 0 of the frame so it stays beneath anything else
            // added to it.
            myCurrentCameraFrameLayout.addView(myShowCamera, 0);

            // The crop square keeps the photo view's aspect ratio inside the preview. For a
            // 337x600 preview and a 400x500 px photo view the ratios are 0.8425 and 1.2; the
            // height ratio is not smaller, so the square is 337 wide and 421 high.
            int requiredViewSquareWidth = lp.width;
            int requiredViewSquareHeight = lp.height;
            ViewGroup.LayoutParams lpView = myViewSquare.getLayoutParams();
            int imagewidth = CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel);
            int imageheight = CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel);
            float imageAspectRatio = (requiredViewSquareWidth * 1.0f) / imagewidth;
            float imageAspectRatio1 = (requiredViewSquareHeight * 1.0f) / imageheight;
            if (imageAspectRatio1 < imageAspectRatio) {
                lpView.height = requiredViewSquareHeight;
                lpView.width = (int) (imagewidth * imageAspectRatio1);
            } else {
                lpView.width = requiredViewSquareWidth;
                lpView.height = (int) (imageheight * imageAspectRatio);
            }

            ((RelativeLayout.LayoutParams) lpView).addRule(RelativeLayout.CENTER_HORIZONTAL);
            myViewSquare.setY(CommonUtils.dpsToPixal(this, 40));
            ViewGroup.LayoutParams layoutParamsFace = myViewSquareFaceDetection.getLayoutParams();
            // The face guide is 150x200 in a 200x300 base, scaled by the square's size: for a
            // 337x421 square the scales are 1.685 and 1.403, giving 252x280. It sits 25 base units
            // down, about 35, plus the 40 dp top offset.
            int faceWidth = 150;
            int faceHeight = 200;
            int frameLayoutWidth = 200;
            int frameLayoutHeight = 300;
            float myScaleW = (lpView.width * 1.0f) / frameLayoutWidth;
            float myScaleH = (lpView.height * 1.0f) / frameLayoutHeight;
            layoutParamsFace.width = (int) (myScaleW * faceWidth);
            layoutParamsFace.height = (int) (myScaleH * faceHeight);
            ((RelativeLayout.LayoutParams) layoutParamsFace).addRule(RelativeLayout.CENTER_HORIZONTAL);
            myViewSquareFaceDetection.setLayoutParams(layoutParamsFace);
            int squareY = 25;
            float differnceSquareY = squareY * myScaleH;
            float differnce = differnceSquareY;
            myViewSquareFaceDetection.setY(differnce + CommonUtils.dpsToPixal(this, 40));

            // Scrolls so the top of the F02 area is in view.
            int scrollScaleTop = myRelativeLayoutF02.getTop();
            myScrollViewDesignDetailsActivityCropPic.scrollTo(0, scrollScaleTop);
        }
    }

    /**
     * Locks or unlocks the page scroll view; the view is looked up each time rather than taken
     * from the member field.
     */
    void isScrolling(boolean isScrolling) {
        LockableScrollView myScrollViewPhotoEditCropPic = (LockableScrollView) findViewById(R.id.scrollViewPhotoEditCropPic);
        myScrollViewPhotoEditCropPic.setScrollingEnabled(isScrolling);
    }

    /**
     * Computes and applies the preview rotation from the camera sensor orientation and the current
     * display rotation. Back camera: (orientation - degrees + 360) % 360, so 90 at rotation 0
     * gives 90. Front camera: (orientation + degrees) % 360 then (360 - result) % 360 to undo the
     * mirroring, so 270 at rotation 0 gives 90. A null camera returns 0 and changes nothing.
     */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int result = 0;
        if (camera != null) {
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
        }
        return result;
    }


    /**
     * Returns the opened camera, or null when Camera.open throws, for example when the camera is
     * in use or the id does not exist; callers must check for null.
     */
    public static Camera isCameraAvailiable(int id) {
        Camera object = null;
        try {
            object = Camera.open(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Removes and destroys the preview view before stopping and releasing the camera, then sets
     * both to null so a later callInPlaceCameraInFragment can open a camera again. The parameter
     * is the frame to remove the preview from.
     */
    private void clearCamera(ViewGroup myCurrentCameraFrameLayout) {

        if (myShowCamera != null) {
            myCurrentCameraFrameLayout.removeView(myShowCamera);
            myShowCamera.DistroyShowCamera();
            myShowCamera = null;
        }
        if (myCameraObject != null) {
            myCameraObject.stopPreview();
            myCameraObject.release();
            myCameraObject = null;
        }
    }

    /**
     * Prepares a photo for cropping: builds the working name "DesignDetails.<ext>" in Temp/Crop
     * and starts LongRunningRotateBitmap on the given file, whose callback loads the result into
     * the scale view. It also points myCurrentPhotoImage and myCurrentScaleImageView at the F02
     * children, which setImageToScaleViewAfterSelection reads later. An empty extension from
     * MimeTypeMap leaves the name "DesignDetails.".
     */
    void setDetailsImageOfField(String theFile) {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView myImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView myScaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView myTextViewMessage = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button myEditCropButton = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        boolean isPhotoSelectionMode = myImageView.getTag(R.string.tag_browse_type).equals("Browse-Photo");

        RelativeLayout relativeLayoutF02 = myRelativeLayoutF02;
        myCurrentPhotoImage = (ImageView) relativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        myCurrentScaleImageView = (ScaleImageView) relativeLayoutF02.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        Button myEditCropButton1 = (Button) relativeLayoutF02.getChildAt(BTN_EDIT_CROP_POSITION);

        String fileName = new File(theFile).getName();
        String extension = MimeTypeMap.getFileExtensionFromUrl(theFile);
        int mode = 0;
        try {
            mode = Integer.parseInt(myEditCropButton1.getTag().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        fileName = "DesignDetails." + extension;
        String newFile = CommonUtils.SDCardBasePath + "/Temp/Crop/" + fileName;
        LongRunningRotateBitmap rotateTask = new LongRunningRotateBitmap(DesignDetailsActivity.this, ("Please wait..."), isPhotoSelectionMode, theFile, newFile, fileName);

        rotateTask.execute();
    }

    /**
     * Rotates about the bitmap centre by the given degrees; for the front camera the matrix also
     * flips horizontally before rotating, matching the mirrored preview. Orientation 0 returns the
     * input unchanged, and on OutOfMemoryError the unrotated bitmap is returned.
     */
    private Bitmap rotateJpegBitmap(Bitmap bitmap, int CameraDisplayOrientation, int currentCameraId) {
        Log.v("bitmap ", bitmap.getWidth() + " " + bitmap.getHeight());
        if (CameraDisplayOrientation > 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(CameraDisplayOrientation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                matrix.preScale(-1, 1);
            }
            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap = rotatedBitmap;
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Places the edit/save button, 180 px wide and 40 dp high, below the photo view: right of the
     * info button when showInCenter is true (edit mode), centred otherwise (save mode, where the
     * info button can be null). The button is always left hidden.
     */
    void setEditCropButton(boolean showInCenter, Button myEditCropButton, Button myAddInfoButton, ImageView myImageView) {
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(180, CommonUtils.dpsToPixal(this, 40));
        if (showInCenter) {
            params2.addRule(RelativeLayout.RIGHT_OF, myAddInfoButton.getId());
            params2.addRule(RelativeLayout.BELOW, myImageView.getId());
            params2.setMargins(0, 10, 0, 0);
        } else {
            params2.addRule(RelativeLayout.BELOW, myImageView.getId());
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.setMargins(0, 10, 0, 0);
        }
        myEditCropButton.setLayoutParams(params2);
        myEditCropButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets up the edit/save button shared by the edit and save states: its mode tag "true" means
     * Edit and runs advanceClick, "false" means Save and runs saveClicked. The plain tag holds the
     * field index, and a tag that does not parse leaves -1 and shows an error toast.
     */
    void setScaleImageViewAndEditCropButton(Button myEditCropButton, ScaleImageView myScaleImageView, int inputField, String browseType) {
        myScaleImageView.setEnabled(true);
        myScaleImageView.setPadding(2, 2, 2, 2);
        myScaleImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        myEditCropButton.setText("Edit");
        myEditCropButton.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        myEditCropButton.setVisibility(View.INVISIBLE);
        myEditCropButton.setTag(R.string.tag_edit_crop_button_mode, "true");
        myEditCropButton.setTag("" + inputField);
        myEditCropButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        myEditCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int field = -1;
                try {
                    field = Integer.parseInt(view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (field >= 0) {
                    if (view.getTag(R.string.tag_edit_crop_button_mode).equals("false")) {
                        saveClicked();
                    } else {
                        advanceClick();
                    }
                } else {
                    Toast.makeText(DesignDetailsActivity.this, "7017 - Error : Unable to find element, please try restarting application.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Starts the rotate/prepare step for the photo named by the photo view's tag. The Temp/Crop
     * copy is preferred when it exists, otherwise InputImage/<type>/<tag>; an empty or missing tag
     * shows an alert, and only the "Browse-Photo" type continues.
     */
    void cropClicked() {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView myImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);

        if ((myImageView.getTag() == null || myImageView.getTag().toString().isEmpty())) {
            CommonUtils.showAlertDialogWithFinishActivity(this, "7021 - Error: Cannot find Photo to Edit.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        } else {

            String theFile = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + myImageView.getTag().toString();
            String theFileForCool = CommonUtils.SDCardBasePath + "/Temp/Crop/" + myImageView.getTag().toString();
            File fileCheck = new File(theFileForCool);
            if (fileCheck.exists()) {
                theFile = theFileForCool;
            }
            if (myImageView.getTag(R.string.tag_browse_type).equals("Browse-Photo")) {
                if (theFile != null) {
                    setDetailsImageOfField(theFile);
                }
            }
        }
    }

    /**
     * Crops the image shown in the scale view on a background task. The source is the file named
     * by the scale view's tag, preferring the Temp/Crop copy; the output is
     * Temp/Crop/DesignDetails.<ext>, with the extension taken from mySelectedImagePath, and the
     * crop uses minWidth and minHeight (0 from onCreate). LongRunningCroppedBitmapComplete handles
     * the result. If folder creation fails only a toast is shown; an exception restores the edit
     * state.
     */
    void saveClicked() {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView myImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView myScaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView myTextViewMessage = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button myEditCropButton = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myImageViewCrop = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        Button myAddInfoButton = (Button) relativeLayout.getChildAt(BTN_INFO_POSITION);
        String theFile = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + myScaleImageView.getTag().toString();
        String theFileForCool = CommonUtils.SDCardBasePath + "/Temp/Crop/" + myScaleImageView.getTag().toString();
        File fileCheck = new File(theFileForCool);
        if (fileCheck.exists()) {
            theFile = theFileForCool;
        }
        try {

            String fileName = MimeTypeMap.getFileExtensionFromUrl(mySelectedImagePath);
            if (fileName.isEmpty()) {
                int t = mySelectedImagePath.lastIndexOf(".");
                if (t > 0) {
                    fileName = mySelectedImagePath.substring(t + 1, mySelectedImagePath.length());
                }
            }

            fileName = "DesignDetails." + fileName;

            String s = CommonUtils.createExDirectory("Crop", this, CommonUtils.SDCardBasePath + "/Temp");
            if (s.isEmpty()) {
                Toast.makeText(DesignDetailsActivity.this, "7022 - Error : Due to unexpected error, unable to create folder. Please try restarting app or device.", Toast.LENGTH_LONG).show();
            } else {
                String newFile = CommonUtils.SDCardBasePath + "/Temp/Crop/" + fileName;
                LongRunningCroppedBitmap task = new LongRunningCroppedBitmap(DesignDetailsActivity.this, ("Please wait..."), theFile, 0, "Browse-Photo", myScaleImageView, newFile, fileName, 0, minWidth, minHeight);
                task.execute();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            myEditCropButton.setTag(R.string.tag_edit_crop_button_mode, "true");
            myEditCropButton.setText("Edit");
            setEditCropButton(true, myEditCropButton, myAddInfoButton, myImageView);
            myTextViewMessage.setVisibility(View.GONE);
            myImageView.setVisibility(View.VISIBLE);
            myScaleImageView.setVisibility(View.INVISIBLE);
            myImageViewCrop.setVisibility(View.INVISIBLE);
            isScrolling(true);
        }
    }

    /**
     * Edit step for the F02 photo, using the file named by the photo view's tag with the Temp/Crop
     * copy preferred. In "Browse-Photo" mode it only records a new output file and the selected
     * path; in any other mode it loads a downsampled copy into the scale view and switches the
     * button to Save, with scrolling locked so gestures go to the scale view.
     */
    void advanceClick() {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView myImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView myScaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView myTextViewMessage = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button myEditCropButton = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myImageViewCrop = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        if (myImageView.getTag() == null || myImageView.getTag().toString().isEmpty()) {
            CommonUtils.showAlertDialogWithFinishActivity(this, "7024 - Error: Cannot find Photo to Edit.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        } else {

            String theFile = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + myImageView.getTag().toString();
            String theFileForCool = CommonUtils.SDCardBasePath + "/Temp/Crop/" + myImageView.getTag().toString();
            File fileCheck = new File(theFileForCool);
            if (fileCheck.exists()) {
                theFile = theFileForCool;
            }

            if (myImageView.getTag(R.string.tag_browse_type).equals("Browse-Photo")) {
                if (theFile != null) {
                    File outputFile = CommonUtils.getNextFileName();
                    if (outputFile != null) {
                        String output = outputFile.getAbsolutePath();
                        myOutputFilePath = output;

                    } else {
                        CommonUtils.showAlertDialogWithFinishActivity(this, "7022 - Error: Failed to create a new File for Aviary usage.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    }
                    mySelectedImagePath = theFile;
                    CommonUtils.AddAviaryIntent = false;

                }

            } else {
                //This is used to perform file size lookup
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A bounds-only decode reads the size without loading pixels; outWidth stays 0 or
                // less for an unreadable file, which the check below turns into an error toast.
                opt.inJustDecodeBounds = true;
                int photoWidth = 900;
                int photoHeight = 900;
                BitmapFactory.decodeFile(theFile, opt);

                if (opt.outWidth > 0) {

                    // The sample size targets about 900x900 so large photos fit in memory in the
                    // scale view.
                    opt.inSampleSize = CommonUtils.calculateInSampleSize(opt, photoWidth, photoHeight, true);
                    opt.inJustDecodeBounds = false;
                    //Decode bitmap with inSampleSize set
                    Bitmap bitmap = BitmapFactory.decodeFile(theFile, opt);
                    Log.v("bitmap", bitmap.getWidth() + " " + bitmap.getHeight());

                    myScaleImageView.setImageBitmap(bitmap);
                    File file = new File(theFile);
                    myScaleImageView.setTag(file.getName());
                    myImageViewCrop.setVisibility(View.INVISIBLE);
                    myEditCropButton.setText("Save");
                    setEditCropButton(false, myEditCropButton, null, myImageView);
                    myImageView.setVisibility(View.INVISIBLE);
                    myTextViewMessage.setVisibility(View.VISIBLE);
                    myScaleImageView.setVisibility(View.VISIBLE);
                    isScrolling(false);
                    myEditCropButton.setTag(R.string.tag_edit_crop_button_mode, "false");

                } else {
                    Toast.makeText(this, "7023 - Error: Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick is resolved to a file path and sent to SettingImageEditActivity (request
        // 111). A cancelled pick with no data hides the F02 area when no photo remains.
        if (requestCode == 701) {
            if (data != null) {
                String imagepath = CommonUtils.getPath(this, data.getData());
                System.out.println("imagepath........" + imagepath);
                if (imagepath != null && !imagepath.isEmpty()) {
                    Intent intent1 = new Intent(this, SettingImageEditActivity.class);
                    intent1.putExtra("id", "F02");
                    intent1.putExtra("imageUrl", imagepath);
                    intent1.putExtra("schemaJson", mySchemaJsonObject.toString());
                    intent1.putExtra("autoSavePhoto", false);
                    startActivityForResult(intent1, 111);
                } else {
                    Toast.makeText(this, "Error - 6001 : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                hideShowRelativeLayoutF02();
            }
        } else if (requestCode == 702) {
            if (data == null) {
                File file = new File(myTargetImageFilePath);
                if (file != null && file.exists()) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    String filePath = file.getPath();
                    BitmapFactory.decodeFile(filePath, o);
                    o.inSampleSize = CommonUtils.calculateInSampleSize(o, 900, 900, false);
                    if (o.inSampleSize > 1) {
                        Bitmap capturedBitmap = null;
                        FileOutputStream out = null;
                        try {
                            o.inJustDecodeBounds = false;
                            capturedBitmap = BitmapFactory.decodeFile(filePath, o);
                            out = new FileOutputStream(filePath);
                            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (capturedBitmap != null) {
                            capturedBitmap.recycle();
                        }
                    }
                    Intent intent1 = new Intent(this, SettingImageEditActivity.class);
                    intent1.putExtra("id", "F02");
                    intent1.putExtra("imageUrl", myTargetImageFilePath);
                    intent1.putExtra("schemaJson", mySchemaJsonObject.toString());
                    intent1.putExtra("autoSavePhoto", false);
                    startActivityForResult(intent1, 111);
                } else {
                    hideShowRelativeLayoutF02();
                }
            }
        } else if (requestCode == 1020) {
            if (data != null) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    this.finish();
                    return;
                }
                Uri uri = data.getData();
                if (data.getExtras() != null && uri != null) {
                    String path = uri.getPath();
                    CommonUtils.DeleteRecursiveFolder(new File(path), true, true);
                }
            }
        } else if (requestCode == 803) {
            if (data != null && resultCode == RESULT_OK) {
                boolean isError = data.getBooleanExtra("error", false);
                if (!isError) {
                    String jsonstring = data.getStringExtra("contactsJsonPath");
                    mySelectedContactsArrayList = getSelectedContactList(jsonstring);
                    setVisibilityOfMyPhotoAndMyName();
                } else {
                    Toast.makeText(DesignDetailsActivity.this, "Unable to load contacts", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else if (requestCode == 110) {
            if (data != null && resultCode == RESULT_OK) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    this.finish();
                    return;
                }
                boolean result = data.getBooleanExtra("selection", false);
                if (result) {
                    try {
                        String id = data.getStringExtra("Id");
                        String url = data.getStringExtra("Value");
                        setImageToSchemaImageFields(id, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 111) {
            // A successful SettingImageEditActivity result updates F02 and scrolls to it. A cancelled or
            // failed edit hides the F02 area again if no photo file remains.
            if (data != null && resultCode == RESULT_OK) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    this.finish();
                    return;
                }
                boolean result = data.getBooleanExtra("result", false);
                if (result) {
                    String id = data.getStringExtra("id");
                    String url = data.getStringExtra("imageUrl");
                    setImageToSchemaImageFields(id, url);
                    int scrollScaleTop = myRelativeLayoutF02.getTop();
                    myScrollViewDesignDetailsActivityCropPic.scrollTo(0, scrollScaleTop);

                } else {
                    hideShowRelativeLayoutF02();
                }
            }
        } else if (requestCode == 115) {
            if (data != null && resultCode == RESULT_OK) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    this.finish();
                    return;
                }
                boolean result = data.getBooleanExtra("selection", false);
                if (result) {
                    try {
                        String quotes = data.getStringExtra("Quotes");
                        myEditTextF04.setText(quotes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 106) {
            if (data != null) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    this.finish();
                    return;
                }
            }
        }
    }

    /**
     * Request 138 retries the contact list after the permission prompt; if permissions are still
     * missing, an alert explains that contact access is needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 138) {
            boolean status = callDeviceContact();
            if (!status) {
                CommonUtils.showAlertDialogWithFinishActivity(this, "7025 - Error: You need to grant access to Write Contacts.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hides the F02 area, with its delete and edit icons, only when neither the camera target file
     * nor the stored PhotoF02 path exists; used after a cancelled or failed pick so an empty frame
     * is not left on screen.
     */
    public void hideShowRelativeLayoutF02() {
        ImageView myCurrentImageViewF02 = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        boolean isScaleNotPresent = true;
        String checkTagF02 = CommonUtils.getHashmapValueFromKey("PhotoF02", myHashMapImageTag);
        if (checkTagF02 != null && !checkTagF02.isEmpty()) {
            checkTagF02 = checkTagF02.toString();
            File myFileF02 = new File(myTargetImageFilePath);
            File myFileCheckF02 = new File(checkTagF02);
            if (myFileF02.exists() || myFileCheckF02.exists()) {
                isScaleNotPresent = false;
            }
        }
        if (isScaleNotPresent) {
            showF02ImageViewAndEdit(false);
        }
    }

    private void setImageToSchemaImageFields(String id, String url) {

        int default_thumb = R.drawable.default_thumb;
        int damaged_image = R.drawable.damaged_image;
        // Paths outside the storage root are treated as relative to the bundle. This includes the
        // "DUMMY_Photo.jpg" marker, which is prefixed too; the "deleted" marker is kept as it is.
        if (!url.startsWith(root_sd) && !url.equals("deleted")) {
            url = getResources().getString(R.string.bundle_path) + "/" + url;
        }
        // The photo area stays visible only for a real existing file; the dummy marker or a
        // missing file hides it, while the map still records the given path.
        if (id.equals("F02")) {
            myCurrentPhotoImage = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myCurrentPhotoImage, url, default_thumb);
            myHashMapImageTag.put("PhotoF02", url);
            File F02Photo = new File(url);
            if (!CommonUtils.isDummyPhoto(url) && F02Photo.exists()) {
                showF02ImageViewAndEdit(true);
            } else {
                showF02ImageViewAndEdit(false);
            }
        } else if (id.equals("F05")) {
            CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageViewClipartF05, url, default_thumb);
            File F05Photo = new File(url);
            myHashMapImageTag.put("ClipartF05", url);
            // The "deleted" marker hides the views.
            if (url.isEmpty() || url.equals("deleted")) {
                showF05ImageViewAndDelete(false);
            } else {
                showF05ImageViewAndDelete(true);
            }
        } else if (id.equals("F06")) {
            CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageViewClipartF06, url, default_thumb);
            File F06Photo = new File(url);
            myHashMapImageTag.put("ClipartF06", url);
            if (url.isEmpty() || url.equals("deleted")) {
                showF06ImageViewAndDelete(false);
            } else {
                showF06ImageViewAndDelete(true);
            }
        }
    }

    /**
     * Visibility of the F06 clipart and its delete icon together; GONE removes them from the
     * layout.
     */
    private void showF06ImageViewAndDelete(boolean isShow) {
        if (isShow) {
            myImageViewClipartF06.setVisibility(View.VISIBLE);
            myImageViewDeleteF06.setVisibility(View.VISIBLE);
        } else {
            myImageViewClipartF06.setVisibility(View.GONE);
            myImageViewDeleteF06.setVisibility(View.GONE);
        }
    }

    /**
     * Same for the F05 clipart and its delete icon.
     */
    private void showF05ImageViewAndDelete(boolean isShow) {
        if (isShow) {
            myImageViewClipartF05.setVisibility(View.VISIBLE);
            myImageViewDeleteF05.setVisibility(View.VISIBLE);
        } else {
            myImageViewClipartF05.setVisibility(View.GONE);
            myImageViewDeleteF05.setVisibility(View.GONE);
        }
    }

    /**
     * Puts an edited image into the crop flow: copies it to Temp/Crop under the same name, loads a
     * 900x900-bounded decode into the scale view tagged with that name, switches to Save mode,
     * deletes the source file and swaps the bottom buttons for the edit set from
     * EditDesignDetailsFragmentJson.json. An unreadable file only shows a toast.
     */
    public void setImageFromAviary(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();
        String newFile = CommonUtils.SDCardBasePath + "/Temp/Crop/" + fileName;
        try {
            CommonUtils.copyDirectoryOrFile(new File(filePath), new File(newFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageView myCurrentImageViewF02 = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView myCurrentScaleImageViewF02 = (ScaleImageView) myRelativeLayoutF02.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView myCurrentTextViewF02 = (TextView) myRelativeLayoutF02.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button myCurrentButtonF02 = (Button) myRelativeLayoutF02.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myCurrentImageViewCallF02 = (ImageView) myRelativeLayoutF02.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        int photoWidth = 900;
        int photoHeight = 900;
        BitmapFactory.decodeFile(filePath, opt);

        if (opt.outWidth > 0) {

            opt.inSampleSize = CommonUtils.calculateInSampleSize(opt, photoWidth, photoHeight, true);
            opt.inJustDecodeBounds = false;
            //Decode bitmap with inSampleSize set
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
            Log.v("bitmap", bitmap.getWidth() + " " + bitmap.getHeight());

            myCurrentScaleImageViewF02.setImageBitmap(bitmap);
            myCurrentScaleImageViewF02.setTag(fileName);
            myCurrentImageViewCallF02.setVisibility(View.INVISIBLE);
            myCurrentButtonF02.setText("Save");
            setEditCropButton(false, myCurrentButtonF02, null, myCurrentImageViewF02);
            myCurrentImageViewF02.setVisibility(View.INVISIBLE);
            myCurrentTextViewF02.setVisibility(View.VISIBLE);
            myCurrentScaleImageViewF02.setVisibility(View.VISIBLE);
            isScrolling(false);
            myCurrentButtonF02.setTag(R.string.tag_edit_crop_button_mode, "false");
            CommonUtils.DeleteRecursiveFolder(new File(filePath), true, true);

            if (true) {
                String fragmentString = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json", this);
                if (fragmentString != null) {
                    FragmentManager fragmentManager = getFragmentManager();
                    // The fragment added in onCreate is found by its container id and
                    // re-initialised with the new button definitions instead of being replaced.
                    ButtonsFragment fragment = (ButtonsFragment) fragmentManager.findFragmentById(R.id.frameLayoutContainer);
                    fragment.initializeFragment(fragmentString);
                }
            }
        } else {
            Toast.makeText(DesignDetailsActivity.this, "7018 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Forwards the crop task's result (output path, file name, sample size and success flag) to
     * setImageAfterCroppedBitmap.
     */
    @Override
    public void LongRunningCroppedBitmapComplete(String imageSource, String filePath, String fileName, int samplesize, boolean result) {
        setImageAfterCroppedBitmap(filePath, fileName, samplesize, result);
    }

    /**
     * Called when LongRunningRotateBitmap finishes. After an in-place capture myAutoSavePhoto is
     * true, so the crop runs at once; the flag is cleared afterwards so only this capture is saved
     * automatically.
     */
    @Override
    public void LongRunningRotateBitmapComplete(boolean isPhotoSelectionMode, String imageSource, String fileName, String imageSourceFullPath) {
        setImageToScaleViewAfterSelection(isPhotoSelectionMode, imageSource, fileName, imageSourceFullPath);
        if (myAutoSavePhoto) {
            saveClicked();
            myAutoSavePhoto = false;
        }
    }

    /**
     * Shows the prepared file. In photo selection mode the source is decoded within about 900x900
     * into the scale view, which gets the new file name and the sample size as tags, and the
     * screen switches to Save mode with the edit button set. Otherwise the new file becomes
     * PhotoF02 and the source is loaded into the photo view. A source that cannot be read is
     * deleted and an error toast shown.
     */
    void setImageToScaleViewAfterSelection(boolean isPhotoSelectionMode, String srcFile, String newFile, String mySelectedFilePath) {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView myImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView myScaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView myTextViewMessage = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button myEditCropButton = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myImageViewCrop = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        int samplesize = 0;
        if (isPhotoSelectionMode) {
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            int photoWidth = 900;
            int photoHeight = 900;
            BitmapFactory.decodeFile(srcFile, opt);
            if (opt.outWidth > 0) {

                opt.inSampleSize = CommonUtils.calculateInSampleSize(opt, photoWidth, photoHeight, true);
                samplesize = opt.inSampleSize;
                opt.inJustDecodeBounds = false;
                //Decode bitmap with inSampleSize set
                Bitmap bitmap = BitmapFactory.decodeFile(srcFile, opt);
                Log.v("bitmap", bitmap.getWidth() + " " + bitmap.getHeight());

                myScaleImageView.setImageBitmap(bitmap);
                myScaleImageView.setTag(newFile);
                // The sample size is kept on the view so the crop step can map view coordinates
                // back to the full-size image.
                myScaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize, samplesize);
                mySelectedImagePath = mySelectedFilePath;
                myImageView.setVisibility(View.INVISIBLE);
                myScaleImageView.setVisibility(View.VISIBLE);
                myEditCropButton.setTag(R.string.tag_edit_crop_button_mode, "false");
                myEditCropButton.setText("Save");
                setEditCropButton(false, myEditCropButton, null, myImageView);
                myImageViewCrop.setVisibility(View.INVISIBLE);
                myTextViewMessage.setVisibility(View.VISIBLE);
                // myCurrentPhotoImage and myCurrentScaleImageView must be set here;
                // setDetailsImageOfField assigns both before starting the task. When either
                // carries a non-empty tag, the Save button is hidden.
                if ((myCurrentPhotoImage.getTag() != null && !(myCurrentPhotoImage.getTag().toString().isEmpty())) || (myCurrentScaleImageView.getTag() != null && !(myCurrentScaleImageView.getTag().toString().isEmpty()))) {
                    myEditCropButton.setVisibility(View.INVISIBLE);
                }
                isScrolling(false);

                if (true) {
                    String fragmentString = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json", this);
                    if (fragmentString != null) {
                        FragmentManager fragmentManager = getFragmentManager();
                        ButtonsFragment fragment = (ButtonsFragment) fragmentManager.findFragmentById(R.id.frameLayoutContainer);
                        fragment.initializeFragment(fragmentString);
                    }
                }
            } else {
                File srcFile1 = new File(srcFile);
                CommonUtils.DeleteRecursiveFolder(srcFile1, true, true);
                Toast.makeText(DesignDetailsActivity.this, "7019 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
            }
        } else {
            myHashMapImageTag.put("PhotoF02", newFile);
            int default_thumb = R.drawable.default_thumb;
            int damaged_image = R.drawable.damaged_image;
            CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageView, srcFile, default_thumb);
        }
    }

    /**
     * Handles the end of a crop. On success, visibility is decided from the first argument (the
     * dummy marker hides the area) and the photo view loads it, but the map keeps the second
     * argument as PhotoF02. Success or not, the layout returns to Edit mode: photo view shown,
     * scale view and instructions hidden, scrolling on, and the original bottom buttons restored
     * when their definition is known.
     */
    void setImageAfterCroppedBitmap(String newFile1, String newFile2, int samplesize, boolean isCropProcessCompleted) {
        RelativeLayout theRelativeLayout = myRelativeLayoutF02;
        ImageView myImageView = (ImageView) theRelativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView myScaleImageView = (ScaleImageView) theRelativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView myTextViewMessage = (TextView) theRelativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button myEditCropButton = (Button) theRelativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myImageViewCrop = (ImageView) theRelativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        Button myAddInfoButton = (Button) theRelativeLayout.getChildAt(BTN_INFO_POSITION);

        if (isCropProcessCompleted) {

            myHashMapImageTag.put("PhotoF02", newFile1);
            if (CommonUtils.isDummyPhoto(newFile1)) {
                showF02ImageViewAndEdit(false);
            } else {
                showF02ImageViewAndEdit(true);
            }
            myHashMapImageTag.put("PhotoF02", newFile2);
            int default_thumb = R.drawable.default_thumb;
            int damaged_image = R.drawable.damaged_image;
            CommonUtils.loadImageWithGlideWithoutCache(DesignDetailsActivity.this, myImageView, newFile1, default_thumb);
        }
        myEditCropButton.setTag(R.string.tag_edit_crop_button_mode, "true");
        myEditCropButton.setText("Edit");
        setEditCropButton(true, myEditCropButton, myAddInfoButton, myImageView);
        myImageViewCrop.setVisibility(View.INVISIBLE);
        myTextViewMessage.setVisibility(View.GONE);
        myImageView.setVisibility(View.VISIBLE);
        myScaleImageView.setVisibility(View.INVISIBLE);
        isScrolling(true);
        if (myGetFragmentString != null) {
            FragmentManager fragmentManager = getFragmentManager();
            ButtonsFragment fragment = (ButtonsFragment) fragmentManager.findFragmentById(R.id.frameLayoutContainer);
            fragment.initializeFragment(myGetFragmentString);
        }
    }

    /**
     * Reads the contact library's result file. A non-empty "Error" returns an empty list;
     * otherwise the ids and the ShowName and ShowPhoto flags come from RequiredLibDataJson, every
     * contact name is collected, and the first contact's name, id and photo Uri become the
     * single-contact values. A JSON failure returns what was gathered so far.
     */
    private ArrayList<String> getSelectedContactList(String contactJsonPath) {
        ArrayList<String> selectedContactsArrayList = new ArrayList<>();
        String jsonString = CommonUtils.readFile(contactJsonPath);
        try {
            JSONObject contactData = new JSONObject(jsonString);
            String error = CommonUtils.getStringFromJson(contactData, "Error", "");
            if (error.isEmpty()) {
                String requiredLibDataJson = CommonUtils.getStringFromJson(contactData, "RequiredLibDataJson", "");
                JSONObject libJsonObject = new JSONObject(requiredLibDataJson);
                myObjectId = CommonUtils.getStringFromJson(libJsonObject, "ObjectId", "");
                myGroupId = CommonUtils.getStringFromJson(libJsonObject, "GroupId", "");
                String showName = CommonUtils.getStringFromJson(libJsonObject, "ShowName", "");
                if (showName.equals("true")) {
                    myShowSingleName = true;
                } else {
                    myShowSingleName = false;
                }
                String showPhoto = CommonUtils.getStringFromJson(libJsonObject, "ShowPhoto", "");
                if (showPhoto.equals("true")) {
                    myShowSinglePhoto = true;
                } else {
                    myShowSinglePhoto = false;
                }
                JSONArray contacts = contactData.getJSONArray("Contacts");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject contactObj = contacts.getJSONObject(i);
                    String name = CommonUtils.getStringFromJson(contactObj, "Name", "");
                    selectedContactsArrayList.add(name);
                    if (i == 0) {
                        mySingleContactName = name;
                        String id = CommonUtils.getStringFromJson(contactObj, "ContactId", "0");
                        mySingleContactId = Long.parseLong(id);
                        mySingleContactPhoto = CommonUtils.getStringFromJson(contactObj, "PhotoUri", "");
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return selectedContactsArrayList;
    }

    /**
     * Opens the contact's full-size display photo through the Contacts provider and decodes it. A
     * contact without such a photo raises an IOException, which gives null, as does an undecodable
     * stream; the descriptor is closed in every case.
     */
    public Bitmap getDisplayPhotoUri(long contactId) {
        Uri defaultPhotoUri =
                Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        contactId), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

        AssetFileDescriptor fd = null;
        try {
            fd = getContentResolver().
                    openAssetFileDescriptor(defaultPhotoUri, "r");
            InputStream photoDataStream = fd.createInputStream();

            if (photoDataStream != null) {
                Bitmap contactBitmap = BitmapFactory.decodeStream(photoDataStream);
                photoDataStream.close();
                if (contactBitmap != null) {
                    return contactBitmap;

                }
            }
        } catch (IOException e) {
            // no display photo available for the contact
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Applies the picked contact: the name fills F03 when ShowName was true and is cleared
     * otherwise. A photo is saved to Contacts/Contact.png only while the F02 buttons are visible,
     * trying the full-size display photo first and then the thumbnail from PhotoUri. A saved photo
     * opens SettingImageEditActivity with request 111.
     */
    void setVisibilityOfMyPhotoAndMyName() {

        if (myShowSingleName) {
            myEditTextF03.setText(mySingleContactName);
        } else {
            myEditTextF03.setText("");
        }

        String outputFile = "";
        Bitmap photo = getDisplayPhotoUri(mySingleContactId);
        FileOutputStream out = null;
        if (photo != null && myRelativeLayoutButtons02.getVisibility() == View.VISIBLE) {
            try {
                File file = new File(CommonUtils.SDCardBasePath + "/Contacts", "Contact.png");
                out = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                outputFile = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (outputFile.isEmpty()) {
            if (!mySingleContactPhoto.isEmpty() && myRelativeLayoutButtons02.getVisibility() == View.VISIBLE) {
                File fileNew = new File(mySingleContactPhoto);
                Uri uri = Uri.parse(mySingleContactPhoto);
                Bitmap rowPhoto = null;
                rowPhoto = openPhoto(uri);
                try {
                    File file = new File(CommonUtils.SDCardBasePath + "/Contacts", "Contact.png");
                    out = new FileOutputStream(file);
                    rowPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
                    outputFile = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Any saved contact photo goes through SettingImageEditActivity and returns with code 111, like a
        // normal photo.
        if (!outputFile.isEmpty()) {

            Intent intent1 = new Intent(DesignDetailsActivity.this, SettingImageEditActivity.class);
            intent1.putExtra("id", "F02");
            intent1.putExtra("imageUrl", outputFile);
            intent1.putExtra("schemaJson", mySchemaJsonObject.toString());
            intent1.putExtra("autoSavePhoto", false);
            startActivityForResult(intent1, 111);
        }
    }

    /**
     * Reads the PHOTO blob from the first row of the Uri and decodes it; no cursor, no row or a
     * null blob returns null, and the cursor is always closed.
     */
    public Bitmap openPhoto(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Loads company.json into myDefaultCompanyJSONObject and, when it loads, takes its
     * "CameraType" into CommonUtils.SelectedCameraType with entry 0 of CameraType as default. The
     * return value is always empty.
     */
    private String readCompanyJson() {
        myDefaultCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this, "company.json");
        if (myDefaultCompanyJSONObject != null) {
            CommonUtils.SelectedCameraType = CommonUtils.getStringFromJson(myDefaultCompanyJSONObject, "CameraType", CommonUtils.CameraType.get(0).toString());
        }
        return "";
    }


    /**
     * Shows or removes the F02 area with its delete and edit icons as one unit.
     */
    public void showF02ImageViewAndEdit(boolean isShow) {
        if (isShow) {
            myImageViewDeleteF02.setVisibility(View.VISIBLE);
            myImageViewEditF02.setVisibility(View.VISIBLE);
            myRelativeLayoutF02.setVisibility(View.VISIBLE);
        } else {
            myImageViewDeleteF02.setVisibility(View.GONE);
            myImageViewEditF02.setVisibility(View.GONE);
            myRelativeLayoutF02.setVisibility(View.GONE);
        }
    }


    /**
     * Confirms removal of the F05 clipart. Removal stores the "deleted" marker in the preferences
     * and the map rather than deleting a file, so the clipart stays hidden on the next visit and
     * doneClick returns "deleted" for F05.
     */
    private void deleteDialogtTitle(final Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_title);

        TextView text = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);

        Button btDelete = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);

        Button btCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.setSettingPreference(ctx, "F05Title", "deleted");
                setImageToSchemaImageFields("F05", "deleted");
                dialog.cancel();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same confirmation for F06: the "deleted" marker goes to the F06Message preference and the
     * map.
     */
    private void deleteDialogtMessage(final Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_message);

        TextView text = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);

        Button btDelete = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);

        Button btCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.setSettingPreference(ctx, "F06Message", "deleted");
                setImageToSchemaImageFields("F06", "deleted");
                dialog.cancel();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Confirms removal of the photo by storing the "DUMMY_Photo.jpg" marker in the F02Photo
     * preference and the map; setImageToSchemaImageFields then hides the area, and doneClick
     * checks the value with CommonUtils.isDummyPhoto.
     */
    private void deleteDialogCall(final Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);

        Button btDelete = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);

        Button btCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.setSettingPreference(ctx, "F02Photo", "DUMMY_Photo.jpg");
                setImageToSchemaImageFields("F02", "DUMMY_Photo.jpg");
                dialog.cancel();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Background rotation with a progress dialog. With isCropRotate false, doInBackground rotates
     * Temp/Crop/<mySelectedType>.<ext> by 90 degrees in place and onPostExecute reloads it into
     * the scale view. With true, no file is touched and onPostExecute swaps the crop aspect ratios
     * and resizes the photo views. Any failure ends with an error toast.
     */
    private class LongRunningPhotoRotate extends AsyncTask<String, String, String> {
        private boolean myIsCropRotate;
        protected ProgressDialog progressDlg;
        private String mySrcFilePath = "";
        private String myScaleImageViewFilePath;

        public LongRunningPhotoRotate(String progressMessage, boolean isCropRotate) {
            myIsCropRotate = isCropRotate;
            progressDlg = new ProgressDialog(DesignDetailsActivity.this, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(progressMessage);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            ImageView myCurrentImageViewF02 = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);

            // The photo view's tag names the selected file; it is read here on the UI thread only
            // to find the extension, which defaults to "jpg" when there is no tag.
            if (myCurrentImageViewF02.getTag() != null && !(myCurrentImageViewF02.getTag().toString().isEmpty())) {
                mySrcFilePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + myCurrentImageViewF02.getTag().toString();
            }

            progressDlg.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            boolean isRotate = true;

            // Crop-rotate only swaps the ratios in onPostExecute, the file is rotated otherwise
            if (!myIsCropRotate) {
                String extension = "jpg";
                if (!mySrcFilePath.isEmpty()) {
                    extension = MimeTypeMap.getFileExtensionFromUrl(mySrcFilePath);
                    if (extension.isEmpty()) {
                        int t = mySrcFilePath.lastIndexOf(".");
                        if (t > 0) {
                            extension = mySrcFilePath.substring(t + 1, mySrcFilePath.length());
                        }
                    }
                }
                String fileName = mySelectedType + "." + extension;
                myScaleImageViewFilePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + fileName;

                File file = new File(myScaleImageViewFilePath);
                if (file.exists()) {

                    // Camera id 0 is compared against the front-facing constant in
                    // rotateJpegBitmap, so the image is rotated 90 degrees without mirroring.
                    int CameraDisplayOrientation = 90;
                    int currentCameraId = 0;
                    Bitmap bitmap = null;
                    Bitmap rotatedBitmap = null;
                    FileOutputStream out = null;
                    try {
                        bitmap = BitmapFactory.decodeFile(myScaleImageViewFilePath);
                        if (bitmap == null) {
                            isRotate = false;
                        } else {
                            rotatedBitmap = rotateJpegBitmap(bitmap, CameraDisplayOrientation, currentCameraId);
                            if (rotatedBitmap == null) {
                                isRotate = false;
                            } else {
                                out = new FileOutputStream(myScaleImageViewFilePath);
                                // The rotated image replaces the working file as JPEG quality 90;
                                // a false result from compress counts as a failed rotation.
                                if (!rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                                    isRotate = false;
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        isRotate = false;
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        isRotate = false;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        isRotate = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        isRotate = false;
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    if (bitmap != null) {
                        // Both bitmaps are recycled after the write; the identity check avoids
                        // recycling the same object twice when rotation returned its input.
                        if (bitmap != rotatedBitmap) {
                            bitmap.recycle();
                        }
                    }
                    if (rotatedBitmap != null) {
                        rotatedBitmap.recycle();
                    }
                    bitmap = null;
                    rotatedBitmap = null;
                    out = null;
                    System.gc();
                } else {
                    isRotate = false;
                }
            }
            // "1" means the file was rotated, or that nothing needed rotating in crop-rotate mode;
            // "0" means failure. onPostExecute sets "2" only after it also updated the views, and
            // anything else shows the error toast.
            return ((isRotate) ? "1" : "0");
        }

        @Override
        protected void onPostExecute(String downloadedData) {

            String mFileContent = "0";

            RelativeLayout theRelativeLayout = myRelativeLayoutF02;
            ScaleImageView myCurrentScaleImageViewF02 = (ScaleImageView) theRelativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
            ImageView myCurrentImageViewF02 = (ImageView) theRelativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            boolean isPhotoSelectionMode = myCurrentImageViewF02.getTag(R.string.tag_browse_type).equals("Browse-Photo");
            if (downloadedData.equals("1")) {
                if (myIsCropRotate) {
                    mFileContent = "2";
                    // Crop-rotate swaps the width and height ratios and refits them into
                    // ImageViewMaxWidthHeight. For example, ratios 3:4 become 4:3; with a maximum
                    // of 300 the factor is 300/4 = 75, giving 300x225 before dp conversion.
                    float tempSelectedWidthRatio = CommonUtils.selectedWidthRatio;
                    CommonUtils.selectedWidthRatio = CommonUtils.selectedHeightRatio;
                    CommonUtils.selectedHeightRatio = tempSelectedWidthRatio;

                    float myAspectRatio = 1.0f;
                    if (CommonUtils.selectedWidthRatio > CommonUtils.selectedHeightRatio) {
                        myAspectRatio = CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedWidthRatio;
                    } else {
                        myAspectRatio = CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedHeightRatio;
                    }
                    CommonUtils.requiredImageViewWidthInPixel = Math.round(myAspectRatio * CommonUtils.selectedWidthRatio);
                    CommonUtils.requiredImageViewHeightInPixel = Math.round(myAspectRatio * CommonUtils.selectedHeightRatio);
                    RelativeLayout.LayoutParams imageParams1 = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(DesignDetailsActivity.this, CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(DesignDetailsActivity.this, CommonUtils.requiredImageViewHeightInPixel));

                    imageParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    imageParams1.setMargins(0, CommonUtils.dpsToPixal(DesignDetailsActivity.this, 40), 0, 0);
                    myCurrentImageViewF02.setLayoutParams(imageParams1);
                    myCurrentScaleImageViewF02.setLayoutParams(imageParams1);
                } else if (isPhotoSelectionMode) {
                    final BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(myScaleImageViewFilePath, opt);

                    if (opt.outWidth > 0) {
                        // The sample size is computed for a target equal to the image's own longer
                        // side, so the rotated file reloads at full size unless
                        // calculateInSampleSize decides otherwise.
                        int photoWidth = Math.max(opt.outHeight, opt.outWidth);
                        if (photoWidth > 0) {

                            opt.inSampleSize = CommonUtils.calculateInSampleSize(opt, photoWidth, photoWidth, true);
                            int samplesize = opt.inSampleSize;
                            opt.inJustDecodeBounds = false;
                            //Decode bitmap with inSampleSize set
                            Bitmap bitmap = BitmapFactory.decodeFile(myScaleImageViewFilePath, opt);

                            myCurrentScaleImageViewF02.setImageBitmap(bitmap);
                            myCurrentScaleImageViewF02.setTag(R.string.tag_scale_imageview_bitmap_samplesize, samplesize);
                            mFileContent = "2";

                        }
                    }
                }
            }
            progressDlg.dismiss();
            if (!mFileContent.equals("2")) {
                Toast.makeText(DesignDetailsActivity.this, "Error: Could not rotate the Photo.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the saved organisation name and phone from the company JSON into the From boxes and
     * reports true.
     */
    boolean setCompanyJsonValues() {
        String fromName = "";
        String fromPhone = "";
        fromName = CommonUtils.getStringFromJson(myDefaultCompanyJSONObject, "Organization-Authority-Name", "");
        fromPhone = CommonUtils.getStringFromJson(myDefaultCompanyJSONObject, "Organization-Authority-Phone", "");
        myEditTextFrom01.setText(fromName);
        myEditTextFrom02.setText(fromPhone);
        return true;
    }

    private void loadInterstitialAd() {

    }
}
