package com.jalvaren.sdk.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 待上传的 tracking url 的管理
 * <p/>
 * Pending urls are kept in the "jalvaren_tracking" preferences under "pending_urls", so they
 * outlive the process. uploadTracking sends each one as a plain GET through HttpUtil, the way
 * AbsAdEngine.reportImpressionEvent does, and removes it once the server answered with success.
 */
public final class TrackingEventManager {

    private static TrackingEventManager mInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private TrackingEventManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("jalvaren_tracking", Context.MODE_PRIVATE);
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
    public void uploadTracking() {
        Set<String> pending = mPreferences.getStringSet("pending_urls", new HashSet<String>());
        for (String url : pending) {
            Request request = new Request();
            request.url = url;
            request.method = HttpUtil.METHOD_GET;
            request.listener = mUploadCallback;
            HttpUtil.getInstance().request(mContext, request);
        }
    }

    private synchronized void onUploaded(String url) {
        Set<String> left = new HashSet<String>(mPreferences.getStringSet("pending_urls", new HashSet<String>()));
        left.remove(url);
        mPreferences.edit().putStringSet("pending_urls", left).apply();
    }

    /**
     * Called on the HTTP thread; a failed url stays for the next call.
     */
    private final HttpUtil.Callback mUploadCallback = new HttpUtil.Callback() {
        @Override
        public void onSuccess(Request r, Response p) {
            onUploaded(r.url);
        }

        @Override
        public void onFailure(Request r, int error, String msg) {
        }
    };
}
