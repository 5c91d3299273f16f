/*
 * Shows the user's own real-name posts in a pull-to-refresh list. On first creation it fills the
 * list from the local SQLite helper, or from a POST request whose JSON array is parsed into
 * SocialEnterBean objects. Pull-down and refreshData reload the first page with an empty type and
 * num; pull-up sends "getmore" with the nums counter and appends the results. Deleting runs a
 * confirm dialog, then a delete request, then removal by position. Opening an item starts the
 * details screen with request code 1, and onActivityResult writes the returned like state, like
 * count and comments back into the item remembered in positionPraiseItem.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.SocialMyDynamicItem_RealNameAdapter;
import com.gartelio.yiqk.content.SocialDetailsActivity;
import com.gartelio.yiqk.database.RealNameSQLiteOpenHelper;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.CheckNetwork;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的动态——实名Item 
 */
public class SocialMyDynamicItem_RealNameFragment extends Fragment {

	/**
	 * Bundle key under which the tapped bean is handed to SocialDetailsActivity.
	 */
	public static final String SHOW_CONTENT = "showContent";
	public static final String TAG = "SocialRealNameFragment";
	
	private View view;
	private PullToRefreshListView pullToRefreshListView;
	private Activity socialActivity;
	
	private SocialMyDynamicItem_RealNameAdapter adapter;//实名动态适配器
	private List<SocialEnterBean> listNameBeans;
	
	private int sendPosition;//传入的条目位置
	/**
	 * Set in initOnClickToDetail and read in onActivityResult, so the result is applied to the
	 * item that was opened.
	 */
	private int positionPraiseItem;//标记改变的点赞评论数的条目位置
	//加载条目计数
	private int nums = 8;
	/**
	 * Progress dialog shown only while a delete request is running; its text is set once in
	 * initView.
	 */
	private MyProgressDialog dialog;
	
	@Override
	public void onAttach(Activity activity) {
		socialActivity = activity;
		super.onAttach(activity);
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		// listNameBeans and adapter are created in onCreateView, so this relies on the view having
		// been built before onStart.
		if(!listNameBeans.isEmpty()){
			adapter.notifyDataSetChanged();
		}
	}
	/*
	 * 初始化加载视图Fragment
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is kept in a field, so the list and its data are built once and reused
		// when the fragment's view is created again.
		if(view == null){
			//将xml布局转化为View对象
			view = inflater.inflate(R.layout.fragment_socialmydynamicitme_realname, null);
			initView(view);
			adapter = new SocialMyDynamicItem_RealNameAdapter(getActivity(),"MYDYNAMIC_REALNAME");
			adapter.cbRepaly(this);
			listNameBeans = new ArrayList<SocialEnterBean>();
			// findAll is called up to three times here; cached rows are shown if there are any,
			// otherwise the first page is requested with empty type and num.
			if(RealNameSQLiteOpenHelper.getHelper(getActivity(),
					listNameBeans).findAll()==null||
					RealNameSQLiteOpenHelper.getHelper(getActivity(),
							listNameBeans).findAll().size()==0){
				InitData("","");						
			}else{
				listNameBeans=RealNameSQLiteOpenHelper.getHelper(getActivity(),
						listNameBeans).findAll();
				initSet(listNameBeans);
			}
			
		}
			// A reused view may still be attached to its old container, and Android refuses to add
			// a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		
		return view;
	}
	
	/*
	 * 刷新动态
	 */
	public void refreshData() {
		// The request is asynchronous, so nums is back to 8 before its callback runs; the callback
		// only changes nums when type is non-empty.
		InitData("","");
		nums=8;		
	}
	
	/*
	 * 视图初始化
	 */
	public void initView(View view){
		dialog = new MyProgressDialog(getActivity(), "正在删除，请稍等~");
		pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.plv_myDynamicRealName);//加载视图赋值
		//下拉刷新上拉加载更多
		ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时,显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads more.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		//刷新监听
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting here means the next pull-up sends curid "8".
				nums=8;//重新复原计数
				InitData("","");
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// nums is sent as curid: after the first page it is 8, a non-empty reply raises it
				// to 16, and an empty reply leaves it at 8.
				InitData("getmore",nums+"");	//上拉刷新解析下一个界面的动态值
			}
		});
	}
	/*
	 * 实名动态数据初始化
	 */
	public void initSet(List<SocialEnterBean> listNameBeans){
			adapter.setListNameBeans(listNameBeans);
			pullToRefreshListView.setAdapter(adapter);
						
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		listNameBeans.clear();
		adapter.notifyDataSetChanged();
	}
	
	/*
	 * 上拉下拉以更新数据定义
	 */
	public void InitData(final String type,String num){
		
		// The inner SocialBaseService is used so that when there is no network the list and
		// refresh indicator are still reset.
		SocialBaseService baseService = new SocialBaseService(
				getActivity());
		RequestParams params= new RequestParams();
		
		//提交请求参数
		params.addBodyParameter("flag", "11");
		// flag 11 and is_nick 1 select this list for the stored uid; type and curid stay empty for
		// a first-page load.
		params.addBodyParameter("is_nick", "1");
		params.addBodyParameter("uid", Cfg.loadStr(getActivity(), "uid", null));
		params.addBodyParameter("type",type);
		params.addBodyParameter("curid", num);
		baseService.registerRequest("/app/qwechat/a/qwechat.php?",params,
  				 				new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body is treated like a failed load: a toast is shown and the current
				// list is kept.
				if(!responseInfo.result.isEmpty()){
					
						// A non-empty type marks a load-more reply, whose items are appended to
						// the existing list.
						if(!type.isEmpty()){								
							// nums is raised before parsing and taken back when nothing comes
							// back. A parse error also yields an empty list, so it takes the same
							// rollback and "last post" toast.
							nums=nums+8;
							List<SocialEnterBean> list = getJsonListRealName(responseInfo.result.toString());
							if(list.size()!=0){
								listNameBeans.addAll(list);
							}else if(list.size()==0){
								nums=nums-8;
								Toast.makeText(getActivity(), "亲~这是最后一条动态了~", Toast.LENGTH_SHORT).show();
							}						
							adapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
						}else{
							
							
								// If items are already shown, the parsed page replaces them in the
								// adapter. Otherwise initSet also attaches the adapter to the list
								// view.
								if(listNameBeans.size()>0&&listNameBeans!=null){
									listNameBeans=getJsonListRealName(responseInfo.result.toString());
									adapter.setListNameBeans(listNameBeans);	
									pullToRefreshListView.onRefreshComplete();	
									adapter.notifyDataSetChanged();
									LogUtil.d("刷新内容", responseInfo.result.toString()+"");
								}else{
									listNameBeans=getJsonListRealName(responseInfo.result.toString());
									initSet(listNameBeans);	
									pullToRefreshListView.onRefreshComplete();
								}								
						}
				}else{
					// Failure paths still call initSet, so the list view has an adapter holding
					// the current items, and they stop the refresh animation.
					Toast.makeText(getActivity(), "无法获取数据，请重新加载", Toast.LENGTH_SHORT).show();
					initSet(listNameBeans);
					pullToRefreshListView.onRefreshComplete();
				}				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getActivity(), "网络加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				initSet(listNameBeans);
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}
	
	
	/*
	 * 自定义注册动态请求
	 */
	class SocialBaseService extends BaseService{

        private HttpUtils client;
        public int postCount = 0;

        public SocialBaseService(Context context) {
        	 
				super(context);
				// 5000 ms timeout, up to 10 retries, GBK-decoded responses and the shared
				// Info.cookieStore, so requests carry the stored session cookies.
				client = new HttpUtils(5000);
				client.configRequestRetryCount(10);
				client.configResponseTextCharset("GBK");
				client.configCookieStore(Info.cookieStore);
        }


        @Override
        public void registerRequest(String urlStr, RequestParams params, RequestCallBack<String> requestCallBack) {
    		if (CheckNetwork.isNetworkConnected(getActivity()) == true) {
    			// The base URL comes from the saved "regUrl" preference, falling back to the login
    			// URL string resource; the path is appended to it.
    			String regUrl = Cfg.loadStr(getActivity(), "regUrl", getActivity()
    					.getResources().getString(R.string.text_login_url)); 
    			
    			client.send(HttpRequest.HttpMethod.POST, regUrl + urlStr, params,requestCallBack);
    			
    		} else {
    			// No request is sent offline, so no callback will run; this branch does the
    			// cleanup that onFailure would do.
    			initSet(listNameBeans);
    			pullToRefreshListView.onRefreshComplete();
    			Toast.makeText(getActivity(), "无网络连接,请稍后重试!",
    					Toast.LENGTH_SHORT).show();
    		}
    	}
	}	

	/*
	 * 确认删除动态
	 */
	public void deleteMyDynamicItemValues(final String qwid, final int position){
		
		// The delete request is sent only on confirm; cancel does nothing.
		MyDialogTool.showCustomDialog(getActivity(), "是否确定删除这条动态？", new MyDialogTool.DialogCallBack() {
			
			@Override
			public void setOnConfrimListener() {
				
				postHttpDeleteMyDynamic(qwid,position);
			}
			
			@Override
			public void setOnCancelListener() {
				
			}
		});
	}
		
	/*
	 * 请求删除这条动态
	 */
	public void postHttpDeleteMyDynamic(String qwid,final int position){
		    BaseService service=new BaseService(getActivity());
		    RequestParams params=new RequestParams();
		    // flag 7 with the user's uid and the post's qwid asks the server to delete that post.
		    params.addBodyParameter("flag", "7");
		    params.addBodyParameter("uid", Cfg.loadStr(getActivity(), "uid", null));
		    params.addBodyParameter("qwid", qwid);
		    service.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					
					dialog.showProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					dialog.closeProgressDialog();
					
					// Success removes the item at the position captured when the dialog opened;
					// the response body is not read.
					listNameBeans.remove(position);
					adapter.setListNameBeans(listNameBeans);
					adapter.notifyDataSetChanged();

					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.closeProgressDialog();
					Toast.makeText(getActivity(), "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
					
				}
			});
	}
	
	/*
	 * 解析实名JSON数据
	 */
	public List<SocialEnterBean> getJsonListRealName(String results){
		// Each array element becomes one bean. A missing key or non-array text throws
		// JSONException, which is caught, and the items fully parsed before it are returned.
		List<SocialEnterBean>list = new ArrayList<SocialEnterBean>();
		try {
			//解析对象
			JSONArray array = new JSONArray(results);
			//获取第第几个条目内容
			for (int i = 0; i < array.length(); i++) {
				//解析小条目对象
				JSONObject objData = array.getJSONObject(i);
				//实例化存储实体Bean类
				SocialEnterBean realNameBean = new SocialEnterBean();
				
				realNameBean.setQwid(objData.getString("qwid"));
				realNameBean.setUid(objData.getString("uid"));
				realNameBean.setHeadPicture(objData.getString("avatar"));
				realNameBean.setName(objData.getString("name"));
				realNameBean.setMessage(objData.getString("message"));
				realNameBean.setDate(objData.getString("time"));
				realNameBean.setComment_num(objData.getString("comment_num"));
				realNameBean.setIs_like(objData.getString("is_like"));
				realNameBean.setLike_num(objData.getString("like_num"));
				realNameBean.setPname(objData.getString("pname"));
				realNameBean.setEname(objData.getString("ename"));	
				realNameBean.setVip(objData.getString("vip"));
				
				//动态图片
				 JSONArray arrayPics = objData.getJSONArray("pic");
				 List<SocialPics> listPics=new ArrayList<SocialPics>();		 
				 String pics = "";
				 //获取第第几个条目内容
				for (int j = 0; j < arrayPics.length(); j++) {
					//解析小条目对象
					JSONObject objPics = arrayPics.getJSONObject(j);
					SocialPics realNamePics = new SocialPics();
					realNamePics.setPic(objPics.getString("file_real_path"));	
					pics+=realNamePics.getPic()+",";//逗号链接字符串
					
					//存储图片JavaBean
					listPics.add(realNamePics);								
				}
					realNameBean.setlistPics(listPics);
					// 填充数据				
					list.add(realNameBean);
				}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
	/*
	 * 记录传入的条目位置
	 */
	public void transmit(int position){
		
		sendPosition = position;
	}


	/*
	 * 详情界面
	 */
	public void initOnClickToDetail(int position, String fragmentStyle) {
		
		
		Bundle bundle = new Bundle();
		
		positionPraiseItem = position;
		// The whole bean goes to the details screen, together with fragmentStyle under "state";
		// request code 1 is matched in onActivityResult.
		bundle.putSerializable(SHOW_CONTENT, listNameBeans.get(position));
		
		bundle.putString("state", fragmentStyle);
		
		startActivityForResult(new Intent(getActivity(), SocialDetailsActivity.class).putExtras(bundle), 1);
		
	}
	/*
	 * 传递回来的评论与点赞数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The like state is applied only when it differs from the stored one. For example, is_like
		// "0" with like_num "5" and a returned "1" gives is_like "1" and like_num "6"; a returned
		// "0" subtracts one.
		if(requestCode==1){
			
			//点赞状态
			String str = data.getStringExtra("praiseState");
		     if(str!=null&&!str.equals(listNameBeans.get(positionPraiseItem).getIs_like())){	    	 
		    	 
		    	 listNameBeans.get(positionPraiseItem).setIs_like(str);
		    	 
		    	 if(str.equals("0")){
		    		 int praise=Integer.parseInt(listNameBeans.get(positionPraiseItem).getLike_num())-1;
		    		 listNameBeans.get(positionPraiseItem).setLike_num(praise+"");
		    		 
		    	 }else if(str.equals("1")){
		    		 int praise=Integer.parseInt(listNameBeans.get(positionPraiseItem).getLike_num())+1;
		    		 listNameBeans.get(positionPraiseItem).setLike_num(praise+"");
		    		
		    	 }
		    	 adapter.notifyDataSetChanged();
		     }
		     
		    // When the details screen returns a bean, its comment list and comment count replace
		    // those of the opened item.
		    SocialEnterBean enterBean = (SocialEnterBean)data.getSerializableExtra("socialRealNameCommentsValues");
		    if(enterBean!=null){
		    	listNameBeans.get(positionPraiseItem).setListSC(enterBean.getListSC());
		    	listNameBeans.get(positionPraiseItem).setComment_num(enterBean.getComment_num());
		    	adapter.notifyDataSetChanged();
		    }
		}
	
}
}
