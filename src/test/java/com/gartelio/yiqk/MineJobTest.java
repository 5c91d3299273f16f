/*
 * Drives the mine tab and the screens it opens against the test server, checking what each screen
 * shows and what the server's store holds afterwards. The small helpers reach the tab, read text
 * from a window, resolve which screen an intent opens, and work the app's own dialog by its view
 * ids. page fetches a served address over plain HTTP. Tests that change shared store records
 * restore them in a finally block, so later tests again see the seeded data. These records are a
 * password, a company binding, a VIP step, a status text and an invited user.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.MineChangeInfoActivity;
import com.gartelio.yiqk.content.MineInviteActivity;
import com.gartelio.yiqk.content.MoreAboutWeActivity;
import com.gartelio.yiqk.content.MoreChangePWActivity;
import com.gartelio.yiqk.content.MoreCompWebActivity;
import com.gartelio.yiqk.content.MoreSettingActivity;
import com.gartelio.yiqk.content.MoreVIPApplyActivity;
import com.gartelio.yiqk.content.MoreVIPUpgradeActivity;
import com.gartelio.yiqk.content.UISettingActivity;
import com.gartelio.yiqk.content.WebActivity;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.gartelio.yiqk.HubJobTest.mainScreen;
import static com.gartelio.yiqk.HubJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mine tab, its profile, invitations, settings and share. */
public class MineJobTest extends JobTest {

	/**
	 * Index 4 is the mine tab. Executing the pending transactions builds its views before callers
	 * look them up.
	 */
	private static MainTabActivity mineTab(String phone) throws Exception {
		MainTabActivity a = mainScreen(phone);
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	private static String shown(Activity a, int id) {
		// Searching from the decor view covers the whole window, not just one fragment's layout.
		return text(a.getWindow().getDecorView(), id);
	}

	private static Class<?> opened(Activity from) throws Exception {
		// Returns a Class so that assertEquals compares the opened screen's class directly with
		// the expected one.
		return Class.forName(nextStarted(from).getComponent().getClassName());
	}

	/** The title of the app's dialog (MyDialogTool) that shows now, "" while none does. */
	private static String shownDialog() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed or cancelled dialog is still the latest one. The isShowing check makes the
		// result "" after a cancel.
		View title = d == null || !d.isShowing() ? null : d.findViewById(R.id.view_dialog_title);
		return title == null ? "" : ((TextView) title).getText().toString();
	}

	/** Presses the confirm (left) button of the app's dialog that shows now. */
	private static void confirm() {
		// Assumes one of the app's dialogs is showing. The left button is the confirming one.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
	}

	/** Presses the button of the app's dialog that shows this label. */
	private static void press(String label) {
		// Checks the left button, then the right. The first one whose text equals the label is
		// clicked.
		for (int id : new int[] {R.id.view_dialog_left, R.id.view_dialog_right}) {
			TextView b = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
			if (b.getText().toString().equals(label)) {
				b.performClick();
				return;
			}
		}
		// Reached only when neither button carries the label, so the test fails naming it.
		throw new AssertionError("no button " + label);
	}

	/** The page at this address, which must answer 200. */
	static String page(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// getResponseCode sends the request. Any status other than 200 fails here, before the body
		// is read.
		assertEquals(200, c.getResponseCode());
		try (java.io.InputStream in = c.getInputStream()) {
			// Decodes as UTF-8 so the Chinese company name can be found in the page.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The guide and the company's home page open in the web screen, served with the company's name; the home page links its apps to the bridge. */
	@Test
	public void guideAndCompanyPageAreServed() throws Exception {
		MainTabActivity a = mineTab("13800000002");
		click(a, R.id.my_zhinan);
		Intent guide = nextStarted(a);
		assertEquals(WebActivity.class.getName(), guide.getComponent().getClassName());
		// The guide's address comes from the intent's "url" extra. The served page must carry the
		// company's name.
		assertTrue(page(guide.getStringExtra("url")).contains("星河科技有限公司"));
		click(a, R.id.rl_cont_complist);
		String home = page(nextStarted(a).getStringExtra("url"));
		assertTrue(home.contains("星河科技有限公司"));
		// The company home page links its apps through the JavaScript bridge call goToApp, shown
		// here for the notice app.
		assertTrue(home.contains("JsToJava.goToApp('notice')"));
	}

	/**
	 * User 3's name and department come from the seeded store. An edit passes the local email
	 * check and lands both in the store and back on the mine tab.
	 */
	@Test
	public void profileIsSavedAndShownOnTheMineTab() throws Exception {
		MainTabActivity a = mineTab("13800000003");
		assertEquals("王强", shown(a, R.id.tv_cont_name));
		click(a, R.id.my_selfinfo);
		final MineChangeInfoActivity info = open(MineChangeInfoActivity.class, nextStarted(a));
		assertEquals("技术部", shown(info, R.id.tv_ginfo_dept));
		// "wang@" fails the email format check on the device, so only a toast appears and nothing
		// is sent.
		type(info, R.id.et_ginfo_email, "wang@");
		click(info, R.id.textTitleRight);
		assertEquals("输入电子邮件格式有误", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes the sign unique on each run, so the later checks cannot pass
		// on a value left by an earlier run.
		String sign = "今天也要加油" + System.nanoTime();
		type(info, R.id.et_ginfo_email, "wangqiang@example.com");
		type(info, R.id.et_ginfo_sign, sign);
		click(info, R.id.textTitleRight);
		// The screen finishes only after the save, so waiting for it orders the store check after
		// the server's write.
		waitFor(() -> info.isFinishing());
		assertEquals(sign, server.getStore().first("user", "uid", "3").getString("sign"));
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// Switching to tab 0 and back makes the mine page show again. Executing the transactions
		// lets it read the saved sign before the check.
		a.getSupportFragmentManager().executePendingTransactions();
		assertEquals(sign, shown(a, R.id.tv_cont_sign));
	}

	/** An empty name is refused by the server and the screen says so. */
	@Test
	public void profileWithoutNameIsNotSaved() throws Exception {
		login("13800000003", "123456");
		final MineChangeInfoActivity info = open(MineChangeInfoActivity.class, null);
		// An empty name is still sent. The refusal comes from the server's answer, shown as the
		// err_msg_unupdate toast, and the screen stays open.
		type(info, R.id.et_ginfo_uname, "");
		click(info, R.id.textTitleRight);
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.err_msg_unupdate).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info.isFinishing());
	}

	/** Phone contacts as the invite screen reads them. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// MatrixCursor.addRow throws when a row's length differs from the column count. The
			// caller's projection must therefore have exactly four columns, matching name, number
			// and two zero values.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"李娜", "13800000002", 0, 0});
			// The number carries a country code and spaces. The test later finds this contact
			// stored as "13912345678", so the invite path strips them.
			c.addRow(new Object[] {"周杰", "+86 139 1234 5678", 0, 0});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The provider only answers queries. The other operations return null or 0 and change
			// nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A phone contact is invited into the company; one who already belongs to a company is not. */
	@Test
	public void inviteFromPhoneContacts() throws Exception {
		// Registers the provider under the contacts authority, so the invite screen's contact
		// queries reach PhoneContacts instead of a real address book.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		MainTabActivity a = mineTab("13800000001");
		click(a, R.id.my_invitefriends);
		final MineInviteActivity invite = open(MineInviteActivity.class, nextStarted(a));
		final ListView list = (ListView) invite.findViewById(R.id.lv_contact_list);
		// The contacts load asynchronously. Rows can only be searched once the adapter is set.
		waitFor(() -> list.getAdapter() != null);
		try {
			// Each pair is a contact name and the start of the dialog message expected after
			// inviting them. The first contact is new and is invited with a reward. The second
			// one's number belongs to a seeded user who already has a company.
			for (String[] c : new String[][] {{"周杰", "邀请同事加入成功，恭喜你获得5个绿币"}, {"李娜", "邀请的用户已加入其它企业"}}) {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// getView with a null convertView builds a fresh row bound to position i. Its
					// invite button therefore acts for that contact.
					View row = list.getAdapter().getView(i, null, list);
					if (c[0].equals(text(row, R.id.tv_contact_mtitle))) {
						row.findViewById(R.id.tv_contact_invite).performClick();
					}
				}
				confirm();
				// startsWith allows the message to carry more text after the expected part.
				waitFor(() -> shownDialog().startsWith(c[1]));
				// Dismissing the result dialog keeps shownDialog from seeing the old message in
				// the next round.
				ShadowDialog.getLatestDialog().dismiss();
			}
			JSONObject zhou = server.getStore().first("user", "phone", "13912345678");
			assertEquals("1", zhou.getString("eid"));
			// The invited contact is stored under company 1 with active "2".
			assertEquals("2", zhou.getString("active"));
		} finally {
			// Removes the invited user even when an assertion failed, so the next run can invite
			// the same number again.
			server.getStore().table("user").removeIf(u -> "13912345678".equals(u.getString("phone")));
		}
	}

	@Test
	public void settingsShowTheRoleAndOpenTheirScreens() throws Exception {
		MainTabActivity a = mineTab("13800000003");
		click(a, R.id.my_moresetting);
		final MoreSettingActivity s = open(MoreSettingActivity.class, nextStarted(a));
		assertEquals("您当前的身份是:  工程师", shown(s, R.id.moreseting_card));
		click(s, R.id.my_checkversion);
		waitFor(() -> "已是最新版".equals(ShadowToast.getTextOfLatestToast()));
		click(s, R.id.moreseting_password_change);
		assertEquals(MoreChangePWActivity.class, opened(s));
		click(s, R.id.moreseting_abountwe_tv);
		assertEquals(MoreAboutWeActivity.class, opened(s));
		click(s, R.id.moreseting_webcomp);
		assertEquals(MoreCompWebActivity.class, opened(s));
		click(s, R.id.moreseting_logout);
		assertEquals("你真的要走了吗？工作愉快", shownDialog());
		press("取消");
		assertEquals("", shownDialog());
		assertEquals(null, Shadows.shadowOf(s).getNextStartedActivity());
		assertTrue(Cfg.loadBool(s, "login"));
		click(s, R.id.moreseting_logout);
		press("确定");
		assertEquals(LoginActivity.class, opened(s));
		assertFalse(Cfg.loadBool(s, "login"));
	}

	@Test
	public void passwordChangeChecksTheFieldsThenSendsTheNewOne() throws Exception {
		login("13800000003", "123456");
		final MoreChangePWActivity pw = open(MoreChangePWActivity.class, null);
		// The stored password must not contain the plain text of the login password.
		assertFalse(Cfg.loadStr(pw, "password", "").contains("123456"));
		// Each case lists old, new and confirm values and the expected toast. The order follows
		// the checks: an empty field, a wrong old password, a length below 6, then a confirmation
		// mismatch.
		String[][] cases = {{"", "", "", "密码不能为空"}, {"654321", "abcdef", "abcdef", "原密码不一致"},
				{"123456", "abc", "abc", "密码长度不能小于6"}, {"123456", "abcdef", "abcdeg", "新密码和确认密码不一致"}};
		for (String[] c : cases) {
			type(pw, R.id.changepassword_old_pw, c[0]);
			type(pw, R.id.changepassword_new_pw, c[1]);
			type(pw, R.id.changepassword_confirm_pw, c[2]);
			click(pw, R.id.changepassword_submit);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		try {
			// The old-password field still holds "123456" from the last case, so only the new and
			// confirm fields are typed.
			type(pw, R.id.changepassword_new_pw, "abcdef");
			type(pw, R.id.changepassword_confirm_pw, "abcdef");
			click(pw, R.id.changepassword_submit);
			assertEquals(LoginActivity.class, opened(pw));
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			assertEquals("abcdef", server.getStore().first("user", "uid", "3").getString("password"));
		} finally {
			// Puts the seeded password back, since other tests log in with "123456".
			server.getStore().first("user", "uid", "3").put("password", "123456");
		}
	}

	/** Leaving the company: the server tells which warning fits, two confirmations, then the login screen. */
	@Test
	public void leavingTheCompanyNeedsTwoConfirmations() throws Exception {
		JSONObject user = server.getStore().first("user", "uid", "3");
		// A snapshot of every field. putAll in the finally block writes them back over whatever
		// the leave operation changed.
		JSONObject before = (JSONObject) user.clone();
		try {
			login("13800000003", "123456");
			MoreSettingActivity s = open(MoreSettingActivity.class, null);
			click(s, R.id.moreseting_remove);
			// The first warning's text depends on the server's answer, so the test waits for the
			// dialog instead of reading it at once.
			waitFor(() -> "您确定要解除企业绑定吗?解除绑定后您将不能进入该企业".equals(shownDialog()));
			confirm();
			assertEquals("您真的确定要解除企业绑定吗?", shownDialog());
			confirm();
			assertEquals(LoginActivity.class, opened(s));
			// After the second confirmation the user's company id is emptied and the login screen
			// opens.
			assertEquals("", user.getString("eid"));
		} finally {
			user.putAll(before);
		}
	}

	@Test
	public void vipApplicationIsSentWithTheLicenceAndAwaitsReview() throws Exception {
		JSONObject company = server.getStore().first("company", "eid", "1");
		try {
			login("13800000001", "123456");
			final MoreVIPApplyActivity apply = open(MoreVIPApplyActivity.class, null);
			waitFor(() -> "免费版".equals(shown(apply, R.id.tv_versions_values)));
			assertEquals("立即免费升级VIP", shown(apply, R.id.bt_upgrade));
			click(apply, R.id.bt_upgrade);
			Intent started = nextStarted(apply);
			final MoreVIPUpgradeActivity up = open(MoreVIPUpgradeActivity.class, started);
			assertEquals("星河科技有限公司", shown(up, R.id.et_companyValues));
			type(up, R.id.et_contactsValues, "张伟");
			type(up, R.id.et_contactNumValues, "13800000001");
			type(up, R.id.et_detailedAddressValues, "中关村大街1号");
			click(up, R.id.textTitleRight2);
			// Contact and address are filled in, but without a picture the form is refused on the
			// device.
			assertEquals("请上传企业照片", ShadowToast.getTextOfLatestToast());
			File licence = File.createTempFile("licence", ".jpg");
			FileOutputStream out = new FileOutputStream(licence);
			// A 40 by 30 JPEG written to a temporary file serves as the licence picture.
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			click(up, R.id.bt_camera);
			android.widget.LinearLayout choices = (android.widget.LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ll);
			((ListView) choices.getChildAt(choices.getChildCount() - 1)).performItemClick(null, 1, 1);
			Shadows.shadowOf(up).receiveResult(nextStarted(up), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
			click(up, R.id.textTitleRight2);
			waitFor(() -> up.isFinishing());
			assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
			// Hands the upgrade screen's result code to the apply screen through the intent that
			// started it, as the platform would on return. The apply screen then shows the review
			// state.
			Shadows.shadowOf(apply).receiveResult(started, Shadows.shadowOf(up).getResultCode(), null);
			waitFor(() -> "等待审核中......".equals(shown(apply, R.id.bt_upgrade)));
			assertEquals("中关村大街1号", server.getStore().table("vip_apply").get(0).getString("d_address"));
		} finally {
			company.put("app_step", "0");
		}
	}

	@Test
	public void interfaceTextsAreLoadedAndSavedOnlyWhenChanged() throws Exception {
		JSONObject company = server.getStore().first("company", "eid", "1");
		String status = company.getString("STATUS_TEXT");
		try {
			login("13800000001", "123456");
			final UISettingActivity ui = open(UISettingActivity.class, null);
			waitFor(() -> status.equals(shown(ui, R.id.et_statusBar)));
			// With focus on the status field and its text unchanged, saving reports "未做修改！" and
			// sends nothing.
			Shadows.shadowOf(ui).setCurrentFocus(ui.findViewById(R.id.et_statusBar));
			click(ui, R.id.textTitleRight2);
			waitFor(() -> "未做修改！".equals(ShadowToast.getTextOfLatestToast()));
			type(ui, R.id.et_statusBar, "新年快乐");
			click(ui, R.id.textTitleRight2);
			waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("新年快乐", company.getString("STATUS_TEXT"));
		} finally {
			company.put("STATUS_TEXT", status);
		}
	}

	/** Without WeChat the share says so; WeChat's answers come back through WXEntryActivity. */
	@Test
	public void shareNeedsWeChatAndReportsItsAnswers() throws Exception {
		MainTabActivity a = mineTab("13800000002");
		click(a, R.id.my_weixin);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// Set before each entry activity handles a WeChat answer.
		MyApplication.getInstance().scene = 0;
		final WXEntryActivity ok = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// ERR_OK closes the screen and toasts a share count. The count is checked only as digits.
		ok.onResp(answer(BaseResp.ErrCode.ERR_OK));
		waitFor(() -> ok.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().matches("分享成功，已分享[0-9]+次"));
		WXEntryActivity cancel = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		cancel.onResp(answer(BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(cancel.isFinishing());
	}

	/**
	 * BaseResp is abstract, so an empty anonymous subclass carries the error code. No other field
	 * is set.
	 */
	private static BaseResp answer(int code) {
		BaseResp r = new BaseResp() {
		};
		r.errCode = code;
		return r;
	}
}
