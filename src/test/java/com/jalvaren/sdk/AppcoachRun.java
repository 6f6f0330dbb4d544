package com.jalvaren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaren.sdk.logic.CacheVideoManager;
import com.jalvaren.sdk.logic.HttpUtil;
import com.jalvaren.sdk.logic.ImageSdk;
import com.jalvaren.sdk.logic.OfferQualityManager;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.Response;
import com.jalvaren.sdk.logic.TrackingEventManager;
import com.jalvaren.sdk.logic.VideoSdk;
import com.jalvaren.sdk.logic.download.DownloadManager;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.view.AbsAdView;
import com.jalvaren.sdk.view.AdDetailsActivity;
import com.jalvaren.sdk.view.VideoPlayerActivity;

import com.android.volley.RequestQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.AdServer;

/**
 * What a run of the Appcoach SDK needs around it: the stand-in serving a test data folder, the SDK's
 * process-wide singletons as a fresh process has them, storage permissions as a user grants them,
 * media info for the players, and the platform's part (a video surface, time passing).
 */
public final class AppcoachRun {

    static final String SITE_ID = "site-7";

    private AppcoachRun() {
    }

    /** Starts (or switches) the stand-in to src/test/resources/standin/appcoach/FOLDER. */
    static AdServer serve(String folder) {
        try {
            return AdServer.shared(new File(AppcoachRun.class.getResource("/standin/appcoach/" + folder).toURI()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process: no SDK singleton is left from an earlier test, no site id is set, the user has
     * granted storage (1 GiB of it free), and any video plays for 3 s.
     */
    public static Application freshProcess() {
        HttpUtil http = ReflectionHelpers.getStaticField(HttpUtil.class, "mEngine");
        if (http != null) {
            RequestQueue queue = ReflectionHelpers.getField(http, "requestQueue");
            if (queue != null) {
                queue.stop();
            }
        }
        for (Class<?> type : new Class<?>[] {AppcoachSDK.class, VideoSdk.class, ImageSdk.class,
                CacheVideoManager.class, DownloadManager.class, ImageCache.class, TrackingEventManager.class,
                OfferQualityManager.class}) {
            ReflectionHelpers.setStaticField(type, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(HttpUtil.class, "mEngine", null);
        ReflectionHelpers.setStaticField(AppcoachSDK.class, "mSiteId", null);
        ReflectionHelpers.setStaticField(AdDetailsActivity.class, "webLoadListener", null);
        ReflectionHelpers.setStaticField(AdDetailsActivity.class, "openFailure", false);
        ReflectionHelpers.setStaticField(AdDetailsActivity.class, "openMarketed", false);
        ReflectionHelpers.setStaticField(VideoPlayerActivity.class, "mCustomerAdListener", null);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        return app;
    }

    /** Paths (with query) of the requests the stand-in got, oldest first. */
    static List<String> requests(AdServer server) {
        return server.received().stream().map(r -> r.uri).collect(Collectors.toList());
    }

    /** The requests whose path starts with the prefix. */
    static List<String> requests(AdServer server, String prefix) {
        return requests(server).stream().filter(u -> u.startsWith(prefix)).collect(Collectors.toList());
    }

    /** The compositor's part: the video surfaces under the view get created. */
    public static void createSurfaces(View view) {
        for (SurfaceView surface : all(view, SurfaceView.class)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
    }

    /** The views of the type under the view, in drawing order. */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the TextViews under the view. */
    static List<String> texts(View view) {
        return all(view, android.widget.TextView.class).stream().map(t -> t.getText().toString())
                .collect(Collectors.toList());
    }

    /** Records the ad events a listener gets, by name. */
    static class Events implements OnAppcoachAdListener {
        final List<String> names = Collections.synchronizedList(new ArrayList<>());

        boolean has(String name) {
            return names.contains(name);
        }

        @Override public void onAdLoaded(AbsAdView v) { names.add("loaded"); }
        @Override public void onAdAppeared(AbsAdView v) { names.add("appeared"); }
        @Override public void onDisappear(AbsAdView v) { names.add("disappear"); }
        @Override public void onAdClick(AbsAdView v) { names.add("click"); }
        @Override public void onAdClose(AbsAdView v) { names.add("close"); }
        @Override public void onAdCompleted(AbsAdView v) { names.add("completed"); }
        @Override public void onAdFailure(AbsAdView v, int code) { names.add("failure " + code); }
        @Override public void onAdError(AbsAdView v) { names.add("error"); }
    }

    /** Keeps what an IAdResponseCallback got. */
    static class Result implements IAdResponseCallback {
        volatile Response response;
        volatile Integer failure;

        boolean done() {
            return response != null || failure != null;
        }

        @Override
        public void onSuccess(Request request, Response response) {
            this.response = response;
        }

        @Override
        public void onFailure(Request request, int errorCode, String data) {
            failure = errorCode;
        }
    }
}
