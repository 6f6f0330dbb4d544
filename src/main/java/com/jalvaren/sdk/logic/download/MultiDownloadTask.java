/*
 * Downloads one byte range of a remote file on a background thread and writes it at the same
 * offset of a local file named by the save path plus ".ac", so several tasks with separate ranges
 * can fill one file. The constructor stores the range, URL, path and listener, and execute()
 * starts the worker. Each outcome goes to the listener's onMultiDownloadFinish with the thread id,
 * a success flag, and the written path or null.
 */
package com.jalvaren.sdk.logic.download;

import android.text.TextUtils;
import android.util.Log;

import com.jalvaren.sdk.utils.LogPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultiDownloadTask {
	/**
	 * startIndex and endIndex are the byte offsets sent in the Range header, and startIndex is
	 * also where writing into the file begins.
	 */
	private int startIndex;
	private int endIndex;
	private int filePosition;
	private int threadId;
	private MultiDownloadListener myListener;
	private String mUrl = "";
	private String mFileSavepath = "";

	public MultiDownloadTask(int startIndex, int endIndex, int threadId,
							 String url, String filePath, MultiDownloadListener listener) {
		super();
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.threadId = threadId;
		this.mUrl = url;
		this.mFileSavepath = filePath;
		this.myListener = listener;
		this.filePosition = startIndex;
	}

	/**
	 * Returns at once. With an empty URL or path, failure is reported on the caller's thread;
	 * otherwise the result arrives later on the new thread.
	 */
	public void execute() {
		if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mFileSavepath)) {
			new Thread(new MultiDownloadRunnable()).start();
		} else {
			if (myListener != null) {
				myListener.onMultiDownloadFinish(threadId, false, null);
			}
		}
	}

	private class MultiDownloadRunnable extends Thread {
		@Override
		public void run() {
			InputStream is = null;
			HttpURLConnection conn = null;
			RandomAccessFile raFile = null;
			try {
				URL url = new URL(mUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// request only this thread's byte range
				conn.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
				// Only 206 Partial Content counts as success, so a server that ignores the range
				// and answers 200 is reported as a failure.
				if (conn.getResponseCode() == 206) {
					is = conn.getInputStream();
					 // Seeking to startIndex puts these bytes at their own position, whatever
					 // other tasks have written to the shared file, and "rwd" mode writes content
					 // changes straight to the device.
					 raFile = new RandomAccessFile(mFileSavepath + ".ac", "rwd");
                     raFile.seek(startIndex);
                     byte[] buffer = new byte[1024 * 1024];
                     int len = 0;
                     while ((len = is.read(buffer)) != -1) {
                     	raFile.write(buffer, 0, len);
                     }
                     if (myListener != null) {
                     	LogPrinter.i("devtest", "run 线程" + threadId + " 下载完毕了。path : " + mFileSavepath + ".ac");
                     	myListener.onMultiDownloadFinish(threadId, true, mFileSavepath + ".ac");
                     }
				} else {
		              Log.i("devtest", "run 线程"+threadId+" 下载异常。");
		              if (myListener != null) myListener.onMultiDownloadFinish(threadId, false, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (myListener != null) {
                 	myListener.onMultiDownloadFinish(threadId, false, null);
                 }
			} finally {
				try {
					if (null != raFile) {
						raFile.close();
					}
					if (null != is) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface MultiDownloadListener {
		public void onMultiDownloadFinish(int threadId, boolean isSuccess,
										  String filePath);
	}
}
