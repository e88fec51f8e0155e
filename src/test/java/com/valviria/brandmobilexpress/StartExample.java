/*
 * Walks the app's screens from SplashScreen in one Robolectric test, keeping the open screens on a
 * stack with the newest on top. Each intent a screen starts is built into a new screen and pushed.
 * A screen that starts nothing and stays open gets Back. A screen that closes is popped, and its
 * result code and data go to the screen below it. show prints and screenshots every screen
 * reached, and myScreenCount both numbers the files and stops the walk after 10 screens.
 */
package com.valviria.brandmobilexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as a device would, doing the host's part only: starts the replacement server,
 * grants the permissions the app asks for, launches SplashScreen, lets its background work finish
 * and follows each screen it starts. Where a screen waits for the user, it presses Back and follows
 * the result to the screen that opened it. Prints each screen reached with its visible texts and
 * saves a screenshot of each under target/start-screens/.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * Relative to the process's working directory.
     */
    private final File myOutputFolder = new File("target/start-screens");
    private int myScreenCount = 0;
    /**
     * getLatestDialog returns the last dialog shown by any screen, so this remembers the one
     * already printed; each dialog is printed once, with the first screen shown after it appears.
     */
    private Dialog myLastDialog;

    @Test
    public void start() throws Exception {
        // Both happen before launch() so they are in place when SplashScreen starts.
        AppStart.startServer();
        AppStart.grantPermissions();
        myOutputFolder.mkdirs();

        Deque<Activity> screens = new ArrayDeque<>();
        Activity splash = AppStart.launch().get();
        screens.push(splash);
        // SplashScreen works in the background, so the walk waits until it has started a next
        // screen or is closing before showing it.
        AppStart.runUntil(() -> AppStart.nextStarted(splash) != null || splash.isFinishing());
        show(splash);

        while (!screens.isEmpty() && myScreenCount < 10) {
            Activity current = screens.peek();
            // Reading the next started intent takes it off the shadow's list, so the same screen
            // is not built again on a later pass.
            ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
            if (started != null) {
                // The intent must name an explicit component whose class extends Activity;
                // asSubclass throws for any other class.
                Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity next = Robolectric.buildActivity(screenClass, started.intent).setup().get();
                screens.push(next);
                AppStart.runUntil(() -> AppStart.nextStarted(next) != null || next.isFinishing(), 3_000);
                show(next);
                // Going back to the top of the loop handles the new screen first, so the walk goes
                // depth first.
                continue;
            }
            if (!current.isFinishing()) {
                System.out.println("  (waits for the user; pressing Back)");
                current.onBackPressed();
                AppStart.runUntil(() -> current.isFinishing(), 1_000);
            }
            // Still open after Back: the walk ends here and reports this screen as where it
            // stopped.
            if (!current.isFinishing()) {
                break;
            }
            screens.pop();
            // peek gives null once the splash itself has closed, which leaves the stack empty and
            // ends the loop.
            Activity caller = screens.peek();
            if (caller != null) {
                ShadowActivity shadow = shadowOf(current);
                System.out.println("  closed; result goes back to " + caller.getClass().getSimpleName());
                // Hands the caller the closed screen's result code and data as onActivityResult
                // would get them, then waits for the caller to start another screen or close.
                shadowOf(caller).receiveResult(current.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                AppStart.runUntil(() -> AppStart.nextStarted(caller) != null || caller.isFinishing());
            }
        }
        System.out.println(screens.isEmpty() ? "The app has closed." : "Stopped at " + screens.peek().getClass().getSimpleName());
        System.out.println("Screenshots in " + myOutputFolder.getAbsolutePath());
    }

    /** Prints the screen's name and visible texts (and those of a dialog over it) and saves its screenshot. */
    private void show(Activity activity) throws Exception {
        // Counted before the file is named, so the first screenshot is numbered 01.
        myScreenCount++;
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + myScreenCount + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        System.out.println("  texts: " + texts(decor));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Printed only when the dialog is still showing and differs from the one printed last.
        if (dialog != null && dialog.isShowing() && dialog != myLastDialog) {
            System.out.println("  dialog over it: " + texts(dialog.getWindow().getDecorView()));
            myLastDialog = dialog;
        }
        // createBitmap rejects a zero width or height, so a screen not yet laid out is drawn into
        // a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example, the third screen, MainActivity, is saved as 03-MainActivity.png.
        File file = new File(myOutputFolder, String.format("%02d-%s.png", myScreenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    /**
     * Collects the non-empty texts of each shown TextView under view, buttons and edit fields
     * included, depth first in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is also false for a view inside a hidden parent, so a hidden branch is skipped
        // at its top.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
