package com.gartelio.yiqk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片与文件工具：压缩、缩放、保存到 SD 卡、文件查找与 Uri 转路径
 */
public class ImageTools {

	/** SD 卡是否可用 */
	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 按目标宽高缩小采样读取图片 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 读取图片：先按 480x800 缩小，再压到 100KB 以内 */
	public static Bitmap getimage(String srcPath) {
		Bitmap bitmap = getSmallBitmap(srcPath, 480, 800);
		return bitmap == null ? null : compressImage(bitmap, 100);
	}

	/** 降低 JPEG 质量直到不超过 size KB */
	public static Bitmap compressImage(Bitmap image, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.toByteArray().length / 1024 > size && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/** 按宽度等比缩放 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth) {
		float scale = (float) newWidth / bm.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/** 保存为 JPEG 到 SD 卡的图片目录（无 SD 卡时存到应用缓存目录），返回文件路径 */
	public static String saveBitmapToSDcard(Context context, Bitmap bitmap) {
		File dir = checkSDCardAvailable() ? Info.PHOTO_DIR : context.getCacheDir();
		dir.mkdirs();
		try {
			File file = File.createTempFile("IMG_", ".jpg", dir);
			write(bitmap, file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		dir.mkdirs();
		try {
			write(photoBitmap, new File(dir, photoName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void write(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	/** 目录 path 下是否已有名为 photoName 的文件 */
	public static boolean findPhotoFromSDCard(String path, String photoName) {
		return new File(path, photoName).exists();
	}

	/** 返回不与已有文件重名的路径：filename + extension，重名时加 -1、-2 …… */
	public static String ChooseUniqueFilename(String filename, String extension) {
		String path = filename + extension;
		for (int i = 1; new File(path).exists(); i++) {
			path = filename + "-" + i + extension;
		}
		return path;
	}

	/** 把图库或文档选择返回的 Uri 转成文件路径，转不了时返回 "" */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split[1] });
			}
		}
		return dataColumn(context, uri, null, null);
	}

	private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				return path == null ? "" : path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
}
