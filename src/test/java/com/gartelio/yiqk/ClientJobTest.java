/*
 * Runs the client-management app through its screens against the test server. It uses
 * GappJobTest's helpers to open the app, wait for rows, follow the screen each action starts and
 * send results back. The tests cover the list and its search paging, creating a customer with a
 * chosen option, person and photo, editing and deleting another user's record, related apps,
 * filtering by conditions and the map's distance list. Records are checked in the store's gapp_row
 * table, where each row keeps its fields under values as COL keys.
 */
package com.gartelio.yiqk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.gapp.ClientCondActivity;
import com.gartelio.yiqk.gapp.ClientCreateActivity;
import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.gapp.ClientMapActivity;
import com.gartelio.yiqk.gapp.ClientSelectActivity;
import com.gartelio.yiqk.gapp.CooperationActivity;
import com.gartelio.yiqk.gapp.GappSelectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Clients. */
public class ClientJobTest extends GappJobTest {

	@Test
	public void theListShowsTheCustomersAndARowOpensItsDetail() throws Exception {
		login("13800000002", "123456");
		// Tapping the seeded company's row opens its detail screen, and the detail screen's
		// cooperation button leads on to the cooperation screen.
		ClientManageActivity a = open(ClientManageActivity.class, app(ClientManageActivity.class, CUSTOM, "客户管理"));
		clickRow(rows(a, R.id.client_manage_plistview, "华光贸易有限公司"), "华光贸易有限公司");
		ClientDetailActivity d = follow(a, ClientDetailActivity.class);
		assertEquals("华光贸易有限公司", text(field(d, "客户名称")));
		click(d, R.id.gapp_cooperation);
		follow(d, CooperationActivity.class);
	}

	/** Loading more of a search adds no row twice. */
	@Test
	public void loadingMoreOfASearchRepeatsNoRow() throws Exception {
		login("13800000002", "123456");
		ClientManageActivity a = open(ClientManageActivity.class, app(ClientManageActivity.class, CUSTOM, "客户管理"));
		ListView lv = rows(a, R.id.client_manage_plistview, "华光贸易有限公司");
		// Typing a search term reloads the list; the progress dialog closing marks the end of each
		// load.
		type(a, R.id.client_manage_serch, "华光");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int found = lv.getAdapter().getCount();
		// Pulling up asks for another page of the same search; an unchanged count shows that no
		// row was added twice.
		a.onPullUpToRefresh(null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(found, lv.getAdapter().getCount());
	}

	@Test
	public void aNewCustomerIsSavedAndListed() throws Exception {
		login("13800000002", "123456");
		ClientManageActivity a = open(ClientManageActivity.class, app(ClientManageActivity.class, CUSTOM, "客户管理"));
		rows(a, R.id.client_manage_plistview, "华光贸易有限公司");
		click(a, R.id.textTitleRight);
		Intent started = nextStarted(a);
		ClientCreateActivity c = follow(started);
		field(c, "客户名称");
		// Saving with no name is refused with a toast.
		click(c, R.id.textTitleRight);
		waitToast("请填写客户名称");
		// nanoTime keeps the name unique, so the store lookup below finds only this record.
		String name = "新建客户" + System.nanoTime();
		((TextView) field(c, "客户名称")).setText(name);
		((TextView) field(c, "首选联系方式").findViewById(R.id.spinner_tv)).performClick();
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) pop.getContentView().findViewById(R.id.spinner_lv);
		// The third option of the contact spinner is chosen; it is stored in COL5.
		choices.performItemClick(null, 2, 2);
		// The person picker is answered with the selected person. The form shows the name, while
		// COL10 receives the id "3".
		tap(field(c, "负责人"));
		Intent pick = nextStarted(c);
		GappSelectActivity s = follow(pick);
		clickRow(rows(s, R.id.lv_select, "王强"), "王强");
		answer(c, pick, s);
		assertEquals("王强", text(field(c, "负责人")));
		// The photo field takes a 40 by 30 PNG through the picker, and COL12 stores it as a .png
		// path.
		tap(field(c, "照片"));
		pickPicture(c, nextStarted(c), png(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		click(c, R.id.textTitleRight);
		waitToast("新建成功");
		// The created record is sent back to the list, which then shows the new name and its
		// person.
		answer(a, started, c);
		ListView lv = rows(a, R.id.client_manage_plistview, name + "\n");
		assertTrue(texts(lv).contains("王强"));
		JSONObject row = server.getStore().first("gapp_row", "name", name);
		assertEquals("微信", row.getJSONObject("values").getString("COL5"));
		assertEquals("3", row.getJSONObject("values").getString("COL10"));
		assertTrue(row.getJSONObject("values").getString("COL12").endsWith(".png"));
	}

	@Test
	public void anotherUsersRecordIsEditedThenDeleted() throws Exception {
		login("13800000003", "123456");
		// A photo is saved through the store, and its address is built from the server base. The
		// record belongs to user 2, while user 3 is logged in.
		String photo = server.getBase() + server.getStore().saveFile("p.png", java.nio.file.Files.readAllBytes(
			new java.io.File(png(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))).toPath()), "1");
		JSONObject row = JSON.parseObject("{\"gapp_id\":\"" + CUSTOM + "\",\"eid\":\"1\",\"uid\":\"2\",\"time\":\"2026-12-01 08:00\","
			+ "\"values\":{\"COL1\":\"待删客户\",\"COL2\":\"赵六\",\"COL12\":\"" + photo + "\"}}");
		// nextId gives the record a fresh did.
		row.put("did", server.getStore().nextId());
		server.getStore().insert("gapp_row", row);
		final ClientDetailActivity shown = open(ClientDetailActivity.class, detail(CUSTOM, "客户管理", row.getString("did")));
		TextView contact = (TextView) field(shown, "主要联系人");
		// The detail screen starts read-only, and the test waits until the photo has loaded as a
		// 40-pixel-wide bitmap before editing.
		assertFalse(contact.isEnabled());
		waitFor(() -> ((ImageView) shown.findViewById(R.id.gapp_item_iv)).getDrawable() instanceof BitmapDrawable
			&& ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.gapp_item_iv)).getDrawable()).getBitmap().getWidth() == 40);
		// The first tap on the second title button enables editing, and the second tap saves.
		click(shown, R.id.textTitleRight2);
		contact.setText("钱七");
		click(shown, R.id.textTitleRight2);
		waitToast("编辑成功");
		// The inserted JSONObject itself shows the edit, so the store keeps and updates that same
		// object. The photo field still holds one entry, not one per save.
		assertEquals("钱七", row.getJSONObject("values").getString("COL2"));
		assertEquals(1, row.getJSONObject("values").getString("COL12").split("\\|").length);
		ClientDetailActivity d = open(ClientDetailActivity.class, detail(CUSTOM, "客户管理", row.getString("did")));
		field(d, "客户名称");
		// Deleting asks for confirmation, and the dialog's left button confirms it.
		click(d, R.id.textTitleRight);
		assertEquals("你确定删除吗?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		waitToast("删除成功");
		assertNull(server.getStore().first("gapp_row", "did", row.getString("did")));
	}

	@Test
	public void relatedAppsListTheLinkedRecordsAndStartOnePrefilled() throws Exception {
		login("13800000002", "123456");
		ClientDetailActivity d = open(ClientDetailActivity.class, detail(CUSTOM, "客户管理", "11"));
		field(d, "客户名称");
		click(d, R.id.gapp_relevance);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView apps = (ListView) pop.getContentView().findViewById(R.id.pop_gapp_lv);
		// populateItems makes the popup list build its child views so they can be clicked.
		Shadows.shadowOf(apps).populateItems();
		assertEquals("客户合同", ((TextView) apps.getChildAt(0).findViewById(R.id.item_pop_gapp_name)).getText().toString());
		// The first related app's row opens its list, filtered to this customer's single contract.
		apps.getChildAt(0).findViewById(R.id.item_pop_gapp_ll).performClick();
		ClientManageActivity list = follow(d, ClientManageActivity.class);
		ListView lv = rows(list, R.id.client_manage_plistview, "华光贸易年度采购合同");
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		click(d, R.id.gapp_relevance);
		// The app's add button opens a new record with the customer's name filled in and the
		// contract name empty.
		apps.getChildAt(0).findViewById(R.id.item_pop_gapp_add).performClick();
		ClientCreateActivity c = follow(d, ClientCreateActivity.class);
		assertEquals("华光贸易有限公司", text(field(c, "客户名称")));
		assertEquals("", text(field(c, "合同名称")));
	}

	@Test
	public void theChosenConditionsNarrowTheList() throws Exception {
		login("13800000002", "123456");
		ClientManageActivity a = open(ClientManageActivity.class, app(ClientManageActivity.class, CUSTOM, "客户管理"));
		rows(a, R.id.client_manage_plistview, "华光贸易有限公司");
		click(a, R.id.textTitleRight2);
		ClientSelectActivity s = follow(a, ClientSelectActivity.class);
		ListView fields = rows(s, R.id.lv_select, "客户名称");
		// Confirming without a chosen field, and then without a value, each brings up a dialog.
		click(s, R.id.textTitleRight);
		assertEquals("请选择筛选条件", dialogText());
		clickRow(fields, "客户名称");
		click(s, R.id.textTitleRight);
		ClientCondActivity c = follow(s, ClientCondActivity.class);
		click(c, R.id.textTitleRight);
		assertEquals("请填写查询条件", dialogText());
		type(c, R.id.et_select_et1, "华光");
		click(c, R.id.textTitleRight);
		ClientManageActivity found = follow(c, ClientManageActivity.class);
		ListView lv = rows(found, R.id.client_manage_plistview, "华光贸易有限公司");
		int n = 0;
		// The expected count comes from the store: the rows of this app whose COL1 contains the
		// term, compared with the list's rows minus its header views.
		for (JSONObject r : server.getStore().where("gapp_row", "gapp_id", CUSTOM)) {
			n += r.getJSONObject("values").getString("COL1").contains("华光") ? 1 : 0;
		}
		assertEquals(n, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
	}

	/** A person column's condition matches the name that the list shows. */
	@Test
	public void aPersonConditionMatchesTheNameShown() throws Exception {
		login("13800000002", "123456");
		// A record whose person column holds id "3" is added. Searching that column by the
		// person's name finds this record and not the seeded company, so the condition matches the
		// name shown, not the stored id.
		JSONObject row = JSON.parseObject("{\"gapp_id\":\"" + CUSTOM + "\",\"eid\":\"1\",\"uid\":\"3\",\"time\":\"2026-12-02 08:00\","
			+ "\"values\":{\"COL1\":\"王强的客户\",\"COL10\":\"3\"}}");
		row.put("did", server.getStore().nextId());
		server.getStore().insert("gapp_row", row);
		ClientManageActivity a = open(ClientManageActivity.class, app(ClientManageActivity.class, CUSTOM, "客户管理"));
		rows(a, R.id.client_manage_plistview, "华光贸易有限公司");
		click(a, R.id.textTitleRight2);
		ClientSelectActivity s = follow(a, ClientSelectActivity.class);
		clickRow(rows(s, R.id.lv_select, "负责人"), "负责人");
		click(s, R.id.textTitleRight);
		ClientCondActivity c = follow(s, ClientCondActivity.class);
		type(c, R.id.et_select_et1, "王强");
		click(c, R.id.textTitleRight);
		ListView lv = rows(follow(c, ClientManageActivity.class), R.id.client_manage_plistview, "王强的客户");
		assertFalse(texts(lv).contains("华光贸易有限公司"));
	}

	@Test
	public void theMapListsTheCustomersWithinTheChosenDistance() throws Exception {
		login("13800000002", "123456");
		// With the position given to here, the first customer is listed 2.98 km away, and tapping
		// it starts a screen with did "11".
		here(39.991957, 116.345003);
		ClientMapActivity m = open(ClientMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientMapActivity.class).putExtra("state", 0));
		ListView lv = rows(m, R.id.client_map_lv, "华光贸易有限公司");
		assertTrue(texts(lv), texts(lv).contains("2.98公里"));
		lv.getChildAt(0).performClick();
		assertEquals("11", nextStarted(m).getStringExtra("did"));
		click(m, R.id.textTitleName);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The title popup's second distance option leaves no customer in range and empties the
		// list.
		pop.getContentView().findViewById(R.id.pop_clientmap_two).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}
}
