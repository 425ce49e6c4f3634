/*
 * Creates and versions the local database file. onCreate makes two search log tables plus the
 * province, city and region tables; onUpgrade drops all five and calls onCreate again.
 */
package com.brinetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <dl>
 * <dd>Description:数据库连接类</dd>
 * </dl>
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	private static String DBNAME = "fanke.db";
	/**
	 * Raising this number runs onUpgrade on existing installs, which discards every stored row,
	 * including search logs and loaded region data.
	 */
	private static int VERSION = 3;

	public SQLiteHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Log_Search_street(id integer primary key autoincrement, streetText varchar(60), type varchar(60))");
		db.execSQL("CREATE TABLE IF NOT EXISTS Log_Search(id integer primary key autoincrement, searchText varchar(60), type varchar(60), typeName varchar(60))");
		// The three region tables have no keys or constraints, so loading the same script twice
		// stores duplicate rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS D_PROVINCE(PROVINCE_ID varchar(60), PROVINCE_NAME varchar(60),PROVINCE_SHORT_NAME varchar(60))");
		db.execSQL("CREATE TABLE IF NOT EXISTS D_CITY(CITY_ID varchar(60) , PROVINCE_ID varchar(60), CITY_NAME varchar(60))");
		db.execSQL("CREATE TABLE IF NOT EXISTS D_REGION (REGION_ID varchar(60) , CITY_ID varchar(60), REGION_NAME varchar(60))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP table if exists Log_Search_street");
		db.execSQL("DROP table if exists Log_Search");
		db.execSQL("DROP table if exists D_PROVINCE");
		db.execSQL("DROP table if exists D_CITY");
		db.execSQL("DROP table if exists D_REGION");
		onCreate(db);
	}

}
