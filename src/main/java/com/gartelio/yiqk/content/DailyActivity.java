/*
 * Lists work logs fetched page by page from the server, switching between two kinds with a radio
 * group and filtering by a search box. Every request goes through requestData: type "loadlist"
 * replaces the list and rebuilds the adapter, while "getmore" appends the next page. The listeners
 * and the callback share gtype, curid, mList and adapter, so gtype must be set before a request is
 * sent, and curid tracks the next page offset. onResume reloads the current kind each time the
 * screen shows, including right after onCreate.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.DailyAdapter;
import com.gartelio.yiqk.model.DailyBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作日志列表页面
 */
public class DailyActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>
{
	private TextView mTitle; // 标题名称
	private TextView mAddTV; // 添加日志按钮
	private EditText mDailySearch; // 日志搜索框
	private PullToRefreshListView pListView; // 下来刷新listview
	private LinearLayout empty_ll; // 没有数据时显示的视图
	private RadioGroup rg_type;
	private RadioButton rb_self;
	private RadioButton rb_work;
	private DailyAdapter adapter;
	private ArrayList<DailyBean> mList;
	private String TAG = DailyActivity.class.getSimpleName();
	
	private String gtype = "0";//接口所需参数：0-我的日志，1-工作日志
	private int curid = 10;//初始化值为10，每次在此基础上累加10
	/**
	 * Becomes false once the first successful load has attached the empty view.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		initView();
		setListener();
		setData();
	}

	/**
	 * 初始化视图控件
	 */
	private void initView()
	{
		mTitle=findViewById(R.id.textTitleName);
		mAddTV=findViewById(R.id.textTitleRight);
		mDailySearch=findViewById(R.id.et_search);
	    pListView=findViewById(R.id.daily_listview);
		pListView.setMode(PullToRefreshBase.Mode.BOTH); // 上部手动刷新与下部手动刷新都支持
		empty_ll=findViewById(R.id.daily_empty_list); // 空视图控件
		mTitle.setText("工作日志");
		mAddTV.setBackgroundResource(R.drawable.btn_add);
		rg_type=findViewById(R.id.rg_daily_type);
		rb_self=findViewById(R.id.rb_self_daily);
		rb_self.setChecked(true);
		rb_work=findViewById(R.id.rb_work_daily);
		pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener()
	{
		mAddTV.setOnClickListener(this);
		pListView.setOnRefreshListener(this);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon,
									long id)
			{
				Intent intent = new Intent(DailyActivity.this, DailyDetailActivity.class);
				// Positions are offset by one from mList indexes here, so position 1 opens
				// mList.get(0).
				intent.putExtra("data", mList.get(positon-1));
				// A log whose uid differs from the stored user's uid opens without the edit
				// button. When no uid is stored, the loaded value is null and equals returns
				// false, so every log opens read-only.
				if (!mList.get(positon - 1).getUid().equals(Cfg.loadStr(getApplicationContext(), "uid", null))) {
					intent.putExtra("IsEdit", false);
				}
				startActivity(intent);
			}
		});
		@SuppressWarnings("deprecation")
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke sends a fresh loadlist request with the current text and an empty
				// curid, replacing the list.
				requestData("loadlist", "", s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		mDailySearch.addTextChangedListener(textWatcher);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				curid = 10;
				if (checkedId == R.id.rb_self_daily)
				{
					gtype = "0";
					requestData("loadlist","","");
				} else if (checkedId == R.id.rb_work_daily)
				{
					gtype = "1";
					requestData("loadlist","","");
				}
			}
		});
	}
	
	private void setData()
	{
		mList=new ArrayList<>();
		adapter=new DailyAdapter(mList, this,gtype);
		pListView.setAdapter(adapter);
	}

	/**
	 * 当页面重新显时，更新列表数据
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The kind is taken from the checked button, paging is reset, and the list reloads, so
		// returning from a detail or new-log screen shows current data.
		if(rb_self.isChecked())
		{
			curid = 10;
			gtype = "0";
			requestData("loadlist","","");

		}else {
			curid = 10;
			gtype = "1";
			requestData("loadlist","","");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.textTitleRight:
			//添加工作日志
			Intent intent=new Intent(this,DailyNewActivity.class);
			// The add button sends flag "2"; the detail screen sends "4" together with the log
			// when editing.
			intent.putExtra("flag", "2");
			startActivity(intent);
			break;
		}
	}
	
    /**
     * 访问服务器，获取数据
     * @param type
     * @param curid
     * @param keyword
     */
	private void requestData(final String type,String curid,String keyword)
	{
		// The curid parameter shadows the field: callers pass the offset as text, empty for a
		// fresh list.
		BaseService httpUtils=new BaseService(this);
		RequestParams params=new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("type", type);
		params.addBodyParameter("gtype", gtype); //0-我的日志,1-工作日志
		params.addBodyParameter("keyword", keyword); //关键字
		params.addBodyParameter("curid", curid);
		httpUtils.executePostRequest("/app/daily/a/data.php", params, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				dialog.showProgressDialog();

			}

			@Override
			public void onSuccess(ResponseInfo<String> data)
			{
				dialog.closeProgressDialog();
				LogUtil.i(TAG, "===result===" + data.result);
				try
				{
					JSONObject object = new JSONObject(data.result);
					if (object.getString("state").equals("ok"))
					{
						JSONArray array = object.getJSONArray("data");
						ArrayList<DailyBean> list = (ArrayList<DailyBean>) JSON
								.parseArray(array.toString(), DailyBean.class);
						LogUtil.i(TAG, "---result---" + list);
						if (list != null)
						{
							if (type.equals("loadlist"))
							{
								// Calling removeAll on itself empties the list before the new page
								// is added.
								mList.removeAll(mList);
							} else
							{
								// An empty extra page undoes the increment made in
								// onPullUpToRefresh: after sending "20" the field reads 30, drops
								// back to 20 here, and the next pull-up asks for "20" again.
								if (list.size() == 0)
								{
									DailyActivity.this.curid = DailyActivity.this.curid - 10;
									Toast.makeText(DailyActivity.this, "亲~没有更多数据了!",
											Toast.LENGTH_SHORT).show();
									pListView.onRefreshComplete();
									return;
								}
							}
							mList.addAll(list);
							if (type.equals("loadlist"))
							{
								// A fresh adapter is built with the current gtype, because the
								// adapter receives gtype only through its constructor.
								adapter = new DailyAdapter(mList, DailyActivity.this,gtype);
								pListView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							pListView.onRefreshComplete();
							if(isFirst)
							{//第一次访问需要设置空视图，以后都不需要设置空视图
								// The empty view is attached only once a response has arrived, so
								// the empty message does not show while the first request is
								// pending.
								pListView.setEmptyView(empty_ll);
								isFirst = false;
							}
						}
					} else
					{
						// A state other than ok leaves the list as it was and only stops the
						// refresh animation.
						pListView.onRefreshComplete();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					pListView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				dialog.closeProgressDialog();
				pListView.onRefreshComplete();
				Toast.makeText(DailyActivity.this, "连接服务器失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 当listview上部拖动时，变为刷新数据的状态
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down reloads the first page without the search text.
		curid = 10;
		requestData("loadlist","","");
	}

	/**
	 * listview下部拖动数据时，变为加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The current offset is sent before the field advances by 10: the first pull-up sends "10"
		// and the next sends "20".
		requestData("getmore",curid+"",mDailySearch.getText().toString());
		curid = curid + 10;
	}
  }
