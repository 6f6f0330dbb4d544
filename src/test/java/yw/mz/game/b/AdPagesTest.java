/*
 * Robolectric tests of the SDK's H5 pages: showQP puts a Qp dialog with a WebView over the game,
 * and showBanner adds a WebView strip to the game's own window. Setup clears ChildView's static
 * view, starts AdServer on its "house" folder, starts the game and waits until a video is
 * preloaded. Each test finds the WebView by walking a decor view, reads the posted URL and body
 * from its PostingWebView shadow, and drives its clients by hand: onProgressChanged(100) as a
 * loaded page, shouldOverrideUrlLoading as a tapped link. Results are read from the shared Answer,
 * the /logCommit bodies AdServer received, and whether the dialog or strip is still there.
 */
package yw.mz.game.b;

import static com.jalneren.cubecat.GameRun.bodies;
import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static com.jalneren.cubecat.GameRun.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.jalneren.cubecat.GameRun;
import com.jalneren.cubecat.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.game.views.Qp;
import standin.AdServer;
import standin.PostingWebView;
import yw.mz.game.b.util.constant;
import yw.mz.game.b.views.banners.ChildView;

/** The full-screen H5 ad and the banner over the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class AdPagesTest {

    /**
     * Served by the house folder; tapping it in either page must start a download, seen at
     * AdServer as a request for /cubepuzzle.apk.
     */
    static final String APK = "https://media.mzgame.example/cubepuzzle.apk";

    private AdServer server;
    private MainActivity game;
    /**
     * One callback per test, handed to showQP and showBanner; it holds "Suc" or "Fail " plus the
     * message.
     */
    private final InitTest.Answer back = new InitTest.Answer();

    @Before
    public void aHouseAd() {
        // The field is static and can outlive a test, so it is cleared to give each test the start
        // a new process would have.
        ReflectionHelpers.setStaticField(ChildView.class, "mChildView", null); // a fresh process
        server = serve("house");
        game = GameRun.startReported();
        game.LoadVideoAd();
        // Setup fails here unless a video is preloaded within 5 s, so each test starts after the
        // SDK's exchange with AdServer.
        assertTrue(until(game::CanPlayVideoAd, 5000));
    }

    private static PostingWebView browser(WebView web) {
        return Shadow.extract(web);
    }

    private WebView qp() {
        Init.getInstance(game).showQP(back);
        // The newest dialog must be a Qp; its WebView is then found by walking the dialog window's
        // views.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Qp);
        return webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private WebView banner() {
        Init.getInstance(game).showBanner(back);
        // The strip is added to the activity's window rather than a dialog, so it is looked up in
        // the game's decor view, which gives null once it is removed.
        return webView(game.getWindow().getDecorView());
    }

    /** The event of that type logged to the server, or null after 5 s. */
    private JSONObject logged(int eventType) {
        // The poll's result is ignored; the query after it returns the first body with that
        // eventType, or null if none came within the 5 s.
        until(() -> bodies(server, "/logCommit").stream().anyMatch(e -> e.optInt("eventType") == eventType), 5000);
        return bodies(server, "/logCommit").stream().filter(e -> e.optInt("eventType") == eventType).findFirst().orElse(null);
    }

    private boolean fetched(String path) {
        // The URI must equal the path exactly, so a request carrying a query string does not
        // count.
        return until(() -> server.received().stream().anyMatch(r -> r.uri.equals(path)), 5000);
    }

    @Test
    public void showQpPostsThePageAndItsCloseLeavesTheGameRunning() {
        WebView web = qp();
        assertEquals(constant.GgXf, browser(web).getLastLoadedUrl());
        // The POST body is a JSON object with an empty key: 4 for the full-screen page here, 3 for
        // the banner.
        assertEquals("{\"\":4}", new String(browser(web).getPostData()));
        // Progress 100 stands for a loaded page and must answer the game with Suc.
        browser(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Suc", back.answer);
        assertEquals(101, logged(constant.showSuc).optInt("id"));
        // The close link is handed to the client as a tapped link; it must log h5cancel and
        // dismiss the dialog, leaving the game's activity running.
        browser(web).getWebViewClient().shouldOverrideUrlLoading(web, "mzclose://");
        assertEquals(101, logged(constant.h5cancel).optInt("id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aFullScreenAdIsAnsweredOnceAsItsPageLoads() {
        WebView web = qp();
        browser(web).getWebChromeClient().onProgressChanged(web, 90);
        // The answer is reset between the two progress calls, so the null check proves that
        // reaching 100 after 90 gives the game no answer.
        back.answer = null;
        browser(web).getWebChromeClient().onProgressChanged(web, 100);
        assertNull(back.answer);
    }

    @Test
    public void anApkLinkOfTheFullScreenAdDownloadsIt() {
        WebView web = qp();
        browser(web).getWebViewClient().shouldOverrideUrlLoading(web, APK);
        // A download started from the full-screen page logs beginDownLoad with sourceId 4; the
        // banner's uses 2.
        assertEquals(4, logged(constant.beginDownLoad).optInt("sourceId"));
        assertTrue(fetched("/cubepuzzle.apk"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aFullScreenAdNotLoadedIn20sLogsTheFailureAndCloses() {
        qp();
        // 19 s then 2 s brackets the 20 s limit: the dialog must still show at 19 s and be gone,
        // with h5showFial logged, by 21 s.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(101, logged(constant.h5showFial).optInt("id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void showBannerPostsThePageInAStripAndItsCloseRemovesIt() {
        WebView web = banner();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, web.getLayoutParams().width);
        // The strip spans the screen's width and is a seventh of it high, by integer division: a
        // 1080-pixel-wide screen gives 154.
        assertEquals(width / 7, web.getLayoutParams().height);
        assertEquals(constant.GgXf, browser(web).getLastLoadedUrl());
        assertEquals("{\"\":3}", new String(browser(web).getPostData()));
        browser(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Suc", back.answer);
        browser(web).getWebViewClient().shouldOverrideUrlLoading(web, "mzclose://");
        // After the close link, no WebView is left in the game's window.
        assertNull(webView(game.getWindow().getDecorView()));
    }

    @Test
    public void aLaterGameActivityShowsTheBannerOverItself() {
        game.finish();
        // The newly built activity replaces game, so banner() calls Init.getInstance with it, and
        // the strip must appear in the new activity's window.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(banner());
    }

    @Test
    public void anApkLinkOfTheBannerReportsItsCpinfoAndDownloadsIt() {
        WebView web = banner();
        browser(web).getWebViewClient().shouldOverrideUrlLoading(web, APK);
        // An APK link in the banner first reports to /getCPInfo, with cpinfoid taken from the
        // URL's last path segment.
        assertTrue(until(() -> !bodies(server, "/getCPInfo").isEmpty(), 5000));
        assertEquals("cubepuzzle.apk", bodies(server, "/getCPInfo").get(0).optString("cpinfoid"));
        assertEquals(2, logged(constant.beginDownLoad).optInt("sourceId"));
        assertTrue(fetched("/cubepuzzle.apk"));
        assertNull(webView(game.getWindow().getDecorView()));
    }

    @Test
    public void anotherLinkOfTheBannerOpensInTheFullScreenAd() {
        WebView web = banner();
        // A link that is not an APK removes the strip and opens that same URL in the full-screen
        // dialog, whose close link then dismisses it.
        browser(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://media.mzgame.example/landing.html");
        assertNull(webView(game.getWindow().getDecorView()));
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("https://media.mzgame.example/landing.html", browser(page).getLastLoadedUrl());
        browser(page).getWebViewClient().shouldOverrideUrlLoading(page, "mzclose://");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aBannerNotLoadedIn5sIsRemoved() {
        WebView web = banner();
        browser(web).getWebChromeClient().onProgressChanged(web, 100); // a first banner loads
        // First banner loaded at 0 s, second shown at 3 s and never loaded; checks at 7.9 s and
        // 8.1 s bracket 5 s after the second. Were the 5 s counted from the first banner, the
        // strip would be gone before the 7.9 s check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        banner(); // the next, 3 s later, does not
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertTrue(webView(game.getWindow().getDecorView()) != null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(webView(game.getWindow().getDecorView()));
    }
}
