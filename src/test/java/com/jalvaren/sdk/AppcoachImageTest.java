/*
 * Runs the SDK's image features the way an app would: loadImageAd, the grid and list offer walls,
 * the interstitial dialog, the banner view, the splash ad and impression reporting. Every test
 * starts the "ads" server and a fresh process, and each test that loads ads sets the site id
 * before the first SDK call. The tests then check the views they find with all(root, type), the
 * landing intent carrying AdDetailsActivity.URL_PATH_KEY, listener events, and tracking requests
 * counted by path prefix. The helpers at the end build a splash or a banner inside a plain
 * activity, send a down-and-up tap, capture ImageCache results in an array, and hold the shared
 * wall checks for slot 11.
 */
package com.jalvaren.sdk;

import static com.jalvaren.sdk.AppcoachRun.SITE_ID;
import static com.jalvaren.sdk.AppcoachRun.all;
import static standin.Wait.until;
import static com.jalvaren.sdk.AppcoachRun.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.utils.ImageCache;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AdServer;

/** The SDK's image jobs, each run the way an app runs it, against the stand-in's "ads" folder. */
@RunWith(RobolectricTestRunner.class)
public class AppcoachImageTest {

    /**
     * The names the "ads" reply gives slot 11, in the order the walls show them; assertShowsSlot11
     * compares the wall's texts against this list.
     */
    private static final List<String> SLOT_11 = Arrays.asList("Cube Cat Puzzle", "Tower Stack", "Paper Boats");

    @Test
    public void loadImageAdGivesTheParsedAdsOfTheSlot() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        AppcoachRun.Result result = new AppcoachRun.Result();

        AppcoachSDK.getInstance(app).loadImageAd(11, 640, 100, result);

        assertTrue(until(result::done, 5000));
        // The result carries the parsed reply, and its model is cast to ImageAds to reach the
        // individual ads.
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

        // The slotId extra picks the slot, and setup() runs the activity's lifecycle, so the wall
        // loads its ads with no further call.
        GridOfferWallActivity wall = Robolectric.buildActivity(GridOfferWallActivity.class,
                new Intent(app, GridOfferWallActivity.class).putExtra("slotId", 11)).setup().get();

        // The content view's first GridView is the wall's grid.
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
        // All three cells must be laid out before a touch can reach one.
        assertTrue(until(() -> grid.getChildCount() == 3, 5000));

        // Cell 1 holds the second ad, and its first child is the view that takes the touch; the
        // URL checked below is that ad's landing page.
        View card = ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, inside the card, count as a click.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        // getNextStartedActivity takes the intent off Robolectric's queue of started activities.
        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra(AdDetailsActivity.URL_PATH_KEY);
        // The landing URL gains query parameters for the tap position, starting with down.x.
        assertTrue(url, url.startsWith("https://collect.adsdk.example/landing/tower?down.x="));
    }

    @Test
    public void aTapOnAListRowOpensItsLandingPageOnceWithTheTapsPosition() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        ListOfferWallActivity wall = Robolectric.buildActivity(ListOfferWallActivity.class,
                new Intent(app, ListOfferWallActivity.class).putExtra("slotId", 11)).setup().get();
        AppcoachRun.Events events = new AppcoachRun.Events();
        // The listener is attached after setup, through reflection, so it only sees events from
        // the tap below.
        ReflectionHelpers.callInstanceMethod(wall, "registerOnAppcoachAdListener",
                ClassParameter.from(OnAppcoachAdListener.class, events));
        ListView list = all(wall.findViewById(android.R.id.content), ListView.class).get(0);
        assertTrue(until(() -> list.getChildCount() == 3, 5000));

        int[] at = new int[2];
        // The tap is aimed 5 px inside row 1, using window coordinates, and is sent to the decor
        // view so the list routes the touch itself, as it would a real finger.
        list.getChildAt(1).getLocationInWindow(at);
        int x = at[0] + 5;
        int y = at[1] + 5;
        tap(wall.getWindow().getDecorView(), x, y);

        assertTrue(until(() -> shadowOf(wall).peekNextStartedActivity() != null, 2000));
        String url = shadowOf(wall).getNextStartedActivity().getStringExtra(AdDetailsActivity.URL_PATH_KEY);
        // tap() doesn't move between down and up, so both pairs in the URL equal the tap point.
        assertEquals("https://collect.adsdk.example/landing/tower?down.x=" + x + "&down.y=" + y + "&up.x=" + x
                + "&up.y=" + y, url);
        // A single tap must report exactly one click event.
        assertEquals(1, Collections.frequency(events.names, "click"));
    }

    /** Ads with icons of their own: a cell rebound to another ad while its old icon still loads. */
    @Test
    public void aRecycledWallCellShowsTheIconOfItsNewAd() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        for (Class<? extends Activity> type : Arrays.asList(GridOfferWallActivity.class, ListOfferWallActivity.class)) {
            // The cache is cleared for each wall type, so the second pass doesn't begin with the
            // icons the first pass loaded.
            ImageCache.getInstance(app).clearCache();
            Activity activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra("slotId", 11)).setup().get();
            AbsListView wall = all(activity.findViewById(android.R.id.content), AbsListView.class).get(0);
            assertTrue(until(() -> wall.getChildCount() == 3, 5000));
            Adapter adapter = wall.getAdapter();
            ImageAd before = (ImageAd) adapter.getItem(0);
            ImageAd after = (ImageAd) adapter.getItem(1);
            // The items are given different icon URLs, so a cell that shows the wrong icon can be
            // told apart.
            before.iconUrl = "https://media.adnetwork.example/wall1.png";
            after.iconUrl = "https://media.adnetwork.example/wall2.png";
            Bitmap[] icons = new Bitmap[2];
            // The new ad's icon is loaded into the cache first, so binding ad 1 can show it at
            // once.
            ImageCache.getInstance(app).getImage(after.iconUrl, -1, -1, loaded(icons, 1));
            assertTrue(until(() -> icons[1] != null, 5000));

            // The cell is built for ad 0, whose icon isn't cached yet, then rebound to ad 1 while
            // ad 0's icon may still be loading.
            View cell = adapter.getView(0, null, wall);
            adapter.getView(1, cell, wall);
            // Waiting for ad 0's icon to finish gives any late result for the old binding time to
            // land on the cell.
            ImageCache.getInstance(app).getImage(before.iconUrl, -1, -1, loaded(icons, 0));
            assertTrue(until(() -> icons[0] != null, 5000));

            ImageView icon = all(cell, ImageView.class).get(0);
            // assertSame needs the very Bitmap the cache delivered for ad 1, so a late arrival of
            // ad 0's icon that overwrote it fails here; the message names the wall type.
            assertSame(type.getSimpleName(), icons[1], ((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
    }

    @Test
    public void interstitialShowsOneAdThenCloses() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppcoachRun.Events events = new AppcoachRun.Events();

        // The setters return the dialog, so the listener and the request parameters are chained
        // onto the constructor call.
        ImageFullScreenActivity dialog = new ImageFullScreenActivity(activity).setOnAppocachsAdListener(events)
                .setRequestParams(12, 1, true);
        // One tracking request with the i12- prefix is awaited before show(), so the dialog is
        // shown once its ad has been fetched.
        assertTrue(until(() -> requests(server, "/v1/track/i12-").size() == 1, 5000));
        dialog.show();

        assertTrue(dialog.isShowing());
        assertNotNull(all(dialog.getWindow().getDecorView(), ImageView.class).get(0).getDrawable());
        // The dialog must close by itself within 10 s and report a close event.
        assertTrue(until(() -> !dialog.isShowing(), 10000));
        assertTrue(events.has("close"));
    }

    @Test
    public void anInterstitialShownBeforeItsImageKeepsItsWholeDuration() {
        AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ImageFullScreenActivity dialog = new ImageFullScreenActivity(activity).setRequestParams(12, 1, 10000, true);
        // This time show() comes right away, before the image has loaded.
        dialog.show();
        ImageView image = all(dialog.getWindow().getDecorView(), ImageView.class).get(0);
        assertTrue(until(() -> image.getDrawable() != null, 5000));
        // The time the image appeared is the start point for the length check below.
        long loaded = SystemClock.uptimeMillis();

        assertTrue(until(() -> !dialog.isShowing(), 20000));
        long shown = SystemClock.uptimeMillis() - loaded;
        // The dialog has to stay up at least the 10000 ms passed to setRequestParams, counted from
        // when its image appeared rather than from show().
        assertTrue("closed " + shown + " ms after its image", shown >= 10000);
    }

    @Test
    public void aTapOnTheInterstitialOpensItsLandingPageWithTheTapsPosition() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageFullScreenActivity dialog = new ImageFullScreenActivity(activity).setRequestParams(12, 1, true);
        assertTrue(until(() -> requests(server, "/v1/track/i12-").size() == 1, 5000));
        dialog.show();
        View window = dialog.getWindow().getDecorView();
        // A width above zero means the window has been laid out, so the tap at (100, 200) lands on
        // the ad.
        assertTrue(until(() -> window.getWidth() > 0, 2000));

        tap(window, 100, 200);

        assertTrue(until(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000));
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra(AdDetailsActivity.URL_PATH_KEY);
        // The tap point appears as both the down and the up coordinates at the end of the landing
        // URL.
        assertTrue(url, url.endsWith("?down.x=100&down.y=200&up.x=100&up.y=200"));
    }

    @Test
    public void bannerShowsTheAdOfItsSlot() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        ImageAdBannerView banner = banner();
        AppcoachRun.Events events = new AppcoachRun.Events();
        banner.setOnAppcoachAdListener(events);

        banner.loadAd(11);
        // the app's screen is laid out again while the page's image loads
        assertTrue(until(() -> all(banner, ImageView.class).size() == 1, 5000));
        // Asking for layout again mid-load must not make the banner report its impression a second
        // time.
        banner.requestLayout();

        assertTrue(until(() -> requests(server, "/v1/track/i11-1-").size() == 1, 5000));
        // One i11-1- tracking request and the appeared event confirm the banner was shown.
        assertTrue(events.has("appeared"));
        assertNotNull(all(banner, ImageView.class).get(0).getDrawable());
        // A full second's wait lets any duplicate tracking request arrive before the count is
        // checked again.
        until(() -> false, 1000);
        assertEquals(1, requests(server, "/v1/track/i11-1-").size());
    }

    @Test
    public void aBannersDefaultDrawableShowsUntilItsImagesLoad() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        ImageAdBannerView banner = banner();
        ColorDrawable placeholder = new ColorDrawable(Color.GRAY);

        banner.setDefaultDrawable(placeholder);
        banner.loadAd(11);

        assertTrue(until(() -> requests(server, "/v1/track/i11-1-").size() == 1, 5000));
        ImageView first = all(banner, ImageView.class).get(0);
        // The placeholder is set as the image view's background, and the loaded bitmap is drawn
        // over it as the view's drawable.
        assertSame(placeholder, first.getBackground());
        assertTrue(first.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void splashShowsItsAdThenDismisses() {
        AdServer server = AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        List<String> events = new ArrayList<>();

        FrameLayout container = splash(events);

        assertTrue(until(() -> requests(server, "/v1/track/i12-").size() == 1, 5000));
        assertNotNull(all(container, ImageView.class).get(0).getDrawable());
        assertTrue(until(() -> events.contains("dismissed"), 10000));
        // Exactly present then dismissed: no click and no no-ad event may occur in between.
        assertEquals(Arrays.asList("present", "dismissed"), events);
    }

    @Test
    public void aSplashShownAllTheTimeClosesOnItsCloseButton() {
        AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        List<String> events = new ArrayList<>();

        FrameLayout container = splash(events);
        ((AppcoachSplashAd) container.getTag()).setDisplayTime(-1);

        // Image view 0 shows the ad, and image view 1 is the close button.
        List<ImageView> images = all(container, ImageView.class);
        assertTrue(until(() -> images.get(0).getDrawable() != null, 5000));
        // With display time -1, the close button is shown.
        assertEquals(View.VISIBLE, images.get(1).getVisibility());
        images.get(1).performClick();
        // The events are checked straight after performClick, so the dismissal has to happen
        // within that click.
        assertEquals(Arrays.asList("present", "dismissed"), events);
    }

    @Test
    public void reportImpressionEventSendsTheUrl() {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();

        // No site id is set; the full tracking URL is given directly.
        AppcoachSDK.getInstance(app).reportImpressionEvent(app, "https://collect.adsdk.example/v1/track/x-1/impression");

        // The server records request paths, so the URL is found by its path alone.
        assertTrue(until(() -> requests(server).contains("/v1/track/x-1/impression"), 5000));
    }

    /** Slot 12's splash in an activity's content (the container, with the splash as its tag); its events go to EVENTS. */
    private static FrameLayout splash(List<String> events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The splash is kept as the container's tag, so a test can reach it later, for example to
        // change its display time.
        container.setTag(new AppcoachSplashAd(activity, container, 12, new OnMSplashADListener() {
            @Override public void onADPresent() { events.add("present"); }
            @Override public void onADClicked() { events.add("clicked"); }
            @Override public void onADDismissed() { events.add("dismissed"); }
            @Override public void onNoAD(int error) { events.add("noad " + error); }
        }));
        return container;
    }

    /** A banner filling the width of an activity's content, 100 px high. */
    private static ImageAdBannerView banner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ImageAdBannerView banner = new ImageAdBannerView(activity);
        // The banner fills the content's width and is 100 px high, so it has a real size to lay
        // its images out in.
        root.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        return banner;
    }

    /** The user's finger down and up at the point. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the touch reads as a tap and not
        // as a move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Keeps a loaded image in icons[index]. */
    private static ImageCache.ILoadImageFinishListener loaded(Bitmap[] icons, int index) {
        return new ImageCache.ILoadImageFinishListener() {
            @Override public void onLoadImageFinish(String url, Bitmap bitmap) { icons[index] = bitmap; }
            // A failure is ignored, so that array slot stays null and the caller's until times
            // out.
            @Override public void onLoadImageFail(String url) { }
        };
    }

    /** The wall lists slot 11's ads, with their icons, and reports each one's impression. */
    private static void assertShowsSlot11(AdServer server, AbsListView wall) {
        assertTrue(until(() -> wall.getChildCount() == 3, 5000));
        List<String> texts = AppcoachRun.texts(wall);
        // Texts 0, 2 and 4 are compared with the ad names, so each cell is expected to yield two
        // texts with its name first.
        assertEquals(SLOT_11, Arrays.asList(texts.get(0), texts.get(2), texts.get(4)));
        assertTrue(until(() -> all(wall, ImageView.class).get(0).getDrawable() != null, 5000));
        // Three impression requests under the slot's tracking prefix, one for each ad.
        assertTrue(until(() -> requests(server, "/v1/track/i11-").size() == 3, 5000));
    }
}
