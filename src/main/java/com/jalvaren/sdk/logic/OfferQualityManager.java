/*
 * Collects offer JSON records in a cache file and uploads them at most about once a day.
 * buildSingleOfferJsonData reads the file, appends a record to its "redirect" array and rewrites
 * the whole file. uploadOfferQualityLog checks a last-upload time kept in SharedPreferences, then
 * posts the cached JSON through HttpUtil. On success mCallback stores the new time and deletes the
 * file. cacheDir is static but set only by the constructor, so getInstance must run before the
 * static cache methods.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.LogPrinter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferQualityManager {
	
	private static final String TAG = "OfferQuality";

	private final static boolean DEBUG = true;

	private static OfferQualityManager mInstance = null;

	private Context mContext = null;

	private static String cacheDir = null;

	private static final String OFFER_CACHE_NAME = "offer.c";

	private static final String OFFER_PREFERENCES = "offerupload";

	private static final String OFFER_PREFERENCES_KEY = "uploadlasttime";

	/**
	 * 上传时间间隔
	 */
	private static final long UPLOAD_INTERVAL = 1 * 24 * 60 * 60* 1000;

	@SuppressWarnings("unused")
	private static final long UPLOAD_MAX_INTERVAL = 7 * 24 * 60 * 60  * 1000;

	private static final String OFFER_UPLOAD_URL = "https://collect.adsdk.example/sdk/ad/redirect";

	public static OfferQualityManager getInstance(Context context) {
        if(mInstance == null)
        	mInstance = new OfferQualityManager(context);
    	return mInstance;
    }

	/**
	 * On failure nothing changes, so the file and old timestamp stay and the next
	 * uploadOfferQualityLog call retries.
	 */
	private HttpUtil.Callback mCallback = new HttpUtil.Callback() {

		@Override
		public void onSuccess(Request request,Response response) {

			SharedPreferences sf = mContext
					.getSharedPreferences(OFFER_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			long now_time = System.currentTimeMillis();
			// Recording the time here restarts the one-day wait from the last successful upload.
			editor.putLong(OFFER_PREFERENCES_KEY, now_time);
			editor.commit();
			
			File cacheFile = new File(cacheDir, OFFER_CACHE_NAME);
			if (cacheFile.exists()) {
				// the uploaded records are not kept, so none is sent twice
				cacheFile.delete();
			}
			
		}

		@Override
		public void onFailure(Request request,int errorCode, String message) {
		}
	};

	private OfferQualityManager(Context mContext) {
		this.mContext = mContext;
		this.cacheDir = Constants.FileCacheContants.getOfferQualityCacheDirPath();
	}

	/**
	 * 构建单个offer json数据
	 * 
	 * @param jsonObject
	 *            单个offer json
	 */
	public static void buildSingleOfferJsonData(JSONObject jsonObject) {

		// Read-modify-write of the whole file: the new record goes to the end of the existing
		// array, or starts a new one-element array.
		JSONObject rootObject = new JSONObject();
		JSONArray jsonArray;
		try {
			//读取原来数据
			JSONObject cacheJson = readOfferJsonDataFromFile(cacheDir,
					OFFER_CACHE_NAME);
			// A missing, unreadable or unparsable file gives null here, so the old contents are
			// replaced by just the new record.
			if (cacheJson != null && cacheJson.has("redirect")) {
				jsonArray = cacheJson.getJSONArray("redirect");
				jsonArray.put(jsonObject);
				rootObject.put("redirect", jsonArray);
			} else {
				jsonArray = new JSONArray();
				jsonArray.put(jsonObject);
				rootObject.put("redirect", jsonArray);
			}
			
			//写入文件
			saveOfferJsonDataToFile(rootObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除文件缓存
	 */
	public static void clearOfferCacheData() {
		File cacheFile = new File(cacheDir, OFFER_CACHE_NAME);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
	}

	/**
	 * Replaces the cache file's contents; writeDataToFile creates the file when it is missing.
	 */
	public static void saveOfferJsonDataToFile(String offerJson) {
		writeDataToFile(offerJson);
	}

	protected static JSONObject readOfferJsonDataFromFile(String filePath,
			String fileName) {
		File file = new File(filePath, fileName);
		// Returns null when the file is absent or when reading or JSON parsing throws; the bytes
		// are decoded with the platform default charset.
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				String jsonString = new String(buffer);
				return new JSONObject(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	public void uploadOfferQualityLog() {
		boolean canUpload = checkFileUpdateTimeRange(mContext, OFFER_PREFERENCES,
				OFFER_PREFERENCES_KEY, UPLOAD_INTERVAL);

		// The whole cached object is sent as one string, with "redirect" as its array key.
		if (canUpload) {
			Request request = new Request();
			ArrayList<String> offerStringList = new ArrayList<String>();
			JSONObject offerJsonObject = readOfferJsonDataFromFile(cacheDir,OFFER_CACHE_NAME);
			// With no cache file nothing is sent and the stored time is not updated.
			if(offerJsonObject != null){
				LogPrinter.i(TAG, "Offer quality upload, data:" + offerJsonObject.toString());
				offerStringList.add(offerJsonObject.toString());
				request.method = 2;
				request.url = OFFER_UPLOAD_URL;
				request.data = offerStringList;
				request.listener = mCallback;
				request.header = new HashMap<String, String>();
				request.header.put("Content-Type", "application/json");  
				request.header.put("Accept", "application/json"); 
				request.header.put("Charset", "UTF-8"); 

				// The result is delivered to mCallback through request.listener.
				HttpUtil.getInstance().request(mContext,request);
			}
		}
	}

	private boolean checkFileUpdateTimeRange(Context context,
			String preferences, String key, long offset) {
		boolean ret = false;
		SharedPreferences sf = context.getSharedPreferences(preferences,
				Context.MODE_PRIVATE);
		if (sf != null) {
			long last_time = 0;
			long now_time = 0;
			now_time = System.currentTimeMillis();
			// Example: with a stored time T and now at T + 86,400,000, the difference equals the
			// offset, so the check returns true.
			if (sf.contains(key)) {
				last_time = sf.getLong(key, now_time);
				long during_time_range = now_time - last_time;
				if (during_time_range >= offset) {
					ret = true;
				}
			} else {
				// On the first check the current time is stored and false is returned, so the
				// first upload waits at least one full interval.
				SharedPreferences.Editor editor = sf.edit();
				editor.putLong(key, now_time);
				editor.commit();
			}
		}

		return ret;
	}
	
	private static void writeDataToFile(String value) {
		// An empty string leaves the existing file untouched.
		if(!value.isEmpty()){
			BufferedWriter fw = null;
			try{
				File file=new File(cacheDir,OFFER_CACHE_NAME);   
				if(!file.exists()){
					file.createNewFile();
				}
				
				// the value is the full merged JSON, so the file is replaced rather than appended to
				fw = new BufferedWriter(new OutputStreamWriter(  
						new FileOutputStream(file,false)));  
				fw.write(value);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
