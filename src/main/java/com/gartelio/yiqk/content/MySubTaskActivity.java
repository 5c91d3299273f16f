/*
 * Shows one sub-task in the shared task-detail layout. onCreate fills the views at once from a
 * bean passed in the intent, then posts a request with flag 3 and the task's tid. A successful
 * response replaces that bean and redraws the screen. Pull-to-refresh and an OK result from the
 * edit screen (request code 1) repeat the same request. The subTaskBean field is shared by
 * refreshViews and both click listeners, so clicks read whatever data was loaded last.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyTaskTakersAdapter;
import com.gartelio.yiqk.model.MyTaskDetailBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.MyGridView;
import com.gartelio.yiqk.view.RoundLoadProgressView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubTaskActivity extends BaseActivity implements
		OnRefreshListener<ScrollView> {

	private Context mContext = this;
	private ImageView back;
	private TextView title;
	private TextView edit;
	private TextView manager;
	private TextView theme;
	private TextView creater;
	private ImageView createrAvatar;
	private RoundLoadProgressView roundProgressBar;
	private TextView progressText;
	private TextView startTime;
	private TextView endTime;
	private ProgressBar horizontalProgressBar;
	private ImageView iv_emergency;
	private TextView tv_emergency;
	private TextView mytask_description;
	private MyGridView taker_gv;
	private MyTaskTakersAdapter takersAdapter;
	/**
	 * Current task data; a successful load replaces it whole, and it is an empty bean when the
	 * intent carries none.
	 */
	private MyTaskDetailBean subTaskBean;
	private PullToRefreshScrollView scrollView;
	/**
	 * Not used for loading; it is only forwarded to the edit screen so the edit can refer to the
	 * parent.
	 */
	private String ptid;// 父任务id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytask_detail);

		Intent intent = getIntent();
		subTaskBean = (MyTaskDetailBean) intent
				.getSerializableExtra("subTaskBean");
		// Keeps subTaskBean non-null for refreshViews and for the tid read in getTask.
		if (subTaskBean == null) {
			subTaskBean = new MyTaskDetailBean();
		}
		// 父任务id
		ptid = intent.getStringExtra("ptid");

		initViews();
		// Views are drawn from the passed-in bean first, so the screen has content while the
		// request runs.
		refreshViews();
		setOnClickListener();
		// Closed again in every branch of getTask's callback, success or failure.
		dialog.showProgressDialog();
		getTask();
	}

	private void getTask() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("tid", subTaskBean.getTid());
		service.executePostRequest("/app/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							// Parsing with org.json first means a body that is not a JSON object
							// throws JSONException and reaches the catch. The object is then
							// re-serialized and mapped onto the bean by fastjson.
							JSONObject object = new JSONObject(data.result);
							subTaskBean = JSON.parseObject(object.toString(),
									MyTaskDetailBean.class);

							refreshViews();
							// Called on every path, even when the load came from onCreate or an
							// edit return, so the pull header never stays spinning.
							scrollView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							scrollView.onRefreshComplete();
							Toast.makeText(MySubTaskActivity.this,
									R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
						}
						// Runs after both a good parse and a parse failure; onFailure closes the
						// dialog separately.
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException exception, String errMsg) {
						dialog.closeProgressDialog();
						scrollView.onRefreshComplete();
						Toast.makeText(MySubTaskActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();

					}

				});
	}

	private void setOnClickListener() {
		createrAvatar.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
		edit.setOnClickListener(onClickListener);
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.imageTitleBack);
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText("子任务");
		edit = (TextView) findViewById(R.id.textTitleRight);
		edit.setText(R.string.text_mytask_edit);
		manager = (TextView) findViewById(R.id.mytask_manager);
		creater = (TextView) findViewById(R.id.mytask_name);
		theme = (TextView) findViewById(R.id.mytask_topic);
		createrAvatar = (ImageView) findViewById(R.id.mytask_head_avatar);
		roundProgressBar = (RoundLoadProgressView) findViewById(R.id.rlpv_myTask_progress);
		progressText = (TextView) findViewById(R.id.tv_myTask_progress);
		startTime = (TextView) findViewById(R.id.mytask_start_time);
		endTime = (TextView) findViewById(R.id.mytask_end_time);
		horizontalProgressBar = (ProgressBar) findViewById(R.id.pb_myTask);
		iv_emergency = (ImageView) findViewById(R.id.mytask_emergency_checkbox);
		tv_emergency = (TextView) findViewById(R.id.mytask_emergency_text);
		mytask_description = (TextView) findViewById(R.id.mytask_description);
		taker_gv = (MyGridView) findViewById(R.id.mytask_takers_gv);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.mytask_detail_scrollview);
		// Only a pull down from the top triggers onRefresh.
		scrollView.setMode(Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(this);
		// The shared layout has sub-task and comment sections that this screen hides.
		findViewById(R.id.rl_subtask).setVisibility(View.GONE);
		findViewById(R.id.ll_comm).setVisibility(View.GONE);
		findViewById(R.id.ll_commInput).setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// No progress dialog here, because the pull header already shows that loading is in
		// progress.
		getTask();

	}

	private void refreshViews() {
		manager.setText("负责人：" + subTaskBean.getManager_name());
		creater.setText("创建人：" + subTaskBean.getCreater_name());
		theme.setText("任务主题：" + subTaskBean.getTname());
		UtilsTool.imageload(mContext, createrAvatar,
				subTaskBean.getManager_avatar());
		// Completion is treated as a percentage, matching the ring's maximum of 100 set below.
		progressText.setText(subTaskBean.getCompletion() + "%");
		roundProgressBar.setRoundMax(100);
		roundProgressBar.setRoundProgress(subTaskBean.getCompletion());
		// Three colour bands for completion: at most 30 is red, 31 to 70 is orange and above 70 is
		// green. For example, 45 gives orange text and ring.
		if (subTaskBean.getCompletion() <= 30) {
			progressText.setTextColor(Color.argb(225, 223, 0, 36));
			roundProgressBar.setRoundProgressColor(Color.argb(225, 223, 0, 36));
		} else if (subTaskBean.getCompletion() > 30
				&& subTaskBean.getCompletion() <= 70) {
			progressText.setTextColor(Color.argb(225, 255, 145, 70));
			roundProgressBar
					.setRoundProgressColor(Color.argb(225, 255, 145, 70));
		} else if (subTaskBean.getCompletion() > 70) {
			progressText.setTextColor(Color.argb(225, 64, 174, 153));
			roundProgressBar
					.setRoundProgressColor(Color.argb(225, 64, 174, 153));
		}

		// Keeps the first ten characters of the display time; a shorter string would throw here.
		startTime
				.setText(subTaskBean.getBegin_time_show().substring(0, 10));
		endTime.setText(subTaskBean.getEnd_time_show().substring(0, 10));
		// Elapsed time is now minus begin and the planned span is end minus begin, all parsed as
		// ints. A non-numeric value throws NumberFormatException.
		int useTime = Integer.parseInt(subTaskBean.getNow_time())
				- Integer.parseInt(subTaskBean.getBegin_time());
		int length = Integer.parseInt(subTaskBean.getEnd_time())
				- Integer.parseInt(subTaskBean.getBegin_time());
		Drawable Red = mContext.getResources().getDrawable(
				R.drawable.layer_mytask_red);
		Drawable Orange = mContext.getResources().getDrawable(
				R.drawable.layer_mytask_orange);
		Drawable Green = mContext.getResources().getDrawable(
				R.drawable.layer_mytask_green);
		// An overrun past the planned end shows a full red bar.
		if (useTime > length) {
			horizontalProgressBar.setProgress(100);
			horizontalProgressBar.setProgressDrawable(Red);
		} else {
			// Example: begin 1000, now 1600, end 3000 gives 600/2000 = 0.3, so psize is 30 and the
			// bar is green. If begin, now and end are all equal, 0/0 is NaN and Math.round gives
			// 0, so the bar is green. The colours run opposite to completion: more time used means
			// red.
			int psize = Math.round((float) ((float) useTime / (float) length) * 100f);
			horizontalProgressBar.setProgress(psize);
			if (psize <= 30) {
				horizontalProgressBar.setProgressDrawable(Green);
			} else if (psize > 30 && psize <= 70) {
				horizontalProgressBar.setProgressDrawable(Orange);
			} else if (psize > 70) {
				horizontalProgressBar.setProgressDrawable(Red);
			}

		}
		// Levels outside 0 to 2 leave the label and icon as they were.
		switch (subTaskBean.getLevel()) {
		case 0:// 普通
			tv_emergency.setText("普通");
			iv_emergency.setImageResource(R.drawable.checkbox_green_selected);
			break;
		case 1:// 紧急
			tv_emergency.setText("紧急");
			iv_emergency.setImageResource(R.drawable.checkbox_orange_selected);
			break;
		case 2:// 非常紧急
			tv_emergency.setText("非常紧急");
			iv_emergency.setImageResource(R.drawable.checkbox_red_selected);
			break;
		}
		mytask_description.setText(subTaskBean.getTdesc());
		// A fresh adapter is built on each refresh, so the grid binds to the newly loaded taker
		// list.
		takersAdapter = new MyTaskTakersAdapter(subTaskBean.getTaker_info(),
				mContext);
		taker_gv.setAdapter(takersAdapter);
		taker_gv.setOnItemClickListener(takerClickListener);
	}

	/**
	 * 多个按钮点击事件监听器
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@SuppressWarnings("rawtypes")
		public void onClick(View v) {
			Intent intent = null;
			Intent contactInfoIntent = null;
			switch (v.getId()) {

			// The avatar shown is the manager's (see refreshViews), so this opens the manager's
			// contact page.
			case R.id.mytask_head_avatar: // 负责人的头像
				contactInfoIntent = new Intent(mContext,
						ContactInfoActivity.class);
				contactInfoIntent.putExtra("uid", subTaskBean.getManager());
				contactInfoIntent.putExtra("name",
						subTaskBean.getManager_name());
				startActivity(contactInfoIntent);
				break;

			case R.id.imageTitleBack: // 关闭
				// Finishes through AppManager rather than calling finish() directly.
				AppManager.getAppManager().finishActivity(MySubTaskActivity.class);
				break;

			case R.id.textTitleRight: // 编辑
				intent = new Intent(MySubTaskActivity.this,
						MyTaskEditActivity.class);
				intent.putExtra("myTaskBean", subTaskBean);
				intent.putExtra("ptid", ptid);
				// Request code 1 is matched in onActivityResult to reload after an edit.
				startActivityForResult(intent, 1);
				break;
			}
		}

	};
	/**
	 * 执行人列表点击事件监听器
	 */
	OnItemClickListener takerClickListener = new OnItemClickListener() {
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent contactInfoIntent = null;
			contactInfoIntent = new Intent(mContext, ContactInfoActivity.class);
			// The position indexes straight into the bean's taker list, which is the same list the
			// current adapter was built from. Each element is cast to UserBean.
			contactInfoIntent.putExtra("uid", ((UserBean) subTaskBean
					.getTaker_info().get(position)).getUid());
			contactInfoIntent.putExtra("name", ((UserBean) subTaskBean
					.getTaker_info().get(position)).getName());
			startActivity(contactInfoIntent);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the edit screen reloads; cancelling leaves the data as it
		// is.
		if (resultCode == RESULT_OK && requestCode == 1) {
			getTask();
		}

	}
}
