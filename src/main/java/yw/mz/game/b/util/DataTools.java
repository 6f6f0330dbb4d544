/*
 * A process-wide wrapper over the private SharedPreferences file mz_data. getInstance builds it
 * once, and each typed get/set pair either reads a key with a default or writes it.
 */
package yw.mz.game.b.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数据保存工具类: the ad layer's values in one SharedPreferences file.
 */
public class DataTools {

	private static DataTools dataTools;
	private SharedPreferences sp;

	private DataTools(Context context) {
		// The application context is kept, so the singleton holds no activity even when it is
		// built from one.
		sp = context.getApplicationContext().getSharedPreferences("mz_data", Context.MODE_PRIVATE);
	}

	public static synchronized DataTools getInstance(Context context) {
		if (dataTools == null) {
			dataTools = new DataTools(context);
		}
		return dataTools;
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		// apply makes the value visible to the getters at once and writes the file in the
		// background.
		sp.edit().putLong(key, value).apply();
	}

	public boolean getBool(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBool(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	/**
	 * 判断时间是否是今天: the day of the time and today, both as local dates
	 */
	public boolean IsToday(long time) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Formatting and then parsing drops the time of day in the default time zone, so equal
		// dates mean the same calendar day; for example, 23:59 yesterday and 00:01 today give
		// false.
		Date today = format.parse(format.format(new Date()));
		Date day = format.parse(format.format(new Date(time)));
		return today.equals(day);
	}
}
