/*
 * Hosts the five bottom tabs in a FragmentTabHost and runs the app-wide fetches behind them.
 * onCreate builds one indicator for each index of the parallel tab arrays and caches the company
 * address book. Each onResume fetches the message-center counts into unreadMessageCount and pushes
 * the total to the application's watcher. Activity results from the work-circle tab are routed to
 * its SNSFragment by tag. The nested TodayFragment reloads today's plans and tasks each time it
 * starts, and both requests go through ListCallBack, which parses the reply as a JSON array.
 */
package com.gartelio.yiqk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.adapter.TodayPlanAdatapter;
import com.gartelio.yiqk.adapter.TodayTaskAdapter;
import com.gartelio.yiqk.content.MyTaskDetailActivity;
import com.gartelio.yiqk.content.MyTaskEditActivity;
import com.gartelio.yiqk.content.MyTaskOverActivity;
import com.gartelio.yiqk.content.ScheduleNewActivity;
import com.gartelio.yiqk.fragment.AppHubFragment;
import com.gartelio.yiqk.fragment.CommunicationFragment;
import com.gartelio.yiqk.fragment.MineFragment;
import com.gartelio.yiqk.fragment.SNSFragment;
import com.gartelio.yiqk.model.PlanBean;
import com.gartelio.yiqk.model.TaskBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.Info;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面：底部五个按钮切换应用、沟通、今日、工作圈、我的
 */
public class MainTabActivity extends BaseActivity {
	/** 消息中心未读条数（邮件、公告、待办），应用页的红点显示它 */
	public static int unreadMessageCount;

	/**
	 * These are parallel arrays in which index i of each describes tab i, so all four must keep
	 * the same length and order; onActivityResult also finds the work-circle fragment by TAGS[3].
	 */
	private static final String[] TAGS = { "apphub", "comm", "today", "sns", "mine" };
	private static final String[] TEXTS = { "应用", "沟通", "今日", "工作圈", "我的" };
	private static final int[] ICONS = { R.drawable.tab_radiobutton1, R.drawable.tab_radiobutton2,
			R.drawable.tab_today, R.drawable.tab_radiobutton4, R.drawable.tab_radiobutton5 };
	private static final Class<?>[] FRAGMENTS = { AppHubFragment.class, CommunicationFragment.class,
			TodayFragment.class, SNSFragment.class, MineFragment.class };

	private FragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < TAGS.length; i++) {
			// The view is inflated with a null parent because it becomes the tab indicator and the
			// tab host attaches it.
			View button = LayoutInflater.from(this).inflate(R.layout.item_maintab_buttons, null);
			((ImageView) button.findViewById(R.id.imageview)).setImageResource(ICONS[i]);
			((TextView) button.findViewById(R.id.textview)).setText(TEXTS[i]);
			tabHost.addTab(tabHost.newTabSpec(TAGS[i]).setIndicator(button), FRAGMENTS[i], null);
		}
		getAddressBook();
	}

	/** 公司通讯录（不带 ouid 时为全体同事），存为 "addressbook" 供通讯录和选人页读取 */
	private void getAddressBook() {
		new BaseService(this).executePostRequest(Info.ContactInfo, new RequestParams(), new ListCallBack() {
			@Override
			void onList(JSONArray array) {
				// The array is stored as its JSON text under the key addressbook.
				ACache.get(getApplicationContext()).put("addressbook", array.toString());
			}
		});
	}

	/** 回复是 JSON 数组；不是数组或连接失败时什么也不做 */
	abstract static class ListCallBack extends RequestCallBack<String> {
		/**
		 * Subclasses implement only this method and receive the parsed array, while the HTTP
		 * success and failure handling stays in this class.
		 */
		abstract void onList(JSONArray array);

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				onList(new JSONArray(responseInfo.result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMessageCount();
	}

	/** 消息中心的待处理条数，交给关注它的页面（应用页的红点） */
	private void getMessageCount() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pid", Cfg.loadStr(this, "pid", ""));
		params.addBodyParameter("did", Cfg.loadStr(this, "did", ""));
		new BaseService(this).executePostRequest(Info.MSSTRING, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// The count is the sum of three array lengths; for example, 2 mails, 1 notice
					// and 3 app items give 6. If any of the three keys is missing, getJSONArray
					// throws before the assignment, so the count and the watchers keep their
					// previous value.
					unreadMessageCount = json.getJSONArray("mail_data").length()
							+ json.getJSONArray("notice_data").length() + json.getJSONArray("gapp_data").length();
					// Watchers are notified after the static field is updated, so a watcher that
					// reads unreadMessageCount later sees the same number.
					MyApplication.getInstance().watched.notifyWatcher(unreadMessageCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** 工作圈的列表由本页启动发说说、详情、评论，结果交回工作圈页 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is looked up by tag on each result because the tab host creates it only
		// once that tab has been shown. When it is absent, or the result is not RESULT_OK, nothing
		// is updated.
		SNSFragment sns = (SNSFragment) getSupportFragmentManager().findFragmentByTag(TAGS[3]);
		if (sns == null || resultCode != RESULT_OK) {
			return;
		}
		// A new post reloads the whole list, while detail and comment results hand the returned
		// Intent to the fragment.
		switch (requestCode) {
		case Info.REQUEST_NEW_SAY:
			sns.refeshData();
			break;
		case Info.REQUEST_SNS_DETAIL:
			sns.upDateComAndLike(data);
			break;
		case Info.REQUEST_WRITE_COMMENT:
			sns.updateCommentNum(data);
			break;
		default:
			break;
		}
	}

	/**
	 * 今日工作：今天的行程和进行中的任务，可新建行程、任务，查看已完成任务
	 */
	public static class TodayFragment extends Fragment implements View.OnClickListener,
			AdapterView.OnItemClickListener {
		private View view;
		private TodayPlanAdatapter planAdapter;
		private TodayTaskAdapter taskAdapter;
		private TextView planEmpty, taskEmpty;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The view is inflated and wired only once and is kept across onCreateView calls, so
			// the adapters and their loaded lists survive tab switches.
			if (view == null) {
				view = inflater.inflate(R.layout.fragment_tab_todayworks, container, false);
				((TextView) view.findViewById(R.id.tv_time)).setText(DateUtils.getNowDate("yyyy-MM-dd"));
				planEmpty = (TextView) view.findViewById(R.id.mlv_todayWorks_default);
				taskEmpty = (TextView) view.findViewById(R.id.mlv_myWorks_default);
				planAdapter = new TodayPlanAdatapter(getActivity());
				((ListView) view.findViewById(R.id.mlv_todayWorks)).setAdapter(planAdapter);
				taskAdapter = new TodayTaskAdapter(getActivity());
				ListView tasks = (ListView) view.findViewById(R.id.mlv_myWorks);
				tasks.setAdapter(taskAdapter);
				tasks.setOnItemClickListener(this);
				view.findViewById(R.id.ib_addWorks).setOnClickListener(this);
				view.findViewById(R.id.ib_addtask).setOnClickListener(this);
				view.findViewById(R.id.tv_taskOver).setOnClickListener(this);
			}
			// A retained view may still be attached to the container it was returned to before.
			// Detaching it here lets the framework add it again without failing because the child
			// already has a parent.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
			// 每次回到本页都重新取，新建或办完的行程、任务随之显示
			RequestParams params = new RequestParams();
			// The plan request sends no parameters. Its reply is mapped to PlanBean objects and
			// replaces the adapter's list, and the empty-state text is shown only when there are
			// zero plans.
			new BaseService(getActivity()).executePostRequest(Info.GetPictureUrl, params, new ListCallBack() {
				@Override
				void onList(JSONArray array) {
					List<PlanBean> plans = JSON.parseArray(array.toString(), PlanBean.class);
					planAdapter.setList(plans);
					planAdapter.notifyDataSetChanged();
					planEmpty.setVisibility(plans.size() == 0 ? View.VISIBLE : View.GONE);
				}
			});
			params = new RequestParams();
			params.addBodyParameter("flag", "0");
			params.addBodyParameter("aflag", "0");
			new BaseService(getActivity()).executePostRequest(Info.TodayTaskUrl, params, new ListCallBack() {
				@Override
				void onList(JSONArray array) {
					List<TaskBean> tasks = JSON.parseArray(array.toString(), TaskBean.class);
					taskAdapter.setList(tasks, true);
					taskAdapter.notifyDataSetChanged();
					taskEmpty.setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}

		@Override
		public void onClick(View v) {
			// Each button only opens its page; the lists refresh when this fragment's onStart runs
			// again after the user returns.
			switch (v.getId()) {
			case R.id.ib_addWorks:
				startActivity(new Intent(getActivity(), ScheduleNewActivity.class));
				break;
			case R.id.ib_addtask:
				startActivity(new Intent(getActivity(), MyTaskEditActivity.class));
				break;
			case R.id.tv_taskOver:
				startActivity(new Intent(getActivity(), MyTaskOverActivity.class));
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The item is taken from the list view's adapter at the tapped position and must be a
			// TaskBean. Its tid is the only extra the detail page receives.
			TaskBean task = (TaskBean) parent.getAdapter().getItem(position);
			startActivity(new Intent(getActivity(), MyTaskDetailActivity.class).putExtra("tid", task.getTid()));
		}
	}
}
