/*
 * Wraps one SQLite database with four tables. The ads, configs and tags tables are each replaced
 * wholesale from server data; the cities table is filled once from a bundled text file when the
 * database is first created. Every instance borrows a static OpenHelper that is rebuilt only when
 * the application context changes, so many short-lived DatabaseHelper objects share one
 * connection. Reads go through cursors that are closed in finally blocks and copied into entity
 * objects; writes run inside transactions, so a failed replacement leaves the old rows in place.
 */
package com.lanrarel.qbaby.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrarel.qbaby.entity.Ad;
import com.lanrarel.qbaby.entity.Cities;
import com.lanrarel.qbaby.entity.City;
import com.lanrarel.qbaby.entity.Config;
import com.lanrarel.qbaby.entity.Tag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：广告、配置、日志标签和城市表。
 * 每次调用都会new一个DatabaseHelper（UI线程和后台线程都有），它们共用同一个SQLiteOpenHelper，
 * 所以只有一个数据库连接。城市表在建库时从assets/cities.txt导入（每行：id,name,f_name,isCity,isMuni）。
 */
public class DatabaseHelper {

	private static final String DB_NAME = "qbaby.db";

	private static final int DB_VERSION = 1;

	private static final String CITY_FILE = "cities.txt";

	/**
	 * Guarded by the class lock in the constructor; together with sharedContext it decides whether
	 * the existing helper can be reused.
	 */
	private static OpenHelper sharedHelper;

	private static Context sharedContext;

	private final OpenHelper helper;

	public DatabaseHelper(Context context) {
		Context app = context.getApplicationContext();
		synchronized (DatabaseHelper.class) {
			// 同一个应用对象共用一个helper（测试中每次都是新的应用对象）
			if (sharedHelper == null || sharedContext != app) {
				if (sharedHelper != null) {
					sharedHelper.close();
				}
				sharedHelper = new OpenHelper(app);
				sharedContext = app;
			}
			helper = sharedHelper;
		}
	}

	static class OpenHelper extends SQLiteOpenHelper {

		private Context context;

		OpenHelper(Context context) {
			// Raising DB_VERSION makes onUpgrade drop and rebuild every table, so the local ads,
			// configs and tags are gone until the server sends them again.
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE ads (name TEXT, url TEXT, picUrl TEXT, type INTEGER)");
			db.execSQL("CREATE TABLE configs (name TEXT, value TEXT)");
			db.execSQL("CREATE TABLE tags (id INTEGER, name TEXT, fId INTEGER)");
			db.execSQL("CREATE TABLE cities (id INTEGER, name TEXT, f_name TEXT, isCity INTEGER, isMuni INTEGER)");
			// SQLiteOpenHelper runs onCreate inside a transaction, so if the file cannot be read
			// the exception rolls the tables back and onCreate runs again on the next open.
			loadCities(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS ads");
			db.execSQL("DROP TABLE IF EXISTS configs");
			db.execSQL("DROP TABLE IF EXISTS tags");
			db.execSQL("DROP TABLE IF EXISTS cities");
			onCreate(db);
		}

		// 导入随应用发布的城市数据
		private void loadCities(SQLiteDatabase db) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(CITY_FILE), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// Each line must have five comma-separated fields, with numbers in the
						// first, fourth and fifth; a shorter line or a non-number throws, which
						// aborts the whole import, and a comma inside a name would shift the
						// fields.
						String[] f = line.split(",");
						db.execSQL("INSERT INTO cities (id, name, f_name, isCity, isMuni) VALUES (?, ?, ?, ?, ?)",
								new Object[] { Integer.valueOf(f[0]), f[1], f[2],
										Integer.valueOf(f[3]), Integer.valueOf(f[4]) });
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException("cannot read assets/" + CITY_FILE, e);
			}
		}
	}

	/**
	 * 某类广告：0 启动页图片，1 首页图片广告，2 首页文字提示。没有时返回空列表。
	 */
	public List<Ad> getAds(int type) {
		List<Ad> ads = new ArrayList<Ad>();
		// The type is bound as text; the INTEGER affinity of the column converts it back to a
		// number for the comparison.
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT name, url, picUrl, type FROM ads WHERE type = ? ORDER BY rowid",
				new String[] { String.valueOf(type) });
		try {
			while (c.moveToNext()) {
				Ad ad = new Ad();
				ad.setName(c.getString(0));
				ad.setUrl(c.getString(1));
				ad.setPicUrl(c.getString(2));
				ad.setType(c.getInt(3));
				ads.add(ad);
			}
		} finally {
			c.close();
		}
		return ads;
	}

	/**
	 * 用服务器给的广告替换全部广告；null当作空列表。
	 */
	public void updateAds(List<Ad> ads) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so readers never see a
			// half-replaced list; the rows keep the list order through rowid, which getAds depends
			// on.
			db.execSQL("DELETE FROM ads");
			if (ads != null) {
				for (Ad ad : ads) {
					db.execSQL("INSERT INTO ads (name, url, picUrl, type) VALUES (?, ?, ?, ?)",
							new Object[] { ad.getName(), ad.getUrl(), ad.getPicUrl(), ad.getType() });
				}
			}
			// Without this call, endTransaction rolls everything back, including the delete.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 用服务器给的配置替换全部配置；null当作空列表。
	 */
	public void updateConfigs(List<Config> configs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM configs");
			if (configs != null) {
				for (Config config : configs) {
					db.execSQL("INSERT INTO configs (name, value) VALUES (?, ?)",
							new Object[] { config.getName(), config.getValue() });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 用服务器给的标签替换全部标签；null当作空列表。
	 */
	public void updateTags(List<Tag> tags) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM tags");
			if (tags != null) {
				for (Tag tag : tags) {
					db.execSQL("INSERT INTO tags (id, name, fId) VALUES (?, ?, ?)",
							new Object[] { tag.getId(), tag.getName(), tag.getfId() });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 全部标签，按保存顺序；没有时返回空列表。
	 */
	public List<Tag> getTags() {
		List<Tag> tags = new ArrayList<Tag>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT id, name, fId FROM tags ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				Tag tag = new Tag();
				tag.setId(c.getInt(0));
				tag.setName(c.getString(1));
				tag.setfId(c.getInt(2));
				tags.add(tag);
			}
		} finally {
			c.close();
		}
		return tags;
	}

	/**
	 * 按名字找可选的城市（直辖市或城市，isCity=1）；没有时返回null。
	 */
	public City getCity(String name) {
		// When names repeat, only the first row in file order is returned, because of ORDER BY
		// rowid LIMIT 1.
		List<City> list = queryCities("SELECT id, name, f_name, isCity, isMuni FROM cities"
				+ " WHERE name = ? AND isCity = 1 ORDER BY rowid LIMIT 1",
				new String[] { name });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 第一级列表：直辖市（isMuni=1）和省（isCity=0, isMuni=0）。
	 */
	public Cities getCities() {
		// A row qualifies either as a municipality or as a province that is not a city, so the
		// first level mixes both in file order.
		return toCities(queryCities("SELECT id, name, f_name, isCity, isMuni FROM cities"
				+ " WHERE isMuni = 1 OR isCity = 0 ORDER BY rowid", null));
	}

	/**
	 * 某个省下的城市。
	 */
	public Cities getCities(String fName) {
		// Matches the parent by name, not by id, so children are found through the f_name text
		// exactly as written in the file.
		return toCities(queryCities("SELECT id, name, f_name, isCity, isMuni FROM cities"
				+ " WHERE f_name = ? AND isCity = 1 ORDER BY rowid",
				new String[] { fName }));
	}

	private List<City> queryCities(String sql, String[] args) {
		List<City> list = new ArrayList<City>();
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				City city = new City();
				city.setId(c.getInt(0));
				city.setName(c.getString(1));
				city.setF_name(c.getString(2));
				city.setIsCity(c.getInt(3));
				city.setIsMuni(c.getInt(4));
				list.add(city);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private Cities toCities(List<City> list) {
		Cities cities = new Cities();
		cities.setCities(list);
		// totalCount always equals the list size here; an empty result gives an empty list and 0,
		// never null.
		cities.setTotalCount(list.size());
		return cities;
	}
}
