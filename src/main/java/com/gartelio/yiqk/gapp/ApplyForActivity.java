/*
 * Shows the records of one gapp in two tabs, in progress (state 0) and finished (state 1), each
 * with its own list, paging offset and search column cache. Every load goes through requestData,
 * which posts to data.php and, in its callback, refills or extends the list for the tab that sent
 * the request. The radio group loads each tab only the first time it is picked, pull-down reloads,
 * pull-up pages, and typing searches. Item clicks and the add button open ApplyForCreateActivity
 * for result, and onActivityResult resets flags and offsets so the affected tab loads again.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.ClientManageAdapter;
import com.gartelio.yiqk.model.ClientManageBean;
import com.gartelio.yiqk.model.ClientManageDataBean;
import com.gartelio.yiqk.model.GappItemBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Random;

public class ApplyForActivity extends BaseActivity implements
		OnRefreshListener2<ListView>, TextWatcher, OnClickListener {
	protected static final String TAG = ApplyForActivity.class.getSimpleName();

	private PullToRefreshListView pListView;
	private ClientManageAdapter adapter;// 适配器
	private RadioGroup rg;
	private RadioButton rb_go, rb_over;

	private MyProgressDialog myProgressDialog;// 进度条
	private ClientManageBean bean;
	private Context mContext;
	private ArrayList<ClientManageDataBean> mGoList, mOverList;
	private EditText mSearch;
	private TextView mEmptyTV, mTitle, mNew;
	private LinearLayout mEmptyLl;
	/**
	 * True once a tab's first load has been started; while false, picking that tab requests data
	 * instead of reusing its cached list.
	 */
	private boolean goFlag, overFlag;

	private String gapp_id = "", FLOW_NEXT_APP, FLOW_STOP;
	/**
	 * Comma-joined column ids used as the search "where" value, built once per tab from the first
	 * loaded row and then reused; the trailing comma is cut off when sent.
	 */
	private StringBuilder goBuilder = new StringBuilder(),
			overBuilder = new StringBuilder();
	/**
	 * Paging offsets start at 10 because the first page is loaded without an offset. state is the
	 * shown tab: 0 for in progress, 1 for finished.
	 */
	private int goCurid = 10, overCurid = 10, state = 0;
	/**
	 * The empty view is attached only after the first successful response, so the placeholder does
	 * not show while the first load is still running.
	 */
	private boolean isFirst = true;
	private ArrayList<GappItemBean> itemBeans;

	/**
	 * Placeholder texts for an empty list, each inviting the user to add an entry; randomSay picks
	 * one.
	 */
	private String[] strSay = new String[] {
			"Hello！我是小卓！还没有数据呢，赶紧添加一条吧～",
			"Hi，我是小卓，列表空空，添加一条嘛～",
			"Hello！小卓在此，现在没有内容，要不添加一条试试～" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_manage);

		initView();
		gapp_id = getIntent().getStringExtra("gapp_url");
		myProgressDialog = new MyProgressDialog(mContext,
				getString(R.string.loading));
		mGoList = new ArrayList<ClientManageDataBean>();
		mOverList = new ArrayList<ClientManageDataBean>();
		adapter = new ClientManageAdapter(mContext);
		adapter.setmList(mGoList);
		pListView.setAdapter(adapter);
		setlistener();
		// The checked-change listener is already set, so this click runs it and loads the
		// in-progress tab; setlistener must therefore come first.
		rb_go.performClick();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used by both item clicks and the add button. The picked tab is
		// reloaded directly; for the other tab, clearing its flag and clicking its button makes
		// the listener load it.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (rb_go.isChecked()) {
				goCurid = 10;
				requestData("getlist", "8", "", "", "0");
			} else {
				goFlag = false;
				goCurid = 10;
				rb_go.performClick();
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (rb_over.isChecked()) {
				goFlag = false;
				goCurid = 10;
				overCurid = 10;
				requestData("getlist", "8", "", "", "1");
			} else {
				goFlag = false;
				goCurid = 10;
				overFlag = false;
				overCurid = 10;
				rb_over.performClick();
			}
		}
	}

	private void setlistener() {
		pListView.setOnRefreshListener(this);
		mSearch.addTextChangedListener(this);
		pListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						ApplyForCreateActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("gapp_name", mTitle.getText().toString());
				intent.putExtra("isnew", false);
				intent.putExtra("FLOW_NEXT_APP", FLOW_NEXT_APP);
				intent.putExtra("FLOW_STOP", FLOW_STOP);
				intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
				// The code treats position 1 as the first data row, hence the subtraction; the
				// list used depends on which tab is shown.
				if (state == 0) {
					intent.putExtra("did", mGoList.get(position - 1).getDID());
					intent.putExtra("state", 0);
				} else {
					intent.putExtra("did", mOverList.get(position - 1).getDID());
					intent.putExtra("state", 1);
				}
				startActivityForResult(intent, 1);
			}
		});

		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_going) {// 进行中
					state = 0;
					if (!goFlag) {
						requestData("getlist", "8", "", "", "0");
						goFlag = true;
					} else {
						adapter.setmList(mGoList);
						adapter.notifyDataSetChanged();
					}
				} else {
					state = 1;
					if (!overFlag) {
						requestData("getlist", "8", "", "", "1");
						overFlag = true;
					} else {
						adapter.setmList(mOverList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void initView() {
		mContext = this;
		gapp_id = getIntent().getStringExtra("gapp_url");
		rg = (RadioGroup) findViewById(R.id.client_manage_rg);
		rg.setVisibility(View.VISIBLE);
		rb_go = (RadioButton) findViewById(R.id.rb_going);
		rb_over = (RadioButton) findViewById(R.id.rb_over);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mEmptyTV = (TextView) findViewById(R.id.client_manage_empty_content);
		mEmptyLl = (LinearLayout) findViewById(R.id.client_manage_empty);
		mTitle.setText(getIntent().getStringExtra("title"));
		pListView = (PullToRefreshListView) findViewById(R.id.client_manage_plistview);
		mSearch = (EditText) findViewById(R.id.client_manage_serch);
		pListView.setMode(Mode.BOTH);
		mEmptyTV.setText(randomSay());
	}

	/**
	 * The parameter state is the tab the request is for, while this.state is the tab shown now.
	 * Flag "10" sends a search with a "where" value; any other flag sends a list request with
	 * curid and type.
	 */
	private void requestData(final String type, String flag, String curid,
			String keyword, final String state) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("gapp_id", gapp_id);
		if (flag.equals("10")) {// 搜索
			params.addBodyParameter("keyword", keyword);
			params.addBodyParameter("type", "4");
			params.addBodyParameter("state", state);
			if (this.state == 0) {
				// Once a builder holds ids it is reused. For example, id columns a and b marked as
				// titles give "a,b,", sent as "a,b".
				if (goBuilder.length() > 0) {
					params.addBodyParameter("where",
							goBuilder.substring(0, goBuilder.length() - 1)
									.toString());
				} else {
					// Title columns come from the ITEM list of the first loaded row; with no rows
					// loaded yet, an empty "where" is sent and the builder stays empty.
					if (mGoList.size() != 0) {
						itemBeans = (ArrayList<GappItemBean>) mGoList.get(0)
								.getITEM();
						for (int j = 0; j < itemBeans.size(); j++) {
							if (itemBeans.get(j).getIs_title().equals("1")) {
								goBuilder.append(itemBeans.get(j).getColid()
										+ ",");
							}
						}
						LogUtil.e("dev", "--goBuilder--" + goBuilder.toString());
						params.addBodyParameter("where", goBuilder.length() > 0
								? goBuilder.substring(0, goBuilder.length() - 1) : "");
					} else {
						params.addBodyParameter("where", "");
					}
				}

			} else {
				if (overBuilder.length() > 0) {
					params.addBodyParameter("where",
							overBuilder.substring(0, overBuilder.length() - 1)
									.toString());
				} else {
					if (mOverList.size() != 0) {
						itemBeans = (ArrayList<GappItemBean>) mOverList.get(0)
								.getITEM();
						for (int j = 0; j < itemBeans.size(); j++) {
							if (itemBeans.get(j).getIs_title().equals("1")) {
								overBuilder.append(itemBeans.get(j).getColid()
										+ ",");
							}
						}
						LogUtil.e("dev", "--overBuilder--"
								+ overBuilder.toString());
						params.addBodyParameter(
								"where",
								overBuilder.length() > 0 ? overBuilder.substring(0,
										overBuilder.length() - 1) : "");
					} else {
						params.addBodyParameter("where", "");
					}
				}
			}
		} else {
			params.addBodyParameter("curid", curid);
			params.addBodyParameter("type", type);
			params.addBodyParameter("state", state);
		}
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						myProgressDialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						myProgressDialog.closeProgressDialog();
						LogUtil.e(TAG, "---result---" + data.result);
						try {
							bean = JSON.parseObject(data.result,
									ClientManageBean.class);
							// The add button appears only when the response's IS_NEW is "1"; its
							// flow values are saved for the create screen.
							if (bean.getPriv_info().getIS_NEW().equals("1")) {// 新建
								mNew = (TextView) findViewById(R.id.textTitleRight);
								mNew.setBackgroundResource(R.drawable.btn_add);
								mNew.setOnClickListener(ApplyForActivity.this);
							}
							FLOW_NEXT_APP = bean.getPriv_info()
									.getFLOW_NEXT_APP();
							FLOW_STOP = bean.getPriv_info().getFLOW_STOP();
							ArrayList<ClientManageDataBean> list = (ArrayList<ClientManageDataBean>) bean
									.getData();
							if (bean.getData() != null) {
								// A list reload and a search (empty type) both replace the tab's
								// list; any other type appends a page.
								if (type.equals("getlist")
										|| TextUtils.isEmpty(type)) {
									if (state.equals("0")) {
										mGoList.clear();
									} else {
										mOverList.clear();
									}
								} else {
									// An empty page means the end was reached. The offset is
									// lowered here because onPullUpToRefresh raised it when it
									// sent the request.
									if (list.size() == 0) {
										// This checks the tab that sent the request. It undoes
										// the offset step made in onPullUpToRefresh.
										if (state.equals("0")) {
											goCurid -= 10;
										} else {
											overCurid -= 10;
										}
										Toast.makeText(ApplyForActivity.this,
												"亲~没有更多数据了!",
												Toast.LENGTH_SHORT).show();
										pListView.onRefreshComplete();
										return;
									}
								}
								// Data is always stored in the list of the tab that asked, but the
								// adapter switches to it only if that tab is still shown, so a
								// late reply does not replace the visible list.
								if (state.equals("0")) {
									mGoList.addAll(list);
									if (ApplyForActivity.this.state == 0) {
										adapter.setmList(mGoList);
									}
								} else {
									mOverList.addAll(list);
									if (ApplyForActivity.this.state != 0) {
										adapter.setmList(mOverList);
									}
								}
								if (isFirst) {
									isFirst = false;
									pListView.setEmptyView(mEmptyLl);
								}
								adapter.notifyDataSetChanged();
								pListView.onRefreshComplete();
							}
						} catch (Exception e) {
							LogUtil.e(TAG, "---parse error---" + e);
							pListView.onRefreshComplete();
							Toast.makeText(ApplyForActivity.this, "数据加载失败，请稍后重试!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						myProgressDialog.closeProgressDialog();
						pListView.onRefreshComplete();
						Toast.makeText(ApplyForActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads the first page and resets the shown tab's offset so the next pull-up
		// starts again at 10.
		if (state == 0) {
			goCurid = 10;
		} else {
			overCurid = 10;
		}
		requestData("getlist", "8", "", "", state + "");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current offset is sent, then raised by 10 right away; the request is asynchronous,
		// so for example the first pull-up asks for 10 and the next for 20 unless an empty reply
		// lowers it again.
		if (state == 0) {
			requestData("getmore", "8", goCurid + "", "", state + "");
			goCurid += 10;
		} else {
			requestData("getmore", "8", overCurid + "", "", state + "");
			overCurid += 10;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change sends a search with the full text for the shown tab; the reply replaces
		// that tab's list.
		requestData("", "10", "", s.toString(), state + "");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the create screen for a new entry; bean is set by the first successful response,
		// which also makes this button clickable.
		case R.id.textTitleRight:// 新建
			Intent intent = new Intent(mContext, ApplyForCreateActivity.class);
			intent.putExtra("gapp_id", gapp_id);
			intent.putExtra("gapp_name", mTitle.getText().toString());
			intent.putExtra("isnew", true);
			intent.putExtra("FLOW_NEXT_APP", FLOW_NEXT_APP);
			intent.putExtra("FLOW_STOP", FLOW_STOP);
			intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns one of the three placeholder texts, chosen uniformly by nextInt(3), which yields 0
	 * to 2 to match the array size.
	 */
	public String randomSay() {
		Random r = new Random();

		int i = r.nextInt(3);
		return strSay[i];
	}
}
