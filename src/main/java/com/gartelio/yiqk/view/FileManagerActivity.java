/*
 * A ListActivity that browses files in one of two modes, chosen by whether the "filecontent" extra
 * is present. Without the extra, it starts at the external storage root, lets the user move
 * through folders, and returns the chosen file's path, plus col_id when given, as the result. With
 * the extra, it lists a Download folder under Info.PATH, and tapping a row offers to view or
 * delete that file. getFileDir rebuilds two parallel lists, display labels and full paths. The
 * adapters and onListItemClick both use the same row position to index them.
 */
package com.gartelio.yiqk.view;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.FileConterAdapter;
import com.gartelio.yiqk.adapter.FileManagerAdapter;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.MIME;
import com.gartelio.yiqk.utils.MyDialogTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/*
 * 文件管理
 */
public class FileManagerActivity extends ListActivity {

	private String filecontent;
	private String col_id;
	/**
	 * items and paths stay parallel: the label and the path at one index belong to the same row.
	 */
	private List<String> items = null;
	private List<String> paths = null;
	/**
	 * The starting folder. The two navigation rows are added only when the listed folder is not
	 * this exact string.
	 */
	private String rootPath = "";
	private String curPath = "/";
	private FileConterAdapter conterAdapter;
	private Button buttonCancle;
	private ImageView mBack;
	private TextView toptext;
	private TextView mPath;
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_filemanager);
		filecontent = getIntent().getStringExtra("filecontent");
		if(getIntent().hasExtra("col_id")){
		   col_id = getIntent().getStringExtra("col_id");
		}
		toptext = (TextView) findViewById(R.id.textTitleName);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mPath = (TextView) findViewById(R.id.mPath);
		layout = (LinearLayout) findViewById(R.id.layout1);
		buttonCancle = (Button) findViewById(R.id.buttonCancle);
		buttonCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(filecontent == null){
			File sdPath = Environment.getExternalStorageDirectory();
			toptext.setText("本地文件");
			rootPath = sdPath.toString();
		}else{
			toptext.setText("手机文件中心");
			rootPath =Info.PATH +"Download"+File.separator;
			mPath.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			// Creates the base folder and its Download subfolder one level at a time, because
			// mkdir makes only a single level.
			File root = new File(Info.PATH);
			if (!root.exists()) {
				root.mkdir();
			}
			File f = new File(rootPath);
			if (!f.exists()) {
				f.mkdir();
			}
		}
		getFileDir(rootPath);
	}

	private void getFileDir(String filePath) {
		// Requires external storage that is mounted and writable. Otherwise a dialog is shown and
		// the current list is left unchanged.
		if (isSdCardAvailable() && !isSdCardReadOnly()) {
			mPath.setText(filePath);
			items = new ArrayList<String>();
			paths = new ArrayList<String>();
			File f = new File(filePath);
			File[] files = f.listFiles();
			// listFiles returns null for a path that is not a folder or cannot be read; that case
			// is listed as empty.
			if (files == null) {
				files = new File[0];
			}
			sortFiles(files);
			// A plain string comparison. In browse mode rootPath has no trailing separator, so the
			// value from getParent() equals it when the user climbs back to the root. The "b1" and
			// "b2" labels mark the jump-to-root and parent rows for the adapter.
			if (!filePath.equals(rootPath)) {
				items.add("b1");
				paths.add(rootPath);
				items.add("b2");
				paths.add(f.getParent());
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				items.add(file.getName());
				paths.add(file.getPath());
			}
			if(filecontent == null){
			conterAdapter = new FileConterAdapter(this, items, paths);
			setListAdapter(conterAdapter);
			}else{
			setListAdapter(new FileManagerAdapter(this ,items,paths));
			}
		} else {
			MyDialogTool.showSigleDialog(this, getString(R.string.insert_attachfailed), getString(R.string.text_right), false);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes paths directly, so the two navigation rows lead to the root and the
		// parent folder like any other folder.
		File file = new File(paths.get(position));
		if(filecontent == null){
			if (file.isDirectory()) {
				curPath = paths.get(position);
				getFileDir(paths.get(position));
			} else {
				curPath = paths.get(position);
				File selectfile = new File(curPath);
				// Files over 2,000,000 bytes need confirmation first. Confirming returns the same
				// result as a small file, and cancelling closes the screen without setting a
				// result.
				if (selectfile.length() > 2000000) {
					MyDialogTool.showCustomDialog(this, getString(R.string.file_err), new MyDialogTool.DialogCallBack() {
						@Override
						public void setOnConfrimListener() {
							Intent data = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("file", curPath);
							if (getIntent().hasExtra("col_id")) {
								bundle.putString("col_id", col_id);
							}
							data.putExtras(bundle);
							setResult(RESULT_OK, data);
							finish();
						}

						@Override
						public void setOnCancelListener() {
							finish();
						}
					});

				} else {
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("file", curPath);
					if (getIntent().hasExtra("col_id")) {
						bundle.putString("col_id", col_id);
					}
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}else{
			// Option index 0 views the file and index 1 deletes it; the switch below depends on
			// this order.
			String[] photosStyle = {
					getString(R.string.dialog_str_query_look),
					getString(R.string.dialog_str_query_delete),
					};
			MyDialogTool.showCustomDialog(FileManagerActivity.this, getString(R.string.dialog_str_query), photosStyle,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
							switch (index) {
							case 0:
								File file = new File(paths.get(position));
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								String type = getMIMEType(paths.get(position));
								intent.setDataAndType(Uri.fromFile(file), type);
								startActivity(intent);
								break;
							case 1:
								File file1 = new File(paths.get(position));
								// After deleting, the list is rebuilt from rootPath, the only
								// folder this mode shows.
								file1.delete();
								getFileDir(rootPath);
								break;
							}
						}
					});
		}
	}
	
	// 处理默认MIME类型  
    private String getMIMEType(String f)    
    {   
        String type = "*/*";   
        String fName = f; 
        String end=""; 
        int i = fName.lastIndexOf("."); 
        if (i != -1){
        	end = fName.substring(i + 1, fName.length());
        }
        if(end!=""){   
        for(int j = 0 ; j<MIME.MIME_MapTable.length ; j++){   
            if(end.equals(MIME.MIME_MapTable[j][0])){
                type = MIME.MIME_MapTable[j][1]; 
            }
          }       
      }else{
    	  return type; 
      }
        return type;   
    }   
	
	static Comparator<File> comparator = new Comparator<File>() {
		public int compare(File object1, File object2) {
			if (object1 == null || object2 == null) {
				return object1 == null ? -1 : 1;
			}
			if (object1.isDirectory() && object2.isDirectory()) {
				return object1.getName().compareToIgnoreCase(object2.getName());
			}
			if (object1.isDirectory() && !object2.isDirectory()) {
				return -1;
			}
			if (object2.isDirectory() && !object1.isDirectory()) {
				return 1;
			}
			return object1.getName().compareToIgnoreCase(object2.getName());
		}
	};

	/**
	 * Sorts in place: folders come before files, and each group is ordered by name ignoring case,
	 * so "b/" and "A/" come before "a.txt". A null entry sorts first.
	 */
	private void sortFiles(File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File object1, File object2) {
				if (object1 == null || object2 == null) {
					return object1 == null ? -1 : 1;
				}
				if (object1.isDirectory() && object2.isDirectory()) {
					return object1.getName().compareToIgnoreCase(object2.getName());
				}
				if (object1.isDirectory() && !object2.isDirectory()) {
					return -1;
				}
				if (object2.isDirectory() && !object1.isDirectory()) {
					return 1;
				}
				return object1.getName().compareToIgnoreCase(object2.getName());
			}
		});
	}

	/**
	 * True only when external storage is mounted read-write.
	 */
	public static boolean isSdCardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isSdCardReadOnly() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

}
