/*
 * A screen for creating or editing a task, including a task under a parent given by "ptid".
 * onCreate picks the mode from the intent extra "myTaskBean". initViews fills the form, and
 * setListeners wires the controls. Choices made in ChoosePeoActivity return through
 * onActivityResult into the shared fields manager, managerName and takers. Label chips live as
 * child views of labels_ll. On save, onClick validates the form, then submitMyTaskChange (no ptid)
 * or submitSubTaskChange (with ptid) posts every field to the task endpoint and finishes with
 * RESULT_OK on success.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyTaskTakersAdapter;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.model.MyTaskDetailBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.time.SelectTime;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Implements OnClickListener so one onClick serves the save button, both time fields, both avatars
 * and both chooser icons, each told apart by view id.
 */
public class MyTaskEditActivity extends BaseActivity implements OnClickListener {
	private Context mContext;
	/**
	 * The two request codes let onActivityResult tell a manager pick from a taker pick, since both
	 * come back from ChoosePeoActivity.
	 */
	private static final int CHANGE_MANAGER_REQUEST_CODE = 0;
	private static final int ADD_TAKERS_REQUEST_CODE = 1;
	private MyTaskDetailBean myTaskBean;
	private LoginBean loginBean;
	/**
	 * Set only when the caller passes "ptid"; a non-null value sends saving through
	 * submitSubTaskChange instead of submitMyTaskChange.
	 */
	private String ptid;
	private TextView title;
	private TextView titleRight;
	private CircleImageView createrAvatar;
	private EditText taskTheme;
	private EditText taskDescription;
	private TextView beginTime;
	private TextView endTime;
	/**
	 * Uid of the task manager; it must be non-empty before saving and is sent as the "manager"
	 * body parameter.
	 */
	private String manager;
	private String managerName;
	private CircleImageView managerAvatar;
	/**
	 * Comma-joined taker uids such as "u1,u2"; it must be non-empty before saving and is sent
	 * unchanged as "taker".
	 */
	private String takers;
	private GridView takerAvatars;
	private SeekBar progressSeekbar;
	private TextView progress_tv;
	private RadioGroup emergency;
	private RadioButton normal;
	private RadioButton urgent;
	private RadioButton extremlyUrgent;
	/**
	 * Mirrors the checked emergency button as 0, 1 or 2; it stays 0 when the bean holds a level
	 * outside that range.
	 */
	private int level = 0;
	private TextView creater_position;
	private ImageView changeManager;
	private ImageView addTakers;
	private EditText addLabels;
	private HorizontalScrollView labels_sv;
	private LinearLayout labels_ll;
	/**
	 * Rebuilt whenever the taker list is replaced, both at setup and after a taker pick.
	 */
	private MyTaskTakersAdapter takersAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytask_edit);

		mContext = this;
		Intent intent = getIntent();
		// 获取用户信息
		loginBean = (LoginBean) ACache.get(getApplicationContext()).getAsObject("userBean");

		// Without a "myTaskBean" extra the screen creates a task: it builds an empty bean whose
		// creator is the logged-in user, so its tid stays null.
		if (!intent.hasExtra("myTaskBean")) { // 进入新建任务
			myTaskBean = new MyTaskDetailBean();
			myTaskBean.setCreater(loginBean.getUid());
			if (intent.hasExtra("ptid")) {
				ptid = intent.getStringExtra("ptid");
			}
		} else { // 进入编辑任务
			myTaskBean = (MyTaskDetailBean) intent.getSerializableExtra("myTaskBean");
			if (intent.hasExtra("ptid")) {
				ptid = intent.getStringExtra("ptid");
			}
			// Copying manager and its name in edit mode lets the manager avatar open the right
			// contact, and lets saving pass validation before any new pick.
			manager = myTaskBean.getManager();
			managerName = myTaskBean.getManager_name();
		}
		// initViews must run first, because setListeners attaches to views that initViews looks
		// up.
		initViews();
		setListeners();
	}

	private void initViews() {
		// A null tid means a new task; both submit methods use the same test to choose flag "1" or
		// "2".
		if (myTaskBean.getTid() != null) {
			title = (TextView) findViewById(R.id.textTitleName);
			title.setText("编辑任务");
		} else {
			title = (TextView) findViewById(R.id.textTitleName);
			title.setText("新建任务");
		}
		titleRight = (TextView) findViewById(R.id.textTitleRight);
		titleRight.setText("保存");
		createrAvatar = (CircleImageView) findViewById(R.id.mytask_creator_avatar);
		UtilsTool.imageload(mContext, createrAvatar, loginBean.getAvatar());
		taskTheme = (EditText) findViewById(R.id.tv_task_theme);
		taskTheme.setText(myTaskBean.getTname());
		taskDescription = (EditText) findViewById(R.id.mytask_description);
		taskDescription.setText(myTaskBean.getTdesc());
		beginTime = (TextView) findViewById(R.id.begin_time);
		beginTime.setText(myTaskBean.getBegin_time_show());
		endTime = (TextView) findViewById(R.id.end_time);
		endTime.setText(myTaskBean.getEnd_time_show());

		managerAvatar = (CircleImageView) findViewById(R.id.mytask_manager_avatar);
		// With no manager the avatar is hidden but stays in layout; a manager pick in
		// onActivityResult makes it visible again.
		if (myTaskBean.getManager() == null) {
			managerAvatar.setVisibility(View.INVISIBLE);
		} else {
			UtilsTool.imageload(mContext, managerAvatar, myTaskBean.getManager_avatar());
			manager = myTaskBean.getManager();
		}
		takerAvatars = (GridView) findViewById(R.id.mytask_participants_gv);
		if (myTaskBean.getTaker() == null) {
			takerAvatars.setVisibility(View.INVISIBLE);
		} else {
			takersAdapter = new MyTaskTakersAdapter(myTaskBean.getTaker_info(), mContext);
			// The grid width is the taker count times 45dp, with one column per taker, so all
			// avatars sit in one row; for example, 3 takers give 135dp and 3 columns.
			LayoutParams params = new LayoutParams(myTaskBean.getTaker_info().size() * DensityUtil.dip2px(mContext, 45), LayoutParams.WRAP_CONTENT);
			takerAvatars.setLayoutParams(params);
			takerAvatars.setNumColumns(myTaskBean.getTaker_info().size());
			takerAvatars.setColumnWidth(DensityUtil.dip2px(mContext, 45));
			takerAvatars.setAdapter(takersAdapter);
			takers = myTaskBean.getTaker();
		}

		progress_tv = (TextView) findViewById(R.id.tv_progress);

		progressSeekbar = (SeekBar) findViewById(R.id.mytask_progress_seekBar);
		progress_tv.setText(myTaskBean.getCompletion() + "%");
		// The seekbar is the source of the completion value later sent to the server; the text
		// here only shows it.
		progressSeekbar.setProgress(myTaskBean.getCompletion());
		emergency = (RadioGroup) findViewById(R.id.emegency_radio_group);
		normal = (RadioButton) findViewById(R.id.mytask_emergency_bt0);
		urgent = (RadioButton) findViewById(R.id.mytask_emergency_bt1);
		extremlyUrgent = (RadioButton) findViewById(R.id.mytask_emergency_bt2);
		// The group listener is attached later in setListeners, so these setChecked calls set the
		// initial state without running it.
		switch (myTaskBean.getLevel()) {
		case 0:
			normal.setChecked(true);
			urgent.setChecked(false);
			extremlyUrgent.setChecked(false);
			level = 0;
			break;
		case 1:
			normal.setChecked(false);
			urgent.setChecked(true);
			extremlyUrgent.setChecked(false);
			level = 1;
			break;
		case 2:
			normal.setChecked(false);
			urgent.setChecked(false);
			extremlyUrgent.setChecked(true);
			level = 2;
			break;
		default:
			break;
		}
		addLabels();
		if (loginBean != null) {
			creater_position = (TextView) findViewById(R.id.tv_position);
			// The position shown comes from the logged-in user, not from the task bean.
			creater_position.setText(loginBean.getPname());
		}
	}

	/**
	 * 添加标签
	 */
	private void addLabels() {
		// The input field, its scroll view and the chip row are looked up here rather than in
		// initViews, so the label handlers below can use them.
		addLabels = (EditText) findViewById(R.id.ed_add_labels);
		labels_sv = (HorizontalScrollView) findViewById(R.id.label_sc);
		labels_ll = (LinearLayout) findViewById(R.id.ll);
		addLabels.setImeOptions(EditorInfo.IME_ACTION_DONE);
		addLabels.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		// A null or empty label string adds no chips; otherwise each comma-separated part becomes
		// one chip.
		if (myTaskBean.getLabel() != null && !myTaskBean.getLabel().equals("")) {
			String[] labelArray = myTaskBean.getLabel().toString().split(",");
			for (int i = 0; i < labelArray.length; i++) {
				// Each chip layout holds the label text at child index 0 and the delete icon at
				// child index 1, an order that the delete handler and getLabels both depend on.
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_mytask_labels, labels_ll, false);
				TextView tv = (TextView) view.findViewById(R.id.tv_label_content);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_label_delete);
				tv.setText(labelArray[i]);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The handler finds its own chip by matching the clicked icon against
						// child 1 of each row, then removes that row and stops at the first match.
						for (int i = 0; i < labels_ll.getChildCount(); i++) {
							if (v == ((LinearLayout) labels_ll.getChildAt(i)).getChildAt(1)) {
								labels_ll.removeViewAt(i);
								break;
							}
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				view.setLayoutParams(params);
				// Inserting at childCount − 1 keeps the final child of labels_ll at the end, and
				// getLabels skips that last child when it collects labels.
				labels_ll.addView(view, labels_ll.getChildCount() - 1);

				// Posting delays the scroll until after layout, so fullScroll sees the widened
				// row; the focusable flags on the input are switched off and back on in the same
				// step.
				labels_sv.post(new Runnable() {
					@Override
					public void run() {
						labels_sv.fullScroll(View.FOCUS_RIGHT);
						addLabels.setFocusable(false);
						addLabels.setFocusableInTouchMode(false);
						addLabels.setFocusable(true);
						addLabels.setFocusableInTouchMode(true);
					}
				});
			}
		}
		addLabels.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The label is added on the Done action or on an Enter key event; event can be
				// null for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Empty input is consumed, so no blank chip is created.
					if (v.length() == 0) {
						return true;
					}
					if (getLabels() != null) {
						// An exact-match duplicate is consumed without adding a chip, and the
						// typed text stays in the field; for example, with chips "a,b", entering
						// "b" does nothing.
						String[] labelArray = getLabels().split(",");
						for (int i = 0; i < labelArray.length; i++) {
							if (labelArray[i].equals(v.getText().toString())) {
								return true;
							}
						}
					}
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_mytask_labels, labels_ll, false);
					TextView tv = (TextView) view.findViewById(R.id.tv_label_content);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_label_delete);
					tv.setText(v.getText());
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							for (int i = 0; i < labels_ll.getChildCount(); i++) {
								if (v == ((LinearLayout) labels_ll.getChildAt(i)).getChildAt(1)) {
									labels_ll.removeViewAt(i);
									break;
								}
							}
						}
					});
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 10, 0);
					view.setLayoutParams(params);
					labels_ll.addView(view, labels_ll.getChildCount() - 1);
					labels_sv.post(new Runnable() {
						@Override
						public void run() {
							// Scrolls to the newly added chip at the right end; the input is
							// cleared afterwards so the next label can be typed.
							labels_sv.fullScroll(View.FOCUS_RIGHT);
						}
					});
					addLabels.setText("");
					handled = true;
				}
				// Returns false for other actions, so the editor's default handling still runs for
				// them.
				return handled;
			}
		});
	}

	private void setListeners() {
		titleRight.setOnClickListener(this);
		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		progressSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only updates the percentage text; submit reads the value straight from the
				// seekbar.
				progress_tv.setText(progress + "%");
			}
		});

		emergency.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Keeps level in step with the user's choice, because submit sends level and not
				// the radio state.
				switch (checkedId) {
				case R.id.mytask_emergency_bt0:
					normal.setChecked(true);
					urgent.setChecked(false);
					extremlyUrgent.setChecked(false);
					level = 0;
					break;

				case R.id.mytask_emergency_bt1:
					normal.setChecked(false);
					urgent.setChecked(true);
					extremlyUrgent.setChecked(false);
					level = 1;
					break;
				case R.id.mytask_emergency_bt2:
					normal.setChecked(false);
					urgent.setChecked(false);
					extremlyUrgent.setChecked(true);
					level = 2;
					break;
				}
			}
		});

		changeManager = (ImageView) findViewById(R.id.mytask_edit_change_manager);
		changeManager.setOnClickListener(this);
		addTakers = (ImageView) findViewById(R.id.mytask_edit_add_taker);
		addTakers.setOnClickListener(this);

		createrAvatar.setOnClickListener(this);
		managerAvatar.setOnClickListener(this);
		takerAvatars.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(mContext, ContactInfoActivity.class);
				// Each grid item must be a UserBean; its uid and name open that taker's contact
				// page.
				intent.putExtra("uid", ((UserBean) arg0.getItemAtPosition(arg2)).getUid());
				intent.putExtra("name", ((UserBean) arg0.getItemAtPosition(arg2)).getName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Created on every click but used only by the two time-field cases.
		SelectTime mTime = new SelectTime(this);
		switch (v.getId()) {
		case R.id.mytask_creator_avatar: {
			Intent creatorInfoIntent = new Intent(mContext, ContactInfoActivity.class);
			creatorInfoIntent.putExtra("uid", myTaskBean.getCreater());
			creatorInfoIntent.putExtra("name", myTaskBean.getCreater_name());
			startActivity(creatorInfoIntent);
		}
			break;
		case R.id.mytask_manager_avatar: {
			Intent managerInfoIntent = new Intent(mContext, ContactInfoActivity.class);
			managerInfoIntent.putExtra("uid", manager);
			managerInfoIntent.putExtra("name", managerName);
			startActivity(managerInfoIntent);
		}
			break;
		case R.id.mytask_edit_add_taker: {
			Intent intent = new Intent(mContext, ChoosePeoActivity.class);
			intent.putExtra("request", 5);
			// Passes the current comma-joined taker uids along with the request code, so the
			// result can be matched in onActivityResult.
			intent.putExtra("takers", takers);
			startActivityForResult(intent, ADD_TAKERS_REQUEST_CODE);
		}
			break;
		case R.id.mytask_edit_change_manager: {
			Intent intent = new Intent(mContext, ChoosePeoActivity.class);
			intent.putExtra("request", 4);
			intent.putExtra("manager", manager);
			startActivityForResult(intent, CHANGE_MANAGER_REQUEST_CODE);
		}
			break;
		case R.id.begin_time:
			// The picker writes into the TextView, and save reads the chosen time back from that
			// text.
			mTime.showTimerPicker(R.layout.dialog_timepicker, beginTime);
			break;
		case R.id.end_time:
			mTime.showTimerPicker(R.layout.dialog_timepicker, endTime);
			break;
		case R.id.textTitleRight: {
			// Checks run in order: theme, manager, takers, begin time, end time, then time order.
			// The first failure shows a toast and breaks, so nothing is sent.
			if (taskTheme.getText().toString().isEmpty()) {
				Toast.makeText(mContext, "主题不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(manager)) {
				Toast.makeText(mContext, "负责人不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(takers)) {
				Toast.makeText(mContext, "参与人不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (beginTime.getText().toString().isEmpty()) {
				Toast.makeText(mContext, "开始时间不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (endTime.getText().toString().isEmpty()) {
				Toast.makeText(mContext, "结束时间不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Both texts are parsed to milliseconds; text that fails to parse becomes 0, so an
			// unparsable begin time never counts as later than the end time.
			if (getStringToDate(beginTime.getText().toString()) > getStringToDate(endTime.getText().toString())) {
				Toast.makeText(mContext, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				break;
			}
			// No ptid saves a top-level task; a ptid saves a task under that parent.
			if (ptid == null) {
				submitMyTaskChange();
			} else {
				submitSubTaskChange();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first returned UserBean becomes manager; an empty list leaves the manager and
		// its avatar unchanged.
		if (requestCode == CHANGE_MANAGER_REQUEST_CODE && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<UserBean> bean = (List<UserBean>) data.getSerializableExtra("data");
			if (bean.size() != 0) {
				managerAvatar.setVisibility(View.VISIBLE);
				UtilsTool.imageload(mContext, managerAvatar, bean.get(0).getAvatar());
				manager = bean.get(0).getUid();
				managerName = bean.get(0).getName();
			}
		} else if (requestCode == ADD_TAKERS_REQUEST_CODE && resultCode == RESULT_OK) {
			// The grid is shown even when the returned list is empty, but the takers and adapter
			// change only for a non-empty list.
			takerAvatars.setVisibility(View.VISIBLE);
			@SuppressWarnings("unchecked")
			List<UserBean> takerBeans = (List<UserBean>) data.getSerializableExtra("data");
			if (takerBeans.size() != 0) {
				takers = "";
				for (int i = 0; i < takerBeans.size(); i++) {
					takers = takers + takerBeans.get(i).getUid() + ",";
				}
				// Drops the trailing comma from the joined uids; for example, [u1, u2] builds
				// "u1,u2," and leaves "u1,u2".
				takers = takers.substring(0, takers.length() - 1);
				takersAdapter = new MyTaskTakersAdapter(takerBeans, mContext);
				// The grid is resized with the same 45dp-per-taker rule as initViews, so the new
				// set of avatars stays on one row.
				LayoutParams params = new LayoutParams(takerBeans.size() * DensityUtil.dip2px(mContext, 45), LayoutParams.WRAP_CONTENT);
				takerAvatars.setLayoutParams(params);
				takerAvatars.setNumColumns(takerBeans.size());
				takerAvatars.setColumnWidth(DensityUtil.dip2px(mContext, 45));
				takerAvatars.setAdapter(takersAdapter);
			}
		}
	}

	/**
	 * 获取标签的字符串，返回null则为无标签
	 */
	private String getLabels() {
		// Two or more children means at least one chip besides the last child; chip texts are
		// joined with commas, the trailing comma is dropped, and chips "x" and "y" give "x,y".
		StringBuilder labels = new StringBuilder();
		if (labels_ll.getChildCount() >= 2) {
			for (int i = 0; i < labels_ll.getChildCount() - 1; i++) {
				LinearLayout ll = (LinearLayout) labels_ll.getChildAt(i);
				TextView tv = (TextView) ll.getChildAt(0);
				labels.append(tv.getText().toString()).append(",");
			}
			return labels.toString().substring(0, labels.length() - 1);
		}
		// Null here means no labels; callers send it as an empty string or skip the duplicate
		// check.
		return null;
	}

	/**
	 * 提交数据到服务器，跟新任务
	 */
	private void submitMyTaskChange() {
		String labels = getLabels();
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		// An edit sends flag "2" with the existing tid, and a create sends flag "1"; this
		// top-level path always uses ptid "0".
		if (myTaskBean.getTid() != null) {// 判断是否为编辑任务
			params.addBodyParameter("flag", "2");
			params.addBodyParameter("tid", myTaskBean.getTid());
		} else {
			params.addBodyParameter("ptid", "0");
			params.addBodyParameter("flag", "1");
		}
		// A null or empty label result is sent as an empty "label" parameter, so the field is
		// always present.
		if (TextUtils.isEmpty(labels)) {
			params.addBodyParameter("label", "");
		} else {
			params.addBodyParameter("label", labels);
		}
		params.addBodyParameter("begin_time", beginTime.getText().toString());
		params.addBodyParameter("end_time", endTime.getText().toString());
		// Completion comes from the seekbar position and level from the field kept by the radio
		// listener, both sent as decimal strings.
		params.addBodyParameter("completion", "" + progressSeekbar.getProgress());
		params.addBodyParameter("level", "" + level);
		params.addBodyParameter("manager", manager);
		params.addBodyParameter("ptid", "0");
		params.addBodyParameter("taker", takers);
		params.addBodyParameter("tdesc", taskDescription.getText().toString());
		params.addBodyParameter("tname", taskTheme.getText().toString());
		// The progress dialog opens on start and closes on either outcome. Any reply that reaches
		// onSuccess counts as saved: the body is only logged, then RESULT_OK is set and the screen
		// finishes through AppManager.
		service.executePostRequest("/app/task/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				// 失败
				Toast.makeText(mContext, "编辑失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.d("mwq:", "submit changes:" + data.result);
				dialog.closeProgressDialog();
				Toast.makeText(mContext, "编辑成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				AppManager.getAppManager().finishActivity(MyTaskEditActivity.this);
			}
		});
	}

	/**
	 * 提交数据到服务器，跟新任务
	 */
	private void submitSubTaskChange() {
		// Same request as submitMyTaskChange except that the caller's ptid is sent in both the
		// create and edit branches, so the task is saved under that parent.
		String labels = getLabels();
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		if (myTaskBean.getTid() != null) {// 判断是否为编辑任务
			params.addBodyParameter("flag", "2");
			params.addBodyParameter("tid", myTaskBean.getTid());
			params.addBodyParameter("ptid", ptid);
		} else {
			params.addBodyParameter("ptid", ptid);
			params.addBodyParameter("flag", "1");
		}
		if (TextUtils.isEmpty(labels)) {
			params.addBodyParameter("label", "");
		} else {
			params.addBodyParameter("label", labels);
		}
		params.addBodyParameter("begin_time", beginTime.getText().toString());
		params.addBodyParameter("end_time", endTime.getText().toString());
		params.addBodyParameter("completion", "" + progressSeekbar.getProgress());
		params.addBodyParameter("level", "" + level);
		params.addBodyParameter("manager", manager);
		params.addBodyParameter("taker", takers);
		params.addBodyParameter("tdesc", taskDescription.getText().toString());
		params.addBodyParameter("tname", taskTheme.getText().toString());
		service.executePostRequest("/app/task/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A transport failure closes the dialog and keeps the screen open, so the form can
				// be submitted again.
				dialog.closeProgressDialog();
				// 失败
				Toast.makeText(mContext, "编辑失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.d("mwq:", "子任务:" + data.result);
				dialog.closeProgressDialog();
				Toast.makeText(mContext, "编辑成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				AppManager.getAppManager().finishActivity(MyTaskEditActivity.this);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	public long getStringToDate(String time) {
		// Parses "yyyy-MM-dd HH:mm:ss" into epoch milliseconds and returns 0 when parsing fails;
		// the time comparison in onClick depends on this.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time1;
		try {
			time1 = sdf.parse(time).getTime();
		} catch (ParseException e) {
			time1 = 0;
			e.printStackTrace();
		}
		return time1;
	}
}
