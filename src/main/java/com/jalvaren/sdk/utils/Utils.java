package com.jalvaren.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;

import com.jalvaren.sdk.AppcoachSDK;
import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.Response;
import com.jalvaren.sdk.view.AdDetailsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * SDK 的通用工具：尺寸换算、内置图片、SiteId/Token、打开落地页
 */
public final class Utils {

    private static final String TAG = "Appcoach";

    /**
     * SDK 内置图片在 class path 中的目录（打包在 jar 里，不依赖应用的资源）
     */
    private static final String JAR_RES_DIR = "/com/jalvaren/sdk/res/";

    /**
     * 应用 AndroidManifest.xml 中 &lt;application&gt; 下的 meta-data 名称，值为开发者分配的密钥。
     * 没有配置时 token 为空字符串，请求签名只用参数本身。
     */
    public static final String META_APPCOACH_TOKEN = "APPCOACH_TOKEN";
    public static final String META_APPCOACH_VIDEO_TOKEN = "APPCOACH_VIDEO_TOKEN";

    private Utils() {
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 文字按 paint 绘制时的宽度（px）
     */
    public static int getTextWidth(Paint paint, String text) {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0;
        }
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * 文字按 paint 绘制时的高度（px），取文字的实际边界
     */
    public static int getTextHeight(Paint paint, String text) {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * 按名称查找应用自己的资源 id
     *
     * @param type 资源类型，如 "string"、"drawable"
     * @param name 资源名
     * @return 资源 id，应用没有该资源时为 0
     */
    public static int getIdentifierId(Context context, String type, String name) {
        if (context == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 当前系统语言是否为中文
     */
    public static boolean isChinessLanguageEvn() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    /**
     * 读取 SDK 内置的图片（jar 中 com/jalvaren/sdk/res/ 下）
     *
     * @param name 文件名，如 "close_press.png"
     * @return 图片；找不到或无法解码时为 null
     */
    public static Drawable getDrawableFromJar(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        InputStream in = Utils.class.getResourceAsStream(JAR_RES_DIR + name);
        if (in == null) {
            LogPrinter.e(TAG, "no bundled image " + name);
            return null;
        }
        try {
            // ".9.png" files are shipped as plain images (no nine-patch border), so they are
            // decoded and stretched like any other bitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                LogPrinter.e(TAG, "bundled image can not be decoded " + name);
                return null;
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用两张内置图片构建按下/普通两种状态的 drawable
     */
    public static StateListDrawable buildSelectorDrawable(Context context, String normalName, String pressedName) {
        return buildStateListDrawable(getDrawableFromJar(context, normalName),
                getDrawableFromJar(context, pressedName));
    }

    /**
     * 按下（或选中）时显示 pressed，其余状态显示 normal。任一为 null 时该状态不绘制。
     */
    public static StateListDrawable buildStateListDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: the first matching state set wins, so the empty (default) set is last.
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    // ----------------------------------------- SiteId / Token

    /**
     * 图片广告的 SiteId：AppcoachSDK.setAppSiteId 设置的值；没有设置时取 saveSiteIdBySp 保存的值。
     *
     * @return siteId，都没有时为空字符串（不为 null）
     */
    public static String getAppcoachSiteId(Context context) {
        String siteId = AppcoachSDK.getAppSiteId();
        if (TextUtils.isEmpty(siteId) && context != null) {
            siteId = AppcoachSDK.getSiteIdBySp(context);
        }
        return siteId == null ? "" : siteId;
    }

    /**
     * 视频广告的 SiteId；SDK 只有一个 SiteId，与图片广告相同
     */
    public static String getAppcoachVideoSiteId(Context context) {
        return getAppcoachSiteId(context);
    }

    /**
     * 图片广告签名用的 token：应用 meta-data APPCOACH_TOKEN 的值，没有时为空字符串
     */
    public static String getAppcoachToken(Context context) {
        return getMetaDataString(context, META_APPCOACH_TOKEN);
    }

    /**
     * 视频广告签名用的 token：meta-data APPCOACH_VIDEO_TOKEN，没有时用 APPCOACH_TOKEN，都没有时为空字符串
     */
    public static String getAppcoachVideoToken(Context context) {
        String token = getMetaDataString(context, META_APPCOACH_VIDEO_TOKEN);
        return TextUtils.isEmpty(token) ? getAppcoachToken(context) : token;
    }

    /**
     * A numeric meta-data value arrives as Integer or Float, so it is turned into text as well.
     */
    private static String getMetaDataString(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    // ----------------------------------------- 存储

    /**
     * 外部存储剩余可用的空间（字节）；不可用时为 0
     */
    public static long getAvailableSizeStorage() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
                return statFs.getAvailableBytes();
            }
            return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // ----------------------------------------- 打开落地页

    /**
     * 打开落地页的结果
     */
    public interface OnOpenOfferStateListener {

        /**
         * 落地页开始加载（每次跳转都会回调）
         */
        void onOpenSuccess();

        /**
         * 落地页无法打开或加载出错
         */
        void onOpenFailure();
    }

    public static void open(Context context, View view, String url) {
        open(context, view, url, null, null);
    }

    public static void open(Context context, View view, String url, String tid) {
        open(context, view, url, tid, null);
    }

    /**
     * 在 AdDetailsActivity 中打开广告的点击地址
     *
     * @param context  上下文，为 null 时用 view 的
     * @param view     被点击的 view
     * @param url      点击地址
     * @param tid      广告的 transaction id，用于落地页质量统计，可为 null
     * @param listener 打开结果，可为 null
     */
    public static void open(Context context, View view, String url, String tid,
                            final OnOpenOfferStateListener listener) {
        if (context == null && view != null) {
            context = view.getContext();
        }
        if (context == null || TextUtils.isEmpty(url)) {
            LogPrinter.e(TAG, "open offer: the url or context is empty");
            if (listener != null) {
                listener.onOpenFailure();
            }
            return;
        }

        // AdDetailsActivity keeps one static listener; it is replaced on every open, so the
        // result of an earlier offer never reaches this caller.
        AdDetailsActivity.setOnWebLoadListener(listener == null ? null : new IAdResponseCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                listener.onOpenSuccess();
            }

            @Override
            public void onFailure(Request request, int errorCode, String data) {
                listener.onOpenFailure();
            }
        });

        Intent intent = new Intent(context, AdDetailsActivity.class);
        intent.putExtra(AdDetailsActivity.URL_PATH_KEY, url);
        if (tid != null) {
            intent.putExtra(AdDetailsActivity.TID_KEY, tid);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        LogPrinter.i(TAG, "open offer url: " + url);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogPrinter.e(TAG, "AdDetailsActivity is not declared in AndroidManifest.xml");
            AdDetailsActivity.setOnWebLoadListener(null);
            if (listener != null) {
                listener.onOpenFailure();
            }
        }
    }
}
