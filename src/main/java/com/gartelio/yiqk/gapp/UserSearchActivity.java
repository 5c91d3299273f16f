/*
 * Checks whether a customer already exists. Each value picked in the autocomplete search view has
 * its spaces removed and is checked for length and against a fixed list of generic words; only
 * then is it posted to the server. The JSON reply is parsed into listBeans, which the nested
 * adapter reads directly, so the list is cleared before each refill and the adapter is notified or
 * attached afterwards. The count label, the list and the no-data view are switched between after
 * every non-empty reply.
 */
package com.gartelio.yiqk.gapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.GappUserSearchBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.view.CustomAutoCompleteView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户搜索重复查询……
 */
public class UserSearchActivity extends BaseActivity{
	private TextView textTitleName;
    
	private CustomAutoCompleteView ct_et_search;
	private ListView lv_showSearchResult;
	private TextView tv_searchNum;//搜索数字显示
	private List<GappUserSearchBean> listBeans;
	private TextView text;
	private LinearLayout ll_noneDataView;
	private SearchBaseAdapter adapter;
	
	/**
	 * Matching is on the whole keyword only, so "河北" alone is refused while "河北公司" is searched.
	 */
	private static String [] limitedVocabulary = new String []{"公司", "有限公司", "有限责任公司", "股份有限公司",
													"河北省","河北" ,"山西省", "山西",
													"辽宁省","辽宁" ,"吉林省", "吉林",
													"黑龙江省","黑龙江" ,"江苏省", "江苏",
													"浙江省","浙江" ,"安徽省", "安徽",
													"福建省","福建" ,"江西省", "江西",
													"山东省","山东" ,"河南省", "河南",
													"湖北省","湖北" ,"湖南省", "湖南",
													"广东省","广东" ,"海南省", "海南",
													"四川省","四川" ,"贵州省", "贵州",
													"云南省","云南" ,"陕西省", "陕西",
													"甘肃省","甘肃" ,"青海省", "青海",
													"台湾省","台湾" ,"北京", "北京市",
													"天津","天津市" ,"上海", "上海市",
													"重庆","重庆市" ,"新疆维吾尔族自治区", "新疆",
													"自治区","宁夏回族自治区" ,"宁夏", "广西壮族自治区",
													"广西","内蒙古" ,"内蒙古自治区", "西藏自治区",
													"西藏","香港特别行政区" ,"香港", "澳门特别行政区",
													"澳门"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersearch);
		initData();
		initView();
	}
	
	public void initData() {
		listBeans = new ArrayList<GappUserSearchBean>();
	}
	public void initView() {
		ll_noneDataView = (LinearLayout)findViewById(R.id.ll_noneDataView);
		  tv_searchNum = (TextView)findViewById(R.id.tv_searchNum);
		  // The count label stays hidden until a search returns at least one item.
		  tv_searchNum.setVisibility(View.GONE);
		  textTitleName = (TextView)findViewById(R.id.textTitleName);
		  textTitleName.setText("客户查重");
		  
		  ct_et_search = (CustomAutoCompleteView)findViewById(R.id.ct_et_search);
		  
		  ct_et_search.setOnValueSelectedListener(new CustomAutoCompleteView.onValueSelectedListener() {
				
				@Override
				public void onValueSelected(String text) {
					//当用户输入的值存在终值词库中时，不进行查询，提示用户输入可识别信息
					String keyword = text.replace(" ", "");
					// Cases after stripping spaces: "a b" becomes "ab" (length 2) and is searched
					// unless it is in the list. A single character gets the minimum-length toast.
					// Input of only spaces becomes "" and gets the invalid-input toast.
					if(keyword!=null&&keyword.length()>=2){
						if(!isVocabulary(keyword)){//输入的关键词不是限定词汇
							postHttpSearchResult(keyword+"");
						}else{
							Toast.makeText(UserSearchActivity.this, "请输入客户具体信息", Toast.LENGTH_SHORT).show();
						}
						
					}else if(keyword!=null&&keyword.length()==1){
						Toast.makeText(UserSearchActivity.this, "最少输入两位关键字~", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UserSearchActivity.this, "请输入有效字符", Toast.LENGTH_SHORT).show();
					}
				}
			});
		  ct_et_search.setInitValue("");
		  ct_et_search.setItemVisibility(View.GONE);
		  
		  lv_showSearchResult = (ListView)findViewById(R.id.lv_showSearchResult);
		  // The list stays hidden until the first reply that has items.
		  lv_showSearchResult.setVisibility(View.GONE);
		  adapter = new SearchBaseAdapter();
	}
	
	public void postHttpSearchResult(String conditio){
		BaseService baseService = new BaseService(this);
		RequestParams params=new RequestParams();
		params.addBodyParameter("keywords",conditio+"");
		baseService.executePostRequest("/gapp/gapp_auto/a/csearch.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				// The progress dialog is opened here and closed on both success and failure. A
				// failure leaves the current list and labels as they were, with no message.
				dialog.showProgressDialog();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.closeProgressDialog();
				// An empty reply string changes nothing, so results from the previous search stay
				// on screen.
				if(!arg0.result.isEmpty()){//所搜结果字符串不为空时
					// If the list already holds items, it is emptied in place and refilled, then
					// the attached adapter is notified. Otherwise the adapter is attached after
					// parsing. This also happens when the first reply has no items.
					if(listBeans!=null&&listBeans.size()>=1){
						listBeans.removeAll(listBeans);
						jsonSearchResult(arg0.result.toString()+"");
						adapter.notifyDataSetChanged();
					}else{
						jsonSearchResult(arg0.result.toString()+"");
						lv_showSearchResult.setAdapter(adapter);
					}
					// For example, 2 custom plus 1 potential entries show "共3个相关客户" and reveal the
					// list. Zero entries hide the list and show the no-data view.
					if(listBeans.size()>=1){
						tv_searchNum.setVisibility(View.VISIBLE);
						tv_searchNum.setText("共"+listBeans.size()+"个相关客户");
						ll_noneDataView.setVisibility(View.GONE);
						lv_showSearchResult.setVisibility(View.VISIBLE);
					}else{
						tv_searchNum.setVisibility(View.GONE);
						tv_searchNum.setText("");
						ll_noneDataView.setVisibility(View.VISIBLE);
						lv_showSearchResult.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	//适配器方法
	void setupAdapter(){
		// Attaches the adapter only when there are items; otherwise it detaches the list's
		// adapter.
		if(listBeans!=null&&(listBeans.size()>=1)){
			lv_showSearchResult.setAdapter(adapter);
		}else{
			lv_showSearchResult.setAdapter(null);
		}
	}
	
	/**
	 * JSON结果解析  GappUserSearchBean
	 * @param json
	 */
	public void jsonSearchResult(String json){
		JSONObject jsonObject;
		try{
			jsonObject = new JSONObject(json);
			// A missing "custom" or "potential" key throws JSONException, which is only printed,
			// so nothing is added. A missing field inside an entry stops parsing there, and the
			// entries added before it are kept.
			if((jsonObject.getJSONArray("custom").length()==0)&&(jsonObject.getJSONArray("potential").length()==0)){
				Toast.makeText(UserSearchActivity.this, "无相关用户数据", Toast.LENGTH_SHORT).show();
			}else{
				// Custom entries are appended before potential ones, so they come first in the
				// list. Custom entries take the person from "follower", and potential entries from
				// "creater".
				JSONArray custom = jsonObject.getJSONArray("custom");
				for(int i=0;i<custom.length();i++){
					JSONObject object = custom.getJSONObject(i);
					GappUserSearchBean bean = new GappUserSearchBean();
					bean.setClientType("custom");
					bean.setCompany(object.getString("name"));
					bean.setName(object.getString("follower"));
					// The title gets ":  " appended so it reads as a label before the company name
					// in the row.
					bean.setTitle(object.getString("title")+":  ");
					bean.setTime(object.getString("ctime"));
					listBeans.add(bean);
				}
				JSONArray potential = jsonObject.getJSONArray("potential");
				for(int j=0;j<potential.length();j++){
					JSONObject object2 = potential.getJSONObject(j);
					GappUserSearchBean bean = new GappUserSearchBean();
					bean.setClientType("potential");
					bean.setCompany(object2.getString("name"));
					bean.setName(object2.getString("creater"));
					bean.setTitle(object2.getString("title")+":  ");
					bean.setTime(object2.getString("ctime"));
					listBeans.add(bean);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断输入的值是否全是限定词汇 
	 */
	boolean isVocabulary(String text){
		// A linear scan that stops at the first exact, case-sensitive match.
		boolean isvoc = false;
		for(int i=0;i<limitedVocabulary.length;i++){
			if(text.equals(limitedVocabulary[i])){
				isvoc = true;
				break;
			}else{
				isvoc = false;
			}
		}
		return isvoc;
	}
	
	//---------------------------------适配器类-----------------------------------
	/**
	 * item_gappusersearch_listview.xml 布局文件对应适配器
	 */
	class SearchBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns the list size, which is 0 for an empty list.
			return listBeans.size()>=1?listBeans.size():0;
		}
		@Override
		public Object getItem(int position) {
			return listBeans.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				// Inflated without a parent. The ViewHolder constructor stores itself as the
				// view's tag, which is what lets the recycled branch below recover it with getTag.
				convertView= LayoutInflater.from(UserSearchActivity.this).inflate(R.layout.item_gappusersearch_listview,null);
				holder = new ViewHolder(convertView);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Each row reads straight from listBeans by position, so the list must not change
			// between notifyDataSetChanged and layout without another notify.
			holder.tv_title.setText(listBeans.get(position).getTitle());
			holder.tv_nameValues.setText(listBeans.get(position).getName());
			holder.tv_timeValues.setText(listBeans.get(position).getTime());
			holder.tv_titleValues_company.setText(listBeans.get(position).getCompany());
			return convertView;
		}
		
		class ViewHolder{
			private TextView tv_title;
			private TextView tv_nameValues;
			private TextView tv_timeValues;
			private TextView tv_titleValues_company;
			public ViewHolder(View view) {
				tv_nameValues = (TextView)view.findViewById(R.id.tv_nameValues);
				tv_timeValues = (TextView)view.findViewById(R.id.tv_timeValues);
				tv_title = (TextView)view.findViewById(R.id.tv_title);
				tv_titleValues_company = (TextView)view.findViewById(R.id.tv_titleValues_company);
				// Tagging here is required; without it, recycled views would return null from
				// getTag.
				view.setTag(this);
			}
		}
		
	}
	
}
