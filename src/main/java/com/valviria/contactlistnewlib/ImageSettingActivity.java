/*
 * Shows a photo, lets the user rotate it and saves the result back over the chosen file. onCreate
 * reads the extras, builds the bottom ButtonsFragment from an asset JSON and starts
 * LongRunningRotateBitmap with the photo and a temp destination; its callback,
 * LongRunningRotateBitmapComplete, stores myTempFilePath and displays the image. Button 1 rotates
 * that temp file 90 degrees in place on a background task. Button 5 copies the temp file over the
 * selected photo, deletes it and, for the "BusinessCard" action, opens ScanBusinessCardActivity,
 * whose returned Uri is handed back to this activity's caller before it closes.
 */
package com.valviria.contactlistnewlib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSettingActivity extends AppCompatActivity implements View.OnClickListener, ButtonsFragment.FragmentButtonClickHandler,
        LongRunningRotateBitmap.LongRunningRotateBitmapHandler {
    private ImageView myImageViewImageSetting;

    /**
     * The action name from the extras. It is shown as the header text, and "BusinessCard", in any
     * letter case, relabels button 5 and makes save open the scanning screen.
     */
    private String myPerformActionType = "";
    /**
     * Path of the photo being edited; a save overwrites this file with the temp copy.
     */
    private String mySelectedPhotoPath = "";
    /**
     * Set by the LongRunningRotateBitmap callback and used by both rotate and save; it stays ""
     * until that callback runs.
     */
    private String myTempFilePath = "";
    private String myRecordFolderDate = "";
    private String myGroupTitle = "";
    /**
     * Prefix for the numbered messages, e.g. "9" + "003" gives "9003 - Error: Could not Save the
     * Photo.".
     */
    private String mySpErrorPrefix = "9";
    /**
     * When true, the next load callback saves at once and then clears the flag.
     */
    private boolean myAutoSavePhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting);

        CommonUtils.setCommonVariables(this, ImageSettingActivity.this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myRecordFolderDate = extras.getString("recordFolderDate", "");
            myPerformActionType = extras.getString("PerformActionType");
            mySelectedPhotoPath = extras.getString("selected_single_photo_path");
            myGroupTitle = extras.getString("contactGroupName", "");
        }

        TextView textViewHeaderImageSetting = (TextView) findViewById(R.id.textViewHeaderImageSetting);
        textViewHeaderImageSetting.setText(myPerformActionType);

        View buttonBackImageSetting = findViewById(R.id.buttonBackImageSetting);
        buttonBackImageSetting.setOnClickListener(this);

        myImageViewImageSetting = (ImageView) findViewById(R.id.imageViewImageSetting);

        ImageView myImageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        myImageViewHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.goToHome(ImageSettingActivity.this, ImageSettingActivity.this);
            }
        });

        // The fragment is set up first. The photo load then runs as a background task, and
        // myTempFilePath is set only in its callback, so a save made before that copies nothing.
        setFragment(savedInstanceState);
        setDetailsImageOfField(mySelectedPhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the data Uri from the child activity back to this activity's caller and closes;
        // REQUEST_CODE_SCAN_MEDIA_ACTIVITY is the request code used in saveClicked.
        if ((requestCode == CommonUtils.REQUEST_CODE_SCAN_MEDIA_ACTIVITY || requestCode == CommonUtils.REQUEST_CODE_EDIT_MEDIA_ACTIVITY) && resultCode == RESULT_OK && data != null) {
            Uri myUri = data.getData();

            Intent myIntentFromContact = new Intent();
            myIntentFromContact.setData(myUri);
            setResult(RESULT_OK, myIntentFromContact);
            finish();
        }
    }

    private void setFragment(Bundle savedInstanceState) {

        FrameLayout myFrameLayout = (FrameLayout) this.findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams myFrameLayoutParams = myFrameLayout.getLayoutParams();
        // The container takes the shared bottom view height, the same value ButtonsFragment uses
        // to choose its symbol text size.
        myFrameLayoutParams.height = CommonUtils.cuBottomViewHeight;
        myFrameLayout.setLayoutParams(myFrameLayoutParams);

        String myFragmentString = "";

        // On recreation the fragment string stays "", but then the restored fragment is kept.
        if (savedInstanceState == null) {
            myFragmentString = CommonUtils.readFileFromAssets("ImageSettingFragmentJson.json", ImageSettingActivity.this, false);
        }


        // For business cards the button entry with "Id" "5" is rewritten to read "Scan" with a
        // scan icon; the image value keeps the ":mipmap/" prefix that ButtonsFragment joins to the
        // package name.
        if (myPerformActionType.equalsIgnoreCase("BusinessCard")) {
            myFragmentString = CommonUtils.updateView(myFragmentString, "Id", "5", "ButtonTitle", "", "Scan");
            myFragmentString = CommonUtils.updateView(myFragmentString, "Id", "5", "ButtonImage", "", ":mipmap/ic_icon_scan_again");
        }

        ButtonsFragment myButtonFragment = new ButtonsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragmentString", myFragmentString);

        myButtonFragment.setArguments(bundle);
        // Adds a new fragment only on first creation; after recreation the restored one is used.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, myButtonFragment).commit();
        }
    }


    private void setDetailsImageOfField(String theAfterResultPhotoPath) {
        // For a path ending in "card.jpg" the extension is "jpg", giving "TempImageEdit.jpg" under
        // ContactBasePath + "/TempImage/", so each load of a photo with that extension reuses the
        // same temp file name.
        String tempFileName = "TempImageEdit" + "." + MimeTypeMap.getFileExtensionFromUrl(theAfterResultPhotoPath);
        String tempImageFilePathDest = CommonUtils.ContactBasePath + "/TempImage/" + tempFileName;
        // The maximum size and the destination path are passed to LongRunningRotateBitmap, whose callback
        // sets myTempFilePath.
        new LongRunningRotateBitmap(ImageSettingActivity.this, "Please wait...", true, theAfterResultPhotoPath, tempImageFilePathDest, tempFileName, CommonUtils.MAX_IMAGE_WIDTH_HEIGHT).execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonBackImageSetting) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Button 1 rotates the current temp file; buttons 2 to 4 do nothing in this activity.
     */
    @Override
    public void FragmentButtonClickOneComplete(String theFragmentString, String viewId, View v) {
        callPhotoRotate();
    }

    @Override
    public void FragmentButtonClickTwoComplete(String theFragmentString, String viewId, View v) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String theFragmentString, String viewId, View v) {

    }

    @Override
    public void FragmentButtonClickFourComplete(String theFragmentString, String viewId, View v) {

    }

    /**
     * Button 5 saves, which for business cards also starts the scan.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String theFragmentString, String viewId, View v) {
        saveClicked();
    }

    /**
     * Passing false as the crop-rotate flag selects the rotate branch of doInBackground, and the
     * dialog reads "9001 - Please Wait Rotating Photo..". The "" argument is not read.
     */
    private void callPhotoRotate() {
        // Rotation works on the temp copy made when the photo was loaded, with its extension.
        new LongRunningPhotoRotate(mySpErrorPrefix + "001 - Please Wait Rotating Photo..", false).execute("");
    }

    @Override
    public void LongRunningRotateBitmapComplete(boolean IsBusyProcessing, String filePath, String fileName, String photoOutput) {
        // Stores the temp path and shows the image before any auto save, so saveClicked finds
        // myTempFilePath already set.
        setImageToScaleViewAfterSelection(IsBusyProcessing, filePath, fileName, photoOutput);

        if (myAutoSavePhoto) {
            saveClicked();
            // Cleared after the save so later callbacks do not save again.
            myAutoSavePhoto = false;
        }

    }

    /**
     * With an empty temp path, or a temp file already copied and deleted by an earlier save,
     * nothing is copied, but the business card screen is still opened. A failed copy stops here.
     */
    private void saveClicked() {

        String mySrcImage = myTempFilePath;
        if (!mySrcImage.isEmpty() && new File(mySrcImage).exists()) {
            try {
                // The copy runs before the delete, so if the copy throws, the temp file is kept
                // and the catch returns before the next screen opens.
                CommonUtils.copyDirectoryOrFile(ImageSettingActivity.this, new File(mySrcImage), new File(mySelectedPhotoPath));
                CommonUtils.DeleteRecursiveFolder(new File(mySrcImage), true, false);

            } catch (IOException exp) {
                exp.printStackTrace();
                Toast.makeText(ImageSettingActivity.this, mySpErrorPrefix + "003 - Error: Could not Save the Photo.", Toast.LENGTH_LONG).show();
                return;
            }

        }

        // For other action types the method ends after the copy, and the activity stays open.
        if (myPerformActionType.equalsIgnoreCase("BusinessCard")) {
            Intent myIntentScanBusinessCard = new Intent(ImageSettingActivity.this, ScanBusinessCardActivity.class);

            myIntentScanBusinessCard.putExtra("recordFolderDate", myRecordFolderDate);
            myIntentScanBusinessCard.putExtra("selected_single_photo_path", mySelectedPhotoPath);
            // Passes only the file name part, e.g. "card.jpg" from ".../card.jpg".
            myIntentScanBusinessCard.putExtra("recordFileName", new File(mySelectedPhotoPath).getName());
            myIntentScanBusinessCard.putExtra("contactGroupName", myGroupTitle);

            // The result comes back in onActivityResult, which forwards the Uri and closes this
            // activity.
            startActivityForResult(myIntentScanBusinessCard, CommonUtils.REQUEST_CODE_SCAN_MEDIA_ACTIVITY);
        }
    }

    private void setImageToScaleViewAfterSelection(boolean IsBusyProcessing, String filePath, String fileName, String photoOutput) {
        // Every later rotate and save uses this path. The bitmap below is decoded at full size,
        // with no sampling.
        this.myTempFilePath = filePath;
        myImageViewImageSetting.setTag(fileName);
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
        myImageViewImageSetting.setImageBitmap(myBitmap);
    }

    /**
     * Returns the input unchanged when the degree is 0 or less, and null for a null bitmap. It
     * rotates about the bitmap's centre, and a mirror value of 1 adds a horizontal flip applied
     * before the rotation. createBitmap sizes the result to the rotated bounds with filtering on,
     * so a 4000 x 3000 image turned 90 degrees comes out 3000 x 4000.
     */
    private Bitmap rotateJpegBitmap(Bitmap theBitmap, int theDegree, int theMirror) {
        if (theDegree > 0) {
            if (theBitmap == null) {
                return null;
            } else {
                Matrix myMatrix = new Matrix();
                myMatrix.setRotate(theDegree, (float) theBitmap.getWidth() / 2, (float) theBitmap.getHeight() / 2);
                if (theMirror == 1) {
                    myMatrix.preScale(-1, 1);
                }

                return Bitmap.createBitmap(theBitmap, 0, 0, theBitmap.getWidth(), theBitmap.getHeight(), myMatrix, true);

            }
        }

        return theBitmap;
    }

    /**
     * Status "1" means the file was written, "0" a failure; onPostExecute sets "2" when the file
     * was written and it could display it, and only "2" avoids the error toast.
     */
    private class LongRunningPhotoRotate extends AsyncTask<String, String, String> {
        protected ProgressDialog progressDlg;
        /**
         * When true, doInBackground skips all file work and returns "1".
         */
        private boolean myIsCropRotate;
        private String mySrcFilePath = "";
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the UI thread.
         */
        private String myScaleImageViewFilePath;

        public LongRunningPhotoRotate(String theProgressDialogBoxMessage, boolean theCropRotate) {
            myIsCropRotate = theCropRotate;
            // The dialog is indeterminate and can't be cancelled, so it blocks the screen until
            // onPostExecute dismisses it.
            progressDlg = new ProgressDialog(ImageSettingActivity.this, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(theProgressDialogBoxMessage);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            progressDlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String myStatus = "1";

            if (!myIsCropRotate) {
                // The rotated JPEG overwrites the same temp file it was read from.
                myScaleImageViewFilePath = myTempFilePath;

                File file = new File(myScaleImageViewFilePath);

                myTempFilePath = myScaleImageViewFilePath;

                if (file.exists()) {

                    // Each run adds a quarter turn, so four rotations bring the image back to its
                    // starting orientation.
                    int myRotateDegree = 90;
                    FileOutputStream out = null;
                    Bitmap myBitmapWasRotated = null;
                    Bitmap myBitmapWasNoRotated = null;

                    try {
                        myBitmapWasNoRotated = BitmapFactory.decodeFile(myScaleImageViewFilePath);
                        if (myBitmapWasNoRotated == null) {
                            myStatus = "0";
                        } else {
                            myBitmapWasRotated = rotateJpegBitmap(myBitmapWasNoRotated, myRotateDegree, 0);

                            if (myBitmapWasRotated == null) {
                                myStatus = "0";
                            } else {
                                out = new FileOutputStream(myScaleImageViewFilePath);
                                // The photo is re-encoded at CommonUtils.JPEG_COMPRESSION_RATIO on
                                // every rotation, and a false return from compress counts as a
                                // failure.
                                if (!myBitmapWasRotated.compress(Bitmap.CompressFormat.JPEG, CommonUtils.JPEG_COMPRESSION_RATIO, out))
                                    myStatus = "0";
                            }

                        }

                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        myStatus = "0";
                    } catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                        myStatus = "0";
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        myStatus = "0";
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        myStatus = "0";
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The source is recycled only when it is a different object from the
                        // result, so a bitmap that rotateJpegBitmap returned unchanged is not
                        // recycled twice.
                        if (myBitmapWasNoRotated != null && myBitmapWasNoRotated != myBitmapWasRotated) {
                            myBitmapWasNoRotated.recycle();
                            myBitmapWasNoRotated = null;
                        }

                        if(myBitmapWasRotated != null) {
                            myBitmapWasRotated.recycle();
                            myBitmapWasRotated = null;
                        }

                        // Requests a collection after both bitmaps are freed; the runtime may
                        // ignore the request.
                        System.gc();
                    }

                } else {
                    myStatus = "0";
                }
            }

            return myStatus;

        }

        @Override
        protected void onPostExecute(String myStatus) {

            // This first decode reads only the dimensions and returns no bitmap; when the file
            // can't be read, outWidth is not positive, so nothing is displayed and the status
            // never becomes "2".
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inJustDecodeBounds = true;
            Bitmap myScaledBitmap = BitmapFactory.decodeFile(myScaleImageViewFilePath, myOptions);

            if (myOptions.outWidth > 0) {
                // The larger side is passed as both the required width and height, e.g. a 3000 x
                // 4000 file passes 4000 and 4000; the sample size is then stored in the view's
                // tag_browse_type tag.
                int myMaxWidthtHeight = Math.max(myOptions.outHeight, myOptions.outWidth);
                if (myMaxWidthtHeight > 0) {
                    myOptions.inSampleSize = CommonUtils.calculateInSampleSize(myOptions, myMaxWidthtHeight, myMaxWidthtHeight, true);

                    int myInSampleSize = myOptions.inSampleSize;

                    myOptions.inJustDecodeBounds = false;
                    // The second decode produces real pixels, using the sample size computed
                    // above.
                    myScaledBitmap = BitmapFactory.decodeFile(myScaleImageViewFilePath, myOptions);
                    myImageViewImageSetting.setImageBitmap(myScaledBitmap);
                    myImageViewImageSetting.setTag(R.string.tag_browse_type, myInSampleSize);
                    // The image is shown even when the background step reported "0", but the
                    // error toast still appears then.
                    if (myStatus.equals("1")) {
                        myStatus = "2";
                    }
                }
            }

            // The dialog is dismissed whether or not the rotation succeeded.
            progressDlg.dismiss();
            if (!myStatus.equals("2")) {
                Toast myToast = Toast.makeText(ImageSettingActivity.this, mySpErrorPrefix + "002 - Error: Could not Rotate the Photo.", Toast.LENGTH_LONG);
                myToast.show();
            }
        }
    }
}
