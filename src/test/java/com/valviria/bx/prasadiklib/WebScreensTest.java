/*
 * Checks two web screens without a renderer by starting them and calling their WebView clients
 * directly. The support screen's contact button must start a chooser that wraps a view intent for
 * the configured URL. The refer-a-friend screen must first load its asset loader page, then answer
 * navigation to the referral URL by loading it with the user's details hex-encoded by
 * CommonUtils.stringToHex as query parameters, and finish on its close page.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The support links and the refer-a-friend page, as the home screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void setUp() {
        // Storage and the device id CommonUtils.MId must exist before the screens start, since the
        // referral URL carries that id.
        WebTestSupport.startState();
    }

    @Test
    public void supportButtonsOpenTheirPagesInABrowser() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();

        support.findViewById(R.id.buttonSupportContactUs).performClick();

        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual view intent in EXTRA_INTENT; its data is the configured
        // URL.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(support.getString(R.string.support_contact_us_url), view.getDataString());
    }

    @Test
    public void referralPageGetsTheUsersDetailsHexEncoded() throws Exception {
        // The coupon code is left empty to check that an empty value is still encoded and sent.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("refer_a_friend_name", "Asha Rao")
                .putExtra("refer_a_friend_email", "asha@example.com").putExtra("refer_a_friend_mobile", "9800000000")
                .putExtra("refer_a_friend_coupon_code", "");
        intent.setClassName("com.valviria.brandmobilexpress", ReferAFriendWebviewActivity.class.getName());
        Activity refer = Robolectric.buildActivity(ReferAFriendWebviewActivity.class, intent).setup().get();
        WebView webView = refer.findViewById(R.id.webviewReferAFriend);
        String referUrl = refer.getString(R.string.referAFriendUrl);

        // The loader page leads to the referral page, which the screen asks for with the details.
        assertEquals("file:///android_asset/Data/refer_a_friend_loader.htm", shadowOf(webView).getLastLoadedUrl());
        // The loader page names the referral URL, so its own navigation leads to the address
        // simulated on the next line.
        assertTrue(CommonUtils.readFileFromAssets("Data/refer_a_friend_loader.htm", refer).contains(referUrl));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, referUrl);

        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(referUrl + "?ProductId="));
        assertTrue(loaded, loaded.contains("&Name=" + CommonUtils.stringToHex("Asha Rao", false)
                + "&CouponCode=" + CommonUtils.stringToHex("", false)));
        assertTrue(loaded, loaded.contains("&DeviceId=" + CommonUtils.stringToHex(CommonUtils.MId, false)));

        // The referral site's page with close=1 makes the screen finish instead of loading.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, referUrl + "abhigna.html?close=1");
        assertTrue(refer.isFinishing());
    }
}
