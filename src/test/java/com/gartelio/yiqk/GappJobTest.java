package com.gartelio.yiqk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.view.time.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers of the form-app job tests. */
public abstract class GappJobTest extends JobTest {
	static final String CUSTOM = "101014435221794990296600";
	static final String POTENTIAL = "101014435185193603017236";
	static final String LEAVE = "101014500000000000000001";

	/** A picture file on the device, as the album holds it. */
	static String png(Bitmap picture) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	/** The album's answer (ImageGridActivity) to the screen that asked for pictures. */
	static void pickPicture(Activity a, Intent pick, String path) {
		HashMap<String, String> chosen = new HashMap<String, String>();
		chosen.put("1", path);
		Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
			new Intent().putExtra("image_map", chosen).putExtra("col_id", pick.getStringExtra("col_id")));
	}

	/** The device's position fix (LocationManager), as the location stand-in reads it. */
	static void here(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).simulateLocation(l);
	}

	/** The record screen as a list row opens it (ClientManageActivity). */
	static Intent detail(String gappId, String name, String did) {
		return new Intent(RuntimeEnvironment.getApplication(), ClientDetailActivity.class).putExtra("gapp_id", gappId)
			.putExtra("gapp_name", name).putExtra("did", did).putExtra("is_edit", "1").putExtra("is_delete", "1")
			.putExtra("is_new", "1").putExtra("aflag", false);
	}

	/** The screen opened as the hub opens a form app (gapp_url, title). */
	static Intent app(Class<?> c, String gappId, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("gapp_url", gappId).putExtra("title", title);
	}

	/** Opens the Intent that an activity started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent i) throws Exception {
		return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent i = nextStarted(from);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return open(expected, i);
	}

	/** The list (plain or pull-to-refresh) of a screen, once its rows show the text. */
	static ListView rows(Activity a, int id, final String text) throws Exception {
		View v = a.findViewById(id);
		final ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Shadows.shadowOf(lv).populateItems();
				return texts(lv).contains(text);
			}
		});
		return lv;
	}

	/** Picks a date and time in the wheel dialog that a date field opens (SelectTime). */
	static void pickTime(Activity a, String name, int... ymdhm) throws Exception {
		tap(field(a, name));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
		int[] base = {1950, 1, 1, 0, 0};
		for (int i = 0; i < ids.length; i++) {
			((WheelView) d.findViewById(ids[i])).setCurrentItem(ymdhm[i] - base[i]);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Clicks the last row of the list whose texts contain text (its own listener, else the list's). */
	static void clickRow(ListView lv, String text) {
		Shadows.shadowOf(lv).populateItems();
		for (int p = lv.getAdapter().getCount() - 1; p >= 0; p--) {
			View row = lv.getChildAt(p - lv.getFirstVisiblePosition());
			if (row != null && texts(row).contains(text)) {
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					Shadows.shadowOf(lv).performItemClick(p);
				}
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(lv));
	}

	/** The view of a screen that shows exactly this text. */
	static View view(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = view(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The texts of the shown views of a tree, joined. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The input of the form row labelled name (CustomViewUtils: label, then the field). */
	static View field(final Activity a, final String name) throws Exception {
		final View[] got = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				got[0] = find((ViewGroup) a.findViewById(R.id.ll_gapp), name);
				return got[0] != null;
			}
		});
		return got[0];
	}

	private static View find(ViewGroup g, String name) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof TextView && ((TextView) c).getText().toString().equals(name) && i + 1 < g.getChildCount()) {
				return g.getChildAt(i + 1);
			}
			View f = c instanceof ViewGroup ? find((ViewGroup) c, name) : null;
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** A touch on a form field (CustomViewUtils opens its picker on the lift). */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Hands the result that a finished screen set back to the screen that started it. */
	static void answer(Activity caller, Intent started, Activity callee) {
		ShadowActivity s = Shadows.shadowOf(callee);
		assertTrue(callee.isFinishing());
		Shadows.shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
