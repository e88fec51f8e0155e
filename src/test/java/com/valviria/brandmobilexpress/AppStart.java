package com.valviria.brandmobilexpress;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The host's part of a start under Robolectric, shared by the start tests and StartExample. */
public final class AppStart {

    private static StubServer theServer;

    private AppStart() {
    }

    /** Starts the replacement server on the port of stub.server.url, once per test JVM. */
    public static void startServer() throws Exception {
        if (theServer != null) {
            return;
        }
        int port = URI.create(System.getProperty("stub.server.url", "http://127.0.0.1:8765")).getPort();
        try {
            theServer = StubServer.start(port);
        } catch (BindException e) {
            // another test class of this run started it already
        }
    }

    /**
     * FileProvider keeps the roots it first resolved in a static cache, while Robolectric gives each
     * test its own storage folders: the cache is emptied so that this test's files get their Uris.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Grants the four permissions SplashScreen asks for. */
    public static void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** Launches SplashScreen as the launcher does, with shared storage mounted as on a phone. */
    public static ActivityController<SplashScreen> launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        return Robolectric.buildActivity(SplashScreen.class, intent).setup();
    }

    /** Runs the main looper (and lets background tasks run) until the condition holds, for at least 60 s. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        return runUntil(condition, 60_000);
    }

    /**
     * The same for at least the given real time. Robolectric's clock (System.currentTimeMillis
     * included) moves only as the looper is idled, so the wait is counted in real sleeps.
     */
    static boolean runUntil(BooleanSupplier condition, int realMillis) throws InterruptedException {
        for (int waited = 0; waited < realMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Taps a button of the screen's bottom bar (ButtonsFragment) by its place in the bar, and runs what it posts. */
    public static void clickBarButton(Activity activity, int slot) {
        ViewGroup bar = activity.findViewById(com.valviria.bx.prasadiklib.R.id.linearLayoutFragmentParent);
        bar.getChildAt(slot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last (for a result or not), or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }
}
