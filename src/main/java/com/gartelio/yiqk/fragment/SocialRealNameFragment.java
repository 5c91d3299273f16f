/*
 * Shows a pull-to-refresh list of posts, each with pictures, comments and likes, and keeps that
 * list in step with the server and with the details screen. onCreateView fills listNameBeans from
 * RealNameSQLiteOpenHelper's findAll, or fetches the first page through InitData when that returns
 * nothing. InitData posts through the inner SocialBaseService and parses the reply with
 * getJsonListRealName, then replaces or appends to listNameBeans depending on the request type.
 * The adapter is handed this fragment, and replies (transmit, then sendReview), likes (sendPraise)
 * and detail views (initOnClickToDetail, then onActivityResult) all edit the shared listNameBeans
 * by index and then notify the adapter.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.Social_RealNameAdapter;
import com.gartelio.yiqk.content.SocialDetailsActivity;
import com.gartelio.yiqk.database.RealNameSQLiteOpenHelper;
import com.gartelio.yiqk.model.SocialComments;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.model.SocialPraisePeople;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.CheckNetwork;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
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

/**
 * 通讯（实名圈）
 *
 */
public class SocialRealNameFragment extends Fragment {
	public static final String TAG = "SocialRealNameFragment";
	/**
	 * Bundle key under which initOnClickToDetail passes the selected post to
	 * SocialDetailsActivity.
	 */
	public static final String SHOW_CONTENT = "showContent";
	private RelativeLayout reviewContainer;// 回复容器
	private EditText et_replay;// 回复内容
	private TextView tv_sendReview;// 发回复
	private PullToRefreshListView pullToRefreshListView;
	private Social_RealNameAdapter adapter;
	private List<SocialEnterBean> listNameBeans;// 数据源
	private View view;// 用来加载布局
	private Activity socialActivity;// 接收碎片所属的活动
	private RelativeLayout relat_alpha;// 回复时遮盖层
	private MyProgressDialog dialog;
	private String strValues;// 回复内容

	/**
	 * Paging cursor sent as "curid" on "getmore" requests. It starts at 8, grows by 8 after each
	 * non-empty page and is reset to 8 on refresh. For example, the first pull-up sends "8" and,
	 * if posts come back, the next one sends "16".
	 */
	private int nums = 8;// 分页（滑动）
	/**
	 * Index into listNameBeans of the post being replied to; set by transmit and read when the
	 * send button is tapped.
	 */
	private int sendPosition;// 区分回复哪一条
	/**
	 * First visible row and one past the last visible row, updated on every scroll. For example,
	 * firstVisibleItem 3 with 5 visible rows gives 3 and 8.
	 */
	private int start_index, end_index;// 可见的区域头和尾下标（滑动时）
	/**
	 * Row opened in the details screen, kept so onActivityResult knows which post to update.
	 */
	private int positionPraiseItem;// 区分点赞哪一个Item

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because the adapter constructor takes the owning activity as well as a context.
		socialActivity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// listNameBeans is created in onCreateView, which runs before onStart, so it is not null
		// here; rows are redrawn in case post data changed while the fragment was away.
		if (!listNameBeans.isEmpty()) {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and loaded only once, so the list, cursor and adapter survive
		// later onCreateView calls on the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_social_realname, null);
			initView(view);
			dialog = new MyProgressDialog(getActivity(), "正在加载");
			adapter = new Social_RealNameAdapter(getActivity(), socialActivity);
			adapter.cbRepaly(this);// 注册碎片，调用碎片中的方法
			// Must exist before the helper calls below, because the list is passed into getHelper.
			listNameBeans = new ArrayList<SocialEnterBean>();

			// 查询数据，判断数据库有没有数据
			if (RealNameSQLiteOpenHelper.getHelper(getActivity(), listNameBeans).findAll() == null
					|| RealNameSQLiteOpenHelper.getHelper(getActivity(), listNameBeans).findAll().size() == 0) {
				// An empty type means a full first-page load rather than "getmore".
				InitData(view, "", "");
			} else {
				// 从数据库中加载数据
				listNameBeans = RealNameSQLiteOpenHelper.getHelper(getActivity(), listNameBeans).findAll();
				initSet(listNameBeans);
			}
		}
		// A View can have only one parent, so the reused view is detached from its previous
		// container before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 手动刷新
	 */
	public void refreshData() {
		// InitData is asynchronous, so the cursor is reset here before the reply arrives.
		InitData(view, "", "");
		nums = 8;
	}

	/**
	 * 初始化
	 */
	public void initView(final View view) {
		tv_sendReview = (TextView) view.findViewById(R.id.tv_sendReview);
		et_replay = (EditText) view.findViewById(R.id.et_replay);
		reviewContainer = (RelativeLayout) view.findViewById(R.id.reviewContainer);
		relat_alpha = (RelativeLayout) view.findViewById(R.id.relat_alpha);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.plv_realName);
		// Only the pull-from-start indicator gets these labels.
		ILoadingLayout layout = pullToRefreshListView.getLoadingLayoutProxy(true, false);
		layout.setPullLabel("下拉刷新...");
		layout.setRefreshingLabel("正在载入...");
		layout.setReleaseLabel("放开刷新...");
		// Pulling down reloads from the start; pulling up asks for the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置上下拉

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting first means the next "getmore" after this refresh starts again at 8.
				nums = 8;
				InitData(view, "", "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				InitData(null, "getmore", nums + "");
			}
		});

		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stopping at the last row also loads the next page, so paging works without the
				// pull-up gesture.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					InitData(null, "getmore", nums + "");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;

			}
		});

		// 发送回复
		tv_sendReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the index set earlier through transmit; the request reads listNameBeans at
				// that index.
				sendReview(et_replay, getActivity(), sendPosition);
			}
		});

		// 显示/隐藏回复框
		relat_alpha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initReplay();
			}
		});
	}

	/**
	 * 设置数据
	 */
	public void initSet(List<SocialEnterBean> listNameBeans) {
		// Gives the adapter the current list reference and rebinds it, so this is called whenever
		// listNameBeans is replaced by a new object.
		adapter.setListNameBeans(listNameBeans);// 适配器是用来显示数据源中listView对应条目的东西的
		pullToRefreshListView.setAdapter(adapter);
	}

	/**
	 * 回复
	 */
	public void initReplay() {
		// Toggles the reply box: when it is GONE it shows the overlay and box and opens the
		// keyboard; when it is VISIBLE it hides both and closes the keyboard. Any other visibility
		// does nothing.
		if (reviewContainer.getVisibility() == View.GONE) {
			relat_alpha.setVisibility(View.VISIBLE);
			reviewContainer.setVisibility(View.VISIBLE);
			// Raises the box above the semi-transparent overlay so that the overlay does not take
			// its touches.
			reviewContainer.bringToFront();
			et_replay.setFocusable(true);// 获取焦点
			et_replay.setFocusableInTouchMode(true);// 编辑状态下
			et_replay.requestFocus();

			// 手动弹出输入法
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden at this point, so toggling it shows it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		} else if (reviewContainer.getVisibility() == View.VISIBLE) {// 隐藏回复
			reviewContainer.setVisibility(View.GONE);
			relat_alpha.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_replay.getWindowToken(), 0);
		}
	}

	/**
	 * 初始化数据 @param type @param num 集合个数（分页）
	 */
	public void InitData(View view, final String type, final String num) {
		// Posts flag "1" with the stored host and uid. An empty type with empty curid asks for the
		// first page; "getmore" with curid set to the current cursor asks for the page after it.
		SocialBaseService baseService = new SocialBaseService(getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("is_nick", 1 + "");
		params.addBodyParameter("host", Cfg.loadStr(getActivity(), "host", null));
		params.addBodyParameter("uid", Cfg.loadStr(getActivity(), "uid", null));
		params.addBodyParameter("type", type);
		params.addBodyParameter("curid", num);
		baseService.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				// An empty body is treated as a failure: it shows a toast and rebinds the existing
				// list.
				if (!result.result.isEmpty()) {
					// Paging branch: the cursor is advanced first and rolled back if the page is
					// empty. For example, 16 becomes 24, and an empty reply brings it back to 16
					// with an end-of-list toast.
					if (!type.isEmpty()) {
						nums += 8;
						// 添加到集合
						List<SocialEnterBean> list = getJsonListRealName(result.result.toString());
						if (list.size() != 0) {
							listNameBeans.addAll(list);
						} else if (list.size() == 0) {// 服务端返回的是空的
							nums -= 8;
							Toast.makeText(getActivity(), "亲~这是最后一条动态了~", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						pullToRefreshListView.onRefreshComplete();
					} else {
						// Refresh branch: a populated list is replaced and handed to the existing
						// adapter; an empty one needs initSet to attach the adapter for the first
						// time.
						if (listNameBeans.size() > 0 && listNameBeans != null) {
							// 请求新数据，刷新界面
							listNameBeans = getJsonListRealName(result.result.toString());
							adapter.setListNameBeans(listNameBeans);
							pullToRefreshListView.onRefreshComplete();
							adapter.notifyDataSetChanged();
							LogUtil.d("刷新内容", result.result.toString());
						} else {
							listNameBeans = getJsonListRealName(result.result.toString());
							initSet(listNameBeans);
							pullToRefreshListView.onRefreshComplete();
						}
					}
				} else {
					Toast.makeText(getActivity(), "无法获取数据，请重新加载", Toast.LENGTH_SHORT).show();
					initSet(listNameBeans);
					pullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// Rebinding the current list and ending the refresh keeps the old rows and stops
				// the spinner.
				Toast.makeText(getActivity(), "网络加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				initSet(listNameBeans);
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 解析json,返回对象list
	 */
	public List<SocialEnterBean> getJsonListRealName(String results) {
		// Expects a JSON array of posts, each with nested "pic", "comment" and "like" arrays. A
		// missing key or a wrong type throws JSONException, which is caught. Each post is added
		// only after all its parts have parsed, so the result holds the posts that parsed fully
		// before the failure.
		SocialEnterBean realNameBean = null;
		SocialComments comments = null;
		SocialPraisePeople praisePeople = null;
		SocialPics realNamePics = null;
		List<SocialEnterBean> list = new ArrayList<SocialEnterBean>();
		try {
			JSONArray array = new JSONArray(results);
			for (int i = 0; i < array.length(); i++) {
				JSONObject objData = array.getJSONObject(i);
				realNameBean = new SocialEnterBean();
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

				// 解析图片
				JSONArray arrayPics = objData.getJSONArray("pic");
				List<SocialPics> listPics = new ArrayList<SocialPics>();
				String pics = "";
				for (int j = 0; j < arrayPics.length(); j++) {
					JSONObject objPics = arrayPics.getJSONObject(j);
					realNamePics = new SocialPics();
					realNamePics.setPic(objPics.getString("file_real_path"));
					pics += realNamePics.getPic() + ",";
					listPics.add(realNamePics);
				}

				// 图片
				realNameBean.setlistPics(listPics);

				// 解析评论
				JSONArray arrayComment = objData.getJSONArray("comment");
				List<SocialComments> listComments = new ArrayList<SocialComments>();
				for (int j = 0; j < arrayComment.length(); j++) {
					JSONObject objComment = arrayComment.getJSONObject(j);
					comments = new SocialComments();
					comments.setUid(objComment.getString("uid"));
					comments.setQwid(objComment.getString("qwid"));
					comments.setCid(objComment.getString("cid"));
					comments.setName(objComment.getString("name"));
					comments.setAvatar(objComment.getString("avatar"));
					comments.setMessage(objComment.getString("message"));
					comments.setTime(objComment.getString("time"));
					comments.setReplay(objComment.getString("reply"));
					listComments.add(comments);
				}

				// 评论
				realNameBean.setListSC(listComments);

				// 解析点赞
				JSONArray arraySPP = objData.getJSONArray("like");
				List<SocialPraisePeople> listSPP = new ArrayList<SocialPraisePeople>();
				for (int j = 0; j < arraySPP.length(); j++) {
					JSONObject objSPP = arraySPP.getJSONObject(j);
					praisePeople = new SocialPraisePeople();
					praisePeople.setUid(objSPP.getString("uid"));
					praisePeople.setName(objSPP.getString("name"));
					praisePeople.setAvatar(objSPP.getString("avatar"));
					listSPP.add(praisePeople);
				}

				// 点赞
				realNameBean.setlistSPP(listSPP);
				list.add(realNameBean);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 接受参数，区分是回复哪条 */
	public void transmit(int position) {
		// Called with the row index before the reply box is shown, so sendReview targets the right
		// post.
		this.sendPosition = position;
	}

	/**
	 * 发送回复 qwid-动态编号
	 */
	public void sendReview(EditText et, final Context context, final int position) {
		// 判断回复的内容是空的，如果是空就不执行请求
		strValues = et.getText().toString().replace(" ", "");
		if (strValues.equals("") || strValues.length() == 0) {
			Toast.makeText(getActivity(), "请填写内容~", Toast.LENGTH_SHORT).show();
		} else {
			strValues = et.getText().toString();
			BaseService service = new BaseService(context);
			RequestParams params = new RequestParams();
			params.addBodyParameter("flag", "4");
			params.addBodyParameter("uid", Cfg.loadStr(getActivity(), "uid", null).toString());// UID对应的用户发送的动态
			// position must be a valid index into the current listNameBeans.
			params.addBodyParameter("qwid", listNameBeans.get(position).getQwid().toString());
			params.addBodyParameter("message", strValues);

			service.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					// Blocks the screen with the progress dialog until one of the callbacks below
					// closes it.
					dialog.showProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> result) {
					dialog.closeProgressDialog();
					// The box is visible while sending, so this call hides it and the keyboard.
					initReplay();

					// 刷新评论条目数
					SocialComments comments = new SocialComments();
					comments.setName(Cfg.loadStr(getActivity(), "name", ""));
					comments.setMessage(strValues);
					comments.setAvatar(Cfg.loadStr(getActivity(), "avatar", ""));
					comments.setUid(Cfg.loadStr(getActivity(), "uid", ""));
					listNameBeans.get(position).getListSC().add(comments);
					listNameBeans.get(position).setComment_num(Integer.parseInt(listNameBeans.get(position).getComment_num()) + 1 + "");

					adapter.notifyDataSetChanged();
					et_replay.setText("");
					Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.closeProgressDialog();
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 跳转到Social详情界面 */
	public void initOnClickToDetail(int position, String fragmentStyle) {
		// 跳转到新界面，
		Bundle bundle = new Bundle();
		// Stored so onActivityResult can apply like and comment changes to this row.
		positionPraiseItem = position;// 保存点赞条目position
		bundle.putSerializable(SHOW_CONTENT, listNameBeans.get(position));
		bundle.putString("state", fragmentStyle);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(new Intent(getActivity(), SocialDetailsActivity.class).putExtras(bundle), 1);
	}

	/** 回调方法，接收用户浏览完详情之后的操作-("点赞数目" , "点赞或取消", "评论数目" , "评论内容") */
	@Override
	public void onActivityResult(int requesstCode, int resultCode, Intent data) {

		if (requesstCode == 1) {
			// 处理是否点赞
			String praiseState = data.getStringExtra("praiseState");// is_like的值（0或1）
			if (praiseState != null) {
				// Applied only when the like state actually changed: "0" decrements and "1"
				// increments the count. For example, is_like "0", like_num "5" and a returned "1"
				// give "6".
				if (!praiseState.equals(listNameBeans.get(positionPraiseItem).getIs_like())) {
					listNameBeans.get(positionPraiseItem).setIs_like(praiseState);// 同步修改"点赞或取消"
					if (praiseState.equals("0")) {
						int praise = Integer.parseInt(listNameBeans.get(positionPraiseItem).getLike_num()) - 1;
						listNameBeans.get(positionPraiseItem).setLike_num(praise + "");// 同步修改"点赞数目"
					} else if (praiseState.equals("1")) {
						int praise = Integer.parseInt(listNameBeans.get(positionPraiseItem).getLike_num()) + 1;
						listNameBeans.get(positionPraiseItem).setLike_num(praise + "");// 同步修改"点赞数目"
					}
					adapter.notifyDataSetChanged();
				}
			}
			// 评论
			SocialEnterBean enterBean = (SocialEnterBean) data.getSerializableExtra("socialRealNameCommentsValues");
			if (enterBean != null) {
				listNameBeans.get(positionPraiseItem).setListSC(enterBean.getListSC());// 同步修改"评论内容"
				listNameBeans.get(positionPraiseItem).setComment_num(enterBean.getComment_num());// 同步修改"评论条目"
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 点击Item中赞-向服务器发送信息
	 */
	public void sendPraise(final Context context, String uid, String qwid) {
		// Posts flag "2" for the given user and post. A successful reply leaves the list
		// unchanged; only a failure is shown to the user.
		BaseService service = new BaseService(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("qwid", qwid);
		service.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> result) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends requests through its own HttpUtils client instead of the base class's. It uses a 5000
	 * ms timeout, 10 retries, GBK decoding of responses and the shared cookie store from Info.
	 */
	class SocialBaseService extends BaseService {
		public int postCount = 0;
		private HttpUtils client = new HttpUtils(5 * 1000);

		public SocialBaseService(Context context) {
			super(context);
			client.configRequestRetryCount(10);
			client.configResponseTextCharset("GBK");
			client.configCookieStore(Info.cookieStore);
		}

		@Override
		public void registerRequest(final String url, final RequestParams params, final RequestCallBack<String> callBack) {
			// When offline, no request is sent and the callback is never called, so the current
			// list is rebound and the refresh indicator is stopped here instead.
			if (CheckNetwork.isNetworkConnected(getActivity())) {

				// The base URL comes from the "regUrl" setting, falling back to the login URL
				// string resource, and the path is appended to it.
				String baseurl = Cfg.loadStr(getActivity(), "regUrl", getActivity().getResources().getString(R.string.text_login_url));
				client.send(HttpRequest.HttpMethod.POST, baseurl + url, params, callBack);
			} else {
				initSet(listNameBeans);
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "无网络连接,请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
