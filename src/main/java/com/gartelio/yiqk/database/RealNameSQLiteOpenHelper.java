/*
 * Keeps rows of one SQLite table, realname, in realname.db behind a single lazily created helper;
 * besides the post text and counts, each row holds uid, qwid, a comma-joined list of picture
 * entries and a head picture. getHelper stores the caller's list in a static field and must run
 * before findAll, which clears that list and refills it in reverse insertion order, splitting the
 * picture column into SocialPics objects. add inserts a row, update rewrites praise and
 * statepraise for a realnameid, and find returns praise; each method that touches the database
 * closes it before returning.
 */
package com.gartelio.yiqk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Realname数据库操作
 */
public class RealNameSQLiteOpenHelper extends SQLiteOpenHelper {
	private static RealNameSQLiteOpenHelper helper;
	/**
	 * findAll clears and refills this list in place and returns it, so the caller's own list
	 * object changes; each getHelper call replaces it.
	 */
	private static List<SocialEnterBean> mlistSocialEnterBeans;

	private static Context mcontext;

	/**
	 * The context is used only on the first call, to build the helper; later calls just swap the
	 * list.
	 */
	public static RealNameSQLiteOpenHelper getHelper(Context context,
			List<SocialEnterBean> listRealNameBeans) {
		mlistSocialEnterBeans = listRealNameBeans;
		mcontext = context;
		if (helper == null) {
			helper = new RealNameSQLiteOpenHelper(context);
		}
		return helper;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private RealNameSQLiteOpenHelper(Context context) {
		super(context, "realname.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All values are text; realnamepics holds picture entries joined with commas, and
		// realnameid is not unique, so repeated adds give duplicate rows.
		db.execSQL("create table realname (id integer primary key autoincrement, realnameid varchar(100), uid varchar(15) ,qwid varchar(15), name varchar(20), realnamevalues varchar(100), date varchar(20), praise varchar(20), comments varchar(20), statepraise varchar(20),realnamepics varchar(999),headPic varchar(999))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 添加RealName
	 */
	public void add(String realnameid, String uid, String qwid, String name, String values,
					String date, String praise, String comments, String statepraise, String realnamepics, String headPic) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("realnameid", realnameid);
		contentValues.put("uid", uid);
		contentValues.put("qwid", qwid);

		contentValues.put("name", name);
		contentValues.put("realnamevalues", values);
		contentValues.put("date", date);
		contentValues.put("praise", praise);
		contentValues.put("comments", comments);
		contentValues.put("statepraise", statepraise);
		// Callers pass the pictures already comma-joined; findAll splits on commas, so an entry
		// that itself contains a comma comes back as two.
		contentValues.put("realnamepics", realnamepics);
		contentValues.put("headPic", headPic);
		db.insert("realname", null, contentValues);

		db.close();
	}

	/**
	 * 删除RealName（暂未实现）
	 */
	public void delete(String name) {
	}

	/**
	 * 更新RealName的点赞数和点赞状态
	 */
	public void update(String realnameid, String praise, String statepraise) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("praise", praise);
		values.put("statepraise", statepraise);
		// Every row matching realnameid is changed; with no match nothing happens.
		db.update("realname", values, "realnameid=?", new String[] { realnameid });
		db.close();
	}

	/**
	 * 查找所有
	 * 
	 * @return
	 */
	public List<SocialEnterBean> findAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		mlistSocialEnterBeans.clear();
		Cursor cursor = db
				.rawQuery(
						"select realnameid,uid,qwid,name,realnamevalues,date,praise,comments,statepraise,realnamepics,headPic from realname",
						null);
		while (cursor.moveToNext()) {
			SocialEnterBean bean = new SocialEnterBean();
			// Each stored realnameid must parse as a UUID, or fromString throws
			// IllegalArgumentException and the load stops.
			UUID mid = UUID.fromString(cursor.getString(
					cursor.getColumnIndex("realnameid")).toString());
			bean.setUUID(mid);
			bean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			bean.setQwid(cursor.getString(cursor.getColumnIndex("qwid")));
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			bean.setMessage(cursor.getString(cursor
					.getColumnIndex("realnamevalues")));
			bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
			bean.setLike_num(cursor.getString(cursor.getColumnIndex("praise")));
			bean.setComment_num(cursor.getString(cursor
					.getColumnIndex("comments")));
			bean.setIs_like(cursor.getString(cursor.getColumnIndex("statepraise")));
			// A null picture column leaves the bean's picture list unset rather than empty.
			if (cursor.getString(cursor.getColumnIndex("realnamepics")) != null) {
				String str_pics = cursor.getString(cursor
						.getColumnIndex("realnamepics"));
				if (str_pics != null) {
					// For a value a.jpg,b.jpg this yields two SocialPics, in stored order.
					String[] strPics = str_pics.split(",");
					List<SocialPics> listPics = new ArrayList<SocialPics>();
					for (int i = 0; i < strPics.length; i++) {
						SocialPics realNamePics = new SocialPics();
						realNamePics.setPic(strPics[i]);
						listPics.add(realNamePics);
					}
					bean.setlistPics(listPics);
				}
			}
			bean.setHeadPicture(cursor.getString(cursor.getColumnIndex("headPic")));
			mlistSocialEnterBeans.add(bean);
		}
		// 倒序排列，使最后读取的记录排在首位
		for (int i = mlistSocialEnterBeans.size() - 1; i >= 0; i--) {
			mlistSocialEnterBeans.add(mlistSocialEnterBeans.get(i));
			mlistSocialEnterBeans.remove(i);
		}
		cursor.close();
		db.close();
		return mlistSocialEnterBeans;
	}

	/**
	 * 查找RealName中的点赞数
	 */
	public String find(String realnameid) {
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("realname", null, "realnameid=?",
				new String[] { realnameid }, null, null, null, null);
		// Only the first matching row is read; with no match the result stays null.
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("praise"));
		}
		cursor.close();
		db.close();
		return result;
	}

}
