package com.valviria.bx.prasadiklib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.estmob.android.sendanywhere.sdk.SendTask;
import com.estmob.android.sendanywhere.sdk.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGallerySendPhotos extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, ButtonsFragment.FragmentButtonClickHandler {

	 GridView myImageGrid;
	 private int mySelectedPosition = 0;
	 private ImageSimpleCursorAdapter imageAdapter;    
	 private Uri myCameraFileUri;
	 private int myMaxSelectionAllowed = 0;
	 private int myTotalSelectedImages = 0;
	 private int myCoverPicturePosition;
	 private ImageDataListInfo myImageDataListInfo;
	 
	 private ArrayList<String> arrPath;
	 private ArrayList<Long> arrId;
	 private ArrayList<Boolean> thumbnailsselection;
	 private boolean showCheckBox;
	 private int myFileCounter = 0;
	 private boolean myIsDeleteMode = false;//Not used for this screen
	 private boolean myIsNameVisibility = false;//Not used for this screen
	 
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_photo_gallery_send_photos);
         
         Bundle myBundle = getIntent().getExtras();
         // Checkboxes default to on, meaning multi-select mode, when the caller does not pass
         // showCheckBox.
         showCheckBox = myBundle.getBoolean("showCheckBox", true);
         myCoverPicturePosition = myBundle.getInt("Position");
         mySelectedPosition = myBundle.getInt("selectedPosition");
         // A maxSelection of 0, the default when the extra is missing, means any number of photos
         // may be selected.
         myMaxSelectionAllowed = myBundle.getInt("maxSelection");
         myImageDataListInfo = (ImageDataListInfo)myBundle.getSerializable("com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA");
         
         CommonUtils.setLandscapeViewValue(this);
         myImageGrid=(GridView)findViewById(R.id.gridViewPhotogallery);
         Button buttonPhotogalleryBack = (Button) findViewById(R.id.buttonPhotogalleryBack);
         buttonPhotogalleryBack.setText(getResources().getString(R.string.commontuils_back_title));
         buttonPhotogalleryBack.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
         		finish(); 
     		}
     	});
         
         arrPath = new ArrayList<String>();
         arrId = new ArrayList<Long>();
         thumbnailsselection = new ArrayList<Boolean>();
         
         //Load gallery
	     loadGalleryElements();
	     
	   //Resize frameLayoutContainer
	     FrameLayout myLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
	     ViewGroup.LayoutParams params = myLayout.getLayoutParams();
	     params.height = CommonUtils.cuBottomViewHeight;
	     myLayout.setLayoutParams(params);
	   
	     // The buttons fragment is only added on a fresh start, because after recreation the
	     // fragment manager restores it.
	     if (savedInstanceState == null) {
	            	
	        	String fragmentString = CommonUtils.readFileFromAssets("PhotoGallerySendPhotosFragmentJson.json", this);
	        	if(!showCheckBox)
	        	{
	        		// Without checkboxes the button with Id 5, which sends the selection, is
	        		// hidden.
	        		fragmentString = CommonUtils.updateView(fragmentString, "Id", "5", "VisibleState", "visible", "invisible");
		     	}
	        	
	        	//Create FragmentFragment instance & setup the fragmentString as parameter for Bundle
		        ButtonsFragment fragment = new ButtonsFragment();
		        Bundle bundle = new Bundle();
				bundle.putString("fragmentString", fragmentString);
				fragment.setArguments(bundle);
				//Get the FragmentManager and start the FragmentTransaction.
		        //We need call commit() to actually perform the transaction.
				getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, fragment).commit();
		    } 
	     
	     setOrientation(); 
	     
	     //Initializing SendAnyWhere Task
	     if(CommonUtils.SendAnyWhereMode)
	     {
	    	 Task.init("YOUR_SEND_ANYWHERE_API_KEY");
	     }
	     
     }
     
     /*** Load gallery thumbnails using CursorLoaderCallbacks ***/
     void loadGalleryElements()
     {
    	 //Create adapter for thumbnails
 	    String[] from = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID };
         imageAdapter = new ImageSimpleCursorAdapter(this.getBaseContext(), R.layout.photo_gallery_item_layout, null, from, new int[] {R.id.textViewPhotoGalleryItemPath, R.id.textViewPhotoGalleryItemId }, 0);
         myImageGrid.setAdapter(imageAdapter);
         getSupportLoaderManager().initLoader(0, null, this);
     }
     
     //Set appropriate Landscape or PortraitMode
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         CommonUtils.Orientation = newConfig.orientation;
         setOrientation();
     }
     
     void setOrientation()
     {
    	 if(!CommonUtils.MyIsLandscapeMode)
    	 {
    		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set screen orientation to portrait
    	 }
     }
     
     //Handle return result from camera
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		
 		// Any result other than RESULT_OK, including a cancelled camera, changes nothing.
 		switch (resultCode)
 		{
 		case RESULT_OK:
 			if(myCameraFileUri == null)
 			{
 				break;
 			}
 			// The photo is rotated before it is added to the media store, so the gallery sees the
 			// corrected image.
 			CommonUtils.rotateJpegBitmap(myCameraFileUri.getPath(), null);
 			//Add file to gallery
 			CommonUtils.updateMedia(this, myCameraFileUri.getPath());	
 			if(!showCheckBox)
 	    	{
 				// In single-pick mode the new camera photo is returned straight away as a one-item
 				// list, with image id "0" because it has no gallery id yet.
 				myImageDataListInfo.setImageList(myCameraFileUri.getPath() + "|");
 				myImageDataListInfo.setImageId("0|");	
 				Intent newRebund = new Intent();
 				newRebund.putExtra("Position", myCoverPicturePosition);
 				newRebund.putExtra("SelectedPosition", mySelectedPosition);
 				newRebund.putExtra("com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);
 				setResult(RESULT_OK, newRebund);
 				finish();
 	    	}
 			else
 			{ 
 				// After a camera shot in multi-select mode the grid scrolls to its last item.
 				myImageGrid.setSelection(imageAdapter.getCount() - 1);
 			} 
 			break;
 			
 		default:
 			//Do Nothing
 			break;
 		}
     }
     
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.photo_gallery, menu);
         // Returning false keeps the options menu from being shown.
         return false;
     }
     
     /**
 	 * This function handles button three click complete event from fragment
 	 * which is going to invoke if user press three number button from 
 	 * fragment container
 	 * @param value The value of the button which is passed as parameter from xml
 	 * @param commandName The commandName of the button which is passed as parameter from xml
 	 * @param view The Button view
 	 */
 	@Override
 	public void FragmentButtonClickThreeComplete(String value,
 			String commandName, View view) {
 		
 		File outputFile = CommonUtils.getOutputMediaFile(11);
         Uri mImageUri = null;
         if(outputFile == null)
         {
         	Toast.makeText(this, getResources().getString(R.string.photoUriError), Toast.LENGTH_LONG).show();
         }
         else
         {
         	mImageUri = CommonUtils.getUriFromFile(this, outputFile);
         	// Kept in a field because onActivityResult needs the same path after the camera
         	// returns; the file's own Uri, since the provider's Uri has no file path.
         	myCameraFileUri = Uri.fromFile(outputFile);
         }  
                
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no output file could be made, the camera is still started with a null EXTRA_OUTPUT
        // after the error toast.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
	    startActivityForResult(intent, 1001);
		
	}
 	
 	/**
 	 * This function handles button four click complete event from fragment
 	 * which is going to invoke if user press four number button from 
 	 * fragment container
 	 * @param value The value of the button which is passed as parameter from xml
 	 * @param commandName The commandName of the button which is passed as parameter from xml
 	 * @param view The Button view
 	 */
 	@Override
 	public void FragmentButtonClickFourComplete(String value,
 			String commandName, View view) {
 		
 	}
 	
 	/**
 	 * This function handles button five click complete event from fragment
 	 * which is going to invoke if user press five number button from 
 	 * fragment container
 	 * @param value The value of the button which is passed as parameter from xml
 	 * @param commandName The commandName of the button which is passed as parameter from xml
 	 * @param view The Button view
 	 */
 	@Override
 	public void FragmentButtonClickFiveComplete(String value,
 			String commandName, View view) {
 		if(CommonUtils.isConnected(this))
        {
     	   //Get File list
     	   int selectedFilesCount = thumbnailsselection.size();
     	   ArrayList<File> fileList = new ArrayList<File>();
            for (int i = 0; i < selectedFilesCount; i++) {
                if (thumbnailsselection.get(i)) {
             	   File file = new File(arrPath.get(i));
             	   fileList.add(file);
                }
            }
            // Sending starts only when at least one photo is ticked; otherwise an alert asks for a
            // selection.
            if(fileList.size() > 0) {
            	sendPhotosSendAnyWhereDialog(fileList);
            }
            else {
            	CommonUtils.showAlertDialog(this, "1801 - Please select at least one Photo to Send.", "Send Photos");
            }
         }
         else
         {
       	   Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG).show();
         }
 		
 	}
 	
 	/**
 	 *This function handles button one click complete event from fragment
 	 * which is going to invoke if user press one number button from 
 	 * fragment container
 	 * @param value The value of the button which is passed as parameter from xml
 	 * @param commandName The commandName of the button which is passed as parameter from xml
 	 * @param view The Button view
 	 */
 	@Override
 	public void FragmentButtonClickOneComplete(String value,
 			String commandName, View view) {
 		
 	}
 	
 	/**
 	 * This function handles button two click complete event from fragment
 	 * which is going to invoke if user press two number button from 
 	 * fragment container
 	 * @param value The value of the button which is passed as parameter from xml
 	 * @param commandName The commandName of the button which is passed as parameter from xml
 	 * @param view The Button view
 	 */
 	@Override
 	public void FragmentButtonClickTwoComplete(String value,
 			String commandName, View view) {
 		
 	}
 	
     @Override
     public Loader<Cursor> onCreateLoader(int id, Bundle args) {
         Uri allImagesLocation = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
 
         // Null projection, selection and sort order load every column of every external image, in
         // the provider's default order.
         return new CursorLoader(this, allImagesLocation, null, null, null, null);
     }
 
     @Override
     public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
    	    // swapCursor keeps the old cursor open for the loader, which owns and closes it.
    	    imageAdapter.swapCursor(cursor);
     }
 
     @Override 
     public void onLoaderReset(Loader<Cursor> loader) {
     }
     
     public class ImageSimpleCursorAdapter extends SimpleCursorAdapter
     {
     	private Context myContex;
     	
     	public ImageSimpleCursorAdapter(Context context, int layout, Cursor c,String[] from, int[] to, int flags) {
     		super(context, layout, c, from, to, flags);
     		myContex = context;
     		// Builds the adapter with a zero selection count, since a new adapter starts with
     		// nothing ticked.
     		myTotalSelectedImages = 0;
     	}
     	
         @Override
         public View getView(int position, View view, ViewGroup parent) {
         	// Call the Super and share all Init work
         	View currentView = super.getView(position, view, parent);
         	
         	if(currentView != null) {
         		
         		// Tag each current view with the position
                 currentView.setTag(String.valueOf(position));
                 
                 ImageView imageViewPhotoGalleryDelete = (ImageView) currentView.findViewById(R.id.imageViewPhotoGalleryItemDelete);
                 if(myIsDeleteMode) {
                	 imageViewPhotoGalleryDelete.setVisibility(View.VISIBLE);
                 }
                 else {
                	 imageViewPhotoGalleryDelete.setVisibility(View.INVISIBLE);
                 }
                 
                 TextView textViewPhotoGalleyName = (TextView) currentView.findViewById(R.id.textViewPhotoGalleryName);
                 if(myIsNameVisibility) {
                	 textViewPhotoGalleyName.setVisibility(View.VISIBLE);
                 }
                 else {
                	 textViewPhotoGalleyName.setVisibility(View.INVISIBLE);
                 }
        	
           	    	ImageView ivChecked = (ImageView) currentView.findViewById(R.id.imageViewPhotoGalleryItemChecked);
           	    
           	    	int lengthThumb = thumbnailsselection.size();
           	    	// thumbnailsselection grows lazily as positions are first drawn; any gap up to
           	    	// this position is filled with false so get(position) below never goes out of
           	    	// range.
           	    	if(position + 1 <= lengthThumb)
                     {
                       if(thumbnailsselection.get(position)) 
                       {
                    	   ivChecked.setVisibility(View.VISIBLE);                           
                       } 
                       else
                       {
                    	   ivChecked.setVisibility(View.INVISIBLE);                      
                       }
                     }
                    else
                    {
                    	//Means its a new Photo and not requested before, so initialises with false
                		for (int i = lengthThumb; i <= position; i++)
                		{
                			// Fills every missing index from the current size up to position, so
                			// drawing position 7 with a list of size 5 adds entries 5, 6 and 7.
                			thumbnailsselection.add(i, false);
                		}
                		//Set Visibility FALSE/INVISIBLE
                		ivChecked.setVisibility(View.INVISIBLE); 
                    } 
           	    	
           	    	
                    //Fill arrPath/arrId array
                    int pathLength = arrPath.size();
                    if(position + 1 <= arrPath.size())
                    {
                    	arrPath.set(position, ((TextView)currentView.findViewById(R.id.textViewPhotoGalleryItemPath)).getText().toString());
                    }
                    else
                    {
                     	// arrPath is padded with "" up to position and then the real path is set,
                     	// keeping the list index equal to the grid position.
                     	for (int i = pathLength; i <= position; i++)
                 		{
                 			arrPath.add(i, "");
                 		}
                     	arrPath.set(position, ((TextView)currentView.findViewById(R.id.textViewPhotoGalleryItemPath)).getText().toString());
                    }
                     
                    int idLength = arrId.size();
                    if(position + 1 <= arrId.size())
                    {
                    	// The id text comes from the _ID column bound at loadGalleryElements, so
                    	// it parses as a Long.
                    	arrId.set(position, Long.valueOf(((TextView)currentView.findViewById(R.id.textViewPhotoGalleryItemId)).getText().toString()) );
                    }
                    else
                    {
                     	// Pads arrId with 0 up to and including position and then inserts the real
                     	// id at position, which moves the padded 0 one index later.
                     	for (int i = idLength; i <= position; i++)
                 		{
                 			arrId.add(i, Long.valueOf(0));
                 		}
                     	arrId.add(position, Long.valueOf(((TextView)currentView.findViewById(R.id.textViewPhotoGalleryItemId)).getText().toString()) );
                    }
                    
                   int defaultImage = R.drawable.default_thumb;
                   ImageView thumbnailImage = (ImageView) currentView.findViewById(R.id.imageViewPhotoGalleryItem);
                   if(position + 1 <= arrPath.size())
                     {
                       //Call Glide library to set image thumbnail
                       CommonUtils.loadImageWithGlideWithoutCache(PhotoGallerySendPhotos.this, thumbnailImage, arrPath.get(position), defaultImage);
                     }
                   
                   currentView.setOnClickListener(new View.OnClickListener() {
                     	@Override
                     	public void onClick(View v) {
                     		                	    
                     		// The tag set in getView holds the grid position as a string, so it is
                     		// parsed back into the list index here.
                     		int id = Integer.parseInt((String) v.getTag()); 
                     		
                     		if(showCheckBox)
                         	{
                         		ImageView iv = (ImageView) v.findViewById(R.id.imageViewPhotoGalleryItemChecked);
                                // Checks the size first so a tap on a position not yet in the list
                                // counts as unselected instead of going out of range.
                                if (id + 1 <= thumbnailsselection.size() && thumbnailsselection.get(id)) {
                                    iv.setVisibility(View.INVISIBLE);	    
                                    thumbnailsselection.set(id, false);
                                    myTotalSelectedImages--;
                                }
                                else if(myTotalSelectedImages >= myMaxSelectionAllowed && myMaxSelectionAllowed !=0) {
                                	Toast.makeText(myContex, getResources().getString(R.string.maxPhotoSelectionError), Toast.LENGTH_LONG).show();
                                }
                                else {
                                    iv.setVisibility(View.VISIBLE);
                                    if(id + 1 <= thumbnailsselection.size()) {
                                        thumbnailsselection.set(id, true); 
                                        myTotalSelectedImages++;
                                    }
                                    else {
                                    	thumbnailsselection.add(id, true);
                                    	myTotalSelectedImages++;
                                    }	                	    	
                                } 
                                
                         	}
                         	else
                         	{
                         		 // In single-pick mode the path and id are returned with a
                         		 // trailing "|", the same format used for the camera result in
                         		 // onActivityResult.
                         		 String path=arrPath.get(id)+"|"; 
                    			 String strImageId=String.valueOf(arrId.get(id))+"|";
                    			 
                    			 Intent newRebund = new Intent();
                    			 newRebund.putExtra("Position", myCoverPicturePosition);
                    			 newRebund.putExtra("SelectedPosition", mySelectedPosition);
                				myImageDataListInfo.setImageList(path);
                				myImageDataListInfo.setImageId(strImageId);	
                				newRebund.putExtra("com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);
                				setResult(RESULT_OK, newRebund);
                 				finish();
                         	}
                     
                     	}	
                   });
             }
             return currentView;             
         }
     } 
     
     /*
      * This Function execute SendAnyWhere fileSend Task
      */
     void sendPhotosSendAnyWhereDialog(ArrayList<File> fileArray)
     {
    	 final Dialog dialog = new Dialog(PhotoGallerySendPhotos.this);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
         //get your custom_alert_dialog view
         dialog.setContentView(R.layout.dialog_send_any_wherer_send);
         //display dialog full width
         WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
         lp.copyFrom(dialog.getWindow().getAttributes());
         lp.width = WindowManager.LayoutParams.MATCH_PARENT;
         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
         lp.gravity = Gravity.CENTER;
         dialog.getWindow().setAttributes(lp);
         
         final Button buttonSendAnyWhereSendDialogDone = (Button) dialog.findViewById(R.id.buttonSendAnyWhereSendDialogDone);
         final TextView textViewSendAnyWhereSendDialogCode = (TextView) dialog.findViewById(R.id.textViewSendAnyWhereSendDialogCode);
         final TextView textViewSendAnyWhereSendDialogMessage = (TextView) dialog.findViewById(R.id.textViewSendAnyWhereSendDialogMessage);
         
         //Creating fileList
         int fileSize = fileArray.size();
         final File[] fileList = new File[fileSize];
         fileArray.toArray(fileList);
         
         //Creating imagefileDestinationArray and initializing with 1, its only for Counting Completed Images
        int imagefileDestinationArraySize = fileList.length;
         final ArrayList<HashMap<String, String>> imagefileDestinationArray = new ArrayList<HashMap<String, String>>();
         for (int i = 0; i < imagefileDestinationArraySize; i++) {
        	 File mFile = fileList[i];
        	 HashMap<String, String> hashMapPath = new HashMap<String,String>();
        	 // One map per file keyed by its absolute path; "1" marks not yet completed, and the
        	 // progress handler flips it to "0" the first time that file reports progress.
        	 hashMapPath.put(mFile.getAbsolutePath(), "1"); //1 == false or Not Completed
      	   	 imagefileDestinationArray.add(hashMapPath);
		 }
         
         // The counter is reset for each send, because it is a field shared with earlier dialogs.
         myFileCounter = 0;
         // Starts the tag at "0" so a click before any event closes the dialog without cancelling
         // the task.
         buttonSendAnyWhereSendDialogDone.setTag("0");
         
         // create send task
         final SendTask sendTask = new SendTask(PhotoGallerySendPhotos.this, fileList);
         
         // set listener
         sendTask.setOnTaskListener(new Task.OnTaskListener() {

            @Override
            public void onNotify(int event, int errorCode, Object extra) {

                if(dialog != null) {
                	
                	// The last event number is kept on the Done button tag so the click handler
                	// knows whether a transfer is still waiting or running when the dialog is
                	// closed.
                	buttonSendAnyWhereSendDialogDone.setTag(String.format("%d", event));

                    if (event == 10) {
                    	switch(errorCode)
                        {
 	                   	  case 2571:
 	                   	  {
 	                   		  String key = (String)extra;
 	                   		  
 	                   		 if (key != null){
      		                   		String getXpressKeyText = "Process will be started, when the 'Xpress Key'" 
      		                   				+" will be entered by the receiver.";
      		                   		textViewSendAnyWhereSendDialogMessage.setText(getXpressKeyText);
      		                   	    // One random digit is generated for each key and is only used
      		                   	    // when the key is not six characters long.
      		                   	    String randomStr = CommonUtils.generateRandomStringWithNumbersOnly(1);
      		                   		String encryptedKey = encryptKey(key, randomStr);
      		                   		textViewSendAnyWhereSendDialogCode.setText(encryptedKey);
                 			 }
        	                   break;
        	               }
                        }
                    } else if (event == 100) {
                    	Task.FileState fileState = (Task.FileState)extra;
                    	if(fileState != null)
                    	{
                    	   String imagePath = fileState.getFile().getPath();
                    	   for (HashMap<String, String> baseHashMap : imagefileDestinationArray) {
                    		// The map values are compared with == against the literal "1", which
                    		// matches the literals stored at line 495 and line 542; a value built
                    		// at run time with the same text would not match.
                    		if(baseHashMap.get(imagePath) =="1")
                    		{
                  		     // Each file path is counted at most once, because its value is
                  		     // flipped to "0" right after the first progress event; later progress
                  		     // events for the same file only refresh the message.
                  		     myFileCounter++;
                  		     baseHashMap.put(imagePath, "0");//0 == true or Completed	                			
               		      	}
                   		}
                    	   int arraySize = imagefileDestinationArray.size();
                    	   // Shows the completed count over the total, then the file name and
                    	   // bytes sent over bytes total, for example "2/5 - img.jpg =>
                    	   // 1024/4096".
                    	   String transportMessage = String.format("%d/%d - %s => %s/%s",  myFileCounter, arraySize, fileState.getFile().getLastPathSegment(), fileState.getTransferSize(), fileState.getTotalSize());
                    	   textViewSendAnyWhereSendDialogMessage.setText(transportMessage);
                    	
                    }
                 } else if (event == 1) {
                    	
                        switch (errorCode) {
                            case 257:
                            	textViewSendAnyWhereSendDialogMessage.setText("Files sent successfully.");
                                break;
                            case 259:
                            	textViewSendAnyWhereSendDialogMessage.setText("1302 - Error in procsess of sending files.");
                                break;
                            case 258:
                            	textViewSendAnyWhereSendDialogMessage.setText("Files sending cancelled.");
                                break;	                                                       
                        }

                    }  else if (event == 2) {
                    	
                        switch (errorCode) {
                            case 553:
                            	textViewSendAnyWhereSendDialogMessage.setText("1303 - Network or Server Error!");
                                break;
                            
                            case 532:
                                textViewSendAnyWhereSendDialogMessage.setText("1304 - Timeout for waiting recipient");
                                break;
                                                     
                        }
                        
                    } 
                } else {
                    sendTask.cancel();
                }
            }
        });

        // add Ok Button listener to call sendTask.cancel()
        buttonSendAnyWhereSendDialogDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String eventString = v.getTag().toString();
            	// Only events 10 (key issued) and 100 (progress) cancel the task here; after event
            	// 1 or 2 the dialog is just closed.
            	if( "10".equals(eventString) || "100".equals(eventString))
            	{
            		sendTask.cancel();
            	}
            	
            	dialog.cancel();                
            }
        });

        // The dialog is shown before the task starts so the listener always has visible views to
        // write the key and progress into.
        dialog.show();

        // start task
        sendTask.start();
        
     }
     
     // Encrypt key
     private String encryptKey(String key, String randomStr)
     {
    	 String encryptedKey = "";
    	 
    	 // An empty or null key leaves encryptedKey as "", so the code field would be set to an
    	 // empty string.
    	 if(key != null && key != "")
    	 {
    		 if(key.length() == 6)
        	 {
        		//Six digit
        	   encryptedKey += key.substring(5, 6);
        	   encryptedKey += key.substring(3, 4);
        	   encryptedKey += key.substring(4, 5);
        	   encryptedKey += key.substring(1, 2);
        	   encryptedKey += key.substring(2, 3);
        	   encryptedKey += key.substring(0, 1);
        	 } 
        	 else
        	 {
        		//Prefix the random digit to the key
        		encryptedKey = randomStr + key;
        	 }
    	 }

		return encryptedKey;
     }
}
