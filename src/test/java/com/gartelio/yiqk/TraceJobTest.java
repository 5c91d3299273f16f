/*
 * Robolectric tests of the footprint screens, run against the shared test server store and the
 * login, open, click and waitFor helpers of JobTest. The helpers work together: gps enables the
 * shadow GPS provider, at builds fixes a set number of minutes apart, and points polls until the
 * store holds n footprint rows for a user and the map shows as many markers. stays backdates a
 * stored point and sends a nearby fix, so the app's stay extension can be seen. The tests cover
 * everyone's day list, search paging, the admin-only query menu, tracking that hands off to
 * LocationService, manual check-in and the interval setting.
 */
package com.gartelio.yiqk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.MyTraceActivity;
import com.gartelio.yiqk.content.QueryTraceInfoActivity;
import com.gartelio.yiqk.model.TraceBean;
import com.gartelio.yiqk.service.LocationService;
import com.gartelio.yiqk.utils.Cfg;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Footprints. */
public class TraceJobTest extends JobTest {

	/**
	 * The Robolectric application serves as the context for system services, intents and the Cfg
	 * flags.
	 */
	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowLocationManager gps() {
		// The shadow wraps the same LocationManager the app obtains, and each call enables GPS so
		// the app's GPS requests get registered.
		ShadowLocationManager lm = Shadows.shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return lm;
	}

	private static Location at(double lat, double lng, long minute) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Wall time is a fixed base plus minute × 60000 ms, so at(…,10) is stamped 600000 ms after
		// at(…,0).
		l.setTime(1797400000000L + minute * 60000);
		// Elapsed realtime advances by the same minutes, so two fixes look the same distance apart
		// whichever clock the app reads.
		l.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(minute));
		return l;
	}

	/** The person's points on the server, waiting until there are n and the screen has marked them. */
	private static List<JSONObject> points(final String uid, final int n, final MyTraceActivity t) throws Exception {
		// Both counts must match when a screen is given; a null screen skips the marker check, as
		// after the activity is destroyed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().where("foot", "uid", uid).size() == n
					&& (t == null || mapOf(t).getMapScreenMarkers().size() == n);
			}
		});
		// The rows are read again after the wait, and callers index into this list to get point
		// ids.
		return server.getStore().where("foot", "uid", uid);
	}

	/** A fix near point id, ten minutes after it was made: the point's stay grows. */
	private static void stays(String id, Location near) throws Exception {
		// The wait below polls this same object f for the change the app makes.
		final JSONObject f = server.getStore().first("foot", "id", id);
		// create_time is in seconds, so minus 600 is ten minutes earlier, e.g. 1797411600 becomes
		// 1797411000.
		String before = String.valueOf(f.getLongValue("create_time") - 600);
		f.put("create_time", before);
		// Setting both times equal means the wait can only pass once the app has written a later
		// update_time.
		f.put("update_time", before);
		gps().simulateLocation(near);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f.getLongValue("update_time") > f.getLongValue("create_time");
			}
		});
	}

	/** The names of the days listed, once the list has loaded. */
	private static String rows(QueryTraceInfoActivity q) throws Exception {
		final ListView lv = ((PullToRefreshListView) q.findViewById(R.id.query_traceinfo_plistview)).getRefreshableView();
		final StringBuilder b = new StringBuilder();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The buffer is cleared on each poll so names from an earlier, partial adapter
				// state are not kept.
				b.setLength(0);
				for (int p = 0; p < lv.getAdapter().getCount(); p++) {
					// Only TraceBean items are collected, so other adapter items are skipped.
					if (lv.getAdapter().getItem(p) instanceof TraceBean) {
						b.append(((TraceBean) lv.getAdapter().getItem(p)).getName()).append(',');
					}
				}
				// The wait ends once at least one day row is listed.
				return b.length() > 0;
			}
		});
		// Each name ends with a comma, so callers can test for "李娜," exactly and strip it to check
		// that no other name is left.
		return b.toString();
	}

	@Test
	public void allFootprintsListEveryonesDaysAndARowShowsThatTrace() throws Exception {
		login("13800000001", "123456");
		// Type 3 opens the listing of everyone's footprint days.
		Intent i = new Intent(ctx(), QueryTraceInfoActivity.class).putExtra("type", 3);
		QueryTraceInfoActivity q = open(QueryTraceInfoActivity.class, i);
		assertTrue(rows(q).contains("李娜,"));
		ListView lv = ((PullToRefreshListView) q.findViewById(R.id.query_traceinfo_plistview)).getRefreshableView();
		// The search starts at position 1, past the list's first item, and runs until it finds
		// 李娜's row for that day.
		int p = 1;
		while (!"李娜".equals(((TraceBean) lv.getAdapter().getItem(p)).getName())
			|| !"2026-12-16".equals(((TraceBean) lv.getAdapter().getItem(p)).getTime())) {
			p++;
		}
		// Clicking with the row's own view drives the list's item-click listener, which starts
		// MyTraceActivity for that trace.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		final MyTraceActivity t = open(MyTraceActivity.class, Shadows.shadowOf(q).getNextStartedActivity());
		assertEquals("李娜足迹", ((TextView) t.findViewById(R.id.mytrace_foot)).getText().toString());
		// a colleague's trace leaves one's own background tracking running
		assertNull(Shadows.shadowOf(t).getNextStoppedService());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// That day's trace shows as a single marker on the map.
				return mapOf(t).getMapScreenMarkers().size() == 1;
			}
		});
		String snippet = ReflectionHelpers.getField(mapOf(t).getMapScreenMarkers().get(0), "snippet");
		assertTrue(snippet.endsWith("驻留时间:1时10分"));
	}

	@Test
	public void loadingMoreOfASearchKeepsToItsName() throws Exception {
		List<JSONObject> added = new ArrayList<JSONObject>();
		// Twelve extra days (10 to 21) for uid 3 lengthen the listing, so loading more has further
		// pages to fetch.
		for (int d = 10; d < 22; d++) {
			added.add(server.getStore().insert("foot", JSONObject.parseObject("{id:'" + server.getStore().nextId()
				+ "',eid:'1',uid:'3',day:'2026-11-" + d + "',create_time:'1797411600',update_time:'1797411600',lat:'39.9',lng:'116.4',location:'北京'}")));
		}
		try {
			login("13800000001", "123456");
			final QueryTraceInfoActivity q = open(QueryTraceInfoActivity.class, new Intent(ctx(), QueryTraceInfoActivity.class).putExtra("type", 3));
			assertTrue(rows(q).contains("王强,"));
			type(q, R.id.query_traceinfo_search, "李娜");
			waitFor(() -> !rows(q).contains("王强,"));
			// The toast record is reset so that the wait below only reacts to a toast raised by
			// loading more.
			ShadowToast.reset();
			q.onPullUpToRefresh(null);
			// The wait ends on either a toast or a page that brings other names back, so the
			// assertion catches a page that ignored the search.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null || rows(q).contains("王强,"));
			assertEquals("", rows(q).replace("李娜,", ""));
		} finally {
			// The added rows are removed even on failure, so other tests see the seeded store.
			server.getStore().table("foot").removeAll(added);
		}
	}

	/**
	 * Markers are counted on the AMap behind the screen's MapView.
	 */
	private static com.amap.api.maps.AMap mapOf(MyTraceActivity t) {
		return ((com.amap.api.maps.MapView) t.findViewById(R.id.mytrace_map)).getMap();
	}

	@Test
	public void queryFromOwnTraceOffersOthersFootprintsOnlyToAdmins() throws Exception {
		// This user is not an admin: the interval button stays disabled, the query lists only
		// their own days and the title menu stays empty.
		login("13800000002", "123456");
		MyTraceActivity t = open(MyTraceActivity.class, null);
		click(t, R.id.mytrace_query);
		assertFalse(t.findViewById(R.id.mytrace_set).isClickable());
		QueryTraceInfoActivity q = open(QueryTraceInfoActivity.class, nextStarted(t));
		assertEquals("", rows(q).replace("李娜,", ""));

		login("13800000001", "123456");
		t = open(MyTraceActivity.class, null);
		click(t, R.id.mytrace_query);
		final QueryTraceInfoActivity q1 = open(QueryTraceInfoActivity.class, nextStarted(t));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "他人足迹".equals(((TextView) q1.findViewById(R.id.textTitleRight2)).getText().toString());
			}
		});
		// q still belongs to the non-admin's screen, and its menu title stays blank.
		assertEquals("", ((TextView) q.findViewById(R.id.textTitleRight2)).getText().toString());
		assertEquals("张伟,", rows(q1));
		click(q1, R.id.textTitleRight2);
		// The popup's all-footprints entry switches the admin's list to everyone's days.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pw_all_foot).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(q1).contains("李娜,");
			}
		});
	}

	@Test
	public void trackingUploadsAFixExtendsTheStayNearbyAndTheServiceCarriesOn() throws Exception {
		login("13800000003", "123456");
		// The saved foot flag turns tracking on before the screen starts.
		Cfg.saveBool(ctx(), "foot", true);
		final ShadowLocationManager lm = gps();
		ActivityController<MyTraceActivity> c = Robolectric.buildActivity(MyTraceActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Fixes are only simulated after the app has requested GPS updates, because a fix
				// sent earlier reaches no listener.
				return !lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
			}
		});
		lm.simulateLocation(at(39.9, 116.4, 0));
		final String id = points("3", 1, c.get()).get(0).getString("id");
		// A fix 0.0001° away and ten minutes later extends the first point's stay instead of
		// adding a point.
		stays(id, at(39.9001, 116.4, 10));
		// A fix 0.01° away adds a second point.
		lm.simulateLocation(at(39.91, 116.4, 20));
		final String id2 = points("3", 2, c.get()).get(1).getString("id");

		c.pause().stop().destroy();
		// Destroying the screen starts LocationService with the latest point's id, so tracking
		// carries on from that point.
		Intent toService = Shadows.shadowOf(c.get()).getNextStartedService();
		assertEquals(id2, toService.getStringExtra("id"));
		// Robolectric only records the started service, so the test builds it and runs its start
		// command itself.
		Robolectric.buildService(LocationService.class, toService).create().startCommand(0, 1);
		stays(id2, at(39.9101, 116.4, 30));
		lm.simulateLocation(at(39.92, 116.4, 40));
		// No screen is alive any more, so only the stored rows are counted.
		points("3", 3, null);
	}

	@Test
	public void withTrackingOffItAsksToTurnItOnThenACheckInMarksTheSpot() throws Exception {
		login("13800000002", "123456");
		ShadowLocationManager lm = gps();
		lm.simulateLocation(at(39.95, 116.3, 0));
		final MyTraceActivity t = open(MyTraceActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With the foot flag off, the screen prompts the user to turn tracking on, and the
				// check-in button stays disabled.
				return ShadowToast.showedToast("开启定位,留下足迹");
			}
		});
		assertFalse(t.findViewById(R.id.mytrace_hand).isClickable());
		int before = server.getStore().where("foot", "uid", "2").size();
		// The toggle turns tracking on, which enables check-in and saves the flag checked at the
		// end.
		click(t, R.id.mytrace_tog);
		click(t, R.id.mytrace_hand);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("踩了一脚!");
			}
		});
		assertTrue(server.getStore().where("foot", "uid", "2").size() > before);
		assertTrue(Cfg.loadBool(ctx(), "foot"));
	}

	@Test
	public void anAdminSetsTheIntervalButNotToTheSameValueTwice() throws Exception {
		login("13800000001", "123456");
		final MyTraceActivity t = open(MyTraceActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The admin's current interval is read from the screen's field and must first load
				// as 10.
				return ReflectionHelpers.<Integer>getField(t, "intervalTime") == 10;
			}
		});
		click(t, R.id.mytrace_set);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing item 1 is stored as time "3" for the admin.
		Shadows.shadowOf(d).clickOnItem(1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("设置成功");
			}
		});
		assertEquals("3", server.getStore().first("foot_set", "uid", "1").getString("time"));
		click(t, R.id.mytrace_set);
		// Confirming again without changing the choice is refused, because it is the same value as
		// last time.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("设置时间和上次一样,请重新设置");
			}
		});
	}
}
