/*
 * Shows the user's apps grouped by category in two linked lists: a left list of category names and
 * a right pinned-section list in which each category header is followed by its apps. getGapp posts
 * one request, orders the returned categories by the number at the start of each key, and flattens
 * them into rightlist, while leftlist and alphaIndexer record each header's name and position.
 * Tapping a name on the left scrolls the right list to that header. Tapping an app opens
 * ClientManageActivity for a result, and a successful result is passed back to this screen's
 * caller together with the chosen app id.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.PinnedSectionListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTaskGappActivity extends BaseActivity{

	/**
	 * View-type codes returned by the adapter. They must stay 0 and 1 because getViewTypeCount
	 * reports two types, and a list view requires each type to be below that count.
	 */
	private int ITEM = 0x00;
	private int SECTION = 0x01;
	private ListView mListView;
	private PinnedSectionListView mSectionListView;
	/**
	 * Category names in display order, backing the left list.
	 */
	private List<String> leftlist;  
	/**
	 * Flattened rows for the right list: each category header bean is followed by that category's
	 * app beans.
	 */
	private List<gappBean> rightlist;  
	/**
	 * Maps a category name to the index of its header in rightlist, so a tap on the left list can
	 * jump the right list there.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private MyTaskPinnerAdapter adapter;
	/**
	 * App id of the last tapped app, kept so onActivityResult can return it to the caller.
	 */
	private String gapp_id;
	private Map<String, Object> map;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask_gapp);
        
        mSectionListView = (PinnedSectionListView) findViewById(R.id.mytask_pinner_gapp_right);  
        mListView = (ListView) findViewById(R.id.mytask_pinner_gapp_left);  
          
        // The containers are created before the request so the success callback can append to
        // them; map is later replaced by the parsed response.
        map = new LinkedHashMap<String, Object>();  
        alphaIndexer = new HashMap<String, Integer>(); 
        leftlist = new ArrayList<String>();  
        rightlist = new ArrayList<gappBean>();  
          
        //加载数据  
        getGapp();  
    }

    /**
     * One row of the right list. type says whether it is a category header, which fills tname and
     * tid, or an app, which fills pic, id, name and gappid.
     */
    class gappBean implements Serializable {private static final long serialVersionUID = 1L; 
    	public int type;//类型  
		private String tname = "";
		private String pic = "";
		private String name = "";
		private String gappid = "";
		private String tid = "";
		private String id = "";
    }
      
    /**获取所有的app*/  
    private void getGapp(){  
    	 BaseService baseService = new BaseService(this);
		 RequestParams p = new RequestParams();
		 p.addBodyParameter("flag", "5");
		 p.addBodyParameter("host", Cfg.loadStr(MyTaskGappActivity.this, "host", null));
		 // Posts flag 5 and the stored host. The handling below expects a JSON object whose values
		 // are categories, each with tname, tid and an app array.
		 baseService.executePostRequest("/app/task/a/data.php", p, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("map", responseInfo.result);
				LogUtil.e("host", "host == "+Cfg.loadStr(MyTaskGappActivity.this, "host", null));
				map = (Map<String, Object>) JSON.parse(responseInfo.result);
				// sortMapByKey returns null for an empty response, which skips the loop and leaves
				// both lists empty.
				map = sortMapByKey(map);
				if (map != null) {
					for(Object s : map.values()){
						// Each value is turned back into a string and parsed again so its fields
						// can be read as a JSONObject.
						JSONObject obj = JSONObject.parseObject(s.toString());
						gappBean bean = new gappBean();
						bean.type = SECTION;  
						bean.tname = obj.getString("tname");
						bean.tid = obj.getString("tid");
						JSONArray appArr = JSON.parseArray(obj.getString("app"));
						leftlist.add(bean.tname);
						rightlist.add(bean);
						// The header's index is its position right after being added. For example,
						// a first category with three apps puts its header at 0, and the next
						// header lands at 4.
						alphaIndexer.put(bean.tname, rightlist.size()-1);
						for (int i = 0; i < appArr.size(); i++) {
							rightlist.add(getBean(appArr.getJSONObject(i).toString()));
						}
					}
				}
				// The adapters are built only after the lists are filled; after an empty response
				// they show empty lists.
				adapter = new MyTaskPinnerAdapter();  
		        mSectionListView.setAdapter(adapter);  
		        mSectionListView.setOnItemClickListener(rightOnClick);  
		        mSectionListView.setOnScrollListener(rightScrollListener);
		          
		        //设置左侧分组列表  
		        mListView.setAdapter(new ArrayAdapter<String>(MyTaskGappActivity.this,  
		                android.R.layout.simple_spinner_dropdown_item, leftlist.toArray(new String[leftlist.size()])));   
		        
		        mListView.setOnItemClickListener(leftOnClick);  
		          
				// Closes the dialog opened in onStart. On failure the dialog is also closed, but
				// no adapters are set.
				dialog.closeProgressDialog();
			}
			
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
			}
		});
    }
      
    //重写适配器，用来利用类型显示不同样式  
    class MyTaskPinnerAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{  
  
        /**
         * Rows come straight from rightlist, so the count and items reflect whatever getGapp has
         * put there.
         */
        public int getCount() {  
            return rightlist.size();  
        }  

        public gappBean getItem(int position) {  
            return rightlist.get(position);  
        }  

        public long getItemId(int position) {  
            return position;  
        }  
  
        //返回对应位置item的样式类型，主要作用是判断数据信息是item显示还是section显示  
        @Override  
        public int getItemViewType(int position) {  
            // Returns 0 for app rows and 1 for header rows.
            gappBean story = getItem(position);  
            return story.type;  
        }  
  
        //section类型的item固定在顶部  
        @Override  
        public boolean isItemViewTypePinned(int viewType) {  
            // Only header rows stay pinned at the top while scrolling.
            return viewType == SECTION;  
        }  
  
        //样式类型数量  
        @Override  
        public int getViewTypeCount() {  
            return 2;  
        }  
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            ViewHolder holder = null;  
          
            // Both row types share one layout, so a recycled view may come from either type. The
            // holder caches the child lookups.
            if (convertView == null) {  
                holder = new ViewHolder();  
                convertView = View.inflate(MyTaskGappActivity.this, R.layout.item_mytask_gapp, null);  
                
                holder.layout = (LinearLayout) convertView  
                        .findViewById(R.id.mytask_gapp_ll);  
                  
                holder.icon = (ImageView) convertView  
                        .findViewById(R.id.mytask_gapp_icon);  
                  
                holder.name = (TextView) convertView  
                        .findViewById(R.id.mytask_gapp_name);  
                  
                convertView.setTag(holder);  
            } else {  
                holder = (ViewHolder) convertView.getTag();  
            }  
              
            //根据对应的样式值来加载具体的样式和做相关赋值处理  
            gappBean story = rightlist.get(position);  
            // Each branch sets visibility and background explicitly, so a recycled header row
            // never keeps app styling and vice versa.
            if (story.type == SECTION) {//SECTION类型的隐藏图片显示标题，并设置背景色  
                holder.icon.setVisibility(View.GONE);  
                holder.name.setText(story.tname);  
                  
                holder.layout.setBackgroundColor(getResources().getColor(  
                        R.color.backgroundColor));  
            } else {//item类型显示图片和名称  
                holder.icon.setVisibility(View.VISIBLE);  
                UtilsTool.imageload(MyTaskGappActivity.this, holder.icon, story.pic);
                holder.name.setText(story.name);
                  
                holder.layout.setBackgroundColor(getResources().getColor(  
                        R.color.white));   
            }  
  
  
            return convertView;  
        }  
  
    }  
      
    //容器  
    class ViewHolder {  
        ImageView icon;
        TextView name;
        LinearLayout layout;
    }  
      
    //右侧列表滚动监听  
    AbsListView.OnScrollListener rightScrollListener  = new AbsListView.OnScrollListener(){  
        @Override  
        public void onScrollStateChanged(AbsListView view, int scrollState) {
  
        }  
          
        @Override  
        public void onScroll(AbsListView view, int firstVisibleItem,  
                int visibleItemCount, int totalItemCount) {  
              
        }  
          
    };
    //左侧列表item点击事件处理  
    AdapterView.OnItemClickListener leftOnClick = new AdapterView.OnItemClickListener(){  
  
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) {  
        	//高亮点击的分组，并将右侧列表切换到对应位置  
        	for (int i = 0; i < mListView.getChildCount(); i++) {         
    			// Only visible rows exist as children, so child i stands for adapter position i
    			// plus the first visible position. The tapped row turns white and the others turn
    			// transparent.
    			if (i + mListView.getFirstVisiblePosition() == position) {         
    				mListView.getChildAt(i).setBackgroundColor(Color.rgb(255, 255, 255));              
    			} else {         
    				mListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);           
    			}         
    		}
            String selItem = (String)parent.getAdapter().getItem(position);    
            // Looks up the header index recorded in getGapp for the tapped name and scrolls the
            // right list there.
            int section = alphaIndexer.get(selItem);    
            mSectionListView.setSelection(section);    
        }  
          
    };
    AdapterView.OnItemClickListener rightOnClick = new AdapterView.OnItemClickListener(){  
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            //获取当前选中的数据选项  
            gappBean story = (gappBean)parent.getAdapter().getItem(position);  
            // Header rows are ignored; only app rows open the client screen.
            if(story.type==ITEM){
            	gapp_id = story.gappid;
            	Intent intent = new Intent(MyTaskGappActivity.this, ClientManageActivity.class);
            	intent.putExtra("gapp_url", story.gappid);
            	intent.putExtra("title", story.name);
            	intent.putExtra("aflag", true);
            	intent.putExtra("mytask", true);
            	// Request code 6 is the one onActivityResult checks for.
            	startActivityForResult(intent, 6);
            }
            
        }  
    };
    
     
     // 获得按键前缀数字排序好的map
    public Map<String, Object> sortMapByKey(Map<String, Object> oriMap) {
        // Returns null rather than an empty map for null or empty input, which is why the caller
        // checks for null.
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        // Keys are ordered by their leading number, so "2a" comes before "10b" because 2 < 10,
        // although plain string order would put "10b" first. Keys with equal prefixes, including
        // keys without digits (both 0), compare as equal, and the TreeMap keeps a single entry for
        // them.
        Map<String, Object> sortedMap = new TreeMap<String, Object>(
                new Comparator<String>() {
                    public int compare(String key1, String key2) {
                        int intKey1 = 0, intKey2 = 0;
                        try{
                        	intKey1 = getInt(key1);
                        	intKey2 = getInt(key2);
                        }catch(Exception e){
                        	intKey1 = 0;
                        }
                        return intKey1 - intKey2;
                    }
                });
        sortedMap.putAll(oriMap);
        return sortedMap;
    }
	
    /**
     * Reads the digits at the start of str: "12abc" gives 12 and "abc" gives 0. A digit run too
     * large for int throws NumberFormatException, which is caught here and also yields 0.
     */
    private int getInt(String str) {
    	int int1 = 0;
    	try {
    	    Pattern p = Pattern.compile("^\\d+");
    	    Matcher m = p.matcher(str);
    	    if (m.find()) {
    	      int1 = Integer.valueOf(m.group());
    	    }
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return int1;
	}
     
    /**
     * Builds an app row from one element of a category's app array.
     */
    private gappBean getBean(String json){
    	gappBean bean = new gappBean();
    	JSONObject object = JSON.parseObject(json);
    	bean.type = ITEM;
    	bean.pic = object.getString("pic");
        bean.id = object.getString("id");
        bean.name = object.getString("name");
        bean.gappid = object.getString("gappid");
        
        return bean;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Runs only when ClientManageActivity, started with code 6, returns OK. The caller then
    	// receives the remembered app id plus the did extra from that result, and this screen
    	// closes.
    	if(resultCode == RESULT_OK && requestCode == 6){
			Intent intent = new Intent();
			intent.putExtra("gapp_id", gapp_id);
			intent.putExtra("did", data.getStringExtra("did"));
			setResult(RESULT_OK, intent);
			AppManager.getAppManager().finishActivity(this);
    	}
    }
}
