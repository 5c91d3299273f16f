/*
 * Robolectric tests that drive the login, server address, company registration and password
 * recovery screens against a test server whose store the tests seed and read directly. Each test
 * types into real activities, clicks, then checks toasts, dialog titles, the next started intent
 * and the values saved through Cfg, using helpers from JobTest. The toast and dialog helpers clear
 * the previous one first so it is not taken for the new one.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.MoreAboutWeActivity;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.Info;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in, server address, register a company, find a lost password. */
public class AccountJobTest extends JobTest {
	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	private static String name(Intent i) {
		// Tests compare which activity an intent targets by its component class name.
		return i.getComponent().getClassName();
	}

	/** Clicks and returns the title of the app's dialog that then shows (not the loading one). */
	private static String clickForDialog(Activity a, int id) throws Exception {
		// Dismissing the earlier dialog keeps waitFor from matching it, and the title-view check
		// skips dialogs that lack view_dialog_title, such as the loading one.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		click(a, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.view_dialog_title) != null;
			}
		});
		return dialogText();
	}

	/** Clicks and returns the next toast's text. */
	private static String clickForToast(Activity a, int id) throws Exception {
		// Reset so an older toast's text cannot end the wait.
		ShadowToast.reset();
		click(a, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private static void dialogButton(int id) {
		// Presses a button on the latest dialog, which must exist.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void guideLastPageLeadsToLogin() throws Exception {
		GuideActivity g = open(GuideActivity.class, null);
		ViewPager pager = (ViewPager) g.findViewById(R.id.pager_container);
		pager.setCurrentItem(2);
		// Idling the looper lets the pager build its pages before their children are read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_guide_on).getVisibility());
		pager.getChildAt(2).findViewById(R.id.btn_guide_on).performClick();
		assertEquals(LoginActivity.class.getName(), name(nextStarted(g)));
		assertTrue(Cfg.loadBool(ctx(), "yqk_guide", false));
	}

	@Test
	public void loginKeepsTheSessionOfTheReturnedHost() throws Exception {
		assertEquals(MainTabActivity.class.getName(), name(login("13800000001", "123456")));
		assertEquals(server.getBase(), Cfg.loadStr(ctx(), "host", null));
		assertEquals("1", Cfg.loadStr(ctx(), "uid", null));
		assertEquals("1", Cfg.loadStr(ctx(), "is_admin", null));
		// the push alias is the user's uid
		assertEquals("1", ctx().getSharedPreferences("mipush", 0).getString("alias", null));
		String sid = null;
		for (Cookie c : Info.cookieStore.getCookies()) {
			if (c.getName().equals("PHPSESSID")) {
				sid = c.getValue();
			}
		}
		assertEquals(Cfg.loadStr(ctx(), "session", null), sid);
		// A one-element array lets the anonymous callback hand its result out, and waitFor polls
		// until it is set.
		final String[] got = new String[1];
		new BaseService(ctx()).executePostRequest("/app/home/a/app.php", new RequestParams(), new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> info) {
				got[0] = info.result;
			}

			public void onFailure(HttpException e, String msg) {
				got[0] = msg;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		// The reply doubles as the failure message.
		assertFalse(got[0], got[0].contains("未登录"));
	}

	@Test
	public void loginErrorsGiveTheirMessages() throws Exception {
		LoginActivity a = open(LoginActivity.class, null);
		assertEquals(a.getString(R.string.inputusername), clickForToast(a, R.id.btn_Login_Submit));
		type(a, R.id.et_Login_Name, "13800000001");
		assertEquals(a.getString(R.string.inputpasswpord), clickForToast(a, R.id.btn_Login_Submit));
		type(a, R.id.et_Login_PassWord, "654321");
		assertEquals(a.getString(R.string.err_passerr), clickForDialog(a, R.id.btn_Login_Submit));
		// Only the name is retyped; the wrong password typed earlier stays in place.
		type(a, R.id.et_Login_Name, "13899999999");
		assertEquals(a.getString(R.string.err_unuser), clickForDialog(a, R.id.btn_Login_Submit));
		dialogButton(R.id.view_dialog_right);
		assertEquals(RegMsgActivity.class.getName(), name(nextStarted(a)));
		type(a, R.id.et_Login_Name, "13800000004");
		type(a, R.id.et_Login_PassWord, "123456");
		assertEquals(a.getString(R.string.err_uncomp), clickForDialog(a, R.id.btn_Login_Submit));
		dialogButton(R.id.view_dialog_left);
		Intent next = nextStarted(a);
		assertEquals(RegCompActivity.class.getName(), name(next));
		assertEquals("4", next.getStringExtra("uid"));
	}

	@Test
	public void checkedAddressIsWhereLoginGoes() throws Exception {
		SetAddressActivity s = open(SetAddressActivity.class, null);
		LinearLayout rows = (LinearLayout) s.findViewById(R.id.setting_url_ll);
		assertEquals(s.getString(R.string.text_login_url),
				((TextView) rows.getChildAt(0).findViewById(R.id.setting_url_address)).getText().toString());
		click(s, R.id.textTitleRight2);
		((TextView) rows.getChildAt(1).findViewById(R.id.setting_url_address)).setText(" http://127.0.0.1:1 ");
		((CheckBox) rows.getChildAt(1).findViewById(R.id.setting_url_checkbox)).setChecked(true);
		assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.setting_url_checkbox)).isChecked());
		click(s, R.id.imageTitleBack);
		assertEquals("http://127.0.0.1:1", Cfg.loadStr(ctx(), "regUrl", null));
		rows = (LinearLayout) open(SetAddressActivity.class, null).findViewById(R.id.setting_url_ll);
		assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.setting_url_checkbox)).isChecked());
		assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.setting_url_checkbox)).isChecked());
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.et_Login_Name, "13800000001");
		type(a, R.id.et_Login_PassWord, "123456");
		assertEquals(a.getString(R.string.err_msg_upload), clickForDialog(a, R.id.btn_Login_Submit));
	}

	/** Registers phone, name and password on RegMsgActivity (opened as LoginActivity does) and types the SMS code. */
	private static RegMobActivity regWithCode(String phone, String name, String password) throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.btn_Login_Registered);
		RegMsgActivity msg = open(RegMsgActivity.class, nextStarted(login));
		type(msg, R.id.et_register_Mobile, phone);
		type(msg, R.id.et_register_UserName, name);
		type(msg, R.id.et_register_Password, password);
		type(msg, R.id.et_register_PasswordConfirm, password);
		((CheckBox) msg.findViewById(R.id.cb_register_checkBox1)).setChecked(true);
		click(msg, R.id.btn_register_buttonSend);
		// Reset before the verify screen opens, so the wait below sees the toast from sending the
		// code.
		ShadowToast.reset();
		RegMobActivity mob = open(RegMobActivity.class, nextStarted(msg));
		assertEquals(phone, ((TextView) mob.findViewById(R.id.tv_verify_modile)).getText().toString());
		// Resending stays disabled right after a code is sent.
		assertFalse(mob.findViewById(R.id.btn_verify_restart).isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// Reads the code the server stored for this phone in its reg records.
		type(mob, R.id.et_verify_captcha, server.getStore().first("reg", "phone", phone).getString("code"));
		return mob;
	}

	@Test
	public void registeredCompanyAdminLogsIn() throws Exception {
		RegMobActivity mob = regWithCode("13955500001", "周新", "abc123");
		click(mob, R.id.btn_verify_buttonSend);
		Intent toComp = nextStarted(mob);
		RegCompActivity comp = open(RegCompActivity.class, toComp);
		Spinner where = (Spinner) comp.findViewById(R.id.sp_Found_address);
		assertEquals("广东省", where.getSelectedItem());
		type(comp, R.id.et_Found_Company, "新星科技周新");
		assertEquals("恭喜你，创建企业成功", clickForDialog(comp, R.id.btn_Found_buttonSend));
		dialogButton(R.id.view_dialog_left);
		assertEquals(LoginActivity.class.getName(), name(nextStarted(comp)));
		assertEquals(MainTabActivity.class.getName(), name(login("13955500001", "abc123")));
		assertEquals("1", Cfg.loadStr(ctx(), "is_admin", null));
		assertEquals("新星科技周新", Cfg.loadStr(ctx(), "ename", null));
		assertEquals("广东省", server.getStore().first("company", "ename", "新星科技周新").getString("location"));
	}

	@Test
	public void invitedColleagueRegistersIntoTheCompany() throws Exception {
		JSONObject u = new JSONObject();
		u.put("uid", server.getStore().nextId());
		u.put("phone", "13955500003");
		u.put("eid", "1");
		u.put("is_admin", "0");
		u.put("active", "2");
		server.getStore().insert("user", u);
		RegMobActivity mob = regWithCode("13955500003", "孙悦", "abc123");
		assertEquals("用户创建成功, 请登录", clickForToast(mob, R.id.btn_verify_buttonSend));
		assertEquals(LoginActivity.class.getName(), name(nextStarted(mob)));
		assertEquals(MainTabActivity.class.getName(), name(login("13955500003", "abc123")));
		assertEquals("1", Cfg.loadStr(ctx(), "eid", null));
	}

	@Test
	public void registrationErrors() throws Exception {
		RegMsgActivity msg = open(RegMsgActivity.class, null);
		type(msg, R.id.et_register_Mobile, "13800000002");
		type(msg, R.id.et_register_UserName, "李娜");
		type(msg, R.id.et_register_Password, "abc123");
		type(msg, R.id.et_register_PasswordConfirm, "abc124");
		assertEquals(msg.getString(R.string.err_msg8), clickForToast(msg, R.id.btn_register_buttonSend));
		type(msg, R.id.et_register_PasswordConfirm, "abc123");
		((CheckBox) msg.findViewById(R.id.cb_register_checkBox1)).setChecked(true);
		assertEquals("手机号已经被注册,请登录", clickForDialog(msg, R.id.btn_register_buttonSend));
		RegCompActivity comp = open(RegCompActivity.class, new Intent(ctx(), RegCompActivity.class).putExtra("uid", "1"));
		assertEquals(comp.getString(R.string.err_msg_enternull), clickForToast(comp, R.id.btn_Found_buttonSend));
		type(comp, R.id.et_Found_Company, "另一家公司");
		assertEquals("您已经创建过企业，请直接登录", clickForDialog(comp, R.id.btn_Found_buttonSend));
	}

	@Test
	public void foundPasswordReplacesTheOldOne() throws Exception {
		JSONObject u = new JSONObject();
		u.put("uid", server.getStore().nextId());
		u.put("phone", "13955500002");
		u.put("password", "old123");
		u.put("name", "钱多");
		u.put("eid", "1");
		u.put("is_admin", "0");
		u.put("active", "1");
		server.getStore().insert("user", u);
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.btn_login_findpass);
		FindPassActivity find = open(FindPassActivity.class, nextStarted(login));
		type(find, R.id.et_find_modile, "13955500002");
		assertEquals("验证码发送成功", clickForToast(find, R.id.btn_find_restart));
		type(find, R.id.et_find_captcha, server.getStore().first("findpass", "phone", "13955500002").getString("code"));
		click(find, R.id.btn_find_buttonSend);
		FindNewpassActivity newpass = open(FindNewpassActivity.class, nextStarted(find));
		type(newpass, R.id.et_find_newpass, "new456");
		type(newpass, R.id.et_find_confirm, "new456");
		assertEquals("修改密码成功", clickForToast(newpass, R.id.btn_find_submit));
		assertEquals(MainTabActivity.class.getName(), name(login("13955500002", "new456")));
		LoginActivity again = open(LoginActivity.class, null);
		type(again, R.id.et_Login_Name, "13955500002");
		type(again, R.id.et_Login_PassWord, "old123");
		assertEquals(again.getString(R.string.err_passerr), clickForDialog(again, R.id.btn_Login_Submit));
	}

	@Test
	public void findPasswordErrors() throws Exception {
		FindPassActivity find = open(FindPassActivity.class, null);
		type(find, R.id.et_find_modile, "13899999998");
		assertEquals("该用户不存在", clickForToast(find, R.id.btn_find_restart));
		type(find, R.id.et_find_modile, "13800000003");
		type(find, R.id.et_find_captcha, "000000");
		assertEquals(find.getString(R.string.err_msg11), clickForToast(find, R.id.btn_find_buttonSend));
		FindNewpassActivity newpass = open(FindNewpassActivity.class, new Intent(ctx(), FindNewpassActivity.class).putExtra("phone", "13800000003"));
		type(newpass, R.id.et_find_newpass, "new456");
		type(newpass, R.id.et_find_confirm, "new457");
		assertEquals(newpass.getString(R.string.err_msg8), clickForToast(newpass, R.id.btn_find_submit));
		type(newpass, R.id.et_find_confirm, "new456");
		assertEquals("修改密码失败", clickForToast(newpass, R.id.btn_find_submit));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLoginElsewhereSendsThisDeviceBackToLogin() throws Exception {
		login("13800000002", "123456");
		// the same account logs in on another device
		HubJobTest.post("/app/login/a/login.php", "phone", "13800000002", "password", "123456");
		ActivityController<MoreAboutWeActivity> back = Robolectric.buildActivity(MoreAboutWeActivity.class).setup();
		// With isActive cleared, the restart below brings up the other-device message.
		MyApplication.getInstance().isActive = false;
		back.stop().restart();
		assertEquals("您的账号已从其他设备登录,请重新登录", WorkJobTest.said());
		dialogButton(R.id.view_dialog_left);
		assertEquals(LoginActivity.class.getName(), name(nextStarted(back.get())));
	}
}
