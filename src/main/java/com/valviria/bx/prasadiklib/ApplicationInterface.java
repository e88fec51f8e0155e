/*
 * Holds one static AppInterface, set by registerApp, which replaces any earlier registration.
 */
package com.valviria.bx.prasadiklib;

public class ApplicationInterface {

    public interface AppInterface {
        void clearApplicationData();
    }

    static AppInterface myapp;

    public static void registerApp(AppInterface myapp1) {
        myapp = myapp1;
    }
}
