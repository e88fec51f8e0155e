/*
 * Lists message categories built from the names of files in the Quotes folder under
 * CommonUtils.SDCardBasePath, plus a fixed "My Messages" entry, and passes the chosen entry on.
 * onCreate parses the file names into myQuotesMessageItemArrayList, copies them into
 * myCategoryArrayList behind the fixed entry and sorts by category code. It then binds that list
 * to the ListView through MessageCategoryAdapter. Tapping a row starts MsgSelectionActivity with
 * the row's file name, and a quote returned under "Quotes" is handed to
 * SelectMessagesEditActivity. The row click handler indexes myCategoryArrayList by position, so
 * the adapter and that list must stay the same list in the same order.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectMessagesActivity extends AppCompatActivity {
    private Button myButtonSelectMessagesBack;
    private TextView myTextViewSelectMessages;
    private ListView myListViewSelectMessages;
    private ImageView myImageViewSelectMessagesHome;
    /**
     * Created only when the category list is non-empty; it wraps myCategoryArrayList itself, so a
     * row position maps straight to that list.
     */
    private MessageCategoryAdapter myCategoryAdepter;

    private String myUserSubscriptionState = "";
    private String mySelectedCalenderDate = "";
    /**
     * Prefix for error codes shown in dialogs: "92" plus "02" gives "9202 - Error: No Quotes
     * found.".
     */
    private String mySpErrorPrefix = "92";

    /**
     * Items parsed from Quotes file names, in listFiles order; addMyMessageToCategoryList reads
     * it.
     */
    private ArrayList<QuoteMessageItem> myQuotesMessageItemArrayList = null;
    /**
     * Backs both the ListView and the row click handler; it stays null if reading the folder
     * throws, and setCategoryListAdapter then shows the error dialog.
     */
    private ArrayList<QuoteMessageItem> myCategoryArrayList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_messages);
        CommonUtils.setCommonVariables(this,this);
        CommonUtils.closeOnCrashApp(this);

        // The three steps must run in this order; an exception in any of them is swallowed and
        // skips the rest of the block, and the adapter step below still runs and falls back to the
        // error dialog.
        try
        {
            initializeAllControls();
            readQuotesXmlFile();
            addMyMessageToCategoryList();
        }catch (Exception ex)
        {

        }
        setCategoryListAdapter();
        setListenerToAllControls();
    }

    private void initializeAllControls()
    {
        myButtonSelectMessagesBack = findViewById(R.id.buttonSelectMessagesBack);
        myTextViewSelectMessages= findViewById(R.id.textViewSelectMessages);
        myListViewSelectMessages = findViewById(R.id.listViewSelectMessages);
        myImageViewSelectMessagesHome = findViewById(R.id.imageViewSelectMessagesHome);
    }

    private void setListenerToAllControls()
    {
        myButtonSelectMessagesBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });

        myImageViewSelectMessagesHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        myListViewSelectMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos is the ListView row, which equals the index into myCategoryArrayList because
                // the adapter returns that list's items by position; for the fixed entry the value
                // passed is "My Messages".
                String strFolderName = myCategoryArrayList.get(pos).myFileName.toString();
                Intent msgSelActivity = new Intent(SelectMessagesActivity.this, MsgSelectionActivity.class);
                msgSelActivity.putExtra("clipartFolderCodePath", strFolderName);
                msgSelActivity.putExtra("hideBottomBar", true);
                // Request code 148 routes the returned quote to onActivityResult.
                SelectMessagesActivity.this.startActivityForResult(msgSelActivity, 148);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 148:
                // Only a RESULT_OK reply that carries data leads on to the edit screen; a
                // cancelled selection does nothing.
                if (data != null && resultCode == RESULT_OK) {
                    String strQuotes = data.getStringExtra("Quotes");
                    Log.d("ASTODO", strQuotes);
                    callEditMessage(strQuotes);
                }
                break;
            default:
                break;
        }
    }

    private void callEditMessage(String strQuotes)
    {
        Intent selectMessagesEditActivity = new Intent(SelectMessagesActivity.this, SelectMessagesEditActivity.class);
        selectMessagesEditActivity.putExtra("selected_event_message",strQuotes);
        // Request code 149 has no case in onActivityResult, so whatever the edit screen returns is
        // ignored.
        SelectMessagesActivity.this.startActivityForResult(selectMessagesEditActivity, 149);
    }

    private void backClicked()
    {
        SelectMessagesActivity.this.finish();
    }

    private void readQuotesXmlFile()
    {
        myQuotesMessageItemArrayList = new ArrayList<>();
        String folder_main = "Quotes";
        String clipartFolderPath = CommonUtils.SDCardBasePath + "/" + folder_main;
        File clipartFolder = new File(clipartFolderPath);
        // Each plain file whose name splits into at least three '@' parts becomes one item;
        // directories are passed over.
        File[] listOfLanguages = clipartFolder.listFiles();
        for (File mainFile : listOfLanguages)
        {
            if (mainFile.isFile()) {
                // File name parts are separated by '@': the second holds "language-code", the third the category name
                QuoteMessageItem mQuotesMessageItem = new QuoteMessageItem();
                mQuotesMessageItem.myFileName = mainFile.getName();
                String[] nameParts = mQuotesMessageItem.myFileName.split("@");
                // A file name with fewer than three '@' parts is skipped.
                if (nameParts.length < 3)
                    continue;
                String strMidToken = nameParts[1];
                String strLang = "";
                String myCatCode = "";
                if (strMidToken.contains("-") == true) {
                    String[] langCodeParts = strMidToken.split("-");
                    strLang = langCodeParts[0];
                    myCatCode = langCodeParts[1];
                }
                String strRemainigToken = nameParts[2];
                // The category name shown in the list comes from the third part through
                // CommonUtils.getFilenameWithoutExt.
                String myCatName = CommonUtils.getFilenameWithoutExt(strRemainigToken);
                mQuotesMessageItem.myLanguage = strLang;
                mQuotesMessageItem.myCategoryCode = myCatCode;
                mQuotesMessageItem.myCategoryName = myCatName;
                myQuotesMessageItemArrayList.add(mQuotesMessageItem);
            }
        }
    }

    private void addMyMessageToCategoryList()
    {
        myCategoryArrayList = new ArrayList<>();
        // Fixed entry with code "-1"; its file name "My Messages" is what the row click passes on.
        QuoteMessageItem myMyQuotesItem = new QuoteMessageItem();
        myMyQuotesItem.myCategoryCode = "-1";
        myMyQuotesItem.myFileName = "My Messages";
        myMyQuotesItem.myCategoryName = "My Messages";
        myMyQuotesItem.myLanguage = "My Messages";
        myCategoryArrayList.add(myMyQuotesItem);
        for (int i = 0; i < myQuotesMessageItemArrayList.size(); i++) {
            myCategoryArrayList.add(myQuotesMessageItemArrayList.get(i));
        }
        // The fixed entry is sorted by its code like any other item. Codes compare as strings, so
        // "-1" comes before codes starting with a digit, an empty code comes before "-1", and "10"
        // comes before "9".
        Collections.sort(myCategoryArrayList, new CategoryDataComparator());
    }

    private void setCategoryListAdapter()
    {
        // Once the list is built it holds at least the fixed entry, so the dialog is reached when
        // building failed and the list is still null.
        if ((myCategoryArrayList != null) && (myCategoryArrayList.size() > 0))
        {
            myCategoryAdepter = new MessageCategoryAdapter(this, R.layout.category_item_layout,R.id.textViewCategoryName,R.id.textViewNameInitials,myCategoryArrayList);
            myListViewSelectMessages.setAdapter(myCategoryAdepter);
        }else
        {
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "02 - Error: No Quotes found.",
                    CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Renders each item's category name, plus its first character via
     * CommonUtils.getFirstCharacterFromString when an initials view id is given; an id of 0 means
     * no initials view.
     */
    private class MessageCategoryAdapter extends BaseAdapter {
        private int mResourceLayout;
        private int mResourceTextView;
        private int mResourceTextViewInitials;
        private LayoutInflater mInflater;
        private ArrayList<QuoteMessageItem> mQuotesMessageItemArrayList = null;

        public MessageCategoryAdapter(Context context, int resource, int resourceTextView, int resourceTextViewInitials, ArrayList<QuoteMessageItem> quotesMessageItemArrayList) {
            mInflater = LayoutInflater.from(context);
            mResourceLayout = resource;
            mResourceTextView = resourceTextView;
            mResourceTextViewInitials = resourceTextViewInitials;
            this.mQuotesMessageItemArrayList = quotesMessageItemArrayList;
        }

        @Override
        public int getCount() {
            return mQuotesMessageItemArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mQuotesMessageItemArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and keeps its looked-up views in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(mResourceLayout, null);
                holder = new ViewHolder();
                holder.myTextViewQuoteListItem = convertView.findViewById(mResourceTextView);
                if (mResourceTextViewInitials != 0)
                    holder.myTextViewNameInitials = convertView.findViewById(mResourceTextViewInitials);
                convertView.setTag(holder);
            }

            // convertView is non-null on both paths, so every row, recycled or new, gets its text
            // set.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                holder.myTextViewQuoteListItem.setText(mQuotesMessageItemArrayList.get(position).myCategoryName);
                if (mResourceTextViewInitials != 0)
                {
                    String strNameInitial = CommonUtils.getFirstCharacterFromString(mQuotesMessageItemArrayList.get(position).myCategoryName);
                    holder.myTextViewNameInitials.setText(strNameInitial);
                }
            }

            return convertView;
        }

        class ViewHolder {
            private TextView myTextViewQuoteListItem;
            private TextView myTextViewNameInitials = null;
        }
    }

    private class QuoteMessageItem
    {
        String myCategoryCode;
        String myCategoryName;
        String myLanguage;
        String myFileName;
    }

    /**
     * Orders items by category code with String.compareTo; every item here has a non-null code,
     * since parsing sets at least an empty string.
     */
    public class CategoryDataComparator implements Comparator<QuoteMessageItem> {
        @Override
        public int compare(QuoteMessageItem mSelf, QuoteMessageItem me)
        {
            //ascending order
            return mSelf.myCategoryCode.compareTo(me.myCategoryCode);
        }
    }

}
