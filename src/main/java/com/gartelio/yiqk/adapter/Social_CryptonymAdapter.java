/*
 * Renders a list of SocialEnterBean posts as rows with name, message, date, comment count and like
 * count, and picks a large single image, a three-column grid or a two-column grid by picture
 * count. The list must be given through setlistCryptonymBeans and the fragment through cbRepaly
 * before rows are bound or tapped, since both are read directly. A menu tap asks the hosting
 * SocialEnterpriseActivity for admin data, then opens its popup with cbDeleteItem, which removes
 * the row here. Picture taps join the post's URLs with commas and start ImageActivity, and like
 * taps flip the bean's like state locally while the fragment sends the request.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.SocialEnterpriseActivity;
import com.gartelio.yiqk.fragment.SocialCryptonymFragment;
import com.gartelio.yiqk.inferface.CallBackAdminPermissionBL;
import com.gartelio.yiqk.inferface.CallBackReplay;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackDeleteItem;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.model.SocialPraisePeople;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.ImageActivity;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.gartelio.yiqk.view.SocialEnterGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

/**
 * Rows are inflated without a parent view, which is why the InflateParams lint warning is
 * suppressed for the class.
 */
@SuppressLint("InflateParams")
public class Social_CryptonymAdapter extends BaseAdapter implements CallBackReplay
{
	/**
	 * Used to inflate rows, read resources and Cfg values, and start ImageActivity.
	 */
	private Context context;

	private List<SocialEnterBean> listCryptonymBeans;

	/**
	 * One buffer shared by every picture click; each click empties it before building the picurl
	 * extra, so no earlier URLs leak into the next intent.
	 */
	private StringBuffer sb_picsPath;

	private BitmapUtils bitmapUtils;

	private SocialCryptonymFragment cryptonymFragment;

	private SocialInterfaceCallBackDeleteItem cbDeleteItem;

	/**
	 * Cast to SocialEnterpriseActivity on each menu tap, so the constructor must receive that
	 * activity type or the cast throws ClassCastException.
	 */
	private Activity socialActivity;

	/**
	 * Cell width for the three-column grid and the base for the single large image size.
	 */
	private int widthNine;

	private int widthFour;

	public Social_CryptonymAdapter(Context context, MyProgressDialog loadpd, Activity activity)
	{
		this.context = context;
		this.socialActivity = activity;
		sb_picsPath = new StringBuffer();
		// Both widths take the screen width minus 63dp; at 1080px wide and density 3 that is 1080
		// - 189 = 891px.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 图片宽度：屏幕宽度减去页边距63dp后均分
		widthNine = (dm.widthPixels - DensityUtil.dip2px(context, 63)) / 4;
		// Two-column cell width; with the 891px example, 891 / 3 = 297px, while widthNine is 891 /
		// 4 = 222px after integer division.
		widthFour = (dm.widthPixels - DensityUtil.dip2px(context, 63)) / 3;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Handed to showPop; it removes by the position captured when the row was bound and then
		// refreshes the list.
		cbDeleteItem = new SocialInterfaceCallBackDeleteItem()
		{

			@Override
			public void remove(int position)
			{
				listCryptonymBeans.remove(position);
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Neither add method calls notifyDataSetChanged, so the caller must do it for the new item to
	 * appear.
	 */
	public void addFirst(SocialEnterBean bean)
	{
		listCryptonymBeans.add(0, bean);
	}

	public void addLast(SocialEnterBean bean)
	{
		this.listCryptonymBeans.add(bean);
	}

	public void setlistCryptonymBeans(List<SocialEnterBean> listInBeans)
	{
		// Keeps the caller's list object itself, so removals and like changes made here also show
		// in that list.
		this.listCryptonymBeans = listInBeans;
	}

	public int getCount()
	{
		return listCryptonymBeans.size() != 0 ? listCryptonymBeans.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return listCryptonymBeans.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are list positions, so an item's id shifts whenever addFirst or a delete moves it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		// Recycled rows reuse the holder stored as the view's tag by the ViewHolder constructor.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_social_enterlist,
					null);
			holder = new ViewHolder(convertView);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Every field is set on each bind because a recycled row still holds the text of the item
		// it showed before.
		holder.tv_name.setText(listCryptonymBeans.get(position).getName());
		holder.tv_values.setText(listCryptonymBeans.get(position).getMessage());
		holder.tv_date.setText(listCryptonymBeans.get(position).getDate());
		holder.tv_comments.setText(listCryptonymBeans.get(position).getComment_num());
		holder.tv_praise.setText(listCryptonymBeans.get(position).getLike_num());

		// 显示菜单
		holder.iv_pd_menu.setVisibility(View.VISIBLE);
		holder.iv_pd_menu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 判断是否有删除权限
				((SocialEnterpriseActivity) socialActivity)
						.adminPermission(new CallBackAdminPermissionBL()
						{

							// The third showPop argument is true when the stored uid equals the
							// post's uid or appears in strings, and false otherwise; isAdmin is
							// passed through unchanged.
							@Override
							public void boolCBAP(String[] strings, boolean isAdmin)
							{
								// 判断是否是用户发的
								if (Cfg.loadStr(context, "uid", null).equals(listCryptonymBeans.get(position).getUid()))
											((SocialEnterpriseActivity) socialActivity).showPop(
													listCryptonymBeans.get(position).getQwid(),
													position, true, isAdmin, cbDeleteItem,
													Social_CryptonymAdapter.this, listCryptonymBeans.get(position).getUid());
								else
								{
									for (int i = 0; i < strings.length; i++)
									{
										if (strings[i].equals(Cfg.loadStr(context, "uid", null)))
										{
											((SocialEnterpriseActivity) socialActivity)
													.showPop(listCryptonymBeans.get(position)
															.getQwid(), position, true, isAdmin,
															cbDeleteItem,
															Social_CryptonymAdapter.this, listCryptonymBeans.get(position).getUid());
											// Returning here stops the later showPop call with
											// false from opening a second popup.
											return;
										}
									}
									((SocialEnterpriseActivity) socialActivity).showPop(
											listCryptonymBeans.get(position).getQwid(),
											position, false, isAdmin, cbDeleteItem,
											Social_CryptonymAdapter.this, listCryptonymBeans.get(position).getUid());
								}

							}
						});
			}
		});


		// 1个图片时，显示大图
		if (listCryptonymBeans.get(position).getlistPics() != null	&& listCryptonymBeans.get(position).getlistPics().size() == 1)
		{
			// Exactly one picture goes to the large image; the custom callback sets the loaded
			// bitmap on the view itself in onLoadCompleted.
			bitmapUtils.display(holder.iv_bigPicture, listCryptonymBeans.get(position).getlistPics().get(0).getPic(), new BitmapLoadCallBack<ImageView>()
			{

				@Override
				public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2)
				{
				}

				@Override
				public void onLoadCompleted(ImageView iv, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from)
				{
					iv.setImageBitmap(bitmap);
				}
			});
			// Both views get an explicit visibility in every branch because a recycled row may
			// have shown the other layout.
			holder.iv_bigPicture.setVisibility(View.VISIBLE);
			holder.gv_realNamePics.setVisibility(View.GONE);
		}
		// 5个及以上图片，显示九宫格
		else if (listCryptonymBeans.get(position).getlistPics() != null && listCryptonymBeans.get(position).getlistPics().size() >= 5)
		{

			Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(context, listCryptonymBeans.get(position).getlistPics(), 1);
			holder.gv_realNamePics.setNumColumns(3);
			// With the example widths the three-column grid is 222 * 3 + 6 = 672px wide, adding
			// 2dp at density 3.
			LayoutParams params = new LayoutParams(widthNine * 3
					+ DensityUtil.dip2px(context, 2), LayoutParams.WRAP_CONTENT);
			holder.gv_realNamePics.setLayoutParams(params);
			srngvAdapter.setWidthPixels(9);
			holder.gv_realNamePics.setAdapter(srngvAdapter);

			holder.gv_realNamePics.setVisibility(View.VISIBLE);
			holder.iv_bigPicture.setVisibility(View.GONE);
		}
		// 少于5个图片，显示普通宫格
		else if (listCryptonymBeans.get(position).getlistPics() != null && listCryptonymBeans.get(position).getlistPics().size() < 5)
		{
			Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(context, listCryptonymBeans.get(position).getlistPics(), 1);
			holder.gv_realNamePics.setNumColumns(2);
			LayoutParams params = new LayoutParams(widthFour * 2
					+ DensityUtil.dip2px(context, 2), LayoutParams.WRAP_CONTENT);
			holder.gv_realNamePics.setLayoutParams(params);
			srngvAdapter.setWidthPixels(4);
			holder.gv_realNamePics.setVisibility(View.VISIBLE);
			holder.iv_bigPicture.setVisibility(View.GONE);
			holder.gv_realNamePics.setAdapter(srngvAdapter);
		}
		else
		{
			// Reached only when the picture list is null.
			holder.iv_bigPicture.setVisibility(View.GONE);
			holder.gv_realNamePics.setVisibility(View.GONE);
		}

		// The item click listener reads the row index from this tag, rewritten on each bind so a
		// recycled grid points at its current row.
		holder.gv_realNamePics.setTag(position);

		holder.gv_realNamePics.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position2, long id)
			{
				sb_picsPath.delete(0, sb_picsPath.length());

				// For pictures a, b and c the extra becomes "a,b,c", and tapping the second cell
				// sends position 1 as the start index.
				int num = (Integer) adapter.getTag();
				for (int i = 0; i < listCryptonymBeans.get(num).getlistPics().size(); i++)
				{
					sb_picsPath.append(listCryptonymBeans.get(num).getlistPics().get(i).getPic());
					if (i != listCryptonymBeans.get(num).getlistPics().size() - 1)
						sb_picsPath.append(",");
				}

				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("picurl", sb_picsPath.toString());
				intent.putExtra("position", position2);
				intent.putExtra("flag", "1");
				context.startActivity(intent);
			}
		});

		holder.iv_bigPicture.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sb_picsPath.delete(0, sb_picsPath.length());
				// A single URL is sent with a trailing comma, e.g. "u,", and the extra named
				// position gets the row's list position.
				sb_picsPath.append(listCryptonymBeans.get(position).getlistPics().get(0).getPic()
						+ ",");

				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("picurl", sb_picsPath.toString());
				intent.putExtra("position", position);
				intent.putExtra("flag", "1");
				context.startActivity(intent);
			}
		});
		
		// 初始化点击点赞
		initPraise(position, holder.tv_praise);
		// 点赞
		holder.tv_praise.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is attached only to tv_praise, so the default branch is not reached
				// from here.
				switch (v.getId())
				{
					case R.id.tv_praise:
						statePraise(position, v);
						break;

					default:
						break;
				}
			}
		});
		// 进入评论界面
		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the fragment stored by cbRepaly; the string tells the fragment which list
				// the position belongs to.
				cryptonymFragment.initOnClickToDetail(position, "CryptonymFragment");
			}
		});

		return convertView;
	}

	// 点赞事件
	public void statePraise(final int position, View v)
	{

		// The request goes out first and the local state changes without waiting for its result.
		// Example: is_like "0" with like_num "4" becomes "1" and "5", and an entry with the stored
		// name is appended; is_like "1" reverses this. Other is_like values change nothing
		// locally. like_num must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException.
		cryptonymFragment.sendPraise(context, Cfg.loadStr(context, "uid", null), listCryptonymBeans.get(position).getQwid());

		if (listCryptonymBeans.get(position).getIs_like().equals("0"))
		{
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.social_praise_yes), null, null, null);


			int praise = Integer.parseInt((listCryptonymBeans.get(position).getLike_num())) + 1;
			listCryptonymBeans.get(position).setIs_like("1");
			listCryptonymBeans.get(position).setLike_num(praise + "");
			((TextView) v).setText(praise + "");

			// 页面更新点赞人数
			SocialPraisePeople spp = new SocialPraisePeople();
			spp.setName(Cfg.loadStr(context, "name", ""));
			listCryptonymBeans.get(position).getlistSPP().add(spp);

			// Rebinding calls initPraise again, so the icon shown comes from the updated is_like.
			notifyDataSetChanged();
		} else if (listCryptonymBeans.get(position).getIs_like().equals("1"))
		{
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.social_praise_no), null, null, null);


			int praise = Integer.parseInt((listCryptonymBeans.get(position).getLike_num())) - 1;
			listCryptonymBeans.get(position).setIs_like("0");
			listCryptonymBeans.get(position).setLike_num(praise + "");
			((TextView) v).setText(praise + "");

			// 页面更新点赞人数
			for (int i = 0; i < listCryptonymBeans.get(position).getlistSPP().size(); i++)
			{
				// Entries are matched by the stored display name, defaulting to "", not by uid.
				if (listCryptonymBeans.get(position).getlistSPP().get(i).getName().equals(Cfg.loadStr(context, "name", "")))
				{
					listCryptonymBeans.get(position).getlistSPP().remove(listCryptonymBeans.get(position).getlistSPP().get(i));
				}
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * "0" and "1" set the matching icon. Any other is_like value clears the icon.
	 */
	public void initPraise(int position, View v)
	{
		if (listCryptonymBeans.get(position).getIs_like().equals("0"))
		{
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.social_praise_no), null, null, null);
		} else if (listCryptonymBeans.get(position).getIs_like().equals("1"))
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.social_praise_yes), null, null, null);
		else
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	@Override
	public void cbRepaly(Fragment cbFragment)
	{
		// Stores the fragment used by row clicks and statePraise; the argument must be a
		// SocialCryptonymFragment or the cast throws ClassCastException.
		cryptonymFragment = (SocialCryptonymFragment) cbFragment;
	}

	/**
	 * Created once per inflated row; its constructor sets the visibility of views that getView
	 * never changes: job, divider and avatar hidden, name and company shown.
	 */
	class ViewHolder
	{
		private TextView tv_name;
		private TextView tv_company;
		private TextView tv_job;
		private View mView;
		private TextView tv_values;
		private TextView tv_comments;
		private TextView tv_date;
		private TextView tv_praise;
		private ImageView iv_bigPicture;
		private CircleImageView civ_headPic;
		private SocialEnterGridView gv_realNamePics;
		private LinearLayout linear_iv_gv;
		private ImageView iv_pd_menu;

		private LayoutParams params;

		public ViewHolder(View view)
		{
			linear_iv_gv = (LinearLayout) view.findViewById(R.id.linear_iv_gv);
			linear_iv_gv.setGravity(Gravity.CENTER);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setVisibility(View.VISIBLE);
			tv_job = (TextView) view.findViewById(R.id.tv_job);
			tv_job.setVisibility(View.GONE);
			tv_company = (TextView) view.findViewById(R.id.tv_company);
			tv_company.setVisibility(View.VISIBLE);
			mView = (View) view.findViewById(R.id.view);
			mView.setVisibility(View.GONE);
			tv_values = (TextView) view.findViewById(R.id.tv_values);
			tv_comments = (TextView) view.findViewById(R.id.tv_comments);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			iv_bigPicture = (ImageView) view.findViewById(R.id.iv_bigPicture);
			// The large image is capped at a square of twice widthNine, 444px with the example
			// widths.
			iv_bigPicture.setMaxWidth(widthNine * 2);
			iv_bigPicture.setMaxHeight(widthNine * 2);

			params = new LayoutParams(widthNine * 2,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			iv_bigPicture.setLayoutParams(params);

			civ_headPic = (CircleImageView) view.findViewById(R.id.civ_headPic);
			civ_headPic.setVisibility(View.GONE);
			gv_realNamePics = (SocialEnterGridView) view.findViewById(R.id.gv_socialPics);
			iv_pd_menu = (ImageView) view.findViewById(R.id.iv_pd_menu);

			// Stored as the row's tag so getView can fetch it from a recycled convertView.
			view.setTag(this);

		}

	}
}
