/*
 * Presents two tiles, one for video items and one for image items, whose labels depend on the
 * "category" extra. "Brochures" in any letter case selects brochure labels and hides both icons;
 * any other value selects greeting labels. Tapping a tile starts PhotoGalleryReceivePhotos for a
 * result, passing a header text chosen from the category and tile, the category itself and an
 * ImageDataListInfo; the back button closes the screen. A BaseAdapter with a ViewHolder inflates
 * category_item_layout grid cells from a list of DesktopGreetings.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class DesktopGreetingsActivity extends AppCompatActivity {

    private DesktopGreetingsAdapter myDesktopGreetingsAdapter;
    private GridView myGridViewDesktopGreetingList;
    /**
     * Starts null; getCount calls size on the list it is given, so it must be filled before an
     * adapter is built over it.
     */
    private ArrayList<DesktopGreetings> myDesktopGreetingsArrayList = null;
    private Button myButtonBackDesktopGreeting;
    private TextView myTextViewHeadingDesktopGreeting;
    private TextView myTextViewCategoryName;
    private ImageView myImageViewCategoryIcon;
    private TextView myTextViewImageGreetingsName;
    private LinearLayout myLinearLayoutVideoGreetings;
    private LinearLayout myLinearLayoutImageGreetings;
    private ImageView myimageViewImageGreetingsIcon;
    /**
     * myImageDataListInfo gets the images destination path in onCreate;
     * myImageDataListInfoForSendPhotos is the instance sent to the gallery screen.
     */
    private ImageDataListInfo myImageDataListInfo, myImageDataListInfoForSendPhotos;
    /**
     * These default to "" and stay that way when the intent has no extras. A bundle without the
     * category key also yields "" for myCategory, so the equalsIgnoreCase calls below do not throw.
     */
    String myCategory = "", myHeading = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop_greetings);
        CommonUtils.setCommonVariables(this, DesktopGreetingsActivity.this);
        CommonUtils.closeOnCrashApp(this);
        // Extras are null when the activity is started without any, and both fields then keep
        // their defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myCategory = extras.getString("category", "");
            // No default is given here, so a missing key leaves myHeading null.
            myHeading = extras.getString("ready_greeting_type");
        }

        myImageDataListInfo = new ImageDataListInfo();
        myImageDataListInfoForSendPhotos = new ImageDataListInfo();

        myGridViewDesktopGreetingList = findViewById(R.id.gridViewDesktopGreetingList);
        myLinearLayoutVideoGreetings = findViewById(R.id.linearLayoutVideoGreetings);
        myLinearLayoutImageGreetings = findViewById(R.id.linearLayoutImageGreetings);
        myTextViewCategoryName = findViewById(R.id.textViewCategoryName);
        myButtonBackDesktopGreeting = findViewById(R.id.buttonBackDesktopGreeting);
        myTextViewHeadingDesktopGreeting = findViewById(R.id.textViewHeadingDesktopGreeting);
        myImageViewCategoryIcon = findViewById(R.id.imageViewCategoryIcon);

        myTextViewImageGreetingsName = findViewById(R.id.textViewImageGreetingsName);
        myimageViewImageGreetingsIcon = findViewById(R.id.imageViewImageGreetingsIcon);

        myTextViewHeadingDesktopGreeting.setText(myHeading);

        myImageDataListInfo.setImagesDestPath(CommonUtils.myImagesDestFullPath);

        // equalsIgnoreCase lets "brochures" or "BROCHURES" select the brochure labels too. Both
        // branches show both tiles; only the texts and icon visibility differ.
        if (myCategory.equalsIgnoreCase("Brochures")) {
            myLinearLayoutImageGreetings.setVisibility(View.VISIBLE);
            myLinearLayoutVideoGreetings.setVisibility(View.VISIBLE);
            myTextViewImageGreetingsName.setText("e - Brochure");
            myimageViewImageGreetingsIcon.setVisibility(View.GONE);
            myTextViewCategoryName.setText("Video Brochures");
            myImageViewCategoryIcon.setVisibility(View.GONE);
        } else {
            myLinearLayoutVideoGreetings.setVisibility(View.VISIBLE);
            myLinearLayoutImageGreetings.setVisibility(View.VISIBLE);
            myTextViewImageGreetingsName.setText("e - Greetings");
            myTextViewCategoryName.setText("Video Greetings");
        }

        // myCategory is read at tap time, giving the header "Video Brochures" or "Video
        // Greetings".
        myLinearLayoutVideoGreetings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCategory.equalsIgnoreCase("Brochures")) {
                    callReadyGreetingsBrochure("Video Brochures");
                } else {
                    callReadyGreetingsBrochure("Video Greetings");
                }
            }
        });


        // Sends the header "e - Brochures" or "e - Greetings" to the gallery, depending on the
        // category.
        myLinearLayoutImageGreetings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCategory.equalsIgnoreCase("Brochures")) {
                    callReadyGreetingsBrochure("e - Brochures");
                } else {
                    callReadyGreetingsBrochure("e - Greetings");
                }
            }
        });


        myButtonBackDesktopGreeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Opens the gallery screen with fixed selection options plus the given header and the current
     * category. Extras are matched by key string, so renaming a key here changes what the gallery
     * receives. Request code 112 comes back with the result and tells this launch apart.
     */
    private void callReadyGreetingsBrochure(String myHeaderText) {
        Intent intent = new Intent(this, PhotoGalleryReceivePhotos.class);
        intent.putExtra("showCheckBox", true);
        intent.putExtra("myNoSelection", true);
        intent.putExtra("mySendAnyWhereFolderPath", CommonUtils.mySendAnyWhereFolderPath);
        intent.putExtra("headerText", myHeaderText);
        intent.putExtra("type", myCategory);
        intent.putExtra("maxSelection", 0);
        intent.putExtra("anyOneSelection", true);
        intent.putExtra("com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfoForSendPhotos);
        startActivityForResult(intent, 112);
    }


    /**
     * Caches one cell's child views so a recycled cell skips the findViewById lookups.
     */
    class ViewHolder {
        private LinearLayout linearLayoutCategoryItemLayout;
        private TextView textViewCategoryName;
        private TextView textViewDateMonth;
        private ImageView imageViewCategoryIcon;
        private ImageView imageViewCategoryNext;
    }


    private class DesktopGreetingsAdapter extends BaseAdapter {
        /**
         * Must be non-null, since getCount calls size on it.
         */
        ArrayList<DesktopGreetings> myArrayListDesktopGreetings;
        Context myContext;
        private LayoutInflater mInflater;

        public DesktopGreetingsAdapter(Context context, ArrayList<DesktopGreetings> arrayListDesktopGreetings) {
            myArrayListDesktopGreetings = arrayListDesktopGreetings;
            myContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myArrayListDesktopGreetings.size();
        }

        @Override
        public Object getItem(int i) {
            // Follows ArrayList.get, so a position outside 0 to size-1 throws
            // IndexOutOfBoundsException.
            return myArrayListDesktopGreetings.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change when items move in the list.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent means the root's layout_ attributes in
                // category_item_layout are not applied. The holder is stored as the tag so the
                // cell can be reused.
                convertView = mInflater.inflate(R.layout.category_item_layout, null);
                holder = new ViewHolder();
                holder.textViewCategoryName = convertView.findViewById(R.id.textViewCategoryName);
                holder.imageViewCategoryIcon = convertView.findViewById(R.id.imageViewCategoryIcon);
                holder.textViewDateMonth = convertView.findViewById(R.id.textViewDateMonth);
                holder.imageViewCategoryNext = convertView.findViewById(R.id.imageViewCategoryNext);
                holder.linearLayoutCategoryItemLayout = convertView.findViewById(R.id.linearLayoutCategoryItemLayout);
                convertView.setTag(holder);
            }
            // Freshly inflated and recycled cells alike take their holder from the tag here.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }

    /**
     * Element type of the adapter's list; it declares no members.
     */
    private class DesktopGreetings {

    }

}
