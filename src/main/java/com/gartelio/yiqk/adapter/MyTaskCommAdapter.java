/*
 * Renders a chat-style list of TogetherBean messages, with a row on the right when its uid equals
 * the "uid" value loaded through Cfg and on the left otherwise. getView inflates one layout that
 * holds both a left and a right bubble, caches their child views in a ViewHolder stored as the
 * view's tag, then shows one side and fills it according to the type string. The types are "0"
 * plain text, "1" an image thumbnail with name and size, "2" a file with an icon chosen from its
 * extension, "3" a fixed drawable with empty text, and "4" an app icon and name. For types "1" to
 * "3" the bean's data is first parsed as a JSON array of FileBean into a shared field, and only
 * its first element is displayed.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.TogetherBean;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyTaskCommAdapter extends BaseAdapter {
	
	private List<TogetherBean> mList; // 用来保存聊天信息的列表数据的
	private Context mContext;// 上下文对象
	private LayoutInflater mInflater;// 装载器对象

	private int mMinItemWidth;// 一条聊天信息所需的最小宽度
	private int mMaxItemWidth;// 一条聊天信息所需的最大宽度

	/**
	 * Holds the files parsed for the most recent row of type "1", "2" or "3". Each such getView
	 * call overwrites it, and the type "1" and "2" branches read element 0, so the parse has to
	 * run before the side and type branches.
	 */
	private List<FileBean> fileBeans = new ArrayList<FileBean>();

	// 构造器，用来初始化数据和上下文和布局解析器对象
	public MyTaskCommAdapter(Context context, List<TogetherBean> list) {
		mContext = context;
		mList = list;
		// 这是设置一条信息所需的最大宽度，是占屏幕总宽度的70%
		mMaxItemWidth = (int) (Info.widthPixels * 0.7f);
		// 这是设置一条信息所需的最小宽度，是占屏幕总宽度的15%
		mMinItemWidth = (int) (Info.widthPixels * 0.15f);
		mInflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a recycled view this fresh holder is discarded and replaced by the one stored in the
		// tag.
		ViewHolder holder = new ViewHolder();
		// Child views are looked up only when a row is first inflated. Because rows are recycled
		// across types and sides, every branch below resets the visibility, line mode and
		// background of each view it uses; otherwise the previous message's state would show
		// through.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mytask_communicate_list,
					parent, false);
			// 得到整个条目中各个控件对象
			holder.comm_left = (RelativeLayout) convertView
					.findViewById(R.id.rl_communicate_left);
			holder.comm_right = (RelativeLayout) convertView
					.findViewById(R.id.rl_communicate_right);
			
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.mytask_creator_avatar);
			holder.avatar_r = (CircleImageView) convertView
					.findViewById(R.id.mytask_creator_avatar_r);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_mytask_icon);
			holder.icon_r = (ImageView) convertView
					.findViewById(R.id.iv_mytask_icon_r);

			holder.content = (TextView) convertView
					.findViewById(R.id.tv_mytask_talk);
			holder.content_r = (TextView) convertView
					.findViewById(R.id.tv_mytask_talk_r);

			holder.filesize = (TextView) convertView
					.findViewById(R.id.tv_mytask_filesize);
			holder.filesize_r = (TextView) convertView
					.findViewById(R.id.tv_mytask_filesize_r);

			// 将上面的布局控件对象保存到holder对象中
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TogetherBean bean = mList.get(position);

		// 类型1、2、3的消息数据是文件列表的JSON
		if (bean.getType().equals("1") || bean.getType().equals("2")
				|| bean.getType().equals("3")) {
			// Each array element is mapped to a FileBean. The result replaces fileBeans no matter
			// which side the row is drawn on.
			fileBeans = JSON.parseArray(bean.getData(), FileBean.class);
		}

		/*
		 * 判断聊天信息的uid是否是自己：
		 * 自己发的消息显示在右侧并隐藏左侧内容
		 */

		if (bean.getUid().equals(Cfg.loadStr(mContext, "uid", ""))) {// 自己发的信息
			// Only one bubble is visible at a time. Hiding the left one keeps a recycled row from
			// showing both.
			holder.comm_left.setVisibility(View.GONE);
			holder.comm_right.setVisibility(View.VISIBLE);

			UtilsTool.imageload(mContext, holder.avatar_r,
					bean.getAvatar());// 设置自己的头像

			// A type string outside "0" to "4" matches no branch. The right bubble's children then
			// keep whatever the inflated or recycled view already had.
			if (bean.getType().equals("0")) {
				// This undoes the single-line ellipsis that types "1", "2" and "4" set on the same
				// TextView, so long text wraps again.
				holder.content_r.setSingleLine(false);
				holder.content_r.setText(bean.getData());// 设置自己发的信息内容
				holder.content_r.setVisibility(View.VISIBLE);// 设置显示自己发的消息内容
				holder.icon_r.setVisibility(View.GONE);// 隐藏图标
				holder.filesize_r.setVisibility(View.GONE);// 隐藏文件大小
			} else if (bean.getType().equals("1")) {
				// This clears the background drawable that type "3" sets on this ImageView, so it
				// does not appear behind the thumbnail.
				holder.icon_r.setBackgroundResource(0);
				UtilsTool.imageloadlittle(mContext, holder.icon_r,
						fileBeans.get(0).getFile_real_path());// 加载图片缩略图
				holder.content_r.setSingleLine();
				holder.content_r.setEllipsize(TextUtils.TruncateAt.END);
				holder.content_r.setText(fileBeans.get(0).getFile_name());// 设置自己的文件名
				holder.filesize_r.setText(fileBeans.get(0).getFile_size());// 设置自己的文件大小
				holder.content_r.setVisibility(View.VISIBLE);// 设置显示自己发的消息内容
				holder.icon_r.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize_r.setVisibility(View.VISIBLE);// 设置显示自己发的文件大小
			} else if (bean.getType().equals("2")) {
				// The value is compared against bare extensions such as "doc" rather than full
				// MIME strings.
				String end = fileBeans.get(0).getFile_mimetype();// 文件类型
				holder.icon_r.setBackgroundResource(0);
				holder.content_r.setSingleLine();
				holder.content_r.setEllipsize(TextUtils.TruncateAt.END);
				holder.content_r.setText(fileBeans.get(0).getFile_name());// 设置文件名
				holder.filesize_r.setText(fileBeans.get(0).getFile_size());// 设置文件大小
				// The match is case-sensitive: "xlsx" gets the Excel icon, "mail" reuses the HTML
				// icon, and "PDF" or any unlisted value falls to the default icon.
				if (end.equals("doc") || end.equals("docx")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_word);// 对应各种文件设置不同的图标
				} else if (end.equals("xls") || end.equals("xlsx")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_excel);
				} else if (end.equals("ppt") || end.equals("pptx")) {
					holder.icon_r
							.setImageResource(R.drawable.filemanager_powerpoint);
				} else if (end.equals("pdf")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_pdf);
				} else if (end.equals("txt")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_txt);
				} else if (end.equals("rar")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_rar);
				} else if (end.equals("zip")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_zip);
				} else if (end.equals("xmind")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_xmind);
				} else if (end.equals("html") || end.equals("htmls")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_html);
				} else if (end.equals("mail")) {
					holder.icon_r.setImageResource(R.drawable.filemanager_html);
				} else {
					holder.icon_r
							.setImageResource(R.drawable.filemanager_default);
				}

				holder.content_r.setVisibility(View.VISIBLE);// 设置显示自己发的消息内容
				holder.icon_r.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize_r.setVisibility(View.VISIBLE);// 设置显示自己发的文件大小
			} else if (bean.getType().equals("3")) {
				// Type "3" shows only a background drawable, ad0_r here and ad0 on the left. The
				// image is cleared so an earlier thumbnail does not cover it, and the text is
				// blanked.
				holder.icon_r.setBackgroundResource(R.drawable.ad0_r);
				holder.icon_r.setImageDrawable(null);
				holder.content_r.setText("");
				holder.content_r.setVisibility(View.VISIBLE);// 设置显示自己发的消息内容
				holder.icon_r.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize_r.setVisibility(View.GONE);// 隐藏文件大小
			} else if (bean.getType().equals("4")) {
				holder.icon_r.setBackgroundResource(0);
				// Type "4" takes its picture and name straight from the bean's gapp fields, not
				// from fileBeans.
				UtilsTool.imageload(mContext, holder.icon_r,
						bean.getGapp_pic());// 设置应用图标
				holder.content_r.setSingleLine();
				holder.content_r.setEllipsize(TextUtils.TruncateAt.END);
				holder.content_r.setText(bean.getGapp_name());
				holder.content_r.setVisibility(View.VISIBLE);// 设置显示自己发的消息内容
				holder.icon_r.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize_r.setVisibility(View.GONE);// 隐藏文件大小
			}
		} else {// 别人发的信息，隐藏掉自己的内容
			// The left side mirrors the right branch step for step, using the unsuffixed views and
			// the ad0 drawable for type "3".
			holder.comm_left.setVisibility(View.VISIBLE);
			holder.comm_right.setVisibility(View.GONE);

			UtilsTool.imageload(mContext, holder.avatar, bean.getAvatar());// 设置对方提供的头像
			if (bean.getType().equals("0")) {
				holder.content.setSingleLine(false);
				holder.content.setText(bean.getData());// 设置对方发的信息内容
				holder.content.setVisibility(View.VISIBLE);// 设置显示对方发的文本信息
				holder.icon.setVisibility(View.GONE);// 设置隐藏起来对方发的图标
				holder.filesize.setVisibility(View.GONE);// 设置隐藏起来文件大小
			} else if (bean.getType().equals("1")) {
				holder.icon.setBackgroundResource(0);
				UtilsTool.imageloadlittle(mContext, holder.icon, fileBeans
						.get(0).getFile_real_path());// 加载图片缩略图
				holder.content.setSingleLine();
				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.content.setText(fileBeans.get(0).getFile_name());// 设置对方的文件名
				holder.filesize.setText(fileBeans.get(0).getFile_size());// 设置对方的文件大小
				holder.content.setVisibility(View.VISIBLE);// 设置显示对方发的消息内容
				holder.icon.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize.setVisibility(View.VISIBLE);// 设置显示对方发的文件大小
			} else if (bean.getType().equals("2")) {
				String end = fileBeans.get(0).getFile_mimetype();// 文件类型
				holder.icon.setBackgroundResource(0);
				holder.content.setSingleLine();
				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.content.setText(fileBeans.get(0).getFile_name());// 设置文件名
				holder.filesize.setText(fileBeans.get(0).getFile_size());// 设置文件大小
				if (end.equals("doc") || end.equals("docx")) {
					holder.icon.setImageResource(R.drawable.filemanager_word);
				} else if (end.equals("xls") || end.equals("xlsx")) {
					holder.icon.setImageResource(R.drawable.filemanager_excel);
				} else if (end.equals("ppt") || end.equals("pptx")) {
					holder.icon.setImageResource(R.drawable.filemanager_powerpoint);
				} else if (end.equals("pdf")) {
					holder.icon.setImageResource(R.drawable.filemanager_pdf);
				} else if (end.equals("txt")) {
					holder.icon.setImageResource(R.drawable.filemanager_txt);
				} else if (end.equals("rar")) {
					holder.icon.setImageResource(R.drawable.filemanager_rar);
				} else if (end.equals("zip")) {
					holder.icon.setImageResource(R.drawable.filemanager_zip);
				} else if (end.equals("xmind")) {
					holder.icon.setImageResource(R.drawable.filemanager_xmind);
				} else if (end.equals("html") || end.equals("htmls")) {
					holder.icon.setImageResource(R.drawable.filemanager_html);
				} else if (end.equals("mail")) {
					holder.icon.setImageResource(R.drawable.filemanager_html);
				} else {
					holder.icon.setImageResource(R.drawable.filemanager_default);
				}
				holder.content.setVisibility(View.VISIBLE);// 设置显示对方发的消息内容
				holder.icon.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize.setVisibility(View.VISIBLE);// 设置显示对方发的文件大小
			} else if (bean.getType().equals("3")) {
				holder.icon.setBackgroundResource(R.drawable.ad0);
				holder.icon.setImageDrawable(null);
				holder.content.setText("");
				holder.content.setVisibility(View.VISIBLE);// 设置显示对方发的消息内容
				holder.icon.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize.setVisibility(View.GONE);// 隐藏文件大小
			} else if (bean.getType().equals("4")) {
				holder.icon.setBackgroundResource(0);
				UtilsTool.imageload(mContext, holder.icon,
						bean.getGapp_pic());// 设置应用图标
				holder.content.setSingleLine();
				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.content.setText(bean.getGapp_name());
				holder.content.setVisibility(View.VISIBLE);// 设置显示对方发的消息内容
				holder.icon.setVisibility(View.VISIBLE);// 设置显示图标
				holder.filesize.setVisibility(View.GONE);// 隐藏文件大小
			}
		}
		// The same view is returned whether it was inflated or recycled, now holding this
		// position's content.
		return convertView;
	}
	
	
	/* 内部类，用来保存一条聊天消息所对应的控件 */
	class ViewHolder {
		/**
		 * Unsuffixed fields belong to the left bubble (other users); the _r fields belong to the
		 * right bubble (the stored uid).
		 */
		RelativeLayout comm_left, comm_right;
		TextView content;// 文本内容
		TextView filesize;// 文件大小
		ImageView icon;// 对方消息的图标

		TextView content_r;// 文本内容
		TextView filesize_r;// 文件大小
		ImageView icon_r;// 自己消息的图标

		CircleImageView avatar, avatar_r;
	}
}
