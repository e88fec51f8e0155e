package com.valviria.bx.prasadiklib;

import java.io.Serializable;

/**
 * Holder for a contact's dated events. MyEventsActivity only declares a list of it while turning
 * picked contacts into reminders.
 */
public class ContactEventData implements Serializable {
}
