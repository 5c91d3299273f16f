/*
 * Shows a list of tasks. onCreate wires the list to a TodayTaskAdapter and shows the progress
 * dialog. onStart fetches the tasks each time the screen becomes visible, and the response either
 * fills the adapter or shows the no-data view. Tapping a task opens MyTaskDetailActivity with its
 * tid.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.TodayTaskAdapter;
import com.gartelio.yiqk.model.TaskBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyTaskOverActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private TextView title;
	private LinearLayout bg;
	private ListView listView;
	private LinearLayout notData;
	private TodayTaskAdapter TTAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_listview);
            
            title = (TextView) findViewById(R.id.textTitleName);
            title.setText(getString(R.string.today_taskover));
            bg = (LinearLayout) findViewById(R.id.ll_favadd_bg);
            bg.setBackgroundResource(R.drawable.crm_bg);
            notData = (LinearLayout)findViewById(R.id.ll_nodata);
            listView = (ListView) findViewById(R.id.lv_favadd_listview);
		    listView.setDividerHeight(0);
		    listView.setSelector(R.color.transparent);
            TTAdapter = new TodayTaskAdapter(this);
            listView.setOnItemClickListener(this);
            listView.setAdapter(TTAdapter);
            
            // The dialog is shown here and closed by the callbacks of the request started in
            // onStart.
            dialog.showProgressDialog();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Loading in onStart refreshes the list each time the screen comes back into view, for
    	// example after returning from the detail screen.
    	getJson();
    }
    
    /**
     * 请求JSONDATA
     */
    private void getJson(){
    	BaseService baseService = new BaseService(this);
		RequestParams p = new RequestParams();
		p.addBodyParameter("flag", "0");
		p.addBodyParameter("aflag", "1");
		// Uses the same task endpoint as the app picker, with flag 0 and aflag 1 in place of flag
		// 5.
		baseService.executePostRequest("/app/task/a/data.php", p, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("TASKOVER", responseInfo.result);
				try {
					// The body must be a JSON array. org.json parses it first, then fastjson maps
					// its elements to TaskBean. A body that is not an array lands in the catch and
					// shows an error toast.
					JSONArray arr = new JSONArray(responseInfo.result);
					List<TaskBean> beans = JSON.parseArray(arr.toString(), TaskBean.class);
					// An empty array hides the list and shows the no-data view instead.
					if(beans.size()!=0){
						TTAdapter.setList(beans, false);
						TTAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						notData.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.GONE);
						notData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyTaskOverActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}
				dialog.closeProgressDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the no-data view is shown along with an error toast.
				notData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				dialog.closeProgressDialog();
				Toast.makeText(MyTaskOverActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter directly, because this ListView has no header row.
		TaskBean taskBean = (TaskBean) ((Adapter) parent.getAdapter()).getItem(position);
		startActivity(new Intent(this, MyTaskDetailActivity.class).putExtra("tid", taskBean.getTid()));
	}
}
