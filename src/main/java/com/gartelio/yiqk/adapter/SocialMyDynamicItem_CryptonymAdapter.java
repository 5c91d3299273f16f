/*
 * Fills the rows of a list with the user's own anonymous circle posts. Each row shows name,
 * message, date, comment and like counts, a like icon, and the pictures as one large image or as a
 * grid. The list must be supplied with setlistCryptonymBeans before the view asks for rows. The
 * fragment must be supplied through cbRepaly before a delete or row tap, since both call into it.
 * Picture taps join the post's picture URLs with commas in a shared buffer and open ImageActivity
 * with them.
 */
package com.gartelio.yiqk.adapter;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.SocialMyDynamicItem_CryptonymFragment;
import com.gartelio.yiqk.inferface.CallBackReplay;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackDeleteItem;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.ImageActivity;
import com.gartelio.yiqk.view.SocialEnterGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

/**
 * 我的动态里面的匿名人圈子
 */
public class SocialMyDynamicItem_CryptonymAdapter extends BaseAdapter implements CallBackReplay {

	private Context context;
	private List<SocialEnterBean> listCryptonymBeans;
	/**
	 * Reused by every picture tap and cleared at the start of each one, so it only ever holds the
	 * last tapped post's URLs.
	 */
	private StringBuffer sb_picsPath;
	/**
	 * Screen width minus 63dp, split into four cells. For example, at 1080px wide and 189px for
	 * the dip2px result, (1080 - 189) / 4 = 222 after integer division. It sizes the 3-column grid
	 * and the large single image.
	 */
	private int widthNine;
	private int widthFour;
	/**
	 * Set only by cbRepaly.
	 */
	private SocialMyDynamicItem_CryptonymFragment cryptonymFragment;
	private Activity socialActivity;
	private BitmapUtils bitmapUtils;
	private SocialInterfaceCallBackDeleteItem cbDeleteItem;

	public SocialMyDynamicItem_CryptonymAdapter(Context context) {
		this.context = context;
		this.socialActivity = socialActivity;
		sb_picsPath = new StringBuffer();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		widthNine = (displayMetrics.widthPixels - DensityUtil.dip2px(context, 63)) / 4;
		// 显示有4张图片时的gv宽度
		widthFour = (displayMetrics.widthPixels - DensityUtil.dip2px(context, 63)) / 3;
		// 图片缓存机制
		bitmapUtils = new BitmapUtils(context);
		// 浏览图片时的默认加载图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		// 浏览图片时的加载失败图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		// Jpeg图片的解码
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		// Removes the post at the given position from the shared list and redraws the rows.
		cbDeleteItem = new SocialInterfaceCallBackDeleteItem() {
			@Override
			public void remove(int position) {
				listCryptonymBeans.remove(position);
				notifyDataSetChanged();
			}
		};

	}

	// 将加载的数据添加到事件的头部
	public void addFirst(SocialEnterBean bean) {
		// Inserts into the list held by reference and does not redraw, so the caller must call
		// notifyDataSetChanged afterwards.
		this.listCryptonymBeans.add(0, bean);
	}

	// 将加载的数据添加到事件的末尾
	public void addLast(SocialEnterBean bean) {
		this.listCryptonymBeans.add(bean);
	}

	/**
	 * 设置要显示的数据列表
	 */
	public void setlistCryptonymBeans(List<SocialEnterBean> list) {
		// Keeps the caller's list itself, so later adds and removes here change that same list.
		listCryptonymBeans = list;
	}

	@Override
	public int getCount() {
		// Gives the list size, including zero for an empty list. The list must already be set, or
		// this call fails.
		return listCryptonymBeans.size() != 0 ? listCryptonymBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listCryptonymBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift whenever addFirst inserts at the head.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// The ViewHolder constructor stores itself as the view's tag, which is what the
			// recycled-view branch below reads back.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_social_enterlist, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(listCryptonymBeans.get(position).getName());
		holder.tv_values.setText(listCryptonymBeans.get(position).getMessage());

		holder.tv_date.setText(listCryptonymBeans.get(position).getDate());
		holder.tv_comments.setText(listCryptonymBeans.get(position).getComment_num());
		holder.tv_praise.setText(listCryptonymBeans.get(position).getLike_num());

		// One picture uses the single large image, five or more use a 3-column grid, and
		// everything else uses a 2-column grid. That includes an empty list. A null list hides
		// both views.
		if (listCryptonymBeans.get(position).getlistPics() != null && listCryptonymBeans.get(position).getlistPics().size() == 1) {

			// The callback only sets the loaded bitmap on the view when loading completes. A
			// failed load runs an empty handler.
			bitmapUtils.display(holder.iv_bigPicture, listCryptonymBeans.get(position).getlistPics().get(0).getPic(), new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView iv, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					iv.setImageBitmap(bitmap);

				}

				@Override
				public void onLoadFailed(ImageView view, String uri, Drawable drawable) {

				}
			});

			holder.iv_bigPicture.setVisibility(View.VISIBLE);
			holder.gv_realNamePics.setVisibility(View.GONE);

		} else if (listCryptonymBeans.get(position).getlistPics() != null && listCryptonymBeans.get(position).getlistPics().size() >= 5) {
			// With five or more pictures the grid has 3 columns and is three cells wide plus 2dp.
			// With widthNine at 222 that is 666px plus 2dp.
			Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(context, listCryptonymBeans.get(position).getlistPics(), 1);
			holder.gv_realNamePics.setNumColumns(3);
			holder.gv_realNamePics.setLayoutParams(new LinearLayout.LayoutParams(widthNine * 3 + DensityUtil.dip2px(context, 2), LinearLayout.LayoutParams.WRAP_CONTENT));
			srngvAdapter.setWidthPixels(9);
			holder.gv_realNamePics.setAdapter(srngvAdapter);
			holder.gv_realNamePics.setVisibility(View.VISIBLE);
			holder.iv_bigPicture.setVisibility(View.GONE);

		} else if (listCryptonymBeans.get(position).getlistPics() != null && listCryptonymBeans.get(position).getlistPics().size() < 5) {

			// With zero to four pictures the grid has 2 columns of widthFour. At 1080px and 189px
			// that is (1080 - 189) / 3 = 297, so the grid is 594px plus 2dp.
			Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(context, listCryptonymBeans.get(position).getlistPics(), 1);
			holder.gv_realNamePics.setNumColumns(2);
			holder.gv_realNamePics.setLayoutParams(new LinearLayout.LayoutParams(widthFour * 2 + DensityUtil.dip2px(context, 2), LinearLayout.LayoutParams.WRAP_CONTENT));
			srngvAdapter.setWidthPixels(4);
			holder.gv_realNamePics.setVisibility(View.VISIBLE);
			holder.iv_bigPicture.setVisibility(View.GONE);
			holder.gv_realNamePics.setAdapter(srngvAdapter);
		} else {
			holder.iv_bigPicture.setVisibility(View.GONE);
			holder.gv_realNamePics.setVisibility(View.GONE);
		}

		// The row position is stored on the grid, and the item listener reads it from there, so a
		// recycled grid always reports its current row.
		holder.gv_realNamePics.setTag(position);
		holder.gv_realNamePics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int positionItem, long id) {
				// Builds the joined URL list. For pictures a, b and c it gives "a,b,c" with no
				// trailing comma, and the tapped cell's index goes into the "position" extra.
				sb_picsPath.delete(0, sb_picsPath.length());
				int num = (Integer) parentView.getTag();
				for (int i = 0; i < listCryptonymBeans.get(num).getlistPics().size(); i++) {
					sb_picsPath.append(listCryptonymBeans.get(num).getlistPics().get(i).getPic());
					if (i != listCryptonymBeans.get(num).getlistPics().size() - 1) {
						sb_picsPath.append(",");
					}
				}
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("picurl", sb_picsPath.toString());
				intent.putExtra("position", positionItem);
				intent.putExtra("flag", "1");// 本地或者网络图片标志
				context.startActivity(intent);
			}
		});

		// 大图的显示
		holder.iv_bigPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sb_picsPath.delete(0, sb_picsPath.length());
				// The single URL is followed by a comma, so picture a becomes "a,". The "position"
				// extra carries the row position.
				sb_picsPath.append(listCryptonymBeans.get(position).getlistPics().get(0).getPic() + ",");
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("picurl", sb_picsPath.toString());
				intent.putExtra("position", position);
				intent.putExtra("flag", "1");
				context.startActivity(intent);
			}
		});
		holder.tv_delete.setVisibility(View.VISIBLE);
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the post's qwid and row position to the fragment.
				cryptonymFragment.deleteMyDynamicItemValues(listCryptonymBeans.get(position).getQwid(), position);
			}
		});
		// Sets the like icon on the praise count view for this row's is_like value.
		initPraise(position, holder.tv_praise);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks the fragment to open this row's detail, passing the row position and a
				// fixed source label.
				cryptonymFragment.initOnClickToDetail(position, "CryptonymFragment");
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's views and sets them up once per inflated row. Name and company are shown,
	 * while job, the divider view and the head picture are hidden.
	 */
	class ViewHolder {
		private TextView tv_name, tv_job, tv_values, tv_comments, tv_date, tv_company;
		private TextView tv_praise;
		private TextView tv_delete;
		public LinearLayout linear_iv_gv;
		LinearLayout.LayoutParams params;
		private View mView;
		public ImageView iv_bigPicture;
		public CircleImageView civ_headPic;
		public SocialEnterGridView gv_realNamePics;
		public ViewHolder(View view) {
			linear_iv_gv = (LinearLayout) view.findViewById(R.id.linear_iv_gv);
			linear_iv_gv.setGravity(Gravity.CENTER);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setVisibility(View.VISIBLE);
			tv_job = (TextView) view.findViewById(R.id.tv_job);
			tv_job.setVisibility(View.GONE);

			tv_company = (TextView) view.findViewById(R.id.tv_company);
			tv_company.setVisibility(View.VISIBLE);
			mView = view.findViewById(R.id.view);
			mView.setVisibility(View.GONE);

			tv_values = (TextView) view.findViewById(R.id.tv_values);
			tv_comments = (TextView) view.findViewById(R.id.tv_comments);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			iv_bigPicture = (ImageView) view.findViewById(R.id.iv_bigPicture);
			// Caps the large image at two cells on each side, which is 444px when widthNine is
			// 222. It is then centred at that width.
			iv_bigPicture.setMaxWidth(widthNine * 2);
			iv_bigPicture.setMaxHeight(widthNine * 2);
			params = new LinearLayout.LayoutParams(widthNine * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			iv_bigPicture.setLayoutParams(params);
			civ_headPic = (CircleImageView) view.findViewById(R.id.civ_headPic);
			civ_headPic.setVisibility(View.GONE);
			gv_realNamePics = (SocialEnterGridView) view.findViewById(R.id.gv_socialPics);

			tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			view.setTag(this);
		}
	}

	/**
	 * 初始化头顶赞赏的小手
	 */
	public void initPraise(int position, View v) {

		// A value of "0" shows the not-liked hand and "1" shows the liked hand. Any other value
		// clears the left drawable. The value must not be null, since equals is called on it.
		if (listCryptonymBeans.get(position).getIs_like().equals("0") ) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.social_praise_no), null, null, null);
		} else if (listCryptonymBeans.get(position).getIs_like().equals("1")) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.social_praise_yes), null, null, null);
		}else{
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

	}

	@Override
	public void cbRepaly(Fragment fragment) {
		// The cast requires a SocialMyDynamicItem_CryptonymFragment. Any other fragment type
		// throws ClassCastException here.
		this.cryptonymFragment = (SocialMyDynamicItem_CryptonymFragment) fragment;
	}
}
