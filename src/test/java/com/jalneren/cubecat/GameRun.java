package com.jalneren.cubecat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtatro.android_independent_video_sdk.IndependentVideoManager;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.VunglePub;
import com.zalbevo.video.DianViewVideo;

import mobi.oneway.sdk.OnewaySdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.Predicate;

import standin.AdServer;
import standin.Wait;
import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.sdk.InitGame;
import yw.mz.game.b.sdk.dianview.InitDianView;
import yw.mz.game.b.sdk.duomeng.InitDuoMeng;
import yw.mz.game.b.sdk.googles.InitGoogle;
import yw.mz.game.b.sdk.jalvaren.InitAppCache;
import yw.mz.game.b.sdk.oneway.InitOneWay;
import yw.mz.game.b.sdk.unitys.UnityInterstitial;
import yw.mz.game.b.sdk.vungles.InitVungle;
import yw.mz.game.b.sdk.yumi.InitYumi;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.TimersTool;
import yw.mz.game.b.views.videos.players.Player;

import app.game.views.ViewMethead;

/**
 * What a test of the game needs around it: the stand-in serving a data folder of
 * src/test/resources/standin/game, a fresh process (the ad layer's singletons outlive a
 * Robolectric test), videos that play for 6 s, time passing, and the browser's part of a page.
 */
public final class GameRun {

    /** The ad layer's process-wide singletons: class and static field. */
    private static final Object[][] SINGLETONS = {
        {Init.class, "init"}, {InitGame.class, "adBean"}, {DataTools.class, "dataTools"},
        {NetMethead.class, "netMethead"}, {ViewMethead.class, "adBean"}, {DBTool.class, "dbTool"},
        {PubBean.class, "beanData"}, {SDKManager.class, "instance"}, {Player.class, "mediaPlayer"},
        {TimersTool.class, "mT"}, {MoreThanNmuTools.class, "mMoreThanNmuTools"}, {MoreThanNmuTools.class, "map"},
        {InitVungle.class, "adBean"}, {InitAppCache.class, "adBean"}, {InitGoogle.class, "mInitGoogle"},
        {UnityInterstitial.class, "myunityInterstitial"}, {InitDianView.class, "mInitDianView"},
        {InitYumi.class, "mInitYuMi"}, {InitOneWay.class, "mInitOneWay"}, {InitDuoMeng.class, "mInitDuoMeng"},
    };

    /** The ad network stand-ins' state as a new process has it: class, static field, value. */
    private static final Object[][] STAND_INS = {
        {UnityAds.class, "listener", null}, {UnityAds.class, "ready", false}, {OnewaySdk.class, "listener", null},
        {OnewaySdk.class, "ready", false}, {DianViewVideo.class, "inited", false}, {MobileAds.class, "rewardedVideoAd", null},
    };

    private GameRun() {
    }

    /** Starts (or switches) the stand-in to src/test/resources/standin/game/FOLDER. */
    public static AdServer serve(String folder) {
        try {
            return AdServer.shared(new File(GameRun.class.getResource("/standin/game/" + folder).toURI()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new process: no singleton left from an earlier test; videos are 6 s of 1280x720. */
    public static void freshProcess() {
        for (String timer : new String[] {"timer", "timerS"}) { // a play's progress timers
            Timer running = ReflectionHelpers.getStaticField(Player.class, timer);
            if (running != null) {
                running.cancel();
            }
        }
        TimersTool retries = ReflectionHelpers.getStaticField(TimersTool.class, "mT");
        for (String timer : new String[] {"mTimer", "mTimer2"}) { // the error recovery's timers
            Timer running = retries == null ? null : ReflectionHelpers.getField(retries, timer);
            if (running != null) {
                running.cancel();
            }
        }
        for (Object[] state : STAND_INS) {
            ReflectionHelpers.setStaticField((Class<?>) state[0], (String) state[1], state[2]);
        }
        for (Object sdk : new Object[] {IndependentVideoManager.newInstance(), VunglePub.getInstance()}) {
            ((List<?>) ReflectionHelpers.getField(sdk, "listeners")).clear();
        }
        ReflectionHelpers.setField(IndependentVideoManager.newInstance(), "publishId", null);
        ReflectionHelpers.setField(VunglePub.getInstance(), "playable", false);
        for (Object[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField((Class<?>) singleton[0], (String) singleton[1], null);
        }
        UnityPlayer.messages.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
    }

    /** The game starts (MainActivity created and resumed) in a fresh process. */
    public static ActivityController<MainActivity> start() {
        freshProcess();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The game starts and its start report is answered (INITSUC), so preloads may run. */
    public static MainActivity startReported() {
        MainActivity game = start().get();
        if (!Wait.until(() -> DataTools.getInstance(game).getBool("INITSUC", false), 5000)) {
            throw new AssertionError("no start report answered");
        }
        return game;
    }

    /** The bodies of the requests the stand-in got on the path, oldest first. */
    public static List<JSONObject> bodies(AdServer server, String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (AdServer.Received request : server.received()) {
            if (request.uri.equals(path)) {
                try {
                    bodies.add(new JSONObject(request.body));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return bodies;
    }

    /** The event types logged (/logCommit) for the ad network, oldest first. */
    public static List<Integer> events(AdServer server, int numId) {
        List<Integer> types = new ArrayList<>();
        bodies(server, "/logCommit").stream().filter(e -> e.optInt("numId") == numId)
                .forEach(e -> types.add(e.optInt("eventType")));
        return types;
    }

    /** The method names of the game's UnitySendMessage calls. */
    public static List<String> sent() {
        List<String> methods = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.forEach(m -> methods.add(m.method));
        }
        return methods;
    }

    /** Android's part: the activity the game started last comes up. */
    public static ActivityController<? extends Activity> openStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    /** The browser's and user's part on the page of the dialog shown last: loaded, then closed. */
    public static void loadAndClosePage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = webView(dialog.getWindow().getDecorView());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mzclose://");
    }

    /** The WebView in VIEW or below it, or null. */
    public static WebView webView(View view) {
        return (WebView) find(view, v -> v instanceof WebView);
    }

    /** The first view, VIEW or one below it, that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
