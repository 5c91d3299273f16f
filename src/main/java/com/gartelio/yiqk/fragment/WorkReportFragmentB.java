/*
 * Shows a pull-to-refresh list of work report entries for the "company" scope over one period and
 * renders them through WorkReportCompanyAdapter. onCreateView wires the views and calls initData,
 * which creates the shared wrCompanyBean list and its adapter and issues the first getJson.
 * setDate and both pull gestures issue further requests. Each successful response refills
 * wrCompanyBean through getJsonData, clearing it on every load after the first, so the adapter
 * always shows the latest response.
 */
package com.gartelio.yiqk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.WorkReportCompanyAdapter;
import com.gartelio.yiqk.model.WorkReport;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportFragmentB extends Fragment implements toDateCallBack,PullToRefreshBase.OnRefreshListener2<ListView>{
	private String flag = "1";
	private String name_where = "company";
	private ListView listView;
	private PullToRefreshListView pListView;
	private MyProgressDialog dialog;
	private List<WorkReport> wrCompanyBean;
	private WorkReportCompanyAdapter adapter;
	private toDateCallBack cb_date;
	private String name_time = "";
	private boolean isFirstLoad = true;
	private RelativeLayout rLayout = null;
	public WorkReportFragmentB() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_workreport_company_list, null);
		listView = (ListView) view.findViewById(R.id.company_list);
		rLayout = (RelativeLayout) view.findViewById(R.id.rl);
		rLayout.setVisibility(View.GONE);
		dialog = new MyProgressDialog(getActivity(), getString(R.string.loading));
		pListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
		pListView.setScrollbarFadingEnabled(true); 
		pListView.setMode(PullToRefreshBase.Mode.BOTH);  
		pListView.setOnRefreshListener(this);
		// 更改上拉刷新提示字样 
		ILoadingLayout llTextProxy = pListView.getLoadingLayoutProxy(false,true);
		llTextProxy.setPullLabel("上拉加载...");
		dialog = new MyProgressDialog(getActivity(), getString(R.string.loading));
		// toString requires the "time" argument to be present; a missing key throws a
		// NullPointerException here, before any request is made.
		name_time = getArguments().getString("time").toString();
		// initData runs after every view field is set because the response callbacks use listView,
		// pListView and dialog.
		initData();
		cb_date=new toDateCallBack(){
			public void setDate(String date){
				getJson(date);
			}
		};
		return view;
	}

	public void initData() {
		wrCompanyBean = new ArrayList<WorkReport>();
		adapter = new WorkReportCompanyAdapter(getActivity(), wrCompanyBean);
		getJson(name_time);
	}
	/**
	 * The name_time parameter is not stored in the field, so pulls always reload the period read
	 * from the arguments, even after setDate.
	 */
	private void getJson(String name_time) {
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		// The flag and scope are sent as literals here, not read from the flag and name_where
		// fields.
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("name_where", "company");
		params.addBodyParameter("name_time",name_time);
		httpUtils.executePostRequest("/app/work_briefing/a/data.php?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						pListView.onRefreshComplete();
						Toast.makeText(getActivity(), "连接服务器失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The first response fills the empty list and attaches the adapter; later
						// ones clear the list first and notify, so a reload replaces the entries
						// rather than appending.
						if (isFirstLoad) {
							getJsonData(arg0.result.toString());
							isFirstLoad = false;
							listView.setAdapter(adapter);
						}else {
							wrCompanyBean.clear();
							getJsonData(arg0.result.toString());
							adapter.notifyDataSetChanged();
						}
						pListView.setAdapter(adapter);
						pListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Builds one entry per element plus a header entry with only its kind set before indices 0,
	 * 10, 15 and 20, so a 16-element array yields 19 entries.
	 */
	public void getJsonData(String json) {
		try {
			JSONArray arraryC = new JSONArray(json);
			for (int i = 0; i < arraryC.length(); i++) {
				if (i == 0) {
					WorkReport wr = new WorkReport();
					wr.setKind("CRM");
					wrCompanyBean.add(wr);
				}else if (i == 10){
					WorkReport wr = new WorkReport();
					wr.setKind("OA");
					wrCompanyBean.add(wr);
				}else if (i == 15){
					WorkReport wr = new WorkReport();
					wr.setKind("考勤");
					wrCompanyBean.add(wr);
				}else if (i == 20){
					WorkReport wr = new WorkReport();
					wr.setKind("审批");
					wrCompanyBean.add(wr);
				}
				JSONObject objectC = arraryC.getJSONObject(i);
				WorkReport wr = new WorkReport();
				String name = objectC.getString("name");
				String num = objectC.getString("num");
				String type = objectC.getString("type");
				String url = objectC.getString("url");
				String quanx = objectC.getString("quanx");
				wr.setName(name);
				wr.setNum(num);
				wr.setType(type);
				wr.setUrl(url);
				wr.setQuanx(quanx);
				wrCompanyBean.add(wr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 public void setDate(String date){
      	getJson(date);
       }
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getJson(name_time);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getJson(name_time);
	}

}
