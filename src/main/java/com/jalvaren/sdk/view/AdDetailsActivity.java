/*
 * Full-screen activity that shows an ad's landing page in a WebView built in code. It first loads
 * a bundled HTML asset. Each time a page finishes, it calls that page's redirect script with the
 * URL from the intent, unblocks images and uploads the visited URLs with the ad's tid through
 * OfferQualityManager. Links with the market scheme are handed to the Play Store app or another
 * market handler, and a page that failed to load is reopened in a system browser once it finishes.
 * A static listener is told of each navigation and each load error, and the screen finishes as
 * soon as it is paused.
 */
package com.jalvaren.sdk.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.OfferQualityManager;
import com.jalvaren.sdk.utils.DateUtil;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDetailsActivity extends Activity {
    private static final String TAG = AdDetailsActivity.class.getSimpleName();
    /**
     * Intent extra keys: the landing URL passed to the redirect script, and the ad's tid added to
     * the quality report.
     */
    public static final String URL_PATH_KEY = "url_path";
    public static final String TID_KEY = "tid_key";
    public static final String ANDROID_RESOURCE_TYPE_STRING = "string";

    /**
     * Static, so every instance shares it and it is kept until replaced through
     * setOnWebLoadListener.
     */
    private static IAdResponseCallback webLoadListener;

    private String htmlPath = "file:///android_asset/AdDetails.html";
    private String urlPath;
    private String mAdTid;

    private WebView mWebView;
    private FrameLayout mContainer;

    /**
     * These flags are static and shared by every instance. openFailure is cleared when a screen
     * starts and once the failed page has been handed to the system browser.
     */
    private static boolean openMarketed;
    private static boolean openFailure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // Reset for each new screen, so an error from an earlier instance does not send this
        // screen's first finished page to the browser.
        openFailure = false;
        getIntentData();
        mWebView = new WebView(this);
        // From API 19 the view uses a hardware layer and loads images at once. Below that it uses
        // a software layer and defers image loading until onPageFinished turns it on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until the first page finishes, so text draws first.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);

        // Loads the bundled page first; the ad URL is reached only through its redirect script,
        // called in onPageFinished.
        mWebView.loadUrl(htmlPath);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);

        mContainer = new FrameLayout(this);
        mContainer.setLayoutParams(lp);
        mContainer.addView(mWebView);

        setContentView(mContainer);
    }

    private void getIntentData() {
        urlPath = getIntent().getStringExtra(URL_PATH_KEY);
        mAdTid = getIntent().getStringExtra(TID_KEY);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // These live as long as this client. The URL list grows across every page of this screen,
        // and each upload sends the whole list so far.
        JSONObject adIdJSONObj = new JSONObject();
        JSONArray adIdUrlsArray = new JSONArray();

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Any SSL error cancels the request instead of letting it proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            LogPrinter.i("Appcoach", "shouldOverrideUrlLoading Url :" + url);
            // The listener hears of every overridden navigation as a success with null request and
            // response, before the URL is inspected.
            if (webLoadListener != null) {
                webLoadListener.onSuccess(null, null);
            }
            if (url.startsWith("market://")) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(url));
                // Targets the Play Store activity only when that package is installed and enabled;
                // otherwise the intent stays implicit, so any market handler can take it.
                if (checkGooglePlayExists(AdDetailsActivity.this)) {
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // When nothing can handle the intent, returning false lets the WebView try the URL
                // itself.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    return result;
                }

                startActivity(intent);

                // Once the market app is launched, the WebView is removed from its container,
                // openMarketed is set and the listener is notified a second time.
                if (mWebView.getParent() != null
                        && mWebView instanceof ViewGroup) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }

                AdDetailsActivity.openMarketed = true;

                if (webLoadListener != null) {
                    webLoadListener.onSuccess(null, null);
                }

                result = true;
            } else {
                // Other URLs go to the default handling, so the WebView loads them in place.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            JSONObject urlsJsonObj = new JSONObject();
            // Each navigation start is logged with its URL and a formatted timestamp in the shared
            // array. A JSONException only prints its trace, and that entry is skipped.
            final String nowTime = DateUtil.currentFormatedTimeStamp("yyyy-MM-dd HH:mm:ss:sss");
            try {
                urlsJsonObj.put("url", url);
                urlsJsonObj.put("time", nowTime);
                adIdUrlsArray.put(urlsJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebView != null) {
                mWebView.loadUrl("javascript:redirect('" + escapeJsString(urlPath) + "')");
                // Images deferred below API 19 are enabled here, and network images are unblocked
                // on all levels.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
                mWebView.getSettings().setBlockNetworkImage(false);
            }
            // Set by onReceivedError. The flag is cleared first, so one failure opens the browser
            // only once.
            if (openFailure) {
                openFailure = false;
                openBrowserApplication(AdDetailsActivity.this, url);
            }
            // Report the visited URLs for offer quality tracking.
            try {
                adIdJSONObj.put("urls", adIdUrlsArray);
                // A null or whitespace-only tid is reported as an empty string; any other value is
                // sent untrimmed.
                if (mAdTid == null || "".equals(mAdTid.trim()) ) {
                    adIdJSONObj.put("tid", "");
                }else{
                    adIdJSONObj.put("tid", mAdTid);
                }
                OfferQualityManager offerQualityManager = OfferQualityManager.getInstance(AdDetailsActivity.this);
                // The quality record is built from the object and then uploaded. A JSONException
                // from the puts above skips both for this page.
                OfferQualityManager.buildSingleOfferJsonData(adIdJSONObj);
                offerQualityManager.uploadOfferQualityLog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(
                WebView view,
                int errorCode,
                String description,
                String failingUrl) {
            super.onReceivedError(view,
                    errorCode,
                    description,
                    failingUrl);
            // Marks the failure for onPageFinished and tells the listener with code 0. The toast
            // is shown only when resId is nonzero.
            AdDetailsActivity.openFailure = true;
            int resId = Utils.getIdentifierId(AdDetailsActivity.this, "string",
                    "appcoach_offerwall_open_faulire");
            if (webLoadListener != null) {
                webLoadListener.onFailure(null, 0, null);
            }
            if (resId != 0) {
                Toast.makeText(AdDetailsActivity.this,
                        getResources().getString(resId),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() * 6);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    private static boolean checkGooglePlayExists(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo("com.android.vending",
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            // True only when the package is found and enabled. A missing package throws
            // NameNotFoundException, which yields false.
            if ((applicationInfo != null) && (applicationInfo.enabled)) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void openBrowserApplication(Context context, String url) {
        // Does nothing for a null or empty URL. Without a system browser the intent stays
        // implicit, and the system picks a handler.
        if (!TextUtils.isEmpty(url)) {
            ComponentName componentName = getDefaultBrowserComponentName(context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            LogPrinter.i("Appcoach", "Do`t find system browser");
            if (componentName != null) {
                intent.setComponent(componentName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    private static ComponentName getDefaultBrowserComponentName(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.baidu.com"));
        ComponentName componentName = null;
        PackageManager pm = context.getPackageManager();
        boolean isValid = false;
        // Picks the first activity that handles a web VIEW intent and belongs to a system app;
        // returns null when there is none.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            isValid = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            if (isValid) {
                componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                break;
            }
        }
        return componentName;
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Sets the callback notified about page navigation and load errors.
     *
     * @param listener
     */
    public static void setOnWebLoadListener(IAdResponseCallback listener) {
        webLoadListener = listener;
    }

    @Override
    protected void onPause() {
        // Finishing on pause means that leaving the screen, for example to the market app, ends it
        // instead of keeping it on the back stack.
        super.onPause();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebview();
    }

    private void destroyWebview() {
        // Detaches the WebView before stopping it, clears cache and history, swaps in a blank page
        // and then destroys it. Nothing runs when either view was never created.
        if (null != mWebView && null != mContainer) {
            mWebView.removeAllViews();
            mContainer.removeView(mWebView);
            mContainer.removeAllViews();
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.freeMemory();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
        }
    }
}
