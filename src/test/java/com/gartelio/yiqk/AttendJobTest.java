/*
 * Drives the attendance screens end to end under Robolectric against the test server that JobTest
 * exposes. Each test logs in as a seeded phone number, opens a screen, acts on its views and
 * checks the toasts, the lists and the rows written to server.getStore(). Positions reach the
 * screens only through at(), which pushes a GPS fix into the shadowed LocationManager. The picture
 * picker reads the one JPEG that MediaStub.picture() writes and serves under the media authority.
 * Screens are chained by opening the intent a screen started (nextStarted) and handing a finished
 * screen's result back with receiveResult, so each step waits for the previous screen's
 * asynchronous load before acting.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartelio.yiqk.content.AttendActivity;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.AttendOutActivity;
import com.gartelio.yiqk.content.AttendOutDetailsActivity;
import com.gartelio.yiqk.content.AttendRemarkActivity;
import com.gartelio.yiqk.content.AttendRecordActivity;
import com.gartelio.yiqk.content.AttendSettingsActivity;
import com.gartelio.yiqk.content.AttendSettingsDetailActivity;
import com.gartelio.yiqk.content.AttendSignInActivity;
import com.gartelio.yiqk.model.AttendBean;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Attendance. */
public class AttendJobTest extends JobTest {

	/**
	 * Runs before each test and gives the shadowed TelephonyManager a fixed device id, so any
	 * screen that reads it gets the same value in every test.
	 */
	@Before
	public void phone() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(tm).setDeviceId("860000000000001");
	}

	/**
	 * Builds a GPS fix at the given latitude and longitude, stamped with the current time, and
	 * hands it to the shadowed LocationManager as a new location. Tests call it before opening a
	 * screen when the screen should start with a position, or after opening it when the screen
	 * should first wait for one.
	 */
	static void at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).simulateLocation(l);
	}

	/** The picture store's stand-in for the picker: one picture, a real JPEG file. */
	public static class MediaStub extends ContentProvider {
		/**
		 * Path of the JPEG that picture() writes; it is static so that query(), running on the
		 * provider instance Robolectric creates, can return it.
		 */
		static String path;

		/**
		 * Writes a 20 by 20 JPEG at quality 90 into the app's external files directory and keeps
		 * its path. Only then does it register this class under MediaStore.AUTHORITY, so a media
		 * query made afterwards returns that file; call it before the picker opens.
		 */
		static String picture() throws Exception {
			File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pick.jpg");
			FileOutputStream o = new FileOutputStream(f);
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
			o.close();
			path = f.getAbsolutePath();
			Robolectric.setupContentProvider(MediaStub.class, MediaStore.AUTHORITY);
			return path;
		}

		/**
		 * Ignores the uri, selection and sort order and returns the same single row for any query.
		 * The values fill the projection's columns in order, id "1" first and the file path
		 * second, so the projection must have exactly two columns or MatrixCursor.addRow throws.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { "1", path });
			return c;
		}

		/**
		 * Returning true lets Robolectric finish creating the provider; the write methods below
		 * return null or 0 and change nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The result an activity finished with, waiting for it to finish. */
	static Intent finished(final Activity a) throws Exception {
		// Waits until the activity is finishing, then returns the result intent its shadow
		// recorded from setResult.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		return Shadows.shadowOf(a).getResultIntent();
	}

	/**
	 * Waits until the view's text equals the given text exactly; tests use this to wait for a
	 * screen's asynchronous load to reach the view.
	 */
	static void waitText(final TextView v, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(v.getText().toString());
			}
		});
	}

	/** The hub's attendance screen shows the person's rule, one cell per slot, and opens its screens. */
	@Test
	public void homeShowsTheRuleAndItsSlots() throws Exception {
		login("13800000001", "123456");
		AttendActivity a = open(AttendActivity.class, null);
		// Waiting for the type text first means the rule has loaded before the slot grid is
		// counted.
		waitText((TextView) a.findViewById(R.id.attend_type), "您的签到类型：默认考勤");
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.attend_sign_fixgrid);
		assertEquals(2, grid.getChildCount());
		// The second slot opens the sign-in screen with aflag "2" and the rule's distance "500" as
		// string extras.
		grid.getChildAt(1).performClick();
		Intent i = nextStarted(a);
		assertEquals(AttendSignInActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("aflag"));
		assertEquals("500", i.getStringExtra("distance"));
		// The field-work button and the two title buttons each start one screen, checked in turn
		// through nextStarted.
		click(a, R.id.attend_out);
		assertEquals(AttendOutActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.textTitleRight);
		assertEquals(AttendRecordActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.textTitleRight2);
		assertEquals(AttendSettingsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	/** Inside the rule's range the sign-in is sent and listed; a second one is a repeat. */
	@Test
	public void signInInsideTheRangeIsStored() throws Exception {
		login("13800000003", "123456");
		AttendActivity home = open(AttendActivity.class, null);
		final ViewGroup grid = (ViewGroup) home.findViewById(R.id.attend_sign_fixgrid);
		// User 3's grid fills asynchronously, so the test waits for a cell before clicking the
		// first one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		});
		grid.getChildAt(0).performClick();
		// The fix is pushed before the sign-in screen opens, so the screen starts with a position
		// inside the rule's range.
		at(39.9105, 116.3980);
		AttendSignInActivity a = open(AttendSignInActivity.class, nextStarted(home));
		waitText((TextView) a.findViewById(R.id.attend_out_tip), "您当前位置可以签到");
		click(a, R.id.out_sign);
		final ListView lv = (ListView) a.findViewById(R.id.out_sign_lv);
		// The list of sent sign-ins fills once the server answers; the stored row for user 3 then
		// carries today's date in yyyy-MM-dd form.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		assertEquals("签到成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(DateUtils.getNowDate("yyyy-MM-dd"), server.getStore().first("attend", "uid", "3").getString("adate"));
		// A second click on the same slot is refused with a repeat message, which the test detects
		// by waiting on the latest toast.
		click(a, R.id.out_sign);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "您已经签到了，请不要重复签到".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Outside the range the sign-in is refused and nothing is sent. */
	@Test
	public void signInOutsideTheRangeIsRefused() throws Exception {
		login("13800000002", "123456");
		// The fix (39.95, 116.45) is about 6.4 km from the point in signInLocation, which lists
		// longitude before latitude. That is far outside the 500 distance, so the tip reports the
		// position as out of range.
		at(39.95, 116.45);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AttendSignInActivity.class)
				.putExtra("aflag", "1").putExtra("signInLocation", "116.397428,39.90923,北京市东城区天安门")
				.putExtra("distance", "500");
		AttendSignInActivity a = open(AttendSignInActivity.class, i);
		waitText((TextView) a.findViewById(R.id.attend_out_tip), "您不在签到范围内");
		// Comparing the attend table's size before and after the click shows that the refused
		// sign-in wrote nothing.
		int before = server.getStore().table("attend").size();
		click(a, R.id.out_sign);
		assertEquals("不在签到距离范围内！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.getStore().table("attend").size());
	}

	/** Field work: a remark with a picture from the picker is sent, comes back to the list and opens its details. */
	@Test
	public void fieldSignInWithRemarkAndPhoto() throws Exception {
		login("13800000002", "123456");
		// MediaStub must be registered before the picker opens, because the picker's grid is
		// filled from the media query.
		String pic = MediaStub.picture();
		at(39.989643, 116.481028);
		AttendOutActivity out = open(AttendOutActivity.class, null);
		// The location label prints latitude and longitude with six decimals, separated by a
		// space.
		waitText((TextView) out.findViewById(R.id.attend_out_location), "39.989643 116.481028");
		click(out, R.id.bt_takephoto);
		Intent toRemark = nextStarted(out);
		// An isOut of true marks the remark as field work. In signInWithARemark, where the remark
		// screen is started from the sign-in screen instead, the picture grid is hidden.
		assertTrue(toRemark.getBooleanExtra("isOut", false));
		AttendRemarkActivity remark = open(AttendRemarkActivity.class, toRemark);
		type(remark, R.id.newsay_input, "外勤备注-带图");
		GridView gv = (GridView) remark.findViewById(R.id.newsay_gv);
		// Clicking the image in the grid's first cell starts the picture grid screen.
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.newsay_picture_iv).performClick();
		Intent toGrid = nextStarted(remark);
		ImageGridActivity grid = open(ImageGridActivity.class, toGrid);
		((GridView) grid.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
		// Selecting the single picture and confirming finishes the picker. Its result is then fed
		// back to the remark screen as the answer to toGrid, after which the grid holds two cells.
		click(grid, R.id.btn_sel);
		Shadows.shadowOf(remark).receiveResult(toGrid, Activity.RESULT_OK, Shadows.shadowOf(grid).getResultIntent());
		assertEquals(2, gv.getAdapter().getCount());
		// Saving finishes the remark screen and its result goes back to the field screen. The
		// field list then ends with the new record, so the last row is the one opened.
		click(remark, R.id.textTitleRight);
		Intent back = finished(remark);
		Shadows.shadowOf(out).receiveResult(toRemark, Activity.RESULT_OK, back);
		ListView lv = (ListView) out.findViewById(R.id.out_sign_lv);
		int row = lv.getAdapter().getCount() - 1;
		lv.performItemClick(null, row, row);
		AttendOutDetailsActivity d = open(AttendOutDetailsActivity.class, nextStarted(out));
		assertEquals("外勤备注-带图", ((TextView) d.findViewById(R.id.remark_details)).getText().toString());
		assertEquals("39.989643 116.481028", ((TextView) d.findViewById(R.id.address)).getText().toString());
		// The detail screen shows the remark and the same six-decimal location, and because a
		// picture was sent, its image view is visible.
		assertEquals(View.VISIBLE, d.findViewById(R.id.attendout_img).getVisibility());
	}

	/** The field screen lists the day's field records on opening, as does the record screen; its sign-in button waits for a position. */
	@Test
	public void fieldScreenListsTheDayAndWaitsForAPosition() throws Exception {
		login("13800000002", "123456");
		AttendOutActivity first = open(AttendOutActivity.class, null);
		// Before any fix arrives, the sign-in button only shows a wait message.
		click(first, R.id.out_sign);
		assertEquals("正在定位中,请稍等...", ShadowToast.getTextOfLatestToast());
		at(39.9, 116.4);
		// Once the fix arrives (39.9 and 116.4, printed as 39.900000 116.400000), the button sends
		// the record.
		waitText((TextView) first.findViewById(R.id.attend_out_location), "39.900000 116.400000");
		click(first, R.id.out_sign);
		final ListView lv = (ListView) first.findViewById(R.id.out_sign_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		// A fresh field screen loads the day's records when it opens, so it ends up with as many
		// rows as the first one.
		AttendOutActivity again = open(AttendOutActivity.class, null);
		final ListView lv2 = (ListView) again.findViewById(R.id.out_sign_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv2.getAdapter().getCount() == lv.getAdapter().getCount();
			}
		});
		// with only field records that day, the record screen lists them
		final ListView outs = (ListView) open(AttendRecordActivity.class, null).findViewById(R.id.mysignin_lv_out);
		waitFor(() -> outs.getAdapter().getCount() == lv.getAdapter().getCount());
	}

	/** The record calendar opens on this month; a tapped day shows that day's records. */
	@Test
	public void recordCalendarShowsTheTappedDay() throws Exception {
		login("13800000001", "123456");
		// A record dated the first of the current month is inserted for user 1 straight into the
		// store, so the calendar has something to show for that day. The third comma-separated
		// part of its address is the text the row displays.
		String day = DateUtils.getNowDate("yyyy-MM") + "-01";
		JSONObject rec = new JSONObject();
		rec.put("uid", "1");
		rec.put("adate", day);
		rec.put("aflag", "6");
		rec.put("atime", "08:30");
		rec.put("atime_state", "正常");
		rec.put("address", "116.3,39.9,日历打卡点");
		rec.put("commute", "1");
		server.getStore().insert("attend", rec);
		AttendRecordActivity a = open(AttendRecordActivity.class, null);
		// The calendar header opens on the current month.
		assertEquals(DateUtils.getNowDate("yyyy年MM月"), ((TextView) a.findViewById(R.id.mysignin_calendarCenter)).getText().toString());
		View cal = a.findViewById(R.id.mysignin_calendar);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Taps the centre of the first day's cell, assuming seven equal columns starting on Sunday
		// and seven equal rows, with the first day in the second row. For example, if the 1st is a
		// Wednesday, DAY_OF_WEEK 4 minus SUNDAY 1 plus 0.5 gives 3.5 sevenths of the width, and y
		// is 1.5 sevenths of the height.
		float x = (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 0.5f) * cal.getWidth() / 7f, y = 1.5f * cal.getHeight() / 7f;
		// A down event followed by an up event at the same point makes the calendar view handle it
		// as a tap.
		cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(DateUtils.getNowDate("yyyy年MM月") + "01日打卡记录", ((TextView) a.findViewById(R.id.mysignin_timerecode)).getText().toString());
		final ListView lv = (ListView) a.findViewById(R.id.mysignin_lv);
		// Rows are built fresh from the adapter and searched for the inserted record's address
		// text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					View row = lv.getAdapter().getView(i, null, lv);
					if ("日历打卡点".equals(((TextView) row.findViewById(R.id.list_attend_adderss)).getText().toString())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Rules: a new rule needs a name, is saved with its picked time, opens again filled in and is deleted from the list. */
	@Test
	public void ruleIsCreatedEditedAndDeleted() throws Exception {
		login("13800000001", "123456");
		AttendSettingsActivity list = open(AttendSettingsActivity.class, null);
		click(list, R.id.textTitleRight);
		AttendSettingsDetailActivity d = open(AttendSettingsDetailActivity.class, nextStarted(list));
		// Saving with an empty name is refused with a toast.
		click(d, R.id.textTitleRight);
		assertEquals("类型名称不能为空", ShadowToast.getTextOfLatestToast());
		type(d, R.id.group_name, "夜班考勤");
		((ToggleButton) d.findViewById(R.id.switch3)).setChecked(true);
		// Tapping the third slot's time opens a TimePickerDialog; setting 7 and 5 and confirming
		// writes the zero-padded 07:05 back into the view.
		click(d, R.id.time3);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", ((TextView) d.findViewById(R.id.time3)).getText().toString());
		// Saving finishes the screen, after which the store holds a rule with the typed title and
		// the picked third time.
		click(d, R.id.textTitleRight);
		finished(d);
		final JSONObject rule = server.getStore().first("attend_set", "title", "夜班考勤");
		assertEquals("07:05", rule.getString("atime3"));
		list = open(AttendSettingsActivity.class, null);
		final ListView lv = (ListView) list.findViewById(R.id.attend_settings_list);
		// The adapter can still be null while the list loads. More than two rows means the new
		// rule has joined the ones already there; as the last row, it is opened for editing and
		// its sid is passed on.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 2;
			}
		});
		int row = lv.getAdapter().getCount() - 1;
		lv.performItemClick(null, row, row);
		Intent edit = nextStarted(list);
		assertEquals(rule.getString("sid"), edit.getStringExtra("sid"));
		// The edit screen reloads the rule and shows the saved time with the third switch on.
		final AttendSettingsDetailActivity again = open(AttendSettingsDetailActivity.class, edit);
		waitText((TextView) again.findViewById(R.id.time3), "07:05");
		assertTrue(((ToggleButton) again.findViewById(R.id.switch3)).isChecked());
		// The delete control on a freshly built view of the same row removes the rule. The test
		// waits until the store has no such rule and the list is back to two rows.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.ll_settings_del).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().first("attend_set", "title", "夜班考勤") == null && lv.getAdapter().getCount() == 2;
			}
		});
	}

	/** A sign-in with a remark goes with its slot, without pictures, and is listed at once; over 300 characters it is held back. */
	@Test
	public void signInWithARemark() throws Exception {
		login("13800000001", "123456");
		// The fix is within a few metres of the point in signInLocation, so signing in is allowed.
		at(39.9092, 116.3974);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AttendSignInActivity.class)
				.putExtra("aflag", "2").putExtra("signInLocation", "116.397428,39.90923,北京市东城区天安门")
				.putExtra("distance", "500");
		AttendSignInActivity a = open(AttendSignInActivity.class, i);
		waitText((TextView) a.findViewById(R.id.attend_out_tip), "您当前位置可以签到");
		click(a, R.id.bt_takephoto);
		Intent toRemark = nextStarted(a);
		AttendRemarkActivity remark = open(AttendRemarkActivity.class, toRemark);
		// Without isOut, the remark screen hides its picture grid.
		assertEquals(View.GONE, remark.findViewById(R.id.newsay_gv).getVisibility());
		// The remark is 301 copies of one character. The counter then reads -1, that is 300 minus
		// 301, and saving is refused with a toast about the 300 limit.
		type(remark, R.id.newsay_input, new String(new char[301]).replace('\0', '字'));
		assertEquals("-1", ((TextView) remark.findViewById(R.id.newsay_num)).getText().toString());
		click(remark, R.id.textTitleRight);
		assertEquals("最多只能300字", ShadowToast.getTextOfLatestToast());
		// A remark within the limit is saved, and the screen finishes with an AttendBean whose
		// last attend entry has the time the server stored for that remark.
		type(remark, R.id.newsay_input, "下班前拜访客户");
		click(remark, R.id.textTitleRight);
		AttendBean bean = (AttendBean) finished(remark).getSerializableExtra("AttendBean");
		JSONObject stored = server.getStore().first("attend", "remark", "下班前拜访客户");
		assertEquals("2", stored.getString("aflag"));
		assertEquals(stored.getString("atime"), bean.getAttend().get(bean.getAttend().size() - 1).getAtime());
		// Feeding that result back to the sign-in screen makes its list show every entry in the
		// bean.
		Shadows.shadowOf(a).receiveResult(toRemark, Activity.RESULT_OK, finished(remark));
		assertEquals(bean.getAttend().size(), ((ListView) a.findViewById(R.id.out_sign_lv)).getAdapter().getCount());
	}
}
