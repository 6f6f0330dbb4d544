package com.jalvaren.sdk.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalvaren.sdk.utils.LogPrinter;

import java.util.HashSet;
import java.util.Set;

/**
 * 待上传的 tracking url 的管理
 * <p/>
 * Pending urls are kept in the "jalvaren_tracking" preferences under "pending_urls", so they
 * outlive the process. uploadTracking sends each one as a plain GET through HttpUtil, the way
 * AbsAdEngine.reportImpressionEvent does, and removes it once the server answered with success.
 * A failed url stays and is tried again on the next call.
 */
public final class TrackingEventManager {

    private static final String TAG = "Appcoach";
    private static final String SP_NAME = "jalvaren_tracking";
    private static final String KEY_PENDING_URLS = "pending_urls";

    private static TrackingEventManager mInstance;

    private final Context mContext;
    /**
     * Urls sent and not yet answered, so repeated calls (one per ad response) don't send the
     * same url twice at the same time.
     */
    private final Set<String> mUploading = new HashSet<String>();

    private TrackingEventManager(Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
    }

    public static synchronized TrackingEventManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TrackingEventManager(context);
        }
        return mInstance;
    }

    /**
     * 上传所有待上传的 tracking url（异步，可在任意线程调用）
     */
    public synchronized void uploadTracking() {
        Set<String> pending = getPreferences().getStringSet(KEY_PENDING_URLS, null);
        if (pending == null || pending.isEmpty()) {
            return;
        }
        // The set returned by SharedPreferences must not be changed, so a copy is iterated.
        for (String url : new HashSet<String>(pending)) {
            if (TextUtils.isEmpty(url) || mUploading.contains(url)) {
                continue;
            }
            mUploading.add(url);
            Request request = new Request();
            request.url = url;
            request.method = HttpUtil.METHOD_GET;
            request.listener = mUploadCallback;
            LogPrinter.i(TAG, "upload pending tracking url: " + url);
            HttpUtil.getInstance().request(mContext, request);
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private synchronized void onUploaded(String url, boolean success) {
        mUploading.remove(url);
        if (!success) {
            return;
        }
        Set<String> pending = getPreferences().getStringSet(KEY_PENDING_URLS, null);
        if (pending != null && pending.contains(url)) {
            Set<String> left = new HashSet<String>(pending);
            left.remove(url);
            getPreferences().edit().putStringSet(KEY_PENDING_URLS, left).apply();
        }
    }

    /**
     * Called on the HTTP thread.
     */
    private final HttpUtil.Callback mUploadCallback = new HttpUtil.Callback() {
        @Override
        public void onSuccess(Request r, Response p) {
            onUploaded(r.url, true);
        }

        @Override
        public void onFailure(Request r, int error, String msg) {
            LogPrinter.i(TAG, "upload tracking url failed, code " + error + ": " + r.url);
            onUploaded(r.url, false);
        }
    };
}
