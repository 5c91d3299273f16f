/*
 * Shows a pull-to-refresh list of app-store entries, paged ten at a time. The hosting activity's
 * "name" and "tid" extras choose the request: name 0 sends only where=new, and otherwise a
 * category request sends tid, is_free=0 and the current curid offset. Pull down resets curid to 0
 * and replaces the list. Pull up advances curid by 10 and appends, and the offset is stepped back
 * by 10 when a load-more fails or returns no rows. Each success or failure path ends with
 * onRefreshComplete so the pull indicator stops.
 */
package com.gartelio.yiqk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AppStoreCategoryFreeAdapter;
import com.gartelio.yiqk.model.AppStoreCategoryFreeBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppStorePayFragment extends Fragment {
	private View view;
	private PullToRefreshListView mListView;
	private ArrayList<AppStoreCategoryFreeBean> mcabs;
	private AppStoreCategoryFreeAdapter adapter;
	private MyProgressDialog dialog;
	private int curid = 0;
	private String tid;
	private int name = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_appstore_free, container, false);
			initViews();
			initDatas();
			requestData("loadlist");
			// requestData reads curid synchronously while building its parameters, so this reset
			// only affects later requests.
			curid = 0;
		}
		return view;
	}

	private void initViews() {
		mListView = (PullToRefreshListView) view.findViewById(R.id.free_list);
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		// BOTH enables pull-down and pull-up, and both gestures are handled by refreshListener2.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// name defaults to 0 when the extra is absent, which selects the where=new request.
		name = getActivity().getIntent().getIntExtra("name", 0);
		tid = getActivity().getIntent().getStringExtra("tid");
	}

	private void initDatas() {
		mListView.setOnItemClickListener(clickListener);
		// The adapter holds this same list instance, so changes made through mcabs show up after
		// notifyDataSetChanged.
		mcabs = new ArrayList<>();
		adapter = new AppStoreCategoryFreeAdapter(mcabs,
				(BaseActivity) getActivity());
		mListView.setAdapter(adapter);
		mListView.setEmptyView(view.findViewById(R.id.ll_nodata));
		mListView.setOnRefreshListener(refreshListener2);
	}

	private void requestData(final String type) {
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		// In this mode no curid is sent, so the paging offset does not reach the request.
		if (name == 0) {
			params.addBodyParameter("where", "new");
		} else {
			params.addBodyParameter("flag", "2");
			params.addBodyParameter("tid", tid);
			params.addBodyParameter("is_free", "0");
			params.addBodyParameter("type", "getmore");
			params.addBodyParameter("curid", curid + "");
		}
		httpUtils.registerRequest("/app/app_store/a/get_pic.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// This undoes the advance made by onPullUpToRefresh so a retry asks for
						// the same offset; for example, curid 20 goes back to 10.
						if (type.equals("getmore")) {
							curid = curid - 10;
						}
						Toast.makeText(getActivity(),
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
						mListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("appstore", data.result);
						try {
							JSONArray array = new JSONArray(data.result);
							ArrayList<AppStoreCategoryFreeBean> cabs = (ArrayList<AppStoreCategoryFreeBean>) JSON
									.parseArray(array.toString(),
											AppStoreCategoryFreeBean.class);
							if ("".equals(data.result) || mcabs == null) {
								// 为空是什么都不做
							} else {
								if (type.equals("loadlist")) {// 刷新
									// Removing every element clears the list in place and keeps
									// the instance the adapter holds.
									mcabs.removeAll(mcabs);
								} else {// 加载更多
									// On an empty load-more page, curid 10 goes back to 0, so the
									// next pull-up asks for offset 10 again.
									if (cabs.size() == 0) {
										curid = curid - 10;
										Toast.makeText(getActivity(),
												"亲~没有更多数据了!",
												Toast.LENGTH_SHORT).show();
										mListView.onRefreshComplete();
										return;
									}
								}
								// New rows follow the existing ones, so successive load-mores
								// append page after page.
								mcabs.addAll(cabs);
								adapter.notifyDataSetChanged();
							}
							mListView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									getString(R.string.err_msg_upload),
									Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
						}
					}
				});
	}

	// ListView 条目点击监听
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Item taps only show a not-yet-available toast.
			Toast.makeText(getActivity(), "尚未上线", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 刷新加载更多
	 * */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			curid = 0;
			requestData("loadlist");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// For example, after the first load curid is 0; one pull-up requests offset 10 and a
			// second requests 20.
			curid = curid + 10;
			// In where=new mode pull-up also sends "loadlist", so the list is cleared and refilled
			// rather than appended.
			if (name == 0) {
				requestData("loadlist");
			} else {
				requestData("getmore");
			}
		}
	};
}
