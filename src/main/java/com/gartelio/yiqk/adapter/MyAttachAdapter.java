/*
 * Adapts a list of attachment maps for a grid, showing each entry as a square tile with a
 * thumbnail or file-type icon, its name and a delete button. Each map is read for the keys
 * fileName and filePath. The delete button is made visible when the constructor flag is true.
 * Tapping it reports the button's view id and the tile position to the MyOnItemClick passed in;
 * the adapter itself never changes the list.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.inferface.MyOnItemClick;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.ArrayList;
import java.util.Map;

public class MyAttachAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, String>> attachList;
	private LayoutInflater inflater;
	private MyOnItemClick click;
	/**
	 * Fixed at construction. When true, getView makes each delete icon visible.
	 */
	private Boolean  attachDelete=false;
	public MyAttachAdapter(Context context, ArrayList<Map<String, String>> attachList,MyOnItemClick click,Boolean  attachDelete) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.attachList=attachList;
		this.click=click;
		this.attachDelete=attachDelete;
	}

	@Override
	public int getCount() {
		return attachList.size();
	}

	@Override
	public Object getItem(int position) {
		return attachList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below can capture it.
		final int vid;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_email_gridfile,
					null);
			holder.attachPhoto = (ImageView) convertView
					.findViewById(R.id.tv_email_file1);
			holder.attachDelete = (ImageView) convertView
					.findViewById(R.id.iv_file_del);
			holder.attachName = (TextView) convertView
					.findViewById(R.id.tv_email_file2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every map needs a fileName entry, since the next lines call methods on it.
		String fileName = attachList.get(position).get("fileName");
		String filePath = attachList.get(position).get("filePath");
		// The extension is everything after the last dot. With no dot, lastIndexOf gives -1, so
		// the whole name is used: README stays README and falls to the default icon. The
		// comparisons below are case-sensitive, so photo.JPG also gets the default icon.
		String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
		// Tiles are square, each side a quarter of the stored screen width; for example, 1080
		// pixels gives 270 by 270.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Info.widthPixels / 4, Info.widthPixels / 4);
		holder.attachPhoto.setLayoutParams(params);
		// CENTER is reset on every bind so that a recycled tile which showed a cropped photo does
		// not keep CENTER_CROP for an icon.
		holder.attachPhoto.setScaleType(ImageView.ScaleType.CENTER);
	   
		if (fileType.equals("jpg") || fileType.equals("jpeg")
				|| fileType.equals("png")) {
			holder.attachPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Only jpg, jpeg and png load the file itself from filePath through UtilsTool. Every
			// other type gets a bundled drawable, decoded on each bind.
			UtilsTool.imageloadlittle(context, holder.attachPhoto, filePath);
		} else if (fileType.equals("doc") || fileType.equals("docx")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_word));
		} else if (fileType.equals("xls") || fileType.equals("xlsx")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_excel));
		} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_powerpoint));
		} else if (fileType.equals("pdf")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_pdf));
		} else if (fileType.equals("txt")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_txt));
		} else if (fileType.equals("rar")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_rar));
		} else if (fileType.equals("zip")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_zip));
		} else if (fileType.equals("xmind")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_xmind));
		} else if (fileType.equals("html") || fileType.equals("htmls")) {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_html));
		} else if (fileType.equals("mail")) {
			// The mail extension reuses the HTML icon.
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_html));
		} else {
			holder.attachPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.filemanager_default));
		}
		holder.attachName.setText(fileName);
		vid = holder.attachDelete.getId();
		if(attachDelete){
			holder.attachDelete.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind, so a recycled tile reports its current
		// position rather than the one it was first built for.
		holder.attachDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onItemClick(vid,position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView attachPhoto;
		ImageView attachDelete;
		TextView attachName;
	}

}
