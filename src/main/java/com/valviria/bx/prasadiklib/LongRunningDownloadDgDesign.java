/*
 * Imports zipped designs. For each listed zip it extracts the archive under the destination folder
 * and reads a "Path" value from the extracted JSON. It uses that value to choose a target folder
 * among the category and theme folders under Themes/Templates. copyFiles then moves the extracted
 * content from a temp ZipDesign folder into Themes and records every copied path through
 * CommonUtils.createDgDesignSentFile. The folder choice stores IsFromMyTemplates, which copyFiles
 * and templatesDestination read later, so the choice for each zip must finish before its copy.
 * Failures are logged and the loop moves on to the next zip.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LongRunningDownloadDgDesign extends AsyncTask<String, String, Boolean>
{

    protected Context myContext;
    protected ProgressDialog progressDlg;
    private String mySendAnyWhereFolderPath = "";
    private String myDgDesignSrcPath = "";
    private String myDgDesignDestPath = "";
    private ArrayList<String> myDgDesignArrayList = null;
    private int myErrorCount = 0;
    /**
     * True when the target is the JSON Path itself, resolved under Themes; false when it is an
     * existing folder found under Themes/Templates. It is reset for each zip.
     */
    private boolean IsFromMyTemplates = false;

    public LongRunningDownloadDgDesign(Context context, ArrayList<String> myDgDesignArrayList,
            String myDgDesignSrcPath, String myDgDesignDestPath)
    {
        this.myDgDesignArrayList = myDgDesignArrayList;
        this.myContext = context;
        this.myDgDesignSrcPath = myDgDesignSrcPath;
        this.myDgDesignDestPath = myDgDesignDestPath;

        progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDlg.setMessage("Please wait ... while extracting your files..");
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
    }

    @Override
    protected void onPreExecute()
    {

        super.onPreExecute();

        progressDlg.show();
    }

    @Override
    protected Boolean doInBackground(String... sParams)
    {
        boolean myReturn = true;
        myErrorCount = 0;

        String selectedPath = "";
        String modifiedPath = "";
        String tempFileOnly = "";
        File myFileOnly = null;

        // Each entry is processed only when the destination folder exists; otherwise it is skipped
        // with nothing logged.
        for (int i = 0; i < myDgDesignArrayList.size(); i++)
        {
            File dgDesignFolderFile = new File(myDgDesignDestPath);
            if (dgDesignFolderFile.exists())
            {
                // Only the file-name part of each list entry is used; the zip is always looked up
                // in myDgDesignSrcPath and extracted to a folder named after it without its
                // extension.
                myFileOnly = new File(myDgDesignArrayList.get(i));
                tempFileOnly = CommonUtils.getFilenameWithoutExt(myFileOnly.getName());
                selectedPath = myDgDesignSrcPath + "/" + myFileOnly.getName();
                modifiedPath = myDgDesignDestPath + "/" + tempFileOnly;
                // Stays 0 when unzip throws, for example if the zip cannot be opened, which skips
                // the entry below.
                int errorCode = 0;

                try
                {
                    errorCode = unzip(selectedPath, modifiedPath);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                // 10 is the success code from unzip; any other value skips this zip, so it is
                // neither copied nor passed to DeleteRecursiveFolder.
                if (errorCode == 10)
                {
                    File[] dgDesignFolder = new File(modifiedPath).listFiles();
                    String jsonPath = "";
                    String jsonObjectPath = "";
                    // Every file whose name contains ".json" is parsed, and the last successful
                    // parse supplies Path. With no such file, or only unparsable ones,
                    // jsonObjectPath stays "".
                    for (int k = 0; k < dgDesignFolder.length; k++)
                    {
                        if (dgDesignFolder[k].getName().toString().contains(".json"))
                        {
                            String dgDesignJson = CommonUtils.readFile(dgDesignFolder[k]
                                    .getAbsolutePath());
                            try
                            {
                                JSONObject jobj = new JSONObject(dgDesignJson);
                                jsonObjectPath = CommonUtils.getStringFromJson(jobj, "Path", "");
                            } catch (JSONException jex)
                            {
                                jex.printStackTrace();
                            }
                        }
                    }
                    // The last segment of Path, for example "abc" from ".../Greetings/T12/abc", is
                    // matched against template folder segments below.
                    File myFolderName = new File(jsonObjectPath);
                    String fileName = myFolderName.getName();
                    String getTemplatesPath = "";
                    getTemplatesPath = CommonUtils.SDCardBasePath + "/Themes/Templates";

                    // Both category folders are created if absent before the categories are
                    // listed, so Greetings and Brochures can appear in catList.
                    File templatesGreetingsFile = new File(CommonUtils.SDCardBasePath
                            + "/Themes/Templates/Greetings");
                    if (!templatesGreetingsFile.exists())
                    {
                        CommonUtils.createExDirectory("Greetings", myContext, getTemplatesPath);
                    }

                    File templatesBrochuresFile = new File(CommonUtils.SDCardBasePath
                            + "/Themes/Templates/Brochures");
                    if (!templatesBrochuresFile.exists())
                    {
                        CommonUtils.createExDirectory("Brochures", myContext, getTemplatesPath);
                    }

                    String requiredFolderPath = "";
                    IsFromMyTemplates = false;

                    ArrayList<String> catList = CommonUtils.listFoldersFromSDCard(getTemplatesPath);

                    for (int j = 0; j < catList.size(); j++)
                    {
                        String folderPath = getTemplatesPath + "/" + catList.get(j);
                        // Categories are chosen by a substring test on Path; if more than one
                        // matches, a later match overwrites requiredFolderPath.
                        if (jsonObjectPath.contains(catList.get(j)))
                        {

                            ArrayList<String> themeCode = CommonUtils
                                    .listFoldersFromSDCard(folderPath);
                            // Path taken when the theme code loop runs to its end
                            String matchedFolderPath = requiredFolderPath;
                            boolean isFolderSettled = false;
                            themeLoop:
                            for (int l = 0; l < themeCode.size(); l++)
                            {
                                // Theme folder names are split on "@", and the fourth field is the
                                // theme code: "a@b@c@T12" gives "T12". Folders with fewer fields
                                // keep their whole name as the code for Brochures and are skipped
                                // for other categories.
                                String location[] = themeCode.get(l).split("@");
                                requiredFolderPath = folderPath + "/" + themeCode.get(l);
                                // For Brochures, the first theme folder whose code appears in Path
                                // is kept as the target. Each miss before it sets Path as the
                                // fallback target and flags IsFromMyTemplates.
                                if (catList.get(j).equalsIgnoreCase("Brochures"))
                                {
                                    String brochureThemeCode = "";
                                    if (location.length >= 4)
                                    {
                                        brochureThemeCode = location[3];
                                    } else
                                    {
                                        brochureThemeCode = themeCode.get(l);
                                    }
                                    if (themeCode.size() > 0
                                            && jsonObjectPath.contains(brochureThemeCode))
                                    {
                                        Log.d("JGBrochureFolderPath", requiredFolderPath);
                                        IsFromMyTemplates = false;
                                        isFolderSettled = true;
                                        break;
                                    } else
                                    {
                                        Log.d("JGBrochureFolderPath", jsonObjectPath);
                                        matchedFolderPath = jsonObjectPath;
                                        IsFromMyTemplates = true;
                                    }

                                } else if (location.length >= 4 && jsonObjectPath.contains(location[3]))
                                {
                                    // For other categories, the matching theme folder's subfolders
                                    // are searched for one whose getMyTemplatesPath result has a
                                    // segment equal to fileName.
                                    ArrayList<String> myTemplates = CommonUtils
                                            .listFoldersFromSDCard(requiredFolderPath);
                                    ArrayList<String> myGreetingsTemplatePath = new ArrayList<String>();

                                    if (myTemplates.size() > 0)
                                    {
                                        for (int m = 0; m < myTemplates.size(); m++)
                                        {
                                            String myTemplate = CommonUtils
                                                    .getMyTemplatesPath(requiredFolderPath + "/"
                                                            + myTemplates.get(m));

                                            // Matching on whole segments means fileName "ab" does
                                            // not match a path segment "abc".
                                            String compareFileData[] = myTemplate.split("/");

                                            ArrayList<String> compareObj = new ArrayList<String>(
                                                    Arrays.asList(compareFileData));

                                            if (compareObj.contains(fileName))
                                            {
                                                // The path is built from getFolderCodePath of the
                                                // category folder plus the theme and template names.
                                                // Leaving through themeLoop keeps isFolderSettled
                                                // false, so the code after the loop copies this
                                                // value into requiredFolderPath.
                                                matchedFolderPath = CommonUtils
                                                        .getFolderCodePath(getTemplatesPath + "/"
                                                                + catList.get(j))
                                                        + "/"
                                                        + themeCode.get(l)
                                                        + "/"
                                                        + myTemplates.get(m);
                                                Log.d("requiredFolderPath", matchedFolderPath);
                                                IsFromMyTemplates = false;
                                                break themeLoop;

                                            } else
                                            {
                                                // A miss makes the raw Path the fallback target; a
                                                // later hit in the same theme overwrites it.
                                                IsFromMyTemplates = true;
                                                matchedFolderPath = jsonObjectPath;

                                            }
                                        }
                                    } else
                                    {
                                        // A matching theme folder with no subfolders ends the
                                        // search and uses Path directly as the target.
                                        requiredFolderPath = jsonObjectPath;
                                        IsFromMyTemplates = true;
                                        isFolderSettled = true;
                                        break;
                                    }

                                }
                            }
                            // Only a break that settles the folder keeps the path set inside the
                            // loop. Otherwise matchedFolderPath wins: the matched template folder,
                            // or else the last fallback candidate.
                            if (!isFolderSettled)
                            {
                                requiredFolderPath = matchedFolderPath;
                            }
                        }
                    }

                    // "%20" sequences in the chosen path are turned into spaces. When no category
                    // matched, the path passed on is "".
                    String replacerText = requiredFolderPath.replaceAll("%20", " ");
                    // The copy reads from the temp ZipDesign folder named after the zip, not from
                    // modifiedPath where unzip wrote.
                    String tempZipDesignFilePath = CommonUtils.SDCardBasePath + "/Temp/TempZip/"
                            + "ZipDesign" + "/" + tempFileOnly;
                    boolean myTemp = true;
                    myTemp = copyFiles(tempZipDesignFilePath, replacerText, fileName);
                    // Only a true copy result is stored, so a false one leaves myReturn as it was.
                    if (myTemp)
                    {
                        myReturn = myTemp;
                    }

                    // The source zip is passed to DeleteRecursiveFolder after the copy, whatever
                    // the copy returned.
                    CommonUtils.DeleteRecursiveFolder(new File(selectedPath), true, false);
                }
            }
        }
        return myReturn;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // The result is ignored here; this only closes the dialog.
        progressDlg.dismiss();
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
    }

    /**
     * Returns 10 once every entry is written. It returns 0 if an entry resolves outside the
     * target, a write fails, or anything inside the loop throws, including the directory check.
     * IOException escapes only from opening the zip or from the final close.
     */
    private int unzip(String zipFileAbsPathName, String folderToUnzipTo) throws IOException
    {
        int myErrorCode = 0;
        File fSourceZip = new File(zipFileAbsPathName);
        File temp = new File(folderToUnzipTo);
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(
                fSourceZip)));
        try
        {
            // One 8 KiB buffer is reused for every entry.
            byte[] buffer = new byte[8 * 1024];
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null)
            {

                File unzipFile = new File(temp, ze.getName());
                // Reject entries that would land outside the target folder
                String targetPath = temp.getCanonicalPath();
                String entryPath = unzipFile.getCanonicalPath();
                if (!entryPath.equals(targetPath)
                        && !entryPath.startsWith(targetPath + File.separator))
                {
                    zin.close();
                    return 0;
                }

                // For a file entry its parent folder is created, so files extract even when the
                // archive lists no separate directory entry for them.
                File toWorkOn = ze.isDirectory() ? unzipFile : unzipFile.getParentFile();
                boolean myFile = toWorkOn.isDirectory();
                if (!myFile)
                {
                    myFile = toWorkOn.mkdirs();
                    if (!myFile)
                    {
                        throw new FileNotFoundException("Failed to ensure directory: "
                                + toWorkOn.getAbsolutePath());
                    }
                }

                if (ze.isDirectory())
                {
                    continue;
                }

                // A FileOutputStream is opened for each entry and closed once it is written.
                FileOutputStream fout = new FileOutputStream(unzipFile);

                try
                {
                    // read returns only the current entry's bytes and gives -1 at that entry's
                    // end, not at the end of the archive.
                    for (int n; (n = zin.read(buffer)) != -1;)
                    {
                        fout.write(buffer, 0, n);
                    }
                } catch (Exception ex)
                {

                    zin.close();
                    ex.printStackTrace();
                    return 0;
                } finally
                {
                    fout.close();
                }

            }
        } catch (Exception ex)
        {
            zin.close();
            ex.printStackTrace();
            return 0;
        }
        zin.close();
        myErrorCode = 10;
        return myErrorCode;

    }

    /**
     * Handles two layouts. If the extracted folder has a Templates folder, clipart and other
     * folders go to their places under Themes and Templates goes to the chosen target. Otherwise
     * each folder goes to Themes/<name> and the top-level files go to the target. Returns false on
     * IOException, on a path check failure, or when the target names neither Greetings nor
     * Brochures.
     */
    boolean copyFiles(String fromTempZipDesign, String toMyTemplates, String myParent)
    {
        ArrayList<String> myList = new ArrayList<String>();

        try
        {
            final ArrayList<String> myFolders;
            String myFolderExactPath = "";
            // When the target is Path joined to Themes, a path resolving outside Themes, such as
            // "/../x", stops the copy before anything is written.
            if (IsFromMyTemplates
                    && !isInsideFolder(new File(CommonUtils.SDCardBasePath + "/Themes"),
                            new File(CommonUtils.SDCardBasePath + "/Themes" + toMyTemplates)))
            {
                return false;
            }
            myFolders = CommonUtils.listFoldersFromSDCard(fromTempZipDesign);

            if (myFolders.contains("Templates"))
            {

                // ClipartFolderName is a shared static that is set here and read by later code.
                // Greetings is checked first, so a path naming both categories is treated as
                // Greetings.
                int p = toMyTemplates.indexOf("Greetings");

                CommonUtils.ClipartFolderName = "Clipart";
                if (p == -1)
                {
                    p = toMyTemplates.indexOf("Brochures");
                    CommonUtils.ClipartFolderName = "BrochureClipart";

                }

                if (p == -1)
                {
                    return false;
                }

                // The part of the target from the category name on:
                // ".../Templates/Greetings/T12/abc" gives "Greetings/T12/abc".
                String myExactPath = toMyTemplates.substring(p, toMyTemplates.length());

                String clipartBasePath = CommonUtils.SDCardBasePath + "/Themes/"
                        + CommonUtils.ClipartFolderName;
                // The clipart subpath built from myExactPath must also resolve inside the clipart
                // base folder.
                if (!isInsideFolder(new File(clipartBasePath),
                        new File(clipartBasePath + "/" + myExactPath)))
                {
                    return false;
                }

                for (int i = 0; i < myFolders.size(); i++)
                {

                    // Asset path of the clipart bundled with the app
                    myFolderExactPath = "BMX-Demo/Themes/"
                            + CommonUtils.ClipartFolderName + "/" + myExactPath;

                    // In a Clipart folder, loose files go straight into the clipart base and
                    // subfolders are copied whole by name, except F05 and F06. Those two are
                    // copied file by file under myExactPath, skipping files already in the assets.
                    // The extracted Clipart folder is then removed.
                    if (myFolders.get(i).toString().equalsIgnoreCase("Clipart"))
                    {

                        String imgFiles[] = null;
                        ArrayList<String> imgList = CommonUtils.listFilesFromSDCard(fromTempZipDesign
                                + "/" + myFolders.get(i).toString());
                        imgFiles = new String[imgList.size()];
                        imgFiles = imgList.toArray(imgFiles);
                        for (int j = 0; j < imgFiles.length; j++)
                        {
                            String from = fromTempZipDesign + "/" + myFolders.get(i).toString()
                                    + "/" + imgFiles[j].toString();

                            String to = CommonUtils.SDCardBasePath + "/Themes/"
                                    + CommonUtils.ClipartFolderName + "/" + imgFiles[j].toString();

                            CommonUtils.copyDirectoryOrFile(new File(from), new File(to));
                            myList.add(to);
                        }

                        String FileNames[] = null;
                        ArrayList<String> FileList = CommonUtils
                                .listFoldersFromSDCard(fromTempZipDesign + "/"
                                        + myFolders.get(i).toString());
                        FileNames = new String[FileList.size()];
                        FileNames = FileList.toArray(FileNames);
                        for (int j = 0; j < FileNames.length; j++)
                        {
                            // F05 and F06 are matched without regard to case.
                            if (!FileNames[j].equalsIgnoreCase("F05")
                                    && !FileNames[j].equalsIgnoreCase("F06"))
                            {
                                String listofFirstFiles = fromTempZipDesign + "/"
                                        + myFolders.get(i).toString() + "/"
                                        + FileNames[j].toString();

                                String listofFirstFilestoFiles = CommonUtils.SDCardBasePath
                                        + "/Themes/" + CommonUtils.ClipartFolderName + "/"
                                        + FileNames[j].toString();

                                String fileListMainTemp[] = null;
                                ArrayList<String> fileListMain = CommonUtils
                                        .listFilesFromSDCard(listofFirstFiles);
                                fileListMainTemp = new String[fileListMain.size()];
                                fileListMainTemp = fileListMain.toArray(fileListMainTemp);

                                CommonUtils.copyDirectoryOrFile(new File(listofFirstFiles),
                                        new File(listofFirstFilestoFiles));
                                if (fileListMainTemp.length > 0)
                                {
                                    for (int k = 0; k < fileListMainTemp.length; k++)
                                    {
                                        myList.add(listofFirstFilestoFiles + "/"
                                                + fileListMainTemp[k].toString());
                                        Log.d("JGOtherFileList",
                                                listofFirstFilestoFiles
                                                        + fileListMainTemp[k].toString());
                                    }
                                }
                            } else
                            {
                                String listofFirstFiles = fromTempZipDesign + "/"
                                        + myFolders.get(i).toString() + "/"
                                        + FileNames[j].toString();

                                File[] f = new File(listofFirstFiles).listFiles();

                                ArrayList<String> listofFirstMainTempFiles = new ArrayList<String>();
                                for (int k = 0; k < f.length; k++)
                                {
                                    listofFirstMainTempFiles.add(f[k].getName());
                                }

                                for (int l = 0; l < listofFirstMainTempFiles.size(); l++)
                                {
                                    String myVar = myFolderExactPath + "/" + FileNames[j].toString()
                                            + "/" + listofFirstMainTempFiles.get(l).toString();
                                    // Only copy files that are not already shipped in the assets
                                    boolean myResult = false;
                                    try
                                    {
                                        // Opening the asset succeeding means the file is already
                                        // in the app's assets, so it is not copied; the stream is
                                        // closed at once.
                                        myContext.getAssets().open(myVar).close();
                                        myResult = true;
                                    } catch (IOException e)
                                    {
                                        myResult = false;
                                    }

                                    if (!myResult)
                                    {
                                        String listofFirstFilestoFiles = fromTempZipDesign + "/"
                                                + myFolders.get(i).toString() + "/"
                                                + FileNames[j].toString() + "/"
                                                + listofFirstMainTempFiles.get(l).toString();

                                        String listofFirstFilesfromFiles = CommonUtils.SDCardBasePath
                                                + "/Themes/"
                                                + CommonUtils.ClipartFolderName
                                                + "/"
                                                + myExactPath + "/" + FileNames[j].toString() + "/"
                                                + listofFirstMainTempFiles.get(l).toString();

                                        CommonUtils.copyDirectoryOrFile(new File(
                                                listofFirstFilestoFiles), new File(
                                                listofFirstFilesfromFiles));
                                        myList.add(listofFirstFilesfromFiles);
                                        Log.d("JGF05F06filelist", listofFirstFilesfromFiles);
                                    }
                                }
                            }

                        }

                        CommonUtils.DeleteRecursiveFolder(new File(fromTempZipDesign + "/"
                                + myFolders.get(i).toString()), true, true);
                    } else if (!myFolders.get(i).toString().equalsIgnoreCase("Templates"))
                    {
                        // Any other folder except Templates is copied to Themes/<name>, and its
                        // extracted copy is removed afterwards.
                        String listofFirstFiles = fromTempZipDesign + "/"
                                + myFolders.get(i).toString() + "/";

                        String listofFirstFilestoFiles = CommonUtils.SDCardBasePath + "/Themes/"
                                + myFolders.get(i).toString() + "/";

                        String fileListMainTemp[] = null;
                        ArrayList<String> fileListMain = CommonUtils
                                .listFilesFromSDCard(listofFirstFiles);
                        fileListMainTemp = new String[fileListMain.size()];
                        fileListMainTemp = fileListMain.toArray(fileListMainTemp);

                        CommonUtils.copyDirectoryOrFile(new File(listofFirstFiles), new File(
                                listofFirstFilestoFiles));
                        if (fileListMainTemp.length > 0)
                        {
                            for (int k = 0; k < fileListMainTemp.length; k++)
                            {
                                myList.add(listofFirstFilestoFiles + "/"
                                        + fileListMainTemp[k].toString());
                                Log.d("JGOtherFileList", listofFirstFilestoFiles
                                        + fileListMainTemp[k].toString());
                            }
                        }

                        CommonUtils.DeleteRecursiveFolder(new File(listofFirstFiles), true, true);
                    }
                }

                // Names are listed before the copy so the recorded paths reflect what the zip held
                // in Templates.
                String fileListTemplate[] = null;
                ArrayList<String> tempfileListMain = CommonUtils
                        .listFilesFromSDCard(fromTempZipDesign + "/Templates/");

                fileListTemplate = new String[tempfileListMain.size()];
                fileListTemplate = tempfileListMain.toArray(fileListTemplate);

                // With IsFromMyTemplates set, the target is Path joined to Themes and the folder
                // is created first; otherwise the chosen folder is used as is. A failed copy here
                // returns false without writing the list of copied paths.
                if (IsFromMyTemplates)
                {

                    String myMyTemplatePath = CommonUtils.SDCardBasePath + "/Themes"
                            + toMyTemplates;
                    CommonUtils.createExDirectory("", myContext, myMyTemplatePath);

                    try
                    {
                        CommonUtils.copyDirectoryOrFile(new File(fromTempZipDesign + "/Templates/"),
                                new File(CommonUtils.SDCardBasePath + "/Themes" + toMyTemplates));
                    } catch (IOException e)
                    {

                        e.printStackTrace();
                        return false;
                    }
                } else
                {
                    try
                    {
                        CommonUtils.copyDirectoryOrFile(new File(fromTempZipDesign + "/Templates/"),
                                new File(toMyTemplates));
                    } catch (IOException e)
                    {

                        e.printStackTrace();
                        return false;
                    }
                }

                if (fileListTemplate.length > 0)
                {
                    for (int i = 0; i < fileListTemplate.length; i++)
                    {
                        // Recorded paths use templatesDestination, so they match where the
                        // Templates content was copied.
                        myList.add(templatesDestination(toMyTemplates) + "/" + fileListTemplate[i].toString());
                        Log.d("JGTemplateFileList", templatesDestination(toMyTemplates) + fileListTemplate[i].toString());
                    }
                }

                // After the copy, each file directly in the target folder whose extension is
                // exactly "png" gets a ".pri" extension instead. Any existing file with that name
                // is deleted first, and ".PNG" is left unchanged.
                File myFolder = new File(templatesDestination(toMyTemplates));
                File[] listofTempFiles = myFolder.listFiles();

                if (listofTempFiles != null && listofTempFiles.length > 0)
                {
                    for (int i = 0; i < listofTempFiles.length; i++)
                    {
                        File myListFiles = listofTempFiles[i];
                        String myFileName = myListFiles.getAbsolutePath();
                        String myNewFileName = "";
                        int myPos = myFileName.lastIndexOf(".");
                        String myExtension = myFileName.substring(myPos + 1, myFileName.length());
                        if (myExtension.equals("png"))
                        {
                            String myFileNameWithoutExtension = CommonUtils
                                    .getFilenameWithoutExt(myFileName);
                            myNewFileName = myFileNameWithoutExtension + ".pri";
                            File myFile = new File(myNewFileName);
                            myFile.delete();
                            myListFiles.renameTo(myFile);
                        }
                    }
                }

                // The temp ZipDesign folder for this zip is passed to DeleteRecursiveFolder once
                // its content is placed.
                CommonUtils.DeleteRecursiveFolder(new File(fromTempZipDesign + "/"), false, true);
            } else
            {
                // With no Templates folder, each extracted folder is copied to Themes/<name>, and
                // the remaining content goes to the template destination below.
                for (int i = 0; i < myFolders.size(); i++)
                {
                    String listofFirstFiles = fromTempZipDesign + "/"
                            + myFolders.get(i).toString() + "/";
                    String listofFirstFilestoFiles = CommonUtils.SDCardBasePath + "/Themes/"
                            + myFolders.get(i).toString() + "/";

                    String fileListMainTemp[] = null;
                    ArrayList<String> fileListMain = CommonUtils
                            .listFilesFromSDCard(listofFirstFiles);
                    fileListMainTemp = new String[fileListMain.size()];
                    fileListMainTemp = fileListMain.toArray(fileListMainTemp);

                    CommonUtils.copyDirectoryOrFile(new File(listofFirstFiles), new File(
                            listofFirstFilestoFiles));
                    if (fileListMainTemp.length > 0)
                    {
                        for (int k = 0; k < fileListMainTemp.length; k++)
                        {
                            myList.add(listofFirstFilestoFiles + "/" + fileListMainTemp[k]);
                        }
                    }

                    CommonUtils.DeleteRecursiveFolder(new File(listofFirstFiles), true, true);
                }

                String fileListTemplate[] = null;
                ArrayList<String> tempfileListMain = CommonUtils
                        .listFilesFromSDCard(fromTempZipDesign + "/");
                fileListTemplate = new String[tempfileListMain.size()];
                fileListTemplate = tempfileListMain.toArray(fileListTemplate);

                CommonUtils.copyDirectoryOrFile(new File(fromTempZipDesign + "/"), new File(
                        templatesDestination(toMyTemplates) + "/"));
                if (fileListTemplate.length > 0)
                {
                    for (int i = 0; i < fileListTemplate.length; i++)
                    {
                        myList.add(templatesDestination(toMyTemplates) + "/" + fileListTemplate[i].toString());
                    }
                }

                CommonUtils.DeleteRecursiveFolder(new File(fromTempZipDesign + "/"), false, true);
            }
        } catch (IOException e1)
        {
            e1.printStackTrace();
            return false;
        }

        // The list of copied paths is written only when something was recorded, next to the
        // template destination.
        if (myList.size() > 0)
        {
            CommonUtils.createDgDesignSentFile(myList, templatesDestination(toMyTemplates));
        }
        return true;

    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The base itself counts as
     * inside, and the trailing separator keeps "/Themes2" from matching "/Themes".
     */
    static boolean isInsideFolder(File base, File target) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Depends on IsFromMyTemplates at the moment of the call, so it gives the target chosen for
     * the current zip.
     */
    private String templatesDestination(String toMyTemplates)
    {
        return IsFromMyTemplates ? CommonUtils.SDCardBasePath + "/Themes" + toMyTemplates
                : toMyTemplates;
    }
}
