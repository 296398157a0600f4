/*
 * Keeps the SDK's local SQLite data: user messages plus the third-party login and register
 * options, adverts and menu items that initialization loads. Each row holds the object's Gson
 * JSON, and some tables add columns that queries filter on. Callers get one shared instance from
 * getInstance, and close releases it. Save methods write inside a transaction, and reads turn the
 * JSON back into objects in id order.
 */
package com.dorrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK的本地数据库：用户的消息，以及初始化得到的第三方登录/注册方式、广告和菜单按钮。
 * 每行保存对象的JSON，以及查询用到的列。
 */
public class DatabaseUtil {

	private static final String DB_NAME = "dorrevik_sdk.db";

	private static final int DB_VERSION = 1;

	private static final String T_MESSAGE = "message";

	private static final String T_THIRD_LOGIN = "third_login";

	private static final String T_THIRD_REGIST = "third_regist";

	private static final String T_ADVERT = "advert";

	private static final String T_MENU_ITEM = "menu_item";

	/**
	 * Shared instance, created on first getInstance and set back to null by close, so the next
	 * getInstance builds a new helper.
	 */
	private static DatabaseUtil sInstance;

	private final Gson gson = new Gson();

	private final SQLiteOpenHelper helper;

	private DatabaseUtil(Context context) {
		// The helper opens the database file only on the first getWritableDatabase or
		// getReadableDatabase call, and onCreate runs when the file does not exist yet.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// Message ids come from the messages themselves, without AUTOINCREMENT, so saving
				// a message whose id is already stored replaces that row.
				db.execSQL("CREATE TABLE " + T_MESSAGE + " (id INTEGER PRIMARY KEY, json TEXT)");
				// Login and register rows get increasing ids, so reads return them in the order
				// they were saved.
				db.execSQL("CREATE TABLE " + T_THIRD_LOGIN + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
				db.execSQL("CREATE TABLE " + T_THIRD_REGIST + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
				// The advert id comes from AdvTO, and show_flags holds the bitmask that getAdverts
				// tests.
				db.execSQL("CREATE TABLE " + T_ADVERT + " (id INTEGER PRIMARY KEY, show_flags INTEGER, json TEXT)");
				db.execSQL("CREATE TABLE " + T_MENU_ITEM
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, location INTEGER, json TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		if (sInstance == null) {
			// Keeps the application context, so the long-lived instance does not hold on to an
			// activity.
			sInstance = new DatabaseUtil(context.getApplicationContext());
		}
		return sInstance;
	}

	public static synchronized void close() {
		if (sInstance != null) {
			sInstance.helper.close();
			sInstance = null;
		}
	}

	// ---------------- 用户数据 ----------------

	/** 保存消息，同id的替换 */
	public void saveMessages(List<CenterMessageTO> messages) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction for the whole list, so all messages are saved or none are. A null list
		// throws inside the try, the transaction ends without success and nothing is written.
		db.beginTransaction();
		try {
			for (CenterMessageTO m : messages) {
				ContentValues v = new ContentValues();
				v.put("id", m.getId());
				v.put("json", gson.toJson(m));
				// CONFLICT_REPLACE deletes any row with the same id before it inserts, so a
				// message saved twice leaves one row with the newer JSON.
				db.insertWithOnConflict(T_MESSAGE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<CenterMessageTO> getMessages() {
		return query(T_MESSAGE, null, null, CenterMessageTO.class);
	}

	/** 删除用户的全部数据（注销时） */
	public void clearAll() {
		// Only the message table is emptied. The configuration tables stay, because they do not
		// belong to a user.
		helper.getWritableDatabase().delete(T_MESSAGE, null, null);
	}

	// ---------------- 初始化配置 ----------------

	public List<ThirdLoginTO> getThirdLogins() {
		return query(T_THIRD_LOGIN, null, null, ThirdLoginTO.class);
	}

	public void saveThirdLogins(List<ThirdLoginTO> list) {
		replaceAll(T_THIRD_LOGIN, list);
	}

	public List<ThirdRegistTO> getThirdRegists() {
		return query(T_THIRD_REGIST, null, null, ThirdRegistTO.class);
	}

	public void saveThirdRegists(List<ThirdRegistTO> list) {
		replaceAll(T_THIRD_REGIST, list);
	}

	/** 全部广告 */
	public List<AdvTO> getAdvList() {
		return query(T_ADVERT, null, null, AdvTO.class);
	}

	/** 在广告位showFlag（showFlags的位）显示的广告 */
	public List<AdvTO> getAdverts(int showFlag) {
		// The bitwise AND matches any shared bit. For example, an advert with show_flags 5 (binary
		// 101) is returned for showFlag 1 or 4 but not for 2, and showFlag 0 matches nothing.
		return query(T_ADVERT, "(show_flags & ?) != 0", new String[] {String.valueOf(showFlag)}, AdvTO.class);
	}

	public void saveAdverts(List<AdvTO> list) {
		replaceAll(T_ADVERT, list);
	}

	/** location位置的菜单按钮（2 为退出界面） */
	public List<FloatMenuItemTO> getMenuItems(int location) {
		return query(T_MENU_ITEM, "location = ?", new String[] {String.valueOf(location)}, FloatMenuItemTO.class);
	}

	public void saveMenuItems(List<FloatMenuItemTO> list) {
		replaceAll(T_MENU_ITEM, list);
	}

	/**
	 * Reads only the json column, ordered by id. A null where clause returns every row, and an
	 * empty table gives an empty list. The cursor is closed even if Gson fails.
	 */
	private <T> List<T> query(String table, String where, String[] args, Class<T> cls) {
		List<T> result = new ArrayList<T>();
		Cursor c = helper.getReadableDatabase().query(table, new String[] {"json"}, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				result.add(gson.fromJson(c.getString(0), cls));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Empties the table and inserts the new list in one transaction, so readers see either the old
	 * set or the new one. A null list leaves the table empty.
	 */
	private void replaceAll(String table, List<?> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			if (list != null) {
				for (Object o : list) {
					ContentValues v = new ContentValues();
					v.put("json", gson.toJson(o));
					// Only adverts and menu items fill extra columns. An advert keeps its own id,
					// so a later advert with the same id replaces an earlier one, while other
					// types get an autoincremented id.
					if (o instanceof AdvTO) {
						v.put("id", ((AdvTO) o).getId());
						v.put("show_flags", ((AdvTO) o).getShowFlags());
					} else if (o instanceof FloatMenuItemTO) {
						v.put("location", ((FloatMenuItemTO) o).getLocation());
					}
					db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
