/*
 * Lists the designs in a JSON folder listing passed in the launching intent, lets the user preview
 * and mark them, then downloads, extracts and installs the marked ones. onCreate sorts the listing
 * newest first and pairs each zip with one preview image as an ImageData entry. The isDownload
 * flag on each entry is selection state shared by the adapter, tapClicked, previewImage,
 * getClicked and the background task, which read, toggle and reset it. Getting designs needs a
 * registration flag in a preferences XML file; LongRunningGetDesign then runs getZip, unzip and
 * copyFiles in that order for each marked entry. A full-screen preview overlay and the bottom
 * ButtonsFragment switch between a grid button set and a preview button set, and backClicked
 * closes the overlay before it finishes the activity.
 */
package com.valviria.bx.prasadiklib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDesignActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {
	GridView m_GridViewLoadDesignList;
	private File myFilePreference;
	RelativeLayout myRelativeLayoutLoadDesignBig;
    ImageView myImageViewLoadDesignBig,myImageViewLoadDesignBigNextSelection,myImageViewDesignDeleteSelection;
   /**
    * One entry per zip found in the listing; the index in this list is the grid position, and
    * isDownload on each entry marks it for download.
    */
   ArrayList<ImageData> myImageDataArrayList;
	String myScreenTitle = "", myDestpath = "", myCategory = "", myFoldersJsonString = "";
	/**
	 * Index into myImageDataArrayList that tapClicked toggles; the selection icon and previewImage
	 * set it first.
	 */
	int mySelectedPosition = 0;
	private static Properties myPreferenceProperties;
	/**
	 * Folder that receives extracted templates; copyFiles also cuts a folder code out of this
	 * path.
	 */
	String myRequiredFolderCodePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_design);
		
		CommonUtils.setCommonVariables(this, this);
		myScreenTitle = getResources().getString(R.string.activity_load_design);
		
		// Without extras, myDestpath stays "", the category is "" and parsing "" as JSON throws,
		// so only the JSONException catch runs and no grid is set.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myScreenTitle = extras.getString("title");
			myDestpath = extras.getString("dest_path");
			myFoldersJsonString = extras.getString("folderJsonString");
		}
		
		// Takes the last path segment, e.g. "/base/Designs/Cat" gives "Cat"; with no slash,
		// lastIndexOf gives -1 and the whole string is used.
		int nPos = myDestpath.lastIndexOf("/");
		myCategory = myDestpath.substring(nPos + 1, myDestpath.length());

		// In the code-path layout the destination comes from CommonUtils; otherwise the
		// destination path is used as it stands.
		if(CommonUtils.IsUnicodeFolderStructure){
			myRequiredFolderCodePath = CommonUtils.getFolderCodePath(myDestpath);
		}else{
			myRequiredFolderCodePath = myDestpath; 
		}
		myRelativeLayoutLoadDesignBig = (RelativeLayout) findViewById(R.id.relativeLayoutLoadDesignBig);
		myImageViewLoadDesignBig = (ImageView) findViewById(R.id.imageViewLoadDesignBig);
		
		myImageViewLoadDesignBigNextSelection  = (ImageView) findViewById(R.id.imageViewLoadDesignBigNextSelection);
		
		TextView myTextViewTitle = (TextView) findViewById(R.id.textViewTitleLoadDesign);
		// A category with "@" supplies the title from its fourth "@"-separated field, e.g.
		// "a@b@c@Roses" shows "Roses"; such a category needs at least four fields.
		if(myCategory.contains("@")) {
			myScreenTitle = myCategory.split("@")[3];
		}
		myTextViewTitle.setText(myScreenTitle);
	
		m_GridViewLoadDesignList = (GridView) findViewById(R.id.gridViewLoadDesign);
		myImageDataArrayList = new ArrayList<ImageData>();
		
		findViewById(R.id.buttonBackLoadDesign).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backClicked();
			}
		});
		
		findViewById(R.id.buttonDoneLoadDesign).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Done returns doneFinish true to the caller; back from the grid returns false.
				Intent intent = new Intent();
				intent.putExtra("doneFinish", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	
		findViewById(R.id.buttonLoadDesignGet).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getClicked();
			}
		});
	
	myRelativeLayoutLoadDesignBig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tapClicked();
			}
		});
	
	
	myImageViewLoadDesignBigNextSelection.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	});
	
	
	try {
		JSONObject jsonSelectItem = new JSONObject(myFoldersJsonString);
		JSONArray jsonArray = jsonSelectItem.getJSONArray("Folders");
		// Sorts the listing newest first: the comparator compares B to A, so a later FileDateUTC
		// sorts earlier.
		JSONArray sortedJsonArray = CommonUtils.sortJSONArray(jsonArray, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				int compare = 0;
				try {
					JSONObject jsonSelectItem1 = (JSONObject) a;
					JSONObject jsonSelectItem2 = (JSONObject) b;
					String fileDateTimeUTCAString = CommonUtils.getStringFromJson(jsonSelectItem1,"FileDateUTC", "");
					String fileDateTimeUTCBString = CommonUtils.getStringFromJson(jsonSelectItem2,"FileDateUTC", "");
					// Dates are read as "yyyy-MM-dd-HH:mm:ss" in UTC, e.g. "2020-01-02-03:04:05";
					// a missing or unparsable date throws, is caught, and the pair counts as equal
					// (0).
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
	                TimeZone timeZoneUTC = TimeZone.getTimeZone("Etc/UTC");
	                simpleDateFormat.setTimeZone(timeZoneUTC);
	                
					Date dateA = simpleDateFormat.parse(fileDateTimeUTCAString);
					Date dateB = simpleDateFormat.parse(fileDateTimeUTCBString);
					compare = dateB.compareTo(dateA);
				} catch (Exception e) {
					e.printStackTrace();

				}

				return compare;
			}
		});
	
		// Only entries whose file extension is exactly "zip" create grid items; each other entry
		// is used only as a candidate preview image for a zip.
		for (int i = 0; i < sortedJsonArray.length(); i++) {
			JSONObject object = sortedJsonArray.getJSONObject(i);
			String filePath = CommonUtils.getStringFromJson(object,"FilePath","");
			filePath = CommonUtils.dgEncodeUrlString(filePath);
			
			String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			
			String imageName = fileName.substring(0, fileName.lastIndexOf('.'));
			
			if(extension.equals("zip")){
				// Scans the sorted listing for the first path containing the zip's base name that
				// can serve as its preview; each break keeps at most one ImageData per zip.
				for (int j = 0; j < sortedJsonArray.length(); j++) {
					JSONObject imageObject = sortedJsonArray.getJSONObject(j);
					String ImageFilePath = CommonUtils.getStringFromJson(imageObject,"FilePath","");
					ImageFilePath = CommonUtils.dgEncodeUrlString(ImageFilePath);
					if(ImageFilePath.contains(imageName)){
						// A "-t.png" image gives a thumbnail and a big image with the suffix
						// swapped, e.g. "Rose12-t.png" previews "Rose12-p.png" in the overlay.
						if(ImageFilePath.toLowerCase().endsWith("-t.png")){
							ImageData imageData = new ImageData();
							imageData.zipFilePath = filePath;
							imageData.imageFilePath = ImageFilePath;
							String bigImageFilePath = ImageFilePath.replace("-t.png", "-p.png");
							imageData.bigImageFilePath = bigImageFilePath;

							imageData.isDownload = 0;
							myImageDataArrayList.add(imageData);
							break;
						}else{
							// The zip itself and "-p.png" files also contain the base name, so
							// they are passed over here; any other jpg, jpeg or png serves as both
							// thumbnail and big image.
							if(	ImageFilePath.toLowerCase().endsWith(".zip") || ImageFilePath.toLowerCase().endsWith("-p.png")){
							}else{
								String extension1 = ImageFilePath.substring(ImageFilePath.lastIndexOf(".") + 1, ImageFilePath.length());
								if(extension1.equals("jpg")|| extension1.equals("jpeg") || extension1.equals("png")  ){
									ImageData imageData = new ImageData();
									imageData.zipFilePath = filePath;
									imageData.imageFilePath = ImageFilePath;
									String bigImageFilePath = ImageFilePath;
									imageData.bigImageFilePath = bigImageFilePath;

									imageData.isDownload = 0;
									myImageDataArrayList.add(imageData);
									break;
								}
							}
						}
					}
				}	
			}
		}
		
		// With no zip that has a matching image, an alert is shown that finishes the activity.
		if (myImageDataArrayList!=null && myImageDataArrayList.size()>0) {
			LoadDesignAdapter objLoadDesignActivity = new LoadDesignAdapter();
			m_GridViewLoadDesignList.setAdapter(objLoadDesignActivity);
		}else{
			CommonUtils.showAlertDialogWithFinishActivity(this, "1201 - Error: No Designs Found", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
		}
		
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	// Sizes the bottom button container to the shared bottom-bar height from CommonUtils.
	FrameLayout frameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
	ViewGroup.LayoutParams layoutParams = frameLayoutContainer.getLayoutParams();
	layoutParams.height = (int) CommonUtils.cuBottomViewHeight;
	
	frameLayoutContainer.setLayoutParams(layoutParams);

	// The fragment is added only on first creation; after recreation the fragment manager restores
	// the existing one.
	if (null == savedInstanceState) {
		String loadDesignFragmentString = CommonUtils.readFileFromAssets("LoadDesignFragmentJson.json", this);
		ButtonsFragment buttonsFragment = new ButtonsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragmentString", loadDesignFragmentString);
		buttonsFragment.setArguments(bundle);
		getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, buttonsFragment).commit();
	}
		
	}
	
	@Override
	public void onBackPressed() {
		backClicked();
	}
	
	/**
	 * Back works in two levels: with the preview overlay open it closes it and restores the grid
	 * button set; otherwise it returns doneFinish false and finishes.
	 */
	private void backClicked() {
		if (myRelativeLayoutLoadDesignBig.getVisibility() == View.VISIBLE) {
			myRelativeLayoutLoadDesignBig.setVisibility(View.GONE);
			
			// The grid button set is reloaded from assets because previewImage replaced it with
			// the preview set.
			String loadDesignFragmentString = CommonUtils.readFileFromAssets("LoadDesignFragmentJson.json", this);
			if (null != loadDesignFragmentString) {
				ButtonsFragment buttonsFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
				buttonsFragment.initializeFragment(loadDesignFragmentString);
			}
			// Redraws the grid so selection icons changed in the preview appear.
			m_GridViewLoadDesignList.invalidateViews();
		} else {
			Intent intent = new Intent();
			intent.putExtra("doneFinish", false);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Reads the "registration" property from the XML properties file in app-private storage; a
	 * missing file or any read error leaves registration as "", which is handled as not
	 * registered.
	 */
	private void getClicked() {
		String registration = "";
		myPreferenceProperties = new Properties();
		
		myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
		
		if (!myFilePreference.exists()) {
		} else {
			try {
				FileInputStream stream2 = new FileInputStream(myFilePreference);
				myPreferenceProperties.loadFromXML(stream2);
				stream2.close();
				
				registration = myPreferenceProperties.getProperty("registration", "false");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Only the exact value "true" counts as registered; anything else opens the registration
		// screen instead of downloading.
		if (registration.equals("true")) {
			
			boolean inbDown = false;
			// At least one entry must be marked before the background download starts; otherwise
			// only a toast is shown.
			for (int i = 0; i < myImageDataArrayList.size(); i++) {
				ImageData imageData = myImageDataArrayList.get(i);
				if (imageData.isDownload == 1){
					inbDown = true;
					break;
				}
			}
			
			if (myImageDataArrayList.size() > 0 && inbDown) {
				LongRunningGetDesign getDesignTask = new LongRunningGetDesign(this, "Please wait...");
				getDesignTask.execute();
			}else{
				Toast.makeText(this, "Please select atleast one design.", Toast.LENGTH_LONG).show();
			}
		}else{
			Intent intent = new Intent(this, PrasadikRegistrationActivity.class);
			intent.putExtra("show_reg_msg", true);
			intent.putExtra("reg_msg", "To download or use new designs, you need to register your app.");
			intent.putExtra("buy_order_coupon", false);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_load_design, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Grid item: thumbnail path, big preview path and the zip URL; isDownload is 1 when marked and
	 * 0 otherwise.
	 */
	class ImageData {
		String imageFilePath = "", bigImageFilePath = "";
		String zipFilePath = "";
		int isDownload = 0;
	}

	/**
	 * Draws myImageDataArrayList directly, so the grid reflects changes to the list after
	 * invalidateViews.
	 */
	public class LoadDesignAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public LoadDesignAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
				return myImageDataArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when given one and inflates a new one only when convertView is
			// null.
			View view = convertView;
			if (convertView == null) {
				view = inflater.inflate(R.layout.design_item_layout, null);
			}

			TextView name = (TextView) view.findViewById(R.id.textViewCategoryName);
			ImageView image = (ImageView) view.findViewById(R.id.imageViewDesignItem);
			ImageView imageViewDeleteSelection = (ImageView) view.findViewById(R.id.imageViewDesignDeleteSelection);
			imageViewDeleteSelection.setImageResource(R.mipmap.ic_select_design);
			ImageView imageViewDownloadPreview = (ImageView) view.findViewById(R.id.imageViewDesignPreview);

			if (myImageDataArrayList.get(position) != null) {

				String itemImageFilePath = myImageDataArrayList.get(position).imageFilePath;
				int defaultImage = R.drawable.default_thumb;
				int damagedImage = R.drawable.damaged_image;

				CommonUtils.loadImageWithGlide(LoadDesignActivity.this, image, itemImageFilePath, defaultImage, damagedImage);
				
				// The label is cut from the file name without extension: for "-t.png" it takes
				// four characters before the last two, e.g. "ABC1234-t" shows "1234"; otherwise
				// the last three, e.g. "Img007" shows "007".
				if(itemImageFilePath.endsWith("-t.png")){
					String imageName = itemImageFilePath.substring(0, itemImageFilePath.lastIndexOf("."));
					int length = imageName.length();
					name.setText(imageName.substring(length - 6, length-2));
				}else{
					String imageName = itemImageFilePath.substring(0, itemImageFilePath.lastIndexOf("."));
					int length = imageName.length();
					name.setText(imageName.substring(length - 3));
				}

			}else {
				name.setText("");
				image.setImageBitmap(null);
			}
			
			// The selection icon follows isDownload, so every redraw shows the current marks.
			if (myImageDataArrayList.get(position).isDownload == 0) {
				imageViewDeleteSelection.setImageResource(R.drawable.selection_off);
			}else {
				imageViewDeleteSelection.setImageResource(R.mipmap.ic_select_design);
			}
			
			
			// Tapping the selection icon toggles just this item's mark without opening the
			// preview.
			imageViewDeleteSelection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						mySelectedPosition = position;
						tapClicked();
				}	
			});
			
			// Tapping the preview icon or the row opens the overlay, which marks only this item.
			imageViewDownloadPreview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					previewImage(position);
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previewImage(position);
				}
			});
			return view;
		}
	}
	
	/**
	 * Flips the mark of the entry at mySelectedPosition, sets the overlay icon to match and
	 * redraws the grid; tapping the overlay itself also calls this for the previewed item.
	 */
	private void tapClicked() {
			ImageData imageData = myImageDataArrayList.get(mySelectedPosition);
			if (imageData.isDownload == 0) {
				imageData.isDownload = 1;
				myImageDataArrayList.set(mySelectedPosition, imageData);
				myImageViewLoadDesignBigNextSelection.setImageResource(R.mipmap.ic_select_design);
			}else {
				imageData.isDownload = 0;
				myImageDataArrayList.set(mySelectedPosition, imageData);
				myImageViewLoadDesignBigNextSelection.setImageResource(R.drawable.selection_off);
			}
			m_GridViewLoadDesignList.invalidateViews();
	}

	/**
	 * The fifth fragment button starts the same get-designs flow as the Get button.
	 */
	@Override
	public void FragmentButtonClickFiveComplete(String buttonText, String buttonImage, View view) {
		getClicked();
	}

	@Override
	public void FragmentButtonClickFourComplete(String buttonText, String buttonImage, View view) {
	}

	@Override
	public void FragmentButtonClickThreeComplete(String buttonText, String buttonImage, View view) {
	}

	@Override
	public void FragmentButtonClickTwoComplete(String buttonText, String buttonImage, View view) {
	}

	/**
	 * The first fragment button returns doneFinish true and finishes, like Done.
	 */
	@Override
	public void FragmentButtonClickOneComplete(String buttonText, String buttonImage, View view) {
		Intent intent = new Intent();
		intent.putExtra("doneFinish", true);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Shows a modal, non-cancelable progress dialog while the marked designs are fetched and
	 * installed off the main thread, then asks whether to pick more.
	 */
	public class LongRunningGetDesign extends AsyncTask<String, String, Boolean> {
		protected ProgressDialog progressDlg;
		protected Context ctx;

		public LongRunningGetDesign(Context context, String description) {
			super();
			this.ctx = context;
			this.progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
			this.progressDlg.setMessage(description);
			this.progressDlg.setIndeterminate(true);
			this.progressDlg.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg.show();
		}

		/**
		 * For each marked entry: download its zip into Temp/TempZip, extract it into
		 * TempZip/ZipDesign/<zip name without extension>, and install only if unzip returns 10. A
		 * failed download or extraction skips that entry, and the result is true in every case.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bRet = true;
			
			for (int i = 0; i < myImageDataArrayList.size(); i++) {
				ImageData object = myImageDataArrayList.get(i);
				if (object.isDownload == 1){
					String zipFileFolderPath = CommonUtils.SDCardBasePath + "/Temp/TempZip";
					Boolean isDownload = getZip(myImageDataArrayList.get(i).zipFilePath, zipFileFolderPath);
					
					if(isDownload){
						int unzipFileResult = 0;
						
						// The local zip name is the last segment of the zip URL, the same name
						// getZip saves the file under.
						File ff = new File(myImageDataArrayList.get(i).zipFilePath.toString());
						String fileName = CommonUtils.getFilenameWithoutExt(ff.getName());
						try {
							unzipFileResult = unzip(zipFileFolderPath + "/" + ff.getName(), zipFileFolderPath + "/ZipDesign" + "/" + fileName);
						}catch (IOException e) {
							e.printStackTrace();
						}
						
						if (unzipFileResult == 10) {
							String destFolderPath = zipFileFolderPath + "/ZipDesign" + "/" + fileName;
							copyFiles(destFolderPath);
						}
					}
				}
			}
			return bRet;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Clears every mark and redraws before asking; Yes closes the overlay to keep choosing, No
		 * returns doneFinish true and finishes.
		 */
		@Override
		protected void onPostExecute(Boolean bRet) {
			
			for (int i = 0; i < myImageDataArrayList.size(); i++) {
				myImageDataArrayList.get(i).isDownload = 0;
			}
			
			m_GridViewLoadDesignList.invalidateViews();
			progressDlg.dismiss();
			
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							myRelativeLayoutLoadDesignBig.setVisibility(View.GONE);
							break;
							
						case DialogInterface.BUTTON_NEGATIVE:
							Intent intent = new Intent();
							intent.putExtra("doneFinish", true);
							setResult(RESULT_OK, intent);
							finish();
							break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(LoadDesignActivity.this, CommonUtils.ALERT_DAILOG_THEME);
			builder.setMessage("Do you want to select some more Designs ?").setCancelable(false).setPositiveButton("Yes", onClickListener).setNegativeButton("No", onClickListener).show();
		}

	}
	
	/**
	 * Installs one extracted design. With a "Templates" folder, the other top-level folders go
	 * under SDCardBasePath/Themes, Templates goes into myRequiredFolderCodePath with png renamed
	 * to pri, and the extracted folder is then removed. Without one, each subfolder goes under
	 * Themes and the rest into myRequiredFolderCodePath.
	 */
	void copyFiles(String sdCardFolderPath){
		try {
			ArrayList tempFiles = CommonUtils.listFoldersFromSDCard(sdCardFolderPath);
			if (tempFiles.contains("Templates")) {
				// The folder code is the tail of myRequiredFolderCodePath from where SelectedType
				// first appears, e.g. "/base/T1/A" with SelectedType "T1" gives "T1/A".
				int indexOfSelectedType = myRequiredFolderCodePath.indexOf(CommonUtils.SelectedType);
				String folderCode = myRequiredFolderCodePath.substring(indexOfSelectedType,myRequiredFolderCodePath.length());

				for (int i = 0; i < tempFiles.size(); i++) {
					// Path inside the app's bundled assets used to check whether an F05 or F06
					// file is already provided there.
					String otherFolder = "BMX-Demo/Themes/" + CommonUtils.ClipartFolderName + "/" +folderCode;
					String tempFile = ((String) tempFiles.get(i)).toString();
					if (tempFile.equalsIgnoreCase("Clipart")) {

						// Loose files directly in Clipart are copied to Themes/Clipart under the
						// same names.
						ArrayList clipartFiles = CommonUtils.listFilesFromSDCard(sdCardFolderPath + "/" + ((String) tempFiles.get(i)).toString());
						for (int j = 0; j < clipartFiles.size(); j++) {
							File filesPathFrom = new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString() + "/"+ ((String) clipartFiles.get(j)).toString());
							File filesPathTo = new File(CommonUtils.SDCardBasePath + "/Themes/"+ ((String) tempFiles.get(i)).toString() + "/"+ ((String) clipartFiles.get(j)).toString());
							CommonUtils.copyDirectoryOrFile(filesPathFrom, filesPathTo);
						}

						ArrayList clipartFolders = CommonUtils.listFoldersFromSDCard(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString());
						for (int j = 0; j < clipartFolders.size(); j++) {
							
							// F05 and F06 files go one level deeper, under Themes/Clipart/<folder
							// code>/<F05 or F06>, and each is copied only when the asset check
							// below finds no such file; other Clipart subfolders are copied whole
							// to Themes/Clipart.
							if (((String) clipartFolders.get(j)).equalsIgnoreCase("F05") || ((String) clipartFolders.get(j)).equalsIgnoreCase("F06")) {
								String temp = sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString() + "/"+ ((String) clipartFolders.get(j)).toString();
								File[] listFiles = new File(temp).listFiles();
								
								ArrayList nameList = new ArrayList();
								for (int l = 0; l < listFiles.length; l++) {
									nameList.add(listFiles[l].getName());
								}
								
								for (int k = 0; k < nameList.size(); k++) {
									String overrideFile = otherFolder + "/"+ ((String) clipartFolders.get(j)).toString() + "/"+ ((String) nameList.get(k)).toString();

									// Only copy files that the bundled assets don't already provide
									boolean isExistInOtherDir = false;
									try {
										// Opening the asset succeeds only when it exists, so any
										// IOException here means the file must be copied.
										getAssets().open(overrideFile).close();
										isExistInOtherDir = true;
									} catch (IOException localIOException) {
									}
									if (!isExistInOtherDir) {
										File filesPathFrom = new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString() + "/"+ ((String) clipartFolders.get(j)).toString() + "/"+ ((String) nameList.get(k)).toString());
										File filesPathTo = new File(CommonUtils.SDCardBasePath + "/Themes/"+ ((String) tempFiles.get(i)).toString() + "/"+ folderCode + "/"+ ((String) clipartFolders.get(j)).toString() + "/"+ ((String) nameList.get(k)).toString());
										CommonUtils.copyDirectoryOrFile(filesPathFrom,filesPathTo);
									}
								}
							} else {
								File filesPathFrom = new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString() + "/"+ ((String) clipartFolders.get(j)).toString());
								File filesPathTo = new File(CommonUtils.SDCardBasePath + "/Themes/"+ ((String) tempFiles.get(i)).toString() + "/"+ ((String) clipartFolders.get(j)).toString());
								CommonUtils.copyDirectoryOrFile(filesPathFrom, filesPathTo);
							}
						}
						// The extracted Clipart folder is removed after its contents are copied.
						CommonUtils.DeleteRecursiveFolder(new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString()), true, true);

					} else if (!tempFile.equalsIgnoreCase("Templates")) {
						File filesPathFrom = new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString() + "/");
						File filesPathTo = new File(CommonUtils.SDCardBasePath + "/Themes/"+ ((String) tempFiles.get(i)).toString() + "/");
						CommonUtils.copyDirectoryOrFile(filesPathFrom, filesPathTo);

						CommonUtils.DeleteRecursiveFolder(new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString()), true, true);
					}
				}
				// Templates is copied last, after the loop, into the design destination folder.
				File filesPathFrom = new File(sdCardFolderPath + "/Templates" + "/");
				File filesPathTo = new File(myRequiredFolderCodePath + "/");
				CommonUtils.copyDirectoryOrFile(filesPathFrom, filesPathTo);
				
				// Rename copied .png templates to .pri
				File root1 = new File(myRequiredFolderCodePath);
				File[] listFiles1 = root1.listFiles();
				if (listFiles1 != null && listFiles1.length > 0) {
					for (int i = 0; i < listFiles1.length; i++) {
						File oldFile = listFiles1[i];
						String absolutePath = oldFile.getAbsolutePath();
						String exe = absolutePath.substring(absolutePath.lastIndexOf(".") + 1, absolutePath.length());
						if (exe.equals("png")) {
							String newFileName = CommonUtils.getFilenameWithoutExt(absolutePath);
							// Any existing .pri of the same name is deleted first so the rename
							// can take its place; this applies to every png directly in the
							// destination, not only the ones just copied.
							File file2 = new File(newFileName + ".pri");
							file2.delete();
							oldFile.renameTo(file2);
						}
					}
				}
				
				// Clears what remains of the extracted folder once everything is copied.
				CommonUtils.DeleteRecursiveFolder(new File(sdCardFolderPath + "/"), false, true);
			}else{
				// No Templates folder: each subfolder is copied to Themes and removed, so the
				// following copy moves only the remaining loose files into the destination.
				for (int i = 0; i < tempFiles.size(); i++) {
					File filesPathFrom = new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString() + "/");
					File filesPathTo = new File(CommonUtils.SDCardBasePath + "/Themes/"+ ((String) tempFiles.get(i)).toString() + "/");
					CommonUtils.copyDirectoryOrFile(filesPathFrom, filesPathTo);

					CommonUtils.DeleteRecursiveFolder(new File(sdCardFolderPath + "/"+ ((String) tempFiles.get(i)).toString()), true, true);
				}
				
				File filesPathFrom = new File(sdCardFolderPath + "/");
				File filesPathTo = new File(myRequiredFolderCodePath + "/");
				CommonUtils.copyDirectoryOrFile(filesPathFrom, filesPathTo);
				
				CommonUtils.DeleteRecursiveFolder(new File(sdCardFolderPath + "/"), false, true);
				
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads urlStr into destDir under the URL's last path segment and returns true only after
	 * the whole body is written; a malformed URL or any IO error returns false.
	 */
	Boolean getZip(String urlStr, String destDir) {

		HttpURLConnection urlConnection = null;
		InputStream inStream = null;
		OutputStream outputStream = null;
		try {
			// Spaces are replaced with %20 before the URL is built, so the saved file name also
			// has %20 in place of spaces.
			String urlstr = urlStr.replaceAll(" ", "%20");
			URL url = new URL(urlstr);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 30 seconds; redirects are followed.
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(30 * 1000);
			urlConnection.setInstanceFollowRedirects(true);
			// HttpURLConnection throws IOException here on an error status such as 404, so those
			// also return false.
			inStream = urlConnection.getInputStream();
			String destName = new File(urlstr).getName();
			File destFile = new File(destDir, destName);
			outputStream = new FileOutputStream(destFile);
			byte[] bytes = new byte[1024];
			int count;
			while ((count = inStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, count);
			}
			outputStream.close();
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes whatever was opened on every path; the second close of outputStream after
			// success is ignored.
			if (outputStream != null) {
				try { outputStream.close(); } catch (IOException e) { }
			}
			if (inStream != null) {
				try { inStream.close(); } catch (IOException e) { }
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * This copies in 1024-byte chunks until end of stream. Any exception stops the copy silently.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		// Neither stream is closed here; the caller keeps ownership of both.
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}
	
	// Returns 10 on success, 0 on failure
	private int unzip(String zipFile, String location) throws IOException {
		int size;
		int MY_BUFFER_SIZE = 8192;
		byte[] buffer = new byte[MY_BUFFER_SIZE];

		// The zip file is opened before the try, so a missing file throws IOException to the
		// caller instead of returning 0.
		File zipFileJavaIOFile = new File(zipFile);
		File locationAndroidIOFile = new File(location);
		String canonicalLocation = locationAndroidIOFile.getCanonicalPath();
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileJavaIOFile)));

		try {
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File unzipFile = new File(locationAndroidIOFile, ze.getName());
				String canonicalUnzipPath = unzipFile.getCanonicalPath();
				// Each entry's canonical path must be the target folder or lie inside it, e.g.
				// with location /x/out, "../a.png" resolves to /x/a.png and is refused. Appending
				// the separator stops /x/outer from matching. The throw is caught below and turns
				// into 0.
				if (!canonicalUnzipPath.equals(canonicalLocation) && !canonicalUnzipPath.startsWith(canonicalLocation + File.separator)) {
					throw new IOException("Zip entry is outside the target folder: " + ze.getName());
				}
				File unzipDir;

				if (ze.isDirectory()) {
					unzipDir = unzipFile;
				} else {
					unzipDir = unzipFile.getParentFile();
				}

				// Creates the entry's folder, or the parent folder for a file, when it does not
				// exist; a failed mkdirs throws and ends as 0.
				if (unzipDir.isDirectory()) {
				} else if (!unzipDir.mkdirs()) {
					throw new FileNotFoundException("Failed to ensure directory: " + unzipDir.getAbsolutePath());
				}

				if (ze.isDirectory()) {
					continue;
				}

				// Copies the current entry in 8192-byte chunks; read returns -1 at the end of each
				// entry, not at the end of the archive.
				FileOutputStream fout = new FileOutputStream(unzipFile);
				try {
					while ((size = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, size);
					}
					fout.close();
				} catch (Exception e1) {
					fout.close();
					zin.close();
					e1.printStackTrace();
					return 0;
				}
			}
		} catch (Exception e) {
			zin.close();
			e.printStackTrace();
			return 0;
		}
		zin.close();
		
		return 10;
	}
	
	/**
	 * Opens the overlay for one item, loads its big image and the preview button set, and makes
	 * this item the only marked one.
	 */
	private void previewImage(final int position) {
		myRelativeLayoutLoadDesignBig.setVisibility(View.VISIBLE);

		if (myImageDataArrayList.get(position) != null) {

			String itemBigImageFilePath = myImageDataArrayList.get(position).bigImageFilePath;

			int defaultImage = R.drawable.default_thumb;
			int damagedImage = R.drawable.damaged_image;

			CommonUtils.loadImageWithGlide(LoadDesignActivity.this, myImageViewLoadDesignBig, itemBigImageFilePath, defaultImage, damagedImage);
		}else {
			myImageViewLoadDesignBig.setImageBitmap(null);
		}
		
		// This icon is set again by tapClicked below, which leaves it showing the selected state.
		if (myImageDataArrayList.get(position).isDownload == 0) {
			myImageViewLoadDesignBigNextSelection.setImageResource(R.drawable.selection_off);
		}else {
			myImageViewLoadDesignBigNextSelection.setImageResource(R.mipmap.ic_select_design);
		}
		
		// Clears all marks so that, after the toggle below, exactly this item is marked.
		for (int i = 0; i < myImageDataArrayList.size(); i++) {
			ImageData imageData = myImageDataArrayList.get(i);
			imageData.isDownload = 0;
			myImageDataArrayList.set(i, imageData);
		}
		
		mySelectedPosition = position;
		tapClicked();
		
		// Swaps the bottom buttons to the preview set; backClicked restores the grid set.
		String loadDesignPreviewFragmentString = CommonUtils.readFileFromAssets("LoadDesignPreviewFragmentJson.json", this);
		if (null != loadDesignPreviewFragmentString) {
			ButtonsFragment buttonsFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
			buttonsFragment.initializeFragment(loadDesignPreviewFragmentString);
		}
	}

}
