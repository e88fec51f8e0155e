package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.net.Uri;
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
 * installed into the folder of its own category. The lists come back with doneFinish.
 */
public class LoadDesignLatestActivity extends LoadDesignActivity {
	ArrayList<ImageDataLatest> myImageDataArrayListGreetings;
	ArrayList<ImageDataLatest> myImageDataArrayListBrochures;
	HashMap<String, String> myCategoryPathOfDesign = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent launchIntent = getIntent();
		myImageDataArrayListGreetings = (ArrayList<ImageDataLatest>) launchIntent.getSerializableExtra("greeting_list");
		myImageDataArrayListBrochures = (ArrayList<ImageDataLatest>) launchIntent.getSerializableExtra("brochure_list");
		String destPath = launchIntent.getStringExtra("dest_path");
		String basePath = CommonUtils.dgEncodeUrlString(launchIntent.getStringExtra("base_path") == null ? "" : launchIntent.getStringExtra("base_path"));
		String templatesRoot = CommonUtils.SDCardBasePath + "/Themes/Templates";
		if (destPath == null || destPath.isEmpty()) {
			destPath = templatesRoot + "/" + CommonUtils.SelectedType;
		}
		// dest_path is the templates folder of a type ("Greetings", "Brochures") or of a category
		// below it; the designs of that type whose folder lies under it are shown.
		String relativePath = destPath.replace(templatesRoot, "").replaceFirst("^/", "");
		String type = relativePath.contains("/") ? relativePath.substring(0, relativePath.indexOf("/")) : relativePath;
		ArrayList<ImageDataLatest> designs = type.equals("Brochures") ? myImageDataArrayListBrochures : myImageDataArrayListGreetings;
		if (designs == null) {
			designs = new ArrayList<ImageDataLatest>();
		}
		// LoadDesignActivity pairs each zip with the picture whose name holds the zip's name and
		// sorts them by FileDateUTC. A design's folder under BasePath on the server is its folder
		// under Themes/Templates here.
		JSONArray files = new JSONArray();
		try {
			for (ImageDataLatest design : designs) {
				String zipPath = CommonUtils.dgEncodeUrlString(design.zipFilePath);
				String folderUrl = zipPath.substring(0, zipPath.lastIndexOf('/'));
				String categoryPath = !basePath.isEmpty() && folderUrl.startsWith(basePath) ? templatesRoot + Uri.decode(folderUrl.substring(basePath.length())) : templatesRoot + "/" + type + "/" + design.categoryName;
				if (!(categoryPath + "/").startsWith(destPath + "/")) {
					continue;
				}
				files.put(new JSONObject().put("FilePath", design.zipFilePath).put("FileDateUTC", design.fileDate));
				files.put(new JSONObject().put("FilePath", design.imageFilePath).put("FileDateUTC", design.fileDate));
				myCategoryPathOfDesign.put(CommonUtils.getFilenameWithoutExt(new File(zipPath).getName()), categoryPath);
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
		String categoryPath = myCategoryPathOfDesign.get(new File(sdCardFolderPath).getName());
		myRequiredFolderCodePath = CommonUtils.IsUnicodeFolderStructure ? CommonUtils.getFolderCodePath(categoryPath) : categoryPath;
		super.copyFiles(sdCardFolderPath);
	}
}
