package yw.mz.game.b.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;

public class DBTool {
	private String TAG = "DBTool   ";
	private static DBTool dbTool;
	private Db dbs;
	public static String stateIsPlay = "1";
	public static String stateNoFilePathNoPlay = "2";
	public static String stateNoPlay = "0";
	public static String noVideo = "Video is null";

	private DBTool(Context context) {
		dbs = new Db(context);
	}

	public static DBTool getInstance(Context context) {
		if (dbTool == null) {
			dbTool = new DBTool(context);
		}
		return dbTool;
	}

	/**
	 * 插入数据库表 成功与否
	 */
	public boolean insert(ContentValues values, String ggids) {
		synchronized (dbs) {
			SQLiteDatabase dbsDb = dbs.getWritableDatabase();
			long result = -1;
			Debug.mPrintLog(TAG + "插入数据库的这条广告的id是=" + ggids);
			Cursor cursor = dbsDb.rawQuery("select * from ggTable1 where ggid =?", new String[] { ggids });
			if (cursor.getCount() > 0) {// 如果已经存在 删除重复
				result = dbsDb.delete("ggTable1", "ggid=?", new String[] { ggids });
				Debug.mPrintLog(TAG + "插入数据库的时候排重了的广告的id  i=" + ggids + "  修改后后返回int值=" + result);
			} else {
				Debug.mPrintLog(TAG + "数据库没有   id=" + ggids + "  的这条数据");
			}
			result = dbsDb.insert("ggTable1", null, values);

			dbsDb.close();// 关闭
			Debug.mPrintLog(TAG + "插入广告数据到数据库成功否=" + result);
			if (result > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 修改数据库中视频文件路径 根据广告id修改 成功与否
	 */
	public boolean updateFilePath(String filePath, String ggId) {
		synchronized (dbs) {

			SQLiteDatabase dbsDb = dbs.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("movie_files", filePath);// 保存视频文件路径
			int i = dbsDb.update("ggTable1", values, "ggid=?", new String[] { "" + ggId });// 修改指定广告id的数据
			Debug.mPrintLog(TAG + "改变数据库中数据状态成功否=" + i);// 讲返回指定的数据 值
			dbsDb.close();
			if (i <= 0) {// 修改失败
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * 修改数据库状态 根据广告id修改数据状态 成功与否
	 */
	public boolean updateState(String ggId, String states) {
		synchronized (dbs) {
			SQLiteDatabase db1 = dbs.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("states", states);// 将表的状态字段修改为是否播放
			int i = db1.update("ggTable1", values, "ggid=?", new String[] { "" + ggId });// 修改指定广告id的状态
			Debug.mPrintLog(TAG + "改变数据库中数据状态成功否=" + i);// 讲返回指定的数据 值
			db1.close();
			if (i <= 0) {// 修改失败
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * 清空数据库中的所有广告数据
	 */
	public boolean deleteAll() {
		synchronized (dbs) {
			SQLiteDatabase db1 = dbs.getWritableDatabase();
			int deleted = db1.delete("ggTable1", null, null);
			Debug.mPrintLog(TAG + "清空数据库状态成功否=" + deleted);
			if (deleted > 0) {
				return true;
			} else
				return false;
		}

	}

	/**
	 * 查询数据库并生成MZBeanData对象
	 */
	public MZBeanData getDateToBean() {
		synchronized (dbs) {
			SQLiteDatabase db = dbs.getReadableDatabase();
			MZBeanData mzDate;
			Cursor cursor = db.rawQuery("select * from ggTable1", null);
			while (cursor.moveToNext()) {// 循环登查询出结果
				mzDate = new MZBeanData();
				String id1 = cursor.getString(cursor.getColumnIndex("ggid"));
				String style1 = cursor.getString(cursor.getColumnIndex("style"));
				String vdPauseStatus1 = cursor.getString(cursor.getColumnIndex("vdPauseStatus"));
				String vdPich5Url1 = cursor.getString(cursor.getColumnIndex("vdPich5Url"));
				String vdUrl1 = cursor.getString(cursor.getColumnIndex("vdUrl"));
				String appName1 = cursor.getString(cursor.getColumnIndex("appName"));
				String appPackageName1 = cursor.getString(cursor.getColumnIndex("appPackageName"));

				String movie_files1 = cursor.getString(cursor.getColumnIndex("movie_files"));
				String states1 = cursor.getString(cursor.getColumnIndex("states"));
				Debug.mPrintLog("======================================================查询数据是 start==========================================================");
				Debug.mPrintLog(TAG + "数据库查询出来的数据是id1=" + id1 + "\n   style1=" + style1 + "\n   vdPauseStatus1=" + vdPauseStatus1
						+ "\n   vdPich5Url1=" + vdPich5Url1 + "\n   vdUrl1=" + vdUrl1 + "\n   appName1=" + appName1
						+ "\n   appPackageName1=" + appPackageName1);
				Debug.mPrintLog(TAG + "此处查询数据库部分日志：\n movie_file=" + movie_files1 + "\n  states=" + states1);
				Debug.mPrintLog("======================================================查询数据是 end==========================================================");

				if (stateNoPlay.equals(states1)) {
					mzDate.setId(id1);
					mzDate.setStyle(style1);
					mzDate.setVdPauseStatus(vdPauseStatus1);
					mzDate.setVdPich5Url(vdPich5Url1);
					mzDate.setVdUrl(vdUrl1);
					mzDate.setAppName(appName1);
					mzDate.setAppPackageName(appPackageName1);
					mzDate.setMovie_files(movie_files1);
					mzDate.setStatess(states1);
					Debug.mPrintLog(TAG + "数据库查询出来的数据++++++" + mzDate.getVdPich5Url());
					PubBean.getInstance().setGgId(id1);
					return mzDate;
				}
			}
			cursor.close();
			db.close();
			return null;
		}

	}

	/**
	 * 判断本地至少存在2个视频和数据库没有播放的至少属于他们的广告id
	 */
	public boolean IfTwoInfors(Context mcontext) {
		int TWO = 0;
		File file = new File(constant.getMovePath(mcontext));
		if (!file.exists()) {
			Debug.mPrintLog(TAG + "IfTwoInfors文件夹不存在");
			return false;
		} else {
			synchronized (dbs) {
				Debug.mPrintLog(TAG + "IfTwoInfors文件夹存在，查询视频文件是否存在");
				SQLiteDatabase db = dbs.getReadableDatabase();
				Cursor cursor = db.rawQuery("select * from ggTable1", null);
				while (cursor.moveToNext()) {// 循环登查询出结果
					int numid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ggid")));
					String movie_files1 = cursor.getString(cursor.getColumnIndex("movie_files"));
					String states1 = cursor.getString(cursor.getColumnIndex("states"));
					Debug.mPrintLog(TAG + "IfTwoInfors movie_files=" + movie_files1);
					File filesile = new File(movie_files1);
					Debug.mPrintLog(TAG + "IfTwoInfors 广告id=" + numid);

					if (filesile.exists() && DBTool.stateNoPlay.equals(states1)) {
						Debug.mPrintLog(TAG + "IfTwoInfors 视频存在并且没有播放" + movie_files1);
						TWO++;
					}
					if (TWO < 2) {
						continue;
					} else {
						break;
					}
				}
				Debug.mPrintLog(TAG + "IfTwoInfors TWO=" + TWO);
				cursor.close();
				db.close();
			}

		}
		if (TWO >= 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断本地是否存在这个包名
	 */
	public boolean hasPackage(String packages) {
		SQLiteDatabase db1 = dbs.getReadableDatabase();
		Cursor cursor = db1.rawQuery("select * from ggTable1 where appPackageName = ?",
				new String[] { packages.trim() });
		Debug.mPrintLog(TAG + " 判断本地数据中是否有这个包名 若大于零则有 有否：" + cursor.getCount());
		if (cursor.getCount() > 0) {
			// 存在
			cursor.close();
			db1.close();
			return true;
		} else {
			cursor.close();
			db1.close();
			return false;
		}
	}

	/***
	 * 使用id删除某条数据
	 */
	public boolean remoeById(String ggId) {
		synchronized (dbs) {
			SQLiteDatabase db1 = dbs.getWritableDatabase();
			int deleted = db1.delete("ggTable1", "ggid=?", new String[] { ggId });
			Debug.mPrintLog(TAG + "删除某条数据库状态成功否=" + deleted);
			db1.close();
			if (deleted <= 0) {// 删除失败
				return false;
			} else {
				return true;
			}
		}
	}

}
