/*
 * Holds one reminder event's title, date, reminder day, note, event, device and contact ids, and
 * contact name as strings, Serializable so it can be passed between components. Most setters store
 * their value as given. setRepeat instead reduces the repeat flag to either "Tag" or "false".
 */
package com.valviria.bx.prasadiklib;

import java.io.Serializable;

public class ReminderEventData implements Serializable {
    String mTitle = "";
    String mDate = "";
    String mReminderDay = "";
    String mNote = "";
    String mEventId = "";
    String mDeviceId = "";
    /**
     * Holds either "Tag" or "false" once setRepeat has run, and starts as "false".
     */
    String repeat = "false";
    String mContactId = "";
    String mContactName = "";

    /**
     * The value is stored first and then overwritten unless it equals "Tag". For example, "Tag"
     * stays "Tag", while "true" or "" become "false". A null argument throws NullPointerException
     * at isEmpty.
     */
    public void setRepeat(String repeat) {
        this.repeat = repeat;
        if(!repeat.isEmpty()) {
            if (repeat.equals("Tag")) {

            } else
                this.repeat = "false";
        }
        else
            this.repeat = "false";
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public void setmReminderDay(String mReminderDay) {
        this.mReminderDay = mReminderDay;
    }

    public void setmNote(String mNote) {
        this.mNote = mNote;
    }

    public void setmEventId(String mEventId) {
        this.mEventId = mEventId;
    }

    public void setmContactId(String mContactId) {
        this.mContactId = mContactId;
    }

    public void setmContactName(String mContactName) {
        this.mContactName = mContactName;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
}
