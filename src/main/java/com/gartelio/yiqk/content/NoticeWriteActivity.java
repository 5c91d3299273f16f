/*
 * Lets the user write a new notice or edit an existing one, then posts it to the server either as
 * published or as a draft. onCreate reads the intent extras, initView binds the widgets and
 * setListener fills the form in edit mode and wires the radio groups. Recipients come back from
 * picker screens into onActivityResult, where names and ids are joined into comma-separated
 * strings. Attachments live in attachList: entries with a fileId are already on the server and are
 * sent by id and name, and SendJson uploads the rest as files.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyAttachAdapter;
import com.gartelio.yiqk.inferface.MyOnItemClick;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.NoticeBean;
import com.gartelio.yiqk.model.UserActorBean;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.model.UserDeptBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************
 * 
 * 公告新建，编辑
 *
 ******************************************************/
public class NoticeWriteActivity extends BaseActivity implements View.OnClickListener, MyOnItemClick{

	private EditText mtitle, mcont;
	private TextView toptext, righttext, detart, actor, user, attachTxt;
	private ImageView imdetar, imactor, imper, mBack, imfile;
	private Button btnattachhide,btnattachshow;
	private MyAttachAdapter attachAdapter;
	private GridView attachGridView;
	private RelativeLayout attachLayout;
	
	private RadioGroup group, group2;
	private RadioButton button1, button2, button3, button4, button5, button6, button7;
	
	/**
	 * Id strings hold comma-separated ids, and an empty string means nothing was chosen, so
	 * SendJson leaves that parameter out; str_top is "0" for not pinned and "1" for pinned.
	 */
	private String str_deptid="", str_actorid ="", str_userid ="", str_top = "0";
	/**
	 * type_id is "0" to "4", one per type radio button; flag "2" means editing an existing notice.
	 */
	private String str_dept, str_actor, str_user, type_id="0", flag;

	/**
	 * Rebuilt from attachList just before each submit.
	 */
	private String file_id = "" ,file_name="";
	private NoticeBean noticeBean;
	private List<FileBean> fileBeans;
	
	private List<UserBean> userBeanPeo = new ArrayList<UserBean>();
	/**
	 * Each map holds "fileName" and "filePath", plus "fileId" only for attachments already on the
	 * server; the adapter shares this list, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	
	/**
	 * FileName is the camera photo's name, needed later by the 1001 result; it is saved in
	 * onSaveInstanceState because the activity may be recreated while the camera app is open.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String FileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_write);
		// Restores the pending camera file name so a photo taken before recreation can still be
		// found.
		if (savedInstanceState != null) {
			FileName = savedInstanceState.getString("FileName");
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// flag must be present, because setListener calls equalsIgnoreCase on it; noticeBean is
		// read only when flag is "2".
		noticeBean = (NoticeBean)getIntent().getSerializableExtra("noticebean");
		fileBeans = (List<FileBean>)getIntent().getSerializableExtra("noticeinfo");
		flag = getIntent().getStringExtra("flag");
		
		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {

		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		toptext = (TextView) findViewById(R.id.textTitleName);
		righttext = (TextView) findViewById(R.id.textTitleRight); 	// 发布
		
		button1 = (RadioButton) findViewById(R.id.radio0); 		// 公告
		button2 = (RadioButton) findViewById(R.id.radio1);		// 决议
		button3 = (RadioButton) findViewById(R.id.radio2);		// 通知
		button4 = (RadioButton) findViewById(R.id.radio3);		// 其他
		button5 = (RadioButton) findViewById(R.id.radio4);		// 不置顶
		button6 = (RadioButton) findViewById(R.id.radio5);		// 置顶
		button7 = (RadioButton) findViewById(R.id.radio6);		// 动态
		
		group = (RadioGroup) findViewById(R.id.rg_notice_radiogroup);
		group2= (RadioGroup) findViewById(R.id.rg_notice_radiogroup2);
		
		mtitle = (EditText) findViewById(R.id.et_notice_newtitle);
		mcont = (EditText) findViewById(R.id.et_notice_cont);

		detart = (TextView) findViewById(R.id.tv_notice_depart);
		actor = (TextView) findViewById(R.id.tv_notice_actor);
		user = (TextView) findViewById(R.id.tv_notice_per);
		
		imdetar = (ImageView) findViewById(R.id.iv_notice_depart);
		imactor = (ImageView) findViewById(R.id.iv_notice_actor);
		imper = (ImageView) findViewById(R.id.iv_notice_per);
		imfile = (ImageView) findViewById(R.id.iv_notice_file);
		
		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
		attachTxt = (TextView) findViewById(R.id.attachTxt);
		btnattachhide = (Button)findViewById(R.id.btn_email_attachhide);
		btnattachshow = (Button)findViewById(R.id.btn_email_attachshow);
		attachGridView = (GridView) findViewById(R.id.linearLayout7);
		
		// The adapter gets this same attachList instance and reports item clicks back through
		// onItemClick.
		attachAdapter = new MyAttachAdapter(this, attachList,this, false);
		attachGridView.setAdapter(attachAdapter);
	}

	/**
	 * 设置监听事件
	 */
	void setListener() {
		mBack.setOnClickListener(this);

		toptext.setText(getString(R.string.notice_text_new));
		righttext.setText("发布");
		righttext.setOnClickListener(this);

		imdetar.setOnClickListener(this);
		imactor.setOnClickListener(this);
		imper.setOnClickListener(this);
		imfile.setOnClickListener(this);

		// Edit mode: copies title, body, recipients, type and pin state from noticeBean into the
		// form.
		if (flag.equalsIgnoreCase("2")) { // 编辑
			mtitle.setText(noticeBean.getMtitle());
			mcont.setText(noticeBean.getMessage());
			
			str_user = noticeBean.getT_uname();
			str_userid = noticeBean.getT_uid();
			user.setText(str_user);
			
			str_dept = noticeBean.getT_dname();
			str_deptid = noticeBean.getT_did();
			detart.setText(str_dept);
			
			str_actor = noticeBean.getT_pname();
			str_actorid = noticeBean.getT_pid();
			actor.setText(str_actor);
			
			// The type name is compared with localized strings; the notice type keeps the default
			// "0", and a name that matches none checks no button and also leaves type_id at "0".
			String typeName = noticeBean.getType_name();
    		if (typeName.equals(getString(R.string.notice_text_notice))){
    			button1.setChecked(true);
    		}else if(typeName.equals(getString(R.string.notice_text_decide))){
    			button2.setChecked(true);
    			type_id = "1";
    		}else if(typeName.equals(getString(R.string.notice_text_notify))){
    			button3.setChecked(true);
    			type_id = "2";
    		}else if(typeName.equals(getString(R.string.notice_text_other))){
    			button4.setChecked(true);
    			type_id = "3";
    		}else if(typeName.equals(getString(R.string.notice_text_trends))){
    			button7.setChecked(true);
    			type_id = "4";
    		}
    		
    		// Only "0" means not pinned; any other value, for example "1", checks the pinned
    		// button and sets str_top to "1".
    		if (noticeBean.getTop().equalsIgnoreCase("0")) { 	// 是否置顶
    			button5.setChecked(true);
    		}else{
    			button6.setChecked(true);
    			str_top = "1";
    		}
		}
		
		// These listeners are attached after the edit prefill, so the setChecked calls above do
		// not fire them, which is why that branch sets type_id and str_top itself.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == button1.getId()) {
					type_id = "0";
				}else if (checkedId == button2.getId()) {
					type_id = "1";
				}else if (checkedId == button3.getId()) {
					type_id = "2";
				}else if (checkedId == button4.getId()) {
					type_id = "3";
				}else if (checkedId == button7.getId()) {
					type_id = "4";
				}
			}
		});
		
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == button5.getId()) {
					str_top = "0";
				}  else if (checkedId == button6.getId()) {
					str_top = "1";
				}
			}
		});
		
		//编辑时 将附件添加
		if(fileBeans!=null){
			int index = fileBeans.size();
			for (int i = 0; i < index; i++) {
				Map<String, String> attachMap = new HashMap<String, String>();
				attachMap.put("fileName", fileBeans.get(i).getFile_name());
				attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
				attachMap.put("fileId", fileBeans.get(i).getFile_id());
				attachList.add(attachMap);
			}
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0) {
				attachLayout.setVisibility(RelativeLayout.VISIBLE);
				attachGridView.setVisibility(RelativeLayout.VISIBLE);
			}
			// Label is the count followed by a string resource, for example "2" plus the afile
			// text.
			attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FileName", FileName);
	}

	/**
	 * 数据响应
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is ChooseActivity, opened by getJson; a returned flag of 2 means departments,
		// and anything else means roles.
		if (requestCode == 0 && data!=null) {
			int flag = data.getIntExtra("flag", 0);
			if (flag == 2) {
				List<UserDeptBean> userDeptBeans = (List<UserDeptBean>)data.getSerializableExtra("deptbean");
				if(userDeptBeans!=null){
					str_dept = "";
					str_deptid = "";
					// Joins names and ids in step, with commas only between items: departments A
					// (id 5) and B (id 7) give "A,B" and "5,7"; if the extra is null the previous
					// values stay.
					for (int i = 0; i < userDeptBeans.size(); i++) {
						str_dept += userDeptBeans.get(i).getDept_name();
						str_deptid += userDeptBeans.get(i).getDept_id();
						if(i < userDeptBeans.size()-1){
							str_dept += ",";
							str_deptid += ",";
						}
					}
				}
				detart.setText(str_dept);
			}else {
				List<UserActorBean> userPeoBeans = (List<UserActorBean>)data.getSerializableExtra("actorbean");
				if(userPeoBeans!=null){
					str_actor = "";
					str_actorid = "";
					for (int i = 0; i < userPeoBeans.size(); i++) {
						str_actor += userPeoBeans.get(i).getPriv_name();
						str_actorid += userPeoBeans.get(i).getPriv_id();
						if(i < userPeoBeans.size()-1){
							str_actor += ",";
							str_actorid += ",";
						}
					}
				}
				actor.setText(str_actor);
			}
		}
		
		//photograph
        if (resultCode==0x05) {
        	String picturePath = data.getStringExtra("path");
    		Map<String, String> attachMap = new HashMap<String, String>();
    		attachMap.put("fileName", picturePath.substring(picturePath.lastIndexOf("/")+1));
    		attachMap.put("filePath", picturePath);
    		attachList.add(attachMap);
    		attachAdapter.notifyDataSetChanged();
    		if (attachList.size() > 0) {
    			attachLayout.setVisibility(RelativeLayout.VISIBLE);
    			attachGridView.setVisibility(RelativeLayout.VISIBLE);
    		}
    		attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
		}
		
		// The switch runs only on RESULT_OK, so a cancelled picker or camera adds nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 选择文件
			case 1:
				Map<String, String> item = new HashMap<String, String>();
				String filePath = data.getExtras().getString("file");
				// "/sdcard/docs/plan.pdf" gives the name "plan.pdf".
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				item.put("fileName", fileName);
				item.put("filePath", filePath);
				attachList.add(item);
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(RelativeLayout.VISIBLE);
					attachGridView.setVisibility(RelativeLayout.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				break;
			// 选择接收者
			case 2:
				// The new selection replaces userBeanPeo, which is passed back to
				// ChoosePeoActivity as the preselection the next time it opens.
				userBeanPeo = (List<UserBean>) data.getSerializableExtra("user");
				if(userBeanPeo!=null){
					str_user = "";
					str_userid = "";
					for (int i = 0; i < userBeanPeo.size(); i++) {
						str_user += userBeanPeo.get(i).getName();
						str_userid += userBeanPeo.get(i).getUid();
						if(i < userBeanPeo.size()-1){
							str_user += ",";
							str_userid += ",";
						}
					}
				}
				user.setText(str_user);
				break;
			
			// choosePhoto
			case 0x04:
				// Request 4 comes from the gallery option in fileItme; only the map's values
				// (image paths) are used, added in HashMap iteration order.
				@SuppressWarnings("unchecked")
				HashMap<String, String> map  = (HashMap<String, String>)data.getSerializableExtra("image_map");
				for (String path : map.values()) {
		    		HashMap<String, String> attachMap = new HashMap<String, String>();
		    		String photoName = path.substring(path.lastIndexOf("/") + 1);
					attachMap.put("fileName", photoName);
		    		attachMap.put("filePath", path);
		    		attachList.add(attachMap);
				}
				
	    		attachAdapter.notifyDataSetChanged();
	    		if (attachList.size() > 0) {
	    			attachLayout.setVisibility(RelativeLayout.VISIBLE);
	    			attachGridView.setVisibility(RelativeLayout.VISIBLE);
	    		}
	    		attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
			    break;
			// camera
			case 1001:
				// Request 1001 comes from the camera option; the camera was told to write to this
				// file, so its existence is checked before adding it.
				File photoFile = new File(Info.PHOTO_DIR, FileName); // camera File
				if (!photoFile.exists()) {
					Toast.makeText(NoticeWriteActivity.this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				}else {
					String picturePath = Info.PHOTO_DIR+"/"+ FileName;
					Map<String, String> attachMap = new HashMap<String, String>();
		    		attachMap.put("fileName", FileName);
		    		attachMap.put("filePath", picturePath);
		    		attachList.add(attachMap);
		    		attachAdapter.notifyDataSetChanged();
		    		if (attachList.size() > 0) {
		    			attachLayout.setVisibility(RelativeLayout.VISIBLE);
		    			attachGridView.setVisibility(RelativeLayout.VISIBLE);
		    		}
		    		attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				}
				break;
			}
		}
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.iv_notice_depart:		// 获取部门
				getJson(2);
				break;
			case R.id.iv_notice_actor:		// 获取角色
				getJson(3);
				break;
			case R.id.iv_notice_per:		// 获取人员
				Intent toChoosePeoPerson = new Intent(NoticeWriteActivity.this, ChoosePeoActivity.class);
				toChoosePeoPerson.putExtra("request", 1);
				toChoosePeoPerson.putExtra("userBeanPeo", (Serializable) userBeanPeo);
				startActivityForResult(toChoosePeoPerson, 2);
				break;
			case R.id.iv_notice_file: 		// 获取附件
				fileItme();
				break;
			case R.id.imageTitleBack:		// 返回
				saveAlert();
				break;
			// Checks run in order (title, content, recipients), and the first failure shows a
			// dialog and stops the submit.
			case R.id.textTitleRight:
				if (mtitle.getText().toString().isEmpty()) {
					erralert(getString(R.string.notice_text_tittle_err));
					break;
				}
				if (mcont.getText().toString().isEmpty() && !mcont.getText().toString().equals(getString(R.string.notice_text_content))) {
					erralert(getString(R.string.notice_text_cont_err));
					break;
				}
				// At least one of department, role or person must be chosen.
				if (detart.getText().toString().isEmpty() && actor.getText().toString().isEmpty() && user.getText().toString().isEmpty()) {
					erralert(getString(R.string.notice_text_range_err));
					break;
				}
				// Only already-uploaded entries are listed: every id is followed by "," and every
				// name by "|", so ids 3 and 9 named "a.doc" and "b.png" give "3,9," and
				// "a.doc|b.png|".
				file_id = "";
				file_name = "";
				for (int i = 0; i < attachList.size(); i++) {
					if (attachList.get(i).containsKey("fileId")) {
						file_id += attachList.get(i).get("fileId") + ",";
						file_name += attachList.get(i).get("fileName") + "|" ;
					}
				}
				
				// sflag "1" publishes; saveAlert sends "0" for a draft.
				SendJson(type_id, file_id, file_name, "1", flag, getString(R.string.sendsuccessfully));
				break;
		}
	}
	/**
	 * Confirm saves the current form as a draft through the same SendJson path; declining closes
	 * the screen without sending anything.
	 */
	void saveAlert(){
		MyDialogTool.showCustomDialog(this, "是否保存为草稿？", "保存", "不保存", new MyDialogTool.DialogCallBack() {
			
			@Override
			public void setOnConfrimListener() {
				file_id = "";
				file_name = "";
				for (int i = 0; i < attachList.size(); i++) {
					if (attachList.get(i).containsKey("fileId")) {
						file_id += attachList.get(i).get("fileId") + ",";
						file_name += attachList.get(i).get("fileName") + "|" ;
					}
				}
				SendJson(type_id, file_id, file_name, "0", flag, getString(R.string.sendsuccessSave));
			}
			
			@Override
			public void setOnCancelListener() {
				AppManager.getAppManager().finishActivity(NoticeWriteActivity.this);
			}
		});
	}

	/*****************************************************
	 * 
	 * 以下是附件添加之类的代码
	 * 
	 * @category 附件添加之类的代码
	 ******************************************************/
	/**
	 * 对item的事件监听回调，我们可以按id和position分别得到每个item的事件
	 */
	@Override
	public void onItemClick(int id,final  int position) {
		// Deletes the attachment at the clicked position after confirmation, and hides the
		// attachment area once the list is empty.
		switch (id) {
		case R.id.iv_file_del:	// 附件删除
			MyDialogTool.showCustomDialog(this, "您要删除这张照片吗？", new MyDialogTool.DialogCallBack() {
				
				@Override
				public void setOnConfrimListener() {
					attachList.remove(position);
					attachAdapter.notifyDataSetChanged();
					attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
					if (attachList.size() == 0) {
						attachLayout.setVisibility(RelativeLayout.GONE);
					}
				}
				
				@Override
				public void setOnCancelListener() {
					
				}
			});
			break;
		}
	}

	// 添加附件：拍照、选择图片、选择文件
	public void fileItme() {
		// Dialog positions 0, 1 and 2 launch the camera, the image picker and the file manager,
		// whose results arrive in onActivityResult as request codes 1001, 4 and 1.
		final String[] photosStyle = { getString(R.string.str_takephoto), getString(R.string.str_choosephoto), getString(R.string.str_takefile) };
		MyDialogTool.showCustomDialog(this, getResources().getString(R.string.email_addfile),photosStyle, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				switch (position) {
				case 0:
					// photograph
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							// Launch camera to take photo
							if(!Info.PHOTO_DIR.exists()){
								Info.PHOTO_DIR.mkdirs();// 创建照片的存储目录
							}
							// input photo name
							FileName = System.currentTimeMillis() + ".jpg";
							mCurrentPhotoFile = new File(Info.PHOTO_DIR, FileName); // camera File
							final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
							startActivityForResult(intent, 1001);
						} catch (final ActivityNotFoundException e) {
							Toast.makeText(NoticeWriteActivity.this, "photoPickerNotFoundText",Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(NoticeWriteActivity.this,getString(R.string.no_sdcard),Toast.LENGTH_LONG).show();
					}
					break;
					
				case 1:
					// choosePhoto
					BitmapBucket.max = 9;
		            Intent intent = new Intent(NoticeWriteActivity.this, ImageGridActivity.class);
		            startActivityForResult(intent, 4);
					break;
				case 2:
					// chooseFile
					Intent toFileManager = new Intent(NoticeWriteActivity.this, FileManagerActivity.class);
					startActivityForResult(toFileManager, 1);
					break;
				}
			}
		});
	}
	
	
	/**
	 * After confirmation, clears every attachment, resets the count and hides both the attachment
	 * area and the grid.
	 */
	public void attachDelAll(View v) {
		MyDialogTool.showCustomDialog(this, getString(R.string.delete_all_attachments), new MyDialogTool.DialogCallBack() {
			
			@Override
			public void setOnConfrimListener() {
				attachList.clear();
				attachAdapter.notifyDataSetChanged();
				attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				attachLayout.setVisibility(RelativeLayout.GONE);
				attachGridView.setVisibility(RelativeLayout.GONE);
			}
			
			@Override
			public void setOnCancelListener() {
				
			}
		});
	}
	
	/**隐藏附件列表*/
	public void attachHide(View v) {
		attachGridView.setVisibility(RelativeLayout.GONE);
		btnattachhide.setVisibility(View.GONE);
		btnattachshow.setVisibility(View.VISIBLE);
	}
	/**显示附件列表*/
	public void attachShow(View v) {
		// The grid is shown again only when there are attachments, but the hide and show buttons
		// are swapped either way.
		if (attachList != null && attachList.size() != 0) {
			attachGridView.setVisibility(RelativeLayout.VISIBLE);
		}
		btnattachhide.setVisibility(View.VISIBLE);
		btnattachshow.setVisibility(View.GONE);
	}
	
	/**
	 * 获取部门、角色 json 数据解析
	 */
	private void getJson(final int type) {
		// Posts flag 2 for departments or 3 for roles; the response must be a JSON array, which
		// fastjson turns into beans passed as "listbean" to ChooseActivity.
		BaseService httpUtils = new BaseService(NoticeWriteActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", type+"");
		httpUtils.executePostRequest("/app/user/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				dialog.closeProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray result = new JSONArray(responseInfo.result);
					Intent intent = new Intent(NoticeWriteActivity.this, ChooseActivity.class);
					intent.putExtra("flag", type);
					if (type == 2) {
						intent.putExtra("listbean", (Serializable)JSON.parseArray(result.toString(), UserDeptBean.class));
					}else if (type == 3) {
						intent.putExtra("listbean", (Serializable)JSON.parseArray(result.toString(), UserActorBean.class));
					}
					
					// The choice comes back with request code 0; if parsing fails, no chooser
					// opens and the progress dialog is still closed.
					startActivityForResult(intent, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.closeProgressDialog();
			}
		});
	}
	
	/**
	 * 表单数据提交服务器
	 */
	public void SendJson(String typeid, String fileid,String filename, String sflag, String flag, final String successMessage) {
		if (!attachList.containsAll(attachList)) {
			attachList.addAll(attachList);
		}
		BaseService httpUtils = new BaseService(NoticeWriteActivity.this);
		// Builds a multipart request; title, body, type, pin state, sflag and flag are always
		// sent, and each recipient id string only when non-empty.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mtitle", mtitle.getText().toString());
		params.addBodyParameter("message", mcont.getText().toString());
		if (!str_deptid.isEmpty()) {
			params.addBodyParameter("did_str", str_deptid);
		}
		if (!str_actorid.isEmpty()) {
			params.addBodyParameter("pid_str", str_actorid);
		}
		if (!str_userid.isEmpty()) {
			params.addBodyParameter("uid_str", str_userid);
		}
		params.addBodyParameter("type_id", typeid);
		params.addBodyParameter("top", str_top);
		params.addBodyParameter("sflag", sflag);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("charset", "utf-8");  //字符编码
		// Only in edit mode are the notice id and the already-uploaded ids and names sent; for a
		// new notice fileid and filename are left out.
		if (flag.equals("2")) {	// 编辑
			params.addBodyParameter("nid", noticeBean.getNid());
			params.addBodyParameter("send_file_id", fileid);
			params.addBodyParameter("send_file_name", filename);
		}
		// Each new attachment is uploaded under "file" plus its list index, so numbers can skip:
		// [existing, new, new] gives file1 and file2.
		for (int i = 0; i < attachList.size(); i++) {
			if (!attachList.get(i).containsKey("fileId")) {
				String path = attachList.get(i).get("filePath");
				String end = attachList.get(i).get("fileName");
				// Extension is the text after the last dot, compared case-sensitively; a name with
				// no dot uses the whole name, since lastIndexOf returns -1.
				end = end.substring(end.lastIndexOf(".")+1, end.length());
				if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
					// Image files are processed by ImageTools and saved again, and that saved
					// copy's path is uploaded instead of the original.
					Bitmap bitmap = ImageTools.getimage(path);
					path = ImageTools.saveBitmapToSDcard(NoticeWriteActivity.this, bitmap);
				}
				params.addBodyParameter("file" + i, new File(path));
			}
		}
		httpUtils.executePostRequest("/app/notice_manage/a/add.php", params,new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}
					
					@Override
					public void onFailure(HttpException exception, String message) {
						dialog.closeProgressDialog();
						Toast.makeText(NoticeWriteActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject result = new JSONObject(responseInfo.result);
							// A "state" of "ok" (any case) shows the success message and closes
							// the screen; any other state text is shown as an error, and the
							// progress dialog closes in both cases.
							if (result.getString("state").equalsIgnoreCase("ok")) {
								Toast.makeText(NoticeWriteActivity.this,successMessage, Toast.LENGTH_SHORT).show();
								AppManager.getAppManager().finishActivity(NoticeWriteActivity.this);
								
							}else {
								erralert(result.getString("state"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.closeProgressDialog();
					}
				});
	}
	
	@SuppressLint("InflateParams")
	public void erralert(String result) {
		MyDialogTool.showSigleDialog(this, result, "确定", false);
	}
	
}
