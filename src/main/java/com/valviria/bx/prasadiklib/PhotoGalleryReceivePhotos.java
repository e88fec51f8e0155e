/*
 * Lists the files of one folder as a tappable grid, pages through them full screen, plays or
 * shares a chosen file, and receives or sends files through the transfer SDK's ReceiveTask and
 * SendTask. onCreate reads its options from the intent extras, fills myFileMaps through
 * loadMyWallet, binds that list to the grid with ImageSimpleAdapter and adds ButtonsFragment bars
 * built from JSON read from assets. Taps on the bar buttons come back through the
 * FragmentButtonClick...Complete callbacks. Both adapters pass each item view through
 * gridPagerItem, which keeps thumbnailsselection, arrPath and arrId in step by grid position. The
 * flags myIsDeleteMode and myIsViewMode decide what taps do, and chosen paths and ids go back to
 * the caller inside an ImageDataListInfo result extra.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.estmob.android.sendanywhere.sdk.ReceiveTask;
import com.estmob.android.sendanywhere.sdk.SendTask;
import com.estmob.android.sendanywhere.sdk.Task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoGalleryReceivePhotos extends FragmentActivity implements
        ButtonsFragment.FragmentButtonClickHandler {
    /**
     * Grid adapter built on myFileMaps; its getView hands every row to gridPagerItem, which adds
     * the selection, delete and click behaviour on top of the plain SimpleAdapter binding.
     */
    private ImageSimpleAdapter imageAdapter;
    GridView myImageGrid;

    /*initializing the variables */
    private int myFileCounter;
    /**
     * Folder taken from the "mySendAnyWhereFolderPath" extra (empty by default). loadMyWallet
     * lists it, ReceiveTask writes into it, and the preview, share and delete code search it for
     * companion video files.
     */
    private String mySendAnyWhereFolderPath;
    /**
     * Data behind both the grid and the pager: each map has "Path" (absolute file path) and "Id"
     * (the file's index in the folder listing, as text). loadMyWallet empties and refills this
     * same list object instead of replacing it, so the adapter created in onCreate keeps seeing
     * the current contents.
     */
    private List<HashMap<String, String>> myFileMaps = null;
    /**
     * Read from "myNoSelection". In onCreate it hides bar button 5, and in the plain tap mode (no
     * checkboxes, no single selection) it stops a tap from returning the tapped file to the
     * caller.
     */
    private boolean myNoSelection;
    /**
     * Value of the "Position" extra, sent back unchanged as "Position" in the result of a plain
     * single tap.
     */
    private int myCoverPicturePosition;
    /**
     * Value of the "selectedPosition" extra, sent back unchanged as "SelectedPosition" together
     * with myCoverPicturePosition.
     */
    private int mySelectedPosition = 0;
    /**
     * Path of the item at each grid position, copied from the row's path text view by
     * gridPagerItem; index i here, in arrId and in thumbnailsselection all refer to the same item.
     */
    private ArrayList<String> arrPath;
    /**
     * Id of the item at each grid position, parsed to Long from the row's id text view.
     */
    private ArrayList<Long> arrId;
    /**
     * Upper limit on checked items in checkbox mode; 0, the default when the extra is missing,
     * means no limit, because the tap handler only refuses when the count has reached a non-zero
     * limit.
     */
    private int myMaxSelectionAllowed = 0;
    /**
     * Checkbox mode, true by default: taps toggle a check mark instead of returning at once; when
     * false, onCreate hides bar buttons 1, 3, 4 and 5.
     */
    private boolean showCheckBox;
    /**
     * Checked flag per grid position; gridPagerItem pads it with false up to the position it
     * draws, so flags exist only for positions that have been shown at least once.
     */
    private ArrayList<Boolean> thumbnailsselection;
    /**
     * Running count of checked items. The tap handler adjusts it, the grid adapter constructor and
     * the reload paths reset it to 0, and each new CustomPagerAdapter recounts it from
     * thumbnailsselection.
     */
    private int myTotalSelectedImages = 0;
    /**
     * Set by bar button 1 in grid mode and cleared by bar button 5; while true every item shows
     * its delete icon and a tap deletes that item and its file.
     */
    private boolean myIsDeleteMode = false;
    /**
     * True while the ViewPager is shown in place of the grid; bar button 1 then deletes the
     * current page and previewPhotos switches back to the grid.
     */
    private boolean myIsViewMode = false;
    CustomPagerAdapter pagerAdapter;
    ViewPager myViewPagerPhotogalleryReceivePhotos;
    /**
     * Page index the pager opens at; -1 means none chosen yet, and previewPhotos then uses the
     * first checked position or 0. Taps in single-selection or checkbox mode move it to a tapped
     * item.
     */
    int myCurrentPagerLocation = -1;
    private TextView myTextViewPhotogalleryReceivePhotosHeader;
    /**
     * Text of the "headerText" extra, shown as the title and compared with fixed titles to choose
     * video mode, share labels and the companion-file rules.
     */
    private String myHeader = "";
    /**
     * "type" extra; loadMyWallet compares it, ignoring case, with "Greetings" and "Brochures", and
     * any other value lists no files at all.
     */
    private String myCategorytype = "";
    /**
     * True lists .dgjpg thumbnails that have a companion video file; false lists names containing
     * .jpg. Changed by the image and video buttons of the second bar.
     */
    boolean myIsVideoLoad = false;
    /**
     * Large overlay view; callBackPress hides this overlay first when it is visible, before any
     * other back step.
     */
    ImageView myImageViewLoadDesignBig;
    RelativeLayout myRelativeLayoutLoadDesignBig;

    /**
     * myFbbUpdatedJsonString is the main bar JSON after onCreate's visibility edits; every later
     * bar change starts again from it, so edits for one mode do not carry into the next.
     * myGetFragmentString is the JSON of the image/video bar.
     */
    String myFbbUpdatedJsonString, myGetFragmentString = "";
    /**
     * Passed in by the caller and returned filled with the chosen paths and ids.
     */
    private ImageDataListInfo myImageDataListInfo;
    /**
     * Single-selection mode: a tap checks only the tapped item and clears every other flag.
     */
    boolean myAnyOneSelection = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery_receive_photos);


        // Get bundle for general info
        Bundle extras = getIntent().getExtras();
        // Options are read only when the intent carries extras; otherwise every field keeps its
        // declared default.
        if (extras != null) {
            // Defaults apply per key: checkboxes on, selection allowed, folder path empty.
            showCheckBox = extras.getBoolean("showCheckBox", true);
            myNoSelection = extras.getBoolean("myNoSelection", false);
            mySendAnyWhereFolderPath = extras.getString("mySendAnyWhereFolderPath", "");
            myCoverPicturePosition = extras.getInt("Position");
            mySelectedPosition = extras.getInt("selectedPosition");
            myMaxSelectionAllowed = extras.getInt("maxSelection");
            myHeader = extras.getString("headerText");
            myCategorytype = extras.getString("type");
            myAnyOneSelection = extras.getBoolean("anyOneSelection", false);
        }

        myImageDataListInfo = (ImageDataListInfo) extras.getSerializable("com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA");
        if (myImageDataListInfo == null)
            myImageDataListInfo = new ImageDataListInfo();

        // Shared setup done before any view lookup; the same crash-close call runs again in
        // onResume.
        CommonUtils.setCommonVariables(this, PhotoGalleryReceivePhotos.this);
        CommonUtils.closeOnCrashApp(PhotoGalleryReceivePhotos.this);

        // GRID Photos
        myImageGrid = (GridView) findViewById(R.id.gridViewPhotogalleryReceivePhotos);

        myViewPagerPhotogalleryReceivePhotos = findViewById(R.id.viewPagerPhotogalleryReceivePhotos);

        Button myButtonPhotogalleryReceivePhotosSpin;
        // The button with the Back id (the local is named Spin) uses callBackPress, so it behaves
        // exactly like the hardware back key.
        myButtonPhotogalleryReceivePhotosSpin = (Button) findViewById(R.id.buttonPhotogalleryReceivePhotosBack);
        myButtonPhotogalleryReceivePhotosSpin.setText(getResources().getString(R.string.commontuils_back_title));
        myButtonPhotogalleryReceivePhotosSpin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callBackPress();
            }
        });

        // These parallel lists start empty and grow as gridPagerItem draws rows.
        arrPath = new ArrayList<>();
        arrId = new ArrayList<>();
        thumbnailsselection = new ArrayList<>();

        // Must exist before loadMyWallet runs, because that method clears and fills it, and before
        // the adapter is built on it.
        myFileMaps = new ArrayList<>();

        // Video mode is chosen only by these two header texts, compared without regard to case;
        // every other header starts in image mode.
        if (myHeader.equalsIgnoreCase("Video Greetings") || myHeader.equalsIgnoreCase("Video Brochures")) {
            myIsVideoLoad = true;
        }

        // The list is filled before the adapter is built so the first layout already shows the
        // files.
        loadMyWallet(myIsVideoLoad);

        // SimpleAdapter copies each map's "Path" and "Id" values into the two text views named in
        // to; gridPagerItem later reads them back from those views to fill arrPath and arrId.
        String[] from = new String[]{"Path", "Id"};
        // Fields on the UI to which we map
        int[] to = new int[]{R.id.textViewPhotoGalleryItemPath, R.id.textViewPhotoGalleryItemId};

        // Setting to Adapter
        imageAdapter = new ImageSimpleAdapter(getBaseContext(), myFileMaps, R.layout.photo_gallery_item_layout, from, to);
        myImageGrid.setAdapter(imageAdapter);

        // The bottom bar container takes the shared height CommonUtils.cuBottomViewHeight.
        FrameLayout FramelayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams layoutParams = FramelayoutContainer.getLayoutParams();
        layoutParams.height = CommonUtils.cuBottomViewHeight;    //choose your base height according to your needs.
        FramelayoutContainer.setLayoutParams(layoutParams);

        // The bar JSON is built on every creation, as the bar updates below start from it; the
        // fragment itself is added only on first creation.
        myFbbUpdatedJsonString = CommonUtils.readFileFromAssets("PhotoGalleryReceivePhotosFragmentJson.json", PhotoGalleryReceivePhotos.this);

        // Without checkboxes, bar buttons 1 and 3 are set from visible to gone in the JSON and
        // button 4 to invisible, so 4 keeps its space while 1 and 3 do not.
        if (!showCheckBox) {
            myFbbUpdatedJsonString = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "1", "VisibleState", "visible", "gone");
            myFbbUpdatedJsonString = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "3", "VisibleState", "visible", "gone");
            myFbbUpdatedJsonString = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "4", "VisibleState", "visible", "invisible");
        }

        // Button 5 is hidden when checkboxes are off or selection is disabled: "invisible" when
        // showCheckBox is false, and "gone" when showCheckBox is true and myNoSelection is true.
        if (!showCheckBox || myNoSelection) {
            myFbbUpdatedJsonString = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "5", "VisibleState", "visible", showCheckBox ? "gone" : "invisible");
        }

        // Every later findFragmentById on frameLayoutContainer casts the result to
        // ButtonsFragment, so this container must hold the fragment added here.
        if (savedInstanceState == null) {
            ButtonsFragment buttonsFragment = new ButtonsFragment();
            Bundle b = new Bundle();
            b.putString("fragmentString", myFbbUpdatedJsonString);
            buttonsFragment.setArguments(b);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, buttonsFragment).commit();
        }

        // Second bar container with the same height, started hidden.
        FrameLayout fragmentContainerImageVideo = (FrameLayout) findViewById(R.id.frameLayoutContainerImageVideo);
        ViewGroup.LayoutParams layoutParams1 = fragmentContainerImageVideo.getLayoutParams();
        layoutParams1.height = CommonUtils.cuBottomViewHeight;    //choose your base height according to your needs.
        fragmentContainerImageVideo.setLayoutParams(layoutParams1);
        fragmentContainerImageVideo.setVisibility(View.GONE);

        // JSON of the image/video bar; its buttons 3 and 5 reach FragmentButtonClickThreeComplete
        // and FragmentButtonClickFiveComplete tagged "image" and "video".
        if (savedInstanceState == null) {
            myGetFragmentString = CommonUtils.readFileFromAssets("walletImageVideoFragmentJson.json", PhotoGalleryReceivePhotos.this);
            ButtonsFragment buttonsVideoFragment = new ButtonsFragment();
            Bundle b2 = new Bundle();
            b2.putString("fragmentString", myGetFragmentString);
            buttonsVideoFragment.setArguments(b2);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainerImageVideo, buttonsVideoFragment).commit();
        }

        // The SDK is initialised only when the shared SendAnyWhereMode flag is set; the receive
        // and send dialogs build their tasks later.
        if (CommonUtils.SendAnyWhereMode) {
            Task.init("YOUR_SEND_ANYWHERE_API_KEY");
        }

        myImageViewLoadDesignBig = (ImageView) findViewById(R.id.imageViewLoadDesignBig);
        myRelativeLayoutLoadDesignBig = (RelativeLayout) findViewById(R.id.relativeLayoutLoadDesignBig);

        // Header text comes from the "headerText" extra; a missing value leaves this empty.
        myTextViewPhotogalleryReceivePhotosHeader = (TextView) findViewById(R.id.textViewPhotogalleryReceivePhotosHeader);

        myTextViewPhotogalleryReceivePhotosHeader.setText(myHeader);
    }

    /*Phone hardware back button*/
    @Override
    public void onBackPressed() {
        // The hardware back key follows the same staged back logic as the on-screen Back button.
        callBackPress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The crash-close check is repeated each time the activity comes back to the foreground.
        CommonUtils.closeOnCrashApp(PhotoGalleryReceivePhotos.this);
    }

    /**
     * Back closes the innermost layer first: a visible overlay is hidden; otherwise a visible
     * pager gives way to the grid; only when neither is shown does the activity finish.
     */
    private void callBackPress() {
        if (myRelativeLayoutLoadDesignBig.getVisibility() == View.VISIBLE) {
            myRelativeLayoutLoadDesignBig.setVisibility(View.GONE);
        } else {
            if (myViewPagerPhotogalleryReceivePhotos.getVisibility() == View.VISIBLE) {
                myIsViewMode = false;
                myViewPagerPhotogalleryReceivePhotos.setVisibility(View.GONE);
                myImageGrid.setVisibility(View.VISIBLE);
                myImageGrid.invalidateViews();

                // Leaving the pager restores button 3 to its Preview icon and title, starting from
                // the base bar JSON; a null result leaves the bar as it is.
                String barJson = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "3", "ButtonImage", "", ":mipmap/ic_preview");
                String finalBarJson = CommonUtils.updateView(barJson, "Id", "3", "ButtonTitle", "", "Preview");

                if (finalBarJson != null) {
                    ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                    newFragment.initializeFragment(finalBarJson);
                }
            } else {
                finish();

            }
        }
    }

    /**
     * Reverses encKey. For a six-character key it returns the characters at indexes 5, 3, 4, 1, 2,
     * 0: "ABCDEF" becomes "FDEBCA", and the same reorder applied to "FDEBCA" gives "ABCDEF" again,
     * so it undoes encKey's six-character case. Any other length loses its first character,
     * undoing the one-character prefix encKey adds. Null or an empty key gives "".
     */
    private String decKey(String key) {
        String new_key = "";

        if (key != null && key != "") {
            if (key.length() == 6) {
                new_key = new_key + key.substring(5, 6);
                new_key = new_key + key.substring(3, 4);
                new_key = new_key + key.substring(4, 5);
                new_key = new_key + key.substring(1, 2);
                new_key = new_key + key.substring(2, 3);
                new_key = new_key + key.substring(0, 1);
            } else {
                new_key = key.substring(1);
            }
        }

        return new_key;
    }

    /**
     * Shows the key dialog for receiving. The first Receive tap decodes the typed key and starts a
     * ReceiveTask into mySendAnyWhereFolderPath; the task listener writes progress into the dialog
     * and, on type 1 or type 2 notifications, updates the media store and reloads the grid. Every
     * later tap closes the dialog.
     */
    void receivePhotosSendAnyWhereDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_any_wherer_send);

        // lp and wmlp are the same object: the window's current attributes are copied in, then
        // width is set to match parent, height to wrap content, and gravity to centre.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager.LayoutParams wmlp = lp;
        lp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);

        TextView Heading = (TextView) dialog.findViewById(R.id.textViewSendAnyWhereSendDialogHeading);
        // The layout is shared with the send dialog: the code label is hidden and the edit box is
        // shown so the user can type the key.
        Heading.setText("Xpress Key");

        final Button buttonSendAnyWhereSendDialogDone = (Button) dialog.findViewById(R.id.buttonSendAnyWhereSendDialogDone);
        buttonSendAnyWhereSendDialogDone.setText("Receive");

        final TextView textViewSendAnyWhereSendDialogCode = (TextView) dialog.findViewById(R.id.textViewSendAnyWhereSendDialogCode);
        textViewSendAnyWhereSendDialogCode.setVisibility(View.GONE);

        final EditText editTextSendAnyWhereSendDialogCode = (EditText) dialog.findViewById(R.id.editTextSendAnyWhereSendDialogCode);
        editTextSendAnyWhereSendDialogCode.setVisibility(View.VISIBLE);

        final TextView textViewSendAnyWhereSendDialogMessage = (TextView) dialog.findViewById(R.id.textViewSendAnyWhereSendDialogMessage);

        // Tag "-1" marks a dialog where nothing has started; the first tap sets "0" and the task
        // listener later writes the type of each notification, so any tap after the first closes
        // the dialog.
        buttonSendAnyWhereSendDialogDone.setTag("-1");

        final PhotoGalleryReceivePhotos currentActivity = this;

        buttonSendAnyWhereSendDialogDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built per tap, but only the first tap uses it. Each entry is a one-key map from
                // a file path to "1" until a progress notification for that file has been counted,
                // and "0" after.
                final ArrayList<HashMap<String, String>> imageFilePathList = new ArrayList<>();
                String currentTag = v.getTag().toString();

                if (currentTag == "-1") {
                    v.setTag("0");
                    buttonSendAnyWhereSendDialogDone.setText("Close");
                    textViewSendAnyWhereSendDialogMessage.setText("Please wait, for starting the process of receiving files.");

                    // An empty key closes the dialog without starting a task.
                    String key = editTextSendAnyWhereSendDialogCode.getText().toString();

                    if (!key.isEmpty()) {
                        // Undo the reorder or prefix added by encKey on the sending side.
                        key = decKey(key);

                        File return_folder = new File(mySendAnyWhereFolderPath);
                        ReceiveTask task = new ReceiveTask(PhotoGalleryReceivePhotos.this, key, return_folder);

                        // myFileCounter is a field shared with the send dialog, so starting a
                        // receive resets any count on screen there.
                        myFileCounter = 0;
                        task.setOnTaskListener(new Task.OnTaskListener() {
                            @Override
                            public void onNotify(int type, int code, Object obj) {

                                if (dialog != null) {

                                    // The tag becomes the notification type as decimal text, for
                                    // example "100"; any value other than "-1" makes the next tap
                                    // cancel the dialog.
                                    buttonSendAnyWhereSendDialogDone.setTag(String.format("%d", type));

                                    // For type 10 with code 2574, obj is cast to a FileState
                                    // array: each file's name and total size are shown, and its
                                    // path is recorded with the flag "1".
                                    if (type == 10) {
                                        if (code == 2574) {
                                            Task.FileState[] fileinfos = (Task.FileState[]) obj;
                                            for (Task.FileState f : fileinfos) {
                                                textViewSendAnyWhereSendDialogMessage.setText(String.format("%s: %d bytes", f.getPathName(), f.getTotalSize()));

                                                HashMap<String, String> map = new HashMap<String, String>();
                                                Uri UriFile = f.getFile();
                                                // The Uri is turned into a path with
                                                // CommonUtils.getPath, the same conversion the type
                                                // 100 branch uses, so the keys recorded here match
                                                // the ones looked up there.
                                                String filePath = CommonUtils.getPath(PhotoGalleryReceivePhotos.this, UriFile);

                                                map.put(filePath, "1");
                                                imageFilePathList.add(map);
                                            }
                                        }
                                    } else if (type == 100) {

                                        // For type 100, obj is one FileState. The first
                                        // notification for a recorded path turns its flag to "0"
                                        // and adds one to the count, so later updates for the same
                                        // file do not count again. Example: with three files
                                        // recorded, the first update for b.jpg shows "1/3 - b.jpg
                                        // => 2048/5000", and further b.jpg updates stay at 1/3.
                                        Task.FileState state = (Task.FileState) obj;
                                        if (state != null) {
                                            Uri f = state.getFile();

                                            String filePath = CommonUtils.getPath(PhotoGalleryReceivePhotos.this, f);

                                            for (HashMap<String, String> map : imageFilePathList) {
                                                if (map.get(filePath) == "1") {
                                                    myFileCounter++;
                                                    map.put(filePath, "0");
                                                }
                                            }


                                            textViewSendAnyWhereSendDialogMessage.setText(String.format("%d/%d - %s => %s/%s",
                                                    myFileCounter, imageFilePathList.size(), state.getFile().getLastPathSegment(), state.getTransferSize(), state.getTotalSize()));

                                        }

                                    } else if (type == 1) {

                                        // For type 1, every recorded path is passed to
                                        // CommonUtils.updateMedia, and the selection flags and
                                        // count are cleared; the clearing repeats inside the loop
                                        // but ends in the same state.
                                        for (HashMap<String, String> map : imageFilePathList) {
                                            Set<String> keySet = map.keySet();
                                            for (String filePath : keySet) {
                                                CommonUtils.updateMedia(PhotoGalleryReceivePhotos.this, filePath);
                                                thumbnailsselection.clear();
                                                myTotalSelectedImages = 0;
                                            }
                                        }

                                        // Only codes 257, 258 and 259 change the message; any
                                        // other code leaves the last progress text.
                                        switch (code) {
                                            case 257:
                                                textViewSendAnyWhereSendDialogMessage.setText("Files received successfully.");
                                                break;
                                            case 258:
                                                textViewSendAnyWhereSendDialogMessage.setText("Files receiving cancelled.");
                                                break;
                                            case 259:
                                                textViewSendAnyWhereSendDialogMessage.setText("1201 - Error in process of receiving files.");
                                                break;
                                        }
                                        ((Activity) currentActivity).runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The reload is posted through runOnUiThread so it
                                                        // runs on the main thread, where views may be
                                                        // changed, whichever thread delivers the
                                                        // notification.
                                                        loadMyWallet(myIsVideoLoad);
                                                        myImageGrid.invalidateViews();
                                                    }
                                                });

                                    } else if (type == 2) {
                                        // For type 2, the recorded paths are also passed to
                                        // updateMedia, but the selection flags are kept; only
                                        // codes 532, 553 and 533 set a message.
                                        for (HashMap<String, String> map : imageFilePathList) {
                                            Set<String> keySet = map.keySet();
                                            for (String filePath : keySet) {
                                                CommonUtils.updateMedia(PhotoGalleryReceivePhotos.this, filePath);
                                            }
                                        }

                                        switch (code) {
                                            case 532:
                                                textViewSendAnyWhereSendDialogMessage.setText("1203 - Invalid Key!");
                                                break;
                                            case 553:
                                                textViewSendAnyWhereSendDialogMessage.setText("1202 - Network or Server Error!");
                                                break;
                                            case 533:
                                                textViewSendAnyWhereSendDialogMessage.setText("1204 - Invalid download path");
                                                break;
                                        }

                                        ((Activity) currentActivity).runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadMyWallet(myIsVideoLoad);
                                                        myImageGrid.invalidateViews();
                                                    }
                                                });
                                    }
                                }
                            }
                        });

                        // The listener is attached before start, so the task's notifications reach
                        // it from the beginning.
                        task.start();
                    } else {
                        dialog.cancel();
                    }

                } else {
                    dialog.cancel();
                }

            }
        });

        // Showing the dialog starts nothing; the transfer waits for the Receive tap.
        dialog.show();

    }

    /**
     * Returns to the grid, drops every selection flag and the count, then reloads the list for the
     * given mode; the image and video bar buttons call it after switching mode.
     * myCurrentPagerLocation is not reset here.
     */
    public void refreshMyWallet(boolean isVideoLoad) {
        myIsViewMode = false;
        myViewPagerPhotogalleryReceivePhotos.setVisibility(View.GONE);
        myImageGrid.setVisibility(View.VISIBLE);
        thumbnailsselection.clear();
        myTotalSelectedImages = 0;
        loadMyWallet(isVideoLoad);
        myImageGrid.invalidateViews();

    }

    /**
     * Produces the key shown to the sender. A six-character key gets the same reorder as decKey
     * ("ABCDEF" becomes "FDEBCA"); any other non-empty key gets the prefix in front, e.g.
     * "ABCDEFGH" with prefix "7" becomes "7ABCDEFGH", which decKey turns back into "ABCDEFGH" by
     * dropping the first character. Null or an empty key gives "".
     */
    private String encKey(String key, String prefix) {
        String new_key = "";
        if (key != null && key != "") {

            if (key.length() == 6) {
                new_key = new_key + key.substring(5, 6);
                new_key = new_key + key.substring(3, 4);
                new_key = new_key + key.substring(4, 5);
                new_key = new_key + key.substring(1, 2);
                new_key = new_key + key.substring(2, 3);
                new_key = new_key + key.substring(0, 1);
            } else {
                new_key = prefix + key;
            }
        }
        return new_key;
    }

    /**
     * Sends the given files with a SendTask and shows its progress in the shared dialog layout.
     * The key reported by the task is shown after encKey; progress, result and error messages
     * follow. The Done tap cancels the task only while it is reporting type 10 or 100, then closes
     * the dialog.
     */
    void sendPhotosSendAnyWhereDialog(ArrayList<File> fileArray) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_any_wherer_send);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager.LayoutParams wmlp = lp;
        lp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);

        final Button buttonSendAnyWhereSendDialogDone = (Button) dialog.findViewById(R.id.buttonSendAnyWhereSendDialogDone);
        final TextView textViewSendAnyWhereSendDialogCode = (TextView) dialog.findViewById(R.id.textViewSendAnyWhereSendDialogCode);
        final TextView textViewSendAnyWhereSendDialogMessage = (TextView) dialog.findViewById(R.id.textViewSendAnyWhereSendDialogMessage);

        // SendTask takes an array, so the list is copied into one of the same size.
        File[] files = new File[fileArray.size()];
        fileArray.toArray(files);
        // Same path-to-flag tracking as the receive dialog, keyed here by absolute path; progress
        // matching uses CommonUtils.getPath of the notified Uri, so counting depends on both
        // giving the same string.
        final ArrayList<HashMap<String, String>> imageFilePathList = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {

            File f = files[i];

            HashMap<String, String> map = new HashMap<String, String>();
            map.put(f.getAbsolutePath(), "1");
            imageFilePathList.add(map);

        }

        myFileCounter = 0;
        // Tag "0" before any notification, so a tap at that point closes the dialog without
        // cancelling the task.
        buttonSendAnyWhereSendDialogDone.setTag("0");

        final SendTask sendTask = new SendTask(PhotoGalleryReceivePhotos.this, files);
        sendTask.setOnTaskListener(new Task.OnTaskListener() {
            @Override
            public void onNotify(int type, int code, Object obj) {

                if (dialog != null) {

                    buttonSendAnyWhereSendDialogDone.setTag(String.format("%d", type));

                    // For type 10 with code 2571, obj is the key as a String; it is shown to the
                    // user after encKey with a random one-digit prefix.
                    if (type == 10) {
                        if (code == 2571) {
                            String result = (String) obj;
                            if (result != null) {
                                textViewSendAnyWhereSendDialogMessage.setText("Process will be started, when the 'Xpress Key' will be entered by the receiver.");

                                // The prefix only matters when the key is not six characters long;
                                // six-character keys are reordered and the prefix is ignored.
                                String prefixKey = CommonUtils.generateRandomStringWithNumbersOnly(1);

                                result = encKey(result, prefixKey);
                                textViewSendAnyWhereSendDialogCode.setText(result);
                            }
                        }
                    } else if (type == 100) {

                        // Progress for one file, counted once per path in the same way as the
                        // receive dialog.
                        Task.FileState state = (Task.FileState) obj;
                        if (state != null) {
                            Uri f = state.getFile();

                            String filePath = CommonUtils.getPath(PhotoGalleryReceivePhotos.this, f);

                            for (HashMap<String, String> map : imageFilePathList) {
                                if (map.get(filePath) == "1") {
                                    myFileCounter++;
                                    map.put(filePath, "0");
                                }
                            }

                            textViewSendAnyWhereSendDialogMessage.setText(String.format("%d/%d - %s => %s/%s", myFileCounter, imageFilePathList.size(), state.getFile().getLastPathSegment(), state.getTransferSize(), state.getTotalSize()));

                        }

                    } else if (type == 1) {
                        // For type 1, only codes 257, 258 and 259 change the message.
                        switch (code) {
                            case 257:
                                textViewSendAnyWhereSendDialogMessage.setText("Files sent successfully.");
                                break;
                            case 258:
                                textViewSendAnyWhereSendDialogMessage.setText("Files sending cancelled.");
                                break;
                            case 259:
                                textViewSendAnyWhereSendDialogMessage.setText("1206 - Error in procsess of sending files.");
                                break;
                        }
                    } else if (type == 2) {
                        // For type 2, only codes 553 and 532 change the message.
                        switch (code) {
                            case 553:
                                textViewSendAnyWhereSendDialogMessage.setText("1207 - Network or Server Error!");
                                break;
                            case 532:
                                textViewSendAnyWhereSendDialogMessage.setText("1208 - Timeout for waiting recipient");
                                break;
                        }
                    }
                } else {
                    sendTask.cancel();
                }
            }
        });

        // Cancels the task only when the latest notification type was 10 or 100; after a type 1 or
        // type 2 notification, or before any notification, the tap only closes the dialog.
        buttonSendAnyWhereSendDialogDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentTag = v.getTag().toString();

                if ("10".equals(currentTag) || "100".equals(currentTag)) {
                    sendTask.cancel();
                }

                dialog.cancel();
            }
        });

        // The dialog is shown before the task starts so the first notifications have views to
        // write into.
        dialog.show();
        sendTask.start();
    }


    /**
     * Rebuilds myFileMaps from the folder listing. Id is each file's index in the listing and is
     * counted over every file, listed or not, so Ids can have gaps: a listing [a.txt, b.jpg] in
     * Greetings image mode lists only b.jpg, with Id "1".
     */
    public void loadMyWallet(boolean isVideoLoad) {

        for (HashMap<String, String> map : myFileMaps) {
            map.clear();
        }

        myFileMaps.clear();

        File dir = new File(mySendAnyWhereFolderPath);

        // listFiles returns null when the path is not a directory or cannot be read, which leaves
        // the list empty.
        File[] files = dir.listFiles();

        if (files != null) {
            int i = 0;
            for (File f : files) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Path", f.getAbsolutePath());
                map.put("Id", "" + i++);

                String path = f.getName();

                // Names are tested with contains, not endsWith. In image mode a Greetings name is
                // listed when it contains ".jpg", so "p.jpg.greeting" is listed, while "p.dgjpg"
                // is not, because ".dgjpg" does not contain ".jpg". In video mode only .dgjpg
                // names are considered.
                if ((path.contains(".greeting") && myCategorytype.equalsIgnoreCase("Greetings")) ||
                        (path.contains(".dgjpg") && myCategorytype.equalsIgnoreCase("Greetings")) ||
                        (path.contains(".jpg") && myCategorytype.equalsIgnoreCase("Greetings")) ||
                        (path.contains(".mp4") && myCategorytype.equalsIgnoreCase("Greetings"))
                ) {
                    // In video mode, a .dgjpg thumbnail is listed once if any companion video
                    // file is found: name.mp4.greeting, name.mp4, or the couple name.
                    if (path.contains(".dgjpg") && isVideoLoad) {
                        // Candidate companions are built from the base name given by
                        // CommonUtils.getFilenameWithoutExt: name.mp4.greeting, name.mp4, and the
                        // couple name from getSendAnyWhereCoupleFileName, which is checked only
                        // when it is non-empty.
                        String filenameWithoutExtWithPath = CommonUtils.getFilenameWithoutExt(path);
                        String greetingVideoFile = filenameWithoutExtWithPath + ".mp4.greeting";
                        String greetingThumbnail = filenameWithoutExtWithPath + ".mp4";
                        String greetingVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.greeting");
                        // The whole listing is scanned, comparing names without regard to case;
                        // break stops at the first match, so a thumbnail is added at most once.
                        for (File file : files) {
                            String fileOfApp = file.getName();
                            if (fileOfApp.equalsIgnoreCase(greetingVideoFile) || fileOfApp.equalsIgnoreCase(greetingThumbnail) ||
                                    !greetingVideoCoupleFileName.isEmpty() && fileOfApp.equalsIgnoreCase(greetingVideoCoupleFileName)) {
                                myFileMaps.add(map);
                                break;
                            }
                        }
                    } else if (path.contains((".jpg")) && !isVideoLoad) {
                        myFileMaps.add(map);
                    }
                } else if ((path.contains(".brochure") && myCategorytype.equalsIgnoreCase("Brochures")) ||
                        (path.contains(".dgjpg") && myCategorytype.equalsIgnoreCase("Brochures"))) {
                    if (path.contains(".dgjpg") && isVideoLoad) {
                        String filenameWithoutExtWithPath = CommonUtils.getFilenameWithoutExt(path);
                        String brochureVideoFile = filenameWithoutExtWithPath + ".mp4.brochure";
                        String brochureVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.brochure");
                        for (File file : files) {
                            String fileOfApp = file.getName();
                            if (fileOfApp.equalsIgnoreCase(brochureVideoFile) || !brochureVideoCoupleFileName.isEmpty() && fileOfApp.equalsIgnoreCase(brochureVideoCoupleFileName)) {
                                myFileMaps.add(map);
                                break;
                            }
                        }
                    } else if (path.contains((".jpg")) && !isVideoLoad) {
                        myFileMaps.add(map);
                    }
                }
            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation is stored in the shared CommonUtils.Orientation field.
        CommonUtils.Orientation = newConfig.orientation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 122 is the request code previewPhotos uses to start PlayerActivity. When the player
        // returns AutoCloseApp true, the same flag is passed up with RESULT_OK and this activity
        // finishes, so the close carries on to the caller.
        if (requestCode == 122) {
            if (data != null && data.getBooleanExtra("AutoCloseApp", false)) {
                Intent intent = new Intent();
                intent.putExtra("AutoCloseApp", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_gallery, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }


    @Override
    public void FragmentButtonClickOneComplete(String buttonClickedName, String ButtonClickedState, View view) {
        // Bar button 1 does nothing but warn when no files are listed; in the pager it asks to
        // delete the current page, and in the grid it switches on delete mode.
        if (myFileMaps.size() > 0) {
            if (myIsViewMode) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhotoGalleryReceivePhotos.this);
                alertDialogBuilder.setTitle("Delete");
                alertDialogBuilder.setMessage("Are you sure you wants to delete?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                // The current page index is removed from myFileMaps,
                                // thumbnailsselection, arrId and arrPath so they stay aligned; the
                                // path is read before its entry is removed so the file can be
                                // deleted.
                                int pos = myViewPagerPhotogalleryReceivePhotos.getCurrentItem();
                                myFileMaps.remove(pos);
                                thumbnailsselection.remove(pos);
                                arrId.remove(pos);
                                String myPath = arrPath.get(pos);
                                CommonUtils.DeleteRecursiveFolder(new File(myPath), true, false);
                                arrPath.remove(pos);
                                // A fresh adapter rebuilds every page for the shorter list and
                                // recounts the checked items.
                                pagerAdapter = new CustomPagerAdapter(PhotoGalleryReceivePhotos.this);
                                myViewPagerPhotogalleryReceivePhotos.setAdapter(pagerAdapter);
                                // Page shown after deleting: with 5 pages, deleting index 2 leaves
                                // 4 and shows index 1; deleting index 0 shows index 0; deleting
                                // the only page returns to the grid.
                                if (pos > 0 && myFileMaps.size() > 1) {
                                    myCurrentPagerLocation = pos - 1;
                                } else {
                                    if (myFileMaps.size() > 0) {
                                        myCurrentPagerLocation = 0;
                                    } else {
                                        callGrid();
                                    }
                                }
                                myViewPagerPhotogalleryReceivePhotos.setCurrentItem(myCurrentPagerLocation);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert
                alertDialog.show();
            } else {
                // Delete mode bar: starting from the base JSON, buttons 4 and 3 become gone, 2 and
                // 1 invisible, and button 5 stays as the way out through
                // FragmentButtonClickFiveComplete.
                myIsDeleteMode = true;
                String barJson = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "5", "VisibleState", "visible", "visible");
                String barJson1 = CommonUtils.updateView(barJson, "Id", "4", "VisibleState", "visible", "gone");
                String barJson2 = CommonUtils.updateView(barJson1, "Id", "3", "VisibleState", "visible", "gone");
                String barJson3 = CommonUtils.updateView(barJson2, "Id", "2", "VisibleState", "visible", "invisible");
                String finalBarJson = CommonUtils.updateView(barJson3, "Id", "1", "VisibleState", "visible", "invisible");

                if (finalBarJson != null) {
                    ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                    newFragment.initializeFragment(finalBarJson);
                }

                // Redraw so every row runs gridPagerItem again and shows its delete icon.
                myImageGrid.invalidateViews();
            }
        } else {
            CommonUtils.showAlertDialog(PhotoGalleryReceivePhotos.this, "1702 - This feature can not be used as no File found.", "Delete Photos");
        }
    }

    @Override
    public void FragmentButtonClickTwoComplete(String buttonClickedName, String ButtonClickedState, View view) {
        /*THIS IS COMPLETE METHOD OF FRAGMENT  ON RECEIVE PHOTO BUTTON CLICK*/
        if (CommonUtils.isConnected(PhotoGalleryReceivePhotos.this)) {

            // The receive dialog opens only when CommonUtils.isConnected reports a connection;
            // otherwise a toast is shown.
            receivePhotosSendAnyWhereDialog();
        } else {
            Toast.makeText(PhotoGalleryReceivePhotos.this, "No Internet Connection.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void FragmentButtonClickThreeComplete(String buttonClickedName, String ButtonClickedState, View view) {
        /*THIS IS COMPLETE METHOD OF FRAGMENT ON PREVIEW PHOTO BUTTON CLICK*/


        if (view.getTag(R.string.view_click) != null && view.getTag(R.string.view_click).toString().equals("image")) {
            // Switching to images highlights button 3 of the image/video bar, restores the Preview
            // label of the main bar, and reloads the list without video filtering.
            myIsVideoLoad = false;
            String myTempString = CommonUtils.updateView(myGetFragmentString, "Id", "3", "BackgroundImage", "toolbar_blank_button", "toolbar_blank_button_selected");
            if (myTempString != null && !myTempString.isEmpty()) {
                ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainerImageVideo);
                newFragment.initializeFragment(myTempString);
            }

            String barJson = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "3", "ButtonImage", "", ":mipmap/ic_preview");
            String finalBarJson = CommonUtils.updateView(barJson, "Id", "3", "ButtonTitle", "", "Preview");
            if (finalBarJson != null) {
                ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                newFragment.initializeFragment(finalBarJson);
            }
            refreshMyWallet(myIsVideoLoad);
        } else {

            // Checked paths are collected in position order and only the first is previewed; with
            // none checked, image mode previews the first listed file while video mode asks for a
            // selection. Example: checks at positions 2 and 5 preview arrPath at 2.
            if (myFileMaps.size() > 0) {
                int size = thumbnailsselection.size();
                ArrayList<File> fileList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    boolean selected = thumbnailsselection.get(i);
                    if (selected) {
                        File selectedFile = new File(arrPath.get(i));
                        fileList.add(selectedFile);
                    }
                }

                if (fileList.size() <= 0 && myIsVideoLoad) {
                    CommonUtils.showAlertDialog(PhotoGalleryReceivePhotos.this, "1703 - Please select at least One Photo to Preview.", "Preview Photos");
                } else {
                    if (fileList.size() <= 0) {
                        previewPhotos(myFileMaps.get(0).get("Path"));
                    } else {
                        previewPhotos(fileList.get(0).getAbsolutePath());
                    }
                }
            } else {
                CommonUtils.showAlertDialog(PhotoGalleryReceivePhotos.this, "1704 - This feature can not be used as No file found.", "Preview Photos");
            }
        }
    }

    @Override
    public void FragmentButtonClickFourComplete(String buttonClickedName, String ButtonClickedState, View view) {
        /*THIS IS COMPLETE METHOD OF FRAGMENT ON SHARE PHOTOS BUTTON CLICK*/


        String alertTitle = "Share";

        String typeOfCat = "";
        // Headers are matched exactly and with case; any other header keeps the title "Share" and
        // an empty category word in the messages.
        if (myHeader.equals("Video Brochures")) {
            alertTitle = "Share Video Brochures";
            typeOfCat = "Video Brochures";
        } else if (myHeader.equals("Video Greetings")) {
            alertTitle = "Share Video Greetings";
            typeOfCat = "Video Greetings";
        } else if (myHeader.equals("e - Greetings")) {
            alertTitle = "Share Greetings";
            typeOfCat = "Greeting";
        } else if (myHeader.equals("e - Brochures")) {
            alertTitle = "Share Brochures";
            typeOfCat = "Brochure";
        }

        if (myFileMaps.size() > 0) {
            if (CommonUtils.isConnected(PhotoGalleryReceivePhotos.this)) {
                // Collects every checked path; shareMultiplePhotos refuses more than one, so
                // exactly one must be checked for a share to start.
                int size = thumbnailsselection.size();
                ArrayList<File> fileList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    boolean selected = thumbnailsselection.get(i);
                    if (selected) {
                        File selectedFile = new File(arrPath.get(i));
                        fileList.add(selectedFile);
                    }
                }

                if (fileList.size() > 0) {
                    shareMultiplePhotos(fileList);
                } else {
                    CommonUtils.showAlertDialog(PhotoGalleryReceivePhotos.this, "1705 - Please select at least one " + typeOfCat + " to share.", alertTitle);
                }
            } else {
                Toast.makeText(PhotoGalleryReceivePhotos.this, "No Internet Connection.", Toast.LENGTH_LONG).show();
            }
        } else {
            CommonUtils.showAlertDialog(PhotoGalleryReceivePhotos.this, "1706 - This feature can not be used as no " + typeOfCat + " found.", alertTitle);
        }
    }


    @Override
    public void FragmentButtonClickFiveComplete(String buttonClickedName, String ButtonClickedState, View view) {
        /*THIS IS COMPLETE METHOD OF FRAGMENT ON DONE PHOTO BUTTON CLICK*/

        if (view.getTag(R.string.view_click) != null && view.getTag(R.string.view_click).toString().equals("video")) {
            // Switching to video highlights button 5 of the image/video bar, restores the Preview
            // label, and reloads the list with the companion-video filter.
            myIsVideoLoad = true;
            String myTempString = CommonUtils.updateView(myGetFragmentString, "Id", "5", "BackgroundImage", "toolbar_blank_button", "toolbar_blank_button_selected");
            if (myTempString != null && !myTempString.isEmpty()) {
                ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainerImageVideo);
                newFragment.initializeFragment(myTempString);
            }

            String barJson = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "3", "ButtonImage", "", ":mipmap/ic_preview");
            String finalBarJson = CommonUtils.updateView(barJson, "Id", "3", "ButtonTitle", "", "Preview");
            if (finalBarJson != null) {
                ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                newFragment.initializeFragment(finalBarJson);
            }
            refreshMyWallet(myIsVideoLoad);
        } else {
            // Leaving delete mode restores the base bar JSON and redraws the rows without delete
            // icons.
            if (myIsDeleteMode) {
                myIsDeleteMode = false;
                if (myFbbUpdatedJsonString != null) {
                    ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                    newFragment.initializeFragment(myFbbUpdatedJsonString);
                }

                myImageGrid.invalidateViews();
            } else {
                // Checked paths and ids are joined with "|" after each entry: positions 0 and 2
                // with paths /a/x.jpg and /a/z.jpg and ids 0 and 2 give "/a/x.jpg|/a/z.jpg|" and
                // "0|2|"; with nothing checked both strings are empty.
                String selectedImages = "", selectedImagesId = "";
                int size = thumbnailsselection.size();
                for (int i = 0; i < size; i++) {
                    boolean selected = thumbnailsselection.get(i);
                    if (selected) {
                        selectedImages = selectedImages + arrPath.get(i) + "|";
                        selectedImagesId = selectedImagesId + String.valueOf(arrId.get(i)) + "|";
                    }
                }
                Intent in = new Intent();

                myImageDataListInfo.setImageList(selectedImages);
                myImageDataListInfo.setImageId(selectedImagesId);
                in.putExtra("com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);
                setResult(RESULT_OK, in);
                finish();
            }
        }
    }

    /**
     * Preview Button code goes here.
     * @param imagePath
     */
    private void previewPhotos(String imagePath) {
        // The extension is the text after the last dot: "/d/a.b.dgjpg" gives "dgjpg". A .dgjpg
        // opens its companion video in PlayerActivity; any other file toggles between the grid and
        // the pager.
        int pos = imagePath.lastIndexOf(".");
        File[] files = new File(mySendAnyWhereFolderPath).listFiles();
        String ext = imagePath.substring(pos + 1, imagePath.length());
        String path = new File(imagePath).getName();

        // The companion search runs over the whole folder without break, so when several
        // candidates exist the last one in listing order decides selectedVideoPath.
        if (ext.equals("dgjpg")) {
            String selectedVideoPath = "";
            if (myHeader.equalsIgnoreCase("Video Greetings")) {
                String filenameWithoutExtWithPath = CommonUtils.getFilenameWithoutExt(path);
                String greetingVideoFile = filenameWithoutExtWithPath + ".mp4.greeting";
                String greetingThumbnail = filenameWithoutExtWithPath + ".mp4";
                String greetingVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.greeting");
                for (File file : files) {
                    String fileOfApp = file.getName();
                    if (fileOfApp.equalsIgnoreCase(greetingVideoFile)) {
                        // The video path is built from the full thumbnail path minus its
                        // extension, so the companion is looked for in the thumbnail's own folder.
                        selectedVideoPath = CommonUtils.getFilenameWithoutExt(imagePath) + ".mp4.greeting";
                    } else if (fileOfApp.equalsIgnoreCase(greetingThumbnail)) {
                        selectedVideoPath = CommonUtils.getFilenameWithoutExt(imagePath) + ".mp4";
                    } else if (!greetingVideoCoupleFileName.isEmpty() && fileOfApp.equalsIgnoreCase(greetingVideoCoupleFileName)) {
                        selectedVideoPath = CommonUtils.getSendAnyWhereCoupleFileName(CommonUtils.getFilenameWithoutExt(imagePath), "mp4.greeting");
                    }
                }
            } else if (myHeader.equalsIgnoreCase("Video Brochures")) {
                String filenameWithoutExtWithPath = CommonUtils.getFilenameWithoutExt(path);
                String brochureVideoFile = filenameWithoutExtWithPath + ".mp4.brochure";
                String brochureVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.brochure");
                for (File file : files) {
                    String fileOfApp = file.getName();
                    if (fileOfApp.equalsIgnoreCase(brochureVideoFile)) {
                        selectedVideoPath = CommonUtils.getFilenameWithoutExt(imagePath) + ".mp4.brochure";
                    } else if (!brochureVideoCoupleFileName.isEmpty() && fileOfApp.equalsIgnoreCase(brochureVideoCoupleFileName)) {
                        selectedVideoPath = CommonUtils.getSendAnyWhereCoupleFileName(CommonUtils.getFilenameWithoutExt(imagePath), "mp4.brochure");
                    }
                }
            }

            // STARTING SINGLE VIDEO PLAYER
            Uri video = CommonUtils.getUriFromFile(PhotoGalleryReceivePhotos.this, new File(selectedVideoPath));
            // Request code 122 links the player's result to onActivityResult.
            startActivityForResult(new Intent(PhotoGalleryReceivePhotos.this, PlayerActivity.class).setData(video)
                            .putExtra("content_id", "")
                            .putExtra("content_vdotype", "")
                            .putExtra("content_type", 3),
                    122);

        } else {
            // A second Preview press while the pager is shown acts as the Grid button and returns
            // to the grid.
            if (myIsViewMode) {
                callGrid();
            } else {
                myIsViewMode = true;
                myViewPagerPhotogalleryReceivePhotos.setVisibility(View.VISIBLE);
                myImageGrid.setVisibility(View.GONE);
                pagerAdapter = new CustomPagerAdapter(this);
                myViewPagerPhotogalleryReceivePhotos.setAdapter(pagerAdapter);
                // Only the first opening picks a page here: the first checked position, or 0 when
                // none is checked; once set, the stored location is reused, e.g. the last item
                // tapped in single-selection mode.
                if (myCurrentPagerLocation == -1) {
                    myCurrentPagerLocation = 0;
                    for (int i = 0; i < thumbnailsselection.size(); i++) {
                        if (thumbnailsselection.get(i)) {
                            myCurrentPagerLocation = i;
                            break;
                        }
                    }
                }
                myViewPagerPhotogalleryReceivePhotos.setCurrentItem(myCurrentPagerLocation);

                // While the pager is shown, button 3 carries the grid icon and the title "Grid".
                String barJson = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "3", "ButtonImage", "", ":mipmap/ic_dg_grid");
                String finalBarJson = CommonUtils.updateView(barJson, "Id", "3", "ButtonTitle", "", "Grid");
                if (finalBarJson != null) {
                    ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                    newFragment.initializeFragment(finalBarJson);
                }
            }
        }
    }

    /**
     * Shows the grid again and puts button 3 back to Preview; the pager adapter and stored page
     * index are left as they are.
     */
    private void callGrid() {
        myIsViewMode = false;
        myViewPagerPhotogalleryReceivePhotos.setVisibility(View.GONE);
        myImageGrid.setVisibility(View.VISIBLE);
        myImageGrid.invalidateViews();

        String barJson = CommonUtils.updateView(myFbbUpdatedJsonString, "Id", "3", "ButtonImage", "", ":mipmap/ic_preview");
        String finalBarJson = CommonUtils.updateView(barJson, "Id", "3", "ButtonTitle", "", "Preview");
        if (finalBarJson != null) {
            ButtonsFragment newFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
            newFragment.initializeFragment(finalBarJson);
        }
    }

    /**
     * Copies the one chosen file, or its companion video, into a WallateShare folder under
     * CommonUtils.SDCardBasePath and offers the copy through ACTION_SEND_MULTIPLE with one Uri.
     */
    private void shareMultiplePhotos(ArrayList<File> fileList) {
        File[] myFiles = new File(mySendAnyWhereFolderPath).listFiles();

        // More than one checked file is refused with an alert naming the header.
        if (fileList.size() > 1) {
            CommonUtils.showAlertDialog(PhotoGalleryReceivePhotos.this, "1707 - Please select only one " + myHeader + ".", "Send" + myHeader + ".");
        } else {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");

            String selectedVideoPath = "";

            // Path split examples: "/d/p.jpg.greeting" gives ext1 "greeting", path1 "/d/p.jpg",
            // ext2 "jpg" and destination ".../WallateShare/p.jpg"; "/d/q.jpg" gives ext1 "jpg" and
            // destination ".../WallateShare/q" plus ".jpg"; "/d/v.dgjpg" gives a destination
            // ending in "v.mp4".
            String path = fileList.get(0).getAbsolutePath();
            String ext1 = path.substring(path.lastIndexOf(".") + 1, path.length());
            String path1 = path.substring(0, path.lastIndexOf('.'));

            File newfile;

            // The share folder is deleted and created again before every share, so it holds only
            // the latest copy.
            CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/" + "WallateShare"), true, true);
            CommonUtils.createExDirectory("WallateShare", PhotoGalleryReceivePhotos.this, CommonUtils.SDCardBasePath);

            String dest_path = "";
            File file = new File(path1);
            dest_path = CommonUtils.SDCardBasePath + "/" + "WallateShare" + "/" + file.getName();

            String ext2 = path1.substring(path1.lastIndexOf(".") + 1, path1.length());
            String p = new File(path).getName();

            if (ext1.equals("jpg")) {
                selectedVideoPath = path;
                dest_path = dest_path + ".jpg";
            } else if (ext1.equals("greeting") && ext2.equals("jpg")) {
                dest_path = CommonUtils.SDCardBasePath + "/" + "WallateShare" + "/" + file.getName();
                selectedVideoPath = path;
            } else if (ext1.equals("brochure") && ext2.equals("jpg")) {
                dest_path = CommonUtils.SDCardBasePath + "/" + "WallateShare" + "/" + file.getName();
                selectedVideoPath = path;
            } else if (ext1.equals("dgjpg") && myHeader.equalsIgnoreCase("Video Greetings")) {
                String filenameWithoutExtWithPath = CommonUtils.getFilenameWithoutExt(p);
                String greetingVideoFile = filenameWithoutExtWithPath + ".mp4.greeting";
                String greetingThumbnail = filenameWithoutExtWithPath + ".mp4";
                String greetingVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.greeting");
                for (File f : myFiles) {
                    String fileOfApp = f.getName();
                    if (fileOfApp.equalsIgnoreCase(greetingVideoFile)) {
                        selectedVideoPath = CommonUtils.getFilenameWithoutExt(path) + ".mp4.greeting";
                    } else if (fileOfApp.equalsIgnoreCase(greetingThumbnail)) {
                        selectedVideoPath = CommonUtils.getFilenameWithoutExt(path) + ".mp4";
                    } else if (!greetingVideoCoupleFileName.isEmpty() && fileOfApp.equalsIgnoreCase(greetingVideoCoupleFileName)) {
                        selectedVideoPath = CommonUtils.getSendAnyWhereCoupleFileName(CommonUtils.getFilenameWithoutExt(path), "mp4.greeting");
                    }
                }
                dest_path = dest_path + ".mp4";
            } else if (ext1.equals("dgjpg") && myHeader.equalsIgnoreCase("Video Brochures")) {
                String filenameWithoutExtWithPath = CommonUtils.getFilenameWithoutExt(p);
                String brochureVideoFile = filenameWithoutExtWithPath + ".mp4.brochure";
                String brochureVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.brochure");
                for (File f : myFiles) {
                    String fileOfApp = f.getName();
                    if (fileOfApp.equalsIgnoreCase(brochureVideoFile)) {
                        selectedVideoPath = CommonUtils.getFilenameWithoutExt(path) + ".mp4.brochure";
                    } else if (!brochureVideoCoupleFileName.isEmpty() && fileOfApp.equalsIgnoreCase(brochureVideoCoupleFileName)) {
                        selectedVideoPath = CommonUtils.getSendAnyWhereCoupleFileName(CommonUtils.getFilenameWithoutExt(path), "mp4.brochure");
                    }
                }
                dest_path = dest_path + ".mp4";
            }
            newfile = new File(dest_path);

            /*IF PATH IS NOT EMPTY THEN WE WILL HAVE SOME FILE FOR PLAY*/
            if (!path.isEmpty()) {
                try {
                    // An IOException while copying is only printed; whether the copy exists
                    // decides below if a Uri is attached.
                    CommonUtils.copyDirectoryOrFile(new File(selectedVideoPath), newfile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ArrayList<Uri> uris = new ArrayList<>();

            // A Uri is added only when the copy exists; .dgjpg shares are typed video/mp4 and
            // every other case image/jpeg, including copies of .greeting and .brochure files.
            if (newfile.exists()) {

                if (ext1.equals("dgjpg")) {
                    intent.setType("video/mp4");

                    Uri vidUri = CommonUtils.getUriFromFile(PhotoGalleryReceivePhotos.this, new File(dest_path));
                    uris.add(vidUri);
                } else {
                    intent.setType("image/jpeg"); /* This example is sharing jpeg images. */

                    Uri imageUri = CommonUtils.getUriFromFile(PhotoGalleryReceivePhotos.this, new File(dest_path));
                    uris.add(imageUri);
                }
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        }
    }


    /**
     * Shared by the grid and pager adapters. It stores the position in the view's tag, shows or
     * hides the check and delete icons, copies the row's path and id text into arrPath and arrId,
     * loads the thumbnail and the name, and attaches the tap listener that selects, deletes or
     * returns the item.
     */
    private View gridPagerItem(View v, final int position) {
        if (v != null) {
            final View finalV = v;
            // The tap listener reads the position back from this tag, so a recycled view acts on
            // the position it was last bound to.
            finalV.setTag(String.valueOf(position));
            int size = thumbnailsselection.size();

            final ImageView imageViewSpinnerSelection = (ImageView) finalV.findViewById(R.id.imageViewPhotoGalleryItemChecked);
            final ImageView imageViewDelete = (ImageView) finalV.findViewById(R.id.imageViewPhotoGalleryItemDelete);

            // A position beyond the current flags pads the list with false: with 3 flags, drawing
            // position 5 adds false at 3, 4 and 5.
            if ((position + 1) <= size) {
                boolean selection = thumbnailsselection.get(position);

                if (selection) {
                    imageViewSpinnerSelection.setVisibility(View.VISIBLE);
                } else {
                    imageViewSpinnerSelection.setVisibility(View.INVISIBLE);
                }
            } else {
                for (int i = size; i <= position; i++) {
                    thumbnailsselection.add(i, false);
                }
                imageViewSpinnerSelection.setVisibility(View.INVISIBLE);
            }

            // In delete mode the delete icon replaces the check mark whatever the selection flag
            // says.
            if (myIsDeleteMode) {
                imageViewDelete.setVisibility(View.VISIBLE);
                imageViewSpinnerSelection.setVisibility(View.INVISIBLE);
            } else {
                imageViewDelete.setVisibility(View.INVISIBLE);
            }

            // PATH
            int sizepath = arrPath.size();
            // The path comes from the text view filled by SimpleAdapter or by instantiateItem;
            // missing slots are padded with "" before the position is set.
            if ((position + 1) <= arrPath.size()) {
                arrPath.set(position, ((TextView) finalV.findViewById(R.id.textViewPhotoGalleryItemPath)).getText().toString());
            } else {
                for (int i = sizepath; i <= position; i++) {
                    arrPath.add(i, "");
                }
                arrPath.set(position, ((TextView) finalV.findViewById(R.id.textViewPhotoGalleryItemPath)).getText().toString());
            }

            // ID OF IMAGE
            int sizeId = arrId.size();
            // Ids are parsed with Long.valueOf; the pager's fallback id "-1" parses, but
            // non-numeric text would throw NumberFormatException.
            if ((position + 1) <= arrId.size()) {
                arrId.set(position, Long.valueOf(((TextView) finalV.findViewById(R.id.textViewPhotoGalleryItemId)).getText().toString()));
            } else {
                for (int i = sizeId; i <= position; i++) {
                    arrId.add(i, Long.valueOf(0));
                }
                arrId.add(position, Long.valueOf(((TextView) finalV.findViewById(R.id.textViewPhotoGalleryItemId)).getText().toString()));
            }

            ImageView imageViewPhotoGalleryItem = (ImageView) finalV.findViewById(R.id.imageViewPhotoGalleryItem);
            if ((position + 1) <= arrPath.size()) {
                String myPath = arrPath.get(position);
                // The thumbnail loads through the Glide helper without cache, showing
                // default_thumb until the image is ready.
                int placeholder = R.drawable.default_thumb; // place holder image needs to be set
                CommonUtils.loadImageWithGlideWithoutCache(PhotoGalleryReceivePhotos.this, imageViewPhotoGalleryItem, myPath, placeholder);
            }

            // Setting File Name
            final TextView textViewPhotoGalleryName = (TextView) finalV.findViewById(R.id.textViewPhotoGalleryName);
            // The file name without extension is shown only when the file exists; otherwise the
            // name text is set from an empty string.
            File myFile = new File(arrPath.get(position));
            textViewPhotoGalleryName.setText(CommonUtils.getFilenameWithoutExt(myFile.exists() ? myFile.getName() : ""));


            finalV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt((String) v.getTag());
                    // Delete mode removes the position from all four lists and deletes the file;
                    // for a .dgjpg name it instead scans the folder and deletes the companion
                    // videos that match the header's naming rules, then redraws the grid.
                    if (myIsDeleteMode) {
                        myFileMaps.remove(pos);
                        thumbnailsselection.remove(pos);
                        arrId.remove(pos);
                        String myPath = arrPath.get(pos);
                        String myName = new File(myPath).getName();
                        if (myName.contains(".dgjpg")) {
                            String filenameWithoutExtWithPath = CommonUtils.getFilenameWithoutExt(myName);
                            File[] files = new File(mySendAnyWhereFolderPath).listFiles();
                            for (File file : files) {
                                String fileOfApp = file.getName();
                                if (myHeader.equals("Video Greetings")) {
                                    String greetingVideoFile = filenameWithoutExtWithPath + ".mp4.greeting";
                                    String greetingThumbnail = filenameWithoutExtWithPath + ".mp4";
                                    String greetingVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.greeting");
                                    if (fileOfApp.equalsIgnoreCase(greetingVideoFile)) {
                                        CommonUtils.DeleteRecursiveFolder(file, true, false);
                                        Log.d("greetingVideoFile", file.getAbsolutePath());
                                    } else if (fileOfApp.equalsIgnoreCase(greetingThumbnail)) {
                                        CommonUtils.DeleteRecursiveFolder(file, true, false);
                                        Log.d("greetingVideoFile", file.getAbsolutePath());
                                    } else if (fileOfApp.equalsIgnoreCase(greetingVideoCoupleFileName)) {
                                        CommonUtils.DeleteRecursiveFolder(file, true, false);
                                        Log.d("greetingVideoFile", file.getAbsolutePath());
                                    }
                                } else if (myHeader.equals("Video Brochures")) {
                                    String brochureVideoFile = filenameWithoutExtWithPath + ".mp4.brochure";
                                    String brochureVideoCoupleFileName = CommonUtils.getSendAnyWhereCoupleFileName(filenameWithoutExtWithPath, "mp4.brochure");
                                    if (fileOfApp.equalsIgnoreCase(brochureVideoFile)) {
                                        CommonUtils.DeleteRecursiveFolder(file, true, false);
                                        Log.d("brochureVideoFile", file.getAbsolutePath());
                                    } else if (fileOfApp.equalsIgnoreCase(brochureVideoCoupleFileName)) {
                                        CommonUtils.DeleteRecursiveFolder(file, true, false);
                                        Log.d("brochureVideoFile", file.getAbsolutePath());
                                    }
                                }
                            }
                        } else {
                            CommonUtils.DeleteRecursiveFolder(new File(arrPath.get(pos)), true, false);
                        }
                        arrPath.remove(pos);
                        myImageGrid.invalidateViews();
                    } else if (myAnyOneSelection) {

                        // Single selection: every flag is rewritten so only the tapped position is
                        // true, the count becomes 1, and the pager will open at this item.
                        for (int i = 0; i < thumbnailsselection.size(); i++)
                            thumbnailsselection.set(i, (i == pos));
                        ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPhotoGalleryItemChecked);
                        imageView.setVisibility(View.VISIBLE);

                        //change the internal counter
                        myTotalSelectedImages = 1;
                        myCurrentPagerLocation = pos;

                        myImageGrid.invalidateViews();
                    } else if (showCheckBox) {
                        ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPhotoGalleryItemChecked);
                        if ((pos + 1) <= thumbnailsselection.size() && thumbnailsselection.get(pos)) {
                            imageView.setVisibility(View.INVISIBLE);
                            thumbnailsselection.set(pos, false);
                            myTotalSelectedImages--;

                            if (myCurrentPagerLocation == pos)
                                myCurrentPagerLocation = -1;
                        } else {
                            if (myTotalSelectedImages >= myMaxSelectionAllowed && myMaxSelectionAllowed != 0) {
                                Toast.makeText(PhotoGalleryReceivePhotos.this, getResources().getString(R.string.maxPhotoSelectionError), Toast.LENGTH_LONG).show();
                            } else {
                                imageView.setVisibility(View.VISIBLE);

                                if (myCurrentPagerLocation > pos || myCurrentPagerLocation == -1)
                                    myCurrentPagerLocation = pos;

                                if ((pos + 1) <= thumbnailsselection.size()) {
                                    thumbnailsselection.set(pos, true);
                                    myTotalSelectedImages++;
                                } else {
                                    thumbnailsselection.add(pos, true);
                                    myTotalSelectedImages++;
                                }
                            }
                        }
                    } else {
                        // Plain tap mode returns the single tapped path and id, each followed by
                        // "|", plus the Position and SelectedPosition values, and finishes; with
                        // myNoSelection set the tap does nothing.
                        if (!myNoSelection) {
                            String selectedPath = arrPath.get(pos) + "|";
                            String selectedImagesId = String.valueOf(arrId.get(pos)) + "|";

                            Intent in = new Intent();
                            in.putExtra("Position", myCoverPicturePosition);
                            in.putExtra("SelectedPosition", mySelectedPosition);
                            myImageDataListInfo.setImageList(selectedPath);
                            myImageDataListInfo.setImageId(selectedImagesId);
                            in.putExtra("com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);
                            setResult(RESULT_OK, in);
                            finish();
                        }
                    }
                }
            });
        }
        return v;
    }

    /**
     * SimpleAdapter over myFileMaps that lets the base class bind the path and id text, then
     * passes the row to gridPagerItem.
     */
    public class ImageSimpleAdapter extends SimpleAdapter {

        private Context myContext;

        public ImageSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            myContext = context;
            // Building the grid adapter resets the activity's checked count.
            myTotalSelectedImages = 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The base class fills the from/to text views first, which gridPagerItem then reads
            // back into arrPath and arrId.
            View row = super.getView(position, convertView, parent);
            final View finalRow = row;
            return gridPagerItem(finalRow, position);

        }
    }


    /**
     * Pager adapter with one page per entry of myFileMaps, inflating the grid item layout and
     * enlarging its image to fill the page.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context myContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            myContext = context;
            mLayoutInflater = (LayoutInflater) myContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Building a pager adapter recounts the selection from the flags in
            // thumbnailsselection.
            myTotalSelectedImages = 0;
            for (Boolean selected : thumbnailsselection) {
                if (selected) {
                    myTotalSelectedImages++;
                }
            }
        }

        @Override
        public int getCount() {
            return myFileMaps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the inflated view itself; the cast needs
            // the layout's root to be a RelativeLayout, as destroyItem also does.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.photo_gallery_item_layout, container, false);

            TextView textViewPhotoGalleryItemPath = (TextView) itemView.findViewById(R.id.textViewPhotoGalleryItemPath);
            TextView textViewPhotoGalleryItemId = (TextView) itemView.findViewById(R.id.textViewPhotoGalleryItemId);
            ImageView imageViewPhotoGalleryItem = (ImageView) itemView.findViewById(R.id.imageViewPhotoGalleryItem);
            ImageView imageViewPhotoGalleryItemChecked = (ImageView) itemView.findViewById(R.id.imageViewPhotoGalleryItemChecked);
            // Pages show the selection_on drawable as their check mark.
            imageViewPhotoGalleryItemChecked.setImageResource(R.drawable.selection_on);

            // The image fills the page, and CENTER_INSIDE scales it down to fit while keeping its
            // aspect and never scales it up.
            ViewGroup.LayoutParams layoutParams = imageViewPhotoGalleryItem.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageViewPhotoGalleryItem.setLayoutParams(layoutParams);
            imageViewPhotoGalleryItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // If the lookup fails the page gets path "" and id "-1", which gridPagerItem still
            // parses as an id.
            String path = "", id = "-1";
            try {
                HashMap<String, String> map = myFileMaps.get(position);
                path = map.get("Path");
                id = map.get("Id");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            textViewPhotoGalleryItemPath.setText(path);
            textViewPhotoGalleryItemId.setText(id);

            // Pages pass through gridPagerItem too, so they share the grid's tap behaviour and
            // keep the position lists filled.
            itemView = gridPagerItem(itemView, position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }
}
