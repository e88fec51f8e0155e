/*
 * Shows a grid of tutorial videos listed in a JSON file, downloads a chosen video to local storage
 * and plays it in PlayerActivity. When the running package is "com.valviria.prasadik", one list
 * comes from tutorialsurl.json and the button bar is hidden; otherwise a button-bar fragment
 * switches between English and Hindi lists. addTutorialData fills myTutorialArrayList from
 * myTutorialsUrlJsonObj. The adapter, the item click handler and downloadDialog each build a row's
 * local path from the file name of its DownloadUrl plus myLanguageFolderName, so the three must
 * agree. LongRunningTutorialDownload writes to a ".tmp" file, renames it on success and then
 * starts the player.
 */
package com.valviria.bx.prasadiklib;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TutorialsActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {
    /**
     * Grid of tutorial rows; its adapter reads myTutorialArrayList on every call, so replacing
     * that list and invalidating the views is enough to redraw it.
     */
    private GridView myGridViewSelectTutorialsUrlList;
    /**
     * Rows built by addTutorialData. A language switch replaces this list with a new one instead
     * of clearing it, because addTutorialData only appends.
     */
    private ArrayList<TutorialData> myTutorialArrayList;
    /**
     * Holds the button-bar fragment; hidden in the prasadik package, sized to
     * CommonUtils.cuBottomViewHeight otherwise.
     */
    private FrameLayout myFrameLayoutContainer;
    private Button mybuttonBackTutorials;
    /**
     * Parsed tutorial list whose "Tutorial" array addTutorialData reads; null means the JSON could
     * not be parsed.
     */
    private JSONObject myTutorialsUrlJsonObj = null;
    /**
     * Button-bar JSON read from assets; passed to the fragment at creation and rewritten by
     * CommonUtils.updateView when a language button is chosen.
     */
    private String myGetFragmentstring = "";
    /**
     * Becomes true only after tutorialsurl.json parses in the prasadik branch, and is passed as
     * the flag of the "No tutorials found." alert.
     */
    private boolean myIsPrasadikTutorial = false;
    /**
     * Subfolder under SDCardBasePath + "/Tutorial" that holds downloaded videos: empty in the
     * prasadik branch, so files sit directly in Tutorial, and "English" or "Hindi" after a list
     * loads.
     */
    private String myLanguageFolderName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorials);

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        myTutorialArrayList = new ArrayList<TutorialData>();

        myGridViewSelectTutorialsUrlList = findViewById(R.id.gridViewSelectTutorialsUrlList);
        mybuttonBackTutorials = findViewById(R.id.buttonBackTutorials);

        // Chooses the layout by the running app's package name: the prasadik app gets one fixed
        // list and no language bar.
        if(getApplicationContext().getPackageName().equals("com.valviria.prasadik"))
        {
            myFrameLayoutContainer = findViewById(R.id.frameLayoutContainer);
            myFrameLayoutContainer.setVisibility(View.GONE);

            String TutorialBasePath = CommonUtils.SDCardBasePath + "/Tutorial";
            String TutorialDataJsonFile = TutorialBasePath + "/tutorialsurl.json";

            File JsonFileT = new File(TutorialDataJsonFile);
            AssetManager assetManagerT = getAssets();
            // The asset is copied only when no file exists yet, so a tutorialsurl.json already on
            // storage is read in preference to the bundled one.
            if (!JsonFileT.exists()) {
                CommonUtils.copyFilefromAsset(assetManagerT, "tutorialsurl.json", TutorialDataJsonFile, "Data");
            }

            String readTutorialJsonString = CommonUtils.readFile(TutorialDataJsonFile);

            try {
                myTutorialsUrlJsonObj = new JSONObject(readTutorialJsonString);

                // Reached only when parsing succeeds; a JSONException leaves the object null and
                // this flag false.
                myIsPrasadikTutorial = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returning here skips the adapter and both click listeners, so the activity only
            // shows the alert.
            if (myTutorialsUrlJsonObj == null) {
                CommonUtils.showAlertDialogWithFinishActivity(TutorialsActivity.this, "Unable to load Tutorials files, Please reinstall application.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                return;
            }

            addTutorialData();

        }
        else
        {
            myGridViewSelectTutorialsUrlList.invalidateViews();

            // English is the default list; this sets myLanguageFolderName to "English" and fills
            // the rows before the adapter check below.
            callForEnglishTutorial();

            myFrameLayoutContainer = findViewById(R.id.frameLayoutContainer);
            //Set Button Bar Height
            android.view.ViewGroup.LayoutParams params = myFrameLayoutContainer.getLayoutParams();
            params.height = CommonUtils.cuBottomViewHeight;
            myFrameLayoutContainer.setLayoutParams(params);
            myGetFragmentstring = CommonUtils.readFileFromAssets("TutorialsLanguageJson.json", TutorialsActivity.this);
            // Only a fresh start adds the fragment; after recreation the FragmentManager restores
            // the one it already holds, and adding again would stack a second button bar.
            if (savedInstanceState == null) {
                ButtonsFragment newFragmentB = new ButtonsFragment();

                Bundle bundleFragment = new Bundle();
                bundleFragment.putString("fragmentString", myGetFragmentstring);

                newFragmentB.setArguments(bundleFragment);

                FragmentManager fragmentManagerB = getFragmentManager();

                fragmentManagerB.beginTransaction().add(R.id.frameLayoutContainer, newFragmentB).commit();
            }
        }


        // The adapter is attached only when at least one row was loaded; an empty list shows an
        // alert instead.
        if(myTutorialArrayList.size()>0)
        {
            // Set up the adapter for list.
            TutorialAdepter adep = new TutorialAdepter(TutorialsActivity.this);
            myGridViewSelectTutorialsUrlList.setAdapter(adep);
        }
        else
        {
            CommonUtils.showAlertDialogWithFinishActivity(TutorialsActivity.this, "No tutorials found.", CommonUtils.AlertTitle, myIsPrasadikTutorial, CommonUtils.NO_RESULT, null);
        }


        // Tapping a row plays its video if the file is already stored, and otherwise asks whether
        // to download it.
        myGridViewSelectTutorialsUrlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {

                String url = myTutorialArrayList.get(position).tutorialDownloadUrl;
                File ufile = new File(url);
                String tutorialFileUrl = ufile.getName();

                String myBasePath = CommonUtils.SDCardBasePath + "/Tutorial/" + myLanguageFolderName;
                // With myLanguageFolderName "English" this gives SDCardBasePath +
                // "/Tutorial/English/intro.mp4"; with an empty name it gives SDCardBasePath +
                // "/Tutorial/intro.mp4". The adapter and downloadDialog use the same rule.
                String filePathString = myLanguageFolderName.isEmpty()?CommonUtils.SDCardBasePath + "/Tutorial" + "/" +  tutorialFileUrl: myBasePath + "/" + tutorialFileUrl;

                File f1 = new File(filePathString);
                if (f1.exists()) {
                    Uri videoFileUri = CommonUtils.getUriFromFile(TutorialsActivity.this, f1);

                    Intent intent = new Intent(TutorialsActivity.this,
                            PlayerActivity.class).setData(videoFileUri)
                            .putExtra("content_id", "")
                            .putExtra("content_vdotype", "")
                            .putExtra("content_type", 3);
                    // Request code 122 lets onActivityResult pass an AutoCloseApp request from the
                    // player back to this activity's caller.
                    startActivityForResult(intent, 122);
                }
                else
                {
                    downloadDialog(TutorialsActivity.this, position);
                }
            }
        });


        mybuttonBackTutorials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {

                // Back returns RESULT_OK with "done" set to false and closes the screen.
                Intent data = new Intent();
                data.putExtra("done", false);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Downloads one video on a background thread and reports true on success. A progress dialog
     * exists only when the info text is non-empty, and each dialog call checks that same
     * condition.
     */
    public class LongRunningTutorialDownload extends AsyncTask<String, String, Boolean> {
        String myInfo = "";
        String myTempTarget = "";
        private String mySourceUrl = "";
        private String myTargetUrl = "";
        Context myCtx;
        private ProgressDialog progressDlg;

        /**
         * sourceUrl is the remote DownloadUrl and targetUrl the final local path; the temporary
         * path is derived from it in doInBackground.
         */
        public LongRunningTutorialDownload(Context _ctx, String Info, String sourceUrl, String targetUrl) {
            myCtx = _ctx;
            myInfo = Info;
            mySourceUrl = sourceUrl;
            myTargetUrl = targetUrl;
            if (!myInfo.isEmpty()) {
                progressDlg = new ProgressDialog(myCtx, ProgressDialog.THEME_HOLO_DARK);
                progressDlg.setMessage(myInfo);
                progressDlg.setIndeterminate(true);
                progressDlg.setCancelable(false);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            if (!myInfo.isEmpty()) progressDlg.show();

        }

        protected Boolean doInBackground(final String... args) {
            boolean flag = false;

            // Writing to target + ".tmp" keeps a partial file away from the real path, which the
            // grid and the click handler test with exists() to decide whether a video is stored.
            myTempTarget = myTargetUrl + ".tmp";

            String targetUrl = this.myTempTarget;

            flag = downloadTutorialVideo(mySourceUrl, targetUrl);

            return flag;
        }

        /**
         * Each message replaces the dialog text, e.g. "Please Wait...42%"; an empty first entry is
         * ignored.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (progressDlg != null) {
                if (progress != null && !progress[0].isEmpty())
                    progressDlg.setMessage(progress[0]);
            }
        }

        protected void onPostExecute(Boolean responseResult) {
            if (!myInfo.isEmpty()) progressDlg.dismiss();


            // On success any old file at the target is deleted before the rename, so the finished
            // download takes its place.
            if (responseResult) {
                File file2 = new File(myTargetUrl);
                File file1 = new File(myTempTarget);

                if(file2.exists()) file2.delete();
                file1.renameTo(file2);

                Uri videoFileUri = CommonUtils.getUriFromFile(TutorialsActivity.this, new File(myTargetUrl));

                // Redrawing the grid makes the row show the stored-file icon, because the adapter
                // now finds the file.
                myGridViewSelectTutorialsUrlList.invalidateViews();

                Intent intent = new Intent(TutorialsActivity.this,
                        PlayerActivity.class).setData(videoFileUri)
                        .putExtra("content_id", "")
                        .putExtra("content_vdotype", "")
                        .putExtra("content_type", 3);
                startActivityForResult(intent, 122);

            } else {
                // On failure the partial ".tmp" file is removed and an error alert is shown.
                File f1 = new File(myTempTarget);
                CommonUtils.DeleteRecursiveFolder(f1, true, false);
                CommonUtils.showAlertDialogWithFinishActivity(TutorialsActivity.this, "Error: Unable to download video.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }

        /**
         * Dismisses the progress dialog when the task is cancelled, since onPostExecute does not
         * run then.
         */
        protected void onCancelled(Boolean responseResult) {
            if (!myInfo.isEmpty()) progressDlg.dismiss();
            super.onCancelled(responseResult);
        }

        /**
         * Streams fileURL into targetFileName in 1 KB chunks, publishing percent progress. Any
         * exception closes whichever streams were opened and returns false.
         */
        private Boolean downloadTutorialVideo(String fileURL, String targetFileName) {
            OutputStream output = null;
            InputStream input = null;

                    /* Connects to internet */
            try {

                // The URL text is encoded by CommonUtils before it is parsed, so it must be passed
                // unencoded.
                fileURL = CommonUtils.dgEncodeUrlString(fileURL);

                /* Defining the URL */
                URL url = new URL(fileURL);

                    /* Opens a connection to that URL. */
                URLConnection ucon = url.openConnection();

                    /* Connects to read the response headers */
                ucon.connect();

                    /* This will be used to get the total byte consisting of the file */
                int total_bytes_to_read = ucon.getContentLength();

                    /* Defines InputStream to receive data from the URL */
                input = new BufferedInputStream(url.openStream());

                    /* Defines where to store the file */
                String full_path_and_file_name = targetFileName;


                    /* 	Defines the stream to store the file on SDCARD */
                output = new FileOutputStream(full_path_and_file_name);


                    /*	Allocates space for the downloaded file */
                byte[] buffer = new byte[1024];


                // Number of bytes read by the last call, or -1 at end of stream, which ends the
                // loop.
                int len1 = 0;        /* Used to store a temporary size of the buffer */

                // Running total of bytes written, used only to compute the percentage.
                long total_bytes_now = 0;    /* Current byte size of the file */
                    /* Here, we write the file part by part */
                while ((len1 = input.read(buffer)) != -1) {

                        /* We first store the current file size in total */
                    total_bytes_now += len1;
                        
                        /* Publish the progress now */
                    if (total_bytes_to_read > 0) {
                        // Multiplying as long avoids int overflow: with 52,428,800 bytes expected
                        // and 26,214,400 read this gives 50. Progress is skipped when the length
                        // is 0 or -1 (unknown).
                        long pvalue = 100L * total_bytes_now / total_bytes_to_read;

                        this.publishProgress("Please Wait..." + pvalue + "%");
                    }

                        /* Then we write the buffer to the specified output */
                    output.write(buffer, 0, len1);

                }
                // Flushing and closing before returning true ensures the whole file is on disk
                // before onPostExecute renames it.
                output.flush();
                output.close();

                input.close();

            } catch (Exception e) {
                e.printStackTrace();

                // Closing in the error path releases the file and the connection; a second failure
                // while closing is only logged.
                try {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (input != null) input.close();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // False makes onPostExecute delete the ".tmp" file and show the error alert.
                return false;
            }
            return true;
        }

    }


    /**
     * Appends one TutorialData per element of the "Tutorial" array, with Title, Url and
     * DownloadUrl defaulting to "" when missing. It never clears the list. A JSONException stops
     * at the failing element but keeps the rows already added.
     */
    private void addTutorialData()
    {
        try {

            JSONArray artTAr = myTutorialsUrlJsonObj.getJSONArray("Tutorial");

            for (int g1 = 0; g1 < artTAr.length(); g1++) {

                JSONObject Article = artTAr.getJSONObject(g1);


                String title = CommonUtils.getStringFromJson(Article, "Title", "");
                String Url = CommonUtils.getStringFromJson(Article, "Url", "");
                String Url2 = CommonUtils.getStringFromJson(Article, "DownloadUrl", "");

                TutorialData obj = new TutorialData();
                obj.tutorialTitle = title;
                obj.tutorialUrl = Url;
                obj.tutorialDownloadUrl = Url2;

                myTutorialArrayList.add(obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the English list: it starts a new empty row list, copies tutorialsurlEn.json from
     * assets if it is not on storage, parses it, creates the English folder and fills the rows. On
     * a parse failure it shows an alert and leaves the rows empty and myLanguageFolderName
     * unchanged.
     */
    private void callForEnglishTutorial()
    {
        myTutorialArrayList = new ArrayList<TutorialData>();

        // The grid reads the list field, so this redraw shows the new empty list until rows are
        // added.
        myGridViewSelectTutorialsUrlList.invalidateViews();

        String TutorialBasePath = CommonUtils.SDCardBasePath + "/Tutorial";
        String TutorialDataJsonFile = TutorialBasePath + "/tutorialsurlEn.json";

        File JsonFileT = new File(TutorialDataJsonFile);
        AssetManager assetManagerT = getAssets();
        if (!JsonFileT.exists()) {
            CommonUtils.copyFilefromAsset(assetManagerT, "tutorialsurlEn.json", TutorialDataJsonFile, "Data");
        }

        String readTutorialJsonString = CommonUtils.readFile(TutorialDataJsonFile);

        try {
            myTutorialsUrlJsonObj = new JSONObject(readTutorialJsonString);

        } catch (JSONException e) {
            e.printStackTrace();
            myTutorialsUrlJsonObj = null;
        }

        if (myTutorialsUrlJsonObj == null) {
            CommonUtils.showAlertDialogWithFinishActivity(TutorialsActivity.this, "Unable to load Tutorials files, Please reinstall application.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            return;
        }
        // Set only after a successful parse, so every path built afterwards points into the
        // English subfolder.
        myLanguageFolderName = "English";
        // Makes sure the English subfolder exists, so a download can open its ".tmp" file inside
        // it.
        CommonUtils.createExDirectory("English", this, CommonUtils.SDCardBasePath + "/Tutorial");

        addTutorialData();
    }

    /**
     * Same steps as callForEnglishTutorial, using tutorialsurlHi.json and the Hindi subfolder.
     */
    private void callForHindiTutorial()
    {
        myTutorialArrayList = new ArrayList<TutorialData>();

        myGridViewSelectTutorialsUrlList.invalidateViews();

        String TutorialBasePath = CommonUtils.SDCardBasePath + "/Tutorial";
        String TutorialDataJsonFile = TutorialBasePath + "/tutorialsurlHi.json";

        File JsonFileT = new File(TutorialDataJsonFile);
        AssetManager assetManagerT = getAssets();
        if (!JsonFileT.exists()) {
            CommonUtils.copyFilefromAsset(assetManagerT, "tutorialsurlHi.json", TutorialDataJsonFile, "Data");
        }

        String readTutorialJsonString = CommonUtils.readFile(TutorialDataJsonFile);

        try {
            myTutorialsUrlJsonObj = new JSONObject(readTutorialJsonString);

        } catch (JSONException e) {
            e.printStackTrace();
            myTutorialsUrlJsonObj = null;
        }

        if (myTutorialsUrlJsonObj == null) {
            CommonUtils.showAlertDialogWithFinishActivity(TutorialsActivity.this, "Unable to load Tutorials files, Please reinstall application.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            return;
        }
        // Set only after a successful parse, so every path built afterwards points into the Hindi
        // subfolder.
        myLanguageFolderName = "Hindi";

        CommonUtils.createExDirectory("Hindi", this, CommonUtils.SDCardBasePath + "/Tutorial");
        
        addTutorialData();
    }


    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * Request codes 121 and 122 are handled the same way: when the child activity returns
     * AutoCloseApp true, this activity returns it to its own caller and finishes, so the whole
     * chain closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Close this activity from here if user asked to close app
        if (requestCode == 121) {
            if (data != null && data.getBooleanExtra("AutoCloseApp", false)) {
                Intent data1 = new Intent();
                data1.putExtra("AutoCloseApp", true);
                setResult(RESULT_OK, data1);
                finish();
            }
        } else if (requestCode == 122) {
            if (data != null && data.getBooleanExtra("AutoCloseApp", false)) {
                Intent data1 = new Intent();
                data1.putExtra("AutoCloseApp", true);
                setResult(RESULT_OK, data1);
                finish();
            }
        }
    }


    //Button bar click event
    @Override
    public void FragmentButtonClickOneComplete(String fragmentName, String actionName, View button) {

    }

    //Button bar click event
    @Override
    public void FragmentButtonClickTwoComplete(String fragmentname, String actionName, View button) {


    }

    //Button bar click event: switch to English tutorials
    @Override
    public void FragmentButtonClickThreeComplete(String fragmentName, String actionName, View button) {
        // Acts only on a button tagged "english"; untagged buttons and other tags do nothing.
        if (button.getTag(R.string.view_click) != null) {
            String val = button.getTag(R.string.view_click).toString();

            if (val.equals("english")) {

                // Rebuilds the bar JSON with the button whose Id is "3" given the selected
                // background, then re-initializes the fragment in place.
                String getstring2 = CommonUtils.updateView(myGetFragmentstring, "Id", "3",
                        "BackgroundImage", "toolbar_blank_button",
                        "toolbar_blank_button_selected");
                if (getstring2 != null && !getstring2.isEmpty()) {
                    ButtonsFragment newFragmentBT = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);

                    newFragmentBT.initializeFragment(getstring2);
                }

                callForEnglishTutorial();

                // callForEnglishTutorial redrew the grid before its rows were added, so a second
                // redraw is needed to show them.
                myGridViewSelectTutorialsUrlList.invalidateViews();

            }
        }
    }

    //Button bar click event
    @Override
    public void FragmentButtonClickFourComplete(String buttonid, String buttonbackgroundImage, View button) {

    }

    //Button bar click event: switch to Hindi tutorials
    @Override
    public void FragmentButtonClickFiveComplete(String fragmentName, String actionName, View button) {
        // Acts only on a button tagged "hindi"; untagged buttons and other tags do nothing.
        if (button.getTag(R.string.view_click) != null) {
            String val = button.getTag(R.string.view_click).toString();

            if (val.equals("hindi")) {

                // Same as the English case, but marks the button whose Id is "5" as selected.
                String getstring2 = CommonUtils.updateView(myGetFragmentstring, "Id", "5",
                        "BackgroundImage", "toolbar_blank_button",
                        "toolbar_blank_button_selected");
                if (getstring2 != null && !getstring2.isEmpty()) {
                    ButtonsFragment newFragmentBT = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);

                    newFragmentBT.initializeFragment(getstring2);
                }

                callForHindiTutorial();

                // Redraws the grid after callForHindiTutorial has filled the new list.
                myGridViewSelectTutorialsUrlList.invalidateViews();
            }
        }
    }


    /**
     * One grid row: Url is used as the video id in share text, and DownloadUrl is both the
     * download source and, through its last segment, the local file name.
     */
    private class TutorialData
    {
        public String tutorialTitle;
        public String tutorialUrl;
        public String tutorialDownloadUrl;
    }


    /**
     * Holds a row's child views after the first inflation, so recycled cells need no further
     * findViewById calls.
     */
    class ViewHolder {
        private TextView myTextViewTutorialTitle;
        private ImageView myImageViewTutorialImage;
        private ImageView myImageViewTutorialdownloadImage;
        private ImageView myImageViewTutorialLightdownloadImage;
        private ImageView myImageViewTutorialShareImage;
    }

    /**
     * Serves myTutorialArrayList to the grid, reading the field on each call so a replaced list
     * appears after invalidateViews.
     */
    private class TutorialAdepter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TutorialAdepter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myTutorialArrayList.size();
        }


        @Override
        public Object getItem(int position) {
            return myTutorialArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the list is never reordered in place, only replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views
            // to avoid unneccesary calls to findViewById() on each row.
            if (convertView == null) {
                // Inflated without a parent, so the root layout parameters in the item layout are
                // not applied.
                convertView = mInflater.inflate(
                        R.layout.tutorials_item_layout, null);

                // Creates a ViewHolder and store references to the children views
                ViewHolder holder = new ViewHolder();

                holder.myTextViewTutorialTitle = (TextView) convertView
                        .findViewById(R.id.textViewTutorialTitle);
                holder.myImageViewTutorialImage = (ImageView) convertView
                        .findViewById(R.id.imageViewTutorialImage);
                holder.myImageViewTutorialdownloadImage = (ImageView) convertView
                        .findViewById(R.id.imageViewTutorialdownloadImage);
                holder.myImageViewTutorialLightdownloadImage = (ImageView) convertView
                        .findViewById(R.id.imageViewTutorialLightdownloadImage);
                holder.myImageViewTutorialShareImage = (ImageView) convertView
                        .findViewById(R.id.imageViewTutorialShareImage);

                convertView.setTag(holder);
            }

            if (convertView != null) {
                // Bind the data efficiently with the holder.
                ViewHolder holder = (ViewHolder) convertView.getTag();

                // Positions are tagged on every bind, since a recycled cell shows another row;
                // the icon listeners read that tag.
                holder.myImageViewTutorialdownloadImage.setTag(position);
                holder.myImageViewTutorialLightdownloadImage.setTag(position);
                holder.myImageViewTutorialShareImage.setTag(position);

                // The title comes from the JSON "Title" value, which is "" when the key is
                // missing.
                final String title = myTutorialArrayList.get(position).tutorialTitle;
                holder.myTextViewTutorialTitle.setText(title);


                String urlTu = myTutorialArrayList.get(position).tutorialDownloadUrl;
                File fupath = new File(urlTu);
                String tfilename = fupath.getName();

                String myBasePath = CommonUtils.SDCardBasePath + "/Tutorial" + "/" + myLanguageFolderName;
                // Same path rule as the item click handler, so the icon state below matches what a
                // tap will find on disk.
                String filePathString = myLanguageFolderName.isEmpty()?CommonUtils.SDCardBasePath + "/Tutorial" + "/" + tfilename: myBasePath + "/" + tfilename;

                File f1 = new File(filePathString);

                // A stored file shows the second icon and hides the first; a missing file shows
                // the opposite. Both icons open the same download dialog.
                if (f1.exists()) {
                    holder.myImageViewTutorialLightdownloadImage.setVisibility(View.VISIBLE);
                    holder.myImageViewTutorialdownloadImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.myImageViewTutorialLightdownloadImage.setVisibility(View.INVISIBLE);
                    holder.myImageViewTutorialdownloadImage.setVisibility(View.VISIBLE);
                }


                holder.myImageViewTutorialdownloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Reads the position tagged at bind time, not the final position captured
                        // when the listener was created.
                        int p = Integer.parseInt(arg0.getTag().toString());

                        downloadDialog(TutorialsActivity.this, p);
                    }
                });

                holder.myImageViewTutorialLightdownloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        int p = Integer.parseInt(arg0.getTag().toString());

                        downloadDialog(TutorialsActivity.this, p);
                    }
                });

                holder.myImageViewTutorialShareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        int p = Integer.parseInt(arg0.getTag().toString());


                        // Builds share text from the app name, the row title and a YouTube watch
                        // link: a Url of "abc123" ends in "watch?v=abc123".
                        String shareString = getResources().getString(R.string.app_name) + " tutorial for '" + myTutorialArrayList.get(p).tutorialTitle  + "' link: https://www.youtube.com/watch?v=" + myTutorialArrayList.get(p).tutorialUrl;
                        CommonUtils.shareDefaultAndroid(TutorialsActivity.this, "", shareString);


                    }
                });

            }

            return convertView;
        }

    }

    /**
     * Shows a title-less confirmation dialog for row thePosition: the download button starts
     * LongRunningTutorialDownload for that row, and cancel just closes the dialog.
     */
    private void downloadDialog(Context ctx, final int thePosition) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_tutorial);

        TextView textView = (TextView) dialog.findViewById(R.id.textViewDialogDownloadMsg);

        Button b2OK = dialog.findViewById(R.id.buttonDialogVideoDownload);
        Button b2Cancel = dialog.findViewById(R.id.buttonDialogVideoCancel);

        b2OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = myTutorialArrayList.get(thePosition).tutorialDownloadUrl;
                String sourceUrl = url;

                File ufile = new File(url);
                String tutorialFileUrl = ufile.getName();

                // Same path rule as the grid, so the finished file is found by the adapter and the
                // item click handler.
                String videoFilePath = myLanguageFolderName.isEmpty()?CommonUtils.SDCardBasePath + "/Tutorial" + "/" +  tutorialFileUrl:CommonUtils.SDCardBasePath + "/Tutorial" +"/" +myLanguageFolderName+ "/" + tutorialFileUrl;

                String destinationUrl = videoFilePath;

                // The non-empty "Please wait..." message makes the task show its progress dialog.
                LongRunningTutorialDownload mylongrunningtoupload = new TutorialsActivity.LongRunningTutorialDownload(TutorialsActivity.this, "Please wait...", sourceUrl, destinationUrl);
                mylongrunningtoupload.execute();

                // The dialog closes right after the task starts; the download continues in the
                // background.
                dialog.cancel();
            }
        });

        b2Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });


        dialog.show();
    }
}
