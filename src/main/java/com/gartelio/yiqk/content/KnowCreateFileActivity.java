/*
 * Lets the user compose a new knowledge-center file (title, number, description and body text plus
 * attachments) and posts it as a multipart form. Attachments come from the camera (request 1001),
 * a multi-image picker (request 4) or a file manager (request 1), and any result carrying
 * resultCode 5 is also taken as a file. Each one becomes a map with "fileName" and "filePath" in
 * attachList, which the grid adapter reads directly. sendJson walks that same list at submit time,
 * re-saving images through ImageTools before adding each one as a form part.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyAttachAdapter;
import com.gartelio.yiqk.inferface.MyOnItemClick;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowCreateFileActivity extends BaseActivity implements
		MyOnItemClick {

	private TextView toptext, add_text, attachTxt;
	private EditText fileName, fileNum, fileDecribe, fileCont;
	private RelativeLayout attachLayout;
	private Button btnattachhide, btnattachshow;
	/**
	 * Shared with MyAttachAdapter by reference, so every add or remove must be followed by
	 * notifyDataSetChanged for the grid to match.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	private MyAttachAdapter attachAdapter;
	private GridView attachGridView;
	private File mCurrentPhotoFile;
	/**
	 * Name of the pending camera photo; it is the only capture state saved across recreation, so
	 * request 1001 rebuilds the path from it.
	 */
	private String FileName;
	private String stype;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_create_file);
		// The camera app can cause this activity to be destroyed while it runs; restoring the name
		// here lets onActivityResult still find the photo.
		if (savedInstanceState != null) {
			FileName = savedInstanceState.getString("FileName");
		}

		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText("新建文件");

		add_text = (TextView) findViewById(R.id.textTitleRight);
		add_text.setText("完成");
		add_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the title is required; the progress dialog opened here is closed by the
				// request callbacks in sendJson.
				if (!fileName.getText().toString().isEmpty()) {
					dialog.showProgressDialog();
					sendJson();
				} else {
					erralert("文件名称不能为空");
				}

			}
		});
		fileName = (EditText) findViewById(R.id.et_know_cfile_name);
		fileNum = (EditText) findViewById(R.id.et_know_cfile_num);
		fileDecribe = (EditText) findViewById(R.id.et_know_cfile_decribe);
		fileCont = (EditText) findViewById(R.id.et_know_cfile_cent);

		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
		attachTxt = (TextView) findViewById(R.id.attachTxt);
		btnattachhide = (Button) findViewById(R.id.btn_email_attachhide);
		btnattachshow = (Button) findViewById(R.id.btn_email_attachshow);
		attachGridView = (GridView) findViewById(R.id.linearLayout7);
		attachAdapter = new MyAttachAdapter(this, attachList, this, true);
		attachGridView.setAdapter(attachAdapter);

		Intent inten = getIntent();
		// Both extras are passed through unchanged as the ctype and pid form fields, and stay null
		// if the caller did not supply them.
		stype = inten.getStringExtra("stype");
		pid = inten.getStringExtra("pid");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FileName", FileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checked for any requestCode and before the RESULT_OK branch; the file name is the text
		// after the last slash, so "/sdcard/docs/a.pdf" gives "a.pdf". This path shows the layout
		// but does not touch the grid's visibility.
		if (resultCode == 5) {// 手机附件返回的数据
			String picturePath = data.getStringExtra("path");
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName",
					picturePath.substring(picturePath.lastIndexOf("/") + 1));
			attachMap.put("filePath", picturePath);
			attachList.add(attachMap);
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0) {
				attachLayout.setVisibility(View.VISIBLE);
			}
			attachTxt.setText(String.valueOf(attachList.size())
					+ getString(R.string.afile));
			// 返回附件
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {// 手机文件附件
				Map<String, String> attachMap = new HashMap<String, String>();
				Bundle bd = data.getExtras();
				String filePath = bd.getString("file");
				// If the path has no slash, lastIndexOf gives -1, the start index becomes 0, and
				// the whole path is used as the name.
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				attachMap.put("fileName", fileName);
				attachMap.put("filePath", filePath);
				attachList.add(attachMap);
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
					attachGridView.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size())
						+ getString(R.string.afile));
			}
				break;
			case 4: {// 返回照片路径
				@SuppressWarnings("unchecked")
				HashMap<String, String> Maps = (HashMap<String, String>) data
						.getSerializableExtra("image_map");
				// Only the map's values (paths) are used, and HashMap iteration order means
				// attachments need not follow the order of selection.
				Collection<String> values = Maps.values();
				for (Iterator<String> iterator = values.iterator(); iterator
						.hasNext();) {
					HashMap<String, String> attachMap = new HashMap<String, String>();
					String picturePath = iterator.next();
					String photoName = picturePath.substring(picturePath
							.lastIndexOf("/") + 1);
					attachMap.put("fileName", photoName);
					attachMap.put("filePath", picturePath);
					attachList.add(attachMap);
				}
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
					attachGridView.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size())
						+ getString(R.string.afile));
			}
				break;
			case 1001: {// 返回拍照过来的路径

				// The path is rebuilt from FileName rather than mCurrentPhotoFile because only
				// FileName survives recreation; the exists check covers a camera that reported
				// success without writing the file.
				File f = new File(Info.PHOTO_DIR, FileName);

				if (f.exists()) {
					String picturePath = Info.PHOTO_DIR + "/" + FileName;
					Map<String, String> attachMap1 = new HashMap<String, String>();
					attachMap1.put("fileName", FileName);
					attachMap1.put("filePath", picturePath);
					attachList.add(attachMap1);
					attachAdapter.notifyDataSetChanged();
					if (attachList.size() > 0) {
						attachLayout.setVisibility(View.VISIBLE);
						attachGridView.setVisibility(View.VISIBLE);
					}
					attachTxt.setText(String.valueOf(attachList.size())
							+ getString(R.string.afile));

				} else {
					Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
							.show();
				}
			}
				break;
			}
		}
	}

	/*
	 * GridView的监听事件
	 */
	@Override
	public void onItemClick(int id, final int position) {
		// id names the view tapped inside a grid item; only the delete icon is handled.
		switch (id) {
		case R.id.iv_file_del:
			MyDialogTool.showCustomDialog(this, "您要删除这张照片吗？",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							// position is the one captured when the icon was tapped, and removal
							// waits for the user to confirm.
							attachList.remove(position);
							attachAdapter.notifyDataSetChanged();
							attachTxt.setText(String.valueOf(attachList.size())
									+ getString(R.string.afile));
							// Hiding the whole attachment area once the last item is gone matches
							// it being shown only when the list is non-empty.
							if (attachList.size() == 0) {
								attachLayout.setVisibility(View.GONE);
							}
						}

						@Override
						public void setOnCancelListener() {

						}
					});
			break;

		default:
			break;
		}
	}

	/*
	 * 删除所有附件
	 */
	public void attachDelAll(View v) {
		MyDialogTool.showCustomDialog(this,
				getString(R.string.delete_all_attachments),
				new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {
						// Clears every attachment and hides both the layout and the grid in one
						// step.
						attachList.clear();
						attachAdapter.notifyDataSetChanged();
						attachLayout.setVisibility(View.GONE);
						attachGridView.setVisibility(View.GONE);

					}

					@Override
					public void setOnCancelListener() {

					}
				});
	}

	/*
	 * 隐藏附件，显示按钮
	 */
	public void attachHide(View v) {
		// attachHide and attachShow swap the two buttons so that only one of them is visible at a
		// time.
		attachGridView.setVisibility(View.GONE);
		btnattachhide.setVisibility(View.GONE);
		btnattachshow.setVisibility(View.VISIBLE);
	}

	/*
	 * 显示附件  
	 */
	public void attachShow(View v) {
		// The grid is revealed only when there is something to show; the buttons swap either way.
		if (attachList != null && attachList.size() != 0) {
			attachGridView.setVisibility(View.VISIBLE);
		}
		btnattachhide.setVisibility(View.VISIBLE);
		btnattachshow.setVisibility(View.GONE);
	}

	/*
	 * 添加附件
	 */
	public void addimage(View view1) {
		String[] photosStyle = { getString(R.string.str_takephoto),
				getString(R.string.str_choosephoto),
				getString(R.string.str_takefile) };
		MyDialogTool.showCustomDialog(this, getString(R.string.email_addfile),
				photosStyle, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the index into photosStyle: 0 takes a photo, 1 picks images, 2
						// picks any file.
						switch (arg2) {
						case 0: {
							// 检验SDCard状态
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								try {
									if (!Info.PHOTO_DIR.exists()) {
										Info.PHOTO_DIR.mkdirs();
									}
									// A millisecond timestamp gives names such as
									// 1234567890123.jpg; EXTRA_OUTPUT makes the camera write the
									// full image there, which is why request 1001 reads from disk
									// instead of from the returned intent.
									FileName = System.currentTimeMillis()
											+ ".jpg";
									mCurrentPhotoFile = new File(
											Info.PHOTO_DIR, FileName);
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE,
											null);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(mCurrentPhotoFile));
									startActivityForResult(intent, 1001);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(KnowCreateFileActivity.this,
											"photoPickerNotFoundText", Toast.LENGTH_LONG)
											.show();
								}
							} else {
								Toast.makeText(KnowCreateFileActivity.this,
										getString(R.string.no_sdcard), Toast.LENGTH_LONG)
										.show();
							}
						}
							break;
						case 1: {
							// BitmapBucket.max is static and is read by the picker, so it must be
							// set before the picker starts; it limits one pick to 9 images.
							BitmapBucket.max = 9;
							Intent intent = new Intent(
									KnowCreateFileActivity.this,
									ImageGridActivity.class);
							startActivityForResult(intent, 4);
						}
							break;
						case 2: {
							Intent intent2 = new Intent(
									KnowCreateFileActivity.this,
									FileManagerActivity.class);
							startActivityForResult(intent2, 1);
						}
							break;
						}

					}
				});

	}

	/**
	 * 新建文件网络请求
	 */

	private void sendJson() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ctype", stype);//项目id
		params.addBodyParameter("flag", "2");//文件标识
		params.addBodyParameter("pid", pid);//父节点id
		params.addBodyParameter("mtitle", fileName.getText().toString());//文件标题
		params.addBodyParameter("file_desc", fileDecribe.getText().toString());//文件描述
		params.addBodyParameter("cno",fileNum.getText().toString());//文件号
		params.addBodyParameter("message", fileCont.getText().toString());//文件内容
		params.addBodyParameter("charset", "utf-8");
		
		//附件
		for (int i = 0; i < attachList.size(); i++) {
			String path = attachList.get(i).get("filePath");
			String end = attachList.get(i).get("fileName");
			// The extension is the text after the last dot; the comparison is case-sensitive, so
			// "photo.JPG" is uploaded as is while "photo.jpg" is re-saved.
			end = end.substring(end.lastIndexOf(".") + 1, end.length());
			if (end.equals("jpg") || end.equals("gif") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")) {
				// Image attachments are decoded and written back through ImageTools, and the part
				// then uses that new file's path instead of the original.
				Bitmap bitmap = ImageTools.getimage(path);
				path = ImageTools.saveBitmapToSDcard(this, bitmap);
			}
			params.addBodyParameter("file" + i, new File(path));
		}
		
		// BaseService sends the request; exactly one of the two callbacks below closes the
		// progress dialog.
		httpUtils.executePostRequest("/app/knowledge_center/a/add.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(KnowCreateFileActivity.this,
								"连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("kno", "---" + arg0.result);
						JSONObject job;
						try {
							
							job = new JSONObject(arg0.result);
							// 服务器返回ok
							if (job.getString("state").equals("ok")) {
								Toast.makeText(KnowCreateFileActivity.this,
										"创建成功", Toast.LENGTH_SHORT).show();

								AppManager.getAppManager().finishActivity(
										KnowCreateFileActivity.this);
							} else {
								erralert(job.getString("state"));

							}

						} catch (JSONException e) {

							// A body that is not JSON, or one with no "state" key, lands here and
							// shows a generic failure message.
							e.printStackTrace();
							erralert("创建失败");
						}
						// Runs after both the parsed and the exception paths, so the dialog closes
						// on every success callback.
						dialog.closeProgressDialog();

					}

				});

	}

	@SuppressLint("InflateParams")
	public void erralert(String result) {
		// Shows the message in a dialog with a single confirm button.
		MyDialogTool.showSigleDialog(this, result, "确定", false);
	}
}
