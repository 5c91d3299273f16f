/*
 * Robolectric tests cover the app hub of the main screen: the CRM portal's reports and shortcuts,
 * favourites opening their apps, the message center with its badge, its no-data panel, and a
 * schedule entry tied to a client record. mainScreen, post and text are shared helpers that other
 * job tests import. Tests that need particular data change rows of the shared server store in
 * place and put the old values back in a finally block.
 */
package com.gartelio.yiqk;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.AttendActivity;
import com.gartelio.yiqk.content.EmailDetailsActivity;
import com.gartelio.yiqk.content.ScheduleNewActivity;
import com.gartelio.yiqk.content.MessageCenterActivity;
import com.gartelio.yiqk.content.WebActivity;
import com.gartelio.yiqk.gapp.ApplyForActivity;
import com.gartelio.yiqk.gapp.CaptureActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.gapp.ClientMapActivity;
import com.gartelio.yiqk.model.FavorBean2;
import com.gartelio.yiqk.model.MessageBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.Info;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app hub, its CRM portal, favourites, message center and scan. */
public class HubJobTest extends JobTest {

	/** Logs in and opens the main screen on its first tab, the app hub, with its pages built. */
	static MainTabActivity mainScreen(String phone) throws Exception {
		// login returns the Intent for the main screen; setup runs the activity through create,
		// start and resume.
		final MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class, login(phone, "123456")).setup().get();
		// The pager gets its adapter only once the hub's app pages are built, so callers may read
		// them after this.
		waitFor(() -> ((ViewPager) a.findViewById(R.id.vp_app_viewpager)).getAdapter() != null);
		return a;
	}

	/** Posts as the session's user through the app's BaseService and returns the answer. */
	static String post(String path, String... keyValues) throws Exception {
		// Arguments are key, value pairs: ("a", "1", "b", "2") adds a=1 and b=2; an odd count
		// throws on the missing value.
		RequestParams params = new RequestParams();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.addBodyParameter(keyValues[i], keyValues[i + 1]);
		}
		// A one-element array lets the callback hand the answer back to this thread.
		final String[] got = new String[1];
		new BaseService(RuntimeEnvironment.getApplication()).executePostRequest(path, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				got[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure is stored as text too, so the wait ends and the caller sees the
				// message.
				got[0] = "failed " + msg;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/**
	 * The view under the id is assumed to be a TextView.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void crmPortalShowsTheReportsAndOpensTheirLists() throws Exception {
		// The contract rows are re-dated to the current minute so the portal counts them in the
		// current period.
		List<JSONObject> contracts = server.getStore().where("gapp_row", "gapp_id", "101014442684515225457909");
		List<String> times = new java.util.ArrayList<String>();
		for (JSONObject c : contracts) {
			times.add(c.getString("time"));
			c.put("time", DateUtils.getNowDate("yyyy-MM-dd HH:mm"));
		}
		// The old times are restored even if the portal check fails, because the store is shared
		// with other tests.
		try {
			crmPortal();
		} finally {
			for (int i = 0; i < contracts.size(); i++) {
				contracts.get(i).put("time", times.get(i));
			}
		}
	}

	private static void crmPortal() throws Exception {
		final MainTabActivity a = mainScreen("13800000001");
		final GridView report = (GridView) a.findViewById(R.id.crm_item2_gv);
		// The report grid is filled asynchronously and must reach its 6 tiles.
		waitFor(() -> report.getAdapter().getCount() == 6);
		View row = report.getAdapter().getView(0, null, report);
		assertEquals("新增潜在客户", text(row, R.id.crm_item2_gv_name));
		assertEquals("新增正式客户", text(report.getAdapter().getView(1, null, report), R.id.crm_item2_gv_name));
		row.performClick();
		Intent next = nextStarted(a);
		assertEquals(ClientManageActivity.class.getName(), next.getComponent().getClassName());
		// The first report tile opens the client list of the potential-client form app.
		assertEquals("101014435185193603017236", next.getStringExtra("gapp_url"));
		// The amount field ends with 笔 once its figure has loaded.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.crm_item5_title_num).endsWith("笔"));
		assertEquals("20", text(a.getWindow().getDecorView(), R.id.crm_item_left_cjm));
		assertEquals("12", text(a.getWindow().getDecorView(), R.id.crm_item_left_hkm));
		click(a, R.id.crm_item5_title_rl);
		assertEquals("待收回款", nextStarted(a).getStringExtra("title"));
		GridView shortcuts = (GridView) a.findViewById(R.id.crm_gv);
		// The fifth shortcut, index 4, is "更多", which opens a popup with the remaining shortcuts.
		View more = shortcuts.getAdapter().getView(4, null, shortcuts);
		assertEquals("更多", text(more, R.id.crm_gvitem_awtv));
		more.performClick();
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView rest = (GridView) pop.findViewById(R.id.pop_crm_dv);
		View map = rest.getAdapter().getView(0, null, rest);
		assertEquals("客户地图", text(map, R.id.crm_gvitem_tv));
		map.performClick();
		next = nextStarted(a);
		assertEquals(ClientMapActivity.class.getName(), next.getComponent().getClassName());
		// The client map is opened with the "state" extra 0; the default of -1 would show the
		// extra missing.
		assertEquals(0, next.getIntExtra("state", -1));
	}

	/** A favourite of type 1 opens the screen its module names; a gapp of type 3 asks the server for its flow style; a web app of type 2 opens its served page. */
	@Test
	public void favouritesOpenTheScreensTheirSwitchNames() throws Exception {
		MainTabActivity a = mainScreen("13800000002");
		click(a, R.id.app_fav);
		ListView groups = (ListView) a.findViewById(R.id.favgroup_list);
		View first = groups.getAdapter().getView(0, null, groups);
		// Passing row 0's view as the recycled view for row 1 checks that the adapter rebinds it
		// to row 1's group name.
		assertEquals(((FavorBean2) groups.getAdapter().getItem(1)).getTname(), text(groups.getAdapter().getView(1, first, groups), R.id.group_title));
		tapApp(groups, "办公应用", "考勤");
		assertEquals(AttendActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		tapApp(groups, "审批应用", "请假申请");
		Intent next = nextStarted(a);
		assertEquals(ApplyForActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101014500000000000000001", next.getStringExtra("gapp_url"));
		assertEquals("请假申请", next.getStringExtra("title"));
		// A web app opens WebActivity, and the page served at its url must name the company.
		tapApp(groups, "办公应用", "企业主页");
		next = nextStarted(a);
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(MineJobTest.page(next.getStringExtra("url")).contains("星河科技有限公司"));
	}

	/**
	 * Finds the group row by title, then the app in its grid by label, and clicks the first match;
	 * anything not found fails with the app's name.
	 */
	static void tapApp(ListView groups, String group, String app) {
		ListAdapter rows = groups.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, groups);
			if (text(row, R.id.group_title).equals(group)) {
				GridView apps = (GridView) row.findViewById(R.id.fav_list_gv);
				for (int j = 0; j < apps.getAdapter().getCount(); j++) {
					if (text(apps.getAdapter().getView(j, null, apps), R.id.app_item_tv4).equals(app)) {
						apps.performItemClick(null, j, j);
						return;
					}
				}
			}
		}
		throw new AssertionError("no app " + app);
	}

	/** Two mails to 王强 make two to-dos: the hub's badge counts them, the center lists them, a tap opens one. */
	@Test
	public void messageCenterListsTheToDosAndOpensAMail() throws Exception {
		login("13800000002", "123456");
		// The time-based suffix keeps this run's mails apart from mails of earlier runs in the
		// shared store.
		String title = "周报提醒" + System.nanoTime();
		// "tid_str" holds the recipient uid followed by a comma, here colleague 3.
		post(Info.EmailAdd, "sflag", "1", "tid_str", "3,", "mtitle", title, "message", "请查收");
		post(Info.EmailAdd, "sflag", "1", "tid_str", "3,", "mtitle", title + "二", "message", "请查收");
		MainTabActivity a = mainScreen("13800000003");
		final View badge = a.findViewById(R.id.topview_message_count);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// The scan button starts the capture screen.
		click(a, R.id.app_shot);
		assertEquals(CaptureActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.topview_message_rl);
		MessageCenterActivity m = open(MessageCenterActivity.class, nextStarted(a));
		final ListView mails = (ListView) m.findViewById(R.id.mlv_mail_messageCenter);
		waitFor(() -> mails.getAdapter() != null);
		// Row 0 of the mail list is the header holding the total, so the mails are the remaining
		// rows.
		int count = mails.getAdapter().getCount() - 1;
		// The badge shows the static unread count held by MainTabActivity.
		assertEquals(String.valueOf(MainTabActivity.unreadMessageCount), ((TextView) badge).getText().toString());
		assertEquals("共" + count + "个", text(mails.getAdapter().getView(0, null, mails), R.id.tv_messageCounts));
		int row = 0;
		while (!title.equals(((MessageBean) mails.getAdapter().getItem(row)).getMtitle())) {
			row++;
		}
		mails.performItemClick(null, row, row);
		Intent next = nextStarted(m);
		assertEquals(EmailDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Opening a mail lowers the header's total by one.
		assertEquals("共" + (count - 1) + "个", text(mails.getAdapter().getView(0, null, mails), R.id.tv_messageCounts));
	}

	/** With nothing to do, the center shows its no-data panel instead of the lists. */
	@Test
	public void messageCenterWithoutToDosShowsTheNoDataPanel() throws Exception {
		// The rows are taken from the to-do table for user 2.
		List<JSONObject> open = server.getStore().where("todo", "uid", "2");
		// Dropping the to-dos already done from this list makes the finally block reset only the
		// ones this test closes.
		open.removeIf(t -> "1".equals(t.getString("done")));
		open.forEach(t -> t.put("done", "1"));
		try {
			login("13800000002", "123456");
			final MessageCenterActivity m = open(MessageCenterActivity.class, null);
			waitFor(() -> m.findViewById(R.id.linear_nodata).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, m.findViewById(R.id.sv_fava_listview).getVisibility());
		} finally {
			// The closed to-dos are reopened so later tests still find them.
			open.forEach(t -> t.put("done", "0"));
		}
	}

	/** The hub's app list names each app, so a schedule entry started from a client record shows its app. */
	@Test
	public void scheduleFromAClientRecordShowsItsApp() throws Exception {
		// Opening the main screen loads the hub's app list, which names the form app on the
		// schedule screen.
		mainScreen("13800000001");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScheduleNewActivity.class);
		// The gapp id is the client form app's, with the record passed as column id, value and
		// value id.
		i.putExtra("gapp_id", "101014435221794990296600");
		i.putExtra("col_id", "COL1");
		i.putExtra("col_value", "华光贸易有限公司");
		i.putExtra("value_id", "1");
		ScheduleNewActivity s = open(ScheduleNewActivity.class, i);
		assertEquals(View.VISIBLE, s.findViewById(R.id.rl_sche_gapp).getVisibility());
	}
}
