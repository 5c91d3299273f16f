/*
 * Lets the user keep up to five named server addresses and pick one of them as the active one.
 * onCreate builds the entry list from the JSON stored under "address", or from a single locked
 * default entry when nothing is stored. CreateView inflates one row per entry, and that row's
 * listeners write each edit straight back into the entry's map. The add button appends blank rows.
 * saveUrl runs on back press and from back(View); it stores the whole list again and copies the
 * checked entry's address to "regUrl". All rows share trueCheck, which lets at most one box stay
 * checked.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.Cfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetAddressActivity extends Activity{
	private TextView toptext;
	private TextView add;
	private LinearLayout listView;
	/**
	 * Each map holds the string keys check, write, mUrlName and mUrlAddress, with "1"/"0" flags.
	 * The row views edit these same map objects, so this list is exactly what saveUrl serializes.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Reassigned on every CreateView call, so these three fields point only at the widgets of the
	 * row built most recently.
	 */
	private CheckBox mCheckBox;
	private EditText mUrlName;
	private EditText mUrlAddress;
	/**
	 * The box currently checked. Checking a different box unchecks this one, which makes the rows
	 * act like a radio group.
	 */
	private CheckBox trueCheck = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setting_url);
		AppManager.getAppManager().addActivity(this);
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(R.string.comp_url);
		toptext.setFocusable(true);
		toptext.setFocusableInTouchMode(true);
		
		add = (TextView) findViewById(R.id.textTitleRight2);
		add.setBackgroundResource(R.drawable.btn_add);
		add.setOnClickListener(listener);
		listView = (LinearLayout) findViewById(R.id.setting_url_ll);
		list = new ArrayList<Map<String,String>>();
		//初始化界面
		if(!Cfg.loadStr(this, "address", "").equals("")){
			JSONArray jarr = JSON.parseArray(Cfg.loadStr(this, "address", ""));
			for (int i = 0; i < jarr.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jiso = jarr.getJSONObject(i);
				map.put("check", jiso.getString("check"));
				map.put("write", jiso.getString("write"));
				map.put("mUrlName", jiso.getString("mUrlName"));
				map.put("mUrlAddress", jiso.getString("mUrlAddress"));
				list.add(map);
			}
		}else {
			Map<String, String> mapUrl = new HashMap<String, String>();
			mapUrl.put("check", "1");
			mapUrl.put("write", "1");
			mapUrl.put("mUrlName", getResources().getString(R.string.comp_url));
			mapUrl.put("mUrlAddress", getResources().getString(R.string.text_login_url));
			list.add(mapUrl);
		}
		for (int i = 0; i < list.size(); i++) {
			listView.addView(CreateView(list.get(i)));
		}
	}
	
	/**
	 * Builds one row bound to map. The listeners capture the map, so later edits update the same
	 * list entry without any lookup by position.
	 */
	private View CreateView(final Map<String, String> map){
		View view = View.inflate(this, R.layout.item_login_setting_url, null);
		mCheckBox = (CheckBox) view.findViewById(R.id.setting_url_checkbox);
		mUrlName = (EditText) view.findViewById(R.id.setting_url_name);
		mUrlAddress = (EditText) view.findViewById(R.id.setting_url_address);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					if (trueCheck == null) {
                        trueCheck = (CheckBox) arg0;  
                    } else {  
                        // Rechecking the box already held in trueCheck skips the swap. A different
                        // box unchecks the previous one, and that box's own listener then sets its
                        // map's check to "0".
                        if (arg0 != trueCheck) {  
                            trueCheck.setChecked(false);  
                            trueCheck = ((CheckBox) arg0);  
                        }  
                    }  
					map.put("check", "1");
				} else {
					map.put("check", "0");
				}
			}
		});
		
		// The listener is attached before this call, so an entry stored as checked also becomes
		// trueCheck while the rows are built.
		if (map.get("check").equals("1")) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
		// When write is "1", both fields are disabled. Only the default entry gets this flag;
		// added rows use "0".
		if (map.get("write").equals("1")) {
			mUrlName.setEnabled(false);
			mUrlAddress.setEnabled(false);
		}
		mUrlName.setText(map.get("mUrlName"));
		mUrlName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				map.put("mUrlName", s.toString());
			}
		});
		mUrlAddress.setText(map.get("mUrlAddress"));
		mUrlAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				// The address is trimmed before it is stored, while the name is stored exactly as
				// typed.
				map.put("mUrlAddress", s.toString().trim());
			}
		});
		
		return view;
	}
	/**
	 * Entries are checked in list order. If several have check "1", the last one's address ends up
	 * in regUrl; if none is checked, regUrl keeps its previous value.
	 */
	private void saveUrl(){
		Cfg.saveStr(this, "address", JSON.toJSONString(list));
		for (Map<String, String> map : list) {
			if (map.get("check").equals("1")) {
				Cfg.saveStr(getApplicationContext(), "regUrl", map.get("mUrlAddress"));
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveUrl();
		AppManager.getAppManager().finishActivity(this);
	}
	
	public void back(View v) {
		saveUrl();
		AppManager.getAppManager().finishActivity(this);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Five entries is the cap; at that size a toast is shown and nothing is added.
			if (list.size() == 5) {
				Toast.makeText(SetAddressActivity.this, "最多创建五个地址", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> mapUrl = new HashMap<String, String>();
				mapUrl.put("check", "0");
				mapUrl.put("write", "0");
				mapUrl.put("mUrlName", "");
				mapUrl.put("mUrlAddress", "");
				// The new row starts unchecked and editable, with an empty name and address.
				listView.addView(CreateView(mapUrl));
				list.add(mapUrl);
			}
		}
	};
}
