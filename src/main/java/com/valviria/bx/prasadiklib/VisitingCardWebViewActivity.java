/*
 * Shows a visiting-card design page in a WebView, prints that page to a PDF when the page signals
 * it is ready, and then lets the user edit company details, save the PDF to Downloads or share it
 * under a chosen name. Startup loads Index.html from the VisitingCardEngin folder under the
 * bundle_path resource and registers a JavaScript bridge. The page asks for values through
 * getActionValues, and the activity answers by calling the page's androidtof7 function. When the
 * page navigates to a URL containing leafletloadfinished.html, the WebView is printed after a
 * one-second delay and the resulting PDF replaces the WebView on screen. The save, rename and
 * share actions all work on the path kept in myPdfFilePath. companyTemp.json in the private
 * Company directory holds the edited company data until the user goes back.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the bottom ButtonsFragment, whose first three buttons are handled,
 * and as the load and page-change listener for the PDFView.
 */
public class VisitingCardWebViewActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler, OnPageChangeListener, OnLoadCompleteListener
{
    //Widgets
    private PDFView myPdfViewFile;
    /**
     * Back button in the layout; it runs the same cleanup as the system back key.
     */
    private Button myButtonBackVisitingCard;
    /**
     * Hosts the card engine page; the same view is later handed to the print job as the source of
     * the PDF.
     */
    private WebView myWebView;

    //Variables
    private String myStrUrl = "", mySpErrorPrefix = "3";
    /**
     * JSON text for the button fragment, read from assets only on first creation.
     */
    private String myGetFragmentstring = "";
    /**
     * Empty until a print succeeds, cleared at the start of each print, and replaced after a
     * successful rename.
     */
    private String myPdfFilePath = "", myBaseUrlFolder;
    /**
     * Name under which the bridge object is visible to page scripts.
     */
    private String myWebInterfaceName = null;
    /**
     * Path of the selected design image from the launching intent; its parent folder is what
     * getSelectedDesignsPath lists.
     */
    private String myImagePath = "";
    /**
     * Set to true once the PDFView has finished loading the printed file.
     */
    private Boolean myIsPdfView = false;

    //Method
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting_card_web_view);

        CommonUtils.setCommonVariables(VisitingCardWebViewActivity.this, this);
        CommonUtils.closeOnCrashApp(this);

        // Without extras myImagePath stays empty, so the design folder lookup finds no slash and
        // returns only an empty MainFolderPath.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            myImagePath = extras.getString("imagePath");
        }

        //Initialize controls
        initializeControls();

        //Set listener on controls
        setListenerOnControls();

        // The bottom container is resized to CommonUtils.cuBottomViewHeight before the button
        // fragment is placed in it.
        FrameLayout frameLayout = findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = CommonUtils.cuBottomViewHeight;
        frameLayout.setLayoutParams(params);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null)
        {
            myGetFragmentstring = CommonUtils.readFileFromAssets("VisitingCardFragmentJson.json", VisitingCardWebViewActivity.this);
            ButtonsFragment newFragment = new ButtonsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("fragmentString", myGetFragmentstring);
            newFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, newFragment).commit();
        }

        // Settings are applied before any URL is loaded so the first page already runs with
        // JavaScript and file access.
        setWebViewProperties();

        // setAllowFileAccessFromFileURLs exists only from API 16, so the call is guarded.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            fixNewAndroid(myWebView);
        }
        // setWebContentsDebuggingEnabled exists only from API 19.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            myWebView.setWebContentsDebuggingEnabled(true);
        }
        // Navigations to particular page names act as signals from the page rather than real page
        // loads.
        myWebView.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView webview, String url, Bitmap bitmap)
            {
                Log.d("onPageStarted()", url);
                super.onPageStarted(webview, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.d("ASTODO", url);
                // Any URL containing close.html, in any letter case, finishes the activity; the
                // call then falls through to the default handling.
                if (url.toLowerCase().contains("close.html"))
                {
                    finish();
                }
                else if (url.toLowerCase().contains("leafletloadfinished.html"))
                {
                    // The print runs 1000 ms after the signal on the main-thread handler, and
                    // returning true keeps the WebView on the page that sent the signal, so that
                    // page is what gets printed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            createWebPrintJob(view);
                        }
                    }, 1000);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView webview, String url)
            {
                if (url.toLowerCase().contains("leaflet.html"))
                {
                }
                super.onPageFinished(webview, url);
            }

            ;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        //Make the bridge with web view
        final Activity thisObj = this;
        // The bridge is an inner class, so its callbacks can reach the WebView and the helper
        // methods of this activity directly.
        DisplayVisitingCardActivityWebAppInterface displayVisitingCardWebAppInterface = new DisplayVisitingCardActivityWebAppInterface(thisObj);
        // The format yields "DgPrasadikLibWebEcom"; page scripts must call the bridge under
        // exactly this name.
        myWebInterfaceName = String.format("Dg%sWebEcom", "PrasadikLib");
        myWebView.addJavascriptInterface(displayVisitingCardWebAppInterface, myWebInterfaceName);
        myBaseUrlFolder = getResources().getString(R.string.bundle_path) + "/VisitingCardEngin/";
        myStrUrl = myBaseUrlFolder + "Index.html";
        myWebView.loadUrl(myStrUrl);
        myWebView.clearCache(true);
    }

    /**
     * Request code 125 matches the one used when the settings screen is started from the first
     * fragment button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //If call back from PersonalizeSettingActivity
        if (requestCode == 125)
        {
            // The page is reloaded only when the result is OK and the settingChanged extra is
            // true; otherwise it is left as it was.
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    if (data.getBooleanExtra("settingChanged", false))
                    {
                        // Reloading restarts the page, which asks for the profile again and now
                        // reads it from companyTemp.json.
                        myWebView.loadUrl(myStrUrl);
                        myWebView.clearCache(true);
                    }
                }
            }
        }
    }

    /**
     * Must run after setContentView and before any step that touches myWebView, myPdfViewFile or
     * the back button.
     */
    private void initializeControls()
    {
        //Initialize widgets
        myWebView = (WebView) findViewById(R.id.webView);
        myPdfViewFile = (PDFView) findViewById(R.id.pdfView);
        myButtonBackVisitingCard = (Button) findViewById(R.id.buttonBackVisitingCard);
    }

    private void setListenerOnControls()
    {
        // Routes the on-screen back button through the same cleanup as the system back key.
        myButtonBackVisitingCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                backClicked();
            }
        });
    }

    /**
     * JavaScript is needed for the bridge, file access lets the page read bundled and design
     * files, and DOM storage backs the localStorage writes made by addValueToLocalStorage.
     */
    private void setWebViewProperties()
    {
        //Empty cache and history of webView
        myWebView.clearCache(true);
        myWebView.clearHistory();
        myWebView.clearFormData();
        myWebView.setBackgroundColor(getResources().getColor(R.color.activity_edit_text_background));
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // setMediaPlaybackRequiresUserGesture exists only from API 17.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // With no cache, a reload after a settings change fetches the page files again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onBackPressed()
    {
        // The default handling runs first, and the temporary company file is still removed
        // afterwards.
        super.onBackPressed();
        backClicked();
    }

    /**
     * Removes the edited company copy so that the next session starts again from company.json.
     */
    private void backClicked()
    {
        // getDir returns the app-private Company directory, creating it if needed; the same
        // directory and file name are used in the button one handler and in
        // getUserAndBusinessProfile.
        File myDirectory = getDir("Company", Context.MODE_PRIVATE);
        File myCompanyObj = new File(myDirectory, "companyTemp.json");
        if (myCompanyObj.exists())
        {
            //Delete the temporary company json file if it exists.
            CommonUtils.DeleteRecursiveFolder(myCompanyObj, true, true);
        }
        finish();
    }

    protected void fixNewAndroid(WebView wv)
    {
        try
        {
            // The card engine page reads the design's files by file:// only, so no universal access.
            wv.getSettings().setAllowFileAccessFromFileURLs(true);
        } catch (NullPointerException e)
        {
        }
    }

    /**
     * Seeds companyTemp.json from company.json only when no copy exists, so edits made across
     * several visits to the settings screen build up in the same copy until back is pressed.
     */
    @Override
    public void FragmentButtonClickOneComplete(String buttonTag, String grp_introduction, View view)
    {
        File myDirectory = getDir("Company", Context.MODE_PRIVATE);
        File myCompanyObj = new File(myDirectory, "companyTemp.json");
        if (!myCompanyObj.exists())
        {
            JSONObject companyJsonObj = CommonUtils.loadCompanyJsonFile(VisitingCardWebViewActivity.this, "company.json");
            CommonUtils.saveCompanyJsonFileToPreference(VisitingCardWebViewActivity.this, "companyTemp.json", companyJsonObj.toString());
        }

        Intent intent = new Intent(VisitingCardWebViewActivity.this, PersonalizeSettingActivity.class);
        // The result comes back to onActivityResult under request code 125.
        startActivityForResult(intent, 125);
    }

    /**
     * Uses the PDF path stored by the last successful print and copies that file under the same
     * name into MyGallery under SDCardBasePath and into the public Downloads folder.
     */
    @Override
    public void FragmentButtonClickTwoComplete(String buttonTag, String grp_introduction, View view)
    {
        String fileName = CommonUtils.getFileName(myPdfFilePath);
        String galleryDirPath = CommonUtils.SDCardBasePath + "/MyGallery";
        final String galleryFilePath = galleryDirPath + "/" + fileName;
        CommonUtils.DeleteRecursiveFolder(new File(galleryDirPath), false, true);
        try
        {
            // The first copy goes to the gallery folder; if the Downloads copy then fails, the
            // gallery copy remains and only the toast is shown.
            CommonUtils.copyDirectoryOrFile(new File(myPdfFilePath), new File(galleryFilePath));

            // The public Downloads directory comes from Environment, so the second copy is visible
            // outside the app.
            File downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String destinationFilePath = downloadsPath.toString();
            destinationFilePath = destinationFilePath + "/" + fileName;

            CommonUtils.copyDirectoryOrFile(new File(myPdfFilePath), new File(destinationFilePath));

            // The success dialog appears only after both copies finished without an IOException.
            new AlertDialog.Builder(VisitingCardWebViewActivity.this)
                    .setTitle(CommonUtils.AlertTitle)
                    .setMessage("Successfully saved at download folder.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } catch (IOException e)
        {
            Toast.makeText(VisitingCardWebViewActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void FragmentButtonClickThreeComplete(String buttonTag, String grp_introduction, View view)
    {
        // Opens the rename dialog, which shares the PDF once a valid name is accepted.
        askForCustomiseDocumentName();
    }

    @Override
    public void FragmentButtonClickFourComplete(String buttonTag, String grp_introduction, View view)
    {
    }

    @Override
    public void FragmentButtonClickFiveComplete(String buttonTag, String grp_introduction, View view)
    {
    }

    //********************************** Create Pdf File ********************************************//
    private void createWebPrintJob(WebView webView)
    {
        // Clearing the path first means that a failed print leaves no path from an earlier print.
        myPdfFilePath = "";
        String MyPdfPath = CommonUtils.SDCardBasePath + "/Temp/PDFImage";
        final File myPdfDirectory = new File(MyPdfPath);
        CommonUtils.DeleteRecursiveFolder(myPdfDirectory, false, true);
        // The file name is "VisitingCard_" followed by the value from CreateFileName and ".pdf".
        String pdfFileName = "VisitingCard" + "_" + CommonUtils.CreateFileName() + ".pdf";
        //Progress Dialog//
        final ProgressDialog progressDialog = new ProgressDialog(VisitingCardWebViewActivity.this);
        progressDialog.setMessage("Please wait");
        // Showing a dialog can throw when the activity's window is no longer valid; the print
        // still goes ahead without the dialog.
        try
        {
            progressDialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Both callbacks dismiss the progress dialog; success stores the path and shows the PDF,
        // failure shows error 3011 through showAlertDialogWithFinishActivity.
        CreatePdfView.createWebPrintJob(VisitingCardWebViewActivity.this, webView, myPdfDirectory, pdfFileName, new CreatePdfView.Callback()
        {
            @Override
            public void success(String thePdfFilePath)
            {
                progressDialog.dismiss();
                myPdfFilePath = thePdfFilePath;
                displayPdf(thePdfFilePath);
            }

            @Override
            public void failure()
            {
                progressDialog.dismiss();
                CommonUtils.showAlertDialogWithFinishActivity(VisitingCardWebViewActivity.this, mySpErrorPrefix + "011 - Error : PDF File creation error.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        });
    }

    //********************************** Display Pdf File ********************************************//
    private void displayPdf(String receivedPdfFilePath)
    {
        // INVISIBLE hides the WebView but keeps its place in the layout, while the PDFView takes
        // its spot on screen.
        myPdfViewFile.setVisibility(View.VISIBLE);
        myWebView.setVisibility(View.INVISIBLE);
        // Opens on page 0 with vertical swiping and 5 units between pages, and reports page
        // changes and load completion back to this activity.
        myPdfViewFile.fromFile(new File(receivedPdfFilePath))
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .spacing(5)
                .onLoad(this)
                .scrollHandle(null)
                .load();
    }

    //********************************** Ask For Document Name ********************************************//
    private void askForCustomiseDocumentName()
    {
        // The dialog is not cancelable, so only the close icon or an accepted name dismisses it.
        final Dialog dialog = new Dialog(VisitingCardWebViewActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_pdf_name);
        dialog.setCancelable(false);
        TextView msgView = (TextView) dialog.findViewById(R.id.textViewDialogMsg);
        msgView.setText("Would you like to customize document name? ");
        final EditText editTextCustomizeDocName = (EditText) dialog.findViewById(R.id.editTextUser);

        // The current file name is prefilled, so pressing OK without editing shares the file
        // without renaming it.
        final String fileName = CommonUtils.getFileName(myPdfFilePath);
        editTextCustomizeDocName.setText(fileName);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.imageViewCloseEmailDialog);
        closeImage.setVisibility(View.VISIBLE);
        Button okButton = (Button) dialog.findViewById(R.id.buttonDialogVideoOk);
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //enteredPdfName is the document name entered by the user
                String enteredPdfName = editTextCustomizeDocName.getText().toString();
                // The check is case-sensitive: "card.pdf" is accepted, "card.PDF" gets error 3006
                // and the dialog stays open.
                if (enteredPdfName.endsWith(".pdf"))
                {

                    if (fileName.equals(enteredPdfName))
                    {
                        callShare();
                    }
                    else
                    {
                        // Every occurrence of the old name in the path is replaced, e.g.
                        // "/t/VisitingCard_1.pdf" with "Card.pdf" entered becomes "/t/Card.pdf".
                        String newFilePath = myPdfFilePath.replace(fileName, enteredPdfName);
                        File fromFile = new File(myPdfFilePath);
                        File toFile = new File(newFilePath);
                        // On failure the method returns before dismiss, so the dialog stays open
                        // for another name and myPdfFilePath is left unchanged.
                        if (!fromFile.renameTo(toFile))
                        {
                            Toast.makeText(VisitingCardWebViewActivity.this, "Unable to rename the document. Please enter another name.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Saving and sharing later use the renamed file.
                        myPdfFilePath = newFilePath;
                        callShare();
                    }
                    dialog.dismiss();
                }
                else
                {
                    Toast.makeText(VisitingCardWebViewActivity.this, mySpErrorPrefix + "006 - Error : \".pdf\" extention is missing in file name.", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    private void callShare()
    {
        // When no URI can be made for the file, error 3004 is shown instead of sharing.
        final Uri uri = CommonUtils.getUriFromFile(VisitingCardWebViewActivity.this, new File(myPdfFilePath));
        if (uri != null)
        {
            Intent sendIntent = new Intent();
            // A plain ACTION_SEND intent with type application/pdf carries the file as
            // EXTRA_STREAM and is started without a chooser.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("application/pdf");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(sendIntent);
        }
        else
        {
            CommonUtils.showAlertDialogWithFinishActivity(VisitingCardWebViewActivity.this, mySpErrorPrefix + "004 - Error : PDF File is not found.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    /**************************************************** PDF view methods ********************************************************/

    @Override
    public void onPageChanged(int i, int i1)
    {
    }

    @Override
    public void loadComplete(int nbPages)
    {
        // Reads the document metadata and walks the table of contents, then marks the PDF as
        // shown.
        PdfDocument.Meta meta = myPdfViewFile.getDocumentMeta();
        List<PdfDocument.Bookmark> bookmarks = myPdfViewFile.getTableOfContents();
        printBookmarksTree(bookmarks, "-");
        myIsPdfView = true;
    }

    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep)
    {
        // Visits bookmarks depth-first, adding one '-' to sep for each level of nesting, so the
        // levels get "-", "--" and "---".
        for (PdfDocument.Bookmark b : tree)
        {
            if (b.hasChildren())
            {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    /*********** Web add values in local storage ***/
    private void addValueToLocalStorage(final String theAction, final String theKey, final String theValue)
    {
        // From API 19 the script runs through evaluateJavascript, posted to the WebView's thread
        // because bridge calls arrive on a different thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            myWebView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("ASTODO", "addValueToLocalStorage: action : " + theAction + ",  theKey : " + theKey);
                    // The value is first stored in localStorage under the key, and androidtof7 is
                    // then called with the same action, key and value.
                    myWebView.evaluateJavascript("localStorage.setItem('" + theKey + "','" + theValue + "');", null);
                    myWebView.evaluateJavascript("javascript:androidtof7('" + theAction + "', '" + theKey + "', '" + theValue + "');",
                            new ValueCallback<String>()
                            {
                                @Override
                                public void onReceiveValue(String s)
                                {
                                    Log.d("ASTODO", "onReceiveValue: " + s);
                                }
                            });
                }
            });
        }
        else
        {
            // Before API 19 both steps are sent in one javascript: URL.
            myWebView.loadUrl("javascript:localStorage.setItem(" + "'" + theKey + "'" + "," + "'" + theValue + "'" + ");" + "androidtof7(" + "'" + theAction + "', " + "'" + theKey + "'" + ", " + "'" + theValue + "'" + ");");
        }
    }

    /**
     * Same delivery as addValueToLocalStorage but without the localStorage write, so the page gets
     * the value only through androidtof7.
     */
    private void callAndroidToF7(final String theAction, final String theKeyString, final String theValueString)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            myWebView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    myWebView.evaluateJavascript("androidtof7('" + theAction + "', '" + theKeyString + "', '" + theValueString + "');", null);
                }
            });
        }
        else
        {
            myWebView.loadUrl("javascript:androidtof7('" + theAction + "', " + "'" + theKeyString + "', " + "'" + theValueString + "');");
        }
    }

    /**
     * Builds a JSON text with Profile_Data, Company_Data and SmartIcon. A JSONException returns
     * whatever was built so far: if SmartIcon does not parse as an array, the result has the two
     * data objects but no SmartIcon entry.
     */
    private String getUserAndBusinessProfile()
    {
        JSONObject finalObject = new JSONObject();
        JSONObject userProfileFinalObject = new JSONObject();
        try
        {
            File myDirectory = getDir("Company", Context.MODE_PRIVATE);
            File myCompanyObj = new File(myDirectory, "companyTemp.json");
            JSONObject myCompanyJsonObj;
            // The edited copy is used as it is; only values read from company.json have their
            // image paths rebased.
            if (myCompanyObj.exists())
            {
                myCompanyJsonObj = CommonUtils.loadCompanyJsonFile(VisitingCardWebViewActivity.this, "companyTemp.json");
            }
            else
            {
                myCompanyJsonObj = CommonUtils.loadCompanyJsonFile(VisitingCardWebViewActivity.this, "company.json");

                String v_sign = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Authority-Signature", "");
                String v_logo = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Logo", "");

                String signatureDirPath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/Company";

                // Values that are empty or DG_NOT_SET are left unchanged. Otherwise only the file
                // name is kept, e.g. "/a/b/sign.png" becomes RootExPath + "/" + AppFolderName +
                // "/Company/sign.png".
                if (!v_sign.isEmpty() && !v_sign.equals("DG_NOT_SET"))
                {
                    String newV_sign = signatureDirPath + "/" + CommonUtils.getFileName(v_sign);
                    CommonUtils.putStringToJson(myCompanyJsonObj, "Organization-Authority-Signature", newV_sign);
                }
                if (!v_logo.isEmpty() && !v_logo.equals("DG_NOT_SET"))
                {
                    String newV_logo = signatureDirPath + "/" + CommonUtils.getFileName(v_logo);
                    CommonUtils.putStringToJson(myCompanyJsonObj, "Organization-Logo", newV_logo);
                }
            }
            String v_authorityName = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Authority-Name", "");
            String v_authorityAddress = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Authority-Address", "");
            String v_authorityDesignation = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Authority-Designation", "");
            String v_authorityPhone = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Authority-Phone", "");
            String v_email = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Email", "");
            String v_authoritySignature = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Authority-Signature", "");
            String v_organizationName = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Name", "");
            String v_organizationAddress = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Address", "");
            String v_org_phone = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Phone", "");
            String v_org_website = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Website", "");
            String v_organizationLogo = CommonUtils.getStringFromJson(myCompanyJsonObj, "Organization-Logo", "");
            String v_smartIcon = CommonUtils.getStringFromJson(myCompanyJsonObj, "SmartIcon", "");

            /*************************************************************************************************************/

            //set data in user profile final object
            JSONObject userProfileObject = new JSONObject();
            JSONObject companyDataObject = new JSONObject();

            //user profile data
            CommonUtils.putStringToJson(userProfileObject, "UserName", v_authorityName);
            CommonUtils.putStringToJson(userProfileObject, "UserAddress", v_authorityAddress);
            CommonUtils.putStringToJson(userProfileObject, "UserDesignation", v_authorityDesignation);
            CommonUtils.putStringToJson(userProfileObject, "UserPhone", v_authorityPhone);
            CommonUtils.putStringToJson(userProfileObject, "UserEmail", v_email);
            // The profile image path sent to the page is the authority signature path.
            CommonUtils.putStringToJson(userProfileObject, "UserProfileImagePath", v_authoritySignature);

            //set user profile in object
            userProfileFinalObject.put("Profile_Data", userProfileObject);

            //company data
            CommonUtils.putStringToJson(companyDataObject, "CompanyName", v_organizationName);
            CommonUtils.putStringToJson(companyDataObject, "CompanyAddress", v_organizationAddress);
            CommonUtils.putStringToJson(companyDataObject, "CompanyPhone", v_org_phone);
            CommonUtils.putStringToJson(companyDataObject, "CompanyWebsite", v_org_website);
            CommonUtils.putStringToJson(companyDataObject, "CompanyLogo", v_organizationLogo);

            //set user company in object
            userProfileFinalObject.put("Company_Data", companyDataObject);

            /*************************************************************************************************************/
            JSONArray myDesignJsonArray = new JSONArray(v_smartIcon);

            // Each icon object is updated in place, so the array added afterwards carries the new
            // fields. The first key and its value become smartIconName and smartIconUrl; an object
            // with no keys gets "" for both.
            for (int i = 0; i < myDesignJsonArray.length(); i++)
            {
                JSONObject object = myDesignJsonArray.getJSONObject(i);
                Iterator<String> keys = object.keys();
                String key = "";
                String value = "";
                if (keys.hasNext())
                {
                    key = keys.next();
                    value = CommonUtils.getStringFromJson(object, key, "");
                }
                CommonUtils.putStringToJson(object, "smartIconName", key);
                CommonUtils.putStringToJson(object, "smartIconUrl", value);
                value = CommonUtils.getStringFromJson(object, "smartIconUri", "");
                // A non-empty smartIconUri is prefixed with the SmartIconsImages folder, e.g.
                // "a.png" becomes ".../Company/SmartIconsImages/a.png".
                if (!value.isEmpty())
                {
                    String smartIconDirPath = CommonUtils.RootExPath + "/" + CommonUtils.AppFolderName + "/Company/SmartIconsImages";
                    String gettingImagePath = smartIconDirPath + "/" + value;
                    CommonUtils.putStringToJson(object, "smartIconUri", gettingImagePath);
                }
            }
            userProfileFinalObject.put("SmartIcon", myDesignJsonArray);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return userProfileFinalObject.toString();
    }

    /**
     * Lists the folder that holds the selected design image and returns {"MainFolderPath": folder,
     * "file1": path, ...} with one numbered entry per file, in the order listFiles returns them.
     */
    private String getSelectedDesignsPath()
    {
        JSONObject mainDesignObj = new JSONObject();
        String mainDirPathStr = "";

        // With no slash in the path the folder stays "", and the lookup then yields no file
        // entries.
        int i = myImagePath.lastIndexOf("/");
        if (i != -1)
        {
            mainDirPathStr = myImagePath.substring(0, i);
        }
        ArrayList<String> bundledFileName = new ArrayList<>();
        try
        {
            File mainDirPath = new File(mainDirPathStr);
            File[] listOfFiles = mainDirPath.listFiles();
            // listFiles returns null when the path is not a readable directory; the exception this
            // causes is caught, and only MainFolderPath is written.
            if (listOfFiles.length > 0)
            {
                for (File file : listOfFiles)
                {
                    bundledFileName.add(file.getAbsolutePath());
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        CommonUtils.putStringToJson(mainDesignObj, "MainFolderPath", mainDirPathStr);
        for (int j = 0; j < bundledFileName.size(); j++)
        {
            String pageUrl = bundledFileName.get(j);
            CommonUtils.putStringToJson(mainDesignObj, "file" + (j + 1), pageUrl);

        }
        return mainDesignObj.toString();
    }

    /*********** Interface between JS and Java methods *******/
    private class DisplayVisitingCardActivityWebAppInterface
    {
        private Activity myActivity;

        DisplayVisitingCardActivityWebAppInterface(Activity webActivity)
        {
            myActivity = webActivity;
        }

        /**
         * Called from page scripts off the main thread. Only the getDataFromAndroid action is
         * handled, with four keys compared without regard to case; any other action or key gets no
         * answer.
         */
        @JavascriptInterface
        public void getActionValues(String theAction, String theKey, String theValue)
        {
            if (theAction.equalsIgnoreCase("getDataFromAndroid"))
            {
                if (theKey.equalsIgnoreCase("UserBasePath"))
                {
                    // Only this key is also stored in the page's localStorage.
                    String userProfilePicFilePath = CommonUtils.SDCardBasePath;
                    addValueToLocalStorage(theAction, theKey, userProfilePicFilePath);
                }
                else if (theKey.equalsIgnoreCase("AssetBasePath"))
                {
                    String assetBasePath = getResources().getString(R.string.bundle_path);
                    callAndroidToF7(theAction, theKey, assetBasePath);
                }
                else if (theKey.equalsIgnoreCase("userandbusinessprofile"))
                {
                    String myUserBusinessProfileJson = getUserAndBusinessProfile();
                    // The text is placed inside a single-quoted script literal, so quotes are
                    // escaped ("Shop's" becomes "Shop\'s") and the two-character sequence
                    // backslash-n is turned into a space.
                    myUserBusinessProfileJson = myUserBusinessProfileJson.replace("'", "\\'");
                    myUserBusinessProfileJson = myUserBusinessProfileJson.replace("\\n", " ");
                    // The escaped text is also written to profile.json under SDCardBasePath, after
                    // the old file is removed.
                    String userProfileFilePath = CommonUtils.SDCardBasePath + "/profile.json";
                    File userProfileFile = new File(userProfileFilePath);
                    CommonUtils.DeleteRecursiveFolder(userProfileFile,true,false);
                    CommonUtils.writeFileToSDCard(myUserBusinessProfileJson,userProfileFilePath);
                    callAndroidToF7(theAction, theKey, myUserBusinessProfileJson);
                }
                else if(theKey.equalsIgnoreCase("SelectedDesign"))
                {
                    String selectedDesignPath = getSelectedDesignsPath();
                    // Escaped the same way as the profile text because it goes into the same kind
                    // of quoted script call.
                    selectedDesignPath = selectedDesignPath.replace("'", "\\'");
                    selectedDesignPath = selectedDesignPath.replace("\\n", " ");
                    callAndroidToF7(theAction, theKey, selectedDesignPath);
                }
            }
        }
    }
}
