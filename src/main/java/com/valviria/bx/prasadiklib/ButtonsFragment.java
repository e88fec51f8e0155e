/*
 * Fills a bar of button slots from a JSON string passed in the fragment arguments and forwards
 * taps to the host activity. onActivityCreated reads the "fragmentString" argument, casts the
 * activity to FragmentButtonClickHandler and finds the parent LinearLayout in the activity's view
 * tree; initializeFragment then sets up an optional caption text view at child 0 and one
 * RelativeLayout per JSON entry from child 1 on. Each visible slot gets a title, an image or a
 * text symbol, plus a click listener that chooses a handler method by the slot's 1-based number.
 * The host activity must implement the handler interface, or the cast throws.
 */
package com.valviria.bx.prasadiklib;

import android.app.Fragment;
import android.os.Bundle;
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
    LinearLayout myLinearLayoutFragmentParent;

    String myFragmentString = "";

    /**
     * Child indexes inside each slot layout: title text at 0, image at 1, symbol text at 2.
     */
    int TEXT_VIEW_ITEM_TITLE_POSITION = 0;
    int IMAGE_VIEW_ITEM_IMAGE_POSITION = 1;
    int TEXT_VIEW_ITEM_SYMBOL_POSITION = 2;

    private FragmentButtonClickHandler handler;

    /**
     * Implemented by the host activity; each method serves one slot number from 1 to 5 and
     * receives the full fragment JSON, the slot's "Id" value and the tapped view.
     */
    public interface FragmentButtonClickHandler {
        void FragmentButtonClickOneComplete(String theFragmentString, String theId, View theView);
        void FragmentButtonClickTwoComplete(String theFragmentString, String theId, View theView);
        void FragmentButtonClickThreeComplete(String theFragmentString, String theId, View theView);
        void FragmentButtonClickFourComplete(String theFragmentString, String theId, View theView);
        void FragmentButtonClickFiveComplete(String theFragmentString, String theId, View theView);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buttons, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle b = getArguments();
        if (b != null) {
            // A missing argument leaves the string empty, and initializeFragment then does
            // nothing.
            myFragmentString = b.getString("fragmentString", "");
        }

        handler = (FragmentButtonClickHandler)getActivity();
        // Looked up in the activity rather than in this fragment's own inflated view, so the
        // layout must be part of the activity's hierarchy.
        myLinearLayoutFragmentParent = (LinearLayout) getActivity().findViewById(R.id.linearLayoutFragmentParent);

        initializeFragment(myFragmentString);
    }

    /**
     * Nothing happens for an empty string. Any JSON or cast error is only printed and stops setup
     * at that point, leaving the remaining slots as they already were.
     */
    void initializeFragment(final String theFragmentString) {
        String packageName = getActivity().getApplicationContext().getPackageName();

        if (!theFragmentString.isEmpty()) {
            try {
                JSONObject fragmentJSONObject = new JSONObject(theFragmentString);

                // Only the exact string "true" shows the caption; any other value, or a missing
                // key, hides it.
                String myShowTextViewString = CommonUtils.getStringFromJson(fragmentJSONObject, "ShowTextView", "false");
                TextView myTextViewLine = (TextView) myLinearLayoutFragmentParent.getChildAt(0);

                if (myShowTextViewString.equals("true")) {
                    myTextViewLine.setVisibility(View.VISIBLE);
                    myTextViewLine.setText(CommonUtils.getStringFromJson(fragmentJSONObject, "TextViewString", ""));
                } else {
                    myTextViewLine.setVisibility(View.GONE);
                }

                // BarButtonInitJsonArray is required; without it the caption is set but no slot is
                // touched.
                JSONArray barButtonInitJsonArray = fragmentJSONObject.getJSONArray("BarButtonInitJsonArray");

                for(int i=0; i<barButtonInitJsonArray.length(); i++) {

                    JSONObject barButtonInitJsonObject = barButtonInitJsonArray.getJSONObject(i);

                    // Child 0 is the text view; buttons start at child 1
                    RelativeLayout selectedButtonItemLayout = (RelativeLayout) myLinearLayoutFragmentParent.getChildAt(i + 1);

                    // JSON entries beyond the layout's child count give null and are skipped.
                    if (selectedButtonItemLayout != null) {
                        // The plain tag holds the 1-based slot number that chooses the handler
                        // method; the Id and Tag strings go in separate keyed tags.
                        selectedButtonItemLayout.setTag(i + 1);

                        final String myIdString = CommonUtils.getStringFromJson(barButtonInitJsonObject, "Id", "");

                        selectedButtonItemLayout.setTag(R.string.view_id, myIdString);

                        final String myTagString = CommonUtils.getStringFromJson(barButtonInitJsonObject, "Tag", "");

                        selectedButtonItemLayout.setTag(R.string.view_click, myTagString);

                        TextView myTextViewLineItemTitle =
                                (TextView) selectedButtonItemLayout.getChildAt(TEXT_VIEW_ITEM_TITLE_POSITION);
                        ImageView myImageViewLineItemImage =
                                (ImageView) selectedButtonItemLayout.getChildAt(IMAGE_VIEW_ITEM_IMAGE_POSITION);
                        TextView myTextViewLineItemSymbol =
                                (TextView) selectedButtonItemLayout.getChildAt(TEXT_VIEW_ITEM_SYMBOL_POSITION);

                        // VisibleState defaults to "gone"; only "visible" fills content and
                        // attaches a click listener, "invisible" keeps the slot's space, and any
                        // other value collapses it.
                        String myVisibleState = CommonUtils.getStringFromJson(barButtonInitJsonObject, "VisibleState", "gone");

                        if (myVisibleState.equals("visible")) {
                            // Set LineItem's Visibility & Show
                            selectedButtonItemLayout.setVisibility(View.VISIBLE);

                            String myBackgroundImageString = CommonUtils.getStringFromJson(barButtonInitJsonObject, "BackgroundImage", "");

                            if (! myBackgroundImageString.isEmpty()) {
                                // BackgroundImage is a drawable name resolved at run time; an
                                // unknown name resolves to 0, which clears the background.
                                int resID = getResources().getIdentifier(packageName+":drawable/"+myBackgroundImageString, null, null);
                                selectedButtonItemLayout.setBackgroundResource(resID);
                            }

                            String myButtonTitleString = CommonUtils.getStringFromJson(barButtonInitJsonObject, "ButtonTitle", "");

                            if (myButtonTitleString.isEmpty())
                                myTextViewLineItemTitle.setVisibility(View.GONE);
                            else {
                                myTextViewLineItemTitle.setVisibility(View.VISIBLE);
                                myTextViewLineItemTitle.setText(myButtonTitleString);
                            }

                            String myButtonImageString = CommonUtils.getStringFromJson(barButtonInitJsonObject, "ButtonImage", "");

                            // Without ButtonImage the slot shows the ButtonSymbol text instead,
                            // sized 20dip when cuBottomViewHeight is at least 100 and 15dip below
                            // that.
                            if (myButtonImageString.isEmpty()) {
                                myImageViewLineItemImage.setVisibility(View.GONE);
                                myTextViewLineItemSymbol.setVisibility(View.VISIBLE);
                                myTextViewLineItemSymbol.setText(CommonUtils.getStringFromJson(barButtonInitJsonObject, "ButtonSymbol", ""));

                                if (CommonUtils.cuBottomViewHeight >= 100) {
                                    myTextViewLineItemSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                } else {
                                    myTextViewLineItemSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                                }
                            } else {
                                // Unlike BackgroundImage, ButtonImage is appended straight to the
                                // package name, so the JSON value must carry its own ":type/name"
                                // part.
                                int resID = getResources().getIdentifier(packageName+myButtonImageString, null, null);
                                myImageViewLineItemImage.setImageResource(resID);
                                myImageViewLineItemImage.setVisibility(View.VISIBLE);
                                myTextViewLineItemSymbol.setVisibility(View.GONE);
                            }

                            selectedButtonItemLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // Values are read from the clicked view's tags, so they are
                                    // those set when this slot was configured.
                                    String fragmentId = view.getTag(R.string.view_id).toString();

                                    // Slot numbers 1 to 5 map to the five handler methods; a
                                    // higher number matches no branch and the tap is ignored.
                                    if (Integer.parseInt(view.getTag().toString()) == 1) {
                                        handler.FragmentButtonClickOneComplete(theFragmentString, fragmentId, view);
                                    } else if (Integer.parseInt(view.getTag().toString()) == 2) {
                                        handler.FragmentButtonClickTwoComplete(theFragmentString, fragmentId, view);
                                    } else if (Integer.parseInt(view.getTag().toString()) == 3) {
                                        handler.FragmentButtonClickThreeComplete(theFragmentString, fragmentId, view);
                                    } else if (Integer.parseInt(view.getTag().toString()) == 4) {
                                        handler.FragmentButtonClickFourComplete(theFragmentString, fragmentId, view);
                                    } else if (Integer.parseInt(view.getTag().toString()) == 5) {
                                        handler.FragmentButtonClickFiveComplete(theFragmentString, fragmentId, view);
                                    }
                                }
                            });
                        } else {
                            if (myVisibleState.equals("invisible"))
                                selectedButtonItemLayout.setVisibility(View.INVISIBLE);
                            else
                                selectedButtonItemLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
