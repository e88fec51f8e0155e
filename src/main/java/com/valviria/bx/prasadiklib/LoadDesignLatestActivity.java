package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The designs of one type (greeting_list or brochure_list) newest first, whatever their category.
 * It is the design grid of LoadDesignActivity fed with those items; each selected design is
 * installed into its own category folder under dest_path. The lists come back with doneFinish.
 */
public class LoadDesignLatestActivity extends LoadDesignActivity {
	ArrayList<ImageDataLatest> myImageDataArrayListGreetings;
	ArrayList<ImageDataLatest> myImageDataArrayListBrochures;
	HashMap<String, String> myCategoryOfDesign = new HashMap<String, String>();
	String myTemplatesPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent launchIntent = getIntent();
		myImageDataArrayListGreetings = (ArrayList<ImageDataLatest>) launchIntent.getSerializableExtra("greeting_list");
		myImageDataArrayListBrochures = (ArrayList<ImageDataLatest>) launchIntent.getSerializableExtra("brochure_list");
		String destPath = launchIntent.getStringExtra("dest_path");
		if (destPath == null || destPath.isEmpty()) {
			destPath = CommonUtils.SDCardBasePath + "/Themes/Templates";
		}
		// dest_path is the templates folder of a type ("Greetings", "Brochures") or of a category
		// below it; the designs of that type whose category lies under it are shown.
		String templatesRoot = CommonUtils.SDCardBasePath + "/Themes/Templates";
		String relativePath = destPath.replace(templatesRoot, "").replaceFirst("^/", "");
		String type = relativePath.contains("/") ? relativePath.substring(0, relativePath.indexOf("/")) : relativePath;
		if (type.isEmpty()) {
			type = CommonUtils.SelectedType;
		}
		String categoryPrefix = relativePath.length() > type.length() ? relativePath.substring(type.length() + 1) : "";
		myTemplatesPath = templatesRoot + "/" + type;

		ArrayList<ImageDataLatest> designs = type.equals("Brochures") ? myImageDataArrayListBrochures : myImageDataArrayListGreetings;
		if (designs == null) {
			designs = new ArrayList<ImageDataLatest>();
		}
		// LoadDesignActivity pairs each zip with the picture whose name holds the zip's name and
		// sorts them by FileDateUTC.
		JSONArray files = new JSONArray();
		try {
			for (ImageDataLatest design : designs) {
				if (design.categoryName == null || !design.categoryName.startsWith(categoryPrefix)) {
					continue;
				}
				files.put(new JSONObject().put("FilePath", design.zipFilePath).put("FileDateUTC", design.fileDate));
				files.put(new JSONObject().put("FilePath", design.imageFilePath).put("FileDateUTC", design.fileDate));
				String zipName = new File(CommonUtils.dgEncodeUrlString(design.zipFilePath)).getName();
				myCategoryOfDesign.put(CommonUtils.getFilenameWithoutExt(zipName), design.categoryName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		launchIntent.putExtra("dest_path", destPath);
		launchIntent.putExtra("folderJsonString", "{\"Folders\":" + files.toString() + "}");

		super.onCreate(savedInstanceState);

		findViewById(R.id.buttonBackLoadDesign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.buttonDoneLoadDesign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnLists(true);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (myRelativeLayoutLoadDesignBig.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else {
			returnLists(false);
		}
	}

	@Override
	public void FragmentButtonClickOneComplete(String buttonText, String buttonImage, View view) {
		returnLists(true);
	}

	void returnLists(boolean doneFinish) {
		Intent intent = new Intent();
		intent.putExtra("doneFinish", doneFinish);
		intent.putExtra("greeting_list", myImageDataArrayListGreetings);
		intent.putExtra("brochure_list", myImageDataArrayListBrochures);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Installs one unzipped design into the folder of its own category.
	 */
	@Override
	void copyFiles(String sdCardFolderPath) {
		String category = myCategoryOfDesign.get(new File(sdCardFolderPath).getName());
		String categoryPath = myTemplatesPath + (category == null || category.isEmpty() ? "" : "/" + category);
		new File(categoryPath).mkdirs();
		myRequiredFolderCodePath = CommonUtils.IsUnicodeFolderStructure ? CommonUtils.getFolderCodePath(categoryPath) : categoryPath;
		super.copyFiles(sdCardFolderPath);
	}
}
