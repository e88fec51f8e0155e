/*
 * Pairs display text with an id; toString returns the text, so anything that renders it through
 * toString shows the label, while getId gives the id.
 */
package com.valviria.bx.prasadiklib;

public class BrochureItemOption {
    private String myString = "";
    private String myId = "";

    BrochureItemOption(String theString, String theId) {
        myString = theString;
        myId = theId;
    }

    public String toString() {
        return myString;
    }

    public String getId() {
        return myId;
    }
}
