/*
 * Builds a bar of buttons from a JSON string passed in the fragment arguments and reports taps to
 * the hosting activity. In onActivityCreated it reads the "fragmentString" argument, casts the
 * activity to FragmentButtonClickHandler and finds the parent LinearLayout in the activity's view
 * tree; initializeFragment then applies the JSON to that layout's existing children. Child 0 is an
 * optional caption TextView, and each entry i of "BarButtonInitJsonArray" configures the
 * RelativeLayout at child i + 1, whose own children are a title, an image and a symbol text. A
 * click reads the position stored in the item's plain tag and calls the numbered handler method
 * for positions 1 to 5.
 */
package com.valviria.contactlistnewlib;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonsFragment extends Fragment {

    /**
     * The hosting activity, cast in onActivityCreated; the cast throws ClassCastException if the
     * activity does not implement the interface.
     */
    private FragmentButtonClickHandler handler;

    /**
     * Found by id through the activity rather than through getView(); the JSON entries are matched
     * against its child order.
     */
    LinearLayout myLinearLayoutFragmentParent;
    String myFragmentString = "";
    /**
     * Child indexes inside each item RelativeLayout: title text at 0, image at 1, symbol text at
     * 2. The casts in initializeFragment fail if the item layout puts other view types at these
     * positions.
     */
    int TEXT_VIEW_ITEM_TITLE_POSITION = 0;
    int IMAGE_VIEW_ITEM_IMAGE_POSITION = 1;
    int TEXT_VIEW_ITEM_SYMBOL_POSITION = 2;

    /**
     * Callbacks for the items at positions 1 to 5; each receives the full JSON string the bar was
     * built from, the item's "Id" value and the clicked view.
     */
    public interface FragmentButtonClickHandler {
        public void FragmentButtonClickOneComplete(String theFragmentString, String viewId, View v);

        public void FragmentButtonClickTwoComplete(String theFragmentString, String viewId, View v);

        public void FragmentButtonClickThreeComplete(String theFragmentString, String viewId, View v);

        public void FragmentButtonClickFourComplete(String theFragmentString, String viewId, View v);

        public void FragmentButtonClickFiveComplete(String theFragmentString, String viewId, View v);
    }

    public ButtonsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only inflates the layout; configuration waits for onActivityCreated, when the activity's
     * views can be looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_buttons, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments or no "fragmentString" key the string stays "", and initializeFragment
        // then leaves the layout as inflated.
        Bundle args = getArguments();
        if (args != null) {
            myFragmentString = args.getString("fragmentString", "");
        }

        handler = (FragmentButtonClickHandler) getActivity();
        myLinearLayoutFragmentParent = (LinearLayout) getActivity().findViewById(R.id.linearLayoutFragmentParent);

        // Must follow the two assignments above, because initializeFragment uses the parent layout
        // and its click listeners call the handler.
        initializeFragment(myFragmentString);
    }

    void initializeFragment(final String theFragmentString) {

        // The package name is the prefix of every resource name looked up with getIdentifier
        // below.
        Context myApplicationContext = getActivity().getApplicationContext();

        String myCommonPackageName = myApplicationContext.getPackageName();

        // An empty string skips all setup. Any JSON or cast error inside the try is caught at the
        // end, so items configured before the error keep their state and later ones stay as
        // inflated.
        if (!theFragmentString.isEmpty()) {
            try {
                JSONObject jsonObjectFragment = new JSONObject(theFragmentString);
                // Only the exact string "true" shows the caption; any other value hides it with
                // GONE so it takes no space.
                String myShowTextView = CommonUtils.getStringFromJson(jsonObjectFragment, "ShowTextView", "false");
                TextView myFirstChildTextView = (TextView) myLinearLayoutFragmentParent.getChildAt(0);
                if (myShowTextView.equals("true")) {
                    myFirstChildTextView.setVisibility(View.VISIBLE);
                    myFirstChildTextView.setText(CommonUtils.getStringFromJson(jsonObjectFragment, "TextViewString", ""));
                } else {
                    myFirstChildTextView.setVisibility(View.GONE);
                }

                // getJSONArray throws when the key is missing, which ends setup before any item is
                // touched.
                JSONArray jsonArrayBarButtonInit = jsonObjectFragment.getJSONArray("BarButtonInitJsonArray");

                for (int i = 0; i < jsonArrayBarButtonInit.length(); ++i) {
                    JSONObject jsonObjectButton = jsonArrayBarButtonInit.getJSONObject(i);

                    // Entry i maps to child i + 1 because child 0 is the caption, so entry 0
                    // configures child 1. Entries beyond the last child get null from getChildAt
                    // and are skipped.
                    RelativeLayout myItemRelativeLayout = (RelativeLayout) myLinearLayoutFragmentParent.getChildAt(i + 1);
                    if (myItemRelativeLayout != null) {
                        // The plain tag holds the 1-based position that the click listener
                        // dispatches on; the keyed tags hold the JSON "Id" and "Tag" values.
                        myItemRelativeLayout.setTag(Integer.valueOf(i + 1));

                        String myViewId = CommonUtils.getStringFromJson(jsonObjectButton, "Id", "");
                        myItemRelativeLayout.setTag(R.string.view_id, myViewId);
                        String myViewTag = CommonUtils.getStringFromJson(jsonObjectButton, "Tag", "");
                        myItemRelativeLayout.setTag(R.string.view_click, myViewTag);

                        TextView myItemSymbolTextView = null;
                        ImageView myItemImageView = null;
                        TextView myItemTextView = null;

                        myItemTextView = (TextView) myItemRelativeLayout.getChildAt(TEXT_VIEW_ITEM_TITLE_POSITION);
                        myItemImageView = (ImageView) myItemRelativeLayout.getChildAt(IMAGE_VIEW_ITEM_IMAGE_POSITION);
                        myItemSymbolTextView = (TextView) myItemRelativeLayout.getChildAt(TEXT_VIEW_ITEM_SYMBOL_POSITION);

                        // Three states: "visible" configures the item and attaches its click
                        // listener; "invisible" hides it but keeps its space; any other value
                        // removes it with GONE. Hidden items get no click listener here.
                        String myVisibleState = CommonUtils.getStringFromJson(jsonObjectButton, "VisibleState", "gone");
                        if (myVisibleState.equals("visible")) {
                            myItemRelativeLayout.setVisibility(View.VISIBLE);

                            String myBackgroundImage = CommonUtils.getStringFromJson(jsonObjectButton, "BackgroundImage", "");
                            if (!myBackgroundImage.isEmpty()) {
                                // Builds a full name such as "<package>:drawable/<name>";
                                // getIdentifier returns 0 when no such resource exists.
                                int drawableResourceId = this.getResources().getIdentifier(myCommonPackageName + ":drawable/" + myBackgroundImage, null, null);
                                myItemRelativeLayout.setBackgroundResource(drawableResourceId);
                            }

                            String myButtonTitle = CommonUtils.getStringFromJson(jsonObjectButton, "ButtonTitle", "");
                            // An empty title hides the title view so it takes no space.
                            if (myButtonTitle.isEmpty()) {
                                myItemTextView.setVisibility(View.GONE);
                            } else {
                                myItemTextView.setVisibility(View.VISIBLE);
                                myItemTextView.setText(myButtonTitle);
                            }


                            String myButtonImage = CommonUtils.getStringFromJson(jsonObjectButton, "ButtonImage", "");
                            // With no image the symbol text is shown instead, optionally
                            // underlined; with an image the symbol is hidden, so only one of the
                            // two is visible.
                            if (myButtonImage.isEmpty()) {
                                myItemImageView.setVisibility(View.GONE);
                                myItemSymbolTextView.setVisibility(View.VISIBLE);

                                String myButtonUnderline = CommonUtils.getStringFromJson(jsonObjectButton, "ButtonUnderline", "");
                                String myButtonSymbol = CommonUtils.getStringFromJson(jsonObjectButton, "ButtonSymbol", "");
                                SpannableString myButtonSymbolSpannableString = new SpannableString(myButtonSymbol);

                                if (myButtonUnderline.equalsIgnoreCase("true")) {
                                    // The underline covers the whole symbol, from index 0 to its
                                    // length.
                                    myButtonSymbolSpannableString.setSpan(new UnderlineSpan(), 0, myButtonSymbol.length(), 0);
                                }

                                myItemSymbolTextView.setText(myButtonSymbolSpannableString);

                                // Taller bars get larger symbol text: a bottom view height of 80
                                // or more gives 20dip, anything less gives 15dip.
                                if (CommonUtils.cuBottomViewHeight >= 80) {
                                    myItemSymbolTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                } else {
                                    myItemSymbolTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                                }


                            } else {
                                // No type segment is added here, unlike the background, so the
                                // JSON value must carry it, as in ":mipmap/ic_icon_scan_again" set
                                // by ImageSettingActivity, giving
                                // "<package>:mipmap/ic_icon_scan_again".
                                int drawableResourceId = this.getResources().getIdentifier(myCommonPackageName + myButtonImage, null, null);
                                myItemImageView.setImageResource(drawableResourceId);
                                myItemImageView.setVisibility(View.VISIBLE);
                                myItemSymbolTextView.setVisibility(View.GONE);
                            }

                            myItemRelativeLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Reads the tags from the clicked view, which is this item, so
                                    // the same listener code serves every position.
                                    String myViewId = v.getTag(R.string.view_id).toString();

                                    // Parses the position back from its string form; an item at
                                    // position 6 or later calls no handler.
                                    if (Integer.parseInt(v.getTag().toString()) == 1) {
                                        handler.FragmentButtonClickOneComplete(theFragmentString, myViewId, v);
                                    } else if (Integer.parseInt(v.getTag().toString()) == 2) {
                                        handler.FragmentButtonClickTwoComplete(theFragmentString, myViewId, v);
                                    } else if (Integer.parseInt(v.getTag().toString()) == 3) {
                                        handler.FragmentButtonClickThreeComplete(theFragmentString, myViewId, v);
                                    } else if (Integer.parseInt(v.getTag().toString()) == 4) {
                                        handler.FragmentButtonClickFourComplete(theFragmentString, myViewId, v);
                                    } else if (Integer.parseInt(v.getTag().toString()) == 5) {
                                        handler.FragmentButtonClickFiveComplete(theFragmentString, myViewId, v);
                                    }

                                }
                            });

                        } else if (myVisibleState.equals("invisible")) {
                            myItemRelativeLayout.setVisibility(View.INVISIBLE);
                        } else {
                            myItemRelativeLayout.setVisibility(View.GONE);
                        }
                    }
                }


            } catch (Exception exp) {
                // Errors are only logged, and the bar shows whatever was configured before the
                // failure.
                exp.printStackTrace();
            }
        }


    }

}
