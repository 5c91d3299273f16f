/*
 * Binds reply records into rows of a post's detail list, showing avatar, name, time and text, with
 * a "回复@name:" prefix when the reply is aimed at another user. Rows whose uid matches the stored
 * "uid" get a delete control. Delete posts flag "8" with the cid for a comment on the post, or
 * flag "9" with the rid for a reply to a user. On success the reply is removed from the list,
 * which is shared with the caller, and a comment deletion also refreshes the count in
 * SNSDetailsActivity. Tapping the name opens the contact page, and tapping the row opens the
 * comment writer.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.ContactInfoActivity;
import com.gartelio.yiqk.content.SNSDetailsActivity;
import com.gartelio.yiqk.content.SNSWriteCommentActivity;
import com.gartelio.yiqk.model.ReplyBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;

public class SNSDetailsAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<ReplyBean> mList;
	/**
	 * Stores the caller's list itself rather than a copy, so removals made in deleteData also
	 * change the caller's list.
	 */
	public SNSDetailsAdapter(Context mContext, ArrayList<ReplyBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		inflater = LayoutInflater.from(mContext);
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
		ViewHolder holder ;
		// A row is inflated only when no recycled view is passed in; the ViewHolder constructor
		// stores itself as the tag, which the else branch reads back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_sns_details_item, null);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		UtilsTool.imageload(mContext, holder.picture, mList.get(position).getAvatar());
		holder.name.setText(mList.get(position).getName());
		holder.time.setText(mList.get(position).getTime());
		// An empty tname marks a comment on the post itself; otherwise the reply names its target,
		// e.g. tname "Sam" and message "ok" give "回复@Sam:ok".
		if(mList.get(position).getTname().equals("")){
			holder.content.setText(mList.get(position).getMessage());
		}else{
			holder.content.setText("回复@"+mList.get(position).getTname()+":"+mList.get(position).getMessage());
		}
		// The uid is compared with the value saved through Cfg, which defaults to "". The else
		// branch must hide the button, because a recycled row may still show it from an earlier
		// owner's row.
		if(mList.get(position).getUid().equals(Cfg.loadStr(mContext, "uid", ""))){
			holder.del.setVisibility(View.VISIBLE);
			holder.del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The same empty-tname test chooses the delete kind: "8" sends the cid with an
					// empty rid, and "9" sends the rid with an empty cid.
					if(mList.get(position).getTname().equals("")){
						deleteData("8", mList.get(position).getCid(), "", position);
					}else{
						deleteData("9", "", mList.get(position).getRid(), position);
					}
				}
			});
		}else{
			holder.del.setVisibility(View.GONE);
		}
		holder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ContactInfoActivity.class);
				it.putExtra("uid", mList.get(position).getUid());
				it.putExtra("name", mList.get(position).getName());
				mContext.startActivity(it);
			}
		});
		// The whole reply travels as a Serializable extra together with flag 6.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SNSWriteCommentActivity.class);
				intent.putExtra("data", (Serializable) mList.get(position));
				intent.putExtra("flag", 6);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		private ImageView picture;
		private TextView name;
		private TextView content;
		private TextView time;
		private TextView del;
		
		public ViewHolder(View view){
			picture=(ImageView) view.findViewById(R.id.sns_details_item_picture);
			name=(TextView) view.findViewById(R.id.sns_details_item_name);
			content=(TextView) view.findViewById(R.id.sns_details_item_content);
			time=(TextView) view.findViewById(R.id.sns_details_item_time);
			del = (TextView) view.findViewById(R.id.sns_details_item_del);
			view.setTag(this);
		}
	}

	/**
	 * Sends the delete request and updates the list only after the server answers.
	 */
	private void deleteData(final String flag, final String cid, final String rid, final int position) {
		// Captured now because, by the time the response arrives, position may point at a
		// different reply.
		final ReplyBean item = mList.get(position);
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("rid", rid);

		service.executePostRequest("/app/wechat/a/wechat.php", params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Removes the reply that was tapped, wherever it now sits in the list.
				if(!mList.remove(item)){
					// remove returns false if the reply is already gone, for example after an
					// earlier success for the same row, so nothing is refreshed twice.
					return;
				}
				notifyDataSetChanged();
				// Only comment deletions ("8") update the count; mContext must then be an
				// SNSDetailsActivity, as the cast requires.
				if(flag.equals("8")){
					SNSDetailsActivity activity = (SNSDetailsActivity) mContext;
					activity.upDateNum();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure only a toast is shown and the list stays unchanged.
				Toast.makeText(mContext, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
