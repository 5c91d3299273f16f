/*
 * Keeps rows of one SQLite table, cryptonym, in cryptonym.db behind a single lazily created
 * helper. getHelper stores the caller's list in a static field and must be called before findAll,
 * which clears that list and refills it from the table in reverse insertion order. add inserts a
 * row, update rewrites praise and statepraise for a cryptonymid, and find reads praise; each
 * method that touches the database opens it through the shared helper and closes it before
 * returning.
 */
package com.gartelio.yiqk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartelio.yiqk.model.SocialEnterBean;

import java.util.List;
import java.util.UUID;

/**
 * Cryptonym数据库操作
 */
public class CryptonymSQLiteOpenHelper extends SQLiteOpenHelper {
	private static CryptonymSQLiteOpenHelper helper;
	/**
	 * findAll clears and refills this list in place and returns it, so the caller's own list
	 * object changes; each getHelper call replaces it.
	 */
	private static List<SocialEnterBean> mlistCryptonymBean;

	private static Context mcontext;

	/**
	 * The context is used only on the first call, to build the helper; later calls just swap the
	 * list.
	 */
	public static CryptonymSQLiteOpenHelper getHelper(Context context,
			List<SocialEnterBean> listCryptonymBean) {
		mlistCryptonymBean = listCryptonymBean;
		mcontext = context;
		if (helper == null) {
			helper = new CryptonymSQLiteOpenHelper(context);
		}
		return helper;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private CryptonymSQLiteOpenHelper(Context context) {
		super(context, "cryptonym.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Counts and flags are kept as text; cryptonymid is not unique, so repeated adds give
		// duplicate rows.
		db.execSQL("create table cryptonym (id integer primary key autoincrement, cryptonymid varchar(100), name varchar(20), cryptonymvalues varchar(100), date varchar(20), praise varchar(20), comments varchar(20), statepraise varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 添加Crptonym
	 */
	public void add(String cryptonymid, String name, String values,
					String date, String praise, String comments, String statepraise) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("cryptonymid", cryptonymid);
		contentValues.put("name", name);
		contentValues.put("cryptonymvalues", values);
		contentValues.put("date", date);
		contentValues.put("praise", praise);
		contentValues.put("comments", comments);
		contentValues.put("statepraise", statepraise);
		db.insert("cryptonym", null, contentValues);

		db.close();
	}

	/**
	 * 删除Crptonym（暂未实现）
	 */
	public void delete(String name) {
	}

	/**
	 * 更新Crptonym的点赞数和点赞状态
	 */
	public void update(String cryptonymid, String praise, String statepraise) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("praise", praise);
		values.put("statepraise", statepraise);
		// Every row matching cryptonymid is changed; with no match nothing happens.
		db.update("cryptonym", values, "cryptonymid=?",
				new String[] { cryptonymid });
		db.close();
	}

	/**
	 * 查找所有
	 * 
	 * @return
	 */
	public List<SocialEnterBean> findAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		mlistCryptonymBean.clear();
		Cursor cursor = db
				.rawQuery(
						"select cryptonymid,name,cryptonymvalues,date,praise,comments,statepraise from cryptonym",
						null);
		while (cursor.moveToNext()) {
			SocialEnterBean bean = new SocialEnterBean();
			// Each stored cryptonymid must parse as a UUID, or fromString throws
			// IllegalArgumentException and the load stops.
			UUID mid = UUID.fromString(cursor.getString(
					cursor.getColumnIndex("cryptonymid")).toString());
			bean.setUUID(mid);
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			bean.setMessage(cursor.getString(cursor
					.getColumnIndex("cryptonymvalues")));
			bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
			bean.setLike_num(cursor.getString(cursor.getColumnIndex("praise")));
			bean.setComment_num(cursor.getString(cursor
					.getColumnIndex("comments")));
			bean.setIs_like(cursor.getString(cursor.getColumnIndex("statepraise")));
			mlistCryptonymBean.add(bean);
		}
		// 倒序排列，使最后读取的记录排在首位
		for (int i = mlistCryptonymBean.size() - 1; i >= 0; i--) {
			mlistCryptonymBean.add(mlistCryptonymBean.get(i));
			mlistCryptonymBean.remove(i);
		}
		cursor.close();
		db.close();
		return mlistCryptonymBean;
	}

	/**
	 * 查找Crptonym中的点赞数
	 */
	public String find(String cryptonymid) {
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("cryptonym", null, "cryptonymid=?",
				new String[] { cryptonymid }, null, null, null, null);
		// Only the first matching row is read; with no match the result stays null.
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("praise"));
		}
		cursor.close();
		db.close();
		return result;
	}

}
