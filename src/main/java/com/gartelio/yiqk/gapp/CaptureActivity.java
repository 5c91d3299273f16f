/*
 * Lets the user pick a picture, decodes the first barcode found in it with ZXing, and acts on the
 * decoded text. onClick opens the picker and onActivityResult collects the chosen path or paths.
 * decode turns each file into pixels and a Result. handleDecode then either opens a form record or
 * shows the generic handler's dialog.
 */
package com.gartelio.yiqk.gapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultHandler;
import com.google.zxing.ResultHandlerFactory;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;

/**
 * 扫一扫：识别所选图片里的二维码或条码。表单记录的二维码（LookQrActivity 生成的
 * “did|gapp_id|公司名”）打开记录详情，其余结果交给 ResultHandlerFactory 选出的处理器显示。
 * 相机取景在 preview_view 里，由设备提供；这里的画面来自相册选图。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_capture);
		((TextView) findViewById(R.id.textTitleName)).setText("扫一扫");
		TextView album = (TextView) findViewById(R.id.textTitleRight);
		album.setText("相册");
		album.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BitmapBucket.max is a static field, so this value stays in place after this screen
		// closes.
		BitmapBucket.max = 1;
		startActivityForResult(new Intent(this, ImageGridActivity.class), PHOTO_PICKED_WITH_DATA);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PHOTO_PICKED_WITH_DATA || data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			// Every path in image_map is decoded in turn, so each picture can show its own toast
			// or dialog.
			for (String path : ((HashMap<String, String>) data.getSerializableExtra("image_map")).values()) {
				decode(path);
			}
		} else if (resultCode == FILE_RESULT_CAMERA) {
			decode(data.getStringExtra("path"));
		}
	}

	private void decode(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
			return;
		}
		// getPixels copies the packed colour values row by row with stride width, which is the
		// layout RGBLuminanceSource reads. For example, a 100x50 picture needs 5000 ints.
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			handleDecode(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))));
		} catch (NotFoundException e) {
			Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
		}
	}

	private void handleDecode(Result rawResult) {
		// split takes a regular expression, so the bar is escaped. "12|34|name" gives three parts,
		// with did 12 and gapp_id 34.
		String[] split = rawResult.getText().split("\\|");
		// Only text of exactly three parts whose last part equals the fixed company name is
		// treated as a form record; anything else goes to the generic handler.
		if (split.length == 3 && split[2].equals("Acme Inc")) {
			Intent intent = new Intent(this, QRDetailActivity.class);
			intent.putExtra("did", split[0]);
			intent.putExtra("gapp_id", split[1]);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		final ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, rawResult);
		new AlertDialog.Builder(this).setTitle(handler.getDisplayTitle())
				.setMessage(handler.getResult().getDisplayResult())
				.setPositiveButton(handler.getButtonText(0), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.handleButtonPress(0);
					}
				}).setNegativeButton("取消", null).show();
	}
}
