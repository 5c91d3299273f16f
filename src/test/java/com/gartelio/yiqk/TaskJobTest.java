/*
 * Covers tasks from the main screen's today page: the people picker, creating a task with a
 * manager, takers, times and a label, and the detail's messages, voice, files, form links and
 * progress. It also covers subtasks, finished tasks, save checks, and a taker leaving the task.
 * The static helpers open the today page once the address book is cached, open the new-task editor
 * from it, and open a detail once its topic is filled. Match objects select a list row by task
 * name or by message type and content. Results from child screens are replayed on their starters
 * with receiveResult, so each step depends on the screen state left by the one before.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartelio.yiqk.content.ChoosePeoActivity;
import com.gartelio.yiqk.content.MySubTaskActivity;
import com.gartelio.yiqk.content.MyTaskDetailActivity;
import com.gartelio.yiqk.content.MyTaskEditActivity;
import com.gartelio.yiqk.content.MyTaskGappActivity;
import com.gartelio.yiqk.content.MyTaskOverActivity;
import com.gartelio.yiqk.model.TaskBean;
import com.gartelio.yiqk.model.TogetherBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AudioRecorder;
import com.gartelio.yiqk.view.AudioRecordButton;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tasks, from the main screen's today page to the detail's talk, voice, files and progress. */
public class TaskJobTest extends WorkJobTest {
	/** The main screen on its today page, once the address book (for the people pickers) is in. */
	static MainTabActivity today() throws Exception {
		// The people pickers read the cached address book, so the page is only used once that
		// cache entry exists.
		MainTabActivity m = open(MainTabActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ACache.get(RuntimeEnvironment.getApplication()).getAsString("addressbook") != null;
			}
		});
		((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		m.getSupportFragmentManager().executePendingTransactions();
		return m;
	}

	/** A new task's editor, opened from the today page's add button. */
	static MyTaskEditActivity newTask() throws Exception {
		MainTabActivity m = today();
		click(m, R.id.ib_addtask);
		return open(MyTaskEditActivity.class, nextStarted(m));
	}

	/** The task's detail as the today page opens it, once its answer is shown. */
	static MyTaskDetailActivity detail(String tid) throws Exception {
		// The topic text starts with a five-character label, so a length over 5 means the task's
		// topic has arrived.
		final MyTaskDetailActivity t = open(MyTaskDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyTaskDetailActivity.class).putExtra("tid", tid));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) t.findViewById(R.id.mytask_topic)).getText().length() > 5;
			}
		});
		return t;
	}

	static Match task(final String name) {
		return new Match() {
			public boolean is(Object o) {
				return ((TaskBean) o).getTname().equals(name);
			}
		};
	}

	static Match talk(final String type, final String data) {
		return new Match() {
			public boolean is(Object o) {
				TogetherBean b = (TogetherBean) o;
				// Matches a message of the given type whose data contains the text, so file names
				// and extensions can match too.
				return b.getType().equals(type) && b.getData().contains(data);
			}
		};
	}

	/** 全选 in the people picker chooses everyone that the search shows. */
	@Test
	public void choosingAllThatASearchFindsHandsThemBack() throws Exception {
		login("13800000001", "123456");
		MyTaskEditActivity e = newTask();
		click(e, R.id.mytask_edit_add_taker);
		ChoosePeoActivity c = open(ChoosePeoActivity.class, nextStarted(e));
		final ListView lv = (ListView) c.findViewById(R.id.lv_chooselist);
		// The search is expected to narrow the picker to exactly one person before the select-all.
		type(c, R.id.et_search, "王强");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The right button selects everyone shown and the second button confirms, leaving the
		// chosen people in the result's data extra.
		click(c, R.id.textTitleRight);
		click(c, R.id.textTitleRight2);
		List<UserBean> chosen = (List<UserBean>) Shadows.shadowOf(c).getResultIntent().getSerializableExtra("data");
		assertEquals(1, chosen.size());
		assertEquals("王强", chosen.get(0).getName());
	}

	@Test
	public void newTaskWithTakersFromTheTodayPageOpensItsDetail() throws Exception {
		login("13800000001", "123456");
		MyTaskEditActivity e = newTask();
		type(e, R.id.tv_task_theme, "年会筹备X17");
		click(e, R.id.mytask_edit_change_manager);
		choosePeople(e, "张伟");
		click(e, R.id.mytask_edit_add_taker);
		choosePeople(e, "李娜", "王强");
		pickTime(e, R.id.begin_time, 0);
		pickTime(e, R.id.end_time, 1);
		EditText label = (EditText) e.findViewById(R.id.ed_add_labels);
		label.setText("年会");
		// The label only counts once the done action confirms it; the stored task row must then
		// have it as its label.
		label.onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(e, R.id.textTitleRight);
		finished(e);

		MainTabActivity m = today();
		ListView tasks = (ListView) m.findViewById(R.id.mlv_myWorks);
		// row gives the position of the matching task, which is clicked as a list item to open its
		// detail.
		Shadows.shadowOf(tasks).performItemClick(row(tasks, task("年会筹备X17")));
		Intent d = nextStarted(m);
		assertEquals(MyTaskDetailActivity.class.getName(), d.getComponent().getClassName());
		MyTaskDetailActivity t = detail(d.getStringExtra("tid"));
		assertEquals("任务主题：年会筹备X17", ((TextView) t.findViewById(R.id.mytask_topic)).getText().toString());
		assertEquals("负责人：张伟", ((TextView) t.findViewById(R.id.mytask_manager)).getText().toString());
		// The two chosen takers must both appear in the detail's takers grid.
		assertEquals(2, ((android.widget.GridView) t.findViewById(R.id.mytask_takers_gv)).getAdapter().getCount());
		assertEquals("年会", server.getStore().first("task", "tname", "年会筹备X17").getString("label"));
	}

	@Test
	public void detailTakesTalkVoiceFilesAndProgress() throws Exception {
		// External storage is reported mounted before the detail opens, for the voice and file
		// steps below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("13800000001", "123456");
		final MyTaskDetailActivity t = detail("1");
		ListView comm = (ListView) t.findViewById(R.id.mytask_comm);
		type(t, R.id.et_commInput, "周五前提交X17");
		click(t, R.id.btn_send);
		row(comm, talk("0", "周五前提交X17"));

		click(t, R.id.iv_commVoice);
		AudioRecordButton voice = (AudioRecordButton) t.findViewById(R.id.btn_commVoice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		// Pressing the voice button starts recording; reflection reads the recorder's file path so
		// that three bytes can be written there, giving the recording real content.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		Field f = AudioRecordButton.class.getDeclaredField("audioRecorder");
		f.setAccessible(true);
		Files.write(new File(((AudioRecorder) f.get(voice)).getPath()).toPath(), new byte[] {1, 2, 3});
		// Advancing the main looper two seconds makes the press last that long in the simulated
		// clock before release.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		int played = row(comm, talk("3", ".amr"));
		// Populating the items lays out child views, so the row's view can be read by its
		// position.
		Shadows.shadowOf(comm).populateItems();
		View said = comm.getChildAt(played);
		// Every clip is given a 60000 ms duration, so playback can start and the voice icon's
		// animation runs.
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Shadows.shadowOf(comm).performItemClick(played);
		assertTrue(((AnimationDrawable) said.findViewById(R.id.iv_mytask_icon_r).getBackground()).isRunning());

		click(t, R.id.iv_commAttachment);
		click(t, R.id.mytask_attachment_file);
		Intent fm = nextStarted(t);
		assertEquals(FileManagerActivity.class.getName(), fm.getComponent().getClassName());
		File doc = File.createTempFile("plan", ".pdf");
		Files.write(doc.toPath(), "方案".getBytes("UTF-8"));
		Shadows.shadowOf(t).receiveResult(fm, Activity.RESULT_OK, new Intent().putExtra("file", doc.getPath()));
		// A file message is of type 2 and carries the file name; clicking it opens a popup whose
		// second button starts the download screen with that name.
		int sent = row(comm, talk("2", doc.getName()));
		Shadows.shadowOf(comm).populateItems();
		Shadows.shadowOf(comm).performItemClick(sent);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button2).performClick();
		Intent down = nextStarted(t);
		assertEquals(DownloadActivity.class.getName(), down.getComponent().getClassName());
		assertEquals(doc.getName(), down.getStringExtra("filename"));

		click(t, R.id.textTitleRight);
		Intent edit = nextStarted(t);
		MyTaskEditActivity e = open(MyTaskEditActivity.class, edit);
		assertEquals("编辑任务", ((TextView) e.findViewById(R.id.textTitleName)).getText().toString());
		((SeekBar) e.findViewById(R.id.mytask_progress_seekBar)).setProgress(85);
		click(e, R.id.textTitleRight);
		finished(e);
		Shadows.shadowOf(t).receiveResult(edit, Shadows.shadowOf(e).getResultCode(), null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) t.findViewById(R.id.tv_myTask_progress)).getText().toString().equals("85%");
			}
		});
	}

	@Test
	public void subTaskAndFinishedTasksOpenTheirScreens() throws Exception {
		login("13800000001", "123456");
		MyTaskDetailActivity t = detail("1");
		ListView subs = (ListView) t.findViewById(R.id.mlv_subTask);
		// The subtask list holds detail items, matched by the subtask's name.
		Shadows.shadowOf(subs).performItemClick(row(subs, new Match() {
			public boolean is(Object o) {
				return ((com.gartelio.yiqk.model.MyTaskDetailBean) o).getTname().equals("销售数据整理");
			}
		}));
		Intent s = nextStarted(t);
		// The subtask screen is opened with the parent task's id 1 as ptid.
		assertEquals("1", s.getStringExtra("ptid"));
		MySubTaskActivity sub = open(MySubTaskActivity.class, s);
		assertEquals("任务主题：销售数据整理", ((TextView) sub.findViewById(R.id.mytask_topic)).getText().toString());
		assertEquals("60%", ((TextView) sub.findViewById(R.id.tv_myTask_progress)).getText().toString());
		click(sub, R.id.mytask_head_avatar);
		assertEquals("2", nextStarted(sub).getStringExtra("uid"));

		MainTabActivity m = today();
		click(m, R.id.tv_taskOver);
		MyTaskOverActivity over = open(MyTaskOverActivity.class, nextStarted(m));
		ListView done = (ListView) over.findViewById(R.id.lv_favadd_listview);
		// In the finished tasks list the named task must open task 3.
		Shadows.shadowOf(done).performItemClick(row(done, task("新版本上线")));
		assertEquals("3", nextStarted(over).getStringExtra("tid"));
	}

	@Test
	public void editRefusesMissingThemeManagerAndTakers() throws Exception {
		login("13800000001", "123456");
		MyTaskEditActivity e = newTask();
		// Checks run in this order: theme, then manager, then takers; the editor stays open after
		// each refusal.
		click(e, R.id.textTitleRight);
		assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
		type(e, R.id.tv_task_theme, "无人任务");
		click(e, R.id.textTitleRight);
		assertEquals("负责人不能为空", ShadowToast.getTextOfLatestToast());
		click(e, R.id.mytask_edit_change_manager);
		choosePeople(e, "李娜");
		click(e, R.id.textTitleRight);
		assertEquals("参与人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}

	@Test
	public void linkedFormRecordGoesIntoTheTalk() throws Exception {
		login("13800000001", "123456");
		MyTaskDetailActivity t = detail("3");
		click(t, R.id.iv_commAttachment);
		// Idling the main looper briefly lets the attachment panel finish showing before its link
		// option is clicked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		click(t, R.id.mytask_attachment_conn);
		Intent g = nextStarted(t);
		MyTaskGappActivity apps = open(MyTaskGappActivity.class, g);
		final ListView right = (ListView) apps.findViewById(R.id.mytask_pinner_gapp_right);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return right.getAdapter() != null && right.getAdapter().getCount() > 1;
			}
		});
		Shadows.shadowOf(right).populateItems();
		// The item at position 1 opens the client management list, which must be the started
		// screen.
		Shadows.shadowOf(right).performItemClick(1);
		Intent list = nextStarted(apps);
		assertEquals(ClientManageActivity.class.getName(), list.getComponent().getClassName());
		// The client list returns record 11 to the app chooser, and the chooser's result is then
		// replayed on the detail.
		Shadows.shadowOf(apps).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("did", "11"));
		Shadows.shadowOf(t).receiveResult(g, Shadows.shadowOf(apps).getResultCode(), Shadows.shadowOf(apps).getResultIntent());
		ListView comm = (ListView) t.findViewById(R.id.mytask_comm);
		int at = row(comm, new Match() {
			public boolean is(Object o) {
				return ((TogetherBean) o).getType().equals("4");
			}
		});
		TogetherBean linked = (TogetherBean) comm.getAdapter().getItem(at);
		// The new type 4 message must hold record 11 and, as its app id, the gapp_url that the
		// client list was started with.
		assertEquals("11", linked.getMdid());
		assertEquals(list.getStringExtra("gapp_url"), linked.getApp_id());
	}

	@Test
	public void takerLeavesAndAuthorDeletesOwnTalk() throws Exception {
		login("13800000003", "123456");
		MyTaskDetailActivity t = detail("1");
		final ListView comm = (ListView) t.findViewById(R.id.mytask_comm);
		type(t, R.id.et_commInput, "撤回X17");
		click(t, R.id.btn_send);
		int at = row(comm, talk("0", "撤回X17"));
		Shadows.shadowOf(comm).populateItems();
		// The long-click listener is called directly on the account's own message, then the delete
		// prompt is confirmed.
		comm.getOnItemLongClickListener().onItemLongClick(comm, null, at, at);
		confirm("是否删除该条信息？");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(comm, talk("0", "撤回X17")) < 0;
			}
		});

		android.widget.GridView takers = (android.widget.GridView) t.findViewById(R.id.mytask_takers_gv);
		int me = row(takers, new Match() {
			public boolean is(Object o) {
				return ((UserBean) o).getUid().equals("3");
			}
		});
		// A long press on the logged-in account's own entry, uid 3, in the takers grid asks
		// whether to leave. Confirming closes the detail, and the stored taker list must read "2,"
		// without this account's id.
		takers.getOnItemLongClickListener().onItemLongClick(takers, null, me, me);
		confirm("是否退出当前任务？");
		finished(t);
		assertEquals("2,", server.getStore().first("task", "tid", "1").getString("taker"));
	}
}
