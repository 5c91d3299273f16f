/*
 * Picture picker that lists every image in MediaStore, newest first, in a grid with check marks.
 * It allows at most BitmapBucket.max picks, tracked in a map from image id to file path. The done
 * button returns that map with RESULT_OK. The camera button writes a photo to a new file under
 * Info.PHOTO_DIR and returns its path with the FILE_RESULT_CAMERA code. Both results carry back
 * the caller's col_id extra.
 */
package com.gartelio.yiqk.view.selectpicture;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.UtilsTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选图：列出相册里的图片，最多选 BitmapBucket.max 张。完成时以 RESULT_OK 返回 image_map
 * （图片 id → 路径）；拍照时以结果码 5 返回 path。调用方给的 col_id 原样带回。
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled once in onCreate in the query's newest-first order; grid positions index into it.
	 */
	private List<ImageItem> items = new ArrayList<ImageItem>();
	/**
	 * Keyed by image id, so selecting the same image twice cannot add a duplicate.
	 */
	private HashMap<String, String> selected = new HashMap<String, String>();
	private GridAdapter adapter;
	private TextView done;
	/**
	 * The camera's target file; saved across activity recreation so onActivityResult can still
	 * find it.
	 */
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first, because the activity can be recreated while the camera app is in front.
		String savedPhoto = savedInstanceState == null ? null : savedInstanceState.getString("photo_path");
		if (savedPhoto != null) {
			photo = new File(savedPhoto);
		}
		setContentView(R.layout.activity_imagegrid);
		((TextView) findViewById(R.id.textTitleName)).setText("选择图片");
		TextView camera = (TextView) findViewById(R.id.textTitleRight);
		camera.setText("拍照");
		camera.setOnClickListener(this);
		done = (TextView) findViewById(R.id.btn_sel);
		done.setOnClickListener(this);
		// Only the id and file path columns are read; a null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				items.add(item);
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.image_grid);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = items.get(position);
				// The limit applies only when adding: with max 3 and 3 picked, a new image gives
				// the toast, but tapping a picked one still deselects it.
				if (!item.isSelected && selected.size() >= BitmapBucket.max) {
					Toast.makeText(ImageGridActivity.this, "最多选择" + BitmapBucket.max + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selected.put(item.imageId, item.imagePath);
				} else {
					selected.remove(item.imageId);
				}
				done.setText("完成(" + selected.size() + ")");
				// Redraws the grid so the check mark follows the toggled state.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sel:
			Intent data = new Intent();
			// The map is sent even when empty.
			data.putExtra("image_map", selected);
			data.putExtra("col_id", getIntent().getStringExtra("col_id"));
			setResult(RESULT_OK, data);
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.textTitleRight:
			if (!Info.PHOTO_DIR.exists()) {
				Info.PHOTO_DIR.mkdirs();
			}
			photo = new File(Info.PHOTO_DIR, System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(intent, CAMERA_WITH_DATA);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photo != null) {
			outState.putString("photo_path", photo.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request or result codes leave the picker open.
		if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("path", photo.getAbsolutePath());
			result.putExtra("col_id", getIntent().getStringExtra("col_id"));
			setResult(FILE_RESULT_CAMERA, result);
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * Binds each grid cell to items by position, showing a thumbnail and a check overlay.
	 */
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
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
			if (convertView == null) {
				convertView = View.inflate(ImageGridActivity.this, R.layout.item_imagegrid_grid, null);
			}
			// Image and check mark are set on every bind, because a reused cell may still show
			// another item.
			UtilsTool.imageloadlittle(ImageGridActivity.this, convertView.findViewById(R.id.img_grid_item),
					items.get(position).imagePath);
			convertView.findViewById(R.id.check_img).setVisibility(items.get(position).isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
