/*
 * Shows one message in an editable text box and lets the user save it or send it on. The text
 * arrives as the "selected_event_message" extra; it fills the box and is also kept to tell whether
 * it was changed. The action buttons live in a ButtonsFragment built from a JSON asset, and their
 * clicks come back through the FragmentButtonClick callbacks. The second saves the edit, the third
 * and fourth open a number dialog for WhatsApp or SMS, and the fifth uses the default share.
 * Saving appends the text to the MyMessages array in a JSON file under CommonUtils.SDCardBasePath
 * and rewrites the whole file.
 */
package com.valviria.bx.prasadiklib;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMessagesEditActivity extends AppCompatActivity implements View.OnClickListener, ButtonsFragment.FragmentButtonClickHandler  {
    private Button myButtonSelectMessagesEditBack;
    private ImageView myImageViewSelectMessagesEditHome;
    private EditText myEditTextMultiLineSelectMessagesEdit;
    /**
     * Message as received; it is compared with the box text to decide whether saving goes ahead.
     */
    private String mySelectedMessage = "";
    private String myGetFragmentstring = "";
    /**
     * Prefix for dialog codes, e.g. "93" plus "02" gives "9302 - Message is not Edited.".
     */
    private String mySpErrorPrefix = "93";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_messages_edit);
        CommonUtils.setCommonVariables(this,this);
        CommonUtils.closeOnCrashApp(this);

        // Extras must be read before initializeAllControls, which copies mySelectedMessage into
        // the box; without the extra the box starts empty.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            mySelectedMessage = bun.getString("selected_event_message", "");
        }

        initializeAllControls();
        try
        {
            FrameLayout frameLayoutContainer = findViewById(R.id.frameLayoutContainer);
            ViewGroup.LayoutParams params=frameLayoutContainer.getLayoutParams();
            // Sets the fragment container to the shared bottom-bar height kept in CommonUtils.
            params.height = CommonUtils.cuBottomViewHeight;
            frameLayoutContainer.setLayoutParams(params);
        // Runs only on first creation; after a recreation the fragment manager restores the
        // fragment already added, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            myGetFragmentstring = CommonUtils.readFileFromAssets("EditMessagesFragmentJson.json", this);
            try {
                // Only checks that the fragment definition is valid JSON
                JSONObject jsonObjectReponse = new JSONObject(myGetFragmentstring);
            } catch (JSONException jsonException) {
                // Invalid JSON is rethrown as code "03" and caught by the outer catch, so no
                // button fragment is added, though the listeners below are still set.
                throw new JSONException("03");
            }
            ButtonsFragment recordNewPersonalizeFragment = new ButtonsFragment();
            Bundle recordNewPersonalizeBundle = new Bundle();
            // The fragment gets its button definition from the "fragmentString" argument.
            recordNewPersonalizeBundle.putString("fragmentString", myGetFragmentstring);
            recordNewPersonalizeFragment.setArguments(recordNewPersonalizeBundle);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, recordNewPersonalizeFragment).commit();
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setListenerToAllControls();

    }

    private void initializeAllControls()
    {
        myButtonSelectMessagesEditBack = findViewById(R.id.buttonSelectMessagesEditBack);
        myImageViewSelectMessagesEditHome = findViewById(R.id.imageViewSelectMessagesEditHome);
        myEditTextMultiLineSelectMessagesEdit = findViewById(R.id.editTextMultiLineSelectMessagesEdit);
        myEditTextMultiLineSelectMessagesEdit.setText(mySelectedMessage);
    }

    private void setListenerToAllControls()
    {
        myButtonSelectMessagesEditBack.setOnClickListener(this);
        myImageViewSelectMessagesEditHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The home image is also routed here but has no branch, so tapping it does nothing.
        if (id == R.id.buttonSelectMessagesEditBack)
        {
            callBackClicked();
        }
    }

    private void callBackClicked()
    {
        finish();
    }

    @Override
    public void FragmentButtonClickOneComplete(String strinTheSource, String theActionEvent, View arg1) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String strinTheSource, String theActionEvent, View arg1) {
        String strEditMessage = myEditTextMultiLineSelectMessagesEdit.getText().toString();
        // Saving happens only when the text differs from what was received, and unchanged text
        // shows a dialog instead. Text cleared to empty counts as changed, but callSaveMessage
        // writes nothing for it.
        if (mySelectedMessage.equals(strEditMessage) == false)
        {
            callSaveMessage(strEditMessage);
        } else
        {
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "02 - Message is not Edited.",
                    CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    @Override
    public void FragmentButtonClickThreeComplete(String strinTheSource, String theActionEvent, View arg1) {
        String strShareMessage = myEditTextMultiLineSelectMessagesEdit.getText().toString();
        // Mode 1 sends through WhatsApp and chooses between the installed WhatsApp apps.
        callShareToWhatsApp(strShareMessage, 1);
    }

    @Override
    public void FragmentButtonClickFourComplete(String strinTheSource, String theActionEvent, View arg1) {
        String strShareMessage = myEditTextMultiLineSelectMessagesEdit.getText().toString();
        // Mode 0 uses the same number dialog but sends by SMS.
        callShareToWhatsApp(strShareMessage, 0);
    }

    @Override
    public void FragmentButtonClickFiveComplete(String strinTheSource, String theActionEvent, View arg1) {
        String strShareMessage = myEditTextMultiLineSelectMessagesEdit.getText().toString();
        CommonUtils.shareDefaultAndroid(this, "", strShareMessage, "");
    }

    private void callSaveMessage(String strEditMessage)
    {
        try {
            // The whole file is read and parsed. If the JSON cannot be parsed or has no
            // "MyMessages" array, a new empty object or array is used, and the file is then
            // rewritten with just the new message.
            String myRawJsonAllMessages = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/ProductJson/MyMessages.json");

            JSONObject jsonMyMessages = null;
            try {
                jsonMyMessages = new JSONObject(myRawJsonAllMessages);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonMyMessagesArray = null;
            try {
                if (jsonMyMessages == null) {
                    jsonMyMessages = new JSONObject();
                }
                try {
                    jsonMyMessagesArray = jsonMyMessages.getJSONArray("MyMessages");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonMyMessagesArray == null) {
                    jsonMyMessagesArray = new JSONArray();
                }
                // Empty text writes nothing and shows no dialog.
                if (strEditMessage.isEmpty() == false) {
                    JSONObject jMyMessage = new JSONObject();
                    CommonUtils.putStringToJson(jMyMessage, "Message", strEditMessage);
                    // Each save appends one {"Message": text} object, so saving the same text
                    // twice gives two entries.
                    jsonMyMessagesArray.put(jMyMessage);
                    jsonMyMessages.put("MyMessages", jsonMyMessagesArray);

                    String strTargetFile = CommonUtils.SDCardBasePath + "/ProductJson/MyMessages.json";
                    File jsonFile = new File(strTargetFile);
                    // The file is deleted and recreated, then the full JSON is written in one go;
                    // finally closes the writer even if the write fails.
                    jsonFile.delete();
                    jsonFile.createNewFile();
                    Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(jsonFile)));
                    try {
                        output.append(jsonMyMessages.toString());
                        output.flush();
                    } finally {
                        output.close();
                    }

                    CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "03 - Edited message is saved to My Messages.",
                            CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            // A failure in reading or writing ends in the same message, which has no error code
            // prefix.
            e.printStackTrace();
            CommonUtils.showAlertDialogWithFinishActivity(this, "Edited message could not be saved to My Messages.",
                    CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showAlertDialogWithFinishActivity(this, "Edited message could not be saved to My Messages.",
                    CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    private void callShareToWhatsApp(String theTxtMsg, final int theMode)
    {

        // pckgName becomes the default WhatsApp package, used when no app is picked; it stays
        // "com.whatsapp.w4b" only when that app is installed and "com.whatsapp" is not. Example:
        // both installed gives count 2 and "com.whatsapp"; only the business app gives 1 and
        // "com.whatsapp.w4b"; neither gives 0 and "com.whatsapp".
        String pckgName = "com.whatsapp.w4b";
        String pckgNamePlain = "com.whatsapp";
        int nWhatsAppCount = 0;

        if (theMode == 1) {

            try {
                this.getPackageManager().getPackageInfo(pckgName, 0);
                nWhatsAppCount = nWhatsAppCount + 1;
            } catch (PackageManager.NameNotFoundException bizWhpAbs) {
                bizWhpAbs.printStackTrace();
                pckgName = "com.whatsapp";
            }

            try {
                this.getPackageManager().getPackageInfo(pckgNamePlain, 0);
                nWhatsAppCount = nWhatsAppCount + 1;
                pckgName = "com.whatsapp";
            } catch (PackageManager.NameNotFoundException wpAbs) {
                wpAbs.printStackTrace();
            }
        }

        // Final copy so that the send listener can read it.
        final String pckgNameFinal = pckgName;

        final Dialog dialog = new Dialog(SelectMessagesEditActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_whatsapp_number);
        // Not cancelable, so only the Send and Cancel buttons close the dialog.
        dialog.setCancelable(false);

        final EditText editTextAddNumberDialogWhatsApp = (EditText) dialog.findViewById(R.id.editTextAddNumberDialogWhatsApp);
        Button buttonSendDialogWhatsApp = (Button) dialog.findViewById(R.id.buttonSendDialogWhatsApp);
        Button buttonCancelDialogWhatsApp = (Button) dialog.findViewById(R.id.buttonCancelDialogWhatsApp);
        LinearLayout linearLayoutDialogWhatsApp = (LinearLayout) dialog.findViewById(R.id.linearLayoutDialogWhatsApp);
        RadioButton radioButtonBusinessWADialogWhatsApp = (RadioButton) dialog.findViewById(R.id.radioButtonBusinessWADialogWhatsApp);
        final RadioButton radioButtonWADialogWhatsApp = (RadioButton) dialog.findViewById(R.id.radioButtonWADialogWhatsApp);

        if (theMode == 1) {

            // With fewer than two apps the app-choice row is collapsed to zero height and both
            // radios are cleared, so Send falls back to pckgNameFinal; SMS mode below does the
            // same.
            if (nWhatsAppCount < 2) {
                ViewGroup.LayoutParams layoutParamsll = linearLayoutDialogWhatsApp.getLayoutParams();
                layoutParamsll.height = 0;
                linearLayoutDialogWhatsApp.setLayoutParams(layoutParamsll);
                radioButtonBusinessWADialogWhatsApp.setChecked(false);
                radioButtonWADialogWhatsApp.setChecked(false);
            }

            radioButtonBusinessWADialogWhatsApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only user taps act here; the setChecked calls below also fire these
                    // listeners, and this check keeps them from flipping the other radio back.
                    if (!compoundButton.isPressed()) {
                        return;
                    }
                    if (b) {
                        radioButtonWADialogWhatsApp.setChecked(false);
                    } else {
                        radioButtonWADialogWhatsApp.setChecked(true);
                    }
                }
            });

            radioButtonWADialogWhatsApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!compoundButton.isPressed()) {
                        return;
                    }
                    if (b) {
                        radioButtonBusinessWADialogWhatsApp.setChecked(false);
                    } else {
                        radioButtonBusinessWADialogWhatsApp.setChecked(true);
                    }
                }
            });

        }
        else
        {
            ViewGroup.LayoutParams layoutParamsll = linearLayoutDialogWhatsApp.getLayoutParams();
            layoutParamsll.height = 0;
            linearLayoutDialogWhatsApp.setLayoutParams(layoutParamsll);
            radioButtonBusinessWADialogWhatsApp.setChecked(false);
            radioButtonWADialogWhatsApp.setChecked(false);
        }

        buttonSendDialogWhatsApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String strEnterNumber = editTextAddNumberDialogWhatsApp.getText().toString();

                // Every "&" becomes "and" before sending, e.g. "Tea & cake" goes out as "Tea and
                // cake".
                String strMessage = theTxtMsg.replace("&", "and");

                // In WhatsApp mode, an empty number or one ending in "+91" is passed through
                // unchanged with the last flag false. Any other number loses its '+' signs and
                // outer spaces and is sent with the flag true; for example, "+91 12345" becomes
                // "91 12345".
                if ((theMode == 1) && ((strEnterNumber.isEmpty()) || strEnterNumber.trim().endsWith("+91"))) {
                    if (radioButtonBusinessWADialogWhatsApp.isChecked()) {
                        CommonUtils.shareToWhatsApp(SelectMessagesEditActivity.this, strEnterNumber, strMessage, "", "com.whatsapp.w4b", false);
                    } else {
                        CommonUtils.shareToWhatsApp(SelectMessagesEditActivity.this, strEnterNumber, strMessage, "", pckgNameFinal, false);
                    }
                } else {
                    strEnterNumber = strEnterNumber.replace("+", "").trim();

                    Intent sendIntent = new Intent("android.intent.action.MAIN");
                    // The action set in the constructor is replaced here; this intent is started
                    // only in SMS mode.
                    sendIntent.setAction(Intent.ACTION_VIEW);

                    if (theMode == 1) {
                        if (radioButtonBusinessWADialogWhatsApp.isChecked())
                            CommonUtils.shareToWhatsApp(SelectMessagesEditActivity.this, strEnterNumber, strMessage, "", "com.whatsapp.w4b",true);
                        else
                            CommonUtils.shareToWhatsApp(SelectMessagesEditActivity.this, strEnterNumber, strMessage, "", pckgNameFinal, true);
                    }
                    else
                    {
                        // SMS mode builds an sms: URI from the number and puts the text under
                        // "sms_body"; nothing opens if no app can handle it.
                        sendIntent.setData(Uri.parse("sms:" + strEnterNumber));
                        sendIntent.putExtra("sms_body", strMessage);
                        if (sendIntent.resolveActivity(getPackageManager()) != null)
                            startActivity(sendIntent);
                    }
                }

                // The dialog closes after Send, whichever path ran.
                dialog.dismiss();
            }
        });

        buttonCancelDialogWhatsApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
