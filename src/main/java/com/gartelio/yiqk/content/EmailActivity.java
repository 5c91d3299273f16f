/*
 * Shows a mailbox as a pull-to-refresh list fetched from the mail data endpoint, and lets the user
 * switch mailbox, search, open a message or start a new one. The mailbox code in mtype_state is
 * sent with every list request. getJson posts the request and routes the reply to
 * mRequestCallBack, which replaces the list, or to mRequestCallBack2, which appends a page.
 * Pulling down reloads, pulling up sends the loaded count as curid, and typing in the search box
 * reloads with a keyword. Tapping a row calls read, whose reply opens the detail screen, or the
 * write screen when the mailbox is omail.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.EmailAdapter;
import com.gartelio.yiqk.model.EmailBean;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：1、邮件列表；2、菜单弹出框；3、进入邮件详情；4、写邮件
 */
public class EmailActivity extends BaseActivity implements OnClickListener {
	private TextView toptext, menuText, editText, noData;
	/** 邮件列表 PullToRefreshListView*/
	private PullToRefreshListView pListView;
	private LinearLayout layout1, layout2, layout3, layout4, layout5;
	/** 搜索*/
	private EditText editView;
	/**
	 * Written by mScrollListener together with scrolledY, and read by itemClickListener to put the
	 * list back at the same row and offset after a redraw.
	 */
	private int itemPosition;
	/**
	 * Current list rows: replaced by mRequestCallBack, extended by mRequestCallBack2 and emptied
	 * by textWatcher, so getsize counts what is loaded now.
	 */
	private List<EmailBean> emailBean = new ArrayList<EmailBean>();
	private PopupWindow popupWindow;
	/**
	 * Holds the five menu rows in the order of R.array.email_array, so index i of that array
	 * shades layoutId[i].
	 */
	private View[] layoutId = new View[5];
	private String[] email_str;
	private View popupWindow_view;
	/** 下拉、邮件状态、请求邮件列表、读取邮件*/
	private String ftype_refresh = "refresh", ftype_query = "query";
	private String mtype_rmail = "rmail", mtype_smail = "smail", mtype_omail = "omail", mtype_dmail = "dmail", mtype_signmail = "signmail";
	/**
	 * mtype_state starts as rmail and is reassigned only in changeState, always from one of the
	 * mtype_ fields above.
	 */
	private String flag_loadlist = "loadlist", flag_getmore = "getmore", mtype_state = mtype_rmail, sod_read = "read";
	/**
	 * Kept so that a pull-up during a search asks for the next page of the same query.
	 */
	private String keyword = null;
	private EmailAdapter listViewAdapter;
	private ListView mListView;
	private int scrolledY;
	/** 是否搜索*/
	private boolean isQuery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initView();
		setListener();
		// The dialog is closed by mRequestCallBack on success, failure or a JSON error.
		dialog.showProgressDialog();
		getJson(ftype_refresh, mtype_rmail, flag_loadlist, null, null, null, null, null);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		menuText = (TextView) findViewById(R.id.tv_email_menu);
		editText = (TextView) findViewById(R.id.tv_email_edit);
		pListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		noData = (TextView) findViewById(R.id.tv_nodata);
		editView = (EditText) findViewById(R.id.et_search);

	}

	void setListener() {
		toptext.setText(getString(R.string.email_text_inbox));
		menuText.setOnClickListener(this);
		editText.setOnClickListener(this);
		editView.addTextChangedListener(textWatcher);
		// The inner ListView receives the adapter and the scroll listener; the pull-to-refresh
		// view only wraps it.
		mListView = pListView.getRefreshableView();
		pListView.setOnItemClickListener(itemClickListener);
		// BOTH enables pull-down, which sends flag loadlist, and pull-up, which sends flag
		// getmore.
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(listener2);
		pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		mListView.setOnScrollListener(mScrollListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_email_edit:
			Intent intent = new Intent(EmailActivity.this, EmailWriteActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_email_menu:
			initPopuptWindow(v);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the omail mailbox is reloaded each time the activity returns to the foreground. The
		// == test works because mtype_state is only ever assigned these same field references.
		if (mtype_state == mtype_omail) {
			getJson(ftype_refresh, mtype_state, flag_loadlist, null, null, null, null, null);
		}
	}

	/*** 滚动条上一次阅读后留下的位置 ***/
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Saved on every scroll event so setSelectionFromTop can restore both the row and its
			// pixel offset.
			itemPosition = firstVisibleItem;
			View v = view.getChildAt(0);
			if (v != null) {
				// Keeps the top row's offset from the list top. Example: top -30 gives
				// scrolledY = -30.
				scrolledY = v.getTop();
			}
		}
	};

	/**
	 * 请求邮件列表：flag 为 loadlist 时由 mRequestCallBack 处理，为 getmore 时由 mRequestCallBack2 处理
	 * 
	 * @param ftype refresh 或 query
	 * @param mtype 邮件状态
	 * @param flag loadlist、getmore
	 * @param keyword 搜索关键字
	 * @param size 已加载的邮件数
	 * @param mid 邮件id
	 * @param sod 读取标记
	 * @param dostr do 参数
	 */
	private void getJson(String ftype, String mtype, String flag, String keyword, String size, String mid, String sod, String dostr) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ftype", ftype);
		params.addBodyParameter("mtype", mtype);
		params.addBodyParameter("flag", flag);
		// Parameters the caller passes as null are added as they are; a plain refresh leaves
		// keyword, curid, mid, sod and do null.
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("curid", size);
		params.addBodyParameter("mid", mid);
		params.addBodyParameter("sod", sod);
		params.addBodyParameter("do", dostr);
		// A flag other than loadlist or getmore sends no request.
		if (flag.equals(flag_loadlist)) {
			httpUtils.executePostRequest("/app/mail/a/data.php", params, mRequestCallBack);
		} else if (flag.equals(flag_getmore)) {
			httpUtils.executePostRequest("/app/mail/a/data.php", params, mRequestCallBack2);
		}

	}

	RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			// Called on every reply, because this callback also serves requests from onCreate,
			// changeState and the search box as well as pulls.
			pListView.onRefreshComplete();
			Toast.makeText(EmailActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			LogUtil.i("Email", responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				// A state other than ok, or an ok reply with an empty data array, hides the list
				// and shows the no-data text.
				if (json.getString("state").equalsIgnoreCase("ok")) {
					pListView.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					JSONArray jsonArr = json.getJSONArray("data");
					// The list is replaced and a fresh adapter built, using mtype_state as it is
					// when the reply arrives.
					emailBean = JSON.parseArray(jsonArr.toString(), EmailBean.class);
					if (emailBean.size() != 0) {
						listViewAdapter = new EmailAdapter(EmailActivity.this, emailBean, mtype_state);
						mListView.setAdapter(listViewAdapter);
					} else {
						pListView.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					pListView.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
				}
				pListView.onRefreshComplete();
				dialog.closeProgressDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				pListView.onRefreshComplete();
				dialog.closeProgressDialog();
			}
		}

	};

	PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clearing the box fires textWatcher, which sends its own query; the plain reload
			// below is sent next, and both replies go to mRequestCallBack.
			if (isQuery) {
				isQuery = false;
				editView.setText("");
			}
			getJson(ftype_refresh, mtype_state, flag_loadlist, null, null, null, null, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isQuery) {
				// curid carries the number of rows already loaded; for example, with 20 rows shown
				// getsize returns "20".
				getJson(ftype_query, mtype_state, flag_getmore, keyword, getsize(), null, null, null);
			} else {
				getJson(ftype_refresh, mtype_state, flag_getmore, null, getsize(), null, null, null);
			}
		}

	};

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, including the clearing done by a pull-down and by changeState.
			keyword = s.toString();
			// Rows are emptied at once so the old results disappear before the reply replaces
			// them.
			emailBean.clear();
			if (listViewAdapter != null) {
				listViewAdapter.notifyDataSetChanged();
			}
			// An empty text still sends the query below but leaves isQuery unchanged.
			if (!keyword.isEmpty()) {
				isQuery = true;
			}
			getJson(ftype_query, mtype_state, flag_loadlist, keyword, null, null, null, null);
		}
	};

	RequestCallBack<String> mRequestCallBack2 = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			pListView.onRefreshComplete();
			Toast.makeText(EmailActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			LogUtil.i("Email", responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				if (json.getString("state").equalsIgnoreCase("ok")) {
					JSONArray jsonArr = json.getJSONArray("data");
					// Each page is appended; the adapter is created here only if no loadlist reply
					// has built one yet.
					emailBean.addAll(JSON.parseArray(jsonArr.toString(), EmailBean.class));
					if (listViewAdapter == null) {
						listViewAdapter = new EmailAdapter(EmailActivity.this, emailBean, mtype_state);
						mListView.setAdapter(listViewAdapter);
					} else {
						listViewAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-ok reply to a page request shows err_msg_over and keeps the rows
					// already loaded.
					Toast.makeText(EmailActivity.this, getString(R.string.err_msg_over), Toast.LENGTH_SHORT).show();
				}
				pListView.onRefreshComplete();
				dialog.closeProgressDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				pListView.onRefreshComplete();
				dialog.closeProgressDialog();
			}
		}
	};

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id is cast and used as the index into emailBean, so the adapter's ids must
			// equal list indexes.
			int realPosition = (int) id;
			// An unread row ("0") is marked "1" locally at once, the list is redrawn, then the
			// saved row and offset are reapplied.
			if (emailBean.get(realPosition).getRead_flag().equalsIgnoreCase("0")) {
				emailBean.get(realPosition).setRead_flag("1");
				listViewAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(itemPosition, scrolledY);
			}
			// The read request is sent on every tap, whether the row was unread or not.
			read(mtype_state, emailBean.get(realPosition).getMid(), sod_read, realPosition);
		}
	};

	/**
	 * 在mtype_state下读取邮件
	 * 
	 * @param mtype 邮件状态
	 * @param mid 邮件id
	 * @param sod 读取标记
	 * @param position 邮件在列表中的位置
	 */
	private void read(String mtype, String mid, String sod, final int position) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mtype", mtype);
		params.addBodyParameter("mid", mid);
		params.addBodyParameter("sod", sod);
		// Unlike the list callbacks, this one opens its own progress dialog in onStart.
		httpUtils.executePostRequest("/app/mail/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(EmailActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.i("EmailBean", arg0.result);
				try {
					List<FileBean> bean;
					// The branch follows mtype_state when the reply arrives. Outside omail, the
					// tapped row's existing EmailBean goes to the detail screen without checking
					// state.
					if (!mtype_state.equalsIgnoreCase("omail")) {
						Intent intent = new Intent(EmailActivity.this, EmailDetailsActivity.class);
						JSONObject json = new JSONObject(arg0.result);
						// The match succeeds only when has_file is the string "1", because
						// org.json returns a number as an Integer, which never equals "1". A
						// missing has_file throws JSONException.
						if (json.get("has_file").equals("1")) {
							JSONArray jsonArr = json.getJSONArray("file_info");
							bean = JSON.parseArray(jsonArr.toString(), FileBean.class);
							intent.putExtra("emailinfo", (Serializable) bean);
						}
						intent.putExtra("emailbean", (Serializable) emailBean.get(position));
						intent.putExtra("mtype", mtype_state);
						startActivity(intent);
					} else {
						Intent intent = new Intent(EmailActivity.this, EmailWriteActivity.class);
						JSONObject json = new JSONObject(arg0.result);
						// For omail the reply itself is parsed as an EmailBean, and the write
						// screen opens only when state is ok, with chooseintent 5.
						EmailBean emailBean = JSON.parseObject(json.toString(), EmailBean.class);
						if (json.getString("state").equalsIgnoreCase("ok")) {
							if (json.get("has_file").equals("1")) {
								JSONArray jsonArr = json.getJSONArray("file_info");
								bean = JSON.parseArray(jsonArr.toString(), FileBean.class);
								intent.putExtra("emailinfo", (Serializable) bean);
							}
							intent.putExtra("chooseintent", 5);
							intent.putExtra("emailbean", emailBean);
							intent.putExtra("mtype", mtype_state);
							startActivity(intent);
						}
					}
					dialog.closeProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.closeProgressDialog();
				}
			}
		});
	}

	/**
	 * 上拉加载更多时已加载的邮件数
	 * 
	 * @return 邮件数，列表为空时为 "0"
	 */
	private String getsize() {
		// Returns the row count as text for curid; for example, no rows gives "0" and 35 rows give
		// "35".
		String size = "0";
		if (emailBean != null) {
			if (emailBean.size() != 0) {
				int i = emailBean.size();
				size = String.valueOf(i);
			}
		}
		return size;
	}

	@SuppressLint("ResourceAsColor")
	public void initPopuptWindow(View view) {
		// A new popup view is inflated on each menu tap, so layout1 to layout5 always refer to the
		// rows of the popup now showing.
		popupWindow_view = View.inflate(EmailActivity.this, R.layout.pop_email_menu, null);
		popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOutsideTouchable(true);
		// Without a background, an outside-touchable PopupWindow is not dismissed by outside
		// touches on older platform versions.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		layout1 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop_layout1);
		layout2 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop_layout2);
		layout3 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop_layout3);
		layout4 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop_layout4);
		layout5 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop_layout5);
		layoutId[0] = layout1;
		layoutId[1] = layout2;
		layoutId[2] = layout3;
		layoutId[3] = layout4;
		layoutId[4] = layout5;
		email_str = getResources().getStringArray(R.array.email_array);
		// The loop runs over email_str, so the array must have at most five entries. An entry
		// equal to mtype_state shades its row.
		for (int i = 0; i < email_str.length; i++) {
			if (email_str[i].equals(mtype_state)) {
				layoutId[i].setBackgroundColor(Color.parseColor("#EBEAEA"));
			}
		}
		layout1.setOnClickListener(popupclick);
		layout2.setOnClickListener(popupclick);
		layout3.setOnClickListener(popupclick);
		layout4.setOnClickListener(popupclick);
		layout5.setOnClickListener(popupclick);
	}

	OnClickListener popupclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_pop_layout1:
				// Rows one to five select rmail, smail, signmail, omail and dmail, each with its
				// own title string.
				changeState(getString(R.string.email_text_inbox), mtype_rmail);
				break;
			case R.id.ll_pop_layout2:
				changeState(getString(R.string.email_text_outbox), mtype_smail);
				break;
			case R.id.ll_pop_layout3:
				changeState(getString(R.string.email_text_waifbox), mtype_signmail);
				break;
			case R.id.ll_pop_layout4:
				changeState(getString(R.string.email_text_draftbox), mtype_omail);
				break;
			case R.id.ll_pop_layout5:
				changeState(getString(R.string.email_text_deletebox), mtype_dmail);
				break;
			}
		}
	};

	@SuppressLint("ResourceAsColor")
	private void changeState(String text, String mtype) {
		toptext.setText(text);
		// The request goes out with the new mtype before mtype_state changes. mRequestCallBack
		// reads mtype_state only when the reply arrives.
		getJson(ftype_refresh, mtype, flag_loadlist, null, null, null, null, null);
		mtype_state = mtype;
		// Clearing an active search fires textWatcher, which sends one more query, this time for
		// the new mtype_state.
		if (isQuery) {
			editView.setText("");
			isQuery = false;
		}
		popupWindow.dismiss();
		// The dialog is closed by mRequestCallBack when the reload finishes.
		dialog.showProgressDialog();
	}
}
