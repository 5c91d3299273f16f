/*
 * Shows one task's details from the server and lets the user post comments with text, voice,
 * images, files or a linked app record, plus leave the task or delete their own comments. onCreate
 * reads the task id and the logged-in user id, binds the views and calls getTask, which posts to
 * data.php, parses the reply into myTaskBean and hands it to refreshViews to rebuild every widget
 * and adapter. Pickers and the recorder return through onActivityResult or recordEnd, which queue
 * maps in attachList and call upLoadFile; a successful upload clears the queue, reloads the task
 * and scrolls to the bottom via isRerefresh. Handlers that read myTaskBean assume a load has
 * already succeeded.
 */
package com.gartelio.yiqk.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyTaskCommAdapter;
import com.gartelio.yiqk.adapter.MyTaskSubtaskAdapter;
import com.gartelio.yiqk.adapter.MyTaskTakersAdapter;
import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.MyTaskDetailBean;
import com.gartelio.yiqk.model.TogetherBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.AudioRecorder;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.CheckNetwork;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MediaManager;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.AudioRecordButton;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.gartelio.yiqk.view.ImageActivity;
import com.gartelio.yiqk.view.MyGridView;
import com.gartelio.yiqk.view.MyListView;
import com.gartelio.yiqk.view.RoundLoadProgressView;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the pull-to-refresh listener for its scroll view, so pulling down from the
 * top lands in onRefresh and reloads the task.
 */
public class MyTaskDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {
	private Context context;
	private TextView title;
	private PullToRefreshScrollView scrollView;
	/**
	 * Read once from the launching intent and sent with every request this screen makes to
	 * data.php.
	 */
	private String tid; // 任务id
	/**
	 * Loaded from Cfg at creation and compared with manager, participant and comment author ids to
	 * decide who may edit, leave or delete.
	 */
	private String uid; // 登录的用户id
	/**
	 * Null until the first getTask succeeds and replaced as a whole on each reload; list positions
	 * in the item listeners index into this object's lists.
	 */
	private MyTaskDetailBean myTaskBean; // 返回的我的任务详情实体

	private TextView edit; // 编辑修改
	private ImageView createrAvatar; // 负责人头像
	private TextView manager; // 负责人文本
	private TextView creater; // 创建人文本
	private LinearLayout labels_ll;
	private TextView theme; // 主题文本
	private RoundLoadProgressView roundProgressBar; // 圆环进度条
	private TextView progressText; // 圆环中间的百分比
	private MyGridView taker_gv; // 参与人网格
	private MyTaskTakersAdapter takersAdapter; // 参与人适配器
	private TextView startTime; // 任务开始时间
	private TextView endTime; // 任务结束时间
	private ProgressBar horizontalProgressBar; // 水平进度条
	private ImageView iv_emergency; // 紧急程度
	private TextView tv_emergency; // 紧急程度
	private TextView mytask_description; // 任务描述

	private ImageView addSubTask; // 添加子任务
	private ImageView subtask_pull; // 展开子任务列表
	private MyListView mlv_subTask; // 子任务列表
	private MyTaskSubtaskAdapter STAdapter; // 子任务适配器
	private MyListView mytask_comm; // 任务评论列表
	private MyTaskCommAdapter commAdapter; // 任务评论列表适配器

	private EditText commInput; // 发表评论文字
	private ImageView addAttachment; // 增加附件按钮
	private ImageView addVoice; // 增加语音按钮
	private AudioRecordButton commVoice; // 语音发送
	private Button messageSend; // 点击发送
	private LinearLayout attachment; // 评论附加区域(图片、文件...)
	private ImageView attachment_img; // 附加区域图片按钮
	private ImageView attachment_camera; // 附加区域拍照按钮
	private ImageView attachment_file; // 附加区域文件按钮
	private ImageView attachment_conn; // 附加区域关联应用按钮
	private ImageView attachment_draw; // 附加区域绘图按钮

	private Handler posthandler; // 设置延迟50ms加载附件区域
	private String CameraPhotoName; // 拍照图片名称
	private AudioRecorder audioRecorder; // 录音
	/**
	 * Queue for the next upload, each map holding "fileName" and "filePath"; upLoadFile sends
	 * every entry in it, so anything queued before a send goes out with that request.
	 */
	private ArrayList<Map<String, String>> attachList; // 上传附件信息列表
	/**
	 * Set only by a successful upload and reset once the scroll runs, so ordinary pull-to-refresh
	 * reloads keep their scroll position.
	 */
	private boolean isRerefresh = false; // 上传成功后刷新时是否滚动到底部
	private PopupWindow mPopupWindow;// pop

	/**
	 * The voice icon whose playback animation is running, or null; its tag holds the author uid so
	 * the matching idle image can be restored when another clip starts.
	 */
	private View animView;

	/**
	 * One listener shared by the title button, header and input row controls, dispatching on view
	 * id; the cases that read myTaskBean depend on getTask having succeeded.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mytask_head_avatar:
				Intent contactInfoIntent = new Intent(context,
						ContactInfoActivity.class);
				contactInfoIntent.putExtra("uid", myTaskBean.getManager());
				contactInfoIntent.putExtra("name", myTaskBean.getManager_name());
				startActivity(contactInfoIntent);
				break;
			case R.id.iv_subTask:
				Intent intentAddSubtask = new Intent(MyTaskDetailActivity.this,
						MyTaskEditActivity.class);
				intentAddSubtask.putExtra("ptid", myTaskBean.getTid());
				// Request code 7 makes onActivityResult reload the task when the editor returns
				// RESULT_OK.
				startActivityForResult(intentAddSubtask, 7);
				break;
			case R.id.iv_subTask_pull:
				// The arrow bitmap is decoded on each click; collapsing shows a copy rotated by
				// 180 degrees and expanding shows the unrotated one, so the arrow follows the list
				// state.
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.icon_arrow_blue)).getBitmap();
				if (mlv_subTask.getVisibility() == View.VISIBLE) {
					mlv_subTask.setVisibility(View.GONE);
					Matrix matrix = new Matrix();
					matrix.setRotate(180);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					((ImageView) v).setImageBitmap(bitmap);
				} else {
					mlv_subTask.setVisibility(View.VISIBLE);
					((ImageView) v).setImageBitmap(bitmap);
				}
				break;

			case R.id.iv_commVoice:
				// Toggles between typing and recording: going to voice closes the attachment panel
				// and keyboard and shows a keyboard icon; going back restores the text field and
				// the voice icon.
				if (commInput.getVisibility() == View.VISIBLE) {
					hideFaceLayout();
					hideKeyboard(context);
					addVoice.setImageResource(R.drawable.mytask_keyboard_nor);
					commInput.setVisibility(View.GONE);
					commVoice.setVisibility(View.VISIBLE);
				} else if (commInput.getVisibility() == View.GONE) {
					addVoice.setImageResource(R.drawable.mytask_voice_nor);
					commInput.setVisibility(View.VISIBLE);
					commVoice.setVisibility(View.GONE);
				}
				break;

			case R.id.et_commInput:
				hideFaceLayout();
				break;

			case R.id.iv_commAttachment:
				// The attachment button is a toggle; opening the panel from voice mode first
				// returns the row to text mode.
				if (attachment.getVisibility() == View.VISIBLE) {
					hideFaceLayout();
				} else {
					if (commVoice.getVisibility() == View.VISIBLE) {
						addVoice.setImageResource(R.drawable.mytask_voice_nor);
						commVoice.setVisibility(View.GONE);
						commInput.setVisibility(View.VISIBLE);
					}
					showMoreLayout();
				}
				break;

			case R.id.btn_send:

				// Blank input is ignored; otherwise the trimmed text is posted as type "0" with no
				// gapp or did, together with any entries still in attachList.
				if (!TextUtils.isEmpty(commInput.getText())) {
					upLoadFile("0", commInput.getText().toString().trim(), "",
							"");
				}
				break;

			case R.id.mytask_attachment_img:
				// Limits the image picker to one selection; the chosen paths come back under
				// request code 4.
				BitmapBucket.max = 1;
				startActivityForResult(new Intent(context,
						ImageGridActivity.class), 4);
				break;

			// The photo name is kept in CameraPhotoName and saved in onSaveInstanceState because
			// the camera writes to this chosen path and request 1001 rebuilds the file from that
			// name.
			case R.id.mytask_attachment_camera:
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					try {
						if (!Info.PHOTO_DIR.exists())
							Info.PHOTO_DIR.mkdirs();
						CameraPhotoName = String.valueOf(System
								.currentTimeMillis())
								+ ".jpg";
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE, null);
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Info.PHOTO_DIR,
										CameraPhotoName)));
						startActivityForResult(intent2, 1001);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(context, "photoPickerNotFoundText", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(context, getString(R.string.no_sdcard), Toast.LENGTH_LONG)
							.show();
				}
				break;

			case R.id.mytask_attachment_file:
				// Request code 1; the picked path comes back in the "file" extra.
				startActivityForResult(new Intent(context,
						FileManagerActivity.class), 1);
				break;

			case R.id.mytask_attachment_conn:
				// Request code 6; the result carries gapp_id and did, which are posted as a type
				// "4" entry.
				startActivityForResult(new Intent(context,
						MyTaskGappActivity.class), 6);
				break;

			case R.id.textTitleRight:
				Intent intent = new Intent(MyTaskDetailActivity.this,
						MyTaskEditActivity.class);
				// Hands the current bean to the editor; request code 8 makes onActivityResult
				// reload the task on RESULT_OK.
				intent.putExtra("myTaskBean", myTaskBean);
				startActivityForResult(intent, 8);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the contact page for the tapped participant, reading the adapter item as a UserBean.
	 */
	AdapterView.OnItemClickListener takerClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(context, ContactInfoActivity.class);
			intent.putExtra("uid", ((UserBean) parent.getItemAtPosition(position)).getUid());
			intent.putExtra("name", ((UserBean) parent.getItemAtPosition(position)).getName());
			startActivity(intent);
		}
	};

	/**
	 * Lets the logged-in user leave by long-pressing their own avatar, and only while the task has
	 * more than one participant; the long press is consumed in every case.
	 */
	AdapterView.OnItemLongClickListener takerLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			UserBean take_info = (UserBean) parent.getAdapter().getItem(
					position);
			if (myTaskBean.getTaker_info().size() != 1) {
				if ((take_info.getUid()).equals(uid)) {
					MyDialogTool.showCustomDialog(MyTaskDetailActivity.this,
							"是否退出当前任务？", new MyDialogTool.DialogCallBack() {
								@Override
								public void setOnConfrimListener() {
									// Flag "8" posts the task id as "tid"; on an "ok" reply
									// QuitTask finishes this activity.
									QuitTask("8", tid);
								}

								@Override
								public void setOnCancelListener() {

								}
							});
				}
			}
			return true;
		}
	};

	/**
	 * Positions match myTaskBean.getChild() because STAdapter is built from that same list in
	 * refreshViews.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			MyTaskDetailBean childTaskBean = myTaskBean.getChild().get(
					position);
			Intent subTaskIntent = new Intent(context, MySubTaskActivity.class);
			subTaskIntent.putExtra("subTaskBean", childTaskBean);
			subTaskIntent.putExtra("ptid", myTaskBean.getTid());
			subTaskIntent.putExtra("uid", uid);
			startActivity(subTaskIntent);
		}
	};

	/**
	 * Routes a tapped comment row by TogetherBean type: "1" opens the image full screen, "2"
	 * offers a download popup, "3" plays a voice clip, "4" opens the linked client record. The
	 * data field is a JSON array of FileBean and only its first element is used.
	 */
	AdapterView.OnItemClickListener mytaskClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			final TogetherBean bean = (TogetherBean) parent.getAdapter()
					.getItem(position);
			if (bean.getType().equals("1")) { // 图片
				List<FileBean> fileBeans = JSON.parseArray(bean.getData(),
						FileBean.class);
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("picurl", fileBeans.get(0).getFile_real_path());
				intent.putExtra("flag", "0");
				intent.putExtra("filename", fileBeans.get(0).getFile_name());
				startActivity(intent);
			} else if (bean.getType().equals("2")) { // 文件
				List<FileBean> fileBeans = JSON.parseArray(bean.getData(),
						FileBean.class);
				showpop(fileBeans.get(0));
			} else if (bean.getType().equals("3")) { // 语音
				final List<FileBean> fileBeans = JSON.parseArray(
						bean.getData(), FileBean.class);

				// Before a new clip starts, any icon still animating is set back to its idle
				// image, the right-side one when its tag equals the current user.
				if (animView != null) {
					if (animView.getTag().equals(uid)) {
						animView.setBackgroundResource(R.drawable.ad0_r);
					} else {
						animView.setBackgroundResource(R.drawable.ad0);
					}
					animView = null;
				}

				// Own messages animate the right-side icon and others the left-side one; the
				// author is stored as the tag so the reset above picks the matching idle image.
				if (bean.getUid().equals(uid)) {
					animView = (View) v.findViewById(R.id.iv_mytask_icon_r);
					animView.setTag(bean.getUid());
					animView.setBackgroundResource(R.drawable.animation_play_anim_r);

				} else {
					animView = (View) v.findViewById(R.id.iv_mytask_icon);
					animView.setTag(bean.getUid());
					animView.setBackgroundResource(R.drawable.animation_play_anim);
				}

				((AnimationDrawable) animView.getBackground()).start();
				// When playback completes, animView is switched back to the idle image for the
				// side the tapped bean's author belongs to.
				MediaManager.playSound(fileBeans.get(0).getFile_real_path(),
						new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (bean.getUid().equals(uid)) {
									animView.setBackgroundResource(R.drawable.ad0_r);
								} else {
									animView.setBackgroundResource(R.drawable.ad0);
								}
							}
						});

			} else if (bean.getType().equals("4")) { // 工作圈客户

				// The three "0" flags are passed as given to the client detail screen along with
				// the app id, app name and record id from the bean.
				Intent intent2 = new Intent(context, ClientDetailActivity.class);
				intent2.putExtra("gapp_id", bean.getApp_id());
				intent2.putExtra("gapp_name", bean.getGapp_name());
				intent2.putExtra("did", bean.getMdid());
				intent2.putExtra("is_edit", "0");
				intent2.putExtra("is_delete", "0");
				intent2.putExtra("is_new", "0");
				startActivity(intent2);
			}
		}
	};

	/**
	 * Long-pressing a comment written by the current user offers deletion; flag "9" posts the
	 * comment id, and an "ok" reply reloads the task.
	 */
	AdapterView.OnItemLongClickListener mytaskLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final TogetherBean taskBean = (TogetherBean) parent.getAdapter()
					.getItem(position);
			if ((taskBean.getUid()).equals(uid)) {
				MyDialogTool.showCustomDialog(MyTaskDetailActivity.this,
						"是否删除该条信息？", new MyDialogTool.DialogCallBack() {
							@Override
							public void setOnConfrimListener() {
								QuitTask("9", taskBean.getId());
							}

							@Override
							public void setOnCancelListener() {

							}
						});
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytask_detail);
		// Restores the pending camera file name so a photo taken while the activity was recreated
		// can still be found in onActivityResult.
		if (savedInstanceState != null) {
			CameraPhotoName = savedInstanceState.getString("CameraPhotoName");
		}
		context = this;

		// 任务id
		tid = getIntent().getStringExtra("tid");
		// 登录用户id
		uid = Cfg.loadStr(getApplicationContext(), "uid", "");
		LogUtil.e("tid", "tid = " + tid + " uid = " + uid);
		// 初始化控件
		initViews();
		// 设置控件点击事件
		setOnClickListener();
		// 任务详情请求
		dialog.showProgressDialog();
		// The dialog opened here is closed by getTask's callbacks, on success and on failure.
		getTask();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText(R.string.text_mytask_title);
		edit = (TextView) findViewById(R.id.textTitleRight);
		edit.setText(R.string.text_mytask_edit);

		createrAvatar = (ImageView) findViewById(R.id.mytask_head_avatar); // 负责人头像
		manager = (TextView) findViewById(R.id.mytask_manager); // 负责人姓名
		creater = (TextView) findViewById(R.id.mytask_name); // 创建人姓名
		theme = (TextView) findViewById(R.id.mytask_topic); // 任务主题
		roundProgressBar = (RoundLoadProgressView) findViewById(R.id.rlpv_myTask_progress); // 圆环进度条
		progressText = (TextView) findViewById(R.id.tv_myTask_progress); // 圆环进度条-百分比
		taker_gv = (MyGridView) findViewById(R.id.mytask_takers_gv); // 任务参与人
		startTime = (TextView) findViewById(R.id.mytask_start_time); // 开始时间
		endTime = (TextView) findViewById(R.id.mytask_end_time); // 结束时间
		horizontalProgressBar = (ProgressBar) findViewById(R.id.pb_myTask); // 水平进度条
		iv_emergency = (ImageView) findViewById(R.id.mytask_emergency_checkbox); // 紧急程度图片
		tv_emergency = (TextView) findViewById(R.id.mytask_emergency_text); // 紧急程度文本
		mytask_description = (TextView) findViewById(R.id.mytask_description); // 任务描述
		labels_ll = (LinearLayout) findViewById(R.id.ll);
		addSubTask = (ImageView) findViewById(R.id.iv_subTask);
		subtask_pull = (ImageView) findViewById(R.id.iv_subTask_pull);
		mlv_subTask = (MyListView) findViewById(R.id.mlv_subTask);
		mytask_comm = (MyListView) findViewById(R.id.mytask_comm); // 任务评论列表

		commInput = (EditText) findViewById(R.id.et_commInput);
		addAttachment = (ImageView) findViewById(R.id.iv_commAttachment);
		addVoice = (ImageView) findViewById(R.id.iv_commVoice);
		commVoice = (AudioRecordButton) findViewById(R.id.btn_commVoice);
		messageSend = (Button) findViewById(R.id.btn_send);
		attachment = (LinearLayout) findViewById(R.id.mytask_attachment_ll);

		attachment_img = (ImageView) findViewById(R.id.mytask_attachment_img);
		attachment_camera = (ImageView) findViewById(R.id.mytask_attachment_camera);
		attachment_file = (ImageView) findViewById(R.id.mytask_attachment_file);
		attachment_conn = (ImageView) findViewById(R.id.mytask_attachment_conn);
		attachment_draw = (ImageView) findViewById(R.id.mytask_attachment_draw);

		// 设置下拉刷新
		scrollView = (PullToRefreshScrollView) findViewById(R.id.mytask_detail_scrollview);
		// Only pulling from the top starts a refresh, and the callback is onRefresh.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(this);

		audioRecorder = new AudioRecorder();
		// The button records through this recorder; recordEnd later reads its path and name to
		// queue the clip.
		commVoice.setAudioRecord(audioRecorder);
		// Asks the parent not to intercept the touch sequence, so holding the record button inside
		// the scrolling layout keeps delivering events to it.
		commVoice.getParent().requestDisallowInterceptTouchEvent(true);

		attachList = new ArrayList<Map<String, String>>(); // 上传附件信息列表
		// Created on the main thread, so posted runnables run on the UI thread after the current
		// work, which the scroll and panel code relies on.
		posthandler = new Handler(); // 呈现附件区域

		ScrollView scrollView2 = scrollView.getRefreshableView();

	}

	/**
	 * A view keeps only its last click listener, so the one set on commInput further down replaces
	 * the shared listener assigned to it here.
	 */
	private void setOnClickListener() {
		edit.setOnClickListener(onClickListener);
		createrAvatar.setOnClickListener(onClickListener);
		mytask_description.setOnClickListener(onClickListener);
		addSubTask.setOnClickListener(onClickListener);
		subtask_pull.setOnClickListener(onClickListener);
		addVoice.setOnClickListener(onClickListener);
		commVoice.setOnClickListener(onClickListener);
		commInput.setOnClickListener(onClickListener);
		messageSend.setOnClickListener(onClickListener);
		addAttachment.setOnClickListener(onClickListener);
		attachment_img.setOnClickListener(onClickListener);
		attachment_camera.setOnClickListener(onClickListener);
		attachment_file.setOnClickListener(onClickListener);
		attachment_conn.setOnClickListener(onClickListener);
		attachment_draw.setOnClickListener(onClickListener);

		// Posted so the scroll runs after the panel is hidden and laid out; scrollY becomes
		// content height minus viewport height, e.g. 2400 − 1600 = 800, the bottom.
		commInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFaceLayout();
				posthandler.post(new Runnable() { // 滚动到底部
					@Override
					public void run() {
						((ScrollView)scrollView.getRefreshableView()).setScrollY(((ScrollView)scrollView.getRefreshableView()).getChildAt(0).getHeight()
								  - ((ScrollView)scrollView.getRefreshableView()).getHeight());
						LogUtil.d("高度",
								"高度 = "
										+ ((ScrollView)scrollView.getRefreshableView()).getChildAt(0).getHeight()
										+ "  /  "
										+ ((ScrollView)scrollView.getRefreshableView()).getHeight());
					}
				});

			}
		});

		// Gaining focus closes the attachment panel so the panel and the keyboard are not both
		// open.
		commInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideFaceLayout();
				}
			}
		});
		commInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-blank text hides the attachment button and shows the send button; empty or
				// whitespace-only text swaps them back.
				if (null != s && !"".equals(s.toString().trim())) {
					addAttachment.setVisibility(View.GONE);
					messageSend.setEnabled(true);
					messageSend.setVisibility(View.VISIBLE);
				} else {
					addAttachment.setVisibility(View.VISIBLE);
					if (addAttachment.getVisibility() == View.VISIBLE) {
						messageSend.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// When a recording ends, its file is queued from the recorder's current path and name and
		// uploaded at once as type "3".
		commVoice.setRecordListener(new AudioRecordButton.RecordListener() {
			@Override
			public void recordEnd() {
				Map<String, String> attachVoiceMap = new HashMap<String, String>();
				attachVoiceMap.put("filePath", audioRecorder.getPath());
				attachVoiceMap.put("fileName", audioRecorder.getName());
				attachList.add(attachVoiceMap);
				upLoadFile("3", "", "", "");
			}
		});
	}

	/**
	 * 隐藏附件选择布局
	 */
	public void hideFaceLayout() {
		// Also restores the plus icon that showMoreLayout swapped for a keyboard icon.
		attachment.setVisibility(View.GONE);
		addAttachment.setImageResource(R.drawable.mytask_add_btn);
	}

	/**
	 * 显示更多选择布局
	 */
	public void showMoreLayout() {
		hideKeyboard(context);
		// The panel appears 50 ms later so the keyboard has time to close first and the two do not
		// overlap.
		posthandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				attachment.setVisibility(View.VISIBLE);
			}
		}, 50);
		addAttachment.setImageResource(R.drawable.mytask_keyboard_nor);

	}

	/**
	 * 关闭键盘
	 *
	 * @param context
	 */
	public static void hideKeyboard(Context context) {
		// The cast requires an Activity context; nothing happens when no view has focus, because
		// the window token comes from the focused view.
		Activity activity = (Activity) context;
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) { // isOpen若返回true，则表示输入法打开
				if (activity.getCurrentFocus() == null) {
					return;
				}
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 与hideKeyboard相同，关闭键盘
	 *
	 * @param context
	 */
	public static void showKeyboard(Context context) {
		Activity activity = (Activity) context;
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) { // isOpen若返回true，则表示输入法打开
				if (activity.getCurrentFocus() == null) {
					return;
				}
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 获取任务详情
	 */
	private void getTask() {
		// Posts flag "3" with the task id; the whole reply becomes a MyTaskDetailBean and
		// refreshViews rebuilds the screen from it.
		BaseService service = new BaseService(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("tid", tid); // 任务id
		service.executePostRequest("/app/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("Task", data.result);
						try {
							// Reading through JSONObject first means a malformed body throws
							// JSONException here, skipping refreshViews and leaving the previous
							// content on screen.
							JSONObject object = new JSONObject(data.result);
							myTaskBean = JSON.parseObject(object.toString(),
									MyTaskDetailBean.class);
							refreshViews();

							// 刷新结束后滚动到底部
							posthandler.post(new Runnable() {
								@Override
								public void run() {
									if (isRerefresh) {
										((ScrollView) scrollView
												.getRefreshableView())
												.fullScroll(ScrollView.FOCUS_DOWN);
										isRerefresh = false;
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after a JSON parse error too, so the refresh indicator and
						// dialog close on that reply.
						scrollView.onRefreshComplete();
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						dialog.closeProgressDialog();
						scrollView.onRefreshComplete();
						// On failure the empty-subtask placeholder is shown and whatever was
						// loaded before stays in place.
						findViewById(R.id.mlv_subTask_default)
								.setVisibility(View.VISIBLE);
						Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 刷新视图
	 */
	protected void refreshViews() {
		// 如果登录的用户不是负责人不能编辑
		if (myTaskBean == null || !myTaskBean.getManager().equals(uid)) {
			// Only the manager may open the editor; for anyone else the title button stops taking
			// clicks and is greyed.
			edit.setClickable(false);
			edit.setTextColor(Color.parseColor(getString(R.color.gray3)));
		}
		// The placeholder is hidden here when subtasks exist; in this class only a failed getTask
		// shows it again.
		if (myTaskBean.getChild().size() != 0) {
			findViewById(R.id.mlv_subTask_default).setVisibility(View.GONE);
		}

		manager.setText("负责人：" + myTaskBean.getManager_name()); // 负责人
		creater.setText("创建人：" + myTaskBean.getCreater_name()); // 创建人
		theme.setText("任务主题：" + myTaskBean.getTname()); // 主题
		UtilsTool.imageload(context, createrAvatar,
				myTaskBean.getManager_avatar());
		// 任务参与人列表
		takersAdapter = new MyTaskTakersAdapter(myTaskBean.getTaker_info(),
				context);
		// Adapters and listeners are created anew on every reload rather than updated, so each
		// getTask replaces the participant, subtask and comment lists.
		taker_gv.setAdapter(takersAdapter);
		taker_gv.setOnItemClickListener(takerClickListener);
		taker_gv.setOnItemLongClickListener(takerLongClickListener);
		// 圆环进度条设置
		progressText.setText(myTaskBean.getCompletion() + "%");
		// Completion is out of 100 and colours the ring and text: up to 30 red, above 30 up to 70
		// orange, above 70 green; for example 45 shows orange.
		roundProgressBar.setRoundMax(100);
		roundProgressBar.setRoundProgress(myTaskBean.getCompletion());
		if (myTaskBean.getCompletion() <= 30) {
			progressText.setTextColor(Color.argb(225, 223, 0, 36));
			roundProgressBar
					.setRoundProgressColor(Color.argb(225, 223, 0, 36));
		} else if (myTaskBean.getCompletion() > 30
				&& myTaskBean.getCompletion() <= 70) {
			progressText.setTextColor(Color.argb(225, 255, 145, 70));
			roundProgressBar.setRoundProgressColor(Color.argb(225, 255, 145, 70));
		} else if (myTaskBean.getCompletion() > 70) {
			progressText.setTextColor(Color.argb(225, 64, 174, 153));
			roundProgressBar.setRoundProgressColor(Color.argb(225, 64, 174, 153));
		}
		// Only the first ten characters of each display time are shown.
		startTime.setText(myTaskBean.getBegin_time_show().substring(0, 10)); // 开始时间
		endTime.setText(myTaskBean.getEnd_time_show().substring(0, 10)); // 结束时间
		// 水平进度条设置
		int useTime = Integer.parseInt(myTaskBean.getNow_time())
				- Integer.parseInt(myTaskBean.getBegin_time()); // 已用时长
		// Elapsed and total spans are parsed from the numeric strings now, begin and end in the
		// bean, in the unit the server sends.
		int length = Integer.parseInt(myTaskBean.getEnd_time())
				- Integer.parseInt(myTaskBean.getBegin_time()); // 总时长

		Drawable Red = context.getResources().getDrawable(
				R.drawable.layer_mytask_red);
		Drawable Orange = context.getResources().getDrawable(
				R.drawable.layer_mytask_orange);
		Drawable Green = context.getResources().getDrawable(
				R.drawable.layer_mytask_green);

		// Past the end the bar is full and red; otherwise 3 of 8 units gives 37.5, rounded to 38,
		// which is orange. Time bands run the other way from the ring: up to 30 green, to 70
		// orange, above red. When begin equals end, any elapsed time counts as overdue, and zero
		// elapsed is 0/0, whose NaN Math.round turns into 0.
		if (useTime > length) {
			horizontalProgressBar.setProgress(100);
			horizontalProgressBar.setProgressDrawable(Red);
		} else {
			int psize = Math.round((float) useTime / (float) length * 100); // 四舍五入转换为整形
			horizontalProgressBar.setProgress(psize);
			if (psize <= 30) {
				horizontalProgressBar.setProgressDrawable(Green);
			} else if (psize > 30 && psize <= 70) {
				horizontalProgressBar.setProgressDrawable(Orange);
			} else if (psize > 70) {
				horizontalProgressBar.setProgressDrawable(Red);
			}
		}
		// 紧急程度设置
		switch (myTaskBean.getLevel()) {
		// Levels 0, 1 and 2 show normal, urgent and very urgent with green, orange and red icons;
		// any other value leaves the previous text and icon.
		case 0:
			tv_emergency.setText("普通");
			iv_emergency
					.setImageResource(R.drawable.checkbox_green_selected);
			break;
		case 1:
			tv_emergency.setText("紧急");
			iv_emergency
					.setImageResource(R.drawable.checkbox_orange_selected);
			break;
		case 2:
			tv_emergency.setText("非常紧急");
			iv_emergency.setImageResource(R.drawable.checkbox_red_selected);
			break;
		}
		// 任务描述设置
		mytask_description.setText(myTaskBean.getTdesc());

		// 标签添加
		if (!myTaskBean.getLabel().isEmpty()) {
			// Labels come as one comma-separated string; the row is cleared and rebuilt only when
			// that string is non-empty.
			String[] label = myTaskBean.getLabel().split(",");
			labels_ll.removeAllViews();
			for (int i = 0; i < label.length; i++) {
				TextView labelView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil
								.dip2px(this, 30));
				// The right margin is 10 pixels, while the height is 30 dp converted through
				// DensityUtil.
				params.setMargins(0, 0, 10, 0);
				labelView.setLayoutParams(params);
				labelView.setGravity(Gravity.CENTER);
				labelView.setText(label[i]);
				labelView.setTextColor(Color
						.parseColor(getString(R.color.white)));
				labelView.setBackgroundResource(R.drawable.bg_mytask_label_blue);
				// Each label is appended after the previous one, so labels "A,B,C" show as A, B,
				// C.
				labels_ll.addView(labelView);
			}
		}

		// 子任务列表适配
		STAdapter = new MyTaskSubtaskAdapter(myTaskBean.getChild(), context);
		mlv_subTask.setAdapter(STAdapter);
		mlv_subTask.setOnItemClickListener(itemClickListener);

		// 详情列表设置
		commAdapter = new MyTaskCommAdapter(context, myTaskBean.getTogether());
		// Comments and attachments share one list, each row a TogetherBean routed by type in
		// mytaskClickListener and deletable through mytaskLongClickListener.
		mytask_comm.setAdapter(commAdapter);
		mytask_comm.setOnItemClickListener(mytaskClickListener);
		mytask_comm.setOnItemLongClickListener(mytaskLongClickListener);
	}

	/**
	 * 退出任务，删除任务评论信息
	 */
	private void QuitTask(String flag, String id) {
		// Shared by leaving the task (flag "8", id sent as "tid") and deleting a comment (any
		// other flag, id sent as "id").
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		if (flag.equals("8"))
			params.addBodyParameter("tid", id);
		else
			params.addBodyParameter("id", id);

		baseService.executePostRequest("/app/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("task", data.result);
						dialog.closeProgressDialog();
						try {
							JSONObject json = new JSONObject(data.result);
							// Any state other than "ok" is ignored. Leaving closes this screen
							// through AppManager; a deletion reopens the dialog and reloads so the
							// list loses the row.
							if (json.getString("state").equals("ok")) {
								if (flag.equals("8"))
									AppManager.getAppManager().finishActivity(
											MyTaskDetailActivity.this);
								else {
									dialog.showProgressDialog();
									getTask();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(MyTaskDetailActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 设置屏幕透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole window behind the popup: showpop sets 0.5 and both the dismiss listener
		// and the buttons set 1 again.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * pop窗口
	 */
	private void showpop(final FileBean fileBean) {
		View view = View.inflate(context, R.layout.pop_email_file, null);
		// Focusable, touchable outside and given a transparent background, so an outside tap or
		// Back dismisses it and the dismiss listener restores the window alpha.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		backgroundAlpha(0.5f);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		Button Button2 = (Button) view.findViewById(R.id.button2);
		Button Button3 = (Button) view.findViewById(R.id.button3);
		// With the first button and its divider hidden, button2 downloads the file and button3
		// just closes the popup.
		view.findViewById(R.id.button1).setVisibility(View.GONE);
		view.findViewById(R.id.line1).setVisibility(View.GONE);// 隐藏第一个按钮和分割线

		Button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Downloads into the "down" folder; the alpha reset here repeats the one in
				// onDismiss.
				attachshow(fileBean, "down");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		Button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});

	}

	// 下载附件
	public void attachshow(final FileBean fileInfo, String locationFolder) {
		// When no file of that name exists under Info.PATH plus "Download", DownloadActivity
		// starts directly; otherwise the user confirms first and callBack sends a new name.
		if (!ImageTools.findPhotoFromSDCard(Info.PATH + "Download",
				fileInfo.getFile_name())) {
			Intent intent = new Intent();
			intent.setClass(context, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());
			intent.putExtra("filename", fileInfo.getFile_name());
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", locationFolder);
			startActivity(intent);
		} else {
			MyDialogTool.showCustomDialog(context,
					getString(R.string.pictures_saved), "继续", "取消",
					new callBack(fileInfo));
		}
	}

	/**
	 * Dialog callback used when the file already exists locally; on confirm it starts the download
	 * under the name ImageTools.ChooseUniqueFilename returns.
	 */
	class callBack implements MyDialogTool.DialogCallBack {

		FileBean fileInfo;

		public callBack(FileBean fileBean) {
			fileInfo = fileBean;
		}

		@Override
		public void setOnConfrimListener() {
			Intent intent = new Intent();
			intent.setClass(context, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());
			// Strips the extension; a name without a dot stays whole. For example, "report.pdf"
			// becomes "report".
			String filename = fileInfo.getFile_name().replaceFirst("\\.[^.]*$", "");
			// Builds the base path from Info.PATH, "Download" and the stripped name, then passes
			// the MIME type field, prefixed with a dot, as the extension.
			filename = Info.PATH + File.separator + "Download"
					+ File.separator + filename; // 获得当前需要保存的文件名称
			filename = ImageTools.ChooseUniqueFilename(filename, "."
					+ fileInfo.getFile_mimetype()); // 获得不重复的文件名
			// Only the part after the last "/" is sent, e.g. ".../Download/x.pdf" gives "x.pdf".
			intent.putExtra("filename",
					filename.substring(filename.lastIndexOf("/") + 1,
							filename.length()));
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", "down");
			startActivity(intent);
		}

		@Override
		public void setOnCancelListener() {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file name across recreation; onCreate reads it back.
		outState.putString("CameraPhotoName", CameraPhotoName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 返回图片路径
		if (resultCode == 5) {
			// Result code 5 is checked for every request and carries a "path" extra; that file is
			// queued and uploaded as an image, type "1".
			String picturePath = data.getStringExtra("path");
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName",
					picturePath.substring(picturePath.lastIndexOf("/") + 1));
			attachMap.put("filePath", picturePath);
			attachList.add(attachMap);
			upLoadFile("1", "", "", "");
		}
		// Other results count only on RESULT_OK and are keyed by the request code used at launch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 文件
				Map<String, String> attachMap = new HashMap<String, String>();
				String filePath = data.getExtras().getString("file");
				String fileName = filePath
						.substring(filePath.lastIndexOf("/") + 1);
				attachMap.put("fileName", fileName);
				attachMap.put("filePath", filePath);
				attachList.add(attachMap);
				// The text after the last dot chooses the type: jpg, png or jpeg upload as "1",
				// anything else as "2". The comparison is case-sensitive, so "A.JPG" goes as "2".
				String end = fileName.substring(fileName.lastIndexOf(".") + 1,
						fileName.length());
				if (end.equals("jpg") || end.equals("png") || end.equals("jpeg"))
					upLoadFile("1", "", "", "");
				else
					upLoadFile("2", "", "", "");
				break;

			case 6:
				upLoadFile("4", "", data.getStringExtra("gapp_id"),
						data.getStringExtra("did"));
				break;

			case 8: // 编辑修改从新获取
			case 7: // 添加子任务从新获取
				// Editing the task or adding a subtask changed server data, so the whole task is
				// fetched again.
				dialog.showProgressDialog();
				getTask();
				break;

			case 4: // 图像选择完成
				@SuppressWarnings("unchecked")
				HashMap<String, String> Maps = (HashMap<String, String>) (data
						.getSerializableExtra("image_map"));
				// Every selected path is queued before a single upload, so several images go in
				// one request as file0, file1 and so on.
				for (String photoPath : Maps.values()) {
					HashMap<String, String> attachPhotoMap = new HashMap<String, String>();
					String photoName = photoPath.substring(photoPath
							.lastIndexOf("/") + 1);
					attachPhotoMap.put("fileName", photoName);
					attachPhotoMap.put("filePath", photoPath);
					attachList.add(attachPhotoMap);
				}
				upLoadFile("1", "", "", "");
				break;

			case 1001: // 拍照
				File f = new File(Info.PHOTO_DIR, CameraPhotoName);
				// If the expected photo file is absent the user is told and nothing is queued.
				if (!f.exists()) {
					Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				String picturePath = Info.PHOTO_DIR + "/" + CameraPhotoName;
				Map<String, String> attachPhotoMap = new HashMap<String, String>();
				attachPhotoMap.put("fileName", CameraPhotoName);
				attachPhotoMap.put("filePath", picturePath);
				attachList.add(attachPhotoMap);
				upLoadFile("1", "", "", "");
				break;

			}
		}
	}

	/**
	 * 上传图片、语音、文字、文件
	 *
	 * @param type
	 */
	private void upLoadFile(String type, String message, String gapp_id,
			String did) {
		// Every post uses flag "4" with the task id; message, gappid and did carry what the caller
		// passes, empty strings in most calls.
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", type);
		params.addBodyParameter("tid", tid); // 任务id
		params.addBodyParameter("message", message); // 评论文字信息
		params.addBodyParameter("gappid", gapp_id); // 工作圈id
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", "4");

		LogUtil.e("gappid", "gapp_id = " + gapp_id + " did = " + did
				+ " tid" + tid);

		// 文件、图片赋值
		for (int i = 0; i < attachList.size(); i++) {
			// Entries become parts file0, file1, ... in queue order; image extensions here also
			// include gif and bmp.
			String path = attachList.get(i).get("filePath");
			String end = attachList.get(i).get("fileName");
			end = end.substring(end.lastIndexOf(".") + 1, end.length());
			if (end.equals("jpg") || end.equals("gif") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")) {
				// Images pass through ImageTools.getimage and saveBitmapToSDcard and the returned
				// path is sent instead of the original; other files are sent as they are.
				Bitmap bitmap = ImageTools.getimage(path);
				path = ImageTools.saveBitmapToSDcard(context, bitmap);
			}
			params.addBodyParameter("file" + i, new File(path));
		}

		baseService.executePostRequest("/app/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("mytaks", data.result);
						try {
							JSONObject object = new JSONObject(data.result);
							if (object.getString("state").equals("ok")) {
								// Makes the next getTask reply scroll to the bottom; the dialog
								// opened in onStart stays up until getTask's callback closes it.
								isRerefresh = true;
								commInput.setText("");
								getTask();
								// attachList is emptied when the state is "ok", and also when the
								// reply cannot be read or the request fails. On any other state,
								// the entries stay queued and go out again with the next upload.
								attachList.clear();
							} else {
								// A non-"ok" reply shows the raw state string in a toast and
								// leaves attachList as it is.
								dialog.closeProgressDialog();
								Toast.makeText(context, object.getString("state"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							dialog.closeProgressDialog();
							attachList.clear();
							Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						attachList.clear();
						Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
						dialog.closeProgressDialog();
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Without a network connection the refresh indicator closes at once and no request is
		// made.
		if (CheckNetwork.isNetworkConnected(context)) {
			getTask();
		} else {
			scrollView.onRefreshComplete();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Voice playback pauses with the activity, resumes in onResume, and the player is released
		// in onDestroy.
		MediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaManager.release();
	}
}
