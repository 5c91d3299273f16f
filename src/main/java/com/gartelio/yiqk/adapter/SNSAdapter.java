/*
 * Renders a feed of SNSBean posts, each showing an avatar, name, text, relative time, comment and
 * like counters, a delete control, and either one large picture or a grid of pictures. Rows reuse
 * views through a ViewHolder that stores itself in the row's tag. Taps start other activities
 * through the MainTabActivity passed in as the context, with request codes 2 and 3, so results
 * return to it. Like and delete taps post to the server through DeleteData, and a successful
 * delete removes the post from mList and refreshes the list.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.MainTabActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.SNSDetailsActivity;
import com.gartelio.yiqk.content.SNSWriteCommentActivity;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.model.SNSBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.ImageActivity;
import com.gartelio.yiqk.view.MyGridView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Date;

public class SNSAdapter extends BaseAdapter{
	private ArrayList<SNSBean> mList;
	private  LayoutInflater inflater;
	private MainTabActivity tabActivity;
	/**
	 * One buffer is shared by every image click handler; each handler empties it first, so an
	 * earlier tap's paths never reach the next intent.
	 */
	private StringBuffer pathStr;
	private LoginBean userBean;
	private int widthPixels,widthPicture;
	private Context mContext;
	
	public SNSAdapter(Context mContext, ArrayList<SNSBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.pathStr=new StringBuffer();
		this.inflater=LayoutInflater.from(mContext);
		// The cast requires the context to be the MainTabActivity itself; any other Context throws
		// ClassCastException here.
		this.tabActivity=(MainTabActivity) mContext;
		DisplayMetrics dMetrics=mContext.getResources().getDisplayMetrics();
		// Cell width for the picture grid is the screen width minus 92dp, split into three. For
		// example, 1080px at a scale where 92dp is 276px gives (1080-276)/3 = 268px. widthPicture,
		// the width a single picture is scaled to, is the screen width minus 88dp.
		this.widthPixels = (dMetrics.widthPixels-DensityUtil.dip2px(mContext, 92))/3;
		this.widthPicture=dMetrics.widthPixels-DensityUtil.dip2px(mContext, 88);
		// The logged-in user comes from the cache. getView dereferences it for every row to decide
		// on the delete control, so it must be stored before the adapter binds.
		userBean=(LoginBean) ACache.get(mContext.getApplicationContext()).getAsObject("userBean");
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.fragment_sns_item, null);
			holder=new ViewHolder(convertView);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		UtilsTool.imageload(mContext, holder.picture, mList.get(position).getAvatar());
		holder.name.setText(mList.get(position).getName());
		holder.content.setText(mList.get(position).getMessage());
		// Both dates are cut to day precision, so the difference is in whole days. A value of 0
		// shows the part of the time after the first space, 1 shows the word for yesterday, and
		// larger values show N天前.
		Date d1 = DateUtils.stringToDate(mList.get(position).getTime(), "yyyy-MM-dd");
		Date d2 = DateUtils.stringToDate(DateUtils.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd");
		int cha = DateUtils.daysBetween(d1, d2);
		if (cha==0) {
			// If the time holds no space, indexOf returns -1 and the substring starts at 0, so the
			// whole string is shown.
			holder.time.setText(mList.get(position).getTime().substring(mList.get(position).getTime().indexOf(" ")+1));
		}else if(cha==1){
			holder.time.setText("昨天");
		}else{
			holder.time.setText(cha+"天前");
		}
		Drawable drawableStart;
		// A missing or "0" comment count shows the plain label and opens the comment writer
		// (request code 3, flag 4). Otherwise the count is shown and the tap opens the post
		// details with request code 2.
		if (mList.get(position).getComment_num()==null||mList.get(position).getComment_num().equals("0")) {
			drawableStart=mContext.getResources().getDrawable(R.drawable.comment_no);
			holder.comment.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null,null);
			holder.comment.setText("评论");
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,SNSWriteCommentActivity.class);
					intent.putExtra("wid", mList.get(position).getWid());
					intent.putExtra("flag", 4);
					intent.putExtra("position", position);
					tabActivity.startActivityForResult(intent, 3);
				}
			});
		}else {
			drawableStart=mContext.getResources().getDrawable(R.drawable.comment_ok);
			holder.comment.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null,null);
			holder.comment.setText(mList.get(position).getComment_num());
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,SNSDetailsActivity.class);
					intent.putExtra("data", mList.get(position));
					intent.putExtra("position", position);
					tabActivity.startActivityForResult(intent, 2);
				}
			});
		}
		// Only the post's author or an admin sees delete, which posts flag "7"; GONE removes the
		// control from the layout.
		if (mList.get(position).getUid().equals(userBean.getUid())||userBean.getIs_admin().equals("1")) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DeleteData(position,"7");
				}
			});
		}else {
			holder.delete.setVisibility(View.GONE);
		}
		//0表示不赞，1表示赞
		if (mList.get(position).getIs_like().equals("null")||mList.get(position).getIs_like().equals("0")) {
			drawableStart=mContext.getResources().getDrawable(R.drawable.praise_no);
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null,null);
		}else {
			drawableStart=mContext.getResources().getDrawable(R.drawable.praise_ok);
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null,null);
		}
		if (mList.get(position).getLike_num()==null||mList.get(position).getLike_num().equals("0")) {
			holder.praise.setText("赞");
		}else {
			holder.praise.setText(mList.get(position).getLike_num());
		}
		holder.praise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Drawable no=mContext.getResources().getDrawable(R.drawable.praise_no);
				Drawable.ConstantState state=no.getConstantState();
				Drawable[] drawable = ((TextView)v).getCompoundDrawables();
				// A null like_num counts as 0; any other value must parse as an int, since
				// parseInt throws on non-numeric text.
				int a=mList.get(position).getLike_num()==null?0:Integer.parseInt(mList.get(position).getLike_num());
				// The liked state is read back from the drawable currently shown rather than from
				// is_like. If it matches praise_no's constant state, the tap is a like; otherwise
				// it is an unlike.
				if (drawable[0].getCurrent().getConstantState().equals(state)){
					Drawable ok = mContext.getResources().getDrawable(R.drawable.praise_ok);
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(ok, null, null,null);
					// The bean is updated before the request, so a rebound row shows the new
					// state. For example, a count of "3" becomes "4" on a like and "2" on an
					// unlike.
					a++;
					mList.get(position).setLike_num(a+"");
					mList.get(position).setIs_like("1");
				}else{
					Drawable ok = mContext.getResources().getDrawable(R.drawable.praise_no);
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(ok, null, null,null);
					a--;
					mList.get(position).setLike_num(a+"");
					mList.get(position).setIs_like("0");
				}
				if (mList.get(position).getLike_num().equals("0")) {
					((TextView)v).setText("赞");
				}else {
					((TextView)v).setText(mList.get(position).getLike_num());
				}
				// Sends flag "2" for this post. A failure only shows a toast and leaves the local
				// change in place.
				DeleteData(position,"2");
			}
		});
		// Exactly one picture uses the large ImageView; any other count, zero included, uses the
		// grid.
		int a = mList.get(position).getPic().size();
		if (a==1) {
			holder.iv.setVisibility(View.VISIBLE);
			holder.mGridView.setVisibility(View.GONE);
			UtilsTool.imageload(mContext, holder.iv, mList.get(position).getPic().get(0).getFile_real_path(), new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View iv, String uri, Bitmap bitmap,BitmapDisplayConfig config, BitmapLoadFrom from) {
					// The loaded bitmap is rescaled to widthPicture before display; a failed load
					// leaves the view unchanged.
					Bitmap bm=ImageTools.zoomImg(bitmap,widthPicture);
					((ImageView)iv).setImageBitmap(bm);
				}
				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
				}
			});
			holder.iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The single path is sent with a trailing comma, unlike the grid's path list.
					pathStr.delete(0,pathStr.length());
					pathStr.append(mList.get(position).getPic().get(0).getFile_real_path()+",");
					Intent intent=new Intent(mContext,ImageActivity.class);
					intent.putExtra("picurl", pathStr.toString());
					intent.putExtra("position", position);
					intent.putExtra("flag", "1");
					mContext.startActivity(intent);
				}
			});
		}else {
			holder.iv.setVisibility(View.GONE);
			holder.mGridView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params;
			// Four pictures use a 2x2 grid two cells plus 2dp wide; other counts use three
			// columns, three cells plus 4dp. With 268px cells, that is 536px+2dp or 804px+4dp.
			if (a==4) {
				params = new LinearLayout.LayoutParams(widthPixels*2+DensityUtil.dip2px(mContext, 2),LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.mGridView.setLayoutParams(params);
				holder.mGridView.setNumColumns(2);
			}else {
				params=new LinearLayout.LayoutParams(widthPixels*3+DensityUtil.dip2px(mContext, 4),LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.mGridView.setLayoutParams(params);
				holder.mGridView.setNumColumns(3);
			}
		
			holder.mGridView.setAdapter(new NineGridVeiwAdapter(mList.get(position).getPic(), mContext,1));
			// The row position is stored on the grid so the item-click listener can read which
			// post it belongs to from parent's tag; i is the picture index within that post.
			holder.mGridView.setTag(position);
			holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int i, long id) {
					pathStr.delete(0,pathStr.length());
					int num = (Integer)parent.getTag();
					// Joins every path of the post with commas and no trailing comma, so three
					// paths become p1,p2,p3; ImageActivity opens at index i.
					for(int j=0;j<mList.get(num).getPic().size();j++) {
							pathStr.append(mList.get(num).getPic().get(j).getFile_real_path());
							if (j!=mList.get(num).getPic().size()-1) {
								pathStr.append(",");
							}
					}
					Intent intent=new Intent(mContext,ImageActivity.class);
					intent.putExtra("picurl", pathStr.toString());
					intent.putExtra("position", i);
					intent.putExtra("flag", "1");
					mContext.startActivity(intent);
				}
			});
		}
		// A tap elsewhere on the row opens the details with request code 2, the same as tapping a
		// non-zero comment count.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,SNSDetailsActivity.class);
				intent.putExtra("data", mList.get(position));
				intent.putExtra("position", position);
				tabActivity.startActivityForResult(intent, 2);
			}
		}); 
		return convertView;
	}
	class ViewHolder{
		private ImageView picture,iv;
		private TextView name,content,time,comment,praise,delete;
		private MyGridView mGridView;
		public ViewHolder(View view){
			this.iv=(ImageView) view.findViewById(R.id.sns_item_iv);
			this.picture=(ImageView) view.findViewById(R.id.sns_item_picture);
			this.name=(TextView) view.findViewById(R.id.sns_item_name);
			this.content=(TextView) view.findViewById(R.id.sns_item_content);
			this.time=(TextView) view.findViewById(R.id.sns_item_time);
			this.comment=(TextView) view.findViewById(R.id.sns_item_comment);
			this.praise=(TextView) view.findViewById(R.id.sns_item_praise);
			this.delete=(TextView) view.findViewById(R.id.sns_item_del);
			this.mGridView=(MyGridView) view.findViewById(R.id.sns_item_gridView);
			view.setTag(this);
		}
	}
	/**
	 * This runs for deletes (flag "7") and likes (flag "2"). Only a delete removes the row locally
	 * on success, removing the post that was at the given position at call time.
	 */
	private void DeleteData(final int position,final String flag){
		BaseService service=new BaseService(mContext);
		RequestParams params=new RequestParams();
		params.addBodyParameter("flag", flag);
		final SNSBean bean=mList.get(position);
		params.addBodyParameter("wid", bean.getWid());
		service.executePostRequest("/app/wechat/a/wechat.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				// A like (flag "2") needs nothing on success because the click handler already
				// updated the row.
				if (flag.equals("7")) {
					mList.remove(bean);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException exception, String strMsg) {
				Toast.makeText(mContext, "服务器异常,请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
