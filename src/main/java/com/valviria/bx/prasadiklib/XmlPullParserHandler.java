/*
 * Reads a quote file, <Quotes><Quote>text</Quote>...</Quotes>: one Quotes item for each Quote
 * element, with its trimmed text. A file that cannot be read or parsed gives the items read so
 * far, never null. The stream is closed.
 */
package com.valviria.bx.prasadiklib;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class XmlPullParserHandler {

    public ArrayList<Quotes> parse(InputStream is) {
        ArrayList<Quotes> quotesArrayList = new ArrayList<Quotes>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);

            String text = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    text = "";
                } else if (eventType == XmlPullParser.TEXT) {
                    text = text + parser.getText();
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("Quote")) {
                    quotesArrayList.add(new Quotes(text.trim()));
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return quotesArrayList;
    }
}
