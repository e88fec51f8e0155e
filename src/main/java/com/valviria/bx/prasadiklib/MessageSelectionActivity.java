/*
 * Lets the user pick a text message for the calling screen, either from the saved personal list in
 * MyMessages.json or from quote files stored under the Quotes folder. onCreate reads both sources
 * and fills a language spinner from the language codes in the quote file names, using the design
 * database for display names. Each language choice rebuilds the category list, which always starts
 * with a "My Messages" row. Each category choice fills the message list through one of the
 * adapters, all of which read the activity's own list fields. A chosen text goes back through
 * setResult with the extras "selection" and "Quotes", and personal messages can be deleted with a
 * long press, which rewrites the JSON file.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

public class MessageSelectionActivity extends AppCompatActivity {

    /**
     * Parsed MyMessages.json; stays null if the file text is not valid JSON.
     */
    private JSONObject myMessageItemJsonObject = null;
    private ArrayList<MessageItem> myMessageItemArrayList = null;
    /**
     * One entry per quote file whose name has at least two '@' separators; the language and
     * category rows are built from it.
     */
    private ArrayList<QuoteMessageItem> myQuotesMessageItemArrayList = null;

    private Button myButtonBackMessageSelection;

    private MessageAdapter myMessageAdepter;
    private CategoryAdapter myCategoryAdepter;
    private LanguageAdapter myLanguageAdepter;
    private QuotesAdapter myQuotesAdapter;

    /**
     * Quotes now shown in the list. QuotesAdapter and the list's item click listener both read
     * this field, so replacing it changes what they see.
     */
    public ArrayList<Quotes> myQuotesItemArrayList = null;

    private Spinner mySpinnerCatagoryList;
    private Spinner mySpinnerLanguageList;


    /**
     * Path passed in by the caller; only its last segment is used, as the category to preselect.
     */
    private String myClipartFolderCodePath="";

    /**
     * One header per shown category with its item count; removeMessage reads and updates entry 0,
     * so it relies on the My Messages branch having filled it.
     */
    private ArrayList<MessageHeaderData> myMessageHeaderDataArrayList;
    private TextView myTextViewNoMessageFound;

    private ListView myListViewMessageList;
    JSONArray messageArray=null;

    /**
     * True until the first category selection after a language change has been handled, so the
     * jump to the caller's category happens once per language.
     */
    private boolean myIsDefaultCategorySelectionOn=true;

    /**
     * Rows of the category spinner, read by CategoryAdapter and rebuilt on every language change.
     */
    ArrayList<QuoteMessageItem> myCategoryArrayList=null;
    /**
     * Distinct languages for the language spinner, read by LanguageAdapter.
     */
    ArrayList<QuotesLanguageData> myLanguageArrayList=null;


    String myDesignDbLanguage=null;
    private JSONObject myDesignDbJsonObject;
    private JSONObject myDesignDbLanguageJsonObject;

    /**
     * Category code taken from the end of the caller's path and used to preselect a category.
     */
    private String mySelectedCategoryCode = "";
    /**
     * Code of the category picked last, so the same category can be reselected after the language
     * changes.
     */
    private String myLastSelectedCategoryCode = "";
    /**
     * Set once the code has moved the category spinner to the remembered category, so the lookup
     * is not repeated.
     */
    private boolean myIsCategorySetSelectionCalled = false;
    /**
     * Set by the language listener when a category was picked before, asking the category listener
     * to look for it in the new list.
     */
    private boolean myIsSetLastCategoryOnLanguageChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_selection);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            myClipartFolderCodePath=extras.getString("clipartFolderCodePath");
        }

        CommonUtils.setCommonVariables(this, MessageSelectionActivity.this);
        CommonUtils.closeOnCrashApp(MessageSelectionActivity.this);

        // Keeps the text after the last '/': "Cliparts/Birthday/07" gives "07". With no '/',
        // lastIndexOf returns -1 and substring(0) keeps the whole path.
        int subCatCodeIndex = myClipartFolderCodePath.lastIndexOf("/");
        mySelectedCategoryCode = myClipartFolderCodePath.substring(subCatCodeIndex+1, myClipartFolderCodePath.length());

        String myMessageJsonPath=CommonUtils.SDCardBasePath+"/MyMessages.json";
        String quotesListJsonPath=CommonUtils.SDCardBasePath+"/Quotes";

        myTextViewNoMessageFound = (TextView) findViewById(R.id.textViewNoMessageFound);

        // Personal messages live in one JSON file at the storage root; quote files live in a
        // Quotes folder next to it.
        String myMessageResponse = CommonUtils.readFile(myMessageJsonPath);

        try {
            myMessageItemJsonObject = new JSONObject(myMessageResponse);
        } catch(JSONException e){
            e.printStackTrace();
        }

        myMessageItemArrayList = new ArrayList<MessageItem>();

        myListViewMessageList = (ListView) findViewById(R.id.listViewMessageListItem);
        myButtonBackMessageSelection = (Button) findViewById(R.id.buttonBackMessageSelection);

        mySpinnerCatagoryList = (Spinner) findViewById(R.id.spinnerCatagoryList);
        mySpinnerLanguageList = (Spinner) findViewById(R.id.spinnerLanguageList);


        // If the JSON failed to parse, the object is null and the call below throws; the catch
        // then leaves the message list empty instead of stopping the screen.
        try {
            messageArray = myMessageItemJsonObject.getJSONArray("MyMessages");
            for (int i = 0; i < messageArray.length(); i++) {

                JSONObject currentMessageData = messageArray.getJSONObject(i);
                // A missing "Message" key becomes an empty string rather than skipping the entry.
                String message = CommonUtils.getStringFromJson(currentMessageData, "Message", "");

                MessageItem messageItem = new MessageItem();
                messageItem.message = message;

                myMessageItemArrayList.add(messageItem);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        myButtonBackMessageSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });


        //get the language names from the design db file
        String configdbPtah=CommonUtils.SDCardBasePath+"/ProductJson/"+CommonUtils.GreetingDesignDbFileName;
        // The design database maps language codes to display names under its "Language" object. An
        // empty or unparsable file leaves that object null.
        String configdbFileData="";
        configdbFileData = CommonUtils.readFile(configdbPtah);
        if (!configdbFileData.isEmpty()) {
            try {

                myDesignDbJsonObject = new JSONObject(configdbFileData);
                myDesignDbLanguageJsonObject=myDesignDbJsonObject.getJSONObject("Language");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        myQuotesMessageItemArrayList=new ArrayList<QuoteMessageItem>();
        File oldbasedir = new File(quotesListJsonPath);
        File[] quoteFiles = oldbasedir.listFiles();
        // listFiles returns null when the folder does not exist, so the loop runs over an empty
        // array.
        for (File file : quoteFiles != null ? quoteFiles : new File[0]) {
            if (file.isFile()) {
                QuoteMessageItem quoteMessageItem=new QuoteMessageItem();


                quoteMessageItem.myFileName = file.getName();

                // file name: ...@<languageCode>-<categoryCode>@<categoryName>.<ext>; other names are skipped
                String[] quoteFileNameAry=quoteMessageItem.myFileName.split("@");
                if(quoteFileNameAry.length<3)
                    continue;

                String languageCategoryCode=quoteFileNameAry[1];
                String languageCode="";
                String categoryCode="";

                // A middle part without '-' leaves both codes empty. Only the first two '-' pieces
                // are kept, so "en-05-x" gives "en" and "05".
                if(languageCategoryCode.contains("-"))
                {
                    String[] languageCategoryCodeAry=languageCategoryCode.split("-");
                    languageCode=languageCategoryCodeAry[0];
                    categoryCode=languageCategoryCodeAry[1];
                }

                String categoryName=quoteFileNameAry[2];
                categoryName=CommonUtils.getFilenameWithoutExt(categoryName);

                quoteMessageItem.myLanguage=languageCode;
                quoteMessageItem.myCategoryCode=categoryCode;
                quoteMessageItem.myCategoryName=categoryName;


                myQuotesMessageItemArrayList.add(quoteMessageItem);
            }
        }

        // Builds the language list from the quote files, keeping one entry per display name in
        // file order.
        myLanguageArrayList=new ArrayList<QuotesLanguageData>();
        for (int i = 0; i < myQuotesMessageItemArrayList.size(); i++) {

            // The display name is looked up by language code in the design database, with "" when
            // the code is not listed.
            String quotesLanguage=CommonUtils.getStringFromJson(myDesignDbLanguageJsonObject, myQuotesMessageItemArrayList.get(i).myLanguage,"");

            boolean isAddNewLanguage=true;
            for(int c=0; c<myLanguageArrayList.size(); c++)
            {
                String myLanguage=myLanguageArrayList.get(c).myQuotesLanguage;
                // Duplicates are found by display name, not code, so two codes with the same
                // display name share one entry, which holds the first code seen.
                if(myLanguage.equals(quotesLanguage))
                {
                    isAddNewLanguage=false;
                    break;
                }
            }

            if(isAddNewLanguage)
            {
                QuotesLanguageData quotesLanguageData=new QuotesLanguageData();
                quotesLanguageData.myQuotesLanguage=quotesLanguage;
                quotesLanguageData.myQuotesLanguageCode=myQuotesMessageItemArrayList.get(i).myLanguage;
                myLanguageArrayList.add(quotesLanguageData);
            }
        }

        // Preselects the language whose code matches CommonUtils.DefaultLanguageCode, or the first
        // one if none matches.
        int selectedLanguageId=0;
        if(myLanguageArrayList.size()>0)
        {
            myLanguageAdepter = new LanguageAdapter(MessageSelectionActivity.this);
            mySpinnerLanguageList.setAdapter(myLanguageAdepter);

            for(int l=0; l<myLanguageArrayList.size(); l++)
            {
                String myLanguage=myLanguageArrayList.get(l).myQuotesLanguageCode.toString();
                if(myLanguage.equals(CommonUtils.DefaultLanguageCode))
                {
                    selectedLanguageId=l;
                    break;
                }
            }
            // The language listener below builds the category list, so nothing else is built here.
            // It is registered after this call, yet it still receives the spinner's initial
            // selection when the spinner is laid out.
            mySpinnerLanguageList.setSelection(selectedLanguageId);
        }
        else
        {
            // With no quote languages, the category spinner gets only the My Messages row and the
            // language spinner is disabled.
            mySpinnerLanguageList.setEnabled(false);
            myCategoryArrayList=new ArrayList<QuoteMessageItem>();
            addMyMessageObjectToCategoryList();
            setCategoryListAdapter();
        }


        mySpinnerLanguageList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Rebuilds the categories for this language: the My Messages row first, then every
                // quote file with the same language code.
                String selectedLangCode= myLanguageArrayList.get(position).myQuotesLanguageCode.toString();
                myCategoryArrayList=new ArrayList<QuoteMessageItem>();
                addMyMessageObjectToCategoryList();

                for(int q=0; q<myQuotesMessageItemArrayList.size(); q++)
                {
                    String quotesLang=myQuotesMessageItemArrayList.get(q).myLanguage;
                    if(quotesLang.equals(selectedLangCode))
                    {
                        myCategoryArrayList.add(myQuotesMessageItemArrayList.get(q));
                    }
                }

                // Sorts by category code as strings, so "-1" (My Messages) comes before codes that
                // begin with a digit or letter, because '-' comes first in character order.
                Collections.sort(myCategoryArrayList, new CategoryDataComparator());
                // More than two rows means My Messages plus at least two quote categories; only
                // then is an "All" row with code "-2" appended, after sorting, so it stays last.
                if(myCategoryArrayList.size() > 2) {
                    QuoteMessageItem quoteMessageItem = new QuoteMessageItem();
                    quoteMessageItem.myCategoryCode = "-2";
                    quoteMessageItem.myFileName = "All";
                    quoteMessageItem.myCategoryName = "All";
                    quoteMessageItem.myLanguage = "All";

                    myCategoryArrayList.add(quoteMessageItem);
                }

                // Carry the previous category over to the new language: the category listener will
                // look for its code once and move the spinner there.
                if(!myLastSelectedCategoryCode.isEmpty()){
                    myIsSetLastCategoryOnLanguageChange = true;
                    myIsCategorySetSelectionCalled = false;
                }

                myIsDefaultCategorySelectionOn=true;

                // Setting a new adapter makes the category spinner report a selection again, which
                // runs the category listener below.
                setCategoryListAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mySpinnerCatagoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The file name chooses the branch: "My Messages", "All", or a quote file under
                // the Quotes folder.
                String categoryFilePath = myCategoryArrayList.get(position).myFileName.toString();
                int langSelectedCategoryId = -1;
                // Runs once after a language change. It finds the row whose code equals the last
                // chosen category code; -1 means that category does not exist in this language.
                if(myIsSetLastCategoryOnLanguageChange && !myIsCategorySetSelectionCalled){
                        String tempCategoryCode = "";
                        for(int i=0; i<myCategoryArrayList.size(); i++){
                            tempCategoryCode = myCategoryArrayList.get(i).myCategoryCode.toString();
                            if(tempCategoryCode.equals(myLastSelectedCategoryCode)){
                                langSelectedCategoryId = i;
                                break;
                            }
                        }
                        myIsSetLastCategoryOnLanguageChange = false;
                }

                // Moving the spinner triggers this listener again for the target row, and the flag
                // set below keeps the lookup from running a second time.
                if(langSelectedCategoryId>-1 && langSelectedCategoryId != position){
                    mySpinnerCatagoryList.setSelection(langSelectedCategoryId);
                    myIsCategorySetSelectionCalled = true;
                }else if(categoryFilePath.equalsIgnoreCase("My Messages")) {

                    // Personal messages, when there are any, are shown whatever the caller's
                    // preselected category is.
                    if(myMessageItemArrayList.size()>0) {

                        myMessageHeaderDataArrayList = new ArrayList<MessageHeaderData>();

                        MessageHeaderData messageHeaderData=new MessageHeaderData();
                        messageHeaderData.categoryName = "My Messages";
                        messageHeaderData.noOfFiles = myMessageItemArrayList.size();

                        myMessageHeaderDataArrayList.add(messageHeaderData);

                        myMessageAdepter = new MessageAdapter(MessageSelectionActivity.this, myMessageItemArrayList);
                        myListViewMessageList.setAdapter(myMessageAdepter);
                        myListViewMessageList.setVisibility(View.VISIBLE);
                        myTextViewNoMessageFound.setVisibility(View.GONE);
                        myMessageAdepter.notifyDataSetChanged();
                        myListViewMessageList.invalidateViews();
                    }

                    else if(myCategoryArrayList.size() > 1 && myIsDefaultCategorySelectionOn)
                    {
                        int defaultSelectionId=-1;
                        for(int i=0; i<myCategoryArrayList.size(); i++)
                        {
                            String quotesCategoryCode=myCategoryArrayList.get(i).myCategoryCode.toString();
                            if(quotesCategoryCode.equals(mySelectedCategoryCode))
                            {
                                defaultSelectionId=i;
                                break;
                            }
                        }
                        // Index 0 is the My Messages row itself and -1 means no match, so both
                        // leave the empty-list text showing.
                        if(defaultSelectionId<=0)
                        {
                            myListViewMessageList.setVisibility(View.GONE);
                            myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Moving the spinner runs this listener again, and the target
                            // category's branch then loads its quotes.
                            mySpinnerCatagoryList.setSelection(defaultSelectionId);
                            myListViewMessageList.setVisibility(View.VISIBLE);
                            myTextViewNoMessageFound.setVisibility(View.GONE);
                        }

                    }
                    else if(myLanguageArrayList.size()>0) {
                        myListViewMessageList.setVisibility(View.GONE);
                        myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                    }
                    else{
                        // Neither personal messages nor quote files exist, so the alert closes the
                        // screen.
                        CommonUtils.showAlertDialogWithFinishActivity(MessageSelectionActivity.this, "3001 - Error: No Messages found.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                    }

                }
                else if(categoryFilePath.equalsIgnoreCase("All")) {
                    myQuotesItemArrayList = new ArrayList<Quotes>();
                    myMessageHeaderDataArrayList = new ArrayList<MessageHeaderData>();

                    for(int i=0; i<myCategoryArrayList.size(); i++) {

                        String quotesCategoryFile = myCategoryArrayList.get(i).myFileName.toString();
                        // Only the file name is passed, because callXmlPullParser adds the Quotes
                        // folder path itself.
                        categoryFilePath = new File(quotesCategoryFile).getName();
                        String categoryName = myCategoryArrayList.get(i).myCategoryName.toString();
                        ArrayList<Quotes> tempQuotesItemArrayList=callXmlPullParser(categoryFilePath);

                        if(tempQuotesItemArrayList.size()>0)
                        {
                            myQuotesItemArrayList.addAll(tempQuotesItemArrayList);

                            MessageHeaderData messageHeaderData=new MessageHeaderData();
                            messageHeaderData.categoryName = categoryName;
                            messageHeaderData.noOfFiles = tempQuotesItemArrayList.size();

                            myMessageHeaderDataArrayList.add(messageHeaderData);
                        }
                    }

                    if (myQuotesItemArrayList.size() > 0) {
                        myQuotesAdapter = new QuotesAdapter(MessageSelectionActivity.this);
                        myListViewMessageList.setAdapter(myQuotesAdapter);
                        myListViewMessageList.setVisibility(View.VISIBLE);
                        myTextViewNoMessageFound.setVisibility(View.GONE);
                        myListViewMessageList.invalidateViews();
                        myQuotesAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        myListViewMessageList.setVisibility(View.GONE);
                        myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // A single quote category: load its file and show one header with the category
                    // name and quote count.
                    categoryFilePath = new File(categoryFilePath).getName();
                    myQuotesItemArrayList = callXmlPullParser(categoryFilePath);

                    if (myQuotesItemArrayList.size() > 0) {

                        myMessageHeaderDataArrayList = new ArrayList<MessageHeaderData>();

                        MessageHeaderData messageHeaderData=new MessageHeaderData();
                        messageHeaderData.categoryName = myCategoryArrayList.get(position).myCategoryName;
                        messageHeaderData.noOfFiles = myQuotesItemArrayList.size();

                        myMessageHeaderDataArrayList.add(messageHeaderData);

                        myQuotesAdapter = new QuotesAdapter(MessageSelectionActivity.this);
                        myListViewMessageList.setAdapter(myQuotesAdapter);
                        myListViewMessageList.setVisibility(View.VISIBLE);
                        myTextViewNoMessageFound.setVisibility(View.GONE);
                        myListViewMessageList.invalidateViews();
                        myQuotesAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        myListViewMessageList.setVisibility(View.GONE);
                        myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                    }
                }

                // Stored after every branch, including the one that only moved the spinner, so the
                // next language change can restore this category.
                myLastSelectedCategoryCode = myCategoryArrayList.get(position).myCategoryCode.toString();
                // After the first handled selection, later visits to My Messages with no personal
                // messages no longer jump to the caller's category.
                myIsDefaultCategorySelectionOn=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        myListViewMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the position in the quote list filled by the All or single-category
                // branch and returns that quote to the caller.
                String message = myQuotesItemArrayList.get(position).getQuote();

                Intent intentQuote = new Intent();
                intentQuote.putExtra("selection", true);
                intentQuote.putExtra("Quotes", message);
                setResult(Activity.RESULT_OK, intentQuote);
                finish();
            }
        });

    }

    /**
     * Called after the category list is rebuilt. An empty list closes the screen with an alert.
     * Since the My Messages row is always added first, the list is not empty in the shown paths.
     */
    private void setCategoryListAdapter(){
        if(myCategoryArrayList.size()>0)
        {
            myCategoryAdepter = new CategoryAdapter(MessageSelectionActivity.this);
            mySpinnerCatagoryList.setAdapter(myCategoryAdepter);
        }
        else
        {
            CommonUtils.showAlertDialogWithFinishActivity(MessageSelectionActivity.this, "3002 - Error: No Quotes found.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * The first category row, marked with code "-1" and the file name "My Messages". The category
     * listener checks that file name to show personal messages.
     */
    private void addMyMessageObjectToCategoryList(){
        QuoteMessageItem quoteMessageItem=new QuoteMessageItem();
        quoteMessageItem.myCategoryCode="-1";
        quoteMessageItem.myFileName="My Messages";
        quoteMessageItem.myCategoryName="My Messages";
        quoteMessageItem.myLanguage="My Messages";
        myCategoryArrayList.add(quoteMessageItem);
    }


    /**
     * Reads one quote file from the Quotes folder and returns what XmlPullParserHandler parses. If
     * the file is not found, an empty list is returned and the caller shows the empty-list text.
     */
    private ArrayList<Quotes> callXmlPullParser(String categoryPath)
    {
        ArrayList<Quotes> tempQuotesItemArrayList = new ArrayList<Quotes>();
        try {
            XmlPullParserHandler parser = new XmlPullParserHandler();

            File file = new File(CommonUtils.SDCardBasePath + "/Quotes/" + categoryPath);
            InputStream inputStream = new FileInputStream(file);

            tempQuotesItemArrayList = parser.parse(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return tempQuotesItemArrayList;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        CommonUtils.closeOnCrashApp(MessageSelectionActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass a quote selected in a child activity back to the caller
        if (requestCode == 115)
        {
            // The child's result is forwarded only if it is OK and carries selection=true.
            // Otherwise this screen stays open.
            if ((data != null) && (resultCode == Activity.RESULT_OK) && (data.getBooleanExtra("selection", false)))
            {
                try
                {
                    String quote = data.getStringExtra("Quotes");

                    Intent intentQuote = new Intent();
                    intentQuote.putExtra("selection", true);
                    intentQuote.putExtra("Quotes", quote);

                    setResult(Activity.RESULT_OK, intentQuote);
                    finish();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    /**
     * Cancelling still returns RESULT_OK, so callers must check the "selection" extra (false here)
     * rather than the result code.
     */
    private void backClicked()
    {
        Intent intentEvent = new Intent();
        intentEvent.putExtra("selection", false);
        setResult(Activity.RESULT_OK, intentEvent);
        finish();
    }

    /**
     * Asks for confirmation before deleting the personal message at pos. Delete removes it and
     * closes the dialog, and Cancel just closes it.
     */
    private void deleteMessageDialog(Context context, final int pos){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_message);

        TextView myTextViewdiloagdeletemsg = (TextView)dialog.findViewById(R.id.textViewDialogDeleteMsg);
        Button mybuttondeleteAlbum = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button mybuttonCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
        mybuttondeleteAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                removeMessage(pos);
                dialog.cancel();
            }
        });

        mybuttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Removes one personal message, lowers the count in header 0 by one, rewrites MyMessages.json
     * from the remaining messages, then refreshes the list. It needs the header list filled by the
     * My Messages branch.
     */
    private void removeMessage(int pos){

        myMessageItemArrayList.remove(pos);
        MessageHeaderData header=myMessageHeaderDataArrayList.get(0);
        header.noOfFiles=header.noOfFiles-1;
        myMessageHeaderDataArrayList.set(0,header );

        try {
            // Rebuilds the whole file as {"MyMessages":[{"Message":...},...]}, the same shape
            // onCreate reads.
            JSONObject allMessageObject = new JSONObject();
            JSONArray allMessageItem = new JSONArray();

            for(int i=0; i<myMessageItemArrayList.size(); i++) {

                JSONObject messageItem = new JSONObject();

                CommonUtils.putStringToJson(messageItem, "Message", myMessageItemArrayList.get(i).message.toString());
                allMessageItem.put(messageItem);
            }

            allMessageObject.put("MyMessages", allMessageItem);
            File file = new File(CommonUtils.SDCardBasePath + "/MyMessages.json");
            // The old file is deleted and recreated, so the written file holds only the remaining
            // messages. A failure is only logged, and the list is still refreshed below.
            file.delete();

            file.createNewFile();
            Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            try {
                output.append(allMessageObject.toString());
                output.flush();
            } finally {
                output.close();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new adapter is created over the shortened list. When the last message is removed, the
        // empty-list text is shown instead.
        if(myMessageItemArrayList.size()>0) {
            myMessageAdepter = new MessageAdapter(MessageSelectionActivity.this, myMessageItemArrayList);
            myListViewMessageList.setAdapter(myMessageAdepter);
            myMessageAdepter.notifyDataSetChanged();
            myListViewMessageList.invalidateViews();
            myListViewMessageList.setAdapter(myMessageAdepter);
        }
        else{
            myListViewMessageList.setVisibility(View.GONE);
            myTextViewNoMessageFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows personal messages. Each row returns its message on click and offers deletion on long
     * press, and the row's tag records which item it shows.
     */
    private class MessageAdapter extends BaseAdapter {
        private ArrayList<MessageItem> myArrayList;
        private LayoutInflater mInflater;

        /**
         * Keeps the caller's list itself, so removals from myMessageItemArrayList are visible
         * here.
         */
        public MessageAdapter(Context context, ArrayList<MessageItem> itemList) {
            mInflater = LayoutInflater.from(context);
            myArrayList = itemList;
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

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_item_list, null);

                holder = new ViewHolder();
                holder.myTextViewMessage = (TextView)convertView.findViewById(R.id.textViewMessage);
                convertView.setTag(holder);
                // Click handlers are attached only when a row is first inflated, so they read the
                // item index from this tag rather than capturing position.
                convertView.setTag(R.string.view_message_position, position);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag holds the position bound last, so a recycled row sends the
                        // message it now shows.
                        int tag_position=Integer.parseInt(v.getTag(R.string.view_message_position).toString());
                        String message = myArrayList.get(tag_position).message;

                        Intent intentQuote = new Intent();
                        intentQuote.putExtra("selection", true);
                        intentQuote.putExtra("Quotes", message);
                        setResult(Activity.RESULT_OK, intentQuote);
                        finish();
                    }
                });

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        int tag_position=Integer.parseInt(v.getTag(R.string.view_message_position).toString());
                        deleteMessageDialog(MessageSelectionActivity.this,tag_position);
                        return true;
                    }
                });
            }

            if(convertView != null) {

                holder = (ViewHolder) convertView.getTag();

                // a recycled row must point at the item it now shows
                convertView.setTag(R.string.view_message_position, position);

                // Reads back the value stored just above, so position is unchanged.
                position=Integer.parseInt(convertView.getTag(R.string.view_message_position).toString());

                String message = myArrayList.get(position).message;

                holder.myTextViewMessage.setText(message);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView myTextViewMessage;
        }
    }

    /**
     * Shows the activity's current quote list. Rows have no own click handlers, and selection goes
     * through the list's item click listener.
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
                holder.myTextViewMessage = (TextView)convertView.findViewById(R.id.textViewMessage);
                convertView.setTag(holder);
                convertView.setTag(R.string.view_quote_position, position);
            }
            if(convertView != null) {

                holder = (ViewHolder) convertView.getTag();

                String message = myQuotesItemArrayList.get(position).getQuote();

                holder.myTextViewMessage.setText(message);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView myTextViewMessage;
        }
    }

    /**
     * Shows the category name of each row in the category spinner.
     */
    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CategoryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return myCategoryArrayList.size();
        }

        public Object getItem(int position) {
            return myCategoryArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_quote_list_item, null);

                holder = new ViewHolder();
                holder.myTextViewQuoteListItem = (TextView)convertView.findViewById(R.id.textViewQuote);
                convertView.setTag(holder);
            }

            if(convertView != null) {

                holder = (ViewHolder) convertView.getTag();
                String message = myCategoryArrayList.get(position).myCategoryName;
                holder.myTextViewQuoteListItem.setText(message);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView myTextViewQuoteListItem;
        }
    }

    /**
     * Shows each language's display name, which may be "" when the design database lacks the code.
     */
    private class LanguageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LanguageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return myLanguageArrayList.size();
        }

        public Object getItem(int position) {
            return myLanguageArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_language_list_item, null);

                holder = new ViewHolder();
                holder.myTextViewLanguageListItem = (TextView)convertView.findViewById(R.id.textViewLanguage);
                convertView.setTag(holder);
            }

            if(convertView != null) {

                holder = (ViewHolder) convertView.getTag();
                String message = myLanguageArrayList.get(position).myQuotesLanguage;
                holder.myTextViewLanguageListItem.setText(message);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView myTextViewLanguageListItem;
        }
    }

    /**
     * Category name and the number of messages or quotes shown for it.
     */
    class MessageHeaderData {
        int noOfFiles=0;
        String categoryName="";
    }


    /**
     * Plain string order on category codes: "10" sorts before "9", and "-1" before "05".
     */
    public class CategoryDataComparator implements Comparator<QuoteMessageItem> {

        @Override
        public int compare(QuoteMessageItem o1, QuoteMessageItem o2) {
            return o1.myCategoryCode.compareTo(o2.myCategoryCode);
        }

    }

    private class MessageItem
    {
        public String message;
    }

    /**
     * One quote file: its name, and the language code, category code and category name parsed from
     * it. Placeholder rows use "-1" for My Messages and "-2" for All.
     */
    private class QuoteMessageItem
    {
        String myFileName;
        String myCategoryName;
        String myCategoryCode;
        String myLanguage;

    }


    /**
     * Display name from the design database, and the language code taken from the quote file name.
     */
    private class QuotesLanguageData
    {
        String myQuotesLanguage;
        String myQuotesLanguageCode;
    }
}
