/*
 * Wraps one lazily opened SQLite connection from the application's helper and runs raw SQL through
 * it. Write methods open, execute and close again, while queries open and hand back a live Cursor
 * that the caller reads and closes. It also loads province, city and region rows into bean lists,
 * and can fill those tables from an asset script in a single transaction. The connection is shared
 * state: open() reuses it while it is non-null and close() sets it to null, so each open/close
 * pair gets the database from the helper again.
 */
package com.brinetro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.Area;
import com.brinetro.bean.City;
import com.brinetro.bean.Province;
import com.brinetro.util.Contacts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <dl>
 * <dd>Description:数据库连接类</dd>
 * </dl>
 */
public class SQLHandle {

	/**
	 * The current connection, or null when closed; each method that uses it either calls open()
	 * first or expects a caller to have done so.
	 */
	private SQLiteDatabase sda;

	/**
	 * Gets a connection only when none is held; if a writable database cannot be obtained, it
	 * falls back to a readable one.
	 */
	public void open() {
		if (sda == null) {
			try {
				sda = MyApplication.getDBHelper().getWritableDatabase();
			} catch (SQLiteException e) {
				sda = MyApplication.getDBHelper().getReadableDatabase();
			}
		}
	}

	/**
	 * Closes the connection and sets the field to null so the next open() asks the helper again.
	 */
	public void close() {
		if (sda != null) {
			sda.close();
			sda = null;
		}
	}

	/**
	 * The context argument is not used; the connection comes from MyApplication's helper.
	 */
	public SQLHandle(Context context) {
	}

	/**
	 * 新增
	 * 
	 * @param sql
	 * @param values
	 * @return
	 */
	public int insert(String sql, Object[] values) {
		// Returns 1 on success; on an SQLException it returns the exception's hash code instead,
		// and the finally block closes the connection on both paths.
		open();
		try {
			sda.execSQL(sql, values);
		} catch (SQLException sqle) {
			return sqle.hashCode();
		} finally {
			close();
		}
		return 1;
	}

	/**
	 * 更新
	 * 
	 * @param sql
	 * @param value
	 * @return
	 */
	public int update(String sql, Object[] value) {
		open();
		try {
			sda.execSQL(sql, value);
		} catch (SQLException sqle) {
			return sqle.hashCode();
		} finally {
			close();
		}
		return 1;
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 * @param value
	 * @return
	 */
	public Cursor findQuery(String sql, String[] value) {
		open();
		// The connection stays open and the returned Cursor reads from it, so the caller closes
		// the Cursor and should finish with it before calling a write method, which closes the
		// connection.
		return sda.rawQuery(sql, value);
	}

	/**
	 * Needs an already open connection because it does not call open(). When several rows share
	 * the name, the last one read wins; with no match it returns Contacts.cityId.
	 */
	public String queryCityIdForCity(String city) {
		String cityid = null;
		String sqlString = "select CITY_ID from D_CITY where CITY_NAME = ?";
		Cursor cursor = sda.rawQuery(sqlString, new String[] { String.valueOf(city) });
		while (cursor.moveToNext()) {
			cityid = cursor.getString(cursor.getColumnIndex("CITY_ID"));
		}
		if (cityid == null) {
			cityid = Contacts.cityId;
		}
		return cityid;
	}

	/**
	 * Like queryCityIdForCity, it uses the connection without opening it and keeps the last
	 * matching row.
	 */
	public String queryCityNameForCityId(String cityId) {
		String cityname = null;
		String sqlString = "select CITY_Name from D_CITY where CITY_ID = ?";
		Cursor cursor = sda.rawQuery(sqlString, new String[] { String.valueOf(cityId) });
		while (cursor.moveToNext()) {
			cityname = cursor.getString(cursor.getColumnIndex("CITY_NAME"));
		}
		if (cityname == null) {
			cityname = Contacts.cityId;
		}
		return cityname;
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor findQuery(String sql) {
		open();
		return sda.rawQuery(sql, null);
	}

	/**
	 * 删除全部
	 * 
	 * @param sql
	 */
	public void deleteAll(String sql) {
		open();
		// Runs the statement with no bind arguments and lets any SQLException reach the caller.
		sda.execSQL(sql);
		close();
	}

	/**
	 * 删除一个
	 * 
	 * @param sql
	 * @param values
	 * @return
	 */
	public int deleteOne(String sql, int values) {
		open();
		// Wraps the single int as the only bind argument, so the sql is expected to hold one
		// placeholder.
		Object[] value = { values };
		try {
			sda.execSQL(sql, value);
		} catch (SQLException sqle) {
			return sqle.hashCode();
		} finally {
			close();
		}
		return 1;
	}

	/**
	 * 查询数据库总行数
	 * 
	 * @param sql
	 * @return
	 */
	public int rowCount(String sql) {
		open();
		// findQuery opens the connection itself; the count covers the whole result set, so a query
		// returning 12 rows gives 12.
		Cursor cursor = findQuery(sql);
		return cursor.getCount();
	}

	// 判断表中是否有数据
	public boolean dataIsNull() {
		open();
		boolean flag;
		String sql_province = "select PROVINCE_ID from D_PROVINCE";
		String sql_city = "select CITY_ID from D_CITY";
		String sql_area = "select REGION_ID from D_REGION";
		Cursor c_province = sda.rawQuery(sql_province, null);
		Cursor c_city = sda.rawQuery(sql_city, null);
		Cursor c_area = sda.rawQuery(sql_area, null);
		// True means data is present: the result is true only when all three tables each have at
		// least one row, so filled provinces and cities with empty regions give false.
		if (c_province.getCount() > 0 && c_city.getCount() > 0
				&& c_area.getCount() > 0) {
			flag = true;
			c_province.close();
			c_city.close();
			c_area.close();
		} else {
			flag = false;
			c_province.close();
			c_city.close();
			c_area.close();
		}
		return flag;
	}

	// 在一个事务中逐行执行assets中的SQL脚本
	public boolean initRetailData(String fileName,Context mContext) {
		open();
		InputStream in = null;
		BufferedReader bufferedReader = null;
		boolean bisSuccess = false;
		try {
			in = mContext.getAssets().open(fileName);
			bufferedReader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
			// Every statement runs inside this transaction, and endTransaction in the finally
			// block commits only if setTransactionSuccessful was reached, so one failing line
			// rolls back all earlier lines.
			sda.beginTransaction();
			String sqlUpdate = null;
			while ((sqlUpdate = bufferedReader.readLine()) != null) {
				// Each kept line must be one complete statement. Lines that are empty, only
				// spaces, or exactly "-- GO" are skipped; a line such as "  -- GO" with leading
				// spaces does not match and is sent to execSQL.
				if (sqlUpdate != null && !TextUtils.isEmpty(sqlUpdate)
						&& !"-- GO".equals(sqlUpdate)
						&& !"".equals(sqlUpdate.trim())
						&& !"".equals(sqlUpdate.replace(" ", ""))) {
					sda.execSQL(sqlUpdate);
				}
			}
			sda.setTransactionSuccessful();
			bufferedReader.close();
			in.close();
			bisSuccess = true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			bisSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			bisSuccess = false;
		} finally {
			sda.endTransaction();
		}
		return bisSuccess;
	}

	/**
	 * Each field holds the last list built by the matching getter; every call replaces it with a
	 * fresh list.
	 */
	List<Province> provincedatas;
	List<City> citydatas;
	List<Area> areadatas;

	// 获取省
	public List<Province> getProvincedata() {
		String sql = "select PROVINCE_ID,PROVINCE_NAME,PROVINCE_SHORT_NAME from D_PROVINCE";
		// findQuery opens the connection and the Cursor is read to its end here, mapping each row
		// column by column onto a Province.
		Cursor cursor = findQuery(sql);
		provincedatas = new ArrayList<Province>();
		while (cursor.moveToNext()) {
			Province provincedata = new Province();
			provincedata.setProvinceId(cursor.getString(cursor
					.getColumnIndex("PROVINCE_ID")));
			provincedata.setProvinceName(cursor.getString(cursor
					.getColumnIndex("PROVINCE_NAME")));
			provincedata.setShortName(cursor.getString(cursor
					.getColumnIndex("PROVINCE_SHORT_NAME")));
			provincedatas.add(provincedata);
		}
		return provincedatas;
	}

	// 获取城市
	public List<City> getCitydata() {
		String sql = "select CITY_ID,PROVINCE_ID,CITY_NAME from D_CITY";
		// Same pattern as getProvincedata, giving one City per D_CITY row.
		Cursor cursor = findQuery(sql);
		citydatas = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City citydata = new City();
			citydata.setCityId(cursor.getString(cursor.getColumnIndex("CITY_ID")));
			citydata.setProvinceId(cursor.getString(cursor.getColumnIndex("PROVINCE_ID")));
			citydata.setCityName(cursor.getString(cursor.getColumnIndex("CITY_NAME")));
			citydatas.add(citydata);
		}
		return citydatas;
	}

	// 获取区
	public List<Area> getAreadata() {
		String sql = "select REGION_ID,CITY_ID,REGION_NAME from D_REGION";
		// Same pattern again, giving one Area per D_REGION row.
		Cursor cursor = findQuery(sql);
		areadatas = new ArrayList<Area>();
		while (cursor.moveToNext()) {
			Area areadata = new Area();
			areadata.setAreaId(cursor.getString(cursor.getColumnIndex("REGION_ID")));
			areadata.setCityId(cursor.getString(cursor.getColumnIndex("CITY_ID")));
			areadata.setName(cursor.getString(cursor.getColumnIndex("REGION_NAME")));
			areadatas.add(areadata);
		}
		return areadatas;
	}

}
