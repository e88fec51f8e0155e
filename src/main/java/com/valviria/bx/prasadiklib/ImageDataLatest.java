/*
 * Serializable holder of path strings, a date, a category and an int download flag; the path
 * fields start empty and isDownload starts at 0.
 */
package com.valviria.bx.prasadiklib;

import java.io.Serializable;

public class ImageDataLatest implements Serializable {
    String imageFilePath = "";
    String zipFilePath = "";
    String fileDate;
    String categoryName;
    int isDownload = 0;
    String bigImageFilePath = "";

}
