/*
 * Shows one social post in detail: a header with author, date, text, pictures and like and comment
 * counts, plus a ListView of its comments with their replies fetched from the server. The
 * launching intent's "state" extra picks real-name or anonymous mode, which sets NICK to "1" or
 * "0" and fills only one of realNameBean and cryptonymBean; later requests and counters read
 * whichever bean matches NICK. Every request posts to the same endpoint with a "flag" body
 * parameter choosing the action: 5 loads comments, 4 posts a comment, 6 replies to a user, 2 sends
 * a praise, 19 blacklists, and deletes use a flag supplied by the adapter. After a change,
 * obtainData reloads the comments and writes updated values into the activity's own intent, which
 * back and onBackPressed hand to the caller through setResult. The adapter calls back into this
 * activity to delete, to reply to a user and to open a business card.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.Social_DetailAdapter;
import com.gartelio.yiqk.adapter.Social_EnterGridViewAdapter;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackDeleteItem2;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackReplyCommentUser;
import com.gartelio.yiqk.inferface.SoicalInterfaceCallBackIntoBusinessCard;
import com.gartelio.yiqk.model.SocialComments;
import com.gartelio.yiqk.model.SocialDetailValue;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPraisePeople;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.gartelio.yiqk.view.SocialEnterGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SocialDetailsActivity extends BaseActivity {
	public static final String TAG="SocialDetailsActivity";
	
	/**
	 * Flat list backing the adapter, built by JsonDetail: each comment followed directly by its
	 * replies. Positions from adapter callbacks index into this list.
	 */
	private List<SocialDetailValue> listValue;
	/**
	 * Column widths for the picture grid in pixels; widthNine sizes the 3-column grid and the
	 * single big picture, widthFour the 2-column grid.
	 */
	private int widthNine, widthFour;
	private TextView tv_titleCenterValues,tv_name,tv_date,tv_detailPraise,tv_detailComments,tv_values,tv_detailpanel_praise,tv_sendReview_detail;
	private Intent intent;
	private ListView lv_socialDetail;
	private LinearLayout linear_detailpanel;
	private Social_DetailAdapter  adapter;
	private MyProgressDialog dialog;
	private EditText et_replay_detail;
	private SocialEnterGridView gv_socialEnterPics_values;
	private CircleImageView civ_headPic;
	private RelativeLayout relat_alpha_detail,reviewContainer_detail;
	/**
	 * Only the bean matching the launch mode is set; the other stays null.
	 */
	private SocialEnterBean cryptonymBean,realNameBean;
	private Bundle bundle;
	private BitmapUtils bitmapUtils;
	private ImageView iv_bigPicture;
	/**
	 * Target of a reply-to-user, stored by the adapter's reply callback and sent by the send
	 * button while isSendType is true.
	 */
	private String tqwid,tcid,ttid;
	private View headView;
	/**
	 * "1" means real-name mode and "0" anonymous; assigned only in initData, when "state" matches
	 * one of its two values.
	 */
	private String NICK;
	/**
	 * boo_FristObtainData stays true until the first flag-"5" response has been parsed, which
	 * decides between attaching the adapter and refreshing it. isSendType false sends a new
	 * comment on the post, true sends a reply to the stored target.
	 */
	private boolean boo_FristObtainData=true,isSendType=false;
	/**
	 * Input text with spaces removed, used only to reject empty input; the message sent is the
	 * unmodified text.
	 */
	private String strDetailValues;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_details3);
		DisplayMetrics dm=getResources().getDisplayMetrics();
		// Example: with a 1080px-wide screen and dip2px(63) returning 189, widthNine = 891/4 = 222
		// and widthFour = 891/3 = 297, both truncated by integer division.
		widthNine=(dm.widthPixels-DensityUtil.dip2px(this, 63))/4;
		widthFour=(dm.widthPixels-DensityUtil.dip2px(this, 63))/3;
		
		// initSet must run first: initData uses the views and adapter it creates, and obtainData's
		// callback uses lv_socialDetail.
		this.initSet();
		this.initData();
	}
	
	//刷新回复listview
	public void refreshListBean(List<SocialDetailValue> listBean){
		// Hiding the ListView also hides any header view added to it.
		if (listBean.size()==0) {
			lv_socialDetail.setVisibility(View.GONE);
		}else {
			lv_socialDetail.setVisibility(View.VISIBLE);
		}
		
		adapter.setListBean(listBean);
		adapter.notifyDataSetChanged();
	}
	
	public void initSet() {
		//文字评论填入
		lv_socialDetail=(ListView) findViewById(R.id.lv_socialDetail);
		// Added as a header before the adapter is set in the first obtainData response, which
		// older Android versions require for addHeaderView.
		headView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_socialdetail_listheadview, null);
		lv_socialDetail.addHeaderView(headView);
		
		//功能键文字设置
		tv_detailpanel_praise=(TextView) findViewById(R.id.tv_detailPanel_praise);
		linear_detailpanel=(LinearLayout) findViewById(R.id.linear_detailPanel);
		
		//设置adapter
		adapter=new Social_DetailAdapter(this);
		// One progress dialog shared by the delete, send, reply and blacklist requests: shown in
		// onStart and closed on success or failure.
		dialog=new MyProgressDialog(this, "正在加载");
		
		et_replay_detail=(EditText) findViewById(R.id.et_replay_detail3);
		reviewContainer_detail=(RelativeLayout) findViewById(R.id.reviewContainer_detail3);
		tv_sendReview_detail=(TextView) findViewById(R.id.tv_sendReview_detail3);
		
		tv_detailPraise=(TextView) findViewById(R.id.tv_detailPraise);
		tv_detailComments=(TextView) findViewById(R.id.tv_detailComments);
		relat_alpha_detail=(RelativeLayout) findViewById(R.id.relat_alpha_detail3);
		
		tv_titleCenterValues=(TextView) findViewById(R.id.textTitleName);
		tv_titleCenterValues.setVisibility(View.VISIBLE);
		tv_titleCenterValues.setText("动态详情");
		
		//头部view
		tv_name=(TextView) findViewById(R.id.tv_detail_name);
		tv_date=(TextView) findViewById(R.id.tv_detail_date);
		tv_values=(TextView) findViewById(R.id.tv_detail_values);
		civ_headPic=(CircleImageView) findViewById(R.id.civ_headPic);
		gv_socialEnterPics_values=(SocialEnterGridView) findViewById(R.id.gv_socialEnterPics_values);
		iv_bigPicture=(ImageView) findViewById(R.id.iv_detail_bigPicture);
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		//点击切换为评论
		tv_detailComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSendType=false;
				initReplay();
			}
		});
		
		// The same send button serves both modes; isSendType, set by the comment-count tap or the
		// adapter's reply callback, picks the request.
		tv_sendReview_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSendType) {
					//发表回复
					sendReview(et_replay_detail, SocialDetailsActivity.this, 0,NICK);
				}else {
					//回复别人
					postHttpReplyCommentUser(tqwid, tcid, ttid);
				}
			}
		});
		
		// The dim overlay is shown only while the input panel is open, so tapping it toggles the
		// panel closed.
		relat_alpha_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initReplay();
			}
		});
		
		//adapter里面删除评论接口回调通知activity刷新数据
		adapter.setOnCommentsDeleteClickListener(new SocialInterfaceCallBackDeleteItem2() {
			@Override
			public void remove(final int position,final String flag,final String id_type,final String id) {
				// Deletion needs confirmation; position, flag, id_type and id are passed through
				// unchanged from the adapter.
				MyDialogTool.showCustomDialog(SocialDetailsActivity.this, "是否确定删除该回复内容？",
						new MyDialogTool.DialogCallBack() {

							@Override
							public void setOnConfrimListener() {
								deleteComments(position, flag, id_type, id);
							}
							@Override
							public void setOnCancelListener() {}
				});
			}
		});
		 
		// Reply mode stays on after sending until the comment count is tapped again, so later
		// sends keep going to the same target.
		adapter.setOnReplyCommentUser(new SocialInterfaceCallBackReplyCommentUser() {
			 
			@Override
			public void replyComment(String qwid, String cid, String tid) {
				tqwid=qwid;
				tcid=cid;
				ttid=tid;
				isSendType=true;
				initReplay();
			}
		});
	}
	
	/**
	 * 删除回复信息内容接口
	 * @param position
	 * @param flag
	 * @param id_type
	 * @param id
	 */
	public void deleteComments(final int position,final String flag,String id_type,String id){
		// id_type gives the name of the body parameter and id its value. On success the comments
		// are reloaded with position 1, which tells obtainData to decrement the comment count.
		BaseService service=new BaseService(this);
		com.lidroid.xutils.http.RequestParams params=new RequestParams();
		// The uid defaults to "" here, while the other requests default to null.
		params.addBodyParameter("uid", Cfg.loadStr(this, "uid", ""));
		params.addBodyParameter(id_type, id);
		params.addBodyParameter("flag", flag);
		
		service.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
	        	dialog.closeProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				LogUtil.d(TAG,"delete = "+responseInfo.result.toString());
				// NICK selects which bean's qwid to reload; a value other than "1" or "0" skips
				// the reload.
				if (NICK.equals("1")) {
					obtainData("5", NICK, realNameBean.getQwid(), 1);
				}else if (NICK.equals("0")) {
					obtainData("5", NICK, cryptonymBean.getQwid(), 1);
				}
				
				listValue.remove(position);
			}
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
		});
	}
	
	/**
	 * Requires extras with a "state" string; each mode starts the first comments load with
	 * position 0, so no count is changed.
	 */
	public void initData() {
		intent=getIntent();
		bundle=intent.getExtras();
		if (bundle.getString("state").equals("RealNameFragment")) {
			realNameBean=(SocialEnterBean) bundle.getSerializable("showContent");
			obtainData("5", "1", realNameBean.getQwid(),0);
			
			// The praise panel shows only when the like count is not "0" and a praise list
			// exists. In anonymous mode it is always hidden.
			if (realNameBean.getLike_num().equals("0") || 
					realNameBean.getlistSPP()==null) {
				tv_detailpanel_praise.setVisibility(View.GONE);
				linear_detailpanel.setVisibility(View.GONE);
			}else {
				linear_detailpanel.setVisibility(View.VISIBLE);
				tv_detailpanel_praise.setText(getPanel_praise(realNameBean));
				tv_detailpanel_praise.setVisibility(View.VISIBLE);
				
			}
			
			// NICK is assigned after the first obtainData call; the first-response path in
			// obtainData does not read NICK.
			NICK="1";
			setInitRealName();
			
		}else if (bundle.getString("state").equals("CryptonymFragment")) {
			cryptonymBean=(SocialEnterBean) bundle.getSerializable("showContent");
			obtainData("5", "0", cryptonymBean.getQwid(), 0);
			tv_detailpanel_praise.setVisibility(View.GONE);
			linear_detailpanel.setVisibility(View.GONE);
			
			NICK="0";
			setInitCryptonym();
		}
		/**
		 * 此方法为点击用户头像进入用户名片界面--使用startActivity
		 */
		adapter.setOnBusinessCardValues(new SoicalInterfaceCallBackIntoBusinessCard() {
			@Override
			public void setBusinessCardValues(int position) {
				// Only real-name mode opens a card, built from the listValue entry at the clicked
				// position and passed as "panelCardItem"; in anonymous mode the click does
				// nothing.
				if (NICK.equals("1")) {//实名制
					SocialComments comment = new SocialComments();
					comment.setAvatar(listValue.get(position).getAvatar());
					comment.setName(listValue.get(position).getName());
					comment.setUid(listValue.get(position).getUid());
					startActivity(new Intent(SocialDetailsActivity.this,
							SocialBusinessCardActivity.class).putExtra(
							"panelCardItem", comment));
				
				}else if(NICK.equals("0")){
					
				}
			}
		});
	}
	
	/**
	 * Joins the praisers' names with commas, drops the trailing comma and appends the like count.
	 * Example: names A and B with like_num "5" give "A,B等5人". An empty list gives "", which
	 * changeTextColor returns without a span.
	 */
	public SpannableStringBuilder getPanel_praise(SocialEnterBean bean){
		String panel_praise="";
		for (SocialPraisePeople social: bean.getlistSPP()) {
			panel_praise+=social.getName()+",";
		}
		if (!panel_praise.equals("")) {
			panel_praise=panel_praise.substring(0, panel_praise.length()-1);
			panel_praise+="等"+bean.getLike_num()+"人";
		}
		return changeTextColor(panel_praise,bean.getLike_num());
	}
	
	//改变textview风格
	public SpannableStringBuilder changeTextColor(String str,String size){
		  SpannableStringBuilder builder = new SpannableStringBuilder(str);
		  if (!str.equals("")) {
			  // The coloured tail is "等" + count + "人". That is the last 3 characters for a
			  // one-digit count ("等5人") and the count's length plus 2 for any longer count ("等12人"). An empty
			  // size adds no span.
			  if (size.length()==1) {
				  // For a one-digit size this start index equals str.length()-size.length()-2, the
				  // same as the other branch.
				  builder.setSpan(new ForegroundColorSpan(0xff798b9a), str.length()-3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  }else if (size.length()>1) {
				  builder.setSpan(new ForegroundColorSpan(0xff798b9a), str.length()-size.length()-2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  }
		  }
		  return builder;
	}
	
	/**
	 * position is not a list index: 1 means a comment was just deleted, so the count is
	 * decremented; 0 leaves it unchanged. Responses are handled in onSuccess only; a failure
	 * leaves the list as it was.
	 */
	public void obtainData(final String flag,String is_nick,String qwid, final int position){
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("is_nick", is_nick);
		params.addBodyParameter("qwid", qwid);
		
		service.registerRequest("/app/qwechat/a/qwechat.php?", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG,"response = "+responseInfo.result.toString());
						// On the first response the adapter is attached even when flag is not "5",
						// in which case it has no list set here.
						if (boo_FristObtainData) {//判断是否第一次加载数据
							if (flag.equals("5")){
								listValue=JsonDetail(responseInfo.result.toString(), flag);
								adapter.setListBean(listValue);
								boo_FristObtainData=false;
							}
							lv_socialDetail.setAdapter(adapter);
						}else {
							if (position==1) {
								if (NICK.equals("1")) {
									// comment_num must hold a decimal integer, otherwise parseInt
									// throws a NumberFormatException.
									realNameBean.setComment_num(String.valueOf(Integer.parseInt(realNameBean.getComment_num())-1));
									tv_detailComments.setText(realNameBean.getComment_num());
									tv_detailPraise.setText(realNameBean.getLike_num());
									// circulationCommentsBean runs before listValue is reassigned
									// below, so it copies the list as held before this response is
									// parsed.
									circulationCommentsBean(realNameBean);
									// Real-name mode returns the whole bean to the caller,
									// anonymous mode only the comment count as a string.
									intent.putExtra("socialRealNameCommentsValues", realNameBean);
									
								}else if (NICK.equals("0")) {
									cryptonymBean.setComment_num(String.valueOf(Integer.parseInt(cryptonymBean.getComment_num())-1));
									tv_detailComments.setText(cryptonymBean.getComment_num());
									tv_detailPraise.setText(cryptonymBean.getLike_num());
									intent.putExtra("socialCryptonymCommentsNum", cryptonymBean.getComment_num());
								}
								
								listValue=JsonDetail(responseInfo.result.toString(), flag);
								adapter.setListBean(listValue);
								adapter.notifyDataSetChanged();
							}else {
								
								if (NICK.equals("1")) {
									intent.putExtra("socialRealNameCommentsValues", realNameBean);
									// As in the delete branch, the bean's comment list is copied
									// from listValue before the new response replaces it.
									circulationCommentsBean(realNameBean);
									
								}else if (NICK.equals("0")) {
									intent.putExtra("socialCryptonymCommentsNum", cryptonymBean.getComment_num());
								}
								
								listValue=JsonDetail(responseInfo.result.toString(), flag);
								adapter.setListBean(listValue);
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
					}
			});
	}
	
	/**
	 * Copies name, message, avatar, cid, qwid, time and uid of every listValue row, reply rows
	 * included, into SocialComments and sets them as the bean's listSC; the reply-only fields rid,
	 * tid, tName and tAvatar are not copied.
	 */
	public void circulationCommentsBean(SocialEnterBean bean){
		List<SocialComments> comArrayList=new ArrayList<SocialComments>();
		for (int i = 0; i < listValue.size(); i++) {
			SocialComments comments=new SocialComments();
			comments.setName(listValue.get(i).getName());
			comments.setMessage(listValue.get(i).getMessage());
			comments.setAvatar(listValue.get(i).getAvatar());
			comments.setCid(listValue.get(i).getCid());
			comments.setQwid(listValue.get(i).getQwid());
			comments.setTime(listValue.get(i).getTime());
			comments.setUid(listValue.get(i).getUid());
			comArrayList.add(comments);
		}
		bean.setListSC(comArrayList);
	}
	
	/**
	 * Parses a JSON array, replaces the listValue field as a side effect and returns it. Example
	 * for flag "5": comment c1 with replies r1 and r2, then comment c2, yields [c1, r1, r2, c2].
	 */
	public List<SocialDetailValue> JsonDetail(String responseInfo, String flag) {
		try {
			LogUtil.d(TAG, "tid"+responseInfo);
			JSONArray array = new JSONArray(responseInfo);
			// == matches only the same String instance. Every caller here passes the literal "5",
			// and equal literals are interned, so this branch is taken; a flag built at runtime
			// would match neither branch and the old list would be returned.
			if (flag=="5") {
				listValue = new ArrayList<SocialDetailValue>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					SocialDetailValue value=new SocialDetailValue();
					value.setQwid(object.getString("qwid"));
					value.setUid(object.getString("uid"));
					value.setCid(object.getString("cid"));
					value.setAvatar(object.getString("avatar"));
					value.setMessage(object.getString("message"));
					value.setName(object.getString("name"));
					value.setTime(object.getString("time"));
					
					listValue.add(value);
					// A missing "reply" array throws a JSONException, which ends parsing with the
					// list built so far.
					JSONArray arrayReply = object.getJSONArray("reply");
					for (int j = 0; j < arrayReply.length(); j++) {
						SocialDetailValue value2=new SocialDetailValue();
						JSONObject objReply = arrayReply.getJSONObject(j);
						value2.setQwid(objReply.getString("qwid"));
						value2.setRid(objReply.getString("rid"));
						value2.setCid(objReply.getString("cid"));
						value2.setUid(objReply.getString("uid"));
						value2.setAvatar(objReply.getString("avatar"));
						value2.setName(objReply.getString("name"));
						value2.setTid(objReply.getString("tid"));
						// The target name is stored ready for display, e.g. "Bob" becomes "@Bob:".
						value2.settName("@"+objReply.getString("tname")+":");
						value2.settAvatar(objReply.getString("tavatar"));
						value2.setMessage(objReply.getString("message"));
						value2.setTime(objReply.getString("time"));
						
						listValue.add(value2);
					}
				}
			}else if (flag=="10") {
				listValue=new ArrayList<SocialDetailValue>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					SocialDetailValue value=new SocialDetailValue();
					value.setUid(object.getString("uid"));
					value.setAvatar(object.getString("avatar"));
					value.setName(object.getString("name"));
					
					listValue.add(value);
				}
			}
		} catch (JSONException e) {
			// On a parse error listValue keeps whatever was added to the new list before the
			// failure.
			e.printStackTrace();
		}
		return listValue;
	}
	
	/**
	 * 实名制头视图信息
	 */
	@SuppressWarnings("deprecation")
	public void setInitRealName() {
		
		// Concatenating with "" shows a null name or date as the text "null".
		tv_name.setText(realNameBean.getName()+"");
		tv_date.setText(realNameBean.getDate()+"");
		tv_detailComments.setText(realNameBean.getComment_num());
		tv_detailPraise.setText(realNameBean.getLike_num());
		
		initPraise(realNameBean.getIs_like());
		tv_values.setText(realNameBean.getMessage()+"");
		civ_headPic.setVisibility(View.VISIBLE);
		UtilsTool.imageload(this, civ_headPic,realNameBean.getHeadPicture());
		
		//九宫格图片
		if (realNameBean.getlistPics().size()>1) {
			gv_socialEnterPics_values.setVisibility(View.VISIBLE);
			iv_bigPicture.setVisibility(View.GONE);
			
			if (realNameBean.getlistPics().size()>4) {
				gv_socialEnterPics_values.setNumColumns(3);
				gv_socialEnterPics_values.setAdapter(new Social_EnterGridViewAdapter(this, realNameBean.getlistPics(),9));
				gv_socialEnterPics_values.setLayoutParams(new LinearLayout.LayoutParams(widthNine*3+DensityUtil.dip2px(this,2), LinearLayout.LayoutParams.WRAP_CONTENT));
			
			}else {
				gv_socialEnterPics_values.setNumColumns(2);
				gv_socialEnterPics_values.setAdapter(new Social_EnterGridViewAdapter(this, realNameBean.getlistPics(),4));
				gv_socialEnterPics_values.setLayoutParams(new LinearLayout.LayoutParams(widthFour*2+DensityUtil.dip2px(this,2), LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}else if (realNameBean.getlistPics().size()==1) {//大图
			
			gv_socialEnterPics_values.setVisibility(View.GONE);
			iv_bigPicture.setVisibility(View.VISIBLE);
			
			bitmapUtils.display(iv_bigPicture, realNameBean.getlistPics().get(0).getPic(), new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView imageView, String arg1,Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					// The loaded bitmap is scaled with ImageTools.zoomImg to the width of the
					// 3-column grid.
					imageView.setImageBitmap(ImageTools.zoomImg(bitmap, widthNine*3));
				}
				@Override
				public void onLoadFailed(ImageView imageView, String arg1,Drawable arg2) {
					
				}
			});
		}
		
	
		// Praise toggles act on realNameBean, so its is_like and like_num stay in sync with what
		// the header shows.
		tv_detailPraise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				statePraise(tv_detailPraise,realNameBean);
			}
		});
	}
	
	/**
	 * 匿名信息
	 */
	@SuppressWarnings("deprecation")
	public void setInitCryptonym() {
		
		// Same layout as setInitRealName, but the texts are set without the "" concatenation.
		tv_name.setText(cryptonymBean.getName());
		tv_date.setText(cryptonymBean.getDate());
		tv_detailComments.setText(cryptonymBean.getComment_num());
		initPraise(cryptonymBean.getIs_like());
		tv_detailPraise.setText(cryptonymBean.getLike_num());
		tv_values.setText(cryptonymBean.getMessage());
		civ_headPic.setVisibility(View.VISIBLE);
		UtilsTool.imageload(this, civ_headPic,cryptonymBean.getHeadPicture());
		
		if (cryptonymBean.getlistPics().size()>1) {
			gv_socialEnterPics_values.setVisibility(View.VISIBLE);
			iv_bigPicture.setVisibility(View.GONE);
			
			if (cryptonymBean.getlistPics().size()>4) {
				gv_socialEnterPics_values.setNumColumns(3);
				gv_socialEnterPics_values.setAdapter(new Social_EnterGridViewAdapter(this, cryptonymBean.getlistPics(),9));
				gv_socialEnterPics_values.setLayoutParams(new LinearLayout.LayoutParams(widthNine*3+DensityUtil.dip2px(this,2), LinearLayout.LayoutParams.WRAP_CONTENT));
			
			}else {
				gv_socialEnterPics_values.setNumColumns(2);
				gv_socialEnterPics_values.setAdapter(new Social_EnterGridViewAdapter(this, cryptonymBean.getlistPics(),4));
				gv_socialEnterPics_values.setLayoutParams(new LinearLayout.LayoutParams(widthFour*2+DensityUtil.dip2px(this,2), LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}else if (cryptonymBean.getlistPics().size()==1) {//大图
			
			gv_socialEnterPics_values.setVisibility(View.GONE);
			iv_bigPicture.setVisibility(View.VISIBLE);
			
			bitmapUtils.display(iv_bigPicture, cryptonymBean.getlistPics().get(0).getPic(), new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView imageView, String arg1,Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					imageView.setImageBitmap(ImageTools.zoomImg(bitmap, widthNine*3));
				}
				@Override
				public void onLoadFailed(ImageView imageView, String arg1,Drawable arg2) {
					
				}
			});
		}
		
		tv_detailPraise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				statePraise(tv_detailPraise, cryptonymBean);
			}
		});
	}
	
	/**
	 * "0" shows the not-praised icon; any other value shows the praised icon.
	 */
	public void initPraise(String is_like){
		if (is_like.equals("0")) {
			tv_detailPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.social_praise_no), null, null, null);
		}else {
			tv_detailPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.social_praise_yes), null, null, null);
		}
	}
	
	@Override
	public void back(View v){
		// Returns the intent with the extras this screen added ("praiseState" and the comment
		// values) to the caller.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/************************************** 发表文字评论 ********************************/
	public void initReplay(){
		// Toggles the input panel based on its own visibility. Bringing the overlay to the front
		// before the container keeps the container above the overlay.
		if (reviewContainer_detail.getVisibility()==View.GONE) {
			relat_alpha_detail.setVisibility(View.VISIBLE);
			relat_alpha_detail.bringToFront();
			
			reviewContainer_detail.setVisibility(View.VISIBLE);
			reviewContainer_detail.bringToFront();
			et_replay_detail.setFocusable(true);
			et_replay_detail.setFocusableInTouchMode(true);
			et_replay_detail.requestFocus();
			
			//打开软键盘
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state rather than forcing it open.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else if (reviewContainer_detail.getVisibility()==View.VISIBLE) {
			reviewContainer_detail.setVisibility(View.GONE);
			relat_alpha_detail.setVisibility(View.GONE);
			//关闭软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(et_replay_detail.getWindowToken(),0);
		}
	}
	
	public void sendReview(EditText et,final Context context,final int position,final String NICK){
		// Removing spaces rejects input made only of spaces; the check below needs the stripped
		// text to be empty.
		strDetailValues=et.getText().toString().replace(" ", "");
		if (strDetailValues.equals("") || strDetailValues.length()==0) {
			Toast.makeText(this, "请填写内容~", Toast.LENGTH_SHORT).show();
			return;
		}
		BaseService service=new BaseService(context);
		final RequestParams params=new RequestParams();
		
		params.addBodyParameter("flag", "4");
		// The NICK parameter shadows the field; the send button passes the field's value. Any
		// other value sends no uid or qwid.
		if (NICK.equals("1")) {
			params.addBodyParameter("uid",Cfg.loadStr(this, "uid", null));
			params.addBodyParameter("qwid", realNameBean.getQwid().toString());
		}else if (NICK.equals("0")) {
			params.addBodyParameter("uid",Cfg.loadStr(this, "uid", null));
			params.addBodyParameter("qwid", cryptonymBean.getQwid().toString());
		}

		params.addBodyParameter("message", et.getText().toString());
		
		service.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				initReplay();
				if (NICK.equals("1")) {
					// The count is raised locally before the reload, which then passes the updated
					// bean or count back through the intent.
					realNameBean.setComment_num(String.valueOf(Integer.parseInt(realNameBean.getComment_num())+1));
					tv_detailComments.setText(realNameBean.getComment_num());
					obtainData("5", NICK, realNameBean.getQwid(), 0);
				}else if (NICK.equals("0")) {
					cryptonymBean.setComment_num(String.valueOf(Integer.parseInt(cryptonymBean.getComment_num())+1));
					tv_detailComments.setText(cryptonymBean.getComment_num());
					obtainData("5", NICK, cryptonymBean.getQwid(), 0);
				}
				et_replay_detail.setText("");
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				}
			@Override
			public void onStart() {
				dialog.showProgressDialog();
				}
			});
	}
	
	/**
	 * 实名/匿名制点赞
	 * @param v
	 * @param bean
	 */
	public void statePraise(View v,SocialEnterBean bean){
		intent.removeExtra("praiseState");
		sendPraise(this, Cfg.loadStr(this, "uid", null), bean.getQwid());
		
		// An is_like other than "0" or "1" still sends the request but changes nothing locally.
		if (bean.getIs_like().equals("0")) {
			((TextView)v).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.social_praise_yes), null, null, null);
			int praise = Integer.parseInt(bean.getLike_num())+1;
			bean.setIs_like("1");
			bean.setLike_num(praise+"");
			((TextView)v).setText(praise+"");
			SocialPraisePeople spp=new SocialPraisePeople();
			// The current user is added under the name stored in Cfg with key "name"; unpraising
			// removes entries matching that same name.
			spp.setName(Cfg.loadStr(this, "name", ""));
			if (bean.getlistSPP()!=null) {
				bean.getlistSPP().add(spp);
			}
			intent.putExtra("praiseState", "1");
			Toast.makeText(this, "点赞 +1", Toast.LENGTH_SHORT).show();
		
		}else if (bean.getIs_like().equals("1")) {
			((TextView)v).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.social_praise_no), null, null, null);
			int praise = Integer.parseInt(bean.getLike_num())-1;
			bean.setIs_like("0");
			bean.setLike_num(praise+"");
			((TextView)v).setText(praise+"");
			for (int i = 0; bean.getlistSPP() != null && i < bean.getlistSPP().size(); i++) {
				if (bean.getlistSPP().get(i).getName().equals(Cfg.loadStr(this, "name", ""))) {
					bean.getlistSPP().remove(bean.getlistSPP().get(i));
				}
			}
			intent.putExtra("praiseState", "0");
			Toast.makeText(this, "取消点赞", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
    /**
     * Sends flag "19" with the given uid and shows a toast on success; the response body is only
     * logged.
     */
    public void postHttpAddBlackList(String uid){
    	BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();	
		params.addBodyParameter("flag", "19");
		params.addBodyParameter("uid", uid);
		
		service.registerRequest("/app/qwechat/a/qwechat.php?",params,new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				Toast.makeText(SocialDetailsActivity.this, "已被添加到黑名单~", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "res = "+responseInfo.result.toString());
				}
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
		});
    }
    
    /**
     * Sends flag "2" with no like or unlike direction in the parameters; both callbacks are empty,
     * so the outcome never reaches the UI.
     */
    public void sendPraise(Context context,String uid,String qwid){
    	BaseService service = new BaseService(context);
		RequestParams params = new RequestParams();	
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("qwid", qwid);
		
		service.registerRequest("/app/qwechat/a/qwechat.php?",params,new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				}
			
		});
    }
    
    /**
     * 当用户点击用户某条评论的用户名字回复信息
     * @param qwid
     * @param cid
     * @param tid
     */
    public void postHttpReplyCommentUser(String qwid,String cid,String tid){
    	// Same emptiness check as sendReview; the raw text is what gets sent.
    	strDetailValues=et_replay_detail.getText().toString().replace(" ", "");
    	if (strDetailValues.equals("") || strDetailValues.length()==0) {
			Toast.makeText(this, "请填写内容~", Toast.LENGTH_SHORT).show();
			return;
		}
    	// Nothing is sent, and no message is shown, until the adapter's reply callback has stored
    	// a qwid and cid; tid may be null.
    	if (qwid!=null && cid!=null) {
			BaseService service=new BaseService(this);
			final RequestParams params=new RequestParams();
			params.addBodyParameter("flag", "6");
			params.addBodyParameter("uid", Cfg.loadStr(this, "uid", null));
			params.addBodyParameter("qwid", qwid);
			params.addBodyParameter("message", et_replay_detail.getText().toString());
			params.addBodyParameter("cid", cid);
			params.addBodyParameter("tid", tid);
		
			service.registerRequest("/app/qwechat/a/qwechat.php?",params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.closeProgressDialog();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.closeProgressDialog();
					// A reply reloads with position 0 and does not change the comment count.
					if (NICK.equals("1")) {
						obtainData("5", NICK, realNameBean.getQwid(), 0);
					}else if (NICK.equals("0")) {
						obtainData("5", NICK, cryptonymBean.getQwid(), 0);
					}
					initReplay();
					}
				@Override
				public void onStart() {
					dialog.showProgressDialog();
				}
			});
		}
    }
    
}
