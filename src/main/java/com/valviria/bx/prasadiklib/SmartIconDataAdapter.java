/*
 * Backs a list of smart-icon rows, each with a checkbox, an icon image, a link field with a hint,
 * and an edit icon, reading from and writing back into the SmartIconData list passed in. getView
 * binds each row to the item at its position and installs listeners that write the item's
 * isSelected and mySmartIconEditTextLink. Tapping the edit icon of a ticked row opens
 * callSmartIconEditDialog, which shows the current image and link, can delete the custom image
 * file, and on OK copies the picked image into the smart-icon folder under a name taken from the
 * key map. The public static myImageViewSmartIconImage points at the open dialog's preview, and
 * the OK handler reads the image path from its tag. callChooseSmartIconDialog starts either the
 * gallery or the icon-library activity for a new image.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the caller's list itself, not a copy, so edits made through rows and dialogs change the
 * caller's SmartIconData objects directly.
 */
public class SmartIconDataAdapter extends BaseAdapter {
    private Context mContext;
    private Activity mActivity;
    private ArrayList<SmartIconData> mArrayListSmartIconData = null;
    /**
     * Maps an icon name (mySmartIconName) to the base file name used when the OK handler saves
     * that icon's custom image.
     */
    private HashMap<String,String> mSmartIconKeyMap=null;
    private LayoutInflater mInflater;
    /**
     * Put in front of a two-digit code in the error toast text.
     */
    private String mySpErrorPrefix="95";
    /**
     * Preview image of the currently open edit dialog. It is set when a dialog opens and set to
     * null by the close icon and by OK. Its tag holds the absolute path of a custom image, or ""
     * after a delete.
     */
    public static ImageView myImageViewSmartIconImage;

    /**
     * The activity is used for the themed chooser dialog and for startActivityForResult. The
     * context is used for resources, inflation and Glide loading.
     */
    public SmartIconDataAdapter(Activity activity,Context context, ArrayList<SmartIconData> list, HashMap<String,String> smartIconsKeyMap) {
        mActivity=activity;
        mContext = context;
        mArrayListSmartIconData = list;
        mSmartIconKeyMap=smartIconsKeyMap;
        mInflater = LayoutInflater.from(context);
        Log.d("ASTODO", "pos:     "+" checked: 29");
    }

    @Override
    public int getCount() {
        // Positions map one-to-one onto list indices, and getItemId returns the same index.
        return mArrayListSmartIconData.size();
    }

    @Override
    public Object getItem(int pos) {
        return mArrayListSmartIconData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        Boolean check = false;
        final ViewHolder myViewHolder;
        Log.e("ASTODO", "pos:51 "+pos);
        Log.d("ASTODO", "pos:54 "+pos);

        // A new row is inflated only when there is no recycled view. Its holder is stored in the
        // tags of the row, the edit text and the edit icon, so each listener can recover it from
        // the view it receives.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.smart_icon_item_list, null);
            Log.e("ASTODO", "pos:58 "+pos);
            myViewHolder = new ViewHolder();
            myViewHolder.myCheckBoxSmartIcon = (CheckBox) convertView.findViewById(R.id.checkBoxSmartIcon);
            myViewHolder.myImageViewSmartIcon = (ImageView) convertView.findViewById(R.id.imageViewSmartIcon);
            myViewHolder.myEditTextSmartIcon = (EditText) convertView.findViewById(R.id.editTextSmartIcon);
            myViewHolder.myTextInputLayout = (TextInputLayout) convertView.findViewById(R.id.textInputLayoutSmartIcon);
            myViewHolder.myImageViewEditSmartIcon = (ImageView) convertView.findViewById(R.id.imageViewEditSmartIcon);
            Log.e("ASTODO", "pos: 65 "+pos);
            convertView.setTag(myViewHolder);
            myViewHolder.myEditTextSmartIcon.setTag(myViewHolder);
            myViewHolder.myImageViewEditSmartIcon.setTag(myViewHolder);
        } else {

            // A recycled row reuses the holder it was given when it was first inflated.
            myViewHolder = (ViewHolder) convertView.getTag();
            Log.d("ASTODO", "getView  pos:71 " + pos+"mArrayListSmartIconData.get(pos).isSelected : "+mArrayListSmartIconData.get(pos).isSelected);

        }
        if (convertView != null) {

            // Each listener below is replaced on every bind, so it captures this call's pos rather
            // than the row's earlier position.
            myViewHolder.myPos = pos;
            // The previous bind's checkbox listener is still attached at this point. Its isPressed
            // guard stops this setChecked call from writing into the old position's item.
            myViewHolder.myCheckBoxSmartIcon.setChecked(mArrayListSmartIconData.get(pos).isSelected);
            myViewHolder.myEditTextSmartIcon.setText(mArrayListSmartIconData.get(pos).mySmartIconEditTextLink);
            Log.d("ASTODO", "view != null78 " + myViewHolder.myEditTextSmartIcon);

            myViewHolder.myCheckBoxSmartIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // only react to user taps, not to setChecked() during view recycling
                    if (!buttonView.isPressed())
                    {
                        return;
                    }
                    // A real tap stores the new tick state in the item at the row's position.
                    mArrayListSmartIconData.get(pos).isSelected = isChecked;

                    Log.d("ASTODO", "setOnCheckedChangeListener pos: " + pos+"     checked:89 "+isChecked+ "mArrayListSmartIconData.get(pos).isSelected : "+mArrayListSmartIconData.get(pos).isSelected);
                }
            });
            myViewHolder.myImageViewEditSmartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder myViewHolder=(ViewHolder) v.getTag();
                    String mySmartIconPlaceHolderLink=mArrayListSmartIconData.get(pos).mySmartIconPlaceHolderLink;
                    String mySmartIconName=mArrayListSmartIconData.get(pos).mySmartIconName;
                    String mySmartIconEditTextLink=mArrayListSmartIconData.get(pos).mySmartIconEditTextLink;
                    String mySmartIconEmptyTextLink=mArrayListSmartIconData.get(pos).mySmartIconEmptyTextLink;
                    String mySmartIconUri=mArrayListSmartIconData.get(pos).mySmartIconUri;
                    String mySmartIconId=mArrayListSmartIconData.get(pos).mySmartIconId;
                    // The edit dialog opens only when the row's checkbox is ticked; otherwise the
                    // tap does nothing.
                    boolean isChecked=myViewHolder.myCheckBoxSmartIcon.isChecked();
                    if (isChecked)
                        callSmartIconEditDialog(pos,myViewHolder,mySmartIconName, mySmartIconEditTextLink,mySmartIconPlaceHolderLink,mySmartIconEmptyTextLink, mySmartIconId, mySmartIconUri);
                }
            });
            myViewHolder.myEditTextSmartIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ViewHolder myViewHolder=(ViewHolder) view.getTag();
                    Log.d("ASTODO", "setOnFocusChangeListener hasFocus 119= " + hasFocus);
                    // The text is committed only on focus loss, so typing alone does not change
                    // the item.
                    if (!hasFocus) {
                        Log.d("ASTODO", "setOnFocusChangeListener lostfocus122 = " + hasFocus);
                        String s=  myViewHolder.myEditTextSmartIcon.getText().toString();
                        if(!s.isEmpty())
                        {
                            // Non-empty text marks the item selected. The setChecked below is not
                            // a press, so the checkbox listener returns early, and isSelected is
                            // set here directly.
                            mArrayListSmartIconData.get(pos).isSelected = true;
                            // The checkbox tick is updated at once to match isSelected.
                            myViewHolder.myCheckBoxSmartIcon.setChecked(mArrayListSmartIconData.get(pos).isSelected);
                            Log.d("ASTODO", "setOnFocusChangeListener lostfocus:129  pos = " + s);
                        }
                        // Stored even when empty, which clears the link but leaves isSelected
                        // unchanged.
                        mArrayListSmartIconData.get(pos).mySmartIconEditTextLink=s;
                        Log.d("ASTODO", "setOnFocusChangeListener lostfocus: 130 pos = " + pos);
                    }
                    else
                    {
                        Log.d("ASTODO", "setOnFocusChangeListener hasFocus =133 " + hasFocus);
                        Log.d("ASTODO", "setOnFocusChangeListener getfocus:  pos 125= " + myViewHolder.myPos);

                    }

                }
            });
            String mySmartIconPlaceHolderLink=mArrayListSmartIconData.get(pos).mySmartIconPlaceHolderLink;
            myViewHolder.myTextInputLayout.setHint(mySmartIconPlaceHolderLink);
            String mySmartIconId=mArrayListSmartIconData.get(pos).mySmartIconId;
            // Image choice: a non-empty mySmartIconId is looked up as a drawable name in the app
            // package. Otherwise an empty Uri clears the image. Otherwise the Uri is a file name
            // inside the smart-icon folder; for example, Uri "x.png" loads
            // <RootExPath>/<AppFolderName>/Company/SmartIconsImages/x.png.
            if (!mySmartIconId.isEmpty()) {
                Resources res = mContext.getResources();
                Drawable drawable = res.getDrawable(res.getIdentifier(mySmartIconId, "drawable", mContext.getPackageName()));
                myViewHolder.myImageViewSmartIcon.setImageDrawable(drawable);
            }
            else  if (mArrayListSmartIconData.get(pos).mySmartIconUri.isEmpty())
            {
                // Clearing is needed because a recycled row may still show the previous item's
                // image.
                myViewHolder.myImageViewSmartIcon.setImageBitmap(null);
            }

            else {
                    int defResId = R.drawable.default_thumb;
                    String myFolder ="Company/"+ "SmartIconsImages";
                    String smartIconRelativePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/"+myFolder;

                    String smartIconAbsolutePath = smartIconRelativePath+ "/" + mArrayListSmartIconData.get(pos).mySmartIconUri;
                    // Loads the file into the row image with default_thumb as the fallback
                    // resource.
                    CommonUtils.loadImageWithGlideWithoutCache(mContext, myViewHolder.myImageViewSmartIcon, smartIconAbsolutePath, defResId);
            }
        }
        return convertView;
    }

    /**
     * Holds the widgets of one row plus myPos, the position last bound to it. It is shared through
     * view tags with the listeners.
     */
    class ViewHolder {
         CheckBox myCheckBoxSmartIcon;
         ImageView myImageViewSmartIcon;
         EditText myEditTextSmartIcon;
         TextInputLayout myTextInputLayout;
        ImageView myImageViewEditSmartIcon;
        int myPos;
    }



    /**
     * Opens a dialog for one row. smartIconHint is shown as hint text. smartIconHintLink fills the
     * field when the current link is blank, and on OK an unchanged prefill counts as no link. The
     * dialog cannot be cancelled, so only the close icon or OK dismisses it.
     */
    private void callSmartIconEditDialog(final int pos,final ViewHolder myViewHolder,String smartIconName,String smartIconEditTextLink,String smartIconHint, String smartIconHintLink,final String smartIconId,String smartIconUri)
    {

        // Same folder that getView loads custom images from.
        final String customSmartIconImagePath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/"+"Company/" + "SmartIconsImages";

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_smart_icon_edit_link);
        dialog.setCancelable(false);

        // The shared static field now points at this dialog's preview.
        myImageViewSmartIconImage = (ImageView) dialog.findViewById(R.id.imageViewSmartIconImage);
        ImageView myImageViewDelete = (ImageView) dialog.findViewById(R.id.imageViewSmartIconDelete);
        ImageView myImageViewEdit = (ImageView) dialog.findViewById(R.id.imageViewSmartIconEdit);

        TextView myTextViewHeadingDialogSmartIconEditLink = (TextView) dialog.findViewById(R.id.textViewHeadingDialogSmartIconEditLink);
        myTextViewHeadingDialogSmartIconEditLink.setText(smartIconName);
        TextView myTextViewHintDialogSmartIconEditLink = (TextView) dialog.findViewById(R.id.textViewHintDialogSmartIconEditLink);
        myTextViewHintDialogSmartIconEditLink.setText(smartIconHint);
        final EditText editTextDialogSmartIconEditLink = (EditText) dialog.findViewById(R.id.editTextDialogSmartIconEditLink);
        // A link made only of whitespace counts as blank and is replaced by the hint link.
        if(smartIconEditTextLink.trim().isEmpty())
            editTextDialogSmartIconEditLink.setText(smartIconHintLink);
        else
            editTextDialogSmartIconEditLink.setText(smartIconEditTextLink);
        try{
            // A bundled icon sets no tag on the preview. A custom file is decoded at 200×200 and
            // its absolute path is stored in the tag, which both delete and OK read.
            if (smartIconUri.isEmpty()) {
                int resId=mContext.getResources().getIdentifier(smartIconId, "drawable", mContext.getPackageName());
                Bitmap bitmap = CommonUtils.getBitmapFromDrawable(mContext, resId);
                myImageViewSmartIconImage.setImageBitmap(bitmap);
            } else {
                String direcPath = customSmartIconImagePath + "/" + smartIconUri;
                int reWidth = 200;
                int reHeight = 200;
                Bitmap bitmap = CommonUtils.getCompressedBitmap(direcPath, reWidth, reHeight);
                myImageViewSmartIconImage.setTag(direcPath);
                myImageViewSmartIconImage.setImageBitmap(bitmap);
            }
    }
    catch (Exception e)
    {
        // A load failure only leaves the preview empty; the dialog still opens.
        e.printStackTrace();;
    }

        Button myButtonOkDialogSmartIconEditLink = (Button) dialog.findViewById(R.id.buttonOkDialogSmartIconEditLink);
        // The OK button carries the row holder so its handler can reach the row's widgets through
        // v.
        myButtonOkDialogSmartIconEditLink.setTag(myViewHolder);

        ImageView myImageViewCloseDialogSmartIconEditLink = (ImageView) dialog.findViewById(R.id.imageViewCloseDialogSmartIconEditLink);
        myImageViewCloseDialogSmartIconEditLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing writes nothing back to the item. A delete done before closing has
                // already cleared the Uri and removed the file.
                myImageViewSmartIconImage=null;
                dialog.dismiss();
            }
        });
        myImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The preview is reset first. If there is no tag, as with a bundled icon,
                    // toString throws and the catch ends the handler here.
                    myImageViewSmartIconImage.setImageResource(R.drawable.default_thumb);
                    String imagePathToDelete=myImageViewSmartIconImage.getTag().toString();
                    // The item's Uri is cleared at once, not on OK. The tagged file is then passed
                    // to DeleteRecursiveFolder, and the tag becomes "" so a following OK copies
                    // nothing.
                    mArrayListSmartIconData.get(pos).mySmartIconUri="";
                    File fileToDelete = new File(imagePathToDelete);
                    CommonUtils.DeleteRecursiveFolder(fileToDelete,true,false);
                    myImageViewSmartIconImage.setTag("");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        myButtonOkDialogSmartIconEditLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder myViewHolder=(ViewHolder) v.getTag();
                String link="";
                // The link is kept only if it is non-empty and differs, ignoring case, from the
                // prefilled hint link. For example, a prefill "abc" left as "ABC" gives "".
                if(!smartIconHintLink.equalsIgnoreCase(editTextDialogSmartIconEditLink.getText().toString()) && !editTextDialogSmartIconEditLink.getText().toString().isEmpty())
                    link=editTextDialogSmartIconEditLink.getText().toString();
                // Only the row's text field is set here; the item's link field is set after the
                // image handling.
                myViewHolder.myEditTextSmartIcon.setText(link);
                String imagePath="";
                try {
                    // With no tag on the preview, the exception is caught and imagePath stays "",
                    // so no file is copied below.
                    imagePath = myImageViewSmartIconImage.getTag().toString();
                }
                catch (Exception e)
                {
                    e.printStackTrace();;
                }
                String smartIconId=mArrayListSmartIconData.get(pos).mySmartIconId;
                String smartIconNameLocal=mArrayListSmartIconData.get(pos).mySmartIconName;
                // The base file name for the saved image comes from the key map by icon name.
                String fileName=mSmartIconKeyMap.get(smartIconNameLocal);

                int resId=mContext.getResources().getIdentifier(smartIconId, "drawable", mContext.getPackageName());
                // The row image loads the picked path, falling back to the bundled drawable for
                // this item's id.
                CommonUtils.loadImageWithGlideWithoutCache(mContext,myViewHolder.myImageViewSmartIcon, imagePath,resId);
                String imageExt=CommonUtils.getExtension(imagePath).replace("dg","");
                // For example, map value "home" and a picked ".../a.png" give <folder>/home.png.
                String newImageName = customSmartIconImagePath + "/" + fileName+"."+imageExt;
                if (!imagePath.isEmpty()) {
                    try {
                        // The copy is skipped when the picked file already is the target file.
                        if (!imagePath.equals(newImageName)) {
                            File fromFile = new File(imagePath);
                            File destFile = new File(newImageName);
                            CommonUtils.copyDirectoryOrFile(fromFile, destFile);
                        }


                        // keep only the file with the chosen extension, remove older variants
                        ArrayList<File> fileList = CommonUtils.getListOfFiles(customSmartIconImagePath, fileName);
                        // Among files that getListOfFiles returns for fileName, those ending in
                        // the new extension become the item's Uri and clear its Id, so getView
                        // will load the file. Every other match is deleted, so saving home.png
                        // removes an older home.jpg.
                        for (File fl : fileList) {
                            if (fl.getName().endsWith(imageExt))
                            {
                                mArrayListSmartIconData.get(pos).mySmartIconUri=fl.getName();
                                mArrayListSmartIconData.get(pos).mySmartIconId="";
                            }

                            else
                                fl.delete();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The link is stored even when empty, replacing any earlier one.
                mArrayListSmartIconData.get(pos).mySmartIconEditTextLink=link;
                myImageViewSmartIconImage=null;
                try
                {
                    String outPutSmartIcon=fileName.substring(0,fileName.indexOf(smartIconNameLocal));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The list is not refreshed here; the row picks up the item's new values when it
                // is next bound.
                dialog.dismiss();
            }
        });

        myImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callChooseSmartIconDialog();
            }
        });
        dialog.show();
    }


    /**
     * Shows a two-choice picker. Each choice starts an activity for result on mActivity, with
     * request code 701 for the gallery and 132 for the icon library, and then closes the picker.
     */
    private void callChooseSmartIconDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, CommonUtils.ALERT_DAILOG_THEME);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View alertDialogAddPhotoLayout = inflater.inflate(R.layout.get_photos_alert_layout, null);
        Button buttonAlertDialogPhotoGallery = (Button) alertDialogAddPhotoLayout.findViewById(R.id.buttonAlertPhotoGallery);
        // dpsToPixal converts 70 dp to pixels for the button size.
        buttonAlertDialogPhotoGallery.setWidth(CommonUtils.dpsToPixal(mActivity, 70));
        buttonAlertDialogPhotoGallery.setHeight(CommonUtils.dpsToPixal(mActivity, 70));
        buttonAlertDialogPhotoGallery.setBackgroundResource(R.mipmap.ic_gallery_icon);
        Button buttonAlertDialogPhotoCamera = (Button) alertDialogAddPhotoLayout.findViewById(R.id.buttonAlertPhotoCamera);
        buttonAlertDialogPhotoCamera.setWidth(CommonUtils.dpsToPixal(mActivity, 70));
        buttonAlertDialogPhotoCamera.setHeight(CommonUtils.dpsToPixal(mActivity, 70));
        buttonAlertDialogPhotoCamera.setPadding(5, 5, 5, 5);
        buttonAlertDialogPhotoCamera.setBackgroundResource(R.mipmap.ic_get_icon);
        TextView textViewPhotoCamera = (TextView) alertDialogAddPhotoLayout.findViewById(R.id.textViewAlertPhotoCamera);
        textViewPhotoCamera.setText("Icon Library");
        Button buttonAlertDialogCancel = (Button) alertDialogAddPhotoLayout.findViewById(R.id.imageButtonAlertPhotoCancel);
        builder.setView(alertDialogAddPhotoLayout);
        final AlertDialog dialog = builder.create();
        buttonAlertDialogPhotoGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picks from internal-storage images through a system chooser.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(pickIntent,
                        "Complete action using"),701);// launching gallery
                dialog.dismiss();
            }
        });


        buttonAlertDialogPhotoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon library lives under SDCardBasePath.
                final String myImageLibraryPath = CommonUtils.SDCardBasePath+"/"+"SmartIcons";
                File imageRootDirectory = new File(myImageLibraryPath);
                // When the library folder does not exist yet or is empty, the bundled icons are
                // first copied from assets under Data/SmartIcons.
                if (!imageRootDirectory.exists() ||(imageRootDirectory.exists() && imageRootDirectory.listFiles().length==0))
                    CommonUtils.copyFoldersFromAssets(mActivity.getAssets(), mContext, "Data/" + "SmartIcons", myImageLibraryPath);



                ArrayList<String> imagePathList = new ArrayList<>();
                // The single library folder path is passed to the chooser activity as the
                // "imageUrl" extra.
                imagePathList.add(myImageLibraryPath);

                if (imagePathList.isEmpty()) {
                    Toast.makeText(mActivity, mySpErrorPrefix+"03 - Error: Photo/Icon selection failed, Please try again.", Toast.LENGTH_LONG).show();
                } else {
                    // ChooseSmartIconsActivity receives "id" = "SmartIcons" and the path list.
                    Intent intent = new Intent(mActivity, ChooseSmartIconsActivity.class);
                    intent.putExtra("id", "SmartIcons");
                    intent.putExtra("imageUrl", imagePathList);
                    mActivity.startActivityForResult(intent, 132);
                }
                dialog.dismiss();
            }
        });
        // Cancel only closes the picker; nothing is started.
        buttonAlertDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
