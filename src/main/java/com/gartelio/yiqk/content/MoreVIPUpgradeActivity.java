/*
 * Collects a company's details and a business-licence photo, then posts them as a multipart form
 * to request a free VIP upgrade. setInit fills the labels, loads province names from an XML asset
 * into one spinner and puts a fixed trade list into another. The camera button opens a chooser,
 * and the camera or gallery result returns through onActivityResult, which decodes the image into
 * the shared bitmap and photoFilePath fields and shows it with a delete icon. Tapping the title's
 * submit text copies the form into a VIPBean, processingData validates it, and sendJson uploads
 * it, finishing with RESULT_OK when the server answers state 1.
 */
package com.gartelio.yiqk.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.VIPBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.fenbetec.citymodel.ProvinceModel;
import com.fenbetec.citymodel.XmlParserHandler;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreVIPUpgradeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Target height for setViewLayout; LayoutParams height is in pixels, so this gives 38 px
	 * whatever the screen density.
	 */
	private int newHigh=35+3;
	/**
	 * Gate returned by processingData; it is set true only once every field and the photo path
	 * pass the checks.
	 */
	private Boolean upLoad=false;
	/**
	 * Order matters: sendJson sends the selected index, not the text, so 计算机/互联网 goes as "0" and
	 * 其他 as "13"; inserting or reordering entries changes the codes the server receives.
	 */
	private String[] tradeTypes = { "计算机/互联网", "通信/电子", "金融/银行/保险",
			"贸易/消费/营运", "加工/制造", "制药/医疗", "广告/媒体", "房地产/建筑", "教育/培训", "服务业",
			"物流/运输", "能源/原材料", "政府/非盈利机构", "其他" };
	private TextView tv_companyName, tv_contacts, tv_contactNum, tv_address,
			tv_detailedAddress, tv_vocation,tv_title,tv_rightTitle;
	private EditText et_companyValues, et_contactsValues, et_contactNumValues,
			et_detailedAddressValues;
	private Button bt_camera;
	private ImageView iv_businessLicense,iv_delete;
	private Spinner sp_addressValues, sp_trade;
	/**
	 * photoFilePath is the path of the image currently shown; fileName keeps the camera's target
	 * name so onActivityResult can find the file the camera wrote.
	 */
	private String photoFilePath, fileName;
	private VIPBean appInfos;
	private File mCurrentPhotoFile;
	public static final String TAG = "UpgradeActivity";
	private ArrayAdapter<String> addAdapter,arrayAdapter;
	protected String[] mProvinceDatas;
	/**
	 * The only decoded image held; it is recycled before a new one replaces it and is written to
	 * storage again on submit.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipupgrade);
		setInit();
		}


	public void setInit() {
		tv_title=(TextView)findViewById(R.id.textTitleName);
		tv_title.setText("升级为免费VIP");	
		tv_companyName = (TextView) findViewById(R.id.companyName);
		tv_companyName.setText("公司名称");

		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_contacts.setText("联系人");

		tv_contactNum = (TextView) findViewById(R.id.tv_contactNum);
		tv_contactNum.setText("联系电话");

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setText("地址");

		tv_detailedAddress = (TextView) findViewById(R.id.tv_detailedAddress);
		tv_detailedAddress.setText("详细地址");

		tv_vocation = (TextView) findViewById(R.id.tv_vocation);
		tv_vocation.setText("行业类型");

		et_companyValues = (EditText) findViewById(R.id.et_companyValues);
		// Company name is prefilled from the stored "ename" value, the same key that sendJson
		// posts.
		et_companyValues.setText(Cfg.loadStr(this, "ename", ""));

		et_contactsValues = (EditText) findViewById(R.id.et_contactsValues);

		et_contactNumValues = (EditText) findViewById(R.id.et_contactNumValues);

		et_detailedAddressValues = (EditText) findViewById(R.id.et_detailedAddressValues);

		bt_camera = (Button) findViewById(R.id.bt_camera);
		bt_camera.setOnClickListener(this);

		/** initialize addView 初始化地区 */
		sp_addressValues = (Spinner) findViewById(R.id.sp_addressValues);
		AssetManager asset = this.getAssets(); // 得到一个asset的管理器
		try {
			// Parsing errors of any kind are printed and swallowed in the catch below, leaving the
			// province array unset.
			InputStream input = asset.open("province_data.xml");// 通过manager的open方法打到province_data.xml的输入流
			SAXParserFactory spf = SAXParserFactory.newInstance();// 实例化sax解析工场
			SAXParser parser = spf.newSAXParser();// 创建一个sax解析器
			XmlParserHandler handler = new XmlParserHandler();// 实例化一个自己创建的类对象
			parser.parse(input, handler);// 解析文件
			input.close();
			List<ProvinceModel> provinceList = handler.getDataList();
			// Only province names are kept; the address posted is the selected name itself, not
			// its position.
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).getName();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		addAdapter= new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				mProvinceDatas);
		sp_addressValues.setAdapter(addAdapter);
		sp_addressValues.setPrompt("所属地区");

		iv_businessLicense = (ImageView) findViewById(R.id.im_businessLicense);
		iv_delete=(ImageView)findViewById(R.id.im_delete);

		sp_trade = (Spinner) findViewById(R.id.sp_trade);
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, tradeTypes);
		sp_trade.setAdapter(arrayAdapter);
		sp_trade.setPrompt("所属行业");
		
		tv_rightTitle=(TextView)findViewById(R.id.textTitleRight2);
		// The title bar's right text acts as the submit button, handled by onClick under
		// textTitleRight2.
		tv_rightTitle.setText("提交");
		tv_rightTitle.setOnClickListener(this);
	}// Eof init

	//set the view height to newHigh
	public void setViewLayout(View v){
		// Relies on the view already having layout params, as it does once attached to a parent.
		ViewGroup.LayoutParams vlp= v.getLayoutParams();
		vlp.height=newHigh;
		v.setLayoutParams(vlp);
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1001 comes from takePhotos, 1002 from the gallery intent in showDialog.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// Free the previous image before decoding the new one, since only one bitmap is
				// held at a time.
				if(bitmap!=null&&!bitmap.isRecycled() &&photoFilePath!=null&&!photoFilePath.isEmpty()){
					bitmap.recycle();
					photoFilePath=null;
					}
				// The camera returns no path, so the file is rebuilt from PHOTO_DIR and the name
				// chosen in takePhotos; if it does not exist the user cancelled or nothing was
				// saved.
				File file = new File(Info.PHOTO_DIR, fileName);
				if (file.exists()) {
					photoFilePath =file.toString();
					if(!photoFilePath.isEmpty()){	
					bitmap=ImageTools.getimage(photoFilePath);
					if(bitmap!=null){
						iv_businessLicense.setImageBitmap(bitmap);
						iv_businessLicense.setVisibility(View.VISIBLE);
						iv_delete.setVisibility(View.VISIBLE);
						// The delete listener is attached only once an image is actually shown.
						iv_delete.setOnClickListener(this);
						}else
						LogUtil.i(TAG, "bitmap不存在"+bitmap);
					}else
					LogUtil.i(TAG, "photoFilePath不存在"+photoFilePath);
				}else {Toast.makeText(this, "未进行拍照选择",Toast.LENGTH_LONG).show();}
				break;
			case 1002:
				
				if(bitmap!=null &&!bitmap.isRecycled() && photoFilePath!=null && !photoFilePath.isEmpty()){
					bitmap.recycle();
					photoFilePath=null;
					}
				Uri uriPath = data.getData();	
				if(uriPath!=null){
					// ImageTools resolves the content Uri to a file path, which is then decoded
					// directly without copying.
					photoFilePath=ImageTools.getPath(this, uriPath);
					if(!photoFilePath.isEmpty()){
						bitmap=ImageTools.getimage(photoFilePath);
						if(bitmap!=null){
							iv_businessLicense.setVisibility(View.VISIBLE);
							iv_businessLicense.setImageBitmap(bitmap);
							iv_delete.setVisibility(View.VISIBLE);
							iv_delete.setOnClickListener(this);
							}//Directly convert the path to a Btimap, do not save
						}else LogUtil.i(TAG, "strPath为空:"+ photoFilePath);
						}else {Toast.makeText(this,"未进行选取",Toast.LENGTH_LONG).show();}
				break;
			default:
				LogUtil.i(TAG, "requestCode未获取到"+requestCode);
				break;
				}// eof switch resultCode == RESULT_OK
			} else {
				photoFilePath=null;	
			}

		}

	/** click handler for the widgets */
	@Override
	public void onClick(View view) {// callback "CLICK" event

		switch (view.getId()) {
		
		
		case R.id.im_delete:
			iv_delete.setVisibility(View.GONE);
			iv_businessLicense.setVisibility(View.GONE);
			// Only the bitmap is cleared; a later submit then skips setTradeFilePath because
			// bitmap is null.
			bitmap=null;
			iv_businessLicense.setImageBitmap(bitmap);
			
			break;
		case R.id.bt_camera:
			 showDialog();//decide the photo way
			break;
		case R.id.textTitleRight2:
			try{
			// A fresh bean on each submit so values from an earlier attempt do not linger.
			appInfos = new VIPBean();
			appInfos.setcontactValues(this.et_contactsValues.getText()
					.toString().trim());
			appInfos.setCompanyNameValues(this.et_companyValues.getText()
					.toString().trim());
			appInfos.setContactNumValues(this.et_contactNumValues.getText()
					.toString().trim());
			appInfos.setAddressValues(sp_addressValues.getSelectedItem()
					.toString());
			appInfos.setDetailedAddressValues(this.et_detailedAddressValues
					.getText().toString().trim());
			appInfos.setVocationValues(sp_trade.getSelectedItem().toString()
					.trim());
			// The photo path is attached only while an image is shown; after a delete the bean
			// gets no path.
			if(bitmap!=null){
				appInfos.setTradeFilePath(photoFilePath);
			}else {photoFilePath=null;}
			// 有可能为空null,会提示java.lang.NullPointerException
			sendJson(processingData());// 数据处理
			}catch(NullPointerException e){
				Toast.makeText(MoreVIPUpgradeActivity.this, "请上传企业照片", Toast.LENGTH_SHORT).show();
				}
			break;
		default:
			
			
			break;
		}
	}//Eof onClick
		/**
		 * Does nothing when validation failed; otherwise posts ename, type, link_man, link_phone,
		 * address, d_address and file as multipart body parameters through BaseService.
		 */
		public void sendJson(Boolean upBoolean) {
		if (upBoolean) {
				BaseService baseService=new BaseService(MoreVIPUpgradeActivity.this);
				RequestParams params = new RequestParams();
				params.addBodyParameter("ename",appInfos.getCompanyNameValues());
				// Spinner position as text, e.g. choosing the third trade entry, 金融/银行/保险, sends
				// "2".
				params.addBodyParameter("type",sp_trade.getSelectedItemPosition()+"");//selected spinner
				params.addBodyParameter("link_man", appInfos.getcontactValues());
				params.addBodyParameter("link_phone",appInfos.getContactNumValues());
				params.addBodyParameter("address",appInfos.getAddressValues());
				params.addBodyParameter("d_address", appInfos.getDetailedAddressValues());
				// The upload uses a copy that ImageTools writes from the in-memory bitmap, and
				// photoFilePath now points at that copy rather than the picked or captured file.
				photoFilePath=ImageTools.saveBitmapToSDcard(MoreVIPUpgradeActivity.this, bitmap);
				params.addBodyParameter("file",	new File( photoFilePath));
			String url="/app/user/a/get_vip.php?";
			baseService.executePostRequest(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			super.onStart();	
			// dialog is not declared in this class; the progress dialog opens when the request
			// starts and is closed in both the success and failure callbacks.
			dialog.showProgressDialog();
			}	
			@Override
			public void onSuccess(ResponseInfo<String> sHttpEn) {
				LogUtil.d(TAG, "后："+sHttpEn.result);
				try{
					JSONObject  jobj=	new JSONObject(sHttpEn.result);
					// org.json's getString throws JSONException when "state" is absent, which
					// lands in the catch below; only the string "1" counts as success.
					if(jobj.getString("state").equals("1")){
						// RESULT_OK tells the calling activity the upgrade was submitted before
						// this screen finishes.
						setResult(RESULT_OK);
						Toast.makeText(MoreVIPUpgradeActivity.this,
								"上传成功！",
								Toast.LENGTH_SHORT).show();
						finish();
					}else {
						Toast.makeText(MoreVIPUpgradeActivity.this,
								"上传失败，请检查内容！",
								Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				// Runs after the parse attempt whether it succeeded or threw.
				dialog.closeProgressDialog();
				
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(MoreVIPUpgradeActivity.this, "上传失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
			}
	}// EOF sendJson进行提交到服务器

		/**
		 * Checks fields in form order and toasts only the first empty one, e.g. a blank contact
		 * and a blank phone show just the contact message, then returns upLoad.
		 */
		public Boolean processingData(){
		if (this.appInfos.getCompanyNameValues().isEmpty()) {
			Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
		} else if (this.appInfos.getcontactValues().isEmpty()) {
			Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
		} else if (this.appInfos.getContactNumValues().isEmpty()) {
			Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
		} else if (this.appInfos.getAddressValues().isEmpty()) {
			Toast.makeText(this, "请选择所在位置", Toast.LENGTH_SHORT).show();
		} else if (this.appInfos.getDetailedAddressValues().isEmpty()) {
			Toast.makeText(this, "请填写企业详细地址", Toast.LENGTH_SHORT).show();
		} else if (this.appInfos.getVocationValues().isEmpty()) {
			Toast.makeText(this, "请选择行业类型", Toast.LENGTH_SHORT).show();
		} else {
			// Reaching here means every text field is filled, so the photo path alone decides
			// whether upload proceeds.
			if(!this.appInfos.getTradeFilePath().isEmpty()){upLoad=true;}
			
		}
	
		return upLoad;
			
	}

	/***
	 * 提示框
	 */
	public void showDialog() {

		final String[] items = { getString(R.string.str_takephoto),
				getString(R.string.str_choosephoto) };
		MyDialogTool.showCustomDialog(MoreVIPUpgradeActivity.this,
				getResources().getString(R.string.email_addfile), items,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						switch (position) {
						case 0:// take photo
							// The camera path needs mounted external storage because the photo is
							// written under PHOTO_DIR.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								takePhotos();
							} else
								Toast.makeText(MoreVIPUpgradeActivity.this,
										getString(R.string.no_sdcard),
										Toast.LENGTH_LONG).show();
							break;

						case 1:// choose photo
							Intent intent = new Intent();
							// Accepts any image type through ACTION_GET_CONTENT; the result comes
							// back as a content Uri under request code 1002.
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);//查看图片
							if (Build.VERSION.SDK_INT < 19) {
								startActivityForResult(intent, 1002);
							} else
								startActivityForResult(intent, 1002);
							break;
						}
					}
				});
	}// Eofshow custom Dialog
		
	// take photo
	public void takePhotos() {//this Method is take photos	
		try {
			// Create the photo directory on first use so the camera app has somewhere to write.
			if (!Info.PHOTO_DIR.exists()) {
				Info.PHOTO_DIR.mkdirs();
			}
			// Name built from the current time in milliseconds plus .jpg, so successive shots go
			// to new files instead of overwriting.
			fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			mCurrentPhotoFile = new File(Info.PHOTO_DIR, fileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// The camera writes the full image to this file rather than returning it in the result
			// intent, which is why onActivityResult reads the file back.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			
			startActivityForResult(intent, 1001);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "相机未启动", Toast.LENGTH_LONG).show();
		}
	}


}// Eof Activity
