/*
 * Shows a pull-to-refresh list of work report entries for the "me" scope over one period, fetched
 * by POST and parsed from a JSON array. onCreateView wires the views and calls initData, which
 * builds the list and adapter and runs the first getJson. setDate and both pull gestures call
 * getJson again with a period. Each success callback refills the shared wrBeanList through
 * JsonData, clearing it first on every load after the first, and the adapter reads that same list.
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
import com.gartelio.yiqk.adapter.WorkReportListAdapter;
import com.gartelio.yiqk.model.WorkReport;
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
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportFragmentA extends Fragment implements toDateCallBack,PullToRefreshBase.OnRefreshListener2<ListView>{
	private String flag = "1";
	private String where = "me";
	private ListView listView;
	private PullToRefreshListView pListView;
	private MyProgressDialog dialog;
	private List<WorkReport> wrBeanList;
	private WorkReportListAdapter adapter;
	private toDateCallBack cb_date;
	private String name_time = "";
	/**
	 * True until the first successful response arrives; it decides whether the list is cleared
	 * before the new data is parsed.
	 */
	private boolean isFirstLoad = true;
	private RelativeLayout rLayout = null;
	private String sysTime = "";
	public WorkReportFragmentA(){
		
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_workreport_list, null);
		listView = (ListView) view.findViewById(R.id.listView);
		rLayout = (RelativeLayout) view.findViewById(R.id.rl);
		rLayout.setVisibility(View.GONE);
		dialog = new MyProgressDialog(getActivity(), getString(R.string.loading));
		pListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
		pListView.setScrollbarFadingEnabled(true); 
		// BOTH enables pull-down and pull-up, and each handler reloads the current period rather
		// than loading another page.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);  
		pListView.setOnRefreshListener(this);
		// 更改上拉刷新提示字样 
		ILoadingLayout llTextProxy = pListView.getLoadingLayoutProxy(false,true);
		llTextProxy.setPullLabel("上拉加载...");
	
	   cb_date=new toDateCallBack(){
	    	public void setDate(String date){
	    		getJson(date);
	    	}
	    };
	    name_time = getArguments().getString("time");
	    // Runs last, after every view field is set, because the response callbacks use listView,
	    // pListView and dialog.
	    initData();
		return view;
	}
	public void initData(){
		wrBeanList = new ArrayList<WorkReport>();
		adapter = new WorkReportListAdapter(getActivity(), wrBeanList);
	    getJson(name_time);
	}
	public void getJson(String name_time){
			BaseService httpUtils = new BaseService(getActivity());
	    	RequestParams params = new RequestParams();
	    	params.addBodyParameter("flag", flag);
	    	params.addBodyParameter("name_where", where);
	    	params.addBodyParameter("name_time", name_time);
	    	// The period is stored so that later pulls repeat whatever period setDate last
	    	// requested.
	    	this.name_time = name_time;
		LogUtil.e("name_time", name_time);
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
	    					LogUtil.d("hppdddd", arg0.result.toString());
	    					// The first response fills the still-empty list and attaches the
	    					// adapter; later responses clear it first, so a reload replaces the
	    					// entries instead of appending a second copy.
	    					if (isFirstLoad) {
	    						JsonData(arg0.result.toString());
	    						isFirstLoad = false;
	    						listView.setAdapter(adapter);
							}else {
								wrBeanList.clear();
								JsonData(arg0.result.toString());
								pListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
	    					pListView.setAdapter(adapter);
	    					pListView.onRefreshComplete();
	    				}
	    			});
	  }
	  
		/**
		 * Appends one entry per array element and inserts a header entry, with only its kind set,
		 * before elements 0, 10, 15 and 20. For example, 22 elements give 26 entries: header, 0 to
		 * 9, header, 10 to 14, header, 15 to 19, header, 20 and 21. An empty array adds nothing.
		 */
		public void JsonData(String json){
			try {
				JSONArray arraryA = new JSONArray(json);
				for (int i = 0; i < arraryA.length(); i++) {
					if (i == 0) {
						WorkReport wr = new WorkReport();
						wr.setKind("CRM");
						wrBeanList.add(wr);
					}else if (i == 10){
						WorkReport wr = new WorkReport();
						wr.setKind("OA");
						wrBeanList.add(wr);
					}else if (i == 15){
						WorkReport wr = new WorkReport();
						wr.setKind("考勤");
						wrBeanList.add(wr);
					}else if (i == 20){
						WorkReport wr = new WorkReport();
						wr.setKind("审批");
						wrBeanList.add(wr);
					}
					JSONObject objectA = arraryA.getJSONObject(i);
					WorkReport wr = new WorkReport();
					String name = objectA.getString("name");
					String num = objectA.getString("num");
					String type = objectA.getString("type");
					String url = objectA.getString("url");
					String quanx = objectA.getString("quanx");
					wr.setName(name);
					wr.setNum(num);
					wr.setType(type);
					wr.setUrl(url);
					wr.setQuanx(quanx);
					wrBeanList.add(wr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	  
	 public void setDate(String date){
      	getJson(date);
       }
	/**
	 * Builds a year-month string with a one-based month and no zero padding; Calendar.MONTH counts
	 * from zero, so a raw value of 2 is written as 3.
	 */
	public String getSysTime(){
		  Calendar c = Calendar.getInstance();
		  sysTime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+ 1) ;
		  return sysTime;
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
