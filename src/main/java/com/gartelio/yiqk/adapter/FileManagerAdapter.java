/*
 * Lists files from two parallel lists: items gives the row count and the getItem values, while
 * path gives the file used to draw each row, so the two lists must match in length and order. Each
 * row shows the file name, a size formatted by convertFileSize, the last-modified time as
 * yyyy-MM-dd HH:mm, and an icon. Image extensions get a thumbnail through
 * UtilsTool.imageloadlittle, listed document and archive extensions get a fixed drawable, and any
 * other extension keeps the default drawable. The ViewHolder constructor stores itself as the
 * row's tag, which is what the recycled branch of getView reads back.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.UtilsTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FileManagerAdapter extends BaseAdapter {
	private Context context;

	private List<String> items;
	private List<String> path;

	public FileManagerAdapter(Context context, List<String> items,
			List<String> path) {
		this.context = context;
		this.items = items;
		this.path = path;
	}

	@Override
	public int getCount() {
		// Both branches give items.size(), so an empty list simply gives zero rows.
		return items.size() == 0 ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filemanager_list, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		File f = new File(path.get(position).toString());
		// A new formatter is built for each bind. File.lastModified returns 0 for a file that does
		// not exist, so such a row shows the epoch time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(f.lastModified());//获取时间
        String str = formatter.format(curDate);
        //获取文件后缀名
		String end = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length()).toLowerCase();
		holder.tv_fileName.setText(f.getName().toString());
		// The default icon is set before the extension checks, so a recycled row whose extension
		// matches no case does not keep the previous file's icon.
		holder.iv_fileImage.setImageResource(R.drawable.filemanager_default);
		holder.tv_fileStyle.setText(str);
		// 显示文件大小
		holder.tv_fileSize.setText(convertFileSize(f.length()));
		// The five image extensions go to the else branch to load a thumbnail from the file path;
		// every other extension goes through the chain below.
		if (!(end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp"))) {
			if (end.equals("doc") || end.equals("docx")) {  
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_word);
				holder.tv_fileStyle.setText(str);
	        } else if (end.equals("xls") || end.equals("xlsx")) {		
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_excel);
				holder.tv_fileStyle.setText(str);
	        } else if (end.equals("ppt") || end.equals("pptx")) {	
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_powerpoint);
				holder.tv_fileStyle.setText(str);
	        } else if (end.equals("pdf")) {	
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_pdf);
				holder.tv_fileStyle.setText(str);
			} else if (end.equals("txt")) {	
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_txt);
				holder.tv_fileStyle.setText(str);
			} else if (end.equals("apk")) {	
				// APK files show the app's own launcher icon.
				holder.iv_fileImage.setImageResource(R.drawable.ic_launcher);
				holder.tv_fileStyle.setText(str);
			} else if (end.equals("rar")) {
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_rar);
				holder.tv_fileStyle.setText(str);
			} else if (end.equals("zip")) {
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_zip);
				holder.tv_fileStyle.setText(str);
			} else if (end.equals("xmind")) {
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_xmind);
				holder.tv_fileStyle.setText(str);
			} else if (end.equals("html") || end.equals("htmls")) {
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_html);
				holder.tv_fileStyle.setText(str);
			} else if (end.equals("mail")) {
				holder.iv_fileImage.setImageResource(R.drawable.filemanager_html);
				holder.tv_fileStyle.setText(str);
			}
		} else {	
			UtilsTool.imageloadlittle(context, holder.iv_fileImage, path.get(position));
			holder.tv_fileStyle.setText(str);
		}
		return convertView;
	}
	
	/**字节单位转换*/
	public String convertFileSize(long size) {
		// The thresholds are binary. For example, 1536 gives "1.5 KB", 1023 gives "1023 B" and 3
		// GB gives "3.0 GB". String.format uses the default locale, so the decimal separator can
		// be a comma.
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			// Values above 100 drop the decimal: 150.4 MB prints "150 MB", while 99.5 MB prints
			// "99.5 MB". The KB branch below follows the same rule.
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else {
			return String.format("%d B", size);
		}
	}
	
	class ViewHolder {
		TextView tv_fileName;
		TextView tv_fileSize;
		TextView tv_fileStyle;
		ImageView iv_fileImage;
		public ViewHolder(View view) {
			tv_fileName = (TextView) view.findViewById(R.id.tv_fileName);
			tv_fileSize = (TextView) view.findViewById(R.id.tv_fileSize);
			tv_fileStyle = (TextView) view.findViewById(R.id.tv_fileStyle);
			iv_fileImage = (ImageView) view.findViewById(R.id.iv_fileImage);
			// Storing the holder here means getView never sets the tag itself.
			view.setTag(this);
		}
	}
}
