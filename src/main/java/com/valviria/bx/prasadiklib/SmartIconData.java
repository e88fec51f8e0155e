/*
 * Holds one editable link row: an icon id, an optional custom image URI, the row name, two fixed
 * link strings, the user's link text and a selected flag. Same-package code such as
 * SmartIconActivity reads and writes these fields directly.
 */
package com.valviria.bx.prasadiklib;

public class SmartIconData {
    String mySmartIconId;
    String mySmartIconUri;
    String mySmartIconName;
    String mySmartIconPlaceHolderLink;
    String mySmartIconEmptyTextLink;
    String mySmartIconEditTextLink;
    Boolean isSelected;

    public SmartIconData(String smartIconId,
                         String smartIconUri,
                         String smartIconName,
                         String smartIconPlaceHolderLink,
                         String smartIconEmptyTextLink,
                         String smartIconEditTextLink,
                         Boolean isSelected) {
        this.mySmartIconId = smartIconId;
        this.mySmartIconUri = smartIconUri;
        this.mySmartIconName = smartIconName;
        this.mySmartIconPlaceHolderLink = smartIconPlaceHolderLink;
        this.mySmartIconEmptyTextLink = smartIconEmptyTextLink;
        this.mySmartIconEditTextLink = smartIconEditTextLink;
        this.isSelected = isSelected;
    }

    /**
     * Shorter form: the image path goes into mySmartIconUri, while the name, both fixed link
     * strings and isSelected stay null.
     */
    public SmartIconData(String smartIconId,
                         String smartIconEditTextLink,
                         String smartIconImagePath) {
        this.mySmartIconId = smartIconId;
        this.mySmartIconUri = smartIconImagePath;
        this.mySmartIconEditTextLink = smartIconEditTextLink;
    }
}
