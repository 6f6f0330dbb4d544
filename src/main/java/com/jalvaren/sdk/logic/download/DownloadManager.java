/*
 * Starts at most one DownloadTask per URL and tracks running tasks in a concurrent map keyed by
 * URL. The manager is each task's listener, so finishing or failing removes the entry and lets the
 * same URL be requested again. The static Context is replaced on every getInstance call and passed
 * to tasks created afterwards.
 */
package com.jalvaren.sdk.logic.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadManager implements DownloadTask.DownloadFinishListener {

    private static Context mContext;

    /** 线程安全的ConcurrentHashMap */
    private ConcurrentHashMap<String, DownloadTask> mRunningTask = new ConcurrentHashMap<String, DownloadTask>();

    private static DownloadManager mInstance;

    /**
     * Overwritten by each download call and shared by the one instance.
     */
    private int mSlotId;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * A task writes to savePath plus ".ac" and renames on success. A completed file at savePath
     * blocks a new download, while a leftover partial file does not.
     */
    public void download(String url, String savePath, int slotId) {
        mSlotId = slotId;
        if (!checkIsDownload(url) && !checkTheSaveFileIsExists(savePath)) {
            DownloadTask task = new DownloadTask(mContext, url, savePath, mSlotId, this);
            mRunningTask.put(url, task);
            task.execute();
        }
    }

    /**
     * 判断该地址是否正在下载中
     *
     * @return true 已经在下载
     */
    public boolean checkIsDownload(String url) {
        // Same result as containsKey on the map.
        return ((AbstractMap) mRunningTask).keySet().contains(url);
    }

    /**
     * 判断下载的文件是否已经存在,避免重复下载
     */
    private boolean checkTheSaveFileIsExists(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        if (file.exists()){
            return true;
        }
        return false;
    }

    @Override
    public void onDownloadFinish(String url) {
        /** 下载完成 -- 删除任务 **/
        mRunningTask.remove(url);
    }

    @Override
    public void onDownloadFail(String url) {
        /** 下载失败 -- 删除任务 **/
        mRunningTask.remove(url);
    }
}
