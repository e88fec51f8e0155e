/*
 * Shows a picker of text messages: a spinner lists categories and a grid shows the entries of the
 * chosen one. The categories come from quote files in the Quotes folder under
 * CommonUtils.SDCardBasePath, plus a My Messages entry backed by ProductJson/MyMessages.json.
 * onCreate reads the launching extras, builds both data sets, then fills the spinner; choosing an
 * entry runs setAndLoadQuotesFiles, which attaches MessageAdapter or QuotesAdapter to the grid.
 * Tapping an entry returns RESULT_OK with the text under Quotes, the received Id and
 * selection=true, then finishes; long-pressing a saved message offers to delete it and rewrites
 * the JSON file. QuotesAdapter reads myQuotesItemArrayList directly, so that field must hold the
 * current quotes whenever it is attached.
 */
package com.valviria.bx.prasadiklib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSelectionActivity extends AppCompatActivity {

    private LinearLayout myLinearLayoutQuotesLibrary;
    private Button myButtonMessageSelectionBack;
    private ImageView myImageViewMessageSelectionHome;
    private Spinner mySpinnerCatagoryList;
    private GridView myGridViewMessageListItem;
    private TextView myTextViewNoMessageFound;
    private Button myButtonUpdate;

    /**
     * Quotes parsed for the category on show. The grid item listener and QuotesAdapter index into
     * it by grid position, and each load of a quote category replaces it.
     */
    public ArrayList<Quotes> myQuotesItemArrayList = null;
    /**
     * Saved messages from MyMessages.json in file order; removeMessage edits this list and writes
     * it back to the file.
     */
    private ArrayList<MessageItem> myMessageItemArrayList = null;
    /**
     * One entry per quote file whose name splits into at least three '@' parts; feeds
     * myCategoryArrayList.
     */
    private ArrayList<QuoteMessageItem> myQuotesMessageItemArrayList = null;
    /**
     * Spinner entries: the My Messages entry plus the quote-file entries sorted by code, with an
     * All entry appended last when there are at least two quote files.
     */
    private ArrayList<QuoteMessageItem> myCategoryArrayList = null;

    private QuotesAdapter myQuotesAdapter;
    private MessageAdapter myMessageAdepter;
    private MessageCategoryAdapter myCategoryAdepter;

    private String myClipartFolderCodePath = "";
    /**
     * Name and entry count per category currently shown; in the My Messages case it holds a single
     * entry, which removeMessage decrements.
     */
    private ArrayList<MessageHeaderData> myMessageHeaderDataArrayList;

    /**
     * Holds the last segment of the clipart path, reduced to the category name when it contains
     * '-', and is compared with myCategoryName rather than with category codes.
     */
    private String mySelectedCategoryCode = "";
    /**
     * myCategoryCode of the entry handled last; setAndLoadQuotesFiles compares it with category
     * names when deciding whether to move the spinner.
     */
    private String myLastSelectedCategoryCode = "";
    /**
     * When true, setAndLoadQuotesFiles skips its search for the last entry; it is set after one
     * setSelection so the selection callback that follows loads data instead of searching again.
     */
    private boolean myIsCategorySetSelectionCalled = false;
    /**
     * True until the first setAndLoadQuotesFiles finishes; only then can an empty My Messages list
     * jump the spinner to the category named by the clipart path.
     */
    private boolean myIsDefaultCategorySelectionOn = true;

    private JSONObject myMessageItemJsonObject = null;
    private JSONArray myMessageJsonArray = null;
    private String myMessageJsonFilePath = "";

    private String myId = "";
    private boolean myHideBottomBar = false;

    /**
     * Prefix of error codes shown to the user, so the empty-list alert reads "7502 - Error: No
     * Quotes found."
     */
    private String mySpErrorPrefix = "75";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_selection);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myClipartFolderCodePath = extras.getString("clipartFolderCodePath", "");
            // With hideBottomBar set, the quotes library bar is made invisible and the spinner
            // gets no selection listener, so the category comes only from clipartFolderCodePath.
            myHideBottomBar = extras.getBoolean("hideBottomBar", false);
            myId = extras.getString("Id", "");
        }

        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        // Views must be bound before the visibility change below and before any loading touches
        // the grid.
        initializeAllControls();

        if (myHideBottomBar) {
            myLinearLayoutQuotesLibrary.setVisibility(View.INVISIBLE);
        }

        myMessageJsonFilePath = CommonUtils.SDCardBasePath + "/ProductJson/MyMessages.json";

        try {
            int x = myClipartFolderCodePath.lastIndexOf("/");
            mySelectedCategoryCode = myClipartFolderCodePath.substring(x + 1, myClipartFolderCodePath.length());
            if (mySelectedCategoryCode.contains("-")) {
                String[] parts = mySelectedCategoryCode.split("@");
                mySelectedCategoryCode = parts.length > 2 ? parts[2] : mySelectedCategoryCode;

                if (mySelectedCategoryCode.endsWith(".xml")) {
                    mySelectedCategoryCode = mySelectedCategoryCode.substring(0, mySelectedCategoryCode.lastIndexOf(".xml"));
                }
            }

            // Order matters: the saved messages and the category list must exist before
            // setAndLoadQuotesFiles runs, whether from the loop below or from the spinner.
            readMessageJsonFile();
            loadQuotes();

            // No spinner listener is set in this mode, so the entry whose name matches is loaded
            // directly; with no match nothing is loaded here.
            if (myHideBottomBar) {
                for (int i = 0; i < myCategoryArrayList.size(); i++) {
                    if (myCategoryArrayList.get(i).myCategoryName.toString().equals(mySelectedCategoryCode)) {
                        setAndLoadQuotesFiles(i);
                        break;
                    }
                }
            }

        } catch (Exception ex) {

        }
        // Runs even when the block above threw; a null or empty category list then goes to the
        // error alert through CommonUtils.showAlertDialogWithFinishActivity.
        setCategoryListAdapter();
        // Listeners are attached after the spinner has its adapter; the spinner's report of its
        // initial selection then arrives through the listener and loads that category.
        setListenerToAllControls();
    }

    private void initializeAllControls() {
        myLinearLayoutQuotesLibrary = (LinearLayout) findViewById(R.id.linearLayoutQuotesLibrary);
        myButtonMessageSelectionBack = (Button) findViewById(R.id.buttonMessageSelectionBack);
        myImageViewMessageSelectionHome = (ImageView) findViewById(R.id.imageViewMessageSelectionHome);
        mySpinnerCatagoryList = (Spinner) findViewById(R.id.spinnerCatagoryList);
        myGridViewMessageListItem = (GridView) findViewById(R.id.gridViewMessageListItem);
        myTextViewNoMessageFound = (TextView) findViewById(R.id.textViewNoMessageFound);
        myButtonUpdate = (Button) findViewById(R.id.buttonUpdate);
    }

    private void setListenerToAllControls() {
        myButtonMessageSelectionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        myImageViewMessageSelectionHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if (!myHideBottomBar) {
            mySpinnerCatagoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    setAndLoadQuotesFiles(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            myButtonUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        // Returns the tapped quote. Rows built by MessageAdapter set their own click listener,
        // which takes those taps, so this path serves QuotesAdapter rows, whose positions match
        // myQuotesItemArrayList.
        myGridViewMessageListItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                String quotesText = myQuotesItemArrayList.get(position).getQuote();

                Intent i = new Intent();

                //Add all required values to be sent to the calling Activity here
                i.putExtra("Id", myId);
                // Id echoes the value received in the extras, unchanged.
                i.putExtra("selection", true);

                i.putExtra("Quotes", quotesText);
                setResult(RESULT_OK, i);
                finish();//finishing activity
            }
        });
    }

    private void backClicked() {
        finish();
    }

    /**
     * Builds myMessageItemArrayList from the MyMessages array of the JSON file. If the text is not
     * a JSON object the list stays empty. If the array is missing or an element is bad, the
     * entries read before the error are kept. A missing Message key yields an empty string through
     * the default passed to getStringFromJson.
     */
    private void readMessageJsonFile() {
        myMessageItemArrayList = new ArrayList<>();
        boolean isJsonObj = false;
        String jsonString = CommonUtils.readFile(myMessageJsonFilePath);
        try {
            myMessageItemJsonObject = new JSONObject(jsonString);
            isJsonObj = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isJsonObj) {
            try {
                // The parsed object and array stay in fields, but removeMessage builds its output
                // from the list, not from these.
                myMessageJsonArray = myMessageItemJsonObject.getJSONArray("MyMessages");
                for (int i = 0; i < myMessageJsonArray.length(); i++) {
                    JSONObject jsonObj = myMessageJsonArray.getJSONObject(i);
                    String message = CommonUtils.getStringFromJson(jsonObj, "Message", "");

                    MessageItem item = new MessageItem();
                    item.message = message;
                    myMessageItemArrayList.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Attaches the category list to the spinner using category_quote_list_item with no initials
     * view (id 0). A null or empty list leads to the error alert instead.
     */
    private void setCategoryListAdapter() {
        if ((myCategoryArrayList != null) && (myCategoryArrayList.size() > 0)) {
            myCategoryAdepter = new MessageCategoryAdapter(this, R.layout.category_quote_list_item, R.id.textViewQuote, 0, myCategoryArrayList);
            mySpinnerCatagoryList.setAdapter(myCategoryAdepter);

        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "02 - Error: No Quotes found.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Loads the grid for spinner entry index, chosen by the entry's myFileName: My Messages shows
     * saved messages, All merges every quote file, and any other entry parses its one file. First,
     * unless myIsCategorySetSelectionCalled is set, it looks for an entry whose name equals
     * myLastSelectedCategoryCode. If one is found it only moves the spinner there, and the
     * spinner's callback comes back with that index and the flag set, so the second pass loads.
     * Every call ends by storing the entry's code and turning the default selection off.
     */
    private void setAndLoadQuotesFiles(int index) {
        String categoryName = "";
        categoryName = myCategoryArrayList.get(index).myFileName.toString();
        int spFoundIndex = -1;

        if ((myIsCategorySetSelectionCalled)) {
            spFoundIndex = -1;
        } else {
            for (int i = 0; i < myCategoryArrayList.size(); i++) {
                if (myCategoryArrayList.get(i).myCategoryName.toString().equals(myLastSelectedCategoryCode)) {
                    spFoundIndex = i;
                    break;
                }
            }
        }

        // A found entry only moves the spinner; nothing is loaded in this pass.
        if (spFoundIndex > -1) {
            mySpinnerCatagoryList.setSelection(spFoundIndex);
            myIsCategorySetSelectionCalled = true;
        } else if (categoryName.equalsIgnoreCase("My Messages") == true) {

            // The header list holds the single My Messages entry; removeMessage relies on it being
            // at index 0.
            if (myMessageItemArrayList.size() > 0) {
                myMessageHeaderDataArrayList = new ArrayList<>();
                MessageHeaderData headerData = new MessageHeaderData();
                headerData.categoryName = "My Messages";
                headerData.noOfFiles = myMessageItemArrayList.size();
                myMessageHeaderDataArrayList.add(headerData);

                myMessageAdepter = new MessageAdapter(this, myMessageItemArrayList);
                myGridViewMessageListItem.setAdapter(myMessageAdepter);
                myGridViewMessageListItem.setVisibility(View.VISIBLE);
                myTextViewNoMessageFound.setVisibility(View.GONE);
                myMessageAdepter.notifyDataSetChanged();
                myGridViewMessageListItem.invalidateViews();

            } else if ((myCategoryArrayList.size() > 1) && (myIsDefaultCategorySelectionOn)) {
                spFoundIndex = -1;
                for (int i = 0; i < myCategoryArrayList.size(); i++) {
                    if (myCategoryArrayList.get(i).myCategoryName.toString().equals(mySelectedCategoryCode)) {
                        spFoundIndex = i;
                        break;
                    }
                }

                if (spFoundIndex > 0) {
                    mySpinnerCatagoryList.setSelection(spFoundIndex);
                    myGridViewMessageListItem.setVisibility(View.VISIBLE);
                    myTextViewNoMessageFound.setVisibility(View.GONE);

                } else {
                    myGridViewMessageListItem.setVisibility(View.GONE);
                    myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                }

            } else {
                myGridViewMessageListItem.setVisibility(View.GONE);
                myTextViewNoMessageFound.setVisibility(View.VISIBLE);
            }

        } else if (categoryName.equalsIgnoreCase("All") == true) {
            // Parses each entry's file by bare name and concatenates the quotes in spinner order,
            // adding one header per category that yielded quotes. The My Messages and All entries
            // are passed as well; when no file by those names exists, the caught
            // FileNotFoundException gives an empty list and they add nothing.
            myQuotesItemArrayList = new ArrayList<>();
            myMessageHeaderDataArrayList = new ArrayList<>();
            for (int i = 0; i < myCategoryArrayList.size(); i++) {
                String file = myCategoryArrayList.get(i).myFileName.toString();
                file = new File(file).getName();

                String fileCategoryName = myCategoryArrayList.get(i).myCategoryName.toString();

                ArrayList<Quotes> qtItemArrayList = callXmlPullParser(file);
                if (qtItemArrayList.size() > 0) {
                    myQuotesItemArrayList.addAll(qtItemArrayList);

                    MessageHeaderData headerData = new MessageHeaderData();
                    headerData.categoryName = fileCategoryName;
                    headerData.noOfFiles = qtItemArrayList.size();
                    myMessageHeaderDataArrayList.add(headerData);
                }
            }

            if (myQuotesItemArrayList.size() > 0) {
                myQuotesAdapter = new QuotesAdapter(this);
                myGridViewMessageListItem.setAdapter(myQuotesAdapter);
                myGridViewMessageListItem.setVisibility(View.VISIBLE);
                myTextViewNoMessageFound.setVisibility(View.GONE);
                myGridViewMessageListItem.invalidateViews();
                myQuotesAdapter.notifyDataSetChanged();
            } else {
                myGridViewMessageListItem.setVisibility(View.GONE);
                myTextViewNoMessageFound.setVisibility(View.VISIBLE);
            }

        } else {
            // Only the name part is kept because callXmlPullParser adds the Quotes folder itself.
            categoryName = new File(categoryName).getName();
            myQuotesItemArrayList = callXmlPullParser(categoryName);
            if (myQuotesItemArrayList.size() > 0) {
                myMessageHeaderDataArrayList = new ArrayList<>();
                MessageHeaderData headerData = new MessageHeaderData();
                headerData.categoryName = myCategoryArrayList.get(index).myCategoryName;
                headerData.noOfFiles = myQuotesItemArrayList.size();
                myMessageHeaderDataArrayList.add(headerData);

                myQuotesAdapter = new QuotesAdapter(this);
                myGridViewMessageListItem.setAdapter(myQuotesAdapter);
                myGridViewMessageListItem.setVisibility(View.VISIBLE);
                myTextViewNoMessageFound.setVisibility(View.GONE);
                myGridViewMessageListItem.invalidateViews();
                myQuotesAdapter.notifyDataSetChanged();
            } else {
                myGridViewMessageListItem.setVisibility(View.GONE);
                myTextViewNoMessageFound.setVisibility(View.VISIBLE);
            }
        }

        // Stored after every branch, including the one that only moved the spinner, so the next
        // call compares against this entry.
        myLastSelectedCategoryCode = myCategoryArrayList.get(index).myCategoryCode.toString();
        myIsDefaultCategorySelectionOn = false;
    }

    /**
     * Opens Quotes/<name> under SDCardBasePath and returns what XmlPullParserHandler.parse yields;
     * a missing file gives an empty list rather than an exception.
     */
    private ArrayList<Quotes> callXmlPullParser(String categoryName) {
        ArrayList<Quotes> qtItemArrayList = new ArrayList<>();
        InputStream in;
        File file;
        try {
            XmlPullParserHandler handler = new XmlPullParserHandler();
            file = new File(CommonUtils.SDCardBasePath + "/Quotes/" + categoryName);
            in = new FileInputStream(file);
            qtItemArrayList = handler.parse(in);

        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        }
        return qtItemArrayList;
    }

    /**
     * The category list is built from the file scan, so readQuotesXmlFile must run first.
     */
    private void loadQuotes() {
        readQuotesXmlFile();
        addMyMessageToCategoryList();

    }

    private void readQuotesXmlFile() {
        myQuotesMessageItemArrayList = new ArrayList<>();
        String path = CommonUtils.SDCardBasePath + "/Quotes";

        for (File f : new File(path).listFiles()) {
            if (f.isFile()) {
                QuoteMessageItem item = new QuoteMessageItem();
                item.myFileName = f.getName();
                String[] parts = item.myFileName.split("@");
                if (parts.length < 3) {
                    continue;
                }

                String fileName = parts[1];
                boolean isLC = fileName.contains("-");
                String language = "";
                String categoryCode = "";

                if (isLC) {
                    String[] LC = fileName.split("-");
                    language = LC[0];
                    categoryCode = LC[1];
                }

                String categoryName = parts[2];
                categoryName = CommonUtils.getFilenameWithoutExt(categoryName);

                item.myLanguage = language;
                item.myCategoryCode = categoryCode;
                item.myCategoryName = categoryName;

                myQuotesMessageItemArrayList.add(item);
            }
        }
    }

    /**
     * Builds the spinner list: the My Messages entry with code "-1", the scanned files, then a
     * sort by code.
     */
    private void addMyMessageToCategoryList() {
        myCategoryArrayList = new ArrayList<>();

        QuoteMessageItem quoteItem = new QuoteMessageItem();
        quoteItem.myCategoryCode = "-1";
        quoteItem.myFileName = "My Messages";
        quoteItem.myCategoryName = "My Messages";
        quoteItem.myLanguage = "My Messages";
        myCategoryArrayList.add(quoteItem);

        for (int i = 0; i < myQuotesMessageItemArrayList.size(); i++) {
            myCategoryArrayList.add(myQuotesMessageItemArrayList.get(i));
        }

        // Codes are compared as strings, so an empty code sorts first, "-1" comes before codes
        // starting with a digit, and "10" sorts ahead of "9".
        Collections.sort(myCategoryArrayList, new CategoryDataComparator());

        // More than two entries means at least two quote files. All is added after sorting so it
        // stays last; with one quote file the list has two entries and no All.
        if (myCategoryArrayList.size() > 2) {
            quoteItem = new QuoteMessageItem();
            quoteItem.myCategoryCode = "-2";
            quoteItem.myFileName = "All";
            quoteItem.myCategoryName = "All";
            quoteItem.myLanguage = "All";
            myCategoryArrayList.add(quoteItem);
        }

        // A rebuilt list with a remembered code clears the flag, so the next setAndLoadQuotesFiles
        // can move the spinner back to that entry; the default selection is re-armed on every
        // rebuild.
        if (!myLastSelectedCategoryCode.isEmpty()) {
            myIsCategorySetSelectionCalled = false;
        }
        myIsDefaultCategorySelectionOn = true;
    }

    /**
     * Asks for confirmation before deleting the message at pos; Delete removes it and closes the
     * dialog, while Cancel only closes it.
     */
    private void deleteMessageDialog(Context context, final int pos) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);

        TextView deleteMsg = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);

        Button deleteButton = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button cancelButton = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);

        deleteMsg.setText("Would you Like to Delete this Message.");

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMessage(pos);
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Removes the message at pos and lowers the count in the header built by the My Messages
     * branch. It then rewrites MyMessages.json as {"MyMessages":[{"Message":...}]} from the
     * remaining list and refreshes the grid. It is reached only from MessageAdapter rows, so the
     * header list holds that entry. Write errors are only printed, and the in-memory removal
     * stands.
     */
    private void removeMessage(int pos) {
        myMessageItemArrayList.remove(pos);

        MessageHeaderData data = myMessageHeaderDataArrayList.get(0);
        data.noOfFiles = data.noOfFiles - 1;
        myMessageHeaderDataArrayList.set(0, data);

        try {
            JSONObject jsonobj = new JSONObject();
            JSONArray jsonArr = new JSONArray();

            for (int i = 0; i < myMessageItemArrayList.size(); i++) {
                JSONObject messageObj = new JSONObject();
                CommonUtils.putStringToJson(messageObj, "Message", myMessageItemArrayList.get(i).message.toString());
                jsonArr.put(messageObj);
            }
            jsonobj.put("MyMessages", jsonArr);
            File file = new File(myMessageJsonFilePath);
            // The old file is deleted and recreated, then written in full; close runs in finally
            // even when append throws.
            file.delete();
            file.createNewFile();
            Writer output = null;
            output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            try {
                output.append(jsonobj.toString());
                output.flush();
            } finally {
                output.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A fresh adapter goes over the shortened list; once the list is empty, the grid is hidden
        // and the no-message text is shown.
        if (myMessageItemArrayList.size() > 0) {
            myMessageAdepter = new MessageAdapter(this, myMessageItemArrayList);
            myMessageAdepter.notifyDataSetChanged();
            myGridViewMessageListItem.setAdapter(myMessageAdepter);

        } else {
            myGridViewMessageListItem.setVisibility(View.GONE);
            myTextViewNoMessageFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One spinner entry; the My Messages and All entries use the same fields, with codes "-1" and
     * "-2".
     */
    private class QuoteMessageItem {
        String myCategoryCode;
        String myFileName;
        String myCategoryName;
        String myLanguage;
    }

    private class MessageItem {
        public String message;
    }

    /**
     * Name and entry count for one shown category.
     */
    class MessageHeaderData {
        int noOfFiles = 0;
        String categoryName = "";
    }

    /**
     * Orders entries by plain String.compareTo on myCategoryCode.
     */
    public class CategoryDataComparator implements Comparator<QuoteMessageItem> {
        public int compare(QuoteMessageItem file1, QuoteMessageItem file2) {
            return (file1.myCategoryCode.compareTo(file2.myCategoryCode));
        }
    }

    /**
     * Spinner adapter over category entries, each row showing myCategoryName; an initials view id
     * of 0 means no initials text is set.
     */
    private class MessageCategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<QuoteMessageItem> mQuotesMessageItemArrayList = null;
        private int mResourceLayout;
        private int mResourceTextView;
        private int mResourceTextViewInitials;

        class ViewHolder {
            private TextView myTextViewQuoteListItem;
            private TextView myTextViewNameInitials = null;
        }

        public MessageCategoryAdapter(Context context, int resourceLayout, int resourceTextView, int resourceTextViewInitials, ArrayList<QuoteMessageItem> financialGroupList) {
            mInflater = LayoutInflater.from(context);
            mResourceLayout = resourceLayout;
            mResourceTextView = resourceTextView;
            mResourceTextViewInitials = resourceTextViewInitials;
            mQuotesMessageItemArrayList = financialGroupList;
        }

        public int getCount() {
            return mQuotesMessageItemArrayList.size();
        }

        public Object getItem(int position) {
            return mQuotesMessageItemArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // New rows get a holder stored as their tag, and recycled rows reuse theirs.
            if (convertView == null) {
                convertView = mInflater.inflate(mResourceLayout, null);

                holder = new ViewHolder();

                holder.myTextViewQuoteListItem = (TextView) convertView.findViewById(mResourceTextView);

                if (mResourceTextViewInitials != 0) {
                    holder.myTextViewNameInitials = (TextView) convertView.findViewById(mResourceTextViewInitials);
                }

                convertView.setTag(holder);

            }
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();

                holder.myTextViewQuoteListItem.setText(mQuotesMessageItemArrayList.get(position).myCategoryName);

                if (mResourceTextViewInitials != 0) {

                    String name = CommonUtils.getFirstCharacterFromString(mQuotesMessageItemArrayList.get(position).myCategoryName);

                    holder.myTextViewNameInitials.setText(name);
                }
            }
            return convertView;
        }
    }

    /**
     * Grid adapter over saved messages. A tap on a row returns that message, and a long press
     * opens the delete dialog.
     */
    private class MessageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<MessageItem> myArrayList;

        public MessageAdapter(Context context, ArrayList<MessageItem> myArrayList) {
            mInflater = LayoutInflater.from(context);
            this.myArrayList = myArrayList;
        }

        public int getCount() {
            return myArrayList.size();
        }

        public Object getItem(int position) {
            return myArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            MessageAdapter.ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_item_list, null);

                holder = new MessageAdapter.ViewHolder();

                holder.myTextViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);

                convertView.setTag(holder);
                // The position tag is written only when a row is created, so on a recycled row it
                // keeps the old position; the listeners below use the captured position parameter.
                convertView.setTag(R.string.view_message_position, position);
            }
            if (convertView != null) {
                holder = (MessageAdapter.ViewHolder) convertView.getTag();

                String tagPosition = convertView.getTag(R.string.view_message_position).toString();
                int i = Integer.parseInt(tagPosition);

                String message = myArrayList.get(position).message;
                Log.d("ASTODO", "getView: MessageSelection : " + i + ": " + position);
                holder.myTextViewMessage.setText(message);
                // A new listener is set on each bind so it captures the position now shown.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tagPosition = v.getTag(R.string.view_message_position).toString();
                        int i = Integer.parseInt(tagPosition);

                        String message = myArrayList.get(position).message;

                        Intent i1 = new Intent();
                        i1.putExtra("selection", true);
                        i1.putExtra("Id", myId);
                        i1.putExtra("Quotes", message);

                        setResult(RESULT_OK, i1);
                        finish();
                    }

                });

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String tagPosition = v.getTag(R.string.view_message_position).toString();
                        int i = Integer.parseInt(tagPosition);
                        deleteMessageDialog(MsgSelectionActivity.this, position);
                        return true;
                    }
                });
            }
            return convertView;
        }


        class ViewHolder {
            private TextView myTextViewMessage;
        }
    }

    /**
     * Grid adapter for parsed quotes; it reads the activity's myQuotesItemArrayList on each call,
     * so it shows whatever list that field holds.
     */
    private class QuotesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public QuotesAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return myQuotesItemArrayList.size();
        }

        public Object getItem(int position) {
            return myQuotesItemArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_item_list, null);

                holder = new ViewHolder();

                holder.myTextViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);

                convertView.setTag(holder);
                convertView.setTag(R.string.view_quote_position, position);
            }
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();

                String quotesText = myQuotesItemArrayList.get(position).getQuote();

                holder.myTextViewMessage.setText(quotesText);
            }
            return convertView;

        }

        class ViewHolder {
            private TextView myTextViewMessage;
        }
    }
}
