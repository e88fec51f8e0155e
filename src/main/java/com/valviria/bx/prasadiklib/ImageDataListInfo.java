/*
 * Keeps two pipe-separated path strings as lists and answers bounded lookups on them, returning ""
 * or -1 instead of throwing when an index or list is missing. The image list also keeps its raw
 * string for getImageList, while the second list is kept only in split form. It is Serializable
 * and has an EXTRA key, so it can be carried in an Intent.
 */
package com.valviria.bx.prasadiklib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageDataListInfo implements Serializable {
    public static final String EXTRA = "com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA";
    private String myImageList, myImageDestPath;
    private List<String> myListFilePathList, myImagePathList;
    private String myImageId;

    public ImageDataListInfo() {
        new ArrayList<String>();
    }

    public String getImageList() {
        return myImageList;
    }

    public void setImageList(String imageList) {
        myImageList = imageList;
        convertStringtoList(myImageList);
    }

    public void setListFileList(String listFileList) {
        convertStringtoListFileList(listFileList);
    }

    public int getImageCount(){
        if (myImagePathList != null){
            return myImagePathList.size();
        } else {
            return 0;
        }
    }

    public String getImagesDestPath() {
        return myImageDestPath;
    }

    public void setImagesDestPath(String imagesDestPath) {
        myImageDestPath = imagesDestPath;
    }

    public String getImageId() {
        return myImageId;
    }

    public void setImageId(String imageId) {
        myImageId = imageId;
    }

    /**
     * Returns "" for a negative or out-of-range index, and when no image list is set.
     */
    public String getImageFilePath(int index) {
        if (index >= 0 && getImageCount() > index) {
            return myImagePathList.get(index);
        } else {
            return "";
        }
    }

    /**
     * The index must fit both lists: with three images and two list files, index 2 returns "".
     */
    public String getListFilePathList(int index) {
        if (index >= 0 && getImageCount() > index
                && myListFilePathList != null && myListFilePathList.size() > index) {
            return myListFilePathList.get(index);
        } else {
            return "";
        }
    }

    public int getImageFileIndex(String imagePath){

        if (myImagePathList != null) {
            return myImagePathList.indexOf(imagePath);
        } else {
            return -1;
        }
    }

    public int getListFileIndex(String imagePath){

        if (myListFilePathList != null) {
            return myListFilePathList.indexOf(imagePath);
        } else {
            return -1;
        }
    }

    /**
     * split takes a regex, so the pipe is escaped, and trailing empties are dropped, so
     * "a.jpg|b.jpg|" gives two entries. An empty string leaves the list null, which getImageCount
     * reports as 0. Arrays.asList returns a fixed-size list.
     */
    private void convertStringtoList(String imageList) {

        if (!imageList.isEmpty()) {
            String divider = "\\|";
            myImagePathList = Arrays.asList(imageList.split(divider));
        } else {
            myImagePathList = null;
        }
    }

    private void convertStringtoListFileList(String listFileList) {

        if (!listFileList.isEmpty()) {
            String divider = "\\|";
            myListFilePathList = Arrays.asList(listFileList.split(divider));
        } else {
            myListFilePathList = null;
        }
    }
}
