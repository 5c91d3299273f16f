/*
 * Loads the records of one form app from the gapp data endpoint into mList and shows them in a
 * pull-to-refresh list. requestData is the single request path. Without a keyword it pages with
 * flag 8, adding any where and tableid from the intent; with a keyword it searches with flag 10.
 * Each reply replaces bean, whose privileges decide the title buttons and are passed on to the
 * detail page. curid tracks paging: it is reset to 10 on every reload, raised on pull-up, and
 * lowered again when a getmore brings nothing or fails.
 */
package com.gartelio.yiqk.gapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.ClientManageAdapter;
import com.gartelio.yiqk.model.ClientManageBean;
import com.gartelio.yiqk.model.ClientManageDataBean;
import com.gartelio.yiqk.model.GappItemBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

/**
 * 客户等表单应用的记录列表（gapp_url 为应用 id）：分页、搜索、筛选、新建，点开看详情。
 * where、tableid 为查询条件（关联记录、筛选页带来）。aflag 为选择模式：勾一条后“确定”返回
 * 它的 did；调用方给了 col_id 时，另按 COL_FROM（逗号分隔的列号）返回该记录这些列的值 data。
 */
public class ClientManageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		TextWatcher, View.OnClickListener {
	private PullToRefreshListView pListView;
	private ClientManageAdapter adapter;
	private ArrayList<ClientManageDataBean> mList = new ArrayList<ClientManageDataBean>();
	/**
	 * Replaced by each successful reply. Item clicks read its privileges, so they rely on a list
	 * having been loaded.
	 */
	private ClientManageBean bean;
	private String gapp_id, keyword = "";
	private boolean aflag;
	/** 下一次上拉加载的起点，每页 10 条 */
	private int curid = 10;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_manage);
		gapp_id = getIntent().getStringExtra("gapp_url");
		aflag = getIntent().getBooleanExtra("aflag", false);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.client_manage_rg).setVisibility(View.GONE);
		((TextView) findViewById(R.id.client_manage_empty_content)).setText("暂无数据");
		pListView = (PullToRefreshListView) findViewById(R.id.client_manage_plistview);
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(this);
		adapter = new ClientManageAdapter(this);
		adapter.setmList(mList);
		adapter.setDisplay(aflag);
		pListView.setAdapter(adapter);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id 是数据下标，position 还算上了下拉头
				Intent intent = new Intent(ClientManageActivity.this, ClientDetailActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("gapp_name", mTitle.getText().toString());
				// Privileges come from the latest reply, not from the tapped record.
				intent.putExtra("did", mList.get((int) id).getDID());
				intent.putExtra("is_edit", bean.getPriv_info().getIS_EDIT());
				intent.putExtra("is_delete", bean.getPriv_info().getIS_DELETE());
				intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
				intent.putExtra("aflag", aflag);
				// Request code 1 makes onActivityResult reload the first page when the detail page
				// closes, whatever its result.
				startActivityForResult(intent, 1);
			}
		});
		((EditText) findViewById(R.id.client_manage_serch)).addTextChangedListener(this);
		// In select mode the right title button is 确定. The add button that onSuccess sets up is
		// skipped in this mode.
		if (aflag) {
			TextView ok = (TextView) findViewById(R.id.textTitleRight);
			ok.setText("确定");
			ok.setOnClickListener(this);
		}
		requestData("getlist", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情、新建页返回后重取第一页（保存、删除后它们不带结果就关闭）
		if (requestCode == 1) {
			curid = 10;
			requestData("getlist", "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight:
			if (aflag) {
				select();
			} else {
				Intent intent = new Intent(this, ClientCreateActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("gapp_name", mTitle.getText().toString());
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.textTitleRight2:
			startActivity(new Intent(this, ClientSelectActivity.class).putExtra("gapp_id", gapp_id));
			break;
		default:
			break;
		}
	}

	private void select() {
		// The first ticked record in list order wins; later ticks are ignored.
		for (ClientManageDataBean b : mList) {
			if (b.getSelectflag()) {
				Intent data = new Intent();
				data.putExtra("did", b.getDID());
				if (getIntent().hasExtra("col_id")) {
					data.putExtra("col_id", getIntent().getStringExtra("col_id"));
					ArrayList<String> values = new ArrayList<String>();
					// Example: COL_FROM "3,5" looks up items COL3 and COL5 and returns their
					// values in that order. A column the record lacks gives "", and if several
					// items share an id the last one counts.
					for (String col : getIntent().getStringExtra("COL_FROM").split(",")) {
						String value = "";
						for (GappItemBean item : b.getITEM()) {
							if (item.getColid().equals("COL" + col)) {
								value = item.getColvalue();
							}
						}
						values.add(value);
					}
					data.putStringArrayListExtra("data", values);
				}
				setResult(RESULT_OK, data);
				AppManager.getAppManager().finishActivity(this);
				return;
			}
		}
		Toast.makeText(this, "请选择一条记录", Toast.LENGTH_SHORT).show();
	}

	/** flag 8 按页取列表（type 为 getlist 或 getmore），有搜索词时 flag 10 在标题列里搜索 */
	private void requestData(final String type, String curid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gapp_id", gapp_id);
		// A search ignores paging and the intent's where; it sends the keyword, with the title
		// columns as where.
		if (!TextUtils.isEmpty(keyword)) {
			params.addBodyParameter("flag", "10");
			params.addBodyParameter("type", "4");
			params.addBodyParameter("keyword", keyword);
			StringBuilder cols = new StringBuilder();
			// Title columns come from the first record currently loaded, e.g. "COL1,COL4". With
			// nothing loaded, where is sent empty.
			if (mList.size() != 0) {
				for (GappItemBean item : mList.get(0).getITEM()) {
					if (item.getIs_title().equals("1")) {
						cols.append(cols.length() == 0 ? "" : ",").append(item.getColid());
					}
				}
			}
			params.addBodyParameter("where", cols.toString());
		} else {
			params.addBodyParameter("flag", "8");
			params.addBodyParameter("type", type);
			params.addBodyParameter("curid", curid);
			// Conditions from the filter page or a caller apply to every reload and every getmore.
			if (getIntent().hasExtra("where")) {
				params.addBodyParameter("where", getIntent().getStringExtra("where"));
				params.addBodyParameter("tableid", getIntent().getStringExtra("tableid"));
			}
		}
		new BaseService(this).executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				dialog.closeProgressDialog();
				// The spinners are stopped first, so they also stop when the reply cannot be
				// parsed.
				pListView.onRefreshComplete();
				try {
					bean = JSON.parseObject(data.result, ClientManageBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// These listeners are set again on every successful reply, which has no further
				// effect.
				if (!aflag && bean.getPriv_info().getIS_NEW().equals("1")) {
					TextView add = (TextView) findViewById(R.id.textTitleRight);
					add.setBackgroundResource(R.drawable.btn_add);
					add.setOnClickListener(ClientManageActivity.this);
				}
				if (!aflag && bean.getPriv_info().getIS_QUERY().equals("1")) {
					TextView query = (TextView) findViewById(R.id.textTitleRight2);
					query.setText("筛选");
					query.setOnClickListener(ClientManageActivity.this);
				}
				// Undoes the +10 made by onPullUpToRefresh, so the next pull-up asks for the same
				// start again.
				if (type.equals("getmore") && bean.getData().size() == 0) {
					ClientManageActivity.this.curid -= 10;
					Toast.makeText(ClientManageActivity.this, "亲~没有更多数据了!", Toast.LENGTH_SHORT).show();
					return;
				}
				// A getmore reply is appended. A reload, and any reply while a keyword is set,
				// replaces the list.
				if (!type.equals("getmore") || !TextUtils.isEmpty(keyword)) {
					mList.clear();
				}
				mList.addAll(bean.getData());
				pListView.setEmptyView(findViewById(R.id.client_manage_empty));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				// Only getmore moved curid forward, so only getmore is rolled back.
				if (type.equals("getmore")) {
					ClientManageActivity.this.curid -= 10;
				}
				pListView.onRefreshComplete();
				Toast.makeText(ClientManageActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		curid = 10;
		requestData("getlist", "");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// curid is sent before it is raised: with 10 records loaded, the request asks from 10 and
		// curid becomes 20.
		requestData("getmore", curid + "");
		curid += 10;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every character change, each time resetting curid and showing a progress dialog.
		keyword = s.toString();
		curid = 10;
		requestData("getlist", "");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
