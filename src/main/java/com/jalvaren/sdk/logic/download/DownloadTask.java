/*
 * Downloads one URL in parallel byte ranges. A background thread asks the server for the length
 * with HTTP and preallocates savePath plus ".ac". It then splits the length into threadCount
 * ranges and starts a MultiDownloadTask per range. Each range reports to onMultiDownloadFinish,
 * which records its state and counts down under a lock on DownloadTask.class. When the last range
 * reports, either the partial file and the slot's cached ad data are deleted and onDownloadFail is
 * called, or the partial file is renamed to savePath and onDownloadFinish is called.
 */
package com.jalvaren.sdk.logic.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.LogPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class DownloadTask {

    private Context mContext;

    private String mUrl;
    private String mSavePath;
    private int runningThreadCount;
    /**
     * One entry per finished range. It is read only after every range has reported.
     */
    private ArrayList<Boolean> mDownloadState = new ArrayList<Boolean>();

    private DownloadFinishListener mFinishListener;

    /**
     * Also the default number of ranges, so files of 6 bytes or less use a single range.
     */
    private static final int FILE_MIN_SIZE_BYTE = 6;

    private int threadCount = FILE_MIN_SIZE_BYTE;
    /**
     * Static, so starting any task resets the start time used in every task's logged durations.
     */
    private static long time = 0;

    private int mSlotId;

    public DownloadTask(Context context, String url, String savePath, int slotId, DownloadFinishListener listener) {
        mUrl = url;
        mSavePath = savePath;
        mFinishListener = listener;
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * With an empty URL or save path nothing runs and the listener is never called, so the manager
     * keeps the URL as running.
     */
    public void execute() {
        time = new Date().getTime();
        if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mSavePath)) {
            new Thread(new DownloadRunnable()).start();
        }
    }

    /**
     * Deletes the cached ad data file for the slot, as resolved by FileUtils.
     */
    private void removeCacheDataFile(int slotId) {
        String filePath = FileUtils.getVideoAdDataCachePath(mContext, slotId);
        File file = new File(filePath);
        if(file.exists())
        {
            file.delete();
        }
    }

    private boolean removeCacheVideoFile(String filePath) {
        if(!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if(file.exists())
            {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * An empty list counts as all succeeded. For example, [true, false, true] gives false and []
     * gives true.
     */
    private boolean checkDownloadState() {
        boolean allSucceeded = true;
        if(mDownloadState != null)
        {
            for (boolean state : mDownloadState) {
                if (!state) {
                    allSucceeded = false;
                    break;
                }
            }
        }
        else
        {
            allSucceeded = false;
        }
        return allSucceeded;
    }

    private class DownloadRunnable implements Runnable, MultiDownloadTask.MultiDownloadListener {

        @Override
        public void run() {
            // 获取下载文件的大小
            int fileLength = getLengthByNet(mUrl);

            // A length of 0 or -1 ends the task as a failed download. Sizes 1 to 6 use a single
            // thread, so blockSize is never 0.
            if (fileLength <= FILE_MIN_SIZE_BYTE) {
                if (fileLength <= 0) {
                    if (mFinishListener != null) {
                        mFinishListener.onDownloadFail(mUrl);
                    }
                    return;
                }
                threadCount = 1;
            }

            // 在本地创建文件,大小和网络端的文件大小一致
            try {
                // Failures here are only printed, and the ranges still start.
                RandomAccessFile file = new RandomAccessFile(mSavePath + ".ac", "rw");
                // 设置文件的长度
                file.setLength(fileLength);
                file.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 计算线程下载文件的大小
            int blockSize = fileLength / threadCount;

            // 给每一个线程分配一个下载区间
            runningThreadCount = threadCount;
            // 开启N个线程
            for (int i = 0; i < threadCount; i++) {
                // For example, with fileLength 100 and 6 threads, blockSize is 16. Ranges run
                // 0-15, 16-31 and so on up to 64-79, and the last becomes 80-99 to take the
                // remainder.
                int start = i * blockSize;
                int end = (i + 1) * blockSize - 1;
                if (i == threadCount - 1) {
                    end = fileLength - 1;
                }

                new MultiDownloadTask(start, end, i, mUrl, mSavePath, this).execute();
            }
        }

        /**
         * Returns the content length for status 200, otherwise -1. getContentLength itself returns
         * -1 when the server sends no length. Connect and read each time out after 3 seconds.
         */
        private int getLengthByNet(String downloadUrl) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.connect();
                int code = connection.getResponseCode();
                return code == 200 ? connection.getContentLength() : -1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return -1;
        }

        @Override
        public void onMultiDownloadFinish(int threadId, boolean state, String path) {
            // The lock is on the class, so callbacks from all DownloadTask instances run one at a
            // time.
            synchronized (DownloadTask.class) {
                if(mDownloadState != null)
                {
                    mDownloadState.add(state);
                }
                runningThreadCount--;
                // Cleanup and onDownloadFail run only when the last range reports, so the URL is not
                // downloaded anew while a range of this task still writes.
                if (!state) {
                    if (mFinishListener != null) {
                        LogPrinter.i("dltest", threadId + " thread end fail");
                        if (runningThreadCount == 0)
                        {
                            // The failed state was just added, so this is false whenever the list
                            // exists.
                            if(!checkDownloadState())
                            {
                                Log.i("dltest", "下载失败了 onFail" + "  path = " + mSavePath + ".ac");
                                removeCacheDataFile(mSlotId);
                                removeCacheVideoFile(mSavePath + ".ac");

                                //如果有下载失败的就清空
                                if(mDownloadState != null)
                                {
                                    mDownloadState.clear();
                                }
                            }

                            LogPrinter.i("dltest", "All File download fail。 spend : " + (new Date().getTime() - time) + " ms。state : " + state);
                            LogPrinter.i("dltest", "All File download fail。 path : " + path);
                            // Called only when the last range has reported, and only if a listener
                            // exists.
                            mFinishListener.onDownloadFail(mUrl);
                        }
                    }
                } else {
                    if (runningThreadCount == 0) {
                        // Rechecks the whole list, because an earlier range may have failed even
                        // though this one succeeded.
                        if(!checkDownloadState())
                        {
                            removeCacheDataFile(mSlotId);
                            boolean removeVideoCache = removeCacheVideoFile(mSavePath + ".ac");
                            Log.i("dltest", "下载失败了 onFinish" + " path = " + mSavePath + ".ac" + "   removeVideoCache : " + removeVideoCache);

                            //如果有下载失败的就清空
                            if(mDownloadState != null)
                            {
                                mDownloadState.clear();
                            }

                            if(mFinishListener != null)
                            {
                                mFinishListener.onDownloadFail(mUrl);
                                // Returning skips the rename and the success callback.
                                return;
                            }
                        }

                        File videoFile = new File(path);
                        if (videoFile.exists()) {
                            String absolutePath = videoFile.getAbsolutePath();
                            // Cuts the name at the last ".ac". A path with no ".ac" is left as it
                            // is, but onDownloadFinish is still called.
                            int index = videoFile.getAbsolutePath().lastIndexOf(".ac");
                            if (index > -1) {
                                String newName = videoFile.getAbsolutePath().substring(0, index);
                                boolean renameFlag = videoFile.renameTo(new File(newName));
                                Log.i("dltest", "video download finish renameTo : " + renameFlag);
                            }
                        }
                        LogPrinter.i("dltest", "All thread download finish。 spend : " + (new Date().getTime() - time) + " ms。state : " + state);
                        LogPrinter.i("dltest", "All File download finish。 path : " + path);
                        LogPrinter.i("dltest", "All File download finish。 rename path : " + videoFile.getAbsolutePath());
                        if (mFinishListener != null) {
                            mFinishListener.onDownloadFinish(mUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both callbacks identify the task by its URL, which DownloadManager uses as its map key.
     */
    public interface DownloadFinishListener {

        void onDownloadFinish(String url);

        void onDownloadFail(String url);
    }

}
