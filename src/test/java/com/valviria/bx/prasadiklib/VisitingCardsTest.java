/*
 * Drives the visiting-card screens under Robolectric. Each test starts from the home screen's
 * "Visiting cards" entry, builds the design grid from the intent it starts, and then picks,
 * fetches or deletes a design. No WebView renderer runs, so the pages are exercised by calling the
 * WebView's client and its JavaScript bridges directly. The answer helper reads a bridge's reply
 * back out of the last evaluated script. Results are checked as files under
 * CommonUtils.SDCardBasePath and as tiles in the grid's adapter.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.valviria.brandmobilexpress.AppStart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Visiting cards: pick a design, fill the card page, fetch and delete designs. */
@RunWith(RobolectricTestRunner.class)
public class VisitingCardsTest {

    /**
     * The design list built in setUp from the intent the home screen started; every test acts on
     * this instance.
     */
    private SelectHtmlDesignActivity mySelect;
    /**
     * The list's grid; the tests treat its adapter count as the number of installed designs, one
     * tile per design.
     */
    private GridView myGrid;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built; the fetch tests later read the catalogue page and
        // design zips over HTTP.
        AppStart.startServer();
        // Gives the screens mounted storage, a device id and the app folders, which they use while
        // being created.
        WebTestSupport.startState();
        // The home screen's entry opens the design list.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.linearLayoutMainEntries);
        // Every child is cast to TextView, so a non-text entry would throw; each child whose text
        // matches is clicked.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals("Visiting cards")) {
                entries.getChildAt(i).performClick();
            }
        }
        Intent intent;
        // The home screen may start other activities first; they are skipped until the design list
        // appears. If it never appears, the queue runs dry, getNextStartedActivity returns null
        // and the test fails with a NullPointerException instead of looping forever.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(SelectHtmlDesignActivity.class.getName()));
        // setup() runs create, start and resume, so the grid already has its adapter when it is
        // looked up.
        mySelect = Robolectric.buildActivity(SelectHtmlDesignActivity.class, intent).setup().get();
        myGrid = mySelect.findViewById(R.id.gridViewSelectDesign);
    }

    @Test
    public void pickedDesignOpensTheCardPageWhoseBridgeAnswersFromProfileAndDesign() throws Exception {
        // Saved before the tile is clicked because the bridge answer read later is built from it:
        // the asserts expect the authority name under Profile_Data.UserName, the organization name
        // under Company_Data.CompanyName and the Facebook entry as SmartIcon[0].smartIconUrl.
        CommonUtils.saveCompanyJsonFileToPreference(mySelect, "company.json", new JSONObject()
                .put("Organization-Authority-Name", "Asha Rao").put("Organization-Authority-Designation", "Owner")
                .put("Organization-Name", "Rao Traders").put("Organization-Phone", "020 555 0101")
                .put("SmartIcon", "[{\"Facebook\":\"https://facebook.com/rao\",\"smartIconUri\":\"fb.png\"}]").toString());
        // The bundled sample design was copied to SD/Designs on first use.
        assertEquals(1, myGrid.getAdapter().getCount());
        // Clicking the only tile starts the card page with the design's preview image as its
        // imagePath extra.
        shadowOf(myGrid).performItemClick(0);

        Intent intent = shadowOf(mySelect).getNextStartedActivity();
        assertEquals(CommonUtils.SDCardBasePath + "/Designs/Classic/Classic.png", intent.getStringExtra("imagePath"));
        Activity card = Robolectric.buildActivity(VisitingCardWebViewActivity.class, intent).setup().get();
        WebView webView = card.findViewById(R.id.webView);
        // The card page runs the bundled engine page from the assets, not a page from the design
        // folder.
        assertEquals("file:///android_asset/VisitingCardEngin/Index.html", shadowOf(webView).getLastLoadedUrl());

        assertEquals(CommonUtils.SDCardBasePath, answer(webView, "UserBasePath"));
        assertEquals("file:///android_asset", answer(webView, "AssetBasePath"));
        JSONObject profile = new JSONObject(answer(webView, "userandbusinessprofile"));
        assertEquals("Asha Rao", profile.getJSONObject("Profile_Data").getString("UserName"));
        assertEquals("Rao Traders", profile.getJSONObject("Company_Data").getString("CompanyName"));
        assertEquals("https://facebook.com/rao", profile.getJSONArray("SmartIcon").getJSONObject(0).getString("smartIconUrl"));
        // Asking the bridge for the profile also writes profile.json at the storage base path.
        assertTrue(new File(CommonUtils.SDCardBasePath + "/profile.json").exists());
        // The design answer must carry exactly four keys, among them MainFolderPath and file1,
        // which lies inside that folder and starts with the design's name.
        JSONObject design = new JSONObject(answer(webView, "SelectedDesign"));
        String folder = CommonUtils.SDCardBasePath + "/Designs/Classic";
        assertEquals(folder, design.getString("MainFolderPath"));
        assertTrue(design.toString(), design.getString("file1").startsWith(folder + "/Classic"));
        assertEquals(4, design.length());

        // The filled page asks for its PDF; with no WebView renderer here, printing reports failure once.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/VisitingCardEngin/leafletloadfinished.html");
        assertTrue(AppStart.runUntil(() -> "3011 - Error : PDF File creation error.".equals(WebTestSupport.latestAlertMessage())));
    }

    @Test
    public void fetchedDesignIsInstalledAndListed() throws Exception {
        // Bar button 5 opens the fetch screen for a result; the asserted request code is the one
        // the list later receives with the result.
        AppStart.clickBarButton(mySelect, 5);
        ShadowActivity.IntentForResult started = shadowOf(mySelect).getNextStartedActivityForResult();
        assertEquals(150, started.requestCode);
        Activity get = Robolectric.buildActivity(GetVisitingCardDesignWebView.class, started.intent).setup().get();
        WebView webView = get.findViewById(R.id.webViewGetProductDesign);
        String catalogue = get.getString(R.string.get_document_design_url);
        // The WebResourceRequest overload is driven here, which is why request builds one; the
        // screen answers by loading the catalogue with the card type added.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(catalogue));
        String page = shadowOf(webView).getLastLoadedUrl();
        // For example, a catalogue URL U is expected to load as U?type=VisitingCard.
        assertEquals(catalogue + "?type=VisitingCard", page);

        // The catalogue's Get link hands its design JSON to the bridge.
        String html = read(page);
        // Takes the first data-design attribute on the page, which is assumed to exist; a missing
        // one would make indexOf return -1 and cut the wrong text.
        int start = html.indexOf("data-design=\"") + "data-design=\"".length();
        // &quot; is replaced before &amp;, so an escaped literal such as &amp;quot; ends up as the
        // text &quot; rather than a quote.
        String designJson = html.substring(start, html.indexOf('"', start)).replace("&quot;", "\"").replace("&amp;", "&");
        // Calls the bridge as the page's Get link would, with the action pair callandroid and
        // getproductdesign and the design JSON.
        WebTestSupport.callBridge(webView, "DgVistaBizzWebDesign", "getActionValues", "callandroid", "getproductdesign", designJson);
        assertTrue(AppStart.runUntil(() -> "Selected Document design is downloaded.".equals(WebTestSupport.latestAlertMessage())));
        // Confirming the success alert is what finishes the fetch screen, which the next line
        // waits for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.runUntil(get::isFinishing));

        // Robolectric does not pass results between separately built activities, so the fetch
        // screen's result is handed to the list by hand; this refreshes the grid.
        shadowOf(mySelect).receiveResult(started.intent, shadowOf(get).getResultCode(), shadowOf(get).getResultIntent());
        File installed = new File(CommonUtils.SDCardBasePath + "/Designs/Card01");
        assertTrue(new File(installed, "Card01.html").exists());
        assertTrue(new File(installed, "Card01-Blue.css").exists());
        // The adapter items are the designs' preview paths, so the new design is found by its .png
        // path.
        assertTrue(listed().contains(new File(installed, "Card01.png").getPath()));
        // One tile per design: the sample and Card01, not Card01's .dgpng previews.
        assertEquals(2, myGrid.getAdapter().getCount());
    }

    @Test
    public void fetchedDesignWithoutAFolderOfItsNameReportsAnError() throws Exception {
        AppStart.clickBarButton(mySelect, 5);
        ShadowActivity.IntentForResult started = shadowOf(mySelect).getNextStartedActivityForResult();
        Activity get = Robolectric.buildActivity(GetVisitingCardDesignWebView.class, started.intent).setup().get();
        WebView webView = get.findViewById(R.id.webViewGetProductDesign);

        // This zip holds Clipart and Templates, but no Birthday01 folder.
        String zip = System.getProperty("stub.server.url", "http://127.0.0.1:8765") + "/Content/Templates/Greetings/Birthday/Birthday01.zip";
        // The bridge gets a one-element array whose only key, DocumentName, is the zip's URL.
        String designJson = "[" + new JSONObject().put("DocumentName", zip) + "]";
        WebTestSupport.callBridge(webView, "DgVistaBizzWebDesign", "getActionValues", "callandroid", "getproductdesign", designJson);
        assertTrue(AppStart.runUntil(() -> "L10303 - Error: Unable to download selected document design.".equals(WebTestSupport.latestAlertMessage())));
        // A zip that fails to install leaves no design folder behind.
        assertFalse(new File(CommonUtils.SDCardBasePath + "/Designs/Birthday01").exists());
    }

    @Test
    public void deletedDesignLosesItsFolder() {
        // The listener is called directly with no row view for position 0, the bundled design; the
        // dialog it opens is then read back through ShadowDialog.
        myGrid.getOnItemLongClickListener().onItemLongClick(myGrid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();

        assertFalse(new File(CommonUtils.SDCardBasePath + "/Designs/Classic").exists());
        assertEquals(0, myGrid.getAdapter().getCount());
        // With no designs left, the empty-list message is shown.
        assertEquals(View.VISIBLE, mySelect.findViewById(R.id.textViewNoDesignsFound).getVisibility());
    }

    @Test
    public void theGridIsDrawnAgainAfterTheLastDesignIsDeleted() {
        // Raw ints passed to measure are MeasureSpecs in UNSPECIFIED mode, whose bits are zero,
        // with sizes 1080 and 1920; this layout creates the tile's child view.
        myGrid.measure(1080, 1920);
        myGrid.layout(0, 0, 1080, 1920);
        myGrid.getOnItemLongClickListener().onItemLongClick(myGrid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();

        // A second layout after the delete must drop the old tile's view, so the grid is left with
        // no children.
        myGrid.measure(1080, 1920);
        myGrid.layout(0, 0, 1080, 1920);
        assertEquals(0, myGrid.getChildCount());
    }

    /** The value the screen hands to the page's androidtof7 for the key. */
    private static String answer(WebView webView, String key) throws Exception {
        // Asks the page bridge for one value, as the page does with getDataFromAndroid and an
        // empty third argument.
        WebTestSupport.callBridge(webView, "DgPrasadikLibWebEcom", "getActionValues", "getDataFromAndroid", key, "");
        AppStart.runUntil(() -> true);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "androidtof7('getDataFromAndroid', '" + key + "', '";
        // The reply is expected as androidtof7('getDataFromAndroid', 'KEY', 'VALUE'); and the
        // assert message shows the whole script on failure.
        assertTrue(js, js.contains(prefix) && js.endsWith("');"));
        return js.substring(js.indexOf(prefix) + prefix.length(), js.length() - 3).replace("\\'", "'");
    }

    /** The loader page's navigation, as the WebView reports it. */
    private static WebResourceRequest request(String url) {
        // A top-level GET with no redirect, gesture or headers, built only to reach the
        // WebResourceRequest overload of shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /**
     * Joins the adapter items one per line so that a path can be checked with contains.
     */
    private String listed() {
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < myGrid.getAdapter().getCount(); i++) {
            files.append(myGrid.getAdapter().getItem(i)).append('\n');
        }
        return files.toString();
    }

    private static String read(String url) throws Exception {
        // Reads the whole response as UTF-8; the stream is closed even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
