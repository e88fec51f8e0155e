/*
 * Shows a grid of background images from one theme folder, lets the user pick one, and hands the
 * chosen path back to the caller in the result intent. onCreate reads the title and folder name
 * from the extras. It lists the matching folder under the external root, then appends entries from
 * the same theme folder in the bundled assets, so the adapter reads one mixed list by position. A
 * bottom buttons fragment offers a gallery pick, whose answer is handled in onActivityResult.
 * Back, grid pick and gallery pick all finish with RESULT_OK, and the "selection" extra tells the
 * caller whether a value was chosen.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class SmilyBackgroundActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler{

    GridView myGridViewClipart;
    ArrayList<String> myClipartDataArrayList;
    TextView myTextViewTitleClipartSelection;
    FrameLayout myFrameLayoutContainer;

    String myGetFragmentString;
    /**
     * Set from CommonUtils.RootExPath in onCreate; the adapter uses it as a prefix test to tell
     * device files from asset paths.
     */
    String root_sd = "";
    String myTitle =  "";
    /**
     * Folder name under Themes; onCreate calls equals on it, so the launching intent must carry
     * "load_from_path".
     */
    String myLoadFromPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smily_background);
        // With no extras the title stays an empty string.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            myTitle = b.getString("smily_bg_title");
            myLoadFromPath = b.getString("load_from_path");
        }
        root_sd = CommonUtils.RootExPath;
        myGridViewClipart = (GridView)findViewById(R.id.gridViewSmilyBackground);
        myFrameLayoutContainer = (FrameLayout)findViewById(R.id.frameLayoutContainer);
        myTextViewTitleClipartSelection = (TextView)findViewById(R.id.textViewTitleSmilyBackground);

        myGetFragmentString = CommonUtils.readFileFromAssets("SmilyBackgroundFragmentJson.json", this);
        // Same view as myFrameLayoutContainer; its height is set to the shared bottom-view height
        // before the fragment is placed in it.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = CommonUtils.cuBottomViewHeight;
        frameLayout.setLayoutParams(params);
        // The fragment gets the JSON read from assets under "fragmentString", and its button
        // presses arrive in the FragmentButtonClick methods below.
        ButtonsFragment fragment = new ButtonsFragment();
        Bundle args = new Bundle();
        args.putString("fragmentString", myGetFragmentString);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, fragment).commit();

        // For the clipart folder the bottom buttons are hidden, so the gallery option is only
        // offered for other folders.
        if (myLoadFromPath.equals(CommonUtils.ClipartFolderName)) {
            frameLayout.setVisibility(View.GONE);
        } else {
            frameLayout.setVisibility(View.VISIBLE);
        }
        myClipartDataArrayList = new ArrayList<String>();
        myTextViewTitleClipartSelection.setText(myTitle);
        // Resolves to root/AppFolderName/VersionFolderName/Themes/folder; listFiles gives null for
        // a missing directory, which leaves the list empty, and subdirectories are skipped.
        File file2 = new File(root_sd, CommonUtils.AppFolderName + "/" + CommonUtils.VersionFolderName + "/Themes/" + myLoadFromPath);
        File list[] = file2.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile()) {
                    String path = f.getAbsolutePath();
                    myClipartDataArrayList.add(path);
                }
            }
        }

        // Asset entries are stored as relative paths such as "BMX-Demo/Themes/folder/a.png"; they
        // lack the root_sd prefix, which is how the adapter knows to load them through the bundle
        // path. A failed listing is printed and ignored, keeping any device files already added.
        try {
            String _path = "BMX-Demo/Themes/" + myLoadFromPath;
            String[] fileList;
            fileList = getAssets().list(_path);
            for (String str3 : fileList) {
                String str4 = _path + "/" + str3;
                myClipartDataArrayList.add(str4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.buttonBackSmilyBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });
        // With nothing from either source an error dialog is shown in place of the grid.
        if (myClipartDataArrayList.size() > 0) {
            SmilyBackgroundActivity.ClipartDataAdapter adapter = new SmilyBackgroundActivity.ClipartDataAdapter();
            myGridViewClipart.setAdapter(adapter);
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "2600 - Error: No files found.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Serves the combined path list to the grid; each cell loads its image and, when tapped,
     * returns that path and closes the activity.
     */
    public class ClipartDataAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Converted from 200 dp but never below 150 pixels, e.g. a conversion giving 120 yields
         * 150.
         */
        int myGridViewItemHeight = Math.max(CommonUtils.dpsToPixal(SmilyBackgroundActivity.this, 200), 150);

        public ClipartDataAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycles an existing cell when the grid offers one, inflating only when needed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.clipart_item_layout, null);
            }
            ImageView imageViewClipart = (ImageView) convertView.findViewById(R.id.imageViewClipart);
            int backgroundResource = R.drawable.default_thumb;
            int errorResource = R.drawable.damaged_image;

            // Entries outside the external root are asset paths, loaded through the bundle path
            if (!myClipartDataArrayList.get(position).toString().startsWith(root_sd)) {
                CommonUtils.loadImageWithGlideWithoutCache(SmilyBackgroundActivity.this, imageViewClipart, getResources().getString(R.string.bundle_path) + "/" + myClipartDataArrayList.get(position).toString(), backgroundResource);
            } else {
                CommonUtils.loadImageWithGlide(SmilyBackgroundActivity.this, imageViewClipart, myClipartDataArrayList.get(position).toString(), backgroundResource, errorResource);
            }
            // The position is stored on the view so the click handler reads the current one, even
            // after the cell has been recycled for another row.
            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    String path = myClipartDataArrayList.get(position).toString();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selection", true);
                    returnIntent.putExtra("Value", path);
                    // Returns the tapped path under "Value" with "selection" set to true.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 701 is handled, and only when data is present and the result is OK;
        // other results leave the screen open silently.
        if (requestCode == 701) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    // The returned URI is turned into a file path; a null or empty path shows a
                    // toast and keeps the activity open for another try.
                    String imagePath = CommonUtils.getPath(SmilyBackgroundActivity.this, data.getData());
                    System.out.println("imagepath........" + imagePath);
                    if (imagePath != null && !imagePath.isEmpty()) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("selection", true);
                        returnIntent.putExtra("Value", imagePath);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(this, "Error - 6006 : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    /**
     * Reports RESULT_OK even on cancel, so callers must read the "selection" extra rather than the
     * result code.
     */
    private void backClicked() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selection", false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void FragmentButtonClickOneComplete(String PressedButtonName, String SelectedOption, View ParentView) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String PressedButtonName, String SelectedOption, View ParentView) {

    }

    /**
     * Only the third button has an action, opening the gallery; the other button callbacks do
     * nothing here.
     */
    @Override
    public void FragmentButtonClickThreeComplete(String PressedButtonName, String SelectedOption, View ParentView) {
        CommonUtils.callToGallery(this);
    }

    @Override
    public void FragmentButtonClickFourComplete(String PressedButtonName, String SelectedOption, View ParentView) {

    }

    @Override
    public void FragmentButtonClickFiveComplete(String PressedButtonName, String SelectedOption, View ParentView) {

    }
}
