/*
 * Binds a list of post entries into rows showing name, text, date, counters, company, job, VIP
 * badge, avatar, praise icon, delete button and a picture area. The picture area depends on the
 * entry's picture list: one picture loads into a single large image, five or more fill a
 * three-column grid, and any other non-null list (zero or two to four pictures) fills a two-column
 * grid. When the list is null, both are hidden. Taps on pictures open ImageActivity with the
 * entry's picture URLs joined by commas. Taps on the avatar open SocialBusinessCardActivity. Taps
 * on the delete button or the text are passed to the fragment stored by cbRepaly. setListNameBeans
 * must be called before the list is shown, and cbRepaly before delete or text taps. The binding
 * flag, shared between getView and initPraise, keeps praise updates during row binding from
 * requesting another refresh.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.SocialBusinessCardActivity;
import com.gartelio.yiqk.fragment.SocialMyDynamicItem_RealNameFragment;
import com.gartelio.yiqk.inferface.CallBackReplay;
import com.gartelio.yiqk.model.SocialComments;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.model.SocialPraisePeople;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.ImageActivity;
import com.gartelio.yiqk.view.SocialEnterGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.List;

public class SocialMyDynamicItem_RealNameAdapter extends BaseAdapter implements
		CallBackReplay {
	private Context context;
	private List<SocialEnterBean> listNameBeans;
	private SocialMyDynamicItem_RealNameFragment myDynamicItemFragment;
	private String StyleTag;
	private static final String TAG = "Social_RealNameAdapter";
	private NoUnderlineSpan mNoUnderlineSpan;
	private StringBuffer sb_picsPath;
	private int widthNine, widthFour;

	private BitmapUtils bitmapUtils;
	private boolean binding;

	public SocialMyDynamicItem_RealNameAdapter(Context context, String StyleTag) {
		this.context = context;
		this.StyleTag = StyleTag;
		sb_picsPath = new StringBuffer();
		mNoUnderlineSpan = new SocialMyDynamicItem_RealNameAdapter.NoUnderlineSpan();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Column widths come from the screen width minus 63dp of reserved space. For example, if
		// those 63dp come to 180 px on a 1080-px screen, widthNine is 225 px (four columns' worth,
		// used by the 3-column grid) and widthFour is 300 px (used by the 2-column grid).
		widthNine = (dm.widthPixels - DensityUtil.dip2px(context, 63)) / 4;
		widthFour = (dm.widthPixels - DensityUtil.dip2px(context, 63)) / 3;

		bitmapUtils = new BitmapUtils(context);
		// 设置加载等待图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		// 设置加载失败图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory at the
		// cost of transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Both add methods change the list given to setListNameBeans in place and do not refresh the
	 * view, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void addFirst(SocialEnterBean NB) {
		listNameBeans.add(0, NB);
	}

	public void addLast(SocialEnterBean NB) {
		listNameBeans.add(NB);

	}

	public void setListNameBeans(List<SocialEnterBean> listNameBeans) {
		this.listNameBeans = listNameBeans;
	}

	@Override
	public int getCount() {
		// Returns the list size, and 0 for an empty list.
		return listNameBeans.size() != 0 ? listNameBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listNameBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;
		// On first use, the row layout is inflated and a ViewHolder looks up its views once and
		// stores itself as the view's tag, so recycled rows reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_social_enterlist, null);
			viewholder = new ViewHolder(convertView);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_job.setVisibility(View.VISIBLE);
		// 解析实体
		viewholder.tv_name.setText(listNameBeans.get(position).getName());
		viewholder.tv_values.setText(listNameBeans.get(position)
				.getMessage());
		viewholder.tv_date.setText(listNameBeans.get(position).getDate());
		viewholder.tv_comments.setText(listNameBeans.get(position)
				.getComment_num());
		viewholder.tv_praise.setText(listNameBeans.get(position)
				.getLike_num());
		viewholder.tv_company.setText(listNameBeans.get(position)
				.getPname());
		viewholder.tv_job.setText(listNameBeans.get(position).getEname());
		// 加载用户的VIP等级标示
		viewholder.iv_social_vip.setImageResource(getVipDrawable(listNameBeans
				.get(position).getVip().toString()));

		viewholder.tv_delete.setVisibility(View.VISIBLE);
		// The captured position and the entry's qwid are handed to the fragment, which does the
		// deletion.
		viewholder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDynamicItemFragment
						.deleteMyDynamicItemValues(listNameBeans
								.get(position).getQwid(), position);

			}
		});

		// 加载图片按条目;
		if (listNameBeans.get(position).getlistPics() != null
				&& listNameBeans.get(position).getlistPics().size() == 1) {
			bitmapUtils.display(viewholder.iv_bigPicture, listNameBeans
					.get(position).getlistPics().get(0).getPic(),
					new BitmapLoadCallBack<ImageView>() {

						@SuppressLint("NewApi")
						@Override
						public void onLoadCompleted(ImageView iv, String url,
								Bitmap bitmap, BitmapDisplayConfig bdc,
								BitmapLoadFrom bdf) {
							iv.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView iv, String url,
								Drawable drawable) {
						}
					});

			viewholder.iv_bigPicture.setVisibility(View.VISIBLE);
			viewholder.gv_socialEnterPics.setVisibility(View.GONE);
		} else if (listNameBeans.get(position).getlistPics() != null
				&& listNameBeans.get(position).getlistPics().size() >= 5) {
			Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(
					context, listNameBeans.get(position).getlistPics(), 1);
			viewholder.gv_socialEnterPics.setNumColumns(3);
			// Three columns of widthNine plus 2dp, so with widthNine at 225 px the grid is 675 px
			// plus 2dp wide.
			viewholder.gv_socialEnterPics.setLayoutParams(new LinearLayout.LayoutParams(
					widthNine * 3 + DensityUtil.dip2px(context, 2),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Both grid branches build a new grid adapter on every bind, because a recycled row
			// may have shown another entry's pictures.
			srngvAdapter.setWidthPixels(9);
			viewholder.gv_socialEnterPics.setAdapter(srngvAdapter);
			viewholder.gv_socialEnterPics.setVisibility(View.VISIBLE);
			viewholder.iv_bigPicture.setVisibility(View.GONE);

		} else if (listNameBeans.get(position).getlistPics() != null
				&& listNameBeans.get(position).getlistPics().size() < 5) {
			Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(
					context, listNameBeans.get(position).getlistPics(), 1);
			viewholder.gv_socialEnterPics.setNumColumns(2);
			viewholder.gv_socialEnterPics.setLayoutParams(new LinearLayout.LayoutParams(
					widthFour * 2 + DensityUtil.dip2px(context, 2),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			srngvAdapter.setWidthPixels(4);
			viewholder.gv_socialEnterPics.setVisibility(View.VISIBLE);
			viewholder.iv_bigPicture.setVisibility(View.GONE);
			viewholder.gv_socialEnterPics.setAdapter(srngvAdapter);
		} else {
			viewholder.gv_socialEnterPics.setVisibility(View.GONE);
			viewholder.iv_bigPicture.setVisibility(View.GONE);
		}
		// The row position is stored on the grid so the item-click handler can find which entry's
		// pictures to open.
		viewholder.gv_socialEnterPics.setTag(Integer.valueOf(position));
		// 以下是初始化点击事件

		viewholder.gv_socialEnterPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position_pic, long id) {
						// sb_picsPath is shared by every row's click handlers, so it is cleared
						// before each use. URLs are joined with commas and no trailing comma, e.g.
						// three pictures give "a,b,c", and position_pic tells ImageActivity which
						// one to show first.
						sb_picsPath.delete(0, sb_picsPath.length());
						int num = (Integer) parent.getTag();
						for (int i = 0; i < listNameBeans.get(num).getlistPics()
								.size(); i++) {
							sb_picsPath.append(listNameBeans.get(num)
									.getlistPics().get(i).getPic());
							if (i != listNameBeans.get(num).getlistPics()
									.size() - 1) {
								sb_picsPath.append(",");
							}
						}
						Intent intent = new Intent(context, ImageActivity.class);
						intent.putExtra("picurl", sb_picsPath.toString());
						intent.putExtra("position", position_pic);
						intent.putExtra("flag", "1");
						context.startActivity(intent);
					}

				});

		viewholder.iv_bigPicture
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The single-picture path sends one URL followed by a comma, e.g. "a,".
						sb_picsPath.delete(0, sb_picsPath.length());
						sb_picsPath
								.append(listNameBeans.get(position)
										.getlistPics().get(0).getPic() + ",");
						Intent intent = new Intent(context, ImageActivity.class);
						intent.putExtra("picurl", sb_picsPath.toString());
						// 只有一张图片，从第一张开始显示
						intent.putExtra("position", 0);
						intent.putExtra("flag", "1");
						context.startActivity(intent);

					}
				});

		// While binding is true, initPraise cannot call notifyDataSetChanged, which would rebind
		// rows and call initPraise again.
		binding = true;
		initPraise(position, viewholder.tv_praise);
		binding = false;

		// 内容中的所有点击事件去处理到详情中.
		viewholder.tv_values.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDynamicItemFragment.initOnClickToDetail(position,
						"RealNameFragment");

			}
		});

		// Registering a listener makes the row clickable, so taps on empty parts of the row are
		// consumed here and do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 初始化头像
		UtilsTool.imageload(context, viewholder.civ_headPic, listNameBeans
				.get(position).getHeadPicture());
		viewholder.civ_headPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						SocialBusinessCardActivity.class).putExtra(
						"cardItem", (Serializable) listNameBeans.get(position)));
			}
		});

		// 伸缩条默认收缩
		viewholder.linear_panel.setVisibility(View.GONE);
		// The expandable panel is hidden on every bind so recycled rows always start collapsed.
		return convertView;
	}

	public void enterPanelPraiseUserDetail(SocialComments SCBean) {
		context.startActivity(new Intent(context,
				SocialBusinessCardActivity.class).putExtra("panelCardItem",
				SCBean));
	}

	/**
	 * getIs_like must be non-null. "0" selects the empty praise icon and "1" the filled one. Any
	 * other value leaves the icon as it is and requests a full refresh, unless a row is being bound.
	 */
	public void initPraise(int tag, View praiseV) {

		((TextView) praiseV).setText(listNameBeans.get(tag).getLike_num()
				.toString());
		if (listNameBeans.get(tag).getIs_like().equals("0")) {
			((TextView) praiseV).setCompoundDrawablesWithIntrinsicBounds(
					context.getResources()
							.getDrawable(R.drawable.social_praise_no), null,
					null, null);
		} else if (listNameBeans.get(tag).getIs_like().equals("1")) {
			((TextView) praiseV).setCompoundDrawablesWithIntrinsicBounds(
					context.getResources()
							.getDrawable(R.drawable.social_praise_yes), null,
					null, null);

		} else if (!binding) {
			// A refresh is only requested when initPraise is called from outside getView, for
			// example after a praise toggle updates is_like.
			notifyDataSetChanged();
		}
	}

	/**
	 * paneltext is expected to end with "等", the like count and "人". The last 3 characters are
	 * coloured for a one-digit count (e.g. "等7人") and the last 4 for a longer count (e.g. "等12人").
	 * An empty text or an empty like_num gets no colour.
	 */
	public SpannableStringBuilder changeTextColor(final String paneltext,
			String like_num) {
		SpannableStringBuilder sb = new SpannableStringBuilder(paneltext);
		if (!paneltext.equals("")) {
			if (like_num.length() == 1) {
				sb.setSpan(new ForegroundColorSpan(0xff798b9a),
						paneltext.length() - 3, paneltext.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (like_num.length() > 1) {
				sb.setSpan(new ForegroundColorSpan(0xff798b9a),
						paneltext.length() - 4, paneltext.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		return sb;

	}

	/**
	 * Joins the names of the praising people with commas, drops the final comma and appends the
	 * count. For example, names Ann and Bo with a like_num of 5 give "Ann,Bo等5人". If no one is
	 * listed, the text stays empty and no span is applied.
	 */
	public SpannableStringBuilder getPanel_praise(int position) {
		String panel_praise = "";
		for (SocialPraisePeople spp : listNameBeans.get(position)
				.getlistSPP()) {
			panel_praise = panel_praise + spp.getName() + ",";
		}
		if (!panel_praise.equals("")) {
			panel_praise = panel_praise.substring(0, panel_praise.length() - 1);
			panel_praise = panel_praise + "等"
					+ listNameBeans.get(position).getLike_num() + "人";
		}

		return changeTextColor(panel_praise, listNameBeans.get(position)
				.getLike_num());

	}

	@Override
	public void cbRepaly(Fragment Fragment) {
		// The given fragment must be a SocialMyDynamicItem_RealNameFragment, or the cast throws
		// ClassCastException.
		myDynamicItemFragment = (SocialMyDynamicItem_RealNameFragment) Fragment;
	}

	class ViewHolder {
		private View mView;
		private TextView tv_name, tv_values, tv_date, tv_comments, tv_praise,
				tv_company, tv_job;
		private ImageView iv_bigPicture, iv_social_vip;
		private CircleImageView civ_headPic;
		private SocialEnterGridView gv_socialEnterPics;
		private TextView tv_comment1, tv_comment2, tv_comment3, tv_delete;
		private TextView[] textViews;

		private LinearLayout linear_panel;

		public ViewHolder(View v) {

			tv_delete = (TextView) v.findViewById(R.id.tv_delete);

			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_name.setVisibility(View.VISIBLE);
			tv_company = (TextView) v.findViewById(R.id.tv_company);
			tv_company.setVisibility(View.VISIBLE);
			mView = (View) v.findViewById(R.id.view);
			mView.setVisibility(View.VISIBLE);
			tv_values = (TextView) v.findViewById(R.id.tv_values);
			tv_comments = (TextView) v.findViewById(R.id.tv_comments);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
			tv_praise = (TextView) v.findViewById(R.id.tv_praise);
			iv_bigPicture = (ImageView) v.findViewById(R.id.iv_bigPicture);

			// The large single picture is capped at a square of two grid columns (2 × widthNine)
			// and laid out at that width.
			iv_bigPicture.setMaxWidth(widthNine * 2);
			iv_bigPicture.setMaxHeight(widthNine * 2);
			iv_bigPicture.setLayoutParams(new LinearLayout.LayoutParams(widthNine * 2,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			civ_headPic = (CircleImageView) v.findViewById(R.id.civ_headPic);

			civ_headPic.setVisibility(View.VISIBLE);
			gv_socialEnterPics = (SocialEnterGridView) v
					.findViewById(R.id.gv_socialPics);
			tv_job = (TextView) v.findViewById(R.id.tv_job);
			linear_panel = (LinearLayout) v.findViewById(R.id.linear_panel);
			tv_comment1 = (TextView) v.findViewById(R.id.tv_comment1);
			tv_comment2 = (TextView) v.findViewById(R.id.tv_comment2);
			tv_comment3 = (TextView) v.findViewById(R.id.tv_comment3);
			textViews = new TextView[] { tv_comment1, tv_comment2, tv_comment3 };
			iv_social_vip = (ImageView) v.findViewById(R.id.iv_social_vip);
			v.setTag(this);

		}
	}

	// 超链接
	class NoUnderlineSpan extends UnderlineSpan {

		@Override
		public void updateDrawState(TextPaint ds) {

			// Draws spans in the paint's link colour but with underlining turned off.
			ds.setColor(ds.linkColor);

			ds.setUnderlineText(false);

		}

	}

	// 添加Vip图标
	public int getVipDrawable(String v) {
		// Values "1" to "5" select vip_01 to vip_05. Any other string, including an empty one,
		// falls back to vip_01. A null value cannot reach here, because the caller calls toString
		// on getVip().
		int tv;
		// 使用VIP图标展示
		if (v.equals("1")) {
			tv = R.drawable.vip_01;
		} else if (v.equals("2")) {
			tv = R.drawable.vip_02;
		} else if (v.equals("3")) {
			tv = R.drawable.vip_03;
		} else if (v.equals("4")) {
			tv = R.drawable.vip_04;
		} else if (v.equals("5")) {
			tv = R.drawable.vip_05;

		} else {
			tv = R.drawable.vip_01;
		}
		return tv;
	}

}
