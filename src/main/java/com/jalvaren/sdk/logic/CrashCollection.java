/*
 * Holds an uncaught-exception handler that appends a timestamped stack trace to crash.ac in the
 * SDK's root cache directory when any frame of the exception belongs to a class under
 * com.jalvaren.sdk. After that it passes the exception on to mPreUnCaughtHandler when one is set.
 */
package com.jalvaren.sdk.logic;

import com.jalvaren.sdk.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Title: CrashCollection.java
 * @Package com.jalvaren.sdk.logic
 * @Description: 自定义异常捕捉类
 */
public class CrashCollection {

	private static CrashCollection mInstance;
	/**
	 * Receives every exception after the file is written, so the crash still reaches the earlier
	 * handler.
	 */
	private Thread.UncaughtExceptionHandler mPreUnCaughtHandler;

	private CrashCollection() {
	}

	public static synchronized CrashCollection getInstance() {
		if (mInstance == null) {
			mInstance = new CrashCollection();
		}
		return mInstance;
	}

	public void startCollectionCrash() {
	}

	public void stopCollectionCrash() {
	}

	/**
	 * 处理异常捕捉类
	 */
	private class AppcoachCrashHandler implements
			Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StackTraceElement[] stackTrace = ex.getStackTrace();
			for (StackTraceElement st : stackTrace) {
				String fileName = st.getFileName();
				String className = st.getClassName();
				// The first matching frame causes one write followed by a break, so each crash is
				// logged at most once.
				boolean saveToFile = className.startsWith("com.jalvaren.sdk");
				if (saveToFile) {
					File file = new File(
							Constants.FileCacheContants.getRootCacheDirPath(),
							"crash.ac");
					PrintStream printStream = null;
					try {
						// Opened in append mode, so earlier crash entries are kept.
						printStream = new PrintStream(new FileOutputStream(
								file, true));
						printStream.print("\n****************************"
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm")
										.format(new Date())
								+ "****************************\n");
						ex.printStackTrace(printStream);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (printStream != null) {
							printStream.close();
						}
					}
					break;
				}
			}
			if (mPreUnCaughtHandler != null) {
				mPreUnCaughtHandler.uncaughtException(thread, ex);
			}
		}

	}
}
