/*
 * Covers the work circle tab of the main screen: a post with a picture that its author then
 * deletes, refusal of empty or overlong posts, likes through the details screen, and comments
 * through the comment screen. The helpers switch the main screen to the circle tab, reach the
 * adapter under the list's header, and find a post by its message. One helper replays a closed
 * child screen's result on the screen that started it. That replay is how changes made in child
 * screens reach the shared adapter the tests keep reading.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.gartelio.yiqk.adapter.SNSAdapter;
import com.gartelio.yiqk.content.SNSDetailsActivity;
import com.gartelio.yiqk.content.SNSNewSayActivity;
import com.gartelio.yiqk.content.SNSWriteCommentActivity;
import com.gartelio.yiqk.model.SNSBean;
import com.gartelio.yiqk.utils.Info;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static com.gartelio.yiqk.HubJobTest.mainScreen;
import static com.gartelio.yiqk.HubJobTest.post;
import static com.gartelio.yiqk.HubJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The work circle. */
public class SnsJobTest extends JobTest {

	/** The main screen on the work circle tab; its list (without the profile header) once loaded. */
	private static SNSAdapter circle(MainTabActivity a) throws Exception {
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Switching tabs only queues a fragment transaction; running it now creates the circle
		// fragment, so its list can be found on the next line.
		a.getSupportFragmentManager().executePendingTransactions();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.sns_listview)).getRefreshableView();
		// The list carries a profile header, so its adapter is a HeaderViewListAdapter. Unwrapping
		// it gives positions that count posts only, with no offset for the header.
		final SNSAdapter posts = (SNSAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The tab loads in the background; the helper returns once at least one post is present.
		waitFor(() -> posts.getCount() > 0);
		return posts;
	}

	/**
	 * A linear search on the exact message that returns the first matching position, or -1 when
	 * none matches; tests wait for -1 to detect a deletion.
	 */
	private static int find(SNSAdapter posts, String message) {
		for (int i = 0; i < posts.getCount(); i++) {
			if (message.equals(((SNSBean) posts.getItem(i)).getMessage())) {
				return i;
			}
		}
		return -1;
	}

	/** The screen the activity started for a result, with that result handed back to it after the screen closes. */
	private static void returnResult(Activity to, Intent started, Activity from) {
		// Calls the starter's result handler with the result code and intent the child set, as the
		// framework would after the child closes.
		Shadows.shadowOf(to).receiveResult(started, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
	}

	@Test
	public void aPostWithAPictureJoinsTheTopOfTheListAndItsAuthorDeletesIt() throws Exception {
		MainTabActivity a = mainScreen("13800000002");
		SNSAdapter posts = circle(a);
		a.findViewById(R.id.sns_head_camera).performClick();
		Intent say = nextStarted(a);
		SNSNewSayActivity s = open(SNSNewSayActivity.class, say);
		// nanoTime makes the message unique per run, so the list lookup and the server check can
		// only match this post.
		String message = "团建照片" + System.nanoTime();
		type(s, R.id.newsay_input, message);
		GridView grid = (GridView) s.findViewById(R.id.newsay_gv);
		// The first grid cell's picture view starts the picture picker screen.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.newsay_picture_iv).performClick();
		Intent pick = nextStarted(s);
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A small real JPEG is written so the picked path points at image data that can be
		// decoded.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		HashMap<String, String> picked = new HashMap<String, String>();
		picked.put("0", photo.getPath());
		// The picker's answer is faked as an image_map keyed by position; the grid must then grow
		// to two cells.
		Shadows.shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_map", picked));
		assertEquals(2, grid.getAdapter().getCount());
		click(s, R.id.textTitleRight);
		waitFor(() -> s.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		returnResult(a, say, s);
		// A new post is expected at position 0, the top of the list.
		waitFor(() -> message.equals(((SNSBean) posts.getItem(0)).getMessage()));
		assertEquals(1, ((SNSBean) posts.getItem(0)).getPic().size());
		// The row's delete button removes the post; the wait ends when no row holds the message,
		// and then the server table must have no row with it either.
		posts.getView(0, null, null).findViewById(R.id.sns_item_del).performClick();
		waitFor(() -> find(posts, message) < 0);
		assertTrue(server.getStore().where("wechat", "message", message).isEmpty());
	}

	/** Nothing to say, or more than 300 characters, is refused before anything is sent. */
	@Test
	public void emptyOrOverlongPostsAreRefused() {
		SNSNewSayActivity s = open(SNSNewSayActivity.class, null);
		click(s, R.id.textTitleRight);
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		// 301 copies of one character, one over the limit, so the remaining counter reads 300 -
		// 301 = -1.
		type(s, R.id.newsay_input, new String(new char[301]).replace('\0', '字'));
		assertEquals("-1", text(s.getWindow().getDecorView(), R.id.newsay_num));
		click(s, R.id.textTitleRight);
		assertEquals("最多只能300字", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
	}

	/** The details show the comments with their replies; a like there reaches the server and the list's row. */
	@Test
	public void detailsShowTheCommentsAndALikeReachesServerAndList() throws Exception {
		MainTabActivity a = mainScreen("13800000002");
		SNSAdapter posts = circle(a);
		int row = find(posts, "今天签下了远航物流的合同，感谢大家的支持！");
		SNSBean post = (SNSBean) posts.getItem(row);
		// The like button toggles, so the current state and count are kept: a liked post must lose
		// one like and an unliked one gain one, as the last assertion computes.
		boolean liked = "1".equals(post.getIs_like());
		int likes = Integer.parseInt(post.getLike_num());
		posts.getView(row, null, null).performClick();
		Intent started = nextStarted(a);
		final SNSDetailsActivity d = open(SNSDetailsActivity.class, started);
		final ListView comments = (ListView) d.findViewById(R.id.sns_details_lv);
		// The details load in the background; the post is expected to have exactly two comment
		// rows.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("干得漂亮！", text(comments.getAdapter().getView(0, null, comments), R.id.sns_details_item_content));
		click(d, R.id.sns_details_praise_iv);
		// Waits until the like rows for post 1 by user 2 flip from the recorded state. For
		// example, if the post was not liked before, such a row must now exist.
		waitFor(() -> server.getStore().where("wechat_like", "wid", "1").stream()
				.anyMatch(l -> "2".equals(l.getString("uid"))) != liked);
		// Going back sets the details screen's result, which is then replayed on the main screen
		// so the list row picks up the new count.
		d.onBackPressed();
		returnResult(a, started, d);
		assertEquals(String.valueOf(liked ? likes - 1 : likes + 1), ((SNSBean) posts.getItem(row)).getLike_num());
	}

	/** A first comment is written from the row's comment button and counts on the row; an empty one is refused. */
	@Test
	public void aCommentIsWrittenFromTheListAndCounted() throws Exception {
		login("13800000003", "123456");
		String message = "新工位" + System.nanoTime();
		// The post is made straight through the circle endpoint with flag 3, so it starts with no
		// comments.
		post(Info.SNSUrl, "flag", "3", "message", message);
		MainTabActivity a = mainScreen("13800000003");
		SNSAdapter posts = circle(a);
		int row = find(posts, message);
		View item = posts.getView(row, null, null);
		// With no comments the button shows its label; after one comment it must show the count 1.
		assertEquals("评论", text(item, R.id.sns_item_comment));
		item.findViewById(R.id.sns_item_comment).performClick();
		Intent started = nextStarted(a);
		SNSWriteCommentActivity w = open(SNSWriteCommentActivity.class, started);
		click(w, R.id.textTitleRight);
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		type(w, R.id.sns_write_comment, "恭喜乔迁");
		click(w, R.id.textTitleRight);
		// A saved comment closes the writing screen; its result is handed back before the row is
		// rebuilt from the adapter.
		waitFor(() -> w.isFinishing());
		returnResult(a, started, w);
		assertEquals("1", text(posts.getView(row, null, null), R.id.sns_item_comment));
		assertEquals(1, server.getStore().where("wechat_comment", "message", "恭喜乔迁").size());
	}
}
