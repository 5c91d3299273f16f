/*
 * Shows a pull-to-refresh list of free apps, in one of two modes chosen by the intent extra
 * "name". When it is 0, each request sends only flag "1" and every load replaces the list.
 * Otherwise requests carry tid, is_free, type and a curid offset that moves in steps of 10 for
 * paging. mcabs is the single list the adapter holds, and request callbacks change it in place and
 * then notify the adapter. Pull-up advances curid before requesting, and a failed or empty
 * "getmore" page rolls it back.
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

/**
 * 
 * 应用免费的Fragment
 *
 */
public class AppStoreFreeFragment extends Fragment {

	private View view;
	private PullToRefreshListView mListView;
	private ArrayList<AppStoreCategoryFreeBean> mcabs;
	private AppStoreCategoryFreeAdapter adapter;
	private MyProgressDialog dialog;
	/**
	 * Paging offset sent as curid, moving in steps of 10. It is only sent when name is nonzero.
	 */
	private int curid = 0;
	private String tid;
	/**
	 * 0 when the extra is absent, which selects the unpaged mode.
	 */
	private int name = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_appstore_free, container,
					false);
			initViews();
			initDatas();
			requestData("loadlist");
			// requestData has already read curid, which is 0 on a fresh instance, so this reset
			// only affects later pulls.
			curid = 0;
		}

		return view;
	}

	private void initViews() {
		mListView = (PullToRefreshListView) view.findViewById(R.id.free_list);
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		// BOTH enables both the pull-down and pull-up gestures handled by refreshListener2.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		name = getActivity().getIntent().getIntExtra("name", 0);
		tid = getActivity().getIntent().getStringExtra("tid");
	}

	private void initDatas() {
		mListView.setOnItemClickListener(clickListener);
		mcabs = new ArrayList<AppStoreCategoryFreeBean>();
		adapter = new AppStoreCategoryFreeAdapter(mcabs,
				(BaseActivity) getActivity());
		mListView.setAdapter(adapter);
		// Shown in place of the list whenever mcabs is empty.
		mListView.setEmptyView(view.findViewById(R.id.ll_nodata));
		mListView.setOnRefreshListener(refreshListener2);
	}

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// Tapping an item only shows a toast and opens nothing.
			Toast.makeText(getActivity(), "尚未上线", Toast.LENGTH_SHORT).show();
		}
	};

	private void requestData(final String type) {
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		// Without curid in this mode, every request returns the same full list.
		if (name == 0)
			params.addBodyParameter("flag", "1");
		else {
			params.addBodyParameter("flag", "2");
			params.addBodyParameter("tid", tid);
			params.addBodyParameter("is_free", "1");
			params.addBodyParameter("type", "getmore");
			// Read at request time, after onPullUpToRefresh has already advanced it.
			params.addBodyParameter("curid", curid + "");
		}
		httpUtils.registerRequest("/app/app_store/a/get_pic.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String error) {
						// Undoes the pull-up increment. For example, curid 10 becomes 20 on
						// pull-up, and if that request fails it returns to 10, so the next pull-up
						// asks for 20 again.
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
						System.err.println(data.result);
						try {
							JSONArray array = new JSONArray(data.result);
							ArrayList<AppStoreCategoryFreeBean> cabs = (ArrayList<AppStoreCategoryFreeBean>) JSON
									.parseArray(array.toString(),
											AppStoreCategoryFreeBean.class);
							if (mcabs != null) {
								if (type.equals("loadlist")) {
									// Clears the list in place rather than replacing it, because
									// the adapter holds this same list object.
									mcabs.removeAll(mcabs);
								} else {
									// An empty "getmore" page rolls the offset back, tells the
									// user there is no more data, stops the spinner and returns
									// without touching the list.
									if (cabs.size() == 0) {
										curid = curid - 10;
										Toast.makeText(getActivity(),
												"亲~没有更多数据了!", Toast.LENGTH_SHORT)
												.show();
										mListView.onRefreshComplete();
										return;
									}
								}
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

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新，从头重新加载
			curid = 0;
			requestData("loadlist");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载更多
			curid += 10;
			// In the unpaged mode, pull-up reloads and replaces the whole list. curid still grows
			// but is never sent.
			if (name == 0)
				requestData("loadlist");
			else
				requestData("getmore");
		}
	};
}
