/*
 * Robolectric tests of the ad browser activity: each test opens it with a "url" extra, then reads
 * its webView, progressBar and errorLayout fields directly. The page's life is played by calling
 * the WebViewClient's callbacks by hand in the order a WebView would: start, optional error,
 * finish. Back-key handling goes through the key listener set on the web view, which the back
 * helper digs out of View's private listener fields.
 */
package com.zalbevo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DianViewAdBrowserTest {

    private static final String URL = "https://h5.mzgame.example/landing.html";

    /**
     * setup takes the activity through create, start and resume before it is returned. A null url
     * puts a null "url" extra, which the last test relies on.
     */
    private DianViewAdBrowser open(String url) {
        Intent intent = new Intent().putExtra("url", url);
        ActivityController<DianViewAdBrowser> controller =
                Robolectric.buildActivity(DianViewAdBrowser.class, intent).setup();
        return controller.get();
    }

    @Test
    public void showsThePageOfItsUrlExtra() {
        DianViewAdBrowser browser = open(URL);
        assertEquals(URL, shadowOf(browser.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();

        // The client's callbacks are called directly, so the progress bar's show and hide come
        // from the activity's own client code.
        client.onPageStarted(browser.webView, URL, null);
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
        client.onPageFinished(browser.webView, URL);
        assertEquals(View.GONE, browser.progressBar.getVisibility());
        assertEquals(View.GONE, browser.errorLayout.getVisibility());
    }

    @Test
    public void aFailedPageShowsTheErrorLayoutAndATapReloads() {
        DianViewAdBrowser browser = open(URL);
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        ShadowWebView webView = shadowOf(browser.webView);

        client.onPageStarted(browser.webView, URL, null);
        // The error arrives between start and finish, so the check after onPageFinished shows the
        // error layout outlasts the finish callback.
        client.onReceivedError(browser.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", URL);
        client.onPageFinished(browser.webView, URL);
        assertEquals(View.VISIBLE, browser.errorLayout.getVisibility());

        // Reloads are counted before the tap, so the check holds however many reloads happened
        // earlier.
        int reloads = webView.getReloadInvocations();
        browser.errorLayout.performClick();
        assertEquals(reloads + 1, webView.getReloadInvocations());
        assertEquals(View.GONE, browser.errorLayout.getVisibility());

        // A second load with no error must leave the layout hidden, so the error state is not
        // carried over from the failed load.
        client.onPageStarted(browser.webView, URL, null);
        client.onPageFinished(browser.webView, URL);
        assertEquals(View.GONE, browser.errorLayout.getVisibility());
    }

    @Test
    public void backGoesBackInThePageThenClosesTheBrowser() {
        DianViewAdBrowser browser = open(URL);
        browser.webView.loadUrl(URL + "#second");
        // setCanGoBack decides what canGoBack answers, so the test picks which branch the back key
        // takes.
        shadowOf(browser.webView).setCanGoBack(true);

        // back returns the listener's answer to the key-up; true means the key was consumed by
        // going back in the page.
        assertTrue(back(browser));
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        shadowOf(browser.webView).setCanGoBack(false);
        back(browser);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void noUrlLeavesTheBrowserBlank() {
        DianViewAdBrowser browser = open(null);
        // With no url extra, loadUrl is never reached, so the shadow has no last loaded URL.
        assertEquals(null, shadowOf(browser.webView).getLastLoadedUrl());
    }

    /** The web view's key listener, as View.dispatchKeyEvent hands it the back key. */
    private static boolean back(DianViewAdBrowser browser) {
        // View keeps its OnKeyListener in the private ListenerInfo object and offers no getter, so
        // both fields are read by reflection.
        Object listenerInfo = ReflectionHelpers.getField(browser.webView, "mListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(listenerInfo, "mOnKeyListener");
        // A down is sent before the up, as a real press does; only the up's result is returned.
        keys.onKey(browser.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return keys.onKey(browser.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
