/*
 * Builds the "mine" tab: the layout is inflated once and cached, so later view creations reuse it
 * after detaching it from its old parent. The first creation binds the widgets and posts a request
 * whose JSON "title" fills one text view. Each onStart reloads avatar, name and sign from Cfg,
 * counts the files in the Download folder and attaches one shared click listener. That listener
 * dispatches by view id, either to an activity or to the share dialog. The dialog's two buttons
 * call sendWinXin with true or false, which builds a webpage message with a PNG thumbnail and
 * sends it through the application's WeChat api.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.MyApplication;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.content.MineChangeInfoActivity;
import com.gartelio.yiqk.content.MineInviteActivity;
import com.gartelio.yiqk.content.MoreSettingActivity;
import com.gartelio.yiqk.content.MyTraceActivity;
import com.gartelio.yiqk.content.SocialEnterpriseActivity;
import com.gartelio.yiqk.content.WebActivity;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
	private TextView mMoreSeting, mMyInfo;
	private CircleImageView icon;
	private TextView username, mSign;
	private RelativeLayout comp, complist;
	private TextView mInviteFriends;// 邀请好友
	private TextView mWeiXin;// 分享
	private TextView mZhiNan;// 校卓指南
	private TextView mFileCenter;// 下载管理显示
	private LinearLayout mFileCenter_ll;
	private TextView title;// 每日任务
	private TextView myTrace;
	private ImageView mineDetails;

	/**
	 * Cached root view; it stays null only until the first onCreateView, and every later call
	 * returns this same hierarchy.
	 */
	private View view;

	private RelativeLayout top;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first creation inflates, binds widgets and requests the title, so
		// getMessageCount runs once per fragment instance rather than once per view recreation.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_tab_mine, null);
			initView();
			getMessageCount();
		}
		// The cached view may still be attached to the container from the previous creation, and
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so values saved in Cfg since the last start, and new files in the
		// Download folder, show up when the tab is shown again.
		init();

	}

	/**
	 * Precondition: view must already be inflated; it is only called from the first pass of
	 * onCreateView.
	 */
	void initView() {
		mMoreSeting = (TextView) view.findViewById(R.id.my_moresetting);
		mMyInfo = (TextView) view.findViewById(R.id.my_selfinfo);
		icon = (CircleImageView) view.findViewById(R.id.iv_cont_avatar);
		username = (TextView) view.findViewById(R.id.tv_cont_name);
		mSign = (TextView) view.findViewById(R.id.tv_cont_sign);
		comp = (RelativeLayout) view.findViewById(R.id.rl_cont_comp);
		complist = (RelativeLayout) view.findViewById(R.id.rl_cont_complist);
		mInviteFriends = (TextView) view.findViewById(R.id.my_invitefriends);
		mWeiXin = (TextView) view.findViewById(R.id.my_weixin);
		mZhiNan = (TextView) view.findViewById(R.id.my_zhinan);
		mFileCenter_ll = (LinearLayout) view.findViewById(R.id.my_filecenter_ll);
		mFileCenter = (TextView) view.findViewById(R.id.my_filecenter_num);
		title = (TextView) view.findViewById(R.id.tv_cont_xiaozhuo);
		myTrace = (TextView) view.findViewById(R.id.tv_my_trace);
		mineDetails = (ImageView) view.findViewById(R.id.iv_cont_go);
		top = (RelativeLayout) view.findViewById(R.id.app_mycont_rl);
	}

	private void init() {
		UtilsTool.imageload(getActivity(), icon, Cfg.loadStr(getActivity(), "avatar", ""));// 服务器图像
		username.setText(Cfg.loadStr(getActivity(), "name", ""));// 服务器名字
		// loadStr defaults to "", so a missing key and an empty stored sign both get the fixed
		// fallback text.
		if (TextUtils.isEmpty(Cfg.loadStr(getActivity(), "sign", ""))) {
			mSign.setText("这个人很懒，什么都没留下");
		} else {
			mSign.setText(Cfg.loadStr(getActivity(), "sign", ""));// 服务器签名
		}
		// Creating the folder first lets a fresh install show a count of zero; listFiles returns
		// null when the path is not a readable directory, which the count also treats as 0.
		// Subfolders count as files, e.g. two files and one folder show "共3个文件".
		File file = new File(Info.PATH + "Download" + File.separator);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] files = file.listFiles();
		mFileCenter.setText("共" + (files == null ? 0 : files.length) + "个文件");
		// Setting a listener replaces the previous one, so reattaching on every onStart never
		// stacks duplicate handlers.
		mMoreSeting.setOnClickListener(clickListener);
		mMyInfo.setOnClickListener(clickListener);
		mInviteFriends.setOnClickListener(clickListener);
		mWeiXin.setOnClickListener(clickListener);
		mZhiNan.setOnClickListener(clickListener);
		mFileCenter_ll.setOnClickListener(clickListener);
		comp.setOnClickListener(clickListener);
		complist.setOnClickListener(clickListener);
		mineDetails.setOnClickListener(clickListener);
		top.setOnClickListener(clickListener);
		myTrace.setOnClickListener(clickListener);

	}


	/**
	 * Posts pid and did from Cfg with flag 1 and expects a JSON object with a "title" key. A
	 * non-JSON body or a missing key throws JSONException, which is only printed, and network
	 * failure is ignored, so the text view keeps its layout text in both cases.
	 */
	public void getMessageCount() {
		BaseService mBaseService = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("pid", Cfg.loadStr(getActivity(), "pid", ""));
		params.addBodyParameter("did", Cfg.loadStr(getActivity(), "did", ""));
		params.addBodyParameter("flag", "1");

		mBaseService.executePostRequest("/app/task_center/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						title.setText(json.getString("title"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * One listener serves every clickable view; the intent field is overwritten by each case
	 * before use.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.my_weixin:
				// 分享到微信
				if (MyApplication.getInstance().api.isWXAppInstalled() && MyApplication.getInstance().api.isWXAppSupportAPI()) {
					ShareWeiXin();
				} else {
					Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.my_moresetting:
				// 更多设置
				intent = new Intent(getActivity(), MoreSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.my_selfinfo:
				// 个人信息
				intent = new Intent(getActivity(), MineChangeInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.my_zhinan:
				// 指南
				String url = getString(R.string.more_zhinan_url);
				intent = new Intent(getActivity(), WebActivity.class).putExtra("title", getString(R.string.more_zhinan)).putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.my_invitefriends:
				// 邀请好友
				intent = new Intent(getActivity(), MineInviteActivity.class);
				startActivity(intent);
				break;
			// Clicks on the company row open SocialEnterpriseActivity.
			case R.id.rl_cont_comp:
				intent = new Intent(getActivity(), SocialEnterpriseActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_cont_complist:
				// 进入校卓网页

				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", getString(R.string.more_xiaozhuo));
				// The page address is the stored "host" value followed by a relative path from
				// string resources.
				intent.putExtra("url", Cfg.loadStr(getActivity(), "host", null) + getString(R.string.more_xiaozhuo_url));
				startActivity(intent);
				break;
			// The arrow and the top profile area open the same activity as my_selfinfo.
			case R.id.iv_cont_go:

				intent = new Intent(getActivity(), MineChangeInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.app_mycont_rl:
				intent = new Intent(getActivity(), MineChangeInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.my_filecenter_ll:
				// 进入文件管理中心
				Intent getIntent = new Intent(getActivity(), FileManagerActivity.class);
				// FileManagerActivity receives the fixed extra "filecontent" = "cont".
				getIntent.putExtra("filecontent", "cont");
				startActivity(getIntent);
				break;
			case R.id.tv_my_trace:
				//个人足迹
				intent=new Intent(getActivity(),MyTraceActivity.class);
				startActivity(intent);
			}

		}

	};

	// 微信分享
	@SuppressLint("InflateParams")
	public void ShareWeiXin() {
		// The custom layout is set only after show(), so it replaces the standard alert layout
		// that show() installs.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shareweixin, null);
		ImageView weixin = (ImageView) view.findViewById(R.id.mine_share_weixin);
		ImageView weixinf = (ImageView) view.findViewById(R.id.mine_share_weixinf);
		final AlertDialog mDialog = dialog.create();
		mDialog.show();
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// true selects a chat-session share and false a timeline share; the dialog closes
				// right after the request is handed to the api.
				sendWinXin(true);
				mDialog.dismiss();
			}
		});
		weixinf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendWinXin(false);
				mDialog.dismiss();
			}
		});
	}

	public void sendWinXin(boolean flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link is the stored "regUrl" followed by a fixed path.
		webpage.webpageUrl = Cfg.loadStr(getActivity(), "regUrl", "") + "/app/share_weixin/activety.php";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// A session share uses the share-title string, while a timeline share uses the description
		// string as its title too.
		if (flag) {
			msg.title = getString(R.string.text_share_title);
		} else {
			msg.title = getString(R.string.text_share_description);
		}

		msg.description = getString(R.string.text_share_description);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		msg.thumbData = bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes the transaction id distinct for each request.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = flag ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// The chosen scene is recorded on the shared application object before sending.
		MyApplication.getInstance().scene = req.scene;
		MyApplication.getInstance().api.sendReq(req);
	}

	/**
	 * Encodes the bitmap as PNG, which ignores the quality value of 100. When needRecycle is true
	 * the bitmap is recycled right after compression, so the caller must not draw it again.
	 * Closing a ByteArrayOutputStream has no effect, so the catch does nothing in practice.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
