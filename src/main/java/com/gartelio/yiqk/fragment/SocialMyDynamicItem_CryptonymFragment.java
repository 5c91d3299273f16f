/*
 * Shows the signed-in user's own posts in a pull-to-refresh list and handles deleting and opening
 * them. On first view creation the list is loaded from the local database if it has rows;
 * otherwise it comes from the server. Pulling down replaces the list with the first page, and
 * pulling up appends the next page, using nums as an offset cursor that grows in steps of 8.
 * Deletion asks for confirmation and then posts a request that removes the row. Opening a post
 * starts the detail screen with request code 1, and its result is synced back into the same list
 * entry.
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
import com.gartelio.yiqk.adapter.SocialMyDynamicItem_CryptonymAdapter;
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

public class SocialMyDynamicItem_CryptonymFragment extends Fragment{

	private View view;

	private SocialMyDynamicItem_CryptonymAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private List<SocialEnterBean> listCryptonym;
	/**
	 * Index of the post last opened in the detail screen. onActivityResult writes the returned
	 * like and comment state back to this entry.
	 */
	private int positionPraiseItem;  //点赞item位置
	private String TYPE;
	private Activity socialActivity;

	private MyProgressDialog dialog;  //加载弹窗
	public static final  String TAG = "SocialRealNameFragment";

	public final static String SHOW_CONTENT = "showContent"; //动态详情
	private int sendPosition;
	/**
	 * Offset sent as curid when loading more. Pull-down and refreshData reset it to 8, a non-empty
	 * append adds 8, and an empty append leaves it unchanged.
	 */
	private int nums = 8;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		socialActivity=activity;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onCreateView runs before onStart and always creates the list, so it is non-null here.
		// Re-notifying redraws rows that changed while the fragment was stopped.
		if(!listCryptonym.isEmpty()){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 产生Fragment视图 并设置适配器
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 如果没找到该布局 就创建关联布局
		if (view == null) {
			
			// The inflated view is kept in a field and reused when the fragment's view is
			// recreated. This means the database or network load runs only once per fragment
			// instance.
			view = inflater.inflate(R.layout.fragment_socialmydynamicitme_realname,null);
			initView(view);
			adapter = new SocialMyDynamicItem_CryptonymAdapter(getActivity());
			adapter.cbRepaly(this);
			listCryptonym = new ArrayList<SocialEnterBean>();
			// 如果数据库有数据 别去联网获取数据 从数据库中取出数据
			if (RealNameSQLiteOpenHelper.getHelper(getActivity(),listCryptonym).findAll() != null&& RealNameSQLiteOpenHelper.getHelper(getActivity(),listCryptonym).findAll().size() != 0) {

				listCryptonym =RealNameSQLiteOpenHelper.getHelper(getActivity(),listCryptonym).findAll();
				initSet(listCryptonym);
			} else {
				InitData("","");
			}
		}
		// A cached view may still be attached to the container from the previous onCreateView. It
		// must be detached, or adding it again throws because a view can have only one parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		return view;
	}
	/**
	 * 全部刷新
	 */
	public void refreshData(){
		InitData("","");
		// InitData only queues an asynchronous request, so nums is reset before any response
		// callback can read or change it.
		nums = 8;
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(View view) {
		dialog = new MyProgressDialog(getActivity(), "正在删除，请稍等~");
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.plv_myDynamicRealName);
		
		ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		// BOTH enables pull-down (first page) and pull-up (append) on the same list.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				nums = 8;
				InitData("","");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The type "getmore" makes the success callback append to the list. The current
				// nums becomes the server offset; for example, the first pull-up sends curid "8".
				InitData("getmore",nums + "");
			}
		});
	}

	/**
	 * 初始化适配器
	 */
	public void initSet(List<SocialEnterBean> listCryptonym) {
		adapter.setlistCryptonymBeans(listCryptonym);
		pullToRefreshListView.setAdapter(adapter);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		listCryptonym.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 从服务端获取数据
	 */
	public void InitData(final String type,String num) {
		// Uses the inner service class, which shares the cookie store and, when offline, restores
		// the list and stops the refresh animation instead of sending.
		SocialBaseService service = new SocialBaseService(getActivity());
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("flag", "11");
		params.addBodyParameter("is_nick", "0");
		params.addBodyParameter("uid", Cfg.loadStr(getActivity(), "uid", null));
		params.addBodyParameter("type",type);
		params.addBodyParameter("curid", num);
		
		service.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						if(!responseInfo.result.isEmpty()){
							
							// A non-empty type means an append. Example: nums is 8, the reply
							// parses to 5 posts, nums becomes 16 and the next pull-up sends "16".
							// An empty reply takes nums back to 8 and shows the last-post toast.
							if(!type.isEmpty()){
								nums = nums + 8;
								List<SocialEnterBean> list = getJsonListRealName(responseInfo.result.toString());
								if(list.size() != 0){
									listCryptonym.addAll(list);
								}else if(list.size() == 0){
									nums = nums - 8;
									Toast.makeText(getActivity(), "亲~这是最后一条动态了~", Toast.LENGTH_SHORT).show();
								}
								
								adapter.notifyDataSetChanged();
								pullToRefreshListView.onRefreshComplete();
							}else{
								// Replacing the list on a first-page load: if an adapter already
								// has rows, it is given the new list. Otherwise initSet also
								// attaches the adapter to the list view.
								if(listCryptonym.size() > 0 && listCryptonym != null){
									listCryptonym = getJsonListRealName(responseInfo.result.toString());
									adapter.setlistCryptonymBeans(listCryptonym);
									pullToRefreshListView.onRefreshComplete();
									adapter.notifyDataSetChanged();
									LogUtil.d("刷新内容", responseInfo.result.toString() + "");
								}else{
									listCryptonym = getJsonListRealName(responseInfo.result.toString());
									initSet(listCryptonym);
									pullToRefreshListView.onRefreshComplete();
								}
							}
						
						}else{
							// An empty response body keeps the current list on screen and only
							// stops the refresh animation.
							Toast.makeText(getActivity(), "无法获取数据，请重新加载",Toast.LENGTH_SHORT).show();
							initSet(listCryptonym);
							pullToRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(getActivity(), "网络加载失败，请检查网络",Toast.LENGTH_SHORT).show();
						initSet(listCryptonym);
						pullToRefreshListView.onRefreshComplete();
					}

				});
	}
	
	/**
	 * 删除我的动态切片
	 */
	public void deleteMyDynamicItemValues(final String qwid,final int position) {
		MyDialogTool.showCustomDialog(getActivity(), "是否确定删除这条动态？", new MyDialogTool.DialogCallBack() {

			@Override
			public void setOnConfrimListener() {
				// The delete request is sent only after the user confirms. Cancelling does
				// nothing.
				postHttpDeleteMyDynamic(qwid, position);
			}

			@Override
			public void setOnCancelListener() {
				
			}
		});
	}
	
	/**
	 * 删除我的动态切片
	 */
	public void postHttpDeleteMyDynamic(String qwid,final int position) {
		
		// Uses the plain BaseService rather than the inner subclass, so the offline path here is
		// BaseService's own.
		BaseService service = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("flag", "7");
		params.addBodyParameter("uid", Cfg.loadStr(getActivity(), "uid", null));
		params.addBodyParameter("qwid",qwid);
		
		service.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.closeProgressDialog();
						// The row is removed by the position captured when delete was tapped. The
						// body of the response is not checked; any successful HTTP reply counts as
						// deleted.
						listCryptonym.remove(position);
						adapter.setlistCryptonymBeans(listCryptonym);
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "删除成功",Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						dialog.closeProgressDialog();
						Toast.makeText(getActivity(), "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * 解析从服务器中获取的数据 并转换成List<SocialEnterBean>
	 */
	public List<SocialEnterBean> getJsonListRealName(String results) {

		List<SocialEnterBean> list = new ArrayList<SocialEnterBean>();

		try {
			// A JSONException, for example from a post missing one of these keys, stops parsing.
			// The method then returns the posts parsed before that point, or an empty list if the
			// body is not a JSON array.
			JSONArray array = new JSONArray(results);

			for (int i = 0; i < array.length(); i++) {
				JSONObject objData = array.getJSONObject(i);
				SocialEnterBean bean = new SocialEnterBean();
				
				bean.setQwid(objData.getString("qwid"));
				bean.setUid(objData.getString("uid"));
				bean.setHeadPicture(objData.getString("avatar"));
				bean.setName(objData.getString("name"));
				bean.setMessage(objData.getString("message"));
				bean.setDate(objData.getString("time"));
				bean.setComment_num(objData.getString("comment_num"));
				bean.setIs_like(objData.getString("is_like"));
				bean.setLike_num(objData.getString("like_num"));
				bean.setPname(objData.getString("pname"));
				bean.setEname(objData.getString("ename"));
				bean.setVip(objData.getString("vip"));
				
				// Each post's pic array becomes a list of SocialPics holding only file_real_path.
				JSONArray arrayPics = objData.getJSONArray("pic");
                List<SocialPics> listPics = new ArrayList<SocialPics>();
                String pics = "";
                for(int j = 0;j<arrayPics.length();j++){
                	JSONObject objPics = arrayPics.getJSONObject(j);
					SocialPics picsnews = new SocialPics();
                	picsnews.setPic(objPics.getString("file_real_path"));
                	pics += picsnews.getPic()+",";
                	listPics.add(picsnews);
               }
               bean.setlistPics(listPics);
			   list.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public void transmit(int position){
		sendPosition = position;
	}
	/**
	 * 点击进入详情页面
	 */
	public void initOnClickToDetail(int position,String fragmentStyle) {

		Bundle bundle = new Bundle();
		positionPraiseItem = position;
		// The selected post is passed whole as a Serializable extra, and fragmentStyle travels as
		// "state" to the detail screen.
		bundle.putSerializable(SHOW_CONTENT, listCryptonym.get(position));
		bundle.putString("state", fragmentStyle);

		startActivityForResult(new Intent(getActivity(), SocialDetailsActivity.class).putExtras(bundle), 1);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 1 && data != null){
			String str = data.getStringExtra("praiseState");
			
			if(str != null){
				
				// Equal like states need no counter change. A different state updates is_like and
				// adjusts like_num by one. Example: like_num "5" with returned state "1" becomes
				// "6". Like_num must be an integer string, or parseInt throws.
				if(str.equals(listCryptonym.get(positionPraiseItem).getIs_like())){
					// The praise state is unchanged; the comment sync below still runs.
				}else{
					listCryptonym.get(positionPraiseItem).setIs_like(str); //改变点赞状态
					
					if(str.equals("0")){
						int praise = Integer.parseInt(listCryptonym.get(positionPraiseItem).getLike_num()) - 1;
						listCryptonym.get(positionPraiseItem).setLike_num(praise + "");
					}else if(str.equals("1")){
						int praise = Integer.parseInt(listCryptonym.get(positionPraiseItem).getLike_num()) + 1;
						listCryptonym.get(positionPraiseItem).setLike_num(praise + "");
					}
					
					adapter.notifyDataSetChanged();
				}
				
			}
			//选择动态之后传过来的值
			SocialEnterBean bean = (SocialEnterBean) data.getSerializableExtra("socialRealNameCommentsValues");
			// When the detail screen returns the post, its comment list and comment count replace
			// the ones held for the opened entry.
			if(bean != null){
				
				listCryptonym.get(positionPraiseItem).setListSC(bean.getListSC());
				listCryptonym.get(positionPraiseItem).setComment_num(bean.getComment_num());
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/** 新建一个BaseService 只要post请求  带cookie   BaseService  封装一个service
	 */
	class SocialBaseService extends BaseService{
		public int postCount = 0;
		/**
		 * The client is built with a 5000 ms timeout and, in the constructor, up to 10 retries.
		 * Responses are decoded as GBK, and the cookie store in Info is shared so requests carry
		 * the session.
		 */
		private HttpUtils client = new HttpUtils(5000);
		
		public SocialBaseService(Context context) {
			super(context);
			client.configRequestRetryCount(10);
			client.configResponseTextCharset("GBK");
			client.configCookieStore(Info.cookieStore);
		}
		
		@Override
		public void registerRequest(String url, RequestParams params,RequestCallBack<String> callBack) {
			if (CheckNetwork.isNetworkConnected(getActivity())) {
				
				// The base URL comes from the saved "regUrl" setting, falling back to the login
				// URL string resource, and the given path is appended to it.
				String registerUrl = Cfg.loadStr(getActivity(),"regUrl",getActivity().getResources().getString(R.string.text_login_url));
				client.send(HttpRequest.HttpMethod.POST,registerUrl + url,params,callBack);
			} else {
				// When offline no request is sent, so the callback never runs. The existing list
				// is re-shown and the pull animation is stopped here instead.
				initSet(listCryptonym);
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "无网络连接,请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
