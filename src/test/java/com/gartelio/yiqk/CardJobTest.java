/*
 * Exercises the business-card screens against the test server. It covers the card list, the card
 * screen opened on a scan result or on a saved card, saving, editing and deleting a card, and the
 * path from the hub's app list through the camera. The helpers read cards back from the store by
 * name, open the card screen the way the list does, find a list row by name and wait for a toast.
 * Each change is checked both on screen and in the store's card table.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.CamCardActivity;
import com.gartelio.yiqk.content.CamCardResultActivity;
import com.gartelio.yiqk.gapp.ClientCreateActivity;
import com.gartelio.yiqk.model.CamCardBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Business cards, the camera and the card-reading service's stand-in, the list and the card screen. */
public class CardJobTest extends JobTest {

	/**
	 * Returns the first card row whose N field equals n; the tests read a null result as the card
	 * being gone.
	 */
	private static JSONObject card(String n) {
		return server.getStore().first("card", "N", n);
	}

	/**
	 * ShadowToast.showedToast matches any toast shown so far in the test, not only the latest, so
	 * a toast shown afterwards does not hide it.
	 */
	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The card screen as CamCardActivity opens it: a scan result with type "1", a saved card with "3". */
	private static CamCardResultActivity result(CamCardBean b, String type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CamCardResultActivity.class);
		i.putExtra("result_vcf", b);
		i.putExtra("type", type);
		return open(CamCardResultActivity.class, i);
	}

	/**
	 * Searches the adapter's items one by one by name; -1 means the card is not listed yet, which
	 * callers wait on.
	 */
	private static int row(ListView lv, String n) {
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			if (n.equals(((CamCardBean) lv.getAdapter().getItem(p)).getN())) {
				return p;
			}
		}
		return -1;
	}

	@Test
	public void listShowsTheCardsARowOpensItSavedAndNoCardsShowNoData() throws Exception {
		login("13800000001", "123456");
		CamCardActivity a = open(CamCardActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_favadd_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		// User 1's seeded card is found by name, and its row shows the title and the company.
		// Tapping the row opens the card screen as a saved card, with type "3" and the card's CID.
		int p = row(lv, "陈明");
		View v = lv.getAdapter().getView(p, null, lv);
		assertEquals("采购经理", ((TextView) v.findViewById(R.id.tv_camcrad_dept)).getText().toString());
		assertEquals("华光贸易有限公司", ((TextView) v.findViewById(R.id.tv_camcrad_company)).getText().toString());
		lv.performItemClick(v, p, p);
		Intent next = nextStarted(a);
		assertEquals(CamCardResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("type"));
		assertEquals("1", ((CamCardBean) next.getSerializableExtra("result_vcf")).getCID());

		// User 3 has no cards, so the list is hidden and the no-data view is shown.
		login("13800000003", "123456");
		final CamCardActivity none = open(CamCardActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, none.findViewById(R.id.lv_favadd_listview).getVisibility());
	}

	/** From the hub: a photographed card opens an empty card (type "1"), saved with what is typed and listed. */
	@Test
	public void aPhotographedCardIsTypedInSavedAndListed() throws Exception {
		MainTabActivity m = HubJobTest.mainScreen("13800000002");
		click(m, R.id.app_fav);
		HubJobTest.tapApp((ListView) m.findViewById(R.id.favgroup_list), "办公应用", "名片扫描");
		CamCardActivity a = open(CamCardActivity.class, nextStarted(m));
		// External storage is reported mounted before the camera button is tapped. The test then
		// writes a 64 by 40 JPEG itself to the camera intent's EXTRA_OUTPUT path and returns
		// RESULT_OK with an empty intent, as a camera writing to that uri does.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, R.id.textTitleRight2);
		Intent camera = nextStarted(a);
		FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The returned photo leads to the card screen with type "1" and empty fields to type into.
		Intent next = nextStarted(a);
		assertEquals(CamCardResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		CamCardResultActivity r = open(CamCardResultActivity.class, next);
		type(r, R.id.et_camcard_name, "卡片测试丙");
		type(r, R.id.et_camcard_company, "丙公司");
		type(r, R.id.et_camcard_phone, "13900000099");
		click(r, R.id.textTitleRight);
		// Saving shows a popup whose first item confirms the save.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_camcard_item1).performClick();
		waitToast("保存成功");
		assertEquals("13900000099", card("卡片测试丙").getString("TELCELL"));
		CamCardActivity list = open(CamCardActivity.class, null);
		final ListView lv = (ListView) list.findViewById(R.id.lv_favadd_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(lv, "卡片测试丙") >= 0;
			}
		});
	}

	@Test
	public void scanResultIsSavedThenEditedThenDeleted() throws Exception {
		login("13800000002", "123456");
		CamCardBean b = new CamCardBean();
		b.setN("卡片测试甲");
		b.setORGWORK("甲公司");
		// A scan result with a name and a company is saved, shows the success toast and closes the
		// screen.
		CamCardResultActivity r = result(b, "1");
		click(r, R.id.textTitleRight);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_camcard_item1).performClick();
		waitToast("保存成功");
		assertTrue(r.isFinishing());
		assertEquals("甲公司", card("卡片测试甲").getString("ORGWORK"));

		CamCardBean saved = new CamCardBean();
		saved.setCID(card("卡片测试甲").getString("CID"));
		saved.setN("卡片测试甲");
		// Opened as a saved card, the fields are read-only; the first tap on the title button
		// enables them and the second saves the change.
		r = result(saved, "3");
		assertFalse(r.findViewById(R.id.et_camcard_company).isEnabled());
		click(r, R.id.textTitleRight);
		assertTrue(r.findViewById(R.id.et_camcard_company).isEnabled());
		type(r, R.id.et_camcard_company, "乙公司");
		click(r, R.id.textTitleRight);
		waitToast("修改成功");
		assertEquals("乙公司", card("卡片测试甲").getString("ORGWORK"));
		// The second button starts client creation with a fixed gapp_id extra.
		click(r, R.id.bt_camcard_save2);
		Intent toClient = nextStarted(r);
		assertEquals(ClientCreateActivity.class.getName(), toClient.getComponent().getClassName());
		assertEquals("101014435221794990296600", toClient.getStringExtra("gapp_id"));

		CamCardActivity a = open(CamCardActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_favadd_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(lv, "卡片测试甲") >= 0;
			}
		});
		final int count = lv.getAdapter().getCount();
		// Deleting through a freshly built view of the card's row shrinks the list by one and
		// removes the card from the store.
		lv.getAdapter().getView(row(lv, "卡片测试甲"), null, lv).findViewById(R.id.ll_del).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == count - 1;
			}
		});
		assertNull(card("卡片测试甲"));
	}

	@Test
	public void aCardWithoutNameOrCompanyIsNotSaved() throws Exception {
		login("13800000002", "123456");
		// A card with neither a name nor a company is refused, and the screen stays open.
		CamCardResultActivity r = result(new CamCardBean(), "1");
		click(r, R.id.textTitleRight);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_camcard_item1).performClick();
		waitToast("未保存成功");
		assertFalse(r.isFinishing());
	}
}
