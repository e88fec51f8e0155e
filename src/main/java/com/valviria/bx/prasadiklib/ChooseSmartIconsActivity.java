/*
 * Lists the plain files directly inside each folder passed in "imageUrl" (sub-folders are not
 * entered) and offers them as a grid. onCreate fills mySmartIconPathList before the adapter is
 * set, and the adapter reads that list for its count, thumbnails and taps. When no file is found,
 * an error alert is shown instead of the grid. The caller's "id" extra is echoed back with a pick,
 * and every answer uses RESULT_OK.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The icon library: a grid of the image files in the folders given under "imageUrl". A pick
 * returns "selection" true with its path under "smartIcon_image_path"; back returns "selection"
 * false.
 */
public class ChooseSmartIconsActivity extends AppCompatActivity {

    GridView myGridViewChooseSmartIcons;
    ArrayList<String> mySmartIconPathList = new ArrayList<String>();
    String myId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_smart_icons);

        // setCommonVariables runs first so that the shared paths are set. closeOnCrashApp then
        // finishes this screen when the start-up device id is empty, as it is after the process
        // was lost.
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        ArrayList<String> myFolderList = getIntent().getStringArrayListExtra("imageUrl");
        myId = getIntent().getStringExtra("id");
        myGridViewChooseSmartIcons = (GridView) findViewById(R.id.gridViewChooseSmartIcons);

        if (myFolderList != null) {
            for (String folder : myFolderList) {
                // listFiles gives null for a missing or unreadable folder, so such a folder adds
                // nothing instead of throwing.
                File[] list = new File(folder).listFiles();
                if (list != null) {
                    for (File f : list) {
                        if (f.isFile()) {
                            mySmartIconPathList.add(f.getAbsolutePath());
                        }
                    }
                }
            }
        }

        findViewById(R.id.buttonBackChooseSmartIcons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        // An empty list, for example when no folders were passed, gets no adapter. The alert's
        // finishing flag is set instead.
        if (mySmartIconPathList.size() > 0) {
            myGridViewChooseSmartIcons.setAdapter(new SmartIconsAdapter());
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "9601 - Error: No icons found.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check is repeated here so that a screen resumed after the process was lost is
        // closed as well.
        CommonUtils.closeOnCrashApp(this);
    }

    class SmartIconsAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mySmartIconPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return mySmartIconPathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.clipart_item_layout, null);
            }
            ImageView imageViewClipart = (ImageView) convertView.findViewById(R.id.imageViewClipart);
            CommonUtils.loadImageWithGlide(ChooseSmartIconsActivity.this, imageViewClipart, mySmartIconPathList.get(position), R.drawable.default_thumb, R.drawable.damaged_image);
            // Recycled cells keep the listener of their first use, so the tag is reset on every
            // bind. onClick then reads the current position, not the one the cell was created for.
            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selection", true);
                    returnIntent.putExtra("smartIcon_image_path", mySmartIconPathList.get((Integer) view.getTag()));
                    // The caller's id is returned unchanged so that it can tell which of its
                    // fields asked for the icon.
                    returnIntent.putExtra("id", myId);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    private void backClicked() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selection", false);
        // A back press also returns RESULT_OK, so callers detect a cancel only by "selection"
        // being false.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
