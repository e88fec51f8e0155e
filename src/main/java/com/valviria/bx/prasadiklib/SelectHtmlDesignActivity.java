package com.valviria.bx.prasadiklib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectHtmlDesignActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    private ArrayList<File> myDesignDataArrayList = null;

    private Button myButtonSelectDesignBack;
    private GridView myGridViewSelectDesign;

    private SelectDesignAdapter mySelectDesignAdapter;
    private TextView myTextViewNoDesignsFound;

    private RelativeLayout myRelatvieLayoutViewPagerSelectDesignDisplay;
    private ImageView myImageViewSelectDesignDisplayNext, myImageViewSelectDesignDisplayPrevious, myImageViewSelectDesignDelete;
    private ViewPager myViewPagerSelectDesignDisplay;


    private String myGetFragmentString = "";

    // Variable store the position of File in ArrayList.
    private int mySelectedBrochureImagePosition = -1;

    // Variable used to store the Preview Design state.
    private boolean isPreviewDesign = false;

    private String mySpErrorPrefix = "17";

    /**
     * Preview Design Adapter.
     */
    private PreviewDesignAdapter myPreviewDesignAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_html_design);

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        initializeAllControls();
        setListenerToAllControls();

        // The fragment container is sized from the shared bottom bar height set up by
        // setCommonVariables above.
        FrameLayout aFrameLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams lp = aFrameLayout.getLayoutParams();
        lp.height = CommonUtils.cuBottomViewHeight;
        aFrameLayout.setLayoutParams(lp);

        // On recreation the fragment manager restores the buttons fragment, so it is added only on
        // first creation. The JSON is read either way, so later ReInitializeFragment calls
        // update the bar.
        // The same JSON is kept to rebuild the buttons when switching between grid and
        // preview.
        myGetFragmentString = CommonUtils.readFileFromAssets("SelectHtmlDesignFragmentJson.json", this);
        if (savedInstanceState == null) {

            ButtonsFragment aFragment = new ButtonsFragment();

            Bundle bundle = new Bundle();
            bundle.putString("fragmentString", myGetFragmentString);
            aFragment.setArguments(bundle);

            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, aFragment).commit();
        }

        loadDesigns();
        setDesignAdapter();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The designs are reloaded only when the web view reports that designs were synced.
        if (requestCode == 150 && data != null) {
            if (resultCode == RESULT_OK) {
                boolean isSync = data.getBooleanExtra("isSyncDesigns", false);
                if (isSync) {
                    loadDesigns();
                    myGridViewSelectDesign.invalidateViews();
                    // The pager adapter exists only while preview mode is on, so it is notified
                    // only then.
                    if (isPreviewDesign) {
                        myPreviewDesignAdapter.notifyDataSetChanged();
                    }
                    setDesignAdapter();
                }
            }
        }
    }

    /**
     * To load all Designs.
     */
    private void loadDesigns() {
        // A fresh list is built each time, so the grid and pager adapters, which read this field
        // directly, see the new contents after a reload.
        myDesignDataArrayList = new ArrayList<File>();

        String filePath = CommonUtils.SDCardBasePath + "/Designs";

        File file = new File(filePath);

        if (!file.exists()) {
            CommonUtils.copyFoldersFromAssets(getAssets(), this, "Designs", CommonUtils.SDCardBasePath + "/Designs");
        }

        try {
            // Get All folders from Design Directory.
            File[] dirs = file.listFiles();

            // listFiles() returns null when the folder is still missing or unreadable; the
            // resulting exception lands in the catch below and leaves the list empty.
            if (dirs.length > 0) {

                // Loop through each design folder.
                for (File imageFolderName : dirs) {

                    // Read Image inside that folder.
                    File[] imageFolderList = imageFolderName.listFiles();

                    // A plain file directly under Designs gives a null listing here and is
                    // skipped, so the scan goes on with the remaining folders.
                    if (imageFolderList != null && imageFolderList.length > 0) {

                        for (File singleImage : imageFolderList) {
                            String imageName = singleImage.getName();
                            // Only the design's own .png is its tile, not the .dgpng previews.
                            if (imageName.endsWith(".png")) {
                                myDesignDataArrayList.add(singleImage);
                            }
                        }

                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * To set the design adapter.
     */
    private void setDesignAdapter() {
        // The adapter is rebuilt on every load so the grid picks up added or deleted designs.
        if (myDesignDataArrayList.size() > 0) {
            myTextViewNoDesignsFound.setVisibility(View.GONE);
            mySelectDesignAdapter = new SelectDesignAdapter(SelectHtmlDesignActivity.this);
            myGridViewSelectDesign.setAdapter(mySelectDesignAdapter);
        }

        // Shows the empty message. The grid keeps its old adapter, which reads the now empty
        // list, so that adapter is told its data changed.
        if (myDesignDataArrayList.size() == 0 || myDesignDataArrayList.isEmpty()) {
            myTextViewNoDesignsFound.setVisibility(View.VISIBLE);
            if (mySelectDesignAdapter != null) {
                mySelectDesignAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void FragmentButtonClickOneComplete(String theTitle, String theName, View theView) {
        // Button one toggles between grid and pager preview. The pager adapter is recreated on
        // each switch into preview, so it starts at the first design.
        if (isPreviewDesign)
        {
            isPreviewDesign = false;

            myRelatvieLayoutViewPagerSelectDesignDisplay.setVisibility(View.INVISIBLE);
            myGridViewSelectDesign.setVisibility(View.VISIBLE);

            ReInitializeFragment(myGetFragmentString, false);
        }
        else
        {
            isPreviewDesign = true;

            myGridViewSelectDesign.setVisibility(View.INVISIBLE);

            ReInitializeFragment(myGetFragmentString, true);

            myRelatvieLayoutViewPagerSelectDesignDisplay.setVisibility(View.VISIBLE);
            myPreviewDesignAdapter = new PreviewDesignAdapter(SelectHtmlDesignActivity.this);
            myViewPagerSelectDesignDisplay.setAdapter(myPreviewDesignAdapter);
        }
    }

    @Override
    public void FragmentButtonClickTwoComplete(String theTitle, String theName, View theView) { }

    @Override
    public void FragmentButtonClickThreeComplete(String theTitle, String theName, View theView) {}

    @Override
    public void FragmentButtonClickFourComplete(String theTitle, String theName, View theView) { }

    @Override
    public void FragmentButtonClickFiveComplete(String theTitle, String theName, View theView) {
        if (CommonUtils.isConnected(SelectHtmlDesignActivity.this))
        {
            Intent intentCallWebView = new Intent(SelectHtmlDesignActivity.this, GetVisitingCardDesignWebView.class);
            // Request code 150 is the one onActivityResult checks to reload synced designs.
            startActivityForResult(intentCallWebView, 150);
        }
        else
        {
            CommonUtils.showAlertDialogWithFinishActivity(SelectHtmlDesignActivity.this, mySpErrorPrefix + "03 - Error: No Internet Connection.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Re Initializing fragment.
     *
     * @param theFragmentJson the fragment json to apply
     */
    private void ReInitializeFragment(String theFragmentJson, Boolean isPreviewDesign) {
        String aModifiedFragment = theFragmentJson;

        // Reads the field, not the parameter with the same name. The field has already been
        // toggled by the caller, so both carry the same value here.
        if (this.isPreviewDesign) {
            // In preview mode button 1 is relabeled "List" with a grid icon, so it works as the
            // way back to the grid.
            aModifiedFragment = CommonUtils.updateView(aModifiedFragment, "Id", "1", "ButtonTitle", "", "List");
            aModifiedFragment = CommonUtils.updateView(aModifiedFragment, "Id", "1", "ButtonImage", "", ":mipmap/ic_dg_grid");
        }

        try {
            JSONObject mainJsonObject = new JSONObject(aModifiedFragment);
        } catch (JSONException je) {
            String aMessage = mySpErrorPrefix + "01 - Error: while opening 'Select Design'.";
        }

        if (aModifiedFragment != null && aModifiedFragment.isEmpty() == false) {
            // Assumes the buttons fragment is already attached to frameLayoutContainer, which
            // onCreate or restored state ensures.
            ButtonsFragment aFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
            aFragment.initializeFragment(aModifiedFragment);
        }
    }

    /**
     * To initialize all the controls.
     */
    private void initializeAllControls() {
        myButtonSelectDesignBack = (Button) findViewById(R.id.buttonSelectDesignBack);
        myTextViewNoDesignsFound = (TextView) findViewById(R.id.textViewNoDesignsFound);

        myRelatvieLayoutViewPagerSelectDesignDisplay = (RelativeLayout) findViewById(R.id.relatvieLayoutViewPagerSelectDesignDisplay);
        myViewPagerSelectDesignDisplay = (ViewPager) findViewById(R.id.viewPagerSelectDesignDisplay);
        myImageViewSelectDesignDisplayNext = (ImageView) findViewById(R.id.imageViewSelectDesignDisplayNext);
        myImageViewSelectDesignDisplayPrevious = (ImageView) findViewById(R.id.imageViewSelectDesignDisplayPrevious);
        myImageViewSelectDesignDelete = (ImageView) findViewById(R.id.imageViewSelectDesignDelete);

        myGridViewSelectDesign = (GridView) findViewById(R.id.gridViewSelectDesign);
    }

    /**
     * To set the all click listner.
     */
    private void setListenerToAllControls() {

        //Capture button click
        myImageViewSelectDesignDisplayPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The position is taken from the page shown, so page swipes are followed too.
                mySelectedBrochureImagePosition = myViewPagerSelectDesignDisplay.getCurrentItem();
                if (mySelectedBrochureImagePosition > 0) {
                    mySelectedBrochureImagePosition = mySelectedBrochureImagePosition - 1;

                    setNextPreviousArrowVisibility();
                }

                myViewPagerSelectDesignDisplay.setCurrentItem(mySelectedBrochureImagePosition);
            }
        });

        //Capture button click
        myImageViewSelectDesignDisplayNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mySelectedBrochureImagePosition = myViewPagerSelectDesignDisplay.getCurrentItem();
                // Stops at the last index so setCurrentItem stays within the list.
                if (mySelectedBrochureImagePosition < myDesignDataArrayList.size() - 1) {
                    mySelectedBrochureImagePosition = mySelectedBrochureImagePosition + 1;

                    setNextPreviousArrowVisibility();
                }

                myViewPagerSelectDesignDisplay.setCurrentItem(mySelectedBrochureImagePosition);
            }
        });

        myButtonSelectDesignBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        myGridViewSelectDesign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                callVisitingCardWebViewActivity(position);
            }
        });

        myGridViewSelectDesign.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long l) {

                String aImagePath = myDesignDataArrayList.get(index).toString();

                String folderName = "";

                try {
                    String[] separated = aImagePath.split("/");
                    if (separated != null) {
                        // Takes the parent folder of the image, which is the design folder that is
                        // deleted. A path with fewer than two parts throws here, leaving
                        // folderName empty.
                        folderName = separated[separated.length - 2];
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // With an empty folderName this points at the Designs folder itself.
                String theImagePath = CommonUtils.SDCardBasePath + "/Designs/" + folderName;

                deleteMessageDialog(SelectHtmlDesignActivity.this, theImagePath);

                return true;
            }
        });
    }

    private void callVisitingCardWebViewActivity(int position) {
        // Any companyTemp.json left in the private "Company" folder is removed before a design is
        // opened, so the next screen does not read data from an earlier run.
        File jsonOutputfile = getDir("Company", 0);
        File file = new File(jsonOutputfile, "companyTemp.json");
        //Check that file exists or not. If exists delete it.
        if (file.exists()) {
            CommonUtils.DeleteRecursiveFolder(file, true, true);
        }

        // The absolute path of the design PNG is what the next screen receives as "imagePath".
        String aImagePath = myDesignDataArrayList.get(position).toString();
        Intent intent = new Intent(SelectHtmlDesignActivity.this, VisitingCardWebViewActivity.class);
        intent.putExtra("imagePath", aImagePath);
        startActivity(intent);
    }

    /**
     * To display the delete dialog box when the user long-presses a design.
     *
     * @param context      the dialog context
     * @param theImagePath the design folder to delete
     */
    private void deleteMessageDialog(Context context, String theImagePath) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_message);
        TextView aTextViewDeleteMessage = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);

        Button aButtonDelete = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button aButtonCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);

        aButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                //Delete the design folder from Sd card.
                CommonUtils.DeleteRecursiveFolder(new File(theImagePath), true, true);
                dialog.dismiss();

                //Create Adapter with remaining images.
                loadDesigns();
                setDesignAdapter();
            }
        });

        aButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so the backClick after it calls
        // finish a second time on an activity that is already finishing.
        super.onBackPressed();
        backClick();
    }

    private void backClick() {
        finish();
    }

    /**
     * To Set the visibility of Next and previous arrow on the basis of index.
     */
    private void setNextPreviousArrowVisibility() {
        if (mySelectedBrochureImagePosition > 0) {
            myImageViewSelectDesignDisplayPrevious.setVisibility(View.VISIBLE);
        } else {
            myImageViewSelectDesignDisplayPrevious.setVisibility(View.INVISIBLE);
        }

        // Next is shown only when a later item exists. At -1 it stays hidden even if the list has
        // items.
        if (mySelectedBrochureImagePosition > -1 && mySelectedBrochureImagePosition < myDesignDataArrayList.size() - 1) {
            myImageViewSelectDesignDisplayNext.setVisibility(View.VISIBLE);
        } else {
            myImageViewSelectDesignDisplayNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * To resizing the image file b/c need to reduce the memory allocation to prevent the crash.
     *
     * @param f             the image file
     * @param REQUIRED_SIZE the minimum size to keep for width and height
     * @return the decoded bitmap, or null if the file is not found
     */

    private Bitmap decodeFile(File f, int REQUIRED_SIZE) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only width and height are read in this pass; no pixels are allocated, so the real
            // size is known before any memory is committed.
            o.inJustDecodeBounds = true;
            try (FileInputStream aBoundsStream = new FileInputStream(f)) {
                BitmapFactory.decodeStream(aBoundsStream, null, o);
            }

            // Find the correct scale value. It should be the power of 2.

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves both sides until one more halving would drop either below REQUIRED_SIZE, so
            // the sample size is a power of two. For example, 3000x2000 with 700 gives 1500x1000
            // and scale 2, because a further halving would make the height 500.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            // The file is opened a second time because the first stream has already been consumed
            // by the bounds pass.
            Bitmap bitmap;
            try (FileInputStream aDecodeStream = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(aDecodeStream, null, o2);
            }

            return bitmap;

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // Returned when the file cannot be opened, so the pager page then shows no image.
        return null;
    }

    /**
     * PagerAdapter to show the Design Images.
     */
    private class PreviewDesignAdapter extends PagerAdapter {
        private LayoutInflater inflater = null;

        // Declare variables
        Context context;

        public PreviewDesignAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return myDesignDataArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so identity is the match test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.pager_item_layout, container, false);

            //For Displaying the Images.
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewBroucherImage);
            ImageView imageViewDesignDeleteSelection = (ImageView) itemView.findViewById(R.id.imageViewDesignDeleteSelection);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callVisitingCardWebViewActivity(position);
                }
            });

            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            String aPath = String.valueOf(myDesignDataArrayList.get(position));
            File file = new File(aPath);

            // Downsampled so each side stays at 700 pixels or more, which keeps pager memory low
            // for large images.
            imageView.setImageBitmap(decodeFile(file, 700));

            itemView.setTag(position);
            // Add the item view to the ViewPager
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the item view from the ViewPager
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * View Holder for Select Design Objects
     */
    private class ViewHolder {
        ImageView myImageViewBackground, imageViewDesignDeleteSelection;
        TextView myTextViewDesignName;
    }

    /**
     * An adapter to show the designs.
     */
    private class SelectDesignAdapter extends BaseAdapter {
        private Context myContext;
        private LayoutInflater mInflater;

        /**
         * The constructor of the adapter.
         *
         * @param context the adapter context
         */

        public SelectDesignAdapter(Context context) {
            myContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Gets the count of the design files in the adapter.
         */

        @Override
        public int getCount() {
            return myDesignDataArrayList.size();
        }

        /**
         * Gets the design file from the position.
         */

        @Override
        public Object getItem(int position) {
            return myDesignDataArrayList.get(position);
        }

        /**
         * Gets the id of the object from the position.
         */

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Gets the view.
         */


        @Override
        public View getView(int position, View convertview, ViewGroup parent) {

            ViewHolder holder;
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            if (convertview == null) {
                // Views are inflated once and then reused through the ViewHolder kept in the tag.
                convertview = mInflater.inflate(R.layout.background_item_grid, null);
                holder = new ViewHolder();

                // Creates a holder
                holder.myImageViewBackground = (ImageView) convertview.findViewById(R.id.imageViewDesignItem);
                holder.myTextViewDesignName = (TextView) convertview.findViewById(R.id.textViewDesignName);

                convertview.setTag(holder);
            }
            // Always true at this point, since a missing view was inflated above.
            if (convertview != null) {
                holder = (ViewHolder) convertview.getTag();

                // Showing the design images from the Designs folder.
                String aImagePath = myDesignDataArrayList.get(position).toString();
                File file = myDesignDataArrayList.get(position);
                String fileName = file.getName();

                String folderName = "";

                try {
                    String[] separated = aImagePath.split("/");
                    if (separated != null) {
                        // The label is the name of the folder that holds the image.
                        folderName = separated[separated.length - 2];
                        holder.myTextViewDesignName.setText(folderName);
                    }

                    // Glide loads and scales the thumbnail off the main thread, so the grid does
                    // not decode full images itself.
                    Glide.with(myContext)
                            .load(aImagePath)
                            .into(holder.myImageViewBackground);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return convertview;
        }
    }
}
