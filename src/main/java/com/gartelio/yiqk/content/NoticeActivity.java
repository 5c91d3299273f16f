/*
 * Shows a list of notices fetched from the server, narrowed by a type chosen in a popup and by a
 * search keyword, with pull down to reload and pull up to append. Every list request goes through
 * getList, which posts the current keyword and typeId and raises listSeq, so only the latest reply
 * changes the shared notices list that the adapter displays. Tapping a notice marks it read
 * locally; getDetail then fetches its full record and any attachments and starts
 * NoticeDetailActivity with them.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.NoticeAdapter;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.NoticeBean;
import com.gartelio.yiqk.utils.BaseService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表：按类型筛选、搜索，下拉刷新、上拉加载，点开看详情
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String URL = "/app/notice/a/data.php";
	/** 类型筛选的六项：全部、公告、决议、通知、其他、动态，对应发布时的 type_id */
	private static final int[] TYPE_VIEWS = { R.id.pop_notice_item1, R.id.pop_notice_item2, R.id.pop_notice_item3,
			R.id.pop_notice_item4, R.id.pop_notice_item5, R.id.pop_notice_item6 };
	/**
	 * Read by index alongside TYPE_VIEWS, so the two arrays must keep the same length and order;
	 * the popup item at index i sets typeId to TYPE_IDS[i].
	 */
	private static final String[] TYPE_IDS = { "", "0", "1", "2", "3", "4" };
	private PullToRefreshListView pListView;
	private View empty;
	private List<NoticeBean> notices = new ArrayList<NoticeBean>();
	private NoticeAdapter adapter;
	/**
	 * Both are sent with every list request, so a page appended by pull-up is filtered the same
	 * way as the list it extends.
	 */
	private String keyword = "", typeId = "";
	private PopupWindow typePop;
	/** 最近一次列表请求的序号，只认这一次的返回 */
	private int listSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		((TextView) findViewById(R.id.textTitleName)).setText("公告");
		TextView type = (TextView) findViewById(R.id.textTitleRight);
		type.setText("类型");
		type.setOnClickListener(this);
		findViewById(R.id.rg_daily_type).setVisibility(View.GONE);
		empty = findViewById(R.id.daily_empty_list);
		pListView = (PullToRefreshListView) findViewById(R.id.daily_listview);
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(this);
		adapter = new NoticeAdapter(notices, this);
		pListView.setAdapter(adapter);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id 是数据下标，position 还算上了下拉头
				NoticeBean bean = notices.get((int) id);
				// The read flag is changed on the local bean before the detail request, so the row
				// shows as read even if that request fails.
				bean.setRead("1");
				adapter.notifyDataSetChanged();
				getDetail(bean.getNid());
			}
		});
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
				// Each text change reloads from the first page; replies to earlier keystrokes are
				// dropped by the listSeq check in getList.
				getList("loadlist", null);
			}
		});
		getList("loadlist", null);
	}

	@Override
	public void onClick(View v) {
		// This listener serves both the title button and the popup items. The title button builds
		// a new popup each time and wires its six items back to this method; the items fall
		// through to the loop below.
		if (v.getId() == R.id.textTitleRight) {
			View view = LayoutInflater.from(this).inflate(R.layout.pop_notice_type, null);
			for (int id : TYPE_VIEWS) {
				view.findViewById(id).setOnClickListener(this);
			}
			typePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			typePop.showAsDropDown(v);
			return;
		}
		for (int i = 0; i < TYPE_VIEWS.length; i++) {
			if (v.getId() == TYPE_VIEWS[i]) {
				typeId = TYPE_IDS[i];
			}
		}
		// typePop is always set here, because popup items only exist after the title button has
		// created it. Choosing a type restarts the list from the first page.
		typePop.dismiss();
		getList("loadlist", null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getList("loadlist", null);
	}

	/**
	 * Example: with 20 notices loaded, pull-up sends flag getmore with curid "20", and the reply
	 * is appended after them.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// curid 为已加载的条数
		getList("getmore", notices.size() + "");
	}

	/** loadlist 换掉列表，getmore 接在后面；state 为 ok 时 data 是这一页，nodata 表示没有更多 */
	private void getList(final String flag, final String curid) {
		// seq holds this request's number. A newer call to getList raises listSeq, so this reply
		// is then ignored in onSuccess.
		final int seq = ++listSeq;
		RequestParams params = new RequestParams();
		params.addBodyParameter("ntype", "refresh");
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("type_id", typeId);
		// curid is null for a reload and the loaded count for getmore; onSuccess tells the two
		// apart by that null.
		params.addBodyParameter("curid", curid);
		new BaseService(this).executePostRequest(URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The refresh spinner is stopped before the staleness check, so it stops even when
				// this reply is discarded.
				pListView.onRefreshComplete();
				if (seq != listSeq) {
					return;
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String state = json.getString("state");
					// A reload clears the list whatever the state, so a nodata reply to a reload
					// leaves it empty and shows the empty view. Only for getmore does nodata keep
					// the list and just show a toast.
					if (curid == null) {
						notices.clear();
					} else if (state.equalsIgnoreCase("nodata")) {
						Toast.makeText(NoticeActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (state.equalsIgnoreCase("ok")) {
						// fastjson maps each object of the data array onto a NoticeBean, in array
						// order.
						notices.addAll(JSON.parseArray(json.getJSONArray("data").toString(), NoticeBean.class));
					}
					adapter.notifyDataSetChanged();
					empty.setVisibility(notices.size() == 0 ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pListView.onRefreshComplete();
				Toast.makeText(NoticeActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 取公告全文和附件，交给详情页 */
	private void getDetail(String nid) {
		// Posts ntype get with the notice id to the same URL as the list. The progress dialog
		// stays up from onStart until the reply or the failure.
		RequestParams params = new RequestParams();
		params.addBodyParameter("ntype", "get");
		params.addBodyParameter("nid", nid);
		new BaseService(this).executePostRequest(URL, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				try {
					JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
					Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
					intent.putExtra("noticebean", JSON.parseObject(data.toString(), NoticeBean.class));
					// Attachments are parsed only when has_file is "1"; otherwise the detail page
					// gets no noticeinfo extra.
					if (data.getString("has_file").equals("1")) {
						List<FileBean> files = JSON.parseArray(data.getJSONArray("file_info").toString(), FileBean.class);
						// The cast selects the Serializable overload of putExtra for the parsed
						// list.
						intent.putExtra("noticeinfo", (Serializable) files);
					}
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(NoticeActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
