/*
 * Serializable record of one notification event, with a display name and an icon file name derived
 * once in the constructor from the sub-category name and the event name.
 */
package com.valviria.bx.prasadiklib;

import java.io.Serializable;
import java.util.Date;

public class NotificationEvent implements Serializable {

    private String mNotificationCategoryName = "";
    private String mNotificationSubCategoryName = "";
    private String mNotificationFilePath = "";
    private String mNotificationEventName = "";
    private Date mNotificationEventDate = null;
    private String mDisplayName = "";
    private String mIconName = "";

    public NotificationEvent(String pNotificationCategoryName, String pNotificationSubCategoryName, String pNotificationFilePath, String pNotificationEventName, Date pNotificationEventDate) {
        mNotificationCategoryName = pNotificationCategoryName;
        mNotificationSubCategoryName = pNotificationSubCategoryName;
        mNotificationFilePath = pNotificationFilePath;
        mNotificationEventName = pNotificationEventName;
        mNotificationEventDate = pNotificationEventDate;
        splitName();
    }

    public Date getmNotificationEventDate() {
        return mNotificationEventDate;
    }

    public String getmNotificationFilePath() {
        return mNotificationFilePath;
    }

    public String getmIconName() {
        return mIconName;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    /**
     * Sub-category names containing "@" are split into parts: part 3 is the display text and part
     * 2 the icon base name, which is used unless part 1 is "t" in any case. Example:
     * "x@f@cake@Birthday" gives "Birthday" and "cake.png".
     */
    private void splitName() {
        String displayName = mNotificationSubCategoryName;
        String iconName = "";
        try {
            if (mNotificationSubCategoryName.contains("@")) {
                String[] array = mNotificationSubCategoryName.split("@");
                // With fewer than four parts, including trailing empty parts that split drops,
                // this throws before anything changes, so the raw name is kept with no icon.
                displayName = array[3];
                if (!array[1].equalsIgnoreCase("t")) {
                    iconName = array[2] + ".png";
                }
            }
        } catch (Exception e) {
            // Malformed name: keep the raw sub-category name without an icon
        }
        // A non-empty event name is appended, for example "Birthday - Party".
        if (mNotificationEventName.isEmpty()) {
            mDisplayName = displayName;
        } else {
            mDisplayName = displayName + " - " + mNotificationEventName;
        }
        mIconName = iconName;
    }

}
