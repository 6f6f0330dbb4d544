package standin;

import static com.jalneren.cubecat.GameRun.webView;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalneren.cubecat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yw.mz.game.b.Init;

/**
 * The H5 ads: runs the game's activity (MainActivity) in Robolectric against
 * the ad server stand-in, lets it preload its house ad (LoadVideoAd, CanPlayVideoAd until true),
 * then calls Init.showQP and Init.showBanner as the game would. It plays the browser's part: a
 * WebView's page is fetched from the stand-in as the WebView asked for it (POST with its body, or
 * GET), reported loaded, and drawn in a screenshot as its background and text (Robolectric's
 * WebView draws nothing); and the user's part: tapping the page's close link (mzclose://), its
 * .apk link or another link. In turn: the full-screen ad shown and closed; its .apk link
 * (download, log, install offered); a full-screen ad that never loads (failure logged after 20 s);
 * the banner shown and closed; its .apk link with the APK already there, then again after the
 * user removed it (cpinfo id, download, log); another link of the banner (opened in the
 * full-screen ad); a banner that never loads (removed after 5 s). Screenshots: target/run/h5-*.png.
 * It fails when the game's activity ended, or a download or the full-screen ad's failure went unlogged.
 *
 * <p>mvn -B test -Dtest=AdPagesRun -Dstandin.data=stubs/data. Its name keeps it out of a plain mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi", shadows = PostingWebView.class)
public class AdPagesRun {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File shots = new File("target/run");
    private final Map<WebView, String> pages = new HashMap<>();
    private MainActivity game;
    private AdServer server;
    private int toasts;

    @Test
    public void run() throws Exception {
        server = AdServer.shared(new File(System.getProperty("standin.data", "stubs/data")).getAbsoluteFile());
        shots.mkdirs();
        for (File old : shots.listFiles((dir, name) -> name.startsWith("h5-"))) {
            old.delete();
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        say("start: MainActivity, LoadVideoAd(), CanPlayVideoAd() until true (the house-ad rows)");
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(1000);
        game.LoadVideoAd();
        for (int i = 0; i < 60 && !game.CanPlayVideoAd(); i++) {
            pass(1000);
        }
        assertTrue("no house ad", game.CanPlayVideoAd());
        Init init = Init.getInstance(game);

        say("Init.showQP: shown, then closed");
        init.showQP(answer("showQP"));
        WebView qp = browse(qpPage());
        pass(1000);
        shot("h5-1-fullscreen");
        tap(qp, "mzclose://");
        pass(1000);
        say("full-screen ad showing: " + ShadowDialog.getLatestDialog().isShowing() + ", game finishing: " + game.isFinishing());
        shot("h5-2-closed");

        say("Init.showQP: its .apk link");
        init.showQP(answer("showQP"));
        qp = browse(qpPage());
        tap(qp, link(qp, true));
        passUntil(() -> logged(7, 4), 10_000);

        say("Init.showQP: a page that never loads");
        init.showQP(answer("showQP"));
        qpPage();
        passUntil(() -> logged(5, 1), 25_000);
        say("full-screen ad showing: " + ShadowDialog.getLatestDialog().isShowing());

        say("Init.showBanner: shown, then closed");
        init.showBanner(answer("showBanner"));
        WebView banner = browse(webView(game.getWindow().getDecorView()));
        say("banner " + banner.getLayoutParams().width + "x" + banner.getLayoutParams().height);
        pass(1000);
        shot("h5-3-banner");
        tap(banner, "mzclose://");
        pass(500);
        say("banner there: " + (webView(game.getWindow().getDecorView()) != null));

        say("Init.showBanner: its .apk link, the APK already downloaded");
        init.showBanner(answer("showBanner"));
        banner = browse(webView(game.getWindow().getDecorView()));
        String apk = link(banner, true);
        tap(banner, apk);
        pass(1000);
        File downloaded = new File(app.getExternalFilesDir("Download"), apk.substring(apk.lastIndexOf('/') + 1));
        System.out.println("[user] removes the downloaded APK: " + downloaded.delete());
        init.showBanner(answer("showBanner"));
        banner = browse(webView(game.getWindow().getDecorView()));
        tap(banner, apk);
        passUntil(() -> logged(7, 2), 10_000);

        say("Init.showBanner: another link");
        init.showBanner(answer("showBanner"));
        banner = browse(webView(game.getWindow().getDecorView()));
        tap(banner, link(banner, false));
        qp = browse(qpPage());
        pass(1000);
        shot("h5-4-banner-link");
        tap(qp, "mzclose://");
        pass(500);

        say("Init.showBanner: a page that never loads");
        init.showBanner(answer("showBanner"));
        pass(4900);
        say("banner there after 4.9 s: " + (webView(game.getWindow().getDecorView()) != null));
        pass(200);
        say("banner there after 5.1 s: " + (webView(game.getWindow().getDecorView()) != null));
        say("game finishing: " + game.isFinishing());
        assertTrue("the game ended, or an APK download or the full-screen ad's failure was not logged",
                !game.isFinishing() && logged(7, 4) && logged(5, 1) && logged(7, 2));
    }

    private static void say(String line) {
        System.out.println("[game] " + line);
    }

    private static Init.IPlayBack answer(String call) {
        return new Init.IPlayBack() {
            @Override
            public void Suc() {
                say(call + " -> Suc");
            }

            @Override
            public void Fail(String msg) {
                say(call + " -> Fail " + msg);
            }
        };
    }

    private boolean logged(int eventType, int sourceId) {
        return server.received().stream().anyMatch(r -> r.uri.equals("/logCommit")
                && r.body.contains("\"eventType\":" + eventType) && r.body.contains("\"sourceId\":" + sourceId));
    }

    private WebView qpPage() {
        return webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The browser's part: the page is fetched as the WebView asked for it, and reported loaded. */
    private WebView browse(WebView web) throws IOException {
        PostingWebView browser = Shadow.extract(web);
        String url = browser.getLastLoadedUrl();
        byte[] body = browser.getPostData();
        System.out.println("[browser] " + (body == null ? "GET " : "POST ") + url + (body == null ? "" : " " + new String(body, StandardCharsets.UTF_8)));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = conn.getInputStream()) {
            pages.put(web, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
        browser.getWebChromeClient().onProgressChanged(web, 100);
        browser.getWebViewClient().onPageFinished(web, url);
        return web;
    }

    /** The page's first .apk link, or its first other link that is not its close link (mzclose://). */
    private String link(WebView web, boolean apk) {
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(pages.get(web));
        while (link.find()) {
            if (!link.group(1).equals("mzclose://") && link.group(1).endsWith(".apk") == apk) {
                return link.group(1);
            }
        }
        throw new AssertionError("no " + (apk ? ".apk" : "other") + " link in the page");
    }

    private void tap(WebView web, String url) {
        System.out.println("[user] taps " + url);
        Shadow.<PostingWebView>extract(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private void pass(long ms) {
        passUntil(() -> false, ms);
    }

    /** Lets time pass on the main looper in 100 ms steps (real time for the network) until done. */
    private boolean passUntil(java.util.function.BooleanSupplier done, long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("[android] start " + started);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** The screen: the game's window, its open dialogs over it, and the pages their WebViews show. */
    private void shot(String name) throws IOException {
        View decor = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        drawPages(canvas, decor);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                drawPages(canvas, window);
                canvas.restore();
            }
        }
        File file = new File(shots, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screenshot] " + file);
    }

    /** A page as a plain placeholder of the browser's drawing: its background colour and its text. */
    private void drawPages(Canvas canvas, View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            drawPages(canvas, ((ViewGroup) view).getChildAt(i));
        }
        String page = view instanceof WebView && view.isAttachedToWindow() ? pages.get(view) : null;
        if (page == null) {
            return;
        }
        View frame = (View) view.getParent(); // Robolectric's WebView does not size itself: the area its parent gives it
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        canvas.save();
        canvas.translate(at[0], at[1]);
        canvas.clipRect(0, 0, frame.getWidth(), frame.getHeight());
        Matcher background = Pattern.compile("background:(#[0-9a-fA-F]{6})").matcher(page);
        canvas.drawColor(background.find() ? Color.parseColor(background.group(1)) : Color.WHITE);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.linkColor = Color.rgb(0x99, 0xee, 0xff);
        paint.setTextSize(16 * view.getResources().getDisplayMetrics().density);
        CharSequence text = Html.fromHtml(page.substring(Math.max(0, page.indexOf("<body"))), Html.FROM_HTML_MODE_COMPACT);
        canvas.translate(12, 8);
        StaticLayout.Builder.obtain(text, 0, text.length(), paint, frame.getWidth() - 24)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build().draw(canvas);
        canvas.restore();
    }
}
