/*
 * Loads bitmaps for a URL through three levels: an in-memory LruCache, a file in the image cache
 * directory named after the hash of the cache key, and finally an HTTP download. getImage checks
 * memory on the caller's thread. On a miss it either adds the listener to a LoadImageTask already
 * running for the same key or starts a new task on a thread of its own. The task decodes the
 * image, optionally downsamples it, center-crops it to the requested size and rounds its corners,
 * then keeps the bitmap in memory and the raw bytes on disk. Listener callbacks are always posted
 * to the main thread, and loadingTasks lets concurrent requests for one key share one download.
 */
package com.jalvaren.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.LruCache;

import com.jalvaren.sdk.logic.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One process-wide instance, obtained through getInstance; the memory cache, the main-thread
 * handler and the task map are shared by every caller.
 */
public final class ImageCache {
    private static ImageCache mInstance;
    /**
     * Keys are the cache name followed by the URL, or the URL alone; sizes are counted in
     * kilobytes so that they match the limit set in the constructor.
     */
    private LruCache<String, Bitmap> mCache;
    /**
     * Holds the context from the first getInstance call; contexts passed in later calls are
     * ignored.
     */
    private Context mContext;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * finished the load.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //存放加载Iamge任务的容器 加速缓存
    private ConcurrentHashMap<String, LoadImageTask> loadingTasks = new ConcurrentHashMap<>();

    /**
     * Both methods are called on the main thread, and url is the requested URL, not the cache key.
     */
    public interface ILoadImageFinishListener {
        void onLoadImageFinish(String url, Bitmap bmp);

        void onLoadImageFail(String url);
    }


    private ImageCache(Context mContext) {
        // The limit is one eighth of the VM's maximum heap, in kilobytes; for example, a 256 MB
        // heap gives 262144 KB / 8 = 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        this.mContext = mContext;
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry by its pixel bytes in KB, so a 100x100 ARGB_8888 bitmap (40000
                // bytes) counts as 39.
                return value.getByteCount() / 1024;
            }
        };

    }

    public static ImageCache getInstance(Context context) {
        // The whole check-and-create runs under the class lock, so concurrent first calls build
        // only one instance.
        synchronized (ImageCache.class) {
            if (mInstance == null) {
                mInstance = new ImageCache(context);
            }
        }
        return mInstance;
    }

    /**
     * The key is cacheName + url, or url when cacheName is empty, and it drives the memory cache,
     * the in-flight task map and, once hashed, the disk file name. Size and rounding are not part
     * of the key, so a bitmap cached by an earlier request with other dimensions is returned as it
     * is. needSoftCache controls only the memory cache; the disk copy does not depend on it.
     */
    public void getImage(final String url, final String cacheName, final int reqWidth, final int reqHeight, boolean needRound, boolean needSoftCache, ILoadImageFinishListener listener) {
        if (TextUtils.isEmpty(url))
            new IllegalArgumentException("request url is illega");
        String cacheNameStr;
        if (TextUtils.isEmpty(cacheName)) {
            cacheNameStr = url;
        } else {
            cacheNameStr = cacheName + url;
        }
        Bitmap bitmap = getBitmapFromCache(cacheNameStr);
        if (bitmap != null && !bitmap.isRecycled()) {
            LogPrinter.i("Appcoach", "-------soft cache image -----------");
            // A one-element list lets a cache hit reuse the same posting path as a finished
            // download, so the callback still arrives asynchronously on the main thread.
            ArrayList<ILoadImageFinishListener> callbacks = new ArrayList<>();
            callbacks.add(listener);
            executeLoadSuccessCallback(cacheNameStr, url, bitmap, callbacks);
        } else {
            LogPrinter.i("Appcoach", "-------cache name " + cacheNameStr + "---container " + loadingTasks.containsKey(cacheNameStr));
            // A request for a key that is already loading only adds its listener, so one download
            // serves all of them; a null from get is skipped.
            if (loadingTasks.containsKey(cacheNameStr)) {
                LoadImageTask task = loadingTasks.get(cacheNameStr);
                if (task != null)
                    task.addImageLoadedCallback(listener);
            } else {
                LoadImageTask task = new LoadImageTask(url, reqWidth, reqHeight, needRound, needSoftCache, cacheName, listener);
                // The task is registered before execute, so a request that arrives while the
                // thread is starting finds it and joins it.
                loadingTasks.put(cacheNameStr, task);
                task.execute();
            }
        }
    }

    public void getImage(final String url, int reqWidth, int reqHeight, boolean needRound, boolean needSoftCache, ILoadImageFinishListener listener) {
        getImage(url, null, reqWidth, reqHeight, needRound, needSoftCache, listener);
    }

    // 默认缓存
    public void getImage(final String url, int reqWidth, int reqHeight, ILoadImageFinishListener listener) {
        getImage(url, null, reqWidth, reqHeight, false, true, listener);
    }

    private Bitmap getBitmapFromCache(String key) {
        return mCache.get(key);
    }

    /**
     * Draws an opaque white rounded rectangle, then draws the bitmap over it with SRC_IN so that
     * only pixels inside the rectangle survive, which leaves transparent corners of radius
     * roundDef. On success the input is recycled and the new bitmap is returned. If anything
     * throws before that, the untouched input is returned instead.
     */
    private Bitmap roundBitmap(Bitmap bitmap, float roundDef) {
        try {
            int bitmapW = bitmap.getWidth();
            int bitmapH = bitmap.getHeight();
            Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmapW, bitmapH);
            RectF rectF = new RectF(rect);
            // 防止图片抖动
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // Fills the new bitmap with fully transparent pixels, so the area outside the rounded
            // shape stays empty.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rectF, roundDef, roundDef, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
            bitmap = target;
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Reads the stream to its end in 1 KB chunks; the caller's stream is not closed here.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.close();
        return byteBuffer.toByteArray();
    }

    // 网络加载图片
    private class LoadImageTask implements Runnable {
        private String url;
        private int requestWidth;
        private int requestHeight;
        private boolean round;
        /**
         * Checked at several points in run. If it is set before the task starts, nothing is
         * reported. If it is set before the download, listeners get onLoadImageFail. If it is set
         * after a bitmap is obtained, no callback, caching or disk write happens. The HTTP request
         * itself is not interrupted.
         */
        public boolean cancel;
        private boolean softCache;
        /**
         * Grows through addImageLoadedCallback while the task runs; this same list is handed to
         * the callback runnable, which clears it after notifying.
         */
        private ArrayList<ILoadImageFinishListener> mFinishListener;
        /**
         * Same key as in getImage; its String.hashCode, written in decimal, names the disk file.
         */
        private String cacheNameStr;

        public LoadImageTask(String url, int reqWidth, int reqHeight, boolean round, boolean softCache, String cacheName, ILoadImageFinishListener listener) {
            this.url = url;
            this.requestWidth = reqWidth;
            this.requestHeight = reqHeight;
            this.round = round;
            this.softCache = softCache;
            cacheNameStr = TextUtils.isEmpty(cacheName) ? (url) : (cacheName + url);
            mFinishListener = new ArrayList<>();
            mFinishListener.add(listener);
        }

        public void execute() {
            // Each task runs on a newly started thread of its own.
            Thread t = new Thread(this);
            t.start();
        }

        @Override
        public void run() {
            try {
                if (cancel)
                    return;

                byte[] contentData = null;
                // The disk file name can be negative; for example, a key whose hashCode is -12345
                // maps to "-12345.ac".
                String trueCache = String.valueOf(cacheNameStr.hashCode());
                // 磁盘图片处理
                Bitmap bitmap = loadImageFromDisk(trueCache);

                // A disk hit skips the network. That bitmap is decoded at full size, and because
                // contentData stays null it is not written back to disk.
                if (bitmap == null || bitmap.isRecycled()) {
                    // 网络获取图片处理  urlConn 兼容方式
                    if (!cancel) {
                        // The connection comes from HttpUtil; connect and read failures, including
                        // the 5-second timeouts, are caught below and reported as a failure.
                        HttpURLConnection connection = HttpUtil.getInstance().getUrlConnecttion(mContext, url);
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.connect();
                        // Any status other than 200 leaves bitmap null, which also ends in
                        // onLoadImageFail.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            if (!cancel) {
                                InputStream is = connection.getInputStream();
                                // The whole body is buffered so that it can be decoded twice
                                // (bounds first, then pixels) and saved to disk unchanged.
                                contentData = getBytes(is);
                                // 先只解析尺寸计算inSampleSize，再解码图片
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                // With a target size, bounds are read first to choose
                                // inSampleSize. For example, 1200x800 requested at 300x200 gives
                                // max(4, 4) = 4; a size not asked for (0 or less) counts as 1.
                                if (requestHeight > 0 || requestWidth > 0) {
                                    option.inJustDecodeBounds = true;
                                    BitmapFactory.decodeByteArray(contentData, 0, contentData.length, option);
                                    int width = option.outWidth;
                                    int height = option.outHeight;
                                    // When the image is smaller than the request, the ratio can
                                    // round to 0, for example 100 / 300; the decoder treats any
                                    // value below 1 as no subsampling.
                                    option.inSampleSize = Math.max(requestWidth > 0 ? Math.round((width * 1.0f) / requestWidth) : 1,
                                            requestHeight > 0 ? Math.round((height * 1.0f) / requestHeight) : 1);
                                    option.inJustDecodeBounds = false;
                                }
                                // Yields null when the bytes are not a decodable image, which
                                // leads to the failure callback.
                                bitmap = BitmapFactory.decodeByteArray(contentData, 0, contentData.length, option);
                                LogPrinter.i("Appcoach", "decode image inSampleSize " + option.inSampleSize);
                            }
                        }
                    }

                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Crops to exactly the requested size afterwards; when either dimension is 0
                    // or less, scaleBitmap returns the bitmap unchanged.
                    if (bitmap.getWidth() != requestWidth || bitmap.getHeight() != requestHeight)
                        bitmap = scaleBitmap(bitmap, requestWidth, requestHeight);
                    // The corner radius is Utils.dip2px(mContext, 6.0f), and rounding comes after
                    // cropping so the corners fall on the final edges.
                    if (round)
                        bitmap = roundBitmap(bitmap, Utils.dip2px(mContext, 6.0f));
                    if (!cancel) {
                        // This also removes the key from loadingTasks, so later requests for it
                        // rely on the memory or disk cache.
                        executeLoadSuccessCallback(cacheNameStr, url, bitmap, mFinishListener);
                        if (softCache) {
                            // 加入缓存
                            mCache.put(cacheNameStr, bitmap);
                        }
                        // Only freshly downloaded bytes are saved, in their original encoding
                        // rather than as the scaled or rounded bitmap.
                        if (contentData != null)
                            compressBitmapToDisk(trueCache, contentData);
                    }
                } else {
                    executeLoadFailCallback(cacheNameStr, url, mFinishListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether from the network or from decoding, ends with the fail
                // callback for every waiting listener.
                executeLoadFailCallback(cacheNameStr, url, mFinishListener);
            }

        }

        /**
         * Null listeners are dropped here, but the constructor keeps its first listener even when
         * it is null; that entry is skipped at callback time.
         */
        public void addImageLoadedCallback(ILoadImageFinishListener listener) {
            if (listener != null)
                this.mFinishListener.add(listener);
        }
    }

    /**
     * Center-crops to exactly dertWidth x dertHeight: the larger of the two scale factors makes
     * the image fill the target, and the overflow is split evenly. For example, 400x200 into
     * 100x100 gives scale max(0.25, 0.5) = 0.5, a 200x100 image, dx = -50 and dy = 0, so 50 px are
     * cut from each side. The source is recycled. A null or recycled bitmap, or a target size of 0
     * or less, returns the input as it is.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int dertWidth, int dertHeight) {
        if (bitmap != null && !bitmap.isRecycled() && dertWidth > 0 && dertHeight > 0) {
            Bitmap result = Bitmap.createBitmap(dertWidth, dertHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            float scale = Math.max(dertWidth * 1.0f / bitmap.getWidth(), dertHeight * 1.0f / bitmap.getHeight());
            float dx = (dertWidth - bitmap.getWidth() * scale) / 2f;
            float dy = (dertHeight - bitmap.getHeight() * scale) / 2f;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            canvas.translate(dx, dy);
            canvas.drawBitmap(bitmap, matrix, null);
            LogPrinter.i("Appcoach", "decode image reqw " + dertWidth + "--reqh " + dertHeight + "--bmpw " + bitmap.getWidth() + "--bmph " + bitmap.getHeight() + "---resultW " + result.getWidth() + "---resultH " + result.getHeight() + "---scale " + scale);
            bitmap.recycle();
            return result;
        } else {
            return bitmap;
        }

    }

    // 对此函数需要同步机制。
    private synchronized void executeLoadSuccessCallback(String tag, final String url, final Bitmap bmp, final ArrayList<ILoadImageFinishListener> finishListeners) {
        loadingTasks.remove(tag);
        if (finishListeners != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ILoadImageFinishListener item : finishListeners) {
                        if (item != null)
                            item.onLoadImageFinish(url, bmp);
                    }
                    finishListeners.clear();
                }
            });
    }

    /**
     * Mirrors the success path but calls onLoadImageFail; because the key is removed, the next
     * getImage for it starts over.
     */
    private void executeLoadFailCallback(String tag, final String url, final ArrayList<ILoadImageFinishListener> finishListeners) {
        loadingTasks.remove(tag);
        if (finishListeners != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ILoadImageFinishListener item : finishListeners) {
                        if (item != null)
                            item.onLoadImageFail(url);
                    }
                    finishListeners.clear();
                }
            });
    }

    /**
     * Writes the raw bytes to <cacheTag>.ac in the cache directory, but only when
     * WRITE_EXTERNAL_STORAGE is granted; otherwise nothing is stored and later loads download
     * again. An existing file is overwritten, and write errors are only printed.
     */
    private void compressBitmapToDisk(String cacheTag, byte[] data) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(Constants.FileCacheContants.getImageCacheDirPath(), cacheTag + ".ac"));
            out.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flags every in-flight task and forgets it; a task already past its last cancel check still
     * completes and may call back.
     */
    public void cancelAll() {
        for (LoadImageTask item : loadingTasks.values()) {
            item.cancel = true;
        }
        loadingTasks.clear();
    }

    /**
     * Looks in the task map directly, so url must be the full key, that is cacheName + url when a
     * cache name was used.
     */
    public void cancel(String url) {
        if (!TextUtils.isEmpty(url)) {
            LoadImageTask task = loadingTasks.get(url);
            if (task != null) {
                task.cancel = true;
                loadingTasks.remove(url);
            }
        }
    }

    /**
     * Empties the memory cache and cancels pending loads; files on disk are kept.
     */
    public void clearCache() {
        synchronized (mCache) {
            mCache.evictAll();
            cancelAll();
        }

    }

    /**
     * key is the full cache key, and the disk copy is left in place.
     */
    public void removeCache(String key) {
        mCache.remove(key);
    }

    /**
     * Checks memory first, then disk, using the same key and hash-based file name as the loader.
     */
    public boolean hasCacheIsExists(String url, String cacheName) {
        if (!TextUtils.isEmpty(cacheName))
            url = cacheName + url;
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null)
            return true;
        File file = new File(Constants.FileCacheContants.getImageCacheDirPath(), url.hashCode() + ".ac");
        return file.exists();
    }

    //从磁盘获得图片
    private Bitmap loadImageFromDisk(String cacheTag) {
        // Returns null when the file is missing or cannot be decoded, which sends the task on to
        // the network.
        Bitmap result = null;
        File file = new File(Constants.FileCacheContants.getImageCacheDirPath(), cacheTag + ".ac");
        if (file.exists()) {
            result = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return result;
    }

}
