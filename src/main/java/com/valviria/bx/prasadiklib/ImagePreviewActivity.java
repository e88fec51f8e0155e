/*
 * Shows a full-screen preview of either a contact photo or a second image type, chosen by the
 * "previewImageFileType" extra, and lets the user replace, edit or remove it. A ButtonsFragment
 * built from an asset JSON supplies the buttons and calls back into the five handlers. Button one
 * asks for a new image with request code 702, button two opens SettingImageEditActivity with code
 * 127, and button three confirms and then deletes the local file and its database entry. Edited
 * results are moved onto a fixed temp path and shown, and the update and delete flags are returned
 * to the caller when the back button or the done image is pressed.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five callbacks of ButtonsFragment.FragmentButtonClickHandler land here; buttons four and
 * five do nothing.
 */
public class ImagePreviewActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    ImageView myImageViewPreview, myImageViewEditDone;
    Button myButtonContactBack;
    private Uri myCameraFileUri = null;
    /**
     * Base button JSON read from assets, with buttons 2 and 3 hidden in onCreate when there is no
     * image; setPhoto and removePhotoFile each derive a new version from this base rather than
     * from the version last shown.
     */
    private String myGetFragmentString = "";
    /**
     * From the "previewImagePath" extra; an empty value or one ending in default-image.png is
     * treated everywhere as "no image".
     */
    private String myImagePreviewPath = "";
    /**
     * Set only by setPhoto; returned as newPreviewImagePath and preferred over myImagePreviewPath
     * by button two.
     */
    private String myNewPreveiwImagePath = "";
    /**
     * The value "ContactPhoto" selects the browse_photo placeholder and a 200x300 editor size; any
     * other value gets company_logo and 300x200. It also names the temp file.
     */
    private String myPreviewPhotoFileType="";
    private String myContactId="0";
    private String myUserRole = "";
    private String myCreatedbyId="";
    /**
     * Always SDCardBasePath/Temp/<type>.jpg, for example ".../Temp/ContactPhoto.jpg", so each new
     * capture or edit of one type overwrites the same file.
     */
    private String myTargetImageFilePath = "";
    private boolean myInitEditMode = false;
    /**
     * Both flags only ever go from false to true and are reported back through the result intent.
     */
    private boolean myIsUpdateImage = false;
    private boolean myIsDeletedImage = false;
    private File myDatabaseFile = null;
    /**
     * Prefixed to error codes, so the selection error toast reads "4803 - Error: ...".
     */
    private String mySpErrorPrefix = "48";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        CommonUtils.setCommonVariables( this, this);
        CommonUtils.closeOnCrashApp(this);
        Bundle parameters_bundle = getIntent().getExtras();
        if (parameters_bundle != null){
            myImagePreviewPath = parameters_bundle.getString("previewImagePath","");
            // When extras exist but lack "ContactId" this yields "" and replaces the "0" default;
            // with no extras at all the id stays "0".
            myContactId = parameters_bundle.getString("ContactId","");
            myPreviewPhotoFileType = parameters_bundle.getString("previewImageFileType","");

        }
        // Built after the extras are read so the type is known; an empty type gives
        // ".../Temp/.jpg".
        myTargetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/" + myPreviewPhotoFileType + ".jpg";
        // Views must be found before setListenerOnControls attaches listeners to them.
        initilizeAllVariables();
        setListenerOnControls();

        FrameLayout frame_layout_bottom = (FrameLayout) findViewById (R.id.frameLayoutContainer);
        ViewGroup.LayoutParams layout_params = frame_layout_bottom.getLayoutParams();
        // The fragment container height comes from the shared CommonUtils value instead of the
        // layout.
        layout_params.height = CommonUtils.cuBottomViewHeight;
        frame_layout_bottom.setLayoutParams(layout_params);

        // The fragment is added only on a fresh start. After recreation the system restores it,
        // and adding it again would stack a second copy in frameLayoutContainer. The JSON is
        // built either way, so the later updateView calls start from it.
        myGetFragmentString = CommonUtils.readFileFromAssets("ImagePreviewFragmentJson.json", this);

        try{
            // validates the fragment JSON before using it
            new JSONObject(myGetFragmentString);
            // With no real image there is nothing to edit or remove, so buttons 2 and 3 are
            // switched from visible to gone in the JSON before the fragment sees it.
            if ( (myImagePreviewPath.endsWith("default-image.png")) || (myImagePreviewPath.isEmpty()) ){
                myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id", "2", "VisibleState", "visible", "gone");
                myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id", "3", "VisibleState", "visible", "gone");
            }
            if (savedInstanceState == null){
                ButtonsFragment fragment = new ButtonsFragment();
                Bundle args = new Bundle();
                args.putString("fragmentString", myGetFragmentString);
                fragment.setArguments(args);

                FragmentManager manager = getFragmentManager();
                FragmentTransaction transition = manager.beginTransaction();
                transition.add(R.id.frameLayoutContainer, fragment).commit();
            }

        } catch (JSONException e) {
            // An invalid JSON leaves the activity without the button fragment, and the visibility
            // changes above are not made.
            e.printStackTrace();
        }

        // Only the File is built here; the database is opened later in removePhotoFile.
        String database_file_absolute_path = CommonUtils.SDCardBasePath + "/SqliteFolder/BrandXpressContacts.sqlite";
        myDatabaseFile = new File(database_file_absolute_path);

    }

    /**
     * Binds the views and shows the initial image: a type-specific placeholder when there is no
     * image, otherwise a Glide load of myImagePreviewPath.
     */
    private void initilizeAllVariables(){
        myImageViewPreview = (ImageView) findViewById(R.id.imageViewPreview);
        myButtonContactBack = (Button) findViewById(R.id.buttonContactBack);
        myImageViewEditDone = (ImageView) findViewById(R.id.imageViewEditDone);

        if ( (myImagePreviewPath.endsWith("default-image.png")) || (myImagePreviewPath.isEmpty()) ){
            if (myPreviewPhotoFileType.equals("ContactPhoto")){
                myImageViewPreview.setImageResource(R.drawable.browse_photo);
            } else{
                myImageViewPreview.setImageResource(R.drawable.company_logo);
            }
        } else{
            if (myPreviewPhotoFileType.equals("ContactPhoto")){
                // Contact photos use browse_photo both as placeholder and as error image.
                CommonUtils.loadImageWithGlide(this, myImageViewPreview, myImagePreviewPath, R.drawable.browse_photo, R.drawable.browse_photo);
            } else{
                BitmapFactory.Options logo_options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // allocates no pixels.
                logo_options.inJustDecodeBounds = true;
                logo_options.inSampleSize = 1;
                BitmapFactory.decodeFile(myPreviewPhotoFileType, logo_options);
                int imgHeight = logo_options.outHeight;
                int imgWidth = logo_options.outWidth;
                int load_file = R.drawable.company_logo;
                if (imgWidth < imgHeight) load_file = R.drawable.company_logo;
                // Unlike the contact branch, a failed load shows damaged_image instead of the
                // placeholder.
                CommonUtils.loadImageWithGlide(this, myImageViewPreview, myImagePreviewPath, load_file, R.drawable.damaged_image);
            }
        }
    }

    private void setListenerOnControls(){
        myButtonContactBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                backClicked();
            }
        });

        // The done image returns the same four extras as backClicked; it is only made visible by
        // setPhoto.
        myImageViewEditDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                Intent output_intent = new Intent();
                output_intent.putExtra("update_successful", myIsUpdateImage);
                output_intent.putExtra("delete_successful", myIsDeletedImage);
                output_intent.putExtra("previewImageFileType", myPreviewPhotoFileType);
                output_intent.putExtra("newPreviewImagePath", myNewPreveiwImagePath);
                setResult( Activity.RESULT_OK, output_intent);
                ImagePreviewActivity.this.finish();
            }
        });

    }

    /**
     * Returns RESULT_OK even when nothing changed, so the caller must read update_successful and
     * delete_successful to learn what happened.
     */
    private void backClicked() {
        Intent output_intent = new Intent();
        output_intent.putExtra("update_successful", myIsUpdateImage);
        output_intent.putExtra("delete_successful", myIsDeletedImage);
        output_intent.putExtra("newPreviewImagePath", myNewPreveiwImagePath);
        output_intent.putExtra("previewImageFileType", myPreviewPhotoFileType);
        setResult( Activity.RESULT_OK, output_intent);
        ImagePreviewActivity.this.finish();
    }

    /**
     * Request 701 carries a picked media Uri, 702 is a capture that writes to
     * myTargetImageFilePath, and 127 is the editor result; 701 and 702 both lead on to 127.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, final Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 701:
                // 701 ignores resultCode; a missing intent does nothing.
                if (intent != null) {
                    Uri mediaUri = intent.getData();
                    // A Uri that cannot be resolved to a file path gives the 4803 toast instead of
                    // opening the editor.
                    String file_absolute_path = CommonUtils.getPath(this, mediaUri);
                    if ((file_absolute_path == null) || (file_absolute_path.isEmpty())) {
                        Toast.makeText(this, mySpErrorPrefix + "03 - Error: Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    } else {
                        Intent image_edit_intent = new Intent(ImagePreviewActivity.this, SettingImageEditActivity.class);
                        image_edit_intent.putExtra("id", "AddNewContact");
                        image_edit_intent.putExtra("imageUrl", file_absolute_path);
                        image_edit_intent.putExtra("autoSavePhoto", false);
                        image_edit_intent.putExtra("selection", "");
                        // Contact photos are edited at 200x300 and every other type at 300x200.
                        if (myPreviewPhotoFileType.equals("ContactPhoto")) {
                            image_edit_intent.putExtra("image_width", 200);
                            image_edit_intent.putExtra("image_height", 300);
                        }else {
                            image_edit_intent.putExtra("image_width", 300);
                            image_edit_intent.putExtra("image_height", 200);
                        }
                        ImagePreviewActivity.this.startActivityForResult(image_edit_intent, 127);
                    }
                }
                break;

            case 702:
                // The camera writes to the Uri built in FragmentButtonClickOneComplete, so a
                // successful capture opens the editor on myTargetImageFilePath whether or not an
                // intent is returned. A cancelled capture does nothing here.
                if (resultCode == Activity.RESULT_OK) {
                    Intent inmain = new Intent(ImagePreviewActivity.this, SettingImageEditActivity.class);
                    inmain.putExtra("id", "AddNewContact");
                    inmain.putExtra("imageUrl", myTargetImageFilePath);
                    inmain.putExtra("autoSavePhoto", false);
                    inmain.putExtra("selection", "");
                    if (myPreviewPhotoFileType.equals("ContactPhoto")) {
                        inmain.putExtra("image_width", 200);
                        inmain.putExtra("image_height", 300);
                    }else {
                        inmain.putExtra("image_width", 300);
                        inmain.putExtra("image_height", 200);
                    }
                    ImagePreviewActivity.this.startActivityForResult(inmain, 127);
                }
                break;

            case 127:
                // The edited image is shown only when the intent exists, the result is RESULT_OK
                // and the boolean "result" extra is true.
                if (intent != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        boolean is_updated =  intent.getBooleanExtra("result", false);
                        if (is_updated){
                            String ret_id = intent.getStringExtra("id");
                            String edited_imagepath = intent.getStringExtra("imageUrl");
                            // The edited file is moved onto the fixed temp path; if it does not
                            // exist, setPhoto still runs with that path.
                            File file = new File(edited_imagepath);
                            if (file.exists()){
                                file.renameTo(new File(myTargetImageFilePath));
                            }
                            setPhoto(myTargetImageFilePath) ;
                        }
                    }
                }
                break;

        }

    }

    /**
     * Records filePath as the new image, marks the image updated, reloads the preview and brings
     * back button 2 and the done image.
     */
    public void setPhoto(String filePath){

        File file_obj = new File(filePath);
        String full_filename = file_obj.getName();
        String file_extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (file_extension.isEmpty()){
            int index_of_dot = filePath.lastIndexOf(".");
            if (index_of_dot>0){
                String ext = filePath.substring(index_of_dot +1, filePath.length());
            }
        }

        myNewPreveiwImagePath = filePath;
        myIsUpdateImage = true;

        if (myPreviewPhotoFileType.equals("ContactPhoto")){
            // The uncached loader is used here because the target path has the same name for every
            // edit of one type.
            CommonUtils.loadImageWithGlideWithoutCache(this, myImageViewPreview, myNewPreveiwImagePath, R.drawable.browse_photo);
        } else {
            CommonUtils.loadImageWithGlideWithoutCache(this, myImageViewPreview, myNewPreveiwImagePath, R.drawable.company_logo);
        }

        // Only button 2 is turned back on; button 3 keeps whatever state the base JSON holds, so
        // it stays hidden when the activity started without an image.
        if ( !(myNewPreveiwImagePath.endsWith("default-image.png")) && !(myNewPreveiwImagePath.isEmpty()) ){
            String get_fragment_string = CommonUtils.updateView(myGetFragmentString, "Id", "2", "VisibleState", "gone", "visible");
            if ((get_fragment_string != null) && !(get_fragment_string.isEmpty())) {
                ButtonsFragment fragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                fragment.initializeFragment(get_fragment_string);
            }
        }
        // From here on the done image is visible, offering the explicit way to return the change.
        myImageViewEditDone.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a click on button 1: asks for a new photo.
     */
    @Override
    public void FragmentButtonClickOneComplete(String btnText, String btn_id, View view) {
        // The target path is rebuilt, turned into a Uri and passed to the dialog with code 702,
        // which onActivityResult answers by opening the editor on this same path.
        myTargetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/" + myPreviewPhotoFileType + ".jpg";
        File targetFile = new File(myTargetImageFilePath);
        myCameraFileUri = CommonUtils.getUriFromFile(this, targetFile);
        CommonUtils.getServiceAlertDialogSingleImage(ImagePreviewActivity.this, myCameraFileUri, 702);

    }

    /**
     * Handles a click on button 2: opens the current image for editing.
     */
    @Override
    public void FragmentButtonClickTwoComplete(String btnText, String btn_id, View view) {
        // Tests the original path and any newly captured image, so a default-image.png path still
        // passes.
        if (((myImagePreviewPath == null) || (myImagePreviewPath.isEmpty())) && myNewPreveiwImagePath.isEmpty()){
            Toast.makeText(this, mySpErrorPrefix + "03 - Error: Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
        } else{
            // Reset so that an editor result for code 127 is moved onto the usual temp file.
            myTargetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/" + myPreviewPhotoFileType + ".jpg";
            String imageUrl = "";
            // A newly set image wins over the one the activity started with.
            if (!myNewPreveiwImagePath.isEmpty()){
                imageUrl = myNewPreveiwImagePath;
            } else {
                imageUrl = myImagePreviewPath;
            }

            Intent image_edit_intent = new Intent(ImagePreviewActivity.this, SettingImageEditActivity.class);
            image_edit_intent.putExtra("id", "AddNewContact");
            image_edit_intent.putExtra("imageUrl", imageUrl);
            image_edit_intent.putExtra("autoSavePhoto", false);
            image_edit_intent.putExtra("selection", "");
            if (myPreviewPhotoFileType.equals("ContactPhoto")) {
                image_edit_intent.putExtra("image_width", 200);
                image_edit_intent.putExtra("image_height", 300);
            }else {
                image_edit_intent.putExtra("image_width", 300);
                image_edit_intent.putExtra("image_height", 200);
            }
            ImagePreviewActivity.this.startActivityForResult(image_edit_intent, 127);
        }
    }

    /**
     * Handles a click on button 3: asks to remove the photo.
     */
    @Override
    public void FragmentButtonClickThreeComplete(String btnText, String btn_id, View view) {
        askForConfirmationRemovePhoto();
    }

    /**
     * Button 4 has no action here.
     */
    @Override
    public void FragmentButtonClickFourComplete(String btnText, String btn_id, View view) {
    }

    /**
     * Button 5 has no action here.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String btnText, String btn_id, View view) {
    }

    /**
     * Builds a yes/no dialog from delete_dialog; only "Yes" removes anything, and both buttons
     * close the dialog.
     */
    private void askForConfirmationRemovePhoto() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);

        TextView deleteTitle = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);
        deleteTitle.setText("Do you want to remove " + myPreviewPhotoFileType + "?");

        final Button  delete = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
        delete.setText("Yes");
        Button cancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
        cancel.setText("No");


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhotoFile(myPreviewPhotoFileType);
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Both branches delete the same local path and differ only in the type passed to
     * removeContactOrBusinessCardImage: "ContactPhoto" or "ContactImageBusinessCard".
     */
    private void removePhotoFile(String imageType){
        // Works from the original preview path, not from myNewPreveiwImagePath.
        String this_file_path = getLocalImagePath(myImagePreviewPath);
        DBHandlerVBContactDetails myDatabaseOperation = new DBHandlerVBContactDetails( this, myDatabaseFile.getAbsolutePath() );
        if (imageType.equalsIgnoreCase("ContactPhoto")){
            // With no resolvable local file, neither the file nor the database is touched, yet the
            // buttons are still hidden and both flags set below.
            if (!this_file_path.isEmpty()) {
                File file_containing_folder = new File(this_file_path);
                CommonUtils.DeleteRecursiveFolder(file_containing_folder, true, true);
                myDatabaseOperation.removeContactOrBusinessCardImage(myContactId, "ContactPhoto");
            }
        } else {
            if (!this_file_path.isEmpty()){
                File file_containing_folder = new File(this_file_path);
                CommonUtils.DeleteRecursiveFolder(file_containing_folder, true, true);
                myDatabaseOperation.removeContactOrBusinessCardImage(myContactId, "ContactImageBusinessCard");
            }
        }

        // hide buttons 2 and 3
        String getfrg_string = CommonUtils.updateView(myGetFragmentString, "Id", "2", "VisibleState", "visible", "gone");
        getfrg_string = CommonUtils.updateView(getfrg_string, "Id", "3", "VisibleState", "visible", "gone");
        if ((getfrg_string != null) && !(getfrg_string.isEmpty())) {
            ButtonsFragment fragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
            fragment.initializeFragment(getfrg_string);
        }

        // A removal reports both delete and update to the caller.
        myIsDeletedImage = true;
        myIsUpdateImage = true;
        // The placeholder matches the image type.
        myImageViewPreview.setImageResource( imageType.equalsIgnoreCase("ContactPhoto") ? R.drawable.browse_photo : R.drawable.company_logo );
    }

    /**
     * Maps a remote image path to its local copy, e.g. file name "photo.dgjpg" and contact "12"
     * give SDCardBasePath/Contacts/12/photo.dgjpg.
     */
    private String getLocalImagePath(String web_service_path){

        String global_contact_folder_path = CommonUtils.SDCardBasePath + "/Contacts";

        String global_image_path = "";
        String file_name = CommonUtils.getFileName(web_service_path);
        // Names that do not already end in .dgjpg or .dgpng get their extension changed using "dg"
        // first.
        if ( (!file_name.endsWith(".dgjpg")) && (!file_name.endsWith(".dgpng")) ){
            file_name = CommonUtils.changeExtensionOfFile(this, file_name, "dg");
        }
        // An empty file name gives "", which removePhotoFile takes as "nothing to delete".
        if (!file_name.isEmpty()){
            global_image_path = global_contact_folder_path + "/" + myContactId + "/" + file_name;
        }
        return global_image_path;
    }
}
