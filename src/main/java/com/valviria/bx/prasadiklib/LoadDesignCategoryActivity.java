/*
 * Shows a grid of design category folder names and sends a tap to the next screen. That screen is
 * either a deeper copy of this one, a design list or a latest-designs list, and each gets the
 * chosen folder's child "Folders" value wrapped as JSON text and a path one folder deeper. The
 * folder tree comes either as an intent extra or, when none is passed, from
 * LongRunningLoadFolderService. That service's completion callback picks the subtree for the
 * current path and may jump straight to another screen. Greeting and brochure lists travel down
 * with each launch and come back in results, and a "doneFinish" result makes each screen of this
 * class that receives it finish in turn. Registration details read from an XML properties file go
 * into the download request.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the handler of LongRunningLoadFolderService, so the download result arrives in
 * LongRunningLoadFolderServiceComplete on this instance.
 */
public class LoadDesignCategoryActivity extends AppCompatActivity implements LongRunningLoadFolderService.LongRunningLoadFolderServiceHandler {
    GridView m_GridViewLoadDesignCategoryList;
    private RelativeLayout myRelativeLayoutLoadCategoryFooter;
    private LinearLayout myLinearLayoutPrasadikTypeButton;
    String myScreenTitle = "";
    String myRegistration = "";
    String myRegEmail = "";
    String myRegMobile = "";
    String myRegCouponCode = "";
    /**
     * The "Folders" JSON passed in; when it is null or empty, onCreate starts a download instead
     * of building the grid.
     */
    String myFoldersJsonString = "";
    /**
     * Set only by the download callback, which stores the whole response there; onCreate reads it
     * before deciding whether to download.
     */
    String myGetMoreJsonString = "";
    String myLatestDesignJsonString = "";
    /**
     * Storage path for this level; each deeper launch appends "/" and the folder name, so
     * ".../Themes/Templates" and folder "Festivals" give ".../Themes/Templates/Festivals".
     */
    String myDestpath = "";
    String myBasePath = "";
    /**
     * True when no dest_path extra was given; it changes where a tap and a download result lead.
     */
    boolean myIsFirstCall = false;
    private File myFilePreference;
    /**
     * Static, so it is shared by every instance of this class; each onCreate replaces it with a
     * fresh load.
     */
    private static Properties myPreferenceProperties;
    /**
     * Comes from the "callfromdesignactivity" extra and makes the download result open the design
     * list whatever FileType it reports.
     */
    private boolean myCallFromDesignActivity = false;
    /**
     * Grid positions index this list, not myCategoryFoldersArray, because skipped folders make the
     * two differ.
     */
    ArrayList<String> myLoadCategoryList;
    /**
     * Full folder entries; the tap handler searches them by name to get FileType and the child
     * Folders.
     */
    JSONArray myCategoryFoldersArray;
    /**
     * These two lists are forwarded to child screens and replaced by whatever those screens
     * return.
     */
    ArrayList<ImageDataLatest> myImageDataArrayListGreetings;
    ArrayList<ImageDataLatest> myImageDataArrayListBrochures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_design_category);
        CommonUtils.setCommonVariables(this, this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myScreenTitle = bundle.getString("title");
            myFoldersJsonString = bundle.getString("folderJsonString");
            myLatestDesignJsonString = bundle.getString("latestDesignJsonString");
            myDestpath = bundle.getString("dest_path");
            myBasePath = bundle.getString("base_path");
            myCallFromDesignActivity = bundle.getBoolean("callfromdesignactivity", false);
            myImageDataArrayListGreetings = (ArrayList<ImageDataLatest>) getIntent().getSerializableExtra("greeting_list");
            myImageDataArrayListBrochures = (ArrayList<ImageDataLatest>) getIntent().getSerializableExtra("brochure_list");
        }
        myLinearLayoutPrasadikTypeButton = (LinearLayout) findViewById(R.id.linearLayoutPrasadikTypeButton);
        myRelativeLayoutLoadCategoryFooter = (RelativeLayout) findViewById(R.id.relativeLayoutLoadCategoryFooter);
        // An empty dest_path marks the top of the chain; both branches hide the same two views.
        if (myDestpath.isEmpty()) {
            myIsFirstCall = true;
            // The top level always starts from this fixed folder under the shared SD card base
            // path.
            myDestpath = CommonUtils.SDCardBasePath + "/Themes/Templates";
            myLinearLayoutPrasadikTypeButton.setVisibility(View.GONE);
            myRelativeLayoutLoadCategoryFooter.setVisibility(View.GONE);
        } else {
            myIsFirstCall = false;
            myLinearLayoutPrasadikTypeButton.setVisibility(View.GONE);
            myRelativeLayoutLoadCategoryFooter.setVisibility(View.GONE);
        }
        findViewById(R.id.buttonCallLatest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLatestActivity();
            }
        });
        findViewById(R.id.buttonLoadCategorySortType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown before this screen leaves, because callLatestActivity
                // finishes it.
                Toast.makeText(LoadDesignCategoryActivity.this, "Please wait...", Toast.LENGTH_LONG).show();
                callLatestActivity();
            }
        });
        findViewById(R.id.buttonBackLoadDesignCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns the lists, possibly updated by child screens, without doneFinish,
                // so a parent of this class keeps its screen open.
                Intent intent = new Intent();
                intent.putExtra("greeting_list", myImageDataArrayListGreetings);
                intent.putExtra("brochure_list", myImageDataArrayListBrochures);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.buttonDoneLoadDesignCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // doneFinish makes a parent of this class finish as well, and so on up the chain
                // through onActivityResult.
                intent.putExtra("doneFinish", true);
                intent.putExtra("greeting_list", myImageDataArrayListGreetings);
                intent.putExtra("brochure_list", myImageDataArrayListBrochures);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        TextView textViewHeading = (TextView) findViewById(R.id.textViewHeadingLoadDesignCategory);
        textViewHeading.setText(myScreenTitle);
        m_GridViewLoadDesignCategoryList = (GridView) findViewById(R.id.gridViewLoadDesignCategoryList);
        myLoadCategoryList = new ArrayList<String>();
        // getFileStreamPath points into the app's private files directory.
        myFilePreference = this.getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        if (myFilePreference.exists()) {
            try {
                FileInputStream fis = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(fis);
                fis.close();
                // "registration" defaults to "false"; email, mobile and coupon stay empty unless
                // it is exactly "true", and these three values feed the download request.
                myRegistration = myPreferenceProperties.getProperty("registration", "false");
                if (myRegistration.equals("true")) {
                    myRegEmail = myPreferenceProperties.getProperty("reg_email", "");
                    myRegMobile = myPreferenceProperties.getProperty("reg_mobile", "");
                    myRegCouponCode = myPreferenceProperties.getProperty("reg_coupon_code", "");
                }
            } catch (Exception ex) {
                // A failed read only logs, leaving the registration values empty.
                ex.printStackTrace();
            }
        }
        if (myFoldersJsonString != null && !myFoldersJsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(myFoldersJsonString);
                try {
                    myCategoryFoldersArray = jsonObject.getJSONArray("Folders");
                    for (int i = 0; i < myCategoryFoldersArray.length(); i++) {
                        JSONObject jsonObject1 = myCategoryFoldersArray.getJSONObject(i);
                        String name = CommonUtils.getStringFromJson(jsonObject1, "Name", "");
                        // Each name goes to CommonUtils.createExDirectory with the current path;
                        // an empty result, or the name DgDummyFolder, keeps that folder out of the
                        // grid.
                        String path = CommonUtils.createExDirectory(name, LoadDesignCategoryActivity.this, myDestpath);
                        if (path.isEmpty() || name.equals("DgDummyFolder")) {
                            continue;
                        }
                        myLoadCategoryList.add(name);
                    }
                } catch (Exception ex) {
                    // A missing or non-array "Folders" lands here and leaves
                    // myCategoryFoldersArray null, which leads to the "No files found." toast
                    // below.
                    ex.printStackTrace();
                }
                // The test is on the raw array, not the filtered list, so when every entry is
                // skipped the grid gets an empty adapter and no toast.
                if (myCategoryFoldersArray != null && myCategoryFoldersArray.length() > 0) {
                    callAdapter();
                } else {
                    Toast.makeText(LoadDesignCategoryActivity.this, "No files found.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Reached when the passed text is not a JSON object at all.
                ex.printStackTrace();
                Toast.makeText(LoadDesignCategoryActivity.this, "No files found.", Toast.LENGTH_LONG).show();
            }
        } else {
            // Starts the folder download when no earlier response is stored; the service reports
            // back through LongRunningLoadFolderServiceComplete.
            if (myGetMoreJsonString.isEmpty()) {
                LongRunningLoadFolderService longRunningLoadFolderService = new LongRunningLoadFolderService(this, "Please wait...", myRegEmail, myRegMobile, myRegCouponCode, "false", myDestpath);
                longRunningLoadFolderService.execute();
            } else {
                String folderJsonDownloadedDate = "";
                if (myPreferenceProperties != null) {
                    folderJsonDownloadedDate = myPreferenceProperties.getProperty("folder_json_downloaded_date", "");
                }
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                Date parsedDate = new Date();
                try {
                    // An empty or unreadable stored date throws here, so parsedDate keeps the
                    // fresh Date and diff works out to 0.
                    parsedDate = dateFormat.parse(folderJsonDownloadedDate);
                } catch (ParseException exParseException) {
                    exParseException.printStackTrace();
                }
                long diff = 0;
                if (parsedDate != null) {
                    Calendar crCalendar = Calendar.getInstance();
                    crCalendar.setTime(currentDate);

                    Calendar jsonCalendar = Calendar.getInstance();
                    jsonCalendar.setTime(parsedDate);
                    // Whole days since midnight of the stored date: a date from yesterday at 10:00
                    // today gives 34 hours, so diff is 1; today's date gives 0.
                    diff = (crCalendar.getTimeInMillis() - jsonCalendar.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                }
                // With diff 0 nothing is downloaded and the grid stays empty.
                if (diff > 0) {
                    LongRunningLoadFolderService longRunningLoadFolderService = new LongRunningLoadFolderService(this, "Please wait...", myRegEmail, myRegMobile, myRegCouponCode, "false", myDestpath);
                    longRunningLoadFolderService.execute();
                }
            }
        }
        m_GridViewLoadDesignCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps do nothing until the folder array is known, either from the extra or from
                // the download.
                if (myCategoryFoldersArray != null) {
                    // The tapped row's full name from the list is matched against each folder's
                    // Name, since for "@" names the adapter shows only the fourth part.
                    String clickedName = myLoadCategoryList.get(position);
                    try {
                        for (int i = 0; i < myCategoryFoldersArray.length(); i++) {
                            JSONObject jsonObject1 = myCategoryFoldersArray.getJSONObject(i);
                            String name = CommonUtils.getStringFromJson(jsonObject1, "Name", "");
                            if (name.equals(clickedName)) {
                                String myFileType = CommonUtils.getStringFromJson(jsonObject1, "FileType", "");
                                // The child folder list is taken as text and wrapped as
                                // {"Folders":...} so the next screen can parse it like its own
                                // extra.
                                String mainFolders = CommonUtils.getStringFromJson(jsonObject1, "Folders", "");
                                // At the top level a tap opens the latest-designs screen with
                                // request code 203.
                                if (myIsFirstCall) {
                                    Intent intent = new Intent(LoadDesignCategoryActivity.this, LoadDesignLatestActivity.class);
                                    intent.putExtra("title", "Select Design");
                                    intent.putExtra("latestDesignJsonString", "{\"Folders\":" + mainFolders.toString() + "}");
                                    intent.putExtra("dest_path", myDestpath + "/" + name);
                                    intent.putExtra("base_path", myBasePath);
                                    intent.putExtra("greeting_list", myImageDataArrayListGreetings);
                                    intent.putExtra("brochure_list", myImageDataArrayListBrochures);
                                    startActivityForResult(intent, 203);
                                } else {
                                    // A TypeFile folder opens the design list with code 202; any
                                    // other folder opens another copy of this screen with code
                                    // 201, one level deeper.
                                    if (myFileType.equals("TypeFile")) {
                                        Intent intent = new Intent(LoadDesignCategoryActivity.this, LoadDesignActivity.class);
                                        intent.putExtra("title", name);
                                        intent.putExtra("dest_path", myDestpath + "/" + name);
                                        intent.putExtra("folderJsonString", "{\"Folders\":" + mainFolders.toString() + "}");
                                        intent.putExtra("base_path", myBasePath);
                                        startActivityForResult(intent, 202);
                                    } else {
                                        Intent intent = new Intent(LoadDesignCategoryActivity.this, LoadDesignCategoryActivity.class);
                                        intent.putExtra("title", "Select Category");
                                        intent.putExtra("folderJsonString", "{\"Folders\":" + mainFolders.toString() + "}");
                                        intent.putExtra("dest_path", myDestpath + "/" + name);
                                        intent.putExtra("base_path", myBasePath);
                                        intent.putExtra("latestDesignJsonString", myLatestDesignJsonString);
                                        intent.putExtra("greeting_list", myImageDataArrayListGreetings);
                                        intent.putExtra("brochure_list", myImageDataArrayListBrochures);
                                        startActivityForResult(intent, 201);
                                    }
                                }
                                // The first matching name wins, so duplicate names always open the
                                // first such entry.
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 201 is a nested copy of this screen; its lists replace ours, and its doneFinish makes
        // this screen finish too, unwinding the chain.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    myImageDataArrayListGreetings = (ArrayList<ImageDataLatest>) intent.getSerializableExtra("greeting_list");
                    myImageDataArrayListBrochures = (ArrayList<ImageDataLatest>) intent.getSerializableExtra("brochure_list");
                    Bundle bundle = intent.getExtras();
                    // getExtras is non-null here because the result intent carries at least the
                    // two list extras.
                    boolean doneFinish = bundle.getBoolean("doneFinish", false);
                    if (doneFinish) {
                        Intent openIntent = new Intent();
                        openIntent.putExtra("doneFinish", true);
                        setResult(RESULT_OK, openIntent);
                        finish();
                    }
                }
            }
        } else if (requestCode == 202) {
            // A design list result (202) brings no lists back; only doneFinish is checked.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    boolean doneFinish = bundle.getBoolean("doneFinish", false);
                    if (doneFinish) {
                        Intent openIntent = new Intent();
                        openIntent.putExtra("doneFinish", true);
                        setResult(RESULT_OK, openIntent);
                        finish();
                    }
                }
            }
        } else if (requestCode == 203) {
            // Unlike 201 and 202, a 203 result is handled whatever its resultCode, as long as data
            // came back.
            if (intent != null) {
                myImageDataArrayListGreetings = (ArrayList<ImageDataLatest>) intent.getSerializableExtra("greeting_list");
                myImageDataArrayListBrochures = (ArrayList<ImageDataLatest>) intent.getSerializableExtra("brochure_list");
                Bundle bundle = intent.getExtras();
                boolean doneFinish = bundle.getBoolean("doneFinish", false);
                if (doneFinish) {
                    Intent openIntent = new Intent();
                    openIntent.putExtra("doneFinish", true);
                    setResult(RESULT_OK, openIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The orientation is kept in a shared static on CommonUtils for other code to read.
        CommonUtils.Orientation = config.orientation;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_load_design_category, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void LongRunningLoadFolderServiceComplete(boolean isSuccess, JSONObject jsonObject, String message, ArrayList<ImageDataLatest> argImageDataArrayListGreetings, ArrayList<ImageDataLatest> argImageDataArrayListBrochures) {
        if (isSuccess) {
            // BasePath from the response is passed to every screen launched afterwards.
            myBasePath = CommonUtils.getStringFromJson(jsonObject, "BasePath", "");
            myGetMoreJsonString = jsonObject.toString();
            myImageDataArrayListGreetings = argImageDataArrayListGreetings;
            myImageDataArrayListBrochures = argImageDataArrayListBrochures;
            Date currentDate = new Date();
            // Today's date is stored as yyyyMMdd, the format onCreate parses when deciding whether
            // a download is due.
            CommonUtils.setSettingPreference(LoadDesignCategoryActivity.this, "folder_json_downloaded_date", new SimpleDateFormat("yyyyMMdd").format(currentDate));
            try {
                // CommonUtils.getRequiredFolderArray picks the part of the response for
                // myDestpath; its Folders, FileType and Name steer the routing below.
                JSONObject requiredJsonObject = CommonUtils.getRequiredFolderArray(jsonObject, myDestpath);
                myCategoryFoldersArray = requiredJsonObject.getJSONArray("Folders");
                String myFileType = CommonUtils.getStringFromJson(requiredJsonObject, "FileType", "");
                String name = CommonUtils.getStringFromJson(requiredJsonObject, "Name", "");
                if (myCallFromDesignActivity) {
                    // The flag overrides the reported type, so a caller marked as the design
                    // screen always gets the design list.
                    myFileType = "TypeFile";
                }
                if (myFileType.equals("TypeFile")) {
                    // The design list opens and this screen finishes at once; the launch intent
                    // doubles as the result, and it carries no doneFinish.
                    Intent intent = new Intent(LoadDesignCategoryActivity.this, LoadDesignActivity.class);
                    intent.putExtra("title", name);
                    intent.putExtra("dest_path", myDestpath);
                    intent.putExtra("folderJsonString", "{\"Folders\":" + myCategoryFoldersArray.toString() + "}");
                    intent.putExtra("base_path", myBasePath);
                    startActivityForResult(intent, 202);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (!myIsFirstCall) {
                        // Below the top level the folders open in the latest-designs screen, and
                        // this screen finishes in the same way.
                        Intent intent = new Intent(LoadDesignCategoryActivity.this, LoadDesignLatestActivity.class);
                        intent.putExtra("title", "Select Design");
                        intent.putExtra("latestDesignJsonString", "{\"Folders\":" + myCategoryFoldersArray.toString() + "}");
                        intent.putExtra("dest_path", myDestpath);
                        intent.putExtra("base_path", myBasePath);
                        intent.putExtra("greeting_list", myImageDataArrayListGreetings);
                        intent.putExtra("brochure_list", myImageDataArrayListBrochures);
                        startActivityForResult(intent, 203);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // At the top level the grid is filled with the same skipping rules as in
                        // onCreate.
                        for (int i = 0; i < myCategoryFoldersArray.length(); i++) {
                            JSONObject jsonObject1 = myCategoryFoldersArray.getJSONObject(i);
                            name = CommonUtils.getStringFromJson(jsonObject1, "Name", "");
                            String path = CommonUtils.createExDirectory(name, LoadDesignCategoryActivity.this, myDestpath);
                            if (path.isEmpty() || name.equals("DgDummyFolder")) {
                                continue;
                            }
                            myLoadCategoryList.add(name);
                        }
                        callAdapter();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any JSON or lookup failure reaches this alert with code 1310 through
                // CommonUtils.
                CommonUtils.showAlertDialogWithFinishActivity(LoadDesignCategoryActivity.this, "1310 - Error: Unable to get Designs OR No Designs found for Current Category.", CommonUtils.AlertTitle, true, RESULT_OK, null);
            }
        } else {
            // An empty message shows no alert and leaves the screen as it is.
            if (!message.isEmpty()) {
                CommonUtils.showAlertDialogWithFinishActivity(LoadDesignCategoryActivity.this, message, CommonUtils.AlertTitle, true, RESULT_OK, null);
            }
        }
    }

    /**
     * Grid adapter over a list of folder names, reusing rows through a ViewHolder stored as the
     * view tag.
     */
    public class LoadDesignCategoryAdapter extends BaseAdapter {
        private ArrayList<String> mListCategory;
        private LayoutInflater mInflater;

        public LoadDesignCategoryAdapter(Context context, ArrayList<String> results) {
            mListCategory = results;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The count follows the list it was given, so names added later appear once a new
            // adapter is set.
            return mListCategory.size();
        }

        public Object getItem(int position) {
            return mListCategory.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, since names carry no id of their own.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Only new rows are inflated and given a holder; recycled rows keep the holder in
                // their tag.
                convertView = mInflater.inflate(R.layout.category_item_layout, null);
                holder = new ViewHolder();
                holder.textViewCategoryName = (TextView) convertView.findViewById(R.id.textViewCategoryName);
                holder.textViewDateMonth = (TextView) convertView.findViewById(R.id.textViewDateMonth);
                convertView.setTag(holder);
            }

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                String catName = mListCategory.get(position);
                // A name with "@" shows only its fourth "@"-separated part, so "a@b@c@Diwali"
                // shows "Diwali"; such names need at least four parts.
                if (catName.contains("@")) {
                    String[] catNameArr = catName.split("@");
                    // The date-month text is hidden on both paths, so only the name is shown.
                    holder.textViewDateMonth.setVisibility(View.GONE);
                    holder.textViewCategoryName.setVisibility(View.VISIBLE);
                    holder.textViewCategoryName.setText(catNameArr[3]);
                } else {
                    holder.textViewDateMonth.setVisibility(View.GONE);
                    holder.textViewCategoryName.setText(mListCategory.get(position));
                }
            }
            return convertView;
        }

        class ViewHolder {
            private TextView textViewCategoryName;
            private TextView textViewDateMonth;
        }
    }

    void callAdapter() {
        // A new adapter is built over the same myLoadCategoryList each time, so it always reflects
        // the names added so far.
        LoadDesignCategoryActivity.LoadDesignCategoryAdapter loadDesignCategoryAdapter = new LoadDesignCategoryActivity.LoadDesignCategoryAdapter(LoadDesignCategoryActivity.this, myLoadCategoryList);
        m_GridViewLoadDesignCategoryList.setAdapter(loadDesignCategoryAdapter);
    }

    public void onPopupButtonClick(View button) {
        // Builds a sort menu anchored on the pressed button; only the released-date option leads
        // anywhere.
        PopupMenu popup = new PopupMenu(this, button);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.sort_type_menu, popup.getMenu());
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (item.getTitle().equals(getResources().getString(R.string.menu_category_group))) {

                } else if (item.getTitle().equals(getResources().getString(R.string.menu_released_date))) {
                    // Released-date sorting is done by the latest-designs screen, which
                    // callLatestActivity opens while finishing this one.
                    Toast.makeText(LoadDesignCategoryActivity.this, "Please wait...", Toast.LENGTH_LONG).show();
                    callLatestActivity();
                }
                return true;
            }
        });
        popup.show();
    }

    void callLatestActivity() {
        // Opens the latest-designs screen with this level's path, base path, lists and latest
        // JSON, then replaces this screen with it.
        Intent intent = new Intent(LoadDesignCategoryActivity.this, LoadDesignLatestActivity.class);
        intent.putExtra("title", "Select Design");
        intent.putExtra("latestDesignJsonString", myLatestDesignJsonString);
        intent.putExtra("dest_path", myDestpath);
        intent.putExtra("base_path", myBasePath);
        intent.putExtra("greeting_list", myImageDataArrayListGreetings);
        intent.putExtra("brochure_list", myImageDataArrayListBrochures);
        // The same intent becomes the result, and its doneFinish makes a parent of this class
        // finish as well.
        intent.putExtra("doneFinish", true);
        setResult(RESULT_OK, intent);
        // It is started without a request code, so any result from it goes nowhere; this screen
        // finishes right after.
        startActivity(intent);
        finish();
    }


}
