/*
 * Lets the logged-in user edit their profile. The cached LoginBean read in onCreate fills the
 * form, the radio group keeps sexstr in step, and the save button checks email and work phone
 * before posting every field to the update endpoint. An avatar change runs through chained
 * activity results: a camera shot or gallery pick, then a square crop whose output is saved under
 * Info.PHOTO_DIR, with its path kept in photoPath for the next save. On a successful reply the
 * returned profile replaces the cached one, some Cfg keys and the RongIM user cache, and then the
 * activity finishes.
 */
package com.gartelio.yiqk.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MineChangeInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果
	/**
	 * Request code for gallery picks on KitKat and later; that result's Uri is turned into a file
	 * path before cropping, while older versions crop the picked Uri directly.
	 */
	private static final int SEL_PIC_KITKAT = 4;
	private ImageView icon;
	private EditText nname, uname, tel_work, email, sign;
	private RadioButton button1, button2;
	private RadioGroup sexGroup;
	private String sexstr;
	private TextView birtime, dept, part, phone;
	private TextView toptext, righttext;
	/**
	 * Target file for the camera's full-size output; the crop handler also reassigns it to the
	 * saved crop file.
	 */
	private File mCurrentPhotoFile;
	/**
	 * photoPath stays null until a crop result is saved; once set, every later save uploads that
	 * file as the avatar.
	 */
	private String photoPath = null, photoName;
	private LoginBean loginBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minechangeinfo);
		// If the activity was recreated while the camera ran, the file picked in doTakePhoto comes
		// back here, so the PHOTO_REQUEST_TAKEPHOTO result can still crop it.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		// Same cache key that a successful save writes, so reopening this screen shows the updated
		// values; initData dereferences the bean, so it must already be cached.
		loginBean = (LoginBean) ACache.get(getApplicationContext()).getAsObject("userBean");
		initview();
		// Must run after initview, because it writes into the views that initview looks up.
		initData();
	}

	private void initview() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		icon = (ImageView) findViewById(R.id.iv_ginfo_icon);
		nname = (EditText) findViewById(R.id.et_ginfo_nname);
		uname = (EditText) findViewById(R.id.et_ginfo_uname);
		button1 = (RadioButton) findViewById(R.id.rb_ginfo_r1);
		button2 = (RadioButton) findViewById(R.id.rb_ginfo_r2);
		sexGroup = (RadioGroup) findViewById(R.id.rg_ginfo);
		birtime = (TextView) findViewById(R.id.tv_ginfo_birtime);
		tel_work = (EditText) findViewById(R.id.et_ginfo_tel_work);
		email = (EditText) findViewById(R.id.et_ginfo_email);
		sign = (EditText) findViewById(R.id.et_ginfo_sign);
		dept = (TextView) findViewById(R.id.tv_ginfo_dept);
		part = (TextView) findViewById(R.id.tv_ginfo_part);
		phone = (TextView) findViewById(R.id.tv_ginfo_phone);
		righttext.setOnClickListener(this);
		icon.setOnClickListener(this);
		birtime.setOnClickListener(this);
	}

	void initData() {
		// Starts from the cached value, so saving without touching the radio buttons sends the
		// same sex code back.
		sexstr = loginBean.getSex();
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The listener is registered before setChecked below, so that call also passes
				// through here: button1 gives "1" and button2 gives "0".
				if (checkedId == button1.getId()) {
					sexstr = "1";
				} else if (checkedId == button2.getId()) {
					sexstr = "0";
				}

			}
		});
		// Any cached value other than "1", such as "0" or "2", checks button2.
		if (loginBean.getSex().equalsIgnoreCase("1"))
			button1.setChecked(true);
		else
			button2.setChecked(true);

		toptext.setText("信息修改");
		righttext.setText("保存");
		UtilsTool.imageload(this, icon, loginBean.getAvatar());
		nname.setText(loginBean.getNname());
		uname.setText(loginBean.getName());
		birtime.setText(loginBean.getBirth());
		tel_work.setText(loginBean.getTel_work());
		email.setText(loginBean.getEmail());
		sign.setText(loginBean.getSign());
		dept.setText(loginBean.getDname());
		part.setText(loginBean.getPname());
		phone.setText(loginBean.getPhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ginfo_icon:
			addimage();
			break;
		case R.id.tv_ginfo_birtime:
			showdata();
			break;
		case R.id.textTitleRight:
			ChangeInfo();
			break;
		}
	}

	private void showdata() {
		// Whatever date ends up in birtime's text is what ChangeInfo later sends as "birth".
		UtilsTool.showOnlyDatedialog(this, birtime).show();
	}

	// 修改信息
	private void ChangeInfo() {

		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");// email的正则表达式
		if (!email.getText().toString().equals("") && !p.matcher(email.getText().toString().trim()).matches()) {
			Toast.makeText(this, "输入电子邮件格式有误", Toast.LENGTH_SHORT).show();
			return;
		}

		// matches() needs the whole untrimmed text to be digits, so "0101234" passes while
		// "010-1234" or a trailing space fails.
		p = Pattern.compile("[0-9]*"); // 电话的正则表达式
		if (!tel_work.getText().toString().equals("")) {
			if (!p.matcher(tel_work.getText().toString()).matches()) {
				Toast.makeText(this, "输入电话号码格式有误", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		BaseService httpUtils = new BaseService(this);
		RequestParams requestParams = new RequestParams();
		// eid falls back to "" when it has never been saved.
		requestParams.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
		requestParams.addBodyParameter("nname", nname.getText().toString());
		requestParams.addBodyParameter("uname", uname.getText().toString());
		requestParams.addBodyParameter("sex", sexstr);
		requestParams.addBodyParameter("tel_work", tel_work.getText().toString());
		// Email and sign are sent trimmed; the other text fields are sent exactly as typed.
		requestParams.addBodyParameter("email", email.getText().toString().trim());
		requestParams.addBodyParameter("birth", birtime.getText().toString());
		requestParams.addBodyParameter("sign", sign.getText().toString().trim());
		// photoPath is set by the crop result, so a chosen avatar is re-read,
		// saved again by ImageTools and sent as the "picture" file part. With no avatar change, no
		// picture part is sent.
		if (photoPath != null) {
			Bitmap bitmap = ImageTools.getimage(photoPath);
			String path = ImageTools.saveBitmapToSDcard(this, bitmap);
			requestParams.addBodyParameter("picture", new File(path));
		}
		// onStart shows the progress dialog, and onSuccess and onFailure close it.
		httpUtils.executePostRequest("/app/user/a/update_info.php?", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(MineChangeInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d("mine", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A reply with no "state" key throws JSONException and goes to the catch
					// branch; "ok" in any letter case is success, and then the reply must also
					// hold a "data" object.
					if (jsonObject.getString("state").equalsIgnoreCase("ok")) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						LoginBean loginBean = JSON.parseObject(jsonObject2.toString(), LoginBean.class);
						// Replaces the cached profile under the key onCreate reads.
						ACache.get(getApplicationContext()).put("userBean", loginBean);
						Cfg.saveStr(getApplicationContext(), "name", loginBean.getName());
						Cfg.saveStr(getApplicationContext(), "avatar", loginBean.getAvatar());
						Cfg.saveStr(getApplicationContext(), "sign", loginBean.getSign());
						// Gives RongIM the new name and avatar so its cached display of this user
						// is updated.
						io.rong.imlib.model.UserInfo brocastuser = new UserInfo(loginBean.getUid(), loginBean.getName(),
								Uri.parse(loginBean.getAvatar()));
						RongIM.getInstance().refreshUserInfoCache(brocastuser);
						// The screen closes only on success; a refused or unparsable reply keeps
						// the form open for another try.
						AppManager.getAppManager().finishActivity(MineChangeInfoActivity.this);
					} else {
						Toast.makeText(MineChangeInfoActivity.this, getString(R.string.err_msg_unupdate), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MineChangeInfoActivity.this, getString(R.string.err_msg_unupdate), Toast.LENGTH_SHORT).show();
				}
				// Reached after the ok branch, the refusal branch and the JSON catch, so the
				// progress dialog closes in each of them.
				dialog.closeProgressDialog();
			}
		});
	}

	// 选择头像：拍照或从本地选择
	public void addimage() {

		String[] strings = new String[] { getString(R.string.str_takephoto), getString(R.string.str_choosephoto) };
		MyDialogTool.showCustomDialog(this, getResources().getString(R.string.email_addfile), strings, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of strings above: 0 is the camera and 1 is the
				// gallery.
				switch (position) {
				case 0:// 拍摄照片
					// The camera writes into Info.PHOTO_DIR, so it is offered only when external
					// storage is available.
					if (ImageTools.checkSDCardAvailable()) {
						doTakePhoto();
					} else {
						Toast.makeText(MineChangeInfoActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
					}
					break;
				case 1: // 选择本地
					Intent getImage = new Intent();
					getImage.setType("image/*");
					getImage.setAction(Intent.ACTION_GET_CONTENT);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						startActivityForResult(getImage, PHOTO_REQUEST_GALLERY);
					} else {
						startActivityForResult(getImage, SEL_PIC_KITKAT);
					}
					break;

				}
			}
		});
	}

	// 用照相机照相 需要储存卡。
	protected void doTakePhoto() {
		try {
			// Each shot gets a millisecond-timestamp name, so an earlier photo is not overwritten.
			photoName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			mCurrentPhotoFile = new File(Info.PHOTO_DIR, photoName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes into mCurrentPhotoFile, and the result
			// handler reads that file rather than the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Photo NotFound", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so the pending camera file survives recreation.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves photoPath and the shown avatar as
		// they were.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
				// The returned intent is not read here, because the image was written to
				// mCurrentPhotoFile.
				startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
				break;
			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
				if (data != null && data.getData() != null)
					startPhotoZoom(data.getData());
				break;
			case PHOTO_REQUEST_CUT:// 返回的结果
				if (data != null) {
					// 保存图片
					photoName = String.valueOf(System.currentTimeMillis()) + ".jpg";
					photoPath = Info.PHOTO_DIR + "/" + photoName;
					mCurrentPhotoFile = new File(Info.PHOTO_DIR, photoName);
					// With return-data set, the cropper may hand the bitmap back in the "data"
					// extra; otherwise the returned Uri is decoded.
					if (data.getData() == null) {
						Bitmap photo = data.getExtras().getParcelable("data");
						icon.setImageBitmap(photo);
						ImageTools.savePhotoToSDCard(ImageTools.compressImage(photo, 300), Info.PHOTO_DIR.toString(), photoName);
					} else {
						Bitmap photo = decodeUriAsBitmap(this, data.getData());
						ImageTools.savePhotoToSDCard(ImageTools.compressImage(photo, 300), Info.PHOTO_DIR.toString(), photoName);
						icon.setImageBitmap(photo);
					}
				}
				break;
			case SEL_PIC_KITKAT:
				Uri uri = null;
				if (data != null) {
					if (data.getData() != null) {
						uri = data.getData();
						// 将文档 Uri 转为文件路径后再裁剪
						String path = ImageTools.getPath(this, uri);
						uri = Uri.parse("file://" + path);
						startPhotoZoom(uri);
					}
				}
				break;
			default:

			}
		}
	}

	/**
	 * Returns null when no file exists at the path; otherwise returns what BitmapFactory decodes,
	 * which is null for undecodable data.
	 */
	public static Bitmap loadFromPath(String path) {
		File mFile = new File(path);
		if (mFile != null && mFile.exists()) {
			return BitmapFactory.decodeFile(path);
		}
		return null;
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// 裁剪圖片
	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop of 300x300 pixels with face detection off and the bitmap returned in
		// the result extras; the result arrives as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		try {
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (ActivityNotFoundException e) {
			String errorMessage = "您的设备不支持照片剪裁";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
