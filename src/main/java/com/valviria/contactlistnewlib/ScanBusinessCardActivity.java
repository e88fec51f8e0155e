/*
 * Reads text from a photographed business card, lets the user label and edit each recognised line,
 * and saves the rows as one contact. onCreate reads the photo path and names from the intent
 * extras, then initilizeAllcontrols builds the label lists, runs inspect on the photo and binds
 * the rows. inspect decodes the image, inspectFromBitmap runs the Vision TextRecognizer, and
 * displayScanCardDetails turns each text line into a row in myBusinessCardInfoList, which the
 * adapter, the dialogs and callOkClick all share. The bottom fragment's buttons rescan, add a row
 * or save, and saving merges rows by field id and hands the new contact Uri back as the activity
 * result.
 */
package com.valviria.contactlistnewlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the bottom button bar's clicks through ButtonsFragment.FragmentButtonClickHandler. Only
 * the first three handlers do anything: rescan, add a row and save.
 */
public class ScanBusinessCardActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    private static final String TAG = "ScanBusinessCardActivity";

    private ListView myListViewBusinessCard;

    private Button mButtonBack;

    /**
     * These four stay "" unless the starting intent carries the matching extras; the photo path is
     * read again on every rescan and is stored as the image row's path.
     */
    private String mySelectedPhotoPath = "";
    private String mySaveFileName = "";
    private String myRecordFolderDate = "";
    private String myGroupTitle = "";

    /**
     * Put in front of a two-digit code in the error messages, so the "04" toast reads "1904 -
     * Please Scan Again.".
     */
    private String mySpErrorPrefix = "19";

    /**
     * Holds the lines from the last non-empty scan. displayScanCardDetails only replaces it when
     * new text arrives, so an empty scan rebuilds rows from the lines already stored here.
     */
    private List<String> myDetectTextArrayList = null;

    /**
     * The rows shown in the list, in display order. The adapter, both edit dialogs, the delete
     * confirmation and callOkClick all read or change this one list.
     */
    private ArrayList<BusinessCardDataTableValue> myBusinessCardInfoList = null;

    /**
     * Parallel lists: the label at an index in the data list has its field id at the same index in
     * the id list. mySpinnerAdapter shows the labels in the label picker dialog.
     */
    private ArrayList<String> myArrayListSpinnerData = null;
    private ArrayList<Integer> myArrayListSpinnerId = null;
    private ArrayAdapter mySpinnerAdapter = null;

    private BusinessCardAdapter myBusinessCardAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setCommonVariables(this, this);
        setContentView(R.layout.activity_scan_business_card);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Each setSoftInputMode call replaces the whole mode rather than adding flags, and
        // initilizeAllcontrols sets it once more. The value that holds after onCreate is therefore
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //For Bottom Button Layout
        setFragment(savedInstanceState);

        // With no extras, every path and name keeps its "" default, so inspect is handed a File
        // built from an empty path.
        Bundle intent1 = getIntent().getExtras();

        if (intent1 != null) {
            mySelectedPhotoPath = intent1.getString("selected_single_photo_path", "");
            mySaveFileName = intent1.getString("recordFileName", "");
            myRecordFolderDate = intent1.getString("recordFolderDate", "");
            myGroupTitle = intent1.getString("contactGroupName", "");
        }

        // Runs after the extras are read, because it scans the photo at mySelectedPhotoPath at
        // once.
        initilizeAllcontrols();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    private void initilizeAllcontrols() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        myListViewBusinessCard = findViewById(R.id.listViewBusinessCard);

        mButtonBack = findViewById(R.id.buttonBack);

        addSpinnerData();
        // addSpinnerData must run first, since displayScanCardDetails takes each row's id and
        // caption from the spinner lists. setBusinessCardAdapter then needs the list that inspect
        // has just built.
        inspect(CommonUtils.getUriFromFile(this, new File(mySelectedPhotoPath)));

        setBusinessCardAdapter();

        //onListener
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(mButtonBack)) {
                    finish();
                }
            }
        };
        mButtonBack.setOnClickListener(onClickListener);

        ImageView imageViewHome = findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.goToHome(ScanBusinessCardActivity.this, ScanBusinessCardActivity.this);
            }
        });
    }

    /**
     * Builds eleven labels. The first ten get ids 1 to 10 in order, for example "Email" at index 6
     * gets id 7, and "Delete" is added last with id -1.
     */
    private void addSpinnerData() {
        myArrayListSpinnerData = new ArrayList<String>();
        myArrayListSpinnerId = new ArrayList<Integer>();

        myArrayListSpinnerData.add("First Name");
        myArrayListSpinnerData.add("Last Name");
        myArrayListSpinnerData.add("Company Name");
        myArrayListSpinnerData.add("Title");
        myArrayListSpinnerData.add("Mobile");
        myArrayListSpinnerData.add("Phone");
        myArrayListSpinnerData.add("Email");
        myArrayListSpinnerData.add("Address");
        myArrayListSpinnerData.add("Tag");
        myArrayListSpinnerData.add("None");
        // The loop runs before "Delete" is added, so it covers only the ten field labels and
        // "None" ends up with id 10.
        for (int i = 0; i < myArrayListSpinnerData.size(); i++) {
            myArrayListSpinnerId.add(i+1);
        }
        myArrayListSpinnerData.add("Delete");
        myArrayListSpinnerId.add(-1);

        mySpinnerAdapter = new ArrayAdapter(this, R.layout.spinner_business_card_dropdown_layout, myArrayListSpinnerData);
        mySpinnerAdapter.setDropDownViewResource(R.layout.spinner_business_card_dropdown_layout);
    }

    /**
     * Sizes the bottom container to CommonUtils.cuBottomViewHeight and fills it with a
     * ButtonsFragment. The fragment is set up from the asset JSON, which it receives as a string
     * under the key "fragmentString".
     */
    private void setFragment(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams bottomParams = frameLayout.getLayoutParams();
        bottomParams.height = CommonUtils.cuBottomViewHeight;
        frameLayout.setLayoutParams(bottomParams);
        // The fragment is added only on a fresh start; after recreation the FragmentManager
        // restores the fragment it already holds, and adding another would put a second button bar
        // in the same container.
        if (savedInstanceState == null) {

            String fragmentString = CommonUtils.readFileFromAssets("ScanBusinessCardFragmentJson.json", this, false);
            ButtonsFragment buttonsFragment = new ButtonsFragment();

            Bundle bundle = new Bundle();
            bundle.putString("fragmentString", fragmentString);
            buttonsFragment.setArguments(bundle);

            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frameLayoutContainer, buttonsFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * First bottom button: asks before rescanning. The false flag makes a Yes in
     * callConfirmationDialog rescan rather than delete, and the position 0 passed with it is then
     * ignored.
     */
    @Override
    public void FragmentButtonClickOneComplete(String clickedText, String idString, View resultViewObj) {
        String message = "Do you want to Scan the same image again ? The earlier set information will be overwritten.";
        callConfirmationDialog(message, false, 0);
    }

    /**
     * Second bottom button: appends a blank row with the first label's id (1) and caption ("First
     * Name"), so the user can type in a field the scan missed.
     */
    @Override
    public void FragmentButtonClickTwoComplete(String clickedText, String idString, View resultViewObj) {
        //Add Item
        BusinessCardDataTableValue newRow = new BusinessCardDataTableValue(myArrayListSpinnerId.get(0), mySaveFileName, "", "");
        newRow.setFieldCaption(myArrayListSpinnerData.get(0));
        myBusinessCardInfoList.add(myBusinessCardInfoList.size(), newRow);
        myBusinessCardAdapter.notifyDataSetChanged();
        // Runs after the list has taken in the new count, so setSelection can reach the new last
        // row.
        myListViewBusinessCard.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                myListViewBusinessCard.setSelection(myBusinessCardAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Third bottom button: saves the rows as a contact; basePath is read but not passed on.
     */
    @Override
    public void FragmentButtonClickThreeComplete(String clickedText, String idString, View resultViewObj) {
        String basePath = CommonUtils.ContactBasePath;

        callOkClick();
    }

    @Override
    public void FragmentButtonClickFourComplete(String clickedText, String idString, View resultViewObj) {

    }

    @Override
    public void FragmentButtonClickFiveComplete(String clickedText, String idString, View resultViewObj) {

    }

    /**
     * Merges rows that share a field id and saves them through InsertContactData. The first row
     * with an id is kept, and the non-empty data of later rows is added to its end on a new line.
     * Two Phone rows "111" and "222" become one Phone row "111\n222". Rows with empty data add
     * nothing to an id that is already present.
     */
    private void callOkClick() {
        Map<Integer, BusinessCardDataTableValue> myBusinessCardInfoMap = new HashMap<Integer, BusinessCardDataTableValue>();

        if (myBusinessCardInfoList != null) {

            for (int j = 0; j < myBusinessCardInfoList.size(); j++) {

                try {
                    BusinessCardDataTableValue dataTableValue = myBusinessCardInfoList.get(j);

                    int deviceFieldSettingId = dataTableValue.getDeviceFieldSettingId();

                    // The kept row is the same object that is still in myBusinessCardInfoList, so
                    // setFieldData changes that list entry too.
                    if (myBusinessCardInfoMap.containsKey(deviceFieldSettingId)) {
                        String fieldData = dataTableValue.getFieldData();
                        if (!fieldData.isEmpty()) {
                            BusinessCardDataTableValue dataTableValue2 = myBusinessCardInfoMap.get(deviceFieldSettingId);
                            fieldData = dataTableValue2.getFieldData() + "\n" + fieldData;
                            dataTableValue2.setFieldData(fieldData);
                            myBusinessCardInfoMap.put(deviceFieldSettingId, dataTableValue2);
                        }
                    } else {
                        myBusinessCardInfoMap.put(deviceFieldSettingId, dataTableValue);
                    }
                } catch (Exception e) {
                    // A row that throws is skipped and the remaining rows are still merged.
                    e.printStackTrace();
                }
            }
        }

        // The map is empty only when the list is null or has no rows; in that case nothing is
        // saved and the activity stays open.
        if (myBusinessCardInfoMap.size() > 0) {
            myBusinessCardInfoList.clear();
            // Rows are put back in HashMap iteration order, not in their order on screen, and the
            // image row goes in as well under its own id.
            for (Map.Entry<Integer, BusinessCardDataTableValue> businessCardData : myBusinessCardInfoMap.entrySet()) {
                myBusinessCardInfoList.add(businessCardData.getValue());
            }
            // The Uri from addContact goes back to the caller as the intent data with RESULT_OK,
            // then the activity closes.
            InsertContactData contactData = new InsertContactData(this);
            Uri contactUri = contactData.addContact(myGroupTitle, myBusinessCardInfoList);

            Intent intent = new Intent();
            intent.setData(contactUri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, mySpErrorPrefix + "04 - Please Scan Again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a Yes/No dialog. With isDeleteAction set, Yes removes the row at theDeletePosition;
     * without it, Yes rescans the photo and rebuilds the list. No, or cancelling, leaves the rows
     * unchanged.
     */
    private void callConfirmationDialog(String message, final boolean isDeleteAction, final int theDeletePosition) {
        final Dialog dialog = new Dialog(ScanBusinessCardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.confirmation_dialog);
        //--------------------------------------------------------------------------------

        TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
        final Button buttonDialogYes = dialog.findViewById(R.id.buttonDialogYes);
        final Button buttonDialogNo = dialog.findViewById(R.id.buttonDialogNo);

        textViewMessage.setText(message);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view.equals(buttonDialogYes)) {
                    // The size check guards against an empty list, but theDeletePosition itself
                    // must still be a valid index.
                    if(isDeleteAction){
                        if (myBusinessCardInfoList != null && myBusinessCardInfoList.size() > 0) {
                            myBusinessCardInfoList.remove(theDeletePosition);
                            myBusinessCardAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // inspect replaces myBusinessCardInfoList with freshly scanned rows, which
                        // drops all edits, so setBusinessCardAdapter has to add the image row
                        // again and bind a new adapter.
                        inspect(CommonUtils.getUriFromFile(ScanBusinessCardActivity.this, new File(mySelectedPhotoPath)));
                        setBusinessCardAdapter();
                    }
                }
                dialog.dismiss();
            }
        };
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(buttonDialogNo) ) {
                    dialog.dismiss();
                }
            }
        };
        buttonDialogYes.setOnClickListener(onClickListener);

        buttonDialogNo.setOnClickListener(onClickListener2);

        dialog.show();

        //--------------------------------------------------------------------------------
    }

    /**
     * Edits one row's text. The dialog starts with the text and heading the row shows now, and OK
     * writes the edited text into the row at theAdapterPosition, not into the holder, so the list
     * itself keeps the change when views are recycled.
     */
    private void callDialogForBusinessCardDataOfField(ViewHolder holder, final int theAdapterPosition) {
        final Dialog dialog = new Dialog(ScanBusinessCardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_business_card_data);
        //--------------------------------------------------------------------------------

        final EditText editTextDialogMsg = dialog.findViewById(R.id.editTextDialogMsg);
        Button buttonDialogOk = dialog.findViewById(R.id.buttonDialogOk);
        ImageView imageViewCancel = dialog.findViewById(R.id.imageViewCancel);
        TextView textViewHeading = dialog.findViewById(R.id.textViewHeading);

        // The heading is the label the row shows now, for example "Email", taken from the holder
        // rather than from the row object.
        String heading = holder.mTextViewSelectedData.getText().toString();
        textViewHeading.setText(heading);

        String message = holder.mTextViewData.getText().toString();

        editTextDialogMsg.setText(message);

        buttonDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The size check guards against an empty list; theAdapterPosition comes from the
                // view tag set in getView.
                if (myBusinessCardInfoList != null && myBusinessCardInfoList.size() > 0) {
                    String message = editTextDialogMsg.getText().toString();
                    BusinessCardDataTableValue dataTableValue = myBusinessCardInfoList.get(theAdapterPosition);
                    dataTableValue.setFieldData(message);
                    myBusinessCardInfoList.set(theAdapterPosition, dataTableValue);
                    myBusinessCardAdapter.notifyDataSetChanged();
                }

                dialog.dismiss();
            }
        });

        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();

        //--------------------------------------------------------------------------------
    }


    /**
     * Lets the user pick a label for one row from the shared mySpinnerAdapter. A field label
     * updates the row's caption and id. "Delete" opens the confirmation dialog instead.
     */
    private void callDialogForBusinessCardDataOfSpinner(final ViewHolder theHolder, final int theAdapterPosition) {
        final Dialog dialog = new Dialog(ScanBusinessCardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_list);
        //--------------------------------------------------------------------------------

        ListView listView = dialog.findViewById(R.id.listViewSelectData);

        listView.setAdapter(mySpinnerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The label is written into the holder at once, even for "Delete", so the row
                // shows it until notifyDataSetChanged rebinds it from the list data.
                String selectedItem = myArrayListSpinnerData.get(position).toString();
                theHolder.mTextViewSelectedData.setText(selectedItem);

                if(selectedItem.equalsIgnoreCase("Delete")){
                    String message = "Are you sure want to delete this data group? Data Delete can not be retrieved Again.";
                    callConfirmationDialog(message, true, theAdapterPosition);
                }else{
                    // Finds the id at the same index in the parallel id list: picking "Mobile"
                    // gives index 4 and id 5.
                    int index = myArrayListSpinnerData.indexOf(selectedItem);
                    int idValue = myArrayListSpinnerId.get(index);

                    if (myBusinessCardInfoList != null && myBusinessCardInfoList.size() > 0) {
                        BusinessCardDataTableValue dataTableValue = myBusinessCardInfoList.get(theAdapterPosition);
                        dataTableValue.setFieldCaption(selectedItem);
                        dataTableValue.setDeviceFieldSettingId(idValue);
                        myBusinessCardInfoList.set(theAdapterPosition, dataTableValue);
                        myBusinessCardAdapter.notifyDataSetChanged();
                    }
                }




                dialog.dismiss();
            }
        });


        //--------------------------------------------------------------------------------
        dialog.show();
    }

    /**
     * Builds a fresh row list with one row per text line. The lines keep the order that
     * inspectFromBitmap sorted them into.
     */
    private void displayScanCardDetails(String detectedData) {
        myBusinessCardInfoList = new ArrayList<BusinessCardDataTableValue>();

        // Text ending in "\n" leaves no empty last element, since split drops trailing empty
        // strings: "A\nB\n" gives two lines.
        if (!detectedData.isEmpty()) {
            myDetectTextArrayList = new ArrayList<>(Arrays.asList(detectedData.split("\n")));
        }

        // With no stored lines the list stays empty but not null, so setBusinessCardAdapter still
        // adds the image row.
        if (myDetectTextArrayList != null && myDetectTextArrayList.size() > 0) {

            int fieldSize = myDetectTextArrayList.size();

            for (int i = 0; i < fieldSize; i++) {
                BusinessCardDataTableValue dataTableValue = new BusinessCardDataTableValue();
                dataTableValue.setMediaFileName(mySaveFileName);
                // The row's id and caption both come from the line's position. The third detected
                // line, for example, gets id 3 and the caption "Company Name", because the spinner
                // ids are index + 1. Lines past "None" are all set to "None".
                int index = Math.min(i, myArrayListSpinnerData.indexOf("None"));
                dataTableValue.setDeviceFieldSettingId(myArrayListSpinnerId.get(index));
                dataTableValue.setFieldCaption(myArrayListSpinnerData.get(index));
                dataTableValue.setFieldData(myDetectTextArrayList.get(i));

                myBusinessCardInfoList.add(dataTableValue);
            }
        }
    }

    /**
     * Shows a modal progress dialog while the photo is decoded and scanned, and always closes it
     * in finally. If the file cannot be opened, it shows the "01" toast and builds rows from an
     * empty string.
     */
    private void inspect(Uri uri) {

        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = getContentResolver().openInputStream(uri);

            // ARGB_8888 asks for full colour, and inSampleSize 2 halves each side, so a 4000x3000
            // photo is decoded as 2000x1500.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 2;
            options.inScreenDensity = DisplayMetrics.DENSITY_LOW;

            bitmap = BitmapFactory.decodeStream(is, null, options);

            // Runs on the calling thread, so the progress dialog stays up until recognition and
            // row building have finished.
            inspectFromBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, mySpErrorPrefix + "01 - Error : Failed to find the file.", Toast.LENGTH_SHORT).show();
            displayScanCardDetails("");
        } finally {
            // The bitmap is recycled once recognition is done with it; by then
            // displayScanCardDetails has already copied the text into the rows.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, mySpErrorPrefix + "02 - Error : Failed to close InputStream.", Toast.LENGTH_SHORT).show();
                }
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Detects text from the Bitmap data.
     *
     * @param bitmap The input image to detect the text.
     */
    private void inspectFromBitmap(Bitmap bitmap) {
        // Sorts the recognised text blocks top to bottom, then left to right, and joins their
        // values with "\n" so the lines follow the card's layout. The recognizer is released in
        // finally on every path.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();
        try {
            // isOperational is false when the device cannot run the recognizer; that case shows
            // the "03" dialog and builds rows from an empty string.
            if (textRecognizer.isOperational()) {
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);

                List<TextBlock> textBlockList = new ArrayList<TextBlock>();

                for (int i = 0; i < textBlocks.size(); i++) {
                    textBlockList.add(textBlocks.valueAt(i));
                }

                // Blocks are ordered by the top edge of their bounding box, and blocks with the
                // same top by the left edge: a block at top 10, left 20 comes before one at top
                // 10, left 50.
                Collections.sort(textBlockList, new Comparator<TextBlock>() {
                    @Override
                    public int compare(TextBlock tb1, TextBlock tb2) {
                        int result = tb1.getBoundingBox().top - tb2.getBoundingBox().top;
                        if (result != 0) {
                            return result;
                        } else {
                            return tb1.getBoundingBox().left - tb2.getBoundingBox().left;
                        }
                    }
                });

                //iterate sorted list - frame/textBlocks
                StringBuilder detectedText = new StringBuilder();

                // A single block can hold several lines, and they stay separated by its own line
                // breaks once displayScanCardDetails splits the text on "\n".
                for (TextBlock text : textBlockList) {
                    if (text != null && text.getValue() != null) {
                        detectedText.append(text.getValue()).append("\n");
                    }
                }
                displayScanCardDetails(detectedText.toString());
            } else {
                new AlertDialog.Builder(this).setMessage(mySpErrorPrefix + "03 - Error : Text recognizer could not be set up on your device.").show();
                // No rows were read; the card's rows can still be added and typed by hand.
                displayScanCardDetails("");
            }
        } catch (Exception e) {
            // Any failure while detecting shows a toast and builds rows from an empty string, so
            // the list is never left null.
            e.printStackTrace();
            Toast.makeText(this, "Error : Failed to read text from the image.", Toast.LENGTH_SHORT).show();
            displayScanCardDetails("");
        } finally {
            textRecognizer.release();
        }
    }

    /**
     * Binds myBusinessCardInfoList to the list view. The row at position 0 shows the card photo,
     * and every other row shows its text and label with a button to change the label.
     */
    private class BusinessCardAdapter extends BaseAdapter {
        LayoutInflater inflter;

        @Override
        public int getCount() {
            return myBusinessCardInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return myBusinessCardInfoList.get(i);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views are reused, so the click listeners are attached only when a view is
            // first inflated. They read the row number from the view tag, which is set again on
            // every bind.
            inflter = LayoutInflater.from(ScanBusinessCardActivity.this);

            View v = convertView;

            if (convertView == null) {
                v = inflter.inflate(R.layout.item_list_business_card, null);

                final ViewHolder holder = new ViewHolder();

                holder.mImageViewBusinessCard = v.findViewById(R.id.imageViewBusinessCard);
                holder.mTextViewData = v.findViewById(R.id.textViewData);
                holder.mRelativeLayoutSelectedData = v.findViewById(R.id.relativeLayoutSelectedData);
                holder.mTextViewSelectedData = v.findViewById(R.id.textViewSelectedData);
                holder.mButtonSelectData = v.findViewById(R.id.buttonSelectData);

                //----------------------------------------------------------------------------
                holder.mImageViewBusinessCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }

                });

                holder.mRelativeLayoutSelectedData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the position stored on the last bind; if it fails to
                        // parse, position stays -1 and no dialog opens.
                        int position = -1;
                        try {
                            position = Integer.parseInt(view.getTag(R.string.tag_position).toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (position >= 0) {
                            callDialogForBusinessCardDataOfSpinner(holder, position);
                        }
                    }
                });

                holder.mTextViewData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = -1;
                        try {
                            position = Integer.parseInt(view.getTag(R.string.tag_position).toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (position >= 0) {
                            callDialogForBusinessCardDataOfField(holder, position);
                        }
                    }
                });
                //----------------------------------------------------------------------------

                v.setTag(holder);
            }

            // Both paths fill the same holder from the row at this position, whether the view is
            // new or recycled.
            if (v != null) {
                ViewHolder holder = (ViewHolder) v.getTag();

                String fieldValue = myBusinessCardInfoList.get(position).getFieldData();

                holder.mTextViewData.setText(fieldValue);
                // Saves the current position on both clickable views so their shared listeners act
                // on the row now shown, not the one the view was first made for.
                holder.mTextViewData.setTag(R.string.tag_position, position);
                holder.mRelativeLayoutSelectedData.setTag(R.string.tag_position, position);

                int id = myBusinessCardInfoList.get(position).getDeviceFieldSettingId();
                int index = myArrayListSpinnerId.indexOf(id);
                // An id that is not in the list falls back to index 0, so that row shows "First
                // Name".
                index = index < 0 ? 0 : index;

                holder.mTextViewSelectedData.setText(myArrayListSpinnerData.get(index).toString());

                //----------------------------------------------------------------------------
                if (position == 0) {
                    // Position 0 is drawn as the image row whatever its data; this depends on the
                    // sort in setBusinessCardAdapter leaving the image row first.
                    holder.mImageViewBusinessCard.setVisibility(View.VISIBLE);
                    holder.mTextViewData.setVisibility(View.GONE);
                    holder.mTextViewSelectedData.setVisibility(View.GONE);
                    holder.mButtonSelectData.setVisibility(View.GONE);

                    // Draws the photo only when the row has a path to a file that exists; the
                    // image is loaded through CommonUtils.getCompressedBitmap with 600 by 600.
                    if (!myBusinessCardInfoList.get(position).getImagePath().isEmpty()) {

                        String filePath = myBusinessCardInfoList.get(position).getImagePath();

                        if (new File(filePath).exists()) {
                            Bitmap bitmap = CommonUtils.getCompressedBitmap(filePath, 600, 600);
                            holder.mImageViewBusinessCard.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    holder.mImageViewBusinessCard.setVisibility(View.GONE);
                    holder.mTextViewData.setVisibility(View.VISIBLE);
                    holder.mTextViewSelectedData.setVisibility(View.VISIBLE);
                    holder.mButtonSelectData.setVisibility(View.VISIBLE);
                }
                //----------------------------------------------------------------------------
            }

            return v;
        }
    }

    /**
     * Keeps the views of one inflated row so binding does not look them up again; it is stored as
     * the row view's tag.
     */
    private class ViewHolder {
        ImageView mImageViewBusinessCard;
        TextView mTextViewData;
        RelativeLayout mRelativeLayoutSelectedData;
        TextView mTextViewSelectedData;
        ImageView mButtonSelectData;
    }

    /**
     * Orders rows by ascending field id, so sorting puts them in the label list's order: First
     * Name, Last Name, Company Name and so on.
     */
    private class BusinessCardCompare implements Comparator<BusinessCardDataTableValue> {
        @Override
        public int compare(BusinessCardDataTableValue lhs, BusinessCardDataTableValue rhs) {

            return lhs.getDeviceFieldSettingId() < rhs.getDeviceFieldSettingId() ? -1 :  1;
        }
    }

    /**
     * Adds the image row at the head, sorts all rows by field id and binds a new adapter. If the
     * list is still null, nothing is bound and the list view stays empty.
     */
    private void setBusinessCardAdapter() {

        if (myBusinessCardInfoList != null) {

            BusinessCardDataTableValue dataTableValue1 = new BusinessCardDataTableValue();
            dataTableValue1.setImagePath(mySelectedPhotoPath);

            // The image row holds only the photo path. Its field id comes from the no-argument
            // constructor, and that id decides where the sort places it.
            myBusinessCardInfoList.add(0, dataTableValue1);

            java.util.Collections.sort(myBusinessCardInfoList, new BusinessCardCompare());

            // A new adapter is bound on every call. After a rescan, myBusinessCardInfoList is a
            // new list, and the adapter always reads that field.
            myBusinessCardAdapter = new BusinessCardAdapter();
            myListViewBusinessCard.setAdapter(myBusinessCardAdapter);
        }
    }
}
