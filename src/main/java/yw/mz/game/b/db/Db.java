package yw.mz.game.b.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告数据库: table ggTable1 holds the house ads the game server sent, one row each, with the
 * path of the downloaded video (movie_files) and whether it was played (states, see DBTool).
 */
public class Db extends SQLiteOpenHelper {

	private static final String DB_NAME = "mz_gg.db";
	private static final int VERSION = 1;

	public Db(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ggTable1 (_id integer primary key autoincrement, ggid text, style text,"
				+ " vdPauseStatus text, vdPich5Url text, vdUrl text, appName text, appPackageName text,"
				+ " movie_files text, states text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists ggTable1");
		onCreate(db);
	}
}
