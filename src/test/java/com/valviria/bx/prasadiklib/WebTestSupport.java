package com.valviria.bx.prasadiklib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

/** The host's part for the tests of the card and web screens: server, start state, bridges. */
final class WebTestSupport {

    private WebTestSupport() {
    }

    /** What SplashScreen leaves behind: mounted storage, the device id and the app's folders. */
    static void startState() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommonUtils.createMId(application);
        CommonUtils.VersionFolderName = "v" + CommonUtils.getAppVersion(application);
        CommonUtils.createRequiredFolders(application, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** The message of the alert dialog shown last, or null. */
    static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Calls a method of the JavaScript interface the screen gave its WebView, as the page would. */
    static void callBridge(WebView webView, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method bridgeMethod = bridge.getClass().getMethod(method, types);
        bridgeMethod.setAccessible(true);
        // A page calls its bridge on the WebView's own thread (JavaBridge), which has a looper.
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        Exception[] failure = {null};
        new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                bridgeMethod.invoke(bridge, (Object[]) args);
            } catch (Exception e) {
                failure[0] = e;
            }
            bridgeThread.quit();
        });
        bridgeThread.join(60_000);
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
