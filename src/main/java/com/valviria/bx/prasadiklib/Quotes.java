/*
 * One quote read from a quote file under SD/Quotes; the pickers show and return its text.
 */
package com.valviria.bx.prasadiklib;

public class Quotes {
    private String myQuote;

    public Quotes(String quote) {
        this.myQuote = quote;
    }

    public String getQuote() {
        return myQuote;
    }
}
