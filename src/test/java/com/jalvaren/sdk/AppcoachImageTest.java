package com.jalvaren.sdk;

import static com.jalvaren.sdk.AppcoachRun.SITE_ID;
import static com.jalvaren.sdk.AppcoachRun.all;
import static standin.Wait.until;
import static com.jalvaren.sdk.AppcoachRun.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.view.AdDetailsActivity;
import com.jalvaren.sdk.view.AppcoachSplashAd;
import com.jalvaren.sdk.view.GridOfferWallActivity;
import com.jalvaren.sdk.view.ImageAdBannerView;
import com.jalvaren.sdk.view.ImageFullScreenActivity;
import com.jalvaren.sdk.view.ListOfferWallActivity;
import com.jalvaren.sdk.view.ads.OnMSplashADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;

/** The SDK's image jobs, each run the way an app runs it, against the stand-in's "ads" folder. */
@RunWith(RobolectricTestRunner.class)
public class AppcoachImageTest {

    private static final List<String> SLOT_11 = Arrays.asList("Cube Cat Puzzle", "Tower Stack", "Paper Boats");

    @Test
    public void loadImageAdGivesTheParsedAdsOfTheSlot() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        AppcoachRun.Result result = new AppcoachRun.Result();

        AppcoachSDK.getInstance(app).loadImageAd(11, 640, 100, result);

        assertTrue(until(result::done, 5000));
        ImageAds ads = (ImageAds) result.response.model;
        assertEquals(3, ads.getAdCount());
        ImageAd first = ads.getImageAdList().get(0);
        assertEquals("Cube Cat Puzzle", first.name);
        assertEquals("https://media.adnetwork.example/wall1.png", first.imageUrl);
        assertEquals("https://collect.adsdk.example/landing/cubecat", first.clickUrl);
    }

    @Test
    public void gridOfferWallShowsTheAdsOfItsSlot() {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);

        GridOfferWallActivity wall = Robolectric.buildActivity(GridOfferWallActivity.class,
                new Intent(app, GridOfferWallActivity.class).putExtra("slotId", 11)).setup().get();

        assertShowsSlot11(server, all(wall.findViewById(android.R.id.content), GridView.class).get(0));
    }

    @Test
    public void listOfferWallShowsTheAdsOfItsSlot() {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);

        ListOfferWallActivity wall = Robolectric.buildActivity(ListOfferWallActivity.class,
                new Intent(app, ListOfferWallActivity.class).putExtra("slotId", 11)).setup().get();

        assertShowsSlot11(server, all(wall.findViewById(android.R.id.content), ListView.class).get(0));
    }

    @Test
    public void aClickOnAnAdOpensItsLandingPage() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        GridOfferWallActivity wall = Robolectric.buildActivity(GridOfferWallActivity.class,
                new Intent(app, GridOfferWallActivity.class).putExtra("slotId", 11)).setup().get();
        GridView grid = all(wall.findViewById(android.R.id.content), GridView.class).get(0);
        assertTrue(until(() -> grid.getChildCount() == 3, 5000));

        View card = ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra(AdDetailsActivity.URL_PATH_KEY);
        assertTrue(url, url.startsWith("https://collect.adsdk.example/landing/tower?down.x="));
    }

    @Test
    public void interstitialShowsOneAdThenCloses() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppcoachRun.Events events = new AppcoachRun.Events();

        ImageFullScreenActivity dialog = new ImageFullScreenActivity(activity).setOnAppocachsAdListener(events)
                .setRequestParams(12, 1, true);
        assertTrue(until(() -> requests(server, "/v1/track/i12-").size() == 1, 5000));
        dialog.show();

        assertTrue(dialog.isShowing());
        assertNotNull(all(dialog.getWindow().getDecorView(), ImageView.class).get(0).getDrawable());
        assertTrue(until(() -> !dialog.isShowing(), 10000));
        assertTrue(events.has("close"));
    }

    @Test
    public void bannerShowsTheAdOfItsSlot() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ImageAdBannerView banner = new ImageAdBannerView(activity);
        root.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        AppcoachRun.Events events = new AppcoachRun.Events();
        banner.setOnAppcoachAdListener(events);

        banner.loadAd(11);

        assertTrue(until(() -> requests(server, "/v1/track/i11-1-").size() == 1, 5000));
        assertTrue(events.has("appeared"));
        assertNotNull(all(banner, ImageView.class).get(0).getDrawable());
    }

    @Test
    public void splashShowsItsAdThenDismisses() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<String> events = new ArrayList<>();

        new AppcoachSplashAd(activity, container, 12, new OnMSplashADListener() {
            @Override public void onADPresent() { events.add("present"); }
            @Override public void onADClicked() { events.add("clicked"); }
            @Override public void onADDismissed() { events.add("dismissed"); }
            @Override public void onNoAD(int error) { events.add("noad " + error); }
        });

        assertTrue(until(() -> requests(server, "/v1/track/i12-").size() == 1, 5000));
        assertNotNull(all(container, ImageView.class).get(0).getDrawable());
        assertTrue(until(() -> events.contains("dismissed"), 10000));
    }

    @Test
    public void reportImpressionEventSendsTheUrl() {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();

        AppcoachSDK.getInstance(app).reportImpressionEvent(app, "https://collect.adsdk.example/v1/track/x-1/impression");

        assertTrue(until(() -> requests(server).contains("/v1/track/x-1/impression"), 5000));
    }

    /** The wall lists slot 11's ads, with their icons, and reports each one's impression. */
    private static void assertShowsSlot11(AdServer server, AbsListView wall) {
        assertTrue(until(() -> wall.getChildCount() == 3, 5000));
        List<String> texts = AppcoachRun.texts(wall);
        assertEquals(SLOT_11, Arrays.asList(texts.get(0), texts.get(2), texts.get(4)));
        assertTrue(until(() -> all(wall, ImageView.class).get(0).getDrawable() != null, 5000));
        assertTrue(until(() -> requests(server, "/v1/track/i11-").size() == 3, 5000));
    }
}
