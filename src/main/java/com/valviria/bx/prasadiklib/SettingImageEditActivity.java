/*
 * Lets the user pick, shoot, rotate and crop one photo, then hands the resulting file path back to
 * the calling activity. onCreate builds the photo field as thirteen views in a RelativeLayout, and
 * later methods find them by child index through the *_POSITION constants. A chosen or captured
 * file goes to setDetailsImageOfField, whose rotate task calls back to show it in the
 * ScaleImageView for cropping. Save starts a crop task whose callback stores the cropped path
 * under "PhotoSettings" in myHashMapImageTag, which doneClick then copies out. The in-place camera
 * keeps its views and Camera in the myCurrent* fields until closed.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives button clicks from ButtonsFragment and the completion callbacks of the rotate and crop
 * tasks, and sends them on to setImageToScaleViewAfterSelection and setImageAfterCroppedBitmap.
 */
public class SettingImageEditActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler, LongRunningRotateBitmap.LongRunningRotateBitmapHandler, LongRunningCroppedBitmap.LongRunningCroppedBitmapHandler {

    private Button myButtonBrowseF02;
    private RelativeLayout myRelativeLayoutF02;
    /**
     * addNew scrolls this view; isScrolling looks the same scroll view up by id each time instead
     * of using this field.
     */
    LockableScrollView myScrollViewPhotoEditCropPic;

    /**
     * Filled by readCompanyJson from "company.json"; null when that load returns null, in which
     * case the camera type setting is left unchanged.
     */
    JSONObject myCompanyJSONObject = null;
    String root_sd = "";
    /**
     * myId is echoed back as the "id" extra by doneClick; myImageUrl is the first photo loaded
     * when the activity starts.
     */
    String myId = "", myImageUrl = "";

    /**
     * The myCurrent* fields below are filled together by callInPlaceCameraInFragment. A non-null
     * camera frame layout means the in-place camera is shown, which onResume, the touch handler
     * and handleZoom all check. Touching outside the camera and taking a picture set them back to
     * null.
     */
    private FrameLayout myCurrentCameraFrameLayout;  // FrameLayout for RelativeLayoutF02
    private ImageView myCurrentCameraSnapButton; // Snap button for RelativeLayoutF02
    private ImageView myImageViewScaleCall; // Scale call button for RelativeLayoutF02
    private ImageView myCurrentCameraChangeButton; // Camera change button for RelativeLayoutF02
    private ImageView myCurrentPhotoImage; // ImageView Photo Field
    private View myViewSquare; // Square View for RelativeLayoutF02
    private View myViewSquareFaceDetection; // Square View for Face Detection
    private Button myEditCropButton;

    private TextView myCurrentPhotoImageTextHint; // Photo TextView Field Hint

    private ScaleImageView myCurrentScaleImageView; // ScaleImageView for RelativeLayoutF02 Photo

    private ShowCamera myShowCamera;
    /**
     * Opened only through isCameraAvailiable and released only through clearCamera, which also
     * sets it to null so the null checks elsewhere mean "no open camera".
     */
    private Camera myCameraObject; // Camera Object

    /**
     * The camera id starts at 0 and the change button toggles it between 0 and 1. The display
     * orientation is kept so the captured JPEG can be rotated by the same angle in
     * rotateJpegBitmap.
     */
    private int myCurrentCameraId, myCameraDisplayOrientation;  // Camera Id and display orientation for RelativeLayoutF02 Photo
    /**
     * Distance in pixels between the first two pointers at the last pinch event; handleZoom
     * compares each new distance against it.
     */
    private float myFingerSpace; // Finger Space for camera zoom

    /**
     * mySelectedImagePath holds the source path of the image being edited; saveClicked takes the
     * extension for the cropped file name from it.
     */
    private String myOutputFilePath = null, mySelectedImagePath = "";

    /**
     * Child indexes inside myRelativeLayoutF02. addDesignDetailsImageView adds the views in this
     * exact order, and every getChildAt cast in the class depends on it, so changing a value or
     * the add order gives ClassCastExceptions or the wrong view.
     */
    final int IMAGE_VIEW_FIELD_POSITION = 0,
            FRAME_LAYOUT_FIELD_POSITION = 1,
            IMAGE_BUTTON_CAMERA_SNAP_POSITION = 2,
            IMAGE_BUTTON_CAMERA_CHANGE_POSITION = 3,
            TEXT_VIEW_FIELD_POSITION = 4,
            SCALE_IMAGE_VIEW_FIELD_POSITION = 5,
            IMAGEVIEW_SCALE_CALL_IMAGE_POSITION = 6,
            BTN_INFO_POSITION = 7,
            BTN_EDIT_CROP_POSITION = 8,
            VIEW_SQUARE_POSITION = 9,
            VIEW_SQUARE_FACE_DETECTION = 10,
            TEXT_VIEW_MSG_POSITION = 11,
            TEXT_VIEW_CAPTION_POSITION = 12;

    String myGetFragmentString;
    /**
     * Base file name for every temp file: "SettingLogo.<ext>" under Temp/PhotoEditCrop, and the
     * folder name under InputImage.
     */
    String mySelectedType = "SettingLogo";
    /**
     * Set in addDesignDetailsImageView to Temp/PhotoEditCrop/SettingLogo.jpg; the camera snap and
     * the external camera write here, and backClicked deletes it.
     */
    String myTargetImageFilePath = "";
    /**
     * addNew returns at once while this is false; onCreate sets it to true.
     */
    boolean editMode = false;
    /**
     * Passed unchanged to the crop task as its minimum size; both stay 0 in this class.
     */
    int minWidth = 0, minHeight = 0;
    /**
     * Maps "PhotoSettings" to the path of the last cropped image, which cropClicked, advanceClick,
     * doneClick and setImageToScaleViewAfterSelection read back. Created in onCreate before any
     * task can call back into it.
     */
    private HashMap<String, String> myHashMapImageTag = null;
    /**
     * Consumed once: the first rotate completion triggers saveClicked and then clears this flag.
     */
    boolean myAutoSavePhoto = false;

    /**
     * These defaults are overwritten in onCreate whenever extras exist, even when the size keys
     * are missing.
     */
    int myImageWidth = 200, myImageHeight = 200;
    boolean myIsImageChangeFromAvairy = false;
    /**
     * addNew compares this with entries 1 and 2 of CommonUtils.PhotoSource to pick gallery, camera
     * or the chooser dialog.
     */
    String photoSource = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or those calls return null.
        setContentView(R.layout.activity_setting_image_edit);

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);
        root_sd = Environment.getExternalStorageDirectory().toString();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myImageUrl = bundle.getString("imageUrl");
            myId = bundle.getString("id");
            // Bundle.getBoolean returns false and getInt returns 0 for a missing key, so an intent
            // without size extras sets both sizes to 0, not 200.
            myAutoSavePhoto = bundle.getBoolean("autoSavePhoto");
            // Getting value of image height and width
            myImageWidth =  bundle.getInt("image_width");
            myImageHeight = bundle.getInt("image_height");
            // A design's photo (DesignDetailsActivity) takes its size from the schema's field Format "WxH"
            String mySchemaJson = bundle.getString("schemaJson");
            if (mySchemaJson != null) {
                try {
                    // Every field whose "Id" equals myId is applied in turn, so with duplicate ids
                    // the last match wins.
                    JSONArray myFields = new JSONObject(mySchemaJson).getJSONArray("Fields");
                    for (int i = 0; i < myFields.length(); i++) {
                        if (CommonUtils.getStringFromJson(myFields.getJSONObject(i), "Id", "").equals(myId)) {
                            // A Format of "1200x800" splits into "1200" and "800", giving width
                            // 1200 and height 800; Float.parseFloat also accepts "1200.5", which
                            // the cast truncates to 1200.
                            String[] myFormat = CommonUtils.getStringFromJson(myFields.getJSONObject(i), "Format", "").split("x");
                            myImageWidth = (int) Float.parseFloat(myFormat[0]);
                            myImageHeight = (int) Float.parseFloat(myFormat[1]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        myHashMapImageTag = new HashMap<>();

        // Sets CommonUtils.SelectedCameraType from the company file before any photo chooser can
        // be opened.
        readCompanyJson();

        myRelativeLayoutF02 = (RelativeLayout) findViewById(R.id.relativeLayoutF02);
        Integer mRemoveViewId = Integer.parseInt("22");
        myScrollViewPhotoEditCropPic = (LockableScrollView) findViewById(R.id.scrollViewSettingImageEditCropPic);
        // Setting Photo Field
        myButtonBrowseF02 = (Button) findViewById(R.id.imageViewBrowseF02);
        myRelativeLayoutF02.setId(mRemoveViewId);
        editMode = true;
        myFingerSpace = 0;

        minWidth = 0;
        minHeight = 0;

        // Must run before setDetailsImageOfField below, which reads these views by index.
        addDesignDetailsImageView(); //Add Resources in Relative Layout Design Details

        findViewById(R.id.buttonBackSettingImageEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        // Starts the rotate task on the incoming image; its result arrives later in
        // LongRunningRotateBitmapComplete.
        setDetailsImageOfField(myImageUrl);
        // Set the bottom Frame Layout height

        FrameLayout myFrameLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams params = myFrameLayout.getLayoutParams();
        // The button container height comes from a shared CommonUtils value.
        params.height = CommonUtils.cuBottomViewHeight;
        myFrameLayout.setLayoutParams(params);

        // Only on a fresh start: after recreation the FragmentManager restores the existing
        // ButtonsFragment, so adding it again would stack a second copy. In that case
        // myGetFragmentString stays null.
        if (savedInstanceState == null)
        {
            String getData = "PhotoEditFragmentJson.json"; // Get Json Data From Asset Folder

            // Kept in a field because setImageAfterCroppedBitmap reloads the fragment with this
            // same JSON after each crop.
            myGetFragmentString = CommonUtils.readFileFromAssets(getData, this);
            /*
             * When Activity is created, add the ButtonsFragment to
             * the frameLayoutContainer FrameLayout
             */
            // Instantiate a new ButtonsFragment
            ButtonsFragment buttonsFragment = new ButtonsFragment();

            // Pass Json string to ButtonsFragment
            Bundle args = new Bundle();
            args.putString("fragmentString", myGetFragmentString);
            buttonsFragment.setArguments(args);

            getFragmentManager().beginTransaction()
                    .add(R.id.frameLayoutContainer, buttonsFragment)
                    .commit();
        }
    }
    /**
     * Discard the temporary photo and close with a negative result
     */
    private void backClicked() {
        // Removes the temp target file so a cancelled edit leaves nothing behind for the next
        // session.
        CommonUtils.DeleteRecursiveFolder(new File(myTargetImageFilePath), true, true);
        Intent data = new Intent();
        data.putExtra("result", false);
        // The result code is RESULT_OK either way, so the caller tells cancel from done by the
        // "result" extra, not by the result code.
        setResult(RESULT_OK, data);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Hardware back goes through the same cancel path, so it also deletes the temp file and
        // returns "result" false.
        backClicked();
    }
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
        // onPause released the camera but left the frame layout field set, so a set frame with no
        // camera means the preview was open when the activity paused and is reopened here.
        if (myCurrentCameraFrameLayout != null && myCameraObject == null) {
            callInPlaceCameraInFragment(null);
        }
    }
    @Override
    protected void onPause() {
        // Releases the camera in onPause so other apps can open it; the frame layout field is kept
        // on purpose for onResume.
        if (myCurrentCameraFrameLayout != null) {
            clearCamera(myCurrentCameraFrameLayout);
        }
        super.onPause();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Runs before any child view sees the event, so camera gestures are handled first; only a
        // true result stops normal dispatch.
        if (onActivityTouchEvent(motionEvent)) {
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }
    public boolean onActivityTouchEvent(MotionEvent motionEvent) {
        boolean consumed = false;


        // Without an open camera and preview, every touch takes normal dispatch.
        if (myCurrentCameraFrameLayout == null || myShowCamera == null) {
            return false;
        }
        if (myCameraObject == null) {
            return false;
        }
        // rect is the face square, rect2 the outer square, rect3 the preview frame, rect4 the snap
        // button and rect5 the change button, all in global screen coordinates.
        Rect rect = new Rect();
        Rect rect2 = new Rect();
        Rect rect4 = new Rect();
        Rect rect5 = new Rect();
        Rect rect3 = new Rect();

        myCurrentCameraSnapButton.getGlobalVisibleRect(rect4);
        myCurrentCameraChangeButton.getGlobalVisibleRect(rect5);
        myCurrentCameraFrameLayout.getGlobalVisibleRect(rect3);

        myViewSquare.getGlobalVisibleRect(rect2);
        myViewSquareFaceDetection.getGlobalVisibleRect(rect);
        // A touch outside all five camera views closes the camera and goes back to the photo view.
        // The event is not consumed, so the touched view still receives it.
        if (!rect3.contains((int) motionEvent.getX(), (int) motionEvent.getY()) && !rect4.contains((int) motionEvent.getX(), (int) motionEvent.getY()) && !rect2.contains((int) motionEvent.getX(), (int) motionEvent.getY()) && !rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()) && !rect5.contains((int) motionEvent.getX(), (int) motionEvent.getY()))
        {

            clearCamera(myCurrentCameraFrameLayout);

            myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);
            myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
            myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
            myViewSquare.setVisibility(View.INVISIBLE);
            myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
            myCurrentScaleImageView.setVisibility(View.INVISIBLE);
            myCurrentPhotoImage.setVisibility(View.VISIBLE);
            myCurrentPhotoImageTextHint.setVisibility(View.VISIBLE);

            // Nulling these ends camera mode for onResume, handleZoom and this method; the scale
            // view, edit button and scale-call fields are left set.
            myCurrentCameraFrameLayout = null;
            myCurrentCameraSnapButton = null;
            myCurrentCameraChangeButton = null;
            myViewSquare = null;
            myViewSquareFaceDetection = null;
            myCurrentPhotoImage = null;
            myCurrentPhotoImageTextHint = null;
            myCurrentScaleImageView = null;
            // Scrolling was locked while the camera was shown; unlocking it lets the page scroll
            // again.
            isScrolling(true);
        }
        else if (rect3.contains((int) motionEvent.getX(), (int) motionEvent.getY()))
        {
            Camera.Parameters parameters = myCameraObject.getParameters();
            int action = motionEvent.getActionMasked();
            // A single finger in the preview is not consumed, so taps still reach the normal view
            // dispatch.
            if (motionEvent.getPointerCount() <= 1)
            {
                return consumed;
            }
            // ACTION_POINTER_DOWN records the starting finger gap. ACTION_MOVE compares the new gap
            // with the last one to zoom.
            if (action == MotionEvent.ACTION_POINTER_DOWN)
            {
                myFingerSpace = getFingerSpacing(motionEvent);
            }
            else if (action == MotionEvent.ACTION_MOVE && parameters.isZoomSupported())
            {
                myCameraObject.cancelAutoFocus();
                handleZoom(motionEvent, parameters);
            }
            consumed = true;
        }
        else
        {
            // Touches on the snap or change buttons or on the squares fall through, so the button
            // click listeners still fire.
            return consumed;
        }
        // consumed is true only after a multi-finger event inside the preview frame, even when the
        // action was neither pointer-down nor move.
        return consumed;
    }
    /**
     * Returns the straight-line distance between pointers 0 and 1; pointers at (100,100) and
     * (400,500) give sqrt(300² + 400²) = 500 pixels.
     */
    private float getFingerSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }
    /**
     * Moves zoom by one step per move event in the pinch direction, limited to 0..getMaxZoom().
     * With a last spacing of 200, a new spacing of 220 and zoom 3 of max 10, zoom becomes 4. Equal
     * spacings leave zoom unchanged.
     */
    private void handleZoom(MotionEvent motionEvent, Camera.Parameters parameters) {

        if (myCurrentCameraFrameLayout == null || myShowCamera == null) {
            return;
        }
        if (myCameraObject == null) {
            return;
        }
        int maxZoom = parameters.getMaxZoom();
        int zoom = parameters.getZoom();
        float fingerSpacing = getFingerSpacing(motionEvent);
        if (fingerSpacing > myFingerSpace) {
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (fingerSpacing < myFingerSpace && zoom > 0) {
            zoom--;
        }
        // Storing the new spacing means the next move compares with this one, not with the
        // starting gap, so a slow, steady pinch keeps stepping.
        myFingerSpace = fingerSpacing;
        parameters.setZoom(zoom);
        myCameraObject.setParameters(parameters);
    }



    /**
     * Builds the thirteen field views, sets their sizes, tags and click listeners, and adds them
     * to myRelativeLayoutF02 at their *_POSITION indexes. It also sets myTargetImageFilePath, and
     * it must run before any method that calls getChildAt on the layout.
     */
    void addDesignDetailsImageView() {

        //_____________ Add TextView "Photo: " ______________________________________________________________________
        TextView mTextView = new TextView(this);
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpsToPixal(this, 40)));
        mTextView.setText("Photo:");
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setTextSize(18);

        mTextView.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        mTextView.setVisibility(View.INVISIBLE);


        ImageView myImageView = new ImageView(this);
        // Ids are set so RelativeLayout rules such as BELOW and ALIGN_LEFT can refer to these
        // views; the rules below use the image view and frame layout ids.
        myImageView.setId(Integer.parseInt("10"));
        ScaleImageView myScaleImageView = new ScaleImageView(this);
        myScaleImageView.setId(Integer.parseInt("30"));
        Button myEditCropButton = new Button(this);
        myEditCropButton.setId(Integer.parseInt("20"));


        ImageView myScaleImageCall = new ImageView(this);
        myScaleImageCall.setId(Integer.parseInt("21"));
        // Two tags are used: the keyed tag holds the edit/save mode string, and the plain tag
        // holds an index string that the edit button's click handler parses.
        myScaleImageCall.setTag(R.string.tag_edit_crop_button_mode, "true");
        myScaleImageCall.setTag("0");

        myScaleImageCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        myScaleImageCall.setImageResource(R.drawable.scaleimage);
        myScaleImageCall.setVisibility(View.INVISIBLE);

        Button btnInfo = new Button(this);
        btnInfo.setId(Integer.parseInt("22"));
        btnInfo.setTag(R.string.tag_edit_crop_button_mode, "true");
        btnInfo.setTag("0");

        btnInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        btnInfo.setText("i");
        btnInfo.setVisibility(View.INVISIBLE);

        // Styles the scale view and Edit button and attaches the Edit/Save click handler with
        // index tag "0".
        setScaleImageViewAndEditCropButton(myEditCropButton, myScaleImageView, 0, "Browse-Photo");

        //------------------------------------------------------------

        myImageView.setImageResource(R.drawable.browse_photo);
        myImageView.setEnabled(true);
        myImageView.setPadding(2, 2, 2, 2);
        myImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        // The browse type tag is read by cropClicked, advanceClick, setDetailsImageOfField and the
        // rotate task to choose their branch.
        myImageView.setTag(R.string.tag_browse_type, "Browse-Photo");


        // Set Path to save Target Image Path
        myTargetImageFilePath = CommonUtils.SDCardBasePath + "/Temp" + "/PhotoEditCrop/" + mySelectedType + ".jpg";

        // The scale-call icon restarts editing from the last cropped file through cropClicked.
        myScaleImageCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropClicked();
            }
        });


        // Tapping the photo opens the photo source choice; the browse button is passed as the
        // anchor view.
        myImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNew(myButtonBrowseF02);

            }
        });

        // Field layout
        final FrameLayout mFrameLayout = new FrameLayout(this);
        mFrameLayout.setId(Integer.parseInt("11"));
        // The preview frame starts at 200 × 300 dp; callInPlaceCameraInFragment later resizes it
        // to the camera's aspect ratio.
        RelativeLayout.LayoutParams mFrameLayoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300));
        mFrameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mFrameLayoutParams.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
        mFrameLayout.setLayoutParams(mFrameLayoutParams);
        mFrameLayout.setVisibility(View.INVISIBLE);
        // Camera button and change button
        final ImageView myCameraSnapButtonImage = new ImageView(this);
        myCameraSnapButtonImage.setId(Integer.parseInt("12"));
        myCameraSnapButtonImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        final ImageView myCameraChangeButtonImage = new ImageView(this);
        myCameraChangeButtonImage.setId(Integer.parseInt("13"));
        myCameraChangeButtonImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        myCameraSnapButtonImage.setImageResource(R.drawable.camera);
        myCameraChangeButtonImage.setImageResource(R.drawable.switchcamera);
        // These button sizes are 75 raw pixels, not dp, so they look smaller on dense screens.
        RelativeLayout.LayoutParams snapButtonParms = new RelativeLayout.LayoutParams(75, 75);
        snapButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        snapButtonParms.addRule(RelativeLayout.ALIGN_LEFT, mFrameLayout.getId());
        RelativeLayout.LayoutParams changeButtonParms = new RelativeLayout.LayoutParams(75, 75);
        changeButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        changeButtonParms.addRule(RelativeLayout.ALIGN_RIGHT, mFrameLayout.getId());
        myCameraChangeButtonImage.setLayoutParams(changeButtonParms); //causes layout update
        myCameraSnapButtonImage.setLayoutParams(snapButtonParms); //causes layout update

        // Only the JPEG callback is passed; capturedIt gets the encoded bytes once the picture is
        // taken.
        myCameraSnapButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCameraObject != null) {
                    myCameraObject.takePicture(null, null, capturedIt);
                }
            }
        });

        myCameraChangeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old preview is detached and the camera released before the other id is
                // opened, since the old camera must be released before a new one can be opened.
                mFrameLayout.removeView(myShowCamera);//remove the previous camera
                clearCamera(mFrameLayout);
                if (myCurrentCameraId == 0) {
                    myCurrentCameraId = 1;//set camera to front
                } else {
                    myCurrentCameraId = 0;//set camera to back
                }

                callInPlaceCameraInFragment(null);

            }
        });
        myCameraSnapButtonImage.setVisibility(View.INVISIBLE);
        myCameraChangeButtonImage.setVisibility(View.INVISIBLE);

        //______________ TextView Add Photo ______________________________________________

        TextView mTextViewAddPhoto = new TextView(this);
        mTextViewAddPhoto.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300)));
        mTextViewAddPhoto.setText("Tap to select photo");
        mTextViewAddPhoto.setEnabled(false);
        mTextViewAddPhoto.setGravity(Gravity.CENTER_HORIZONTAL);


        try {
            // Computes CommonUtils.requiredImageViewWidthInPixel and
            // requiredImageViewHeightInPixel from the requested image size; a failure is only
            // logged, leaving whatever values those fields already held.
            CommonUtils.setRequiredWidthAndHeight(myImageWidth, myImageHeight);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //_________________________ImageVIew _ Browse Photo_DefaultF02

        //      Set required width and height
        RelativeLayout.LayoutParams mImageLayoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel));


        mImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        mImageLayoutParams.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
        // The same LayoutParams instance is given to the image view, scale view and hint text, so
        // all three fill one box of the required size.
        myImageView.setLayoutParams(mImageLayoutParams);

        //_______ScaleImageView_______
        myScaleImageView.setLayoutParams(mImageLayoutParams);
        myScaleImageView.setVisibility(View.INVISIBLE);

        mTextViewAddPhoto.setLayoutParams(mImageLayoutParams);
        mTextViewAddPhoto.setGravity(Gravity.CENTER_HORIZONTAL);


        // Set Info Button
        RelativeLayout.LayoutParams mEditCropRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtils.dpsToPixal(this, 40));
        mEditCropRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mEditCropRelativeLayoutParams.addRule(RelativeLayout.BELOW, myImageView.getId());
        mEditCropRelativeLayoutParams.setMargins(0, 10, 0, 0);
        btnInfo.setLayoutParams(mEditCropRelativeLayoutParams);

        // In info mode the Edit button sits right of the info button, below the photo, and starts
        // hidden.
        setEditCropButton(true, myEditCropButton, btnInfo, myImageView);

        // set Scale Crop ImageView
        RelativeLayout.LayoutParams mScaleImageViewRelativeLayoutParams = new RelativeLayout.LayoutParams(180, CommonUtils.dpsToPixal(this, 40));
        mScaleImageViewRelativeLayoutParams.addRule(RelativeLayout.LEFT_OF, btnInfo.getId());
        mScaleImageViewRelativeLayoutParams.addRule(RelativeLayout.BELOW, myImageView.getId());
        mScaleImageViewRelativeLayoutParams.setMargins(0, 10, 0, 0);
        myScaleImageCall.setLayoutParams(mScaleImageViewRelativeLayoutParams);


        final View myViewSquareView = new View(this);
        myViewSquareView.setId(Integer.parseInt("15"));

        myViewSquareView.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_transparent_rect));

        final View myViewSquareFaceDetection = new View(this);
        myViewSquareFaceDetection.setId(Integer.parseInt("151"));
        myViewSquareFaceDetection.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_facedetection));

        // Add a messages
        TextView myTextViewMessage = new TextView(this);
        myTextViewMessage.setText("Use Pinch/zoom, Pan or double tap to adjust the contact 'face' on Photo. Tap on 'Save' button to set the modified Photo.");
        myTextViewMessage.setTextColor(getResources().getColor(R.color.activity_theam_color));
        myTextViewMessage.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams mMsgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mMsgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mMsgLayoutParams.addRule(RelativeLayout.BELOW, myScaleImageView.getId());
        myTextViewMessage.setLayoutParams(mMsgLayoutParams);
        // The instructions text is shown only while the scale view is in Save mode and is hidden
        // again after a crop.
        myTextViewMessage.setVisibility(View.GONE);

        // The children are added in index order, so each ends up at its *_POSITION constant
        // whatever the layout already held.
        myRelativeLayoutF02.addView(myImageView, IMAGE_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(mFrameLayout, FRAME_LAYOUT_FIELD_POSITION);
        myRelativeLayoutF02.addView(myCameraSnapButtonImage, IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        myRelativeLayoutF02.addView(myCameraChangeButtonImage, IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        myRelativeLayoutF02.addView(mTextViewAddPhoto, TEXT_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(myScaleImageView, SCALE_IMAGE_VIEW_FIELD_POSITION); //myCurrentScaleImageView
        myRelativeLayoutF02.addView(myScaleImageCall, IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        myRelativeLayoutF02.addView(btnInfo, BTN_INFO_POSITION);
        myRelativeLayoutF02.addView(myEditCropButton, BTN_EDIT_CROP_POSITION);
        myRelativeLayoutF02.addView(myViewSquareView, VIEW_SQUARE_POSITION);
        myRelativeLayoutF02.addView(myViewSquareFaceDetection, VIEW_SQUARE_FACE_DETECTION);
        myRelativeLayoutF02.addView(myTextViewMessage, TEXT_VIEW_MSG_POSITION);
        myRelativeLayoutF02.addView(mTextView, TEXT_VIEW_CAPTION_POSITION);
    }

    /**
     * Styles the scale view and prepares the Edit/Save button. The button keeps its mode as a
     * keyed "true"/"false" tag and its index as the plain tag, and one click handler reads both to
     * choose between saving and editing.
     */
    void setScaleImageViewAndEditCropButton(final Button myEditCropButton, final ScaleImageView myScaleImageView, final int mTagEditSquare, final String browseType) {
        myScaleImageView.setEnabled(true);
        myScaleImageView.setPadding(2, 2, 2, 2);
        myScaleImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        myEditCropButton.setText("Edit");
        myEditCropButton.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        myEditCropButton.setVisibility(View.INVISIBLE);
        myEditCropButton.setTag(R.string.tag_edit_crop_button_mode, "true");
        myEditCropButton.setTag("" + mTagEditSquare);
        myEditCropButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        myEditCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays -1 when the plain tag is missing or not a number, which shows the error
                // toast instead of acting.
                int mEditSquareTag = -1;
                try {

                    mEditSquareTag = Integer.parseInt(v.getTag().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mEditSquareTag >= 0) {
                    // Mode "false" means the scale view is showing an image to crop, so the click
                    // saves; any other mode starts editing.
                    if (v.getTag(R.string.tag_edit_crop_button_mode).equals("false")) {
                        // Save Photo
                        saveClicked();
                    } else {
                        // Edit Photo
                        advanceClick();
                    }
                } else {
                    Toast.makeText(SettingImageEditActivity.this, "7017 - Error : Unable to find element, please try restarting application.", Toast.LENGTH_LONG).show();
                }


            }
        });

    }
    /**
     * Callback for edit crop of the photo field
     */
    void cropClicked() {
        RelativeLayout myRelativeLayout = myRelativeLayoutF02;
        int PhotoFieldPosition = IMAGE_VIEW_FIELD_POSITION;

        ImageView myImageView = (ImageView) myRelativeLayout.getChildAt(PhotoFieldPosition);

        // Reads the last cropped path. When that file no longer exists, the code falls back to the
        // InputImage folder for the selected type and reloads from there.
        String mSrcFilePath = CommonUtils.getHashmapValueFromKey("PhotoSettings", myHashMapImageTag);
        if (mSrcFilePath != null && !mSrcFilePath.isEmpty()) {
            String myImageUrl = CommonUtils.SDCardBasePath + "/InputImage" + "/" + mySelectedType;
            if (!(new File(mSrcFilePath).exists())) {
                mSrcFilePath = myImageUrl;
            }

            // Only the Browse-Photo type reloads the image, sending it through the rotate task
            // again.
            if (myImageView.getTag(R.string.tag_browse_type).equals("Browse-Photo")) {
                if (mSrcFilePath != null) {
                    setDetailsImageOfField(mSrcFilePath);
                }
            }
        } else {
            // Shown when no crop has been recorded yet, for example before the first Save.
            CommonUtils.showAlertDialogWithFinishActivity(SettingImageEditActivity.this, "2201 - Error: Cannot find Photo to Edit.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Crop the scaled photo and save it
     */
    void saveClicked() {
        RelativeLayout mRelativeLayout = myRelativeLayoutF02;
        int myImageFullViewPosition = IMAGE_VIEW_FIELD_POSITION;
        int myScaleImageViewPosition = SCALE_IMAGE_VIEW_FIELD_POSITION;

        ImageView myImageFullView = (ImageView) mRelativeLayout.getChildAt(myImageFullViewPosition);

        // The scale view's plain tag holds the file name set when the image was shown, such as
        // SettingLogo.png.
        ScaleImageView myScaleImageView = (ScaleImageView) mRelativeLayout.getChildAt(myScaleImageViewPosition);

        myScaleImageViewPosition = TEXT_VIEW_MSG_POSITION;

        TextView myTextViewMessage = (TextView) mRelativeLayout.getChildAt(myScaleImageViewPosition); // Message of field

        Button myPhotoEditCrop = (Button) mRelativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myScaleImageCall = (ImageView) mRelativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

        Button mInfoButton = (Button) mRelativeLayout.getChildAt(BTN_INFO_POSITION);

        String myImageUrl = CommonUtils.SDCardBasePath + "/InputImage" + "/" + mySelectedType + "/" + myScaleImageView.getTag().toString();

        String myTempFile = CommonUtils.SDCardBasePath + "/Temp" + "/PhotoEditCrop/" + myScaleImageView.getTag().toString();
        // A copy under Temp/PhotoEditCrop takes precedence over the InputImage copy of the same
        // name.
        if ((new File(myTempFile).exists())) {
            myImageUrl = myTempFile;
        }
        try {
            // The extension comes from the path of the image being edited; when MimeTypeMap gives
            // an empty string, the text after the last dot is used instead.
            String mExtension = MimeTypeMap.getFileExtensionFromUrl(mySelectedImagePath);

            if (mExtension.isEmpty()) {
                // Getting the Extension from File Path
                int urlExDotIndex = mySelectedImagePath.lastIndexOf(".");
                if (urlExDotIndex > 0) {
                    mExtension = mySelectedImagePath.substring(urlExDotIndex + 1, mySelectedImagePath.length());
                }
            }

            // For a selected path ending in "photo.png" this gives "SettingLogo.png"; a path with
            // no usable extension gives "SettingLogo." with an empty extension.
            String mSrcFilePath = mySelectedType + "." + mExtension;
            String mReturnFolder = CommonUtils.createExDirectory("PhotoEditCrop", this, CommonUtils.SDCardBasePath + "/Temp");


            // createExDirectory returns an empty string when the Temp/PhotoEditCrop folder cannot
            // be made, and then no crop is started.
            if (!mReturnFolder.isEmpty()) {
                String croppedImagePath = CommonUtils.SDCardBasePath + "/Temp" + "/PhotoEditCrop/" + mSrcFilePath;


                // The crop runs in the background and reports through
                // LongRunningCroppedBitmapComplete, which records the result and restores Edit
                // mode.
                new LongRunningCroppedBitmap(this, "Please wait...", myImageUrl, 0, "Browse-Photo", myScaleImageView, croppedImagePath, mSrcFilePath, 0, minWidth, minHeight).execute();
            } else {
                Toast.makeText(this, "7022 - Error : Due to unexpected error, unable to create folder. Please try restarting app or device.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            myPhotoEditCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
            myPhotoEditCrop.setText("Edit");

            setEditCropButton(true, myPhotoEditCrop, mInfoButton, myImageFullView);

            myTextViewMessage.setVisibility(View.GONE);

            myImageFullView.setVisibility(View.VISIBLE);
            myScaleImageView.setVisibility(View.INVISIBLE);
            myScaleImageCall.setVisibility(View.INVISIBLE);
            isScrolling(true);
        }
    }


    /**
     * Starts editing the last cropped image. For the Browse-Photo type it reserves an output file,
     * records the source path and sets the shared flags. For any other type it decodes the file,
     * downsampled toward 900 × 900, into the scale view in Save mode. Without a recorded crop it
     * shows an alert.
     */
    void advanceClick() {
        RelativeLayout mRelativeLayout = myRelativeLayoutF02;
        int myImageFullViewPosition = IMAGE_VIEW_FIELD_POSITION;
        int myScaleImageViewPosition = SCALE_IMAGE_VIEW_FIELD_POSITION;

        ImageView myImageFullView = (ImageView) mRelativeLayout.getChildAt(myImageFullViewPosition);

        ScaleImageView myScaleImageView = (ScaleImageView) mRelativeLayout.getChildAt(myScaleImageViewPosition);

        myScaleImageViewPosition = TEXT_VIEW_MSG_POSITION;

        TextView myTextViewMessage = (TextView) mRelativeLayout.getChildAt(myScaleImageViewPosition); // Message of field

        Button myPhotoEditCrop = (Button) mRelativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myScaleImageCall = (ImageView) mRelativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

        String mSrcFilePath = CommonUtils.getHashmapValueFromKey("PhotoSettings", myHashMapImageTag);
        if (mSrcFilePath != null && !mSrcFilePath.isEmpty()) {
            String myImageUrl = CommonUtils.SDCardBasePath + "/InputImage" + "/" + mySelectedType;
            // Same fallback as cropClicked: a missing crop file is swapped for the InputImage
            // folder path of the selected type.
            if (!(new File(mSrcFilePath).exists())) {
                mSrcFilePath = myImageUrl;
            }
            if (myImageFullView.getTag(R.string.tag_browse_type).equals("Browse-Photo")) {
                if (mSrcFilePath != null) {
                    // If no new file name is available, the alert is shown and the edit stops.
                    File newFile = CommonUtils.getNextFileName();

                    // if Next file name is null
                    if (newFile != null) {
                        myOutputFilePath = newFile.getAbsolutePath();
                    } else {
                        CommonUtils.showAlertDialogWithFinishActivity(this, "2202 - Error: Failed to create a new File for Aviary usage.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                        return;
                    }
                    // Recorded so saveClicked later derives the extension of the cropped file from
                    // this source path.
                    mySelectedImagePath = mSrcFilePath;

                    CommonUtils.AddAviaryIntent = false;
                    myIsImageChangeFromAvairy = true;

                    Uri selectedImageUri = CommonUtils.getUriFromFile(this, new File(mSrcFilePath));
                    Uri outputImageUri = CommonUtils.getUriFromFile(this, new File(myOutputFilePath));

                }
            } else {
                // Stretch Temp Image on Scale image view
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                bmpOptions.inJustDecodeBounds = true;

                // The first decode only reads the size; outWidth stays at -1 or 0 when the file is
                // missing or not an image, which the check below catches.
                BitmapFactory.decodeFile(mSrcFilePath, bmpOptions);
                // check wheather image width and height greater than zero
                if (bmpOptions.outWidth > 0) {
                    // The sample size from CommonUtils.calculateInSampleSize shrinks the full
                    // decode to about 900 × 900 so a large photo does not run out of memory.
                    bmpOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmpOptions, 900, 900, true);
                    bmpOptions.inJustDecodeBounds = false;
                    Bitmap myLoadedImage = BitmapFactory.decodeFile(mSrcFilePath, bmpOptions);
                    Log.v("bitmap", myLoadedImage.getWidth() + " " + myLoadedImage.getHeight());
                    myScaleImageView.setImageBitmap(myLoadedImage);
                    myScaleImageView.setTag(new File(mSrcFilePath).getName());
                    myScaleImageCall.setVisibility(View.INVISIBLE);
                    myPhotoEditCrop.setText("Save");
                    setEditCropButton(false, myPhotoEditCrop, null, myImageFullView);
                    myImageFullView.setVisibility(View.INVISIBLE);
                    myTextViewMessage.setVisibility(View.VISIBLE);
                    myScaleImageView.setVisibility(View.VISIBLE);
                    isScrolling(false);

                    // Switching the mode to "false" makes the next Edit/Save click save instead of
                    // edit.
                    myPhotoEditCrop.setTag(R.string.tag_edit_crop_button_mode, "false");
                } else {
                    Toast.makeText(this, "2204 - Error: Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "2203 - Error: Cannot find Photo to Edit.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }
    /**
     * Rotates the photo only when the clicked view's view_click tag is "photorotate"; other
     * first-button clicks do nothing here.
     */
    @Override
    public void FragmentButtonClickOneComplete(String fieldType, String schemaFieldObject, View v) {
        if (v.getTag(R.string.view_click) != null && v.getTag(R.string.view_click).toString().equals("photorotate")) {
            photoRotateClicked();
        }
    }
    /**
     * Call Asyntask to Rotate Photo
     */
    private void photoRotateClicked()
    {
        // isCropRotate false makes the task rotate the temp file itself by 90 degrees.
        new LongRunningPhotoRotate("Please Wait Rotating Photo ...", false).execute("");
    }
    /**
     * The second fragment button has no action on this screen.
     */
    @Override
    public void FragmentButtonClickTwoComplete(String fieldType, String schemaFieldObject, View v) {

    }
    @Override
    public void FragmentButtonClickThreeComplete(String fieldType, String schemaFieldObject, View v) {
        // The third fragment button reloads the last cropped image for a new edit.
        cropClicked();
    }
    @Override
    public void FragmentButtonClickFourComplete(String fieldType, String schemaFieldObject, View v) {
        advanceClick();
    }
    /**
     * The fifth button saves when its view_click tag is "save", and otherwise finishes and returns
     * the photo.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String fieldType, String schemaFieldObject, View v) {
        if (v.getTag(R.string.view_click) != null && v.getTag(R.string.view_click).toString().equals("save")) {
            saveClicked();
        }else {
            doneClick();
        }
    }
    /**
     * Callback Button Click Five
     */
    private void doneClick() {
        Intent data = new Intent();


        RelativeLayout mRelativeLayout = myRelativeLayoutF02;
        int PhotoFieldPosition = IMAGE_VIEW_FIELD_POSITION;

        ImageView mImageFullView = (ImageView) mRelativeLayout.getChildAt(PhotoFieldPosition);

        String mValue = "";

        String mPhotoValue = "";

        // An empty or missing "PhotoSettings" entry leaves mValue as "", so the copy below fails
        // and the returned path is empty.
        mPhotoValue = CommonUtils.getHashmapValueFromKey("PhotoSettings", myHashMapImageTag);

        if (mPhotoValue != null) {
            mValue = mPhotoValue.toString();
        } else {
            mValue = "";
        }


        // A value ending in /Temp/PhotoEditCrop/SettingLogo.png gives a target ending in
        // /Temp/Crop/SettingLogo.png, with the same file name in the Crop folder.
        File photoFile = new File(mValue);
        // Extract file name with extension
        String mValueFileName = photoFile.getName();
        // Set path to save target image
        String myTargetFilePath = CommonUtils.SDCardBasePath + "/Temp" + "/Crop/" + mValueFileName;


        // Copy Source file to Destination Path and Delete Source file
        try {
            // Copy the Edit Image to Default path
            CommonUtils.copyDirectoryOrFile(new File(mValue), new File(myTargetFilePath));
            // The source is deleted only after the copy has returned without an IOException.
            CommonUtils.DeleteRecursiveFolder(photoFile,true,true);
        } catch (IOException e) {
            // Copy failed, return the source path instead
            myTargetFilePath = mValue;
            e.printStackTrace();
        }
        data.putExtra("id", myId);
        data.putExtra("imageUrl", myTargetFilePath);
        data.putExtra("result", true);
        // RESULT_OK with "result" true marks success; the caller reads "id" and "imageUrl" for the
        // new file.
        setResult(RESULT_OK, data);
        finish();

    }

    /**
     * Add Photo to ImageView Field of RelativeLayoutF02
     */
    private void addNew(View v) {
        // Scrolls the page so the bottom of the photo field is in view before the chooser opens.
        if (!this.editMode) {
            return;
        } else {
            RelativeLayout mRelative = myRelativeLayoutF02;
            int myScrollViewTop = mRelative.getBottom();
            //When We Click on add button, we need to set the view to add button view
            myScrollViewPhotoEditCropPic.scrollTo(0, myScrollViewTop);
        }
        String myReturnFolder = "";

        try {
            // The folder must exist before the camera or chooser is given the target Uri to write
            // into.
            myReturnFolder = CommonUtils.createExDirectory("PhotoEditCrop", this, CommonUtils.SDCardBasePath + "/Temp");
            if (!myReturnFolder.isEmpty()) {
                // Uri of Temp/PhotoEditCrop/SettingLogo.jpg, where a camera capture is written and
                // later read back on request code 702.
                Uri outPutFileUri = CommonUtils.getUriFromFile(this, new File(myTargetImageFilePath));

                if (this.photoSource.equals(CommonUtils.PhotoSource.get(1).toString())) {
                    CommonUtils.callToGallery(this);
                } else if (this.photoSource.equals(CommonUtils.PhotoSource.get(2).toString())) {
                    CommonUtils.callToCamera(this, outPutFileUri, 804);
                } else {
                    myEditCropButton = (Button) myRelativeLayoutF02.getChildAt(BTN_EDIT_CROP_POSITION);
                    CommonUtils.SelectedCameraType = "Default";
                    if (CommonUtils.SelectedCameraType.equals("Default")) {
                        // Request code 702 here matches the onActivityResult branch that loads
                        // myTargetImageFilePath after a capture.
                        CommonUtils.getServiceAlertDialogSingleImage(this, outPutFileUri, 702, v, 704, "Photo", "F02", "Photo");
                    } else {
                        CommonUtils.getServiceAlertDialogSingleImage(this, outPutFileUri, 804, v, 704, "Photo", "F02", "Photo");
                    }
                }
            } else {

                CommonUtils.showAlertDialogWithFinishActivity(this, "2205 - Error: Due to unexpected error, Unable to create folder. Please try Restarting App or Device.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }

        } catch (Exception e) {
            // Any failure while making the folder, building the Uri or starting the chooser only
            // shows a toast; the field is left as it was.
            e.printStackTrace();
            Toast.makeText(this, "2206 - Error: While getting unique File name. ", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Forwards the crop task result; the source path argument is not passed on.
     */
    @Override
    public void LongRunningCroppedBitmapComplete(String srcImagePath, String myCropImagePath, String imagePath, int edit_crop_tag, boolean targetDelete) {
        setImageAfterCroppedBitmap(myCropImagePath,  imagePath, edit_crop_tag,  targetDelete);
    }
    /**
     * Shows the rotated image for cropping, then runs saveClicked once if the caller asked for
     * auto-save, so the first image is cropped without a tap.
     */
    @Override
    public void LongRunningRotateBitmapComplete(boolean myIsCropRotate, String fileSrcPath, String mFileName, String mSrcFilePath) {
        setImageToScaleViewAfterSelection(myIsCropRotate, fileSrcPath,  mFileName,  mSrcFilePath);
        if (myAutoSavePhoto)
        {
            saveClicked();
            myAutoSavePhoto = false;
        }
    }

    /**
     * Called when LongRunningRotateBitmap completes
     * @param actionTKey is (Browse-Photo / capture-photo)
     * @param fileSrcPath is file path to display on Scale ImageView
     * @param mFileName is filename with extension
     * @param mSrcFilePath is field original or source file path. Need to show on scale image crop edit
     */
    void setImageToScaleViewAfterSelection(boolean actionTKey, String fileSrcPath, String mFileName, String mSrcFilePath) {
        RelativeLayout mRelativeLayout = myRelativeLayoutF02;
        int myImageFullViewPosition = IMAGE_VIEW_FIELD_POSITION;
        int myScaleImageViewPosition = SCALE_IMAGE_VIEW_FIELD_POSITION;

        ImageView myImageFullView = (ImageView) mRelativeLayout.getChildAt(myImageFullViewPosition);

        ScaleImageView myScaleImageView = (ScaleImageView) mRelativeLayout.getChildAt(myScaleImageViewPosition);

        myScaleImageViewPosition = TEXT_VIEW_MSG_POSITION;

        TextView myTextViewMessage = (TextView) mRelativeLayout.getChildAt(myScaleImageViewPosition);

        Button myPhotoEditCrop = (Button) mRelativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myScaleImageCall = (ImageView) mRelativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

        // true is the Browse-Photo path, which opens the crop editor; false only shows the file in
        // the full image view.
        if (actionTKey) {

            // Stretch Temp Image on Scale image view
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = true;

            // A size-only decode first; a non-positive outWidth means the file could not be read
            // as an image.
            BitmapFactory.decodeFile(fileSrcPath, bmpOptions);
            // check wheather image width and height greater than zero
            if (bmpOptions.outWidth > 0) {

                // The sample size is also stored on the scale view under
                // tag_scale_imageview_bitmap_samplesize, so crop code can map view pixels back to
                // the full image.
                bmpOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmpOptions, 900, 900, true);
                int myScreenViewWidth = bmpOptions.inSampleSize;
                bmpOptions.inJustDecodeBounds = false;
                Bitmap myLoadedImage = BitmapFactory.decodeFile(fileSrcPath, bmpOptions);
                Log.v("bitmap", myLoadedImage.getWidth() + " " + myLoadedImage.getHeight());
                myScaleImageView.setImageBitmap(myLoadedImage);
                // The plain tag holds the file name, which saveClicked uses to find the file to
                // crop.
                myScaleImageView.setTag(mFileName);
                myScaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize, myScreenViewWidth);

                // Remembered so saveClicked can take the cropped file's extension from the
                // original source.
                mySelectedImagePath = mSrcFilePath;
                myImageFullView.setVisibility(View.INVISIBLE);
                myScaleImageView.setVisibility(View.VISIBLE);
                myPhotoEditCrop.setTag(R.string.tag_edit_crop_button_mode, "false");
                myPhotoEditCrop.setText("Save");
                setEditCropButton(false, myPhotoEditCrop, null, myImageFullView);

                myScaleImageCall.setVisibility(View.INVISIBLE);
                myTextViewMessage.setVisibility(View.VISIBLE);

                String myTempPath = CommonUtils.getHashmapValueFromKey("PhotoSettings", myHashMapImageTag);

                // Once a crop exists the Edit/Save button stays hidden, and saving is reached
                // through the fragment buttons instead.
                if (myTempPath != null && !myTempPath.isEmpty()) {
                    myPhotoEditCrop.setVisibility(View.INVISIBLE);
                }
                isScrolling(false);

                // Swaps the bottom buttons for the editing set; the original set comes back after
                // the crop.
                String myFragmentString = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json", this);

                if (myFragmentString != null) {

                    FragmentManager fm = getFragmentManager();
                    // Assumes the container holds a ButtonsFragment; a missing one throws
                    // NullPointerException here.
                    ButtonsFragment fragment = (ButtonsFragment) fm.findFragmentById(R.id.frameLayoutContainer);
                    fragment.initializeFragment(myFragmentString);

                }
            } else {

                // An unreadable temp image is deleted so the next attempt does not pick up a bad
                // file.
                CommonUtils.DeleteRecursiveFolder(new File(fileSrcPath),true,true);

                Toast.makeText(this, "7019 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();

            }

        } else {
            // Else run for capture photo


            myHashMapImageTag.put("", mFileName);

            // Loads the file into the full image view with the default thumbnail as placeholder.
            CommonUtils.loadImageWithGlideWithoutCache(SettingImageEditActivity.this, myImageFullView, fileSrcPath, R.drawable.default_thumb);


        }
    }

    /**
     * Call From LongRunningCroppedBitmap. Onpost execute
     *
     * @param myCropImagePath is save image path after crop image, displayed on the image view
     * @param imagePath       is stored against the empty key of the image tag map
     * @param editCropMode    is the edit crop tag
     * @param targetDelete    is save target image or not
     */
    void setImageAfterCroppedBitmap(String myCropImagePath, String imagePath, int editCropMode, boolean targetDelete) {

        RelativeLayout mRelativeLayout =myRelativeLayoutF02;

        int PosPhotoField = IMAGE_VIEW_FIELD_POSITION;
        int PosScaleImageView = SCALE_IMAGE_VIEW_FIELD_POSITION;


        ImageView ImageViewForPhoto = (ImageView) mRelativeLayout.getChildAt(PosPhotoField);

        ScaleImageView myScaleImageView = (ScaleImageView) mRelativeLayout.getChildAt(PosScaleImageView);

        PosScaleImageView = TEXT_VIEW_MSG_POSITION;

        TextView myTextViewMessage = (TextView) mRelativeLayout.getChildAt(PosScaleImageView);

        Button myPhotoEditCrop = (Button) mRelativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myScaleImageCall = (ImageView) mRelativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        Button myInfoButton = (Button) mRelativeLayout.getChildAt(BTN_INFO_POSITION);


        // Only when targetDelete is true are the new paths recorded and shown; otherwise the old
        // photo stays and only the UI mode is reset.
        if (targetDelete) {
            // "PhotoSettings" now points at the cropped file, which doneClick returns and
            // cropClicked or advanceClick re-edit.
            myHashMapImageTag.put("PhotoSettings", myCropImagePath);
            myHashMapImageTag.put("", imagePath);

            CommonUtils.loadImageWithGlideWithoutCache(SettingImageEditActivity.this, ImageViewForPhoto, myCropImagePath, R.drawable.default_thumb);


        }


        // Back to Edit mode: the next Edit/Save click starts editing again instead of saving.
        myPhotoEditCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
        myPhotoEditCrop.setText("Edit");
        setEditCropButton(true, myPhotoEditCrop, myInfoButton, ImageViewForPhoto);

        myScaleImageCall.setVisibility(View.INVISIBLE);
        myTextViewMessage.setVisibility(View.GONE);

        ImageViewForPhoto.setVisibility(View.VISIBLE);

        myScaleImageView.setVisibility(View.INVISIBLE);
        isScrolling(true);
        // myGetFragmentString is null after the activity is recreated, because onCreate reads it
        // only on a fresh start, and then the bottom buttons are not reset.
        if (this.myGetFragmentString != null) {
            FragmentManager fm = null;
            fm = this.getFragmentManager();
            ButtonsFragment fragment = (ButtonsFragment) fm.findFragmentById(R.id.frameLayoutContainer);
            fragment.initializeFragment(this.myGetFragmentString);
        }
    }


    /**
     * Handles three request codes. 701 returns a content Uri in data, which is turned into a file
     * path and loaded. 702 means a capture was written to myTargetImageFilePath. 110 carries JSON
     * in "fieldData" whose "Id" and "value" set a field image directly. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 701) {
            if (data != null)
            {
                // CommonUtils.getPath turns the returned content Uri into a file path; a null or
                // empty result gives the error toast.
                String filePath = CommonUtils.getPath(this, data.getData());
                System.out.println("imagepath........" + filePath);
                if (filePath != null && !filePath.isEmpty())
                {
                    setDetailsImageOfField(filePath);
                }
                else
                {
                    Toast.makeText(this, "Error - 6012 : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 702) {
            // The camera writes the image to the output Uri, which is the target path, so a
            // successful capture is taken whether or not a data intent comes back.
            if (resultCode == RESULT_OK)
            {
                String sourcePath = myTargetImageFilePath;
                setDetailsImageOfField(sourcePath);

            }
        } else if (requestCode == 110)
        {
            // A selection needs a data intent, RESULT_OK and a "selection" extra that is true;
            // anything else is ignored.
            if (data != null && resultCode == RESULT_OK && data.getBooleanExtra("selection", false)) {
                String fieldId = "";
                String fieldValue = "";
                String fieldData = data.getStringExtra("fieldData");

                try {
                    JSONObject selectedImageObject = new JSONObject(fieldData);
                    fieldId = CommonUtils.getStringFromJson(selectedImageObject, "Id", "");
                    fieldValue = CommonUtils.getStringFromJson(selectedImageObject, "value", "");

                    // Malformed "fieldData" JSON throws and is only logged, so the field stays as
                    // it was.
                    setImageToSchemaImageFields(fieldId, fieldValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Set Image To SchemaImage Filelds
     *
     * @param mFieldId        is map ID
     * @param mValueFieldData is Selected Source image path
     */
    private void setImageToSchemaImageFields(String mFieldId, String mValueFieldData) {

        RelativeLayout mRelativeLayout = null;

        // Only field id "F02" is handled; any other id changes nothing.
        if (mFieldId.equals("F02")) {
            mRelativeLayout = myRelativeLayoutF02;

            int PosPhotoField = IMAGE_VIEW_FIELD_POSITION;
            myCurrentPhotoImage = (ImageView) mRelativeLayout.getChildAt(PosPhotoField);

            int mPlaceHolder = R.drawable.default_thumb;
            CommonUtils.loadImageWithGlideWithoutCache(this, myCurrentPhotoImage, mValueFieldData, mPlaceHolder);

            // Storing the path under "PhotoSettings" makes it the photo that doneClick returns and
            // that later edits start from.
            myHashMapImageTag.put("PhotoSettings", mValueFieldData);
        }


    }

    /**
     * Set Aviary Selected image to ScaleImageview
     *
     * @param sourceFile is Selected image path ( From Aviary OutPut Image )
     */
    public void setImageFromAviary(String sourceFile) {
        RelativeLayout mRelativeLayoutRemove = null;

        mRelativeLayoutRemove = myRelativeLayoutF02;
        int PosFullPhotoField = IMAGE_VIEW_FIELD_POSITION;

        File myPhotoFile = new File(sourceFile);
        String myPhotoFileName = myPhotoFile.getName();

        String mTargertFile;

        // The copy keeps the same file name inside Temp/PhotoEditCrop, where saveClicked looks
        // first.
        String mSrcFilePath = CommonUtils.SDCardBasePath + "/Temp" + "/PhotoEditCrop/" + myPhotoFileName;
        mTargertFile = mSrcFilePath;

        // A failed copy is only logged, and the image is still shown from the source file below.
        try {
            // Copy the Edit Image to Default path
            CommonUtils.copyDirectoryOrFile(myPhotoFile, new File(mTargertFile));
        } catch (IOException e) {
            e.printStackTrace();
        }


        ImageView myImageFullView = (ImageView) mRelativeLayoutRemove.getChildAt(PosFullPhotoField); // Full Image view
        ScaleImageView myScaleImageView = (ScaleImageView) mRelativeLayoutRemove.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);// Scale Image view
        PosFullPhotoField = TEXT_VIEW_MSG_POSITION;
        TextView myTextViewMessage = (TextView) mRelativeLayoutRemove.getChildAt(PosFullPhotoField); // Message of field
        Button myPhotoEditCrop = (Button) mRelativeLayoutRemove.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView myScaleImageCall = (ImageView) mRelativeLayoutRemove.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION); // Scale image call icon


        // Stretch Temp Image on Scale image view
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFile, bmpOptions);
        // A non-positive width from the size-only decode means the file is not a readable image,
        // and only a toast is shown.
        if (bmpOptions.outWidth > 0) {
            bmpOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmpOptions, 900, 900, true);
            bmpOptions.inJustDecodeBounds = false;
            Bitmap myImage = BitmapFactory.decodeFile(sourceFile, bmpOptions);
            Log.v("bitmap", myImage.getWidth() + " " + myImage.getHeight());
            myScaleImageView.setImageBitmap(myImage);
            myScaleImageView.setTag(myPhotoFileName);
            myScaleImageCall.setVisibility(View.INVISIBLE);
            myPhotoEditCrop.setText("Save");
            setEditCropButton(false,myPhotoEditCrop,null, myImageFullView);
            myImageFullView.setVisibility(View.INVISIBLE);
            myTextViewMessage.setVisibility(View.VISIBLE);


            myScaleImageView.setVisibility(View.VISIBLE);

            isScrolling(false);
            myPhotoEditCrop.setTag(R.string.tag_edit_crop_button_mode, "false");

            // The source file is deleted only after its bitmap has been decoded into the scale
            // view.
            CommonUtils.DeleteRecursiveFolder(new File(sourceFile),true,true);

            String myFragmentString = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json", this);

            if (myFragmentString != null)
            {

                FragmentManager fm = getFragmentManager();
                ButtonsFragment fragment = (ButtonsFragment) fm.findFragmentById(R.id.frameLayoutContainer);
                fragment.initializeFragment(myFragmentString);

            }


        } else {
            Toast.makeText(this, "7018 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens camera myCurrentCameraId as a live preview inside the photo field. It caches the
     * field's views in the myCurrent* fields, sizes the preview frame to the camera's aspect
     * within 200 × 300 dp, places the outer and face squares over it, and locks scrolling. If the
     * camera cannot be opened, only the view fields are set and nothing is shown.
     */
    public void callInPlaceCameraInFragment(Uri myOutPutUri) {

        RelativeLayout mRelativeLayout = myRelativeLayoutF02;

        this.myCurrentPhotoImage = (ImageView) mRelativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        this.myCurrentCameraFrameLayout = (FrameLayout) mRelativeLayout.getChildAt(FRAME_LAYOUT_FIELD_POSITION);
        this.myCurrentCameraSnapButton = (ImageView) mRelativeLayout.getChildAt(IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        this.myImageViewScaleCall = (ImageView) mRelativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        this.myCurrentCameraChangeButton = (ImageView) mRelativeLayout.getChildAt(IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        this.myCurrentPhotoImageTextHint = (TextView) mRelativeLayout.getChildAt(TEXT_VIEW_FIELD_POSITION);
        this.myCurrentScaleImageView = (ScaleImageView) mRelativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        this.myEditCropButton = (Button) mRelativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        this.myViewSquare = (View) mRelativeLayout.getChildAt(VIEW_SQUARE_POSITION);
        this.myViewSquareFaceDetection = (View) mRelativeLayout.getChildAt(VIEW_SQUARE_FACE_DETECTION);

        // Returns null when the camera is missing or in use, and then the rest of the setup is
        // skipped.
        myCameraObject = isCameraAvailiable(myCurrentCameraId);
        // Open the camera and show its preview in the frame layout
        if (myCameraObject != null) {
            myCameraObject.startPreview();
            //create a new visible camera preview and implement with the FrameLayout
            myShowCamera = new ShowCamera(this, myCameraObject);
            //set display orientation of preview
            myCameraDisplayOrientation = setCameraDisplayOrientation(this, myCurrentCameraId, myCameraObject);

            int mCameraWidth;
            int mCameraHeight;


            Camera.Parameters myCameraParameters = myCameraObject.getParameters();
            Camera.Size myCameraSize = myCameraParameters.getPreviewSize();

            mCameraWidth = myCameraSize.width;
            mCameraHeight = myCameraSize.height;
            // At 90 or 270 degrees the preview is shown rotated, so a 640 × 480 preview is laid
            // out as 480 wide by 640 high.
            if (this.myCameraDisplayOrientation == 90 || this.myCameraDisplayOrientation == 270) {
                mCameraWidth = myCameraSize.height;
                mCameraHeight = myCameraSize.width;
            }

            //_________________


            ViewGroup.LayoutParams pGroupParams = this.myCurrentCameraFrameLayout.getLayoutParams();

            float w_ratio = mCameraWidth * 1.0f;

            float mInCameraWidth = CommonUtils.dpsToPixal(this, 200);
            float mInCameraHeight = CommonUtils.dpsToPixal(this, 300);
            float h_ratio = mCameraHeight * 1.0f;

            float ratio = 1.0f;
            // Uses the smaller scale factor so the preview fits inside the box. With a 480 × 640
            // preview and a 400 × 600 px box, 400/480 = 0.83 is below 600/640 = 0.94, so ratio =
            // 0.83.
            if ((mInCameraWidth / w_ratio) > (mInCameraHeight / h_ratio)) {
                ratio = mInCameraHeight * 1.0f / h_ratio;
            } else {
                ratio = mInCameraWidth * 1.0f / w_ratio;
            }


            // With that ratio the frame becomes 400 × 533 px, which keeps the preview's aspect and
            // stays inside 400 × 600.
            pGroupParams.width = (int) (w_ratio * ratio);
            pGroupParams.height = (int) (h_ratio * ratio);

            ((RelativeLayout.LayoutParams) pGroupParams).addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            isScrolling(false);

            this.myCurrentCameraFrameLayout.setLayoutParams(pGroupParams);

            this.myCurrentCameraFrameLayout.setVisibility(View.VISIBLE);
            this.myCurrentCameraSnapButton.setVisibility(View.VISIBLE);
            this.myCurrentCameraChangeButton.setVisibility(View.VISIBLE);
            this.myViewSquare.setVisibility(View.VISIBLE);

            this.myViewSquareFaceDetection.setVisibility(View.VISIBLE);

            this.myCurrentPhotoImage.setVisibility(View.INVISIBLE);
            this.myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);

            this.myCurrentScaleImageView.setVisibility(View.INVISIBLE);
            this.myEditCropButton.setVisibility(View.INVISIBLE);
            this.myImageViewScaleCall.setVisibility(View.INVISIBLE);

            // The preview goes in at index 0 so it is drawn beneath any other child of the frame.
            this.myCurrentCameraFrameLayout.addView(myShowCamera, 0);

            // Calculate Square view Width and Height
            ViewGroup.LayoutParams mViewSquareParams = this.myViewSquare.getLayoutParams();

            // Outer square keeps the required image ratio and never exceeds the camera preview size
            int mInCameraSquareWidth = pGroupParams.width;
            int mInCameraSquareHeight = pGroupParams.height;
            // The two ratios compare the frame with the required image size. For a 400 × 533 frame
            // and a 400 × 400 px requirement they are 1.0 (width) and 1.33 (height).
            float w_ratio1 = mInCameraSquareWidth * 1.0f / CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel);
            float h_ratio1 = mInCameraSquareHeight * 1.0f / CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel);

            // The smaller ratio wins so the square fits inside the frame. In the example the width
            // ratio 1.0 wins, giving a 400 × 400 square.
            if (h_ratio1 < w_ratio1) {
                mViewSquareParams.height = mInCameraSquareHeight;
                mViewSquareParams.width = (int) (CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel) * h_ratio1);
            } else {
                mViewSquareParams.width = mInCameraSquareWidth;
                mViewSquareParams.height = (int) (CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel) * w_ratio1);
            }

            ((RelativeLayout.LayoutParams) mViewSquareParams).addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            // The outer square starts 40 dp down, the same top margin as the frame and the photo
            // view.
            this.myViewSquare.setY(CommonUtils.dpsToPixal(this, 40));

            // Calculate Square view Width and Height
            ViewGroup.LayoutParams mViewSquareFaceDetectParams = this.myViewSquareFaceDetection.getLayoutParams();

            //      Inner square is 150 x 200 inside a 200 x 300 outer square

            h_ratio1 = mViewSquareParams.width * 1.0f / 200;
            // h_ratio1 is now the square's width over 200 and w_ratio1 its height over 300. A 400
            // × 400 square gives 2.0 and 1.33, so the face square is 300 × 266 px.
            w_ratio1 = mViewSquareParams.height * 1.0f / 300;

            mViewSquareFaceDetectParams.width = (int) (h_ratio1 * 150);
            mViewSquareFaceDetectParams.height = (int) (w_ratio1 * 200);
            ((RelativeLayout.LayoutParams) mViewSquareFaceDetectParams).addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            this.myViewSquareFaceDetection.setLayoutParams(mViewSquareFaceDetectParams);

            // Set the Postion of Face Detection Rectangle
            // Inner square y position is 25 in respect of the outer square, scaled by the height ratio
            float data = w_ratio1 * 25;
            // In the example the face square's top is 1.33 × 25 + 40 dp, about 33 px below the
            // outer square's top.
            data += CommonUtils.dpsToPixal(this, 40);

            this.myViewSquareFaceDetection.setY(data);

        }

    }



    /**
     * Locks the page scroll while the camera or the scale editor needs drag gestures, and unlocks
     * it when the plain photo is shown.
     */
    void isScrolling(boolean flag)
    {
        LockableScrollView myScrollViewPhotoEditCrop = (LockableScrollView) findViewById(R.id.scrollViewSettingImageEditCropPic);
        myScrollViewPhotoEditCrop.setScrollingEnabled(flag);
    }

    /**
     * Sets and returns the preview rotation for a camera, given the screen rotation. A back camera
     * mounted at 90 on a screen rotated 90 gives (90 − 90 + 360) % 360 = 0. A front camera at 270
     * on an upright screen gives (270 + 0) % 360 = 270, then (360 − 270) % 360 = 90. A null camera
     * returns 0.
     */
    public static int setCameraDisplayOrientation(Activity activity,int cameraId, android.hardware.Camera camera) {
        int result = 0;
        if (camera != null) {
            // Check if active camera object is null

            // Calculate Orientation of the device
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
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

            // Front cameras add the screen angle and then mirror; back cameras subtract it, adding
            // 360 first so the remainder never goes negative.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // Compensate mirror
            } else {

                // Calculate Orientation for back facing camera
                result = (info.orientation - degrees + 360) % 360;
            }
            // Set orientation for Camera
            camera.setDisplayOrientation(result);
        }
        return result;

    }

    /**
     * Saves the snapped picture to the target file and shows it for editing
     */
    private Camera.PictureCallback capturedIt = new Camera.PictureCallback() {
        // Snap Image and save target file
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The snapshot overwrites myTargetImageFilePath, the same file an external camera
            // capture would use.
            String mfileName = myTargetImageFilePath;

            // decodeByteArray returns null for bytes it cannot decode, which only shows "Photo not
            // taken", but the camera is still closed below.
            Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmapPicture == null) {
                Toast.makeText(SettingImageEditActivity.this, "Photo not taken", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // This is the Save Image path after camera
                bitmapPicture = rotateJpegBitmap(bitmapPicture, myCameraDisplayOrientation, myCurrentCameraId);
                // The bitmap is rotated by the preview angle so the saved JPEG is upright as it
                // appeared on screen.
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(mfileName);
                    bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If FileOutputStream is not null then close it
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The camera is released before the UI switches back, so the rotate task started below
            // is not competing with an open preview.
            clearCamera(myCurrentCameraFrameLayout);

            myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);

            myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
            myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
            myViewSquare.setVisibility(View.INVISIBLE);
            myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
            myCurrentPhotoImage.setVisibility(View.INVISIBLE);
            myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);
            // After a capture the scale view and Edit button are shown in place of the preview.
            myEditCropButton.setVisibility(View.VISIBLE);
            myCurrentScaleImageView.setVisibility(View.VISIBLE);
            myImageViewScaleCall.setVisibility(View.INVISIBLE);

            // Clearing these ends camera mode for onResume and the touch handler; the scale view,
            // Edit button and scale-call fields stay set.
            myCurrentCameraFrameLayout = null;
            myCurrentCameraSnapButton = null;
            myViewSquare = null;
            myViewSquareFaceDetection = null;
            myCurrentCameraChangeButton = null;
            myCurrentPhotoImage = null;
            myCurrentPhotoImageTextHint = null;

            // Sends the saved file through the rotate task, like a photo picked from storage.
            setDetailsImageOfField(myTargetImageFilePath);
        }
    };


    /**
     * Camera.open throws when the id does not exist or the camera is busy; that is caught here and
     * null is returned, so callers only need a null check.
     */
    public static Camera isCameraAvailiable(int CameraId) {
        Camera object = null;
        try {

            object = Camera.open(CameraId);
        } catch (Exception e) {
            e.printStackTrace();
            // cannot get camera or does not exist
        }
        return object;
    }
    /**
     * Detaches and destroys the preview view, then stops and releases the camera, and sets both
     * fields to null. Each part is guarded, so calling it twice or with nothing open does no harm.
     */
    private void clearCamera(final ViewGroup mFrameLayout) {
        if (myShowCamera != null) {
            mFrameLayout.removeView(myShowCamera);

            myShowCamera.DistroyShowCamera();
            myShowCamera = null;
        }
        if (myCameraObject != null) {



            myCameraObject.stopPreview();
            // important: call release() to release the camera for use by other
            // applications.

            myCameraObject.release();

            myCameraObject = null;
        }
    }
    /**
     * Set details of Photo and other field
     *
     * @param photoPath is the photo path from gallery or camera
     */
    void setDetailsImageOfField(String photoPath) {
        File mSourcePhotoFile = null;
        String mExtension = "";


        RelativeLayout mRelativeLayout = null;

        int myCurrectReleminder = 0;

        mRelativeLayout = myRelativeLayoutF02;


        ImageView myImageView = (ImageView) mRelativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);


        mSourcePhotoFile = new File(photoPath);

        ScaleImageView myScaleImageView = (ScaleImageView) mRelativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);

        Button myEditCrop = (Button) mRelativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);

        boolean myIsCropRotate;

        // The browse type tag decides whether the rotate task's callback opens the crop editor or
        // only shows the image.
        myIsCropRotate = myImageView.getTag(R.string.tag_browse_type).equals("Browse-Photo") ? true : false;


        // Pass the values of current photo
        myCurrentPhotoImage = (ImageView) mRelativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);

        myCurrentScaleImageView = (ScaleImageView) mRelativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);

        // Extract Extension
        mExtension = MimeTypeMap.getFileExtensionFromUrl(photoPath);
        // check wheather file getting the extension
        if (mExtension.isEmpty()) {
            // Getting the Extension from File Path
            int urlExDotIndex = photoPath.lastIndexOf(".");
            // A path like "/storage/pics/cat.jpeg" gives "jpeg" when MimeTypeMap returns nothing.
            // A dot at index 0 or no dot at all leaves the extension empty.
            if (urlExDotIndex > 0) {
                mExtension = photoPath.substring(urlExDotIndex + 1, photoPath.length());
            }
        }
        myCurrectReleminder = 0;
        try {
            // The Edit button's plain tag is parsed here, and a non-numeric tag is only logged.
            myCurrectReleminder = Integer.parseInt(myEditCrop.getTag().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //fileName is extracted from Current file Path
        String fileName = mySelectedType + "." + mExtension;

        // For "cat.jpeg" the rotated copy goes to Temp/PhotoEditCrop/SettingLogo.jpeg, so each new
        // photo replaces the previous temp file of the same extension.
        String mTempSavePhoto = CommonUtils.SDCardBasePath + "/Temp" + "/PhotoEditCrop/" + fileName;
        // The task works in the background and reports through LongRunningRotateBitmapComplete
        // with myIsCropRotate, the temp path and the file name.
        new LongRunningRotateBitmap(this, "Please wait...", myIsCropRotate, photoPath, mTempSavePhoto,fileName ).execute();
    }
    /**
     * Rotate the bitmape Image for the camera view
     *
     * @param bitmap      is camera bitmap
     * @param orientation is the display orientation of the camera (angle)
     * @param cameraId    is the camera id, front camera image is mirrored
     */
    private Bitmap rotateJpegBitmap(Bitmap bitmap, int orientation, final int cameraId) {
        Log.v("bitmap ", bitmap.getWidth() + " " + bitmap.getHeight());

        // An orientation of 0 or less returns the same bitmap object unchanged, so callers must
        // not assume a copy.
        if (orientation > 0) {
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                // Rotation is about the image centre; createBitmap then gives a new bitmap with
                // the rotated bounds, so a 90-degree turn swaps width and height.
                matrix.setRotate(orientation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                // For camera id 1 the image is flipped horizontally before the rotation, matching
                // the mirrored front preview.
                if (cameraId == 1) {
                    matrix.preScale(-1.0f, 1.0f);
                }

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }
    /**
     * Places the Edit/Save button below the photo: right of the info button when mIsInfo is true,
     * centred otherwise. The button is always left hidden. mInfoButton is read only when mIsInfo
     * is true, so callers pass null otherwise.
     */
    void setEditCropButton(boolean mIsInfo, Button myPhotoEditCrop, Button mInfoButton, ImageView myCurrentImageView) {

        RelativeLayout.LayoutParams mEditCropRelativeLayoutParams = new RelativeLayout.LayoutParams(180, CommonUtils.dpsToPixal(this, 40));
        if (mIsInfo) {
            mEditCropRelativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, mInfoButton.getId());
            mEditCropRelativeLayoutParams.addRule(RelativeLayout.BELOW, myCurrentImageView.getId());
            mEditCropRelativeLayoutParams.setMargins(0, 10, 0, 0);
        } else {
            mEditCropRelativeLayoutParams.addRule(RelativeLayout.BELOW, myCurrentImageView.getId());
            mEditCropRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mEditCropRelativeLayoutParams.setMargins(0, 10, 0, 0);
        }

        myPhotoEditCrop.setLayoutParams(mEditCropRelativeLayoutParams);
        myPhotoEditCrop.setVisibility(View.INVISIBLE);
    }
    /**
     * Read Company Json For Camera type. Default / Service
     */
    private String readCompanyJson() {
        JSONObject myReturnJsonObject = CommonUtils.loadCompanyJsonFile(this, "company.json");
        this.myCompanyJSONObject = myReturnJsonObject;

        if (this.myCompanyJSONObject != null) {
            // When "CameraType" is missing, the first CommonUtils.CameraType entry is used as the
            // default.
            CommonUtils.SelectedCameraType = CommonUtils.getStringFromJson(this.myCompanyJSONObject, "CameraType", CommonUtils.CameraType.get(0).toString());
        }

        return "";
    }


    /**
     * Class used to rotate the Captured Image.
     */
    private class LongRunningPhotoRotate extends AsyncTask<String, String, String>
    {
        /**
         * Created in the constructor on the UI thread and shown and dismissed in onPreExecute and
         * onPostExecute, which also run there.
         */
        protected ProgressDialog progressDlg;
        private String mySrcFilePath = "";
        private String myScaleImageViewFilePath;
        private boolean myIsCropRotate;

        /**
         * isCropRotate true skips the file rotation and only swaps the required width and height
         * ratios in onPostExecute; false rotates the temp image file by 90 degrees.
         */
        public LongRunningPhotoRotate(String message, boolean isCropRotate)
        {
            myIsCropRotate = isCropRotate;
            progressDlg = new ProgressDialog(SettingImageEditActivity.this, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(message);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }
        @Override
        protected void onPreExecute()
        {
            RelativeLayout mRelativeLayout = myRelativeLayoutF02;
            int PosPhotoField = SCALE_IMAGE_VIEW_FIELD_POSITION; // its tag names the edited file, e.g. SettingLogo.png

            ImageView myImageView = (ImageView) mRelativeLayout.getChildAt(PosPhotoField);

            // Views must be read on the UI thread, so the source path is taken here rather than in
            // doInBackground. An untagged scale view leaves it empty, and the extension below
            // defaults to "jpg".
            if (myImageView.getTag() != null && !myImageView.getTag().toString().isEmpty())
            {
                this.mySrcFilePath = CommonUtils.SDCardBasePath + "/InputImage" + "/" + mySelectedType + "/" + myImageView.getTag().toString();
            }
            progressDlg.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String mReturn = "1";
            // The crop-rotate mode does no file work and returns "1" straight away.
            if (!myIsCropRotate) {
                String mExtension = "jpg";

                if (!this.mySrcFilePath.isEmpty()) {
                    // Extract Extension
                    mExtension = MimeTypeMap.getFileExtensionFromUrl(this.mySrcFilePath);
                    // check wheather file getting the extension
                    if (mExtension.isEmpty()) {
                        // Getting the Extension from File Path
                        int urlExDotIndex = this.mySrcFilePath.lastIndexOf(".");
                        if (urlExDotIndex > 0) {
                            mExtension = this.mySrcFilePath.substring(urlExDotIndex + 1, this.mySrcFilePath.length());
                        }
                    }
                }
                //fileName is extracted from Current file Path
                String fileName = mySelectedType + "." + mExtension;

                // For a tag of SettingLogo.png this is Temp/PhotoEditCrop/SettingLogo.png, the
                // same file setDetailsImageOfField wrote.
                this.myScaleImageViewFilePath = CommonUtils.SDCardBasePath + "/Temp" + "/PhotoEditCrop/" + fileName;


                // A missing temp file means there is nothing to rotate and gives "0".
                if ((new File(this.myScaleImageViewFilePath)).exists())
                {
                    FileOutputStream fOut = null;

                    Bitmap mOriginal = null;
                    Bitmap mRotate90Degree = null;
                    try {
                        mOriginal = BitmapFactory.decodeFile(this.myScaleImageViewFilePath);
                        if (mOriginal != null)
                        {
                            // Camera id 0 means no mirroring, so this is a plain 90-degree turn.
                            mRotate90Degree = rotateJpegBitmap(mOriginal, 90, 0);
                            if (mRotate90Degree != null) {
                                fOut = new FileOutputStream(this.myScaleImageViewFilePath);
                                // The rotated image is written over the same file as JPEG at
                                // quality 90, whatever its extension.
                                if (!mRotate90Degree.compress(Bitmap.CompressFormat.JPEG, 90, fOut))
                                    mReturn = "0";
                            } else {
                                mReturn = "0";
                            }
                        } else
                        {
                            mReturn = "0";
                        }
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        mReturn = "0";
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        mReturn = "0";
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        mReturn = "0";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mReturn = "0";

                    }

                    if (fOut != null)
                    {
                        try {
                            fOut.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // The identity check avoids recycling one bitmap twice if rotateJpegBitmap
                    // returned the original object.
                    if (mOriginal != null && mOriginal != mRotate90Degree) {
                        mOriginal.recycle();

                    }
                    if (mRotate90Degree != null)
                    {
                        mRotate90Degree.recycle();

                    }
                    System.gc();
                }  else
                {
                    mReturn = "0";
                }
            }
            return mReturn;
        }

        /**
         * "1" from the background means the work succeeded; the UI is then updated and returnValue
         * becomes "2". Anything else, including a failed decode here, shows the error toast.
         */
        @Override
        protected void onPostExecute(String returnValue)
        {
            RelativeLayout myRelativeLayout=myRelativeLayoutF02;
            int PosScaleImageView = SCALE_IMAGE_VIEW_FIELD_POSITION;
            ScaleImageView myScaleImageView = (ScaleImageView) myRelativeLayout.getChildAt(PosScaleImageView);
            int PosPhotoField = IMAGE_VIEW_FIELD_POSITION;
            ImageView myImageView = (ImageView) myRelativeLayout.getChildAt(PosPhotoField);



            boolean myIsBrowsePhoto = myImageView.getTag(R.string.tag_browse_type).equals("Browse-Photo") ? true : false;

            if (returnValue.equals("1")) {
                if (myIsCropRotate) {
                    float mPointerX, mPointerY;
                    // Swaps the width and height ratios, so a 3:4 shape becomes 4:3.
                    mPointerY = CommonUtils.selectedWidthRatio;
                    mPointerX = CommonUtils.selectedHeightRatio;
                    CommonUtils.selectedWidthRatio = mPointerX;
                    CommonUtils.selectedHeightRatio = mPointerY;

                    float mPointer = 0.0f;

                    // myScreenViewWidth
                    if (CommonUtils.selectedWidthRatio > CommonUtils.selectedHeightRatio) {
                        // The larger ratio is scaled to ImageViewMaxWidthHeight. With ratios 4 and
                        // 3 and a maximum of 300, mPointer = 75, giving a 300 × 225 requirement.
                        mPointer = CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedWidthRatio;
                    } else {
                        mPointer = CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedHeightRatio;
                    }
                    CommonUtils.requiredImageViewWidthInPixel = Math.round(CommonUtils.selectedWidthRatio * mPointer);
                    CommonUtils.requiredImageViewHeightInPixel = Math.round(CommonUtils.selectedHeightRatio * mPointer);


                    RelativeLayout.LayoutParams mImageLayoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(SettingImageEditActivity.this, CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(SettingImageEditActivity.this, CommonUtils.requiredImageViewHeightInPixel));

                    mImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    mImageLayoutParams.setMargins(0, CommonUtils.dpsToPixal(SettingImageEditActivity.this, 40), 0, 0);
                    // The photo view and scale view get one new LayoutParams instance, so they are
                    // resized together to the swapped shape.
                    myImageView.setLayoutParams(mImageLayoutParams);

                    //_______ScaleImageView_______

                    myScaleImageView.setLayoutParams(mImageLayoutParams);
                    returnValue = "2";
                } else if (myIsBrowsePhoto) {


                    // Stretch Temp Image on Scale image view
                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    bmpOptions.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(this.myScaleImageViewFilePath, bmpOptions);
                    // check wheather image width and height greater than zero
                    if (bmpOptions.outWidth > 0) {

                        // Using the image's longer side as the target for both dimensions keeps
                        // the computed sample size small for the rotated file.
                        int mWidth = Math.max(bmpOptions.outHeight, bmpOptions.outWidth);
                        if (mWidth > 0) {
                            bmpOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmpOptions, mWidth, mWidth, true);

                            int myScreenViewWidth = bmpOptions.inSampleSize;
                            bmpOptions.inJustDecodeBounds = false;
                            Bitmap myLoadedImage = BitmapFactory.decodeFile(this.myScaleImageViewFilePath, bmpOptions);
                            // Stretch Temp Image on Scale image view
                            myScaleImageView.setImageBitmap(myLoadedImage);

                            // The sample size is stored again because the rotated file has been
                            // decoded anew.
                            myScaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize, myScreenViewWidth);
                            returnValue = "2";
                        }

                    }
                }
            }

            progressDlg.dismiss();
            if (!returnValue.equals("2")) {
                Toast.makeText(SettingImageEditActivity.this, "Error: Could not rotate the Photo.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
