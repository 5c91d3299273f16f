/*
 * Shows one log passed in the intent under data, with an edit button that opens DailyNewActivity
 * for it. initView stores the log in the static mBean and hides the button when IsEdit is false.
 * setData fills the fields from mBean on create and again on every onRestart, so the view redraws
 * whenever the user comes back to it.
 */
package com.gartelio.yiqk.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.DailyBean;

/**
 * 工作日志详细界面
 */

public class DailyDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Static, so it is shared by every instance of this screen; initView overwrites it from each
	 * new intent.
	 */
	protected static DailyBean mBean;
	private Context mContext;
	private TextView mTiltleTv;//标题名称
	private TextView mEdit;//编辑按钮
	private TextView mTitle;//标题
	private TextView mType;//类型
	private TextView mTime;//更新时间
	private TextView mAuthor;//作者
	private TextView mContent;//内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_detail);
		initView();
		setData();
		mEdit.setOnClickListener(this);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		setData();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView()
	{
		mContext=this;
		mTiltleTv=findViewById(R.id.textTitleName);
		mTiltleTv.setText("日志详情");
		mEdit=findViewById(R.id.textTitleRight2);
		mEdit.setText("编辑");
		mTitle=findViewById(R.id.daily_detail_title);
		mType=findViewById(R.id.daily_detail_type);
		mTime=findViewById(R.id.daily_detail_time);
		mAuthor=findViewById(R.id.daily_detail_author);
		mContent=findViewById(R.id.daily_detail_message);
		mBean=(DailyBean) getIntent().getSerializableExtra("data");
		// IsEdit defaults to true; the list screen sends false for logs written by another user.
		boolean b = getIntent().getBooleanExtra("IsEdit", true);
		if (!b) {
			mEdit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 填充数据
	 */
	private void setData()
	{
		mTitle.setText(mBean.getMtitle());
        if(mBean.getDtype().equals("0"))
        {
        	mType.setText("工作日志");
        }else
        {
        	mType.setText("个人日志");
		}
        mTime.setText(mBean.getTime());
        mAuthor.setText(mBean.getName());
        mContent.setText(mBean.getMessage());
        // ScrollingMovementMethod lets a long message scroll inside the TextView.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.textTitleRight2:
			//跳转到编辑工作日志界面
			Intent intent=new Intent(mContext,DailyNewActivity.class);
			// The edit screen receives flag "4" and this log under data.
			intent.putExtra("flag", "4");
			intent.putExtra("data", mBean);
			startActivity(intent);
			break;
		}
	}
}
