/*
 * Keeps a per-slot pool of prefetched video ads so that a ready video can be handed out without
 * waiting for the network. init or addCacheVideoSlotId either reloads a slot's ad data saved on
 * disk (if under 24 hours old) on a background thread, or deletes it and issues mCachePoolSize
 * requests through VideoLoad. Each response goes to ResponseCallback, which adds the ad to
 * mCacheVideoQueue, saves its raw data to disk and starts or skips the video download.
 * hasVideoCacheReady and getCacheVideoAd then scan the slot's list, drop entries older than 24
 * hours, and getCacheVideoAd takes one whose file exists and requests a replacement.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalvaren.sdk.AppcoachSDK;
import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.download.DownloadManager;
import com.jalvaren.sdk.logic.parser.VideoParser;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/** 
 * @Title: CacheVideoManager.java 
 * @Package com.jalvaren.sdk.logic 
 * @Description: 视频预加载管理器
 */
public final class CacheVideoManager {
	/**
	 * Created by the first getInstance call, which fixes mContext for the life of the process.
	 */
	private static CacheVideoManager mInstance;
	private Context mContext;
	/**
	 * Number of one-ad requests issued per slot when it has no usable saved data; set by
	 * setInitLoadCacheVideoSize.
	 */
	private int mCachePoolSize = NUMBER_INIT;
	/**
	 * Set by init, cleared by stopCache; only addCacheVideoSlotId checks it internally.
	 */
	private boolean mActive;
	private VideoLoad mVideoLoad;
	/**
	 * Maps slotId to its pooled ads; a key appears as soon as a slot is registered, even while its
	 * list is still empty.
	 */
	private ConcurrentHashMap<Integer, ArrayList<VideoAds>> mCacheVideoQueue;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, used both for an in-memory ad's construct time and for
	 * the saved data file's last-modified time.
	 */
	private static final long CACHE_DATA_EXPRISINE_TIME = 24 * 60 * 60 * 1000;
	private static final int NUMBER_INCREMENT = 1;//数量增量
	private static final int NUMBER_INIT = 1;
	/**
	 * Compared in canRemove against a difference in day of year, not in elapsed milliseconds.
	 */
	private static final int FILE_AVLIBAL_TIME = 15;//如果文件超过15天不使用，会被删除
	private CacheVideoManager(Context context) {
		this.mContext = context;
		mVideoLoad = new VideoLoad(mContext);
		mCacheVideoQueue = new ConcurrentHashMap<Integer, ArrayList<VideoAds>>();
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static synchronized CacheVideoManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CacheVideoManager(context);
		}
		return mInstance;
	}

	/**
	 * 开启预加载功能, 并开始预加载
	 * 
	 * @param slotIds 需要预加载的slotId
	 */
	public void init(int[] slotIds) {
		// An empty or null array leaves the manager inactive and the pool untouched.
		if (slotIds == null || slotIds.length < 1) {
			return;
		}
		LogPrinter.e("Appcoach", "cache video:开启缓存模式，需要缓存的Slot有" + slotIds.length + "个");
		mActive = true;
		// Every slot registered by an earlier init or addCacheVideoSlotId is dropped with its
		// pooled ads.
		mCacheVideoQueue.clear();
		for (int i = 0; i < slotIds.length; i++) {
			final int slotId = slotIds[i];
			mCacheVideoQueue.put(slotId, new ArrayList<VideoAds>());
			// Saved data is reused only when the file is under 24 hours old and the SDK also
			// reports a cached video; e.g. a file 30 hours old is deleted and mCachePoolSize fresh
			// requests are made.
			if (!checkCacheAdDataIsInvalid(slotId)
					&& AppcoachSDK.getInstance(mContext).hasCacheVideo(slotId)) {
				//本地数据文件未过期且有缓存视频
				LogPrinter.i("seantest", "init cache video: 初始化缓存，从本地文件缓存中读取数据. SlotId = "
						+ slotId);
				loadCacheAaData(slotId);
			} else {
				LogPrinter.i("seantest", "init cache video: 初始化缓存，本地文件中没有缓存数据，开始从服务器读取数据. SlotId = "
						+ slotId);
				removeCacheDataFile(slotId);
				requestVideoAdWithInit(slotId);
			}
		}
	}
	
	/**
	 * Same as init(int[]), but saved data is reused on freshness alone, and the callback is only
	 * attached to network requests, so a slot loaded from disk never notifies it.
	 */
	public void init(int[] slotIds,IAdResponseCallback callback) {
		if (slotIds == null || slotIds.length < 1) {
			return;
		}
		LogPrinter.e("Appcoach", "init callback cache video:开启缓存模式，需要缓存的Slot有" + slotIds.length + "个");
		mActive = true;
		mCacheVideoQueue.clear();
		for (int i = 0; i < slotIds.length; i++) {
			final int slotId = slotIds[i];
			mCacheVideoQueue.put(slotId, new ArrayList<VideoAds>());
			if (!checkCacheAdDataIsInvalid(slotId)) {
				LogPrinter.i("seantest", "init callback cache video: 初始化缓存，从本地文件缓存中读取数据. SlotId = "
						+ slotId);
				loadCacheAaData(slotId);
			} else {
				LogPrinter.i("seantest", "init callback  cache video: 初始化缓存，本地文件中没有缓存数据，开始从服务器读取数据. SlotId = "
						+ slotId);
				removeCacheDataFile(slotId);
				requestVideoAdWithInit(slotId,callback);
			}
		}
	}

	/** 
	 * @Title: addCacheVideoSlotId 
	 * @Description: 可以向预加载池手动添加SlotId
	 * @param @param slotId
	 * @return void
	 */
	public void addCacheVideoSlotId(int slotId) {
		// Before any init this call does nothing but log.
		if (!mActive) {
			LogPrinter.e("Appcoach", "cache video: please open cache model");
			return;
		}
		// A slot already in the pool is neither reloaded nor re-requested.
		if (!mCacheVideoQueue.containsKey(slotId)) {
			mCacheVideoQueue.put(slotId, new ArrayList<VideoAds>());
			if (!checkCacheAdDataIsInvalid(slotId)) {
				LogPrinter.i("Appcoach",
						"cache video: 从本地文件缓存中读取数据. SlotId = " + slotId);
				loadCacheAaData(slotId);
			} else {
				LogPrinter.i("Appcoach",
						"cache video: 本地文件中没有缓存数据，开始从服务器读取数据. SlotId = "
								+ slotId);
				removeCacheDataFile(slotId);
				requestVideoAdWithInit(slotId);
			}
		}
	}

	/** 
	 * @Title: requestVideoAdWithInit 
	 * @Description: 根据设置的缓存Size，开始初始化缓存
	 * @param @param slotId
	 * @return void
	 */
	private void requestVideoAdWithInit(int slotId) {
		// Each pass starts one request with its own ResponseCallback; with a pool size of 3, three
		// separate ads are fetched for the slot, and a size of 0 or less fetches none.
		for (int i = 0; i < mCachePoolSize; i++) {
			loadVideoAd(slotId);
		}
	}
	
	private void requestVideoAdWithInit(int slotId,IAdResponseCallback callback) {
		for (int i = 0; i < mCachePoolSize; i++) {
			loadVideoAd(slotId,callback);
		}
	}

	/**
	 * 当前是否处于缓存模式
	 * 
	 * @return ture 是 空false 否
	 */
	public boolean isActive() {
		return mActive;
	}

	/**
	 * 加载视频广告数据
	 * 
	 * @param slotId
	 */
	private void loadVideoAd(int slotId) {
		Log.i("seantest", "loadVideoAd 开始加载视频 " + slotId);
		mVideoLoad.loadAd(mContext, slotId, 1,
				new ResponseCallback(slotId));
	}

	private void loadVideoAd(int slotId,final IAdResponseCallback callback){
		mVideoLoad.loadAd(mContext, slotId, 1,new ResponseCallback(slotId,callback));
	}
	
	/**
	 * 检测广告数据是否有效，目前检测时间依据上次缓存时间间隔的时间，如果超过24小时则为无效，否则有效
	 * 
	 * @param ads
	 * @return true 数据无效 false 数据有效
	 */
	private boolean theVideoAdDataIsInvalid(VideoAds ads) {

		// A null argument counts as valid data.
		boolean isExp = false;
		if (ads != null) {
			long now = System.currentTimeMillis();
			long coustructTime = ads.getCoustructTime();
			// E.g. built 25 hours ago: 90,000,000 > 86,400,000, so the ad is expired.
			if (now - coustructTime > CACHE_DATA_EXPRISINE_TIME) {
				isExp = true;
			}
			LogPrinter.i("seantest", "cache video:检测临时缓存中的广告数据有效性 校验两个小时："
					+ (isExp ? "过期，广告数据无效" : "没过期， 广告数据有效"));
		}
		return isExp;

	}

	/**
	 * 获取SlotId中的一个缓存完整的视频广告
	 * 
	 * @param slotId
	 * @return
	 */
	public synchronized VideoAds getCacheVideoAd(int slotId) {

		VideoAds ret = null;
		// A slot not in the pool yields null.
		ArrayList<VideoAds> contain = mCacheVideoQueue.get(slotId);
		ArrayList<VideoAds> trushDataCache = new ArrayList<VideoAds>();
		if (contain != null) {
			for (int i = 0; i < contain.size(); i++) {
				VideoAds videoAds = contain.get(i);
				
				// Only the first VideoAd of each entry is considered; entries are only pooled by
				// this class when that list is non-empty.
				VideoAd videoAd = videoAds.getVideoAd().get(0);
				File file = new File(videoAd.getSavePath());
				// Expired entries are collected and removed after the scan.
				if (theVideoAdDataIsInvalid(videoAds)) {
					//数据过期，标记清理
					trushDataCache.add(videoAds);
				} else {
					//数据有效
					if (file.exists()) {
						//文件存在
						removeCacheDataFile(slotId);
						loadVideoAd(slotId);
						// Removing it from the list keeps the same ad from being handed out twice.
						ret = contain.remove(i);
						LogPrinter.i("Appcoach", "cache video: 获得缓存数据，准备播放");
						//获取文件 成功则更新缓存时间
						file.setLastModified(System.currentTimeMillis());
						break;
					}
				}

			}

			if (!trushDataCache.isEmpty()) {
				//清理缓存中的过期数据
				for (VideoAds vAd : trushDataCache) {
					contain.remove(vAd);
				}
			}

		}
		return ret;
	}

	/**
	 * Performs the same scan and expiry pruning as getCacheVideoAd but leaves the found entry in
	 * the list.
	 */
	private synchronized boolean findHasCacheFinish(int slotId) {
		boolean hasFinish = false;
		// An empty pool gives false without looking up the slot.
		if (mCacheVideoQueue != null && mCacheVideoQueue.size() > 0) {
			ArrayList<VideoAds> contain = mCacheVideoQueue.get(slotId);
			ArrayList<VideoAds> trushDataCache = new ArrayList<VideoAds>();
			if (contain != null) {
				Iterator<VideoAds> iterator = contain.iterator();
				while (iterator.hasNext()) {
					VideoAds videoAds = iterator.next();
					VideoAd videoAd = videoAds.getVideoAd().get(0);
					Log.i("seantest", "path : " + videoAd.getSavePath());
					File file = new File(videoAd.getSavePath());
					if (theVideoAdDataIsInvalid(videoAds)) {
						//检测数据时效性
						trushDataCache.add(videoAds);
						Log.i("seantest",
								"findHasCacheFinish: theVideoAdDataIsInvalid "
										+ "url : " + videoAd.getVideoUrl()
										+ " path :" + videoAd.getSavePath());
					} else {
						if (file.exists()) {
							Log.i("seantest", "downloadc video ");
							DownloadManager.getInstance(mContext).download(
									videoAd.getVideoUrl(),
									videoAd.getSavePath(), slotId);
							hasFinish = true;
							break;
						}
					}
				}

				if (!trushDataCache.isEmpty()) {
					for (VideoAds vAd : trushDataCache) {
						contain.remove(vAd);
					}
				}

			}
		}
		return hasFinish;
	}

	/**
	 * 检测SlotId中是否有已经缓存成功的视频
	 * 
	 * @param slotId
	 * @return
	 */
	public boolean hasVideoCacheReady(int slotId) {
		// Only reports; the caller must still call getCacheVideoAd to take the ad.
		boolean flag = false;
		if (findHasCacheFinish(slotId)) {
			LogPrinter.i("Appcoach", "cache video: 检测到有缓存数据，可播放视频");
			flag = true;
		}
		return flag;
	}

	/** 
	 * @Title: removeOverTimeFile 
	 * @Description: 删除超时的文件，如果超过处理时间的文件，则会被删除
	 * @param 
	 * @return void
	 */
	private void removeOverTimeFile() {

		// Only the cache directory's direct entries are examined; deletion happens after the scan
		// finishes.
		File cacheDir = new File(Constants.FileCacheContants.getVideoCacheDirPath());
		if (cacheDir.exists() && cacheDir.isDirectory()) {
			File[] cacheAry = cacheDir.listFiles();
			ArrayList<File> tempDel = new ArrayList<File>();
			for (File file : cacheAry) {
				long lastModified = file.lastModified();
				boolean canRemov = canRemove(lastModified);
				if (canRemov) {
					tempDel.add(file);
				}
			}
			for (File f : tempDel) {
				f.delete();
			}
		}

	}

	/** 
	 * @Title: removeLruFile 
	 * @Description: 剩余空间不足，删除最久没有使用的文件
	 * @param 
	 * @return void
	 */
	private void removeLruFile() {
		// Finds the single file with the smallest last-modified time and deletes it, so each call
		// frees at most one file; on a tie the strict comparison keeps the first one listed, e.g.
		// times 100, 50, 50 delete only the first 50.
		File cacheDir = new File(Constants.FileCacheContants.getVideoCacheDirPath());
		if (cacheDir.exists() && cacheDir.isDirectory()) {
			File[] cacheAry = cacheDir.listFiles();
			long maxValue = Long.MAX_VALUE;
			ArrayList<File> tempDel = new ArrayList<File>();
			for (File file : cacheAry) {
				long lastModified = file.lastModified();
				if (maxValue > lastModified) {
					maxValue = lastModified;
					tempDel.clear();
					tempDel.add(file);
				}
			}

			for (File f : tempDel) {
				f.delete();
			}

		}
	}

	/** 
	 * @Title: canRemove 
	 * @Description: 当前文件是否可以清除
	 * @param @param lastModified
	 * @param @return
	 * @return boolean
	 */
	private boolean canRemove(long lastModified) {
		// E.g. today day 40: a file last touched on day 24 gives 16 > 15 and is removable, one
		// from day 25 gives 15 and is kept.
		boolean canRemove = false;
		//按一年中的第几天比较，文件超过15天未使用则可删除
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(lastModified);
		int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
		if (currentDay - lastDay > FILE_AVLIBAL_TIME) {
			canRemove = true;
		}
		return canRemove;
	}

	/**
	 * 停止缓存
	 */
	public void stopCache() {
		// Only the flag changes; pooled ads and requests in flight are left as they are.
		mActive = false;
	}

	/**
	 * Adds nothing to VideoAdEngine; it gives this manager its own engine instance bound to
	 * mContext.
	 */
	private class VideoLoad extends VideoAdEngine {

		protected VideoLoad(Context context) {
			super(context);
		}

	}

	/**
	 * One instance per request, tied to the slot it was made for and to an optional listener that
	 * receives every outcome.
	 */
	private class ResponseCallback implements  IAdResponseCallback {

		private static final long NEED_AVAILABLE_SIZE = 100 * 1024 * 1024;
		private int mSlotId;
		private IAdResponseCallback listener;

		public ResponseCallback(int slotId) {
			mSlotId = slotId;
		}

		public ResponseCallback(int slotId, IAdResponseCallback listener) {
			this.mSlotId = slotId;
			this.listener = listener;
		}

		@Override
		public void onSuccess(Request request, Response response) {
			// 加入缓存池
			LogPrinter.e("seantest", "cache video: 请求数据成功");
			// Responses without a VideoAds model or with an empty ad list add nothing to the pool.
			if (response != null && response.model != null
					&& response.model instanceof VideoAds) {
				VideoAds ads = (VideoAds) response.model;
				ArrayList<VideoAd> videoAds = ads.getVideoAd();
				if (videoAds != null && videoAds.size() > 0) {
					VideoAd videoAd = videoAds.get(0);
					// The pooled entry is this same object, so the save path set just below is
					// also seen through the pool.
					pushAdDataToCachePool(mSlotId, ads);
					if (TextUtils.isEmpty(videoAd.getSavePath())) {
						String videoCachePath = FileUtils
								.getVideoFileCachePath(mContext,
										videoAd.getVideoUrl());
						videoAd.setSavePath(videoCachePath);
					}
					LogPrinter.e("Appcoach",
							"the cache video will download, save path = "
									+ videoAd.getSavePath());

					// The raw data is written so that a later init within 24 hours can rebuild the
					// pool from disk.
					if (!TextUtils.isEmpty(ads.originalData)) {
						saveAsDataToDisk(mSlotId, ads.originalData);
					}

					File file = new File(videoAd.getSavePath());
					// An existing file only gets its time refreshed and triggers pruning of old
					// files; no download is started.
					if (file.exists()) {
						//视频文件存在
						file.setLastModified(System.currentTimeMillis());
						CacheVideoManager.this.removeOverTimeFile();
						Log.i("seantest", "视频文件存在 结束!");
					} else {
						DownloadManager downloadManager = DownloadManager
								.getInstance(mContext);
						String videoUrl = videoAd.getVideoUrl();
						// A URL already being downloaded is not downloaded a second time.
						if (downloadManager.checkIsDownload(videoUrl)) {
							Log.i("seantest", "视频下载中 结束!");
						} else {
							//检测剩余存储空间是否低于100M, 低于则删除最久没有使用的文件
							long avaliableSizeStorage = Utils
									.getAvailableSizeStorage();
							// 100 * 1024 * 1024 = 104,857,600 bytes. Below that, the least recently
							// used file is deleted before the new download starts.
							if (avaliableSizeStorage < NEED_AVAILABLE_SIZE) {
								removeLruFile();
							}
							DownloadManager.getInstance(mContext).download(
									videoUrl, videoAd.getSavePath(), mSlotId);
						}
					}
				}
			}

			// Reached by every response: its video exists, is downloading or starts downloading, or
			// it had no usable ad.
			if (listener != null) {
				listener.onSuccess(request, response);
			}

		}

		@Override
		public void onFailure(Request request, int errorStatusCode,
				String errorMessage) {

			// A failure adds nothing to the pool and issues no retry.
			if (listener != null) {
				listener.onFailure(request, errorStatusCode, errorMessage);
			}

			LogPrinter.e("seantest", "cache video: 请求数据失败");
		}

	}

	/**
	 * 设置初始化预加载缓存池size
	 * 
	 * @param size
	 */
	public void setInitLoadCacheVideoSize(int size) {
		// Affects only slots requested after this call.
		mCachePoolSize = size;
	}

	/**
	 * Creates the slot's list if it is missing, so a response for an unregistered slot still adds
	 * the slot; duplicates are not checked.
	 */
	private synchronized void pushAdDataToCachePool(int slotId, VideoAds ads) {
		ArrayList<VideoAds> arrayList = mCacheVideoQueue.get(slotId);
		if (arrayList == null) {
			arrayList = new ArrayList<VideoAds>();
			mCacheVideoQueue.put(slotId, arrayList);
		}
		arrayList.add(ads);
	}


	/**
	 * 判断缓存池中是否存在指定的slotId对应的缓存数据。
	 * 缓存池中存在，代表着该SlotId的广告请求己经请求过。
	 * @param slotId 当前的SlotId
	 * @return true：存在，false：不存在
	 */
	public boolean slotIdExsitsInCachePool(int slotId) {
		// True once a slot is registered, even before any ad arrives.
		if (mCacheVideoQueue != null) {
			return mCacheVideoQueue.containsKey(slotId);
		}
		return false;
	}

	/**
	 * Runs on its own thread and overwrites the slot's file; its last-modified time becomes the
	 * freshness clock read by checkCacheAdDataIsInvalid.
	 */
	private void saveAsDataToDisk(final int slotId, final String data) {
		LogPrinter.i("Appcoach", "cache video: 保存广告数据到本地文件缓存中");
		final Context context = mContext;
		new Thread(new Runnable() {

			@Override
			public void run() {

				FileWriter writer = null;
				try {
					File file = new File(FileUtils.getVideoAdDataCachePath(
							context, slotId));
					writer = new FileWriter(file);
					writer.write(data);
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();

	}

	/**
	 * Deleting this file makes the slot's next registration go to the network.
	 */
	private void removeCacheDataFile(int slotId) {
		File file = new File(FileUtils.getVideoAdDataCachePath(mContext,
				slotId));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * A missing file counts as invalid; e.g. written 23 hours ago it stays valid, written 25 hours
	 * ago it is invalid.
	 */
	private boolean checkCacheAdDataIsInvalid(int slotId) {
		File file = new File(FileUtils
				.getVideoAdDataCachePath(mContext, slotId));
		if (!file.exists()) {
			return true;
		}
		long lastModified = file.lastModified();
		return System.currentTimeMillis() - lastModified > CACHE_DATA_EXPRISINE_TIME;
	}

	/**
	 * The pool entry appears only after the thread parses the file, so hasVideoCacheReady right
	 * after init can still return false; a read or parse failure leaves the slot empty and makes
	 * no network request.
	 */
	private void loadCacheAaData(final int slotId) {
		/**
		 * 从本地文件中读取上次缓存过的广告数据，如没读取上次缓存过的广告，无关紧要，增加了视频缓存的几率
		 **/
		final Context context = mContext;
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileInputStream inputStream = null;

				File file = new File(FileUtils.getVideoAdDataCachePath(
						context, slotId));

				try {
					inputStream = new FileInputStream(file);
					// The buffer is sized from available(), and a single read fills it with the
					// file's contents.
					byte[] buf = new byte[inputStream.available()];
					inputStream.read(buf);
					String data = new String(buf, "UTF-8");
					VideoAds ads = new VideoParser().parserXMLPULL(data);
					if (ads != null && ads.getVideoAd() != null
							&& ads.getVideoAd().size() > 0) {
						VideoAd videoAd = ads.getVideoAd().get(0);
						if (TextUtils.isEmpty(videoAd.getSavePath())) {
							videoAd.setSavePath(FileUtils
									.getVideoFileCachePath(context,
											videoAd.getVideoUrl()));
						}

						pushAdDataToCachePool(slotId, ads);

					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();
	}

}
