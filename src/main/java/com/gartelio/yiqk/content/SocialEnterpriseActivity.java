/*
 * Hosts a two-page company feed, with the real-name feed fragment on page 0 and the anonymous feed
 * fragment on page 1, and keeps the two header tabs highlighted to match the page. It also shows a
 * notice banner from the server that hides itself after a delay, and an add menu that starts
 * posting, the user's own posts or the contact list. At creation it downloads the admin uid list
 * that adminPermission hands to callers. It builds the per-item popup for delete, report and
 * blacklist, whose row removal goes through the callback stored by showPop. All server calls are
 * asynchronous, so fields such as admins, noticeURL and cbDeleteItem stay null until their request
 * or popup has set them.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.fragment.SocialCryptonymFragment;
import com.gartelio.yiqk.fragment.SocialRealNameFragment;
import com.gartelio.yiqk.inferface.CallBackAdminPermissionBL;
import com.gartelio.yiqk.inferface.SocialInterfaceAdminPermission;
import com.gartelio.yiqk.inferface.SocialInterfaceCallBackDeleteItem;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own tabs, banner and add button, and answers adminPermission from
 * the downloaded admin list.
 */
@SuppressLint("NewApi") public class SocialEnterpriseActivity extends BaseActivity implements OnClickListener, SocialInterfaceAdminPermission{
	private static final String TAG = "SocialEnterpriseActivity";
	private ViewPager viewPager;
	private Fragment realNameFragment, cryptonymFragment;
	/**
	 * Index order must match listTextView so that initTitle(position) highlights the header of the
	 * page at that same index.
	 */
	private List<Fragment> listFragment;
	private List<TextView> listTextView;
	private TextView tv_realNames, tv_cryptonym, tv_titleRightAdd, tv_noticeTitleValues;
	private TextView textTitleName;
	private RelativeLayout relat_noticeTitle;
	private ImageView iv_cancelNT;
	/**
	 * Filled by obtainUserContactCompany and sent on to the contact chooser.
	 */
	private List<UserBean> userBeans;
	/**
	 * Set from the notice response; noticeURL is opened when the banner text is tapped.
	 */
	private String noticeTitle, noticeURL;

	//管理员和black list start
	private String[] admins;
	/**
	 * Recreated on every showPop call; the button listeners dismiss through this field, so they
	 * always act on the latest popup.
	 */
	private PopupWindow mPopupWindow;
	private Button button1, button2, button3, button4;
	/**
	 * Callback from the most recent showPop caller, used by deleteSocialValues to drop the deleted
	 * row.
	 */
	private SocialInterfaceCallBackDeleteItem cbDeleteItem;
	//管理员和black list end
	private Timer timer;
    /**
     * Delay in milliseconds before the notice banner hides itself, so 20000 gives 20 seconds.
     */
    private int TIME = 20000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		// Started first and asynchronous, so admins stays null until the response arrives;
		// adminPermission calls made before then get null.
		httpAdminPermission();
		// Must run before the adapter is set, because getCount and getItem read listFragment and
		// viewPager is looked up here.
		setInit();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The adapter always returns the two fragment instances built in setInit, so the page
		// count is 2.
		viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public int getCount() {
				return listFragment.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return listFragment.get(arg0);
			}
		});
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Routes swipes through initTitle so the header highlight follows the page.
				initTitle(arg0);
			}
		});
		// Called after setInit, because its callback writes to the banner views bound there.
		initNoticeTitle();
	}

	@Override
	protected void onDestroy() {
		// Timer is null if no banner was ever shown; cancelling it drops a pending hide task.
		if (timer != null) {
			timer.cancel();
		}
		// Removes any hide message already queued, so the handler doesn't touch views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Resets both headers to black with no background, then colours the header at position blue
	 * with the tab background and moves the pager there. Example: initTitle(1) leaves the
	 * real-name header black and plain and the anonymous header blue, and shows page 1. Position
	 * must be 0 or 1, or listTextView.get throws.
	 */
	public void initTitle(int position) {
		viewPager.setCurrentItem(position);
		for (int i = 0; i < listTextView.size(); i++) {
			listTextView.get(i).setTextColor(getResources().getColor(R.color.black));
			// The list holds exactly these two headers, so every entry is cleared before the
			// selected one is highlighted.
			if (listTextView.get(i).equals(tv_realNames)) {
				listTextView.get(i).setBackgroundDrawable(null);
			} else if (listTextView.get(i).equals(tv_cryptonym)) {
				listTextView.get(i).setBackgroundDrawable(null);
			}
		}
		listTextView.get(position).setTextColor(getResources().getColor(R.color.textcolor_social_blue0));
		if (listTextView.get(position).equals(tv_realNames)) {
			listTextView.get(position).setBackgroundResource(R.drawable.layer_socialtitle_bg);
		} else if (listTextView.get(position).equals(tv_cryptonym)) {
			listTextView.get(position).setBackgroundResource(R.drawable.layer_socialtitle_bg);
		}
	}

	/**
	 * Creates both fragments and binds the views. The initial look, with the real-name header
	 * highlighted, matches the pager's starting page 0.
	 */
	public void setInit() {
		viewPager = (ViewPager) findViewById(R.id.vp_social);
		realNameFragment = new SocialRealNameFragment();
		cryptonymFragment = new SocialCryptonymFragment();
		listFragment = new ArrayList<Fragment>();
		// 给存储fragment的list添加数据
		listFragment.add(realNameFragment);
		listFragment.add(cryptonymFragment);
		tv_cryptonym = (TextView) findViewById(R.id.tv_cryptonym);
		tv_realNames = (TextView) findViewById(R.id.tv_realNames);
		// tv_realNames start
		tv_realNames.setText("实名动态");
		// setTextSize with a bare number uses scaled-pixel units.
		tv_realNames.setTextSize(18);
		tv_realNames.setTextColor(getResources().getColor(R.color.textcolor_social_blue0));
		tv_realNames.setBackgroundDrawable(getResources().getDrawable(R.drawable.layer_socialtitle_bg));
		tv_realNames.setVisibility(View.VISIBLE);
		// tv_realNames end
		// tv_cryptonym start
		tv_cryptonym.setText("匿名动态");
		tv_cryptonym.setTextSize(18);
		tv_cryptonym.setTextColor(getResources().getColor(R.color.black));
		tv_cryptonym.setBackgroundDrawable(null);
		tv_cryptonym.setVisibility(View.VISIBLE);
		// tv_cryptonym end
		tv_realNames.setOnClickListener(this);
		tv_cryptonym.setOnClickListener(this);
		listTextView = new ArrayList<TextView>();
		listTextView.add(tv_realNames);
		listTextView.add(tv_cryptonym);
		//布局右边点击增加
		tv_titleRightAdd = (TextView) findViewById(R.id.textTitleRight2);
		// This title-bar view acts as the add button that opens showAlertDialog.
		tv_titleRightAdd.setBackgroundResource(R.drawable.btn_add);
		tv_titleRightAdd.setOnClickListener(this);
		tv_titleRightAdd.setVisibility(View.VISIBLE);
		//title内容
		textTitleName = (TextView) findViewById(R.id.textTitleName);
		textTitleName.setText("企业圈");
		
		//通知信息
		relat_noticeTitle = (RelativeLayout) findViewById(R.id.relat_noticeTitle);
		iv_cancelNT = (ImageView) findViewById(R.id.iv_cancelNT);
		iv_cancelNT.setOnClickListener(this);
		tv_noticeTitleValues = (TextView) findViewById(R.id.tv_noticeTitleValues);
		tv_noticeTitleValues.setOnClickListener(this);
		//可以跳出网页，实现业务流程
	}
	 /**
	  * Created while the activity is constructed on the main thread, so messages posted from the
	  * Timer thread run here on the UI thread. Only arg1 1010, sent by noticeTask, hides the
	  * banner; other values are ignored.
	  */
	 @SuppressLint("HandlerLeak")
	    private Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {

	            switch (msg.arg1){
	                case 1010:
	                	relat_noticeTitle.setVisibility(View.GONE);
	                	break;
	            }
	        }
	    };

	    /**
	     * Cancels any earlier timer so that only one hide is pending, then schedules a single task
	     * after TIME. Example: a banner shown at 0 s is hidden at 20 s unless the user closes it
	     * first.
	     */
	    public void noticeTask(){
	        if (timer != null) {
	            timer.cancel();
	        }
	        timer = new Timer();
	        TimerTask task = new TimerTask() {
	            @Override
	            public void run() {
	                // TimerTask runs on the timer's own thread, so it must not touch views
	                // directly and hands a message to handler instead.
	                Message message = Message.obtain();
	                message.arg1 = 1010;
	                handler.sendMessage(message);
	            }
	        };
	        timer.schedule(task, TIME);
	    }

	
	/**
	 * Posts flag 17 with the saved host and expects a JSON object with url and title fields.
	 */
	public void initNoticeTitle() {
		BaseService instance = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "17");
		params.addBodyParameter("host", Cfg.loadStr(this, "host", ""));
		instance.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					noticeURL = jsonObject.getString("url");
					noticeTitle = jsonObject.getString("title");
					// An empty title means there is no notice, so the banner is left as it is.
					if(noticeTitle.equals("")||noticeTitle==null){
						return;
					}else{
						// The last title shown is stored under socialNotice. A new title is shown,
						// starts the hide timer, is saved, and resets the read flag to false. The
						// same title is shown again only while it is unread. Example: stored A
						// marked read stays hidden; a response with B shows B and clears the flag.
						if(!Cfg.loadStr(getApplicationContext(), "socialNotice", "").equals(noticeTitle+"")){
							tv_noticeTitleValues.setText(noticeTitle + "");
							relat_noticeTitle.setVisibility(View.VISIBLE);
							noticeTask();
							Cfg.saveStr(SocialEnterpriseActivity.this, "socialNotice", tv_noticeTitleValues.getText().toString());
							Cfg.saveBool(SocialEnterpriseActivity.this, "isReadSocialNotice", false);
						}else{
							if(!Cfg.loadBool(SocialEnterpriseActivity.this, "isReadSocialNotice")){
								tv_noticeTitleValues.setText(noticeTitle + "");
								relat_noticeTitle.setVisibility(View.VISIBLE);
								noticeTask();
							}
						}	
					}
				} catch (JSONException e) {
					// A response missing url or title ends up here and leaves the banner
					// untouched.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing the banner and opening its link both mark it read, so the same title isn't shown
		// on later visits.
		case R.id.iv_cancelNT:
			relat_noticeTitle.setVisibility(View.GONE);
			Cfg.saveBool(this, "isReadSocialNotice", true);
			break;
		case R.id.tv_noticeTitleValues:
			this.startActivity(new Intent(this, WebActivity.class).putExtra("url", noticeURL).putExtra("title", "企业圈通知"));
			Cfg.saveBool(this, "isReadSocialNotice", true);
			relat_noticeTitle.setVisibility(View.GONE);
			break;
		case R.id.tv_realNames:
			initTitle(0);
			break;
		case R.id.tv_cryptonym:
			initTitle(1);
			break;
		// Add button in the title bar.
		case R.id.textTitleRight2:
			showAlertDialog(this);
			break;
		}
	}

	/**
	 * Builds the add menu. Each option starts its action and then cancels the dialog.
	 */
	public void showAlertDialog(Context mContext) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		// The window content is replaced after show(), once the dialog has built its own layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_customsocialdialog);
		RadioButton ib_realName = (RadioButton) window.findViewById(R.id.rb_realName);
		RadioButton ib_cryptonym = (RadioButton) window.findViewById(R.id.rb_cryptoym);
		RadioButton rb_myDynamic = (RadioButton) window.findViewById(R.id.rb_myDynamic);
		RadioButton rb_contactCompany = (RadioButton) window.findViewById(R.id.rb_contactCompany);
		ImageView iv_social_closePop = (ImageView) window.findViewById(R.id.iv_social_closePop);
		iv_social_closePop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		ib_realName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_nick 1 with request code 120 marks a real-name post; the result comes back in
				// onActivityResult case 120.
				startActivityForResult(new Intent(SocialEnterpriseActivity.this, SocialReleaseActivity.class).putExtra("is_nick", "1"), 120);
				dialog.cancel();
			}
		});
		ib_cryptonym.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anonymous posting first checks for a nickname; existNick starts the post screen
				// itself with code 130.
				existNick();
				dialog.cancel();
			}
		});
		rb_myDynamic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SocialEnterpriseActivity.this, SocialMyDynamicActivity.class));
				dialog.cancel();
			}
		});
		rb_contactCompany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				obtainUserContactCompany();
				dialog.cancel();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Real-name posts come back here. The fragment is refreshed even when the post was
		// cancelled, and the toast appears only on RESULT_OK with an LB_num extra. Example: LB_num
		// 5 shows the success text with +5 appended.
		case 120:
			((SocialRealNameFragment) realNameFragment).refreshData();
			if (resultCode == Activity.RESULT_OK && null != data.getStringExtra("LB_num")) {
				Toast toast = Toast.makeText(this, "发送成功!" + " +" + data.getStringExtra("LB_num") + "绿币", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		// Anonymous posts come back here. The anonymous fragment is always refreshed, and the
		// toast appears only on RESULT_OK.
		case 130:
			((SocialCryptonymFragment) cryptonymFragment).refreshData();
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 匿名呼叫操作判断是否存在昵称
	 */
	public void existNick() {
		// Posts flag 13 with uid and eid. State 1 opens the anonymous post screen with is_nick 0
		// and code 130. State 0 offers to go set a nickname. Any other state does nothing.
		BaseService instance = new BaseService(this);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "13");
		params.addBodyParameter("uid", Cfg.loadStr(this, "uid", ""));
		params.addBodyParameter("eid", Cfg.loadStr(this, "eid", ""));
		instance.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The progress dialog from the inherited dialog field opens here and is closed in
				// both onSuccess and onFailure.
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					if (jsonObject.getString("state").equals("1")) {
						startActivityForResult(new Intent(SocialEnterpriseActivity.this, SocialReleaseActivity.class).putExtra("is_nick", "0"), 130);
					} else if (jsonObject.getString("state").equals("0")) {
						MyDialogTool.showCustomDialog(SocialEnterpriseActivity.this, "您还未设置昵称，确定跳转填写您的昵称~", new MyDialogTool.DialogCallBack() {
							@Override
							public void setOnConfrimListener() {
								// Opens the profile editor and also reopens the add menu behind
								// it.
								startActivity(new Intent(SocialEnterpriseActivity.this, MineChangeInfoActivity.class));
								showAlertDialog(SocialEnterpriseActivity.this);
							}

							@Override
							public void setOnCancelListener() {
								Toast.makeText(SocialEnterpriseActivity.this, "未设置昵称无法发送匿名动态!", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(SocialEnterpriseActivity.this, "无法获取昵称，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts flag 14 and expects a JSON array of objects with a uid field. The uids are joined with
	 * trailing commas, then split into admins. Example: [{"uid":"7"},{"uid":"9"}] gives "7,9," and
	 * split returns {"7","9"}, because String.split drops trailing empty strings.
	 */
	public void httpAdminPermission() {
		BaseService instance = new BaseService(this);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "14");
		instance.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String uids = "";
					JSONArray jsonArray = new JSONArray(arg0.result.toString());
					for (int a = 0; a < jsonArray.length(); a++) {
						JSONObject object = jsonArray.getJSONObject(a);
						uids = uids + object.getString("uid") + ",";
					}
					if (!arg0.result.toString().isEmpty()) {
						admins = uids.split(",");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(SocialEnterpriseActivity.this, "请重新进入获取身份", Toast.LENGTH_SHORT).show();
			}
		}
		);
	}

	@Override
	public void adminPermission(CallBackAdminPermissionBL cb) {
		boolean addBlackList;
		// Blacklist rights depend only on the stored eid matching this exact value.
		if (Cfg.loadStr(this, "eid", "").equals("101000001")) {
			addBlackList = true;
		} else {
			addBlackList = false;
		}
		// admins stays null until the admin list request has succeeded
		if (admins == null || admins.equals("") || admins.length == 0) {
			// Callers get null for the admin list until httpAdminPermission has succeeded.
			cb.boolCBAP(null, addBlackList);
			Toast.makeText(this, "无法获取您的身份，请重新刷新页面~", Toast.LENGTH_SHORT).show();
		} else {
			cb.boolCBAP(admins, addBlackList);
		}
	}

	/**
	 * Builds a bottom popup for one feed item. button1 deletes and shows only when bl_deleteAdmin
	 * is true, button2 reports and always shows, button3 blacklists and shows only when
	 * bl_addBlackListAdmin is true, and button4 cancels. The window dims to 0.5 while the popup is
	 * open.
	 */
	public void showPop(final String qwid, final int position, boolean bl_deleteAdmin, boolean bl_addBlackListAdmin, SocialInterfaceCallBackDeleteItem cb, final BaseAdapter adapter, final String uid) {
		// Stored for deleteSocialValues, which runs later from the button1 click.
		this.cbDeleteItem = cb;
		View view = View.inflate(this, R.layout.pop_socialaddblacklist, null);
		mPopupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new popOnDismissListener());
		// Dims the activity behind the popup; popOnDismissListener restores full opacity.
		backgroundAlpha(Float.valueOf("0.5"));
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		View line1 = view.findViewById(R.id.line1);
		View line2 = (View) view.findViewById(R.id.line2);
		button1 = (Button) view.findViewById(R.id.button1);
		button2 = (Button) view.findViewById(R.id.button2);
		button3 = (Button) view.findViewById(R.id.button3);
		button4 = (Button) view.findViewById(R.id.button4);
		if (!bl_deleteAdmin) {
			button1.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		} else {
			line1.setVisibility(View.VISIBLE);
			button1.setVisibility(View.VISIBLE);
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					backgroundAlpha(Float.valueOf("1"));
					// position is the row index that the delete callback removes on success.
					deleteSocialValues(qwid, position, adapter);
				}
			});
		}
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				backgroundAlpha(Float.valueOf("1"));
				// Sends the current user's saved uid with the item's qwid, not the uid argument.
				startActivity(new Intent(SocialEnterpriseActivity.this, SocialReportActivity.class).putExtra("uid", Cfg.loadStr(SocialEnterpriseActivity.this, "uid", ""))
						.putExtra("qwid", qwid)
						);
			}
		});
		if (!bl_addBlackListAdmin) {
			button3.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else {
			line2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the uid argument, the item's user. Opacity comes back through
					// popOnDismissListener when dismiss runs.
					postHttpAddBlackList(uid);
					mPopupWindow.dismiss();
				}
			});
		}
		button4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				backgroundAlpha(Float.valueOf("1"));
			}
		});
	}

	/**
	 * Also covers outside touches, which dismiss the popup without passing through any button.
	 */
	class popOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(Float.valueOf("1"));
		}
	}

	/**
	 * Sets the opacity of this activity's whole window: 0.5 while a popup is open, 1 to restore.
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The window is this activity's own window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Posts flag 7 with the current uid and the item's qwid. Any successful response is treated as
	 * deleted, without reading the body. On failure only the progress dialog closes.
	 */
	public void deleteSocialValues(String qwid, final int position, final BaseAdapter adapter) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "7");
		params.addBodyParameter("uid", Cfg.loadStr(this, "uid", ""));
		params.addBodyParameter("qwid", qwid);
		BaseService instance = new BaseService(this);
		instance.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.closeProgressDialog();
				// Removes the row through the callback saved by the latest showPop, then redraws
				// the list.
				cbDeleteItem.remove(position);
				adapter.notifyDataSetChanged();
				Toast.makeText(SocialEnterpriseActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts flag 15 and parses the body with JsonUCC. A null result means the JSON could not be
	 * parsed and shows a toast. Otherwise ChoosePeoActivity opens with request 9, social 101 and
	 * the list as a Serializable extra.
	 */
	public void obtainUserContactCompany() {
		BaseService instance = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "15");
		instance.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> reqsResponseInfo) {
				// JsonUCC appends to the list it is given, so a fresh list is passed in each time.
				userBeans = new ArrayList<UserBean>();
				userBeans = JsonUCC(reqsResponseInfo.result.toString(), userBeans);
				if(userBeans != null){
					Intent intent;
					intent = new Intent(SocialEnterpriseActivity.this, ChoosePeoActivity.class);
					intent.putExtra("request", 9);
					intent.putExtra("social", 101);
					intent.putExtra("userBeanPeo", (Serializable) userBeans);
					startActivity(intent);
				}else{
					Toast.makeText(SocialEnterpriseActivity.this, "无法正确获取客服人员，请重新进入~", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SocialEnterpriseActivity.this, "网络不佳，请重新进入~", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Appends one UserBean per array element, taking its name and uid. Example:
	 * [{"name":"A","uid":"3"}] adds one bean. An empty array returns the list unchanged, not null.
	 */
	public List<UserBean>  JsonUCC(String Json,List<UserBean> userBeans){
		try {
			JSONArray jsonArray = new JSONArray(Json);
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject josnObject= jsonArray.getJSONObject(i);
				UserBean userBean = new UserBean();
				userBean.setName(josnObject.getString("name"));
				userBean.setUid(josnObject.getString("uid"));
				userBeans.add(userBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing field or malformed JSON discards the beans already added and returns
			// null.
			return null;
		}
			return userBeans;
	}
	/**
	 * Posts flag 19 with the target uid. State 0 means adding failed, 1 means added, 2 means
	 * already blacklisted, and anything else gets a generic retry message. Malformed JSON only
	 * closes the progress dialog.
	 */
	public void postHttpAddBlackList(String uid) {
		BaseService instance = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "19");
		params.addBodyParameter("uid", uid);
		instance.registerRequest("/app/qwechat/a/qwechat.php?", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					String state = jsonObject.getString("state");
					if (state.equals("0")) {
						Toast.makeText(SocialEnterpriseActivity.this, "加入黑名单失败~", Toast.LENGTH_SHORT).show();
					} else if (state.equals("1")) {
						Toast.makeText(SocialEnterpriseActivity.this, "成功添加到黑名单~", Toast.LENGTH_SHORT).show();
					} else if (state.equals("2")) {
						Toast.makeText(SocialEnterpriseActivity.this, "该用户已被添加过黑名单~", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SocialEnterpriseActivity.this, "无法获取服务器响应，请重新尝试~", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(SocialEnterpriseActivity.this, "网络不佳，请重新尝试~", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
