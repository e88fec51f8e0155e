/*
 * Lets the user edit a fixed list of ten link rows, each with a link text, a selected flag and an
 * optional custom image URI, and writes them back into the stored company JSON. onCreate wires the
 * views and adds a ButtonsFragment built from an asset JSON. getIconList then reads the
 * "SmartIcon" array from company.json and turns entries 0 to 9 into SmartIconData rows shown by
 * SmartIconDataAdapter. Images picked in other activities come back through onActivityResult onto
 * the adapter's static image view. The third fragment button saves through createSmartIconJson,
 * which compares each row with the stored entry at the same index and rewrites the array only when
 * something differs.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the fragment's button callbacks; the third callback is the one that saves the rows and
 * closes the screen.
 */
public class SmartIconActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {
    private Button myButtonSmartIconBack;
    private ImageView myButtonSmartIconHome, myButtonSmartIconDone;
    private RelativeLayout myRelativeLayoutProgressBarSmartIcon;
    private TextView myTextViewSmartIcon;
    private ListView myListViewSmartIcon;
    private JSONObject mySmartLinksJson = null;
    /**
     * Prefix for error codes shown in alerts; initializeFragment appends "02" to it, giving
     * "9402".
     */
    private String mySpErrorPrefix = "94";
    private static ImageView mySmartIconCustomImageView;
    private SmartIconDataAdapter mySmartIconDataAdapter;
    /**
     * Rows in display order. Position i must match position i of the stored "SmartIcon" array,
     * because createSmartIconJson pairs rows with stored entries by index.
     */
    private ArrayList<SmartIconData> myArrayListSmartIconData = null;
    private String myGetFragmentString = "";
    private int myCustomIconPos = 0;
    private String myCustomIconPath = "";
    private String myCustomSmartIconImagePath = "";
    private String myCurrentCustomIconName = "";
    private String mySmartIconType = "";
    private String mySmartIconListFileName = "";
    private String mySmartLinksJsonString = "";
    /**
     * Maps each row name to the key its link is stored under in company.json.
     * addOrUpdateSmartIconDataList fills it and createSmartIconJson reads it.
     */
    private HashMap<String, String> mySmartIconNameData = new HashMap<>();
    private JSONArray mySmartIconJsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_icon);

        CommonUtils.setCommonVariables(this, SmartIconActivity.this);
        CommonUtils.closeOnCrashApp(SmartIconActivity.this);

        // Views must be looked up before listeners are attached, or setListenerOnControls would
        // dereference null fields.
        initializeAllControls();
        setListenerOnControls();
        // select the first row by default
        final int itemToSelect = 0;
        myListViewSmartIcon.setItemChecked(itemToSelect, true);

        // set height of the fragment container
        FrameLayout mylayout = findViewById(R.id.frameLayoutContainer);
        // Sizes the fragment container to the shared bottom-bar height held in CommonUtils,
        // replacing the height the layout declared.
        ViewGroup.LayoutParams params = mylayout.getLayoutParams();
        params.height = CommonUtils.cuBottomViewHeight;
        mylayout.setLayoutParams(params);

        // The fragment is added before the rows are loaded, so the buttons exist even if
        // getIconList ends the activity through its alert.
        initializeFragment(savedInstanceState);
        getIconList();
    }

    private void initializeAllControls() {
        myListViewSmartIcon = findViewById(R.id.listViewSmartIcon);
        myButtonSmartIconBack = findViewById(R.id.buttonSmartIconBack);
        myButtonSmartIconHome = findViewById(R.id.imageViewSmartIconHome);
        myButtonSmartIconDone = findViewById(R.id.imageViewSmartIconDone);
        myRelativeLayoutProgressBarSmartIcon = findViewById(R.id.relativeLayoutProgressBarSmartIcon);
        myTextViewSmartIcon = findViewById(R.id.textViewSmartIcon);
    }

    private void setListenerOnControls() {
        myButtonSmartIconHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        myButtonSmartIconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });

        myListViewSmartIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("ASTODO", "setOnItemClickListener: SmartIconActivity " + view + i + l);
            }
        });
    }

    /**
     * Leaves without saving. No result is set, so the caller receives the platform default
     * RESULT_CANCELED.
     */
    private void backClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 701: the returned content Uri is turned into a file path and decoded
        // through the content resolver. The bitmap and the path both go onto the adapter's static
        // image view, with the path as its tag. Any failure along the way, such as an unreadable
        // Uri, only shows a retry toast.
        if (requestCode == 701) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        Uri selectedImageUri = data.getData();
                        String selectedImagePath = CommonUtils.getPath(this, selectedImageUri);
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                        SmartIconDataAdapter.myImageViewSmartIconImage.setImageBitmap(bitmap);
                        SmartIconDataAdapter.myImageViewSmartIconImage.setTag(selectedImagePath);
                    } catch (Exception e) {
                        Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == 132 && data != null && resultCode == Activity.RESULT_OK
                && data.getBooleanExtra("selection", false)) {
            data.getStringExtra("id");
            // show company image
            String imagePath = data.getStringExtra("smartIcon_image_path");
            // BitmapFactory.decodeFile returns null for a path it cannot decode, which leaves the
            // image view empty while the tag still holds the path.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            SmartIconDataAdapter.myImageViewSmartIconImage.setImageBitmap(bitmap);
            SmartIconDataAdapter.myImageViewSmartIconImage.setTag(imagePath);
        }
    }

    private void getIconList() {
        // Starts a fresh list on each call, so the name list below is built from an empty list.
        // Every addOrUpdateSmartIconDataList call therefore appends a new row, giving ten rows in
        // the order 0 to 9.
        myArrayListSmartIconData = new ArrayList<>();
        ArrayList<String> smartIconNames = new ArrayList<>();
        for (SmartIconData ml : myArrayListSmartIconData) {
            smartIconNames.add(ml.mySmartIconName);
        }

        JSONArray mySmartIconsArray = new JSONArray();
        // If company.json has no parsable "SmartIcon" array, the exception is logged and the array
        // stays empty, so every entry below is read from an empty object.
        try {
            JSONObject myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(SmartIconActivity.this,
                    "company.json");
            String smartIconsString = CommonUtils.getStringFromJson(myCompanyJSONObject, "SmartIcon", "");
            mySmartIconsArray = new JSONArray(smartIconsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each block reads stored entry n into row n. When the entry has no custom image URI, the
        // row id is the built-in icon name; otherwise the id is empty and the URI is used. For
        // example, entry 0 with smartIconUri "/a.png" gives id "" and keeps "/a.png". IsSelected
        // is true only for the exact string "true".
        JSONObject mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 0);
        String mySmartIcon_Uri_Facebook = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Facebook = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        // Arguments after the URI are the row name, two fixed example-link strings, the key name,
        // and the stored link read under that same key.
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Facebook.isEmpty() ? "ic_facebook" : "",
                mySmartIcon_Uri_Facebook,
                "Facebook",
                "https://www.facebook.com/ExampleCompany/",
                "https://www.facebook.com/",
                "Facebook",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Facebook", ""),
                mySmartIcon_IsSelected_Facebook.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 1);
        String mySmartIcon_Uri_WhatsApp = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_WhatsApp = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_WhatsApp.isEmpty() ? "ic_whatsapp" : "",
                mySmartIcon_Uri_WhatsApp,
                "WhatsApp",
                "https://wa.me/919000000000\nOR\nhttps://api.whatsapp.com/send?phone=+919000000000",
                "https://wa.me/91",
                "WhatsApp",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "WhatsApp", ""),
                mySmartIcon_IsSelected_WhatsApp.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 2);
        String mySmartIcon_Uri_Instagram = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Instagram = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Instagram.isEmpty() ? "ic_instagram" : "",
                mySmartIcon_Uri_Instagram,
                "Instagram",
                "https://www.instagram.com/ExampleCompany/",
                "https://www.instagram.com/",
                "Instagram",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Instagram", ""),
                mySmartIcon_IsSelected_Instagram.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 3);
        String mySmartIcon_Uri_Twitter = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Twitter = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Twitter.isEmpty() ? "ic_twitter" : "",
                mySmartIcon_Uri_Twitter,
                "Twitter",
                "https://twitter.com/ExampleCompany",
                "https://twitter.com/",
                "Twitter",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Twitter", ""),
                mySmartIcon_IsSelected_Twitter.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 4);
        String mySmartIcon_Uri_LinkedIn = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_LinkedIn = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_LinkedIn.isEmpty() ? "ic_linkedin" : "",
                mySmartIcon_Uri_LinkedIn,
                "LinkedIn",
                "https://in.linkedin.com/in/ExampleCompany",
                "https://in.linkedin.com/in/",
                "LinkedIn",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "LinkedIn", ""),
                mySmartIcon_IsSelected_LinkedIn.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 5);
        String mySmartIcon_Uri_Youtube = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Youtube = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Youtube.isEmpty() ? "ic_youtube" : "",
                mySmartIcon_Uri_Youtube,
                "Youtube",
                "https://www.youtube.com/playlist?list=PLExamplePlaylist",
                "https://www.youtube.com/",
                "Youtube",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Youtube", ""),
                mySmartIcon_IsSelected_Youtube.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 6);
        String mySmartIcon_Uri_Map = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Map = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Map.isEmpty() ? "ic_map" : "",
                mySmartIcon_Uri_Map,
                "Map",
                "https://goo.gl/maps/ExampleLocation",
                "https://goo.gl/maps/",
                "Map",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Map", ""),
                mySmartIcon_IsSelected_Map.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 7);
        String mySmartIcon_Uri_Website = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Website = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Website.isEmpty() ? "ic_website" : "",
                mySmartIcon_Uri_Website,
                "Website",
                "https://examplecompany.example/",
                "https://www",
                "Website",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Website", ""),
                mySmartIcon_IsSelected_Website.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 8);
        String mySmartIcon_Uri_Email = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Email = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Email.isEmpty() ? "ic_email" : "",
                mySmartIcon_Uri_Email,
                "Email",
                "mailto:info@examplecompany.example",
                "mailto:",
                "Email",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Email", ""),
                mySmartIcon_IsSelected_Email.equals("true") ? true : false);

        mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, 9);
        String mySmartIcon_Uri_Phone = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
        String mySmartIcon_IsSelected_Phone = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");
        addOrUpdateSmartIconDataList(smartIconNames,
                mySmartIcon_Uri_Phone.isEmpty() ? "ic_phone" : "",
                mySmartIcon_Uri_Phone,
                "Phone",
                "tel:9000000000",
                "tel:",
                "Phone",
                CommonUtils.getStringFromJson(mySmartIconJsonData, "Phone", ""),
                mySmartIcon_IsSelected_Phone.equals("true") ? true : false);

        if (myArrayListSmartIconData.size() > 0) {
            mySmartIconDataAdapter = new SmartIconDataAdapter(SmartIconActivity.this, SmartIconActivity.this,
                    myArrayListSmartIconData, mySmartIconNameData);
            myListViewSmartIcon.setAdapter(mySmartIconDataAdapter);
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(SmartIconActivity.this,
                    "02 - No Icon found.",
                    CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        }

    }

    /**
     * Returns the entry at the given index. When the index is out of range or the entry is not an
     * object, it returns a new empty object instead, so callers never get null and a missing entry
     * reads as absent keys.
     */
    private JSONObject getSmartIconJsonFromArray(JSONArray mySmartIconsJsonArray, int mySmartIconIndex) {
        JSONObject mySmartIconJsonData = new JSONObject();
        try {
            mySmartIconJsonData = mySmartIconsJsonArray.getJSONObject(mySmartIconIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mySmartIconJsonData;
    }

    private void addOrUpdateSmartIconDataList(ArrayList<String> smartIconNames,
                                              String smartIconId,
                                              String smartIconUri,
                                              String mySmartIconName,
                                              String mySmartIconPlaceHolderLink,
                                              String mySmartIconEmptyTextLink,
                                              String mySmartIconNameDisplay,
                                              String mySmartIconEditTextLink,
                                              Boolean isSelected) {
        // The name-to-key mapping is recorded on every call, even when the row already exists, so
        // createSmartIconJson always finds a key for each row.
        mySmartIconNameData.put(mySmartIconName, mySmartIconNameDisplay);// for company json file

        // An existing row keeps its id, URI, stored link and selection; only the two fixed link
        // strings are refreshed. smartIconNames is not updated here, so it reflects only the names
        // known before the first call.
        int listIndex = smartIconNames.indexOf(mySmartIconName);
        if (listIndex < 0) {
            SmartIconData mySmartIconData = new SmartIconData(smartIconId,
                    smartIconUri,
                    mySmartIconName,
                    mySmartIconPlaceHolderLink,
                    mySmartIconEmptyTextLink,
                    mySmartIconEditTextLink,
                    isSelected);
            myArrayListSmartIconData.add(mySmartIconData);
        } else {
            myArrayListSmartIconData.get(listIndex).mySmartIconPlaceHolderLink = mySmartIconPlaceHolderLink;
            myArrayListSmartIconData.get(listIndex).mySmartIconEmptyTextLink = mySmartIconEmptyTextLink;
        }
    }

    //FRAGMENT
    private void initializeFragment(Bundle savedInstanceState) {
        // The asset is read only when there is no saved state.
        if (savedInstanceState == null) {
            myGetFragmentString = CommonUtils.readFileFromAssets("SmartIconFragmentJson.json",
                    SmartIconActivity.this);
        } else {
            // the fragment manager restores the fragment together with its arguments
            return;
        }
        try {
            // validate the fragment json
            new JSONObject(myGetFragmentString);
        } catch (JSONException ex) {
            CommonUtils.showAlertDialogWithFinishActivity(SmartIconActivity.this,
                    mySpErrorPrefix + "02" + " - Error: while opening 'Smart Icons'.",
                    CommonUtils.AlertTitle, true, RESULT_CANCELED, null);
        }
        ButtonsFragment oFragment = new ButtonsFragment();
        Bundle oBundle = new Bundle();
        oBundle.putString("fragmentString", myGetFragmentString);
        oFragment.setArguments(oBundle);
        // Uses the platform FragmentManager, so ButtonsFragment has to be an android.app.Fragment
        // for add to accept it.
        getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, oFragment).commit();
    }

    @Override
    public void FragmentButtonClickOneComplete(String a, String b, View v) {
    }

    @Override
    public void FragmentButtonClickTwoComplete(String a, String b, View v) {
    }

    @Override
    public void FragmentButtonClickThreeComplete(String a, String b, View v) {
        // The keyboard is hidden first, using the tapped view's window token. The save then runs
        // one second later through a Handler bound to the calling thread's looper.
        hideSoftKeyboard(SmartIconActivity.this, v);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // RESULT_OK with an empty intent is set only when createSmartIconJson reports a
                // change. The activity finishes either way, so an unchanged save reaches the
                // caller as RESULT_CANCELED.
                if (createSmartIconJson()) {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                }
                finish();
            }
        }, 1000L);
    }

    /**
     * Rebuilds the stored "SmartIcon" array from the current rows and writes it only if some row
     * differs from the stored entry at the same index. Returns whether a difference was found, not
     * whether the write succeeded.
     */
    private boolean createSmartIconJson() {
        JSONArray myUpdatedSmartIconsJsn = new JSONArray();

        JSONArray mySmartIconsArray = new JSONArray();
        JSONObject myCompanyJSONObject = new JSONObject();
        try {
            myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(
                    this,
                    "company.json");
            String smartIconsString = CommonUtils.getStringFromJson(myCompanyJSONObject, "SmartIcon", "");
            // On a parse failure the stored array stays empty, so every stored value reads as
            // absent and any row that does not match marks a change.
            mySmartIconsArray = new JSONArray(smartIconsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean settingFlag = false;
        if (myArrayListSmartIconData.size() > 0) {
            int index = 0;
            for (SmartIconData mySmartIconData : myArrayListSmartIconData) {
                JSONObject mySmartIconJsonObject = new JSONObject();
                // The key for the link comes from the name map; for the ten rows built in
                // getIconList, the key equals the row name.
                String mySmartIconName = mySmartIconNameData.get(mySmartIconData.mySmartIconName);
                String mySmartIconEditTextLink = mySmartIconData.mySmartIconEditTextLink;
                JSONObject mySmartIconJsonData = getSmartIconJsonFromArray(mySmartIconsArray, index);
                String mySmartIcon_Social = CommonUtils.getStringFromJson(mySmartIconJsonData, mySmartIconName, "");
                String mySmartIcon_Uri = CommonUtils.getStringFromJson(mySmartIconJsonData, "smartIconUri", "");
                String mySmartIcon_IsSelected = CommonUtils.getStringFromJson(mySmartIconJsonData, "IsSelected", "");

                // changed if any stored value differs from the current one
                settingFlag = settingFlag ||
                        !mySmartIcon_Social.equals(mySmartIconEditTextLink) ||
                        !mySmartIcon_Uri.equals(mySmartIconData.mySmartIconUri) ||
                        !mySmartIcon_IsSelected.equals(String.valueOf(mySmartIconData.isSelected));

                try {
                    // Each entry becomes an object with three keys, for example {"Phone": "tel:1",
                    // "IsSelected": true, "smartIconUri": ""}. IsSelected is stored as a JSON
                    // boolean, not a string.
                    mySmartIconJsonObject.put(mySmartIconName, mySmartIconEditTextLink);
                    mySmartIconJsonObject.put("IsSelected", mySmartIconData.isSelected);
                    mySmartIconJsonObject.put("smartIconUri", mySmartIconData.mySmartIconUri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                myUpdatedSmartIconsJsn.put(mySmartIconJsonObject);
                index++;
            }

            if (settingFlag) {
                if (myCompanyJSONObject == null)
                    myCompanyJSONObject = new JSONObject();

                // The whole array is stored as a string value under "SmartIcon". This matches how
                // getIconList reads it back: a string lookup followed by new JSONArray.
                CommonUtils.putStringToJson(myCompanyJSONObject, "SmartIcon",
                        myUpdatedSmartIconsJsn.toString());
                System.out.println("myCompanyJSONObject:" + myCompanyJSONObject.toString());
                boolean updated = CommonUtils.saveCompanyJsonFileToPreference(this,
                        "company.json", myCompanyJSONObject.toString());
                // The "setting" preference is set to "true" only when the save reports success. A
                // failed save still makes this method return true.
                if (updated)
                    CommonUtils.setSettingPreference(this, "setting", "true");
            }
        }
        return settingFlag;
    }

    @Override
    public void FragmentButtonClickFourComplete(String a, String b, View v) {
    }

    @Override
    public void FragmentButtonClickFiveComplete(String a, String b, View v) {
    }

    private void hideSoftKeyboard(SmartIconActivity myActivity, View view) {
        InputMethodManager imm =
                (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window the given view belongs to; flags 0 put no
        // conditions on hiding.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
}
