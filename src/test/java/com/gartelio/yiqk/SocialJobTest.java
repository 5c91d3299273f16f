/*
 * Tests the enterprise social circle: the real-name and anonymous lists, releasing both kinds of
 * post, the details screen's comments, replies and likes, the row menu's delete and report, the
 * business card, the "my posts" screen and the notice banner. Helpers poll the pull-to-refresh
 * lists until a post with a given message appears, then build a fresh row view for it, so each
 * test clicks views the adapter created. Some tests put rows straight into the server store, such
 * as posts, blacklist entries and notices, before opening a screen, and remove shared rows
 * afterwards so later tests see the store as before.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.content.ChoosePeoActivity;
import com.gartelio.yiqk.content.MineChangeInfoActivity;
import com.gartelio.yiqk.content.SocialBusinessCardActivity;
import com.gartelio.yiqk.content.SocialDetailsActivity;
import com.gartelio.yiqk.content.SocialEnterpriseActivity;
import com.gartelio.yiqk.content.SocialMyDynamicActivity;
import com.gartelio.yiqk.content.SocialReleaseActivity;
import com.gartelio.yiqk.content.SocialReportActivity;
import com.gartelio.yiqk.model.SocialDetailValue;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.UserBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The enterprise social circle. */
public class SocialJobTest extends JobTest {

	/** The row of the list whose post has this message, waiting for it. */
	private static int row(Activity a, int listId, final String message) throws Exception {
		// The list inside the pull-to-refresh wrapper is the one holding the adapter.
		final ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		// A one-element array lets the anonymous Callable hand the found position back out.
		final int[] at = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls every position, skipping items that are not posts, and stops at the first
				// post whose message matches exactly; the null check covers a list whose adapter
				// is not set yet.
				for (int p = 0; lv.getAdapter() != null && p < lv.getAdapter().getCount(); p++) {
					if (lv.getAdapter().getItem(p) instanceof SocialEnterBean
						&& message.equals(((SocialEnterBean) lv.getAdapter().getItem(p)).getMessage())) {
						at[0] = p;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	/**
	 * The row view is made fresh by the adapter and not attached to the list, so clicks on it
	 * reach the listeners the adapter set on that view.
	 */
	private static View rowView(Activity a, int listId, String message) throws Exception {
		int p = row(a, listId, message);
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		return lv.getAdapter().getView(p, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void bothListsShowThePostsAndARowLeadsToItsDetailsAndCard() throws Exception {
		login("13800000002", "123456");
		SocialEnterpriseActivity a = open(SocialEnterpriseActivity.class, null);
		View v = rowView(a, R.id.plv_realName, "年底冲刺，签下远航物流续约！");
		assertEquals("李娜", text(v, R.id.tv_name));
		assertEquals("星河科技有限公司", text(v, R.id.tv_job));
		assertEquals("2", text(v, R.id.tv_praise));
		v.findViewById(R.id.tv_values).performClick();
		Intent next = nextStarted(a);
		assertEquals(SocialDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The details intent names the list it came from in its state extra: RealNameFragment
		// here, and CryptonymFragment for the anonymous list below.
		assertEquals("RealNameFragment", next.getStringExtra("state"));
		v.findViewById(R.id.civ_headPic).performClick();
		assertEquals(SocialBusinessCardActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		v = rowView(a, R.id.plv_cryptonym, "食堂的饺子什么时候再做？");
		assertEquals("强子", text(v, R.id.tv_name));
		// In the anonymous list, tapping the whole row also opens the details.
		v.performClick();
		assertEquals("CryptonymFragment", nextStarted(a).getStringExtra("state"));
	}

	/** The add button's dialog, then one of its choices. */
	private static void choose(SocialEnterpriseActivity a, int id) {
		// The add button shows a choice dialog; the choice is clicked inside the latest dialog, so
		// it must already be shown.
		click(a, R.id.textTitleRight2);
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void aRealNamePostIsSentAndShowsInTheListWithItsCoins() throws Exception {
		login("13800000002", "123456");
		SocialEnterpriseActivity a = open(SocialEnterpriseActivity.class, null);
		choose(a, R.id.rb_realName);
		Intent toRelease = nextStarted(a);
		// Real-name releases are started with is_nick "1"; the anonymous release below gets "0".
		assertEquals("1", toRelease.getStringExtra("is_nick"));
		SocialReleaseActivity r = open(SocialReleaseActivity.class, toRelease);
		click(r, R.id.textTitleRight2);
		// Empty content is refused before anything is sent.
		assertEquals("请填写内容~", ShadowToast.getTextOfLatestToast());
		// A blacklist row for user 2, the logged-in account, makes the server refuse the post; it
		// is removed below so the next send succeeds.
		JSONObject black = new JSONObject();
		black.put("uid", "2");
		server.getStore().insert("qwechat_black", black);
		type(r, R.id.et_releaseValues, "实名动态测试一条");
		click(r, R.id.textTitleRight2);
		// The refusal arrives after the request returns, so the test waits for that toast rather
		// than reading the latest one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("您已被加入企业人员黑名单，无法发送动态，请联系客服");
			}
		});
		server.getStore().table("qwechat_black").remove(black);
		click(r, R.id.textTitleRight2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		});
		// The release screen's result is replayed as RESULT_OK, which shows the coin toast and
		// brings the new post into the list.
		Shadows.shadowOf(a).receiveResult(toRelease, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
		assertEquals("发送成功! +1绿币", ShadowToast.getTextOfLatestToast());
		assertEquals("李娜", text(rowView(a, R.id.plv_realName, "实名动态测试一条"), R.id.tv_name));
	}

	@Test
	public void anAnonymousPostNeedsANicknameFirst() throws Exception {
		login("13800000002", "123456");
		SocialEnterpriseActivity a = open(SocialEnterpriseActivity.class, null);
		choose(a, R.id.rb_cryptoym);
		// The nickname check answers in the background, so the test waits for a dialog that has a
		// title view.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_title) != null;
			}
		});
		assertEquals("您还未设置昵称，确定跳转填写您的昵称~", dialogText());
		// The left button accepts the offer and opens the profile edit screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		assertEquals(MineChangeInfoActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		// The second account already has a nickname, so the same choice goes straight to the
		// release screen.
		login("13800000003", "123456");
		a = open(SocialEnterpriseActivity.class, null);
		choose(a, R.id.rb_cryptoym);
		Intent toRelease = nextStarted(a);
		assertEquals("0", toRelease.getStringExtra("is_nick"));
		SocialReleaseActivity r = open(SocialReleaseActivity.class, toRelease);
		type(r, R.id.et_releaseValues, "匿名动态测试一条");
		click(r, R.id.textTitleRight2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		});
		Shadows.shadowOf(a).receiveResult(toRelease, Activity.RESULT_OK, Shadows.shadowOf(r).getResultIntent());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("强子", text(rowView(a, R.id.plv_cryptonym, "匿名动态测试一条"), R.id.tv_name));
	}

	/** A post of this person put on the server, shown from the list of its kind. */
	private static SocialEnterpriseActivity withPost(String uid, String message) throws Exception {
		// The post gets the store's next id and is marked real-name, so it appears in the
		// real-name list of the screen opened afterwards.
		JSONObject p = new JSONObject();
		p.put("qwid", server.getStore().nextId());
		p.put("uid", uid);
		p.put("eid", "1");
		p.put("is_nick", "1");
		p.put("message", message);
		p.put("time", "2026-12-16 18:00");
		p.put("pic", new JSONArray());
		server.getStore().insert("qwechat", p);
		return open(SocialEnterpriseActivity.class, null);
	}

	/**
	 * Unlike row, this resets the position on every poll and keeps the last match, so a stale
	 * position from an earlier poll is never returned.
	 */
	private static int detailRow(final ListView lv, final String message) throws Exception {
		final int[] at = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				at[0] = -1;
				for (int p = 0; lv.getAdapter() != null && p < lv.getAdapter().getCount(); p++) {
					Object o = lv.getAdapter().getItem(p);
					if (o instanceof SocialDetailValue && message.equals(((SocialDetailValue) o).getMessage())) {
						at[0] = p;
					}
				}
				return at[0] >= 0;
			}
		});
		return at[0];
	}

	@Test
	public void detailsTakeACommentAReplyAndALikeAndHandThemBackToTheList() throws Exception {
		login("13800000002", "123456");
		SocialEnterpriseActivity a = withPost("1", "详情测试动态");
		rowView(a, R.id.plv_realName, "详情测试动态").findViewById(R.id.tv_values).performClick();
		Intent toDetails = nextStarted(a);
		SocialDetailsActivity d = open(SocialDetailsActivity.class, toDetails);
		ListView lv = (ListView) d.findViewById(R.id.lv_socialDetail);
		// Tapping the comment count opens the input for a comment on the post itself.
		click(d, R.id.tv_detailComments);
		type(d, R.id.et_replay_detail3, "详情评论一");
		click(d, R.id.tv_sendReview_detail3);
		int p = detailRow(lv, "详情评论一");
		assertEquals("1", text(d.getWindow().getDecorView(), R.id.tv_detailComments));

		// Tapping a comment row aims the next send at it as a reply. The reply shows an at-sign
		// and the commenter's name, and the comment count stays at 1.
		lv.getAdapter().getView(p, null, lv).performClick();
		type(d, R.id.et_replay_detail3, "详情回复一");
		click(d, R.id.tv_sendReview_detail3);
		p = detailRow(lv, "详情回复一");
		View reply = lv.getAdapter().getView(p, null, lv);
		assertEquals("@李娜:", text(reply, R.id.tv_socialDetail_message0));
		assertEquals("1", text(d.getWindow().getDecorView(), R.id.tv_detailComments));

		click(d, R.id.tv_detailPraise);
		assertEquals("1", text(d.getWindow().getDecorView(), R.id.tv_detailPraise));
		// Going back sets the details result; replaying it on the list screen must update the row
		// to one like and one comment.
		d.onBackPressed();
		Shadows.shadowOf(a).receiveResult(toDetails, Activity.RESULT_OK, Shadows.shadowOf(d).getResultIntent());
		View v = rowView(a, R.id.plv_realName, "详情测试动态");
		assertEquals("1", text(v, R.id.tv_praise));
		assertEquals("1", text(v, R.id.tv_comments));
	}

	@Test
	public void deletingOwnCommentAsksFirstAndLowersTheCount() throws Exception {
		login("13800000002", "123456");
		// The post belongs to user 2, the logged-in account, which writes the comment it then
		// deletes.
		SocialEnterpriseActivity a = withPost("2", "删除评论测试动态");
		rowView(a, R.id.plv_realName, "删除评论测试动态").findViewById(R.id.tv_values).performClick();
		SocialDetailsActivity d = open(SocialDetailsActivity.class, nextStarted(a));
		ListView lv = (ListView) d.findViewById(R.id.lv_socialDetail);
		click(d, R.id.tv_detailComments);
		type(d, R.id.et_replay_detail3, "待删评论");
		click(d, R.id.tv_sendReview_detail3);
		int p = detailRow(lv, "待删评论");
		// The row's delete control asks first; the left dialog button confirms.
		lv.getAdapter().getView(p, null, lv).findViewById(R.id.tv_socialDelete_item).performClick();
		assertEquals("是否确定删除该回复内容？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		// Both the server removal and the count dropping back to 0 happen after the request, so
		// both are awaited together.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().first("qwechat_comment", "message", "待删评论") == null
					&& "0".equals(text(d.getWindow().getDecorView(), R.id.tv_detailComments));
			}
		});
	}

	@Test
	public void rowMenuDeletesOwnPostAndReportsAnothers() throws Exception {
		login("13800000002", "123456");
		// The post is the logged-in account's own, so the row menu's first button deletes it.
		SocialEnterpriseActivity a = withPost("2", "菜单删除测试动态");
		rowView(a, R.id.plv_realName, "菜单删除测试动态").findViewById(R.id.iv_pd_menu).performClick();
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.button1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("删除成功");
			}
		});
		assertNull(server.getStore().first("qwechat", "message", "菜单删除测试动态"));

		// For another person's post the delete button is hidden and the second button opens the
		// report screen for post id 2.
		rowView(a, R.id.plv_realName, "招聘：技术部招两名安卓工程师，欢迎推荐。").findViewById(R.id.iv_pd_menu).performClick();
		pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, pop.findViewById(R.id.button1).getVisibility());
		pop.findViewById(R.id.button2).performClick();
		Intent toReport = nextStarted(a);
		assertEquals("2", toReport.getStringExtra("qwid"));
		SocialReportActivity r = open(SocialReportActivity.class, toReport);
		// Sending with no report type chosen is refused.
		click(r, R.id.textTitleRight2);
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		click(r, R.id.cb_report01);
		click(r, R.id.cb_report03);
		type(r, R.id.et_reportValues, "举报测试");
		click(r, R.id.textTitleRight2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		});
		// The chosen types are stored in click order, each followed by a comma: 1 then 3 gives
		// "1,3,".
		assertEquals("1,3,", server.getStore().first("qwechat_report", "remark", "举报测试").getString("type"));
	}

	@Test
	public void businessCardShowsThePersonsDetails() throws Exception {
		login("13800000002", "123456");
		SocialEnterpriseActivity a = open(SocialEnterpriseActivity.class, null);
		rowView(a, R.id.plv_realName, "年底冲刺，签下远航物流续约！").findViewById(R.id.civ_headPic).performClick();
		SocialBusinessCardActivity c = open(SocialBusinessCardActivity.class, nextStarted(a));
		// The card loads in the background; once the email field is filled, the name and job
		// fields are read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "lina@example.com".equals(text(c.getWindow().getDecorView(), R.id.tv_card_emailValues));
			}
		});
		assertEquals("李娜", text(c.getWindow().getDecorView(), R.id.tv_card_name));
		assertEquals("销售经理", text(c.getWindow().getDecorView(), R.id.tv_card_company));
	}

	/** A choice of "my posts", shown at once. */
	private static void pick(SocialMyDynamicActivity m, int id) {
		// Pending transactions are run before the click so the screen's fragments exist, and again
		// after it so the chosen page is shown at once.
		m.getSupportFragmentManager().executePendingTransactions();
		click(m, id);
		m.getSupportFragmentManager().executePendingTransactions();
	}

	/** Only the person's own posts of each kind, from the menu of "my posts", whose details take likes. */
	@Test
	public void myDynamicListsOwnPostsOfEachKind() throws Exception {
		login("13800000003", "123456");
		SocialEnterpriseActivity a = open(SocialEnterpriseActivity.class, null);
		choose(a, R.id.rb_myDynamic);
		SocialMyDynamicActivity m = open(SocialMyDynamicActivity.class, nextStarted(a));
		pick(m, R.id.tv_myDynamic_cryptonym);
		View own = rowView(m, R.id.plv_myDynamicRealName, "食堂的饺子什么时候再做？");
		assertEquals("强子", text(own, R.id.tv_name));
		// its details take a like and its undoing
		own.performClick();
		SocialDetailsActivity d = open(SocialDetailsActivity.class, nextStarted(m));
		String likes = text(d.getWindow().getDecorView(), R.id.tv_detailPraise);
		// Two presses like and then unlike, so the count must return to its first value.
		click(d, R.id.tv_detailPraise);
		click(d, R.id.tv_detailPraise);
		assertEquals(likes, text(d.getWindow().getDecorView(), R.id.tv_detailPraise));
		m.onBackPressed();
		pick(m, R.id.tv_myDynamic_realName);
		final ListView lv = ((PullToRefreshListView) m.findViewById(R.id.plv_myDynamicRealName)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		// This account is expected to have no real-name posts, so no row of that list may hold a
		// post item.
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			assertFalse(lv.getAdapter().getItem(p) instanceof SocialEnterBean);
		}
	}

	@Test
	public void aNewNoticeShowsUntilReadAndTheServiceStaffCanBeContacted() throws Exception {
		login("13800000002", "123456");
		JSONObject n = new JSONObject();
		n.put("title", "企业圈通知测试");
		n.put("url", "http://example.com/notice");
		// The notice is put in the store before the screen opens and removed in finally, so it
		// cannot leak into other tests.
		server.getStore().insert("qwechat_notice", n);
		try {
			final SocialEnterpriseActivity a = open(SocialEnterpriseActivity.class, null);
			// The banner appears once the notice arrives in the background.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.findViewById(R.id.relat_noticeTitle).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals("企业圈通知测试", text(a.getWindow().getDecorView(), R.id.tv_noticeTitleValues));
			click(a, R.id.tv_noticeTitleValues);
			// Tapping the banner opens a screen with the notice's url as an extra.
			assertEquals("http://example.com/notice", nextStarted(a).getStringExtra("url"));

			final SocialEnterpriseActivity b = open(SocialEnterpriseActivity.class, null);
			// The contact choice opens the people picker with the service staff list passed as a
			// serialized extra.
			choose(b, R.id.rb_contactCompany);
			Intent toChoose = nextStarted(b);
			assertEquals(ChoosePeoActivity.class.getName(), toChoose.getComponent().getClassName());
			assertEquals("张伟", ((List<UserBean>) toChoose.getSerializableExtra("userBeanPeo")).get(0).getName());
			// On a second screen opened after the first one showed it, the banner stays hidden.
			assertEquals(View.GONE, b.findViewById(R.id.relat_noticeTitle).getVisibility());
		} finally {
			server.getStore().table("qwechat_notice").remove(n);
		}
	}
}
