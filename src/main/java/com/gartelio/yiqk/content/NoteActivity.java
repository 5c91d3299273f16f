/*
 * Lists the user's notes with pull-to-refresh paging and keyword search, and opens NoteNewActivity
 * from the add button or a tapped note. Every load goes through requestData: "loadlist" replaces
 * mList with the first page, and "getmore" appends the page at offset curid. onResume reloads the
 * first page each time the screen returns, so changes made in NoteNewActivity show up.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.gartelio.yiqk.adapter.NoteAdapter;
import com.gartelio.yiqk.model.NoteBean;
import com.gartelio.yiqk.utils.BaseService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NoteActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private ArrayList<NoteBean> mList;
	private NoteAdapter adapter;
	private PullToRefreshListView pListView;
	private TextView mTitleTV,mAddTV;
	/**
	 * Offset of the last page requested. It steps by 10 and is reset to 0 whenever the first page
	 * is reloaded.
	 */
	private int curid = 0;
	private EditText mSearchEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initView();
		setListener();
		setData();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		dialog.showProgressDialog();
		// The first page sends an empty offset string, so resetting curid after this call does not
		// affect the request.
		requestData("loadlist","","");
		curid = 0;
	}
	
	private void initView() {
		mTitleTV = (TextView) findViewById(R.id.textTitleName);
		mAddTV = (TextView) findViewById(R.id.textTitleRight);
		pListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		pListView.setScrollbarFadingEnabled(true);
		mSearchEditText = (EditText)findViewById(R.id.et_search);
		findViewById(R.id.rl_email_layout).setVisibility(View.GONE);
		// BOTH enables pulling down to reload and pulling up to load more.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		mTitleTV.setText("便签");
		mAddTV.setBackgroundResource(R.drawable.btn_add);
		pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
	}
	private void setListener(){
		mTitleTV.setOnClickListener(this);
		mAddTV.setOnClickListener(this);
		pListView.setOnRefreshListener(this);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(NoteActivity.this, NoteNewActivity.class);
				// flag 3 passes the tapped note to NoteNewActivity, while onClick uses flag 2 with
				// no note for the add button.
				intent.putExtra("flag", "3");
				// 列表带有下拉头部，位置需减一
				intent.putExtra("data", (Serializable) mList.get(position-1));
				startActivity(intent);
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change reloads the first page filtered by the current text. Clearing
				// the field sends an empty keyword, as onResume does.
				requestData("loadlist", "", s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void setData(){
		mList = new ArrayList<NoteBean>();
		adapter = new NoteAdapter(mList, this);
		pListView.setAdapter(adapter);
		// The no-data view appears whenever the adapter has no rows.
		pListView.setEmptyView(findViewById(R.id.ll_nodata));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight: 
		  Intent intent=new Intent(this, NoteNewActivity.class);
		  intent.putExtra("flag", "2");
		  startActivity(intent);
		  break;
		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		curid = 0;
		requestData("loadlist","","");
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances the offset before the request, for example from 0 to 10 for the second page.
		curid+=10;
		requestData("getmore",curid+"","");
	}
	
	/**
	 * type selects replace or append, curid is the offset as a string, and keyword is the search
	 * text. All three are sent with the fixed flag 1 and ntype getlist.
	 */
	private void requestData(final String type,String curid,String keyword){
		BaseService service=new BaseService(this);
		RequestParams params=new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("ntype", "getlist");
		params.addBodyParameter("type", type);
		params.addBodyParameter("curid", curid);
		params.addBodyParameter("keyword", keyword);
		service.executePostRequest("/app/note/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				dialog.closeProgressDialog();
				try{
					JSONArray array=new JSONArray(data.result);
					ArrayList<NoteBean> list=(ArrayList<NoteBean>) JSON.parseArray(array.toString(), NoteBean.class);
					if(list!=null){
						if(type.equals("loadlist")){
							// Calling removeAll with mList itself empties mList, so a reload
							// replaces the rows instead of adding to them.
							mList.removeAll(mList);
						}else{
							// An empty extra page rolls the offset back, for example from 20 to
							// 10, so the next pull asks for the same page again. It then ends the
							// refresh animation and returns early.
							if(list.size() == 0){
								NoteActivity.this.curid-=10;
								Toast.makeText(NoteActivity.this, "亲~没有更多数据了!", Toast.LENGTH_SHORT).show();
								pListView.onRefreshComplete();
								return;
							}
						}
						// mList is the same object passed to NoteAdapter, so notifying the adapter
						// is enough to redraw.
						mList.addAll(list);
						adapter.notifyDataSetChanged();
					}
					pListView.onRefreshComplete();
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				// Ending the refresh on failure stops the pull header's loading state.
				pListView.onRefreshComplete();
				Toast.makeText(NoteActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
