package com.jalvaren.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalvaren.sdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The landing page of an ad, without the ad server: the bundled page redirects to the ad's url. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailsActivityTest {

    private static final String LANDING = "https://h5.mzgame.example/offer?id=7";

    @Test
    public void anOpenedAdLoadsTheBundledPageThenRedirectsToItsUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.open(host, new FrameLayout(host), LANDING, "tid-7");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LANDING, opened.getStringExtra(AdDetailsActivity.URL_PATH_KEY));
        assertEquals("tid-7", opened.getStringExtra(AdDetailsActivity.TID_KEY));

        AdDetailsActivity details = Robolectric.buildActivity(AdDetailsActivity.class, opened).setup().get();
        WebView page = page(details);
        assertEquals("file:///android_asset/AdDetails.html", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/AdDetails.html");
        assertEquals("javascript:redirect('https\\u003a\\u002f\\u002fh5\\u002emzgame\\u002eexample\\u002foffer\\u003fid\\u003d7')",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPageThatFailedToLoadGoesToTheBrowserAndNoLaterPageDoes() {
        Intent open = new Intent().putExtra(AdDetailsActivity.URL_PATH_KEY, LANDING);
        AdDetailsActivity failed = Robolectric.buildActivity(AdDetailsActivity.class, open).setup().get();
        WebView page = page(failed);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host not found", LANDING);
        client.onPageFinished(page, LANDING);
        assertEquals(LANDING, shadowOf(failed).getNextStartedActivity().getDataString());

        AdDetailsActivity next = Robolectric.buildActivity(AdDetailsActivity.class, open).setup().get();
        WebView nextPage = page(next);
        shadowOf(nextPage).getWebViewClient().onPageFinished(nextPage, "file:///android_asset/AdDetails.html");
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    private static WebView page(AdDetailsActivity details) {
        FrameLayout content = details.findViewById(android.R.id.content);
        return (WebView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
    }
}
