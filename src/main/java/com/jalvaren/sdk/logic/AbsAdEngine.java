package com.jalvaren.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.LogPrinter;

/**
 * 广告的基础的处理，子线程连接和失败成功的基本处理
 */
public abstract class AbsAdEngine implements HttpUtil.Callback {

    protected static final String TAG = "Appcoach";
    protected Context mContext = null;
    /**
     * Bound to the main looper, so results arriving on the HTTP thread reach subclasses on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 保证不能外部实例化的构造函数
     *
     * @param context 上下文信息
     */
    protected AbsAdEngine(Context context) {
        mContext = context;
        // Each engine built calls LogPrinter.init with its own context.
        LogPrinter.init(mContext);
    }

    /**
     * Http请求去获取image ad 或者 video ad
     *
     * @param request 请求返回
     * @param <T>     request的子类
     */
    protected <T extends Request> void requestAd(T request) {
        // Set before sending, so this engine's onSuccess and onFailure get the result.
        request.listener = this;
        HttpUtil.getInstance().request(mContext, request);
    }

    /**
     * 缓存数据到磁盘，实际url的返回的结果，不是本地序列化的结果
     *
     * @param data json格式的数据
     */
    protected void cacheDataToDisk(String data) {
        // Stores the raw response text, so getDataFromCache returns data that can be parsed the
        // same way again.
        FileUtils.writeDataToFile(getCacheDataFilePath(), data, mContext);
    }

    /**
     * 从缓存中读取数据
     *
     * @return json格式的数据
     */
    protected String getDataFromCache() {
        return FileUtils.readDataFromFile(getCacheDataFilePath());
    }

    /**
     * 在HTTP请求完成后的提示
     * <p/>
     * 该回调本身时子线程，该函数种处理成功和失败切换到了主线程
     *
     * @param res  请求类
     * @param resp 请求结构
     */
    @Override
    public void onSuccess(final Request res, final Response resp) {
        // Subclass handling is queued on the main thread, while the tracking upload below starts
        // at once on the calling thread. The upload may therefore begin before
        // onHttpRequestSuccess runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onHttpRequestSuccess(res, resp);
            }
        });

        TrackingEventManager.getInstance(mContext).uploadTracking(); // 检测是否存在的tracking url，存在的话就上传
    }

    /**
     * 在HTTP请求失败后提示
     * <p/>
     * 此时由于在子线程执行，需要切换到主线程
     * <p/>
     * 该回调本身时子线程，该函数种处理成功和失败切换到了主线程
     *
     * @param res          请求类
     * @param errorCode    错误码
     * @param responseData 返回的数据
     */
    @Override
    public void onFailure(final Request res, final int errorCode, final String responseData) {
        // Posted to the main thread, so onHttpRequestFailure always runs there and never on the
        // HTTP thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onHttpRequestFailure(res, errorCode, responseData);
            }
        });
    }

    /**
     * 广告的请求前，必须拿到广告请求的url
     *
     * @return 广告的url
     */
    protected abstract String getUrl();

    /**
     * 在HTTP请求成功后提示
     * <p/>
     * 把获取到的数据缓存到本地
     *
     * @param res  请求类
     * @param resp 请求结构
     */
    protected abstract void onHttpRequestSuccess(Request res, Response resp);

    /**
     * 在HTTP请求失败后提示
     * <p/>
     * 1. 获取本地cache，根据本地缓存的具体数据（json）去初始请求不同的类型
     *
     * @param res          请求类
     * @param errorCode    错误码
     * @param responseData 返回的数据
     */
    protected abstract void onHttpRequestFailure(Request res, int errorCode, String responseData);

    /**
     * 得到缓存的文件路径
     *
     * @return 缓存的文件路径
     */
    protected abstract String getCacheDataFilePath();

    /**
     * 上传用于展示统计的URL地址，image ad或者video ad类都用，所以放到基类（父类）中
     * @param urlRawData 展示统计的URL地址
     */
    public void reportImpressionEvent(String urlRawData) {
        if(TextUtils.isEmpty(urlRawData)) {
            new NullPointerException("tracking Url is empty");
        }

        // Built here with only url and method set, not through requestAd, so this engine is not
        // attached as listener.
        Request request=new Request();
        request.url=urlRawData;
        // GET 请求
        request.method=0;
        HttpUtil.getInstance().request(mContext, request);

    }
}
