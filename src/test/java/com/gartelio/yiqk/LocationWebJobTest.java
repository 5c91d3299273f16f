/*
 * Checks the location picker, the map viewer and the web screen through the Intents they start and
 * return. A form's position field starts GpsActivity, and the row chosen there is shown back in
 * the field; a record's stored position opens LookGpsActivity with one marker, or with none if the
 * position is empty. GpsActivity's extras decide where it starts and how its result string is
 * built. WebActivity carries the JsToJava bridge on the server's page but not on an outside one.
 */
package com.gartelio.yiqk;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.amap.api.maps.MapView;
import com.gartelio.yiqk.content.NoticeActivity;
import com.gartelio.yiqk.content.WebActivity;
import com.gartelio.yiqk.gapp.ApplyForActivity;
import com.gartelio.yiqk.gapp.ClientCreateActivity;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.gapp.GpsActivity;
import com.gartelio.yiqk.gapp.JsToJava;
import com.gartelio.yiqk.gapp.LookGpsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Picking a place, viewing it, and web pages with the JsToJava bridge. */
public class LocationWebJobTest extends GappJobTest {

	@Test
	public void aFormsPlaceIsPickedAtTheLocationFixAndShownOnTheMap() throws Exception {
		login("13800000002", "123456");
		here(39.9087, 116.3975);
		ClientCreateActivity c = open(ClientCreateActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientCreateActivity.class)
			.putExtra("gapp_id", CUSTOM).putExtra("gapp_name", "客户管理"));
		tap(field(c, "位置"));
		Intent pick = nextStarted(c);
		GpsActivity g = follow(pick);
		// The fix is listed as latitude then longitude with six decimals, so 39.9087 becomes
		// 39.908700.
		rows(g, R.id.gps_lv, "39.908700 116.397500");
		click(g, R.id.textTitleRight);
		answer(c, pick, g);
		assertEquals("39.908700 116.397500", text(field(c, "位置")));

		ClientDetailActivity d = open(ClientDetailActivity.class, detail(CUSTOM, "客户管理", "11"));
		assertEquals("北京市海淀区中关村大街1号", text(field(d, "位置")));
		tap(field(d, "位置"));
		Intent look = nextStarted(d);
		// LanLon comes longitude first and carries the stored record's position, not the fix set
		// earlier.
		assertEquals("116.310003,39.991957", look.getStringExtra("LanLon"));
		LookGpsActivity l = open(LookGpsActivity.class, look);
		assertEquals(1, ((MapView) l.findViewById(R.id.lookgps_map)).getMap().getMapScreenMarkers().size());
	}

	/** A record without a position opens the map without a marker. */
	@Test
	public void aRecordWithoutAPositionShowsTheMapAlone() throws Exception {
		login("13800000002", "123456");
		// The record's values object is changed in place, and the finally block puts the position
		// back so that other tests see the record unchanged.
		JSONObject values = server.getStore().first("gapp_row", "did", "11").getJSONObject("values");
		String place = values.getString("COL9");
		values.put("COL9", "");
		try {
			ClientDetailActivity d = open(ClientDetailActivity.class, detail(CUSTOM, "客户管理", "11"));
			tap(field(d, "位置"));
			LookGpsActivity l = open(LookGpsActivity.class, nextStarted(d));
			assertEquals(0, ((MapView) l.findViewById(R.id.lookgps_map)).getMap().getMapScreenMarkers().size());
		} finally {
			values.put("COL9", place);
		}
	}

	@Test
	public void theModeDecidesWhereThePickStartsAndWhatItReturns() throws Exception {
		here(39.9087, 116.3975);
		// With col_id and LanLon the picker starts at the passed position, and the result is the
		// passed LanLon and the row label joined by a pipe.
		GpsActivity g = open(GpsActivity.class, new Intent(RuntimeEnvironment.getApplication(), GpsActivity.class)
			.putExtra("col_id", "11|0|COL9|位置|0").putExtra("LanLon", "116.310003,39.991957"));
		rows(g, R.id.gps_lv, "39.991957 116.310003");
		click(g, R.id.textTitleRight);
		assertEquals("116.310003,39.991957|39.991957 116.310003", Shadows.shadowOf(g).getResultIntent().getStringExtra("data"));
		// State 2 starts from the fix and returns longitude, latitude and label joined by commas,
		// the coordinates unpadded: 116.3975,39.9087,39.908700 116.397500.
		g = open(GpsActivity.class, new Intent(RuntimeEnvironment.getApplication(), GpsActivity.class).putExtra("state", 2));
		EditText search = (EditText) g.findViewById(R.id.gps_et);
		search.setText("天安");
		// A two-character query only raises the toast and leaves the fix row in the list; the
		// three-character query below searches and lists a row with that name.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入大于两个字符，进行搜索", ShadowToast.getTextOfLatestToast());
		rows(g, R.id.gps_lv, "39.908700 116.397500");
		click(g, R.id.textTitleRight);
		assertEquals("116.3975,39.9087,39.908700 116.397500", Shadows.shadowOf(g).getResultIntent().getStringExtra("data"));
		search.setText("天安门");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		rows(g, R.id.gps_lv, "天安门");
	}

	@Test
	public void aPagesScriptOpensTheScreenItNames() throws Exception {
		login("13800000003", "123456");
		String url = "http://127.0.0.1:18089/gapp/crm/index.php";
		WebActivity w = open(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
			.putExtra("aid", "30").putExtra("title", "客户门户").putExtra("url", url));
		WebView web = (WebView) w.findViewById(R.id.webview);
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
		JsToJava bridge = (JsToJava) Shadows.shadowOf(web).getJavascriptInterface("JsToJava");
		bridge.goToApp("notice");
		assertEquals(NoticeActivity.class.getName(), nextStarted(w).getComponent().getClassName());
		// A target with the gapp prefix opens the apply screen, and the id after the prefix is
		// carried as gapp_url.
		bridge.goToApp("gapp" + LEAVE);
		Intent apply = nextStarted(w);
		assertEquals(ApplyForActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("请假申请", apply.getStringExtra("title"));
		assertEquals(LEAVE, apply.getStringExtra("gapp_url"));
		// An outside link is intercepted (true) and passed on as an ACTION_VIEW Intent.
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/"));
		assertEquals(Intent.ACTION_VIEW, nextStarted(w).getAction());
		WebActivity other = open(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
			.putExtra("title", "服务条款").putExtra("url", "http://www.vendor.example/services/agreement.html"));
		// A page opened with no aid at an outside address gets no bridge.
		assertNull(Shadows.shadowOf((WebView) other.findViewById(R.id.webview)).getJavascriptInterface("JsToJava"));
	}
}
