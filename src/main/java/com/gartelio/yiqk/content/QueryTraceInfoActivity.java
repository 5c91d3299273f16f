/*
 * Shows a searchable, pageable list of footprint records from the server and lets users with
 * permission switch whose records they see. onCreate wires the views and fires the first load.
 * Every load goes through request, which posts to the data endpoint and either replaces or appends
 * to mList, the list behind the adapter. The curid field holds the paging offset: pull-up sends it
 * and advances it by 10, and the callbacks roll it back when a page is empty or fails, while
 * search, pull-down and scope changes reset it to 10. A separate permission call decides whether
 * the title's filter button appears; that button opens the scope popup.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.TraceAdapter;
import com.gartelio.yiqk.model.TraceBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.ClearEditText;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询足迹
 * 
 */
public class QueryTraceInfoActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private TraceAdapter adapter;
	private MyProgressDialog dialog;
	private List<TraceBean> mList;
	/**
	 * Offset of the next page for pull-up; it starts at 10 because the first load (empty curid)
	 * already holds the newest 10 records.
	 */
	private int curid = 10;

	private TextView mTitle;
	private ClearEditText mEditText;
	private PullToRefreshListView pListView;
	private Context mContext;
	private PopupWindow mPopupWindow;
	/**
	 * True until the first successful load, so only the initial load shows the blocking progress
	 * dialog; later loads rely on the list's refresh indicator.
	 */
	private boolean isShow = true;
	/**
	 * Cached user id, read from Cfg by the first request while empty and reused afterwards.
	 */
	private String uid;
	private TextView mScreen;// 筛选按钮
	private TextView allToot;// 全部足迹

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_traceinfo);
		mContext = this;
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("查询足迹");
		mEditText = (ClearEditText) findViewById(R.id.query_traceinfo_search);
		pListView = (PullToRefreshListView) findViewById(R.id.query_traceinfo_plistview);
		dialog = new MyProgressDialog(mContext, getResources().getString(
				R.string.loading));
		mList = new ArrayList<TraceBean>();
		adapter = new TraceAdapter(mContext, mList);
		pListView.setAdapter(adapter);
		setOnClickListener();
		// A caller passing "type" fixes the scope directly (falling back to 2 if the extra has no
		// int) and skips the permission check, so the filter button is not set up in that case.
		if(getIntent().hasExtra("type")){
			app=String.valueOf(getIntent().getIntExtra("type", 2));
		}else{
			requestPermission();
		}
		
		// Initial load: empty type and curid ask for the newest records in the current scope.
		request("", "", "");
	}

	/**
	 * all and part are "0"/"1" flags filled by requestPermission. Field initializers run at
	 * construction, so these defaults are already set when onCreate reads or overwrites app.
	 */
	private String all = "0";
	private String part = "0";
	private String app = "1";// 1个人，2部门，3全部

	@SuppressLint({"InflateParams", "RtlHardcoded"})
	private void showPop() {
		// The popup and its listeners are built once and reused, so whether the all-records entry
		// shows depends on the value of all at the first open.
		if (mPopupWindow == null) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.pop_foot,
					null);
			allToot = (TextView) v.findViewById(R.id.pw_all_foot);
			TextView dpFoot = (TextView) v
					.findViewById(R.id.pw_department_foot);
			TextView selfFoot = (TextView) v.findViewById(R.id.pw_self_foot);
			mPopupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			// Without the all permission, the all-records entry and its divider are hidden,
			// leaving the department and self choices.
			if (all.equals("0")) {
				allToot.setVisibility(View.GONE);
				v.findViewById(R.id.pw_foot_line).setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics()), 0,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						5, getResources().getDisplayMetrics()));
			} 
			// Each choice sets the scope sent as app, resets paging to 10 and reloads from the top
			// without a keyword.
			allToot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app = "3";
					curid = 10;
					mPopupWindow.dismiss();
					request("", "", "");
				}
			});
			dpFoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app = "2";
					curid = 10;
					mPopupWindow.dismiss();
					request("", "", "");
				}
			});
			selfFoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app = "1";
					curid = 10;
					mPopupWindow.dismiss();
					request("", "", "");
				}
			});
		}
		// Placed from the screen's top-right corner: 10dp in from the right edge and 50dp plus the
		// status bar height down, so it sits below the title bar.
		mPopupWindow
				.showAtLocation(
						mScreen,
						Gravity.RIGHT | Gravity.TOP,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10,
								getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
										.getDisplayMetrics())
								+ DensityUtil.getStatusBarHeight(mContext));
	}

	private void setOnClickListener() {
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A search restarts paging; pull-down and pull-up carry the same keyword.
				curid = 10;
				// Every keystroke sends its own request; each response replaces the list, so
				// whichever arrives last is what is shown.
				request("", "", s.toString());
			}
		});
		// BOTH enables pull-down and pull-up, handled by this activity's onPullDownToRefresh and
		// onPullUpToRefresh.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(this);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, MyTraceActivity.class);
				// Position minus one skips the header row the pull-to-refresh list puts before the
				// data; the bean goes to MyTraceActivity as a Serializable extra.
				intent.putExtra("data",(Serializable) mList.get(position-1));
				startActivity(intent);
			}
		});
	}

	/**
	 * 根据传递的值来和接口通信
	 * 
	 * @param type
	 *            刷新类型 ：上部刷新不传值，底部刷新传getmore
	 * @param curid
	 *            如果type为空，则获取最新的10条记录，getmore 则按顺序每次10条
	 * @param keyword
	 *            查询关键字
	 */
	private void request(final String type, String curid, String keyword) {
		BaseService mService = new BaseService(this);
		RequestParams params = new RequestParams();
		// Flag "2" asks the shared endpoint for records; requestPermission uses the same endpoint
		// with flag "8".
		params.addBodyParameter("flag", "2");
		if (TextUtils.isEmpty(uid)) {
			uid = Cfg.loadStr(this, "uid", null);
		}
		params.addBodyParameter("uid", uid);
		// The curid parameter shadows the field, so the offset sent here is the caller's string,
		// while the callbacks adjust the field through QueryTraceInfoActivity.this.
		params.addBodyParameter("type", type);
		params.addBodyParameter("curid", curid);
		params.addBodyParameter("app", app);
		params.addBodyParameter("keywords", keyword);
		mService.executePostRequest("/app/foot/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (isShow) {
							dialog.showProgressDialog();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("dxf", "---" + data.result);
						try {
							dialog.closeProgressDialog();
							isShow = false;
							List<TraceBean> list = JSONArray.parseArray(
									data.result, TraceBean.class);
							if (list != null) {
								// An empty type marks a fresh load that replaces mList. For
								// getmore, an empty page undoes the advance made in
								// onPullUpToRefresh: after sending 10 the field became 20, and it
								// drops back to 10 so the next pull-up asks for offset 10 again.
								if (type.equals("")) {
									mList.clear();
								} else {
									if (list.size() == 0) {
										QueryTraceInfoActivity.this.curid -= 10;
										Toast.makeText(mContext,
												"亲~没有更多数据了!",
												Toast.LENGTH_SHORT).show();
										pListView.onRefreshComplete();
										return;
									}
								}
								mList.addAll(list);
								adapter.notifyDataSetChanged();
							}
							pListView.onRefreshComplete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						// A failed getmore rolls the offset back the same way; fresh loads leave
						// it alone because their callers already reset it to 10.
						if (type.equals("getmore")) {
							QueryTraceInfoActivity.this.curid -= 10;
						}
						pListView.onRefreshComplete();
						Toast.makeText(mContext, "服务器开小差了~ ~",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 判断权限，是否可以查别人的脚印
	 */
	private void requestPermission() {

		BaseService mService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "8");
		if (TextUtils.isEmpty(uid)) {
			uid = Cfg.loadStr(this, "uid", null);
		}
		params.addBodyParameter("uid", uid);
		mService.executePostRequest("/app/foot/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("dxf", "-权限-" + data.result);
						try {
							dialog.closeProgressDialog();
							JSONObject json = new JSONObject(data.result);
							// The response must be a JSON object with "all" and "part" keys; a
							// missing key throws, is caught, and leaves the filter button unset.
							all = json.getString("all");
							part = json.getString("part");
							// Either permission puts the filter button on the right of the title
							// bar; with neither, mScreen stays unset.
							if(all.equals("1")||part.equals("1")){
								mScreen = (TextView) findViewById(R.id.textTitleRight2);
								mScreen.setText("他人足迹");
								mScreen.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										showPop();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads the first page with the current keyword and restarts paging.
		curid = 10;
		request("", "", mEditText.getText().toString());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		LogUtil.e("dxf", "-curid-" + curid);
		// The current offset is sent first and then advanced at once, before the response; the
		// callbacks undo the advance if the page is empty or the request fails.
		request("getmore", curid + "", mEditText.getText().toString());
		curid += 10;
	}
}
