/*
 * Shows one community post passed in the intent, with its author, text, pictures, comment count
 * and like count, above a list that switches between the post's comments and the users who liked
 * it. onCreate binds the views, then the listeners, then fills them from the bean, and onResume
 * then loads the first page of comments. Every server call goes through requestPraiseData, which
 * posts to one endpoint; its flag picks the action: "5" loads comments, "10" loads likers and "2"
 * sends a like tap. The shared fields praiseFlag (which tab is shown), isLike (likers loaded) and
 * isFlag (current user likes the post) steer the click and refresh handlers. Leaving returns the
 * post's list position, comment count and like state as the activity result.
 */
package com.gartelio.yiqk.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.NineGridVeiwAdapter;
import com.gartelio.yiqk.adapter.SNSDetailsAdapter;
import com.gartelio.yiqk.adapter.SNSLinkesAdapter;
import com.gartelio.yiqk.model.CommentBean;
import com.gartelio.yiqk.model.LikesBean;
import com.gartelio.yiqk.model.ReplyBean;
import com.gartelio.yiqk.model.SNSBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.ImageActivity;
import com.gartelio.yiqk.view.MyGridView;
import com.gartelio.yiqk.view.MyListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

public class SNSDetailsActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener2<ScrollView> {
	private ImageView mBack;
	private CircleImageView mIcon;
	private TextView mTitle;
	private TextView mName;
	private TextView mTime;
	private TextView mContent;
	private TextView mComment;
	private TextView mPraise;
	private ImageView mComment_iv;
	private ImageView mPraise_iv;
	private ImageView mPicture;
	private MyListView mListView;
	private MyGridView mGridView;
	private SNSDetailsAdapter snsDetailsAdapter;
	private SNSLinkesAdapter snsLinkesAdapter;
	private ArrayList<ReplyBean> mList;
	private ArrayList<CommentBean> list;
	/**
	 * Offset of the next comment page. Each pull-up adds 10, resume and pull-down reset it to 0,
	 * and an empty or failed "getmore" takes the 10 back off.
	 */
	private int curid = 0;

	private ImageView mLeft_jt;
	private ImageView mRight_jt;
	/**
	 * True while the likes tab is shown. Comment paging and pull-down reloads are skipped while it
	 * is set.
	 */
	private boolean praiseFlag = false;

	private SNSBean mBean;
	private int position;
	private Context mContext;
	/**
	 * Reused buffer for the comma-joined picture paths sent to ImageActivity. It is cleared before
	 * each use.
	 */
	private StringBuffer pathStr;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Comment count shown in the tab and returned as "com_num". A first page sets it to that
	 * page's size, each further page adds its size, and upDateNum subtracts one.
	 */
	private int num;
	private boolean isFlag = false; // 判断是否已经点赞过
	private boolean isLike = false; // 判断是否点过点赞按钮
	/**
	 * Backs snsLinkesAdapter. It is filled by the flag "10" request and then edited in place when
	 * the like icon is tapped.
	 */
	private ArrayList<LikesBean> mLikesBeans;

	/**
	 * Width of one grid cell: 80dp converted to pixels.
	 */
	private int widthPixels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_details);
		initView();
		setListener();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload below replaces the comment list from the start, so the paging offset restarts
		// with it. onCreate has already set mBean by the time this runs.
		curid = 0;
		requestPraiseData("getlist", "", mBean.getUid(), "5"); // 获取该帖子所有评论
	}

	private void setData() {
		mContext = this;
		pathStr = new StringBuffer();
		// The intent must carry an SNSBean under "data". Every later step reads mBean without
		// checking it.
		mBean = (SNSBean) getIntent().getSerializableExtra("data");
		position = getIntent().getIntExtra("position", 0);

		widthPixels = DensityUtil.dip2px(mContext, 80);

		mLikesBeans = new ArrayList<LikesBean>();
		mList = new ArrayList<ReplyBean>();

		UtilsTool.imageload(this, mIcon, mBean.getAvatar());
		mName.setText(mBean.getName());
		mTime.setText(mBean.getTime());
		if (!TextUtils.isEmpty(mBean.getMessage())) {
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(mBean.getMessage() + "");
		} else {
			mContent.setVisibility(View.GONE);
		}

		mComment.setText("评论  " + mBean.getComment_num());
		mPraise.setText("赞  " + mBean.getLike_num());

		// is_like must be non-null. A value of "1" starts the icon in the liked state and sets
		// isFlag.
		if (mBean.getIs_like().equals("1")) {
			isFlag = true;
			mPraise_iv.setImageResource(R.drawable.praise_ok);
		}
		
		// getPic() must be non-null. One picture uses the single ImageView. Exactly four use a
		// 2-column grid 2×80dp+2dp wide. Any other count, zero included, uses a 3-column grid
		// 3×80dp+4dp wide; for example, seven pictures give three columns.
		int size = mBean.getPic().size();

		if (size == 1) {
			mPicture.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			UtilsTool.imageload(mContext, mPicture, mBean.getPic().get(0)
					.getFile_real_path());
		} else {
			mPicture.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			if (size == 4) {
				mGridView.setNumColumns(2);
				mGridView.setLayoutParams(new LinearLayout.LayoutParams(
						2 * widthPixels + DensityUtil.dip2px(mContext, 2),
						LayoutParams.WRAP_CONTENT));
			} else {
				mGridView.setNumColumns(3);
				mGridView.setLayoutParams(new LinearLayout.LayoutParams(
						3 * widthPixels + DensityUtil.dip2px(mContext, 4),
						LayoutParams.WRAP_CONTENT));
			}
			NineGridVeiwAdapter mGridVeiwAdapter = new NineGridVeiwAdapter(
					mBean.getPic(), mContext, 2);
			mGridView.setAdapter(mGridVeiwAdapter);
		}

		// The adapters keep these list objects. Later code mutates the lists in place and calls
		// notifyDataSetChanged, so the fields must not be reassigned.
		snsDetailsAdapter = new SNSDetailsAdapter(mContext, mList);
		snsLinkesAdapter = new SNSLinkesAdapter(mContext, mLikesBeans);

		mListView.setAdapter(snsDetailsAdapter);

	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mPraise.setOnClickListener(this);
		mComment_iv.setOnClickListener(this);
		mPraise_iv.setOnClickListener(this);
		mPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The buffer is shared with the grid handler, so it is emptied first. A single
				// picture is sent with a trailing comma.
				pathStr.delete(0, pathStr.length());

				pathStr.append(mBean.getPic().get(0).getFile_real_path() + ",");
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", position);
				intent.putExtra("flag", "1");
				mContext.startActivity(intent);

			}
		});

		// Move events are consumed so the grid does not act on drags. Down and up return false, so
		// taps still reach the item click listener.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					return true;
				}
				return false;

			}
		});

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pathStr.delete(0, pathStr.length());

				// Joins every path with commas between them and none at the end. For example,
				// pictures a, b and c give "a,b,c".
				for (int i = 0; i < mBean.getPic().size(); i++) {
					pathStr.append(mBean.getPic().get(i).getFile_real_path());
					if (i != mBean.getPic().size() - 1) {
						pathStr.append(",");
					}
				}

				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				// This position is the tapped cell's index (the parameter), not the post's
				// position field used for the single picture.
				intent.putExtra("position", position);
				intent.putExtra("flag", "1");
				mContext.startActivity(intent);
			}

		});

	}

	private void initView() {
		// Registers the activity with AppManager, which later finishes it on back.
		AppManager.getAppManager().addActivity(this);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);

		mIcon = (CircleImageView) findViewById(R.id.sns_details_picture);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("社区正文");
		mName = (TextView) findViewById(R.id.sns_details_name);
		mTime = (TextView) findViewById(R.id.sns_details_time);
		mContent = (TextView) findViewById(R.id.sns_details_content);
		mComment = (TextView) findViewById(R.id.sns_details_comment);
		mPraise = (TextView) findViewById(R.id.sns_details_praise);
		mComment_iv = (ImageView) findViewById(R.id.sns_details_comment_iv);
		mPraise_iv = (ImageView) findViewById(R.id.sns_details_praise_iv);
		mPicture = (ImageView) findViewById(R.id.sns_details_iv);
		mLeft_jt = (ImageView) findViewById(R.id.sns_details_left_jiantou);
		mRight_jt = (ImageView) findViewById(R.id.sns_details_right_jiantou);
		mGridView = (MyGridView) findViewById(R.id.sns_details_gridView);
		mListView = (MyListView) findViewById(R.id.sns_details_lv);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sns_details_ScrollView);
		// BOTH allows pull-down to reload and pull-up to load more. Only the end-side loading
		// layout gets the custom pull label.
		mPullToRefreshScrollView.setMode(Mode.BOTH);
		ILoadingLayout layoutProxy = mPullToRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		layoutProxy.setPullLabel("上拉加载...");
		mPullToRefreshScrollView.setOnRefreshListener(this);
	}

	@Override
	public void onBackPressed() {
		// Same result as the title back button. It finishes through AppManager rather than calling
		// the superclass.
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("com_num", num);
		data.putExtra("like_num", mBean.getLike_num());
		data.putExtra("is_like", mBean.getIs_like());

		setResult(Activity.RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sns_details_comment:
			// Comments tab. Its own label is disabled, the likes label is enabled, and both pull
			// directions are allowed again.
			mComment.setEnabled(false);
			mPraise.setEnabled(true);
			mListView.setAdapter(snsDetailsAdapter);
			mLeft_jt.setVisibility(View.VISIBLE);
			mRight_jt.setVisibility(View.GONE);
			praiseFlag = false;
			mPullToRefreshScrollView.setMode(Mode.BOTH);
			break;
		case R.id.sns_details_praise:
			mComment.setEnabled(true);
			mPraise.setEnabled(false);

			// The first visit fetches likers with flag "10". isLike is set before the reply
			// arrives, and the likes adapter is attached in the success callback. A failure resets
			// isLike so the next visit retries.
			if (isLike) { // 点击了点赞按钮，直接设置数据
				mListView.setAdapter(snsLinkesAdapter);
			} else { // 没点击过点赞按钮，先获取数据在设置
				requestPraiseData("", "", mBean.getUid(), "10");
				isLike = true;
			}
			mLeft_jt.setVisibility(View.GONE);
			mRight_jt.setVisibility(View.VISIBLE);
			praiseFlag = true;
			// Start-only mode disables pull-up here. Pull-down in this tab only ends the refresh.
			mPullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
			break;
		case R.id.sns_details_comment_iv:
			Intent intent = new Intent(this, SNSWriteCommentActivity.class);
			intent.putExtra("wid", mBean.getWid());
			// After the comment screen closes, onResume reloads the comment list.
			intent.putExtra("flag", 4);
			startActivity(intent);
			break;
		case R.id.sns_details_praise_iv:
			// Without the likes list only the count shown is adjusted; either way the like is
			// sent below. A null like_num counts as 0; any other must hold an integer string.
			if (!isLike) { // 点赞列表未加载，只更新数量
				int like_num = mBean.getLike_num() == null ? 0 : Integer.parseInt(mBean.getLike_num());
				if (!isFlag) { // 未点赞，点赞
					like_num += 1;
					mPraise.setText("赞 " + like_num + "");
					isFlag = true;
					mBean.setIs_like("1");
					mPraise_iv.setImageResource(R.drawable.praise_ok);
				} else { // 已经点赞并且需要取消
					like_num -= 1;
					mPraise.setText("赞 " + like_num + "");
					isFlag = false;
					mBean.setIs_like("0");
					mPraise_iv.setImageResource(R.drawable.praise_no);
				}
				mBean.setLike_num(like_num + "");
			} else { // 点赞列表已加载，同步更新列表
				// With likers loaded, the count follows the list size. Unliking removes the first
				// entry whose uid matches the stored "uid"; for example, a list of 3 that includes
				// the user leaves 2.
				if (isFlag) {
					for (int i = 0; i < mLikesBeans.size(); i++) {
						if (mLikesBeans.get(i).getUid()
								.equals(Cfg.loadStr(this, "uid", ""))) {
							mLikesBeans.remove(i);
							break;
						}
					}
					// The list only needs a redraw while its adapter is attached, which is when
					// the likes tab is shown.
					if (praiseFlag) {
						snsLinkesAdapter.notifyDataSetChanged();
					}
					mPraise.setText("赞 " + mLikesBeans.size() + "");
					isFlag = false;
					mBean.setIs_like("0");
					mPraise_iv.setImageResource(R.drawable.praise_no);
				} else {

					LikesBean mLikesBean = new LikesBean();
					mLikesBean.setUid(Cfg.loadStr(this, "uid", ""));
					mLikesBean.setName(Cfg.loadStr(this, "name", ""));
					mLikesBean.setAvatar(Cfg.loadStr(this, "avatar", ""));
					mLikesBeans.add(mLikesBean);
					if (praiseFlag) {
						snsLinkesAdapter.notifyDataSetChanged();
					}
					mPraise.setText("赞 " + mLikesBeans.size() + "");
					isFlag = true;
					mBean.setIs_like("1");
					mPraise_iv.setImageResource(R.drawable.praise_ok);

				}
				mBean.setLike_num(mLikesBeans.size() + "");
			}
			// The same request, with the current user's uid as ouid, is sent for both like and
			// unlike. onSuccess handles only "5" and "10", so its reply is not parsed.
			requestPraiseData("", "", Cfg.loadStr(this, "uid", ""), "2");

			break;

		case R.id.imageTitleBack:
			// Returns the post's position, comment count, like count and like state, like
			// onBackPressed.
			Intent data = new Intent();
			data.putExtra("position", position);
			data.putExtra("com_num", num);
			data.putExtra("like_num", mBean.getLike_num());
			data.putExtra("is_like", mBean.getIs_like());

			setResult(Activity.RESULT_OK, data);
			AppManager.getAppManager().finishActivity(this);

			break;
		default:
			break;
		}

	}

	private void requestPraiseData(final String type, String curid,
			String uid, final String flag) {
		// All values go as POST body fields; eid comes from stored settings. The type "getlist"
		// replaces the comment list and "getmore" appends to it.
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ouid", uid);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("wid", mBean.getWid());
		params.addBodyParameter("curid", curid);
		params.addBodyParameter("type", type);
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));

		service.executePostRequest("/app/wechat/a/wechat.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							if (flag.equals("5")) {
								// The parsed page is stored in the list field, which is separate
								// from the local likers list below.
								list = (ArrayList<CommentBean>) JSON
										.parseArray(data.result,
												CommentBean.class);

								if (list != null) {

									if (type.equals("getlist")) {
										// A first page clears the old rows and resets the count to
										// this page's size.
										mList.clear();

										num = list.size();
									} else {
										if (list.size() == 0) {

											// An empty further page undoes the offset step, so the
											// next pull asks for the same offset again. For
											// example, curid goes 10→20, the page comes back
											// empty, and curid returns to 10.
											SNSDetailsActivity.this.curid -= 10;
											Toast.makeText(mContext,
													"亲~没有更多数据了!",
													Toast.LENGTH_SHORT).show();
											mPullToRefreshScrollView
													.onRefreshComplete();
											return;
										} else {
											num += list.size();
										}

									}
									mComment.setText("评论  " + num);
									// Comments are flattened with their replies before display.
									mList.addAll(sortData(list));
									snsDetailsAdapter.notifyDataSetChanged();
									mPullToRefreshScrollView.onRefreshComplete();
								} else {
									onCommentRequestFailed(type);
								}

							} else if (flag.equals("10")) {
								ArrayList<LikesBean> list = (ArrayList<LikesBean>) JSON
										.parseArray(data.result,
												LikesBean.class);
								// Appends without clearing. isLike keeps this request from being
								// made again after it succeeds; a null result throws here and
								// lands in the catch, which resets isLike.
								mLikesBeans.addAll(list);
								mListView.setAdapter(snsLinkesAdapter);

							}
						} catch (Exception e) {
							// Parse errors and null likers lists end up here. They get the same
							// cleanup as a network failure.
							Toast.makeText(mContext, "数据错误，请联系管理员",
									Toast.LENGTH_SHORT).show();
							if (flag.equals("5")) {
								onCommentRequestFailed(type);
							} else if (flag.equals("10")) {
								isLike = false;
							}
						}

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(mContext, "连接服务器失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
						if (flag.equals("5")) {
							onCommentRequestFailed(type);
						} else if (flag.equals("10")) {
							isLike = false;
						}
					}
				});

	}

	private void onCommentRequestFailed(String type) {
		// Undoes the offset step of a failed "getmore". The refresh indicator is stopped in every
		// case.
		if (type.equals("getmore")) {
			curid -= 10;
		}
		mPullToRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Builds the display list: each comment becomes a ReplyBean with an empty tname and is
	 * followed by its own replies. For example, comments c1 (one reply r1) and c2 (none) give [c1,
	 * r1, c2]. getReply() must be non-null.
	 */
	private ArrayList<ReplyBean> sortData(ArrayList<CommentBean> list) {
		ArrayList<ReplyBean> mReplyBeans = new ArrayList<ReplyBean>();
		for (int i = 0; i < list.size(); i++) {
			CommentBean mCommentBean = list.get(i);
			ReplyBean mBean = new ReplyBean();
			mBean.setCid(mCommentBean.getCid());
			mBean.setWid(mCommentBean.getWid());
			mBean.setUid(mCommentBean.getUid());
			mBean.setAvatar(mCommentBean.getAvatar());
			mBean.setName(mCommentBean.getName());
			mBean.setNname(mCommentBean.getNname());
			mBean.setMessage(mCommentBean.getMessage());
			mBean.setTime(mCommentBean.getTime());
			mBean.setTname("");
			mReplyBeans.add(mBean);
			mReplyBeans.addAll(mCommentBean.getReply());

		}

		return mReplyBeans;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		// The request carries an empty curid, so resetting the field after the call does not
		// change what is sent.
		if (!praiseFlag) {
			requestPraiseData("getlist", "", mBean.getUid(), "5");
			curid = 0;
		} else {
			mPullToRefreshScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		if (!praiseFlag) {
			// Pull-up only reaches here in the comments tab. Successive pulls ask for offsets
			// "10", "20", and so on.
			curid += 10;
			requestPraiseData("getmore", curid + "", mBean.getUid(), "5");
		}

	}

	public void upDateNum() {
		// Lowers the shown comment count by one. The new value is also what onBackPressed returns
		// as "com_num".
		num -= 1;
		mComment.setText("评论" + num);
	}

}
