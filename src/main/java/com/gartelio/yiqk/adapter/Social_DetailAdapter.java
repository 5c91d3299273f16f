/*
 * Renders the comments of one post as rows with name, avatar, time and message. An entry with a
 * rid is a reply and shows its target name in blue followed by the message in a second view; any
 * other entry shows only the message in the first view, in the color it had when inflated. The
 * delete control appears only on entries whose uid equals the stored uid. Delete, name or avatar,
 * and row taps go to three callbacks set through the setters, which must be set before those taps.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackDeleteItem2;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackReplyCommentUser;
import com.gartelio.yiqk.inferface.SoicalInterfaceCallBackIntoBusinessCard;
import com.gartelio.yiqk.model.SocialDetailValue;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;

import java.util.List;

public class Social_DetailAdapter extends BaseAdapter
{
	
	private List<SocialDetailValue> listBean;
	private Context context;
	
	
	private SocialInterfaceCallBackDeleteItem2 callBackDeleteItem;
	private SoicalInterfaceCallBackIntoBusinessCard callBackIntoBusinessCard;
	private SocialInterfaceCallBackReplyCommentUser replyCommentUser;
	
	/**
	 * The three callbacks are only called from click listeners, so each must be set before its
	 * view can be tapped.
	 */
	public void setOnCommentsDeleteClickListener(SocialInterfaceCallBackDeleteItem2 cbDeleteItem) {
		this.callBackDeleteItem = cbDeleteItem;
	}
	
	public void setOnBusinessCardValues(SoicalInterfaceCallBackIntoBusinessCard callBackIntoBusinessCard)
	{
		this.callBackIntoBusinessCard = callBackIntoBusinessCard;
	}
	
	public void setOnReplyCommentUser(SocialInterfaceCallBackReplyCommentUser replyCommentUser){
		this.replyCommentUser =replyCommentUser;
	}
	
	public Social_DetailAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setListBean(List<SocialDetailValue> listBean)
	{
		this.listBean = listBean;
	}

	public int getCount() {
		// Returns 0 until setListBean gives a non-empty list, so no rows are bound before then.
		return listBean!=null && listBean.size() != 0 ? listBean.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_social_detail_list ,null);
			holder = new ViewHolder(convertView);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		if(listBean!=null)
		{
			// When message or time is null, the message and time views keep whatever text the
			// recycled row held.
			if(listBean.get(position).getMessage()!=null && listBean.get(position).getTime()!=null)
			{
				if(listBean.get(position).getRid()!=null)
				{
					holder.tv_socialDetail_message1.setVisibility(View.VISIBLE);
					holder.tv_socialDetail_message0.setText(listBean.get(position).gettName());
					// The first view becomes the blue target name, and message1 holds the reply
					// text.
					holder.tv_socialDetail_message0.setTextColor(context.getResources().getColor(R.color.textcolor_social_blue0));
					holder.tv_socialDetail_message1.setText(listBean.get(position).getMessage().toString());
				}
				else
				{
					holder.tv_socialDetail_message1.setVisibility(View.GONE);
					// Brings back the color saved at inflation, since a recycled row may still
					// have the blue set by the reply branch.
					holder.tv_socialDetail_message0.setTextColor(holder.message0Colors);
					holder.tv_socialDetail_message0.setText(listBean.get(position).getMessage().toString());
				}
				holder.tv_socialDetail_time.setText(listBean.get(position).getTime().toString());
			}	
			holder.tv_socialDetail_name.setText(listBean.get(position).getName().toString());
			// Compares with the uid stored through Cfg; only the author sees the delete control.
			if(listBean.get(position).getUid().equals(Cfg.loadStr(context, "uid", null)))
				holder.tv_socialDelete_item.setVisibility(View.VISIBLE);
			else
				holder.tv_socialDelete_item.setVisibility(View.GONE);
		}
		holder.tv_socialDelete_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(listBean.get(position).getRid()!=null)
				{
					// Replies pass "9" with the key "rid" and their rid; plain comments pass "8"
					// with the key "cid" and their cid.
					callBackDeleteItem.remove(position, "9","rid", listBean.get(position).getRid());
				}
				else
					callBackDeleteItem.remove(position, "8", "cid",listBean.get(position).getCid());
			}
		});
		
		// 点击名片
		holder.tv_socialDetail_name.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Name and avatar taps both pass just the row position to the business card
				// callback.
				callBackIntoBusinessCard.setBusinessCardValues(position);
			}
		});
		
		// 点击头像名片
				holder.civ_socialDetail_headPic.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						callBackIntoBusinessCard.setBusinessCardValues(position);
					}
				});
		
		
		// 点击评论界面回复评论
		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A row tap passes the post's qwid, the comment's cid and its author's uid so the
				// reply can be addressed.
				replyCommentUser.replyComment(listBean.get(position).getQwid(), listBean.get(position).getCid(),listBean.get(position).getUid());
			}
		});
		
		// The avatar is loaded again on every bind, replacing the one a recycled row showed.
		UtilsTool.imageload(context, holder.civ_socialDetail_headPic, listBean.get(position).getAvatar());
		return convertView;
	}
	
	class ViewHolder
	{
		private TextView tv_socialDetail_name;
		private TextView tv_socialDelete_item;
		private TextView tv_socialDetail_time;
		private TextView tv_socialDetail_message0;
		private TextView tv_socialDetail_message1;
		private CircleImageView civ_socialDetail_headPic;
		private ColorStateList message0Colors;
		
		public ViewHolder(View view)
		{
			tv_socialDelete_item = (TextView) view.findViewById(R.id.tv_socialDelete_item);
			tv_socialDetail_message0 = (TextView) view.findViewById(R.id.tv_socialDetail_message0);
			// Read right after inflation, before any bind changes the color, so it holds the
			// layout's default colors.
			message0Colors = tv_socialDetail_message0.getTextColors();
			tv_socialDetail_name = (TextView) view.findViewById(R.id.tv_socialDetail_name);
			tv_socialDetail_time =(TextView) view.findViewById(R.id.tv_socialDetail_time);
			civ_socialDetail_headPic = (CircleImageView) view.findViewById(R.id.civ_socialDetail_headPic);
			tv_socialDetail_message1= (TextView) view.findViewById(R.id.tv_socialDetail_message1);		
			view.setTag(this);
		}
	}
}
