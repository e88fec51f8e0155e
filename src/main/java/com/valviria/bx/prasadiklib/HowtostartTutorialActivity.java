/*
 * Shows a swipeable tutorial built from image names listed, comma-separated, in an asset file,
 * loading each page from bundle_path/HowToStartImages. A row of dots under the pager tracks the
 * current page. Opening the screen sets the tutorial setting to "false", and either the skip
 * button or reaching the last page finishes with RESULT_OK and done=false. The static name array
 * is shared by the adapter and the dot methods, so onCreate must fill it before either runs.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class HowtostartTutorialActivity extends AppCompatActivity {
    private static final int NUM_PAGES = 5;
    private Button myButtonSkip;
    private ViewPager myViewPagerTutorial;
    TutorialPagerAdepter pagerAdapter;
    private List<ImageView> dots;
    /**
     * Static so the adapter and dot methods share it; onCreate fills it before the adapter or the
     * dots are built.
     */
    private static String[] myTutorialImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtostart_tutorial);

        // Set the common variable for the application
        CommonUtils.setCommonVariables(this,this);

        CommonUtils.closeOnCrashApp(this);

        myViewPagerTutorial = (ViewPager) findViewById(R.id.viewPagertutorial);
        myButtonSkip = (Button) findViewById(R.id.buttonSkip);
        myButtonSkip.setPaintFlags(myButtonSkip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // Make the button as textview (underline)
        // Stores "false" under the tutorial setting as soon as the screen opens, before the user
        // skips or finishes.
        CommonUtils.setSettingPreference(this, "tutorial", "false");

        myButtonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Skip reports RESULT_OK with done=false, the same result as reaching the last
                // page.
                intent.putExtra("done", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Load the tutorial images from the list
        String tutorialImageList = CommonUtils.readFileFromAssets("Data/howtostartimagelist.txt", this);
        // Names are split on commas without trimming: "a.png,b.png,c.png" gives three pages, and a
        // space after a comma stays part of the next name.
        myTutorialImages = tutorialImageList.split(",");
        if (myTutorialImages.length > 0) {
            pagerAdapter = new TutorialPagerAdepter(this);
            myViewPagerTutorial.setAdapter(pagerAdapter);
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "1101" + " - Error: No Tutorial found.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        }
        addPagerDots();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * Builds one dot per image except the last, so three images give two dots; the last page needs
     * no dot because selecting it closes the tutorial.
     */
    private void addPagerDots() {
        dots = new ArrayList<ImageView>();

        LinearLayout linearLayoutDots = (LinearLayout) findViewById(R.id.linearLayoutDots);

        for (int i = 0; i < myTutorialImages.length - 1; i++) {
            ImageView dotImageView = new ImageView(this);
            dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.dotdiselected));
            linearLayoutDots.addView(dotImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            dots.add(dotImageView);
        }

        // Highlights the first dot up front, since onPageSelected is not called for the initial
        // page.
        selectDots(0);
        myViewPagerTutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                selectDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * Marks only the dot at index as selected. When index is the last page (length - 1), it sets
     * RESULT_OK with done=false and finishes. The check sits inside the loop, so it fires only
     * when at least one dot exists, which means two or more images. With three images, swiping to
     * page 2 closes the activity.
     */
    private void selectDots(int index) {
        Resources res = getResources();
        for (int i = 0; i < myTutorialImages.length - 1; i++) {
            int selected = (i == index) ? R.drawable.dotselected : R.drawable.dotdiselected;
            Drawable drawable = res.getDrawable(selected);
            dots.get(i).setImageDrawable(drawable);
            if (index == (myTutorialImages.length - 1)) {
                Intent intent = new Intent();
                intent.putExtra("done", false);
                setResult(RESULT_OK, intent);
                finish();

            }

        }
    }

    /* Below is the AdapterClass */
    class TutorialPagerAdepter extends PagerAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public TutorialPagerAdepter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts every image, which is one more page than there are dots.
            return myTutorialImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The tutorial_image layout root must be a RelativeLayout, because both this method
            // and destroyItem cast the page object to it.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = inflater.inflate(R.layout.tutorial_image, container,
                    false);


            ImageView imageViewTutorial = (ImageView) convertView.findViewById(R.id.imageViewTutorial);
            ViewGroup.LayoutParams params = imageViewTutorial.getLayoutParams();
            // Forces the image to fill the page regardless of its size in the XML.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageViewTutorial.setLayoutParams(params);

            int placeholderResouceId = R.drawable.default_thumb;
            // Each page loads bundle_path/HowToStartImages/<name> through Glide without caching,
            // showing default_thumb until the image arrives.
            String imageName = "HowToStartImages/" + myTutorialImages[position];
            String absImagePagePath = getResources().getString(R.string.bundle_path) + "/" + imageName;
            CommonUtils.loadImageWithGlideWithoutCache(HowtostartTutorialActivity.this, imageViewTutorial, absImagePagePath, placeholderResouceId);


            convertView.setTag(position);
            // The view must be added to the container here; returning it makes it the key that
            // isViewFromObject compares against.
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }
}
