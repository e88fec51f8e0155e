/*
 * Lets the user choose one field from a list read from the FieldsSettings.json asset, enter a
 * value for it, and save that pair as the active search filter in static CommonUtils fields before
 * finishing with RESULT_OK. Selecting a spinner item stores its caption, type, value and name as
 * tags on the spinner, prefills the value box from the current global filter, and switches the box
 * between text, number, disabled and date-picker modes. Date fields disable the box, so their
 * values arrive through DatePickerFragment, which calls back onDatePicked with the chosen date.
 * The Done action comes in as button three of a ButtonsFragment built from DoneFragmentJson.json,
 * and it reads the spinner tags, so a spinner selection must already have happened. Choosing
 * "None" clears every global filter value instead of setting one.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWithCustomFilterActivity extends AppCompatActivity implements View.OnClickListener,
        ButtonsFragment.FragmentButtonClickHandler, DatePickerFragment.DatePickerDialogListener {

    private Button myButtonSearchCustomFilterBack;
    private ImageView myImageViewSearchCustomFilterHome;
    private Spinner mySpinnerSelectField;
    private EditText myEditTextSelectFieldValue;
    private ImageView myImageViewDatePicker;
    /**
     * Spinner entries in display order: index 0 is always the "None" entry, followed by the
     * "Normal" fields from the asset. The adapter and every position-based lookup read this same
     * list, so positions line up with spinner positions.
     */
    private ArrayList<FieldData> myFieldDataArrayList = null;
    /**
     * Prefix joined to a two-digit code in error messages, so the empty-value error starts with
     * "2901".
     */
    private String mySpErrorPrefix = "29";
    /**
     * Parses the value box for dates that include a year and formats picker results for those
     * fields, for example "14 Feb, 2021". Month names follow the default locale.
     */
    private SimpleDateFormat mySimpleDateFormatWithYear = new SimpleDateFormat("d MMM, yyyy");
    /**
     * Format of the "date" argument handed to DatePickerFragment, for example "14-02-2021".
     */
    private SimpleDateFormat myDateFormatDatePicker = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Year-less display format for birthdate and anniversary picker results, for example "14
     * February".
     */
    private SimpleDateFormat mySimpleDateFormat=new SimpleDateFormat("dd MMMM");
    /**
     * Format of the stored CommonUtils.SearchValue once a year is appended. Only its first five
     * characters ("MM/dd") are kept.
     */
    private SimpleDateFormat mySimpleDateFormatService=new SimpleDateFormat("MM/dd/yyyy");
    private boolean myIsPreviousValueChanged=false;
    /**
     * Recomputed on every spinner selection by setValueComponantBasedOnFieldType and copied to
     * CommonUtils.SearchFieldType on Done.
     */
    private String myFieldType="N";
    private String mySearchFieldName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_with_custom_filter);
        // The views must be looked up before listeners are attached. readFieldSettingJson comes
        // last because it sets the adapter and selection, which relies on both the views and the
        // item-selected listener.
        initializeAllControls();
        setOnAllClickListeners();
        readFieldSettingJson();
        // Sizes the button container to the shared bottom-bar height before the ButtonsFragment is
        // placed in it.
        FrameLayout container = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = CommonUtils.cuBottomViewHeight;
        container.setLayoutParams(params);
        String jsonFileName = "DoneFragmentJson.json";
        String jsonString = "";

        // On recreation, jsonString stays empty. The update and parse then fail, the exception is
        // silently ignored, and the fragment built below is not added because the restored one stays.
        if (savedInstanceState == null) {
            //Read json file from asset folder.
            jsonString = CommonUtils.readFileFromAssets(jsonFileName, SearchWithCustomFilterActivity.this);
        }

        try {

            jsonString = CommonUtils.updateView(jsonString, "Id", "2", "VisibleState",
                    "visible", "gone");

            JSONObject json = new JSONObject(jsonString);
        } catch (JSONException e) {

        }
        //Create a new button fragment.
        ButtonsFragment fragment = new ButtonsFragment();
        //Initialize arguments object for fragment along with json string.
        Bundle arguments = new Bundle();
        // ButtonsFragment reads its layout JSON from this argument key.
        arguments.putString("fragmentString", jsonString);
        //Hand over set of arguments to fragment.
        fragment.setArguments(arguments);
        //Add and commit the fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, fragment).commit();
        }
    }

    /**
     * Must run after setContentView, since every lookup resolves against the
     * activity_search_with_custom_filter layout.
     */
    private void initializeAllControls() {
        myButtonSearchCustomFilterBack=(Button) findViewById(R.id.buttonSearchCustomFilterBack);
        myImageViewSearchCustomFilterHome=(ImageView) findViewById(R.id.imageViewSearchCustomFilterHome);
        mySpinnerSelectField=(Spinner) findViewById(R.id.spinnerSelectField);
        myEditTextSelectFieldValue=(EditText) findViewById(R.id.editTextSelectFieldValue);
        myImageViewDatePicker=(ImageView) findViewById(R.id.imageViewDatePicker);
    }

    /**
     * The date picker image is not registered here. It gets its click listener only when a Date
     * field is selected.
     */
    private void setOnAllClickListeners() {
       myButtonSearchCustomFilterBack.setOnClickListener(this);
        myImageViewSearchCustomFilterHome.setOnClickListener(this);
        mySpinnerSelectField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes myFieldDataArrayList directly, because the adapter serves
                // that same list.
                String caption = myFieldDataArrayList.get(i).getmCaption();
                String type = myFieldDataArrayList.get(i).getmType();
                String value = myFieldDataArrayList.get(i).getmValue();
                String name = myFieldDataArrayList.get(i).getmName();
                // These tags carry the current selection to onClick, callDoneClick and
                // onDatePicked. They are keyed by string resource ids, as View.setTag(int, Object)
                // requires.
                mySpinnerSelectField.setTag(R.string.tag_selected_field_caption, caption);
                mySpinnerSelectField.setTag(R.string.tsg_selected_field_type, type);
                mySpinnerSelectField.setTag(R.string.tag_selected_field_value, value);
                mySpinnerSelectField.setTag(R.string.tag_selected_field_name, name);
                // Prefill only when the selected field matches the active global filter; otherwise
                // the box is cleared. The stored SearchValue holds only "MM/dd", so "/2000" is
                // appended before it is parsed with "MM/dd/yyyy"; a value that still fails to parse
                // is caught and printed.
                if (CommonUtils.SearchField.equalsIgnoreCase(name)) {
                    if (type.equalsIgnoreCase("Date")) {
                        // Year-less display applies to a birthdate or anniversary caption whose
                        // name does not start with "Custom".
                        if ((caption.equalsIgnoreCase(getResources().getString(R.string.contact_birthdate))
                                || caption.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary)))&&!name.startsWith("Custom")) {
                            try {
                                Date date = CommonUtils.convertStringToDate(CommonUtils.SearchValue + "/2000",
                                    mySimpleDateFormatService);
                                // Example: a stored "02/14" becomes "02/14/2000" and is shown as
                                // "14 February".
                                String strDate= CommonUtils.getDateString(date,"dd MMMM");
                                myEditTextSelectFieldValue.setText(strDate);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                Date date = CommonUtils.convertStringToDate(CommonUtils.SearchValue + "/2000",
                                        mySimpleDateFormatService);
                                // Same parse, but the year is kept, so "02/14" is shown as "14
                                // February 2000".
                                String strDate= CommonUtils.getDateString(date,"dd MMMM yyyy");
                                myEditTextSelectFieldValue.setText(strDate);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // Non-date filters store the raw typed text, so it is restored unchanged.
                        myEditTextSelectFieldValue.setText(CommonUtils.SearchValue);
                    }
                } else {
                    myEditTextSelectFieldValue.setText("");
                }
                // Runs after the prefill, so the box's enabled state and input type match the
                // newly selected field.
                setValueComponantBasedOnFieldType(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets myFieldType from the list position and configures the value box for the field's type.
     * Date fields disable typing and enable the picker; Number fields allow digits only; the
     * "None" entry disables the box; every other type takes plain text.
     */
    private void setValueComponantBasedOnFieldType(int position) {
        String type= myFieldDataArrayList.get(position).getmType();
        // Positions 0 to 15 give "N". Later positions give "C", or "CD" when the type is Date. For
        // example, position 16 with type "Date" yields "CD".
        if(position>15)
        {
            myFieldType="C";
            if (type.equalsIgnoreCase("Date")) {
                myFieldType="CD";
            }
        }
        else {
            myFieldType="N";
        }

        if (type.equalsIgnoreCase("Date")) {
            // Typing is blocked, so a date value can only come from the prefill or from
            // onDatePicked.
            myEditTextSelectFieldValue.setEnabled(false);
            myEditTextSelectFieldValue.setInputType(InputType.TYPE_CLASS_TEXT);
            // Once set, the listener stays for later non-date selections. onClick therefore checks
            // the selected type before opening the picker.
            myImageViewDatePicker.setOnClickListener(this);
        }
        else if (type.equalsIgnoreCase("Number")){
            myEditTextSelectFieldValue.setEnabled(true);
            myEditTextSelectFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else {
            if(myFieldDataArrayList.get(position).getmCaption()
                    .equalsIgnoreCase("None"))
            {
                // Only the enabled flag changes here, so the input type left by the previous field
                // remains.
                myEditTextSelectFieldValue.setEnabled(false);
            }
            else {
                myEditTextSelectFieldValue.setEnabled(true);
                myEditTextSelectFieldValue.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    /**
     * Rebuilds the field list: the "None" entry first, then each record of Fields.Normal in asset
     * order, and finally binds the adapter and picks the initial selection. If the asset fails to
     * parse, the list holds only "None".
     */
    private void readFieldSettingJson() {
        myFieldDataArrayList=new ArrayList<>();
        // Arguments are code, name, caption, type and show, so this entry has an empty name and
        // the caption "None" that callDoneClick and setValueComponantBasedOnFieldType test for.
        myFieldDataArrayList.add(new FieldData("","","None","",
                "1"));
        //Product json path.
        String mProductJsonPath = CommonUtils.SDCardBasePath + "/ProductJson";
        String mNormalFieldSettingPath = mProductJsonPath + "/NormalField.json";
        //Read System File Setting json file from assets.
        String fileName = "Data/FieldsSettings.json";
        String fieldsSettingsJson = CommonUtils.readFileFromAssets(fileName, SearchWithCustomFilterActivity.this);
        CommonUtils.readFile(mNormalFieldSettingPath);
        JSONObject mNormalJsonObject = null;
        JSONArray mNormalFieldsJsonArray = null;
        //Parse string from json file to json object.
        try {
            mNormalJsonObject = new JSONObject(fieldsSettingsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //If json object parsing success, get details by using it.
        if (mNormalJsonObject != null) {
            JSONObject AllFieldsJsonObject = null;
            try {
                // A missing "Fields" object or "Normal" array leaves mNormalFieldsJsonArray null,
                // and no Normal fields are added.
                AllFieldsJsonObject = mNormalJsonObject.getJSONObject("Fields");
                mNormalFieldsJsonArray = AllFieldsJsonObject.getJSONArray("Normal");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mNormalFieldsJsonArray != null) {
                try {
                    //Read Normal Array.
                    for (int i = 0; i < mNormalFieldsJsonArray.length(); i++) {
                        JSONObject mNormalProductRecord = mNormalFieldsJsonArray.getJSONObject(i);
                        String mCodeFieldName = "Code";
                        String mNameFieldName = "Name";
                        String mCaptionFieldName = "Caption";
                        String mTypeFieldName = "Type";
                        String mShowFieldName = "Show";
                        String mCode = CommonUtils.getStringFromJson(mNormalProductRecord, mCodeFieldName, "");
                        String mName = CommonUtils.getStringFromJson(mNormalProductRecord, mNameFieldName, "");
                        String mCaption = CommonUtils.getStringFromJson(mNormalProductRecord, mCaptionFieldName, "");
                        String mType = CommonUtils.getStringFromJson(mNormalProductRecord, mTypeFieldName, "");
                        String mShow = CommonUtils.getStringFromJson(mNormalProductRecord, mShowFieldName, "");
                        // mValue is not set by this constructor, so the value tag stored on
                        // selection is "".
                        FieldData fieldData = new FieldData(mCode, mName, mCaption, mType, mShow);
                        myFieldDataArrayList.add(fieldData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        refrashAdapter();
    }

    /**
     * Binds the adapter and selects the field named by the current global filter. With no filter
     * it selects the entry captioned "First Name". With no match the spinner keeps its default
     * selection. The item-selected listener then handles the prefill.
     */
    private void refrashAdapter() {
        // The list always holds at least the "None" entry here, so the adapter is always set.
        if (myFieldDataArrayList != null && myFieldDataArrayList.size() > 0) {
            SpinnerFieldDataAdapter adapter = new SpinnerFieldDataAdapter(this);
            mySpinnerSelectField.setAdapter(adapter);
        }
        // The match is by field name, which is case-sensitive here, unlike the case-insensitive
        // check in onItemSelected.
        if(!CommonUtils.SearchField.isEmpty())
        {
            for(FieldData fieldData: myFieldDataArrayList)
            {
                if(fieldData.getmName().equals(CommonUtils.SearchField))
                {
                    // FieldData does not override equals, so indexOf finds this exact element.
                    int position=myFieldDataArrayList.indexOf(fieldData);
                    mySpinnerSelectField.setSelection(position);
                    return;
                }
            }
        }
        else {
            for(FieldData fieldData: myFieldDataArrayList)
            {
                if(fieldData.getmCaption().equals("First Name"))
                {
                    int position=myFieldDataArrayList.indexOf(fieldData);
                    mySpinnerSelectField.setSelection(position);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        // Opens the date picker seeded with the current box value. It does so only when the stored
        // type tag of the current selection is Date.
        if (id == R.id.imageViewDatePicker)
        {
                String fieldType =mySpinnerSelectField.getTag(R.string.tsg_selected_field_type).toString();
                if(fieldType.equalsIgnoreCase("Date"))
                {
                    String selectedFieldCaption=mySpinnerSelectField.getTag(R.string.tag_selected_field_caption).toString();
                    String selectdFieldName=mySpinnerSelectField.getTag(R.string.tag_selected_field_name).toString();
                    String strDate="";
                    // Same grouping as in callDoneClick: the "Custom" name check binds only to the
                    // anniversary caption. The result decides whether ", 2000" is appended before
                    // the text is parsed.
                    if((selectedFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_birthdate))
                            || selectedFieldCaption.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary))
                            &&!selectdFieldName.startsWith("Custom")))
                    {
                        // The edit text holds "dd MMMM" for these fields, so a year is appended to
                        // match the "d MMM, yyyy" parser. The parsed date is then reformatted as
                        // "dd-MM-yyyy" for the picker argument, for example "14 February, 2000"
                        // becomes "14-02-2000".
                        Date date=CommonUtils.convertStringToDate(myEditTextSelectFieldValue.getText().toString()+", 2000",
                                mySimpleDateFormatWithYear);
                       strDate =myDateFormatDatePicker.format(date);
                    }
                    else {
                        // Other date fields already hold "d MMM, yyyy" text as written by
                        // onDatePicked, so it parses without change.
                        Date date=CommonUtils.convertStringToDate(myEditTextSelectFieldValue.getText().toString(),
                                mySimpleDateFormatWithYear);
                        strDate =myDateFormatDatePicker.format(date);
                    }
                    // The keyboard is hidden before the dialog appears. Caption, name and the seed
                    // date go to DatePickerFragment as arguments, and the chosen date comes back
                    // through onDatePicked.
                    CommonUtils.hideSoftKeyboard(SearchWithCustomFilterActivity.this);
                    DialogFragment newFragment = new DatePickerFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("SelectedFieldCaption",selectedFieldCaption);
                    bundle.putString("SelectdFieldName",selectdFieldName);
                    bundle.putString("date",strDate);
                    newFragment.setArguments(bundle);
                    newFragment.show(getFragmentManager(), "DatePicker");
                }
        }
    }
    /**
     * Caches the row's TextView on the row view, so a reused row skips findViewById.
     */
    private class ViewHolder {
        TextView myTextViewDateMode;
    }

    /**
     * Button three of the ButtonsFragment is the Done action. The other button callbacks do
     * nothing.
     */
    @Override
    public void FragmentButtonClickThreeComplete(String btnTag, String btnColor, View textView) {
            callDoneClick();
    }
/**
 * Validates the box and writes the selected filter into the static CommonUtils fields, then builds
 * the display text, returns RESULT_OK and finishes. An empty value on any field other than "None"
 * shows an alert and returns without saving or finishing.
 */
private void callDoneClick()
{
    String caption = mySpinnerSelectField.getTag(R.string.tag_selected_field_caption).toString();
    String type = mySpinnerSelectField.getTag(R.string.tsg_selected_field_type).toString();
    String name = mySpinnerSelectField.getTag(R.string.tag_selected_field_name).toString();

    //For None selection.
    if (caption.equalsIgnoreCase("None")) {
        // "None" clears all six global values, so setDisplayValue below leaves the display value
        // empty.
        myEditTextSelectFieldValue.setText("");
        CommonUtils.SearchField = "";
        CommonUtils.SearchFieldType="";
        CommonUtils.SearchValue="";
        CommonUtils.SearchFieldCaption="";
        CommonUtils.SearchFieldFilterType="";
        CommonUtils.ContactCustomSearchDisplayValue="";
    }
    else
    {
        String value = myEditTextSelectFieldValue.getText().toString();
        if (value.isEmpty()) {
            // With the prefix "29", the message reads "2901 - Error: ...".
            String msg = mySpErrorPrefix + "01 - Error: The filter value can not be empty. You may select 'None' field type to clear filter.";
            CommonUtils.showAlertDialogWithFinishActivity(SearchWithCustomFilterActivity.this, msg, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            return;
        }
        if(type.equalsIgnoreCase("Date"))
        {
            Date date;
            String strDate;
            if((caption.equalsIgnoreCase(getResources().getString(R.string.contact_birthdate))
                    || caption.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary))
                    &&!name.startsWith("Custom")))
            {
                // A birthdate or anniversary shown as "dd MMMM" has no year, so ", 2000" is
                // appended before parsing with "d MMM, yyyy". Example: "14 February" becomes "14
                // February, 2000" and parses to 14 Feb 2000; the year is discarded again when the
                // value is cut to five characters below.
                date = CommonUtils.convertStringToDate(value + ", 2000", mySimpleDateFormatWithYear);
                // Example: 14 Feb 2000 formats as "02/14/2000".
                strDate =mySimpleDateFormatService.format(date);
            }
            else {
                date = CommonUtils.convertStringToDate(value, mySimpleDateFormatWithYear);
                strDate =mySimpleDateFormatService.format(date);
            }
            // Every date field keeps only "MM/dd". A non-birthdate date of 14 Feb 2021 is stored
            // as "02/14" too.
            value=strDate.substring(0,5);
        }
        CommonUtils.SearchField=name;
        // SearchFieldType receives the position-based code ("N", "C" or "CD"), while
        // SearchFieldFilterType receives the field's own type such as "Date" or "Number".
        CommonUtils.SearchFieldType=myFieldType;
        CommonUtils.SearchValue=value;
        CommonUtils.SearchFieldCaption=caption;
        CommonUtils.SearchFieldFilterType=type;

    }
    // Runs after the globals are written, because it builds ContactCustomSearchDisplayValue from
    // them.
    setDisplayValue();
    setResult(Activity.RESULT_OK, new Intent());
    finish();
}

    /**
     * Builds CommonUtils.ContactCustomSearchDisplayValue from the stored filter. It changes
     * nothing unless the field, type code and value are all non-empty, so after a "None" selection
     * the cleared value stays empty.
     */
    private void setDisplayValue() {
        if (!TextUtils.isEmpty(CommonUtils.SearchField) && !TextUtils.isEmpty(CommonUtils.SearchFieldType) &&
                !TextUtils.isEmpty(CommonUtils.SearchValue)) {
            String searchValue=CommonUtils.SearchValue;
            if (CommonUtils.SearchFieldFilterType.equalsIgnoreCase("Date")) {
               // The year is shown unless the field is the date-of-birth or anniversary tag.
               // Example: a stored "02/14" is read with the year 2000, formatted "d-MMM-yyyy" as
               // "14-Feb-2000", is cut at the last '-' and displays as "14-Feb" for those two
               // fields, or "14-Feb-2000" for the rest.
               boolean flagForNeedToShowYear=(!(CommonUtils.SearchField.equalsIgnoreCase(getResources().getString(R.string.contact_date_of_birth_stag))
                        || CommonUtils.SearchField.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary_stag))));
                Date date = CommonUtils.convertStringToDate(searchValue + "/2000", mySimpleDateFormatService);
                String strDate= CommonUtils.getDateString(date,"d-MMM-yyyy");
                int index=strDate.lastIndexOf("-");
                strDate =strDate.substring(0,index)+( flagForNeedToShowYear?strDate.substring(index,strDate.length()):"");
                CommonUtils.ContactCustomSearchDisplayValue=strDate;
            } else {
                // Non-date filters display the stored value as typed, for example "Smith".
                CommonUtils.ContactCustomSearchDisplayValue=CommonUtils.SearchValue;
            }
        }
    }

    @Override
    public void FragmentButtonClickFourComplete(String btnTag, String btnColor, View textView) {

    }

    @Override
    public void FragmentButtonClickFiveComplete(String btnTag, String btnColor, View textView) {

    }

    @Override
    public void FragmentButtonClickOneComplete(String btnTag, String btnColor, View textView) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String btnTag, String btnColor, View textView) {

    }
/**
 * Serves myFieldDataArrayList to the spinner, showing each entry's caption. BaseAdapter's
 * getDropDownView delegates to getView, so the dropdown rows use the same spinner_item layout.
 */
public class SpinnerFieldDataAdapter extends BaseAdapter {
    private LayoutInflater mInflater;


    public SpinnerFieldDataAdapter(Context c) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(c);
    }

    /**
     * The number of items in the list is determined by the number of fields
     * in our array.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return myFieldDataArrayList.size();
    }

    /**
     * Returns the field data at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return myFieldDataArrayList.get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by the spinner is null.
        if (convertView == null) {
            // The row is inflated without a parent, so it takes no layout params from the spinner.
            convertView = mInflater.inflate(R.layout.spinner_item, null);

            // Creates a ViewHolder and stores a reference to the child
            // view we want to bind data to.
            ViewHolder holder = new ViewHolder();
            holder.myTextViewDateMode = (TextView) convertView.findViewById(R.id.textViewSpinnerItem);
            convertView.setTag(holder);
        }

        if (convertView != null) {
            // Get the ViewHolder back to get fast access to the TextView.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Bind the data efficiently with the holder.
            String fieldCaption = myFieldDataArrayList.get(position).getmCaption();

            holder.myTextViewDateMode.setText(fieldCaption);

        }
        return convertView;
    }

}

    /**
     * Writes the picked date into the value box in the form that callDoneClick and onClick parse
     * back. Birthdate and anniversary fields get the year-less form, and all other dates include
     * the year.
     */
    @Override
    public void onDatePicked(DialogFragment dialog, Calendar calendar,String selectedFieldCaption, String selectdFieldName) {
        Date date=calendar.getTime();
        // The caption comes from the spinner tag, while the "Custom" check uses the name passed
        // back by the picker.
        String caption=mySpinnerSelectField.getTag(R.string.tag_selected_field_caption).toString();
        if((caption.equalsIgnoreCase(getResources().getString(R.string.contact_birthdate))
                || caption.equalsIgnoreCase(getResources().getString(R.string.contact_anniversary)))
                &&!selectdFieldName.startsWith("Custom"))
        {
            try {
               // Birthdate and anniversary values are shown without a year ("dd MMMM"), and
               // callDoneClick appends ", 2000" again when it parses them.
               String strDate =mySimpleDateFormat.format(date);
                myEditTextSelectFieldValue.setText(strDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            try {
                // Example: 14 Feb 2021 is written as "14 Feb, 2021", which
                // mySimpleDateFormatWithYear parses directly in callDoneClick.
                String strDate =mySimpleDateFormatWithYear.format(date);
                myEditTextSelectFieldValue.setText(strDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One spinner entry holding the code, name, caption, type and show flag from the settings
     * JSON. Every string defaults to "", and mValue and mContactId change only through their
     * setters.
     */
    public class FieldData implements Serializable {

        String mCode="";
        String mName="";
        String mCaption="";
        String mType="";
        String mShow="";
        String mValue="";
        int mContactId;

        public FieldData()
        {

        }
        /**
         * This constructor leaves mName as "", so such an entry never matches a non-empty
         * CommonUtils.SearchField in refrashAdapter or onItemSelected.
         */
        public FieldData(String i_code,String i_caption,String i_type,String i_show)
        {
            mCode=i_code;
            mCaption=i_caption;
            mType=i_type;
            mShow=i_show;
        }
        public FieldData(String i_code,String i_fieldName,String i_caption,
                         String i_type,String i_show)
        {
            mCode=i_code;
            mName=i_fieldName;
            mCaption=i_caption;
            mType=i_type;
            mShow=i_show;
        }

        public String getmCode()
        {
            return mCode;
        }
        public String getmName()
        {
            return mName;
        }
        public String getmCaption()
        {
            return mCaption;
        }
        public String getmType()
        {
            return mType;
        }
        public String getmShow()
        {
            return mShow;
        }
        public String getmValue()
        {
            return mValue;
        }

        public int getmContactId() {
            return mContactId;
        }

        public void setmCode(String mCode) {
            this.mCode = mCode;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }

        public void setmCaption(String mCaption) {
            this.mCaption = mCaption;
        }

        public void setmType(String mType) {
            this.mType = mType;
        }

        public void setmShow(String mShow) {
            this.mShow = mShow;
        }

        public void setmValue(String mValue) {
            this.mValue = mValue;
        }

        public void setmContactId(int mContactId) {
            this.mContactId = mContactId;
        }
    }
}
