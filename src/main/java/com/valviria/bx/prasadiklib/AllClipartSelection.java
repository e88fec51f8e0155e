/*
 * Lets the user pick one clipart image from a grid grouped under sticky category headers, and
 * hands the chosen path back to the calling activity. onCreate reads the intent extras and parses
 * a folder-tree JSON file, then starts a background task that walks the tree through
 * recursiveLoadClipart. For each leaf folder the walk appends image paths to one flat list, first
 * from the app folder on storage and then from bundled assets, and records a header with the
 * category name and how many of those paths it owns. The adapter shows the flat list in order and
 * uses each header's count to cut it into sections, so paths and headers must be appended in the
 * same order. Back, or a tap on an image, finishes the activity with a result whose boolean
 * "selection" extra tells the caller whether a value was picked.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllClipartSelection extends AppCompatActivity {
    private GridView myGridViewAllClipart;
    private TextView myTextViewTitleClipartSelection;

    /**
     * Flat list of every clipart path in display order; storage entries are absolute paths and
     * asset entries are paths relative to the asset root.
     */
    private ArrayList<String> myClipartDataArrayList;
    /**
     * One entry per leaf folder that yielded files, in the same order as their paths in
     * myClipartDataArrayList; each noOfFiles counts exactly the paths appended while that header
     * was being built.
     */
    private ArrayList<ClipartHeaderData> myClipartHeaderArrayList;
    /**
     * Root of the parsed folder tree; it stays null when the file reads as empty or fails to
     * parse, and doInBackground reports that as a load failure.
     */
    private JSONObject myProductFoldersJsonObject;

    /**
     * Storage root taken from CommonUtils; the adapter also uses it as a prefix to tell storage
     * paths from asset paths.
     */
    private String root_sd = "";
    private String myTitle = "";
    private String myType = "";
    /**
     * Id from the intent extras; it is the last subfolder name under every category folder and is
     * returned with the selection.
     */
    private String myId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_clipart_selection);

        Bundle b = getIntent().getExtras();
        String fieldData = "";
        if (b != null) {
            fieldData = b.getString("fieldData");
            myTitle = b.getString("cliaprt_title");
            myId = b.getString("Id");
            myType = b.getString("Type");
        }

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        root_sd = CommonUtils.RootExPath;

        myGridViewAllClipart = (GridView) findViewById(R.id.gridViewClipart);
        myTextViewTitleClipartSelection = (TextView) findViewById(R.id.textViewTitleClipartSelection);

        myClipartDataArrayList = new ArrayList<String>();
        myClipartHeaderArrayList = new ArrayList<ClipartHeaderData>();

        myTextViewTitleClipartSelection.setText(myTitle);

        // The greeting folder JSON is the default; only the "Brochures" type switches to the
        // brochure folder JSON.
        String myJsonFile = CommonUtils.GreetingFolderJsonFileName;

        if (CommonUtils.SelectedType.equals("Brochures")) {
            myJsonFile = CommonUtils.BrouchureFolderJsonFileName;
        }

        String json = "";
        json = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/ProductJson/" + myJsonFile);

        // An empty read skips parsing and a parse error is only printed, so in both cases the JSON
        // object stays null for the background task to detect.
        if (! json.isEmpty()) {
            try {
                myProductFoldersJsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.buttonBackClipartSelection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        // Loading runs off the UI thread behind a progress dialog the user cannot cancel; the grid
        // or an error alert is shown in onPostExecute.
        LongRunningLoadClipart loadClipart = new LongRunningLoadClipart(this, "Please wait...");
        loadClipart.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * Walks one level of the folder JSON depth-first: an entry with a non-empty "Folders" value
     * recurses with its path as the new parent, and an entry without one is a leaf whose files
     * become one header section. The try wraps the whole loop, so an exception in one entry skips
     * the rest of that level, while sections already added stay in the lists.
     */
    private void recursiveLoadClipart(JSONArray productFoldersJsonArray, String parentFolderPath) {
        try {
            for (int i = 0; i < productFoldersJsonArray.length(); i++) {
                JSONObject lineItem = productFoldersJsonArray.getJSONObject(i);

                String folderName = CommonUtils.getStringFromJson(lineItem,"Name", "");
                String fileId = myId;

                // Split the folder's own name (before any parent path is prepended)
                String [] folderSplit = folderName.split("@");

                // With the unicode structure, Name is split on "@" and only the third part becomes
                // the path segment; for example "a@b@c@d" under parent "x" gives "x/c". Otherwise
                // the full name is appended to the parent path.
                if (CommonUtils.IsUnicodeFolderStructure) {
                    if (parentFolderPath.isEmpty()) {
                        folderName = folderSplit[2];
                    } else {
                        folderName = parentFolderPath + "/" + folderSplit[2];
                    }
                } else {
                    if (! parentFolderPath.isEmpty()) {
                        folderName = parentFolderPath + "/" + folderName;
                    }
                }

                // Folders is read as a string only to test whether it is present; the recursion
                // reads it again as an array, and a value that is not an array throws and ends
                // this level.
                String folders = CommonUtils.getStringFromJson(lineItem, "Folders", "");

                if (folders.isEmpty()) {
                    // Leaf folder on storage: <root>/<app folder>/<version
                    // folder>/Themes/<Type>/<selected type>/<folder path>; recursiveLoadFiles then
                    // adds the Id subfolder.
                    File clipartDir = new File(root_sd,
                            CommonUtils.AppFolderName + "/" +
                            CommonUtils.VersionFolderName + "/Themes/" + myType + "/" +
                            CommonUtils.SelectedType + "/" + folderName);

                    ClipartHeaderData clipartHeaderData = new ClipartHeaderData();
                    clipartHeaderData.noOfFiles = 0;

                    // A name without "@" is used as the label unchanged; otherwise the fourth "@"
                    // part is the label, so "a@b@c@d" shows "d".
                    if (folderSplit.length == 1) {
                        clipartHeaderData.categoryName = folderSplit[0];
                    } else {
                        clipartHeaderData.categoryName = folderSplit[3];
                    }

                    // Load clipart from the app folder first, then from assets
                    clipartHeaderData = recursiveLoadFiles(clipartDir.getAbsolutePath(), fileId, clipartHeaderData);
                    clipartHeaderData = assetsFile(folderName, fileId, clipartHeaderData);

                    // A leaf with no files on storage or in assets gets no header, so no empty
                    // section appears in the grid.
                    if (clipartHeaderData.noOfFiles > 0){
                        myClipartHeaderArrayList.add(clipartHeaderData);
                    }
                } else {
                   recursiveLoadClipart (lineItem.getJSONArray(("Folders")), folderName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the asset folder Themes/<Type>/<selected type>/<folder path>/<fileId> under the
     * bundled asset root and appends each entry as a relative asset path, counting it in the
     * header; a listing error is printed and leaves the header as it was.
     */
    private ClipartHeaderData assetsFile(String folderName, String fileId, ClipartHeaderData clipartHeaderData) {
        try {
            String assetPath = "BMX-Demo/Themes/" + myType + "/" + CommonUtils.SelectedType + "/" + folderName + "/" + fileId;

            for(String assetFileName: getAssets().list(assetPath)){
                clipartHeaderData.noOfFiles++;

                myClipartDataArrayList.add (assetPath + "/" + assetFileName);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return clipartHeaderData;
    }

    /**
     * Reads only one level: it lists source/fileId and appends the absolute path of each regular
     * file, skipping subdirectories; a missing or unreadable directory gives a null listing and
     * adds nothing.
     */
    private ClipartHeaderData recursiveLoadFiles(String source, String fileId, ClipartHeaderData clipartHeaderData) {
        File baseDir = new File(source + "/" + fileId);
        File[] listFile = baseDir.listFiles();

        if (listFile != null) {
            for (File file: listFile) {
                if (file.isFile()) {
                    myClipartDataArrayList.add(file.getAbsolutePath());
                    clipartHeaderData.noOfFiles++;
                }
            }
        }

        return clipartHeaderData;
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    /**
     * Returns RESULT_OK with selection set to false, so the caller has to check the selection
     * extra to tell a back press from a pick.
     */
    private void backClicked() {
        Intent mIntent = new Intent();
        mIntent.putExtra("selection", false);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    public class LongRunningLoadClipart extends AsyncTask<String, String, Boolean> {
        protected Context ctx;
        protected ProgressDialog progressDlg;

        public LongRunningLoadClipart(Context context, String message) {
            this.ctx = context;

            progressDlg = new ProgressDialog(ctx, 2);
            progressDlg.setMessage(message);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDlg.show();
        }

        /**
         * The parameters are unused. Returns false when the JSON was not loaded or lacks a
         * "Folders" array; errors inside single entries are caught in recursiveLoadClipart and
         * still end with true.
         */
        @Override
        protected Boolean doInBackground(String... urls) {
            Boolean success = true;

            // The product JSON could not be read or parsed
            if (myProductFoldersJsonObject == null) {
                return false;
            }

            try {
                JSONArray lines = myProductFoldersJsonObject.getJSONArray("Folders");
                recursiveLoadClipart(lines, "");
            } catch (JSONException e) {
                success = false;
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is cancelled before either result path, so it never stays over the grid
            // or the alert.
            progressDlg.cancel();

            if (result == true) {
                // A walk that succeeded but found no files gets its own message, separate from the
                // failed-load message below.
                if (myClipartDataArrayList.size() > 0) {
                    // Initialize and set grid adapter
                    ClipartDataAdapter clipartDataAdapter = new ClipartDataAdapter();
                    myGridViewAllClipart.setAdapter (clipartDataAdapter);
                } else {
                    String msg = "2501 - Error: No Clipart files found.";

                    CommonUtils.showAlertDialogWithFinishActivity(ctx, msg, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                }
            } else {
                String msg = "2502 - Error: Unable to load Cipart files.";

                CommonUtils.showAlertDialogWithFinishActivity(ctx, msg, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            }
        }
    }

    class ClipartHeaderData {
        int noOfFiles = 0;
        String categoryName = "";
    }

    /**
     * Sticky header grid adapter: items are the flat path list, and header n covers the next
     * getCountForHeader(n) items after those of earlier headers. For example, headers with counts
     * 3 and 2 put items 0 to 2 under the first and items 3 and 4 under the second.
     */
    public class ClipartDataAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        private LayoutInflater inflater=null;
        int categoryCount = 0;
        int noOfFilesCount = 0;

        public ClipartDataAdapter(){
            inflater = (LayoutInflater)AllClipartSelection.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return myClipartDataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.clipart_item_layout, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewClipart);
            TextView textView = (TextView) convertView.findViewById(R.id.textViewCategoryName);

            int defaultImage = R.drawable.default_thumb;
            int damagedImage = R.drawable.damaged_image;

            // The root_sd prefix separates storage files from asset entries, which are relative
            // and need the bundle path prepended before loading.
            if (! myClipartDataArrayList.get(position).toString().startsWith(root_sd)) {
                // Asset paths are loaded relative to the bundle path
                CommonUtils.loadImageWithGlideWithoutCache(AllClipartSelection.this, imageView,
                        getResources().getString(R.string.bundle_path) + "/" +
                        myClipartDataArrayList.get(position).toString(), defaultImage);
            } else {
                CommonUtils.loadImageWithGlideWithoutCache(AllClipartSelection.this, imageView,
                        myClipartDataArrayList.get(position).toString(), defaultImage);
            }

            // The tag is written on every bind, since a recycled view may still carry the position
            // it was last bound to.
            convertView.setTag(position);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int thePosition  = Integer.parseInt (v.getTag().toString());

                    String value = myClipartDataArrayList.get (position).toString();

                    // Sends back the tapped path with selection set to true and the Id received at
                    // start, then closes the activity.
                    Intent output = new Intent();
                    output.putExtra("selection",true);
                    output.putExtra("Value", value);
                    output.putExtra("Id", myId);
                    setResult(RESULT_OK, output);

                    AllClipartSelection.this.finish();
                }
            });

            return convertView;
        }

        protected class HeaderViewHolder {
            public TextView textView;
        }

        @Override
        public int getCountForHeader(int header) {
            return myClipartHeaderArrayList.get(header).noOfFiles;
        }

        @Override
        public int getNumHeaders() {
            return myClipartHeaderArrayList.size();
        }

        @Override
        public View getHeaderView(int header, View convertView, ViewGroup parent) {
            // Header views keep their TextView in a holder tag, so the lookup runs only when a
            // header is first inflated.
            AllClipartSelection.ClipartDataAdapter.HeaderViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_header, parent, false);
                holder = new AllClipartSelection.ClipartDataAdapter.HeaderViewHolder();
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (AllClipartSelection.ClipartDataAdapter.HeaderViewHolder) convertView.getTag();
            }

            holder.textView.setText(myClipartHeaderArrayList.get(header).categoryName.toString());
            return convertView;
        }
    }
}
