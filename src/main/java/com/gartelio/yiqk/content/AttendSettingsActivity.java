/*
 * Lists the attendance check-in types fetched with request flag 6 and reloads them every time the
 * screen resumes. The intent extra "type" chooses the mode. In mode 0, the add button and item
 * taps open AttendSettingsDetailActivity, passing the tapped item's "sid". In mode 1, the add
 * button is hidden and a tap returns that item's "sid" and "title" with result code 101 and
 * finishes.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.AttendSettingsAdapter;
import com.gartelio.yiqk.model.AttendSettingListBean;
import com.gartelio.yiqk.utils.BaseService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/*
 * 设置筛选分组
 * 
 */
public class AttendSettingsActivity extends BaseActivity {
	private TextView title, addNewSettings;
	private ListView groupList;
	private Context mContext;
	private AttendSettingsAdapter adapter;
	private List<AttendSettingListBean> mList;
	public static int CALLER_BACKUSERINFOS = 1;
	/**
	 * This default is overwritten in onCreate; without a "type" extra, caller becomes 0.
	 */
	private int caller = CALLER_BACKUSERINFOS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_settings);
		
		mContext = this;
		initViews();
		caller = getIntent().getIntExtra("type", 0);
		// Only 1 hides the add button, and only 0 makes taps open the detail screen. Any other
		// value keeps the add button and returns results on tap.
		if (caller == 1) {
			addNewSettings.setVisibility(View.GONE);
		} else
			addNewSettings.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume covers the first display, because onResume follows onCreate, and
		// also refreshes the list after returning from the detail screen.
		getData();
	};

	private void initViews() {
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText("考勤签到类型");
		addNewSettings = (TextView) findViewById(R.id.textTitleRight);
		addNewSettings.setBackgroundResource(R.drawable.btn_add);
		addNewSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AttendSettingsDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "6");
		service.executePostRequest("/app/attend/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(mContext, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							// If the reply cannot be parsed as an array of AttendSettingListBean,
							// the catch shows the no-groups toast and keeps the previous list.
							mList = JSON.parseArray(data.result,
									AttendSettingListBean.class);

							// The adapter and item listener are recreated on every load; taps read
							// mList as it is when tapped, which is the latest loaded list.
							adapter = new AttendSettingsAdapter(activity, mList);
							groupList = (ListView) findViewById(R.id.attend_settings_list);
							groupList.setAdapter(adapter);

							groupList
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											if (caller == 0) {
												Intent intent = new Intent(
														mContext,
														AttendSettingsDetailActivity.class);
												intent.putExtra("sid", mList
														.get(position).getSid());
												startActivity(intent);
											} else {
												Intent intent = new Intent();
												intent.putExtra("sid", mList
														.get(position).getSid());
												intent.putExtra("title", mList
														.get(position).getTitle());
												// Result code 101 is used instead of RESULT_OK, so
												// the caller must check for 101.
												setResult(101, intent);
												finish();
											}
										}

									});
						} catch (Exception e) {
							Toast.makeText(AttendSettingsActivity.this, "当前无分组",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
