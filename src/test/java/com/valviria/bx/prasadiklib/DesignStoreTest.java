/*
 * Tests the design store screen, WhatsNewWebviewActivity, built with the extras the home screen
 * uses for "What's new". setUp starts the replacement server and the WebTestSupport state, then
 * builds the screen and keeps its WebView. The tests drive the WebView's client and JavaScript
 * bridge directly. A bridge call downloads a design zip and installs it under Themes. The client
 * adds the app's ids to the store URL. A finished page with a confirmed selection is collected
 * only once the registration preference is set.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valviria.brandmobilexpress.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The store of greeting designs, opened as the home screen opens "What's new". */
@RunWith(RobolectricTestRunner.class)
public class DesignStoreTest {

    private WhatsNewWebviewActivity myStore;
    private WebView myWebView;
    private String myServer;

    @Before
    public void setUp() throws Exception {
        AppStart.startServer();
        WebTestSupport.startState();
        // The server address can be given as the stub.server.url system property; otherwise a
        // local port is used.
        myServer = System.getProperty("stub.server.url", "http://127.0.0.1:8765");
        Intent intent = new Intent().putExtra("forceDownloadFolderJson", false).putExtra("lookInFolder", "")
                .putExtra("categoryName", "").putExtra("GetMoreId", CommonUtils.GetMoreProductId);
        myStore = Robolectric.buildActivity(WhatsNewWebviewActivity.class, intent).setup().get();
        myWebView = myStore.findViewById(R.id.webviewWhatsNew);
    }

    @Test
    public void selectedDesignZipIsInstalledUnderThemes() throws Exception {
        // The store first loads a loader page from the app's assets.
        assertEquals("file:///android_asset/Data/whatsnew_designs_loader.htm", shadowOf(myWebView).getLastLoadedUrl());

        // The bridge object's name is built from MId and ProductId; getSelectedDesigns gets the
        // URL of a design zip on the server.
        WebTestSupport.callBridge(myWebView, "Dg" + CommonUtils.MId + CommonUtils.ProductId + "Web", "getSelectedDesigns",
                myServer + "/Content/Templates/Greetings/Birthday/Birthday01.zip");
        // Installing runs in the background, and it is done when the confirming alert appears.
        assertTrue(AppStart.runUntil(() -> "1 selected design is downloaded.".equals(WebTestSupport.latestAlertMessage())));

        String themes = CommonUtils.SDCardBasePath + "/Themes";
        // Template, schema and clipart land in separate Templates and Clipart trees under Themes.
        assertTrue(new File(themes + "/Templates/Greetings/Birthday/Birthday01.pri").exists());
        assertTrue(new File(themes + "/Templates/Greetings/Birthday/Birthday01.json").exists());
        assertTrue(new File(themes + "/Clipart/Greetings/Birthday/F05/Balloon.png").exists());
    }

    @Test
    public void loaderJumpGetsTheAppsParametersAndTheConfirmedSelectionLoadsAsItIs() {
        String store = myStore.getString(R.string.whatsNewUrl);
        // true means the client loads the URL itself, here with ProductId and PluginId appended.
        assertTrue(shadowOf(myWebView).getWebViewClient().shouldOverrideUrlLoading(myWebView, store));
        assertEquals(store + "?ProductId=" + CommonUtils.GetMoreProductId + "&PluginId=" + CommonUtils.ProductId,
                shadowOf(myWebView).getLastLoadedUrl());

        String confirmed = store + "?ProductId=" + CommonUtils.GetMoreProductId + "&DgGetDesign=1&Design=x";
        // A URL that already carries DgGetDesign=1 is left for the WebView to load unchanged.
        assertFalse(shadowOf(myWebView).getWebViewClient().shouldOverrideUrlLoading(myWebView, confirmed));
    }

    @Test
    public void confirmedSelectionIsCollectedOnlyFromARegisteredApp() throws Exception {
        String confirmed = myStore.getString(R.string.whatsNewUrl) + "?Design=x&DgGetDesign=1";
        // Without the registration preference, the finished page starts
        // PrasadikRegistrationActivity for result 106 instead of collecting the selection.
        shadowOf(myWebView).getWebViewClient().onPageFinished(myWebView, confirmed);
        ShadowActivity.IntentForResult registration = shadowOf(myStore).getNextStartedActivityForResult();
        assertEquals(106, registration.requestCode);
        assertEquals(PrasadikRegistrationActivity.class.getName(), registration.intent.getComponent().getClassName());

        CommonUtils.setSettingPreference(myStore, "registration", "true");
        // Once registered, the same page makes the client load what getMoreJavaScript builds for
        // the bridge name.
        shadowOf(myWebView).getWebViewClient().onPageFinished(myWebView, confirmed);
        assertEquals(CommonUtils.getMoreJavaScript("Dg" + CommonUtils.MId + CommonUtils.ProductId + "Web"),
                shadowOf(myWebView).getLastLoadedUrl());
    }
}
