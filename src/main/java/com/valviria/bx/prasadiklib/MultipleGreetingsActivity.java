/*
 * Drives a batch of greeting exports, one per entry of the "UserDetails" array in a JSON file
 * named by the launching intent. onCreate reads the first entry, points the shared CommonUtils
 * output settings at a per-category folder and calls callDisplayActivity. That method resolves
 * photo, name, message, title and place values from the design schema and passes them to
 * CommonUtils.writeDataJson. onActivityResult starts each later entry when request 105 returns a
 * true "result" extra, and myGreetingCount keeps the position between calls. After the last entry,
 * close hands the output folder back to the caller; other outcomes finish without a result.
 */
package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleGreetingsActivity extends AppCompatActivity {

    //region Variables
    private File myFilePreference;
    /**
     * Static, so one Properties object is shared at class level; callDisplayActivity replaces it
     * with a fresh one on each call before loading the preference XML into it.
     */
    private static Properties myPreferenceProperties;

    /**
     * Parsed "UserDetails" entries, set once in onCreate and indexed by myGreetingCount in
     * onActivityResult; stays null when no user file path was passed.
     */
    JSONArray myUserDetailsJsonArray = null;

    String myBrandInsuranceUserFilePath = "";
    String myBrandInsuranceSelectedDesignPath = "";
    String myCategory = "";
    /**
     * Where the design lives: 2 means its schema is read from the app assets and its image paths
     * use the relative "BMX-Demo/Themes" prefix; any other value means files under the SD card
     * Themes folder.
     */
    int mySelectedDesignFolderType;
    String mySelectedDesignSchemaName = "";
    /**
     * Index of the UserDetails entry being exported; starts at 0 and is advanced only after a
     * successful result.
     */
    int myGreetingCount = 0;
    String myWaterMarkPrint = "";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_greetings);

        CommonUtils.setCommonVariables(MultipleGreetingsActivity.this, this);

        // Without extras the paths stay empty, the user-file check below fails and the activity
        // only shows its layout.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myBrandInsuranceSelectedDesignPath = bundle.getString("intent_brand_insurance_selected_design");
            myBrandInsuranceUserFilePath = bundle.getString("intent_brand_insurance_file_path");
            mySelectedDesignFolderType = bundle.getInt("intent_selected_design_type");
            myCategory = bundle.getString("intent_my_category");
            mySelectedDesignSchemaName = bundle.getString("intent_schema_path");
            myWaterMarkPrint = bundle.getString("intent_water_mark_print");
        }

        // getString returns null for a missing key, so both null and empty mean there is no batch
        // to run.
        if (myBrandInsuranceUserFilePath != null && !myBrandInsuranceUserFilePath.isEmpty()) {
            String stringContent = CommonUtils.readFile(myBrandInsuranceUserFilePath);
            try {
                JSONObject jsonRootObject = new JSONObject(stringContent);
                myUserDetailsJsonArray = jsonRootObject.getJSONArray("UserDetails");
                // A file whose "UserDetails" array is empty throws here, and the activity then
                // finishes without a result.
                JSONObject jsonObject = myUserDetailsJsonArray.getJSONObject(myGreetingCount);

                String strName = CommonUtils.getStringFromJson(jsonObject, "Name", "");
                String strFileName = CommonUtils.getStringFromJson(jsonObject, "ImageUrl", "");
                String strGreetingsName = CommonUtils.getStringFromJson(jsonObject, "GreetingName", "");
                String strMyCategory = myCategory;

                // Example: with category "Birthday", outputs go to
                // <SDCardBasePath>/InsuranceOutputImage/Birthday/.
                CommonUtils.OutputImagePath = CommonUtils.SDCardBasePath + "/InsuranceOutputImage/" + strMyCategory + "/";
                CommonUtils.DesignAutoSave = "1";
                CommonUtils.ExportFileName = strGreetingsName;
                CommonUtils.WaterMarkPrint = myWaterMarkPrint;
                // The category output folder is cleared only here, for the first entry;
                // onActivityResult skips this step, so images from earlier entries of the same
                // batch remain. Directories are created afterwards, parent first, because the
                // category folder sits inside InsuranceOutputImage.
                CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.OutputImagePath), false, true);
                CommonUtils.createExDirectory("InsuranceOutputImage", this, CommonUtils.SDCardBasePath);
                CommonUtils.createExDirectory(strMyCategory, this, CommonUtils.SDCardBasePath + "/InsuranceOutputImage");

                callDisplayActivity(strName, strFileName);

            } catch (JSONException e) {
                // A file that is not valid JSON, or that has no "UserDetails" array, also ends the
                // activity with no result.
                e.printStackTrace();
                close(false);
            }
        }
    }

    /**
     * Resolves one greeting's field values and writes them out through CommonUtils.writeDataJson.
     * pName and pFileName come from the current UserDetails entry. The saved F02Photo and F03Name
     * preferences replace them only when no user file path is set. The schema's Fields then fill
     * in whatever is still open.
     */
    private void callDisplayActivity(String pName, String pFileName) {
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        String photoFileName = pFileName;
        String strName = pName;
        String strTitle = "";
        String strPlaceName = "";

        String strPersonalMessage = "";
        String strPersonalFontColor = "";
        String strPersonalFontSize = "20";
        String strNameFontColor = "";
        String strNameFontSize = "28";

        String commonMypath = CommonUtils.SDCardBasePath + "/Themes";
        if (myFilePreference.exists()) {
            try (FileInputStream fis = new FileInputStream(myFilePreference)) {
                myPreferenceProperties.loadFromXML(fis);
                String photoPath = pFileName;
                String eventPath = pName;

                if (myBrandInsuranceUserFilePath == null || myBrandInsuranceUserFilePath.isEmpty()) {
                    photoPath = myPreferenceProperties.getProperty("F02Photo", "");
                    eventPath = myPreferenceProperties.getProperty("F03Name", "");
                }

                // A dummy photo path counts as no photo, which makes the F02 field below fall back
                // to the design's own image.
                photoFileName = CommonUtils.isDummyPhoto(photoPath) ? "" : photoPath;

                strName = eventPath;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // region Reading File
        String schemaData;
        // Type 2 schemas are read from the assets by name; all others come from the file system.
        if (mySelectedDesignFolderType == 2) {
            schemaData = CommonUtils.readFileFromAssets(mySelectedDesignSchemaName, MultipleGreetingsActivity.this);
        } else {
            schemaData = CommonUtils.readFile(mySelectedDesignSchemaName);
        }
        //endregion

        //region Parse schema
        JSONObject jsonRootObject = null;
        // If the schema cannot be read or parsed, jsonRootObject stays null and the field values
        // keep what the entry and preferences gave. The preferences and data file are still
        // written below.
        try {
            jsonRootObject = new JSONObject(schemaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //endregion

        //region Field values
        if (jsonRootObject != null) {
            String strPhoto = "";
            String strView = "";
            try {
                JSONArray jsonArray = jsonRootObject.getJSONArray("Fields");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String strSeatIndex = CommonUtils.getStringFromJson(jsonObject, "Id", "");
                    strView = CommonUtils.getStringFromJson(jsonObject, "Value", "");
                    // Values stored as "MYPATH/name" are reduced to the bare relative name so they
                    // can be joined to a theme folder.
                    if (strView.startsWith("MYPATH/")) {
                        strView = strView.replace("MYPATH/", "");
                    }
                    String strSetViewType = CommonUtils.getStringFromJson(jsonObject, "Type", "");
                    //region Brochure Clipart
                    if (CommonUtils.SelectedType.equals("Brochures")) {
                        // In the Brochures section every field is looked up under the
                        // BrochureClipart folder, whatever its own Type.
                        strSetViewType = "BrochureClipart";
                    }
                    //endregion
                    File fileSchemaFileName = new File(mySelectedDesignSchemaName);
                    String strLoadPath = fileSchemaFileName.getParent();

                    // Keeps the design's parent folder from the SelectedType segment on. For
                    // example, /sdcard/App/Themes/Greetings/Birthday/D1/schema.json with
                    // SelectedType "Greetings" gives "Greetings/Birthday/D1". If the segment is
                    // absent, indexOf yields -1, substring throws, and the catch below ends the
                    // loop with the remaining fields unresolved.
                    strLoadPath = strLoadPath.substring(strLoadPath.indexOf(CommonUtils.SelectedType), strLoadPath.length());

                    String strMyPath = "";

                    if (strSeatIndex.equals("F02")) {
                        // Use the design's own photo when no usable photo was supplied
                        if (photoFileName.isEmpty() || !new File(photoFileName).exists()) {
                            strPhoto = commonMypath;
                            if (mySelectedDesignFolderType == 2) {
                                strPhoto = "BMX-Demo/Themes";
                            }
                            // Example: Type "Photo" and Value "face.png" give
                            // <SDCardBasePath>/Themes/Photo/Greetings/Birthday/D1/face.png.
                            strMyPath = strPhoto + "/" + strSetViewType + "/" + strLoadPath + "/" + strView;

                            if (!new File(strMyPath).exists()) {
                                // getFileExtensionFromUrl returns an empty string when it finds no
                                // match, so the extension is then taken after the last dot; a dot
                                // at index 0 yields none.
                                String imageExtension = MimeTypeMap.getFileExtensionFromUrl(strMyPath);
                                if (imageExtension.isEmpty()) {
                                    String strExtension = strMyPath;
                                    int extensionDotStartingIndex = strExtension.lastIndexOf(".");
                                    if (extensionDotStartingIndex > 0) {
                                        imageExtension = strExtension.substring(extensionDotStartingIndex + 1, strExtension.length());
                                    }
                                }
                                String myPathWithoutExtension = CommonUtils.getFilenameWithoutExt(strMyPath);
                                // A missing image is replaced by its ".dg" variant, so face.png
                                // becomes face.dgpng. For type 2 designs the relative variant path
                                // is taken without a file check.
                                String filePath = myPathWithoutExtension + ".dg" + imageExtension;
                                File dgFile = new File(filePath);
                                if (dgFile.exists() || mySelectedDesignFolderType == 2) {
                                    strMyPath = filePath;
                                }
                            }
                            photoFileName = CommonUtils.isDummyPhoto(strMyPath) ? "" : strMyPath;
                        }
                    } else if (strSeatIndex.equals("F03")) {
                        // The name from the UserDetails entry wins; the schema's default text is
                        // used only when that name is empty.
                        strName = strName.isEmpty() ? strView : strName;
                    } else if (strSeatIndex.equals("F04")) {
                        // Only the first F04 value that is not one of the "Personal Message"
                        // placeholder texts is kept.
                        if (strPersonalMessage.isEmpty() &&
                                (!strView.equalsIgnoreCase("Personal Message")) &&
                                (!strView.equalsIgnoreCase("[ Personal Message ]")) &&
                                !strView.equalsIgnoreCase("[Personal Message]")) {
                            strPersonalMessage = strView;
                        }
                    } else if (strSeatIndex.equals("F05")) {
                        strMyPath = commonMypath;
                        if (mySelectedDesignFolderType == 2) {
                            strMyPath = "BMX-Demo/Themes";
                        }
                        strMyPath = strMyPath + "/" + strSetViewType + "/" + strLoadPath + "/" + strView;
                        if (!new File(strMyPath).exists()) {
                            String imageExtension = MimeTypeMap.getFileExtensionFromUrl(strMyPath);
                            if (imageExtension.isEmpty()) {
                                String strExtension = strMyPath;
                                int extensionDotStartingIndex = strExtension.lastIndexOf(".");
                                if (extensionDotStartingIndex > 0) {
                                    imageExtension = strExtension.substring(extensionDotStartingIndex + 1, strExtension.length());
                                }
                            }
                            String myPathWithoutExtension = CommonUtils.getFilenameWithoutExt(strMyPath);
                            strTitle = myPathWithoutExtension + "." + imageExtension;
                            // F05 follows the F02 lookup but keeps an extension that already
                            // starts with "dg" instead of doubling it. When neither the file nor
                            // its variant exists and the design is not type 2, the SD card theme
                            // root is swapped for the type 2 relative prefix.
                            if (!imageExtension.startsWith("dg")) {
                                strTitle = myPathWithoutExtension + ".dg" + imageExtension;
                            }

                            File file = new File(strTitle);
                            if (!file.exists()) {
                                if (mySelectedDesignFolderType != 2) {
                                    strTitle = strTitle.replace(commonMypath, "BMX-Demo/Themes");
                                }
                            }

                        } else {
                            // An existing file is used unchanged as the title.
                            strTitle = strMyPath;
                        }
                    } else if (strSeatIndex.equals("F06")) {
                        // Resolved exactly like F05 above, but the result becomes the place name.
                        strMyPath = commonMypath;
                        if (mySelectedDesignFolderType == 2) {
                            strMyPath = "BMX-Demo/Themes";
                        }
                        strMyPath = strMyPath + "/" + strSetViewType + "/" + strLoadPath + "/" + strView;
                        if (!new File(strMyPath).exists()) {
                            String imageExtension = MimeTypeMap.getFileExtensionFromUrl(strMyPath);
                            if (imageExtension.isEmpty()) {
                                String strExtension = strMyPath;
                                int extensionDotStartingIndex = strExtension.lastIndexOf(".");
                                if (extensionDotStartingIndex > 0) {
                                    imageExtension = strExtension.substring(extensionDotStartingIndex + 1, strExtension.length());
                                }
                            }
                            String myPathWithoutExtension = CommonUtils.getFilenameWithoutExt(strMyPath);
                            strPlaceName = myPathWithoutExtension + "." + imageExtension;
                            if (!imageExtension.startsWith("dg")) {
                                strPlaceName = myPathWithoutExtension + ".dg" + imageExtension;
                            }
                            File file = new File(strPlaceName);
                            if (!file.exists()) {
                                if (mySelectedDesignFolderType != 2) {
                                    strPlaceName = strPlaceName.replace(commonMypath, "BMX-Demo/Themes");
                                }
                            }
                        } else {
                            strPlaceName = strMyPath;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //endregion

        //region Preference Update
        CommonUtils.setSettingPreference(this, "F05Title", "");
        // The stored title, message and font settings are reset before each write; the font sizes
        // 20 and 28 match the local defaults passed to writeDataJson.
        CommonUtils.setSettingPreference(this, "F06Message", "");
        CommonUtils.setSettingPreference(this, "F04FontColor", "");
        CommonUtils.setSettingPreference(this, "F04FontSize", "20");
        CommonUtils.setSettingPreference(this, "F03FontColor", "");
        CommonUtils.setSettingPreference(this, "F03FontSize", "28");
        //endregion

        //region Company data
        final String COMPANY_FILE_NAME = "company.json";

        // When IsChangeFromDetail is set, company data comes from companyTemp.json in the private
        // Company directory. That copy is seeded from company.json only if it does not exist yet,
        // so later entries reuse it rather than re-seeding it.
        if (CommonUtils.IsChangeFromDetail) {
            File myDirectory = this.getDir("Company", MODE_PRIVATE);
            File myFile = new File(myDirectory, "companyTemp" + ".json");
            if (!myFile.exists()) {
                JSONObject jsonCompanyObject = CommonUtils.loadCompanyJsonFile(this, COMPANY_FILE_NAME);
                if (jsonCompanyObject == null) {
                    // Without company data the error dialog is shown and the method returns, so no
                    // data file is written for this entry.
                    CommonUtils.showAlertDialogWithFinishActivity(this, "2501 - Error: Unable to continue, Please start " + getResources().getString(R.string.app_name) + " App properly once.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                    return;
                }
                CommonUtils.saveCompanyJsonFileToPreference(this, "companyTemp" + ".json", jsonCompanyObject.toString());
            }
            CommonUtils.writeDataJson(this, mySelectedDesignSchemaName, myBrandInsuranceSelectedDesignPath, mySelectedDesignFolderType, photoFileName, strName, strPersonalMessage, strTitle, strPlaceName, myCategory, strPersonalFontColor, strPersonalFontSize, strNameFontColor, strNameFontSize, "companyTemp" + ".json");
        } else {
            CommonUtils.writeDataJson(this, mySelectedDesignSchemaName, myBrandInsuranceSelectedDesignPath, mySelectedDesignFolderType, photoFileName, strName, strPersonalMessage, strTitle, strPlaceName, myCategory, strPersonalFontColor, strPersonalFontSize, strNameFontColor, strNameFontSize, COMPANY_FILE_NAME);
        }
        //endregion

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 105 are handled; any other code leaves the batch
        // untouched.
        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean isRefresh = data.getBooleanExtra("result", false);
                    if (isRefresh) {
                        myGreetingCount = myGreetingCount + 1;
                        // Entries are processed until the index reaches the array length; then
                        // close(true) reports the finished batch.
                        if (myGreetingCount < myUserDetailsJsonArray.length()) {
                            try {
                                JSONObject jsonObject = myUserDetailsJsonArray.getJSONObject(myGreetingCount);
                                String strName = CommonUtils.getStringFromJson(jsonObject, "Name", "");
                                String strFileName = CommonUtils.getStringFromJson(jsonObject, "ImageUrl", "");
                                // ExportFileName and the other shared settings are reassigned for
                                // each entry, so each export gets its own GreetingName.
                                CommonUtils.ExportFileName = CommonUtils.getStringFromJson(jsonObject, "GreetingName", "");
                                CommonUtils.DesignAutoSave = "1";

                                CommonUtils.WaterMarkPrint = myWaterMarkPrint;
                                CommonUtils.OutputImagePath = CommonUtils.SDCardBasePath + "/InsuranceOutputImage/" + myCategory + "/";
                                CommonUtils.createExDirectory("InsuranceOutputImage", this, CommonUtils.SDCardBasePath);
                                CommonUtils.createExDirectory(myCategory, this, CommonUtils.SDCardBasePath + "/InsuranceOutputImage");
                                callDisplayActivity(strName, strFileName);

                            } catch (JSONException e) {
                                // A malformed later entry is only logged; the activity neither
                                // moves on nor finishes.
                                e.printStackTrace();
                            }
                        } else {
                            close(true);
                        }
                    } else {
                        // A false or missing "result" extra, missing data or a non-OK result code
                        // all end the batch without a result.
                        close(false);
                    }
                } else {
                    close(false);
                }
            } else {
                close(false);
            }
        }

    }

    /**
     * Finishes the activity. Only when isRefresh is true does it set RESULT_OK with the output
     * folder and the user file path; otherwise the caller receives Android's default cancelled
     * result.
     */
    private void close(final boolean isRefresh) {
        if (isRefresh) {
            Intent intent = new Intent();
            intent.putExtra("intent_greetings_load_folder_path", CommonUtils.OutputImagePath);
            intent.putExtra("intent_brand_insurance_file_path", myBrandInsuranceUserFilePath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
