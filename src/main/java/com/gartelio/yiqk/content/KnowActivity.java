/*
 * Shows a grid of knowledge-center folders and files fetched from the server, and switches between
 * the user's own documents and the shared knowledge base with two tab buttons. Each tab click and
 * each restart calls getJson with the current type. getJson turns the reply into a list of maps
 * tagged "folder" or "file" and installs a fresh KnowAdapter. The shared file_status field records
 * the active tab and is passed on when opening a folder, creating an item or reloading after a
 * delete. An edit toggle flips isdel, which makes the adapter show delete icons whose listeners
 * call delJson and then reload the list.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.KnowCdataBean;
import com.gartelio.yiqk.model.KnowSdataBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowActivity extends BaseActivity {

	private Button mydocument;
	private Button konwledgebase;
	private TextView edit_text;
	private GridView gridView;
	private TextView toptext;
	private TextView add_text;
	private KnowAdapter knowAdapter;
	/**
	 * Holds the very same String object as mydocument_status or knowledgebase_status, so the
	 * adapter can test it by identity. It is also sent as both ktype and ctype on reloads.
	 */
	private String file_status;
	/**
	 * Shared holder of the most recently bound grid cell; getView reassigns it on every call and
	 * DelButtonListener reads its delete icon's id.
	 */
	private ViewHolder holder;
	private PopupWindow mPopupWindow;
	private View popupWindow_view;
	
	/**
	 * Type codes sent to the server: "2" for the user's documents and "1" for the knowledge base.
	 */
	private String mydocument_status = "2";
	private String knowledgebase_status = "1";
	/**
	 * When true, every grid cell shows its delete icon; the edit toggle and the knowledge-base tab
	 * for non-admins change it.
	 */
	private boolean isdel = false ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know);

		toptext = (TextView) findViewById(R.id.textTitleName);
		add_text = (TextView) findViewById(R.id.textTitleRight);
		toptext.setText(getString(R.string.knowledge_text));

		mydocument = (Button) findViewById(R.id.bt_konwledge_mydocument);
		konwledgebase = (Button) findViewById(R.id.bt_konwledge_konwledgebase);
		gridView = (GridView) findViewById(R.id.gv_konwledge);
		edit_text = (TextView) findViewById(R.id.tv_know_edit);
		add_text.setBackgroundResource(R.drawable.btn_add);

		add_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showWindow(arg0);
			}
		});

		mydocument.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.showProgressDialog();
				
				mydocument.setBackgroundResource(R.drawable.while_left);
				mydocument.setTextColor(getResources().getColor(R.color.white));

				konwledgebase.setBackgroundResource(R.drawable.while_right_focused);
				konwledgebase.setTextColor(getResources().getColor(R.color.textcolor1));
				// Loads the root folder (pid "0") of the user's documents, with "2" as both ktype
				// and ctype.
				getJson("2", "2", "0");
				file_status = mydocument_status;
				add_text.setVisibility(View.VISIBLE);
				edit_text.setVisibility(View.VISIBLE);
			}
		});

		konwledgebase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.showProgressDialog();
				
				mydocument.setBackgroundResource(R.drawable.while_left_focused);
				mydocument.setTextColor(getResources().getColor(R.color.textcolor1));

				konwledgebase.setBackgroundResource(R.drawable.while_right);
				konwledgebase.setTextColor(getResources().getColor(R.color.white));
				getJson("1", "1", "0");
				   
				file_status = knowledgebase_status;
				
				// Only a stored is_admin value of "1" allows adding or editing in the knowledge
				// base, and a missing value counts as not admin. Otherwise edit mode is cleared
				// and the grid redrawn so no delete icons remain.
				if(Cfg.loadStr(KnowActivity.this, "is_admin", "").equals("1")){
					add_text.setVisibility(View.VISIBLE);	
					edit_text.setVisibility(View.VISIBLE);
				}else{
					add_text.setVisibility(View.GONE);
					edit_text.setVisibility(View.GONE);
					isdel = false;
					edit_text.setText("编辑");
					if (knowAdapter != null) {
						knowAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Items are the maps built in getJson. Filetype "folder" carries a KnowSdataBean
				// and opens the folder view with the current type; anything else carries a
				// KnowCdataBean and opens the file view.
				Map<String, Object> map = (Map<String, Object>) arg0.getAdapter()
						.getItem(arg2);
				String filetype = (String) map.get("filetype");
				Intent intent = new Intent();
				if (filetype.equalsIgnoreCase("folder")) {
					intent.setClass(KnowActivity.this, KnowDocuActivity.class);
					intent.putExtra("ktype", file_status);
					intent.putExtra("sdataBean", (KnowSdataBean) map.get("file"));
				} else {
					intent.setClass(KnowActivity.this, KnowFileActivity.class);
					intent.putExtra("bean", (KnowCdataBean) map.get("file"));
					intent.putExtra("has_down", "");
				}
				startActivity(intent);
			}
		});

		edit_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles edit mode; notifyDataSetChanged makes getView run again so the delete
				// icons follow the new isdel value.
				if (!isdel) {
					isdel = true;
					if (knowAdapter != null) {
						knowAdapter.notifyDataSetChanged();
					}
					edit_text.setText("完成");
				} else {
					isdel = false;
					if (knowAdapter != null) {
						knowAdapter.notifyDataSetChanged();
					}
					edit_text.setText("编辑");
				}
			}
		});

		
		// Starts on the user's documents tab, which matches the default button look.
		dialog.showProgressDialog();
		getJson("2", "2", "0");
		
		file_status = mydocument_status;
	}

	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		dialog.showProgressDialog();
		getJson(file_status, file_status, "0");
	}



	/**
	 * 从服务器获取文件夹和文件列表
	 * @param ktype
	 * @param ctype
	 * @param pid 当前文件夹的 id，根目录为0
	 */
	private void getJson( String ktype, String ctype, String pid) {
		BaseService httpUtils = new BaseService(this);

		RequestParams params = new RequestParams();
		// eid comes from stored preferences and is an empty string when none was saved.
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("dtype", "refresh");
		params.addBodyParameter("flag", "loadlist");
		// 区分是 知识库文件 还是我的文件
		params.addBodyParameter("ctype", ctype);
		// 区分是 知识库文件 还是我的文件
		params.addBodyParameter("ktype", ktype);
		// 当前文件夹的 id
		params.addBodyParameter("pid", pid);

		httpUtils.executePostRequest("/app/knowledge_center/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						dialog.closeProgressDialog();
						Toast.makeText(KnowActivity.this, "连接服务器失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("Kno", "----" + arg0.result);
						// Folders (sdata) are added before files (cdata), so the grid lists all
						// folders first. A missing array adds nothing, so a reply with neither
						// array yields an empty grid.
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						try {
							JSONObject object = new JSONObject(arg0.result);
							if (object.optJSONArray("sdata") != null) {
								List<KnowSdataBean> sdataBeans = JSON
										.parseArray(object.getJSONArray("sdata").toString(),
												KnowSdataBean.class);
								for (int i = 0; i < sdataBeans.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("filetype", "folder");
									map.put("file", sdataBeans.get(i));
									list.add(map);
								}
							}
							if (object.optJSONArray("cdata") != null) {
								List<KnowCdataBean> cdataBeans = JSON
										.parseArray(object.getJSONArray("cdata").toString(),
												KnowCdataBean.class);
								for (int j = 0; j < cdataBeans.size(); j++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("filetype", "file");
									map.put("file", cdataBeans.get(j));
									list.add(map);
								}
							}
							
							// A new adapter replaces the old one on every load, so the previous
							// list is dropped rather than merged.
							knowAdapter = new KnowAdapter(list);
							
							gridView.setAdapter(knowAdapter);
							
						} catch (JSONException e) {
							// On malformed JSON the previous adapter stays in place and only the
							// progress dialog is closed below.
							e.printStackTrace();
						}
						
						// Runs after both the parsed and the malformed case, so the dialog never
						// stays open after a reply.
						dialog.closeProgressDialog();
					}
				});
	}
	
	/**
	 * Asks the server to delete one item with flag "3" plus a single parameter named by id ("sid"
	 * for a folder, "cid" for a file) whose value is sid. A reply with state "ok" reloads the
	 * active tab's root, and that reload closes the progress dialog; any other state closes it
	 * directly.
	 */
	void delJson(String id, String sid) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		params.addBodyParameter(id, sid);
		httpUtils.executePostRequest("/app/knowledge_center/a/add.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						MyDialogTool.showSigleDialog(KnowActivity.this,
								"连接服务器失败，请稍后重试!", "确定",false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(arg0.result);
						if (jsonObject.getString("state").equals("ok")) {
							getJson(file_status,file_status, "0");
						}else{
							dialog.closeProgressDialog();
						}
					}
				});
	}
	
    /**
     * Drops a popup 5 px right of and below the add button, offering a new folder or a new file.
     * Both choices start their screen at the root (pid "0") with the active tab's type and then
     * dismiss the popup. The transparent background together with outside-touchable lets a touch
     * outside the popup close it.
     */
    @SuppressLint("InflateParams")
	private void showWindow(View parent) {
		 popupWindow_view = View.inflate(this, R.layout.pop_know_create, null);  
		 LinearLayout	layout1 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_konw_cfolder);
		 LinearLayout	layout2 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_know_cfile);

		 
		 mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		 mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		 mPopupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		 ColorDrawable dw = new ColorDrawable(0);
		 mPopupWindow.setBackgroundDrawable(dw);
        
		mPopupWindow.showAsDropDown(parent, 5, 5);
		
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KnowActivity.this,KnowCreateDocuActivity.class);
				intent.putExtra("stype", file_status);
				intent.putExtra("pid", "0");
				
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KnowActivity.this,KnowCreateFileActivity.class);
				intent.putExtra("stype", file_status);
				intent.putExtra("pid", "0");
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		
	}
	
	
	/**
	 * Binds the folder and file maps to grid cells; getItemId is just the position.
	 */
	class KnowAdapter extends BaseAdapter {

		ArrayList<Map<String, Object>> list;

		public KnowAdapter(ArrayList<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Reuses a recycled cell and its holder from the tag, or inflates a new cell and
			// stores a new holder on it.
			View view = arg1;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(KnowActivity.this,
						R.layout.item_know_grid, null);
				holder.icon = (ImageView) view.findViewById(R.id.iv_know_icon);
				holder.name = (TextView) view.findViewById(R.id.tv_know_name);
				holder.del = (ImageView) view.findViewById(R.id.iv_file_del);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (isdel) {
				holder.del.setVisibility(View.VISIBLE);
			} else {
				holder.del.setVisibility(View.INVISIBLE);
			}
			
			if (((String) list.get(arg0).get("filetype") )
					.equalsIgnoreCase("folder")) {
				KnowSdataBean sdataBean = (KnowSdataBean) list.get(arg0)
						.get("file");
				// Identity test that is true only when file_status was assigned from
				// knowledgebase_status, choosing the shared icons over the personal ones.
				if (file_status == knowledgebase_status) {
					holder.icon.setBackgroundResource(R.drawable.file_folder);
				} else {
					holder.icon.setBackgroundResource(R.drawable.file_folder_per);
				}
				holder.name.setText(sdataBean.getSname());
				// The listener carries the parameter name and id that delJson sends; folders use
				// "sid".
				holder.del.setOnClickListener(new DelButtonListener("sid", sdataBean
						.getSid()));
			} else {
				KnowCdataBean cdataBean = (KnowCdataBean) list.get(arg0).get("file");
				if (file_status == knowledgebase_status) {
					holder.icon.setBackgroundResource(R.drawable.file);
				} else {
					holder.icon.setBackgroundResource(R.drawable.file_per);
				}
				
				holder.name.setText(cdataBean.getName());
				// Files send their id under the name "cid", taking the value from getSid.
				holder.del.setOnClickListener(new DelButtonListener("cid", cdataBean
						.getSid()));
			}
			return view;
		}
		 
	}
	class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView del;
	}
	/**
	 * Click handler for one cell's delete icon, holding the request parameter name (id) and the
	 * item's id value (sid).
	 */
	private class DelButtonListener implements View.OnClickListener{

		private String sid;
		private String id;
		
		DelButtonListener(String id ,String sid ){
			this.sid = sid;
			this.id = id;
		}
		@Override
		public void onClick(View view) {
			// Compares the clicked view's id with the delete icon id of the holder last bound in
			// getView. On a match it shows the progress dialog and calls delJson; otherwise it
			// shows a no-permission dialog.
			int vid = view.getId();
			if (vid == holder.del.getId()) {
				dialog.showProgressDialog();
				delJson(id,sid);
			}else{
				MyDialogTool.showSigleDialog(KnowActivity.this,
						"您当前没有权限删除！", "确定",false);
			}
			
		}
		
	}

}
