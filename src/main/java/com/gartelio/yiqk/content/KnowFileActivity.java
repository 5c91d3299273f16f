/*
 * Shows one knowledge item, passed in the launching intent under "bean", and lists its attachments
 * in a grid. onCreate fills the text views and parses the JSON attachment list into info. Both the
 * grid and later taps index into that list by position. Tapping an attachment opens a bottom popup
 * with view, download and close buttons, and the window stays dimmed until the popup goes away.
 * Viewing picks a route from the mimetype: an external VIEW intent, the image viewer, or
 * DownloadActivity in "reader" mode. Downloading first asks ImageTools.findPhotoFromSDCard about
 * the name under Info.PATH + "Download", and if that reports a match, a confirm dialog leads to a
 * download under a unique name.
 */
package com.gartelio.yiqk.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.MyAttachAdapter;
import com.gartelio.yiqk.model.FileBean;
import com.gartelio.yiqk.model.KnowCdataBean;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.gartelio.yiqk.utils.MyDialogTool.DialogCallBack;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.ImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowFileActivity extends BaseActivity implements OnItemClickListener {
	private TextView textname,textdesc,textfrom,texttime,textcont,textcopy,toptext;
	private KnowCdataBean cdataBean;
	private LinearLayout linearLayout;
	/**
	 * Only the value "0" hides the download button in the popup. onCreate replaces this default
	 * with the intent extra, which may be null, and null leaves the button shown.
	 */
	private String has_down="1";
	private GridView gridView;
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	/**
	 * Parsed attachments, in the same order as attachList, so a grid position indexes both. Stays
	 * null when has_file is not "1", and in that case the grid gets no click listener.
	 */
	private List<FileBean> info;
	/**
	 * Grid index of the last tapped attachment. ShowPic overwrites it with the matching index
	 * among images only.
	 */
	private int position;
	private Button button1,button2,button3;
	private PopupWindow  mPopupWindow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_file);
		cdataBean=(KnowCdataBean) getIntent().getSerializableExtra("bean");
		has_down=getIntent().getStringExtra("has_down");
		textname=(TextView) findViewById(R.id.recipient_text);
		textcopy=(TextView) findViewById(R.id.copy);
		textdesc=(TextView) findViewById(R.id.copy_text);
		textfrom=(TextView) findViewById(R.id.title_text);
		texttime=(TextView) findViewById(R.id.send_timeText);
		textcont=(TextView) findViewById(R.id.tv_content);
		linearLayout=(LinearLayout) findViewById(R.id.ll_know_cont);
		gridView=(GridView) findViewById(R.id.gv_email_files);
		toptext=(TextView) findViewById(R.id.textTitleName);
		toptext.setText(R.string.know_text_file);
		textname.setText(cdataBean.getName());
		textdesc.setText(cdataBean.getFile_desc());
		texttime.setText(cdataBean.getStime());
		// A missing sender name falls back to the stored "name" preference, or "" if none is
		// stored.
		if(cdataBean.getUname()==null)
		textfrom.setText(Cfg.loadStr(this, "name", ""));
		else
		textfrom.setText(cdataBean.getUname());
		// A null or empty message hides the whole content block rather than showing an empty text.
		if(cdataBean.getMessage()==null||cdataBean.getMessage().equals(""))
			linearLayout.setVisibility(View.GONE);
		else
		textcont.setText(cdataBean.getMessage());
		// Only "1" builds the attachment grid; any other value hides the copy label and the
		// description instead.
		if(cdataBean.getHas_file().equals("1")){
		info = JSON.parseArray(cdataBean.getFile_info(), FileBean.class);
		for (int i = 0; i < info.size(); i++) {
			// One map per attachment with the keys fileName, filePath and fileSize, handed to
			// MyAttachAdapter.
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName", info.get(i).getFile_name());
			attachMap.put("filePath", info.get(i).getFile_real_path());
			attachMap.put("fileSize", info.get(i).getFile_size());
			attachList.add(attachMap);
		}

			MyAttachAdapter adapter = new MyAttachAdapter(this,attachList,null,false);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}else{
			textcopy.setVisibility(View.GONE);
			textdesc.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saved so that ShowPic can work out which image was tapped.
		this.position=position;
		showpop(info.get(position));
	}

	private void showpop(final FileBean fileBean) {
		View contentView = View.inflate(this, R.layout.pop_email_file, null);
		mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// The transparent background set below, together with outside touchability, lets a tap
		// outside close the popup. The dismiss listener then restores the window alpha.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow
				.setOnDismissListener(new poponDismissListener());
		backgroundAlpha(0.5f);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		button1 = (Button) contentView.findViewById(R.id.button1);
		button2 = (Button) contentView.findViewById(R.id.button2);
		button3 = (Button) contentView.findViewById(R.id.button3);
		// Hides both the download button and its divider line.
		if (has_down != null && has_down.equals("0")){
			contentView.findViewById(R.id.line1).setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
		}
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showfile(fileBean);
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attachshow(fileBean, "down");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
	}
	/**
	 * The popup passes 0.5 to dim the window while it shows. Every close path passes 1 to restore
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	class poponDismissListener implements
			PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	/**
	 * The mimetype is matched by substring and the checks run in order. For example, "swf" opens
	 * the real path through a VIEW intent, "png" opens the image viewer, and "pdf" goes to
	 * DownloadActivity with "reader".
	 */
	private void showfile(FileBean bean){
		if (bean.getFile_mimetype().contains("mp3")
				|| bean.getFile_mimetype().contains("exe")
				|| bean.getFile_mimetype().contains("swf")) {
			Uri uri = Uri.parse(bean.getFile_real_path());
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this type; nothing is opened.
			}
		}else if(bean.getFile_mimetype().contains("png")||bean.getFile_mimetype().contains("jpg")||bean.getFile_mimetype().contains("jpeg")){
				ShowPic();
		}else {
			attachshow(bean, "reader");
		}
	}
	/**
	 * Joins the paths and names of every image attachment into comma-separated strings. A comma
	 * follows an image entry unless that entry is the last of the whole list.
	 */
	public void ShowPic() {
		Intent intent = new Intent(this, ImageActivity.class);
		String picurl = "";
		String filename="";
		for (int i = 0; i < info.size(); i++) {
			if (info.get(i).getIs_image().equals("1")) {
				picurl += info.get(i).getFile_real_path();
				if (i < info.size() - 1) {
					picurl += ",";
				}
				filename+=info.get(i).getFile_name();
				if(i<info.size()-1){
					filename+=",";
				}
			}
		}
		// Converts the grid index into an index among images only by counting the images that
		// come before it in the full list.
		int imageIndex = 0;
		// Example: info is [doc, img, img] and the tapped position is 2, so one image precedes it
		// and imageIndex becomes 1.
		for (int i = 0; i < position; i++) {
			if (info.get(i).getIs_image().equals("1")) {
				imageIndex++;
			}
		}
		position=imageIndex;
		intent.putExtra("picurl", picurl);
		intent.putExtra("filename", filename);
		intent.putExtra("type", "view");
		intent.putExtra("flag", "0");
		intent.putExtra("position", position);
		startActivity(intent);
	}
	/**
	 * location_folder is "down" when called from the download button and "reader" when called from
	 * showfile.
	 */
	public  void attachshow(FileBean info, String location_folder) {
		// When a match is found, a dialog is shown instead of starting the download, and only its
		// confirm button downloads.
		if(ImageTools.findPhotoFromSDCard(Info.PATH + "Download", info.getFile_name())){
			MyDialogTool.showCustomDialog(this, getString(R.string.pictures_saved),
				"继续", "取消", new callBack(info));
		}else{
			Intent intent = new Intent(this, DownloadActivity.class);
			intent.putExtra("url", info.getFile_url());
			intent.putExtra("filename", info.getFile_name());
			intent.putExtra("mime", info.getFile_mimetype());
			intent.putExtra("location_folder", location_folder);
			startActivity(intent);
		}
	}
	/**
	 * Carries the file into the dialog's confirm handler; cancel does nothing.
	 */
	class callBack implements DialogCallBack{
		FileBean fileInfo;

		public callBack(FileBean info) {
			fileInfo=info;
		}

		@Override
		public void setOnConfrimListener() {
			Intent intent = new Intent(KnowFileActivity.this, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());

			// The last extension is stripped; a name without a dot stays whole.
			String fileNames = fileInfo.getFile_name().replaceFirst("\\.[^.]*$", "");
			// Example: "report.pdf" with mimetype "pdf" becomes Info.PATH/Download/report, and
			// ChooseUniqueFilename gets ".pdf" as the suffix. The suffix comes from the mimetype,
			// not from the stripped extension.
			fileNames = Info.PATH + File.separator + "Download" + File.separator + fileNames;
			String choosefileName = ImageTools.ChooseUniqueFilename(fileNames, "." + fileInfo.getFile_mimetype());
			// Only the part after the last "/" is passed on. The folder is chosen through
			// location_folder "down".
			choosefileName = choosefileName.substring(choosefileName.lastIndexOf("/") + 1, choosefileName.length());
			intent.putExtra("filename", choosefileName);
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", "down");
			startActivity(intent);
		}

		@Override
		public void setOnCancelListener() {
		}
	}

}
