/*
 * Binds a list of social feed posts to list rows, one reusable row layout per post, and turns taps
 * on a row into screen changes or calls on the hosting activity and fragment. getView fills each
 * row from the SocialEnterBean at its position: the author, the text, a relative date, a VIP
 * badge, one large image or a two- or three-column picture grid, the like count and a panel with
 * likers and up to three comments. Like toggles, deletions and added posts change the shared bean
 * list in place and then redraw the list. The activity passed in must be a
 * SocialEnterpriseActivity, because the row menu casts to it. cbRepaly must supply the
 * SocialRealNameFragment before any tap on likes, comments or the post text.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.SocialBusinessCardActivity;
import com.gartelio.yiqk.content.SocialEnterpriseActivity;
import com.gartelio.yiqk.fragment.SocialRealNameFragment;
import com.gartelio.yiqk.inferface.CallBackAdminPermissionBL;
import com.gartelio.yiqk.inferface.CallBackReplay;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackDeleteItem;
import com.gartelio.yiqk.model.SocialComments;
import com.gartelio.yiqk.model.SocialEnterBean;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.model.SocialPraisePeople;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.DateUtils;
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
import java.util.Date;
import java.util.List;

/**
 * Holds the bound posts, the screen-derived picture sizes, one image loader shared by all rows,
 * and the fragment that handles network and detail actions.
 */
@SuppressLint("ResourceAsColor")
public class Social_RealNameAdapter extends BaseAdapter implements CallBackReplay {
    private static final String TAG = "Social_RealNameAdapter";
    /**
     * Set through setListNameBeans; getCount and every bind read it directly, so it has to be set
     * before the list first asks for rows.
     */
    private List<SocialEnterBean> listNameBeans;
    private Context context;
    /**
     * One buffer reused by every picture click to build the comma-joined URL list for the viewer;
     * each click clears it before appending.
     */
    private StringBuffer sb_picsPath;
    private Activity socialActivity;
    private NoUnderlineSpan mNoUnderlineSpan;
    /**
     * Cell width for grids of five or more pictures (three columns); twice this value also bounds
     * the single large picture.
     */
    private int widthNine;
    /**
     * Cell width for grids of two to four pictures (two columns).
     */
    private int widthFour;
    private BitmapUtils bitmapUtils;
    private SocialInterfaceCallBackDeleteItem cbDeleteItem;
    /**
     * Stays null until cbRepaly runs.
     */
    private SocialRealNameFragment realNameFragment;

    /**
     * Works out the picture sizes once from the screen width and sets up one bitmap loader with a
     * placeholder image for loading and for failure.
     */
    public Social_RealNameAdapter(Context context, Activity activity) {
        this.context = context;
        this.socialActivity = activity;
        this.sb_picsPath = new StringBuffer();
        this.mNoUnderlineSpan = new NoUnderlineSpan();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Worked example: on a 1080-px-wide screen where dip2px(63) gives 189, widthNine = (1080 -
        // 189) / 4 = 222 after integer division, and widthFour = 891 / 3 = 297.
        this.widthNine = (dm.widthPixels - DensityUtil.dip2px(context, 63)) / 4;
        this.widthFour = (dm.widthPixels - DensityUtil.dip2px(context, 63)) / 3;
        this.bitmapUtils = new BitmapUtils(context);
        this.bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
        this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
        this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Passed to the activity's popup, so a delete chosen there removes the post from this
        // adapter's list by its index and refreshes the rows.
        this.cbDeleteItem = new SocialInterfaceCallBackDeleteItem() {
            @Override
            public void remove(int delete_item) {
                Social_RealNameAdapter.this.listNameBeans.remove(delete_item);
                Social_RealNameAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Neither add method refreshes the list, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void addFirst(SocialEnterBean enterBean) {
        this.listNameBeans.add(0, enterBean);
    }

    public void addLast(SocialEnterBean enterBean) {
        this.listNameBeans.add(enterBean);
    }

    /**
     * Keeps the caller's list object itself, so later edits made through this adapter change that
     * same list.
     */
    public void setListNameBeans(List<SocialEnterBean> listNameBeans) {
        this.listNameBeans = listNameBeans;
    }

    /**
     * Both branches return the list size, so an empty list gives 0.
     */
    public int getCount() {
        if (this.listNameBeans.size() != 0) {
            return this.listNameBeans.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return this.listNameBeans.get(position);
    }

    /**
     * The row position serves as the id, so ids shift whenever a post is inserted or removed.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Builds or recycles a row, then resets every view that differs between posts, because a
     * recycled row still shows whatever the previous post set on it.
     */
    @SuppressLint({"InflateParams"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its ViewHolder caches the views and stores itself as the row's
        // tag; a recycled row gets its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_social_enterlist, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The job line is forced visible here, since a recycled row's earlier state is not
        // otherwise reset.
        viewHolder.tv_job.setVisibility(View.VISIBLE);
        viewHolder.tv_name.setText(this.listNameBeans.get(position).getName());
        viewHolder.tv_values.setText(this.listNameBeans.get(position).getMessage());
        viewHolder.tv_date.setText(this.listNameBeans.get(position).getDate());
        viewHolder.tv_comments.setText(this.listNameBeans.get(position).getComment_num());
        viewHolder.tv_praise.setText(this.listNameBeans.get(position).getLike_num());
        viewHolder.tv_company.setText(this.listNameBeans.get(position).getPname());
        viewHolder.tv_job.setText(this.listNameBeans.get(position).getEname());
        // Maps the VIP level string to a badge; see getVipDrawable for the fallback.
        viewHolder.iv_social_vip.setImageResource(getVipDrawable(this.listNameBeans.get(position).getVip().toString()));
        // Today's posts show only the time; older ones show "yesterday" or a day count
        Date timedate1 = DateUtils.stringToDate(this.listNameBeans.get(position).getDate(), "yyyy-MM-dd");
        // Compares the post's day, parsed with a day-only pattern, with today parsed the same way;
        // the date text set just above is replaced in every case.
        if (DateUtils.daysBetween(timedate1, DateUtils.stringToDate(DateUtils.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd")) == 0) {
            // Keeps what follows the first space, i.e. the time of day in a "day time" string;
            // with no space, indexOf gives -1, so the whole string is kept.
            viewHolder.tv_date.setText(this.listNameBeans.get(position).getDate().substring(this.listNameBeans.get(position).getDate().indexOf(" ") + 1));
        } else if (DateUtils.daysBetween(timedate1, DateUtils.stringToDate(DateUtils.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd")) == 1) {
            viewHolder.tv_date.setText("昨天");
        } else {
            // Two or more days back, the text is the day count followed by the "days ago" suffix,
            // e.g. 3 gives "3天前".
            viewHolder.tv_date.setText(new StringBuilder(String.valueOf(DateUtils.daysBetween(timedate1, DateUtils.stringToDate(DateUtils.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd")))).append("天前").toString());
        }
        // The menu asks the activity for the admin list first and then opens the post's popup,
        // passing whether full management rights apply.
        viewHolder.iv_pd_menu.setVisibility(View.VISIBLE);
        viewHolder.iv_pd_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((SocialEnterpriseActivity) Social_RealNameAdapter.this.socialActivity).adminPermission(new CallBackAdminPermissionBL() {
                    // The popup's management flag is true only if the stored "uid" equals the post
                    // author's uid or appears in the admin array. A null or empty array returns
                    // false before those checks, even for the user's own post.
                    public void boolCBAP(String[] admin, boolean addBlackAdmin) {
                        if (admin == null || admin.length == 0) {
                            ((SocialEnterpriseActivity) Social_RealNameAdapter.this.socialActivity).showPop(Social_RealNameAdapter.this.listNameBeans.get(position).getQwid(), position, false, addBlackAdmin, Social_RealNameAdapter.this.cbDeleteItem, Social_RealNameAdapter.this, Social_RealNameAdapter.this.listNameBeans.get(position).getUid());
                            return;
                        }
                        int k;
                        if (Cfg.loadStr(Social_RealNameAdapter.this.context, "uid", null).equals(Social_RealNameAdapter.this.listNameBeans.get(position).getUid())) {
                            ((SocialEnterpriseActivity) Social_RealNameAdapter.this.socialActivity).showPop(Social_RealNameAdapter.this.listNameBeans.get(position).getQwid(), position, true, addBlackAdmin, Social_RealNameAdapter.this.cbDeleteItem, Social_RealNameAdapter.this, Social_RealNameAdapter.this.listNameBeans.get(position).getUid());
                            return;
                        }
                        // Scans the admin uids in order and stops at the first match with the
                        // stored "uid"; with no match the flag is false.
                        for (k = 0; k < admin.length; k++) {
                            if (admin[k].equals(Cfg.loadStr(Social_RealNameAdapter.this.context, "uid", null))) {
                                ((SocialEnterpriseActivity) Social_RealNameAdapter.this.socialActivity).showPop(Social_RealNameAdapter.this.listNameBeans.get(position).getQwid(), position, true, addBlackAdmin, Social_RealNameAdapter.this.cbDeleteItem, Social_RealNameAdapter.this, Social_RealNameAdapter.this.listNameBeans.get(position).getUid());
                                return;
                            }
                        }
                        ((SocialEnterpriseActivity) Social_RealNameAdapter.this.socialActivity).showPop(Social_RealNameAdapter.this.listNameBeans.get(position).getQwid(), position, false, addBlackAdmin, Social_RealNameAdapter.this.cbDeleteItem, Social_RealNameAdapter.this, Social_RealNameAdapter.this.listNameBeans.get(position).getUid());
                    }
                });
            }
        });
        // Picks the picture layout by count: exactly one picture uses the large image view; a null
        // list hides both views; a non-null list under five uses a two-column grid; five or more
        // uses a three-column grid.
        if (this.listNameBeans.get(position).getlistPics() != null && this.listNameBeans.get(position).getlistPics().size() == 1) {
            // A loaded bitmap is set straight on the view; a failed load does nothing, so the
            // loader's failure placeholder remains.
            this.bitmapUtils.display(viewHolder.iv_bigPicture, this.listNameBeans.get(position).getlistPics().get(0).getPic(), new BitmapLoadCallBack<ImageView>() {
                @SuppressLint({"NewApi"})
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    container.setImageBitmap(bitmap);
                }

                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                }
            });
            viewHolder.iv_bigPicture.setVisibility(View.VISIBLE);
            viewHolder.gv_socialEnterPics.setVisibility(View.GONE);
        } else if (this.listNameBeans.get(position).getlistPics() == null || this.listNameBeans.get(position).getlistPics().size() < 5) {
            // Also taken by an empty non-null list, which shows the grid with no cells; null hides
            // both views.
            if (this.listNameBeans.get(position).getlistPics() != null && this.listNameBeans.get(position).getlistPics().size() < 5) {
                Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(this.context, (List) this.listNameBeans.get(position).getlistPics(), 1);
                // Grid width is two cells plus 2 dp; with the example widthFour of 297 and 2 dp as
                // 6 px, that is 600 px.
                viewHolder.gv_socialEnterPics.setNumColumns(2);
                viewHolder.gv_socialEnterPics.setLayoutParams(new LinearLayout.LayoutParams((this.widthFour * 2) + DensityUtil.dip2px(this.context, 2), -2));
                srngvAdapter.setWidthPixels(4);
                viewHolder.gv_socialEnterPics.setVisibility(View.VISIBLE);
                viewHolder.iv_bigPicture.setVisibility(View.GONE);
                viewHolder.gv_socialEnterPics.setAdapter(srngvAdapter);
            } else {
                viewHolder.gv_socialEnterPics.setVisibility(View.GONE);
                viewHolder.iv_bigPicture.setVisibility(View.GONE);
            }
        } else {
            // Five or more pictures use three columns; grid width is three widthNine cells plus 2
            // dp.
            Social_EnterGridViewAdapter srngvAdapter = new Social_EnterGridViewAdapter(this.context, (List) this.listNameBeans.get(position).getlistPics(), 1);
            viewHolder.gv_socialEnterPics.setNumColumns(3);
            viewHolder.gv_socialEnterPics.setLayoutParams(new LinearLayout.LayoutParams((this.widthNine * 3) + DensityUtil.dip2px(this.context, 2), -2));
            srngvAdapter.setWidthPixels(9);
            viewHolder.gv_socialEnterPics.setAdapter(srngvAdapter);
            viewHolder.gv_socialEnterPics.setVisibility(View.VISIBLE);
            viewHolder.iv_bigPicture.setVisibility(View.GONE);
        }
        // Stores the row position on the grid so the item listener, which is set on recycled grids
        // too, reads the current post and not a stale one.
        viewHolder.gv_socialEnterPics.setTag(Integer.valueOf(position));
        viewHolder.gv_socialEnterPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int item, long id) {
                // Clears the shared buffer first; without this, URLs from an earlier click would
                // pile up in front.
                Social_RealNameAdapter.this.sb_picsPath.delete(0, Social_RealNameAdapter.this.sb_picsPath.length());
                int num = ((Integer) adapterView.getTag()).intValue();
                int i = 0;
                // Joins every picture URL of the post with commas and no trailing comma, e.g.
                // pictures a, b, c give "a,b,c"; the tapped cell index is passed as "position".
                while (i < Social_RealNameAdapter.this.listNameBeans.get(num).getlistPics().size()) {
                    Social_RealNameAdapter.this.sb_picsPath.append(Social_RealNameAdapter.this.listNameBeans.get(num).getlistPics().get(i).getPic());
                    if (i != Social_RealNameAdapter.this.listNameBeans.get(num).getlistPics().size() - 1) {
                        Social_RealNameAdapter.this.sb_picsPath.append(",");
                    }
                    i++;
                }
                Intent intentGS = new Intent(Social_RealNameAdapter.this.context, ImageActivity.class);
                intentGS.putExtra("picurl", Social_RealNameAdapter.this.sb_picsPath.toString());
                intentGS.putExtra("position", item);
                intentGS.putExtra("flag", "1");
                Social_RealNameAdapter.this.context.startActivity(intentGS);
            }
        });
        viewHolder.iv_bigPicture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the viewer with the single picture URL and a trailing comma, e.g. "a,".
                Social_RealNameAdapter.this.sb_picsPath.delete(0, Social_RealNameAdapter.this.sb_picsPath.length());
                Social_RealNameAdapter.this.sb_picsPath.append(new StringBuilder(String.valueOf(Social_RealNameAdapter.this.listNameBeans.get(position).getlistPics().get(0).getPic())).append(",").toString());
                Intent intentGS = new Intent(Social_RealNameAdapter.this.context, ImageActivity.class);
                intentGS.putExtra("picurl", Social_RealNameAdapter.this.sb_picsPath.toString());
                // Passes the row's position, not a picture index, as "position".
                intentGS.putExtra("position", position);
                intentGS.putExtra("flag", "1");
                Social_RealNameAdapter.this.context.startActivity(intentGS);
            }
        });
        // Sets the like count and the liked or not-liked icon before the click handler can change
        // them.
        initPraise(position, viewHolder.tv_praise);
        viewHolder.tv_praise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    // The switch acts only on clicks whose view id is tv_praise.
                    case R.id.tv_praise:
                        Social_RealNameAdapter.this.statePraise(position, v);
                        return;
                    default:
                        return;
                }
            }
        });
        // Tapping the post text asks the fragment to open the detail screen for this row, tagged
        // with "RealNameFragment".
        viewHolder.tv_values.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Social_RealNameAdapter.this.realNameFragment.initOnClickToDetail(position, "RealNameFragment");
            }
        });
        // An empty listener still makes the row clickable, so taps on empty space are handled here
        // and do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        UtilsTool.imageload(this.context, viewHolder.civ_headPic, this.listNameBeans.get(position).getHeadPicture());
        viewHolder.civ_headPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The business card screen gets the whole post bean, cast to Serializable, under
                // "cardItem".
                Social_RealNameAdapter.this.context.startActivity(new Intent(Social_RealNameAdapter.this.context, SocialBusinessCardActivity.class).putExtra("cardItem", (Serializable) Social_RealNameAdapter.this.listNameBeans.get(position)));
            }
        });
        // Tapping the comment count first resets the fragment's reply state, then hands it this
        // row's position.
        viewHolder.tv_comments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Social_RealNameAdapter.this.realNameFragment.initReplay();
                Social_RealNameAdapter.this.realNameFragment.transmit(position);
            }
        });
        // The panel hides only when both the likers list and the comments list are null; non-null
        // empty lists keep the panel visible with its parts hidden.
        if (this.listNameBeans.get(position).getlistSPP() == null && this.listNameBeans.get(position).getListSC() == null) {
            viewHolder.linear_panel.setVisibility(View.GONE);
        } else {
            viewHolder.linear_panel.setVisibility(View.VISIBLE);
            // The liker line shows only for a non-empty likers list; its text comes from
            // getPanel_praise.
            if (this.listNameBeans.get(position).getlistSPP() != null && this.listNameBeans.get(position).getlistSPP().size() > 0) {
                viewHolder.tv_panel_praise.setText(getPanel_praise(position));
                viewHolder.tv_panel_praise.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_panel_praise.setVisibility(View.GONE);
            }
            List<SocialComments> listCom = this.listNameBeans.get(position).getListSC();
            if (listCom != null && listCom.size() > 0) {
                showPanel_Comments(viewHolder.textViews, listCom);
            } else {
                // With no comments, all three comment lines are hidden, so a recycled row shows
                // none from an earlier post.
                int p = 0;
                while (p < viewHolder.textViews.length) {
                    viewHolder.textViews[p].setVisibility(View.GONE);
                    p++;
                }
            }
            // The comment count is parsed as an integer; at 4 or more the "view all N comments"
            // link appears, because the panel shows at most three.
            if (Integer.parseInt(this.listNameBeans.get(position).getComment_num()) < 4) {
                viewHolder.tv_panel_allComment.setVisibility(View.GONE);
            } else {
                viewHolder.tv_panel_allComment.setVisibility(View.VISIBLE);
                viewHolder.tv_panel_allComment.setText("查看全部" + this.listNameBeans.get(position).getComment_num() + "条评论");
            }
        }
        // The "view all" link opens the same detail screen as tapping the post text.
        viewHolder.tv_panel_allComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Social_RealNameAdapter.this.realNameFragment.initOnClickToDetail(position, "RealNameFragment");
            }
        });
        return convertView;
    }

    /**
     * Hides all three comment lines, then fills one line per comment for up to three comments,
     * newest last in the list taken first.
     */
    public void showPanel_Comments(TextView[] textviews, List<SocialComments> listComments) {
        for (TextView visibility : textviews) {
            visibility.setVisibility(View.GONE);
        }
        int size = listComments.size();
        if (size > 3) {
            size = 3;
        }
        for (int i = 0; i < size; i++) {
            textviews[i].setVisibility(View.VISIBLE);
            textviews[i].setMovementMethod(LinkMovementMethod.getInstance());
            textviews[i].setText(changePanel_Comments(getPanel_Comments(listComments.get((listComments.size() - 1) - i)), listComments.get((listComments.size() - 1) - i)));
        }
    }

    /**
     * Builds "name:message" for one comment; changePanel_Comments later splits on that colon.
     */
    public String getPanel_Comments(SocialComments SCBeans) {
        return new StringBuilder(String.valueOf(SCBeans.getName().toString())).append(":").append(SCBeans.getMessage().toString()).toString();
    }

    /**
     * Makes the commenter's name, the text before the first colon, clickable and coloured; a name
     * holding a colon gets only its part before that colon.
     */
    public SpannableString changePanel_Comments(String resource, final SocialComments SCBeans) {
        // For "Ann:hi" the span length is 3, covering "Ann".
        int length = resource.split(":")[0].length();
        SpannableString spanString = new SpannableString(resource);
        spanString.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Social_RealNameAdapter.this.enterPanelPraiseUserDetail(SCBeans);
            }
        }, 0, length, 17);
        // Flags follow Spanned: 17 is SPAN_INCLUSIVE_EXCLUSIVE, 34 SPAN_EXCLUSIVE_INCLUSIVE, 33
        // SPAN_EXCLUSIVE_EXCLUSIVE. This span draws the name in the link colour without the
        // underline a ClickableSpan adds.
        spanString.setSpan(this.mNoUnderlineSpan, 0, length, 34);
        spanString.setSpan(new ForegroundColorSpan(-12288576), 0, length, 33);
        return spanString;
    }

    /**
     * Opens the business card screen for the commenter, passing the comment object under
     * "panelCardItem".
     */
    public void enterPanelPraiseUserDetail(SocialComments SCBean) {
        this.context.startActivity(new Intent(this.context, SocialBusinessCardActivity.class).putExtra("panelCardItem", SCBean));
    }

    /**
     * Sends the like request through the fragment first, then flips the local state at once
     * without waiting for its result; is_like values other than "0" or "1" change nothing locally.
     */
    public void statePraise(int position, View view) {
        this.realNameFragment.sendPraise(this.context, Cfg.loadStr(this.context, "uid", null), this.listNameBeans.get(position).getQwid());
        TextView textView;
        int count;
        // Not liked: set the filled icon, raise the count by one (e.g. "5" becomes "6"), mark "1",
        // and add a liker named by the stored "name".
        if (this.listNameBeans.get(position).getIs_like().equals("0")) {
            textView = (TextView) view;
            Resources resources = this.context.getResources();
            textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.social_praise_yes), null, null, null);
            count = Integer.parseInt(this.listNameBeans.get(position).getLike_num()) + 1;
            this.listNameBeans.get(position).setIs_like("1");
            this.listNameBeans.get(position).setLike_num(new StringBuilder(String.valueOf(count)).toString());
            ((TextView) view).setText(new StringBuilder(String.valueOf(count)).toString());
            // The new liker holds only a name, which is what getPanel_praise reads when the panel
            // redraws.
            SocialPraisePeople spp = new SocialPraisePeople();
            spp.setName(Cfg.loadStr(this.context, "name", ""));
            this.listNameBeans.get(position).getlistSPP().add(spp);
            notifyDataSetChanged();
            Toast.makeText(this.context, "点赞成功", Toast.LENGTH_SHORT).show();
        } else if (this.listNameBeans.get(position).getIs_like().equals("1")) {
            // Liked: set the empty icon, lower the count by one (e.g. "6" becomes "5"), mark "0",
            // and remove likers whose name equals the stored "name".
            textView = (TextView) view;
            Resources res = this.context.getResources();
            textView.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.social_praise_no), null, null, null);
            count = Integer.parseInt(this.listNameBeans.get(position).getLike_num()) - 1;
            this.listNameBeans.get(position).setIs_like("0");
            this.listNameBeans.get(position).setLike_num(new StringBuilder(String.valueOf(count)).toString());
            ((TextView) view).setText(new StringBuilder(String.valueOf(count)).toString());
            // Matching is by display name only, since the locally added liker carries no other
            // field.
            for (int i = 0; i < this.listNameBeans.get(position).getlistSPP().size(); i++) {
                if (this.listNameBeans.get(position).getlistSPP().get(i).getName().equals(Cfg.loadStr(this.context, "name", ""))) {
                    this.listNameBeans.get(position).getlistSPP().remove(this.listNameBeans.get(position).getlistSPP().get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the stored like count and picks the icon from is_like: "0" empty, "1" filled, anything
     * else no icon.
     */
    public void initPraise(int position, View view) {
        ((TextView) view).setText(this.listNameBeans.get(position).getLike_num().toString());
        if (this.listNameBeans.get(position).getIs_like().equals("0")) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.social_praise_no), null, null, null);
        } else if (this.listNameBeans.get(position).getIs_like().equals("1")) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.social_praise_yes), null, null, null);
        } else {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * The only setter for realNameFragment; the cast means the fragment passed in must be a
     * SocialRealNameFragment.
     */
    public void cbRepaly(Fragment fragment) {
        this.realNameFragment = (SocialRealNameFragment) fragment;
    }

    /**
     * Joins the liker names with commas, then adds the like count between two fixed characters,
     * e.g. names A and B with like_num "5" give "A,B等5人".
     */
    public SpannableStringBuilder getPanel_praise(int position) {
        String str = "";
        for (SocialPraisePeople spp : this.listNameBeans.get(position).getlistSPP()) {
            str = new StringBuilder(String.valueOf(str)).append(spp.getName()).append(",").toString();
        }
        if (!str.equals("")) {
            // Drops the trailing comma that the loop leaves after the last name.
            str = str.substring(0, str.length() - 1);
            str = new StringBuilder(String.valueOf(str)).append("等").append(this.listNameBeans.get(position).getLike_num()).append("人").toString();
        }
        // An empty likers list leaves the text empty, which changeTextColor returns without any
        // span.
        return changeTextColor(str, this.listNameBeans.get(position).getLike_num());
    }

    // Colours the trailing like count (e.g. "等5人") at the end of the praise text
    public SpannableStringBuilder changeTextColor(String name, String likeNum) {
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        if (!name.equals("")) {
            // A one-digit count colours the last 3 characters ("等5人"); a longer count colours the
            // last 4, which for two digits is "等12人".
            if (likeNum.length() == 1) {
                builder.setSpan(new ForegroundColorSpan(-8811622), name.length() - 3, name.length(), 33);
            } else if (likeNum.length() > 1) {
                builder.setSpan(new ForegroundColorSpan(-8811622), name.length() - 4, name.length(), 33);
            }
        }
        return builder;
    }

    /**
     * Levels "2" to "5" map to their own badges; "1" and any other string fall back to vip_01.
     */
    public int getVipDrawable(String array_level) {
        int image = R.drawable.vip_01;
        if (!array_level.equals("1")) {
            if (array_level.equals("2")) {
                image = R.drawable.vip_02;
            } else if (array_level.equals("3")) {
                image = R.drawable.vip_03;
            } else if (array_level.equals("4")) {
                image = R.drawable.vip_04;
            } else if (array_level.equals("5")) {
                image = R.drawable.vip_05;
            }
        }
        return image;
    }

    /**
     * Caches the row's views once per inflated row so recycling skips repeated findViewById calls.
     */
    class ViewHolder {
        private CircleImageView civ_headPic;
        private SocialEnterGridView gv_socialEnterPics;
        private ImageView iv_bigPicture;
        private ImageView iv_pd_menu;
        private ImageView iv_social_vip;
        private LinearLayout linear_panel;
        private View mView;
        private TextView tv_comment1;
        private TextView tv_comment2;
        private TextView tv_comment3;
        private TextView tv_comments;
        private TextView tv_company;
        private TextView tv_date;
        private TextView tv_delete;
        private TextView tv_job;
        private TextView tv_name;
        private TextView tv_panel_allComment;
        private TextView tv_panel_praise;
        private TextView tv_praise;
        private TextView[] textViews;
        private TextView tv_values;

        /**
         * Runs only for newly inflated rows; views made visible here are not reset by getView on
         * reuse.
         */
        public ViewHolder(View convertView) {
            this.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            this.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            this.tv_name.setVisibility(View.VISIBLE);
            this.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            this.tv_company.setVisibility(View.VISIBLE);
            this.mView = convertView.findViewById(R.id.view);
            this.mView.setVisibility(View.VISIBLE);
            this.tv_values = (TextView) convertView.findViewById(R.id.tv_values);
            this.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
            this.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            this.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            this.iv_bigPicture = (ImageView) convertView.findViewById(R.id.iv_bigPicture);
            // Caps the large picture at two widthNine cells in width and height; with widthNine at
            // 222 that is 444 px.
            this.iv_bigPicture.setMaxWidth(Social_RealNameAdapter.this.widthNine * 2);
            this.iv_bigPicture.setMaxHeight(Social_RealNameAdapter.this.widthNine * 2);
            this.iv_bigPicture.setLayoutParams(new LinearLayout.LayoutParams(Social_RealNameAdapter.this.widthNine * 2, -2));
            this.civ_headPic = (CircleImageView) convertView.findViewById(R.id.civ_headPic);
            this.civ_headPic.setVisibility(View.VISIBLE);
            this.gv_socialEnterPics = (SocialEnterGridView) convertView.findViewById(R.id.gv_socialPics);
            this.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
            this.linear_panel = (LinearLayout) convertView.findViewById(R.id.linear_panel);
            this.tv_panel_praise = (TextView) convertView.findViewById(R.id.tv_panel_praise);
            this.tv_panel_allComment = (TextView) convertView.findViewById(R.id.tv_panel_allComment);
            this.tv_comment1 = (TextView) convertView.findViewById(R.id.tv_comment1);
            this.tv_comment2 = (TextView) convertView.findViewById(R.id.tv_comment2);
            this.tv_comment3 = (TextView) convertView.findViewById(R.id.tv_comment3);
            // Groups the three comment lines in display order for showPanel_Comments and the hide
            // loop in getView.
            this.textViews = new TextView[]{this.tv_comment1, this.tv_comment2, this.tv_comment3};
            this.iv_pd_menu = (ImageView) convertView.findViewById(R.id.iv_pd_menu);
            this.iv_social_vip = (ImageView) convertView.findViewById(R.id.iv_social_vip);
            // Stores the holder as the row's tag, which getView reads back when the row is
            // recycled.
            convertView.setTag(this);
        }
    }

    /**
     * Keeps link colouring but turns off the underline, for the clickable commenter names.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        NoUnderlineSpan() {
        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
