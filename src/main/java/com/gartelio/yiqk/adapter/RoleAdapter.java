/*
 * Feeds swipeable role rows, each a map with "pno", "pname" and "count" entries, through
 * BaseSwipeAdapter's hooks: generateView inflates item_rolelview_list and fillValues fills it.
 * Delete and edit taps pass the row position to the caller's RoleDataItemCallBack. The edit tap
 * also shows the dialog given to the constructor, after the callback runs.
 */
package com.gartelio.yiqk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;

import java.util.List;
import java.util.Map;

public class RoleAdapter extends BaseSwipeAdapter{


	private Activity mContext;
	private List<Map<String,Object>> data;
	/**
	 * These are shared by all rows and reassigned on each fillValues call, so they only point at
	 * the row bound most recently.
	 */
	private TextView number,name,count;
	private AlertDialog dialog;
	private RoleDataItemCallBack roleDataItemCallBack;//自定义的Listview Item单击事件
	
	public RoleAdapter(Activity context,List<Map<String,Object>> rolelist,AlertDialog mDialog,RoleDataItemCallBack hisDataItemCallBack) {
		mContext=context;
		data=rolelist;
		dialog=mDialog;
		roleDataItemCallBack = hisDataItemCallBack;
	}

	@Override
	public int getCount() {
		
		return data.size() == 0 ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the boxed position, not the role map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Id of the swipe container inside the row layout; it is the same for every position.
		return R.id.rolelist;
		
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return mContext.getLayoutInflater().inflate(R.layout.item_rolelview_list, parent, false);
		
	}

	@Override
	public void fillValues(final int position, View convertView) {
		
		   //删除按钮
		 View delX=  convertView.findViewById(R.id.rolelist_del);
		 delX.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	roleDataItemCallBack.getDeletePosition(position);
            }  
        });  
		 
		  View editX=  convertView.findViewById(R.id.xrole_operate);
		  editX.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	            	roleDataItemCallBack.getEditDataCB(position);
	        		dialog.show();
	            } 
	        });  
		 
		 number=(TextView) convertView.findViewById(R.id.xrole_number);
		 name=(TextView) convertView.findViewById(R.id.xrole_name);
		 count=(TextView) convertView.findViewById(R.id.xrole_count);
		 number.setText(data.get(position).get("pno").toString());
		 name.setText(data.get(position).get("pname").toString());
		 // toString means all three keys must be present and non-null; count is wrapped as 共N人.
		 count.setText("共"+data.get(position).get("count").toString()+"人");
		 
	}
	
	public interface RoleDataItemCallBack{
		void getEditDataCB(int position);//编辑某项
		int getEditPosition();
		void getDeletePosition(int position);
	}

}
